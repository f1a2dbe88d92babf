/*
 * Immutable record of one governor profile from game data: race and name, two food-per-pop
 * thresholds, and a share for each building type. Every field is public and final, so callers read
 * the fields directly, and the constructor takes them in the order they are declared.
 */
package com.norlevio.king.empires.ai.settlement;

import java.io.Serializable;

/**
 * A governor profile from the game data: the food-per-pop thresholds it reacts to and its
 * building-type shares (10 economy, 20 research, 30 production, 50 military, 80 population).
 */
public class Governor implements Serializable {
	private static final long serialVersionUID = -7290361844575021309L;
	public final String race;
	public final String name;
	public final double goodFoodSituation;
	public final double poorFoodSituation;
	public final double type10;
	public final double type20;
	public final double type30;
	public final double type50;
	public final double type80;
	/**
	 * Both totals are stored as passed in; the constructor neither computes them from the five
	 * type shares nor checks them against those shares.
	 */
	public final double typeTotal;
	public final double typeTotalCivilian;

	public Governor(String race, String name, double goodFoodSituation, double poorFoodSituation, double type10, double type20,
			double type30, double type50, double type80, double typeTotal, double typeTotalCivilian) {
		this.race = race;
		this.name = name;
		this.goodFoodSituation = goodFoodSituation;
		this.poorFoodSituation = poorFoodSituation;
		this.type10 = type10;
		this.type20 = type20;
		this.type30 = type30;
		this.type50 = type50;
		this.type80 = type80;
		this.typeTotal = typeTotal;
		this.typeTotalCivilian = typeTotalCivilian;
	}
}
