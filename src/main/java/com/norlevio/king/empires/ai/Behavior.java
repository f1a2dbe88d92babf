/*
 * Holds one set of AI behaviour values, filled only by the constructor and never changed through
 * its fields afterwards. Personality reads the public fields of up to three of these and adds them
 * value by value. The requestValues array is kept as passed, not copied, and may be null or of any
 * length, because Personality checks for null and reads only its actual length.
 */
package com.norlevio.king.empires.ai;

import java.io.Serializable;

/**
 * One set of AI behaviour values (for a race, a religion or a personality), loaded from the game
 * data. Personality adds three of these together.
 */
public class Behavior implements Serializable {
	/**
	 * A fixed serial version keeps objects saved earlier readable; changing it makes them fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 4127830649216633012L;
	public final double armyAggressiveness;
	public final int diplomaticNAPBaseValue;
	public final int diplomaticNAPDecrease;
	/**
	 * Personality raises the sum of this value over its three behaviours to at least 1.
	 */
	public final int diplomaticNormalisation;
	public final double expandingWillingness;
	public final int garrisonModifier;
	public final int majorSettlementSize;
	public final double maxMilitaryWagesFactor;
	public final int minCapSize;
	public final double patrolCavalryFactor;
	/**
	 * Personality likewise raises the summed patrol frequency to at least 1.
	 */
	public final int patrolFrequency;
	/** Weight per planner alternative (18 values). */
	public final double[] requestValues;
	public final int scoutRadius;
	public final int settlementDensity;
	public final double standingArmyWagesFactor;
	public final int techBasic;
	public final int techDevelopment;
	public final int techEnchantment;
	public final int techFood;
	public final int techMilitary;
	public final int techPriorityFactor;

	/**
	 * Arguments are positional and many share a type, so swapping two int or two double arguments
	 * still compiles and silently mixes up values.
	 */
	public Behavior(double armyAggressiveness, int diplomaticNAPBaseValue, int diplomaticNAPDecrease, int diplomaticNormalisation,
			double expandingWillingness, int garrisonModifier, int majorSettlementSize, double maxMilitaryWagesFactor, int minCapSize,
			double patrolCavalryFactor, int patrolFrequency, double[] requestValues, int scoutRadius, int settlementDensity,
			double standingArmyWagesFactor, int techBasic, int techDevelopment, int techEnchantment, int techFood, int techMilitary,
			int techPriorityFactor) {
		this.armyAggressiveness = armyAggressiveness;
		this.diplomaticNAPBaseValue = diplomaticNAPBaseValue;
		this.diplomaticNAPDecrease = diplomaticNAPDecrease;
		this.diplomaticNormalisation = diplomaticNormalisation;
		this.expandingWillingness = expandingWillingness;
		this.garrisonModifier = garrisonModifier;
		this.majorSettlementSize = majorSettlementSize;
		this.maxMilitaryWagesFactor = maxMilitaryWagesFactor;
		this.minCapSize = minCapSize;
		this.patrolCavalryFactor = patrolCavalryFactor;
		this.patrolFrequency = patrolFrequency;
		// Stored by reference, so later changes to the caller's array show up here.
		this.requestValues = requestValues;
		this.scoutRadius = scoutRadius;
		this.settlementDensity = settlementDensity;
		this.standingArmyWagesFactor = standingArmyWagesFactor;
		this.techBasic = techBasic;
		this.techDevelopment = techDevelopment;
		this.techEnchantment = techEnchantment;
		this.techFood = techFood;
		this.techMilitary = techMilitary;
		this.techPriorityFactor = techPriorityFactor;
	}
}
