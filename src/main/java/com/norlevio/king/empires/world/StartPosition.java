package com.norlevio.king.empires.world;

import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;

/**
 * This class represents a start position.
 */
public class StartPosition implements Serializable {
	/** Serialization id. */
	private static final long serialVersionUID = -599662050860121035L;

	/** The start sector. */
	private Sector startSector;

	/** The town sector. */
	private Sector townSector;

	/** The level of the position. */
	private int level;

	/** True if the position is coastal, false otherwise. */
	private boolean coastal;

	/**
	 * Instantiates a new start position.
	 * 
	 * @param startSectorArgument
	 *            the start sector
	 * @param townSectorArgument
	 *            the town sector
	 * @param levelArgument
	 *            the level of the position
	 * @param coastalArgument
	 *            true if the position is coastal, false otherwise
	 */
	public StartPosition(
			final Sector startSectorArgument,
			final Sector townSectorArgument,
			final int levelArgument,
			final boolean coastalArgument) {

		// Both sectors are stored by reference and are not checked here, but equals needs a
		// non-null start sector.
		startSector = startSectorArgument;
		townSector = townSectorArgument;
		level = levelArgument;
		coastal = coastalArgument;

	}

	/**
	 * Checks if is coastal.
	 * 
	 * @return true if coastal, false otherwise
	 */
	public Boolean getCoastal() {

		// The primitive field is boxed on return, so the result is never null.
		return coastal;
	}

	/**
	 * Gets the level.
	 * 
	 * @return the level
	 */
	public int getLevel() {

		return level;
	}

	/**
	 * Gets the start sector.
	 * 
	 * @return the start sector
	 */
	public Sector getStartSector() {

		return startSector;
	}

	/**
	 * Gets the town sector.
	 * 
	 * @return the town sector
	 */
	public Sector getTownSector() {

		return townSector;
	}

	/**
	 * Sets the coastal.
	 * 
	 * @param value
	 *            true if coastal, false otherwise
	 */
	public void setCoastal(final boolean value) {

		coastal = value;
	}

	/**
	 * Sets the level.
	 * 
	 * @param value
	 *            the level
	 */
	public void setLevel(final int value) {

		level = value;
	}

	/**
	 * Sets the start sector.
	 * 
	 * @param value
	 *            the new start sector
	 */
	public void setStartSector(final Sector value) {

		startSector = value;
	}

	/**
	 * Sets the town sector.
	 * 
	 * @param value
	 *            sets the town sector
	 */
	public void setTownSector(final Sector value) {

		townSector = value;
	}

	/**
	 * Equals.
	 * 
	 * @param compare
	 *            the object to compare to
	 * @return true if the same, false otherwise
	 */
	@Override
	public boolean equals(final Object compare) {

		boolean returnValue = false;

		// Only level and start sector decide equality. Positions that differ only in town sector
		// or coastal compare equal. A null argument fails instanceof and gives false.
		if (compare instanceof StartPosition) {
			final StartPosition position = (StartPosition) compare;
			// Throws NullPointerException when this position's start sector is null.
			if (getLevel() == position.getLevel()
					&& getStartSector().equals(position.getStartSector())) {
				returnValue = true;
			}
		}

		return returnValue;
	}
}
