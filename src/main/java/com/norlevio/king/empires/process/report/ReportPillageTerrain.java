package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * An army has pillaged the farmland of a sector.
 */
public class ReportPillageTerrain extends Report {
	private static final long serialVersionUID = 3120064639642359190L;

	private final int armyId;
	private final int oldFarmLevel;
	private final int newFarmLevel;
	private final int pillagedGold;

	/** Creates the report; the first argument is the report class name. */
	public ReportPillageTerrain(String type, int armyId, Sector sector, int level, int oldFarmLevel, int newFarmLevel, int pillagedGold) {
		super(type, sector, level);
		this.armyId = armyId;
		this.oldFarmLevel = oldFarmLevel;
		this.newFarmLevel = newFarmLevel;
		this.pillagedGold = pillagedGold;
	}

	/** Id of the pillaging army. */
	public int getArmyId() {
		return armyId;
	}

	/** Gold taken. */
	public int getPillagedGold() {
		return pillagedGold;
	}
}
