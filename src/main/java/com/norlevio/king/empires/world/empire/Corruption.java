package com.norlevio.king.empires.world.empire;

import java.io.Serializable;

/**
 * Corruption of an empire or a settlement: the current level, the corruption accumulated toward
 * the next event, and the active event with its type (empire 1 gold, 2 research; settlement 11
 * company, 12 building, 13 terrain; 0 none).
 */
public class Corruption implements Serializable {
	private static final long serialVersionUID = 6692081434577281405L;
	private int corruptionLevel;
	private int accumulatedCorruption;
	private boolean activeCorruption;
	private int corruptionType;

	public Corruption(int corruptionLevel, int accumulatedCorruption) {
		this.corruptionLevel = corruptionLevel;
		this.accumulatedCorruption = accumulatedCorruption;
	}

	public int getCorruptionLevel() {
		return corruptionLevel;
	}

	public void setCorruptionLevel(int corruptionLevel) {
		this.corruptionLevel = corruptionLevel;
	}

	public int getAccumulatedCorruption() {
		return accumulatedCorruption;
	}

	/** Adds to the accumulated corruption. */
	public void addCorruption(int corruption) {
		accumulatedCorruption += corruption;
	}

	/** Sets the accumulated corruption back to 0 when an event starts. */
	public void resetCorruption() {
		accumulatedCorruption = 0;
	}

	public boolean getActiveCorruption() {
		return activeCorruption;
	}

	public void setActiveCorruption(boolean activeCorruption) {
		this.activeCorruption = activeCorruption;
	}

	public int getCorruptionType() {
		return corruptionType;
	}

	public void setCorruptionType(int corruptionType) {
		this.corruptionType = corruptionType;
	}
}
