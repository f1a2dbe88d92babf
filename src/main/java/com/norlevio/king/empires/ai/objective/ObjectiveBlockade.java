package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Blockade of an enemy settlement by fleets gathered at the staging point.
 */
public class ObjectiveBlockade extends Objective {
	private static final long serialVersionUID = -3720958657989204912L;
	/** Sector of the blockaded settlement. */
	private Sector target;

	public ObjectiveBlockade(int type, int id, Sector stagingSector, int stagingLevel, Sector target) {
		super(type, id, stagingSector, stagingLevel);
		this.target = target;
	}

	public Sector getTarget() { return target; }
}
