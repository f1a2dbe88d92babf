package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Builds standing army companies at the listed settlements; with scouts set, cavalry patrol armies.
 */
public class ObjectiveStandingArmy extends Objective {
	private static final long serialVersionUID = -3521289658049934810L;
	/** Companies wanted. */
	private int size;
	/** Cavalry patrol flag. */
	private boolean scouts;

	public ObjectiveStandingArmy(int type, int id, Sector stagingSector, int stagingLevel, int size, boolean scouts) {
		super(type, id, stagingSector, stagingLevel);
		this.size = size;
		this.scouts = scouts;
	}

	public int getSize() { return size; }

	public boolean getScouts() { return scouts; }
}
