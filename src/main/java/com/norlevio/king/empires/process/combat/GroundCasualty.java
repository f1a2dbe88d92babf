package com.norlevio.king.empires.process.combat;

/**
 * Outcome of one ground attack: hits dealt, extra hits from a Warrior leader, armour saves, saves
 * from a Shield spell and souls captured by Unliving attackers.
 */
public class GroundCasualty {

	int totalHits;
	int heroHits;
	int armourSaves;
	int heroArmourSaves;
	int unlivingCaptures;

	public GroundCasualty() {
		totalHits = 0;
		heroHits = 0;
		armourSaves = 0;
		heroArmourSaves = 0;
		unlivingCaptures = 0;
	}

	public void addTotalHits() {
		totalHits += 1;
	}

	public void addHeroHits() {
		heroHits += 1;
	}

	public void addArmourSaves() {
		armourSaves += 1;
	}

	public void addHeroArmourSaves() {
		heroArmourSaves += 1;
	}

	public void addUnlivingCaptures() {
		unlivingCaptures += 1;
	}

	public int getTotalHits() {
		return totalHits;
	}

	public int getHeroHits() {
		return heroHits;
	}

	public int getArmourSaves() {
		return armourSaves;
	}

	public int getHeroArmourSaves() {
		return heroArmourSaves;
	}

	public int getUnlivingCaptures() {
		return unlivingCaptures;
	}

	public void setTotalHits(int totalHits) {
		this.totalHits = totalHits;
	}
}
