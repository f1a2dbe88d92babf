package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Enemy ships blockading a settlement.
 */
public class ReportBlockade extends Report {
	private static final long serialVersionUID = -172237242060633201L;

	private final int settlementId;
	private final int ships;
	private final double blockadeEfficiency;

	/** Creates the report; the first argument is the report class name. */
	public ReportBlockade(String type, int settlementId, int ships, double blockadeEfficiency, Sector sector, int level) {
		super(type, sector, level);
		this.settlementId = settlementId;
		this.ships = ships;
		this.blockadeEfficiency = blockadeEfficiency;
	}

	/** Unique id of the settlement. */
	public int getSettlementId() {
		return settlementId;
	}

	/** Enemy ships present. */
	public int getShips() {
		return ships;
	}

	/** Blockade efficiency from 0 to 1. */
	public double getBlockadeEfficiency() {
		return blockadeEfficiency;
	}
}
