package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.process.io.LogWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers shared by the objective processors: counting claimed units, finding which objective
 * holds a unit or settlement, and keeping objectives in step with the empire.
 */
public class ObjectiveMethods {

	/** Drops every SettlementAI whose settlement the empire no longer owns. */
	public static void checkIfSettlementsAreControlledByAI(AI ai, Objective objective) {
		List<SettlementAI> lost = new ArrayList<>();
		for (SettlementAI s : objective.getSettlementAIs()) {
			if (EmpireMethods.getSettlement(ai.getEmpire(), s.getSettlement().getUniqueId()) == null) {
				lost.add(s);
			}
		}
		objective.getSettlementAIs().removeAll(lost);
	}

	/** Companies of the given company type (4 attack, 5 defend, 6 archer, 7 cavalry) in the armies. */
	private static int countType(Objective objective, int companyType) {
		int count = 0;
		for (Army army : objective.getArmies()) {
			for (Company c : army.getCompanies()) {
				if (c.getData().companyType == companyType) {
					count++;
				}
			}
		}
		return count;
	}

	public static int claimedArchers(Objective objective) { return countType(objective, 6); }

	public static int claimedCavalry(Objective objective) { return countType(objective, 7); }

	public static int claimedMeleeAttack(Objective objective) { return countType(objective, 4); }

	public static int claimedMeleeDefend(Objective objective) { return countType(objective, 5); }

	/** Companies with the Skirmisher ability. */
	public static int claimedMeleeSkirmish(Objective objective) {
		int count = 0;
		for (Army army : objective.getArmies()) {
			for (Company c : army.getCompanies()) {
				if (CompanyMethods.hasAbility(c, "Skirmisher")) {
					count++;
				}
			}
		}
		return count;
	}

	/** Scout companies (type 2 or the Scout ability). */
	public static int claimedScouts(Objective objective) {
		int count = 0;
		for (Army army : objective.getArmies()) {
			for (Company c : army.getCompanies()) {
				if (c.getData().companyType == 2 || CompanyMethods.hasAbility(c, "Scout")) {
					count++;
				}
			}
		}
		return count;
	}

	/** All companies in the objective's armies. */
	public static int claimedCompanies(Objective objective) {
		int count = 0;
		for (Army army : objective.getArmies()) {
			count += army.getCompanies().size();
		}
		return count;
	}

	/** Military (non-settler) companies escorting the settlers. */
	public static int claimedEscorts(ObjectiveSettle objective) {
		int count = 0;
		for (Army army : objective.getArmies()) {
			for (Company c : army.getCompanies()) {
				if (c.getData().companyType != 0 && c.getData().companyType != 1 && !CompanyMethods.hasAbility(c, "Settler")) {
					count++;
				}
			}
		}
		return count;
	}

	/** Squadrons in the objective's fleets. */
	public static int claimedSquadrons(Objective objective) {
		int count = 0;
		for (Fleet fleet : objective.getFleets()) {
			count += fleet.getSquadrons().size();
		}
		return count;
	}

	/** The first naval fleet objective, or null. */
	public static ObjectiveFleetNaval getObjectiveFleetNaval(AI ai) {
		for (Objective o : ai.getObjectives()) {
			if (o instanceof ObjectiveFleetNaval) {
				return (ObjectiveFleetNaval) o;
			}
		}
		return null;
	}

	/** The first fleet patrol objective, or null. */
	public static ObjectiveFleetPatrol getObjectiveFleetPatrol(AI ai) {
		for (Objective o : ai.getObjectives()) {
			if (o instanceof ObjectiveFleetPatrol) {
				return (ObjectiveFleetPatrol) o;
			}
		}
		return null;
	}

	/** True if an objective holds the army or it is a governor's garrison. */
	public static boolean isArmyClaimed(AI ai, Army army) {
		for (SettlementAI s : ai.getGovernors()) {
			if (s.getGarrison() == army) {
				return true;
			}
		}
		return isScoutClaimed(ai, army);
	}

	/** True if some objective holds the fleet. */
	public static boolean isFleetClaimed(AI ai, Fleet fleet) {
		for (Objective o : ai.getObjectives()) {
			if (o.getFleets().contains(fleet)) {
				return true;
			}
		}
		return false;
	}

	/** True if the naval fleet objective holds the fleet. */
	public static boolean isNavalFleet(AI ai, Fleet fleet) {
		for (Objective o : ai.getObjectives()) {
			if (o instanceof ObjectiveFleetNaval && o.getFleets().contains(fleet)) {
				return true;
			}
		}
		return false;
	}

	/** True if the fleet patrol objective holds the fleet. */
	public static boolean isPatrolFleet(AI ai, Fleet fleet) {
		for (Objective o : ai.getObjectives()) {
			if (o instanceof ObjectiveFleetPatrol && o.getFleets().contains(fleet)) {
				return true;
			}
		}
		return false;
	}

	/** True if some objective holds the (scout) army. */
	public static boolean isScoutClaimed(AI ai, Army army) {
		for (Objective o : ai.getObjectives()) {
			if (o.getArmies().contains(army)) {
				return true;
			}
		}
		return false;
	}

	/** True if an objective builds companies at the settlement. */
	public static boolean isSettlementClaimedCompany(AI ai, SettlementAI settlementAI) {
		for (Objective o : ai.getObjectives()) {
			if (!isSquadronObjective(o) && o.getSettlementAIs().contains(settlementAI)) {
				return true;
			}
		}
		return false;
	}

	/** True if an objective builds squadrons at the settlement. */
	public static boolean isSettlementClaimedSquadron(AI ai, SettlementAI settlementAI) {
		for (Objective o : ai.getObjectives()) {
			if (isSquadronObjective(o) && o.getSettlementAIs().contains(settlementAI)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSquadronObjective(Objective o) {
		return o instanceof ObjectiveStandingFleet || o instanceof ObjectiveLiftBlockade || o instanceof ObjectiveFleetNaval
				|| o instanceof ObjectiveFleetPatrol || o instanceof ObjectiveBlockade;
	}

	/**
	 * Hands the objective's armies to the closest army reserve on the staging level, or, when
	 * there is none, to a new reserve at the closest major settlement (or the staging point), which is returned for the
	 * caller to queue. The source objective is emptied and completed.
	 */
	public static ObjectiveArmyReserve mergeWithClosestArmyReserve(AI ai, World world, Objective objective) {
		ObjectiveArmyReserve closest = null;
		int best = Integer.MAX_VALUE;
		for (Objective o : ai.getObjectives()) {
			if (o instanceof ObjectiveArmyReserve && o != objective && o.getStagingLevel() == objective.getStagingLevel()) {
				int range = MapMethods.calculateRange(o.getStagingSector(), objective.getStagingSector());
				if (range < best) {
					best = range;
					closest = (ObjectiveArmyReserve) o;
				}
			}
		}
		ObjectiveArmyReserve created = null;
		if (closest == null && !objective.getArmies().isEmpty()) {
			// The new reserve gathers at the closest major settlement on the level, if any.
			Sector staging = objective.getStagingSector();
			for (SettlementAI s : ai.getGovernors()) {
				int range = MapMethods.calculateRange(s.getSettlement().getSector(), objective.getStagingSector());
				if (s.isMilitaryCapacity() && s.getSettlement().getLevel() == objective.getStagingLevel() && range < best) {
					best = range;
					staging = s.getSettlement().getSector();
				}
			}
			created = new ObjectiveArmyReserve(8, ai.getNewObjectiveId(), staging, objective.getStagingLevel());
			closest = created;
		}
		if (closest != null) {
			for (Army army : objective.getArmies()) {
				if (!closest.getArmies().contains(army)) {
					closest.getArmies().add(army);
				}
			}
			LogWriter.outputAI(ai.getEmpire(), String.format("Objective (%d): %d armies merged with army reserve (%d) at sector %s level %d.",
					objective.getId(), objective.getArmies().size(), closest.getId(), closest.getStagingSector(), closest.getStagingLevel()));
		}
		objective.getArmies().clear();
		objective.setCompleted(true);
		return created;
	}

	/** Removes the settlement with that unique id from every objective. */
	public static void retrieveSettlementFromObjective(World world, AI ai, int settlementUniqueId) {
		for (Objective o : ai.getObjectives()) {
			List<SettlementAI> remove = new ArrayList<>();
			for (SettlementAI s : o.getSettlementAIs()) {
				if (s.getSettlement().getUniqueId() == settlementUniqueId) {
					remove.add(s);
				}
			}
			o.getSettlementAIs().removeAll(remove);
		}
	}

	/**
	 * After the turn's update: removes destroyed or empty armies and fleets from every objective,
	 * lost settlements, and garrisons that no longer exist.
	 */
	public static void updateObjectives(List<AI> aiEmpires) {
		for (AI ai : aiEmpires) {
			List<Army> armies = ai.getEmpire().getArmies();
			List<Fleet> fleets = ai.getEmpire().getFleets();
			for (Objective o : ai.getObjectives()) {
				List<Army> goneArmies = new ArrayList<>();
				for (Army a : o.getArmies()) {
					if (!containsSame(armies, a) || !a.hasCompanies()) {
						goneArmies.add(a);
					}
				}
				o.getArmies().removeAll(goneArmies);
				List<Fleet> goneFleets = new ArrayList<>();
				for (Fleet f : o.getFleets()) {
					if (!containsSame(fleets, f) || !f.hasSquadrons()) {
						goneFleets.add(f);
					}
				}
				o.getFleets().removeAll(goneFleets);
				checkIfSettlementsAreControlledByAI(ai, o);
			}
			for (SettlementAI s : ai.getGovernors()) {
				if (s.getGarrison() != null && (!containsSame(armies, s.getGarrison()) || !s.getGarrison().hasCompanies())) {
					s.setGarrison(null);
				}
			}
		}
	}

	/** Identity membership test (armies and fleets use identity). */
	private static boolean containsSame(List<?> list, Object item) {
		if (list == null) {
			return false;
		}
		for (Object o : list) {
			if (o == item) {
				return true;
			}
		}
		return false;
	}
}
