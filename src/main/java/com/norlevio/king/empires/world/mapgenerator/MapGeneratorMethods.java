package com.norlevio.king.empires.world.mapgenerator;

import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.map.TerrainData;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * World-wide map steps run on the merged levels: ocean and rock borders, rivers, and the cave
 * openings that join the surface (1) and the netherworld (0).
 */
public class MapGeneratorMethods {
	/** Chance that a land or cave sector on the outer edge of a level is worn away. */
	private static final double EDGE_EROSION = 0.4;
	/** Cave openings near each empire's capital are placed this far from it. */
	private static final int MIN_CAPITAL_RANGE = 4;
	private static final int MAX_CAPITAL_RANGE = 8;

	/** Water terrain: ocean (10) and sea (11). */
	static boolean isWater(int id) {
		return id == 10 || id == 11;
	}

	/** Impassable netherworld rock: soft (240) and solid (250). */
	static boolean isRock(int id) {
		return id == 240 || id == 250;
	}

	/**
	 * True when the sector is unusable as a start: missing, water itself, or with only water (or
	 * nothing) among its eight neighbours.
	 */
	public static boolean borderOnlyWater(Sector sector, Map<Sector, Location> map) {
		Location centre = map.get(sector);
		if (centre == null || isWater(centre.getData().id)) {
			return true;
		}
		for (int x = sector.getX() - 1; x <= sector.getX() + 1; x++) {
			for (int y = sector.getY() - 1; y <= sector.getY() + 1; y++) {
				Location loc = map.get(new Sector(x, y));
				if ((x != sector.getX() || y != sector.getY()) && loc != null && !isWater(loc.getData().id)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Fills the gaps between the surface parts with ocean, surrounds the land with two rings of
	 * ocean so every land sector has all eight neighbours, and wears the outer coast away.
	 */
	public static void generateOcean(World world, Data data) {
		TerrainData ocean = data.getTerrainData().get(10);
		closeLevel(world.getMaps().get(1), ocean, ocean, 2);
	}

	/**
	 * Fills the gaps between the netherworld parts with solid rock, surrounds the caves with a
	 * ring of it, and turns part of the outer caves into soft rock.
	 */
	public static void generateNetherworldEdge(World world, Data data) {
		closeLevel(world.getMaps().get(0), data.getTerrainData().get(250), data.getTerrainData().get(240), 1);
	}

	/**
	 * Fills every missing sector of the level's bounding box widened by ring with fill (one-sector
	 * gaps between passable sectors get their neighbour's terrain instead), then turns outer
	 * sectors that border the new fill into eroded terrain by chance. Only sectors on the very
	 * edge of a part are touched, and parts keep a passable band there, so nothing gets cut off.
	 */
	private static void closeLevel(Map<Sector, Location> map, TerrainData fill, TerrainData eroded, int ring) {
		if (map == null || map.isEmpty()) {
			return;
		}
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (Sector s : map.keySet()) {
			minX = Math.min(minX, s.getX());
			minY = Math.min(minY, s.getY());
			maxX = Math.max(maxX, s.getX());
			maxY = Math.max(maxY, s.getY());
		}
		List<Sector> added = new ArrayList<>();
		Set<Sector> bridges = new HashSet<>();
		for (int x = minX - ring; x <= maxX + ring; x++) {
			for (int y = minY - ring; y <= maxY + ring; y++) {
				Sector s = new Sector(x, y);
				if (map.containsKey(s)) {
					continue;
				}
				// a one-sector gap between two parts is closed with the terrain beside it
				Location bridge = bridgeTerrain(map, new Sector(x - 1, y), new Sector(x + 1, y));
				if (bridge == null) {
					bridge = bridgeTerrain(map, new Sector(x, y - 1), new Sector(x, y + 1));
				}
				if (bridge != null) {
					bridges.add(s);
				} else {
					added.add(s);
				}
				map.put(s, new Location(bridge != null ? bridge.getData() : fill, 0, false, null, null));
			}
		}
		Random rand = new Random();
		Set<Sector> edge = new HashSet<>();
		for (Sector s : added) {
			for (int x = s.getX() - 1; x <= s.getX() + 1; x++) {
				for (int y = s.getY() - 1; y <= s.getY() + 1; y++) {
					Location loc = map.get(new Sector(x, y));
					if (loc != null && !isWater(loc.getData().id) && !isRock(loc.getData().id) && !bridges.contains(new Sector(x, y))) {
						edge.add(new Sector(x, y));
					}
				}
			}
		}
		for (Sector s : edge) {
			if (rand.nextDouble() < EDGE_EROSION) {
				map.get(s).setData(eroded);
			}
		}
	}

	/** The location on side a when both sides exist in the map and are neither water nor rock, else null. */
	private static Location bridgeTerrain(Map<Sector, Location> map, Sector a, Sector b) {
		Location first = map.get(a);
		Location second = map.get(b);
		if (first == null || second == null || isWater(first.getData().id) || isRock(first.getData().id) || isWater(second.getData().id) || isRock(second.getData().id)) {
			return null;
		}
		return first;
	}

	/**
	 * Adds rivers to a level: more for more players and larger maps. Surface rivers run from high
	 * ground down to the nearest water or into another river; netherworld rivers wind through the
	 * caves. Rivers never lie on water or rock.
	 */
	public static void generateWorldRivers(Data data, int level, Map<Sector, Location> map, int playerCount, int mapSize) {
		if (map == null || map.isEmpty()) {
			return;
		}
		Random rand = new Random();
		boolean surface = level != 0;
		int size = Math.max(0, Math.min(2, mapSize));
		int wanted = Math.max(1, playerCount) * (surface ? 2 + size : 1 + size);
		int maxLength = 8 + 6 * size;
		Map<Sector, Integer> waterDistance = surface ? waterDistance(map) : null;

		List<Sector> sources = new ArrayList<>();
		List<Sector> highSources = new ArrayList<>();
		for (Map.Entry<Sector, Location> e : map.entrySet()) {
			int id = e.getValue().getData().id;
			if (!riverAllowed(e.getValue())) {
				continue;
			}
			if (surface) {
				Integer d = waterDistance.get(e.getKey());
				if (d == null || d < 3) {
					continue;
				}
				if (id == 80 || id == 90) {
					highSources.add(e.getKey());
				}
			}
			sources.add(e.getKey());
		}
		Collections.shuffle(sources, rand);
		Collections.shuffle(highSources, rand);

		int made = 0;
		int attempts = 0;
		while (made < wanted && attempts < wanted * 10 && !sources.isEmpty()) {
			attempts++;
			List<Sector> from = !highSources.isEmpty() && rand.nextDouble() < 0.7 ? highSources : sources;
			Sector source = from.remove(from.size() - 1);
			if (map.get(source).getRiver() || nearRiver(map, source, 2)) {
				continue;
			}
			List<Sector> path = traceRiver(rand, map, source, waterDistance, maxLength);
			if (path != null) {
				for (Sector s : path) {
					map.get(s).setRiver(true);
				}
				made++;
			}
		}
	}

	/** Follows a river from source; null when it is too short or a surface river finds no outlet. */
	private static List<Sector> traceRiver(Random rand, Map<Sector, Location> map, Sector source, Map<Sector, Integer> waterDistance, int maxLength) {
		List<Sector> path = new ArrayList<>();
		path.add(source);
		Sector current = source;
		int direction = 1 + rand.nextInt(8);
		while (path.size() < maxLength) {
			if (waterDistance != null && waterDistance.get(current) <= 1) {
				return path;
			}
			if (path.size() > 1 && nearOtherRiver(map, current, path)) {
				return path;
			}
			List<Sector> options = new ArrayList<>();
			for (int x = current.getX() - 1; x <= current.getX() + 1; x++) {
				for (int y = current.getY() - 1; y <= current.getY() + 1; y++) {
					Sector n = new Sector(x, y);
					Location loc = map.get(n);
					if (loc != null && !loc.getRiver() && riverAllowed(loc) && !touchesPath(n, path)) {
						options.add(n);
					}
				}
			}
			if (options.isEmpty()) {
				break;
			}
			Collections.shuffle(options, rand);
			Sector next = options.get(0);
			for (Sector option : options) {
				if (waterDistance != null) {
					Integer d = waterDistance.get(option);
					Integer best = waterDistance.get(next);
					if (d != null && (best == null || d < best)) {
						next = option;
					}
				} else if (MapMethods.calculateDirection(current, option) == direction) {
					next = option;
				}
			}
			if (waterDistance == null && rand.nextDouble() < 0.3) {
				next = options.get(rand.nextInt(options.size()));
			}
			direction = MapMethods.calculateDirection(current, next);
			path.add(next);
			current = next;
		}
		return waterDistance == null && path.size() >= 4 ? path : null;
	}

	/** True when next touches any sector of the path except its last one. */
	private static boolean touchesPath(Sector next, List<Sector> path) {
		for (int i = 0; i < path.size() - 1; i++) {
			if (MapMethods.calculateRange(next, path.get(i)) <= 1) {
				return true;
			}
		}
		return MapMethods.calculateRange(next, path.get(path.size() - 1)) == 0;
	}

	/** True when a river sector outside the path neighbours the sector. */
	private static boolean nearOtherRiver(Map<Sector, Location> map, Sector sector, List<Sector> path) {
		for (int x = sector.getX() - 1; x <= sector.getX() + 1; x++) {
			for (int y = sector.getY() - 1; y <= sector.getY() + 1; y++) {
				Sector n = new Sector(x, y);
				Location loc = map.get(n);
				if (loc != null && loc.getRiver() && !path.contains(n)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean nearRiver(Map<Sector, Location> map, Sector sector, int range) {
		for (int x = sector.getX() - range; x <= sector.getX() + range; x++) {
			for (int y = sector.getY() - range; y <= sector.getY() + range; y++) {
				Location loc = map.get(new Sector(x, y));
				if (loc != null && loc.getRiver()) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean riverAllowed(Location loc) {
		int id = loc.getData().id;
		return !isWater(id) && !isRock(id) && loc.getData().movementCost != -1;
	}

	/** Steps from every sector to the nearest water sector, in all eight directions. */
	private static Map<Sector, Integer> waterDistance(Map<Sector, Location> map) {
		Map<Sector, Integer> distance = new HashMap<>();
		ArrayDeque<Sector> queue = new ArrayDeque<>();
		for (Map.Entry<Sector, Location> e : map.entrySet()) {
			if (isWater(e.getValue().getData().id)) {
				distance.put(e.getKey(), 0);
				queue.add(e.getKey());
			}
		}
		while (!queue.isEmpty()) {
			Sector s = queue.poll();
			int d = distance.get(s);
			for (int x = s.getX() - 1; x <= s.getX() + 1; x++) {
				for (int y = s.getY() - 1; y <= s.getY() + 1; y++) {
					Sector n = new Sector(x, y);
					if (map.containsKey(n) && !distance.containsKey(n)) {
						distance.put(n, d + 1);
						queue.add(n);
					}
				}
			}
		}
		return distance;
	}

	/**
	 * Joins the surface and the netherworld with linked pairs of portals: one pair within four to
	 * eight sectors of each empire capital that has none near yet, and racesPerLevel more spread
	 * over the world. Both ends are passable land or cave, free of settlements within two sectors;
	 * the other end lies within two sectors of the first where the levels overlap.
	 */
	public static void generateCaveOpenings(World world, int racesPerLevel) {
		Map<Sector, Location> surface = world.getMaps().get(1);
		Map<Sector, Location> nether = world.getMaps().get(0);
		if (surface == null || nether == null) {
			return;
		}
		Random rand = new Random();
		// candidate pairs: a surface end and the nearest usable netherworld end within two sectors
		List<Sector[]> pairs = new ArrayList<>();
		for (Sector s : surface.keySet()) {
			if (!openingAllowed(surface, s)) {
				continue;
			}
			Sector exit = null;
			for (int r = 0; r <= 2 && exit == null; r++) {
				List<Sector> ring = new ArrayList<>();
				for (int x = s.getX() - r; x <= s.getX() + r; x++) {
					for (int y = s.getY() - r; y <= s.getY() + r; y++) {
						Sector n = new Sector(x, y);
						if (MapMethods.calculateRange(s, n) == r && openingAllowed(nether, n)) {
							ring.add(n);
						}
					}
				}
				if (!ring.isEmpty()) {
					exit = ring.get(rand.nextInt(ring.size()));
				}
			}
			if (exit != null) {
				pairs.add(new Sector[] { new Sector(s.getX(), s.getY()), exit });
			}
		}
		Collections.shuffle(pairs, rand);

		if (world.getEmpires() != null) {
			for (Empire empire : world.getEmpires()) {
				if (empire.getType() != WorldData.EMPIRE_TYPE_EMPIRE || !empire.hasSettlements()) {
					continue;
				}
				for (Settlement settlement : empire.getSettlements()) {
					if (settlement.getTypeInt() != SettlementData.typeCapital || (settlement.getLevel() != 0 && settlement.getLevel() != 1)) {
						continue;
					}
					int index = settlement.getLevel() == 1 ? 0 : 1;
					Map<Sector, Location> map = index == 0 ? surface : nether;
					if (openingWithin(map, settlement.getSector(), MAX_CAPITAL_RANGE)) {
						continue;
					}
					for (Sector[] pair : pairs) {
						int range = MapMethods.calculateRange(pair[index], settlement.getSector());
						if (range >= MIN_CAPITAL_RANGE && range <= MAX_CAPITAL_RANGE && pairFree(surface, nether, pair)) {
							link(world, surface, nether, pair);
							break;
						}
					}
					// where the other level does not reach under the ring, its end is the nearest usable sector there
					Sector[] far = openingWithin(map, settlement.getSector(), MAX_CAPITAL_RANGE) ? null : farPair(surface, nether, index, settlement.getSector());
					if (far != null) {
						link(world, surface, nether, far);
					}
				}
			}
		}

		// spread the rest: each one as far as possible from the surface openings already made
		List<Sector> openings = new ArrayList<>();
		for (Map.Entry<Sector, Location> e : surface.entrySet()) {
			if (e.getValue().hasCaveOpening()) {
				openings.add(e.getKey());
			}
		}
		int extra = Math.max(1, racesPerLevel);
		for (int i = 0; i < extra; i++) {
			Sector[] best = null;
			int bestRange = -1;
			for (Sector[] pair : pairs) {
				if (!pairFree(surface, nether, pair)) {
					continue;
				}
				int range = Integer.MAX_VALUE;
				for (Sector opening : openings) {
					range = Math.min(range, MapMethods.calculateRange(opening, pair[0]));
				}
				if (range > bestRange) {
					bestRange = range;
					best = pair;
				}
			}
			if (best == null) {
				break;
			}
			link(world, surface, nether, best);
			openings.add(best[0]);
		}
	}

	/**
	 * A pair for a capital on the level of the index (0 surface, 1 netherworld): a free sector four
	 * to eight sectors from it, joined to the nearest free sector of the other level; null if none.
	 */
	private static Sector[] farPair(Map<Sector, Location> surface, Map<Sector, Location> nether, int index, Sector capital) {
		Map<Sector, Location> own = index == 0 ? surface : nether;
		Map<Sector, Location> other = index == 0 ? nether : surface;
		for (Sector s : own.keySet()) {
			int range = MapMethods.calculateRange(s, capital);
			if (range < MIN_CAPITAL_RANGE || range > MAX_CAPITAL_RANGE || !openingAllowed(own, s) || openingWithin(own, s, 3)) {
				continue;
			}
			Sector exit = null;
			for (Sector n : other.keySet()) {
				if (openingAllowed(other, n) && !openingWithin(other, n, 3) && (exit == null || MapMethods.calculateRange(s, n) < MapMethods.calculateRange(s, exit))) {
					exit = n;
				}
			}
			if (exit != null) {
				Sector near = new Sector(s.getX(), s.getY());
				Sector away = new Sector(exit.getX(), exit.getY());
				return index == 0 ? new Sector[] { near, away } : new Sector[] { away, near };
			}
		}
		return null;
	}

	/** Creates the two portals of a pair, each leading to the other end, as WorldMethods does. */
	private static void link(World world, Map<Sector, Location> surface, Map<Sector, Location> nether, Sector[] pair) {
		Portal up = new Portal(world.getNewPortalId(), pair[0], 1, pair[1], 0);
		Portal down = new Portal(world.getNewPortalId(), pair[1], 0, pair[0], 1);
		surface.get(pair[0]).setCaveOpening(up);
		nether.get(pair[1]).setCaveOpening(down);
	}

	private static boolean pairFree(Map<Sector, Location> surface, Map<Sector, Location> nether, Sector[] pair) {
		return openingAllowed(surface, pair[0]) && openingAllowed(nether, pair[1]) && !openingWithin(surface, pair[0], 3) && !openingWithin(nether, pair[1], 3);
	}

	/** Passable land or cave (not water, rock or mountains), with no settlement within two sectors and no opening. */
	private static boolean openingAllowed(Map<Sector, Location> map, Sector sector) {
		Location loc = map.get(sector);
		if (loc == null || loc.hasCaveOpening() || loc.getData().movementCost <= 0) {
			return false;
		}
		int id = loc.getData().id;
		if (isWater(id) || isRock(id) || id == 90) {
			return false;
		}
		for (int x = sector.getX() - 2; x <= sector.getX() + 2; x++) {
			for (int y = sector.getY() - 2; y <= sector.getY() + 2; y++) {
				Location near = map.get(new Sector(x, y));
				if (near != null && near.hasSettlement()) {
					return false;
				}
			}
		}
		return true;
	}

	/** True when a cave opening lies within range of the sector. */
	private static boolean openingWithin(Map<Sector, Location> map, Sector sector, int range) {
		for (int x = sector.getX() - range; x <= sector.getX() + range; x++) {
			for (int y = sector.getY() - range; y <= sector.getY() + range; y++) {
				Location loc = map.get(new Sector(x, y));
				if (loc != null && loc.hasCaveOpening()) {
					return true;
				}
			}
		}
		return false;
	}
}
