package com.norlevio.king.empires.process.movement;

import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Fleet;

import java.util.List;

/**
 * Move costs and movement rules shared by the movement phase, the AI and the map screen.
 * Directions 1 to 8 run clockwise from north; y grows northwards.
 */
public class MovementMethods {

	/** Move cost of a sector with a road of level 1, 2 or 3, whatever its terrain (if cheaper). */
	private static final int[] ROAD_COST = {0, 5, 4, 3};

	/** Extra cost to ford a river sector without a road. */
	private static final int RIVER_COST = 3;

	/** Fleet move costs: with the wind, across it, against it, in calm and in a storm. */
	private static final int FLEET_WIND = 7, FLEET_NORMAL = 10, FLEET_AGAINST = 15, FLEET_CALM = 12, FLEET_STORM = 20;

	/**
	 * Move points an army pays to enter the location from the given direction, or -1 when it cannot
	 * (off the map, water or impassable terrain). Terrain cost, lowered by a road, raised by an
	 * unbridged river, cheaper for companies used to forest, hills or corridors; straight steps cost
	 * 0.9 and diagonal ones 1.1 of that.
	 */
	public static int getMoveCost(Empire empire, Army army, Location location, int direction) {
		if (location == null || location.getData() == null) {
			return -1;
		}
		int id = location.getData().id;
		if (id == 10 || id == 11 || location.getData().movementCost < 0) {
			return -1;
		}
		double cost = location.getData().movementCost;
		if (army != null && isFamiliarTerrain(army, id)) {
			cost = cost * 0.75;
		}
		if (location.getRoad() > 0) {
			cost = Math.min(cost, ROAD_COST[Math.min(location.getRoad(), 3)]);
		} else if (location.getRiver()) {
			cost = cost + RIVER_COST;
		}
		cost = cost * (direction % 2 == 0 ? 1.1 : 0.9);
		return Math.max(1, (int) cost);
	}

	/**
	 * Move points a fleet pays for one step in the direction. The weather is the wind: 0 calm,
	 * 9 storm, otherwise the direction it blows to. Sailing with the wind is cheap; the three
	 * directions against it (see WorldMethods.weatherAgainstDirection) are dear.
	 */
	public static int getMoveCostFleet(World world, int direction) {
		int weather = world.getWeather();
		if (weather == 9) {
			return FLEET_STORM;
		}
		if (weather < 1 || weather > 8) {
			return FLEET_CALM;
		}
		int against = getOpposite(weather);
		if (direction == against || direction == against % 8 + 1 || direction == (against + 6) % 8 + 1) {
			return FLEET_AGAINST;
		}
		return direction == weather ? FLEET_WIND : FLEET_NORMAL;
	}

	/**
	 * True when the army entering the sector would have to fight: an empire that is not a friend
	 * has armies (not embarked) there. An undefended settlement alone is no combat.
	 */
	public static boolean isArmyCombat(World world, Empire empire, Army army, Sector sector, int level, Location location, List<Empire> empires) {
		if (location == null || !location.hasPresentNations()) {
			return false;
		}
		for (Integer id : location.getPresentNations()) {
			if (id == empire.getId() || EmpireMethods.isFriend(empire, id)) {
				continue;
			}
			Empire other = EmpireMethods.getEmpire(empires, id);
			if (other != null) {
				for (Army a : EmpireMethods.locationArmies(sector, level, other)) {
					if (!a.getEmbarked()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Moves the fleets of the repulsed attackers on the sector one step in the retreat direction
	 * (with their embarked armies) and cancels their moves. Fleets stay when that sector is off the
	 * map or not navigable for them.
	 */
	public static void retreatFleets(World world, List<Empire> attackers, Sector sector, int level, int retreatDirection) {
		Location from = world.getMaps().get(level).get(sector);
		Sector target = getNeighbour(sector, retreatDirection);
		Location to = world.getMaps().get(level).get(target);
		for (Empire empire : attackers) {
			for (Fleet fleet : EmpireMethods.locationFleets(sector, level, empire)) {
				fleet.setMoveSequence("");
				if (to != null && isNavigable(empire, to)) {
					relocateFleet(empire, fleet, from, target, level, to);
					LogWriter.outputMovement(String.format("Fleet %s (%d) of %s (%d) retreats from %s to %s.", fleet.getName(), fleet.getId(), empire.getName(), empire.getId(), sector, target));
				} else {
					LogWriter.outputMovement(String.format("Fleet %s (%d) of %s (%d) finds no way to retreat from %s.", fleet.getName(), fleet.getId(), empire.getName(), empire.getId(), sector));
				}
			}
		}
	}

	/** The neighbouring sector in a direction 1 to 8 (any other value gives a copy of the sector). */
	static Sector getNeighbour(Sector sector, int direction) {
		int x = sector.getX();
		int y = sector.getY();
		if (direction == 1 || direction == 2 || direction == 8) {
			y++;
		}
		if (direction == 4 || direction == 5 || direction == 6) {
			y--;
		}
		if (direction == 2 || direction == 3 || direction == 4) {
			x++;
		}
		if (direction == 6 || direction == 7 || direction == 8) {
			x--;
		}
		return new Sector(x, y);
	}

	/** The opposite direction (1 to 8). */
	static int getOpposite(int direction) {
		return (direction + 3) % 8 + 1;
	}

	/** True when a fleet of the empire may enter: water, or a port of a friendly settlement. */
	static boolean isNavigable(Empire empire, Location location) {
		int id = location.getData().id;
		return id == 10 || id == 11 || (location.hasSettlement() && EmpireMethods.isFriend(empire, location.getSettlement().getEmpireId()));
	}

	/** Moves a fleet and its embarked armies to the sector and keeps the present nations in step. */
	static void relocateFleet(Empire empire, Fleet fleet, Location from, Sector sector, int level, Location to) {
		Sector oldSector = fleet.getSector();
		int oldLevel = fleet.getLevel();
		fleet.setSector(MapMethods.cloneSector(sector));
		fleet.setLevel(level);
		if (fleet.hasArmies()) {
			for (Army army : fleet.getArmies()) {
				army.setSector(MapMethods.cloneSector(sector));
				army.setLevel(level);
			}
		}
		if (from != null && !EmpireMethods.hasMilitaryPresence(empire, oldSector, oldLevel)) {
			MapMethods.removeEmpire(from, empire.getId());
		}
		MapMethods.addEmpire(to, empire.getId());
	}

	/** True when the army has companies used to this kind of terrain (forest, hills, corridors). */
	private static boolean isFamiliarTerrain(Army army, int id) {
		if (!army.hasCompanies()) {
			return false;
		}
		if ((id >= 30 && id <= 60) || id == 260) {
			return ArmyMethods.hasAbility(army, "Forested");
		}
		if ((id >= 70 && id <= 89) || (id >= 210 && id <= 219)) {
			return ArmyMethods.hasAbility(army, "Hills");
		}
		if (id == 220 || id == 230) {
			return ArmyMethods.hasAbility(army, "Corridors");
		}
		return false;
	}
}
