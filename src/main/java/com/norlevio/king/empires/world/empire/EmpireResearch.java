/*
 * Serializable holder for an empire's research state. It keeps the list of known or in-progress
 * technologies, primary and secondary targets, and two integer counters. EmpireMethods reads the
 * list to check completed prerequisites and to build researchable lists.
 */
package com.norlevio.king.empires.world.empire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmpireResearch implements Serializable {

	private static final long serialVersionUID = -8936998415308082301L;

	private int increasedResearch;
	private Technology primary;
	private int researchSurplus;
	private Technology secondary;

	/**
	 * Starts as an empty list, so getTechnologies returns null only if setTechnologies stores
	 * null. The setter replaces the list rather than copying into it.
	 */
	private List<Technology> technologies = new ArrayList<>();

	public int getIncreasedResearch() {
		return increasedResearch;
	}

	public Technology getPrimary() {
		return primary;
	}

	public Technology getSecondary() {
		return secondary;
	}

	public int getResearchSurplus() {
		return researchSurplus;
	}

	public List<Technology> getTechnologies() {
		return technologies;
	}

	public void setIncreasedResearch(int increasedResearch) {
		this.increasedResearch = increasedResearch;
	}

	public void setPrimary(Technology primary) {
		this.primary = primary;
	}

	public void setSecondary(Technology secondary) {
		this.secondary = secondary;
	}

	public void setResearchSurplus(int researchSurplus) {
		this.researchSurplus = researchSurplus;
	}

	public void setTechnologies(List<Technology> technologies) {
		this.technologies = technologies;
	}

}
