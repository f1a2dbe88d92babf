package com.norlevio.king.empires.world.military;

import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.Leader;

/**
 * Static rules for fleets: ships, cargo, wages, movement, sight and combat-report texts.
 */
public class FleetMethods {

	/** Highest move regeneration and maximum a fleet can have. */
	private static final int MOVE_CAP = 30;

	/** Sight of a fleet from its own lookouts; embarked armies may see further. */
	private static final int FLEET_SIGHT = 2;

	/**
	 * Wages of all squadrons, each paying its design's wages in proportion to the ships left
	 * (truncated), plus the wages of the fleet's and the squadrons' leaders.
	 */
	public static int calcFleetWages(Empire empire, Fleet fleet) {
		int wages = 0;
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				int full = squadron.getData().ships;
				wages += full <= 0 ? squadron.getData().wages : (int) ((double) squadron.getData().wages * squadron.getShips() / full);
				if (squadron.hasLeader()) {
					wages += squadron.getLeader().getData().wages;
				}
			}
		}
		if (fleet.hasLeaders()) {
			for (Leader leader : fleet.getLeaders()) {
				wages += leader.getData().wages;
			}
		}
		return wages;
	}

	/** Spends move points; the result may go below 0. */
	public static void decreaseMovement(Fleet fleet, int points) {
		fleet.setMovePoints(fleet.getMovePoints() - points);
	}

	/** Report text of a foreign fleet: name and the type and ships of each squadron. */
	public static String enemyFleet(Fleet fleet) {
		StringBuilder text = new StringBuilder(String.format("%s: %d ships\n", fleet.getName(), getTotalShips(fleet)));
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				text.append(String.format("- %s: %d ships\n", squadron.getData().type, squadron.getShips()));
			}
		}
		return text.toString();
	}

	/** Cargo space not taken by the soldiers of embarked armies, never below 0. */
	public static int getFreeCargo(Fleet fleet) {
		int used = 0;
		if (fleet.hasArmies()) {
			for (Army army : fleet.getArmies()) {
				used += ArmyMethods.getTotalStrength(army);
			}
		}
		return Math.max(0, getTotalCargo(fleet) - used);
	}

	/**
	 * Lowest maxMove of the squadrons with ships, at most 30, as applied each turn by WorldUpdate; 0
	 * for a fleet without squadrons.
	 */
	public static int getMaxMovement(Fleet fleet) {
		if (!fleet.hasSquadrons()) {
			return 0;
		}
		int max = MOVE_CAP;
		for (Squadron squadron : fleet.getSquadrons()) {
			if (squadron.getShips() > 0 && squadron.getData().maxMove < max) {
				max = squadron.getData().maxMove;
			}
		}
		return max;
	}

	/**
	 * Lowest moveReg of the squadrons with ships, at most 30, as applied each turn by WorldUpdate; 0
	 * for a fleet without squadrons.
	 */
	public static int getMovementRegeneration(Fleet fleet) {
		if (!fleet.hasSquadrons()) {
			return 0;
		}
		int reg = MOVE_CAP;
		for (Squadron squadron : fleet.getSquadrons()) {
			if (squadron.getShips() > 0 && squadron.getData().moveReg < reg) {
				reg = squadron.getData().moveReg;
			}
		}
		return reg;
	}

	/** Soldiers the fleet can carry: cargo per ship times ships, over all squadrons. */
	public static int getTotalCargo(Fleet fleet) {
		int cargo = 0;
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				cargo += squadron.getShips() * squadron.getData().cargo;
			}
		}
		return cargo;
	}

	/** Ships in all squadrons. */
	public static int getTotalShips(Fleet fleet) {
		int ships = 0;
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				ships += squadron.getShips();
			}
		}
		return ships;
	}

	/** Ships in squadrons with the Transport ability. */
	public static int getTotalTransports(Fleet fleet) {
		int ships = 0;
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				if (SquadronMethods.hasAbility(squadron, "Transport")) {
					ships += squadron.getShips();
				}
			}
		}
		return ships;
	}

	/** True if some squadron with ships is of galleys, which tie the fleet to the coast. */
	public static boolean isGalley(Fleet fleet) {
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				if (squadron.getShips() > 0 && SquadronMethods.hasAbility(squadron, "Galley")) {
					return true;
				}
			}
		}
		return false;
	}

	/** True if every squadron has all its ships and full structure. */
	public static boolean isUndamaged(Fleet fleet) {
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				if (squadron.getShips() < squadron.getData().ships || squadron.getStructure() < squadron.getData().structureValue) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Readies the fleet for a new turn: clears the moved and combat flags, sets the sight to 2 or
	 * the best sight of an embarked army, and the initiative to the highest squadron level.
	 */
	public static void prepareFleet(Fleet fleet) {
		fleet.setMoved(false);
		fleet.setCombat(false);
		int sight = FLEET_SIGHT;
		if (fleet.hasArmies()) {
			for (Army army : fleet.getArmies()) {
				ArmyMethods.prepareArmy(army);
				sight = Math.max(sight, army.getSight());
			}
		}
		fleet.setSight(sight);
		int initiative = 0;
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				if (squadron.getShips() > 0) {
					initiative = Math.max(initiative, SquadronMethods.getLevel(squadron));
				}
			}
		}
		fleet.setInitiative(initiative);
	}

	/** Report text of an own fleet: name, id, leaders and each squadron with id, ships, structure, level and formation. */
	public static String yourFleet(Fleet fleet) {
		StringBuilder text = new StringBuilder(String.format("%s (%d): %d ships\n", fleet.getName(), fleet.getId(), getTotalShips(fleet)));
		if (fleet.hasLeaders()) {
			for (Leader leader : fleet.getLeaders()) {
				text.append(String.format("Led by %s %s\n", leader.getData().type, leader.getName()));
			}
		}
		if (fleet.hasSquadrons()) {
			for (Squadron squadron : fleet.getSquadrons()) {
				text.append(String.format("- %s (%d): %d ships, structure %d/%d, level %d, %s", squadron.getData().type, squadron.getId(),
						squadron.getShips(), squadron.getStructure(), squadron.getData().structureValue, SquadronMethods.getLevel(squadron),
						MilitaryData.formation[squadron.getFormation()].toLowerCase()));
				if (squadron.hasLeader()) {
					text.append(String.format(", led by %s %s", squadron.getLeader().getData().type, squadron.getLeader().getName()));
				}
				text.append("\n");
			}
		}
		return text.toString();
	}
}
