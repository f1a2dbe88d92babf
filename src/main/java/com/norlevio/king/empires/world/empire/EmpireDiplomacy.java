package com.norlevio.king.empires.world.empire;

import java.io.Serializable;
import java.util.List;

/**
 * Diplomatic state of one empire: ids of empires it has non-aggression pacts with, its pending
 * diplomatic issues and the alliance it belongs to (null when none).
 */
public class EmpireDiplomacy implements Serializable {
	private static final long serialVersionUID = 8245306711839720145L;
	private List<Integer> nonAggressionPacts;
	private List<DiplomaticIssue> diplomaticIssues;
	private Alliance alliance;

	public List<Integer> getNonAggressionPacts() {
		return nonAggressionPacts;
	}

	public void setNonAggressionPacts(List<Integer> nonAggressionPacts) {
		this.nonAggressionPacts = nonAggressionPacts;
	}

	/** True when the pact list is non-null and non-empty (spelling as used by callers). */
	public boolean hasNonAgressionPacts() {
		return nonAggressionPacts != null && !nonAggressionPacts.isEmpty();
	}

	public List<DiplomaticIssue> getDiplomaticIssues() {
		return diplomaticIssues;
	}

	public void setDiplomaticIssues(List<DiplomaticIssue> diplomaticIssues) {
		this.diplomaticIssues = diplomaticIssues;
	}

	public boolean hasDiplomaticIssues() {
		return diplomaticIssues != null && !diplomaticIssues.isEmpty();
	}

	public Alliance getAlliance() {
		return alliance;
	}

	public boolean hasAlliance() {
		return alliance != null;
	}
}
