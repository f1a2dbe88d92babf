package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.memory.MemoryArmy;
import com.norlevio.king.empires.world.memory.MemoryFleet;
import com.norlevio.king.empires.world.memory.MemorySettlement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Everything an empire learns in one turn: process reports, settlement updates, the empire
 * summary, the settlements, armies and fleets known, map changes, messages, battles and ranking.
 */
public class TurnReport implements Serializable {
	private static final long serialVersionUID = -1948236110726533930L;

	private final int turn;
	private final int weather;
	private final List<Report> processReport = new ArrayList<>();
	private final List<ReportUpdateSettlement> updateSettlementReport = new ArrayList<>();
	private final List<MemorySettlement> settlements = new ArrayList<>();
	private final List<MemoryArmy> armies = new ArrayList<>();
	private final List<MemoryFleet> fleets = new ArrayList<>();
	private final List<ReportMapChanges> mapChanges = new ArrayList<>();
	private ReportUpdateEmpire empireUpdate;
	private List<Message> messages;
	private List<FullCombatReport> combats;
	private List<FullNavalCombatReport> navalCombats;
	private int rankingValue;
	private int rankingPosition;
	private int oldRankingValue;
	private int oldRankingPosition;

	/** Creates the empty report of a turn with that turn's weather. */
	public TurnReport(int turn, int weather) {
		this.turn = turn;
		this.weather = weather;
	}

	/** Turn of the report. */
	public int getTurn() {
		return turn;
	}

	/** Weather of the turn (0 calm, 9 storm, else the wind direction). */
	public int getWeather() {
		return weather;
	}

	/** Reports of what happened during the turn. */
	public List<Report> getProcessReport() {
		return processReport;
	}

	/** Settlement updates of the turn. */
	public List<ReportUpdateSettlement> getUpdateSettlementReport() {
		return updateSettlementReport;
	}

	/** Settlements known this turn. */
	public List<MemorySettlement> getSettlements() {
		return settlements;
	}

	/** Armies known this turn. */
	public List<MemoryArmy> getArmies() {
		return armies;
	}

	/** Fleets known this turn. */
	public List<MemoryFleet> getFleets() {
		return fleets;
	}

	/** Map changes seen this turn. */
	public List<ReportMapChanges> getMapChanges() {
		return mapChanges;
	}

	/** Summary of the empire's turn; null until made. */
	public ReportUpdateEmpire getEmpireUpdate() {
		return empireUpdate;
	}

	/** Sets: summary of the empire's turn; null until made. */
	public void setEmpireUpdate(ReportUpdateEmpire empireUpdate) {
		this.empireUpdate = empireUpdate;
	}

	/** Messages received this turn; null until set. */
	public List<Message> getMessages() {
		return messages;
	}

	/** Sets: messages received this turn; null until set. */
	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	/** Full ground battle reports; null until the first battle. */
	public List<FullCombatReport> getCombats() {
		return combats;
	}

	/** Sets: full ground battle reports; null until the first battle. */
	public void setCombats(List<FullCombatReport> combats) {
		this.combats = combats;
	}

	/** Full naval battle reports; null until the first battle. */
	public List<FullNavalCombatReport> getNavalCombats() {
		return navalCombats;
	}

	/** Sets: full naval battle reports; null until the first battle. */
	public void setNavalCombats(List<FullNavalCombatReport> navalCombats) {
		this.navalCombats = navalCombats;
	}

	/** Ranking value. */
	public int getRankingValue() {
		return rankingValue;
	}

	/** Sets: ranking value. */
	public void setRankingValue(int rankingValue) {
		this.rankingValue = rankingValue;
	}

	/** Ranking position. */
	public int getRankingPosition() {
		return rankingPosition;
	}

	/** Sets: ranking position. */
	public void setRankingPosition(int rankingPosition) {
		this.rankingPosition = rankingPosition;
	}

	/** Ranking value of the previous turn. */
	public int getOldRankingValue() {
		return oldRankingValue;
	}

	/** Sets: ranking value of the previous turn. */
	public void setOldRankingValue(int oldRankingValue) {
		this.oldRankingValue = oldRankingValue;
	}

	/** Ranking position of the previous turn. */
	public int getOldRankingPosition() {
		return oldRankingPosition;
	}

	/** Sets: ranking position of the previous turn. */
	public void setOldRankingPosition(int oldRankingPosition) {
		this.oldRankingPosition = oldRankingPosition;
	}

	/** True when messages were received. */
	public boolean hasMessages() {
		return messages != null && !messages.isEmpty();
	}

	/** True when there are ground battle reports. */
	public boolean hasCombats() {
		return combats != null && !combats.isEmpty();
	}

	/** True when there are naval battle reports. */
	public boolean hasNavalCombats() {
		return navalCombats != null && !navalCombats.isEmpty();
	}
}
