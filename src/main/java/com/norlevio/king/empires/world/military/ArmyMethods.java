package com.norlevio.king.empires.world.military;

import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.Leader;

import java.util.List;

/**
 * Static rules for armies: strength, wages, movement, sight, composition tests and combat-report
 * texts.
 */
public class ArmyMethods {

	/** Highest move regeneration and maximum an army can have. */
	private static final int MOVE_CAP = 30;

	/** Wages of all companies plus the wages of the army's and the companies' leaders. */
	public static int calcArmyWages(Empire empire, Army army) {
		int wages = 0;
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				wages += CompanyMethods.getCompanyWages(empire, company);
				if (company.hasLeader()) {
					wages += company.getLeader().getData().wages;
				}
			}
		}
		if (army.hasLeaders()) {
			for (Leader leader : army.getLeaders()) {
				wages += leader.getData().wages;
			}
		}
		return wages;
	}

	/** True if every army has move points left. */
	public static boolean canAllArmiesMove(List<Army> armies) {
		for (Army army : armies) {
			if (army.getMovePoints() <= 0) {
				return false;
			}
		}
		return true;
	}

	/** Spends move points; the result may go below 0. */
	public static void decreaseMovement(Army army, int points) {
		army.setMovePoints(army.getMovePoints() - points);
	}

	/** Report text of a foreign army: name and the type and strength of each company. */
	public static String enemyArmy(Army army) {
		StringBuilder text = new StringBuilder(String.format("%s: %d soldiers", army.getName(), getTotalStrength(army)));
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				text.append(String.format("\n- %s: %d soldiers", company.getData().type, company.getStrength()));
			}
		}
		return text.toString();
	}

	/** Number of companies. */
	public static int getCompanyCount(Army army) {
		return army.getCompanies() == null ? 0 : army.getCompanies().size();
	}

	/**
	 * Lowest maxMove of the companies with soldiers, at most 30, as applied each turn by
	 * WorldUpdate; 0 for an army without companies.
	 */
	public static int getMaxMovement(Army army) {
		if (!army.hasCompanies()) {
			return 0;
		}
		int max = MOVE_CAP;
		for (Company company : army.getCompanies()) {
			if (company.getStrength() > 0 && company.getData().maxMove < max) {
				max = company.getData().maxMove;
			}
		}
		return max;
	}

	/**
	 * Lowest moveReg of the companies with soldiers, at most 30, as applied each turn by
	 * WorldUpdate; 0 for an army without companies.
	 */
	public static int getMovementRegeneration(Army army) {
		if (!army.hasCompanies()) {
			return 0;
		}
		int reg = MOVE_CAP;
		for (Company company : army.getCompanies()) {
			if (company.getStrength() > 0 && company.getData().moveReg < reg) {
				reg = company.getData().moveReg;
			}
		}
		return reg;
	}

	/** Soldiers in settler companies ("Settler" or "Conquered settler"). */
	public static int getTotalSettlers(Army army) {
		int settlers = 0;
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				if (CompanyMethods.hasAbility(company, "Settler") || CompanyMethods.hasAbility(company, "Conquered settler")) {
					settlers += company.getStrength();
				}
			}
		}
		return settlers;
	}

	/** Soldiers in all companies. */
	public static int getTotalStrength(Army army) {
		int strength = 0;
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				strength += company.getStrength();
			}
		}
		return strength;
	}

	/** True if some company with soldiers has the ability. */
	public static boolean hasAbility(Army army, String ability) {
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				if (company.getStrength() > 0 && CompanyMethods.hasAbility(company, ability)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True if the army has companies and all are civilians: no offensive value and an Engineer,
	 * Settler or Conquered settler ability, and not scouts.
	 */
	public static boolean isCivilian(Army army) {
		if (!army.hasCompanies()) {
			return false;
		}
		for (Company company : army.getCompanies()) {
			boolean civilian = !CompanyMethods.hasAbility(company, "Scout") && company.getData().offensive == 0
					&& (CompanyMethods.hasAbility(company, "Engineer") || CompanyMethods.hasAbility(company, "Settler")
					|| CompanyMethods.hasAbility(company, "Conquered settler"));
			if (!civilian) {
				return false;
			}
		}
		return true;
	}

	/** True if the empire has a fleet on the army's sector and level with free cargo for all its soldiers. */
	public static boolean isEmbarkFleetPresent(Empire empire, Army army) {
		if (!empire.hasFleets()) {
			return false;
		}
		for (Fleet fleet : empire.getFleets()) {
			if (fleet.getLevel() == army.getLevel() && fleet.getSector().equals(army.getSector())
					&& FleetMethods.getTotalShips(fleet) > 0
					&& FleetMethods.getFreeCargo(fleet) >= getTotalStrength(army)) {
				return true;
			}
		}
		return false;
	}

	/** True if some company marches on foot, so the army moves at footmen pace. */
	public static boolean isFootmen(Army army) {
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				if (CompanyMethods.getMovementType(company).equals("Footmen")) {
					return true;
				}
			}
		}
		return false;
	}

	/** True if no company in any of the armies has lowered morale. */
	public static boolean isFullMoraleInAllArmies(List<Army> armies) {
		for (Army army : armies) {
			if (army.hasCompanies()) {
				for (Company company : army.getCompanies()) {
					if (company.getMorale() != 0) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/** True if every company is at full strength. */
	public static boolean isFullStrength(Army army) {
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				if (!CompanyMethods.isFullStrength(company)) {
					return false;
				}
			}
		}
		return true;
	}

	/** True if the army has companies and all have the Scout ability. */
	public static boolean isScout(Army army) {
		if (!army.hasCompanies()) {
			return false;
		}
		for (Company company : army.getCompanies()) {
			if (!CompanyMethods.hasAbility(company, "Scout")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Readies the army for a new turn: clears the moved and combat flags and sets the sight to the
	 * best sight among companies with soldiers (0 if none).
	 */
	public static void prepareArmy(Army army) {
		army.setMoved(false);
		army.setCombat(false);
		int sight = 0;
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				if (company.getStrength() > 0 && company.getData().sight > sight) {
					sight = company.getData().sight;
				}
			}
		}
		army.setSight(sight);
	}

	/** Lowers the move points of every army to those of the army with the fewest. */
	public static void setMovementToSlowestArmy(List<Army> armies) {
		if (armies.isEmpty()) {
			return;
		}
		int lowest = Integer.MAX_VALUE;
		for (Army army : armies) {
			lowest = Math.min(lowest, army.getMovePoints());
		}
		for (Army army : armies) {
			army.setMovePoints(lowest);
		}
	}

	/** Report text of an own army: name, id, leaders and each company with id, level, morale and leader. */
	public static String yourArmy(Army army) {
		StringBuilder text = new StringBuilder(String.format("%s (%d): %d soldiers", army.getName(), army.getId(), getTotalStrength(army)));
		if (army.hasLeaders()) {
			for (Leader leader : army.getLeaders()) {
				text.append(String.format("\nLed by %s %s", leader.getData().type, leader.getName()));
			}
		}
		if (army.hasCompanies()) {
			for (Company company : army.getCompanies()) {
				text.append(String.format("\n- %s (%d): %d soldiers, level %d, %s", company.getData().type, company.getId(),
						company.getStrength(), CompanyMethods.getLevel(company), MilitaryData.morale[company.getMorale()].toLowerCase()));
				if (company.hasLeader()) {
					text.append(String.format(", led by %s %s", company.getLeader().getData().type, company.getLeader().getName()));
				}
			}
		}
		return text.toString();
	}
}
