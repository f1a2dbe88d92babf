package com.norlevio.king.empires.world.empire;

import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;

/**
 * A work project of an army or fleet at a sector: 1 castle, 2 citadel, 3 road, 5 reinforce army,
 * 6 fleet repair. A time left of -1 means not started yet.
 */
public class Project implements Serializable {
	private static final long serialVersionUID = -7128349603377452716L;
	private final int type;
	private final Sector sector;
	private final int level;
	private int timeLeft;

	public Project(int type, Sector sector, int level, int timeLeft) {
		this.type = type;
		this.sector = sector;
		this.level = level;
		this.timeLeft = timeLeft;
	}

	public int getType() {
		return type;
	}

	public int getTimeLeft() {
		return timeLeft;
	}

	public void setTimeLeft(int timeLeft) {
		this.timeLeft = timeLeft;
	}

	/** Adds delta (negative to reduce) to the time left. */
	public void changeTimeLeft(int delta) {
		timeLeft += delta;
	}
}
