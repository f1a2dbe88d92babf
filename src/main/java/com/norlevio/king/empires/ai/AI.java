/*
 * Plans one empire's computer-player turn in update, in a fixed order: per-turn resets, governor
 * refresh, hand-over of newly built units, influence maps, scouting, advisors, per-settlement
 * governors, research, the planner and objective processing. Every step appends to the shared
 * tasks list, which TaskMethods.executeTasks turns into the empire's orders at the end. Objectives
 * persist across turns. Each private process method handles one kind: it usually orders companies
 * at the objective's settlements until its quota is claimed, then clears those settlements and
 * moves the units to the target, and finally completes the objective and passes its units to a
 * reserve or another objective. New units reach objectives through assignNewUnits, which compares
 * the empire's units with the snapshot that update takes after executing tasks.
 */
package com.norlevio.king.empires.ai;

import com.norlevio.king.empires.ai.advisors.Civilian;
import com.norlevio.king.empires.ai.advisors.Diplomacy;
import com.norlevio.king.empires.ai.advisors.DiplomacyMethods;
import com.norlevio.king.empires.ai.advisors.Financial;
import com.norlevio.king.empires.ai.advisors.FinancialMethods;
import com.norlevio.king.empires.ai.advisors.Military;
import com.norlevio.king.empires.ai.advisors.MilitaryMethods;
import com.norlevio.king.empires.ai.objective.Objective;
import com.norlevio.king.empires.ai.objective.ObjectiveArmyReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveArmyReserveMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveBlockade;
import com.norlevio.king.empires.ai.objective.ObjectiveBuildReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveBuildRoad;
import com.norlevio.king.empires.ai.objective.ObjectiveConquest;
import com.norlevio.king.empires.ai.objective.ObjectiveConquestMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveDefend;
import com.norlevio.king.empires.ai.objective.ObjectiveDefendMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveDisbandArmyReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveDisbandArmyReserveMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveFleetNaval;
import com.norlevio.king.empires.ai.objective.ObjectiveFleetNavalMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveFleetPatrol;
import com.norlevio.king.empires.ai.objective.ObjectiveGarrison;
import com.norlevio.king.empires.ai.objective.ObjectiveGarrisonMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveLiftBlockade;
import com.norlevio.king.empires.ai.objective.ObjectiveLiftBlockadeMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveRaid;
import com.norlevio.king.empires.ai.objective.ObjectiveSendScout;
import com.norlevio.king.empires.ai.objective.ObjectiveSettle;
import com.norlevio.king.empires.ai.objective.ObjectiveStandingArmy;
import com.norlevio.king.empires.ai.objective.ObjectiveStandingFleet;
import com.norlevio.king.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.king.empires.ai.pathfinder.PathfinderRoad;
import com.norlevio.king.empires.ai.planner.Planner;
import com.norlevio.king.empires.ai.scout.Landmass;
import com.norlevio.king.empires.ai.scout.ScoutAI;
import com.norlevio.king.empires.ai.scout.ScoutAIMethods;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.ai.settlement.SettlementAIMethods;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderKey;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Project;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The computer player of one empire. It keeps the AI's state between turns (governors, requests,
 * objectives, influence maps, scouting, advisors) and, in update, plans the empire's next turn.
 */
public class AI implements Serializable {
	/**
	 * Fixed stream id for Java serialization, so an AI saved with this field layout can be read
	 * back.
	 */
	private static final long serialVersionUID = -3391864205738124660L;
	/**
	 * The empire this AI plays; orders, logs, units, memory and technology checks all go through
	 * it.
	 */
	private final Empire empire;
	private final Personality personality;
	/**
	 * Not final, because setGovernors replaces the whole list.
	 */
	private List<SettlementAI> governors = new ArrayList<>();
	/**
	 * Tasks gathered during one update. The list is cleared at its start, and executeTasks turns
	 * it into orders at its end; moveArmy, orderCompany, the scouting step and the process methods
	 * append here.
	 */
	private final List<Task> tasks = new ArrayList<>();
	/**
	 * Cleared at the start of each update and filled during it; logRequests prints it after the
	 * governor loop.
	 */
	private final List<Request> requests = new ArrayList<>();
	/**
	 * Live objectives, kept between turns. processObjectives appends the ones it creates after its
	 * loop and removes completed ones at the end.
	 */
	private final List<Objective> objectives = new ArrayList<>();
	/** Influence maps of levels 0 and 1. */
	private final Map<Integer, Map<Sector, InfluenceNode>> influenceMaps = new HashMap<>();
	/**
	 * Holds the landmass and ocean lists. Update calls startTurn on each of them before the
	 * scouting methods read them.
	 */
	private final ScoutAI scout = new ScoutAI();
	/**
	 * Updated first among the advisors each turn; orderCompany asks
	 * FinancialMethods.affordNewCompany before queueing a company.
	 */
	private final Financial financialAdvisor = new Financial();
	private final Military militaryAdvisor = new Military();
	private final Diplomacy diplomacyAdvisor = new Diplomacy();
	/** Id of the last objective created. */
	private int lastObjectiveId;
	/** The empire's armies and fleets at the end of the last update, to spot new units. */
	private final List<Army> knownArmies = new ArrayList<>();
	/**
	 * Both snapshots are replaced wholesale after the tasks are executed. A unit present then is
	 * never offered to an objective by assignNewUnits again.
	 */
	private final List<Fleet> knownFleets = new ArrayList<>();
	/**
	 * False until the first update finishes, then true until a caller resets it through
	 * setOrdersComplete.
	 */
	private boolean ordersComplete;

	public AI(Empire empire, Personality personality) {
		this.empire = empire;
		this.personality = personality;
		// Starting at 0 makes the first getNewObjectiveId call return 1.
		this.lastObjectiveId = 0;
		this.ordersComplete = false;
	}

	/**
	 * Plans the empire's next turn: refreshes governors, influence maps and scouting, runs the
	 * advisors, governors, research and planner, processes the objectives, executes the tasks and
	 * hands the resulting orders to the empire.
	 */
	public void update(World world, Data data) {
		// The header shows world.getTurn() + 1 because the orders planned here are for the coming
		// turn; on turn 4 it prints turn 5.
		LogWriter.outputAI(empire, String.format("<h2>%s (%d) - AI update for turn %d</h2>", empire.getName(), empire.getId(), world.getTurn() + 1));

		// Per-turn state: requests are raised anew each turn, and governors may build again.
		requests.clear();
		tasks.clear();
		for (SettlementAI s : governors) {
			s.setIssuedBuildingTask(false);
		}
		// Landmasses and oceans reset their per-turn state before updateLandmasses and
		// updateOceans refresh them and the analyze methods read them.
		for (Landmass landmass : scout.getLandmasses()) {
			landmass.startTurn();
		}
		for (Landmass ocean : scout.getOceans()) {
			ocean.startTurn();
		}

		// Runs before assignNewUnits and the governor loop, which both read the governors list.
		AIMethods.updateGovernors(this, world, data);
		// New units join their objectives before anything else can take them as free units.
		assignNewUnits();
		// Influence maps are rebuilt after new units join their objectives and before the scouting
		// and advisor steps.
		AIMethods.updateInfluenceMaps(this, world, data);

		// Scouting of landmasses and oceans.
		LogWriter.outputAI(empire, "<h3>Scouting:</h3>");
		ScoutAIMethods.updateLandmasses(world, empire, scout.getLandmasses(), data.getCompanyData());
		ScoutAIMethods.updateOceans(world, empire, scout.getOceans(), data.getSquadronData());
		ScoutAIMethods.analyzeLandmasses(world, this, scout.getLandmasses());
		ScoutAIMethods.analyzeOceans(world, this, scout.getOceans());
		ScoutAIMethods.requestMoreScouts(this, scout.getLandmasses());
		ScoutAIMethods.requestMorePatrolFleets(world, this, scout.getOceans());
		// The radius passed is half the personality's scout radius, but never below 1: a radius of
		// 5 gives 2, and a radius of 1 gives 0, which is raised to 1.
		tasks.addAll(ScoutAIMethods.issueTasks(world, this, scout.getLandmasses(), Math.max(1, personality.getValueScoutRadius() / 2)));
		ScoutAIMethods.patrolArmies(world, data, this);
		ScoutAIMethods.patrolFleets(world, data, this);

		// Advisors: the financial one first, the others read its figures.
		LogWriter.outputAI(empire, "<h3>Advisors:</h3>");
		FinancialMethods.update(world, this);
		DiplomacyMethods.advisor(world, this);
		Civilian.advisor(world, data, this);
		MilitaryMethods.advisor(world, data, this);

		// Governors.
		LogWriter.outputAI(empire, "<h3>Governors:</h3>");
		// Iterates a copy, so the consider methods may change this.governors without breaking the
		// loop.
		for (SettlementAI s : new ArrayList<>(governors)) {
			SettlementAIMethods.considerLoyaltySituation(world, this, s, data);
			SettlementAIMethods.considerBlockade(world, this, s);
			SettlementAIMethods.considerGarrison(this, s);
			SettlementAIMethods.considerFoodSituation(world, this, s, data);
			SettlementAIMethods.considerBuildingConstruction(world, this, s, data);
		}

		AIMethods.selectResearchProjects(world, data, this);
		// Logged only after scouting, the advisors and every governor have had their turn to raise
		// requests.
		AIMethods.logRequests(this);

		LogWriter.outputAI(empire, "<h3>Planner:</h3>");
		Planner.planner(world, data, this);

		LogWriter.outputAI(empire, "<h3>Objectives:</h3>");
		// Runs after the planner, so tasks from objectives join those already collected before
		// executeTasks turns them into orders.
		processObjectives(world, data);

		Map<OrderKey, List<Order>> orders = TaskMethods.executeTasks(world, data, this);
		// A null result from executeTasks is replaced by an empty map, so the empire always
		// receives an order map.
		empire.setOrders(orders != null ? orders : new HashMap<OrderKey, List<Order>>());
		knownArmies.clear();
		knownArmies.addAll(empire.getArmies());
		knownFleets.clear();
		knownFleets.addAll(empire.getFleets());
		// Marks this turn's orders as produced; nothing in this class clears the flag except
		// setOrdersComplete.
		ordersComplete = true;
	}

	/**
	 * Runs each objective's processor over a copy of the list, adds the objectives they create
	 * and drops the completed ones.
	 */
	private void processObjectives(World world, Data data) {
		// Objectives created during the loop are gathered here and appended only after it. They,
		// like those processStandingFleet and processSettle add straight to objectives, are not in
		// the copy iterated below, so they are first processed on the next update.
		List<Objective> created = new ArrayList<>();
		// The copy lets processors add to objectives while the loop runs. Completed entries are
		// skipped here and swept out below.
		for (Objective objective : new ArrayList<>(objectives)) {
			if (objective.isCompleted()) {
				continue;
			}
			// The chain picks the first matching kind. ObjectiveDisbandArmyReserve is tested
			// before ObjectiveArmyReserve, so an objective of both types goes to the disband
			// processor. An objective of a kind not listed gets no processing.
			if (objective instanceof ObjectiveConquest) {
				ObjectiveConquestMethods.process(world, data, this, created, (ObjectiveConquest) objective);
			} else if (objective instanceof ObjectiveDefend) {
				ObjectiveDefendMethods.process(world, data, this, created, (ObjectiveDefend) objective);
			} else if (objective instanceof ObjectiveGarrison) {
				ObjectiveGarrisonMethods.process(world, data, this, (ObjectiveGarrison) objective);
			} else if (objective instanceof ObjectiveLiftBlockade) {
				ObjectiveLiftBlockadeMethods.process(world, data, this, (ObjectiveLiftBlockade) objective);
			} else if (objective instanceof ObjectiveFleetNaval) {
				ObjectiveFleetNavalMethods.process(world, this, (ObjectiveFleetNaval) objective);
			} else if (objective instanceof ObjectiveDisbandArmyReserve) {
				ObjectiveDisbandArmyReserveMethods.process(world, data, this, (ObjectiveDisbandArmyReserve) objective);
			} else if (objective instanceof ObjectiveArmyReserve) {
				processArmyReserve(objective);
			} else if (objective instanceof ObjectiveBuildReserve) {
				processBuildReserve(world, data, (ObjectiveBuildReserve) objective, created);
			} else if (objective instanceof ObjectiveBuildRoad) {
				processBuildRoad(world, data, (ObjectiveBuildRoad) objective, created);
			} else if (objective instanceof ObjectiveRaid) {
				processRaid(world, data, (ObjectiveRaid) objective, created);
			} else if (objective instanceof ObjectiveSendScout) {
				processSendScout(world, data, (ObjectiveSendScout) objective);
			} else if (objective instanceof ObjectiveSettle) {
				processSettle(world, data, (ObjectiveSettle) objective);
			} else if (objective instanceof ObjectiveStandingArmy) {
				processStandingArmy(data, (ObjectiveStandingArmy) objective);
			} else if (objective instanceof ObjectiveStandingFleet) {
				processStandingFleet((ObjectiveStandingFleet) objective);
			} else if (objective instanceof ObjectiveBlockade) {
				processBlockade(world, (ObjectiveBlockade) objective);
			}
		}
		// Created objectives are added before the sweep, so one that was created already completed
		// is dropped in the same pass.
		objectives.addAll(created);
		// The sweep also drops objectives completed outside this method, which the loop above
		// skipped.
		List<Objective> completed = new ArrayList<>();
		for (Objective objective : objectives) {
			if (objective.isCompleted()) {
				completed.add(objective);
			}
		}
		objectives.removeAll(completed);
	}

	/**
	 * Newly built armies and fleets (unknown at the end of the last update, not yet claimed)
	 * join the objective that listed the settlement they were built at, when it wants that kind
	 * of unit. Companies are built as separate armies at the settlement, so this is how an
	 * objective receives what it ordered.
	 */
	private void assignNewUnits() {
		for (Army army : empire.getArmies()) {
			// Only armies new since the last update and not held by any objective are offered. One
			// that finds no taker stays free and enters knownArmies at the end of this update.
			if (knownArmies.contains(army) || ObjectiveMethods.isArmyClaimed(this, army)) {
				continue;
			}
			for (Objective objective : objectives) {
				// The first objective in list order that wants the army and lists the settlement
				// where it stands takes it; the break stops it from joining a second one.
				if (!objective.isCompleted() && wantsArmy(objective, army) && builtAt(objective, army.getSector(), army.getLevel())) {
					objective.getArmies().add(army);
					LogWriter.outputAI(empire, String.format("New army %s (%d) joins objective %d.", army.getName(), army.getId(), objective.getId()));
					break;
				}
			}
		}
		for (Fleet fleet : empire.getFleets()) {
			// Fleets follow the same rule as armies, but only standing-fleet and lift-blockade
			// objectives take them.
			if (knownFleets.contains(fleet) || ObjectiveMethods.isFleetClaimed(this, fleet)) {
				continue;
			}
			for (Objective objective : objectives) {
				if (!objective.isCompleted() && (objective instanceof ObjectiveStandingFleet || objective instanceof ObjectiveLiftBlockade)
						&& builtAt(objective, fleet.getSector(), fleet.getLevel())) {
					objective.getFleets().add(fleet);
					LogWriter.outputAI(empire, String.format("New fleet %s (%d) joins objective %d.", fleet.getName(), fleet.getId(), objective.getId()));
					break;
				}
			}
		}
	}

	/** Whether the objective takes a new army of this kind from its settlements. */
	private static boolean wantsArmy(Objective objective, Army army) {
		// Kinds are tested in order. Scouts go only to send-scout objectives, and any non-scout
		// goes to settle objectives, so settlers qualify. Engineers go to road objectives, and any
		// non-civilian, scouts included, goes to conquest. The combat kinds in the last line take
		// armies that are neither civilian nor scouts; every other kind gets false.
		boolean civilian = ArmyMethods.isCivilian(army);
		boolean scout = ArmyMethods.isScout(army);
		if (objective instanceof ObjectiveSendScout) {
			return scout;
		} else if (objective instanceof ObjectiveSettle) {
			return !scout;
		} else if (objective instanceof ObjectiveBuildRoad) {
			return ArmyMethods.hasAbility(army, "Engineer");
		} else if (objective instanceof ObjectiveConquest) {
			return !civilian;
		}
		return !civilian && !scout && (objective instanceof ObjectiveGarrison || objective instanceof ObjectiveDefend || objective instanceof ObjectiveRaid
				|| objective instanceof ObjectiveBuildReserve || objective instanceof ObjectiveStandingArmy);
	}

	/** True if one of the objective's settlements lies on the sector and level. */
	private static boolean builtAt(Objective objective, Sector sector, int level) {
		// A unit counts as built at the settlement when its sector is equal to the settlement's
		// sector and they share a level.
		for (SettlementAI s : objective.getSettlementAIs()) {
			if (s.getSettlement().getSector().equals(sector) && s.getSettlement().getLevel() == level) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Orders an army toward a target, through the objective's portal (found and stored on first
	 * need) when the target lies on another level.
	 */
	private void moveArmy(World world, Data data, Objective objective, Army army, Sector target, int level, boolean aggressive) {
		Task task;
		// On the target's level, a plain move task (type 0) goes straight to the target.
		if (army.getLevel() == level) {
			task = new Task(0, objective.getId(), army, null, null);
			task.setTargetSector(target);
			task.setTargetLevel(level);
		} else {
			// The stored portal is reused only while it lies on the army's own level. Take an army
			// on level 0 with its target on level 1: the first call finds and stores a level-0
			// portal, and later armies on level 0 reuse it. An army that has crossed to level 1
			// then gets a direct move.
			if (objective.getPortalSector() == null || objective.getPortalLevel() != army.getLevel()) {
				Portal portal = ScoutAIMethods.isSectorsConnectedByPortal(world, data, this, army.getSector(), army.getLevel(), target, level);
				// With no portal found, the army gets no task this turn and stays where it is.
				if (portal == null) {
					LogWriter.outputAI(empire, String.format("Army (%d) finds no portal toward sector %s level %d.", army.getId(), target, level));
					return;
				}
				objective.setPortalSector(portal.getPortalSector());
				objective.setPortalLevel(portal.getPortalLevel());
			}
			// A task of type 1 moves the army to the stored portal sector rather than to the
			// target.
			task = new Task(1, objective.getId(), army, null, null);
			task.setTargetSector(objective.getPortalSector());
			task.setTargetLevel(objective.getPortalLevel());
		}
		task.setAggressive(aggressive);
		tasks.add(task);
	}

	/** Orders a company of the given construction type (1 attack, 2 defend, 3 archers, 4 cavalry). */
	private boolean orderCompany(Data data, Objective objective, SettlementAI s, int type) {
		// Returns false without adding a task when the settlement already has a company queued or
		// the financial advisor says it cannot afford the type. Callers use false to try a
		// fallback type.
		if (s.getSettlement().getCompanyQueue().size() > 0 || !FinancialMethods.affordNewCompany(this, data, type)) {
			return false;
		}
		Task task = new Task(124, objective.getId(), null, null, s);
		task.setCompanytype(type);
		tasks.add(task);
		LogWriter.outputAI(empire, String.format("Settlement %s (%d) is ordered to construct a company (type %d) for objective %d.",
				s.getSettlement().getName(), s.getSettlement().getUniqueId(), type, objective.getId()));
		return true;
	}

	private static boolean isAt(Army army, Sector sector, int level) {
		// Both sector equality and the level must match, because the same sector coordinates exist
		// on each map level.
		return army.getSector().equals(sector) && army.getLevel() == level;
	}

	/** An army reserve gathers its armies at the staging point; it ends when empty and its settlement is lost. */
	private void processArmyReserve(Objective reserve) {
		// The flag is set when any governor's settlement stands on the staging point.
		boolean settlement = false;
		for (SettlementAI s : governors) {
			if (s.getSettlement().getSector().equals(reserve.getStagingSector()) && s.getSettlement().getLevel() == reserve.getStagingLevel()) {
				settlement = true;
			}
		}
		// A reserve survives while it still has armies or its settlement is still held; it ends
		// only when both are gone.
		if (reserve.getArmies().isEmpty() && !settlement) {
			reserve.setCompleted(true);
			return;
		}
		for (Army army : reserve.getArmies()) {
			// Armies already at the staging point, or with no move points left, get no task this
			// turn.
			if (!isAt(army, reserve.getStagingSector(), reserve.getStagingLevel()) && army.getMovePoints() > 0) {
				Task task = new Task(0, reserve.getId(), army, null, null);
				task.setTargetSector(reserve.getStagingSector());
				task.setTargetLevel(reserve.getStagingLevel());
				task.setAggressive(true);
				tasks.add(task);
			}
		}
		LogWriter.outputAI(empire, String.format("Army reserve (%d) at sector %s level %d: %d armies, %d companies.", reserve.getId(),
				reserve.getStagingSector(), reserve.getStagingLevel(), reserve.getArmies().size(), ObjectiveMethods.claimedCompanies(reserve)));
	}

	/** The army reserve at the staging point, created (and queued in created) when missing. */
	private ObjectiveArmyReserve reserveAt(Sector sector, int level, List<Objective> created) {
		// Live reserves are searched first, skipping completed ones. Then reserves created earlier
		// in this same pass are searched, so two objectives ending at one staging point share a
		// single new reserve.
		for (Objective o : objectives) {
			if (o instanceof ObjectiveArmyReserve && !o.isCompleted() && o.getStagingSector().equals(sector) && o.getStagingLevel() == level) {
				return (ObjectiveArmyReserve) o;
			}
		}
		for (Objective o : created) {
			if (o instanceof ObjectiveArmyReserve && o.getStagingSector().equals(sector) && o.getStagingLevel() == level) {
				return (ObjectiveArmyReserve) o;
			}
		}
		// A new reserve is only placed in created; processObjectives adds it to objectives after
		// its loop.
		ObjectiveArmyReserve reserve = new ObjectiveArmyReserve(8, getNewObjectiveId(), sector, level);
		created.add(reserve);
		return reserve;
	}

	/** Builds the wanted companies, least represented reserve type first, then hands them to the reserve. */
	private void processBuildReserve(World world, Data data, ObjectiveBuildReserve objective, List<Objective> created) {
		ObjectiveMethods.checkIfSettlementsAreControlledByAI(this, objective);
		// Each turn the recorded built count is reset to the companies currently claimed, so
		// companies lost since last turn count again as missing.
		int claimed = ObjectiveMethods.claimedCompanies(objective);
		objective.setBuiltCompanies(claimed);
		// The objective ends when its quota is met or all its settlements are lost. Any armies it
		// holds move to the reserve at its staging point.
		if (claimed >= objective.getNumberOfCompanies() || objective.getSettlementAIs().isEmpty()) {
			if (!objective.getArmies().isEmpty()) {
				reserveAt(objective.getStagingSector(), objective.getStagingLevel(), created).getArmies().addAll(objective.getArmies());
				objective.getArmies().clear();
			}
			objective.setCompleted(true);
			LogWriter.outputAI(empire, String.format("Build reserve objective (%d) completed with %d companies.", objective.getId(), claimed));
			return;
		}
		List<Objective> reserves = new ArrayList<>();
		for (Objective o : objectives) {
			if (o instanceof ObjectiveArmyReserve) {
				reserves.add(o);
			}
		}
		// The objective itself is counted with the reserves, so companies it already holds count
		// toward the balance.
		reserves.add(objective);
		int[] companyTypes = {4, 5, 6, 7};
		int best = 0;
		// Strict comparison keeps the earlier index on ties. With counts 3, 1, 1 and 2 for types 4
		// to 7, best becomes index 1, and the settlement is asked for construction type best + 1 =
		// 2.
		for (int i = 1; i < companyTypes.length; i++) {
			if (ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(reserves, companyTypes[i])
					< ObjectiveArmyReserveMethods.numberOfCompanyTypeInArmyReserve(reserves, companyTypes[best])) {
				best = i;
			}
		}
		for (SettlementAI s : objective.getSettlementAIs()) {
			// If the chosen type is refused, construction type 1 is tried, which fails as well
			// when the queue is busy.
			if (!orderCompany(data, objective, s, best + 1)) {
				orderCompany(data, objective, s, 1);
			}
		}
	}

	/**
	 * Builds a road along the path from the staging settlement to the target: engineers work the
	 * first road-less sector on the way, the other armies escort them. When the two are linked,
	 * engineers are released and the escort returns to the army reserve.
	 */
	private void processBuildRoad(World world, Data data, ObjectiveBuildRoad objective, List<Objective> created) {
		ObjectiveMethods.checkIfSettlementsAreControlledByAI(this, objective);
		Map<Sector, Location> map = world.getMaps().get(objective.getStagingLevel());
		// The road is planned on the staging level's map, with the empire's memory of that level;
		// the target sector is read on the same level.
		Map<Sector, MemoryLocation> memory = empire.getMemory().getMemoryMaps().get(objective.getStagingLevel());
		List<Army> engineers = new ArrayList<>();
		for (Army army : objective.getArmies()) {
			if (ArmyMethods.hasAbility(army, "Engineer")) {
				engineers.add(army);
			}
		}
		// The road check uses a test army made for the empire's race at the staging point.
		boolean connected = PathfinderRoad.isSectorsConnectedByRoad(world, empire, PathfinderRoad.testArmy(world, empire.getRace().race, data.getCompanyData(),
				objective.getStagingSector(), objective.getStagingLevel()), objective.getStagingSector(), objective.getSector(), map, memory);
		// The work site is the first sector on the way without a road.
		Sector site = null;
		if (!connected && !engineers.isEmpty()) {
			String path = PathfinderArmy.findPathSequence(world, empire, engineers.get(0), false, true, objective.getStagingSector(), objective.getSector(), map, memory);
			Sector step = objective.getStagingSector();
			// Each character of path is a direction digit that indexes DX and DY. From (10,10), a
			// path starting "36" steps to (11,10) and then to (10,9). The loop leaves out the last
			// character and stops at the first sector that is known, has road 0 and holds no
			// settlement.
			for (int i = 0; i < path.length() - 1 && site == null; i++) {
				int d = path.charAt(i) - '0';
				step = new Sector(step.getX() + DX[d], step.getY() + DY[d]);
				Location location = map.get(step);
				if (location != null && location.getRoad() == 0 && !location.hasSettlement()) {
					site = step;
				}
			}
		}
		// Ends when the two are linked, when engineers exist but no road-less sector lies on the
		// path, when the empire lacks the technology with id RB01, or when there are no engineers
		// and no settlement left to build them.
		if (connected || (!engineers.isEmpty() && site == null) || !EmpireMethods.findTechnology(empire, "RB01")
				|| (engineers.isEmpty() && objective.getSettlementAIs().isEmpty())) {
			// Engineers are taken out before the merge, so only the escort goes to the nearest
			// reserve.
			objective.getArmies().removeAll(engineers);
			ObjectiveArmyReserve reserve = ObjectiveMethods.mergeWithClosestArmyReserve(this, world, objective);
			if (reserve != null) {
				created.add(reserve);
			}
			objective.setCompleted(true);
			LogWriter.outputAI(empire, String.format("Road objective (%d) ended (road complete: %s).", objective.getId(), connected));
			return;
		}
		// Until an engineer arrives, each settlement with an empty company queue gets a type-125
		// task for the empire's race, and nothing moves.
		if (engineers.isEmpty()) {
			for (SettlementAI s : objective.getSettlementAIs()) {
				if (s.getSettlement().getCompanyQueue().size() == 0) {
					Task task = new Task(125, objective.getId(), null, null, s);
					task.setRace(empire.getRace().race);
					tasks.add(task);
				}
			}
			return;
		}
		// Once an engineer exists, the settlements are cleared so no more units are built for this
		// road.
		objective.getSettlementAIs().clear();
		for (Army army : objective.getArmies()) {
			// Armies away from the site walk there without aggression. An engineer at the site
			// without a project has its move sequence emptied and starts a Project of kind 3
			// there; escorts at the site just wait.
			if (!isAt(army, site, objective.getStagingLevel())) {
				moveArmy(world, data, objective, army, site, objective.getStagingLevel(), false);
			} else if (engineers.contains(army) && !army.hasProject()) {
				army.setMoveSequence("");
				army.setProject(new Project(3, site, objective.getStagingLevel(), -1));
				LogWriter.outputAI(empire, String.format("Engineer army (%d) starts a road at sector %s.", army.getId(), site));
			}
		}
	}

	/** Step offsets (dx, dy) of directions 1..8. */
	private static final int[] DX = {0, 0, 1, 1, 1, 0, -1, -1, -1};
	/**
	 * Index 0 is a zero step, so a path digit indexes the arrays directly: direction 1 is (0,+1),
	 * 3 is (+1,0), 5 is (0,-1) and 7 is (-1,0).
	 */
	private static final int[] DY = {0, 1, 1, 0, -1, -1, -1, 0, 1};

	/**
	 * A raid builds its companies, moves to the target and pillages it; once nothing is left to
	 * pillage the armies return to the army reserve.
	 */
	private void processRaid(World world, Data data, ObjectiveRaid objective, List<Objective> created) {
		ObjectiveMethods.checkIfSettlementsAreControlledByAI(this, objective);
		// Ready only when all four claimed counts meet their quotas.
		boolean ready = ObjectiveMethods.claimedCavalry(objective) >= objective.getCavalry()
				&& ObjectiveMethods.claimedMeleeAttack(objective) >= objective.getMeleeAttack()
				&& ObjectiveMethods.claimedArchers(objective) >= objective.getArchers()
				&& ObjectiveMethods.claimedMeleeDefend(objective) >= objective.getMeleeDefend();
		// While not ready, every settlement is asked for a company. Once the settlements are lost,
		// the raid goes ahead with whatever it holds.
		if (!ready && !objective.getSettlementAIs().isEmpty()) {
			for (SettlementAI s : objective.getSettlementAIs()) {
				// The first short type wins, in the order cavalry (4), melee attack (1), archers
				// (3), then melee defend (2). With 2 of 2 cavalry claimed but 1 of 3 melee attack,
				// type 1 is ordered.
				int type = ObjectiveMethods.claimedCavalry(objective) < objective.getCavalry() ? 4
						: ObjectiveMethods.claimedMeleeAttack(objective) < objective.getMeleeAttack() ? 1
						: ObjectiveMethods.claimedArchers(objective) < objective.getArchers() ? 3 : 2;
				orderCompany(data, objective, s, type);
			}
			return;
		}
		objective.getSettlementAIs().clear();
		Location location = world.getMaps().get(objective.getLevel()).get(objective.getSector());
		// A missing location, or one with farm level 0 and road 0, counts as having nothing left
		// to take.
		boolean pillaged = location == null || (location.getFarmLevel() == 0 && location.getRoad() == 0);
		if (objective.getArmies().isEmpty() || pillaged) {
			ObjectiveArmyReserve reserve = ObjectiveMethods.mergeWithClosestArmyReserve(this, world, objective);
			if (reserve != null) {
				created.add(reserve);
			}
			objective.setCompleted(true);
			LogWriter.outputAI(empire, String.format("Raid objective (%d) completed.", objective.getId()));
			return;
		}
		for (Army army : objective.getArmies()) {
			// Each army at the target gets a type-6 task every turn until the sector is pillaged;
			// the others move there aggressively.
			if (isAt(army, objective.getSector(), objective.getLevel())) {
				tasks.add(new Task(6, objective.getId(), army, null, null));
			} else {
				moveArmy(world, data, objective, army, objective.getSector(), objective.getLevel(), true);
			}
		}
	}

	/** Builds a scout at the staging settlement and sends it to the target landmass, where it is released. */
	private void processSendScout(World world, Data data, ObjectiveSendScout objective) {
		ObjectiveMethods.checkIfSettlementsAreControlledByAI(this, objective);
		// With no scout yet, each idle settlement gets a type-121 build task. With no settlements
		// left either, the objective ends and the empty loop issues nothing.
		if (objective.getArmies().isEmpty()) {
			if (objective.getSettlementAIs().isEmpty()) {
				objective.setCompleted(true);
			}
			for (SettlementAI s : objective.getSettlementAIs()) {
				if (s.getSettlement().getCompanyQueue().size() == 0) {
					tasks.add(new Task(121, objective.getId(), null, null, s));
					LogWriter.outputAI(empire, String.format("Settlement %s (%d) is ordered to construct a scout for objective %d.",
							s.getSettlement().getName(), s.getSettlement().getUniqueId(), objective.getId()));
				}
			}
			return;
		}
		objective.getSettlementAIs().clear();
		// Iterates a copy because scouts that arrive are removed from the list inside the loop.
		for (Army army : new ArrayList<>(objective.getArmies())) {
			// Arrival means reaching the target's level and the same landmass as the target
			// sector, not the sector itself. A scout on another level keeps moving, through a
			// portal if needed.
			if (army.getLevel() == objective.getLevel()
					&& ScoutAIMethods.isSectorsOnSameLandmass(world, data, this, army.getSector(), army.getLevel(), objective.getSector(), objective.getLevel())) {
				objective.getArmies().remove(army);
				LogWriter.outputAI(empire, String.format("Scout army (%d) reached landmass %s level %d.", army.getId(), objective.getSector(), objective.getLevel()));
			} else {
				moveArmy(world, data, objective, army, objective.getSector(), objective.getLevel(), false);
			}
		}
		if (objective.getArmies().isEmpty()) {
			objective.setCompleted(true);
		}
	}

	/**
	 * Builds the settlers (and an escort for a new settlement) at the staging settlement, moves
	 * them to the target and settles there.
	 */
	private void processSettle(World world, Data data, ObjectiveSettle objective) {
		ObjectiveMethods.checkIfSettlementsAreControlledByAI(this, objective);
		int settlers = 0;
		for (Army army : objective.getArmies()) {
			settlers += ArmyMethods.getTotalSettlers(army);
		}
		// An escort is wanted only when one is asked for and none is claimed yet, so a single
		// escort company is enough.
		boolean escortWanted = objective.getEscort() > 0 && ObjectiveMethods.claimedEscorts(objective) == 0;
		if ((settlers < objective.getSettlers() || escortWanted) && !objective.getSettlementAIs().isEmpty()) {
			boolean noEscort = false;
			for (SettlementAI s : objective.getSettlementAIs()) {
				if (s.getSettlement().getCompanyQueue().size() > 0) {
					continue;
				}
				// Settlers come before the escort. An idle settlement is asked for settlers (type
				// 120, empire's race) while the count is short; otherwise it is asked for a type-2
				// company as escort.
				if (settlers < objective.getSettlers()) {
					Task task = new Task(120, objective.getId(), null, null, s);
					task.setRace(empire.getRace().race);
					tasks.add(task);
					LogWriter.outputAI(empire, String.format("Settlement %s (%d) is ordered to construct settlers for objective %d.",
							s.getSettlement().getName(), s.getSettlement().getUniqueId(), objective.getId()));
				} else if (!orderCompany(data, objective, s, 2)) {
					noEscort = true;
				}
			}
			// The building phase returns while orders are still going out. It falls through when
			// an escort could not be ordered, or when no settlements remain.
			if (!noEscort) {
				return;
			}
			// No affordable escort: the settlers leave without one.
		}
		objective.getSettlementAIs().clear();
		// Without settlers the objective ends. The reserve returned by the merge is added straight
		// to objectives, so it is processed from the next update on.
		if (settlers == 0) {
			ObjectiveArmyReserve reserve = ObjectiveMethods.mergeWithClosestArmyReserve(this, world, objective);
			if (reserve != null) {
				objectives.add(reserve);
			}
			objective.setCompleted(true);
			LogWriter.outputAI(empire, String.format("Settle objective (%d) ended: no settlers left.", objective.getId()));
			return;
		}
		boolean settled = false;
		for (Army army : objective.getArmies()) {
			// Only armies at the target that carry settlers get the type-4 settle task; escorts
			// there get nothing, and armies elsewhere keep moving.
			if (isAt(army, objective.getSector(), objective.getLevel())) {
				if (ArmyMethods.getTotalSettlers(army) > 0) {
					tasks.add(new Task(4, objective.getId(), army, null, null));
					settled = true;
					LogWriter.outputAI(empire, String.format("Settler army (%d) ordered to settle sector %s level %d.", army.getId(), objective.getSector(), objective.getLevel()));
				}
			} else {
				moveArmy(world, data, objective, army, objective.getSector(), objective.getLevel(), false);
			}
		}
		if (settled) {
			// The escort stays behind as a free army.
			objective.getArmies().clear();
			// Once any army settles, all armies are released, including any still on the way, and
			// the objective ends.
			objective.setCompleted(true);
		}
	}

	/** Builds the standing army's companies; when done they are released as unclaimed armies. */
	private void processStandingArmy(Data data, ObjectiveStandingArmy objective) {
		ObjectiveMethods.checkIfSettlementsAreControlledByAI(this, objective);
		// Ends when the claimed companies reach the size or all settlements are lost; its armies
		// are then released rather than sent to a reserve.
		if (ObjectiveMethods.claimedCompanies(objective) >= objective.getSize() || objective.getSettlementAIs().isEmpty()) {
			objective.getArmies().clear();
			objective.setCompleted(true);
			LogWriter.outputAI(empire, String.format("Standing army objective (%d) completed.", objective.getId()));
			return;
		}
		for (SettlementAI s : objective.getSettlementAIs()) {
			// A scouts objective asks for type 4. Otherwise it keeps melee attack and defend
			// balanced: 2 attack and 2 defend order attack (1), while 3 attack and 2 defend order
			// defend (2).
			int type = objective.getScouts() ? 4 : (ObjectiveMethods.claimedMeleeAttack(objective) <= ObjectiveMethods.claimedMeleeDefend(objective) ? 1 : 2);
			// Only a refused type 4 falls back to type 1.
			if (!orderCompany(data, objective, s, type) && type == 4) {
				orderCompany(data, objective, s, 1);
			}
		}
	}

	/**
	 * Builds warships and transports at the shipyards, then hands the fleets to the fleet patrol or
	 * naval fleet objective (created when missing).
	 */
	private void processStandingFleet(ObjectiveStandingFleet objective) {
		ObjectiveMethods.checkIfSettlementsAreControlledByAI(this, objective);
		// Patrol objectives count fleets; naval ones count warship and transport ships.
		int transports = 0;
		int warships = 0;
		for (Fleet fleet : objective.getFleets()) {
			int t = FleetMethods.getTotalTransports(fleet);
			transports += t;
			// In a patrol, each fleet counts as one warship. In a naval fleet, transports are
			// subtracted from the ship total: 5 ships with 2 transports count as 3 warships and 2
			// transports.
			warships += objective.getPatrol() ? 1 : FleetMethods.getTotalShips(fleet) - t;
		}
		boolean done = warships >= objective.getWarships() && transports >= objective.getTransports();
		if (!done && !objective.getSettlementAIs().isEmpty()) {
			for (SettlementAI s : objective.getSettlementAIs()) {
				if (s.getSettlement().getSquadronQueue().size() == 0) {
					Task task = new Task(127, objective.getId(), null, null, s);
					// Warships are ordered (type 1) while short; after that, type 3 is ordered for
					// the transports.
					task.setSquadrontype(warships < objective.getWarships() ? 1 : 3);
					tasks.add(task);
				}
			}
			return;
		}
		if (!objective.getFleets().isEmpty()) {
			// Finished fleets join the existing patrol or naval objective. If there is none, one
			// is created at this objective's staging point and added straight to objectives.
			Objective target = objective.getPatrol() ? ObjectiveMethods.getObjectiveFleetPatrol(this) : ObjectiveMethods.getObjectiveFleetNaval(this);
			if (target == null) {
				target = objective.getPatrol() ? new ObjectiveFleetPatrol(13, getNewObjectiveId(), objective.getStagingSector(), objective.getStagingLevel())
						: new ObjectiveFleetNaval(14, getNewObjectiveId(), objective.getStagingSector(), objective.getStagingLevel());
				// Safe: the objectives are processed from a copy of the list.
				objectives.add(target);
			}
			for (Fleet fleet : objective.getFleets()) {
				// The contains check keeps a fleet from being listed twice in the receiving
				// objective.
				if (!target.getFleets().contains(fleet)) {
					target.getFleets().add(fleet);
				}
			}
			objective.getFleets().clear();
		}
		// The objective ends whether its quota was met or its shipyards were lost.
		objective.getSettlementAIs().clear();
		objective.setCompleted(true);
		LogWriter.outputAI(empire, String.format("Standing fleet objective (%d) completed.", objective.getId()));
	}

	/**
	 * Keeps the fleets on water next to the blockaded settlement; when the settlement is no longer
	 * hostile the fleets return to the naval fleet objective.
	 */
	private void processBlockade(World world, ObjectiveBlockade objective) {
		Map<Sector, Location> map = world.getMaps().get(objective.getStagingLevel());
		Location location = map.get(objective.getTarget());
		// Hostile means the target sector is known, holds a settlement and that settlement's
		// empire is not a friend.
		boolean hostile = location != null && location.hasSettlement() && !EmpireMethods.isFriend(empire, location.getSettlement().getEmpireId());
		if (objective.getFleets().isEmpty() || !hostile) {
			// If no naval fleet objective exists, the fleets are simply released when the list is
			// cleared.
			ObjectiveFleetNaval naval = ObjectiveMethods.getObjectiveFleetNaval(this);
			for (Fleet fleet : objective.getFleets()) {
				if (naval != null && !naval.getFleets().contains(fleet)) {
					naval.getFleets().add(fleet);
				}
			}
			objective.getFleets().clear();
			objective.setCompleted(true);
			LogWriter.outputAI(empire, String.format("Blockade objective (%d) ended.", objective.getId()));
			return;
		}
		List<Sector> water = ScoutAIMethods.getAdjacentOceanSectors(objective.getTarget(), map);
		// With no ocean next to the target, no fleet moves and the objective stays open for the
		// next turn.
		if (water.isEmpty()) {
			return;
		}
		for (Fleet fleet : objective.getFleets()) {
			// Fleets on any adjacent ocean sector stay put; the others head for the first sector
			// in the list, so they gather there.
			if (!water.contains(fleet.getSector())) {
				Task task = new Task(0, objective.getId(), null, fleet, null);
				task.setTargetSector(water.get(0));
				task.setTargetLevel(objective.getStagingLevel());
				tasks.add(task);
			}
		}
	}

	public Empire getEmpire() { return empire; }

	public Personality getPersonality() { return personality; }

	/**
	 * Returns the live list, not a copy; update's governor loop works on a copy of it.
	 */
	public List<SettlementAI> getGovernors() { return governors; }

	public void setGovernors(List<SettlementAI> governors) { this.governors = governors; }

	/**
	 * The same list that update clears and fills; it is not a copy.
	 */
	public List<Task> getTasks() { return tasks; }

	public boolean hasTasks() { return !tasks.isEmpty(); }

	public List<Request> getRequests() { return requests; }

	/**
	 * Live list, not a copy. Processors add objectives to it while processObjectives walks a copy.
	 */
	public List<Objective> getObjectives() { return objectives; }

	/** A new objective id, higher than every earlier one. */
	public int getNewObjectiveId() { return ++lastObjectiveId; }

	public Map<Integer, Map<Sector, InfluenceNode>> getInfluenceMaps() { return influenceMaps; }

	public ScoutAI getScout() { return scout; }

	public Financial getFinancialAdvisor() { return financialAdvisor; }

	public Military getMilitaryAdvisor() { return militaryAdvisor; }

	public Diplomacy getDiplomacyAdvisor() { return diplomacyAdvisor; }

	public boolean getOrdersComplete() { return ordersComplete; }

	public void setOrdersComplete(boolean ordersComplete) { this.ordersComplete = ordersComplete; }
}
