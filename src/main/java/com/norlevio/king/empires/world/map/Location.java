/*
 * Holds the changeable state of one map sector: its terrain record, an optional settlement and
 * cave-opening portal, a resource, a river flag, a road value, farm, production and trade levels,
 * a name, an owner and lists of nations present and magic effects. MapMethods reads the terrain
 * id, food and farm level from here. It also adds and removes nation ids directly on the list that
 * getPresentNations returns, so that list is live, shared state.
 */
package com.norlevio.king.empires.world.map;

import com.norlevio.king.empires.world.empire.MagicEffect;
import com.norlevio.king.empires.world.settlement.Settlement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Location implements Serializable {
	private static final long serialVersionUID = -3016302856657191925L;
	private TerrainData data;
	private Settlement settlement;
	private int farmLevel;
	private int productionLevel;
	private int tradeLevel;
	private int road;
	private boolean river;
	private Portal caveOpening;
	private String res;
	private String locationName;
	private int locationOwner;
	/**
	 * Ids of empires with a presence here. The constructors start it as an empty list, and
	 * MapMethods.addEmpire keeps each id at most once.
	 */
	private List<Integer> presentNations;
	/**
	 * Neither constructor sets this, so it stays null until setMagicEffects is called.
	 * hasMagicEffects allows for that.
	 */
	private List<MagicEffect> magicEffects;

	/**
	 * Builds a sector with no settlement. The farm, production and trade levels start at 0, the
	 * name starts empty and the owner starts at 0.
	 */
	public Location(TerrainData data, int road, boolean river, Portal caveOpening, String res) {
		this.data = data;
		this.farmLevel = 0;
		this.productionLevel = 0;
		this.tradeLevel = 0;
		this.road = road;
		this.river = river;
		this.caveOpening = caveOpening;
		this.res = res;
		presentNations = new ArrayList<>();
		locationName = "";
		locationOwner = 0;
	}

	/**
	 * Same as the other constructor, but it also places a settlement, which makes hasSettlement
	 * true when that settlement is non-null.
	 */
	public Location(TerrainData data, Settlement settlement, int road, boolean river, Portal caveOpening, String res) {
		this.data = data;
		this.farmLevel = 0;
		this.productionLevel = 0;
		this.tradeLevel = 0;
		this.settlement = settlement;
		this.road = road;
		this.river = river;
		this.caveOpening = caveOpening;
		this.res = res;
		presentNations = new ArrayList<>();
		locationName = "";
		locationOwner = 0;
	}

	public Portal getCaveOpening() {
		return caveOpening;
	}

	public TerrainData getData() {
		return data;
	}

	public int getFarmLevel() {
		return farmLevel;
	}

	public String getLocationName() {
		return locationName;
	}

	public int getLocationOwner() {
		return locationOwner;
	}

	public List<MagicEffect> getMagicEffects() {
		return magicEffects;
	}

	/**
	 * Returns the stored list itself, so adds and removes by callers such as MapMethods.addEmpire
	 * change this location.
	 */
	public List<Integer> getPresentNations() {
		return presentNations;
	}

	public int getProductionLevel() {
		return productionLevel;
	}

	public Settlement getSettlement() {
		return settlement;
	}

	public String getResource() {
		return res;
	}

	public boolean getRiver() {
		return river;
	}

	public int getRoad() {
		return road;
	}

	public int getTradeLevel() {
		return tradeLevel;
	}

	public boolean hasCaveOpening() {
		return caveOpening != null;
	}

	public boolean hasMagicEffects() {
		// False both when no list was ever set and when the list is empty.
		return magicEffects != null && !magicEffects.isEmpty();
	}

	public boolean hasPresentNations() {
		return presentNations != null && !presentNations.isEmpty();
	}

	public boolean hasResource() {
		return res != null;
	}

	public boolean hasSettlement() {
		return settlement != null;
	}

	public void setCaveOpening(Portal caveOpening) {
		this.caveOpening = caveOpening;
	}

	public void setData(TerrainData data) {
		this.data = data;
	}

	public void setFarmLevel(int farmLevel) {
		this.farmLevel = farmLevel;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setLocationOwner(int locationOwner) {
		this.locationOwner = locationOwner;
	}

	public void setMagicEffects(List<MagicEffect> magicEffects) {
		this.magicEffects = magicEffects;
	}

	/**
	 * Replaces the shared list. MapMethods.addEmpire and removeEmpire call methods on it directly,
	 * so they need a non-null list.
	 */
	public void setPresentNations(List<Integer> presentNations) {
		this.presentNations = presentNations;
	}

	public void setProductionLevel(int productionLevel) {
		this.productionLevel = productionLevel;
	}

	public void setSettlement(Settlement settlement) {
		this.settlement = settlement;
	}

	public void setResource(String res) {
		this.res = res;
	}

	public void setRiver(boolean river) {
		this.river = river;
	}

	public void setRoad(int road) {
		this.road = road;
	}

	public void setTradeLevel(int tradeLevel) {
		this.tradeLevel = tradeLevel;
	}
}
