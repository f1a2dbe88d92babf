package com.norlevio.king.empires.ai;

import java.io.Serializable;

/**
 * One sector of an AI influence map: own and enemy population and army strength on the sector,
 * plus the influence spread onto it from nearby sectors.
 */
public class InfluenceNode implements Serializable {
	private static final long serialVersionUID = -5123398771205546613L;
	private int terrainId;
	private int lastScouted;
	private int alliedPopulation;
	private int enemyPopulation;
	private int alliedArmyStrength;
	private int enemyArmyStrength;
	private int alliedPopulationInfluence;
	private int enemyPopulationInfluence;
	private int alliedArmyStrengthInfluence;
	private int enemyArmyStrengthInfluence;

	/** A new node is stamped with the turn it was first seen; its terrain is unknown (-1). */
	public InfluenceNode(int turn) {
		this.lastScouted = turn;
		this.terrainId = -1;
	}

	/** Zeroes the node's own values and the influence received. */
	public void clear() {
		alliedPopulation = 0;
		enemyPopulation = 0;
		alliedArmyStrength = 0;
		enemyArmyStrength = 0;
		clearInfluenceFromOtherSectors();
	}

	/** Zeroes only the influence received from other sectors. */
	public void clearInfluenceFromOtherSectors() {
		alliedPopulationInfluence = 0;
		enemyPopulationInfluence = 0;
		alliedArmyStrengthInfluence = 0;
		enemyArmyStrengthInfluence = 0;
	}

	/** Enemy army strength on the sector plus that spread from nearby sectors. */
	public int getTotalEnemyArmyStrength() { return enemyArmyStrength + enemyArmyStrengthInfluence; }

	/** Enemy population on the sector plus that spread from nearby sectors. */
	public int getTotalEnemyPopulation() { return enemyPopulation + enemyPopulationInfluence; }

	public int getTerrainId() { return terrainId; }

	public void setTerrainId(int terrainId) { this.terrainId = terrainId; }

	public int getLastScouted() { return lastScouted; }

	public void setLastScouted(int lastScouted) { this.lastScouted = lastScouted; }

	public int getAlliedPopulation() { return alliedPopulation; }

	public void setAlliedPopulation(int alliedPopulation) { this.alliedPopulation = alliedPopulation; }

	public int getEnemyPopulation() { return enemyPopulation; }

	public void setEnemyPopulation(int enemyPopulation) { this.enemyPopulation = enemyPopulation; }

	public int getAlliedArmyStrength() { return alliedArmyStrength; }

	public void setAlliedArmyStrength(int alliedArmyStrength) { this.alliedArmyStrength = alliedArmyStrength; }

	public int getEnemyArmyStrength() { return enemyArmyStrength; }

	public void setEnemyArmyStrength(int enemyArmyStrength) { this.enemyArmyStrength = enemyArmyStrength; }

	public int getAlliedPopulationInfluence() { return alliedPopulationInfluence; }

	public void setAlliedPopulationInfluence(int v) { this.alliedPopulationInfluence = v; }

	public int getEnemyPopulationInfluence() { return enemyPopulationInfluence; }

	public void setEnemyPopulationInfluence(int v) { this.enemyPopulationInfluence = v; }

	public int getAlliedArmyStrengthInfluence() { return alliedArmyStrengthInfluence; }

	public void setAlliedArmyStrengthInfluence(int v) { this.alliedArmyStrengthInfluence = v; }

	public int getEnemyArmyStrengthInfluence() { return enemyArmyStrengthInfluence; }

	public void setEnemyArmyStrengthInfluence(int v) { this.enemyArmyStrengthInfluence = v; }
}
