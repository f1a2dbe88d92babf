package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Full report of a ground battle kept in the participant's turn report.
 */
public class FullCombatReport implements Serializable {
	private static final long serialVersionUID = -2875293200062377941L;

	private final int battleId;
	private final Sector sector;
	private final int level;
	private String attSide;
	private String defSide;
	private List<Integer> attSideIds;
	private List<Integer> defSideIds;
	private boolean attEliminated;
	private boolean defEliminated;
	private int attStartStrength;
	private int defStartStrength;
	private String preCombatReport;
	private Map<Integer, String> combatReport;
	private String summaryCombatReport;
	private String postCombatReport;
	private boolean victory;

	/** Creates the report. */
	public FullCombatReport(int battleId, Sector sector, int level) {
		this.battleId = battleId;
		this.sector = sector;
		this.level = level;
	}

	/** Battle id. */
	public int getBattleId() {
		return battleId;
	}

	/** Sector of the battle. */
	public Sector getSector() {
		return sector;
	}

	/** Level of the battle. */
	public int getLevel() {
		return level;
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

	/** Soldiers of the attacking side at the start. */
	public int getAttStartStrength() {
		return attStartStrength;
	}

	/** Sets soldiers of the attacking side at the start. */
	public void setAttStartStrength(int attStartStrength) {
		this.attStartStrength = attStartStrength;
	}

	/** Soldiers of the defending side at the start. */
	public int getDefStartStrength() {
		return defStartStrength;
	}

	/** Sets soldiers of the defending side at the start. */
	public void setDefStartStrength(int defStartStrength) {
		this.defStartStrength = defStartStrength;
	}

	/** Text before the fighting. */
	public String getPreCombatReport() {
		return preCombatReport;
	}

	/** Sets text before the fighting. */
	public void setPreCombatReport(String preCombatReport) {
		this.preCombatReport = preCombatReport;
	}

	/** Combat text by round. */
	public Map<Integer, String> getCombatReport() {
		return combatReport;
	}

	/** Sets combat text by round. */
	public void setCombatReport(Map<Integer, String> combatReport) {
		this.combatReport = combatReport;
	}

	/** Summary text with the company performances. */
	public String getSummaryCombatReport() {
		return summaryCombatReport;
	}

	/** Sets summary text with the company performances. */
	public void setSummaryCombatReport(String summaryCombatReport) {
		this.summaryCombatReport = summaryCombatReport;
	}

	/** Text on the remaining forces. */
	public String getPostCombatReport() {
		return postCombatReport;
	}

	/** Sets text on the remaining forces. */
	public void setPostCombatReport(String postCombatReport) {
		this.postCombatReport = postCombatReport;
	}

	/** Whether the attacking side won. */
	public boolean getVictory() {
		return victory;
	}

	/** Sets whether the attacking side won. */
	public void setVictory(boolean victory) {
		this.victory = victory;
	}
}
