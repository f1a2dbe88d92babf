package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Progress of an army project (1, 2 outpost upgrade, 3 road).
 */
public class ReportProjectArmy extends Report {
	private static final long serialVersionUID = -2710643736215022197L;

	private final int projectType;
	private final int id;
	private final int gold;
	private final int timeLeft;
	private final boolean started;
	private final boolean delayed;
	private final boolean completion;

	/** Creates the report; the first argument is the report class name. */
	public ReportProjectArmy(String type, int projectType, int id, Sector sector, int level, int gold, int timeLeft, boolean started, boolean delayed, boolean completion) {
		super(type, sector, level);
		this.projectType = projectType;
		this.id = id;
		this.gold = gold;
		this.timeLeft = timeLeft;
		this.started = started;
		this.delayed = delayed;
		this.completion = completion;
	}

	/** Project type. */
	public int getProjectType() {
		return projectType;
	}

	/** Id of the army working on it. */
	public int getId() {
		return id;
	}

	/** Gold spent. */
	public int getGold() {
		return gold;
	}

	/** Work left. */
	public int getTimeLeft() {
		return timeLeft;
	}

	/** Whether the project was completed. */
	public boolean getCompletion() {
		return completion;
	}
}
