package com.norlevio.king.empires.world;

import com.norlevio.king.empires.ai.Behavior;
import com.norlevio.king.empires.ai.settlement.Governor;
import com.norlevio.king.empires.world.empire.LeaderData;
import com.norlevio.king.empires.world.empire.RaceData;
import com.norlevio.king.empires.world.empire.ReligionData;
import com.norlevio.king.empires.world.empire.TechnologyData;
import com.norlevio.king.empires.world.map.TerrainData;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.BuildingData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents all the data in the game put together.
 */
public class Data implements Serializable {
	/** Serialization id. */
	private static final long serialVersionUID = -3318183777680094501L;

	/** Building Data. */
	private Map<Integer, BuildingData> buildingData;

	/** Company Data. */
	private Map<String, CompanyData> companyData;

	/** List of Governors. */
	private Map<String, Governor> governors;

	/** List of personalities. */
	private Map<String, Behavior> personalities;

	/** Leader Data. */
	private Map<String, LeaderData> leaderData;

	/** Race Data. */
	private Map<String, RaceData> raceData;

	/** Religion Data. */
	private Map<String, ReligionData> religionData;

	/** Squadron Data. */
	private Map<String, SquadronData> squadronData;

	/** Technology Data. */
	private Map<String, TechnologyData> technologyData;

	/** Terrain Data. */
	private Map<Integer, TerrainData> terrainData;

	/** Empire names. */
	private Map<String, List<String>> empireNames;

	/** Leader names. */
	private Map<String, List<String>> leaderNames;

	/** Settlement names. */
	private Map<String, List<String>> settlementNames;

	/**
	 * Instantiates the game data.
	 * 
	 * @param buildingsArgument
	 *            building data
	 * @param companyArgument
	 *            company data
	 * @param governorsArgument
	 *            list of governors
	 * @param leadersArgument
	 *            leader data
	 * @param personalitiesArgument
	 *            list of personalities
	 * @param raceArgument
	 *            race data
	 * @param religionArgument
	 *            religion data
	 * @param squadronArgument
	 *            squadron data
	 * @param technologyArgument
	 *            technology data
	 * @param terrainArgument
	 *            terrain data
	 */
	public Data(
			final Map<Integer, BuildingData> buildingsArgument,
			final Map<String, CompanyData> companyArgument,
			final Map<String, Governor> governorsArgument,
			final Map<String, LeaderData> leadersArgument,
			final Map<String, Behavior> personalitiesArgument,
			final Map<String, RaceData> raceArgument,
			final Map<String, ReligionData> religionArgument,
			final Map<String, SquadronData> squadronArgument,
			final Map<String, TechnologyData> technologyArgument,
			final Map<Integer, TerrainData> terrainArgument) {

		// Both the caller and this object hold the same map instances, because they are stored
		// without copying, so later changes to a passed map show up here. Serializing Data writes
		// every map, so each key and value in them must be Serializable, or writing fails with
		// NotSerializableException.
		buildingData = buildingsArgument;
		companyData = companyArgument;
		governors = governorsArgument;
		// The parameters list leaders before personalities, but the fields are assigned the other
		// way round. The two map types differ, so swapped arguments fail to compile rather than
		// land in the wrong field.
		personalities = personalitiesArgument;
		leaderData = leadersArgument;
		raceData = raceArgument;
		religionData = religionArgument;
		squadronData = squadronArgument;
		technologyData = technologyArgument;
		terrainData = terrainArgument;

		// The three name maps are not constructor inputs. They start empty rather than null and
		// are filled later, either through the setters or by adding to the maps the getters
		// return.
		empireNames = new HashMap<String, List<String>>();
		leaderNames = new HashMap<String, List<String>>();
		settlementNames = new HashMap<String, List<String>>();

	}

	/**
	 * Gets the building data.
	 * 
	 * @return the building data
	 */
	public Map<Integer, BuildingData> getBuildingData() {

		// Every getter here returns the stored map itself, so edits made through it change this
		// Data for every holder. A getter returns null only if null was passed in or set.
		return buildingData;
	}

	/**
	 * Gets the company data.
	 * 
	 * @return the company data
	 */
	public Map<String, CompanyData> getCompanyData() {

		return companyData;
	}

	/**
	 * Gets the empire names.
	 * 
	 * @return the empire names
	 */
	public Map<String, List<String>> getEmpireNames() {

		return empireNames;
	}

	/**
	 * Gets the governors.
	 * 
	 * @return the governors
	 */
	public Map<String, Governor> getGovernors() {

		return governors;
	}

	/**
	 * Gets the leader data.
	 * 
	 * @return the leader data
	 */
	public Map<String, LeaderData> getLeaderData() {

		return leaderData;
	}

	/**
	 * Gets the leader names.
	 * 
	 * @return the leader names
	 */
	public Map<String, List<String>> getLeaderNames() {

		return leaderNames;
	}

	/**
	 * Gets the personalities.
	 * 
	 * @return the personalities
	 */
	public Map<String, Behavior> getPersonalities() {

		return personalities;
	}

	/**
	 * Gets the race data.
	 * 
	 * @return the race data
	 */
	public Map<String, RaceData> getRaceData() {

		return raceData;
	}

	/**
	 * Gets the religion data.
	 * 
	 * @return the religion data
	 */
	public Map<String, ReligionData> getReligionData() {

		return religionData;
	}

	/**
	 * Gets the settlement names.
	 * 
	 * @return the settlement names
	 */
	public Map<String, List<String>> getSettlementNames() {

		return settlementNames;
	}

	/**
	 * Gets the squadron data.
	 * 
	 * @return the squadron data
	 */
	public Map<String, SquadronData> getSquadronData() {

		return squadronData;
	}

	/**
	 * Gets the technology data.
	 * 
	 * @return the technology data
	 */
	public Map<String, TechnologyData> getTechnologyData() {

		return technologyData;
	}

	/**
	 * Gets the terrain data.
	 * 
	 * @return the terrain data
	 */
	public Map<Integer, TerrainData> getTerrainData() {

		return terrainData;
	}

	/**
	 * Sets the building data.
	 * 
	 * @param data
	 *            the new data
	 */
	public void setBuildingData(final Map<Integer, BuildingData> data) {

		// Every setter swaps in the new reference without copying or checking it. A null argument
		// makes the matching getter return null.
		buildingData = data;
	}

	/**
	 * Sets the company data.
	 * 
	 * @param data
	 *            the new company data
	 */
	public void setCompanyData(final Map<String, CompanyData> data) {

		companyData = data;
	}

	/**
	 * Sets the empire names.
	 * 
	 * @param names
	 *            the names
	 */
	public void setEmpireNames(final Map<String, List<String>> names) {

		empireNames = names;
	}

	/**
	 * Sets the governors.
	 * 
	 * @param values
	 *            the values
	 */
	public void setGovernors(final Map<String, Governor> values) {

		governors = values;
	}

	/**
	 * Sets the leader data.
	 * 
	 * @param data
	 *            the data
	 */
	public void setLeaderData(final Map<String, LeaderData> data) {

		leaderData = data;
	}

	/**
	 * Sets the leader names.
	 * 
	 * @param names
	 *            the names
	 */
	public void setLeaderNames(final Map<String, List<String>> names) {

		leaderNames = names;
	}

	/**
	 * Sets the personalities.
	 * 
	 * @param data
	 *            the personalities
	 */
	public void setPersonalities(final Map<String, Behavior> data) {

		personalities = data;
	}

	/**
	 * Sets the race data.
	 * 
	 * @param data
	 *            the new race data
	 */
	public void setRaceData(final Map<String, RaceData> data) {

		raceData = data;
	}

	/**
	 * Sets the religion data.
	 * 
	 * @param data
	 *            the religion data
	 */
	public void setReligionData(final Map<String, ReligionData> data) {

		religionData = data;
	}

	/**
	 * Sets the settlement names.
	 * 
	 * @param names
	 *            the names
	 */
	public void setSettlementNames(final Map<String, List<String>> names) {

		settlementNames = names;
	}

	/**
	 * Sets the squadron data.
	 * 
	 * @param data
	 *            the squadron data
	 */
	public void setSquadronData(final Map<String, SquadronData> data) {

		squadronData = data;
	}

	/**
	 * Sets the technology data.
	 * 
	 * @param data
	 *            the technology data
	 */
	public void setTechnologyData(final Map<String, TechnologyData> data) {

		technologyData = data;
	}

	/**
	 * Sets the terrain data.
	 * 
	 * @param data
	 *            the terrain data
	 */
	public void setTerrainData(final Map<Integer, TerrainData> data) {

		terrainData = data;
	}

}
