package com.norlevio.king.empires.ai.advisors;

import java.io.Serializable;

/**
 * Plain holder of the financial advisor's figures. Every field starts at 0, and the setters accept
 * any int, including negative values.
 */
public class Financial implements Serializable {
    
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = -7525623081305258225L;
	
	
    // Misc info
    private int taxIncome;
    private int turnStartGold;
    private int gold;
    /**
     * Civilian allows new settlement requests only when this is above 0. A balance of exactly 0
     * counts as unable to afford one.
     */
    private int balance;
    
    // Unit and building wages
    private int totalArmyWages;
    /**
     * Nothing here keeps the totals consistent with their parts, for example totalMilitaryWages
     * with army and fleet wages. Whoever fills this object must set each figure.
     */
    private int totalFleetWages;
    private int maxMilitaryWages;
    private int totalMilitaryWages;
    private int armyReserve;
    private int garrison;
    private int scouts;
    private int standingArmy;
    private int objectiveArmies;
    private int outposts;
    private int totalCivilianWages;
    private int buildings;
    private int settlers;
    private int roads;

	/**
	 * @return the taxIncome
	 */
	public int getTaxIncome() {
		return taxIncome;
	}

	/**
	 * @return the turnStartGold
	 */
	public int getTurnStartGold() {
		return turnStartGold;
	}

	/**
	 * @return the gold
	 */
	public int getGold() {
		return gold;
	}

	/**
	 * @return the balance
	 */
	public int getBalance() {
		return balance;
	}

	/**
	 * @return the totalArmyWages
	 */
	public int getTotalArmyWages() {
		return totalArmyWages;
	}

	/**
	 * @return the totalFleetWages
	 */
	public int getTotalFleetWages() {
		return totalFleetWages;
	}

	/**
	 * @return the maxMilitaryWages
	 */
	public int getMaxMilitaryWages() {
		return maxMilitaryWages;
	}

	/**
	 * @return the totalMilitaryWages
	 */
	public int getTotalMilitaryWages() {
		return totalMilitaryWages;
	}

	/**
	 * @return the armyReserve
	 */
	public int getArmyReserve() {
		return armyReserve;
	}

	/**
	 * @return the garrison
	 */
	public int getGarrison() {
		return garrison;
	}

	/**
	 * @return the scouts
	 */
	public int getScouts() {
		return scouts;
	}

	/**
	 * @return the standingArmy
	 */
	public int getStandingArmy() {
		return standingArmy;
	}

	/**
	 * @return the objectiveArmies
	 */
	public int getObjectiveArmies() {
		return objectiveArmies;
	}

	/**
	 * @return the outposts
	 */
	public int getOutposts() {
		return outposts;
	}

	/**
	 * @return the totalCivilianWages
	 */
	public int getTotalCivilianWages() {
		return totalCivilianWages;
	}

	/**
	 * @return the buildings
	 */
	public int getBuildings() {
		return buildings;
	}

	/**
	 * @return the settlers
	 */
	public int getSettlers() {
		return settlers;
	}

	/**
	 * @return the roads
	 */
	public int getRoads() {
		return roads;
	}

	/**
	 * @param taxIncome the taxIncome to set
	 */
	public void setTaxIncome(int taxIncome) {
		this.taxIncome = taxIncome;
	}

	/**
	 * @param turnStartGold the turnStartGold to set
	 */
	public void setTurnStartGold(int turnStartGold) {
		this.turnStartGold = turnStartGold;
	}

	/**
	 * @param gold the gold to set
	 */
	public void setGold(int gold) {
		this.gold = gold;
	}

	/**
	 * @param balance the balance to set
	 */
	public void setBalance(int balance) {
		this.balance = balance;
	}

	/**
	 * @param totalArmyWages the totalArmyWages to set
	 */
	public void setTotalArmyWages(int totalArmyWages) {
		this.totalArmyWages = totalArmyWages;
	}

	/**
	 * @param totalFleetWages the totalFleetWages to set
	 */
	public void setTotalFleetWages(int totalFleetWages) {
		this.totalFleetWages = totalFleetWages;
	}

	/**
	 * @param maxMilitaryWages the maxMilitaryWages to set
	 */
	public void setMaxMilitaryWages(int maxMilitaryWages) {
		this.maxMilitaryWages = maxMilitaryWages;
	}

	/**
	 * @param totalMilitaryWages the totalMilitaryWages to set
	 */
	public void setTotalMilitaryWages(int totalMilitaryWages) {
		this.totalMilitaryWages = totalMilitaryWages;
	}

	/**
	 * @param armyReserve the armyReserve to set
	 */
	public void setArmyReserve(int armyReserve) {
		this.armyReserve = armyReserve;
	}

	/**
	 * @param garrison the garrison to set
	 */
	public void setGarrison(int garrison) {
		this.garrison = garrison;
	}

	/**
	 * @param scouts the scouts to set
	 */
	public void setScouts(int scouts) {
		this.scouts = scouts;
	}

	/**
	 * @param standingArmy the standingArmy to set
	 */
	public void setStandingArmy(int standingArmy) {
		this.standingArmy = standingArmy;
	}

	/**
	 * @param objectiveArmies the objectiveArmies to set
	 */
	public void setObjectiveArmies(int objectiveArmies) {
		this.objectiveArmies = objectiveArmies;
	}

	/**
	 * @param outposts the outposts to set
	 */
	public void setOutposts(int outposts) {
		this.outposts = outposts;
	}

	/**
	 * @param totalCivilianWages the totalCivilianWages to set
	 */
	public void setTotalCivilianWages(int totalCivilianWages) {
		this.totalCivilianWages = totalCivilianWages;
	}

	/**
	 * @param buildings the buildings to set
	 */
	public void setBuildings(int buildings) {
		this.buildings = buildings;
	}

	/**
	 * @param settlers the settlers to set
	 */
	public void setSettlers(int settlers) {
		this.settlers = settlers;
	}

	/**
	 * @param roads the roads to set
	 */
	public void setRoads(int roads) {
		this.roads = roads;
	}
    
}
