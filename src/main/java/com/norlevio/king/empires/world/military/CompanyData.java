package com.norlevio.king.empires.world.military;

import java.io.Serializable;
import java.util.List;

/**
 * A company design: combat ratings, movement, costs and abilities. Built by
 * CreateCompanyData.createCompanyData and loaded with the game data. Only obsolete and upgradeData
 * change after createCompanyData has set the choices.
 */
public class CompanyData implements Serializable {
	private static final long serialVersionUID = 3377415046198821204L;

	/** Race index into WorldData.race; 0 = any race. */
	public final int race;
	/** Design name shown everywhere. */
	public final String type;
	/** Design id; -1 for unsaved designs. */
	public final int id;
	/** 0 settler, 1 engineer, 2 scout, 3 even, 4 offensive, 5 defensive, 6 archer, 7 cavalry, 8 flying. */
	public final int companyType;
	public final int offensive;
	public final int defensive;
	public final int ranged;
	public final int armour;
	public final int hitPoints;
	/** Attack sub-rounds per combat round. */
	public final int attacks;
	public final int initiative;
	/** Move points regained per turn. */
	public final int moveReg;
	/** Most move points the company can hold. */
	public final int maxMove;
	public final int sight;
	/** 1 close combat, 2 ranged. */
	public final int zone;
	public final String description;
	/** Soldiers in a full company. */
	public final int strength;
	/** Production points to build. */
	public final int buildTime;
	/** Gold per turn for a full company. */
	public final int wages;
	/** Gold to recruit. */
	public final int buildCost;
	public final List<String> abilities;
	/** Marked obsolete by the player. */
	public boolean obsolete;
	/** Design this one can be upgraded to, or null. */
	public CompanyData upgradeData;
	/**
	 * The movement, primary and secondary attack, ranged, armour and combat choices that
	 * createCompanyData made this design from; null for designs loaded with the game data.
	 */
	public List<String> choices;

	/** Sets every final field, in the order agreed with the data loader. */
	public CompanyData(int race, String type, int id, int companyType, int offensive, int defensive, int ranged, int armour,
					   int hitPoints, int attacks, int initiative, int moveReg, int maxMove, int sight, int zone,
					   String description, int strength, int buildTime, int wages, int buildCost, List<String> abilities) {
		this.race = race;
		this.type = type;
		this.id = id;
		this.companyType = companyType;
		this.offensive = offensive;
		this.defensive = defensive;
		this.ranged = ranged;
		this.armour = armour;
		this.hitPoints = hitPoints;
		this.attacks = attacks;
		this.initiative = initiative;
		this.moveReg = moveReg;
		this.maxMove = maxMove;
		this.sight = sight;
		this.zone = zone;
		this.description = description;
		this.strength = strength;
		this.buildTime = buildTime;
		this.wages = wages;
		this.buildCost = buildCost;
		this.abilities = abilities;
	}
}
