package com.norlevio.king.empires.world.military;

import java.io.Serializable;
import java.util.List;

/**
 * A ship design. Values are fixed once loaded; designs are keyed "All,&lt;type&gt;" in the data.
 */
public class SquadronData implements Serializable {
	private static final long serialVersionUID = -1289745032216447561L;

	public final String type;
	/** Race index into WorldData.race; 0 = any race. */
	public final int race;
	/** Technology codes required. */
	public final List<String> technologies;
	/** E.g. "Transport", "Boarding", "Galley". */
	public final List<String> abilities;
	/** Ships in a full squadron. */
	public final int ships;
	/** Structure of one ship. */
	public final int structureValue;
	public final int combatValue;
	public final int rangedValue;
	/** Soldiers one ship can carry. */
	public final int cargo;
	public final int moveReg;
	public final int maxMove;
	/** Gold per turn for a full squadron. */
	public final int wages;
	public final int buildTime;

	/** Sets every final field, in the order agreed with the data loader. */
	public SquadronData(String type, int race, List<String> technologies, List<String> abilities, int ships, int structureValue,
						int combatValue, int rangedValue, int cargo, int moveReg, int maxMove, int wages, int buildTime) {
		this.type = type;
		this.race = race;
		this.technologies = technologies;
		this.abilities = abilities;
		this.ships = ships;
		this.structureValue = structureValue;
		this.combatValue = combatValue;
		this.rangedValue = rangedValue;
		this.cargo = cargo;
		this.moveReg = moveReg;
		this.maxMove = maxMove;
		this.wages = wages;
		this.buildTime = buildTime;
	}
}
