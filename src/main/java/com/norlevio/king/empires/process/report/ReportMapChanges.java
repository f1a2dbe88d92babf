package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.map.Sector;

/**
 * A sector of the map has changed; the old location may be null.
 */
public class ReportMapChanges extends Report {
	private static final long serialVersionUID = -2155044242747779381L;

	private final MemoryLocation oldLocation;
	private final MemoryLocation newLocation;

	/** Creates the report; the first argument is the report class name. */
	public ReportMapChanges(String type, Sector sector, int level, MemoryLocation oldLocation, MemoryLocation newLocation) {
		super(type, sector, level);
		this.oldLocation = oldLocation;
		this.newLocation = newLocation;
	}
}
