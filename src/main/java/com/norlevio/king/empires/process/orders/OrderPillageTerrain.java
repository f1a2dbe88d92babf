package com.norlevio.king.empires.process.orders;

/**
 * Orders an army to pillage the farmland of its sector (carried out by BuildOrders.pillageTerrain).
 */
public class OrderPillageTerrain extends Order {
	private static final long serialVersionUID = -7398824001627713529L;

	private final int armyId;

	/** Creates the order for the army with this id of the given empire. */
	public OrderPillageTerrain(int empireId, int armyId) {
		super(empireId);
		this.armyId = armyId;
	}

	/** Id of the ordered army. */
	public int getArmyId() {
		return armyId;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Order) o).getEmpireId() == getEmpireId() && ((OrderPillageTerrain) o).armyId == armyId;
	}

	@Override
	public int hashCode() {
		return getClass().hashCode() * 31 + getEmpireId() * 1009 + armyId;
	}
}
