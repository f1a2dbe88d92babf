/*
 * Builds one-line leader text as type then name. Only the player's own leaders also show the id,
 * so id 7 ends the text with " (7).".
 */
package com.norlevio.king.empires.world.empire;

public class LeaderMethods {

	public static String enemyLeaderDescription(Leader l) {
		return String.format("%s %s.", l.getData().type, l.getName());
	}

	public static String yourLeaderDescription(Leader l) {
		return String.format("%s %s (%d).", l.getData().type, l.getName(), l.getId());
	}

}
