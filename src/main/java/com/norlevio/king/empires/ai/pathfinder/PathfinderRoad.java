package com.norlevio.king.empires.ai.pathfinder;

import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.CompanyData;

import java.util.Map;

/**
 * Road checks between settlements: whether a chain of road sectors links two sectors.
 */
public class PathfinderRoad {

	/**
	 * True when the two sectors (same level) are linked by known road sectors, the end sectors
	 * themselves counting as part of the road.
	 */
	public static boolean isSectorsConnectedByRoad(World world, Empire empire, Army testArmy, Sector from, final Sector to,
			Map<Sector, Location> map, Map<Sector, MemoryLocation> memory) {
		if (from != null && from.equals(to)) {
			return true;
		}
		String path = PathfinderArmy.search(from, to, map, memory, new PathfinderArmy.StepCost() {
			@Override
			public int cost(Sector sector, Location location, int direction) {
				return location.getRoad() > 0 || sector.equals(to) ? 1 : -1;
			}
		});
		return !path.isEmpty();
	}

	/** A throw-away army of the race's engineers (or militia) for road checks. */
	public static Army testArmy(World world, int race, Map<String, CompanyData> companyData, Sector sector, int level) {
		CompanyData cd = null;
		if (race >= 0 && race < WorldData.race.length) {
			cd = companyData.get(WorldData.race[race] + ",Engineer");
			if (cd == null) {
				cd = companyData.get(WorldData.race[race] + ",Militia");
			}
		}
		if (cd == null) {
			return PathfinderArmy.testArmy(world, companyData, sector, level);
		}
		return PathfinderArmy.buildTestArmy(world, cd, sector, level);
	}
}
