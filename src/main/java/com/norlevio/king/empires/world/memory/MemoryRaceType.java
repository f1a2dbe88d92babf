package com.norlevio.king.empires.world.memory;

import java.io.Serializable;

/**
 * The race and design type of a remembered company or squadron; key of the army and fleet
 * composition maps, so equal by value.
 */
public class MemoryRaceType implements Serializable {
	private static final long serialVersionUID = -4417209561130852276L;
	private final int race;
	private final String type;

	public MemoryRaceType(int race, String type) {
		this.race = race;
		this.type = type;
	}

	/** Index into WorldData.race of the design. */
	public int getRace() {
		return race;
	}

	/** The design type name, e.g. "Militia" or "Galley". */
	public String getType() {
		return type;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof MemoryRaceType)) {
			return false;
		}
		MemoryRaceType other = (MemoryRaceType) object;
		return race == other.race && (type == null ? other.type == null : type.equals(other.type));
	}

	@Override
	public int hashCode() {
		return 31 * race + (type == null ? 0 : type.hashCode());
	}
}
