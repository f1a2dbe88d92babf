/*
 * Holds the plan for a conquest objective: besides the base objective's own sector and level, it
 * keeps a second sector and level as its target, a status code, and counts of archers, cavalry,
 * attacking, defending and skirmishing melee units and scouts. All of this state is plain fields,
 * read and replaced through getters and setters with no checks on the values.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

public class ObjectiveConquest extends Objective {
	private static final long serialVersionUID = 1376312457043492917L;
	private int status;
	private Sector sector;
	private int level;
	private int archers;
	private int cavalry;
	private int meleeAttack;
	private int meleeDefend;
	private int meleeSkirmish;
	private int scout;

	public ObjectiveConquest(int over, int turn, Sector sector, int level, int type, Sector sector2, int level2, int archers, int cavalry,
			int melee, int guard, int scout) {
		// The first sector and level go to the base objective, while the second pair is what this
		// class stores and returns from its own getSector and getLevel.
		super(over, turn, sector, level);
		
		this.status = type;
		this.sector = sector2;
		this.level = level2;
		this.archers = archers;
		this.cavalry = cavalry;
		this.meleeAttack = melee;
		this.meleeDefend = guard;
		// Skirmishing melee has no constructor parameter, so it always starts at 0 until
		// setMeleeSkirmish is called.
		this.meleeSkirmish = 0;
		this.scout = scout;
	}

	public int getStatus() {
		return this.status;
	}

	public void setStatus(int type) {
		this.status = type;
	}

	public Sector getSector() {
		return this.sector;
	}

	public void setSector(Sector sector) {
		this.sector = sector;
	}

	public int getLevel() {
		return this.level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getArchers() {
		return this.archers;
	}

	public void setArchers(int archers) {
		this.archers = archers;
	}

	public int getCavalry() {
		return this.cavalry;
	}

	public void setCavalry(int cavalry) {
		this.cavalry = cavalry;
	}

	public int getMeleeAttack() {
		return this.meleeAttack;
	}

	public void setMeleeAttack(int melee) {
		this.meleeAttack = melee;
	}

	public int getMeleeDefend() {
		return this.meleeDefend;
	}

	public void setMeleeDefend(int guard) {
		this.meleeDefend = guard;
	}

	public int getMeleeSkirmish() {
		return this.meleeSkirmish;
	}

	public void setMeleeSkirmish(int skirmish) {
		this.meleeSkirmish = skirmish;
	}

	public int getScout() {
		return this.scout;
	}

	public void setScout(int scout) {
		this.scout = scout;
	}
}
