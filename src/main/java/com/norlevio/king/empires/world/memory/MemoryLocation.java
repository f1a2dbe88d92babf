package com.norlevio.king.empires.world.memory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What an empire remembers of one sector: terrain, improvements, cave opening, settlement and the
 * units seen there, and whether it was seen this turn.
 */
public class MemoryLocation implements Serializable {
	private static final long serialVersionUID = -2203874412987650162L;
	private final int terrainId;
	private final int farmLevel;
	private int road;
	private final boolean river;
	private MemoryPortal portal;
	private MemorySettlement settlement;
	private List<MemoryArmy> armies = new ArrayList<>();
	private List<MemoryFleet> fleets = new ArrayList<>();
	private boolean newlySighted;

	public MemoryLocation(int terrainId, int farmLevel, int road, boolean river, MemoryPortal portal, MemorySettlement settlement) {
		this.terrainId = terrainId;
		this.farmLevel = farmLevel;
		this.road = road;
		this.river = river;
		this.portal = portal;
		this.settlement = settlement;
	}

	/** Key into Data.getTerrainData(). */
	public int getTerrainId() {
		return terrainId;
	}

	public int getFarmLevel() {
		return farmLevel;
	}

	/** 0 none, 1 to 3 road level. */
	public int getRoad() {
		return road;
	}

	public void setRoad(int road) {
		this.road = road;
	}

	public boolean getRiver() {
		return river;
	}

	public boolean hasPortal() {
		return portal != null;
	}

	public MemorySettlement getSettlement() {
		return settlement;
	}

	public void setSettlement(MemorySettlement settlement) {
		this.settlement = settlement;
	}

	public boolean hasSettlement() {
		return settlement != null;
	}

	/** Armies seen here; never null. */
	public List<MemoryArmy> getArmies() {
		return armies;
	}

	/** A null list is replaced by an empty one. */
	public void setArmies(List<MemoryArmy> armies) {
		this.armies = armies == null ? new ArrayList<MemoryArmy>() : armies;
	}

	public boolean hasArmies() {
		return !armies.isEmpty();
	}

	/** Fleets seen here; never null. */
	public List<MemoryFleet> getFleets() {
		return fleets;
	}

	/** A null list is replaced by an empty one. */
	public void setFleets(List<MemoryFleet> fleets) {
		this.fleets = fleets == null ? new ArrayList<MemoryFleet>() : fleets;
	}

	/** True when the sector was seen this turn. */
	public boolean getNewlySighted() {
		return newlySighted;
	}

	public void setNewlySighted(boolean newlySighted) {
		this.newlySighted = newlySighted;
	}
}
