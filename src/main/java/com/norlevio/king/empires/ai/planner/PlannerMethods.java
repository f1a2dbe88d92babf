package com.norlevio.king.empires.ai.planner;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.ai.InfluenceNode;
import com.norlevio.king.empires.ai.Request;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.ai.advisors.FinancialMethods;
import com.norlevio.king.empires.ai.advisors.MilitaryMethods;
import com.norlevio.king.empires.ai.objective.Objective;
import com.norlevio.king.empires.ai.objective.ObjectiveArmyReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveArmyReserveMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveBlockade;
import com.norlevio.king.empires.ai.objective.ObjectiveBuildReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveBuildRoad;
import com.norlevio.king.empires.ai.objective.ObjectiveConquest;
import com.norlevio.king.empires.ai.objective.ObjectiveDefend;
import com.norlevio.king.empires.ai.objective.ObjectiveDisbandArmyReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveFleetNaval;
import com.norlevio.king.empires.ai.objective.ObjectiveFleetNavalMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveGarrison;
import com.norlevio.king.empires.ai.objective.ObjectiveLiftBlockade;
import com.norlevio.king.empires.ai.objective.ObjectiveMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveRaid;
import com.norlevio.king.empires.ai.objective.ObjectiveSendScout;
import com.norlevio.king.empires.ai.objective.ObjectiveSettle;
import com.norlevio.king.empires.ai.objective.ObjectiveStandingArmy;
import com.norlevio.king.empires.ai.objective.ObjectiveStandingFleet;
import com.norlevio.king.empires.ai.objective.ObjectiveStandingFleetMethods;
import com.norlevio.king.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.king.empires.ai.pathfinder.PathfinderFleet;
import com.norlevio.king.empires.ai.scout.Landmass;
import com.norlevio.king.empires.ai.scout.ScoutAIMethods;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Planner alternatives, one static method per alternative. Each receives the alternative's entry,
 * whose key indexes Planner.plannerTypes and whose value is its score. A method either declares an
 * objective or task and lowers the score (by 30, by a request-weighted amount, or to 0.0), or sets
 * the score to 0.0 and logs why. Settlements handed to an objective are removed from the lists
 * passed in, so those lists no longer offer them.
 */
public class PlannerMethods {
	// -------------------------------------------------------------------------// attackNeutral

	public static void case_attackNeutral(Map.Entry<Integer, Double> value, World world, Data data, AI ai,
			List<SettlementAI> unassigned, List<SettlementAI> major, List<SettlementAI> settlements) {
		// Find the first neutral nest attack request
		Request request = null;
		// Takes the first request with code 12; the break stops there, while
		// case_conquerSettlement keeps the last match. Precondition: such a request exists, since
		// request is read below without a null check.
		for (Request req : ai.getRequests())
			if (req.getRequest() == 12) {
				request = req;
				break;
			}

		// Identify the level preferred by the race
		int homeLevel;
		int race = ai.getEmpire().getRace().race;
		// The listed race values get home level 0 and all others level 1. case_conquerSettlement
		// repeats this mapping, so change both together.
		if (race == WorldData.RACE_ENDE || race == WorldData.RACE_KRANT || race == WorldData.RACE_GREENSKIN || race == WorldData.RACE_DWARF)
			homeLevel = 0;
		else
			homeLevel = 1;

		// Locate suitable army reserve objectives
		List<Objective> armyReserves = new ArrayList<Objective>();
		// Reserve with the most free companies
		ObjectiveArmyReserve preferredReserve = null;
		// preferredReserveStrength is the company count of preferredReserve. A later reserve
		// replaces it only with strictly more companies, so ties keep the earlier one.
		int preferredReserveStrength = 0;
		// Portal used by the first reserve found that needs one
		Portal nearestPortal = null;
		// freeTroops sums companies over every qualifying reserve, disband reserves included,
		// while only an ObjectiveArmyReserve can become preferredReserve.
		int freeTroops = 0;

		LogWriter.outputAI(ai.getEmpire(),
				String.format("<i>... Searching for free troops in the army reserve for "
						+ "attacking a neutral nest.</i>"));
		// A reserve qualifies in one of two ways. Either the target is on the home level and
		// shares the reserve's landmass, or the target is off the home level and the reserve
		// stages on the home level with a portal to it. A reserve on a non-home level never
		// qualifies for an off-level target.
		for (Objective objective : ai.getObjectives()) {
			// Create a list of army reserves for use later on
			if ((objective instanceof ObjectiveArmyReserve
					|| objective instanceof ObjectiveDisbandArmyReserve)
					&& request.getTargetLevel() == homeLevel && ScoutAIMethods.isSectorsOnSameLandmass(world, data,
							ai, request.getTargetSector(), request.getTargetLevel(),
							objective.getStagingSector(), objective.getStagingLevel())) {
				// Found valid army reserve which is on the same landmass as the
				// target

				int objectiveStrength = 0;
				// How many free troops are in the army reserve?
				for (Army army : objective.getArmies()) {
					freeTroops += ArmyMethods.getCompanyCount(army);
					objectiveStrength += ArmyMethods.getCompanyCount(army);
				}

				// An empty reserve cannot become the first pick, and the replacement branch needs
				// a pick already set, so preferredReserve stays null until a reserve with at least
				// one company is seen.
				if ((objective instanceof ObjectiveArmyReserve) && preferredReserve == null
						&& objectiveStrength > 0) {
					// First army reserve found with free troops
					preferredReserve = (ObjectiveArmyReserve) objective;
					preferredReserveStrength = objectiveStrength;
				} else if ((objective instanceof ObjectiveArmyReserve) && preferredReserve != null
						&& objectiveStrength > preferredReserveStrength) {
					// Found a stronger reserve than the one saved
					preferredReserve = (ObjectiveArmyReserve) objective;
					preferredReserveStrength = objectiveStrength;
				}

				LogWriter.outputAI(ai.getEmpire(),
						String.format("<i>Army reserve with %d free companies located in "
								+ "preferred level.</i>", objectiveStrength));

				armyReserves.add(objective);
			} else if ((objective instanceof ObjectiveArmyReserve
					|| objective instanceof ObjectiveDisbandArmyReserve)
					&& request.getTargetLevel() != homeLevel && objective.getStagingLevel() == homeLevel
					&& ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
							objective.getStagingSector(), objective.getStagingLevel(),
							request.getTargetSector(), request.getTargetLevel()) != null) {
				// Found valid army reserve which can reach the target using a
				// portal

				int objectiveStrength = 0;
				// How many free troops are in the army reserve?
				for (Army army : objective.getArmies()) {
					freeTroops += ArmyMethods.getCompanyCount(army);
					objectiveStrength += ArmyMethods.getCompanyCount(army);
				}

				if ((objective instanceof ObjectiveArmyReserve) && preferredReserve == null
						&& objectiveStrength > 0) {
					// First army reserve found with free troops
					preferredReserve = (ObjectiveArmyReserve) objective;
					preferredReserveStrength = objectiveStrength;

					nearestPortal = ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
							preferredReserve.getStagingSector(), preferredReserve.getStagingLevel(),
							request.getTargetSector(), request.getTargetLevel());
				} else if ((objective instanceof ObjectiveArmyReserve) && preferredReserve != null
						&& objectiveStrength > preferredReserveStrength) {
					// Found a stronger reserve than the one saved
					preferredReserve = (ObjectiveArmyReserve) objective;
					preferredReserveStrength = objectiveStrength;
				}

				armyReserves.add(objective);

				LogWriter.outputAI(ai.getEmpire(), String.format(
						"<i>Army reserve with %d free companies located in " + "non-preferred level.</i>",
						objectiveStrength));
			}
		}

		// Needs at least 5 companies across all qualifying reserves (the settlement conquest needs
		// 10). Otherwise the settlement-based fallback below runs.
		if (preferredReserve != null && freeTroops >= 5) {
			// Step 1: Calculate the number of companies of each type needed for
			// the objective based on available free troops in the reserves

			int freeMeleeAttack = ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(
					armyReserves, 4);
			int freeMeleeDefend = ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(
					armyReserves, 5);
			int freeCavalry = ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(
					armyReserves, 7);
			int freeArchers = ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(
					armyReserves, 6);

			// At most one cavalry company is planned. freeCavalry drops by one so the later log
			// shows what remains.
			int cavalry = 0;
			if (freeCavalry > 0) {
				freeCavalry -= 1;
				cavalry += 1;
			}

			// If no archers are free, the count is whatever freeArchers holds; otherwise exactly
			// one archer company.
			int wantedArchers = 0;
			if (1 > freeArchers) {
				wantedArchers = freeArchers;
				freeArchers -= wantedArchers;
			} else {
				wantedArchers = 1;
			}

			// Melee attack fills the rest of a six-company force. Example: one cavalry and one
			// archer leave 4. With only 2 free attack companies, wantedAttack becomes 2.
			int wantedAttack = (6 - cavalry - wantedArchers);
			if (freeMeleeAttack < wantedAttack) {
				wantedAttack = freeMeleeAttack;
				freeMeleeAttack -= wantedAttack;
			}

			// Melee defend takes the slots still open out of six, capped by what is free.
			// Continuing the example: 6 - 1 - 1 - 2 = 2.
			int wantedSkirmish = 6 - cavalry - wantedArchers - wantedAttack;
			if (freeMeleeDefend <= wantedSkirmish)
				wantedSkirmish = freeMeleeDefend;
			freeMeleeDefend -= wantedSkirmish;

			while ((freeMeleeAttack > 0 || freeMeleeDefend > 0 || freeCavalry > 0)
					&& ((6) < (cavalry + wantedSkirmish + wantedArchers + wantedAttack)))
				if (freeMeleeAttack > 0) {
					wantedAttack += 1;
					freeMeleeAttack -= 1;
				} else if (freeMeleeDefend > 0) {
					wantedSkirmish += 1;
					freeMeleeDefend -= 1;
				} else if (freeCavalry > 0) {
					cavalry += 1;
					freeCavalry -= 1;
				}

			// Step 2: Claim the companies from the army reserve
			List<Army> armies = new ArrayList<Army>();
			// The counts above cover every reserve in armyReserves, but the claim is made at the
			// preferred reserve's staging point. The objective records the wanted counts, not what
			// was claimed.
			ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(ai, world, data, armies,
					preferredReserve.getStagingSector(), preferredReserve.getStagingLevel(), cavalry,
					wantedAttack, wantedSkirmish, wantedArchers);
			// Step 3: Declare the objective
			ObjectiveConquest objective = new ObjectiveConquest(5,
					ai.getNewObjectiveId(), preferredReserve.getStagingSector(),
					preferredReserve.getStagingLevel(), 0,
					request.getTargetSector(), request.getTargetLevel(), wantedArchers, cavalry,
					wantedAttack, wantedSkirmish, 0);

			// Set the armies
			objective.setArmies(armies);
			// Set the objective as ready
			objective.setStatus(1);
			// Add the objective
			ai.getObjectives().add(objective);

			// A declared conquest sets the score to 0.0 instead of subtracting from it.
			value.setValue(0.0);
			LogWriter.outputAI(
					ai.getEmpire(),
					String.format("Selected alternative: %s, new value: %.2f "
							+ "- target is a neutral nest on sector %s level %d.",
							Planner.plannerTypes[value.getKey()], value.getValue(),
							request.getTargetSector(), request.getTargetLevel()));
			LogWriter.outputAI(ai.getEmpire(), String.format(
					"--> %d settlement/-s claimed by the objective.",
					objective.getSettlementAIs().size()));
			if (ObjectiveMethods.claimedCompanies(objective) > 0) {
				LogWriter.outputAI(
						ai.getEmpire(),
						String.format("--> %d companies was taken from the army reserve.",
								ObjectiveMethods.claimedCompanies(objective)));
				LogWriter
						.outputAI(
								ai.getEmpire(),
								String.format(
										"--> Wanted list - cavalry: %d/%d, archers: %d/%d, meleeAttack: %d/%d, "
												+ "meleeDefend: %d/%d",
										cavalry, freeCavalry, wantedArchers, freeArchers, wantedAttack,
										freeMeleeAttack, wantedSkirmish, freeMeleeDefend));
			}

			// Portal data is attached only when the reserve search recorded a portal, which
			// happens only for a target off the home level.
			if (nearestPortal != null) {
				objective.setPortalSector(nearestPortal.getPortalSector());
				objective.setPortalLevel(nearestPortal.getPortalLevel());
				LogWriter.outputAI(ai.getEmpire(),
						String.format("--> Portal data has been set to sector %s level %d.",
								objective.getPortalSector(), objective.getPortalLevel()));
			}
		} else {
			// Did not have a army reserve that suited the purpose

			// Settlements: Staging points
			List<SettlementAI> preferredSettlements = new ArrayList<SettlementAI>();

			// preferredSettlement is the unassigned settlement closest to the target on the
			// target's landmass. Portal-linked settlements feed only preferredSettlements and
			// portal, never preferredSettlement.
			SettlementAI preferredSettlement = null;
			Portal portal = null;

			// Step 1: Search for settlements within the same landmass as
			// the request and the attack site
			for (SettlementAI settlement : unassigned)
				if (request.getTargetLevel() == homeLevel && ScoutAIMethods.isSectorsOnSameLandmass(world,
						data, ai, request.getTargetSector(), request.getTargetLevel(),
						settlement.getSettlement().getSector(), settlement.getSettlement().getLevel())) {
					// Save the major settlements for later use
					if (major.contains(settlement))
						preferredSettlements.add(settlement);

					// Save the settlement closest to the attack site
					if (preferredSettlement == null)
						preferredSettlement = settlement;

					// The first candidate compares against itself and stays; later ones replace it
					// only when strictly closer.
					if (MapMethods.calculateRange(request.getTargetSector(),
							settlement.getSettlement().getSector()) < MapMethods.calculateRange(
							request.getTargetSector(), preferredSettlement.getSettlement().getSector()))
						preferredSettlement = settlement;
				} else if (request.getTargetLevel() != homeLevel
						&& settlement.getSettlement().getLevel() == homeLevel
						&& ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
								settlement.getSettlement().getSector(), settlement.getSettlement()
										.getLevel(), request.getTargetSector(),
								request.getTargetLevel()) != null) {
					// Save the major settlements for later use
					if (major.contains(settlement))
						preferredSettlements.add(settlement);

					// Save only the first portal near its settlement
					if (portal == null)
						portal = ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
								settlement.getSettlement().getSector(), settlement.getSettlement()
										.getLevel(), request.getTargetSector(),
								request.getTargetLevel());
				}

			// Step 2: Get the largest city from the preferred settlements
			SettlementAI largest = null;
			// This is the largest total population among the major candidates; ties keep the
			// earlier one.
			for (SettlementAI settlement : preferredSettlements)
				if (largest == null
						|| SettlementMethods.getTotalPopulation(settlement.getSettlement()) > SettlementMethods
								.getTotalPopulation(largest.getSettlement()))
					largest = settlement;

			// Failsafe step, if the preferred settlement is not
			// identified; use the largest settlement as a work-around
			if (preferredSettlement == null)
				preferredSettlement = largest;

			// Without a major candidate no objective is declared, even when preferredSettlement
			// was found.
			if (largest != null) {
				preferredSettlements.remove(largest);
				// Step 3: Find the nearest other settlement within range 10 of
				// the largest one
				SettlementAI second = null;
				for (SettlementAI settlement : preferredSettlements) {
					// && binds tighter than ||. The first pick for second must lie within range 10
					// (strictly) of the largest settlement. Later picks only need to be closer
					// than the current second, which keeps them under 10 as well.
					if (second == null
							&& MapMethods.calculateRange(largest.getSettlement().getSector(),
									settlement.getSettlement().getSector()) < 10
							|| second != null
							&& MapMethods.calculateRange(largest.getSettlement().getSector(),
									settlement.getSettlement().getSector()) < MapMethods
									.calculateRange(largest.getSettlement().getSector(), second.getSettlement()
											.getSector()))
						second = settlement;
				}

				// Identify number of archer and cavalry units available
				int cavalry = ai.getMilitaryAdvisor().getCavalryId() > 0 ? 1 : 0;
				// Cavalry and archers are one company each, but only when the military advisor's
				// id for that type is above 0.
				int archers = ai.getMilitaryAdvisor().getArchersId() > 0 ? 1 : 0;

				// Example: one cavalry and one archer give 6 - 1 - 1 = 4 attack companies. A
				// target off the home level adds one, giving 5.
				int wantedAttack = (6 - cavalry - archers);
				if (homeLevel != request.getTargetLevel()) {
					// If we are using portals
					wantedAttack += 1;
				}
				// The extra race 3 archer comes after wantedAttack is fixed, so it enlarges the
				// force instead of replacing an attacker.
				if (ai.getMilitaryAdvisor().getArchersId() > 0 && race == WorldData.RACE_ELF)
					archers += 1;

				// Step 4: Declare the objective
				List<Army> armies = new ArrayList<Army>();
				// Companies are claimed at the closest settlement, which may differ from the
				// largest one that supports the objective below.
				ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(ai, world, data, armies,
						preferredSettlement.getSettlement().getSector(), preferredSettlement
								.getSettlement().getLevel(), cavalry, wantedAttack, 0, archers);

				ObjectiveConquest objective = new ObjectiveConquest(5,
						ai.getNewObjectiveId(), preferredSettlement.getSettlement().getSector(),
						preferredSettlement.getSettlement().getLevel(), 0,
						request.getTargetSector(), request.getTargetLevel(), archers, cavalry,
						wantedAttack, 0, 0);

				objective.setArmies(armies);
				// Set the objective as ready if the claimed companies are
				// enough, otherwise add support from settlement(s)
				if (archers <= ObjectiveMethods.claimedArchers(objective)
						&& cavalry <= ObjectiveMethods.claimedCavalry(objective)
						&& wantedAttack <= ObjectiveMethods.claimedMeleeAttack(objective)
						&& ObjectiveMethods.claimedMeleeDefend(objective) >= 0)
					objective.setStatus(1);
				else {
					// Add the support by the settlement(s)
					List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
					// Only the largest settlement and at most one neighbour within range 10
					// support the objective.
					objectiveSettlements.add(largest);
					if (second != null)
						objectiveSettlements.add(second);
					objective.setSettlementAIs(objectiveSettlements);
					// Remove the claimed settlement
					unassigned.remove(largest);
					major.remove(largest);
				}

				// Add the objective
				ai.getObjectives().add(objective);

				value.setValue(0.0);
				LogWriter.outputAI(
						ai.getEmpire(),
						String.format("Selected alternative: %s, new value: %.2f "
								+ "- target is a neutral nest on sector %s level %d.",
								Planner.plannerTypes[value.getKey()], value.getValue(),
								request.getTargetSector(), request.getTargetLevel()));
				LogWriter.outputAI(ai.getEmpire(), String.format(
						"--> %d settlement/-s claimed by the objective.",
						objective.getSettlementAIs().size()));
				if (ObjectiveMethods.claimedCompanies(objective) > 0)
					LogWriter.outputAI(
							ai.getEmpire(),
							String.format("--> %d companies was taken from the army reserve.",
									ObjectiveMethods.claimedCompanies(objective)));
				if (portal != null) {
					objective.setPortalSector(portal.getPortalSector());
					objective.setPortalLevel(portal.getPortalLevel());
					LogWriter.outputAI(ai.getEmpire(),
							String.format("--> Portal data has been set to sector %s level %d.",
									objective.getPortalSector(), objective.getPortalLevel()));
				}
			} else {
				value.setValue(0.0);
				LogWriter
						.outputAI(
								ai.getEmpire(),
								String.format(
										"Alternative: %s - Could not be selected! "
												+ "No major settlement could be found, New value: %.2f",
										Planner.plannerTypes[value.getKey()], value.getValue()));
			}
		}

	}

	// -------------------------------------------------------------------------// blockade

	public static void case_blockade(Map.Entry<Integer, Double> value, World world, Data data, AI ai) {
		// Ocean containing the blockade target
		Landmass ocean = null;

		// Locate the blockade request with the highest priority
		Request request = null;
		// Takes the highest-priority request with code 17; on equal priority the earlier one
		// stays. Precondition: such a request exists, since the ocean search reads it without a
		// null check.
		for (Request req : ai.getRequests())
			if (req.getRequest() == 17)
				if (request == null || req.getPriority() > request.getPriority())
					request = req;

		// Find naval objective
		ObjectiveFleetNaval naval = ObjectiveMethods.getObjectiveFleetNaval(ai);

		// Find the ocean in which the settlement to blockade is located
		for (Landmass currentOcean : ai.getScout().getOceans())
			if (ScoutAIMethods.isSectorsOnSameOcean(world, data, ai, currentOcean.getSector(),
					currentOcean.getLevel(), request.getTargetSector(), request.getTargetLevel())) {
				// The first ocean containing the target is used; the break keeps later oceans in
				// the scout's list from overriding it.
				ocean = currentOcean;
				break;
			}

		if (ocean != null && naval != null) {
			// Find the blockade requirement
			int blockadeRequirement = SettlementMethods.calculateBlockadeRequirement(world,
					((Location) ((Map) world.getMaps().get(request.getTargetLevel()))
							.get(request.getTargetSector())).getSettlement());

			// The target settlement's blockade requirement is the warship amount requested from
			// the naval objective, and the claimed fleets are collected into fleets.
			ArrayList<Fleet> fleets = new ArrayList<Fleet>();
			ObjectiveFleetNavalMethods.claimWarships(ai, world, data, naval, fleets, ocean.getSector(),
					ocean.getLevel(), blockadeRequirement);

			// Declare the objective
			ObjectiveBlockade objective = new ObjectiveBlockade(16,
					ai.getNewObjectiveId(), ocean.getSector(), ocean.getLevel(),
					request.getTargetSector());

			// Stage from the naval objective
			if (naval != null) {
				// The objective's own sector is the ocean, while staging moves to the naval
				// objective's staging point.
				objective.setStagingSector(naval.getStagingSector());
				objective.setStagingLevel(naval.getStagingLevel());
			}
			// Add fleets to the objective
			objective.setFleets(fleets);
			// Add the objective
			ai.getObjectives().add(objective);

			value.setValue(0.0);
			LogWriter.outputAI(
					ai.getEmpire(),
					String.format(
							"Selected alternative: %s, new value: %.2f - target is a %s controlled "
									+ "by empire %d",
							Planner.plannerTypes[value.getKey()],
							value.getValue(),
							((Location) ((Map) world.getMaps().get(request.getTargetLevel())).get(
									request.getTargetSector())).getSettlement().getType(),
							((Location) ((Map) world.getMaps().get(request.getTargetLevel())).get(
									request.getTargetSector())).getSettlement().getEmpireId()));

			if (ObjectiveMethods.claimedSquadrons(objective) > 0)
				LogWriter.outputAI(
						ai.getEmpire(),
						String.format("--> %d squadrons was taken from the fleet reserve.",
								ObjectiveMethods.claimedSquadrons(objective)));
		} else {
			if (ocean == null) {
				value.setValue(0.0);
				LogWriter.outputAI(ai.getEmpire(), String
						.format("Alternative: %s - Could not be selected (found no ocean)! "
								+ "New value: %.2f", Planner.plannerTypes[value.getKey()],
								value.getValue()));
			} else {
				value.setValue(0.0);
				LogWriter.outputAI(ai.getEmpire(), String
						.format("Alternative: %s - Could not be selected (found no naval)! New value: "
								+ "%.2f", Planner.plannerTypes[value.getKey()], value.getValue()));
			}
		}
	}

	// -------------------------------------------------------------------------// buildArmyReserve

	public static void case_buildArmyReserve(Map.Entry<Integer, Double> value, World world, Data data,
			AI ai, List<SettlementAI> unassigned, List<SettlementAI> major,
			List<SettlementAI> settlements) {

		// Settlement AI to be assigned to the objective
		SettlementAI assignedSettlement = null;

		// Prefer the most populous settlement that has an army reserve
		for (SettlementAI settlement : major)
			if (assignedSettlement == null
					|| (MilitaryMethods.hasObjectiveArmyReserve(ai, settlement.getSettlement()
							.getSector(), settlement.getSettlement().getLevel()) && SettlementMethods
							.getTotalPopulation(settlement.getSettlement()) > SettlementMethods
							.getTotalPopulation(assignedSettlement.getSettlement())))
				assignedSettlement = settlement;

		// assignedSettlement is the first settlement of major, whether or not it has an army
		// reserve. A later one replaces it only if it has a reserve and strictly more total
		// population. An empty major leaves it null and the alternative fails.
		if (assignedSettlement != null) {
			// Highest wages of a Footmen company
			int highestWages = 0;
			for (CompanyData company : ai.getEmpire().getMemory().getCompanyData())
				if (company.wages > highestWages && company.abilities.contains("Footmen"))
					highestWages = company.wages;

			// Determine the number of companies the wages allow
			int numberOfCompanies = (int) (ai.getPersonality().getValueMaxMilitaryWagesFactor() * ai
					.getFinancialAdvisor().getTaxIncome())
					- ai.getFinancialAdvisor().getTotalMilitaryWages();
			// The cast truncates the wage cap before current wages are subtracted, and the
			// division truncates toward zero. Example: factor 0.5 and tax income 1000 give 500;
			// minus 200 in wages leaves 300; at 60 per company that is 5, which the clamp below
			// cuts to 3.
			numberOfCompanies /= highestWages;

			// The result is clamped to 1..3. Above 3 becomes 3, and a spent budget (zero or
			// negative) still asks for 1.
			if (numberOfCompanies > 3)
				numberOfCompanies = 3;
			else if (numberOfCompanies <= 0)
				numberOfCompanies = 1;

			// Declare objective
			ObjectiveBuildReserve objective = new ObjectiveBuildReserve(
					8, ai.getNewObjectiveId(), assignedSettlement
							.getSettlement().getSector(), assignedSettlement.getSettlement()
							.getLevel(), numberOfCompanies, 0);

			// Add Settlement AI to the objective
			List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
			objectiveSettlements.add(assignedSettlement);
			objective.setSettlementAIs(objectiveSettlements);
			// Add the objective
			ai.getObjectives().add(objective);

			// Remove the claimed settlements
			unassigned.remove(assignedSettlement);
			major.remove(assignedSettlement);

			// Set the new value
			value.setValue(value.getValue() - 30.0);
			LogWriter.outputAI(
					ai.getEmpire(),
					String.format("Selected alternative: %s, new value: %.2f - %d companies will be "
							+ "added to the reserve", Planner.plannerTypes[value.getKey()],
							value.getValue(), numberOfCompanies));
		} else {
			value.setValue(0.0);
			LogWriter.outputAI(ai.getEmpire(),
					String.format("Alternative: %s - Could not be selected! New value: %.2f",
							Planner.plannerTypes[value.getKey()], value.getValue()));
		}
	}

	// -------------------------------------------------------------------------// buildNavalFleet

	public static void case_buildNavalFleet(Map.Entry<Integer, Double> value, World world, AI ai,
			List<SettlementAI> settlements) {
		// Ocean with enemies and the most free shipyards
		Landmass preferredOcean = null;

		// Find naval objective
		ObjectiveFleetNaval naval = null;
		// The last ObjectiveFleetNaval in the list wins. Precondition: one exists, since naval is
		// read below without a null check.
		for (Objective objective : ai.getObjectives())
			if (objective instanceof ObjectiveFleetNaval)
				naval = (ObjectiveFleetNaval) objective;

		// Free settlements on the preferred ocean
		List<SettlementAI> preferredSettlements = new ArrayList<SettlementAI>();

		// Find the ocean in which the naval bases are located
		for (SettlementAI navalBase : naval.getNavalBases()) {
			// A naval base whose ocean cannot be found is skipped.
			Landmass ocean = ScoutAIMethods.findOcean(ai, navalBase);
			if (ocean != null) {
				boolean oceanHasEnemies = false;
				if (ocean.getEnemySettlements() != null && ocean.getEnemySettlements().size() > 0)
					oceanHasEnemies = true;

				// Find the free settlements on the ocean
				List<SettlementAI> currentSettlements = new ArrayList<SettlementAI>();
				// Only settlements still in the caller's settlements list count as free, matched
				// by unique id against the ocean's list.
				for (Integer settlementId : ocean.getSettlements())
					for (SettlementAI settlement : settlements)
						if (settlementId == settlement.getSettlement().getUniqueId())
							currentSettlements.add(settlement);

				// Select the ocean with enemies that has the most free settlements
				if ((preferredOcean == null && oceanHasEnemies)
						|| (oceanHasEnemies
								&& preferredSettlements.size() < currentSettlements.size())) {
					// Only oceans with enemy settlements qualify, and among them strictly more
					// free settlements wins. An ocean reached from several bases is just evaluated
					// again with the same result.
					preferredOcean = ocean;
					preferredSettlements = currentSettlements;
				}
			}
		}

		// An enemy ocean with no free settlements fails here.
		if (preferredOcean != null && preferredSettlements.size() > 0) {
			// Number of warships on the preferred ocean
			int warshipsOnOcean = ObjectiveFleetNavalMethods.amountWarshipsOcean(ai, preferredOcean,
					naval);

			// Transport capacity on the preferred ocean
			int transportsOnOcean = ObjectiveFleetNavalMethods.amountTransportCapacityOcean(ai,
					preferredOcean, naval);

			// Number of warships and transport we want to build in the new naval objective
			int wantedMaxWarships = 0;
			int wantedMaxTransports = 0;
			// The plan depends on the warships already on the ocean. Fewer than 3 gives four
			// warships and no transports, and exactly 3 gives one of each. Above 3, transports
			// outnumbering warships gives one warship, and equal counts give nothing. Once the
			// second test fails, the third holds only on equality, so the final else is the case
			// of fewer transports than warships, which gives one transport.
			if (warshipsOnOcean >= 3) {
				if (warshipsOnOcean == 3) {
					// One warship and one transport
					wantedMaxWarships = 1;
					wantedMaxTransports = 1;
				} else if (warshipsOnOcean < transportsOnOcean) {
					// One warship
					wantedMaxWarships = 1;
					wantedMaxTransports = 0;
				} else if (transportsOnOcean >= warshipsOnOcean) {
					// Nothing more needed
					wantedMaxWarships = 0;
					wantedMaxTransports = 0;
				} else {
					// One transport
					wantedMaxWarships = 0;
					wantedMaxTransports = 1;
				}
			} else {
				// Few warships on the ocean, build four
				wantedMaxWarships = 4;
				wantedMaxTransports = 0;
			}

			// Declare objective
			ObjectiveStandingFleet objective = new ObjectiveStandingFleet(
					12, ai.getNewObjectiveId(),
					preferredOcean.getSector(), preferredOcean.getLevel(), false, wantedMaxWarships,
					wantedMaxTransports);

			// Add settlements to the objective
			objective.setSettlementAIs(preferredSettlements);

			// Add the objective
			ai.getObjectives().add(objective);

			// Remove the settlements claimed by the objective
			for (SettlementAI settlement : preferredSettlements)
				settlements.remove(settlement);

			// Set the new value
			value.setValue(value.getValue() - 30.0);
			LogWriter.outputAI(
					ai.getEmpire(),
					String.format("Selected alternative: %s (wanted: %d warships and %d transports),"
							+ " new value: %.2f", Planner.plannerTypes[value.getKey()],
							wantedMaxWarships, wantedMaxTransports, value.getValue()));
		} else {
			value.setValue(0.0);
			LogWriter
					.outputAI(
							ai.getEmpire(),
							String.format(
									"Alternative: %s - Could not be selected (found no naval base "
											+ "with free shipyards)! New value: %.2f",
									Planner.plannerTypes[value.getKey()], value.getValue()));
		}
	}

	// -------------------------------------------------------------------------// buildPatrolFleet

	public static void case_buildPatrolFleet(Map.Entry<Integer, Double> value, World world, AI ai,
			List<SettlementAI> settlements) {

		// Oceans: Preferred ocean for patrol fleet support
		Landmass preferredOcean = null;
		// Number of desired objectives to build
		int desiredObjectives = 0;

		// Find the ocean with free shipyards and the most need
		for (Landmass ocean : ai.getScout().getOceans()) {
			// Need per ocean is wanted patrol fleets minus fleets on the ocean minus those under
			// construction. The first ocean with free shipyards is taken whatever its need, and
			// later ones must beat the current need strictly.
			int fleetsUnderConstruction = ScoutAIMethods.patrolFleetUnderConstruction(ai, ocean);
			boolean freeShipyards = ObjectiveStandingFleetMethods.hasFreeShipyards(ocean,
					settlements);
			if ((preferredOcean == null && freeShipyards)
					|| (freeShipyards && ocean.getWantedPatrolFleets()
							- ScoutAIMethods.patrolFleetsOnOcean(world, ai, ocean)
							- fleetsUnderConstruction > desiredObjectives)) {
				preferredOcean = ocean;
				desiredObjectives = ocean.getWantedPatrolFleets()
						- ScoutAIMethods.patrolFleetsOnOcean(world, ai, ocean)
						- fleetsUnderConstruction;
			}
		}

		if (preferredOcean != null && desiredObjectives > 0) {
			// Add new patrol fleet objectives depending on the need
			int fleetsUnderConstruction = ScoutAIMethods.patrolFleetUnderConstruction(ai,
					preferredOcean);

			int numberOfSublevels;
			// Extra fleets scale with the gap against E, the fleets on the ocean plus those being
			// built. Wanted > 3E gives 3, > 2E gives 2, and > E gives 1. Example: wanted 7 with E
			// = 2 gives 3, since 7 > 6. With E = 0, any positive want gives 3.
			if (preferredOcean.getWantedPatrolFleets() > 3 * (fleetsUnderConstruction + ScoutAIMethods
					.patrolFleetsOnOcean(world, ai, preferredOcean))) {
				// Three extra fleets
				numberOfSublevels = 3;
			} else if (preferredOcean.getWantedPatrolFleets() > 2 * (fleetsUnderConstruction + ScoutAIMethods
					.patrolFleetsOnOcean(world, ai, preferredOcean))) {
				// Two extra fleets
				numberOfSublevels = 2;
			} else if (preferredOcean.getWantedPatrolFleets() > (fleetsUnderConstruction + ScoutAIMethods
					.patrolFleetsOnOcean(world, ai, preferredOcean))) {
				// One extra fleet
				numberOfSublevels = 1;
			} else {
				// Zero extra fleets
				numberOfSublevels = 0;
			}

			// The count is capped by the remaining need. Example: wanted 2 with E = 0 gives 3
			// above, cut to the need of 2. A positive need means wanted exceeds E, so at least one
			// fleet is planned here.
			if (desiredObjectives < numberOfSublevels)
				numberOfSublevels = desiredObjectives;

			if (numberOfSublevels > 0) {
				// Create list of possible shipyards for use
				List<SettlementAI> availableShipyards = new ArrayList<SettlementAI>();

				// Shipyards are taken in list order, only from settlements on the ocean with
				// squadron construction value above 0. Adding stops once there is one per planned
				// fleet.
				for (SettlementAI settlement : settlements)
					if (SettlementMethods.getSquadronConstructionValue(settlement.getSettlement()) > 0
							&& preferredOcean.getSettlements().contains(
									settlement.getSettlement().getUniqueId())
							&& availableShipyards.size() < numberOfSublevels)
						availableShipyards.add(settlement);

				if (availableShipyards.size() == 0) {
					value.setValue(0.0);
					LogWriter
							.outputAI(
									ai.getEmpire(),
									String
											.format(
													"Alternative: %s - Could not be selected (no free "
															+ "shipyards)! New value: %.2f",
													Planner.plannerTypes[value.getKey()],
													value.getValue()));

				} else {
					// Declare objective
					ObjectiveStandingFleet objective = new ObjectiveStandingFleet(
							11,
							ai.getNewObjectiveId(), preferredOcean.getSector(),
							preferredOcean.getLevel(), true, numberOfSublevels, 0);

					// Add settlements to the objective
					objective.setSettlementAIs(availableShipyards);

					// Add the objective
					ai.getObjectives().add(objective);

					// Remove the settlements claimed by the objective
					for (SettlementAI settlement : availableShipyards)
						settlements.remove(settlement);

					// Set the new value
					value.setValue(value.getValue() - 30.0);
					LogWriter.outputAI(ai.getEmpire(),
							String.format("Selected alternative: %s (wanted: %d patrol fleets/-s),"
									+ " new value: %.2f", Planner.plannerTypes[value.getKey()],
									desiredObjectives, value.getValue()));
				}
			}
		} else {
			value.setValue(0.0);
			LogWriter
					.outputAI(
							ai.getEmpire(),
							String.format(
									"Alternative: %s - Could not be selected (found no ocean "
											+ "with a need)! New value: %.2f",
									Planner.plannerTypes[value.getKey()], value.getValue()));
		}
	}

	// -------------------------------------------------------------------------// buildRoad

	public static void case_buildRoad(Map.Entry<Integer, Double> value, World world, Data data, AI ai,
			List<SettlementAI> unassigned, List<SettlementAI> major, List<SettlementAI> settlements) {
		// Road parameters depend on the race
		int roadDistance = 1300;
		int roadCost = 500;
		// Race 7 doubles both the road distance and the cost (2600 and 1000 instead of 1300 and
		// 500). Both values go into the objective.
		if (ai.getEmpire().getRace().race == WorldData.RACE_KRANT) {
			roadDistance = 2600;
			roadCost = 1000;
		}

		// Free engineer army near the requesting settlement
		Army engineer = null;
		boolean hasAffordLabourPool = false;
		Request request = null;
		// Find suitable engineer
		for (Request req : ai.getRequests()) {
			// Requests with code 4 are scanned in order. request ends as the first one that yields
			// an engineer, or as the last code-4 request if none does.
			if (req.getRequest() == 4) {
				request = req;
				Settlement sender = EmpireMethods.getSettlement(ai.getEmpire(), req.getSenderId());
				// Within one request, the last unclaimed engineer on the sender's landmass wins.
				for (Army army : ai.getEmpire().getArmies()) {
					if (ArmyMethods.hasAbility(army, "Engineer") && !ObjectiveMethods.isArmyClaimed(ai, army)
							&& ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai,
									sender.getSector(), sender.getLevel(), army.getSector(),
									army.getLevel()))
						engineer = army;
				}

				// Does the army reserve hold a melee defend company?
				hasAffordLabourPool = ObjectiveArmyReserveMethods.hasCompanyTypeInArmyReserve(ai,
						world, data, sender.getSector(), sender.getLevel(), 5);
				// The break keeps request, engineer and hasAffordLabourPool from the same request.
				// Without it, a later request would overwrite request and the labour flag while
				// engineer kept an army found for an earlier sender.
				if (engineer != null)
					break;
			}
		}

		// Needs a free engineer and a melee defend company in the reserve near the sender.
		// roadCost is 500 or 1000 here, so roadCost == 0 never opens this branch on its own.
		if (engineer != null && (hasAffordLabourPool | roadCost == 0)) {

			Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(), request.getSenderId());
			List<Army> armies = new ArrayList<Army>();
			ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(ai, world, data, armies,
					settlement.getSector(), settlement.getLevel(), 0, 0, roadCost, 0);
			// The engineer is added after the claim, so it sits in the objective's armies next to
			// the claimed companies.
			armies.add(engineer);
			// Declare objective to build road
			ObjectiveBuildRoad objective = new ObjectiveBuildRoad(
					10,
					ai.getNewObjectiveId(), settlement.getSector(), settlement.getLevel(),
					1, request.getTargetSector(),
					request.getTargetLevel(), roadDistance, roadCost);

			objective.setArmies(armies);
			// Add the objective
			ai.getObjectives().add(objective);

			// Set the new value
			value.setValue(value.getValue() - ai.getPersonality().getValueRequestValues(
					11) * request.getPriority());
			LogWriter.outputAI(ai.getEmpire(),
					String.format("Selected alternative: %s, new value: %.2f",
							Planner.plannerTypes[value.getKey()], value.getValue()));

			if (ObjectiveMethods.claimedCompanies(objective) > 0)
				LogWriter.outputAI(ai.getEmpire(),
						String.format("--> %d companies was taken from the army reserve.",
								ObjectiveMethods.claimedCompanies(objective)));
		} else {
			// No engineer located or no company in the army reserve

			// Most populous major settlement with a matching request
			SettlementAI settlement = null;
			Request high = null;
			// Fallback: for each major settlement, the last code-4 request whose sender shares its
			// landmass is kept. The most populous such settlement wins, and ties keep the earlier
			// one.
			for (SettlementAI search : major) {
				Request current = null;
				for (Request req : ai.getRequests()) {
					if (req.getRequest() == 4) {
						Settlement sender = EmpireMethods.getSettlement(ai.getEmpire(), req.getSenderId());
						if (ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, search.getSettlement()
								.getSector(), search.getSettlement().getLevel(), sender.getSector(),
								sender.getLevel()))
							current = req;
					}
				}

				if (current != null && (settlement == null || SettlementMethods
						.getTotalPopulation(search.getSettlement()) > SettlementMethods
						.getTotalPopulation(settlement.getSettlement()))) {
					settlement = search;
					high = current;
				}
			}

			if (high == null) {
				value.setValue(0.0);
				LogWriter.outputAI(ai.getEmpire(),
						String.format("Alternative: %s - Could not be selected! New value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			} else {
				// The road starts at the sender of the chosen request, while the claimed major
				// settlement supplies the resources.
				Settlement highSettlement = EmpireMethods.getSettlement(ai.getEmpire(), high.getSenderId());

				List<Army> armies = new ArrayList<Army>();
				List<SettlementAI> settlementAIs = new ArrayList<SettlementAI>();
				settlementAIs.add(settlement);
				Army reserve = null;
				// Find suitable engineer
				for (Army army : ai.getEmpire().getArmies()) {
					if (ArmyMethods.hasAbility(army, "Engineer") && !ObjectiveMethods.isArmyClaimed(ai, army)
							&& ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai,
									highSettlement.getSector(), highSettlement.getLevel(), army.getSector(),
									army.getLevel()))
						reserve = army;
				}
				// The objective is declared even without an engineer, and armies then stays empty.
				if (reserve != null)
					armies.add(reserve);

				// Declare objective to build road
				ObjectiveBuildRoad objective = new ObjectiveBuildRoad(
						10,
						ai.getNewObjectiveId(), highSettlement.getSector(), highSettlement.getLevel(),
						0, high.getTargetSector(),
						high.getTargetLevel(), roadDistance, roadCost);

				objective.setSettlementAIs(settlementAIs);
				objective.setArmies(armies);
				// Add the objective
				ai.getObjectives().add(objective);
				// Remove the claimed settlement
				unassigned.remove(settlement);
				major.remove(settlement);

				// Set the new value
				value.setValue(value.getValue() - ai.getPersonality().getValueRequestValues(
						11) * high.getPriority());
				LogWriter.outputAI(ai.getEmpire(),
						String.format("Selected alternative: %s, new value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));

				if (ObjectiveMethods.claimedCompanies(objective) > 0)
					LogWriter.outputAI(ai.getEmpire(),
							String.format("--> %d companies was taken from the army reserve.",
									ObjectiveMethods.claimedCompanies(objective)));

				// Only this fallback removes the request; the engineer path leaves it in
				// ai.getRequests().
				ai.getRequests().remove(high);
			}
		}
	}

	// -------------------------------------------------------------------------// buildScout

	public static void case_buildScout(Map.Entry<Integer, Double> value, AI ai,
			List<SettlementAI> unassigned, List<SettlementAI> major, List<SettlementAI> settlements) {
		// Landmass
		Landmass preferredLandmass = null;
		// Number of desired objectives to build
		int desiredObjectives = 0;

		// Find the landmass with most need
		for (Landmass landmass : ai.getScout().getLandmasses()) {
			// The first landmass is taken whatever its need, even a negative one. A later landmass
			// replaces it only with a strictly larger need (wanted scouts minus scouts present
			// minus scouts on route).
			int scoutsOnRoute = ScoutAIMethods.scoutsOnrouteToLandmass(ai, landmass);
			if ((preferredLandmass == null)
					|| (preferredLandmass != null && landmass.getWantedScouts()
							- landmass.getScoutArmies().size() - scoutsOnRoute > desiredObjectives)) {
				preferredLandmass = landmass;
				desiredObjectives = landmass.getWantedScouts() - landmass.getScoutArmies().size()
						- scoutsOnRoute;
			}
		}

		// A zero or negative need on the picked landmass fails the alternative.
		if (preferredLandmass != null && desiredObjectives > 0) {
			SettlementAI preferredSettlement = null;
			boolean onPreferredLandmass = false;

			for (SettlementAI settle : unassigned) {
				if (preferredSettlement == null) {
					preferredSettlement = settle;
					if (preferredLandmass.getSettlements().contains(settle.getSettlement().getUniqueId()))
						onPreferredLandmass = true;
				} else {
					// Prefer settlements on the landmass, then the smaller population
					if ((!onPreferredLandmass || !preferredLandmass.getSettlements().contains(
							settle.getSettlement().getUniqueId()) || SettlementMethods
							.getTotalPopulation(settle.getSettlement()) >= SettlementMethods
							.getTotalPopulation(preferredSettlement.getSettlement()))
							&& (onPreferredLandmass || SettlementMethods.getTotalPopulation(settle
									.getSettlement()) >= SettlementMethods
									.getTotalPopulation(preferredSettlement.getSettlement())))
						continue;

					// A candidate replaces the pick only with a strictly smaller total population.
					// While the pick is off the preferred landmass, any smaller settlement
					// qualifies. Once the pick is on it, only a smaller settlement also on it
					// does. So a larger settlement on the landmass never displaces a smaller one
					// off it, and onPreferredLandmass is never reset to false.
					preferredSettlement = settle;
					if (preferredLandmass.getSettlements().contains(
							settle.getSettlement().getUniqueId()))
						onPreferredLandmass = true;
				}
			}

			if (preferredSettlement == null) {
				value.setValue(0.0);
				LogWriter
						.outputAI(
								ai.getEmpire(),
								String.format(
										"Alternative: %s - Could not be selected (no free "
												+ "settlements)! New value: %.2f",
										Planner.plannerTypes[value.getKey()], value.getValue()));
			} else {
				// On the preferred landmass the settlement builds the scout itself through a task,
				// and the score drops by 30. Otherwise an objective sends one from there to the
				// landmass, and the score goes to 0.0.
				if (onPreferredLandmass) {
					// Add a build scout task
					Task task = new Task(121, null, null, preferredSettlement);
					ai.getTasks().add(task);

					// Remove the settlement claimed by the task
					unassigned.remove(preferredSettlement);
					// This settlement also leaves settlements, which most alternatives here leave
					// untouched.
					settlements.remove(preferredSettlement);
					major.remove(preferredSettlement);

					// Set the new value
					value.setValue(value.getValue() - 30.0);
					LogWriter
							.outputAI(
									ai.getEmpire(),
									String
											.format(
													"Selected alternative: %s (need: %d scout/-s, for same landmass), "
															+ "new value: %.2f", Planner.plannerTypes[value.getKey()],
													desiredObjectives, value.getValue()));
				} else {
					// Declare objective
					ObjectiveSendScout objective = new ObjectiveSendScout(
							4, ai.getNewObjectiveId(),
							preferredSettlement.getSettlement().getSector(),
							preferredSettlement.getSettlement().getLevel(), preferredLandmass.getSector(),
							preferredLandmass.getLevel());

					// Add settlements to the objective
					List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
					objectiveSettlements.add(preferredSettlement);
					objective.setSettlementAIs(objectiveSettlements);
					// Add the objective
					ai.getObjectives().add(objective);

					// Remove the settlements claimed by the objective
					unassigned.remove(preferredSettlement);
					settlements.remove(preferredSettlement);
					major.remove(preferredSettlement);

					// Set the new value
					value.setValue(0.0);
					LogWriter
							.outputAI(
									ai.getEmpire(),
									String
											.format(
													"Selected alternative: %s (need: %d scout/-s, for another landmass), "
															+ "new value: %.2f", Planner.plannerTypes[value.getKey()],
													desiredObjectives, value.getValue()));
				}
			}
		} else {
			value.setValue(0.0);
			LogWriter.outputAI(
					ai.getEmpire(),
					String.format("Alternative: %s - Could not be selected (found no landmass with a "
							+ "need)! New value: %.2f", Planner.plannerTypes[value.getKey()],
							value.getValue()));
		}
	}

	// -------------------------------------------------------------------------// conquerSettlement

	public static void case_conquerSettlement(Map.Entry<Integer, Double> value, World world, Data data,
			AI ai, List<SettlementAI> unassigned, List<SettlementAI> major,
			List<SettlementAI> settlements) {
		// Find a conquer settlement request
		Request request = null;
		// Without a break the last code-7 request wins, unlike the first-match rule in
		// case_attackNeutral. Precondition: one exists, since request is read below without a null
		// check.
		for (Request req : ai.getRequests())
			if (req.getRequest() == 7) {
				request = req;
			}

		// Staging point from the governor closest to the target on the same level
		Sector preferredSector = null;
		int preferredLevel = -1;
		// The closest governor on the target's level, strictly closer replacing, gives the staging
		// point. With no governor on that level preferredSector stays null and the reserve or
		// settlement staging point is kept.
		for (SettlementAI governor : ai.getGovernors()) {
			if (governor.getSettlement().getLevel() == request.getTargetLevel()) {
				if (preferredSector == null) {
					preferredSector = governor.getSettlement().getSector();
					preferredLevel = governor.getSettlement().getLevel();
				} else if (MapMethods.calculateRange(request.getTargetSector(), governor
						.getSettlement().getSector()) < MapMethods.calculateRange(request.getTargetSector(),
						preferredSector)) {
					preferredSector = governor.getSettlement().getSector();
					preferredLevel = governor.getSettlement().getLevel();
				}
			}
		}

		// Identify the level preferred by the race
		int homeLevel;
		int race = ai.getEmpire().getRace().race;
		if (race == WorldData.RACE_ENDE || race == WorldData.RACE_KRANT || race == WorldData.RACE_GREENSKIN || race == WorldData.RACE_DWARF)
			homeLevel = 0;
		else
			homeLevel = 1;

		// Locate suitable army reserve objectives
		List<Objective> armyReserves = new ArrayList<Objective>();
		// Reserve with the most free companies
		ObjectiveArmyReserve preferredReserve = null;
		int preferredReserveStrength = 0;
		// Portal used by the first reserve found that needs one
		Portal nearestPortal = null;
		int freeTroops = 0;

		LogWriter.outputAI(ai.getEmpire(),
				String.format("<i>... Searching for free troops for attacking " +
						"a settlement in the army reserve.</i>"));
		for (Objective objective : ai.getObjectives()) {
			// Create a list of army reserves for use later on
			if ((objective instanceof ObjectiveArmyReserve || objective instanceof ObjectiveDisbandArmyReserve) 
					&& request.getTargetLevel() == homeLevel 
					&& ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, 
							request.getTargetSector(), request.getTargetLevel(), 
							objective.getStagingSector(), objective.getStagingLevel())) {
				// Found valid army reserve which is on the same landmass as the target

				// How many free troops are in the army reserve?
				int objectiveStrength = 0;
				for (Army army : objective.getArmies()) {
					freeTroops += ArmyMethods.getCompanyCount(army);
					objectiveStrength += ArmyMethods.getCompanyCount(army);
				}

				if ((objective instanceof ObjectiveArmyReserve) && preferredReserve == null && objectiveStrength > 0) {
					// First army reserve found with free troops
					preferredReserve = (ObjectiveArmyReserve) objective;
					preferredReserveStrength = objectiveStrength;
				} else if ((objective instanceof ObjectiveArmyReserve) && preferredReserve != null 
						&& objectiveStrength > preferredReserveStrength) {
					// Found a stronger reserve than the one saved
					preferredReserve = (ObjectiveArmyReserve) objective;
					preferredReserveStrength = objectiveStrength;
				}

				LogWriter.outputAI(ai.getEmpire(),
						String.format("<i>Army reserve with %d free companies located in preferred level for attack in" +
								" preferred level.</i>", objectiveStrength));

				armyReserves.add(objective);
			} else if ((objective instanceof ObjectiveArmyReserve || objective instanceof ObjectiveDisbandArmyReserve) 
					&& request.getTargetLevel() != homeLevel
					&& objective.getStagingLevel() == homeLevel
					&& ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
							objective.getStagingSector(), objective.getStagingLevel(),
							request.getTargetSector(), request.getTargetLevel()) != null) {
				// Found valid army reserve which can reach the target using a portal

				// How many free troops are in the army reserve?
				int objectiveStrength = 0;
				for (Army army : objective.getArmies()) {
					freeTroops += ArmyMethods.getCompanyCount(army);
					objectiveStrength += ArmyMethods.getCompanyCount(army);
				}

				if ((objective instanceof ObjectiveArmyReserve) && preferredReserve == null && objectiveStrength > 0) {
					// First army reserve found with free troops
					preferredReserve = (ObjectiveArmyReserve) objective;
					preferredReserveStrength = objectiveStrength;

					nearestPortal = 
						ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
								preferredReserve.getStagingSector(), preferredReserve.getStagingLevel(),
								request.getTargetSector(), request.getTargetLevel());
				} else if ((objective instanceof ObjectiveArmyReserve) && preferredReserve != null 
						&& objectiveStrength > preferredReserveStrength) {
					// Found a stronger reserve than the one saved
					preferredReserve = (ObjectiveArmyReserve) objective;
					preferredReserveStrength = objectiveStrength;
				}

				armyReserves.add(objective);

				LogWriter.outputAI(ai.getEmpire(),
						String.format("<i>Army reserve with %d free companies located in preferred level for attack in" +
								" non-preferred level.</i>", objectiveStrength));
			}
		}

		// Needs 10 companies across the qualifying reserves, twice the neutral nest threshold.
		if (preferredReserve != null && freeTroops >= 10) {
			// Target settlement
			Settlement target = ((Location) ((Map) world.getMaps().get(request.getTargetLevel())).get(
					request.getTargetSector())).getSettlement();

			// Step 1: Calculate the number of companies of each type needed for the objective
			// based on available free troops in the reserves

			int freeMeleeAttackCompanies = 
				ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(armyReserves, 4);
			int freeMeleeDefendCompanies = 
				ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(armyReserves, 5);
			int freeCavalryCompanies = 
				ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(armyReserves, 7);
			int freeArcherCompanies  = 
				ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(armyReserves, 6);

			// At most one cavalry company, as in the neutral nest case.
			int cavalry = 0;
			if (freeCavalryCompanies > 0) {
				cavalry += 1;
				freeCavalryCompanies -= 1;
			}

			// Up to three archers: all free archers when fewer than 3 are free, else 3.
			int wantedArchers = 0;
			if (3 > freeArcherCompanies) {
				wantedArchers = freeArcherCompanies;
				freeArcherCompanies -= wantedArchers;
			} else {
				wantedArchers = 3;
			}

			// The attack size follows the target's entry in SettlementData.garrison plus 2, less
			// the cavalry company. Example: garrison 4 with one cavalry gives 5. It is cut to the
			// free count when fewer attack companies are free.
			int wantedAttack = (SettlementData.garrison[target.getTypeInt()] + 2 - cavalry);

			if (wantedAttack > freeMeleeAttackCompanies) {
				wantedAttack = freeMeleeAttackCompanies;
				freeMeleeAttackCompanies -= wantedAttack;
			}

			// The whole force is 12 companies, and defend takes what is left. Example: 1 cavalry,
			// 3 archers and 5 attack leave 3, capped by the free defend companies.
			int wantedSkirmish = 12 - cavalry - wantedArchers - wantedAttack;
			if (freeMeleeDefendCompanies <= wantedSkirmish)
				wantedSkirmish = freeMeleeDefendCompanies;
			freeMeleeDefendCompanies -= wantedSkirmish;

			while ((freeMeleeAttackCompanies > 0 || freeMeleeDefendCompanies > 0 || freeCavalryCompanies > 0)
					&& (12 < (cavalry + wantedSkirmish + wantedArchers + wantedAttack)))
				if (freeMeleeAttackCompanies > 0) {
					wantedAttack += 1;
					freeMeleeAttackCompanies -= 1;
				} else if (freeMeleeDefendCompanies > 0) {
					wantedSkirmish += 1;
					freeMeleeDefendCompanies -= 1;
				} else if (freeCavalryCompanies > 0) {
					cavalry += 1;
					freeCavalryCompanies -= 1;
				}

			// Step 2: Claim the companies from the army reserve
			List<Army> armies = new ArrayList<Army>();
			ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(ai, world, data, armies,
					preferredReserve.getStagingSector(), preferredReserve.getStagingLevel(), cavalry,
					wantedAttack, wantedSkirmish, wantedArchers);
			// Step 3: Declare the objective
			ObjectiveConquest objective = new ObjectiveConquest(5,
					ai.getNewObjectiveId(), preferredReserve.getStagingSector(),
					preferredReserve.getStagingLevel(), 0,
					request.getTargetSector(), request.getTargetLevel(), wantedArchers, cavalry,
					wantedAttack, wantedSkirmish, 0);

			// Step 4: Use the governor staging point if one was found
			if (preferredSector != null) {
				// The governor staging point overrides the reserve's after the objective is built,
				// but the companies were still claimed at the reserve's staging point.
				objective.setStagingSector(preferredSector);
				objective.setStagingLevel(preferredLevel);
			}

			// Set the armies
			objective.setArmies(armies);
			// Set the objective as ready
			objective.setStatus(1);
			// Add the objective
			ai.getObjectives().add(objective);

			value.setValue(0.0);
			LogWriter.outputAI(ai.getEmpire(),
					String.format("Selected alternative: %s, new value: %.2f "
							+ "- target is a %s controlled by empire %d",
							Planner.plannerTypes[value.getKey()], value.getValue(), 
							target.getType(), target.getEmpireId()));
			LogWriter.outputAI(ai.getEmpire(), String.format(
					"--> %d settlement/-s claimed by the objective.",
					objective.getSettlementAIs().size()));
			if (ObjectiveMethods.claimedCompanies(objective) > 0) {
				LogWriter.outputAI(ai.getEmpire(),
						String.format("--> %d companies was taken from the army reserve.",
								ObjectiveMethods.claimedCompanies(objective)));
				LogWriter
				.outputAI(
						ai.getEmpire(),
						String.format(
								"--> Wanted list - cavalry: %d/%d, archers: %d/%d, meleeAttack: %d/%d, "
								+ "meleeDefend: %d/%d",
								cavalry, freeCavalryCompanies, wantedArchers, freeArcherCompanies, wantedAttack,
								freeMeleeAttackCompanies, wantedSkirmish, freeMeleeDefendCompanies));
			}

			if (nearestPortal != null) {
				objective.setPortalSector(nearestPortal.getPortalSector());
				objective.setPortalLevel(nearestPortal.getPortalLevel());
				LogWriter.outputAI(ai.getEmpire(),
						String.format("--> Portal data has been set to sector %s level %d.",
								objective.getPortalSector(), objective.getPortalLevel()));
			}
		} else {
			// Did not have a army reserve that suited the purpose

			// Settlements: Staging points
			List<SettlementAI> preferredSettlements = new ArrayList<SettlementAI>();

			SettlementAI preferredSettlement = null;
			Portal portal = null;

			// Step 1: Search for settlements within the same landmass as
			// the request and the attack site
			for (SettlementAI settlement : unassigned) {
				if (request.getTargetLevel() == homeLevel 
						&& ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, 
								request.getTargetSector(), request.getTargetLevel(),
								settlement.getSettlement().getSector(), settlement.getSettlement().getLevel())) {
					// Save the major settlements for later use
					if (major.contains(settlement))
						preferredSettlements.add(settlement);

					// Save the settlement closest to the attack site
					if (preferredSettlement == null)
						preferredSettlement = settlement;

					if (MapMethods.calculateRange(request.getTargetSector(), 
							settlement.getSettlement().getSector()) < 
							MapMethods.calculateRange(request.getTargetSector(), 
									preferredSettlement.getSettlement().getSector()))
						preferredSettlement = settlement;
				} else if (request.getTargetLevel() != homeLevel && 
						settlement.getSettlement().getLevel() == homeLevel &&
						ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai, 
								settlement.getSettlement().getSector(), 
								settlement.getSettlement().getLevel(),
								request.getTargetSector(), request.getTargetLevel()) != null) {
					// Save the major settlements for later use
					if (major.contains(settlement))
						preferredSettlements.add(settlement);

					// Save only the first portal near its settlement
					if (portal == null)
						portal = ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai, 
								settlement.getSettlement().getSector(), 
								settlement.getSettlement().getLevel(),
								request.getTargetSector(), request.getTargetLevel());
				}
			}

			// Step 2: Get the largest city from the preferred settlements
			SettlementAI largest = null;
			for (SettlementAI settlement : preferredSettlements)
				if (largest == null
						|| SettlementMethods.getTotalPopulation(settlement.getSettlement()) > SettlementMethods
						.getTotalPopulation(largest.getSettlement()))
					largest = settlement;

			// Failsafe step, if the preferred settlement is not
			// identified; use the largest settlement as a work-around
			if (preferredSettlement == null)
				preferredSettlement = largest;

			if (largest != null) {
				preferredSettlements.remove(largest);

				// Target settlement
				Settlement target = ((Location) ((Map) world.getMaps().get(request.getTargetLevel())).get(
						request.getTargetSector())).getSettlement();

				// Combine army and settlement information to get the composition
				// of the main attack force
				int cavalry = ai.getMilitaryAdvisor().getCavalryId() > 0 ? 1 : 0;
				// Example: garrison 4 with a cavalry id gives 4 + 2 - 1 = 5 attack companies
				// before the adjustments below.
				int wantedAttack = SettlementData.garrison[target.getTypeInt()] + 2 - cavalry;
				// Skirmish units only when the empire has a bonus
				int meleeSkirmish = ai.getEmpire().getBonus() == 0 ? 0
						: PlannerData.wantedMeleeSkirmish[target.getTypeInt()];
				// 1 if the largest settlement has a large population of the race
				int largePopulation = (race == WorldData.RACE_ENDE ? SettlementMethods.getRacePopulation(largest.getSettlement(),
						5) > 2000 : (race == WorldData.RACE_KRANT ? SettlementMethods.getRacePopulation(
						largest.getSettlement(), race) > 3000
						: SettlementMethods.getRacePopulation(largest.getSettlement(), race) > 2000)) ? 1 : 0;
				// One archer company for each three attacking companies
				int wantedArchers = ai.getMilitaryAdvisor().getArchersId() > 0 ? 
						(wantedAttack + 2 + cavalry) / 3 : 0;
				// When not attacking at the home level, add attackers
				wantedAttack += homeLevel != target.getLevel() ? 2 : 0;
				// wantedArchers was computed before the portal bonus and the race 4 change, so
				// neither alters it. Example: 5 attack and 1 cavalry give (5 + 2 + 1) / 3 = 2
				// archers by integer division. A target off the home level then raises attack to
				// 7.
				int wantedSkirmish;
				if (race == WorldData.RACE_ENDE) {
					wantedAttack -= 1;
					wantedSkirmish = 3;
				} else {
					wantedSkirmish = 2;
				}
				// The extra race 3 archer is added on top of the one-per-three share.
				if (ai.getMilitaryAdvisor().getArchersId() > 0 && race == WorldData.RACE_ELF)
					wantedArchers += 1;

				// Step 3: Declare the objective
				List<Army> armies = new ArrayList<Army>();
				ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(ai, world, data, armies,
						preferredSettlement.getSettlement().getSector(), preferredSettlement
								.getSettlement().getLevel(), cavalry, wantedAttack, wantedSkirmish,
						wantedArchers);
				// largePopulation, 1 or 0, is the last argument. For race 4 it tests the race 5
				// population of the largest settlement against 2000, for race 7 its own race
				// against 3000, and otherwise its own race against 2000.
				ObjectiveConquest objective = new ObjectiveConquest(5,
						ai.getNewObjectiveId(), preferredSettlement.getSettlement().getSector(),
						preferredSettlement.getSettlement().getLevel(), 0,
						request.getTargetSector(), request.getTargetLevel(), wantedArchers, cavalry,
						wantedAttack, wantedSkirmish, largePopulation);
				objective.setMeleeSkirmish(meleeSkirmish);
				// Use the governor staging point if one was found
				if (preferredSector != null) {
					objective.setStagingSector(preferredSector);
					objective.setStagingLevel(preferredLevel);
				}
				objective.setArmies(armies);

				// Set the objective as ready if the claimed companies are
				// enough, otherwise add support from settlement(s)
				if (wantedArchers <= ObjectiveMethods.claimedArchers(objective)
						&& cavalry <= ObjectiveMethods.claimedCavalry(objective)
						&& wantedAttack <= ObjectiveMethods.claimedMeleeAttack(objective)
						&& wantedSkirmish <= ObjectiveMethods.claimedMeleeDefend(objective))
					objective.setStatus(1);
				else {
					// Add the support by the settlement(s) within range 10
					List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
					// Claims fell short, so the largest settlement supports the objective together
					// with every other major candidate within range 10 inclusive (the neutral nest
					// case uses < 10 and one settlement). All of them leave unassigned and major.
					objectiveSettlements.add(largest);
					for (SettlementAI settlement : preferredSettlements)
						if (MapMethods.calculateRange(largest.getSettlement().getSector(), settlement
								.getSettlement().getSector()) <= 10)
							objectiveSettlements.add(settlement);
					objective.setSettlementAIs(objectiveSettlements);
					// Remove the claimed settlements
					for (SettlementAI settlement : objectiveSettlements) {
						unassigned.remove(settlement);
						major.remove(settlement);
					}
				}

				// Add the objective
				ai.getObjectives().add(objective);

				value.setValue(0.0);
				LogWriter.outputAI(ai.getEmpire(),
						String.format("Selected alternative: %s, new value: %.2f "
								+ "- target is a %s controlled by empire %d",
								Planner.plannerTypes[value.getKey()], value.getValue(), 
								target.getType(), target.getEmpireId()));
				LogWriter.outputAI(ai.getEmpire(), String.format(
						"--> %d settlement/-s claimed by the objective.",
						objective.getSettlementAIs().size()));
				if (ObjectiveMethods.claimedCompanies(objective) > 0)
					LogWriter.outputAI(ai.getEmpire(),
							String.format("--> %d companies was taken from the army reserve.",
									ObjectiveMethods.claimedCompanies(objective)));
				if (portal != null) {
					objective.setPortalSector(portal.getPortalSector());
					objective.setPortalLevel(portal.getPortalLevel());
					LogWriter.outputAI(ai.getEmpire(),
							String.format("--> Portal data has been set to sector %s level %d.",
									objective.getPortalSector(), objective.getPortalLevel()));
				}
			} else {
				value.setValue(0.0);
				LogWriter
				.outputAI(
						ai.getEmpire(),
						String.format(
								"Alternative: %s - Could not be selected! "
								+ "No major settlement could be found, New value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			}
		}

	}

	// -------------------------------------------------------------------------// disbandArmyReserve

	public static void case_disbandArmyReserve(Map.Entry<Integer, Double> value, World world,	Data data, AI ai) {
		// Preferred army reserve to disband
		ObjectiveArmyReserve preferredReserve = null;
		// Preferred settlement to receive the disbanded companies
		SettlementAI preferredSettlement = null;

		// Start by locating all the army reserves on hand
		for (Objective objective : ai.getObjectives())
			if (objective instanceof ObjectiveArmyReserve
					&& ((ObjectiveArmyReserve) objective).getArmies().size() > 0)
				for (SettlementAI settlement : ai.getGovernors()) {
					// Can we reach the settlement from the staging point?
					String moves = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy
							.testArmy(world, data.getCompanyData(),
									((ObjectiveArmyReserve) objective).getStagingSector(),
									((ObjectiveArmyReserve) objective).getStagingLevel()), false, true,
							((ObjectiveArmyReserve) objective).getStagingSector(), settlement.getSettlement()
									.getSector(), (Map) world.getMaps().get(
									((ObjectiveArmyReserve) objective).getStagingLevel()), (Map) ai.getEmpire()
									.getMemory().getMemoryMaps().get(
											((ObjectiveArmyReserve) objective).getStagingLevel()));

					// Reachable by path, or already at the staging point
					if ((moves != null && moves.length() != 0
							|| ((ObjectiveArmyReserve) objective).getStagingSector().equals(
									settlement.getSettlement().getSector())
							&& ((ObjectiveArmyReserve) objective).getStagingLevel() == settlement
									.getSettlement().getLevel())) {
						// Save the settlement with the most food per population
						if (preferredSettlement == null
								|| settlement.getSettlement().getLog().getFoodPerPop() > preferredSettlement
										.getSettlement().getLog().getFoodPerPop()
								&& SettlementMethods.getTotalPopulation(settlement.getSettlement()) < SettlementMethods
										.getTotalPopulation(preferredSettlement.getSettlement())
								|| settlement.getSettlement().getLog().getFoodPerPop() > preferredSettlement
										.getSettlement().getLog().getFoodPerPop()) {
							// Every non-empty reserve is paired with every governor reachable by
							// army path from its staging point, or standing on it, so the reserve
							// and the receiving settlement are chosen together. The test reduces
							// to: no pick yet, or strictly more food per population than the
							// current pick. On ties the earlier pair stays.
							preferredReserve = (ObjectiveArmyReserve) objective;
							preferredSettlement = settlement;
						}
					}
				}

		if (preferredReserve != null && preferredSettlement != null) {
			// Count the number of companies in the reserve
			int troops = 0;
			for (Army army : preferredReserve.getArmies())
				troops += army.getCompanies().size();
			if (troops > 0) {
				// Amount allowed to be disbanded
				int amountToBeDisbanded = (int) (troops * 0.3);
				// Example: 7 companies × 0.3 = 2.1, truncated to 2. A reserve of 1 to 3 companies
				// truncates to 0 and is raised to 1.
				if (amountToBeDisbanded < 1)
					amountToBeDisbanded = 1;

				// Create objective for disbanding
				ObjectiveDisbandArmyReserve objective = new ObjectiveDisbandArmyReserve(
						15, ai.getNewObjectiveId(), preferredSettlement
								.getSettlement().getSector(), preferredSettlement.getSettlement()
								.getLevel());
				// The objective starts with an empty army list; armies move into it only after it
				// is added to the AI below.
				objective.setArmies(new ArrayList<Army>());

				// Collect the weakest armies of the reserve until the amount
				// to disband is reached
				List<Army> weakestArmies = new ArrayList<Army>();
				int i = 0;
				// Weakest armies are taken one at a time, each army's company count being
				// subtracted, so the total can overshoot. Example: amount 2 with armies of 1 and 3
				// companies, weakest first: after the first pick 1 remains, and after the second
				// -2 ends the loop. The inner break stops when every army has been picked.
				while (i <= amountToBeDisbanded && amountToBeDisbanded > 0) {
					i += 1;

					// Find the weakest army not picked yet
					Army weakestArmy = null;
					for (Army army : preferredReserve.getArmies())
						if (!weakestArmies.contains(army) && (weakestArmy == null
								|| AIMethods.calculateArmyStrength(army, data) < AIMethods
										.calculateArmyStrength(weakestArmy, data)))
							weakestArmy = army;
					if (weakestArmy == null)
						break;
					weakestArmies.add(weakestArmy);

					// Decrease the amount left to disband
					amountToBeDisbanded -= weakestArmy.getCompanies().size();
				}

				// Move the armies from the army reserve to the objective
				if (weakestArmies.size() > 0) {
					// Add the objective
					ai.getObjectives().add(objective);

					// Set the new value
					value.setValue(0.0);
					LogWriter.outputAI(ai.getEmpire(),
							String.format("Selected alternative: %s, new value: %.2f",
									Planner.plannerTypes[value.getKey()], value.getValue()));

					// Each army is removed from the reserve before being added to the objective,
					// so it is never held by both. The summary log reads sizes after the move.
					for (Army army : weakestArmies) {
						preferredReserve.getArmies().remove(army);
						objective.getArmies().add(army);

						LogWriter.outputAI(ai.getEmpire(), String.format("--> Army %d with "
								+ "%d companies removed from reserve %d and added to objective %d.",
								army.getId(), army.getCompanies().size(), preferredReserve.getId(),
								objective.getId()));
					}

					LogWriter.outputAI(ai.getEmpire(), String.format("--> Objective now have %d armies "
							+ "and reserve have %d armies.", objective.getArmies().size(),
							preferredReserve.getArmies().size()));
				} else {
					value.setValue(0.0);
					LogWriter.outputAI(
							ai.getEmpire(),
							String.format("Alternative: %s - Could not be selected! "
									+ "The army reserve is empty. New value: %.2f",
									Planner.plannerTypes[value.getKey()], value.getValue()));
				}
			} else {
				value.setValue(0.0);
				LogWriter.outputAI(
						ai.getEmpire(),
						String.format("Alternative: %s - Could not be selected! "
								+ "The army reserve is empty. New value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			}
		} else {
			value.setValue(0.0);
			LogWriter.outputAI(
					ai.getEmpire(),
					String.format("Alternative: %s - Could not be selected! "
							+ "No army reserve and settlement match could be located. New value: %.2f",
							Planner.plannerTypes[value.getKey()], value.getValue()));
		}
	}

	// -------------------------------------------------------------------------// garrison

	public static void case_garrison(Map.Entry<Integer, Double> value, World world,	Data data, AI ai,
			List<SettlementAI> unassigned, List<SettlementAI> major, List<SettlementAI> settlements) {
		// Find a garrison request and matching army
		Army preferredArmy = null;
		// Only code-1 requests whose sender has no garrison count, matched with an army on that
		// settlement's sector and level that is unclaimed and neither civilian nor scout. The
		// priority test compares against preferredRequest, so a second army for the same request
		// fails it. That keeps the first matching army per request, and on equal priority the
		// earlier request.
		Request preferredRequest = null;
		for (Request req : ai.getRequests())
			if (req.getRequest() == 1) {
				// Targeted settlement
				SettlementAI settlement = AIMethods.getSettlementAI(ai, req.getSenderId());
				// Assign in case it has no garrison
				if (settlement.getGarrison() == null) {
					for (Army army : ai.getEmpire().getArmies())
						if (army.getLevel() == settlement.getSettlement().getLevel()
								&& army.getSector().equals(settlement.getSettlement().getSector())
								&& ObjectiveMethods.isArmyClaimed(ai, army) == false
								&& (!ArmyMethods.isCivilian(army) && !ArmyMethods.isScout(army))
								&& (preferredRequest == null || req.getPriority() > preferredRequest
										.getPriority())) {
							preferredRequest = req;
							preferredArmy = army;
						}
				}
			}

		if (preferredRequest != null) {
			// Assign the garrison army to the targeted settlement
			SettlementAI settlement = AIMethods.getSettlementAI(ai,
					preferredRequest.getSenderId());
			// A garrison is attached directly with no objective created, and the army is renamed
			// after the race's army name.
			settlement.setGarrison(preferredArmy);
			preferredArmy.setName("Garrison " + WorldData.armyName[ai.getEmpire().getRace().race]);

			value.setValue(value.getValue() - ai.getPersonality().getValueRequestValues(
					3) * preferredRequest.getPriority());
			LogWriter.outputAI(ai.getEmpire(), String.format(
					"Selected alternative: %s, new value: %.2f - Army %d attached to settlement %d",
					Planner.plannerTypes[value.getKey()], value.getValue(), preferredArmy.getId(),
					settlement.getSettlement().getUniqueId()));
		} else if (major.size() == 0) {
			// With no free major settlement the score goes to 0.0 and nothing is logged.
			value.setValue(0.0);
		} else {
			Portal nearestPortal = null;

			// Find the most populous major settlement that can reach a request
			SettlementAI preferredSettlement = null;
			// Request to garrison
			Request preferredSettlementRequest = null;
			// For each major settlement, the last reachable code-1 request is kept: either on the
			// same landmass or linked by a portal from the settlement to the target.
			for (SettlementAI settlement : major) {
				Request preferredLadmassRequest = null;
				Portal portal = null;
				for (Request req : ai.getRequests()) {
					if (req.getRequest() == 1) {
						if (!ScoutAIMethods.isSettlementsOnSameLandmass(ai.getScout(), settlement
								.getSettlement().getUniqueId(), req.getSenderId())) {
							// Target and staging cannot reach using land route
							// Check if a portal is within range
							if (ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
									settlement.getSettlement().getSector(), settlement.getSettlement()
											.getLevel(), req.getTargetSector(), req.getTargetLevel()) != null) {
								preferredLadmassRequest = req;
								portal = ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
										settlement.getSettlement().getSector(), settlement
												.getSettlement().getLevel(), req.getTargetSector(),
										req.getTargetLevel());
							}
						} else
							// Target and staging can reach using land route
							preferredLadmassRequest = req;
					}
				}
				// Does any reachable request exist?
				if (preferredLadmassRequest != null) {
					// The most populous settlement with a reachable request wins; ties keep the
					// earlier one.
					if (preferredSettlement == null
							|| SettlementMethods.getTotalPopulation(settlement.getSettlement()) > SettlementMethods
									.getTotalPopulation(preferredSettlement.getSettlement())) {
						// Save values for first valid request or when found a
						// better settlement
						preferredSettlement = settlement;
						preferredSettlementRequest = preferredLadmassRequest;
						nearestPortal = portal;
					}
				}
			}

			// Was there any valid Request to garrison?
			if (preferredSettlementRequest == null) {
				value.setValue(0.0);
				LogWriter.outputAI(ai.getEmpire(),
						String.format("Alternative: %s - Could not be selected! New value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			} else {
				Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(),
						preferredSettlementRequest.getSenderId());

				// Declare objective
				List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
				objectiveSettlements.add(preferredSettlement);
				ObjectiveGarrison objective = new ObjectiveGarrison(
						1, ai.getNewObjectiveId(),
						preferredSettlement.getSettlement().getSector(), preferredSettlement
						.getSettlement().getLevel(), settlement.getSector(),
						settlement.getLevel(), 500);

				// In case we are using portals
				if (preferredSettlement.getSettlement().getLevel() != settlement.getLevel()) {
					// Portal data is set only when staging and target levels differ.
					objective
							.setPortalSector(nearestPortal.getPortalSector());
					objective.setPortalLevel(nearestPortal.getPortalLevel());
				}
				// Add settlements to the objective
				objective.setSettlementAIs(objectiveSettlements);
				// Add the objective
				ai.getObjectives().add(objective);
				// Remove the claimed settlement
				unassigned.remove(preferredSettlement);
				major.remove(preferredSettlement);

				// Set the new value
				value.setValue(value.getValue() - ai.getPersonality().getValueRequestValues(
						3) * preferredSettlementRequest.getPriority());
				LogWriter.outputAI(ai.getEmpire(),
						String.format("Selected alternative: %s, new value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			}
		}
	}

	// -------------------------------------------------------------------------// guardCave

	public static void case_guardCave(Map.Entry<Integer, Double> value, World world, Data data, AI ai,
			List<SettlementAI> unassigned, List<SettlementAI> major, List<SettlementAI> settlements) {
		// Find the first guardCave request the army reserve can serve
		Request request = null;
		// Takes the first code-9 request that has a melee defend company in the reserve near its
		// target.
		for (Request req : ai.getRequests())
			if (req.getRequest() == 9
					&& ObjectiveArmyReserveMethods.hasCompanyTypeInArmyReserve(ai, world, data,
							req.getTargetSector(), req.getTargetLevel(), 5)) {
				request = req;
				break;
			}

		if (request != null) {
			List<Army> armies = new ArrayList<Army>();
			// A single company is claimed, in the defend slot, at the cave itself.
			ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(ai, world, data, armies,
					request.getTargetSector(), request.getTargetLevel(), 0, 0, 1, 0);
			// Declare objective
			ObjectiveDefend objective = new ObjectiveDefend(6,
					ai.getNewObjectiveId(), request.getTargetSector(), request.getTargetLevel(),
					2, -1, request.getTargetSector(),
					request.getTargetLevel());

			objective.setArmies(armies);
			// Add the objective
			ai.getObjectives().add(objective);

			// Set the new value
			value.setValue(value.getValue() - ai.getPersonality().getValueRequestValues(
					4) * request.getPriority());
			LogWriter.outputAI(ai.getEmpire(),
					String.format("Selected alternative: %s, new value: %.2f",
							Planner.plannerTypes[value.getKey()], value.getValue()));

			if (ObjectiveMethods.claimedCompanies(objective) > 0)
				LogWriter.outputAI(ai.getEmpire(),
						String.format("--> %d companies was taken from the army reserve.",
								ObjectiveMethods.claimedCompanies(objective)));
		} else {
			// No armies available, assign the major settlement with the greatest
			// population on the same landmass as the request
			SettlementAI settlement = null;
			Request high = null;

			// For each major settlement, the last code-9 request on its landmass is kept; the most
			// populous such settlement wins.
			for (SettlementAI search : major) {
				Request current = null;
				for (Request req : ai.getRequests()) {
					if (req.getRequest() == 9
							&& ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, search
									.getSettlement().getSector(), search.getSettlement().getLevel(),
									req.getTargetSector(), req.getTargetLevel()))
						current = req;
				}

				if (current != null && (settlement == null || SettlementMethods
						.getTotalPopulation(search.getSettlement()) > SettlementMethods
						.getTotalPopulation(settlement.getSettlement()))) {
					settlement = search;
					high = current;
				}
			}

			// Were there a valid request match found?
			if (high == null) {
				value.setValue(0.0);
				LogWriter.outputAI(ai.getEmpire(),
						String.format("Alternative: %s - Could not be selected! New value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			} else {
				// Declare objective
				List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
				objectiveSettlements.add(settlement);
				ObjectiveDefend objective = new ObjectiveDefend(6,
						ai.getNewObjectiveId(), settlement.getSettlement().getSector(), settlement
								.getSettlement().getLevel(), 2,
						-1, high.getTargetSector(), high.getTargetLevel());

				// The settlement-backed defence gets enemy strength 100; the reserve-backed one
				// above leaves it unset.
				objective.setEnemyStrength(100);
				objective.setSettlementAIs(objectiveSettlements);
				// Add the objective
				ai.getObjectives().add(objective);
				// Remove the claimed settlement
				unassigned.remove(settlement);
				major.remove(settlement);

				// Set the new value
				value.setValue(value.getValue() - ai.getPersonality().getValueRequestValues(
						4) * high.getPriority());
				LogWriter.outputAI(ai.getEmpire(),
						String.format("Selected alternative: %s, new value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			}
		}
	}

	// -------------------------------------------------------------------------// increasePop

	public static void case_increasePop(Map.Entry<Integer, Double> value, World world, Data data, AI ai,
			List<SettlementAI> unassigned, List<SettlementAI> major, List<SettlementAI> settlements) {
		// Invasion points: Settlement capable of spawning new settlers
		if (major.size() == 0) {
			// The log runs before the score is zeroed, so it prints the old score.
			LogWriter.outputAI(ai.getEmpire(), String.format(
							"Alternative: %s - Could not be selected! No free major settlements exists. "
							+ "New value: %.2f", Planner.plannerTypes[value.getKey()], value.getValue()));
			value.setValue(0.0);
		} else {
			// Calculate the affordable size of the objective
			int affordableSettlers = FinancialMethods.affordObjectiveSettle(ai, data);

			Portal nearestPortal = null;

			// Find the biggest settlement that can reach a request
			SettlementAI biggest = null;
			Request bigRequest = null;
			for (SettlementAI settlement : major) {
				// Skip a capital at or below the minimum capital size
				if (settlement.getSettlement().getTypeInt() == SettlementData.typeCapital
						&& SettlementMethods.getTotalPopulation(settlement.getSettlement()) <= 
							ai.getPersonality().getValueMinCapSize())
					continue;

				Request req = null;
				Portal portal = null;
				for (Request request : ai.getRequests()) {
					// A code-3 request counts when its sender shares the landmass and is not the
					// settlement itself, or else when a portal links them.
					if (request.getRequest() == 3) {
						if ((ScoutAIMethods.isSettlementsOnSameLandmass(ai.getScout(), settlement
								.getSettlement().getUniqueId(), request.getSenderId()) && settlement
								.getSettlement().getUniqueId() != request.getSenderId())) {
							// Target and staging in the same landmass
							req = request;
						} else if (ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai, settlement
								.getSettlement().getSector(),
								settlement.getSettlement().getLevel(), request.getTargetSector(),
								request.getTargetLevel()) != null) {
							// Target and staging connected by a portal
							portal = ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
									settlement.getSettlement().getSector(), settlement.getSettlement()
											.getLevel(), request.getTargetSector(),
									request.getTargetLevel());
							req = request;
						}
					}
				}
				// Does any reachable request exist?
				if (req != null) {
					if (biggest == null
							|| SettlementMethods.getTotalPopulation(settlement.getSettlement()) > SettlementMethods
									.getTotalPopulation(biggest.getSettlement())) {
						// Save values for first valid request or when found a
						// better settlement
						biggest = settlement;
						bigRequest = req;
						nearestPortal = portal;
					}
				}
			}

			// Reachability is tested before gold, so with no reachable request the log names the
			// landmass even if gold is also short.
			if (bigRequest == null) {
				value.setValue(0.0);
				LogWriter.outputAI(ai.getEmpire(), String.format(
						"Alternative: %s - Could not be selected! No major settlement on the same "
								+ "landmass as the requesting settlement could be found. New value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			} else if (affordableSettlers <= 0) {
				value.setValue(0.0);
				LogWriter.outputAI(
						ai.getEmpire(),
						String.format("Alternative: %s - Could not be selected! "
								+ "There is not enough gold. New value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			} else {
				Settlement target = EmpireMethods.getSettlement(ai.getEmpire(), bigRequest
						.getSenderId());

				// Calculate the size of the new objective
				int size = 500;
				// Settlers per affordable unit depend on the race
				int size2 = ai.getEmpire().getRace().race == WorldData.RACE_KRANT ? affordableSettlers * 1000
						: affordableSettlers * 500;

				// Each affordable unit gives 1000 settlers for race 7 and 500 otherwise, capped at
				// 4000 and 2500. Next come the 10% cap (rounded down to steps of 500) and the
				// 11000 floor. Example, other race with 3 affordable: 1500; population 12000 caps
				// it at 1000, and 12000 - 1000 is not below 11000, so size 1000. At 11200 the cap
				// is also 1000, but 10200 is below 11000, so size 500. Any result under 500 leaves
				// the default size of 500.
				if (ai.getEmpire().getRace().race == WorldData.RACE_KRANT) {
					if (size2 > 4000)
						size2 = 4000;
				} else if (size2 > 2500)
					size2 = 2500;

				// Do not take more than 10% of the population, rounded down to
				// steps of 500
				if (size2 > 0.10 * SettlementMethods.getTotalPopulation(biggest.getSettlement()))
					size2 = (int) (0.10 * SettlementMethods.getTotalPopulation(biggest
							.getSettlement()) / 500) * 500;
				// Do not drop below the minimum population
				if (SettlementMethods.getTotalPopulation(biggest.getSettlement())
						- size2 < 11000)
					size2 -= 500;

				// Use the calculated size if it reaches the minimum size
				if (size2 >= 500)
					size = size2;

				// Declare objective
				List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
				objectiveSettlements.add(biggest);
				// If the sender is not found, nothing is declared and the score stays unchanged.
				if (target != null) {
					ObjectiveSettle objective = new ObjectiveSettle(2,
							ai.getNewObjectiveId(), biggest.getSettlement().getSector(), biggest
									.getSettlement().getLevel(), target.getSector(),
									target.getLevel(), size, 0);
					// In case we are using portals
					if (biggest.getSettlement().getLevel() != target.getLevel()) {
						// Portal data is set only when source and target levels differ.
						objective
								.setPortalSector(nearestPortal.getPortalSector());
						objective.setPortalLevel(nearestPortal.getPortalLevel());
					}
					// Add settlements to the objective
					objective.setSettlementAIs(objectiveSettlements);

					// Add the objective
					ai.getObjectives().add(objective);
					// Remove the claimed settlement
					unassigned.remove(biggest);
					major.remove(biggest);

					// Set the new value
					value.setValue(value.getValue() - 30.0);
					LogWriter
							.outputAI(
									ai.getEmpire(),
									String
											.format(
													"Selected alternative: %s, new value: %.2f - %d settlers will be sent to "
															+ "from settlement %d to settlement %d.", Planner.plannerTypes[value
															.getKey()], value.getValue(), size, biggest
															.getSettlement().getUniqueId(), target.getUniqueId()));
				}
			}
		}
	}

	// ------------------------------------------------------------------------// liftBlockade

	public static void case_liftBlockade(Map.Entry<Integer, Double> value, World world, Data data, AI ai,
			List<SettlementAI> settlements) {
		Request req = null;
		// Find the highest priority lift blockade request without an objective
		for (Request request : ai.getRequests()) {
			if (request.getRequest() == 18) {
				boolean hasObjective = MilitaryMethods.hasObjectiveLiftBlockade(ai, request
						.getTargetSector(), request.getTargetLevel());
				// Requests that already have a lift-blockade objective at their target are
				// skipped. The highest priority wins, and on equal priority the earlier one stays.
				if (!hasObjective && (req == null || request.getPriority() > req.getPriority()))
					req = request;
			}
		}

		if (req == null) {
			value.setValue(0.0);
			LogWriter.outputAI(ai.getEmpire(), String.format(
							"Alternative: %s - Could not be selected (found no matching request)! "
							+ "New value: %.2f",
							Planner.plannerTypes[value.getKey()], value.getValue()));
			// Returns early, so everything below can assume req is set.
			return;
		}

		// Find the naval objective
		ObjectiveFleetNaval naval = ObjectiveMethods.getObjectiveFleetNaval(ai);
		// Target of the blockade
		Settlement preferredTarget = ((Location) ((Map) world.getMaps().get(req.getTargetLevel()))
				.get(req.getTargetSector())).getSettlement();
		int enemyFleetStrength = SettlementMethods.getEnemyBlockadeShips(world, ai.getEmpire(),
				preferredTarget);

		// Ocean where the target is located at
		Landmass preferredOcean = null;
		// The first ocean containing the target is used; the break keeps later oceans from
		// overriding it.
		if (ai.getScout().hasOceans())
			for (Landmass ocean : ai.getScout().getOceans()) {
				if (ScoutAIMethods.isSectorsOnSameOcean(world, data, ai, ocean.getSector(), ocean.getLevel(),
						req.getTargetSector(), req.getTargetLevel())) {
					preferredOcean = ocean;
					break;
				}
			}

		if (preferredOcean != null && naval != null && enemyFleetStrength > 0) {
			int stagingStrength = ObjectiveFleetNavalMethods.amountWarships(ai, preferredOcean,
					naval);

			// Governor at the blockaded settlement
			SettlementAI bestSettlement = null;
			// Other governor on the ocean with the shortest route to the target
			SettlementAI bestTentativeSettlement = null;

			// Among the governors on the target's ocean, the one on the target itself becomes
			// bestSettlement. Among the others, the strictly shortest fleet route wins, measured
			// as the length of the move string.
			for (SettlementAI settlement : ai.getGovernors()) {
				if (preferredOcean.getSettlements().contains(
						settlement.getSettlement().getUniqueId())) {
					if (settlement.getSettlement().getSector().equals(req.getTargetSector())
							&& settlement.getSettlement().getLevel() == req.getTargetLevel()) {
						bestSettlement = settlement;
					} else if (bestTentativeSettlement == null) {
						bestTentativeSettlement = settlement;
					} else if (PathfinderFleet.findPathSequence(world, ai.getEmpire(), 
							PathfinderFleet.testFleet(world, data.getSquadronData(),
									settlement.getSettlement().getSector(), settlement.getSettlement().getLevel()),
							settlement.getSettlement().getSector(), 
							req.getTargetSector(), true, 
							(Map) world.getMaps().get(req.getTargetLevel()), 
							(Map) ai.getEmpire().getMemory().getMemoryMaps().get(req.getTargetLevel())).length()
							< PathfinderFleet.findPathSequence(world, ai.getEmpire(), 
							PathfinderFleet.testFleet(world, data.getSquadronData(),
									bestTentativeSettlement.getSettlement().getSector(),
									bestTentativeSettlement.getSettlement().getLevel()),
							bestTentativeSettlement.getSettlement().getSector(), 
							req.getTargetSector(), true, 
							(Map) world.getMaps().get(req.getTargetLevel()), 
							(Map) ai.getEmpire().getMemory().getMemoryMaps().get(req.getTargetLevel())).length()) {
						// The new settlement has a shorter route to the target
						bestTentativeSettlement = settlement;
					}
				}
			}

			// Prefer a staging point other than the blockaded settlement
			SettlementAI preferredSettlement;
			// A staging point away from the blockaded settlement is preferred; the governor at the
			// target is used only when no other governor is on the ocean.
			if (bestTentativeSettlement == null) {
				preferredSettlement = bestSettlement;
			} else {
				preferredSettlement = bestTentativeSettlement;
			}

			// Add a margin to the enemy strength to be on the safe side
			int objectiveStrength = enemyFleetStrength + 5;

			// The objective keeps a margin of 5 over the enemy. Example: enemy strength 8 needs
			// 13. With 13 or more warships available, exactly 13 are claimed. Otherwise all
			// available warships are claimed and shipyards cover the rest. The objective records
			// enemyFleetStrength, not the margin.
			if (stagingStrength >= objectiveStrength) {
				// Enough warships in the reserves, no shipyards needed
				ObjectiveLiftBlockade objective = new ObjectiveLiftBlockade(
						17, ai.getNewObjectiveId(),
						preferredSettlement.getSettlement().getSector(), preferredSettlement.getSettlement()
								.getLevel(), req.getTargetSector(), enemyFleetStrength);
				objective.setFleets(ObjectiveFleetNavalMethods.claimWarships(ai, world, data, naval,
						new ArrayList<Fleet>(), preferredSettlement.getSettlement().getSector(),
						preferredSettlement.getSettlement().getLevel(), objectiveStrength));
				// Add the objective
				ai.getObjectives().add(objective);

				// Set the new value
				value.setValue(value.getValue() - 30.0);
				LogWriter.outputAI(
						ai.getEmpire(),
						String.format("Selected alternative: %s, new value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
				LogWriter.outputAI(ai.getEmpire(), String.format(
								"--> %s %s (%d) at sector %s used as staging point.", 
								preferredSettlement.getSettlement().getType(), 
								preferredSettlement.getSettlement().getName(),
								preferredSettlement.getSettlement().getId(), 
								preferredSettlement.getSettlement().getSector()));
				LogWriter.outputAI(ai.getEmpire(), String.format(
								"--> %d squadrons claimed from reserves.", 
								ObjectiveMethods.claimedSquadrons(objective)));
			} else {
				// Shipyards on the ocean to build the missing warships
				List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
				// Every settlement on the ocean still in settlements becomes a shipyard for the
				// objective and leaves that list.
				for (SettlementAI settlement : settlements)
					if (preferredOcean.getSettlements().contains(settlement.getSettlement().getUniqueId()))
						objectiveSettlements.add(settlement);

				if (objectiveSettlements.size() > 0) {
					ObjectiveLiftBlockade objective = new ObjectiveLiftBlockade(
							17, ai.getNewObjectiveId(),
							preferredSettlement.getSettlement().getSector(), preferredSettlement.getSettlement()
									.getLevel(), req.getTargetSector(), enemyFleetStrength);
					// Claim the warships available in the reserves
					objective.setFleets(ObjectiveFleetNavalMethods.claimWarships(ai, world, data, naval,
							new ArrayList<Fleet>(), preferredSettlement.getSettlement().getSector(),
							preferredSettlement.getSettlement().getLevel(), stagingStrength));
					objective.setSettlementAIs(objectiveSettlements);

					// Remove all assigned settlements
					for (SettlementAI settlement : objectiveSettlements)
						settlements.remove(settlement);

					// Add the objective
					ai.getObjectives().add(objective);

					// Set the new value
					value.setValue(value.getValue() - 30.0);
					LogWriter.outputAI(
							ai.getEmpire(),
							String.format("Selected alternative: %s, new value: %.2f",
									Planner.plannerTypes[value.getKey()], value.getValue()));
					LogWriter.outputAI(ai.getEmpire(), String.format(
									"--> %s %s (%d) at sector %s used as staging point.", 
									preferredSettlement.getSettlement().getType(), 
									preferredSettlement.getSettlement().getName(),
									preferredSettlement.getSettlement().getId(), 
									preferredSettlement.getSettlement().getSector()));
					LogWriter.outputAI(ai.getEmpire(), String.format(
									"--> %d shipyards claimed by objective.", 
									objectiveSettlements.size()));
					LogWriter.outputAI(ai.getEmpire(), String.format(
									"--> %d squadrons claimed from reserves.", 
									ObjectiveMethods.claimedSquadrons(objective)));
				} else {
					// Set the new value
					value.setValue(value.getValue() - 30.0);
					// With no shipyards the score only drops by 30 instead of going to 0.0.
					LogWriter.outputAI(ai.getEmpire(), String.format("Alternative: %s - "
									+ "Could not be selected (not enough warships in reserves and no "
									+ "available shipyards)! New value: %.2f",
									Planner.plannerTypes[value.getKey()], value.getValue()));
				}
			}
		} else if (enemyFleetStrength == 0) {
			// Set the new value
			value.setValue(value.getValue() - 30.0);
			// enemyFleetStrength == 0 is tested before the ocean, so this log is written even when
			// no ocean was found either. The score drops by 30 here, not to 0.0.
			LogWriter.outputAI(ai.getEmpire(), String.format(
							"Alternative: %s - Could not be selected (found no enemy blockade fleet)! "
							+ "New value: %.2f", Planner.plannerTypes[value.getKey()],
							value.getValue()));
		} else if (preferredOcean == null) {
			value.setValue(0.0);
			LogWriter.outputAI(ai.getEmpire(), String.format(
							"Alternative: %s - Could not be selected (found no ocean)! "
							+ "New value: %.2f",
							Planner.plannerTypes[value.getKey()], value.getValue()));
		} else {
			value.setValue(0.0);
			LogWriter.outputAI(ai.getEmpire(), String.format(
							"Alternative: %s - Could not be selected (found no naval)! "
							+ "New value: %.2f",
							Planner.plannerTypes[value.getKey()], value.getValue()));
		}
	}

	// -------------------------------------------------------------------------// newSettlement

	public static void case_newSettlement(Map.Entry<Integer, Double> value, World world, Data data, AI ai,
			List<SettlementAI> unassigned, List<SettlementAI> major, List<SettlementAI> settlements) {

		// Invasion points: Settlement capable of spawning new settlers
		if (major.size() == 0) {
			// No matching settlement points available
			LogWriter
					.outputAI(
							ai.getEmpire(),
							String.format(
									"Alternative: %s - Could not be selected! "
											+ "No free major settlements exists. New value: %.2f",
									Planner.plannerTypes[value.getKey()], value.getValue()));
			// The log runs before the score is zeroed, so it prints the old score.
			value.setValue(0.0);
		} else {
			Landmass target = null;
			Sector preferredSettlementSite = null;

			// Find a settlement site on the landmass with the most settlements
			for (Landmass landmass : ai.getScout().getLandmasses()) {
				Sector settlementSite = ScoutAIMethods.findSettlementSite(world, ai, landmass, landmass.getSector());

				// The landmass with the most settlements wins, strictly more replacing, and its
				// site is taken as found, null included. While the pick has no site, any later
				// landmass replaces it.
				if (preferredSettlementSite == null
						|| (preferredSettlementSite != null && landmass.getSettlements().size() > target
								.getSettlements().size())) {
					target = landmass;
					preferredSettlementSite = settlementSite;
				}
			}

			// With no site, peaceful expansion is switched off; it is switched back on below
			// whenever a site exists.
			if (preferredSettlementSite == null) {
				// No valid site on the map
				// Disable new settlement objectives
				ai.getDiplomacyAdvisor().setPeacefulExpansionPossible(false);

				// Set the new value
				value.setValue(0.0);
				LogWriter.outputAI(ai.getEmpire(), String.format(
						"Alternative: %s - Could not be selected! No settlement site could be found. "
								+ "New value: %.2f", Planner.plannerTypes[value.getKey()],
						value.getValue()));
			} else {
				// Re-enable new settlement objectives
				ai.getDiplomacyAdvisor().setPeacefulExpansionPossible(true);
				// Calculate the affordable size of the objective
				int affordableSettlers = FinancialMethods.affordObjectiveSettle(ai, data);

				// Settlement with the largest population of the race
				SettlementAI preferredSettlement = null;
				// Nearest portal
				Portal nearestPortal = null;

				// A source must not be a capital at or below the minimum size and needs at least
				// 2000 of the empire's own race. The largest such population wins.
				for (SettlementAI settlement : major) {
					// Skip a capital at or below the minimum capital size
					if (settlement.getSettlement().getTypeInt() == SettlementData.typeCapital
							&& SettlementMethods.getTotalPopulation(settlement.getSettlement()) <= ai
									.getPersonality().getValueMinCapSize())
						continue;
					// Require at least 2000 population of the own race
					if (SettlementMethods.getRacePopulation(settlement.getSettlement(),
							ai.getEmpire().getRace().race) < 2000)
						continue;

					// Use a portal when the site is on another landmass
					Portal portal = null;
					if (!ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai,
									settlement.getSettlement().getSector(),
									settlement.getSettlement().getLevel(), preferredSettlementSite, 
									target.getLevel())
							&& ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
							settlement.getSettlement().getSector(), settlement.getSettlement()
									.getLevel(), preferredSettlementSite, target.getLevel()) != null) {
						// A portal is used only when the site is on another landmass and a portal
						// links them.
						portal = ScoutAIMethods.isSectorsConnectedByPortal(world, data, ai,
								settlement.getSettlement().getSector(), settlement.getSettlement()
										.getLevel(), preferredSettlementSite, target.getLevel());
					}
					if (preferredSettlement == null
							|| SettlementMethods.getRacePopulation(settlement.getSettlement(),
									ai.getEmpire().getRace().race) > SettlementMethods
									.getRacePopulation(preferredSettlement.getSettlement(), 
											ai.getEmpire().getRace().race)) {
						preferredSettlement = settlement;
						nearestPortal = portal;
					}
				}

				// Was a source settlement found?
				if (preferredSettlement == null) {
					value.setValue(0.0);
					LogWriter.outputAI(ai.getEmpire(), String.format(
							"Alternative: %s - Could not be selected! No major settlement could be found. "
									+ "New value: %.2f", Planner.plannerTypes[value.getKey()],
							value.getValue()));
				} else if (affordableSettlers <= 0) {
					value.setValue(0.0);
					LogWriter.outputAI(
							ai.getEmpire(),
							String.format("Alternative: %s - Could not be selected! "
									+ "There is not enough gold. New value: %.2f",
									Planner.plannerTypes[value.getKey()], value.getValue()));
				} else {
					// Calculate the size of the new objective
					int size = 500;
					// Settlers per affordable unit depend on the race
					int size2 = ai.getEmpire().getRace().race == WorldData.RACE_KRANT ? affordableSettlers * 1000
							: affordableSettlers * 500;

					// Sizing matches case_increasePop. Example, race 7 with 3 affordable: 3000,
					// under the 4000 cap. At population 20000 the 10% cap is 2000, leaving 18000,
					// so size 2000.
					if (ai.getEmpire().getRace().race == WorldData.RACE_KRANT) {
						if (size2 > 4000)
							size2 = 4000;
					} else if (size2 > 2500)
						size2 = 2500;

					// Do not take more than 10% of the population, rounded
					// down to steps of 500
					if (size2 > 0.10 * SettlementMethods.getTotalPopulation(preferredSettlement
							.getSettlement()))
						size2 = (int) (0.10 * SettlementMethods.getTotalPopulation(preferredSettlement
								.getSettlement()) / 500) * 500;
					// Do not drop below the minimum population
					if (SettlementMethods.getTotalPopulation(preferredSettlement.getSettlement())
							- size2 < 11000)
						size2 -= 500;

					// Use the calculated size if it reaches the minimum size
					if (size2 >= 500)
						size = size2;

					// Declare objective
					List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
					objectiveSettlements.add(preferredSettlement);
					// The target level is the source settlement's level, and the objective is
					// flagged as founding a new settlement.
					ObjectiveSettle objective = new ObjectiveSettle(2,
							ai.getNewObjectiveId(), preferredSettlement.getSettlement().getSector(),
							preferredSettlement.getSettlement().getLevel(), preferredSettlementSite,
							preferredSettlement.getSettlement().getLevel(), size,
							500);
					if (nearestPortal != null) {
						objective.setPortalSector(nearestPortal.getPortalSector());
						objective.setPortalLevel(nearestPortal.getPortalLevel());
					}
					objective.setSettlementAIs(objectiveSettlements);
					objective.setNewSettlement(true);
					// Add the objective
					ai.getObjectives().add(objective);
					// Remove the claimed settlement
					unassigned.remove(preferredSettlement);
					major.remove(preferredSettlement);

					// Set the new value
					value.setValue(value.getValue() - 30.0);
					LogWriter.outputAI(ai.getEmpire(), 
							String.format("Selected alternative: %s, new value: %.2f - %d settlers will be"
							+ " sent to from settlement %d to sector %s.", 
							Planner.plannerTypes[value.getKey()], 
							value.getValue(), size, preferredSettlement.getSettlement().getUniqueId(),
							preferredSettlementSite));
				}
			}
		}
	}

	// -------------------------------------------------------------------------// raid

	public static void case_raid(	Map.Entry<Integer, Double> value,
									World world,
									Data data,
									AI ai,
									List<SettlementAI> unassigned,
									List<SettlementAI> major,
									List<SettlementAI> settlements	) {
		// Settlement to be assigned to the objective
		SettlementAI preferredSettlement = null;

		// Find raid request
		Request request = null;
		// Without a break the last code-10 request wins. Precondition: one exists, since request
		// is read below without a null check.
		for (Request req : ai.getRequests())
			if (req.getRequest() == 10)
				request = req;

		// The reserve branches stage at the request target itself and claim one company there.
		if (ObjectiveArmyReserveMethods.hasCompanyTypeInArmyReserve(	ai, 
																		world, 
																		data, 
																		request.getTargetSector(), 
																		request.getTargetLevel(),
																		7	)) {
			// Use a cavalry company from the army reserve
			List<Army> armies = new ArrayList<Army>();
			ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(	ai, 
																	world, 
																	data, 
																	armies, 
																	request.getTargetSector(), 
																	request.getTargetLevel(), 
																	1, 0, 0, 0	);

			ObjectiveRaid objective = new ObjectiveRaid(	7,
															ai.getNewObjectiveId(), 
															request.getTargetSector(), 
															request.getTargetLevel(),
															request.getTargetSector(), 
															request.getTargetLevel(), 
															0, 1, 0, 0, 0	);
			objective.setArmies(armies);
			ai.getObjectives().add(objective);

			value.setValue(value.getValue() - 30.0);
			LogWriter.outputAI(	ai.getEmpire(), 
								String.format(	"Selected alternative: %s, new value: %.2f",
												Planner.plannerTypes[value.getKey()], 
												value.getValue()	));
			if (ObjectiveMethods.claimedCompanies(objective) > 0)
				LogWriter.outputAI(	ai.getEmpire(), 
									String.format(	"--> %d company was taken from the army reserve.",
													ObjectiveMethods.claimedCompanies(objective)	));
		} else if (ai.getMilitaryAdvisor().getCavalryId() < 0
				&& ObjectiveArmyReserveMethods.hasCompanyTypeInArmyReserve(	ai,
																		world, 
																		data, 
																		request.getTargetSector(), 
																		request.getTargetLevel(),
																		4	)) {
			// Without cavalry use a melee attack company from the army reserve
			List<Army> armies = new ArrayList<Army>();
			ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(	ai, 
																	world, 
																	data, 
																	armies, 
																	request.getTargetSector(), 
																	request.getTargetLevel(), 
																	0, 1, 0, 0	);

			ObjectiveRaid objective = new ObjectiveRaid(7, 
					ai.getNewObjectiveId(), request.getTargetSector(), request.getTargetLevel(),
					request.getTargetSector(), request.getTargetLevel(),  0, 0, 1, 0, 0);
			objective.setArmies(armies);
			ai.getObjectives().add(objective);

			value.setValue(value.getValue() - 30.0);
			LogWriter.outputAI(	ai.getEmpire(), 
								String.format(	"Selected alternative: %s, new value: %.2f",
												Planner.plannerTypes[value.getKey()], 
												value.getValue()	));
			if (ObjectiveMethods.claimedCompanies(objective) > 0)
				LogWriter.outputAI(	ai.getEmpire(), 
								String.format(	"--> %d company was taken from the army reserve.",
												ObjectiveMethods.claimedCompanies(objective)	));
		} else {
			// Find the largest major settlement on the same landmass as the
			// raid target
			List<SettlementAI> potentialSettlements = new ArrayList<SettlementAI>();
			for (SettlementAI settlement : major)
				if (ScoutAIMethods.isSectorsOnSameLandmass(world, 
																		data, 
																		ai, 
																		request.getTargetSector(), 
																		request.getTargetLevel(), 
																		settlement.getSettlement().getSector(), 
																		settlement.getSettlement().getLevel()))
					potentialSettlements.add(settlement);

			// Go through potential settlements looking for largest
			for (SettlementAI settlement : potentialSettlements)
				if (preferredSettlement == null
						|| SettlementMethods.getTotalPopulation(settlement.getSettlement()) > 
							SettlementMethods.getTotalPopulation(preferredSettlement.getSettlement()))
					preferredSettlement = settlement;

			if (preferredSettlement != null) {
				// Use cavalry if available, otherwise melee attack
				int cavalry = ai.getMilitaryAdvisor().getCavalryId() > -1 ? 1 : 0;
				int wantedAttack = 1 - cavalry;

				// Declare the objective to attack the site
				ObjectiveRaid objective = new ObjectiveRaid(7, 
						ai.getNewObjectiveId(), preferredSettlement.getSettlement().getSector(),
						preferredSettlement.getSettlement().getLevel(), request.getTargetSector(), 
						request.getTargetLevel(), 0, cavalry, wantedAttack, 0, 0);

				// Identify the settlement to assign to the objective
				List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
				objectiveSettlements.add(preferredSettlement);
				objective.setSettlementAIs(objectiveSettlements);
				// Add the objective
				ai.getObjectives().add(objective);

				// Remove the settlements claimed by the objective
				unassigned.remove(preferredSettlement);
				major.remove(preferredSettlement);
				// Set the new value
				value.setValue(value.getValue() - 30.0);
				LogWriter.outputAI(ai.getEmpire(), String.format(
						"Selected alternative: %s, new value: %.2f", Planner.plannerTypes[value
								.getKey()], value.getValue()));
			} else {
				value.setValue(0.0);
				LogWriter
						.outputAI(
								ai.getEmpire(),
								String
										.format(
												"Alternative: %s - Could not be selected! New value: %.2f",
												Planner.plannerTypes[value.getKey()], value.getValue()));
			}
		}
	}

	// -------------------------------------------------------------------------// repelIncursion

	public static void case_repelIncursion(	Map.Entry<Integer, Double> value, 
											World world, 
											Data data, 
											AI ai,
											List<SettlementAI> unassigned, 
											List<SettlementAI> major, 
											List<SettlementAI> settlements) {
		// Find the repelIncursion request from the most populous settlement
		Request request = null;
		Settlement targetRequest = null;
		// Takes the code-8 request from the most populous sending settlement; ties keep the
		// earlier one.
		for (Request req : ai.getRequests())
			if (req.getRequest() == 8) {
				Settlement target = EmpireMethods.getSettlement(ai.getEmpire(), req.getSenderId());
				if (targetRequest == null
						|| SettlementMethods.getTotalPopulation(target) > 
							SettlementMethods.getTotalPopulation(targetRequest)) {
					request = req;
					targetRequest = target;
				}
			}

		if (request != null) {
			// Remove the request
			ai.getRequests().remove(request);

			// Locate the incursion in the influence map
			InfluenceNode enemyNode = (InfluenceNode) ((Map) 
					ai.getInfluenceMaps().get(request.getTargetLevel())).get(
							request.getTargetSector());

			// Garrison strength at the settlement
			int garrisonStrength = AIMethods.calculateGarrisonStrength(
					data, ai, targetRequest.getSector(), targetRequest.getLevel());

			// Find and assign reserves
			ArrayList<Army> armies = new ArrayList<Army>();
			// The claim covers enemy strength minus the garrison. Example: 40 enemy against a
			// garrison of 15 requests 25.
			ObjectiveArmyReserveMethods.claimDefendArmiesFromArmyReserve(
					ai, world, data, armies, targetRequest.getSector(),
					targetRequest.getLevel(), enemyNode.getTotalEnemyArmyStrength() - garrisonStrength, 
					7);

			// Identify major settlements on that landmass
			List<SettlementAI> potentialSettlements = new ArrayList<SettlementAI>();
			for (SettlementAI settlement : major)
				if (ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, request.getTargetSector(),
						request.getTargetLevel(), settlement.getSettlement().getSector(),
						settlement.getSettlement().getLevel()))
					potentialSettlements.add(settlement);
			List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();

			// Major settlements on the target's landmass join the objective if they are the sender
			// or within range 10 of it, inclusive.
			for (SettlementAI settlement : potentialSettlements) {
				if (settlement.getSettlement().getUniqueId() == request.getSenderId())
					// The threatened settlement itself
					objectiveSettlements.add(settlement);
				else if (MapMethods.calculateRange(targetRequest.getSector(), 
						settlement.getSettlement().getSector()) <= 10)
					// Settlements within 10 squares of the threatened settlement
					objectiveSettlements.add(settlement);
			}
			// Always include the threatened settlement from the other list
			for (SettlementAI homeSettlement : settlements) {
				if (homeSettlement.getSettlement().getUniqueId() == request.getSenderId()) {
					objectiveSettlements.add(homeSettlement);
				}
			}

			// Declare objective
			ObjectiveDefend objective = new ObjectiveDefend(
					6, ai.getNewObjectiveId(), targetRequest.getSector(), 
					targetRequest.getLevel(), 1, -1, 
					request.getTargetSector(), request.getTargetLevel());
			objective.setArmies(armies);
			objective.setSettlementAIs(objectiveSettlements);
			// The objective keeps the full enemy strength, not the amount reduced by the garrison.
			objective.setEnemyStrength(enemyNode.getTotalEnemyArmyStrength());
			// Add the objective
			ai.getObjectives().add(objective);

			// Remove the claimed settlements
			for (SettlementAI settlement : objectiveSettlements) {
				unassigned.remove(settlement);
				major.remove(settlement);
			}

			// Set the new value
			value.setValue(value.getValue() - 30.0);
			LogWriter
					.outputAI(
							ai.getEmpire(),
							String
									.format(
											"Selected alternative: %s, new value: %.2f - %d enemy strength threaten settlement "
													+ "at sector %s level %d.", Planner.plannerTypes[value.getKey()],
											value.getValue(), objective.getEnemyStrength(), objective
													.getStagingSector(), objective.getStagingLevel()));
			LogWriter
					.outputAI(ai.getEmpire(), String
							.format("--> %d settlement/-s given to the objective as resource.",
									objective.getSettlementAIs().size()));

			if (ObjectiveMethods.claimedCompanies(objective) > 0)
				LogWriter.outputAI(ai.getEmpire(),
						String.format("--> %d company/-ies was taken from the army reserve.",
								ObjectiveMethods.claimedCompanies(objective)));
		} else {
			value.setValue(0.0);
			LogWriter.outputAI(ai.getEmpire(), String.format(
					"Alternative: %s - Could not be selected! New value: %.2f", Planner.plannerTypes[value
							.getKey()], value.getValue()));
		}
	}

	// -------------------------------------------------------------------------// standingArmy

	public static void case_standingArmy(	Map.Entry<Integer, Double> value, 
											World world, 
											Data data, 
											AI ai,
											List<SettlementAI> unassigned, 
											List<SettlementAI> major, 
											List<SettlementAI> settlements) {
		// Settlement to be assigned to the objective
		SettlementAI preferredSettlement = null;

		// Without a break the last code-6 request wins. Precondition: one exists, since its patrol
		// flag is read below.
		Request request = null;
		for (Request req : ai.getRequests())
			if (req.getRequest() == 6)
				request = req;

		// Find largest settlement
		Settlement largest = null;
		// largest is searched across all of the empire's settlements, not only the free major
		// ones.
		for (Settlement settlement : ai.getEmpire().getSettlements()) {
			if (largest == null
					|| SettlementMethods.getTotalPopulation(settlement) > SettlementMethods
							.getTotalPopulation(largest))
				largest = settlement;
		}

		if (largest != null 
				&& request.getPatrolCavalry() 
				&& ObjectiveArmyReserveMethods.hasCompanyTypeInArmyReserve(ai, 
																				world, 
																				data, 
																				largest.getSector(), 
																				largest.getLevel(), 
																				7)) {
			
			// Take a cavalry company from the army reserve for patrolling
			List<Army> armies = new ArrayList<Army>();
			ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(	ai, 
																	world, 
																	data, 
																	armies, 
																	largest.getSector(), 
																	largest.getLevel(), 
																	1, 0, 0, 0);
			
			value.setValue(value.getValue() - 30.0);
			LogWriter.outputAI(	ai.getEmpire(), 
								String.format(	"Selected alternative: %s, new value: %.2f",
												Planner.plannerTypes[value.getKey()], 
												value.getValue()	));
			if (armies.size() > 0)
				LogWriter.outputAI(ai.getEmpire(), 
						String.format(	"--> %d army was taken from the army reserve.",
										armies.size()	));			
		} else if (largest != null 
				&& ObjectiveArmyReserveMethods.hasCompanyTypeInArmyReserve(	ai, 
																			world, 
																			data, 
																			largest.getSector(), 
																			largest.getLevel(), 
																			4)) {
			
			// Take a melee attack company from the army reserve
			List<Army> armies = new ArrayList<Army>();
			ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(	ai, 
																	world, 
																	data, 
																	armies, 
																	largest.getSector(), 
																	largest.getLevel(), 
																	0, 1, 0, 0);
			
			value.setValue(value.getValue() - 30.0);
			LogWriter.outputAI(	ai.getEmpire(), 
								String.format(	"Selected alternative: %s, new value: %.2f",
												Planner.plannerTypes[value.getKey()], 
												value.getValue()	));
			if (armies.size() > 0)
				LogWriter.outputAI(ai.getEmpire(), 
						String.format(	"--> %d army was taken from the army reserve.",
										armies.size()	));			
		}	else if (major.size() == 0) {
			// No matching settlement points available
			LogWriter
					.outputAI(
							ai.getEmpire(),
							String.format(
									"Alternative: %s - Could not be selected! "
											+ "No free major settlements exists. New value: %.2f",
									Planner.plannerTypes[value.getKey()], value.getValue()));
			value.setValue(0.0);
		} else {
			// Calculate the affordable size of the objective
			int affordableStandingSoldiers = FinancialMethods.affordObjectiveStandingArmy(ai, data);

			// Find the preferred settlement with the largest build value
			for (SettlementAI settlement : major) {
				// The highest company construction value wins, strictly higher replacing.
				if (preferredSettlement == null
						|| SettlementMethods.getCompanyConstructionValue(settlement.
								getSettlement()) > SettlementMethods.getCompanyConstructionValue(preferredSettlement.getSettlement()))
					preferredSettlement = settlement;
			}

			if (preferredSettlement == null) {
				// No settlements available
				value.setValue(0.0);
				LogWriter.outputAI(ai.getEmpire(),
						String.format(
								"Alternative: %s - Could not be selected! No major settlement is free. New value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			} else if (affordableStandingSoldiers <= 0) {
				// There is not enough gold
				value.setValue(0.0);
				LogWriter.outputAI(
						ai.getEmpire(),
						String.format("Alternative: %s - Could not be selected! "
								+ "There is not enough gold. New value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			} else {
				int size = 1 <= affordableStandingSoldiers ? 1 : affordableStandingSoldiers;
				boolean scouts;
				
				// Patrol requests ask for a single cavalry company
				if(request.getPatrolCavalry() == true){
					size = 1;
					scouts = true;
				}else{
					scouts = false;
				}

				// Declare objective
				List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
				objectiveSettlements.add(preferredSettlement);
				ObjectiveStandingArmy objective = new ObjectiveStandingArmy(
						3, ai.getNewObjectiveId(),
						preferredSettlement.getSettlement().getSector(), preferredSettlement.
						getSettlement().getLevel(), size, scouts);
				objective.setSettlementAIs(objectiveSettlements);
				// Add the objective
				ai.getObjectives().add(objective);
				// Remove the claimed settlement
				unassigned.remove(preferredSettlement);
				major.remove(preferredSettlement);

				// Set the new value
				value.setValue(value.getValue() - 30.0);
				LogWriter.outputAI(ai.getEmpire(),
						String.format("Selected alternative: %s, new value: %.2f",
								Planner.plannerTypes[value.getKey()], value.getValue()));
			}
		}
	}

	// -------------------------------------------------------------------------// upgradeArmyReserve

	public static void case_upgradeArmyReserve(	Map.Entry<Integer, Double> value, 
												World world, 
												Data data, 
												AI ai,
												List<SettlementAI> unassigned, 
												List<SettlementAI> major, 
												List<SettlementAI> settlements) {

		// Settlement AI to be assigned to the objective
		SettlementAI preferredSettlement = null;

		// Prefer the most populous settlement that has an army reserve
		for (SettlementAI settlement : major)
			if (preferredSettlement == null
					|| (MilitaryMethods.hasObjectiveArmyReserve(ai,
							settlement.getSettlement().getSector(), settlement.getSettlement()
									.getLevel()) && SettlementMethods.getTotalPopulation(settlement
							.getSettlement()) > SettlementMethods
							.getTotalPopulation(preferredSettlement.getSettlement())))
				preferredSettlement = settlement;

		// Same rule as case_buildArmyReserve. The first major settlement is taken without a
		// reserve check, and a later one replaces it only with a reserve and strictly more
		// population.
		if (preferredSettlement != null) {
			// Find the Footmen company with the highest wages
			int highestWages = 0;
			// footmenId is the id of the highest-wage Footmen company; only companies with a lower
			// data id can be disbanded below. With no Footmen data, footmenId and highestWages
			// both stay 0.
			int footmenId = 0;
			for (CompanyData company : ai.getEmpire().getMemory().getCompanyData())
				if (company.wages > highestWages && company.abilities.contains("Footmen")) {
					highestWages = company.wages;
					footmenId = company.id;
				}

			// Disband low quality companies
			int buildLimit = 0;
			int disbandLimit = 3;
			Army disbandArmy = null;
			Company disbandCompany = null;
			List<Army> armies = null;

			// Each of up to three passes scans all army reserves for the leaderless, non-"Forced
			// militia" company with the lowest data id below footmenId. The strict < keeps the
			// first one found on ties. A pass that finds nothing adds nothing to buildLimit.
			for (int i = 0; i < disbandLimit; i++) {
				disbandArmy = null;
				disbandCompany = null;
				armies = null;

				// Locate a company that can be disbanded that is inside an army reserve
				for (Objective objective : ai.getObjectives()) {
					if (objective instanceof ObjectiveArmyReserve)
						for (Army army : objective.getArmies())
							for (Company company : army.getCompanies())
								if (disbandCompany == null
										&& company.getData().id < footmenId
										&& company.hasLeader() == false && 
												!CompanyMethods.hasAbility(company, "Forced militia")) {
									// Found a low level company that can be disbanded
									armies = objective.getArmies();
									disbandArmy = army;
									disbandCompany = company;
								} else if (disbandCompany != null
										&& company.getData().id < footmenId
										&& company.getData().id < disbandCompany.getData().id && 
										company.hasLeader() == false 
										&& !CompanyMethods.hasAbility(company, "Forced militia")) {
									// Found a even more low level company to disband
									armies = objective.getArmies();
									disbandArmy = army;
									disbandCompany = company;
								}
				}

				if (disbandCompany != null) {
					if (!disbandCompany.hasLeader()) {
						// The company does not have a leader, so it can be disbanded

						if (disbandArmy.getCompanies().size() == 1) {
							// Disband the company that is in a single company army
							LogWriter.outputAI(ai.getEmpire(), String.format(
									"Disbanding %s company in army reserve.",
									disbandCompany.getData().type));
							// Disband
							armies.remove(disbandArmy);
							// The single-company army is removed from the reserve's list before it
							// is disbanded.
							BuildOrders.disband(world, ai.getEmpire(), disbandArmy, null);
						} else {
							// Remove the company from the multiple company army
							// and place it into a solo disbanding army
							Army army = new Army(ai.getEmpire().getId(), EmpireMethods
									.getNewArmyId(ai.getEmpire()), "Disband army",
									disbandArmy.getSector(), disbandArmy.getLevel(), 0, "", world
											.getTurn(), true);
							// The company is split into a new one-company army on the same sector
							// and level. That army joins the empire's armies but not the reserve,
							// the company is taken out of its old army, and then the new army is
							// disbanded.
							List<Company> disbandCompanies = new ArrayList<Company>();
							disbandCompanies.add(disbandCompany);
							army.setCompanies(disbandCompanies);
							// Add the single company army
							ai.getEmpire().getArmies().add(army);
							// Remove the company from multiple company army's company list
							disbandArmy.getCompanies().remove(disbandCompany);
							// Disband the new single company army
							LogWriter.outputAI(ai.getEmpire(), String.format(
									"Disbanding %s company in army reserve.",
									disbandCompany.getData().type));
							BuildOrders.disband(world, ai.getEmpire(), army, null);
						}

						// Increase the build limit by one company
						buildLimit += 1;
					}
				}
			}

			// Determine the number of companies the wages allow
			int numberOfCompanies = (int) (ai.getPersonality().getValueMaxMilitaryWagesFactor() * 
					ai.getFinancialAdvisor().getTaxIncome()) - 
					ai.getFinancialAdvisor().getTotalMilitaryWages();
			// Same wage budget as case_buildArmyReserve, but capped by the number of companies
			// disbanded above. Example: a budget for 5 with 2 disbanded asks for 2. A spent budget
			// (zero or negative) becomes 1.
			numberOfCompanies /= highestWages;

			if (numberOfCompanies > buildLimit)
				numberOfCompanies = buildLimit;
			else if (numberOfCompanies <= 0)
				numberOfCompanies = 1;

			// Declare objective
			ObjectiveBuildReserve objective = new ObjectiveBuildReserve(
					8, ai.getNewObjectiveId(),
					preferredSettlement.getSettlement().getSector(), preferredSettlement
							.getSettlement().getLevel(), numberOfCompanies, 0);

			// Add Settlement AI to the objective
			List<SettlementAI> objectiveSettlements = new ArrayList<SettlementAI>();
			objectiveSettlements.add(preferredSettlement);
			objective.setSettlementAIs(objectiveSettlements);
			// Add the objective
			ai.getObjectives().add(objective);

			// Remove the claimed settlements
			unassigned.remove(preferredSettlement);
			major.remove(preferredSettlement);

			// Set the new value
			value.setValue(value.getValue() - 30.0);
			LogWriter.outputAI(ai.getEmpire(), String.format(
					"Selected alternative: %s, new value: %.2f - %d companies will be"
							+ " added to the reserve", Planner.plannerTypes[value.getKey()],
					value.getValue(), numberOfCompanies));
		} else {
			value.setValue(0.0);
			LogWriter.outputAI(ai.getEmpire(),
					String.format("Alternative: %s - Could not be selected! New value: %.2f",
							Planner.plannerTypes[value.getKey()], value.getValue()));
		}
	}
}
