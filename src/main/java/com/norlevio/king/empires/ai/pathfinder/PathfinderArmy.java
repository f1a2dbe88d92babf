package com.norlevio.king.empires.ai.pathfinder;

import com.norlevio.king.empires.process.movement.MovementMethods;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Army path search (A*) over the sectors an empire knows on one level. Paths are strings of
 * direction digits 1-8 (1 north, 3 east, 5 south, 7 west); "" means no path.
 */
public class PathfinderArmy {

	/** Step offsets (dx, dy) of directions 1..8; index 0 is unused. */
	static final int[] DX = {0, 0, 1, 1, 1, 0, -1, -1, -1};
	static final int[] DY = {0, 1, 1, 0, -1, -1, -1, 0, 1};

	/** Cost of entering a sector in a direction; negative means impassable. */
	interface StepCost {
		int cost(Sector sector, Location location, int direction);
	}

	/**
	 * Path for the army from one sector to another on its level. With realMove false the search
	 * is a pure terrain connectivity test (fewest steps, units ignored). With realMove true the
	 * total move cost is minimised, and unless aggressive, sectors where moving in would start
	 * combat are avoided.
	 */
	public static String findPathSequence(final World world, final Empire empire, final Army army, final boolean realMove,
			final boolean aggressive, Sector from, Sector to, Map<Sector, Location> map, Map<Sector, MemoryLocation> memory) {
		return search(from, to, map, memory, new StepCost() {
			@Override
			public int cost(Sector sector, Location location, int direction) {
				if (location.getData().id == 10 || location.getData().id == 11 || location.getData().movementCost < 0) {
					return -1;
				}
				if (!realMove) {
					return 1;
				}
				if (!aggressive && MovementMethods.isArmyCombat(world, empire, army, sector, army.getLevel(), location, world.getEmpires())) {
					return -1;
				}
				return MovementMethods.getMoveCost(empire, army, location, direction);
			}
		});
	}

	/**
	 * A throw-away footmen army (not added to any empire) on the sector, used for reachability
	 * tests.
	 */
	public static Army testArmy(World world, Map<String, CompanyData> companyData, Sector sector, int level) {
		CompanyData cd = null;
		for (int race = 2; race < WorldData.race.length && cd == null; race++) {
			cd = companyData.get(WorldData.race[race] + ",Militia");
		}
		return buildTestArmy(world, cd != null ? cd : anyCompanyData(companyData), sector, level);
	}

	static CompanyData anyCompanyData(Map<String, CompanyData> companyData) {
		for (CompanyData cd : companyData.values()) {
			if (cd != null) {
				return cd;
			}
		}
		return null;
	}

	static Army buildTestArmy(World world, CompanyData cd, Sector sector, int level) {
		Army army = new Army(0, -1, "Test army", sector, level, 0, "", world.getTurn(), true);
		List<Company> companies = new ArrayList<>();
		if (cd != null) {
			companies.add(new Company(-1, cd.type, cd, cd.strength, 0, 0, false));
		}
		army.setCompanies(companies);
		return army;
	}

	/**
	 * A* from one sector to another over sectors known in memory and present in map. Step costs
	 * below 1 count as 1, so the Chebyshev range is an admissible heuristic.
	 */
	static String search(Sector from, Sector to, Map<Sector, Location> map, Map<Sector, MemoryLocation> memory, StepCost step) {
		if (from == null || to == null || map == null || memory == null || from.equals(to)) {
			return "";
		}
		if (!memory.containsKey(to) || map.get(to) == null) {
			return "";
		}
		Map<Sector, Integer> best = new HashMap<>();
		Map<Sector, Sector> parent = new HashMap<>();
		Map<Sector, Integer> direction = new HashMap<>();
		Set<Sector> closed = new HashSet<>();
		PriorityQueue<long[]> open = new PriorityQueue<>((a, b) -> Long.compare(a[0], b[0]) != 0 ? Long.compare(a[0], b[0]) : Long.compare(a[1], b[1]));
		List<Sector> index = new ArrayList<>();
		best.put(from, 0);
		index.add(from);
		open.add(new long[] {MapMethods.calculateRange(from, to), 0, 0});
		while (!open.isEmpty()) {
			long[] top = open.poll();
			Sector current = index.get((int) top[2]);
			if (!closed.add(current)) {
				continue;
			}
			if (current.equals(to)) {
				StringBuilder path = new StringBuilder();
				Sector s = current;
				while (!s.equals(from)) {
					path.append(direction.get(s));
					s = parent.get(s);
				}
				return path.reverse().toString();
			}
			int g = (int) top[1];
			for (int d = 1; d <= 8; d++) {
				Sector next = new Sector(current.getX() + DX[d], current.getY() + DY[d]);
				if (closed.contains(next) || !memory.containsKey(next)) {
					continue;
				}
				Location location = map.get(next);
				if (location == null || location.getData() == null) {
					continue;
				}
				int c = step.cost(next, location, d);
				if (c < 0) {
					continue;
				}
				int ng = g + Math.max(1, c);
				Integer old = best.get(next);
				if (old == null || ng < old) {
					best.put(next, ng);
					parent.put(next, current);
					direction.put(next, d);
					index.add(next);
					open.add(new long[] {ng + MapMethods.calculateRange(next, to), ng, index.size() - 1});
				}
			}
		}
		return "";
	}
}
