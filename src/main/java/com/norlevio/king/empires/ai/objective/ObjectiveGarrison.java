/*
 * A garrison objective holding a target sector and level, kept separate from the base objective's,
 * along with a soldier count.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.world.map.Sector;

public class ObjectiveGarrison extends Objective {
	private static final long serialVersionUID = 8758194252741933648L;
	
	private Sector sector;
	private int level;
	private int soldiers;
	
	public ObjectiveGarrison(int over, int turn, Sector sector, int level, Sector sector2, int level2, int soldiers) {
		// The first sector and level go to the base objective; the second pair and the soldier
		// count are stored here without any checks.
		super(over, turn, sector, level);
		
		this.sector = sector2;
		this.level = level2;
		this.soldiers = soldiers;
	}

	public Sector getSector() {
		return sector;
	}

	public int getLevel() {
		return level;
	}

	public int getSoldiers() {
		return soldiers;
	}		
	
	public void setSector(Sector sector) {
		this.sector = sector;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public void setSoldiers(int soldiers) {
		this.soldiers = soldiers;
	}
}
