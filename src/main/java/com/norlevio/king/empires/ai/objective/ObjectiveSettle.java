package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Sends settlers (and an escort) from the staging settlement to found or grow a settlement at the target.
 */
public class ObjectiveSettle extends Objective {
	private static final long serialVersionUID = -172237242060633201L;
	/** Target sector. */
	private Sector sector;
	/** Target level. */
	private int level;
	/** Settlers wanted (multiple of 500). */
	private int settlers;
	/** Escort soldiers wanted. */
	private int escort;
	/** True when a new settlement is founded. */
	private boolean newSettlement;

	public ObjectiveSettle(int type, int id, Sector stagingSector, int stagingLevel, Sector sector, int level, int settlers, int escort) {
		super(type, id, stagingSector, stagingLevel);
		this.sector = sector;
		this.level = level;
		this.settlers = settlers;
		this.escort = escort;
	}

	public Sector getSector() { return sector; }

	public int getLevel() { return level; }

	public int getSettlers() { return settlers; }

	public int getEscort() { return escort; }

	public boolean getNewSettlement() { return newSettlement; }

	public void setNewSettlement(boolean newSettlement) { this.newSettlement = newSettlement; }
}
