package com.norlevio.king.rising.app.methods;

import android.util.SparseArray;

import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryArmy;
import com.norlevio.king.empires.world.memory.MemoryFleet;
import com.norlevio.king.empires.world.memory.MemoryLevelSector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.rising.MainActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Builds the maps the map screen shows from the player's memory: the remembered sectors of both
 * levels with the armies and fleets seen this turn.
 */
public class MapViewMethods {

	/**
	 * (Re)builds MainActivity.AppWorldMemory.maps for levels 0 and 1 from the player's memory maps
	 * (from the whole world in observe mode), placing the armies and fleets visible this turn:
	 * all of the player's own, and the others standing on sectors seen this turn.
	 */
	public static void prepareMaps() {
		World world = MainActivity.AppWorldMemory.world;
		Empire player = MainActivity.AppWorldMemory.empire;
		boolean observe = MainActivity.AppWorldMemory.observeMode;

		SparseArray<Map<Sector, MemoryLocation>> maps = new SparseArray<Map<Sector, MemoryLocation>>();

		for (int level = 0; level <= 1; level++) {
			Map<Sector, MemoryLocation> map = new HashMap<Sector, MemoryLocation>();

			if (observe) {
				Map<Sector, Location> worldMap = world.getMaps().get(level);
				if (worldMap != null) {
					for (Map.Entry<Sector, Location> entry : worldMap.entrySet())
						map.put(entry.getKey(), MemoryMethods.convertLocation(entry.getValue()));
				}
			} else {
				Map<Sector, MemoryLocation> memoryMap = player.getMemory().getMemoryMaps().get(level);
				if (memoryMap != null)
					map.putAll(memoryMap);
			}

			// Units are placed again below, so last turn's sightings are dropped first
			for (MemoryLocation location : map.values()) {
				location.getArmies().clear();
				location.getFleets().clear();
			}

			maps.put(level, map);
		}

		for (Empire empire : world.getEmpires()) {
			boolean own = observe || empire == player;

			if (empire.hasArmies()) {
				for (Army army : empire.getArmies()) {
					MemoryLocation location = getVisibleLocation(maps, army.getLevel(), army.getSector(), own);
					if (location != null && !army.getEmbarked()) {
						MemoryArmy memoryArmy = MemoryMethods.convertArmy(army);
						memoryArmy.setLevelSector(new MemoryLevelSector(army.getLevel(), army.getSector()));
						location.getArmies().add(memoryArmy);
					}
				}
			}

			if (empire.hasFleets()) {
				for (Fleet fleet : empire.getFleets()) {
					MemoryLocation location = getVisibleLocation(maps, fleet.getLevel(), fleet.getSector(), own);
					if (location != null) {
						MemoryFleet memoryFleet = MemoryMethods.convertFleet(fleet);
						memoryFleet.setLevelSector(new MemoryLevelSector(fleet.getLevel(), fleet.getSector()));
						location.getFleets().add(memoryFleet);
					}
				}
			}
		}

		MainActivity.AppWorldMemory.maps = maps;
	}

	/**
	 * Refreshes the player's own armies and fleets shown on one sector from the live empire (e.g.
	 * after a new army, a transfer or a disbandment during the turn).
	 */
	public static void updateSector(int level, Sector sector) {
		Empire player = MainActivity.AppWorldMemory.empire;
		Map<Sector, MemoryLocation> map = (MainActivity.AppWorldMemory.maps == null) ? null : MainActivity.AppWorldMemory.maps.get(level);
		MemoryLocation location = (map == null || sector == null) ? null : map.get(sector);
		if (location == null || player == null)
			return;

		Iterator<MemoryArmy> armies = location.getArmies().iterator();
		while (armies.hasNext()) {
			if (armies.next().getEmpireId() == player.getId())
				armies.remove();
		}
		Iterator<MemoryFleet> fleets = location.getFleets().iterator();
		while (fleets.hasNext()) {
			if (fleets.next().getEmpireId() == player.getId())
				fleets.remove();
		}

		for (Army army : player.getArmies()) {
			if (army.getLevel() == level && sector.equals(army.getSector()) && !army.getEmbarked()) {
				MemoryArmy memoryArmy = MemoryMethods.convertArmy(army);
				memoryArmy.setLevelSector(new MemoryLevelSector(level, army.getSector()));
				location.getArmies().add(memoryArmy);
			}
		}
		for (Fleet fleet : player.getFleets()) {
			if (fleet.getLevel() == level && sector.equals(fleet.getSector())) {
				MemoryFleet memoryFleet = MemoryMethods.convertFleet(fleet);
				memoryFleet.setLevelSector(new MemoryLevelSector(level, fleet.getSector()));
				location.getFleets().add(memoryFleet);
			}
		}
	}

	/** @return the remembered location of a unit's sector if its units can be seen, else null */
	private static MemoryLocation getVisibleLocation(SparseArray<Map<Sector, MemoryLocation>> maps, int level, Sector sector, boolean own) {
		Map<Sector, MemoryLocation> map = maps.get(level);
		MemoryLocation location = (map == null) ? null : map.get(sector);
		if (location == null)
			return null;
		return (own || location.getNewlySighted()) ? location : null;
	}
}
