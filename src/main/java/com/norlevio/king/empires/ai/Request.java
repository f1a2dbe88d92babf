package com.norlevio.king.empires.ai;

import com.norlevio.king.empires.world.map.Sector;

import java.io.Serializable;

/**
 * A wish raised by an advisor, governor or scout (codes 0 scouts .. 18 lift blockade) that the
 * planner weighs and turns into objectives. Fields not set keep their defaults.
 */
public class Request implements Serializable {
	private static final long serialVersionUID = 6690143582011459738L;
	private final int request;
	private int priority;
	private Sector targetSector;
	private int targetLevel;
	/** Unique id of the sending settlement. */
	private int senderId;
	private String techType;
	private boolean patrolCavalry;

	public Request(int request, int priority) {
		this.request = request;
		this.priority = priority;
	}

	public int getRequest() { return request; }

	public int getPriority() { return priority; }

	public void setPriority(int priority) { this.priority = priority; }

	public Sector getTargetSector() { return targetSector; }

	public void setTargetSector(Sector targetSector) { this.targetSector = targetSector; }

	public int getTargetLevel() { return targetLevel; }

	public void setTargetLevel(int targetLevel) { this.targetLevel = targetLevel; }

	public int getSenderId() { return senderId; }

	public void setSenderId(int senderId) { this.senderId = senderId; }

	public String getTechType() { return techType; }

	public void setTechType(String techType) { this.techType = techType; }

	public boolean getPatrolCavalry() { return patrolCavalry; }

	public void setPatrolCavalry(boolean patrolCavalry) { this.patrolCavalry = patrolCavalry; }
}
