/*
 * Immutable, serializable stats for one terrain type. MapMethods classifies sectors by id alone,
 * treating 10 and 11 as water, and reads food for yields.
 */
package com.norlevio.king.empires.world.map;

import java.io.Serializable;

public class TerrainData implements Serializable {
	private static final long serialVersionUID = -8765941632738215708L;

	public final int id;
	public final String type;
	public final int food;
	public final int production;
	public final int trade;
	public final int movementCost;
	public final double defensiveBonus;

	public TerrainData(int id, String type, int food, int production, int trade, int movementCost, double defensiveBonus) {
		this.id = id;
		this.type = type;
		this.food = food;
		this.production = production;
		this.trade = trade;
		this.movementCost = movementCost;
		this.defensiveBonus = defensiveBonus;
	}
}
