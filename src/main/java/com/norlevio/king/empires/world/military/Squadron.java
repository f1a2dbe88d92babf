package com.norlevio.king.empires.world.military;

import com.norlevio.king.empires.world.empire.Leader;

import java.io.Serializable;
import java.util.List;

/**
 * A squadron of ships of one design in a Fleet. Structure is that of the one damaged ship; the
 * other ships are whole.
 */
public class Squadron implements Serializable {
	private static final long serialVersionUID = -7331408762140593345L;

	private int id;
	private SquadronData data;
	private int structure;
	private int ships;
	private int xp;
	/** 0 normal, 1 and 2 worse; index into MilitaryData.formation. */
	private int formation;
	private Leader leader;
	/** Companies (marines) aboard; may be null. */
	private List<Company> embarkedCompanies;

	/**
	 * Creates a squadron. The name and the last flag (false for display-only squadrons) are not
	 * kept, since nothing reads them.
	 */
	public Squadron(int id, String name, SquadronData data, int structure, int ships, int xp, int formation, boolean flag) {
		this.id = id;
		this.data = data;
		this.structure = structure;
		this.ships = ships;
		this.xp = xp;
		this.formation = formation;
	}

	/** The ship design. */
	public SquadronData getData() { return data; }

	/** Companies aboard; may be null. */
	public List<Company> getEmbarkedCompanies() { return embarkedCompanies; }

	/** Formation: 0 normal, 1 and 2 worse. */
	public int getFormation() { return formation; }

	/** Empire-wide squadron id. */
	public int getId() { return id; }

	/** The squadron leader, or null. */
	public Leader getLeader() { return leader; }

	/** Number of ships. */
	public int getShips() { return ships; }

	/** Structure of the damaged ship, at most data.structureValue. */
	public int getStructure() { return structure; }

	/** Experience points. */
	public int getXP() { return xp; }

	/** True if at least one company is aboard. */
	public boolean hasEmbarkedCompanies() { return embarkedCompanies != null && !embarkedCompanies.isEmpty(); }

	/** True if the squadron has a leader. */
	public boolean hasLeader() { return leader != null; }

	/** Sets the formation state. */
	public void setFormation(int formation) { this.formation = formation; }

	/** Sets the leader; null removes it. */
	public void setLeader(Leader leader) { this.leader = leader; }

	/** Sets the number of ships. */
	public void setShips(int ships) { this.ships = ships; }

	/** Sets the structure of the damaged ship. */
	public void setStructure(int structure) { this.structure = structure; }

	/** Sets the experience points. */
	public void setXP(int xp) { this.xp = xp; }
}
