package com.norlevio.king.empires.world.military;

/**
 * Static rules for a single squadron.
 */
public class SquadronMethods {

	/** Experience points per squadron level. */
	private static final int XP_PER_LEVEL = 10;

	/** Level from experience: one level per 10 XP, so 0 to 9 XP is level 0. */
	public static int getLevel(Squadron squadron) {
		return Math.max(0, squadron.getXP()) / XP_PER_LEVEL;
	}

	/** True if the squadron's design lists the ability, e.g. "Transport", "Boarding", "Galley". */
	public static boolean hasAbility(Squadron squadron, String ability) {
		return squadron.getData().abilities != null && squadron.getData().abilities.contains(ability);
	}
}
