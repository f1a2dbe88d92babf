/*
 * Holds the state of one settlement between turns: owner, number within the empire, type index,
 * stored food, population groups, buildings, leaders, three production queues, terrain project,
 * corruption and log. The class enforces no game rules; callers read and replace values through
 * the getters and setters, so ranges such as a valid typeInt are kept only by them. The list
 * fields may be null, and each hasX method checks both null and empty, so callers can test with it
 * before iterating. Being Serializable, every non-transient field shapes the stored form.
 */
package com.norlevio.king.empires.world.settlement;

import com.norlevio.king.empires.world.empire.Corruption;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A settlement (town, watchtower, castle, nest...) at a sector and map level. id is the number
 * within the owning empire, uniqueId the world-wide id; typeInt indexes the SettlementData tables.
 * Production queues start empty; buildings, leaders and log may be null until set.
 */
public class Settlement implements Serializable {
	/**
	 * Fixed by hand, so Java keeps reading older serialized settlements after fields change; a
	 * field missing from an older stream comes back as null, 0 or false.
	 */
	private static final long serialVersionUID = 2258473910562817309L;
	/**
	 * Changes through setEmpireId, while originalOwner keeps the empire that founded the
	 * settlement.
	 */
	private int empireId;
	private int id;
	/**
	 * Final, unlike id: id can be reassigned with setId, but this world-wide number stays the same
	 * for the settlement's whole life.
	 */
	private final int uniqueId;
	private final int originalOwner;
	private String name;
	/**
	 * Must stay a valid index into SettlementData.typeNames; getType throws
	 * ArrayIndexOutOfBoundsException otherwise.
	 */
	private int typeInt;
	private final Sector sector;
	private final int level;
	private final int turnFounded;
	private int storedFood;
	private final double storeFoodFactor;
	/**
	 * May be null or empty; check with hasPopulations before looping.
	 */
	private List<Population> populations;
	/**
	 * Null until setBuildings is called, as the constructor leaves it unset.
	 */
	private List<Building> buildings;
	private List<Leader> leaders;
	/**
	 * These initializers give every newly constructed settlement empty queues; on deserialization
	 * they do not run, and the queues come from the stream instead.
	 */
	private List<ProductionItem> buildingQueue = new ArrayList<>();
	private List<ProductionItem> companyQueue = new ArrayList<>();
	private List<ProductionItem> squadronQueue = new ArrayList<>();
	private TerrainProject terrainProject;
	/**
	 * Starts as an object rather than null, so getCorruption returns non-null unless
	 * setCorruption(null) is called.
	 */
	private Corruption corruption = new Corruption(0, 0);
	private SettlementLog log;
	private boolean autoImprove;

	/** The owner at founding is kept as the original owner. */
	public Settlement(int empireId, int id, int uniqueId, String name, int typeInt, Sector sector, int level, int turnFounded, int storedFood, double storeFoodFactor, List<Population> populations, TerrainProject terrainProject, boolean autoImprove) {
		this.empireId = empireId;
		// Copied from the constructor's empireId, so the founder is recorded even if setEmpireId
		// later changes the owner.
		this.originalOwner = empireId;
		this.id = id;
		this.uniqueId = uniqueId;
		this.name = name;
		this.typeInt = typeInt;
		this.sector = sector;
		this.level = level;
		this.turnFounded = turnFounded;
		this.storedFood = storedFood;
		this.storeFoodFactor = storeFoodFactor;
		// The caller's list is stored, not copied, so later changes to that list show up in this
		// settlement.
		this.populations = populations;
		this.terrainProject = terrainProject;
		this.autoImprove = autoImprove;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public int getEmpireId() {
		return empireId;
	}

	public void setEmpireId(int empireId) {
		this.empireId = empireId;
	}

	public int getOriginalOwner() {
		return originalOwner;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTypeInt() {
		return typeInt;
	}

	public void setTypeInt(int typeInt) {
		this.typeInt = typeInt;
	}

	/** Name of the current settlement type. */
	public String getType() {
		// Looks the name up on each call, so it follows setTypeInt at once.
		return SettlementData.typeNames[typeInt];
	}

	public Sector getSector() {
		return sector;
	}

	/** Map level: 0 netherworld, 1 surface. */
	public int getLevel() {
		return level;
	}

	public List<Population> getPopulations() {
		return populations;
	}

	public void setPopulations(List<Population> populations) {
		this.populations = populations;
	}

	public boolean hasPopulations() {
		return populations != null && !populations.isEmpty();
	}

	public List<Building> getBuildings() {
		return buildings;
	}

	public void setBuildings(List<Building> buildings) {
		this.buildings = buildings;
	}

	public boolean hasBuildings() {
		return buildings != null && !buildings.isEmpty();
	}

	public List<Leader> getLeaders() {
		return leaders;
	}

	public void setLeaders(List<Leader> leaders) {
		this.leaders = leaders;
	}

	public boolean hasLeaders() {
		return leaders != null && !leaders.isEmpty();
	}

	/** The head item is in production. */
	public List<ProductionItem> getBuildingQueue() {
		return buildingQueue;
	}

	public void setBuildingQueue(List<ProductionItem> buildingQueue) {
		this.buildingQueue = buildingQueue;
	}

	public boolean hasBuildingQueue() {
		// The queue is null only after setBuildingQueue(null); this check covers that and an empty
		// list.
		return buildingQueue != null && !buildingQueue.isEmpty();
	}

	public List<ProductionItem> getCompanyQueue() {
		return companyQueue;
	}

	public void setCompanyQueue(List<ProductionItem> companyQueue) {
		this.companyQueue = companyQueue;
	}

	public boolean hasCompanyQueue() {
		return companyQueue != null && !companyQueue.isEmpty();
	}

	public List<ProductionItem> getSquadronQueue() {
		return squadronQueue;
	}

	public void setSquadronQueue(List<ProductionItem> squadronQueue) {
		this.squadronQueue = squadronQueue;
	}

	public boolean hasSquadronQueue() {
		return squadronQueue != null && !squadronQueue.isEmpty();
	}

	/** The terrain improvement in progress, or null. */
	public TerrainProject getTerrainProject() {
		return terrainProject;
	}

	public void setTerrainProject(TerrainProject terrainProject) {
		this.terrainProject = terrainProject;
	}

	public boolean hasTerrainProject() {
		// A null project means no terrain work is in progress.
		return terrainProject != null;
	}

	public Corruption getCorruption() {
		return corruption;
	}

	public void setCorruption(Corruption corruption) {
		this.corruption = corruption;
	}

	public SettlementLog getLog() {
		return log;
	}

	public void setLog(SettlementLog log) {
		this.log = log;
	}

	public int getStoredFood() {
		return storedFood;
	}

	public void setStoredFood(int storedFood) {
		this.storedFood = storedFood;
	}

	/** Share of the food produced that goes into storage. */
	public double getStoreFoodFactor() {
		return storeFoodFactor;
	}

	public boolean getAutoImprove() {
		return autoImprove;
	}

	public void setAutoImprove(boolean autoImprove) {
		this.autoImprove = autoImprove;
	}
}
