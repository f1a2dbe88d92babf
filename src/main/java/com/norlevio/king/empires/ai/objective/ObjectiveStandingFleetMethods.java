package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.scout.Landmass;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.List;

/**
 * Helpers for standing fleet objectives.
 */
public class ObjectiveStandingFleetMethods {

	/** True if one of the settlements lies on the ocean and can build squadrons. */
	public static boolean hasFreeShipyards(Landmass ocean, List<SettlementAI> settlements) {
		for (SettlementAI s : settlements) {
			if (ocean.getSettlements().contains(s.getSettlement().getUniqueId())
					&& SettlementMethods.getSquadronConstructionValue(s.getSettlement()) > 0) {
				return true;
			}
		}
		return false;
	}
}
