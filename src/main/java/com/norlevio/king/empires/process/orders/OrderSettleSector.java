package com.norlevio.king.empires.process.orders;

/**
 * Orders an army of settlers to found a settlement on its sector (carried out by SettlementOrders.settle).
 */
public class OrderSettleSector extends Order {
	private static final long serialVersionUID = 5094128839061377714L;

	private final int armyId;

	/** Creates the order for the army with this id of the given empire. */
	public OrderSettleSector(int empireId, int armyId) {
		super(empireId);
		this.armyId = armyId;
	}

	/** Id of the ordered army. */
	public int getArmyId() {
		return armyId;
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && ((Order) o).getEmpireId() == getEmpireId() && ((OrderSettleSector) o).armyId == armyId;
	}

	@Override
	public int hashCode() {
		return getClass().hashCode() * 31 + getEmpireId() * 1009 + armyId;
	}
}
