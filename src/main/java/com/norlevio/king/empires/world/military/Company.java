package com.norlevio.king.empires.world.military;

import com.norlevio.king.empires.world.empire.Leader;

import java.io.Serializable;

/**
 * A company of soldiers of one design, held in an Army or embarked on a Squadron.
 */
public class Company implements Serializable {
	private static final long serialVersionUID = 6081772350917468263L;

	private int id;
	private CompanyData data;
	/** Soldiers in the company. */
	private int strength;
	private int xp;
	/** 0 normal, 1 lowered, 2 broken; index into MilitaryData.morale. */
	private int morale;
	private Leader leader;

	/**
	 * Creates a company. The design type name is read from data.type, and the last flag (false for
	 * display-only companies) is not kept, since nothing reads them.
	 */
	public Company(int id, String type, CompanyData data, int strength, int xp, int morale, boolean flag) {
		this.id = id;
		this.data = data;
		this.strength = strength;
		this.xp = xp;
		this.morale = morale;
	}

	/** The company design. */
	public CompanyData getData() { return data; }

	/** Empire-wide company id. */
	public int getId() { return id; }

	/** The company leader, or null. */
	public Leader getLeader() { return leader; }

	/** Morale: 0 normal, 1 lowered, 2 broken. */
	public int getMorale() { return morale; }

	/** Number of soldiers. */
	public int getStrength() { return strength; }

	/** Experience points. */
	public int getXP() { return xp; }

	/** True if the company has a leader. */
	public boolean hasLeader() { return leader != null; }

	/** Sets the leader; null removes it. */
	public void setLeader(Leader leader) { this.leader = leader; }

	/** Sets the morale state. */
	public void setMorale(int morale) { this.morale = morale; }

	/** Sets the number of soldiers. */
	public void setStrength(int strength) { this.strength = strength; }

	/** Sets the experience points. */
	public void setXP(int xp) { this.xp = xp; }
}
