package com.norlevio.king.empires.world.military;

/**
 * Display names of the company morale and squadron formation states, indexed by state.
 */
public class MilitaryData {

	/** Company morale: 0 normal, 1 lowered, 2 broken. */
	public static final String[] morale = {"Steady", "Shaken", "Broken"};

	/** Squadron formation: 0 normal, 1 and 2 worse. Shown after "has". */
	public static final String[] formation = {"Kept formation", "Lost formation", "Broken formation"};
}
