package com.norlevio.king.empires.world.settlement;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The people of one race in a settlement: size, size at turn start, loyalty (1..100) and this
 * turn's loyalty modifiers keyed by the index into loyaltyModifierStrings.
 */
public class Population implements Serializable {
	private static final long serialVersionUID = -8813905271264033107L;
	/** Labels of the loyalty modifier keys. */
	public static final String[] loyaltyModifierStrings = {"Garrison present", "No garrison", "Buildings", "No lighthouse", "Governor", "Racial bonus", "Starvation", "Plenty of food", "Adequate food", "Food shortage", "Difficulty bonus"};

	private final int race;
	private double population;
	private double startPopulation;
	private int loyalty;
	private final Map<Integer, Integer> loyaltyModifiers = new HashMap<>();

	public Population(int race, double population, int loyalty) {
		this.race = race;
		this.population = population;
		this.startPopulation = population;
		this.loyalty = loyalty;
	}

	public int getRace() {
		return race;
	}

	public double getPopulation() {
		return population;
	}

	public void setPopulation(double population) {
		this.population = population;
	}

	public double getStartPopulation() {
		return startPopulation;
	}

	public void setStartPopulation(double startPopulation) {
		this.startPopulation = startPopulation;
	}

	public int getLoyalty() {
		return loyalty;
	}

	public void setLoyalty(int loyalty) {
		this.loyalty = loyalty;
	}

	public Map<Integer, Integer> getLoyaltyModifiers() {
		return loyaltyModifiers;
	}
}
