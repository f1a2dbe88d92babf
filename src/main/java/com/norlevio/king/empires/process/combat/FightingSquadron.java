package com.norlevio.king.empires.process.combat;

import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.Squadron;

import java.util.ArrayList;
import java.util.List;

/**
 * A squadron taking part in one naval battle: its target, attackers and leader state. Losses,
 * formation and XP go to the squadron.
 */
public class FightingSquadron {

	private final Empire empire;
	private final Squadron squadron;
	/** Battle-wide id; 0 is never a target. */
	private final int id;
	/** Id of the squadron attacked, 0 for none. */
	private int attacking;
	/** Ids of the squadrons attacking this one. */
	private final List<Integer> attackedBy = new ArrayList<Integer>();
	private boolean activeLeader;
	private String mageSpell = "";

	/** The fleet is accepted for the callers' form; nothing reads it back. */
	public FightingSquadron(Empire empire, Fleet fleet, Squadron squadron, int id) {
		this.empire = empire;
		this.squadron = squadron;
		this.id = id;
	}

	public Empire getEmpire() { return empire; }

	public Squadron getSquadron() { return squadron; }

	public int getId() { return id; }

	public int getAttacking() { return attacking; }

	public void setAttacking(int attacking) { this.attacking = attacking; }

	public List<Integer> getAttackedBy() { return attackedBy; }

	public boolean getActiveLeader() { return activeLeader; }

	public void setActiveLeader(boolean activeLeader) { this.activeLeader = activeLeader; }

	public String getMageSpell() { return mageSpell; }

	public void setMageSpell(String mageSpell) { this.mageSpell = mageSpell; }

	/** Adds experience to the squadron. */
	public void addXP(int xp) { squadron.setXP(squadron.getXP() + xp); }

	/** Adds experience to the squadron's leader, if any. */
	public void addLeaderXP(int xp) {
		Leader leader = squadron.getLeader();
		if (leader != null) {
			leader.setXP(leader.getXP() + xp);
		}
	}

	/** Worsens the formation one step (0 to 1 to 2); false if already at 2. */
	public boolean decreaseFormation() {
		if (squadron.getFormation() >= 2) {
			return false;
		}
		squadron.setFormation(squadron.getFormation() + 1);
		return true;
	}

	/** Loses one whole ship; the damaged ship, if any, stays. */
	public void decreaseShip() {
		if (squadron.getShips() > 0) {
			squadron.setShips(squadron.getShips() - 1);
		}
	}

	/**
	 * Applies hits to the damaged ship, then to the next ships at full structure. Returns the
	 * number of ships destroyed.
	 */
	public int decreaseStructure(int hits) {
		int destroyed = 0;
		int full = Math.max(1, squadron.getData().structureValue);
		if (squadron.getStructure() <= 0) {
			squadron.setStructure(full);
		}
		while (hits > 0 && squadron.getShips() > 0) {
			int taken = Math.min(hits, squadron.getStructure());
			hits -= taken;
			squadron.setStructure(squadron.getStructure() - taken);
			if (squadron.getStructure() <= 0) {
				squadron.setShips(squadron.getShips() - 1);
				destroyed++;
				squadron.setStructure(full);
			}
		}
		return destroyed;
	}
}
