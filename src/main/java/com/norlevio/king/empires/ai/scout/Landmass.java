package com.norlevio.king.empires.ai.scout;

import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.settlement.Settlement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A connected landmass (or, in ScoutAI's ocean list, a connected body of water) known to an AI,
 * identified by its origin sector and level. It lists the own settlements, armies and fleets on it
 * this turn, and the sectors still to scout or patrol.
 */
public class Landmass implements Serializable {
	private static final long serialVersionUID = -1458930023742261187L;
	/** Target sectors (unknown borders plus patrol sectors) one scout or patrol fleet covers. */
	private static final int SECTORS_PER_UNIT = 10;
	private final Sector sector;
	private final int level;
	private final List<Integer> settlements = new ArrayList<>();
	private final List<Integer> armies = new ArrayList<>();
	private final List<Integer> fleets = new ArrayList<>();
	private final List<Integer> scoutArmies = new ArrayList<>();
	private final List<Sector> borderUnknown = new ArrayList<>();
	private final List<Sector> patrolSectors = new ArrayList<>();
	private final List<Portal> portals = new ArrayList<>();
	private List<Sector> enemySettlements = new ArrayList<>();
	private int wantedScouts;
	private int wantedPatrolFleets;

	public Landmass(Sector origin, int level) {
		this.sector = origin;
		this.level = level;
	}

	/**
	 * Starts a new turn: the wanted scout and patrol fleet counts are taken from last turn's
	 * border and patrol lists, then the per-turn lists (units, settlements, border and patrol
	 * sectors) are emptied so the scout update refills them from the current state.
	 */
	public void startTurn() {
		int targets = borderUnknown.size() + patrolSectors.size();
		wantedScouts = (targets + SECTORS_PER_UNIT - 1) / SECTORS_PER_UNIT;
		wantedPatrolFleets = wantedScouts;
		settlements.clear();
		armies.clear();
		fleets.clear();
		scoutArmies.clear();
		borderUnknown.clear();
		patrolSectors.clear();
	}

	public Sector getSector() { return sector; }

	public int getLevel() { return level; }

	/** Unique ids of the own settlements on this landmass. */
	public List<Integer> getSettlements() { return settlements; }

	public void addSettlement(Settlement settlement) {
		if (!settlements.contains(settlement.getUniqueId())) {
			settlements.add(settlement.getUniqueId());
		}
	}

	/** Ids of the own armies on this landmass. */
	public List<Integer> getArmies() { return armies; }

	/** Adds the army, and to the scout list as well when it is a scout army. */
	public void addArmy(Army army) {
		if (!armies.contains(army.getId())) {
			armies.add(army.getId());
		}
		if (ArmyMethods.isScout(army) && !scoutArmies.contains(army.getId())) {
			scoutArmies.add(army.getId());
		}
	}

	/** Ids of the own fleets on this ocean. */
	public List<Integer> getFleets() { return fleets; }

	public void addFleet(Fleet fleet) {
		if (!fleets.contains(fleet.getId())) {
			fleets.add(fleet.getId());
		}
	}

	/** Ids of the own scout armies on this landmass. */
	public List<Integer> getScoutArmies() { return scoutArmies; }

	/** Scouts wanted, judged from last turn's border and patrol sectors. */
	public int getWantedScouts() { return wantedScouts; }

	/** Patrol fleets wanted, judged from last turn's border and patrol sectors. */
	public int getWantedPatrolFleets() { return wantedPatrolFleets; }

	public List<Sector> getBorderUnknown() { return borderUnknown; }

	public List<Sector> getPatrolSectors() { return patrolSectors; }

	public List<Portal> getPortals() { return portals; }

	public List<Sector> getEnemySettlements() { return enemySettlements; }

	public void setEnemySettlements(List<Sector> enemySettlements) { this.enemySettlements = enemySettlements; }
}
