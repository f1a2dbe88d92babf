/*
 * Holds the settings of a raid objective: the target sector and level, plus a wanted count for
 * each of five company kinds, on top of the staging sector and level handed to Objective. The
 * constructor sets every value once, and this class only reads them back through getters, with no
 * setter of its own.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Raid: pillages around a target sector with the wanted companies.
 */
public class ObjectiveRaid extends Objective {
	private static final long serialVersionUID = -3026239342489546536L;
	/** Target sector. */
	private Sector sector;
	/** Target level. */
	private int level;
	/**
	 * Wanted company counts per kind, stored as given with no range check.
	 */
	private int archers;
	private int cavalry;
	private int meleeAttack;
	private int meleeDefend;
	private int scout;

	public ObjectiveRaid(int type, int id, Sector stagingSector, int stagingLevel, Sector sector, int level, int archers, int cavalry, int meleeAttack, int meleeDefend, int scout) {
		super(type, id, stagingSector, stagingLevel);
		this.sector = sector;
		this.level = level;
		this.archers = archers;
		this.cavalry = cavalry;
		this.meleeAttack = meleeAttack;
		this.meleeDefend = meleeDefend;
		this.scout = scout;
	}

	public Sector getSector() { return sector; }

	public int getLevel() { return level; }

	public int getArchers() { return archers; }

	public int getCavalry() { return cavalry; }

	public int getMeleeAttack() { return meleeAttack; }

	public int getMeleeDefend() { return meleeDefend; }

	public int getScout() { return scout; }
}
