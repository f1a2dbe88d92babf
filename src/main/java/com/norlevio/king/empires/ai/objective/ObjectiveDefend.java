/*
 * Describes a defence objective: a status chosen from the STATUS_ constants, a turn limit, a
 * sector and level to defend that are kept apart from the base objective's own, and an enemy
 * strength that is filled in later through its setter.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

public class ObjectiveDefend extends Objective {
	private static final long serialVersionUID = -5657101344699366484L;
	
	public static final int STATUS_HOLD_POSITION			= 0;
	public static final int STATUS_ENEMY_INCURSION		 	= 1;
	public static final int STATUS_GUARD_CAVE_OPENING		= 2;
	public static final int STATUS_DEFENSIVE_ATTACK			= 3;
	
	public static final int maximumHuntingDistance = 6;	
	
	/**
	 * Entries line up by position with the STATUS_ constants 0 to 3, so a status value can index
	 * its label.
	 */
	public static final String[] defenceTypes = {"Hold position","Repel enemy incursion","Guard cave opening","Hunt and destroy"};

	// Private attributes
	private int status;
	private int turnLimit;
	/**
	 * Not set by the constructor, so it reads 0 until setEnemyStrength is called.
	 */
	private int enemyStrength;
	private Sector sector;
	private int level;

	// Constructor
	public ObjectiveDefend(int over, int turn, Sector sector, int level, int type, int turn2, Sector sector2, int level2) {
		super(over, turn, sector, level);
		
		this.status = type;
		this.turnLimit = turn2;
		this.sector = sector2;
		this.level = level2;
	}
	
	// Getters
	public int getStatus() {
		return status;
	}

	public int getTurnLimit() {
		return turnLimit;
	}

	public Sector getSector() {
		return sector;
	}

	public int getLevel() {
		return level;
	}		
	
	public int getEnemyStrength() {
		return enemyStrength;
	}	

	// Setters
	public void setStatus(int type) {
		this.status = type;
	}

	public void setTurnLimit(int turn) {
		this.turnLimit = turn;
	}

	public void setSector(Sector sector) {
		this.sector = sector;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setEnemyStrength(int enemy) {
		this.enemyStrength = enemy;
	}
}
