package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

import java.util.List;

/**
 * Summary of an empire's turn: population, gold, research and military totals.
 */
public class ReportUpdateEmpire extends Report {
	private static final long serialVersionUID = 5380177102461648835L;

	private int totalPopulation;
	private int populationChange;
	private int turnStartGold;
	private int taxIncome;
	private int gold;
	private int researchPoints;
	private boolean noResearchProject;
	private List<String> completedTechs;
	private int armyWages;
	private int armies;
	private int companies;
	private int turnStartMilitaryStrength;
	private int soldiers;
	private int fleetWages;
	private int fleets;
	private int squadrons;
	private int turnStartTotalShips;
	private int ships;
	private int roadCost;

	/** Creates the first-turn report with no totals, about the capital sector. */
	public ReportUpdateEmpire(String type, Sector sector, int level) {
		super(type, sector, level);
	}

	/** Creates the report with all totals of the turn. */
	public ReportUpdateEmpire(String type, int totalPopulation, int populationChange, int turnStartGold, int taxIncome, int gold, int researchPoints, boolean noResearchProject, List<String> completedTechs, int armyWages, int armies, int companies, int turnStartMilitaryStrength, int soldiers, int fleetWages, int fleets, int squadrons, int turnStartTotalShips, int ships, Sector sector, int level) {
		super(type, sector, level);
		this.totalPopulation = totalPopulation;
		this.populationChange = populationChange;
		this.turnStartGold = turnStartGold;
		this.taxIncome = taxIncome;
		this.gold = gold;
		this.researchPoints = researchPoints;
		this.noResearchProject = noResearchProject;
		this.completedTechs = completedTechs;
		this.armyWages = armyWages;
		this.armies = armies;
		this.companies = companies;
		this.turnStartMilitaryStrength = turnStartMilitaryStrength;
		this.soldiers = soldiers;
		this.fleetWages = fleetWages;
		this.fleets = fleets;
		this.squadrons = squadrons;
		this.turnStartTotalShips = turnStartTotalShips;
		this.ships = ships;
	}

	/** Total population. */
	public int getTotalPopulation() {
		return totalPopulation;
	}

	/** Gold at the start of the turn. */
	public int getTurnStartGold() {
		return turnStartGold;
	}

	/** Tax income. */
	public int getTaxIncome() {
		return taxIncome;
	}

	/** Gold at the end of the turn. */
	public int getGold() {
		return gold;
	}

	/** Research points produced. */
	public int getResearchPoints() {
		return researchPoints;
	}

	/** Technologies completed this turn; null when not reported. */
	public List<String> getCompletedTechs() {
		return completedTechs;
	}

	/** Army wages paid. */
	public int getArmyWages() {
		return armyWages;
	}

	/** Number of armies. */
	public int getArmies() {
		return armies;
	}

	/** Number of companies. */
	public int getCompanies() {
		return companies;
	}

	/** Soldiers at the start of the turn. */
	public int getTurnStartMilitaryStrength() {
		return turnStartMilitaryStrength;
	}

	/** Soldiers now. */
	public int getSoldiers() {
		return soldiers;
	}

	/** Fleet wages paid. */
	public int getFleetWages() {
		return fleetWages;
	}

	/** Number of fleets. */
	public int getFleets() {
		return fleets;
	}

	/** Number of squadrons. */
	public int getSquadrons() {
		return squadrons;
	}

	/** Ships at the start of the turn. */
	public int getTurnStartTotalShips() {
		return turnStartTotalShips;
	}

	/** Ships now. */
	public int getShips() {
		return ships;
	}

	/** Gold spent on road upkeep. */
	public int getRoadCost() {
		return roadCost;
	}

	/** Sets the gold spent on road upkeep. */
	public void setRoadCost(int roadCost) {
		this.roadCost = roadCost;
	}
}
