package com.norlevio.king.empires.app;

/**
 * One computer opponent chosen on the create game screen. An empty name, race 9 and religion 10
 * mean random; the bonus is an index into Empire.BONUS_TYPES.
 */
public class AIInfo {
	/** Empire name, empty for a random name */
	private String name;
	/** Race id (2..7), 9 for random */
	private int race;
	/** Religion index into WorldData.religions, 10 for random */
	private int religion;
	/** Difficulty bonus 0..3 */
	private int bonus;

	/** Creates an opponent entry. */
	public AIInfo(String name, int race, int religion, int bonus) {
		this.name = name;
		this.race = race;
		this.religion = religion;
		this.bonus = bonus;
	}

	/** @return empire name, empty for random */
	public String getName() {
		return name;
	}

	/** @param name empire name, empty for random */
	public void setName(String name) {
		this.name = name;
	}

	/** @return race id, 9 for random */
	public int getRace() {
		return race;
	}

	/** @param race race id, 9 for random */
	public void setRace(int race) {
		this.race = race;
	}

	/** @return religion index, 10 for random */
	public int getReligion() {
		return religion;
	}

	/** @param religion religion index, 10 for random */
	public void setReligion(int religion) {
		this.religion = religion;
	}

	/** @return difficulty bonus 0..3 */
	public int getBonus() {
		return bonus;
	}

	/** @param bonus difficulty bonus 0..3 */
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
}
