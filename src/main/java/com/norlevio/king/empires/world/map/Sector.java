package com.norlevio.king.empires.world.map;

import java.io.Serializable;

/**
 * Map coordinate of one tile, with y growing northward. Equal by value on x and y, so a fresh
 * Sector finds the same entry in maps and lists; a Sector used as a key must not be changed.
 */
public class Sector implements Serializable {
	private static final long serialVersionUID = 4163828561024733195L;
	private int x;
	private int y;

	public Sector(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/** Equal when the other object is a Sector with the same x and y. */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Sector))
			return false;
		Sector s = (Sector) o;
		return x == s.x && y == s.y;
	}

	@Override
	public int hashCode() {
		return 31 * x + y;
	}

	/** Coordinates as "(x,y)", used in logs. */
	@Override
	public String toString() {
		return "(" + x + "," + y + ")";
	}
}
