/*
 * An objective with no state beyond its base class; ObjectiveDisbandArmyReserveMethods moves its
 * armies to the staging point and disbands them there.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

public class ObjectiveDisbandArmyReserve extends Objective {
	private static final long serialVersionUID = 4396538054723665438L;
	
	public ObjectiveDisbandArmyReserve(int over, int turn, Sector sector, int level) {
		super(over, turn, sector, level);
	}	
}
