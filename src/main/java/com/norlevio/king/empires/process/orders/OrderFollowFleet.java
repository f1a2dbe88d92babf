package com.norlevio.king.empires.process.orders;

/**
 * Orders a fleet to follow a fleet of another (or the same) empire: each turn its move sequence is
 * set towards the target's current sector on the same level.
 */
public class OrderFollowFleet extends Order {
	private static final long serialVersionUID = -8806432137140965115L;

	private final int fleetId;
	private final int targetEmpireId;
	private final int targetFleetId;

	/** Creates the order for the fleet with this id to follow the target fleet. */
	public OrderFollowFleet(int empireId, int fleetId, int targetEmpireId, int targetFleetId) {
		super(empireId);
		this.fleetId = fleetId;
		this.targetEmpireId = targetEmpireId;
		this.targetFleetId = targetFleetId;
	}

	/** Id of the following fleet. */
	public int getFleetId() {
		return fleetId;
	}

	/** Id of the empire owning the followed fleet. */
	public int getTargetEmpireId() {
		return targetEmpireId;
	}

	/** Id of the followed fleet. */
	public int getTargetFleetId() {
		return targetFleetId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OrderFollowFleet && ((OrderFollowFleet) o).getEmpireId() == getEmpireId() && ((OrderFollowFleet) o).fleetId == fleetId;
	}

	@Override
	public int hashCode() {
		return getEmpireId() * 1009 + fleetId;
	}
}
