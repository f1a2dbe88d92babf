package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

import java.util.ArrayList;
import java.util.List;

/**
 * Movement of one army or fleet during the turn, from its start to its end sector, with what it sighted.
 */
public class ReportMove extends Report {
	private static final long serialVersionUID = 2231904770581612385L;

	private final String unitType;
	private final int id;
	private final Sector startSector;
	private final int startLevel;
	private final int steps;
	private List<ReportSighting> sightings;

	/** Creates the report for the unit ("Army" or "Fleet") with id that went from start to sector on level. */
	public ReportMove(String type, String unitType, int id, Sector startSector, int startLevel, Sector sector, int level, int steps) {
		super(type, sector, level);
		this.unitType = unitType;
		this.id = id;
		this.startSector = startSector;
		this.startLevel = startLevel;
		this.steps = steps;
	}

	/** Id of the unit that moved. */
	public int getId() {
		return id;
	}

	/** Sector the unit started from. */
	public Sector getStartSector() {
		return startSector;
	}

	/** True when the unit sighted something. */
	public boolean hasSightings() {
		return sightings != null && !sightings.isEmpty();
	}

	/** Sightings made on the way; null when none. */
	public List<ReportSighting> getSightings() {
		return sightings;
	}

	/** Adds a sighting made on the way. */
	public void addSighting(ReportSighting sighting) {
		if (sightings == null) {
			sightings = new ArrayList<>();
		}
		sightings.add(sighting);
	}
}
