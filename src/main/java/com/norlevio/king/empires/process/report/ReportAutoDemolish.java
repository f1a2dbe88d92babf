package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Buildings demolished automatically; reason 0 is the economy, 1 the building limit.
 */
public class ReportAutoDemolish extends Report {
	private static final long serialVersionUID = -3521289658049934810L;

	private final int settlementId;
	private final int buildingType;
	private final int number;
	private final int reason;

	/** Creates the report; the first argument is the report class name. */
	public ReportAutoDemolish(String type, Sector sector, int level, int settlementId, int buildingType, int number, int reason) {
		super(type, sector, level);
		this.settlementId = settlementId;
		this.buildingType = buildingType;
		this.number = number;
		this.reason = reason;
	}

	/** Unique id of the settlement. */
	public int getSettlementId() {
		return settlementId;
	}

	/** Id of the demolished building type. */
	public int getBuildingType() {
		return buildingType;
	}

	/** Number of buildings demolished. */
	public int getNumber() {
		return number;
	}

	/** Reason: 0 economy, 1 building limit. */
	public int getReason() {
		return reason;
	}
}
