package com.norlevio.king.empires.process.combat;

/**
 * Outcome of one boarding attempt: whether it succeeded, the success chance in percent and the
 * marines per ship on each side.
 */
public class BoardingResult {

	private final boolean result;
	private final double chance;
	private final int attMarines;
	private final int defMarines;

	public BoardingResult(boolean result, double chance, int attMarines, int defMarines) {
		this.result = result;
		this.chance = chance;
		this.attMarines = attMarines;
		this.defMarines = defMarines;
	}

	/** True if the boarding succeeded. */
	public boolean getResult() { return result; }

	/** Success chance in percent. */
	public double getChance() { return chance; }

	/** Attacking marines per ship. */
	public int getAttMarines() { return attMarines; }

	/** Defending marines per ship. */
	public int getDefMarines() { return defMarines; }
}
