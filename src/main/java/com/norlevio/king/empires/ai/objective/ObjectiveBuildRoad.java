package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

/**
 * Builds a road from the staging settlement to a target settlement with an engineer and claimed companies.
 */
public class ObjectiveBuildRoad extends Objective {
	private static final long serialVersionUID = -651203574895259915L;
	/** 1 engineer and labour claimed; 0 a settlement must supply them. */
	private int status;
	/** Target settlement sector. */
	private Sector sector;
	/** Target level. */
	private int level;
	private int roadDistance;
	private int roadCost;

	public ObjectiveBuildRoad(int type, int id, Sector stagingSector, int stagingLevel, int status, Sector sector, int level, int roadDistance, int roadCost) {
		super(type, id, stagingSector, stagingLevel);
		this.status = status;
		this.sector = sector;
		this.level = level;
		this.roadDistance = roadDistance;
		this.roadCost = roadCost;
	}

	public int getStatus() { return status; }

	public Sector getSector() { return sector; }

	public int getLevel() { return level; }

	public int getRoadCost() { return roadCost; }
}
