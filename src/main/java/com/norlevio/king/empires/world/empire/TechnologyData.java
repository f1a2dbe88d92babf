package com.norlevio.king.empires.world.empire;

import java.io.Serializable;

/**
 * Definition of a technology: its code, name, category, research cost, race (0 every race) and up
 * to three prerequisite codes ("NA" for none).
 */
public class TechnologyData implements Serializable {
	private static final long serialVersionUID = -1483950284617309922L;
	public final String code;
	public final String name;
	public final String category;
	public final int cost;
	public final int race;
	public final String tech1;
	public final String tech2;
	public final String tech3;

	public TechnologyData(String code, String name, String category, int cost, int race, String tech1, String tech2, String tech3) {
		this.code = code;
		this.name = name;
		this.category = category;
		this.cost = cost;
		this.race = race;
		this.tech1 = tech1;
		this.tech2 = tech2;
		this.tech3 = tech3;
	}
}
