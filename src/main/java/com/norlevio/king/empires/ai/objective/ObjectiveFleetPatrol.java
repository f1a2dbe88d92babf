/*
 * A fleet patrol objective that adds no state or behaviour of its own to the base objective.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

public class ObjectiveFleetPatrol extends Objective {
	private static final long serialVersionUID = 6907568356793968468L;
	
	public ObjectiveFleetPatrol(int over, int turn, Sector sector, int level) {
		super(over, turn, sector, level);
	}
}
