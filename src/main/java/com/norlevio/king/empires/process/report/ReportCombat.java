package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

import java.util.List;

/**
 * Short report of a ground battle for a participant or onlooker.
 */
public class ReportCombat extends Report {
	private static final long serialVersionUID = 2671521945691753783L;

	private final int battleId;
	private boolean amphibious;
	private String attSide;
	private String defSide;
	private List<Integer> attSideIds;
	private List<Integer> defSideIds;
	private boolean attEliminated;
	private boolean defEliminated;
	private boolean victory;
	private String summary;

	/** Creates the report; the first argument is the report class name. */
	public ReportCombat(String type, int battleId, Sector sector, int level) {
		super(type, sector, level);
		this.battleId = battleId;
	}

	/** Battle id (-1 in reports to onlookers). */
	public int getBattleId() {
		return battleId;
	}

	/** Sets whether the attack came from ships. */
	public void setAmphibious(boolean amphibious) {
		this.amphibious = amphibious;
	}

	/** Names of the attacking empires. */
	public String getAttSide() {
		return attSide;
	}

	/** Sets names of the attacking empires. */
	public void setAttSide(String attSide) {
		this.attSide = attSide;
	}

	/** Names of the defending empires. */
	public String getDefSide() {
		return defSide;
	}

	/** Sets names of the defending empires. */
	public void setDefSide(String defSide) {
		this.defSide = defSide;
	}

	/** Ids of the attacking empires. */
	public List<Integer> getAttSideIds() {
		return attSideIds;
	}

	/** Sets ids of the attacking empires. */
	public void setAttSideIds(List<Integer> attSideIds) {
		this.attSideIds = attSideIds;
	}

	/** Ids of the defending empires. */
	public List<Integer> getDefSideIds() {
		return defSideIds;
	}

	/** Sets ids of the defending empires. */
	public void setDefSideIds(List<Integer> defSideIds) {
		this.defSideIds = defSideIds;
	}

	/** Whether the attacking side was wiped out. */
	public boolean getAttEliminated() {
		return attEliminated;
	}

	/** Sets whether the attacking side was wiped out. */
	public void setAttEliminated(boolean attEliminated) {
		this.attEliminated = attEliminated;
	}

	/** Whether the defending side was wiped out. */
	public boolean getDefEliminated() {
		return defEliminated;
	}

	/** Sets whether the defending side was wiped out. */
	public void setDefEliminated(boolean defEliminated) {
		this.defEliminated = defEliminated;
	}

	/** Whether the attacking side won. */
	public boolean getVictory() {
		return victory;
	}

	/** Sets whether the attacking side won. */
	public void setVictory(boolean victory) {
		this.victory = victory;
	}

	/** Short summary of the battle. */
	public String getSummary() {
		return summary;
	}

	/** Sets short summary of the battle. */
	public void setSummary(String summary) {
		this.summary = summary;
	}
}
