package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Builds a scout at the staging settlement and sends it to another landmass.
 */
public class ObjectiveSendScout extends Objective {
	private static final long serialVersionUID = 3102228744887297882L;
	/** Origin of the target landmass. */
	private Sector sector;
	/** Target level. */
	private int level;

	public ObjectiveSendScout(int type, int id, Sector stagingSector, int stagingLevel, Sector sector, int level) {
		super(type, id, stagingSector, stagingLevel);
		this.sector = sector;
		this.level = level;
	}

	public Sector getSector() { return sector; }

	public int getLevel() { return level; }
}
