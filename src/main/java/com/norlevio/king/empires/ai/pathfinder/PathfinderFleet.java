package com.norlevio.king.empires.ai.pathfinder;

import com.norlevio.king.empires.process.movement.MovementMethods;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fleet path search over known water sectors of one level. Paths are strings of direction
 * digits 1-8; "" means no path.
 */
public class PathfinderFleet {

	/**
	 * Path for the fleet between two sectors. Water is passable, and so are own or friendly
	 * settlement sectors (ports); the target may be any settlement sector. With test true the
	 * search is a connectivity test giving the fewest steps; otherwise the move cost is minimised
	 * and galleys keep land within sight.
	 */
	public static String findPathSequence(final World world, final Empire empire, final Fleet fleet, Sector from, final Sector to,
			final boolean test, final Map<Sector, Location> map, Map<Sector, MemoryLocation> memory) {
		final boolean galley = !test && FleetMethods.isGalley(fleet);
		return PathfinderArmy.search(from, to, map, memory, new PathfinderArmy.StepCost() {
			@Override
			public int cost(Sector sector, Location location, int direction) {
				boolean water = location.getData().id == 10 || location.getData().id == 11;
				if (!water) {
					if (!location.hasSettlement()) {
						return -1;
					}
					if (!sector.equals(to) && !EmpireMethods.isFriend(empire, location.getSettlement().getEmpireId())) {
						return -1;
					}
				} else if (galley && !MapMethods.isLandInSight(map, sector, Math.max(1, fleet.getSight()))) {
					return -1;
				}
				return test ? 1 : MovementMethods.getMoveCostFleet(world, direction);
			}
		});
	}

	/** A throw-away fleet (not added to any empire) on the sector, used for reachability tests. */
	public static Fleet testFleet(World world, Map<String, SquadronData> squadronData, Sector sector, int level) {
		Fleet fleet = new Fleet(0, -1, "Test fleet", sector, level, 0, "", world.getTurn(), true);
		List<Squadron> squadrons = new ArrayList<>();
		for (SquadronData sd : squadronData.values()) {
			if (sd != null) {
				squadrons.add(new Squadron(-1, sd.type, sd, sd.structureValue, sd.ships, 0, 0, false));
				break;
			}
		}
		fleet.setSquadrons(squadrons);
		return fleet;
	}
}
