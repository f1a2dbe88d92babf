package com.norlevio.king.empires.world.empire;

import java.io.Serializable;

/**
 * A magical effect on a map tile or a leader. It has no state yet; it only appears as the
 * element type of the magic effect lists of Location and Leader.
 */
public class MagicEffect implements Serializable {
	private static final long serialVersionUID = -2450981786301923563L;
}
