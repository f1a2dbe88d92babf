package com.norlevio.king.empires.world.settlement;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Definition of a building: id (family id / 10, level id % 10), name, category type, race (0 every
 * race), ability values by name, upkeep, limit (0 unbuildable, 1 per settlement, 2 per empire,
 * 3 unlimited), minimum settlement type, coast requirement, required technology codes and
 * production points.
 */
public class BuildingData implements Serializable {
	private static final long serialVersionUID = -5390178126602884753L;
	public final int id;
	public final String name;
	public final int type;
	public final int race;
	public final Map<String, Double> abilities;
	public final int goldCost;
	public final int limit;
	public final int minSize;
	public final boolean reqCoast;
	public final List<String> techReqs;
	public final int turnsToBuild;

	public BuildingData(int id, String name, int type, int race, Map<String, Double> abilities, int goldCost, int limit, int minSize, boolean reqCoast, List<String> techReqs, int turnsToBuild) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.race = race;
		this.abilities = abilities;
		this.goldCost = goldCost;
		this.limit = limit;
		this.minSize = minSize;
		this.reqCoast = reqCoast;
		this.techReqs = techReqs;
		this.turnsToBuild = turnsToBuild;
	}
}
