package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.map.Sector;

/**
 * A company disbanded automatically for lack of gold.
 */
public class ReportAutoDisband extends Report {
	private static final long serialVersionUID = -3470532647126757975L;

	private final Company c;
	private final int armyId;
	private final String armyName;
	private final boolean armyEliminated;

	/** Creates the report; the first argument is the report class name. */
	public ReportAutoDisband(String type, Sector sector, int level, Company c, int armyId, String armyName, boolean armyEliminated) {
		super(type, sector, level);
		this.c = c;
		this.armyId = armyId;
		this.armyName = armyName;
		this.armyEliminated = armyEliminated;
	}

	/** The disbanded company. */
	public Company getC() {
		return c;
	}

	/** Id of its army. */
	public int getArmyId() {
		return armyId;
	}

	/** Name of its army. */
	public String getArmyName() {
		return armyName;
	}

	/** Whether the army was disbanded with it. */
	public boolean isArmyEliminated() {
		return armyEliminated;
	}
}
