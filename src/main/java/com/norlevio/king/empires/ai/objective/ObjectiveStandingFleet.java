package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Builds fleets at the listed shipyards: patrol fleets, or warships and transports for the naval fleet.
 */
public class ObjectiveStandingFleet extends Objective {
	private static final long serialVersionUID = -3470532647126757975L;
	/** True for patrol fleets. */
	private boolean patrol;
	/** Warships wanted. */
	private int warships;
	/** Transports wanted. */
	private int transports;

	public ObjectiveStandingFleet(int type, int id, Sector stagingSector, int stagingLevel, boolean patrol, int warships, int transports) {
		super(type, id, stagingSector, stagingLevel);
		this.patrol = patrol;
		this.warships = warships;
		this.transports = transports;
	}

	public boolean getPatrol() { return patrol; }

	public int getWarships() { return warships; }

	public int getTransports() { return transports; }
}
