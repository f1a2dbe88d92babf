package com.norlevio.king.empires.process.orders;

/**
 * Orders an embarked army to leave its fleet, after the fleet has moved, onto the neighbouring
 * land sector in the given direction (1-8, see MapMethods.getDisembarkDirections) or, with
 * direction 0, onto the fleet's own sector when that is land. Kept under the fleet's and the army's key.
 */
public class OrderDisembarkArmy extends Order {
	private static final long serialVersionUID = -1532846107725329466L;

	private final int armyId;
	private final int fleetId;
	private final int direction;

	/** Creates the order for the given army to leave the given fleet in the given direction. */
	public OrderDisembarkArmy(int empireId, int armyId, int fleetId, int direction) {
		super(empireId);
		this.armyId = armyId;
		this.fleetId = fleetId;
		this.direction = direction;
	}

	/** Id of the army leaving the fleet. */
	public int getArmyId() {
		return armyId;
	}

	/** Id of the fleet carrying the army. */
	public int getFleetId() {
		return fleetId;
	}

	/** Direction of the landing sector, 1 to 8, or 0 for the fleet's own sector. */
	public int getDirection() {
		return direction;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OrderDisembarkArmy && ((OrderDisembarkArmy) o).getEmpireId() == getEmpireId() && ((OrderDisembarkArmy) o).armyId == armyId && ((OrderDisembarkArmy) o).fleetId == fleetId;
	}

	@Override
	public int hashCode() {
		return (getEmpireId() * 1009 + armyId) * 31 + fleetId;
	}
}
