package com.norlevio.king.empires.process.orders;

/**
 * Orders an army to board a fleet of the same empire on the same sector. Kept under the fleet's key.
 */
public class OrderEmbarkArmy extends Order {
	private static final long serialVersionUID = 7718391940375622190L;

	private final int armyId;
	private final int fleetId;

	/** Creates the order for the given army to board the given fleet. */
	public OrderEmbarkArmy(int empireId, int armyId, int fleetId) {
		super(empireId);
		this.armyId = armyId;
		this.fleetId = fleetId;
	}

	/** Id of the army boarding. */
	public int getArmyId() {
		return armyId;
	}

	/** Id of the fleet taking the army. */
	public int getFleetId() {
		return fleetId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OrderEmbarkArmy && ((OrderEmbarkArmy) o).getEmpireId() == getEmpireId() && ((OrderEmbarkArmy) o).armyId == armyId && ((OrderEmbarkArmy) o).fleetId == fleetId;
	}

	@Override
	public int hashCode() {
		return (getEmpireId() * 1009 + armyId) * 31 + fleetId;
	}
}
