package com.norlevio.king.empires.world.memory;

import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;

/**
 * A remembered position: a map level (0 netherworld, 1 surface) and a sector on it. Equal by value.
 */
public class MemoryLevelSector implements Serializable {
	private static final long serialVersionUID = 2861749203517364820L;
	private final int level;
	private final Sector sector;

	public MemoryLevelSector(int level, Sector sector) {
		this.level = level;
		this.sector = sector;
	}

	public int getLevel() {
		return level;
	}

	public Sector getSector() {
		return sector;
	}

	/** Equal when level and sector are equal. */
	@Override
	public boolean equals(Object object) {
		if (!(object instanceof MemoryLevelSector)) {
			return false;
		}
		MemoryLevelSector other = (MemoryLevelSector) object;
		return level == other.level && (sector == null ? other.sector == null : sector.equals(other.sector));
	}

	@Override
	public int hashCode() {
		return 31 * level + (sector == null ? 0 : sector.hashCode());
	}
}
