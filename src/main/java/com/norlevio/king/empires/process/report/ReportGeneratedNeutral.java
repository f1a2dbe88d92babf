package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * A neutral army has appeared.
 */
public class ReportGeneratedNeutral extends Report {
	private static final long serialVersionUID = -533446135244924212L;

	private final int empireId;
	private final int armyId;

	/** Creates the report; the first argument is the report class name. */
	public ReportGeneratedNeutral(String type, Sector sector, int level, int empireId, int armyId) {
		super(type, sector, level);
		this.empireId = empireId;
		this.armyId = armyId;
	}

	/** Id of the neutral empire. */
	public int getEmpireId() {
		return empireId;
	}

	/** Id of the new army. */
	public int getArmyId() {
		return armyId;
	}
}
