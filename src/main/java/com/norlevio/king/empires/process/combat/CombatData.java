package com.norlevio.king.empires.process.combat;

/**
 * Combat tables indexed by a leader's skill level (0 to 10) and the HTML fragments that frame a
 * conquest entry in the movement log.
 */
public class CombatData {

	/** Berserk spell: percent added to the hit chance (ground) or to the combat value (naval). */
	public static final double[] berserkBonus = {5.0, 6.0, 7.0, 8.0, 9.0, 10.0, 11.0, 12.0, 13.0, 14.0, 15.0};

	/** Fog spell: percent taken off the enemy hit chance (ground); naval combat uses 5% per point. */
	public static final double[] fogBonus = {2.0, 2.5, 3.0, 3.5, 4.0, 4.5, 5.0, 5.5, 6.0, 6.5, 7.0};

	/** General skill of the army's best Commander: fraction added to the hit chance; 0 without one. */
	public static final double[] generalBonus = {0.0, 0.05, 0.10, 0.15, 0.20, 0.25, 0.30, 0.35, 0.40, 0.45, 0.50};

	/** Melee skill of a Warrior: extra close combat attacks per sub round. */
	public static final int[] meleeAttacks = {1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};

	/** Ranged skill of a Warrior: extra shots in the ranged phase. */
	public static final int[] rangedAttacks = {1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6};

	/** Ranged skill of a naval leader: extra heavy fire attacks. */
	public static final int[] heavyFireAttacks = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6};

	/** Shield spell: percent chance to save each hit that got past armour. */
	public static final int[] shieldBonus = {10, 15, 20, 25, 30, 35, 40, 45, 50, 55, 60};

	/** Fireball: highest number of hits on a company (index 1 for Fireball companies, else the mage's skill). */
	public static final int[] fireballDamage = {20, 30, 40, 50, 60, 70, 80, 90, 100, 110, 120};

	/** Fireball at sea: highest structure damage on a squadron, by the mage's skill. */
	public static final int[] fireballNavalDamage = {4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24};

	/** Opens a conquest entry in MovementPhase.html. */
	public static final String startConquest = "<hr><b><font size=+1 color=#CC0000>Conquest</font></b>";

	/** Closes a conquest entry in MovementPhase.html. */
	public static final String endConquest = "<hr>";
}
