package com.norlevio.king.empires.world.settlement;

import java.io.Serializable;

/**
 * One entry of a settlement's building, company or squadron queue: the race and type name of what
 * is produced and the production left. It starts in its first turn, when the production left is
 * set from the data.
 */
public class ProductionItem implements Serializable {
	private static final long serialVersionUID = 3352806671926214490L;
	private final int race;
	private final String type;
	private int turnsLeft;
	private boolean firstTurn;

	public ProductionItem(int race, String type, int turnsLeft) {
		this.race = race;
		this.type = type;
		this.turnsLeft = turnsLeft;
		this.firstTurn = true;
	}

	public int getRace() {
		return race;
	}

	public String getType() {
		return type;
	}

	public int getTurnsLeft() {
		return turnsLeft;
	}

	public void setTurnsLeft(int turnsLeft) {
		this.turnsLeft = turnsLeft;
	}

	public boolean getFirstTurn() {
		return firstTurn;
	}

	public void setFirstTurn(boolean firstTurn) {
		this.firstTurn = firstTurn;
	}
}
