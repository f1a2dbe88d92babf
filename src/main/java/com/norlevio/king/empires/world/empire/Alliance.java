package com.norlevio.king.empires.world.empire;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An alliance of empires, holding the ids of its member empires.
 */
public class Alliance implements Serializable {
	private static final long serialVersionUID = -3905520378129664071L;
	private final List<Integer> members = new ArrayList<>();

	public List<Integer> getMembers() {
		return members;
	}
}
