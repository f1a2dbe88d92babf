package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * What happened in one settlement this turn (production, terrain work, type change, starvation).
 * It is kept only when getHasData() is true: set by the constructor or by any setter that records
 * something to tell.
 */
public class ReportUpdateSettlement extends Report {
	private static final long serialVersionUID = -4470785330168024911L;

	private final int uniqueId;
	private final int id;
	private boolean hasData;
	private String companyType;
	private int companyRace;
	private int companyStrength;
	private int companyCost;
	private int armyId = -1;
	private String buildingType;
	private int buildingCost;
	private String squadronType;
	private int squadronShips;
	private int squadronCost;
	private int fleetId = -1;
	private int terrainType;
	private Sector terrainSector;
	private int terrainCost;
	private int newTerrainLevel;
	private boolean terrainCompleted;
	private int maxBuildings;
	private int numberBuildings;
	private String newSettlementType = "";
	private boolean starvation;
	private int popLostFromStarvation;

	/** Creates the report for the settlement with the unique and per-empire id. */
	public ReportUpdateSettlement(String type, int uniqueId, int id, Sector sector, int level, boolean hasData) {
		super(type, sector, level);
		this.uniqueId = uniqueId;
		this.id = id;
		this.hasData = hasData;
	}

	/** Unique id of the settlement. */
	public int getUniqueId() {
		return uniqueId;
	}

	/** Id of the settlement within the empire. */
	public int getId() {
		return id;
	}

	/** True when the report records something to tell. */
	public boolean getHasData() {
		return hasData;
	}

	/** Type of the company recruited, or null. */
	public String getCompanyType() {
		return companyType;
	}

	/** Sets: type of the company recruited, or null. */
	public void setCompanyType(String companyType) {
		this.companyType = companyType;
		if (companyType != null) {
			hasData = true;
		}
	}

	/** Race of the company recruited. */
	public int getCompanyRace() {
		return companyRace;
	}

	/** Sets: race of the company recruited. */
	public void setCompanyRace(int companyRace) {
		this.companyRace = companyRace;
	}

	/** Soldiers recruited. */
	public int getCompanyStrength() {
		return companyStrength;
	}

	/** Sets: soldiers recruited. */
	public void setCompanyStrength(int companyStrength) {
		this.companyStrength = companyStrength;
	}

	/** Sets: gold spent on recruits. */
	public void setCompanyCost(int companyCost) {
		this.companyCost = companyCost;
	}

	/** Army receiving the recruits, -1 when none. */
	public int getArmyId() {
		return armyId;
	}

	/** Sets: army receiving the recruits, -1 when none. */
	public void setArmyId(int armyId) {
		this.armyId = armyId;
	}

	/** Name of the building built, or null. */
	public String getBuildingType() {
		return buildingType;
	}

	/** Sets: name of the building built, or null. */
	public void setBuildingType(String buildingType) {
		this.buildingType = buildingType;
		if (buildingType != null) {
			hasData = true;
		}
	}

	/** Sets: gold spent on buildings. */
	public void setBuildingCost(int buildingCost) {
		this.buildingCost = buildingCost;
	}

	/** Type of the squadron built, or null. */
	public String getSquadronType() {
		return squadronType;
	}

	/** Sets: type of the squadron built, or null. */
	public void setSquadronType(String squadronType) {
		this.squadronType = squadronType;
		if (squadronType != null) {
			hasData = true;
		}
	}

	/** Ships built. */
	public int getSquadronShips() {
		return squadronShips;
	}

	/** Sets: ships built. */
	public void setSquadronShips(int squadronShips) {
		this.squadronShips = squadronShips;
	}

	/** Sets: gold spent on ships. */
	public void setSquadronCost(int squadronCost) {
		this.squadronCost = squadronCost;
	}

	/** Fleet receiving the ships, -1 when none. */
	public int getFleetId() {
		return fleetId;
	}

	/** Sets: fleet receiving the ships, -1 when none. */
	public void setFleetId(int fleetId) {
		this.fleetId = fleetId;
	}

	/** Terrain work: 1 terrain, 4 grow forest, 5 burn forest; 0 none. */
	public int getTerrainType() {
		return terrainType;
	}

	/** Sets: terrain work: 1 terrain, 4 grow forest, 5 burn forest; 0 none. */
	public void setTerrainType(int terrainType) {
		this.terrainType = terrainType;
		if (terrainType != 0) {
			hasData = true;
		}
	}

	/** Sector of the terrain work. */
	public Sector getTerrainSector() {
		return terrainSector;
	}

	/** Sets: sector of the terrain work. */
	public void setTerrainSector(Sector terrainSector) {
		this.terrainSector = terrainSector;
	}

	/** Sets: gold spent on terrain work. */
	public void setTerrainCost(int terrainCost) {
		this.terrainCost = terrainCost;
	}

	/** Sets: new level of the terrain work. */
	public void setNewTerrainLevel(int newTerrainLevel) {
		this.newTerrainLevel = newTerrainLevel;
	}

	/** Whether the terrain work was completed. */
	public boolean getTerrainCompleted() {
		return terrainCompleted;
	}

	/** Sets: whether the terrain work was completed. */
	public void setTerrainCompleted(boolean terrainCompleted) {
		this.terrainCompleted = terrainCompleted;
	}

	/** Most buildings the settlement may hold. */
	public int getMaxBuildings() {
		return maxBuildings;
	}

	/** Sets: most buildings the settlement may hold. */
	public void setMaxBuildings(int maxBuildings) {
		this.maxBuildings = maxBuildings;
	}

	/** Buildings in the settlement. */
	public int getNumberBuildings() {
		return numberBuildings;
	}

	/** Sets: buildings in the settlement. */
	public void setNumberBuildings(int numberBuildings) {
		this.numberBuildings = numberBuildings;
	}

	/** Sets: name of the new settlement type, or "". */
	public void setNewSettlementType(String newSettlementType) {
		this.newSettlementType = newSettlementType;
		if (newSettlementType != null && !newSettlementType.isEmpty()) {
			hasData = true;
		}
	}

	/** Whether the settlement starved. */
	public boolean getStarvation() {
		return starvation;
	}

	/** Sets: whether the settlement starved. */
	public void setStarvation(boolean starvation) {
		this.starvation = starvation;
		if (starvation) {
			hasData = true;
		}
	}

	/** Population lost to starvation. */
	public int getPopLostFromStarvation() {
		return popLostFromStarvation;
	}

	/** Sets: population lost to starvation. */
	public void setPopLostFromStarvation(int popLostFromStarvation) {
		this.popLostFromStarvation = popLostFromStarvation;
		if (popLostFromStarvation > 0) {
			hasData = true;
		}
	}
}
