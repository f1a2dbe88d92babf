package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.memory.MemoryArmy;
import com.norlevio.king.empires.world.memory.MemoryFleet;
import com.norlevio.king.empires.world.memory.MemorySettlement;

import java.util.List;

/**
 * Helpers for the known settlements, armies and fleets of a turn report.
 */
public class ReportMethods {

	/** Adds the army, replacing an entry of the same empire and id. */
	public static void addArmy(TurnReport report, MemoryArmy army) {
		int index = report.getArmies().indexOf(army);
		if (index >= 0) {
			report.getArmies().set(index, army);
		} else {
			report.getArmies().add(army);
		}
	}

	/** Adds the fleet, replacing an entry of the same empire and id. */
	public static void addFleet(TurnReport report, MemoryFleet fleet) {
		int index = report.getFleets().indexOf(fleet);
		if (index >= 0) {
			report.getFleets().set(index, fleet);
		} else {
			report.getFleets().add(fleet);
		}
	}

	/** Adds the settlement, replacing an entry of the same empire and settlement id. */
	public static void addSettlement(TurnReport report, MemorySettlement settlement) {
		List<MemorySettlement> settlements = report.getSettlements();
		for (int i = 0; i < settlements.size(); i++) {
			if (settlements.get(i).getEmpireId() == settlement.getEmpireId() && settlements.get(i).getId() == settlement.getId()) {
				settlements.set(i, settlement);
				return;
			}
		}
		settlements.add(settlement);
	}

	/** The known army of that empire with that id, or null. */
	public static MemoryArmy getArmy(TurnReport report, int empireId, int armyId) {
		for (MemoryArmy army : report.getArmies()) {
			if (army.getEmpireId() == empireId && army.getId() == armyId) {
				return army;
			}
		}
		return null;
	}

	/** The known settlement with that unique id, or null. */
	public static MemorySettlement getSettlement(TurnReport report, int uniqueId) {
		for (MemorySettlement settlement : report.getSettlements()) {
			if (settlement.getUniqueId() == uniqueId) {
				return settlement;
			}
		}
		return null;
	}
}
