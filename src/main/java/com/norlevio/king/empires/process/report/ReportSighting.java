package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

/**
 * A sighting: type "Army" (empire id and army id) or "Empire" (first contact with an empire).
 */
public class ReportSighting extends Report {
	private static final long serialVersionUID = 4545545051961931231L;

	private final String sightType;
	private final int empireId;
	private final int id;

	/** Creates the report; the first argument is the report class name. */
	public ReportSighting(String type, String sightType, int empireId, int id, Sector sector, int level) {
		super(type, sector, level);
		this.sightType = sightType;
		this.empireId = empireId;
		this.id = id;
	}

	/** "Army" or "Empire". */
	public String getSightType() {
		return sightType;
	}

	/** Id of the sighted empire. */
	public int getEmpireId() {
		return empireId;
	}

	/** Id of the sighted army (-1 for empire sightings). */
	public int getId() {
		return id;
	}
}
