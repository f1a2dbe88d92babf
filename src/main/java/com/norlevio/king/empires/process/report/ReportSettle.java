package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * An army has founded a settlement or upgraded a watchtower.
 */
public class ReportSettle extends Report {
	private static final long serialVersionUID = -1146077295382899385L;

	private final int armyId;
	private final boolean disbandedArmy;
	private final int uniqueId;
	private final int settlementId;
	private final boolean newSettlement;
	private final boolean upgradedWatchtower;

	/** Creates the report; the first argument is the report class name. */
	public ReportSettle(String type, int armyId, boolean disbandedArmy, int uniqueId, int settlementId, boolean newSettlement, boolean upgradedWatchtower, Sector sector, int level) {
		super(type, sector, level);
		this.armyId = armyId;
		this.disbandedArmy = disbandedArmy;
		this.uniqueId = uniqueId;
		this.settlementId = settlementId;
		this.newSettlement = newSettlement;
		this.upgradedWatchtower = upgradedWatchtower;
	}

	/** Id of the settling army. */
	public int getArmyId() {
		return armyId;
	}

	/** Unique id of the settlement. */
	public int getUniqueId() {
		return uniqueId;
	}

	/** Id of the settlement within the empire. */
	public int getSettlementId() {
		return settlementId;
	}

	/** Whether a new settlement was founded. */
	public boolean getNewSettlement() {
		return newSettlement;
	}
}
