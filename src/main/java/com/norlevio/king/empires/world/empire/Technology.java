package com.norlevio.king.empires.world.empire;

import java.io.Serializable;

/**
 * A technology of an empire with its remaining research points. Complete once the points reach 0.
 * Equal by the data code, so a new instance finds the same technology in a list.
 */
public class Technology implements Serializable {
	private static final long serialVersionUID = 5519203946281337640L;
	private final TechnologyData data;
	private int researchPoints;
	private final boolean complete;

	public Technology(TechnologyData data, int researchPoints, boolean complete) {
		this.data = data;
		this.researchPoints = researchPoints;
		this.complete = complete;
	}

	public TechnologyData getData() {
		return data;
	}

	public int getResearchPoints() {
		return researchPoints;
	}

	public void setResearchPoints(int researchPoints) {
		this.researchPoints = researchPoints;
	}

	/** Subtracts researched points; the result may go below 0 before the surplus is taken. */
	public void decreaseResearchPoints(int points) {
		researchPoints -= points;
	}

	/** True when created complete or no research points remain. */
	public boolean isComplete() {
		return complete || researchPoints <= 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Technology))
			return false;
		Technology t = (Technology) o;
		return data == null ? t.data == null : t.data != null && data.code.equals(t.data.code);
	}

	@Override
	public int hashCode() {
		return data == null ? 0 : data.code.hashCode();
	}
}
