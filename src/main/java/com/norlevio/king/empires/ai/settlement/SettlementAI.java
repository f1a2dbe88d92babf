package com.norlevio.king.empires.ai.settlement;

import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.settlement.Settlement;

import java.io.Serializable;

/**
 * The AI's governor of one own settlement: its governor profile, military capacity, coastal flag,
 * garrison army and whether a building task was issued this turn. Kept across turns.
 */
public class SettlementAI implements Serializable {
	private static final long serialVersionUID = 3309452871630054127L;
	private final Governor governor;
	private boolean militaryCapacity;
	private final boolean coastal;
	private final Settlement settlement;
	private Army garrison;
	/** Turn the governor was appointed. */
	private final int turn;
	private boolean issuedBuildingTask;

	public SettlementAI(Governor governor, boolean militaryCapacity, boolean coastal, Settlement settlement, Army garrison, int turn) {
		this.governor = governor;
		this.militaryCapacity = militaryCapacity;
		this.coastal = coastal;
		this.settlement = settlement;
		this.garrison = garrison;
		this.turn = turn;
		this.issuedBuildingTask = false;
	}

	public Governor getGovernor() { return governor; }

	public boolean isMilitaryCapacity() { return militaryCapacity; }

	public void setMilitaryCapacity(boolean militaryCapacity) { this.militaryCapacity = militaryCapacity; }

	public boolean isCoastal() { return coastal; }

	public Settlement getSettlement() { return settlement; }

	/** The garrison army, or null. */
	public Army getGarrison() { return garrison; }

	public void setGarrison(Army garrison) { this.garrison = garrison; }

	public boolean getIssuedBuildingTask() { return issuedBuildingTask; }

	public void setIssuedBuildingTask(boolean issuedBuildingTask) { this.issuedBuildingTask = issuedBuildingTask; }
}
