/*
 * Keeps the list of settlements that serve as naval bases for a naval fleet objective, with add
 * and remove helpers keyed on the settlement.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.world.map.Sector;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveFleetNaval extends Objective {
	private static final long serialVersionUID = 4590598676835679388L;
	
	public static final int MINIMUM_WARSHIPS = 3;

	// Private attributes
	private List<SettlementAI> navalBases = new ArrayList<SettlementAI>();
	
	// Constructor
	public ObjectiveFleetNaval(int over, int turn, Sector sector, int level) {
		super(over, turn, sector, level);
	}

	// Methods
	public void addNavalBase(SettlementAI navalBase) {		
		// Duplicates are skipped through contains, which compares entries with
		// SettlementAI.equals.
		if(!this.navalBases.contains(navalBase)) {
			this.navalBases.add(navalBase);
		}
	}
	
	/**
	 * Matches on the settlement's unique id; if several bases share that id, only the last one
	 * found is removed. Returns true only when a base was removed.
	 */
	public boolean removeNavalBase(int settlementId) {
		SettlementAI delete = null;
		
		for(SettlementAI naval: this.navalBases) {
			if(naval.getSettlement().getUniqueId() == settlementId) {
				delete = naval;
			}
		}
		
		if(delete != null) {
			this.navalBases.remove(delete);
			return true;
		}
		
		return false;
	}	

	// Getters and Setters
	public List<SettlementAI> getNavalBases() {
		return this.navalBases;
	}
	
	public void setNavalBases(List<SettlementAI> navalBases) {
		this.navalBases = navalBases;
	}
}
