package com.norlevio.king.empires.process.orders;

/**
 * Orders an army to build a watchtower on its sector (carried out by BuildOrders.buildWatchtower).
 */
public class OrderBuildWatchtower extends Order {
	private static final long serialVersionUID = 2811764907317461322L;

	private final int armyId;

	/** Creates the order for the army with this id of the given empire. */
	public OrderBuildWatchtower(int empireId, int armyId) {
		super(empireId);
		this.armyId = armyId;
	}

	/** Id of the ordered army. */
	public int getArmyId() {
		return armyId;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Order) o).getEmpireId() == getEmpireId() && ((OrderBuildWatchtower) o).armyId == armyId;
	}

	@Override
	public int hashCode() {
		return getClass().hashCode() * 31 + getEmpireId() * 1009 + armyId;
	}
}
