package com.norlevio.king.empires.ai.advisors;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

/**
 * Diplomatic state kept with the AI. TreeMaps keep keys in ascending order, so iteration order is
 * the same on every run.
 */
public class Diplomacy implements Serializable {
    
	private static final long serialVersionUID = 3080443307779558342L;
	
	/**
	 * Status codes are also indices into status_names, so codes and names must stay in the same
	 * order.
	 */
	public static final int DIPLOMATIC_STATUS_WAR = 0;
    public static final int DIPLOMATIC_STATUS_NEUTRAL = 1;
    public static final int DIPLOMATIC_STATUS_NAP = 2;
    public static final int DIPLOMATIC_STATUS_ALLIANCE = 3;
    
	public static final String [] status_names = { "War",
		                              	 "Neutral",
		                              	 "NAP",
		                              	 "Alliance" };

	private Map<Integer, Integer> relations = new TreeMap<Integer, Integer>();
	private Map<Integer, Integer> diplomaticStatus = new TreeMap<Integer, Integer>();
	private Map<Integer, Integer> diplomaticTimer = new TreeMap<Integer, Integer>();
	/**
	 * -1 means no focus enemy has been chosen.
	 */
	private int focusEnemy = -1;
	private boolean isPeacefulExpansionPossible = true;

	/**
	 * @return the relations
	 */
	public Map<Integer, Integer> getRelations() {
		// Returns the live map; changes made through it change this object.
		return relations;
	}

	/**
	 * @return the diplomaticStatus
	 */
	public Map<Integer, Integer> getDiplomaticStatus() {
		return diplomaticStatus;
	}

	/**
	 * @return the diplomaticTimer
	 */
	public Map<Integer, Integer> getDiplomaticTimer() {
		return diplomaticTimer;
	}

	/**
	 * @return the focusEnemy
	 */
	public int getFocusEnemy() {
		return focusEnemy;
	}

	/**
	 * @return the isPeacefulExpansionPossible
	 */
	public boolean isPeacefulExpansionPossible() {
		return isPeacefulExpansionPossible;
	}

	/**
	 * @param relations the relations to set
	 */
	public void setRelations(Map<Integer, Integer> relations) {
		// Stores the given map itself, not a copy. A map of another type brings its own iteration
		// order.
		this.relations = relations;
	}

	/**
	 * @param diplomaticStatus the diplomaticStatus to set
	 */
	public void setDiplomaticStatus(Map<Integer, Integer> diplomaticStatus) {
		this.diplomaticStatus = diplomaticStatus;
	}

	/**
	 * @param diplomaticTimer the diplomaticTimer to set
	 */
	public void setDiplomaticTimer(Map<Integer, Integer> diplomaticTimer) {
		this.diplomaticTimer = diplomaticTimer;
	}

	/**
	 * @param focusEnemy the focusEnemy to set
	 */
	public void setFocusEnemy(int focusEnemy) {
		this.focusEnemy = focusEnemy;
	}

	/**
	 * @param isPeacefulExpansionPossible the isPeacefulExpansionPossible to set
	 */
	public void setPeacefulExpansionPossible( boolean isPeacefulExpansionPossible) {
		this.isPeacefulExpansionPossible = isPeacefulExpansionPossible;
	}

}
