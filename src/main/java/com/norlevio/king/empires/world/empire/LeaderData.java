/*
 * Immutable, serializable definition of a leader type: the type name used in leader descriptions,
 * its wages, and a map from integer keys to skill names.
 */
package com.norlevio.king.empires.world.empire;

import java.io.Serializable;
import java.util.Map;

public class LeaderData implements Serializable {
	private static final long serialVersionUID = -5733975680086151L;
	public final String type;
	public final int wages;

	public final Map<Integer, String> skills;

	public LeaderData(String type, int wages, Map<Integer, String> skills) {
		this.type = type;
		this.wages = wages;
		this.skills = skills;
	}
}
