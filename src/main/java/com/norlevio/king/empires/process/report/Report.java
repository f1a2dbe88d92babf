package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;

/**
 * Base of the process reports an empire receives during a turn; each names its class, sector and level.
 */
public abstract class Report implements Serializable {
	private static final long serialVersionUID = -5207741542146598183L;

	private final String type;
	private final Sector sector;
	private final int level;

	/** Creates the report of the given class name about sector on level. */
	protected Report(String type, Sector sector, int level) {
		this.type = type;
		this.sector = sector;
		this.level = level;
	}

	/** Class name of the report, such as "ReportCombat". */
	public String getType() {
		return type;
	}

	/** Sector the report is about. */
	public Sector getSector() {
		return sector;
	}

	/** Level the report is about. */
	public int getLevel() {
		return level;
	}
}
