package com.norlevio.king.empires.world.mapgenerator;

import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.map.TerrainData;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Generates one player's square part of a map level, centred on an origin, with a start and a
 * town sector for one empire. Parts are merged by WorldMethods.createWorld, so the outer band of
 * every part is kept free of water and rock to let neighbouring parts join.
 */
public class MapGenerator {
	/** Half the side of a part for map sizes 0, 1 and 2 (parts of 15, 21 and 31 sectors). */
	private static final int[] HALF_SIZE = { 7, 10, 15 };
	/** Start and town keep this far from the part edge. */
	private static final int START_MARGIN = 3;
	/** Smallest start-to-town distance for map sizes 0, 1 and 2. */
	private static final int[] MIN_START_DISTANCE = { 8, 8, 9 };
	/** Surface terrain of the regions and their weights. */
	private static final int[] SURFACE_TERRAIN = { 20, 30, 40, 50, 60, 70, 80, 90 };
	private static final int[] SURFACE_WEIGHTS = { 30, 22, 8, 4, 6, 10, 12, 8 };
	/** Netherworld terrain of the regions and their weights; the last two are rock. */
	private static final int[] NETHER_TERRAIN = { 200, 210, 220, 230, 260, 240, 250 };
	private static final int[] NETHER_WEIGHTS = { 28, 15, 13, 8, 11, 14, 11 };
	/** Sectors at depth below this from the part edge get no rock. */
	private static final int ROCK_FREE_BAND = 2;
	/** Sectors at depth below this from the part edge get no lakes. */
	private static final int LAKE_FREE_BAND = 3;

	/**
	 * Generates a surface part around origin and sets startSector and townSector (out parameters)
	 * to two fertile land sectors at least eight apart. With obstacles, lakes are added.
	 */
	public static Map<Sector, Location> generateSurfaceMap(Sector origin, Sector startSector, Sector townSector, Map<Integer, TerrainData> terrainData, int mapSize, boolean obstacles) {
		return generatePart(origin, startSector, townSector, terrainData, mapSize, obstacles, true);
	}

	/**
	 * Generates a netherworld part around origin and sets startSector and townSector (out
	 * parameters) to two open cave sectors at least eight apart. With obstacles, rock is kept.
	 */
	public static Map<Sector, Location> generateNetherworldMap(Sector origin, Sector startSector, Sector townSector, Map<Integer, TerrainData> terrainData, int mapSize, boolean obstacles) {
		return generatePart(origin, startSector, townSector, terrainData, mapSize, obstacles, false);
	}

	private static Map<Sector, Location> generatePart(Sector origin, Sector startSector, Sector townSector, Map<Integer, TerrainData> terrainData, int mapSize, boolean obstacles, boolean surface) {
		Random rand = new Random();
		int sizeIndex = Math.max(0, Math.min(HALF_SIZE.length - 1, mapSize));
		int half = HALF_SIZE[sizeIndex];
		int size = 2 * half + 1;
		int minX = origin.getX() - half;
		int minY = origin.getY() - half;

		placeStartAndTown(rand, origin, half - START_MARGIN, MIN_START_DISTANCE[sizeIndex], startSector, townSector);
		int[] start = { startSector.getX() - minX, startSector.getY() - minY };
		int[] town = { townSector.getX() - minX, townSector.getY() - minY };

		int[] terrain = surface ? SURFACE_TERRAIN : NETHER_TERRAIN;
		int[] weights = surface ? SURFACE_WEIGHTS : NETHER_WEIGHTS;
		int[][] ids = fillRegions(rand, size, terrain, weights);

		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				if (surface) {
					// hills gather around mountains
					if (ids[x][y] == 90) {
						for (int[] n : neighbours4(x, y, size)) {
							if ((ids[n[0]][n[1]] == 20 || ids[n[0]][n[1]] == 70) && rand.nextDouble() < 0.5) {
								ids[n[0]][n[1]] = 80;
							}
						}
					}
				} else if (MapGeneratorMethods.isRock(ids[x][y]) && (!obstacles || depth(x, y, size) < ROCK_FREE_BAND)) {
					ids[x][y] = pickWeighted(rand, NETHER_TERRAIN, NETHER_WEIGHTS, 5);
				}
			}
		}

		protectStart(rand, ids, start, surface);
		protectStart(rand, ids, town, surface);
		if (surface && obstacles) {
			addLakes(rand, ids, sizeIndex, start, town);
		}
		connect(ids, start, surface);

		Map<Sector, Location> part = new HashMap<>();
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				part.put(new Sector(minX + x, minY + y), new Location(terrainData.get(ids[x][y]), 0, false, null, null));
			}
		}
		return part;
	}

	/**
	 * Sets start and town within inner sectors of origin on each axis, between minDistance and
	 * 2 * inner apart (range = larger axis difference).
	 */
	private static void placeStartAndTown(Random rand, Sector origin, int inner, int minDistance, Sector startSector, Sector townSector) {
		int maxDistance = Math.max(minDistance, 2 * inner);
		int distance = minDistance + rand.nextInt(maxDistance - minDistance + 1);
		int other = rand.nextInt(2 * distance + 1) - distance;
		int primary = rand.nextBoolean() ? distance : -distance;
		boolean alongX = rand.nextBoolean();
		int vx = alongX ? primary : other;
		int vy = alongX ? other : primary;
		// keep the second axis within the inner square too
		vx = Math.max(-2 * inner, Math.min(2 * inner, vx));
		vy = Math.max(-2 * inner, Math.min(2 * inner, vy));
		int sx = randomOffset(rand, inner, vx);
		int sy = randomOffset(rand, inner, vy);
		startSector.setX(origin.getX() + sx);
		startSector.setY(origin.getY() + sy);
		townSector.setX(origin.getX() + sx + vx);
		townSector.setY(origin.getY() + sy + vy);
	}

	/** A random s with s and s + v both within [-inner, inner]. */
	private static int randomOffset(Random rand, int inner, int v) {
		int low = Math.max(-inner, -inner - v);
		int high = Math.min(inner, inner - v);
		return low + rand.nextInt(high - low + 1);
	}

	/** Patchy regions: every sector takes the terrain of the seed nearest to it, with jitter. */
	private static int[][] fillRegions(Random rand, int size, int[] terrain, int[] weights) {
		int seeds = Math.max(6, size * size / 7);
		int[][] seed = new int[seeds][3];
		for (int i = 0; i < seeds; i++) {
			seed[i][0] = rand.nextInt(size + 4) - 2;
			seed[i][1] = rand.nextInt(size + 4) - 2;
			seed[i][2] = pickWeighted(rand, terrain, weights, terrain.length);
		}
		int[][] ids = new int[size][size];
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				double best = Double.MAX_VALUE;
				for (int[] s : seed) {
					double d = ((x - s[0]) * (x - s[0]) + (y - s[1]) * (y - s[1]) + 0.5) * (0.6 + 0.8 * rand.nextDouble());
					if (d < best) {
						best = d;
						ids[x][y] = s[2];
					}
				}
			}
		}
		return ids;
	}

	/** Picks one of the first count terrain ids by weight. */
	private static int pickWeighted(Random rand, int[] terrain, int[] weights, int count) {
		int total = 0;
		for (int i = 0; i < count; i++) {
			total += weights[i];
		}
		int roll = rand.nextInt(total);
		for (int i = 0; i < count; i++) {
			roll -= weights[i];
			if (roll < 0) {
				return terrain[i];
			}
		}
		return terrain[0];
	}

	/**
	 * Makes the 3x3 around a start fertile home terrain, and clears the 5x5 of rock, mountains,
	 * sight-blocking forest and barren corridors, so a settlement site with food is always near.
	 */
	private static void protectStart(Random rand, int[][] ids, int[] centre, boolean surface) {
		for (int x = centre[0] - 2; x <= centre[0] + 2; x++) {
			for (int y = centre[1] - 2; y <= centre[1] + 2; y++) {
				if (x < 0 || y < 0 || x >= ids.length || y >= ids.length) {
					continue;
				}
				boolean inner = Math.abs(x - centre[0]) <= 1 && Math.abs(y - centre[1]) <= 1;
				int id = ids[x][y];
				if (surface) {
					if (inner || id == 90 || id == 40 || id == 50) {
						ids[x][y] = rand.nextDouble() < 0.6 ? 20 : 30;
					}
				} else if (inner || MapGeneratorMethods.isRock(id) || id == 230) {
					double roll = rand.nextDouble();
					ids[x][y] = roll < 0.6 ? 200 : (roll < 0.8 ? 210 : 260);
				}
			}
		}
	}

	/** Adds a few lakes of sea (11) away from the part edge and at least four from start and town. */
	private static void addLakes(Random rand, int[][] ids, int sizeIndex, int[] start, int[] town) {
		int size = ids.length;
		int lakes = rand.nextInt(sizeIndex + 2);
		for (int i = 0; i < lakes; i++) {
			int[] centre = { rand.nextInt(size), rand.nextInt(size) };
			if (!lakeAllowed(centre[0], centre[1], size, start, town)) {
				continue;
			}
			int target = 3 + rand.nextInt(3 + 4 * sizeIndex);
			List<int[]> frontier = new ArrayList<>();
			frontier.add(centre);
			int placed = 0;
			while (placed < target && !frontier.isEmpty()) {
				int[] cell = frontier.remove(rand.nextInt(frontier.size()));
				if (ids[cell[0]][cell[1]] == 11) {
					continue;
				}
				ids[cell[0]][cell[1]] = 11;
				placed++;
				for (int[] n : neighbours4(cell[0], cell[1], size)) {
					if (ids[n[0]][n[1]] != 11 && lakeAllowed(n[0], n[1], size, start, town)) {
						frontier.add(n);
					}
				}
			}
		}
	}

	private static boolean lakeAllowed(int x, int y, int size, int[] start, int[] town) {
		return depth(x, y, size) >= LAKE_FREE_BAND && range(x, y, start) > 3 && range(x, y, town) > 3;
	}

	/**
	 * Joins every passable sector to the start: from each unreachable one a straight path is cut
	 * towards the start (land on the surface, tunnelled corridors below) until it meets the reached area.
	 */
	private static void connect(int[][] ids, int[] start, boolean surface) {
		int size = ids.length;
		boolean[][] reached = reach(ids, start, surface);
		for (int x = 0; x < size; x++) {
			for (int y = 0; y < size; y++) {
				if (reached[x][y] || !passable(ids[x][y], surface)) {
					continue;
				}
				int cx = x;
				int cy = y;
				while (!reached[cx][cy]) {
					cx += Integer.signum(start[0] - cx);
					cy += Integer.signum(start[1] - cy);
					if (!passable(ids[cx][cy], surface)) {
						ids[cx][cy] = surface ? 20 : 220;
					}
				}
				reached = reach(ids, start, surface);
			}
		}
	}

	/** Sectors reachable from the start through passable sectors in all eight directions. */
	private static boolean[][] reach(int[][] ids, int[] start, boolean surface) {
		int size = ids.length;
		boolean[][] reached = new boolean[size][size];
		ArrayDeque<int[]> queue = new ArrayDeque<>();
		reached[start[0]][start[1]] = true;
		queue.add(start);
		while (!queue.isEmpty()) {
			int[] cell = queue.poll();
			for (int x = cell[0] - 1; x <= cell[0] + 1; x++) {
				for (int y = cell[1] - 1; y <= cell[1] + 1; y++) {
					if (x >= 0 && y >= 0 && x < size && y < size && !reached[x][y] && passable(ids[x][y], surface)) {
						reached[x][y] = true;
						queue.add(new int[] { x, y });
					}
				}
			}
		}
		return reached;
	}

	private static boolean passable(int id, boolean surface) {
		return surface ? !MapGeneratorMethods.isWater(id) : !MapGeneratorMethods.isRock(id);
	}

	/** Distance of a sector from the nearest part edge (0 on the edge). */
	private static int depth(int x, int y, int size) {
		return Math.min(Math.min(x, y), Math.min(size - 1 - x, size - 1 - y));
	}

	private static int range(int x, int y, int[] other) {
		return Math.max(Math.abs(x - other[0]), Math.abs(y - other[1]));
	}

	private static List<int[]> neighbours4(int x, int y, int size) {
		List<int[]> list = new ArrayList<>(4);
		int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		for (int[] s : steps) {
			int nx = x + s[0];
			int ny = y + s[1];
			if (nx >= 0 && ny >= 0 && nx < size && ny < size) {
				list.add(new int[] { nx, ny });
			}
		}
		return list;
	}
}
