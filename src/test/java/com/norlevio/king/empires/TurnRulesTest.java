/*
 * Each test gets a fresh world from createWorld, changes armies, positions and terrain through the
 * helpers at the bottom, runs WorldMethods.processWorld for one or more turns and checks the
 * outcome on the world, the empires and the map. The helpers share the world's level 1 map: line
 * and freeDirections find straight runs of empty sectors, setTerrain gives them terrain by data
 * id, and place moves an army while keeping each location's present nations consistent.
 */
package com.norlevio.king.empires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.process.combat.FightingSquadron;
import com.norlevio.king.empires.process.combat.NavalCombatMethods;
import com.norlevio.king.empires.process.report.Report;
import com.norlevio.king.empires.process.report.ReportAutoDisband;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.rising.app.methods.GeneralMethods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The rules of a turn on a small world: a Human player (id 1) on the surface and a Dwarf empire
 * (id 2) with its capital in the netherworld and its town on the surface. No AI gives orders.
 */
@RunWith(RobolectricTestRunner.class)
public class TurnRulesTest {

	/**
	 * Rebuilt by createWorld before every test, so changes made by one test never reach another.
	 */
	private Data data;
	private World world;
	private Empire player;
	private Empire dwarves;

	@Before
	public void createWorld() {
		data = WorldCreationTest.loadData();
		world = WorldCreationTest.createGame(data, 0, 1, false, 6);
		player = world.getPlayerEmpire();
		dwarves = EmpireMethods.getEmpire(world.getEmpires(), 2);
		// Fails at set-up if the empire with id 2 is not of race 2, because the town and army
		// layouts used below depend on it.
		assertEquals(2, WorldCreationTest.raceNr(dwarves));
	}

	@Test
	public void moveSequencesAreWalkedWithTheirCostsAndStopAtImpassableTerrain() {
		Sector cap = WorldCreationTest.capital(player).getSector();
		// Needs at least two straight directions with three empty sectors each; the first two
		// found are used.
		List<Integer> dirs = freeDirections(cap, 2, 3);
		int a = dirs.get(0);
		int b = dirs.get(1);
		List<Sector> pathA = line(cap, a, 3);
		List<Sector> pathB = line(cap, b, 3);
		// Terrains are given in path order: the first sector gets 20, the second 80 and the third
		// 20.
		setTerrain(pathA, 20, 80, 20);
		setTerrain(pathB, 20, 10, 20);
		// plains cost 5 and hills 10, times 0.9 on a straight step: 4 and 9 points
		Army scout = army(player, 4);
		// A move sequence is a string with one direction digit per step; for direction 3 this
		// gives "333".
		scout.setMoveSequence("" + a + a + a);
		scout.setMovePoints(5);
		Army settler = army(player, 3);
		settler.setMoveSequence("" + b + b + b);
		settler.setMovePoints(20);

		WorldMethods.processWorld(world, data);

		// 5 points pay the plains (1 left), the hills are entered on the last point, then it stops
		assertEquals(pathA.get(1), scout.getSector());
		assertEquals("" + a, scout.getMoveSequence());
		// Expects the scout to be in debt: 5 - 4 - 9 = -8 points, plus one turn's regeneration.
		assertEquals(5 - 4 - 9 + ArmyMethods.getMovementRegeneration(scout), scout.getMovePoints());
		// Present nations move with the army: added where it stopped and removed from the sector
		// it passed through.
		assertTrue(location(pathA.get(1)).getPresentNations().contains(1));
		assertFalse(location(pathA.get(0)).getPresentNations().contains(1));
		// the sea stops the settler on the plains before it, and its orders end there
		assertEquals(pathB.get(0), settler.getSector());
		assertEquals("", settler.getMoveSequence());
		assertTrue("the guard left the capital", location(cap).getPresentNations().contains(1));

		// a sequence with no move points left waits for the next turn
		Army guard = army(player, 1);
		guard.setMoveSequence("" + a);
		guard.setMovePoints(0);
		WorldMethods.processWorld(world, data);
		assertEquals(cap, guard.getSector());
		assertEquals("" + a, guard.getMoveSequence());
	}

	@Test
	public void armiesMeetingFightAndTheStrongerWins() {
		Sector cap = WorldCreationTest.capital(player).getSector();
		int a = freeDirections(cap, 1, 1).get(0);
		Sector field = line(cap, a, 1).get(0);
		setTerrain(Collections.singletonList(field), 20);
		Army attacker = army(player, 1);
		// Company data is keyed by an entry of WorldData.race joined to the company type with a
		// comma.
		CompanyData militia = data.getCompanyData().get(WorldData.race[6] + ",Militia");
		// Four companies of strength 500 are added so that the attacker should outweigh the dwarf
		// army 1 it meets.
		for (int id = 10; id < 14; id++) {
			attacker.getCompanies().add(new Company(id, "Militia", militia, 500, 0, 0, true));
		}
		Army defender = army(dwarves, 1);
		place(dwarves, defender, field, 1);
		int attackerBefore = ArmyMethods.getTotalStrength(attacker);
		int defenderBefore = ArmyMethods.getTotalStrength(defender);
		attacker.setMoveSequence("" + a);
		attacker.setMovePoints(20);

		WorldMethods.processWorld(world, data);

		int attackerAfter = ArmyMethods.getTotalStrength(attacker);
		int defenderAfter = ArmyMethods.getTotalStrength(defender);
		// Both sides must lose strength, the attacker must survive, and the defender must either
		// be destroyed or have left the field.
		assertTrue("the defender lost no one: " + defenderAfter, defenderAfter < defenderBefore);
		assertTrue("the attacker lost no one: " + attackerAfter, attackerAfter < attackerBefore);
		assertTrue("the attacker was wiped out", attackerAfter > 0);
		assertEquals("the winner holds the field", field, attacker.getSector());
		assertTrue("the beaten army stayed", defenderAfter == 0 || !field.equals(defender.getSector()));
		assertTrue(player.getMemory().getTotalBattles() > 0 || dwarves.getMemory().getTotalBattles() > 0);
	}

	@Test
	public void anUndefendedTownFallsToAnArmyButNotToSettlersAndEndsTheWorld() {
		Settlement town = undefendedTown();
		Sector at = town.getSector();
		int d = freeDirections(at, 1, 1).get(0);
		Sector next = line(at, d, 1).get(0);
		setTerrain(Collections.singletonList(next), 20);
		// Gives the opposite straight direction: 1 gives 5, 3 gives 7, 5 gives 1 and 7 gives 3.
		int back = (d + 3) % 8 + 1;
		Army settler = army(player, 3);
		place(player, settler, next, 1);
		settler.setMoveSequence("" + back);
		settler.setMovePoints(20);
		// Only the lord of the realms condition is active, so no other condition can end the
		// world.
		world.setVictoryConditions(new ArrayList<>(Collections.singletonList(WorldData.VICTORY_CONDITION_LORD_OF_THE_REALMS)));

		WorldMethods.processWorld(world, data);
		assertEquals("settlers entered the town", at, settler.getSector());
		// The settlers stand in the town but it still belongs to empire 2.
		assertEquals("settlers took the town", 2, town.getEmpireId());
		Point result = GeneralMethods.checkVictoryConditions();
		assertTrue("two towns of four won the realms", result == null || result.y != WorldData.VICTORY_CONDITION_LORD_OF_THE_REALMS);
		assertTrue(world.isActive());

		Army guard = army(player, 1);
		place(player, guard, next, 1);
		guard.setMoveSequence("" + back);
		guard.setMovePoints(20);
		// The guard, army 1, steps in on the next turn.
		WorldMethods.processWorld(world, data);

		assertEquals(at, guard.getSector());
		assertEquals("the town was not taken", 1, town.getEmpireId());
		assertTrue(player.getSettlements().contains(town));
		assertFalse(dwarves.getSettlements().contains(town));
		assertTrue(location(at).getSettlement() == town);
		// three of the four towns: lord of the realms
		result = GeneralMethods.checkVictoryConditions();
		assertNotNull(result);
		// The result's x holds the winner's id (the player, 1) and its y holds the condition met.
		assertEquals(1, result.x);
		assertEquals(WorldData.VICTORY_CONDITION_LORD_OF_THE_REALMS, result.y);
		// checkVictoryConditions itself marks the world as no longer active.
		assertFalse("the world goes on after a victory", world.isActive());
	}

	@Test
	public void theOwnerOfATakenTownHasMetItsConquerorWhenItsAiReadsTheLoss() {
		Settlement town = undefendedTown();
		Sector at = town.getSector();
		// contains is called with a fresh MemoryEmpire(1), so this check depends on MemoryEmpire's
		// equals.
		assertFalse(dwarves.getMemory().getMemoryEmpires().contains(new MemoryEmpire(1)));
		List<Integer> dirs = freeDirections(at, 2, 2);
		int d = dirs.get(0);
		// the second direction at right angles to the first where there is one
		int e = dirs.get(1) == (d + 3) % 8 + 1 && dirs.size() > 2 ? dirs.get(2) : dirs.get(1);
		setTerrain(line(at, d, 2), 20, 20);
		setTerrain(line(at, e, 2), 20, 20);
		// The guard takes two steps into the town; a dwarf army steps into sight of it first
		Army guard = army(player, 1);
		place(player, guard, line(at, d, 2).get(1), 1);
		// Two steps back along d, from two sectors out into the town.
		guard.setMoveSequence("" + ((d + 3) % 8 + 1) + ((d + 3) % 8 + 1));
		guard.setMovePoints(20);
		// The dwarves' first army stands two sectors out along e and steps one sector toward the
		// town.
		Army scout = dwarves.getArmies().get(0);
		place(dwarves, scout, line(at, e, 2).get(1), 1);
		scout.setMoveSequence("" + ((e + 3) % 8 + 1));
		scout.setMovePoints(20);

		WorldMethods.processWorld(world, data);
		assertEquals("the town was not taken", 1, town.getEmpireId());
		for (AI ai : world.getAiEmpires()) {
			if (ai.getEmpire() == dwarves) {
				// Only the dwarves' AI is updated; after it reads the turn's reports, its
				// diplomacy advisor must hold relations with empire 1.
				ai.update(world, data);
				assertTrue(ai.getDiplomacyAdvisor().getRelations().containsKey(1));
			}
		}
	}

		/**
		 * The loop stops after 20 turns, so a queue that never empties fails the assertions below
		 * instead of looping forever.
		 */
		@Test
	public void queuedBuildingAndCompanyAreProduced() {
		Settlement capital = WorldCreationTest.capital(player);
		capital.getBuildingQueue().add(new ProductionItem(0, "Granary", 0));
		capital.getCompanyQueue().add(new ProductionItem(6, "Militia", 0));
		int armies = player.getArmies().size();
		int turns = 0;
		while ((capital.hasBuildingQueue() || capital.hasCompanyQueue()) && turns < 20) {
			WorldMethods.processWorld(world, data);
			turns++;
		}
		assertFalse("the building queue never emptied", capital.hasBuildingQueue());
		assertFalse("the company queue never emptied", capital.hasCompanyQueue());
		// Requires more than one turn, so production must have taken time.
		assertTrue("produced at once", turns > 1);
		boolean granary = false;
		for (Building b : capital.getBuildings()) {
			granary |= b.getData().name.equals("Granary") && b.getNumber() == 1;
		}
		assertTrue("no granary", granary);
		assertEquals(armies + 1, player.getArmies().size());
		// The recruited army is expected to be the last one in the player's list.
		Army recruits = player.getArmies().get(player.getArmies().size() - 1);
		assertEquals(capital.getSector(), recruits.getSector());
		assertEquals("Militia", recruits.getCompanies().get(0).getData().type);
		assertEquals(6, recruits.getCompanies().get(0).getData().race);
		assertEquals(500, recruits.getCompanies().get(0).getStrength());
	}

	@Test
	public void researchPointsCompleteATechnology() {
		// The technology starts with its full cost as the research points still to pay.
		Technology farming = new Technology(data.getTechnologyData().get("FA01"), data.getTechnologyData().get("FA01").cost, false);
		player.getResearch().getTechnologies().add(farming);
		player.getResearch().setPrimary(farming);
		int left = farming.getResearchPoints();
		int turns = 0;
		// Each turn must lower the points left; the 30-turn cap ends the loop if research stalls.
		while (player.getResearch().getPrimary() != null && turns < 30) {
			WorldMethods.processWorld(world, data);
			turns++;
			assertTrue("no progress in turn " + turns, farming.getResearchPoints() < left);
			left = farming.getResearchPoints();
		}
		assertNull("never completed", player.getResearch().getPrimary());
		assertTrue(turns > 1);
		assertEquals(0, farming.getResearchPoints());
		assertTrue(EmpireMethods.findTechnology(player, "FA01"));
		// Finishing FA01 must not also give the player FA02.
		assertFalse(EmpireMethods.findTechnology(player, "FA02"));
	}

	@Test
	public void aComputerEmpireInDebtDisbandsACompanyAsThePlayerDoes() {
		// The gold is set so far below zero that this turn's upkeep leaves the dwarves in debt.
		dwarves.setGold(-1000000);
		WorldMethods.processWorld(world, data);
		boolean disbanded = false;
		for (Report report : dwarves.getReport().getProcessReport()) {
			disbanded |= report instanceof ReportAutoDisband;
		}
		assertTrue("the dwarves kept every company", disbanded);
	}

	@Test
	public void aBoardingShipBoardsAShipThatCannotMove() {
		Squadron galley = new Squadron(1, "Galley", data.getSquadronData().get("All,Galley"), 10, 5, 0, 0, false);
		SquadronData hulkData = new SquadronData("Hulk", 0, new ArrayList<>(), new ArrayList<>(), 5, 10, 1, 0, 0, 0, 0, 0, 0);
		Squadron hulk = new Squadron(2, "Hulk", hulkData, 10, 5, 0, 0, false);
		// all of the speed is the galley's, so its chance to board is 1
		assertEquals("Boarding", NavalCombatMethods.decideAttackType(new FightingSquadron(player, null, galley, 1),
				new FightingSquadron(dwarves, null, hulk, 2)));
	}

	@Test
	public void sightIsBlockedBySectorsOnItsLineAlone() {
		Sector src = null;
		// Looks for a surface sector at the corner of a 6 by 3 block of existing sectors: i % 6 is
		// the column offset and i / 6 is the row offset, for i from 0 to 17.
		for (Sector s : world.getMaps().get(1).keySet()) {
			boolean whole = true;
			for (int i = 0; i < 18; i++) {
				whole &= location(new Sector(s.getX() + i % 6, s.getY() + i / 6)) != null;
			}
			if (whole) {
				src = s;
				break;
			}
		}
		assertNotNull(src);
		// The whole block gets terrain 20, so only the two sectors changed below can affect the
		// result.
		for (int i = 0; i < 18; i++) {
			setTerrain(Collections.singletonList(new Sector(src.getX() + i % 6, src.getY() + i / 6)), 20);
		}
		// five across and one up passes (4, 1) and not (4, 2); deep forest blocks sight
		Sector target = new Sector(src.getX() + 5, src.getY() + 1);
		// (4, 2) is off the line to (5, 1), so sight must still pass; then (4, 1), which is on the
		// line, must block it.
		setTerrain(Collections.singletonList(new Sector(src.getX() + 4, src.getY() + 2)), 40);
		assertTrue(MapMethods.lineOfSight(world, 1, src, target, 1, false));
		setTerrain(Collections.singletonList(new Sector(src.getX() + 4, src.getY() + 1)), 40);
		assertFalse(MapMethods.lineOfSight(world, 1, src, target, 1, false));
	}

	// ---- world set-up helpers

	private Location location(Sector sector) {
		// Looks only at the surface map (level 1) and returns null for a sector not on it.
		return world.getMaps().get(1).get(sector);
	}

	/** The dwarf town on the surface, with its armies taken away. */
	private Settlement undefendedTown() {
		Settlement town = null;
		// If the dwarves held more than one surface settlement, the last one in the list would be
		// taken.
		for (Settlement s : dwarves.getSettlements()) {
			if (s.getLevel() == 1) {
				town = s;
			}
		}
		assertNotNull("the dwarf town is not on the surface", town);
		Sector at = town.getSector();
		// Loops over a copy so armies can be removed from the empire's list during the loop.
		for (Army a : new ArrayList<>(dwarves.getArmies())) {
			if (a.getLevel() == 1 && a.getSector().equals(at)) {
				dwarves.getArmies().remove(a);
			}
		}
		// Without this, the town's location would still list empire 2 as present after its armies
		// are gone.
		MapMethods.removeEmpire(location(at), 2);
		return town;
	}

	private static Army army(Empire empire, int id) {
		for (Army a : empire.getArmies()) {
			if (a.getId() == id) {
				return a;
			}
		}
		// A missing army fails the test here with its id and empire named.
		throw new AssertionError("no army " + id + " of " + empire.getName());
	}

	/** Puts an army on a surface sector, keeping the present nations in step. */
	private void place(Empire empire, Army army, Sector sector, int level) {
		// The old location is read before the army moves, since the army's sector and level change
		// below.
		Location from = world.getMaps().get(army.getLevel()).get(army.getSector());
		Sector old = army.getSector();
		int oldLevel = army.getLevel();
		army.setSector(MapMethods.cloneSector(sector));
		army.setLevel(level);
		// The dwarves stay present on the old sector if another of their armies is still there.
		if (!EmpireMethods.hasMilitaryPresence(empire, old, oldLevel)) {
			MapMethods.removeEmpire(from, empire.getId());
		}
		MapMethods.addEmpire(world.getMaps().get(level).get(sector), empire.getId());
	}

	/** Straight directions (1, 3, 5, 7) from the sector with n free surface sectors in a row. */
	private List<Integer> freeDirections(Sector from, int min, int n) {
		List<Integer> dirs = new ArrayList<>();
		// Only the odd directions 1, 3, 5 and 7 are tried; in the table used by line they step
		// along one axis only.
		for (int d = 1; d <= 7; d += 2) {
			if (line(from, d, n) != null) {
				dirs.add(d);
			}
		}
		assertTrue("too few free directions from " + from, dirs.size() >= min);
		return dirs;
	}

	/** n sectors in a row from the sector, all on the surface map, free of settlements and units. */
	private List<Sector> line(Sector from, int direction, int n) {
		// Indexed by direction from 1 to 8, with index 0 unused; for example direction 2 steps
		// (+1, +1) and direction 7 steps (-1, 0).
		int[] dx = { 0, 0, 1, 1, 1, 0, -1, -1, -1 };
		int[] dy = { 0, 1, 1, 0, -1, -1, -1, 0, 1 };
		List<Sector> sectors = new ArrayList<>();
		for (int i = 1; i <= n; i++) {
			Sector s = new Sector(from.getX() + dx[direction] * i, from.getY() + dy[direction] * i);
			Location l = location(s);
			// The whole run is rejected as soon as one sector is off the map, holds a settlement,
			// has any nation present or has a cave opening.
			if (l == null || l.hasSettlement() || l.hasPresentNations() || l.hasCaveOpening()) {
				return null;
			}
			sectors.add(s);
		}
		return sectors;
	}

	/** Gives the sectors these terrains, without river or road. */
	private void setTerrain(List<Sector> sectors, int... terrains) {
		Map<Integer, ?> terrain = data.getTerrainData();
		for (int i = 0; i < sectors.size(); i++) {
			Location l = location(sectors.get(i));
			// Terrain data is looked up by id; river and road are cleared, so only the terrain
			// decides movement and sight on these sectors.
			l.setData((com.norlevio.king.empires.world.map.TerrainData) terrain.get(terrains[i]));
			l.setRiver(false);
			l.setRoad(0);
		}
	}
}
