/*
 * Static helpers over sector maps keyed by Sector that answer geometry and food questions.
 * calculateRange gives the Chebyshev distance that the distance tables and range checks use.
 * calculateDirection turns a neighbour offset into a compass code that getDirectionString names.
 * Terrain ids 10 and 11 count as water across the methods, and lineOfSight walks the sectors
 * between two points, stopping at certain ids. The food methods combine terrain, distance,
 * farming, enemies, nearby settlements, race and rivers into per-settlement totals, while
 * modifyStartPosition scores candidate start sectors with a simpler regional sum.
 */
package com.norlevio.king.empires.world.map;

import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapMethods {
	/**
	 * Adds the id only when it is absent, so each empire appears at most once.
	 */
	public static void addEmpire(Location loc, int empireID) {
		if (!loc.getPresentNations().contains(empireID)) {
			loc.getPresentNations().add(empireID);
		}
	}

	// 1 is north, 2 is north-east, 3 is east, 4 is south-east, 5 is south, 6 is
	// south-west, 7 is west, and 8 is north-west
	public static int calculateDirection(Sector sector, Sector otherSector) {
		int srcX = sector.getX();
		int srcY = sector.getY();
		int tgtX = otherSector.getX();
		int tgtY = otherSector.getY();

		// Growth in Y toward the target counts as north and growth in X as east. For example,
		// source (2,2) to target (3,1) has larger X and smaller Y, which gives 4, south-east.
		// Equal sectors match no case and give -1.
		if (srcX == tgtX && srcY < tgtY) {
			return 1;
		}
		if (srcX < tgtX && srcY < tgtY) {
			return 2;
		}
		if (srcX < tgtX && srcY == tgtY) {
			return 3;
		}
		if (srcX < tgtX && srcY > tgtY) {
			return 4;
		}
		if (srcX == tgtX && srcY > tgtY) {
			return 5;
		}
		if (srcX > tgtX && srcY > tgtY) {
			return 6;
		}
		if (srcX > tgtX && srcY == tgtY) {
			return 7;
		}
		if (srcX > tgtX && srcY < tgtY) {
			return 8;
		}

		return -1;
	}

	/**
	 * Returns the larger of the absolute X and Y differences, so a diagonal step counts as 1:
	 * (1,1) to (4,3) gives 3. A null argument gives -1, which lineOfSight treats as no sight.
	 */
	public static int calculateRange(Sector sector1, Sector sector2) {
		if (sector1 == null || sector2 == null) {
			return -1;
		}

		int range = 0;

		if (sector1.getX() - sector2.getX() > 0) {
			range = sector1.getX() - sector2.getX();
		}

		if (sector2.getX() - sector1.getX() > range) {
			range = sector2.getX() - sector1.getX();
		}

		if (sector1.getY() - sector2.getY() > range) {
			range = sector1.getY() - sector2.getY();
		}

		if (sector2.getY() - sector1.getY() > range) {
			range = sector2.getY() - sector1.getY();
		}

		return range;
	}

	public static Sector cloneSector(Sector sector) {
		return new Sector(sector.getX(), sector.getY());
	}

	/**
	 * Collects the compass codes of the eight sectors around the army, on the army's level map,
	 * whose terrain is not water. Each neighbour is looked up directly, so every neighbour must
	 * exist in that map.
	 */
	public static List<Integer> getDisembarkDirections(World world, Army army) {
		List<Integer> directions = new ArrayList<>();

		for (int i = army.getSector().getX() - 1; i <= army.getSector().getX() + 1; i++) {
			for (int j = army.getSector().getY() - 1; j <= army.getSector().getY() + 1; j++) {
				if (!army.getSector().equals(new Sector(i, j))) {
					if (world.getMaps().get(army.getLevel()).get(new Sector(i, j)).getData().id != 10 && world.getMaps().get(army.getLevel()).get(new Sector(i, j)).getData().id != 11) {
						directions.add(calculateDirection(army.getSector(), new Sector(i, j)));
					}
				}
			}
		}

		return directions;
	}

	public static String getMapName(int map) {
		return WorldData.mapNames[map];
	}

	// Get number of surrounding water sectors
	public static int getNumberWaterSectors(Map<Sector, Location> map, Sector sector) {
		// The 3 by 3 scan includes the centre sector and skips sectors missing from the map, so
		// the count runs from 0 to 9.
		int water = 0;

		for (int i = sector.getX() - 1; i <= sector.getX() + 1; i++) {
			for (int j = sector.getY() - 1; j <= sector.getY() + 1; j++) {
				Location loc = map.get(new Sector(i, j));

				if (loc != null && (loc.getData().id == 10 || loc.getData().id == 11)) {
					water++;
				}
			}
		}

		return water;
	}

	/**
	 * Adds each building's Food ability times its count into a double and truncates only once at
	 * the end, so fractions from separate buildings add up before the cast.
	 */
	public static int getSettlementFoodFromBuilding(Empire empire, Settlement settlement) {
		double food = 0.0;

		if (settlement.hasBuildings()) {
			for (Building building : settlement.getBuildings()) {
				if (building.getData().abilities.containsKey("Food")) {
					food += building.getData().abilities.get("Food") * building.getNumber();
				}
			}
		}

		return (int) food;
	}

	/**
	 * Scans the square of radius sight[type] around the settlement, including its own sector. It
	 * adds the per-sector food of each existing sector that passes lineOfSight with solidTerrain
	 * false, and sectors within range 1 always pass.
	 */
	public static int getSettlementFoodFromLand(World world, Map<Sector, Location> map, Empire empire, Settlement settlement) {
		int food = 0;
		Sector sector = settlement.getSector();
		int settlementSight = SettlementData.sight[settlement.getTypeInt()];

		for (int i = sector.getX() - settlementSight; i <= sector.getX() + settlementSight; i++) {
			for (int j = sector.getY() - settlementSight; j <= sector.getY() + settlementSight; j++) {
				Location loc = map.get(new Sector(i, j));

				if (loc != null) {
					if (lineOfSight(world, empire.getId(), sector, new Sector(i, j), settlement.getLevel(), false)) {
						food += getSettlementFoodFromOneSector(map, sector, new Sector(i, j), loc, empire, settlement);
					}
				}
			}
		}

		return food;
	}

	/**
	 * Water gives 0 here, and a river still leaves 0, since fish are counted by
	 * getSettlementFoodFromWater. Land food runs in this order, with each integer step truncating:
	 * base food times the distance factor times (1 + 0.25 per farm level); zero if a hostile
	 * nation is present; shared among nearby settlements; race adjustment; river doubling. For
	 * example, base 4, factor 1.0 and farm level 2 give 6. One blocking settlement leaves 3, and a
	 * river then makes 6.
	 */
	public static int getSettlementFoodFromOneSector(Map<Sector, Location> map, Sector settlementSector, Sector sector, Location loc, Empire empire, Settlement settlement) {
		int food = 0;

		// If water, then skip this part and use check for food_from_water
		if (loc.getData().id == 10 || loc.getData().id == 11) {
		} else {
			// Get range factor. Reduce food based on if you can actually farm that land
			food = (int) (loc.getData().food * WorldData.foodFactorDistance[calculateRange(settlementSector, sector)] * (1 + (loc.getFarmLevel() * 0.25)));

			// Check if it is farmed by enemies. If so, no food is gained from it
			for (Integer i : loc.getPresentNations()) {
				// A single nation that is neither this empire nor a friend is enough to set food
				// to 0, and nothing later in the loop restores it.
				if (empire.getId() != i && !EmpireMethods.isFriend(empire, i)) {
					food = 0;
				}
			}

			// See if there are food-blocking settlements nearby. If any are present, split
			// this sector's food with them
			if (food > 0) {
				// Counts other settlements within 6 sectors on each axis whose range to this
				// sector is at most the sight value the code pairs with their type. The settlement
				// being fed is excluded by id.
				int foodBlockingSettlements = 0;

				for (int i = sector.getX() - 6; i <= sector.getX() + 6; i++) {
					for (int j = sector.getY() - 6; j <= sector.getY() + 6; j++) {
						Location otherLoc = map.get(new Sector(i, j));

						if (otherLoc != null) {
							if (otherLoc.hasSettlement()) {
								if (otherLoc.getSettlement().getId() != settlement.getId()) {
									boolean blocked = false;

									if (otherLoc.getSettlement().getTypeInt() == SettlementData.typeSmallTown) {
										if (calculateRange(sector, new Sector(i, j)) >= 0 && calculateRange(sector, new Sector(i, j)) <= SettlementData.sight[0]) {
											blocked = true;
										}
									} else if (otherLoc.getSettlement().getTypeInt() == SettlementData.typeLargeTown) {
										if (calculateRange(sector, new Sector(i, j)) >= 0 && calculateRange(sector, new Sector(i, j)) <= SettlementData.sight[1]) {
											blocked = true;
										}
									} else if (otherLoc.getSettlement().getTypeInt() == SettlementData.typeCity) {
										if (calculateRange(sector, new Sector(i, j)) >= 0 && calculateRange(sector, new Sector(i, j)) <= SettlementData.sight[2]) {
											blocked = true;
										}
									} else if (otherLoc.getSettlement().getTypeInt() == SettlementData.typeProvinceCapital) {
										if (calculateRange(sector, new Sector(i, j)) >= 0 && calculateRange(sector, new Sector(i, j)) <= SettlementData.sight[3]) {
											blocked = true;
										}
									} else if (otherLoc.getSettlement().getTypeInt() == SettlementData.typeCapital) {
										if (calculateRange(sector, new Sector(i, j)) >= 0 && calculateRange(sector, new Sector(i, j)) <= SettlementData.sight[4]) {
											blocked = true;
										}
									}

									if (blocked) {
										foodBlockingSettlements += 1;
									}
								}
							}
						}
					}
				}

				// Integer division shares food among the blockers plus this settlement: 9 food
				// with two blockers becomes 3, and 2 food with two blockers becomes 0.
				if (foodBlockingSettlements > 0) {
					// Split food between all settlements affecting it
					food = food / (foodBlockingSettlements + 1);
				}
			}

			// Now, divide food up according to race. Just put +100% on tiles that will be
			// good for those races
			if (empire.getRace().race == WorldData.RACE_ELF) {
				// These are the same ids isBorderingForest treats as forest. Elves double food
				// there and halve it elsewhere, and halving truncates, so 3 becomes 1.
				if ((loc.getData().id >= 30 && loc.getData().id <= 39) || loc.getData().id == 40 || (loc.getData().id >= 260 && loc.getData().id <= 269)) {
					food = food * 2;
				} else {
					food = (int) (food * 0.5);
				}
			} else if (empire.getRace().race == WorldData.RACE_MEVARO) {
				food = (int) (food * 0.5);
			}
		}

		// Add additional food for river
		if (loc.getRiver()) {
			food = food * 2;
		}

		return food;
	}

	/**
	 * Needs no line of sight, unlike land food. It counts water sectors in the sight square,
	 * centre included, and multiplies that count by the summed Fishing abilities. Two buildings of
	 * Fishing 3 beside 5 water sectors give 6 × 5 = 30. With no fishing buildings, the result is 0
	 * however much water there is.
	 */
	public static int getSettlementFoodFromWater(Map<Sector, Location> map, Empire empire, Settlement settlement) {
		int water = 0;
		int food = 0;
		Sector sector = settlement.getSector();
		int settlementSight = SettlementData.sight[settlement.getTypeInt()];

		for (int i = sector.getX() - settlementSight; i <= sector.getX() + settlementSight; i++) {
			for (int j = sector.getY() - settlementSight; j <= sector.getY() + settlementSight; j++) {
				Location loc = map.get(new Sector(i, j));

				if (loc != null) {
					if (loc.getData().id == 10 || loc.getData().id == 11) {
						water += 1;
					}
				}
			}
		}

		if (settlement.hasBuildings()) {
			for (Building building : settlement.getBuildings()) {
				if (building.getData().abilities.containsKey("Fishing")) {
					food += building.getData().abilities.get("Fishing") * building.getNumber();
				}
			}
		}

		food = food * water;

		return food;
	}

	/**
	 * The 3 by 3 check includes the centre, so a forest sector counts as bordering forest itself.
	 * It returns at the first match.
	 */
	public static boolean isBorderingForest(Map<Sector, Location> map, Sector sector) {
		for (int i = sector.getX() - 1; i <= sector.getX() + 1; i++) {
			for (int j = sector.getY() - 1; j <= sector.getY() + 1; j++) {
				Location loc = map.get(new Sector(i, j));

				if (loc != null) {
					if ((loc.getData().id >= 30 && loc.getData().id <= 39) || loc.getData().id == 40 || (loc.getData().id >= 260 && loc.getData().id <= 269)) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Includes the centre, so a water sector is itself coastal. Missing sectors are ignored.
	 */
	public static boolean isCoastal(Map<Sector, Location> map, Sector sector) {
		for (int i = sector.getX() - 1; i <= sector.getX() + 1; i++) {
			for (int j = sector.getY() - 1; j <= sector.getY() + 1; j++) {
				Location loc = map.get(new Sector(i, j));

				if (loc != null) {
					if (loc.getData().id == 10 || loc.getData().id == 11) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * True at the first existing non-water sector in the square of the given radius, centre
	 * included; a radius of 0 checks only the centre.
	 */
	public static boolean isLandInSight(Map<Sector, Location> map, Sector sector, int sight) {
		for (int i = sector.getX() - sight; i <= sector.getX() + sight; i++) {
			for (int j = sector.getY() - sight; j <= sector.getY() + sight; j++) {
				Location loc = map.get(new Sector(i, j));

				if (loc != null) {
					if (loc.getData().id != 10 && loc.getData().id != 11) {
						return true;
					}
				}
			}
		}

		return false;
	}

	// Use the Bresenham algorithm
	public static boolean lineOfSight(World world, int id, Sector srcSector, Sector tgtSector, int level, boolean solidTerrain) {
		// Cover cases of range 0, 1, or -1

		if (calculateRange(srcSector, tgtSector) == -1) {
			return false;
		}

		// With solidTerrain set, any id above 1 sees regardless of terrain. At range 0 or 1, no
		// sector lies between the points to block sight.
		if ((id > 1 && solidTerrain) || calculateRange(srcSector, tgtSector) <= 1) {
			return true;
		}

		int dx = Math.abs(tgtSector.getX() - srcSector.getX());
		int dy = Math.abs(tgtSector.getY() - srcSector.getY());

		int x = srcSector.getX();
		int y = srcSector.getY();

		// n counts the cells visited, the start plus one per axis step. A diagonal move on a tie
		// uses two of them, hence the extra decrement below.
		int n = 1 + dx + dy;

		int x_inc;
		if (tgtSector.getX() > srcSector.getX()) {
			x_inc = 1;
		} else {
			x_inc = -1;
		}

		int y_inc;
		if (tgtSector.getY() > srcSector.getY()) {
			y_inc = 1;
		} else {
			y_inc = -1;
		}

		int error = dx - dy;
		dx *= 2;
		dy *= 2;

		// Only cells strictly between the endpoints are tested, and a missing cell or terrain id
		// 40, 50, 90, 240 or 250 blocks sight. Tracing (0,0) to (3,1): dx is 3, dy is 1, n is 5
		// and error is 2. The walk visits (0,0), then (1,0), where a tie steps diagonally to
		// (2,1), then (3,1). So only (1,0) and (2,1) are tested.
		while (n > 0) {
			Sector sector = new Sector(x, y);

			if (!sector.equals(srcSector) && !sector.equals(tgtSector)) {
				Location loc = world.getMaps().get(level).get(sector);

				if (loc == null) {
					return false;
				}

				if (loc.getData().id == 40 || loc.getData().id == 50 || loc.getData().id == 90 || loc.getData().id == 240 || loc.getData().id == 250) {
					return false;
				}
			}

			if (error > 0) {
				x += x_inc;
				error -= dy;
			} else {
				if (error == 0) {
					x += x_inc;
					y += y_inc;
					error -= dy;
					error += dx;
					n -= 1;
				} else {
					y += y_inc;
					error += dx;
				}
			}

			n -= 1;
		}

		return true;
	}

	/**
	 * Picks, within sightRange on each axis, the existing land sector with positive food and at
	 * least minDistFromCapital from the capital that scores highest. The score is the regional
	 * food of its 3 by 3 block, plus 350 if coastal and 100 for a river. The strict comparison
	 * keeps the first best found. It returns null when nothing qualifies; a null capitalSector
	 * gives range -1, which passes only when minDistFromCapital is -1 or less.
	 */
	public static Sector modifyStartPosition(World world, Empire empire, Map<Sector, Location> map, int sightRange, int minDistFromCapital, Sector sector, Sector capitalSector) {
		Sector bestSector = null;
		int highestBasicFoodOutput = -1;

		for (int i = sector.getX() - sightRange; i <= sector.getX() + sightRange; i++) {
			for (int j = sector.getY() - sightRange; j <= sector.getY() + sightRange; j++) {
				if (calculateRange(new Sector(i, j), capitalSector) >= minDistFromCapital) {
					Location loc = map.get(new Sector(i, j));

					if (loc != null) {
						if (loc.getData().id != 10 && loc.getData().id != 11) {
							if (loc.getData().food > 0) {
								int basicFoodOutput = regionBasicFoodOutput(map, empire, new Sector(i, j), 1);

								if (isCoastal(map, new Sector(i, j))) {
									basicFoodOutput += 350;
								}

								if (loc.getRiver()) {
									basicFoodOutput += 100;
								}

								if (highestBasicFoodOutput == -1 || basicFoodOutput > highestBasicFoodOutput) {
									highestBasicFoodOutput = basicFoodOutput;
									bestSector = new Sector(i, j);
								}
							}
						}
					}
				}
			}
		}

		return bestSector;
	}

	// Returns food including base values from terrain, river, and racial bonuses;
	// water sectors count a fixed amount
	public static int regionBasicFoodOutput(Map<Sector, Location> map, Empire empire, Sector sector, int size) {
		// Covers the square of radius size and skips missing sectors. Unlike
		// getSettlementFoodFromOneSector, it ignores distance, farming, enemies and neighbours,
		// and it does not halve Mevaro food. For an elf, land food 3 with a river on a non-forest
		// sector becomes 6, then 3.
		int food = 0;

		for (int x = sector.getX() - size; x <= sector.getX() + size; x++) {
			for (int y = sector.getY() - size; y <= sector.getY() + size; y++) {
				Location loc = map.get(new Sector(x, y));

				if (loc != null) {
					if (loc.getData().id == 10 || loc.getData().id == 11) {
						food = food + 250;
					} else {
						int basicFood = loc.getData().food;

						if (loc.getRiver()) {
							basicFood = basicFood * 2;
						}

						int track = 0;

						if (empire.getRace().race == WorldData.RACE_ELF) {
							track = loc.getData().id;

							if ((track >= 30 && track <= 39) || track == 40 || (track >= 260 && track <= 269)) {
								basicFood = basicFood * 2;
							} else {
								basicFood = (int) (basicFood * 0.5);
							}
						}

						food = food + basicFood;
					}
				}
			}
		}

		return food;
	}

	/**
	 * The Integer parameter selects List.remove(Object), so the matching id is removed rather than
	 * the element at that index. An absent id leaves the list unchanged.
	 */
	public static void removeEmpire(Location loc, Integer empireID) {
		loc.getPresentNations().remove(empireID);
	}

	/**
	 * Any value outside 1 to 8, including the -1 from calculateDirection, yields "Same sector".
	 */
	public static String getDirectionString(int direction) {
		if (direction == 1) {
			return "North";
		} else if (direction == 2) {
			return "North-east";
		} else if (direction == 3) {
			return "East";
		} else if (direction == 4) {
			return "South-east";
		} else if (direction == 5) {
			return "South";
		} else if (direction == 6) {
			return "South-west";
		} else if (direction == 7) {
			return "West";
		} else if (direction == 8) {
			return "North-west";
		} else {
			return "Same sector";
		}
	}
}
