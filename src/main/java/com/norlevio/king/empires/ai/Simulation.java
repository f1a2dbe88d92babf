package com.norlevio.king.empires.ai;

import com.norlevio.king.empires.world.World;

import java.io.Serializable;

/**
 * Wraps the world being played. A non-empty world name marks a simulation run, and the log flag
 * is the master switch for the HTML logs.
 */
public class Simulation implements Serializable {
	private static final long serialVersionUID = 2716459098812637441L;
	private final String worldName;
	private final boolean log;
	private final World world;

	public Simulation(String worldName, boolean log, World world) {
		this.worldName = worldName;
		this.log = log;
		this.world = world;
	}

	public String getWorldName() { return worldName; }

	public boolean getLog() { return log; }

	public World getWorld() { return world; }
}
