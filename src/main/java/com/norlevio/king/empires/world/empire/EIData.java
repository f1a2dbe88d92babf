package com.norlevio.king.empires.world.empire;

/**
 * Static bonuses of purchased governor skills, indexed by settlement type id (see SettlementData);
 * only the five town types get them.
 */
public class EIData {
	/** Production multiplier fraction, e.g. 0.2 adds 20%. */
	public static final double[] purchaseProductionBonus = {0.1, 0.15, 0.2, 0.25, 0.3, 0, 0, 0, 0, 0, 0, 0, 0};
	/** Fraction added to the tax income. */
	public static final double[] purchaseGoldBonus = {0.1, 0.15, 0.2, 0.25, 0.3, 0, 0, 0, 0, 0, 0, 0, 0};
	/** Loyalty points added per turn. */
	public static final int[] purchaseLoyaltyBonus = {1, 1, 2, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0};
	/** Research points added per turn. */
	public static final int[] purchaseResearchBonus = {1, 2, 3, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0};
	/** People added per turn, scaled by race. */
	public static final int[] purchasePopulationBonus = {100, 200, 300, 400, 500, 0, 0, 0, 0, 0, 0, 0, 0};
}
