package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * An army has built a watchtower.
 */
public class ReportWatchtower extends Report {
	private static final long serialVersionUID = -2814409114471009789L;

	private final int armyId;
	private final int uniqueId;
	private final int settlementId;
	private final boolean disbandArmy;

	/** Creates the report; the first argument is the report class name. */
	public ReportWatchtower(String type, int armyId, int uniqueId, int settlementId, boolean disbandArmy, Sector sector, int level) {
		super(type, sector, level);
		this.armyId = armyId;
		this.uniqueId = uniqueId;
		this.settlementId = settlementId;
		this.disbandArmy = disbandArmy;
	}

	/** Id of the building army. */
	public int getArmyId() {
		return armyId;
	}

	/** Unique id of the watchtower. */
	public int getUniqueId() {
		return uniqueId;
	}

	/** Id of the watchtower within the empire. */
	public int getSettlementId() {
		return settlementId;
	}

	/** Whether the army was used up. */
	public boolean getDisbandArmy() {
		return disbandArmy;
	}
}
