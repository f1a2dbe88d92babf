package com.norlevio.king.empires.world;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Class World.
 */
public class World implements Serializable {

	/** Serialization id. */
	private static final long serialVersionUID = 7599872055615270167L;

	/** The ai empires. */
	private List<AI> aiEmpires;

	/** The player empire. */
	private Empire playerEmpire;

	/** The leader names. */
	private Map<String, List<String>> leaderNames;

	/** The settlement names. */
	private Map<String, List<String>> settlementNames;

	/** The maps. */
	private Map<Integer, Map<Sector, Location>> maps;

	/** The empires. */
	private List<Empire> empires;

	/** True if premium, false otherwise. */
	private boolean premium;

	/** The number of races in the world. */
	private int worldRaces;

	/** The scenario of the map. */
	private int scenario;

	/** The victory conditions. */
	private List<Integer> victoryConditions;

	/** False if game has ended, true otherwise. */
	private boolean active;

	/** The turn. */
	private int turn;

	/** The weather. */
	private int weather;

	/** The next settlement id. */
	private int newSettlementId;

	/** The next portal id. */
	private int newPortalId;

	/** The next company id. */
	private int newCompanyId;

	/** The dragons maps. */
	private Map<Integer, List<Sector>> dragonsMaps;

	/** The ghouls maps. */
	private Map<Integer, List<Sector>> ghoulsMaps;

	/**
	 * Instantiates a new world.
	 * 
	 * @param premiumArgument
	 *            The current premium status of the user.
	 * @param worldRacesArgument
	 *            The number of races in this world.
	 * @param scenarioArgument
	 *            The map used.
	 * @param victoryConditionsArgument
	 *            The victory conditions.
	 */
	public World(
			final boolean premiumArgument,
			final int worldRacesArgument,
			final int scenarioArgument,
			final List<Integer> victoryConditionsArgument) {

		// The turn and all three id counters start at 1, so each getNew...Id method first returns
		// 1 and the game begins on turn 1.
		premium = premiumArgument;
		worldRaces = worldRacesArgument;
		scenario = scenarioArgument;
		// The list is kept by reference, so later changes to the caller's list show up here.
		victoryConditions = victoryConditionsArgument;
		active = true;
		turn = 1;
		weather = 0;
		newSettlementId = 1;
		newPortalId = 1;
		newCompanyId = 1;

		// Both monster maps are seeded with empty lists under keys 0 and 1. get(0) and get(1) can
		// therefore be added to without a null check, while any other key returns null.
		dragonsMaps = new HashMap<Integer, List<Sector>>();
		dragonsMaps.put(0, new ArrayList<Sector>());
		dragonsMaps.put(1, new ArrayList<Sector>());

		ghoulsMaps = new HashMap<Integer, List<Sector>>();
		ghoulsMaps.put(0, new ArrayList<Sector>());
		ghoulsMaps.put(1, new ArrayList<Sector>());

	}

	/**
	 * Gets the ai empires.
	 * 
	 * @return the ai empires.
	 */
	public List<AI> getAiEmpires() {

		// aiEmpires, playerEmpire, empires, maps, leaderNames and settlementNames are not set by
		// the constructor. Their getters return null until the matching setter runs.
		return aiEmpires;
	}

	/**
	 * Gets the dragons maps.
	 * 
	 * @return the dragons maps.
	 */
	public Map<Integer, List<Sector>> getDragonsMaps() {

		return dragonsMaps;
	}

	/**
	 * Gets the empires.
	 * 
	 * @return the empires.
	 */
	public List<Empire> getEmpires() {

		return empires;
	}

	/**
	 * Gets the ghouls maps.
	 * 
	 * @return the ghouls maps.
	 */
	public Map<Integer, List<Sector>> getGhoulsMaps() {

		return ghoulsMaps;
	}

	/**
	 * Gets the leader names.
	 * 
	 * @return the leader names.
	 */
	public Map<String, List<String>> getLeaderNames() {

		return leaderNames;
	}

	/**
	 * Gets the maps.
	 * 
	 * @return the maps.
	 */
	public Map<Integer, Map<Sector, Location>> getMaps() {

		return maps;
	}

	/**
	 * Returns the next company id and advances the counter.
	 * 
	 * @return the new company id.
	 */
	public int getNewCompanyId() {

		// The post-increment returns the current value and then advances the counter, so a new
		// world hands out 1, 2, 3 in turn. After Integer.MAX_VALUE the next value wraps to
		// Integer.MIN_VALUE.
		return newCompanyId++;
	}

	/**
	 * Returns the next portal id and advances the counter.
	 * 
	 * @return the new portal id.
	 */
	public int getNewPortalId() {

		// Same post-increment rule as getNewCompanyId.
		return newPortalId++;
	}

	/**
	 * Returns the next settlement id and advances the counter.
	 * 
	 * @return the new settlement id.
	 */
	public int getNewSettlementId() {

		// Same post-increment rule as getNewCompanyId.
		return newSettlementId++;
	}

	/**
	 * Gets the player empire.
	 * 
	 * @return the player empire.
	 */
	public Empire getPlayerEmpire() {

		return playerEmpire;
	}

	/**
	 * Gets the scenario.
	 * 
	 * @return the scenario
	 */
	public int getScenario() {

		return scenario;
	}

	/**
	 * Gets the settlement names.
	 * 
	 * @return the settlement names.
	 */
	public Map<String, List<String>> getSettlementNames() {

		return settlementNames;
	}

	/**
	 * Gets the turn.
	 * 
	 * @return the turn.
	 */
	public int getTurn() {

		return turn;
	}

	/**
	 * Gets the victory conditions.
	 * 
	 * @return the victory conditions.
	 */
	public List<Integer> getVictoryConditions() {

		return victoryConditions;
	}

	/**
	 * Gets the weather.
	 * 
	 * @return the weather
	 */
	public int getWeather() {

		return weather;
	}

	/**
	 * Gets the number of races in the world.
	 * 
	 * @return the races
	 */
	public int getWorldRaces() {

		return worldRaces;
	}

	/**
	 * Checks if is active.
	 * 
	 * @return true, if is active
	 */
	public boolean isActive() {

		return active;
	}

	/**
	 * Gets the premium.
	 * 
	 * @return true, if is premium
	 */
	public boolean isPremium() {

		return premium;
	}

	/**
	 * Increase the turn counter.
	 */
	public void increaseTurn() {

		// The turn drives WorldData.isUpdateWeeklyLoyalty, which is true only on multiples of 5.
		turn += 1;
	}

	/**
	 * Sets the active.
	 * 
	 * @param value
	 *            the new active value.
	 */
	public void setActive(final boolean value) {

		active = value;
	}

	/**
	 * Sets the ai empires.
	 * 
	 * @param empires
	 *            the new ai empires.
	 */
	public void setAiEmpires(final List<AI> empires) {

		aiEmpires = empires;
	}

	/**
	 * Sets the dragons maps.
	 * 
	 * @param value
	 *            the values.
	 */
	public void setDragonssMaps(final Map<Integer, List<Sector>> value) {

		// The replacement map loses the keys 0 and 1 seeded by the constructor unless it has them
		// itself.
		dragonsMaps = value;
	}

	/**
	 * Sets the empires.
	 * 
	 * @param empiresArgument
	 *            the new empires.
	 */
	public void setEmpires(final List<Empire> empiresArgument) {

		empires = empiresArgument;
	}

	/**
	 * Sets the ghouls maps.
	 * 
	 * @param value
	 *            the values.
	 */
	public void setGhoulsMaps(final Map<Integer, List<Sector>> value) {

		// The replacement map loses the keys 0 and 1 seeded by the constructor unless it has them
		// itself.
		ghoulsMaps = value;
	}

	/**
	 * Sets the leader names.
	 * 
	 * @param names
	 *            the new leader names.
	 */
	public void setLeaderNames(final Map<String, List<String>> names) {

		leaderNames = names;
	}

	/**
	 * Sets the maps.
	 * 
	 * @param arrayArgument
	 *            the new maps.
	 */
	public void setMaps(final Map<Integer, Map<Sector, Location>> arrayArgument) {

		maps = arrayArgument;
	}

	/**
	 * Sets the next company id.
	 * 
	 * @param value
	 *            the next company id.
	 */
	public void setNewCompanyId(final int value) {

		// The value set is the next id returned. Setting it at or below an id already handed out
		// makes the counter issue that id again.
		newCompanyId = value;
	}

	/**
	 * Sets the next portal id.
	 * 
	 * @param value
	 *            the next portal id.
	 */
	public void setNewPortalId(final int value) {

		// Same rule as setNewCompanyId: the value is the next id returned.
		newPortalId = value;
	}

	/**
	 * Sets the next settlement id.
	 * 
	 * @param value
	 *            the next settlement id.
	 */
	public void setNewSettlementId(final int value) {

		// Same rule as setNewCompanyId: the value is the next id returned.
		newSettlementId = value;
	}

	/**
	 * Sets the player empire.
	 * 
	 * @param empire
	 *            the new player empire.
	 */
	public void setPlayerEmpire(final Empire empire) {

		playerEmpire = empire;
	}

	/**
	 * Sets the scenario.
	 * 
	 * @param value
	 *            new value
	 */
	public void setScenario(final int value) {

		scenario = value;
	}

	/**
	 * Sets the settlement names.
	 * 
	 * @param names
	 *            the new settlement names.
	 */
	public void setSettlementNames(final Map<String, List<String>> names) {

		settlementNames = names;
	}

	/**
	 * Sets the turn.
	 * 
	 * @param value
	 *            the turn value.
	 */
	public void setTurn(final int value) {

		// Moving the turn also moves the weekly loyalty schedule in WorldData.
		turn = value;
	}

	/**
	 * Sets the victory conditions.
	 * 
	 * @param conditionsArgument
	 *            the conditions.
	 */
	public void setVictoryConditions(final List<Integer> conditionsArgument) {

		victoryConditions = conditionsArgument;
	}

	/**
	 * Sets the weather.
	 * 
	 * @param data
	 *            the new weather
	 */
	public void setWeather(final int data) {

		weather = data;
	}

	/**
	 * Sets the number of races in the world.
	 * 
	 * @param value
	 *            the new races
	 */
	public void setWorldRaces(final int value) {

		worldRaces = value;
	}
}
