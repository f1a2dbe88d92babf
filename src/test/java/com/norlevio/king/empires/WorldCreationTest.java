/*
 * Checks world generation on both map levels and the starting state of every race's empire.
 * loadData fills MainActivity.AppWorldMemory.data through FileMethods. createGame then builds a
 * game in a set order: createWorld fills a list of start positions, createEmpire uses up those
 * positions, and cave openings and nests come only after every empire exists. createGame also
 * writes the world, the player empire and a Simulation into static AppWorldMemory fields, so the
 * game created last is what stays there.
 */
package com.norlevio.king.empires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Simulation;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.StartPosition;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.mapgenerator.MapGeneratorMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.FileMethods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Worlds made through WorldMethods.createWorld and createEmpire, as ProgressActivity makes them. */
@RunWith(RobolectricTestRunner.class)
public class WorldCreationTest {

	/** Races that start in the netherworld (level 0) and on the surface (level 1). */
	static final int[][] RACES_BY_LEVEL = { { 2, 4, 5, 7 }, { 3, 6 } };

	/** Loads the game data as MainActivity does and returns it. */
	static Data loadData() {
		// loadScenarios returns nothing here; the data arrives as a side effect in AppWorldMemory,
		// and the assert stops the test early when it is absent.
		FileMethods.loadScenarios(RuntimeEnvironment.getApplication());
		assertNotNull("no game data", MainActivity.AppWorldMemory.data);
		return MainActivity.AppWorldMemory.data;
	}

	/** The start level of a race, as ProgressActivity.actionCreateGame selects it. */
	static int startLevel(int race) {
		// Only races 3 and 6 give level 1, matching RACES_BY_LEVEL[1]; any other id, including
		// unknown ones, gives level 0, so startLevel(2) is 0 and startLevel(6) is 1.
		return race == 3 || race == 6 ? 1 : 0;
	}

	/**
	 * Creates a world and its empires as ProgressActivity.actionCreateGame does: the player (id 1,
	 * of playerRace) on a start position of its level, an AI empire of a race fitting the level on
	 * every other position, then cave openings and neutral nests. Every empire, the player's too,
	 * gets an AI; AppWorldMemory holds the world as the app keeps it.
	 */
	static World createGame(Data data, int mapSize, int racesPerLevel, boolean neutrals, int playerRace) {
		List<StartPosition> positions = new ArrayList<>();
		// positions goes in empty and comes back holding the start positions, one per race per
		// level.
		World world = WorldMethods.createWorld(true, "", 1, racesPerLevel, mapSize, true, neutrals, data, positions);
		StartPosition own = null;
		for (StartPosition p : positions) {
			// The own == null check keeps the first position on the player's level. If no position
			// matches, own stays null and own.getLevel() below throws a NullPointerException.
			if (own == null && p.getLevel() == startLevel(playerRace)) {
				own = p;
			}
		}
		// With the player's position removed, the loop below gives each remaining position exactly
		// one AI empire.
		positions.remove(own);
		Empire player = createEmpire(world, data, own, 1, playerRace);
		world.setPlayerEmpire(player);
		// For each level, next is the index into RACES_BY_LEVEL of the race handed out next.
		int[] next = new int[2];
		int[] ownRaces = RACES_BY_LEVEL[own.getLevel()];
		for (int i = 0; i < ownRaces.length; i++) {
			if (ownRaces[i] == playerRace) {
				// The rotation on the player's level starts just after the player's race. For
				// player race 2 (index 0 on level 0), next[0] becomes 1, so the netherworld AIs
				// get 4, 5, 7 and then 2 again.
				next[own.getLevel()] = i + 1;
			}
		}
		// The player holds id 1, so the pre-increment gives AI empires ids 2, 3 and so on, in
		// position order.
		int id = 1;
		for (StartPosition p : positions) {
			int[] races = RACES_BY_LEVEL[p.getLevel()];
			// The modulo wraps once a level has more positions than races; four surface positions
			// get 3, 6, 3, 6.
			createEmpire(world, data, p, ++id, races[next[p.getLevel()]++ % races.length]);
		}
		MapGeneratorMethods.generateCaveOpenings(world, racesPerLevel);
		if (neutrals) {
			// Twice racesPerLevel is passed on, so 4 races per level gives 8.
			WorldMethods.createNeutralNests(world, data, racesPerLevel * 2);
		}
		MainActivity.AppWorldMemory.world = world;
		MainActivity.AppWorldMemory.empire = player;
		MainActivity.AppWorldMemory.simulation = new Simulation("", false, world);
		return world;
	}

	/** Creates one empire with a random name and religion, adds it and its AI to the world. */
	static Empire createEmpire(World world, Data data, StartPosition position, int id, int race) {
		// The weather is passed before the two maps, and the surface map (index 1) goes ahead of
		// the netherworld map (index 0).
		Empire empire = WorldMethods.createEmpire(world, position, true, data, 0, world.getWeather(), "", id, race, "", null, 0,
				world.getMaps().get(1), world.getMaps().get(0));
		world.getEmpires().add(empire);
		// Every empire gets an AI, the player's included, so each createEmpire call adds one entry
		// to getAiEmpires.
		world.getAiEmpires().add(new AI(empire, WorldMethods.generateAIPersonality(data, empire)));
		return empire;
	}

	/** The empire's capital (settlement type 4). */
	static Settlement capital(Empire empire) {
		// The first type-4 settlement is returned; an empire without one fails the test with its
		// name in the message.
		for (Settlement s : empire.getSettlements()) {
			if (s.getTypeInt() == 4) {
				return s;
			}
		}
		throw new AssertionError("no capital for " + empire.getName());
	}

	@Test
	public void everyMapSizeAndRaceCountGivesBothLevelsStartsAndPortals() {
		Data data = loadData();
		// Three map sizes times four race counts give twelve generated worlds, each checked the
		// same way.
		for (int mapSize = 0; mapSize <= 2; mapSize++) {
			for (int racesPerLevel = 1; racesPerLevel <= 4; racesPerLevel++) {
				String what = "map size " + mapSize + ", " + racesPerLevel + " races per level: ";
				List<StartPosition> positions = new ArrayList<>();
				World world = WorldMethods.createWorld(true, "", 1, racesPerLevel, mapSize, true, false, data, positions);
				for (int level = 0; level <= 1; level++) {
					Map<Sector, Location> map = world.getMaps().get(level);
					// The lower bound grows with the race count; 4 races per level needs at least
					// 400 locations on each level.
					assertTrue(what + "level " + level + " is nearly empty", map.size() >= 100 * racesPerLevel);
					for (Location l : map.values()) {
						assertNotNull(what + "location without terrain", l.getData());
					}
				}
				assertEquals(what + "start positions", 2 * racesPerLevel, positions.size());
				int[] perLevel = new int[2];
				for (StartPosition p : positions) {
					perLevel[p.getLevel()]++;
					Map<Sector, Location> map = world.getMaps().get(p.getLevel());
					assertNotNull(what + "start sector off the map", map.get(p.getStartSector()));
					assertNotNull(what + "town sector off the map", map.get(p.getTownSector()));
				}
				assertEquals(what + "netherworld starts", racesPerLevel, perLevel[0]);
				assertEquals(what + "surface starts", racesPerLevel, perLevel[1]);

				// one empire a start position, every level's races in turn, as the create screen offers them
				int[] next = new int[2];
				List<Empire> empires = new ArrayList<>();
				for (StartPosition p : positions) {
					int[] races = RACES_BY_LEVEL[p.getLevel()];
					// Here ids run from 1 in position order, and each level's rotation starts at
					// index 0, unlike createGame's rotation, which skips past the player's race.
					empires.add(createEmpire(world, data, p, empires.size() + 1, races[next[p.getLevel()]++ % races.length]));
				}
				// The first created empire is set as the player before the cave openings are
				// generated.
				world.setPlayerEmpire(empires.get(0));
				MapGeneratorMethods.generateCaveOpenings(world, racesPerLevel);

				Set<String> capitals = new HashSet<>();
				for (Empire e : empires) {
					Settlement cap = capital(e);
					Location at = world.getMaps().get(cap.getLevel()).get(cap.getSector());
					assertTrue(what + "capital not on its location", at.getSettlement() == cap);
					// The key joins level and sector. HashSet.add returns false on a repeated key,
					// which catches two capitals on one sector of the same level.
					assertTrue(what + "two capitals on one sector", capitals.add(cap.getLevel() + ":" + cap.getSector()));
					// Every capital needs a cave opening on its own level within range 8.
					assertTrue(what + "no cave opening near the capital of " + e.getName(),
							openingNear(world.getMaps().get(cap.getLevel()), cap.getSector(), 8));
				}
				int portals = 0;
				for (int level = 0; level <= 1; level++) {
					for (Map.Entry<Sector, Location> entry : world.getMaps().get(level).entrySet()) {
						if (!entry.getValue().hasCaveOpening()) {
							continue;
						}
						Portal portal = entry.getValue().getCaveOpening();
						// Each portal must record its own sector and level and lead to the other
						// level; 1 - level maps 0 to 1 and 1 to 0.
						assertEquals(what + "portal entrance", entry.getKey(), portal.getPortalSector());
						assertEquals(what + "portal level", level, portal.getPortalLevel());
						assertEquals(what + "portal to the same level", 1 - level, portal.getExitLevel());
						Location exit = world.getMaps().get(portal.getExitLevel()).get(portal.getExitSector());
						// The exit must exist and hold an opening that leads back to the entrance
						// sector, so openings form two-way pairs.
						assertTrue(what + "portal exit without a way back", exit != null && exit.hasCaveOpening()
								&& exit.getCaveOpening().getExitSector().equals(entry.getKey()));
						// Adding level counts only surface openings, so each two-way pair is
						// counted once.
						portals += level;
					}
				}
				// For example, 2 races per level needs at least 3 surface openings.
				assertTrue(what + "too few portals: " + portals, portals >= racesPerLevel + 1);
			}
		}
	}

	/** Whether a cave opening lies within range of the sector. */
	private static boolean openingNear(Map<Sector, Location> map, Sector sector, int range) {
		for (Map.Entry<Sector, Location> e : map.entrySet()) {
			// Scans the whole map and returns at the first opening in range; a map without
			// openings gives false.
			if (e.getValue().hasCaveOpening() && MapMethods.calculateRange(e.getKey(), sector) <= range) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void everyRaceStartsWithItsDesignsBuildingsAndArmies() {
		Data data = loadData();
		// Map size 0 with 4 races per level and player race 2 gives 8 start-position empires, plus
		// whatever the neutral nests add.
		World world = createGame(data, 0, 4, true, 2);
		Set<Integer> races = new HashSet<>();
		for (Empire e : world.getEmpires()) {
			// Empires of any type other than 1 are skipped.
			if (e.getType() != 1) {
				continue;
			}
			// The empire name only labels the early messages, before the race prefix is built.
			String race = e.getName();
			races.add(raceNr(e));
			assertFalse(race + " has no name", e.getName().isEmpty());
			assertNotNull(race + " has no religion", e.getReligion());
			String prefix = WorldData.race[raceNr(e)] + ",";
			Set<String> designs = new HashSet<>();
			for (CompanyData d : e.getMemory().getCompanyData()) {
				assertNotNull(prefix + " lacks a company design", d);
				// Designs are collected by type, so repeated types count once toward the minimum
				// of four.
				designs.add(d.type);
			}
			assertTrue(prefix + " knows too few designs", designs.size() >= 4);
			assertEquals(prefix + " settlements", 2, e.getSettlements().size());
			Settlement cap = capital(e);
			assertEquals(prefix + " capital level", startLevel(raceNr(e)), cap.getLevel());
			assertEquals(prefix + " capital buildings", 2, cap.getBuildings().size());
			for (Building b : cap.getBuildings()) {
				assertNotNull(prefix + " building without data", b.getData());
			}
			assertTrue(prefix + " capital without people", cap.hasPopulations());
			assertEquals(prefix + " armies", 5, e.getArmies().size());
			for (Army a : e.getArmies()) {
				for (Company c : a.getCompanies()) {
					assertNotNull(prefix + " company without design in " + a.getName(), c.getData());
					assertTrue(prefix + " empty company", c.getStrength() > 0);
				}
				assertTrue(prefix + " army cannot move", a.getMovePoints() > 0);
			}
			// The empire's memory map for the capital's level must hold an entry at the capital's
			// sector.
			Map<Sector, ?> seen = e.getMemory().getMemoryMaps().get(cap.getLevel());
			assertNotNull(prefix + " does not see its capital", seen.get(cap.getSector()));
		}
		// With four positions per level, the rotation reaches every race: 2, 4, 5 and 7 below, 3
		// and 6 on the surface.
		assertEquals("races placed", new HashSet<>(java.util.Arrays.asList(2, 3, 4, 5, 6, 7)), races);
		// Eight AIs means one for each start-position empire, the player's included.
		assertEquals(8, world.getAiEmpires().size());
	}

	/** The race id of an empire. */
	static int raceNr(Empire empire) {
		return empire.getRace().race;
	}
}
