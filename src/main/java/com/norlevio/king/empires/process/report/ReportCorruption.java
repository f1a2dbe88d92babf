package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Corruption loss: type 1 gold and 2 research empire-wide (settlement id -1), 11-13 in one settlement.
 */
public class ReportCorruption extends Report {
	private static final long serialVersionUID = 3102228744887297882L;

	private final int settlementId;
	private final int corruptionType;
	private final int value;

	/** Creates the report; the first argument is the report class name. */
	public ReportCorruption(String type, int settlementId, int corruptionType, int value, Sector sector, int level) {
		super(type, sector, level);
		this.settlementId = settlementId;
		this.corruptionType = corruptionType;
		this.value = value;
	}

	/** Unique id of the settlement, or -1 for the empire. */
	public int getSettlementId() {
		return settlementId;
	}

	/** Kind of corruption (1, 2, 11, 12 or 13). */
	public int getCorruptionType() {
		return corruptionType;
	}

	/** Amount lost. */
	public int getValue() {
		return value;
	}
}
