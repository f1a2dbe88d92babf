package com.norlevio.king.empires.world.empire;

/**
 * Static loyalty bands: the loyalty each level requires (ascending), its tax and research effects
 * and its name. The bands match those used by the turn update.
 */
public class LoyaltyData {
	public static final int[] loyaltyRequiredLevel = {0, 4, 20, 35, 66, 81, 98};
	public static final double[] loyaltyTaxesEffect = {-1, -0.5, -0.25, 0, 0.05, 0.15, 0.25};
	public static final double[] loyaltyResearchEffect = {-1, -0.5, -0.25, 0, 0.05, 0.15, 0.25};
	public static final String[] loyaltyLevelNames = {"Rebellious", "Hostile", "Unhappy", "Content", "Pleased", "Loyal", "Devoted"};
}
