package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Fleet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every AI objective: its type code and unique id, the staging point where its units
 * gather, the armies, fleets and settlements it has claimed, an optional portal, and whether it
 * is completed.
 */
public abstract class Objective implements Serializable {
	private static final long serialVersionUID = -4390276318850219744L;
	/** 1 garrison, 2 settle, 3 standing army, 4 scout, 5 conquest, 6 defend, 7 raid, 8 reserve, ... */
	private final int type;
	private final int id;
	private Sector stagingSector;
	private int stagingLevel;
	private List<Army> armies = new ArrayList<>();
	private List<Fleet> fleets = new ArrayList<>();
	private List<SettlementAI> settlementAIs = new ArrayList<>();
	/** Portal to use on the way; null with level -1 when none is stored. */
	private Sector portalSector;
	private int portalLevel = -1;
	private boolean completed;

	protected Objective(int type, int id, Sector stagingSector, int stagingLevel) {
		this.type = type;
		this.id = id;
		this.stagingSector = stagingSector;
		this.stagingLevel = stagingLevel;
	}

	/** The unique objective id (AI.getNewObjectiveId). */
	public int getId() { return id; }

	public Sector getStagingSector() { return stagingSector; }

	public void setStagingSector(Sector stagingSector) { this.stagingSector = stagingSector; }

	public int getStagingLevel() { return stagingLevel; }

	public void setStagingLevel(int stagingLevel) { this.stagingLevel = stagingLevel; }

	public List<Army> getArmies() { return armies; }

	public void setArmies(List<Army> armies) { this.armies = armies != null ? armies : new ArrayList<>(); }

	public List<Fleet> getFleets() { return fleets; }

	public void setFleets(List<Fleet> fleets) { this.fleets = fleets != null ? fleets : new ArrayList<>(); }

	public List<SettlementAI> getSettlementAIs() { return settlementAIs; }

	public void setSettlementAIs(List<SettlementAI> settlementAIs) {
		this.settlementAIs = settlementAIs != null ? settlementAIs : new ArrayList<>();
	}

	public Sector getPortalSector() { return portalSector; }

	public void setPortalSector(Sector portalSector) { this.portalSector = portalSector; }

	public int getPortalLevel() { return portalLevel; }

	public void setPortalLevel(int portalLevel) { this.portalLevel = portalLevel; }

	public boolean isCompleted() { return completed; }

	public void setCompleted(boolean completed) { this.completed = completed; }
}
