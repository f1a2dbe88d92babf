package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Builds companies at the listed settlement and hands them to the army reserve at the staging point.
 */
public class ObjectiveBuildReserve extends Objective {
	private static final long serialVersionUID = -2875293200062377941L;
	/** Companies to build. */
	private int numberOfCompanies;
	/** Companies built so far. */
	private int builtCompanies;

	public ObjectiveBuildReserve(int type, int id, Sector stagingSector, int stagingLevel, int numberOfCompanies, int builtCompanies) {
		super(type, id, stagingSector, stagingLevel);
		this.numberOfCompanies = numberOfCompanies;
		this.builtCompanies = builtCompanies;
	}

	public int getNumberOfCompanies() { return numberOfCompanies; }

	public void setBuiltCompanies(int builtCompanies) { this.builtCompanies = builtCompanies; }
}
