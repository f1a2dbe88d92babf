/*
 * Immutable values of one religion: every field is public, final and set once in the constructor,
 * so callers read the bonuses directly without getters.
 */
package com.norlevio.king.empires.world.empire;

import java.io.Serializable;

/**
 * Values of a religion: its name and bonuses (fractions added to 1) for combat, taxes, research,
 * births and food.
 */
public class ReligionData implements Serializable {
	private static final long serialVersionUID = -6021847563390215874L;
	public final String type;
	public final double offensiveBonus;
	public final double rangedBonus;
	public final double armourBonus;
	public final double taxBonus;
	public final double researchBonus;
	public final double birthBonus;
	public final double foodBonus;

	/**
	 * Seven of the eight arguments are doubles in field order, so swapping two of them still
	 * compiles and quietly moves a bonus onto the wrong field.
	 */
	public ReligionData(String type, double offensiveBonus, double rangedBonus, double armourBonus, double taxBonus, double researchBonus, double birthBonus, double foodBonus) {
		this.type = type;
		this.offensiveBonus = offensiveBonus;
		this.rangedBonus = rangedBonus;
		this.armourBonus = armourBonus;
		this.taxBonus = taxBonus;
		this.researchBonus = researchBonus;
		this.birthBonus = birthBonus;
		this.foodBonus = foodBonus;
	}
}
