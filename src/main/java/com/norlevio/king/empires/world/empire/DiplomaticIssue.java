package com.norlevio.king.empires.world.empire;

import java.io.Serializable;

/**
 * A pending diplomatic matter between two empires: type 1 alliance issue, 2 alliance invitation,
 * 3 non-aggression pact; issue 1 is a proposal. It is dropped once its expiry turn is reached.
 */
public class DiplomaticIssue implements Serializable {
	private static final long serialVersionUID = 2907764417903351958L;
	private final int type;
	private final int turnCreated;
	private final int turnExpires;
	private final int issue;
	private final int senderId;
	private final int targetId;

	public DiplomaticIssue(int type, int turnCreated, int turnExpires, int issue, int senderId, int targetId) {
		this.type = type;
		this.turnCreated = turnCreated;
		this.turnExpires = turnExpires;
		this.issue = issue;
		this.senderId = senderId;
		this.targetId = targetId;
	}

	public int getType() {
		return type;
	}

	public int getTurnCreated() {
		return turnCreated;
	}

	public int getTurnExpires() {
		return turnExpires;
	}

	public int getIssue() {
		return issue;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getTargetId() {
		return targetId;
	}
}
