package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * An empire has been eliminated.
 */
public class ReportEliminatedEmpire extends Report {
	private static final long serialVersionUID = -3696924657747961324L;

	private final int empireId;
	private final int turn;

	/** Creates the report; the first argument is the report class name. */
	public ReportEliminatedEmpire(String type, int empireId, Sector sector, int level, int turn) {
		super(type, sector, level);
		this.empireId = empireId;
		this.turn = turn;
	}

	/** Id of the eliminated empire. */
	public int getEmpireId() {
		return empireId;
	}

	/** Turn of the elimination. */
	public int getTurn() {
		return turn;
	}
}
