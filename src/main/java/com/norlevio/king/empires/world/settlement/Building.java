package com.norlevio.king.empires.world.settlement;

import java.io.Serializable;

/**
 * Buildings of one kind in a settlement: the data and how many there are.
 */
public class Building implements Serializable {
	private static final long serialVersionUID = 7420915633481290568L;
	private final BuildingData data;
	private int number;

	public Building(BuildingData data, int number) {
		this.data = data;
		this.number = number;
	}

	public BuildingData getData() {
		return data;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	/** Adds one building. */
	public void increaseNumber() {
		number++;
	}

	/** Removes one building; callers drop the entry at 0. */
	public void decreaseNumber() {
		number--;
	}
}
