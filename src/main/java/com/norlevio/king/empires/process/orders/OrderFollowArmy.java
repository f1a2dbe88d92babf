package com.norlevio.king.empires.process.orders;

/**
 * Orders a army to follow a army of another (or the same) empire: each turn its move sequence is
 * set towards the target's current sector on the same level.
 */
public class OrderFollowArmy extends Order {
	private static final long serialVersionUID = 3385204317792411064L;

	private final int armyId;
	private final int targetEmpireId;
	private final int targetArmyId;

	/** Creates the order for the army with this id to follow the target army. */
	public OrderFollowArmy(int empireId, int armyId, int targetEmpireId, int targetArmyId) {
		super(empireId);
		this.armyId = armyId;
		this.targetEmpireId = targetEmpireId;
		this.targetArmyId = targetArmyId;
	}

	/** Id of the following army. */
	public int getArmyId() {
		return armyId;
	}

	/** Id of the empire owning the followed army. */
	public int getTargetEmpireId() {
		return targetEmpireId;
	}

	/** Id of the followed army. */
	public int getTargetArmyId() {
		return targetArmyId;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OrderFollowArmy && ((OrderFollowArmy) o).getEmpireId() == getEmpireId() && ((OrderFollowArmy) o).armyId == armyId;
	}

	@Override
	public int hashCode() {
		return getEmpireId() * 1009 + armyId;
	}
}
