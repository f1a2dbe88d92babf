package com.norlevio.king.empires.process.orders;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Orders an army to be moved at once by magic to a sector on a level; it uses up the army's
 * movement for the turn.
 */
public class OrderTeleport extends Order {
	private static final long serialVersionUID = 6052277139417840823L;

	private final int armyId;
	private final Sector sector;
	private final int level;

	/** Creates the order for the army with this id to be moved to sector on level. */
	public OrderTeleport(int empireId, int armyId, Sector sector, int level) {
		super(empireId);
		this.armyId = armyId;
		this.sector = sector;
		this.level = level;
	}

	/** Id of the army moved. */
	public int getArmyId() {
		return armyId;
	}

	/** Target sector. */
	public Sector getSector() {
		return sector;
	}

	/** Target level. */
	public int getLevel() {
		return level;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OrderTeleport && ((OrderTeleport) o).getEmpireId() == getEmpireId() && ((OrderTeleport) o).armyId == armyId;
	}

	@Override
	public int hashCode() {
		return getEmpireId() * 1009 + armyId;
	}
}
