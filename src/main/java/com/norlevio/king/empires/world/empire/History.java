/*
 * Immutable, serializable event record holding the turn, a numeric type and two text fields.
 */
package com.norlevio.king.empires.world.empire;

import java.io.Serializable;

public class History implements Serializable	{
	private static final long serialVersionUID = -8404570914509846193L;
	public final int turn;
	public final int type;
	public final String string1;
	public final String string2;
	public History(int turn, int type, String string1, String string2) 	{
		this.turn = turn;
		this.type = type;
		this.string1 = string1;
		this.string2 = string2;
	}
}
