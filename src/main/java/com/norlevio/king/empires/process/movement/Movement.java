/*
 * Carries out one turn's moves in a fixed order. Embark orders run first, and the ones that fail
 * are kept. Teleports and follow orders come next, and follow orders set move sequences. Then come
 * step rounds: in each round every active empire moves each of its fleets and then each of its
 * unembarked armies by one step, until a round in which nothing moves. The naval battles gathered
 * during fleet steps are fought after that, then landings and the kept embarks. Ground combat and
 * conquest run inside arrive whenever an army enters a sector. The tracks map, the naval battle
 * list and the report list are shared by all these steps, and contact records first meetings as
 * they happen.
 */
package com.norlevio.king.empires.process.movement;

import com.norlevio.king.empires.process.combat.GroundCombat;
import com.norlevio.king.empires.process.combat.GroundConquestMethods;
import com.norlevio.king.empires.process.combat.NavalBattle;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderDisembarkArmy;
import com.norlevio.king.empires.process.orders.OrderEmbarkArmy;
import com.norlevio.king.empires.process.orders.OrderFollowArmy;
import com.norlevio.king.empires.process.orders.OrderFollowFleet;
import com.norlevio.king.empires.process.orders.OrderTeleport;
import com.norlevio.king.empires.process.report.ReportMethods;
import com.norlevio.king.empires.process.report.ReportMove;
import com.norlevio.king.empires.process.report.ReportSighting;
import com.norlevio.king.empires.process.report.TurnReport;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryArmy;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryFleet;
import com.norlevio.king.empires.world.memory.MemoryLevelSector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.memory.MemorySettlement;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.settlement.Settlement;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The movement phase of a turn: embarking, teleports, following, every army's and fleet's move
 * sequence, the battles and conquests these moves start, and landings from fleets.
 */
public class Movement {

	/** Move points needed to pass through a cave opening (move sequence "0"). */
	private static final int PORTAL_COST = 20;

	/** Longest move sequence set for a follow order. */
	private static final int MAX_FOLLOW_STEPS = 30;

	/** Steps, start and sightings of one moving unit. */
	private static class Track {
		final Empire empire;
		/**
		 * Either an Army or a Fleet; the report loop casts to Fleet whenever the unit is not an
		 * Army.
		 */
		final Object unit;
		/**
		 * Sector and level of the first recorded move, which the move report sets against the
		 * unit's final position.
		 */
		final Sector start;
		final int startLevel;
		final List<ReportSighting> sightings = new ArrayList<>();
		/**
		 * Counts steps, teleports and landings; getTrack is always followed by an increment of
		 * this counter.
		 */
		int steps;

		Track(Empire empire, Object unit, Sector start, int level) {
			this.empire = empire;
			this.unit = unit;
			this.start = MapMethods.cloneSector(start);
			this.startLevel = level;
		}
	}

	/**
	 * Runs the movement phase. Units move in rounds, one step each per round, so that moves of all
	 * empires interleave. Naval battles met on the way are gathered in navalBattles and fought after
	 * all moves; ground battles and conquests happen when an army enters the sector. Each unit that
	 * moved gets a ReportMove, collected in moveReports and given to its empire.
	 */
	public static void movement(World world, Data data, Map<String, List<Order>> orders, List<NavalBattle> navalBattles, List<ReportMove> moveReports) {
		// Keyed by object identity, so each unit has exactly one track whatever equals its class
		// defines. Iteration order is unspecified, so moveReports does not follow the order of the
		// moves.
		Map<Object, Track> tracks = new IdentityHashMap<>();
		LogWriter.outputMovement(String.format("<b><font size=+1 color=#0000CC>Movement phase, turn %d</font></b>", world.getTurn()));

		List<Order> pendingEmbarks = new ArrayList<>();
		// orders must hold a list, possibly empty, under each key read here; a missing key makes
		// the loop throw a NullPointerException. An embark that fails now, for example because the
		// army and fleet are on different sectors, is tried once more after all moves and
		// landings.
		for (Order order : orders.get("OrderEmbarkArmy")) {
			if (!embark(world, (OrderEmbarkArmy) order)) {
				pendingEmbarks.add(order);
			}
		}
		// A teleport sets the army's move points to 0 when they were positive, so stepArmy will
		// not move that army again this phase.
		for (Order order : orders.get("OrderTeleport")) {
			teleport(world, data, (OrderTeleport) order, tracks);
		}
		// Follow paths are worked out from positions before any unit moves, so they aim at where
		// the followed unit starts the turn, not where it ends.
		for (Order order : orders.get("OrderFollowArmy")) {
			followArmy(world, (OrderFollowArmy) order);
		}
		for (Order order : orders.get("OrderFollowFleet")) {
			followFleet(world, (OrderFollowFleet) order);
		}

		// Every step that returns true removes one character from a move sequence, and nothing in
		// these rounds adds characters, so the loop ends. Example: fleet F with "1" and army A
		// with "33": round one moves F and A, round two moves A, round three moves nothing and
		// ends the loop.
		boolean moved = true;
		while (moved) {
			moved = false;
			for (Empire empire : world.getEmpires()) {
				if (!empire.isActive()) {
					continue;
				}
				if (empire.hasFleets()) {
					// Iterates a copy so the empire's list may change during a step without
					// breaking the loop; fleets step before armies in each empire's turn.
					for (Fleet fleet : new ArrayList<>(empire.getFleets())) {
						moved |= stepFleet(world, empire, fleet, tracks, navalBattles);
					}
				}
				if (empire.hasArmies()) {
					for (Army army : new ArrayList<>(empire.getArmies())) {
						// Embarked armies move with their fleet and are not stepped on their own.
						if (!army.getEmbarked()) {
							moved |= stepArmy(world, data, empire, army, tracks);
						}
					}
				}
			}
		}

		// Battles are fought only after every move, so a fleet arriving later in the phase at the
		// same sector and level joins the battle gathered there.
		for (NavalBattle battle : navalBattles) {
			LogWriter.outputMovement(battle.toString());
			battle.runNavalBattle(world, data);
		}

		// Landings come after the naval battles.
		for (Order order : orders.get("OrderDisembarkArmy")) {
			disembark(world, data, (OrderDisembarkArmy) order, tracks);
		}
		// Second and last try; an order that still fails is only logged and then dropped.
		for (Order order : pendingEmbarks) {
			if (!embark(world, (OrderEmbarkArmy) order)) {
				LogWriter.outputMovement(String.format("Embark order of empire %d for army %d on fleet %d could not be carried out.", order.getEmpireId(), ((OrderEmbarkArmy) order).getArmyId(), ((OrderEmbarkArmy) order).getFleetId()));
			}
		}

		for (Track track : tracks.values()) {
			// Both sector and level of the report come from the unit now, so a unit that moved and
			// was pushed back reports its start and end plus the steps spent.
			if (track.steps == 0) {
				continue;
			}
			ReportMove report;
			if (track.unit instanceof Army) {
				Army army = (Army) track.unit;
				report = new ReportMove("ReportMove", "Army", army.getId(), track.start, track.startLevel, army.getSector(), army.getLevel(), track.steps);
			} else {
				Fleet fleet = (Fleet) track.unit;
				report = new ReportMove("ReportMove", "Fleet", fleet.getId(), track.start, track.startLevel, fleet.getSector(), fleet.getLevel(), track.steps);
			}
			for (ReportSighting sighting : track.sightings) {
				report.addSighting(sighting);
			}
			moveReports.add(report);
			// Every report goes into moveReports, but only empires that have a turn report receive
			// their own.
			if (track.empire.hasReport()) {
				EmpireMethods.addProcessReport(track.empire, report);
			}
		}
	}

	/** Takes the next step of an army's move sequence; false when it cannot move now. */
	private static boolean stepArmy(World world, Data data, Empire empire, Army army, Map<Object, Track> tracks) {
		String sequence = army.getMoveSequence();
		// Returning false here leaves the sequence in place; only stops with a logged reason clear
		// it.
		if (sequence == null || sequence.isEmpty() || army.getMovePoints() <= 0) {
			return false;
		}
		// An army with no soldiers left loses its remaining moves.
		if (ArmyMethods.getTotalStrength(army) == 0) {
			army.setMoveSequence("");
			return false;
		}
		Sector from = army.getSector();
		int fromLevel = army.getLevel();
		Location fromLocation = world.getMaps().get(fromLevel).get(from);
		Sector to;
		int toLevel;
		int cost;
		int direction;
		int bombardment = 1;
		// '0' in a sequence means passing through the cave opening of the current location.
		if (sequence.charAt(0) == '0') {
			if (fromLocation == null || !fromLocation.hasCaveOpening()) {
				stop(army.getName(), army.getId(), empire, from, "there is no cave opening");
				army.setMoveSequence("");
				return false;
			}
			// With fewer than PORTAL_COST points the army waits and keeps its sequence, unlike the
			// other stops; in later rounds it returns false here again.
			if (army.getMovePoints() < PORTAL_COST) {
				return false;
			}
			Portal portal = fromLocation.getCaveOpening();
			// Standing on the portal's own sector and level leads to the exit, and anywhere else
			// leads back to the portal. Example: portal (5,5) level 0 with exit (2,3) level 1; an
			// army at (5,5)/0 goes to (2,3)/1, and one at (2,3)/1 returns to (5,5)/0.
			boolean entrance = portal.getPortalSector().equals(from) && portal.getPortalLevel() == fromLevel;
			to = entrance ? portal.getExitSector() : portal.getPortalSector();
			toLevel = entrance ? portal.getExitLevel() : portal.getPortalLevel();
			cost = PORTAL_COST;
			direction = 0;
			// Portal arrivals pass bombardment 0 to GroundCombat.combat; every other arrival
			// passes 1.
			bombardment = 0;
		} else {
			// '3' gives direction 3. A character outside '1' to '8' gets cost -1 below and stops
			// the army as impassable.
			direction = sequence.charAt(0) - '0';
			to = MovementMethods.getNeighbour(from, direction);
			toLevel = fromLevel;
			cost = direction >= 1 && direction <= 8 ? MovementMethods.getMoveCost(empire, army, world.getMaps().get(toLevel).get(to), direction) : -1;
		}
		// Guards portal exits on a level that is not in the maps, and sectors off the map.
		Location toLocation = world.getMaps().containsKey(toLevel) ? world.getMaps().get(toLevel).get(to) : null;
		if (cost < 0 || toLocation == null) {
			stop(army.getName(), army.getId(), empire, from, "the way is impassable");
			army.setMoveSequence("");
			return false;
		}

		// Created before the move, so a new track starts at the sector the army leaves.
		Track track = getTrack(tracks, empire, army, from, fromLevel);
		army.setMoveSequence(sequence.substring(1));
		// Any positive point count allows a step of any cost: with 2 points left, a step costing 3
		// is still taken.
		ArmyMethods.decreaseMovement(army, cost);
		relocateArmy(empire, army, fromLocation, to, toLevel, toLocation);
		army.setMoved(true);
		track.steps++;
		LogWriter.outputMovement(String.format("Army %s (%d) of %s (%d) moves from %s (level %d) to %s (level %d) for %d move points (%d left).", army.getName(), army.getId(), empire.getName(), empire.getId(), from, fromLevel, to, toLevel, cost, army.getMovePoints()));
		sight(world, empire, army.getSight(), to, toLevel, track);
		// A surviving but repulsed army goes back to from, yet its move points stay spent and the
		// step still counts.
		if (!arrive(world, data, empire, army, to, toLevel, toLocation, direction, bombardment, false)) {
			relocateArmy(empire, army, toLocation, from, fromLevel, fromLocation);
			LogWriter.outputMovement(String.format("Army %s (%d) is repulsed and falls back to %s.", army.getName(), army.getId(), from));
		}
		return true;
	}

	/** Takes the next step of a fleet's move sequence; false when it cannot move now. */
	private static boolean stepFleet(World world, Empire empire, Fleet fleet, Map<Object, Track> tracks, List<NavalBattle> navalBattles) {
		String sequence = fleet.getMoveSequence();
		if (sequence == null || sequence.isEmpty() || fleet.getMovePoints() <= 0) {
			return false;
		}
		// A fleet has no portal move: '0' gives direction 0, which fails the 1 to 8 check below
		// and stops the fleet.
		int direction = sequence.charAt(0) - '0';
		Sector from = fleet.getSector();
		int level = fleet.getLevel();
		Sector to = MovementMethods.getNeighbour(from, direction);
		Location toLocation = world.getMaps().get(level).get(to);
		if (FleetMethods.getTotalShips(fleet) == 0 || direction < 1 || direction > 8 || toLocation == null || !MovementMethods.isNavigable(empire, toLocation)) {
			stop(fleet.getName(), fleet.getId(), empire, from, "the way is not navigable");
			fleet.setMoveSequence("");
			return false;
		}
		// The fleet's cost depends only on the world and the direction, not on the terrain
		// entered.
		int cost = MovementMethods.getMoveCostFleet(world, direction);
		Track track = getTrack(tracks, empire, fleet, from, level);
		fleet.setMoveSequence(sequence.substring(1));
		FleetMethods.decreaseMovement(fleet, cost);
		MovementMethods.relocateFleet(empire, fleet, world.getMaps().get(level).get(from), to, level, toLocation);
		fleet.setMoved(true);
		track.steps++;
		LogWriter.outputMovement(String.format("Fleet %s (%d) of %s (%d) sails from %s to %s for %d move points (%d left).", fleet.getName(), fleet.getId(), empire.getName(), empire.getId(), from, to, cost, fleet.getMovePoints()));
		sight(world, empire, fleet.getSight(), to, level, track);

		// Any non-friendly empire with a fleet on the destination sector makes it hostile, and
		// contact is recorded in both directions.
		boolean hostile = false;
		for (Integer id : toLocation.getPresentNations()) {
			Empire other = EmpireMethods.getEmpire(world.getEmpires(), id);
			if (other != null && !EmpireMethods.isFriend(empire, id) && EmpireMethods.hasFleetPresence(other, to, level)) {
				hostile = true;
				// Engaged fleets stay to fight the battle.
				for (Fleet enemy : EmpireMethods.locationFleets(to, level, other)) {
					enemy.setMoveSequence("");
				}
				contact(world, empire, other, to, level);
				contact(world, other, empire, to, level);
			}
		}
		if (hostile) {
			// The mover also stops, so both sides stay put for the battle after the step rounds.
			fleet.setMoveSequence("");
			// Looks for a battle equal to a NavalBattle built only from this sector and level. A
			// new empire not yet on either side goes to addEmpire, and to the attackers if
			// addEmpire returns false.
			int index = navalBattles.indexOf(new NavalBattle(to, level));
			if (index >= 0) {
				NavalBattle battle = navalBattles.get(index);
				if (!battle.getAttackingSide().contains(empire.getId()) && !battle.getDefendingSide().contains(empire.getId()) && !battle.addEmpire(empire)) {
					battle.getAttackingSide().add(empire.getId());
				}
			} else {
				// The arriving empire opens the battle as attacker, and the opposite of its step
				// direction is passed on. The defenders come from the constructor; friends of the
				// mover are moved to the attacking side, and a copy is iterated because the loop
				// removes from the list.
				NavalBattle battle = new NavalBattle(MapMethods.cloneSector(to), level, toLocation, empire.getId(), MovementMethods.getOpposite(direction));
				for (Integer id : new ArrayList<>(battle.getDefendingSide())) {
					if (EmpireMethods.isFriend(empire, id)) {
						// id is an Integer, so List.remove(Object) removes that value; an int here
						// would remove by index.
						battle.getDefendingSide().remove(id);
						battle.getAttackingSide().add(id);
					}
				}
				navalBattles.add(battle);
				LogWriter.outputMovement(String.format("Fleet %s (%d) meets enemy ships at %s: naval battle %d.", fleet.getName(), fleet.getId(), to, battle.getBattleId()));
			}
		}
		return true;
	}

	/**
	 * Handles an army entering a sector: ground combat against non-friendly armies there, then the
	 * capture of a non-friendly settlement (not by civilians). Returns false when the army was
	 * repulsed and survived.
	 */
	private static boolean arrive(World world, Data data, Empire empire, Army army, Sector sector, int level, Location location, int direction, int bombardment, boolean amphibious) {
		// Friends of the mover present on the location fight as attackers. Non-friends fight as
		// defenders only if they have armies here, so a non-friend with only fleets is left out.
		if (MovementMethods.isArmyCombat(world, empire, army, sector, level, location, world.getEmpires())) {
			army.setMoveSequence("");
			List<Empire> attackers = new ArrayList<>();
			List<Empire> defenders = new ArrayList<>();
			for (Integer id : location.getPresentNations()) {
				Empire other = EmpireMethods.getEmpire(world.getEmpires(), id);
				if (other == null) {
					continue;
				}
				if (EmpireMethods.isFriend(empire, id)) {
					attackers.add(other);
				} else if (EmpireMethods.hasArmyPresence(other, sector, level)) {
					defenders.add(other);
				}
			}
			for (Empire attacker : attackers) {
				for (Empire defender : defenders) {
					contact(world, attacker, defender, sector, level);
					contact(world, defender, attacker, sector, level);
				}
			}
			// A random id in 0 to Integer.MAX_VALUE - 1, used in logs and passed to the combat;
			// nothing here compares it with earlier ids.
			int battleId = new Random().nextInt(Integer.MAX_VALUE);
			LogWriter.outputMovement(String.format("Army %s (%d) of %s (%d) attacks at %s (level %d): battle %d.", army.getName(), army.getId(), empire.getName(), empire.getId(), sector, level, battleId));
			boolean victory = GroundCombat.combat(world, data, battleId, sector, level, location, attackers, defenders, bombardment, amphibious);
			if (!victory) {
				// A lost battle returns true when the army was wiped out, so the caller does not
				// move a dead army back; a survivor gets false and falls back.
				return ArmyMethods.getTotalStrength(army) == 0;
			}
			// Defenders retreat only after a victory, each trying first the attacker's own
			// direction.
			for (Empire defender : defenders) {
				retreatArmies(world, defender, sector, level, location, direction);
			}
		}
		// The combat check is made again because defending armies with nowhere to retreat stay
		// behind and still block the conquest. The empire must keep armies here, and a civilian
		// mover never conquers.
		if (location.hasSettlement() && !EmpireMethods.isFriend(empire, location.getSettlement().getEmpireId())
				&& EmpireMethods.hasArmyPresence(empire, sector, level) && !ArmyMethods.isCivilian(army)
				&& !MovementMethods.isArmyCombat(world, empire, army, sector, level, location, world.getEmpires())) {
			army.setMoveSequence("");
			conquer(world, empire, sector, level, location);
		}
		return true;
	}

	/** Lets the attackers present take the settlement on the location. */
	private static void conquer(World world, Empire empire, Sector sector, int level, Location location) {
		Settlement settlement = location.getSettlement();
		Empire owner = EmpireMethods.getEmpire(world.getEmpires(), settlement.getEmpireId());
		List<Integer> attackerIds = new ArrayList<>();
		for (Integer id : location.getPresentNations()) {
			Empire other = EmpireMethods.getEmpire(world.getEmpires(), id);
			// Attackers are every friendly empire other than the owner that has armies here; each
			// of them remembers the settlement before the capture changes it.
			if (other != null && id != settlement.getEmpireId() && EmpireMethods.isFriend(empire, id) && EmpireMethods.hasArmyPresence(other, sector, level)) {
				attackerIds.add(id);
				rememberSettlement(other, sector, level, location);
				// The owner meets who takes its settlement, as in combat.
				if (owner != null) {
					contact(world, owner, other, sector, level);
					contact(world, other, owner, sector, level);
				}
			}
		}
		// The owner may be missing from the empire list, and then neither contact nor memory is
		// recorded for it.
		if (owner != null) {
			rememberSettlement(owner, sector, level, location);
		}
		LogWriter.outputMovement(String.format("%s (%d) assaults the %s %s at %s (level %d).", empire.getName(), empire.getId(), settlement.getType(), settlement.getName(), sector, level));
		GroundConquestMethods.captureSettlement(world.getEmpires(), attackerIds, location, sector, level);
	}

	/** Makes sure the empire's map memory holds the settlement of this sector. */
	private static void rememberSettlement(Empire empire, Sector sector, int level, Location location) {
		Map<Sector, MemoryLocation> memory = EmpireMethods.getMapMemory(empire, level);
		// Adds an entry only when it is missing or holds no settlement, so a remembered settlement
		// is not overwritten.
		if (memory == null || memory.get(sector) == null || !memory.get(sector).hasSettlement()) {
			EmpireMethods.addMapMemory(empire, MapMethods.cloneSector(sector), MemoryMethods.convertLocation(location), level);
		}
	}

	/**
	 * Moves the beaten armies of an empire off the sector, away from the attack if possible, to a
	 * passable sector without enemy armies. Armies with nowhere to go stay.
	 */
	private static void retreatArmies(World world, Empire empire, Sector sector, int level, Location location, int direction) {
		for (Army army : EmpireMethods.locationArmies(sector, level, empire)) {
			// Embarked armies sit on their fleet and do not retreat.
			if (army.getEmbarked()) {
				continue;
			}
			army.setMoveSequence("");
			// Direction 0, from portals, teleports and landings on the fleet's own sector, starts
			// the search at 1.
			int first = direction >= 1 && direction <= 8 ? direction : 1;
			for (int i = 0; i < 8; i++) {
				// The offsets run 0,7,1,6,2,5,3,4: the first direction, then alternately one below
				// and one above it, widening each time. With first 3 this gives 3,2,4,1,5,8,6,7.
				int d = (first - 1 + (i % 2 == 0 ? i / 2 : 8 - (i + 1) / 2)) % 8 + 1;
				Sector target = MovementMethods.getNeighbour(sector, d);
				Location targetLocation = world.getMaps().get(level).get(target);
				// The first passable neighbour with no army combat is taken; if all eight fail,
				// the army stays on the sector.
				if (MovementMethods.getMoveCost(empire, army, targetLocation, d) >= 0
						&& !MovementMethods.isArmyCombat(world, empire, army, target, level, targetLocation, world.getEmpires())) {
					relocateArmy(empire, army, location, target, level, targetLocation);
					LogWriter.outputMovement(String.format("Army %s (%d) of %s (%d) retreats from %s to %s.", army.getName(), army.getId(), empire.getName(), empire.getId(), sector, target));
					break;
				}
			}
		}
	}

	/** Boards the army on the fleet when both are on the same sector and there is cargo room. */
	private static boolean embark(World world, OrderEmbarkArmy order) {
		Empire empire = EmpireMethods.getEmpire(world.getEmpires(), order.getEmpireId());
		Army army = empire == null ? null : EmpireMethods.getArmy(empire, order.getArmyId());
		Fleet fleet = empire == null || !empire.hasFleets() ? null : EmpireMethods.getFleet(empire, order.getFleetId());
		// Both must be on the same sector and level, and the fleet's free cargo must cover the
		// army's total strength: 120 soldiers need at least 120 free.
		if (army == null || fleet == null || army.getEmbarked() || !army.getSector().equals(fleet.getSector()) || army.getLevel() != fleet.getLevel()
				|| FleetMethods.getFreeCargo(fleet) < ArmyMethods.getTotalStrength(army)) {
			return false;
		}
		// The fleet's army list is created on first use.
		if (fleet.getArmies() == null) {
			fleet.setArmies(new ArrayList<>());
		}
		fleet.getArmies().add(army);
		army.setEmbarked(true);
		// The army's sector and the location's present nations are left unchanged while it is
		// aboard.
		army.setMoveSequence("");
		LogWriter.outputMovement(String.format("Army %s (%d) of %s (%d) embarks on fleet %s (%d) at %s.", army.getName(), army.getId(), empire.getName(), empire.getId(), fleet.getName(), fleet.getId(), fleet.getSector()));
		return true;
	}

	/** Lands an embarked army from its fleet, possibly into an amphibious assault. */
	private static void disembark(World world, Data data, OrderDisembarkArmy order, Map<Object, Track> tracks) {
		Empire empire = EmpireMethods.getEmpire(world.getEmpires(), order.getEmpireId());
		Army army = empire == null ? null : EmpireMethods.getArmy(empire, order.getArmyId());
		Fleet fleet = empire == null || !empire.hasFleets() ? null : EmpireMethods.getFleet(empire, order.getFleetId());
		// The army must be embarked on this very fleet.
		if (army == null || fleet == null || !army.getEmbarked() || !fleet.hasArmies() || !fleet.getArmies().contains(army)) {
			return;
		}
		int level = fleet.getLevel();
		// Direction 0 lands on the fleet's own sector and any other direction on that neighbour;
		// getMoveCost is then given direction 1 in place of 0.
		Sector target = order.getDirection() == 0 ? MapMethods.cloneSector(fleet.getSector()) : MovementMethods.getNeighbour(fleet.getSector(), order.getDirection());
		Location location = world.getMaps().get(level).get(target);
		int cost = MovementMethods.getMoveCost(empire, army, location, order.getDirection() == 0 ? 1 : order.getDirection());
		if (cost < 0) {
			stop(army.getName(), army.getId(), empire, fleet.getSector(), "there is no land to go ashore");
			return;
		}
		Track track = getTrack(tracks, empire, army, fleet.getSector(), level);
		fleet.getArmies().remove(army);
		army.setEmbarked(false);
		army.setMoveSequence("");
		ArmyMethods.decreaseMovement(army, cost);
		// Passing from as null keeps the empire listed on the fleet's sector.
		relocateArmy(empire, army, null, target, level, location);
		army.setMoved(true);
		track.steps++;
		LogWriter.outputMovement(String.format("Army %s (%d) of %s (%d) goes ashore from fleet %s (%d) at %s.", army.getName(), army.getId(), empire.getName(), empire.getId(), fleet.getName(), fleet.getId(), target));
		sight(world, empire, army.getSight(), target, level, track);
		// Only a landing on a neighbouring sector counts as amphibious.
		boolean amphibious = !target.equals(fleet.getSector());
		if (!arrive(world, data, empire, army, target, level, location, order.getDirection(), 1, amphibious)) {
			// A repulsed survivor goes back aboard at the fleet's sector. Its move points stay
			// spent, and the empire leaves the target's present nations once none of its units
			// remain there.
			army.setSector(MapMethods.cloneSector(fleet.getSector()));
			army.setLevel(level);
			army.setEmbarked(true);
			fleet.getArmies().add(army);
			if (!EmpireMethods.hasMilitaryPresence(empire, target, level)) {
				MapMethods.removeEmpire(location, empire.getId());
			}
			LogWriter.outputMovement(String.format("Army %s (%d) is thrown back onto its ships.", army.getName(), army.getId()));
		}
	}

	/** Moves an army by magic to the order's sector, using up its movement. */
	private static void teleport(World world, Data data, OrderTeleport order, Map<Object, Track> tracks) {
		Empire empire = EmpireMethods.getEmpire(world.getEmpires(), order.getEmpireId());
		Army army = empire == null ? null : EmpireMethods.getArmy(empire, order.getArmyId());
		if (army == null || army.getEmbarked() || order.getSector() == null || !world.getMaps().containsKey(order.getLevel())) {
			return;
		}
		Location location = world.getMaps().get(order.getLevel()).get(order.getSector());
		// Passability is tested with direction 1, and the army's current move points do not limit
		// a teleport.
		if (MovementMethods.getMoveCost(empire, army, location, 1) < 0) {
			stop(army.getName(), army.getId(), empire, army.getSector(), "the teleport target is impassable");
			return;
		}
		Sector from = army.getSector();
		int fromLevel = army.getLevel();
		Location fromLocation = world.getMaps().get(fromLevel).get(from);
		Track track = getTrack(tracks, empire, army, from, fromLevel);
		army.setMoveSequence("");
		// Only positive points are set to 0; a negative count is left as it is.
		if (army.getMovePoints() > 0) {
			army.setMovePoints(0);
		}
		relocateArmy(empire, army, fromLocation, order.getSector(), order.getLevel(), location);
		army.setMoved(true);
		track.steps++;
		LogWriter.outputMovement(String.format("Army %s (%d) of %s (%d) is teleported from %s (level %d) to %s (level %d).", army.getName(), army.getId(), empire.getName(), empire.getId(), from, fromLevel, order.getSector(), order.getLevel()));
		sight(world, empire, army.getSight(), order.getSector(), order.getLevel(), track);
		// Arrives with direction 0 and bombardment 1; if repulsed the army goes back to its origin
		// with its move points still at 0.
		if (!arrive(world, data, empire, army, army.getSector(), order.getLevel(), location, 0, 1, false)) {
			relocateArmy(empire, army, location, from, fromLevel, fromLocation);
		}
	}

	/** Sets an army's moves towards the army it follows. */
	private static void followArmy(World world, OrderFollowArmy order) {
		Empire empire = EmpireMethods.getEmpire(world.getEmpires(), order.getEmpireId());
		Empire target = EmpireMethods.getEmpire(world.getEmpires(), order.getTargetEmpireId());
		Army army = empire == null ? null : EmpireMethods.getArmy(empire, order.getArmyId());
		Army followed = target == null ? null : EmpireMethods.getArmy(target, order.getTargetArmyId());
		// Armies follow only on their own level and when not embarked; the new path replaces any
		// move sequence the army had.
		if (army != null && followed != null && !army.getEmbarked() && army.getLevel() == followed.getLevel()) {
			army.setMoveSequence(getPath(army.getSector(), followed.getSector()));
		}
	}

	/** Sets a fleet's moves towards the fleet it follows. */
	private static void followFleet(World world, OrderFollowFleet order) {
		Empire empire = EmpireMethods.getEmpire(world.getEmpires(), order.getEmpireId());
		Empire target = EmpireMethods.getEmpire(world.getEmpires(), order.getTargetEmpireId());
		Fleet fleet = empire == null || !empire.hasFleets() ? null : EmpireMethods.getFleet(empire, order.getFleetId());
		Fleet followed = target == null || !target.hasFleets() ? null : EmpireMethods.getFleet(target, order.getTargetFleetId());
		// Unlike armies, fleets follow without any further condition beyond the shared level.
		if (fleet != null && followed != null && fleet.getLevel() == followed.getLevel()) {
			fleet.setMoveSequence(getPath(fleet.getSector(), followed.getSector()));
		}
	}

	/** Direction digits of the straightest way from one sector to another. */
	private static String getPath(Sector from, Sector to) {
		StringBuilder path = new StringBuilder();
		Sector current = MapMethods.cloneSector(from);
		// Greedy: each digit is the direction calculateDirection gives from the current sector. At
		// most MAX_FOLLOW_STEPS digits are produced even if the target is not reached, and the
		// result is empty when both sectors are the same. Terrain is not checked here; an
		// impassable step stops the unit later in stepArmy or stepFleet.
		while (!current.equals(to) && path.length() < MAX_FOLLOW_STEPS) {
			int direction = MapMethods.calculateDirection(current, to);
			path.append(direction);
			current = MovementMethods.getNeighbour(current, direction);
		}
		return path.toString();
	}

	/** Moves an army to the sector and keeps the present nations in step. */
	private static void relocateArmy(Empire empire, Army army, Location from, Sector sector, int level, Location to) {
		Sector oldSector = army.getSector();
		int oldLevel = army.getLevel();
		// The army's sector is set first, so the presence check on the old sector no longer counts
		// this army. The empire then leaves that location only if none of its other military
		// remains there.
		army.setSector(MapMethods.cloneSector(sector));
		army.setLevel(level);
		if (from != null && !EmpireMethods.hasMilitaryPresence(empire, oldSector, oldLevel)) {
			MapMethods.removeEmpire(from, empire.getId());
		}
		MapMethods.addEmpire(to, empire.getId());
	}

	/**
	 * Records what a unit sees from a sector: the sectors in its map memory, and foreign armies,
	 * fleets, settlements and newly met empires in its turn report.
	 */
	private static void sight(World world, Empire empire, int sight, Sector origin, int level, Track track) {
		Map<Sector, Location> map = world.getMaps().get(level);
		TurnReport report = empire.hasReport() ? empire.getReport() : null;
		// Checks a square of side 2 * sight + 1 around the origin: sight 2 gives 25 sectors. Each
		// sector must be on the map and in line of sight.
		for (int x = origin.getX() - sight; x <= origin.getX() + sight; x++) {
			for (int y = origin.getY() - sight; y <= origin.getY() + sight; y++) {
				Sector sector = new Sector(x, y);
				Location location = map.get(sector);
				if (location == null || !MapMethods.lineOfSight(world, empire.getId(), origin, sector, level, true)) {
					continue;
				}
				// Map memory and contact are recorded even for empires without a turn report.
				EmpireMethods.addMapMemory(empire, sector, MemoryMethods.convertLocation(location), level);
				for (Integer id : new ArrayList<>(location.getPresentNations())) {
					Empire other = EmpireMethods.getEmpire(world.getEmpires(), id);
					if (other == null || id == empire.getId()) {
						continue;
					}
					contact(world, empire, other, sector, level);
					if (report == null) {
						continue;
					}
					for (Army army : EmpireMethods.locationArmies(sector, level, other)) {
						MemoryArmy memoryArmy = MemoryMethods.convertArmy(army);
						memoryArmy.setLevelSector(new MemoryLevelSector(level, MapMethods.cloneSector(sector)));
						// Only unembarked armies that are not already in the report make a
						// sighting, compared by MemoryArmy equality. Every army is still added to
						// the report.
						if (!army.getEmbarked() && !report.getArmies().contains(memoryArmy)) {
							track.sightings.add(new ReportSighting("ReportSighting", "Army", other.getId(), army.getId(), MapMethods.cloneSector(sector), level));
						}
						ReportMethods.addArmy(report, memoryArmy);
					}
					for (Fleet fleet : EmpireMethods.locationFleets(sector, level, other)) {
						MemoryFleet memoryFleet = MemoryMethods.convertFleet(fleet);
						memoryFleet.setLevelSector(new MemoryLevelSector(level, MapMethods.cloneSector(sector)));
						ReportMethods.addFleet(report, memoryFleet);
					}
				}
				// Seeing a foreign settlement counts as meeting its owner, even when no unit of
				// the owner is present.
				if (location.hasSettlement() && location.getSettlement().getEmpireId() != empire.getId()) {
					Empire owner = EmpireMethods.getEmpire(world.getEmpires(), location.getSettlement().getEmpireId());
					if (owner != null) {
						contact(world, empire, owner, sector, level);
					}
					if (report != null) {
						MemorySettlement settlement = MemoryMethods.convertSettlement(location.getSettlement());
						settlement.setLevelSector(new MemoryLevelSector(level, MapMethods.cloneSector(sector)));
						ReportMethods.addSettlement(report, settlement);
					}
				}
			}
		}
	}

	/**
	 * On first contact adds the other empire to the empire's memory and reports it at once as a
	 * stand-alone sighting, so that it comes before any battle or conquest report of the turn that
	 * names that empire (move reports are only added after all moves).
	 */
	private static void contact(World world, Empire empire, Empire other, Sector sector, int level) {
		// Known empires are found by equality with a MemoryEmpire that holds only the id.
		if (empire.getId() == other.getId() || empire.getMemory().getMemoryEmpires().contains(new MemoryEmpire(other.getId()))) {
			return;
		}
		empire.getMemory().getMemoryEmpires().add(MemoryMethods.convertEmpire(other));
		// Army id -1 marks an empire sighting rather than an army sighting.
		ReportSighting sighting = new ReportSighting("ReportSighting", "Empire", other.getId(), -1, MapMethods.cloneSector(sector), level);
		if (empire.hasReport()) {
			EmpireMethods.addProcessReport(empire, sighting);
		}
		LogWriter.outputMovement(String.format("%s (%d) meets %s (%d) for the first time at %s (level %d).", empire.getName(), empire.getId(), other.getName(), other.getId(), sector, level));
	}

	/** The track of a unit, created at its start sector on its first move. */
	private static Track getTrack(Map<Object, Track> tracks, Empire empire, Object unit, Sector start, int level) {
		// Later calls keep the first start: an army stepping A to B to C keeps start A.
		Track track = tracks.get(unit);
		if (track == null) {
			track = new Track(empire, unit, start, level);
			tracks.put(unit, track);
		}
		return track;
	}

	/** Logs why a unit stops moving. */
	private static void stop(String name, int id, Empire empire, Sector sector, String reason) {
		LogWriter.outputMovement(String.format("%s (%d) of %s (%d) stops at %s: %s.", name, id, empire.getName(), empire.getId(), sector, reason));
	}
}
