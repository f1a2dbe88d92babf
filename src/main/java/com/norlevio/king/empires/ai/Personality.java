/*
 * Builds one empire's behaviour by adding up to three Behavior objects (race, religion,
 * personality) value by value, then serves the results through getters. The constructor makes two
 * passes: the first sizes the request-value table, the second sums every field, skipping null
 * behaviours. Two values are raised to at least 1 after summing. Nothing changes after
 * construction, and the request table is a new array owned by this object.
 */
package com.norlevio.king.empires.ai;

import java.io.Serializable;

/**
 * The behaviour of one computer empire: the sum of its race, religion and personality behaviours,
 * value by value.
 */
public class Personality implements Serializable {
	private static final long serialVersionUID = -2864412308135502716L;
	private final double armyAggressiveness;
	private final int diplomaticNAPBaseValue;
	private final int diplomaticNAPDecrease;
	private final int diplomaticNormalisation;
	private final double expandingWillingness;
	private final int garrisonModifier;
	private final int majorSettlementSize;
	private final double maxMilitaryWagesFactor;
	private final int minCapSize;
	private final double patrolCavalryFactor;
	private final int patrolFrequency;
	/**
	 * Always at least 18 entries, and longer if any behaviour supplies more.
	 */
	private final double[] requestValues;
	private final int scoutRadius;
	private final int settlementDensity;
	private final double standingArmyWagesFactor;
	private final int techBasic;
	private final int techDevelopment;
	private final int techEnchantment;
	private final int techFood;
	private final int techMilitary;
	private final int techPriorityFactor;

	/** Sums the three behaviours; a null behaviour adds nothing. */
	public Personality(Behavior race, Behavior religion, Behavior personality) {
		Behavior[] all = {race, religion, personality};
		double aggr = 0, expand = 0, maxWages = 0, cavalry = 0, standing = 0;
		int napBase = 0, napDecrease = 0, normalisation = 0, garrison = 0, major = 0, minCap = 0, patrol = 0, radius = 0, density = 0;
		int basic = 0, development = 0, enchantment = 0, food = 0, military = 0, priority = 0;
		// First pass finds the longest request table so the summing loop never writes past the
		// end. For example, lengths 18, null and 20 give n = 20.
		int n = 0;
		for (Behavior b : all) {
			if (b != null && b.requestValues != null) {
				n = Math.max(n, b.requestValues.length);
			}
		}
		// At least 18 entries even when every behaviour is null or short; entries no behaviour
		// reaches stay 0.
		double[] values = new double[Math.max(n, 18)];
		for (Behavior b : all) {
			// A null behaviour adds nothing. If all three are null, every value is 0 except the
			// two fields raised to 1.
			if (b == null) {
				continue;
			}
			// Values are plain sums, not averages. For example, aggressiveness 0.5, 0.25 and a
			// null behaviour give 0.75.
			aggr += b.armyAggressiveness;
			napBase += b.diplomaticNAPBaseValue;
			napDecrease += b.diplomaticNAPDecrease;
			normalisation += b.diplomaticNormalisation;
			expand += b.expandingWillingness;
			garrison += b.garrisonModifier;
			major += b.majorSettlementSize;
			maxWages += b.maxMilitaryWagesFactor;
			minCap += b.minCapSize;
			cavalry += b.patrolCavalryFactor;
			patrol += b.patrolFrequency;
			if (b.requestValues != null) {
				for (int i = 0; i < b.requestValues.length; i++) {
					// Shorter tables add only to their leading indexes. For example, race {1, 2}
					// and personality {3} give {4, 2, 0, …}.
					values[i] += b.requestValues[i];
				}
			}
			radius += b.scoutRadius;
			density += b.settlementDensity;
			standing += b.standingArmyWagesFactor;
			basic += b.techBasic;
			development += b.techDevelopment;
			enchantment += b.techEnchantment;
			food += b.techFood;
			military += b.techMilitary;
			priority += b.techPriorityFactor;
		}
		this.armyAggressiveness = aggr;
		this.diplomaticNAPBaseValue = napBase;
		this.diplomaticNAPDecrease = napDecrease;
		// Used as a divisor (turn % value), so it never drops below 1.
		this.diplomaticNormalisation = Math.max(1, normalisation);
		this.expandingWillingness = expand;
		this.garrisonModifier = garrison;
		this.majorSettlementSize = major;
		this.maxMilitaryWagesFactor = maxWages;
		this.minCapSize = minCap;
		this.patrolCavalryFactor = cavalry;
		// A zero or negative sum becomes 1. For example, -2 becomes 1 and 3 stays 3.
		this.patrolFrequency = Math.max(1, patrol);
		// The array was allocated in this constructor, so it shares no storage with the Behavior
		// inputs.
		this.requestValues = values;
		this.scoutRadius = radius;
		this.settlementDensity = density;
		this.standingArmyWagesFactor = standing;
		this.techBasic = basic;
		this.techDevelopment = development;
		this.techEnchantment = enchantment;
		this.techFood = food;
		this.techMilitary = military;
		this.techPriorityFactor = priority;
	}

	public double getValueArmyAggressiveness() { return armyAggressiveness; }

	public int getValueDiplomaticNAPBaseValue() { return diplomaticNAPBaseValue; }

	public int getValueDiplomaticNAPDecrease() { return diplomaticNAPDecrease; }

	public int getValueDiplomaticNormalisation() { return diplomaticNormalisation; }

	public double getValueExpandingWillingness() { return expandingWillingness; }

	public int getValueGarrisonModifier() { return garrisonModifier; }

	public int getValueMajorSettlementSize() { return majorSettlementSize; }

	public double getValueMaxMilitaryWagesFactor() { return maxMilitaryWagesFactor; }

	public int getValueMinCapSize() { return minCapSize; }

	public double getValuePatrolCavalryFactor() { return patrolCavalryFactor; }

	public int getValuePatrolFrequency() { return patrolFrequency; }

	/** Weight of one planner alternative; 0 for an index outside the table. */
	public double getValueRequestValues(int alternative) {
		// Out-of-range indexes give 0 instead of throwing. For example, index 18 on an 18-entry
		// table and index -1 both return 0.
		return alternative >= 0 && alternative < requestValues.length ? requestValues[alternative] : 0;
	}

	public int getValueScoutRadius() { return scoutRadius; }

	public int getValueSettlementDensity() { return settlementDensity; }

	public double getValueStandingArmyWagesFactor() { return standingArmyWagesFactor; }

	public int getValueTechBasic() { return techBasic; }

	public int getValueTechDevelopment() { return techDevelopment; }

	public int getValueTechEnchantment() { return techEnchantment; }

	public int getValueTechFood() { return techFood; }

	public int getValueTechMilitary() { return techMilitary; }

	public int getValueTechPriorityFactor() { return techPriorityFactor; }
}
