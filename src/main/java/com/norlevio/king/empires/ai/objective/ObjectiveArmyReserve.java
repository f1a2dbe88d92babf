package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Pool of idle companies kept at the staging point of a major settlement, from which other objectives claim armies.
 */
public class ObjectiveArmyReserve extends Objective {
	private static final long serialVersionUID = 2671521945691753783L;

	public ObjectiveArmyReserve(int type, int id, Sector stagingSector, int stagingLevel) {
		super(type, id, stagingSector, stagingLevel);
	}
}
