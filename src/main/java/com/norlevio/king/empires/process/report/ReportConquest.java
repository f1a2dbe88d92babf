package com.norlevio.king.empires.process.report;

import com.norlevio.king.empires.world.memory.MemorySettlement;
import com.norlevio.king.empires.world.map.Sector;

/**
 * A settlement destroyed, captured or pillaged; eliminated is set for destruction and raid for pillage.
 */
public class ReportConquest extends Report {
	private static final long serialVersionUID = -3026239342489546536L;

	private final int settlementId;
	private final int newOwnerId;
	private final String newOwner;
	private final int oldOwnerId;
	private final String oldOwner;
	private final MemorySettlement settlement;
	private final boolean eliminated;
	private final boolean raid;
	private int plunderedGold;
	private String reportCapital = "";
	private String reportPopulation = "";
	private String reportLeaders = "";
	private String sackedBuildings = "";
	private String reportShips = "";
	private int bonusResearch;

	/** Creates the report; the first argument is the report class name. */
	public ReportConquest(String type, Sector sector, int level, int settlementId, int newOwnerId, String newOwner, int oldOwnerId, String oldOwner, MemorySettlement settlement, boolean eliminated, boolean raid) {
		super(type, sector, level);
		this.settlementId = settlementId;
		this.newOwnerId = newOwnerId;
		this.newOwner = newOwner;
		this.oldOwnerId = oldOwnerId;
		this.oldOwner = oldOwner;
		this.settlement = settlement;
		this.eliminated = eliminated;
		this.raid = raid;
	}

	/** Unique id of the settlement. */
	public int getSettlementId() {
		return settlementId;
	}

	/** Id of the conquering empire. */
	public int getNewOwnerId() {
		return newOwnerId;
	}

	/** Name of the conquering empire. */
	public String getNewOwner() {
		return newOwner;
	}

	/** Id of the former owner. */
	public int getOldOwnerId() {
		return oldOwnerId;
	}

	/** Name of the former owner. */
	public String getOldOwner() {
		return oldOwner;
	}

	/** Snapshot of the settlement. */
	public MemorySettlement getSettlement() {
		return settlement;
	}

	/** Whether the settlement was destroyed. */
	public boolean getEliminated() {
		return eliminated;
	}

	/** Whether the settlement was only pillaged. */
	public boolean getRaid() {
		return raid;
	}

	/** Gold taken. */
	public int getPlunderedGold() {
		return plunderedGold;
	}

	/** Sets gold taken. */
	public void setPlunderedGold(int plunderedGold) {
		this.plunderedGold = plunderedGold;
	}

	/** Text on a lost capital. */
	public String getReportCapital() {
		return reportCapital;
	}

	/** Sets text on a lost capital. */
	public void setReportCapital(String reportCapital) {
		this.reportCapital = reportCapital;
	}

	/** Text on the population. */
	public String getReportPopulation() {
		return reportPopulation;
	}

	/** Sets text on the population. */
	public void setReportPopulation(String reportPopulation) {
		this.reportPopulation = reportPopulation;
	}

	/** Text on the leaders killed. */
	public String getReportLeaders() {
		return reportLeaders;
	}

	/** Sets text on the leaders killed. */
	public void setReportLeaders(String reportLeaders) {
		this.reportLeaders = reportLeaders;
	}

	/** Text on the buildings destroyed. */
	public String getSackedBuildings() {
		return sackedBuildings;
	}

	/** Sets text on the buildings destroyed. */
	public void setSackedBuildings(String sackedBuildings) {
		this.sackedBuildings = sackedBuildings;
	}

	/** Text on the ships taken or lost. */
	public String getReportShips() {
		return reportShips;
	}

	/** Sets text on the ships taken or lost. */
	public void setReportShips(String reportShips) {
		this.reportShips = reportShips;
	}

	/** Research points gained. */
	public int getBonusResearch() {
		return bonusResearch;
	}
}
