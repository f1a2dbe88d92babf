/*
 * Stores one empire's knowledge of the world along with its running statistics. Every collection
 * is created when its field is declared, so the getters never return null. Callers change these
 * collections in place through the references the getters return. The turn-start values and battle
 * totals are plain ints that start at 0. They change only through their setters, so a caller
 * updates them by reading the current value and writing the new one back.
 */
package com.norlevio.king.empires.world.empire;

import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.SquadronData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one empire knows and remembers: remembered maps per level, known empires, its company and
 * squadron designs, history, message archive per empire id, turn-start values and battle totals.
 * All collections are created here and never replaced.
 */
public class EmpireMemory implements Serializable {
	private static final long serialVersionUID = -4708812365109462235L;
	/**
	 * Outer key is the map level; the inner map is keyed by Sector, which compares by x and y, so
	 * a freshly built Sector finds the remembered location.
	 */
	private final Map<Integer, Map<Sector, MemoryLocation>> memoryMaps = new HashMap<>();
	private final List<CompanyData> companyData = new ArrayList<>();
	private final List<SquadronData> squadronData = new ArrayList<>();
	private final List<MemoryEmpire> memoryEmpires = new ArrayList<>();
	private final List<History> history = new ArrayList<>();
	/**
	 * Starts empty and holds no list for an id that has never exchanged messages, so get returns
	 * null and a caller must put a new list before adding to it.
	 */
	private final Map<Integer, List<Message>> messageArchive = new HashMap<>();
	/**
	 * Each snapshot stays 0 until its setter is called.
	 */
	private int turnStartGold;
	private int turnStartMilitaryStrength;
	private int turnStartTotalShips;
	private int turnStartPopulation;
	private int turnStartLoyalty;
	private int turnStartResearch;
	/**
	 * No increment methods exist; recording one more battle means
	 * setTotalBattles(getTotalBattles() + 1), and the kill and loss totals work the same way.
	 */
	private int totalBattles;
	private int totalKills;
	private int totalLosses;

	/** Remembered map per level (0 netherworld, 1 surface). */
	public Map<Integer, Map<Sector, MemoryLocation>> getMemoryMaps() {
		// Returns the live map, not a copy.
		return memoryMaps;
	}

	public List<CompanyData> getCompanyData() {
		return companyData;
	}

	public List<SquadronData> getSquadronData() {
		return squadronData;
	}

	public List<MemoryEmpire> getMemoryEmpires() {
		return memoryEmpires;
	}

	public List<History> getHistory() {
		return history;
	}

	/** Messages exchanged, keyed by the other empire's id. */
	public Map<Integer, List<Message>> getMessageArchive() {
		return messageArchive;
	}

	public int getTurnStartGold() {
		return turnStartGold;
	}

	public void setTurnStartGold(int turnStartGold) {
		this.turnStartGold = turnStartGold;
	}

	public int getTurnStartMilitaryStrength() {
		return turnStartMilitaryStrength;
	}

	public void setTurnStartMilitaryStrength(int turnStartMilitaryStrength) {
		this.turnStartMilitaryStrength = turnStartMilitaryStrength;
	}

	public int getTurnStartTotalShips() {
		return turnStartTotalShips;
	}

	public void setTurnStartTotalShips(int turnStartTotalShips) {
		this.turnStartTotalShips = turnStartTotalShips;
	}

	public int getTurnStartPopulation() {
		return turnStartPopulation;
	}

	public void setTurnStartPopulation(int turnStartPopulation) {
		this.turnStartPopulation = turnStartPopulation;
	}

	public int getTurnStartLoyalty() {
		return turnStartLoyalty;
	}

	public void setTurnStartLoyalty(int turnStartLoyalty) {
		this.turnStartLoyalty = turnStartLoyalty;
	}

	public int getTurnStartResearch() {
		return turnStartResearch;
	}

	public void setTurnStartResearch(int turnStartResearch) {
		this.turnStartResearch = turnStartResearch;
	}

	public int getTotalBattles() {
		return totalBattles;
	}

	public void setTotalBattles(int totalBattles) {
		this.totalBattles = totalBattles;
	}

	public int getTotalKills() {
		return totalKills;
	}

	public void setTotalKills(int totalKills) {
		this.totalKills = totalKills;
	}

	public int getTotalLosses() {
		return totalLosses;
	}

	public void setTotalLosses(int totalLosses) {
		this.totalLosses = totalLosses;
	}
}
