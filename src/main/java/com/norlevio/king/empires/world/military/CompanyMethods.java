package com.norlevio.king.empires.world.military;

import com.norlevio.king.empires.world.empire.Empire;

/**
 * Static rules for a single company: wages, experience level, movement type and abilities.
 */
public class CompanyMethods {

	/** Experience points per company level. */
	private static final int XP_PER_LEVEL = 10;

	/**
	 * Wages of the company this turn: the design's wages for a full company, paid in proportion to
	 * the soldiers present (truncated). The empire is the payer; it does not change the amount.
	 */
	public static int getCompanyWages(Empire empire, Company company) {
		int full = company.getData().strength;
		if (full <= 0) {
			return company.getData().wages;
		}
		return (int) ((double) company.getData().wages * company.getStrength() / full);
	}

	/** Level from experience: one level per 10 XP, so 0 to 9 XP is level 0. */
	public static int getLevel(Company company) {
		return Math.max(0, company.getXP()) / XP_PER_LEVEL;
	}

	/** "Flying", "Cavalry" or "Footmen", from the design's abilities. */
	public static String getMovementType(Company company) {
		if (hasAbility(company, "Flying")) {
			return "Flying";
		}
		if (hasAbility(company, "Cavalry")) {
			return "Cavalry";
		}
		return "Footmen";
	}

	/** True if the company's design lists the ability. */
	public static boolean hasAbility(Company company, String ability) {
		return company.getData().abilities != null && company.getData().abilities.contains(ability);
	}

	/** True if the company has at least the soldiers of a full company. */
	public static boolean isFullStrength(Company company) {
		return company.getStrength() >= company.getData().strength;
	}
}
