package com.norlevio.king.empires.world.empire;

import java.io.Serializable;

/**
 * Racial values: race id, preferred map level (9 any), combat and economy bonuses (fractions added
 * to 1), birth and death rates, food eaten per head, company size and unit hit points and attacks.
 */
public class RaceData implements Serializable {
	private static final long serialVersionUID = 3174625019683722451L;
	public final int race;
	public final int preferredArea;
	public final double offensiveBonus;
	public final double defensiveBonus;
	public final double rangedBonus;
	public final double armourBonus;
	public final double taxBonus;
	public final double researchBonus;
	public final double birthRate;
	public final double deathRate;
	public final double foodPerPop;
	public final int companySize;
	public final int hitPoints;
	public final int attacks;

	public RaceData(int race, int preferredArea, double offensiveBonus, double defensiveBonus, double rangedBonus, double armourBonus, double taxBonus, double researchBonus, double birthRate, double deathRate, double foodPerPop, int companySize, int hitPoints, int attacks) {
		this.race = race;
		this.preferredArea = preferredArea;
		this.offensiveBonus = offensiveBonus;
		this.defensiveBonus = defensiveBonus;
		this.rangedBonus = rangedBonus;
		this.armourBonus = armourBonus;
		this.taxBonus = taxBonus;
		this.researchBonus = researchBonus;
		this.birthRate = birthRate;
		this.deathRate = deathRate;
		this.foodPerPop = foodPerPop;
		this.companySize = companySize;
		this.hitPoints = hitPoints;
		this.attacks = attacks;
	}
}
