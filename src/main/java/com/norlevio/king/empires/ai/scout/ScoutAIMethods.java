/*
 * Static AI helpers that split an empire's holdings into Landmass records, one per region linked
 * by land or by water, and then turn those records into scouting and patrol orders.
 * updateLandmasses and updateOceans place each settlement, army and fleet on the first same-level
 * region its pathfinder probe can reach, and found a new region when it reaches none.
 * analyzeLandmasses and analyzeOceans then run closest-first flood fills over the real map and the
 * empire's memory map, adding unscouted border sectors, stale patrol sectors, portals and enemy
 * settlements to each record. issueTasks, patrolArmies and patrolFleets read those lists, together
 * with sight scans and influence maps, to build movement Tasks. requestMoreScouts and
 * requestMorePatrolFleets compare wanted counts with current ones and add Requests. The grouping
 * must run before the analysis, and the analysis before tasking, because tasking reads the lists
 * the analysis fills.
 */
package com.norlevio.king.empires.ai.scout;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.ai.InfluenceNode;
import com.norlevio.king.empires.ai.Request;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.ai.objective.Objective;
import com.norlevio.king.empires.ai.objective.ObjectiveFleetPatrol;
import com.norlevio.king.empires.ai.objective.ObjectiveMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveSendScout;
import com.norlevio.king.empires.ai.objective.ObjectiveSettle;
import com.norlevio.king.empires.ai.objective.ObjectiveStandingFleet;
import com.norlevio.king.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.king.empires.ai.pathfinder.PathfinderFleet;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.movement.MovementMethods;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

public class ScoutAIMethods {
	/**
	 * buildWatchtower rejects a site as soon as more than this many scanned sectors already lie
	 * inside the sight of one of the empire's own settlements, so at most four covered sectors are
	 * tolerated.
	 */
	private static final int maximumAlreadySightedWatchtower = 4;
	/**
	 * Caps the range from a patrol fleet to a candidate patrol sector in patrolFleets; a sector
	 * inside the home patrol radius but more than ten from the fleet is dropped before any
	 * pathfinding.
	 */
	private static final int maximumPatrolRangeCheckFleet = 10;
	
	/**
	 * For each landmass, gathers unscouted border sectors and stale patrol sectors around the
	 * anchor sector, then again around every capital, province capital or city on it that is not
	 * an outpost and not on the anchor. Results are merged into the landmass lists without
	 * duplicates, and a summary is logged. The personality scout radius serves as both the scout
	 * and the patrol search radius, and findUnscoutedLand also adds any cave openings it passes to
	 * the landmass portal list.
	 */
	public static void analyzeLandmasses(World world, AI ai, List<Landmass> landmasses) {
		for (Landmass landmass : landmasses){
			// The world map and the memory map for the same level are passed separately: the fill
			// steps over real terrain but only keeps going through sectors the empire remembers.
			List<Sector> unscoutedBorders = ScoutAIMethods.findUnscoutedLand(landmass, landmass.getSector(), ai.getPersonality().getValueScoutRadius(), world.getMaps().get(landmass.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel()));
			List<Sector> unpatrolled = ScoutAIMethods.findUnpatrolledLand(ai, landmass.getSector(), landmass.getLevel(), ai.getPersonality().getValueScoutRadius(), ai.getPersonality().getValuePatrolFrequency());
			
			for (Sector sector : unscoutedBorders) {
				// List.contains keeps duplicates out, because the searches from the anchor and
				// from each settlement overlap; each insert costs a linear scan.
				if (landmass.getBorderUnknown().contains(sector) == false) {
					landmass.getBorderUnknown().add(sector);
				}
			}

			for (Sector sector : unpatrolled) {
				if (landmass.getPatrolSectors().contains(sector) == false) {
					landmass.getPatrolSectors().add(sector);
				}
			}

			
			for (int settlementId : landmass.getSettlements()) {
				Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(), settlementId); 

				// The anchor was already searched above, so a settlement standing on it is
				// skipped, and outposts never seed a search.
				if (SettlementMethods.isOutpost(settlement) == false && settlement.getSector().equals(landmass.getSector()) == false) {
					if (settlement.getTypeInt() == SettlementData.typeCapital || settlement.getTypeInt() == SettlementData.typeProvinceCapital || settlement.getTypeInt() == SettlementData.typeCity) {
						// Maps are fetched by the settlement's level while findUnpatrolledLand
						// gets the landmass level; these agree because updateLandmasses only
						// places settlements on landmasses of their own level.
						unscoutedBorders = ScoutAIMethods.findUnscoutedLand(landmass, settlement.getSector(), ai.getPersonality().getValueScoutRadius(), world.getMaps().get(settlement.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(settlement.getLevel()));
						unpatrolled = ScoutAIMethods.findUnpatrolledLand(ai, settlement.getSector(), landmass.getLevel(), ai.getPersonality().getValueScoutRadius(), ai.getPersonality().getValuePatrolFrequency());

						for (Sector sector : unscoutedBorders) {
							if (landmass.getBorderUnknown().contains(sector) == false) {
								landmass.getBorderUnknown().add(sector);
							}
						}

						for (Sector sector : unpatrolled) {
							if (landmass.getPatrolSectors().contains(sector) == false) {
								landmass.getPatrolSectors().add(sector);
							}
						}
					}					
				}
			}
			
			// The scouts on route come from send-scout objectives aimed at this exact anchor,
			// while the wanted count is the value left from the last turn.
			LogWriter.outputAI(ai.getEmpire(), String.format("<i><b>Landmass: %s (level: %d)</b></i> Borders unknown: %d, Needs to be patrolled: %d, Portals: %d", landmass.getSector(), landmass.getLevel(), landmass.getBorderUnknown().size(), landmass.getPatrolSectors().size(), landmass.getPortals().size()));
			LogWriter.outputAI(ai.getEmpire(), String.format("Scout armies: %d (wanted (last turn): %d), scouts onroute to this landmass: %d", landmass.getScoutArmies().size(), landmass.getWantedScouts(), scoutsOnrouteToLandmass(ai, landmass)));
			LogWriter.outputAI(ai.getEmpire(), String.format("Total armies: %d, settlements: %d", landmass.getArmies().size(), landmass.getSettlements().size()));
		}
	}
	
	/**
	 * Water counterpart of analyzeLandmasses: it uses the ocean flood fills to merge border and
	 * patrol sectors in the same way, then replaces the enemy settlement list with a fresh scan
	 * and logs sizes, including the number of connected water sectors.
	 */
	public static void analyzeOceans(World world, AI ai, List<Landmass> landmasses) {
		for (Landmass landmass : landmasses){
			List<Sector> unscoutedBorders = ScoutAIMethods.findUnscoutedOcean(landmass, landmass.getSector(), ai.getPersonality().getValueScoutRadius(), world.getMaps().get(landmass.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel()));
			List<Sector> unpatrolled = ScoutAIMethods.findUnpatrolledOcean(world, ai, landmass.getSector(), landmass.getLevel(), ai.getPersonality().getValueScoutRadius(), ai.getPersonality().getValuePatrolFrequency());

			for (Sector sector : unscoutedBorders) {
				if (landmass.getBorderUnknown().contains(sector) == false) {
					landmass.getBorderUnknown().add(sector);
				}
			}

			for (Sector sector : unpatrolled) {
				if (landmass.getPatrolSectors().contains(sector) == false) {
					landmass.getPatrolSectors().add(sector);
				}
			}
			
			for (int settlementId : landmass.getSettlements()) {
				Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(), settlementId); 

				if (SettlementMethods.isOutpost(settlement) == false && settlement.getSector().equals(landmass.getSector()) == false) {
					if (settlement.getTypeInt() == SettlementData.typeCapital || settlement.getTypeInt() == SettlementData.typeProvinceCapital || settlement.getTypeInt() == SettlementData.typeCity) {
						// A settlement's own sector is usually land, yet the ocean fill still
						// processes it as the start and seeds from its water neighbours.
						unscoutedBorders = ScoutAIMethods.findUnscoutedOcean(landmass, settlement.getSector(), ai.getPersonality().getValueScoutRadius(), world.getMaps().get(settlement.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(settlement.getLevel()));
						unpatrolled = ScoutAIMethods.findUnpatrolledOcean(world, ai, settlement.getSector(), landmass.getLevel(), ai.getPersonality().getValueScoutRadius(), ai.getPersonality().getValuePatrolFrequency());

						for (Sector sector : unscoutedBorders) {
							if (landmass.getBorderUnknown().contains(sector) == false) {
								landmass.getBorderUnknown().add(sector);
							}
						}

						for (Sector sector : unpatrolled) {
							if (landmass.getPatrolSectors().contains(sector) == false) {
								landmass.getPatrolSectors().add(sector);
							}
						}
					}					
				}
			}
						
			// setEnemySettlements overwrites the list, so a settlement that is no longer
			// remembered or no longer hostile drops out whenever this runs, unlike the border and
			// patrol lists, which only grow here.
			List<Sector> enemySettlements = ScoutAIMethods.getOceanEnemySettlements(ai, landmass, world.getMaps().get(landmass.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel()));
			landmass.setEnemySettlements(enemySettlements);
			
			String text = "Enemy settlement locations: ";
			for (Sector target : landmass.getEnemySettlements()) {
				String coordinates = target.toString();
				text += coordinates + " ";
			}
			
			// oceanSize adds its start sector to the result even when the anchor is a land tile,
			// so subtracting one leaves it out of the logged total.
			LogWriter.outputAI(ai.getEmpire(), String.format("<i><b>Ocean: %s (level: %d)</b></i> Total sectors: %d, Borders unknown: %d, Needs to be patrolled: %d.", landmass.getSector(), landmass.getLevel(), ScoutAIMethods.oceanSize(landmass, world.getMaps().get(landmass.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel())).size() -1, landmass.getBorderUnknown().size(), landmass.getPatrolSectors().size()));	
			LogWriter.outputAI(ai.getEmpire(), String.format("Total fleets: %d, settlements: %d, scouted enemy settlements: %d", landmass.getFleets().size(), landmass.getSettlements().size(), landmass.getEnemySettlements().size()));
			
			// The enemy settlement line is only logged when the scan found at least one.
			if (landmass.getEnemySettlements().size() > 0) {
			LogWriter.outputAI(ai.getEmpire(), String.format("%s", text));
			}
		}
	}
	
	/**
	 * Decides whether the army should build a watchtower where it stands. It needs at least 10
	 * move points and a company with the Scout or Engineer ability and strength of at least 25.
	 * The tile must be on the map, not one of the listed terrain types, not a cave opening and not
	 * already a settlement. No more than maximumAlreadySightedWatchtower sectors nearby may
	 * already be covered by the empire's own settlements.
	 */
	private static boolean buildWatchtower(World world, Army army) {
		Map<Sector, Location> locations = world.getMaps().get(army.getLevel());
		
		Sector sector = army.getSector();
		Location location = locations.get(sector);
		
		if (army.getMovePoints() < 10) {
			return false;
		}

		Company scout = null;		

		// Chooses the builder company. A Scout replaces the current pick only when that pick is
		// also a Scout and weaker; an Engineer replaces a Scout pick outright, or any weaker pick.
		// Only whether a pick exists affects the result; the chosen company is not used
		// afterwards.
		for (Company company : army.getCompanies()) {
			if (CompanyMethods.hasAbility(company, "Scout") == true && company.getStrength() >= 25) {
				if (scout == null) {
					scout = company;
				} else if (CompanyMethods.hasAbility(scout, "Scout") == true && company.getStrength() > scout.getStrength()) {
					scout = company;					
				}
			} else if (CompanyMethods.hasAbility(company, "Engineer") == true && company.getStrength() >= 25) {
				if (scout == null) {
					scout = company;
				} else if (CompanyMethods.hasAbility(scout, "Scout") == true || company.getStrength() > scout.getStrength()) {
					scout = company;					
				}
			}				
		}

		if (scout != null) {
			// A null location means the army's sector is not on this level's map, and it is
			// treated as unbuildable, like the listed terrain types and cave openings.
			if (location == null || location.getData().type.equals("Ocean") == true || location.getData().type.equals("Sea") == true || location.getData().type.equals("High Mountains") == true || location.getData().type.equals("Soft Rock") == true || location.getData().type.equals("Solid Rock") == true || location.hasCaveOpening() == true) {
				return false;
			} else {
				if (location.hasSettlement() == true) {
					return false;
				} else {
					// The outer scan radius is the settlement sight table entry at index 5.
					int circleRadius = SettlementData.sight[5];
					
					int watchtowersInSight = 0;
					// Scans the square of side 2r+1 around the army. For each sector on the map,
					// it asks whether any own settlement in a 13x13 window around that sector sees
					// it, meaning the range is at most that settlement's sight plus one. Each
					// covered sector counts once, and the method returns false as soon as the
					// count passes the maximum. With r=3 this is 49 outer sectors, each with up to
					// 169 inner lookups.
					for (int x = sector.getX() - circleRadius; x <= sector.getX() + circleRadius; x++) {
						for (int y = sector.getY() - circleRadius; y <= sector.getY() + circleRadius; y++) {
							Sector checkSector = new Sector(x, y);
							
							Location checkLocation = locations.get(checkSector);
							
							if (checkLocation != null) {
								
								// Only settlements inside this fixed window of radius 6 are
								// considered, whatever their own sight value.
								int checkCircleRadius = 6;
								int found = 0;
								for (int checkX = checkSector.getX() - checkCircleRadius; checkX <= checkSector.getX() + checkCircleRadius; checkX++) {
									for (int checkY = checkSector.getY() - checkCircleRadius; checkY <= checkSector.getY() + checkCircleRadius; checkY++) {
										Sector checkSector2 = new Sector(checkX, checkY);
										
										Location checkLocation2 = locations.get(checkSector2);
										
										// Only settlements of the army's own empire count as
										// coverage; friendly or allied ones do not.
										if (checkLocation2 != null && checkLocation2.hasSettlement() == true && checkLocation2.getSettlement().getEmpireId() == army.getEmpireId()) {
											int range = MapMethods.calculateRange(checkSector, new Sector(checkX, checkY));
											
											// The sight table is indexed by the settlement type
											// number, and one is added to the radius before the
											// comparison.
											int checkCircleRadius2 = SettlementData.sight[checkLocation2.getSettlement().getTypeInt()] + 1;
											
											if (range <= checkCircleRadius2) {
												found = 1;
											}
										}
									}
								}	

								// found is a flag, so a sector seen by several settlements still
								// adds only one to watchtowersInSight.
								if (found == 1) {
									watchtowersInSight += 1;
									
									if (watchtowersInSight > ScoutAIMethods.maximumAlreadySightedWatchtower) {
										return false;
									}									
								}
							}
							
						}
					}
					
					if (watchtowersInSight <= ScoutAIMethods.maximumAlreadySightedWatchtower) {
						return true;
					}				
				}
			}					
		}
		
		return false;
	}

	/**
	 * Maps every sector in a square of radius twice the fleet's sight to the summed strength of
	 * non-friendly fleets on that sector and level. Every scanned sector gets an entry, with zero
	 * where nothing was found, so callers must filter on positive values rather than on whether
	 * the map is empty.
	 */
	private static Map<Sector, Integer> enemyFleetStrengthWithinSight(World world, AI ai, Fleet fleet) {
		Map<Sector, Location> locations = world.getMaps().get(fleet.getLevel());
		
		Map<Sector, Integer> enemyFleets = new HashMap<Sector, Integer>();
		
		Sector sector = fleet.getSector();
		// Doubling the sight makes the scan reach beyond what the fleet itself sees; with sight 2
		// the square is 9x9, or 81 entries.
		int circleRadius = fleet.getSight() * 2;
		
		for (int x = sector.getX() - circleRadius; x <= sector.getX() + circleRadius; x++) {
			for (int y = sector.getY() - circleRadius; y <= sector.getY() + circleRadius; y++) {
				Location location = locations.get(new Sector(x, y));
				
				int enemyStrength = 0;
				// Strength is only summed on sectors with terrain id 10 or 11; all other sectors
				// stay at zero even if a fleet is listed there.
				if (location != null && (location.getData().id == 10 || location.getData().id == 11)) {
					for (int nationId : location.getPresentNations()) {
						// Present nations only say who is on the sector, so each non-friendly
						// nation's full fleet list is walked and matched on both sector and level.
						if (EmpireMethods.isFriend(ai.getEmpire(), nationId) == false) {
							Empire enemy = EmpireMethods.getEmpire(world.getEmpires(), nationId);
							
							for (Fleet enemyFleet : enemy.getFleets()) {
								if (enemyFleet.getSector().equals(new Sector(x, y)) && enemyFleet.getLevel() == fleet.getLevel()) {
									enemyStrength += AIMethods.calculateFleetStrength(enemyFleet);
								}
							}
						}						
					}
				}
				
				enemyFleets.put(new Sector(x, y), enemyStrength);
			}
		}
		
		return enemyFleets;
	}
	
	/**
	 * Returns only the influence nodes, in a square of radius twice the army's sight, that show
	 * enemy army strength or enemy population. An empty result means nothing hostile is recorded
	 * nearby, and patrolArmies then skips its hunting branch altogether.
	 */
	private static Map<Sector, InfluenceNode> enemyInfluenceWithinSight(AI ai, Army army) {
		Map<Sector, InfluenceNode> influenceMap = ai.getInfluenceMaps().get(army.getLevel());
		Map<Sector, InfluenceNode> enemyInfluence = new HashMap<Sector, InfluenceNode>();
		
		Sector sector = army.getSector();
		
		int circleRadius = army.getSight() * 2;
		
		for (int x = sector.getX() - circleRadius; x <= sector.getX() + circleRadius; x++) {
			for (int y = sector.getY() - circleRadius; y <= sector.getY() + circleRadius; y++) {
				InfluenceNode influenceNode = influenceMap.get(new Sector(x, y));
				
				if (influenceNode != null && (influenceNode.getTotalEnemyArmyStrength() > 0 || influenceNode.getTotalEnemyPopulation() > 0)) {
					enemyInfluence.put(new Sector(x, y), influenceNode);
				}
			}
		}
		
		return enemyInfluence;
	}
	
	/**
	 * Looks within the army's plain sight, not doubled, for a target. It skips sectors already in
	 * targets and, when a home settlement is given, sectors beyond patrolRadiusArmies of it. A
	 * non-friendly settlement that can be entered without combat is returned at once. Otherwise it
	 * returns the nearest sector where combat would occur and comparingArmyStrengths approves the
	 * fight, or null when there is none.
	 */
	private static Sector enemyWithinSight(World world, Data data, AI ai, Army army, List<Sector> targets, Settlement settlement) {
		Map<Sector, Location> locations = world.getMaps().get(army.getLevel());
		Sector sector = army.getSector();
		
		Sector target = null;
		for (int x = sector.getX() - army.getSight(); x <= sector.getX() + army.getSight(); x++) {
			for (int y = sector.getY() - army.getSight(); y <= sector.getY() + army.getSight(); y++) {
				Location location = locations.get(new Sector(x, y));
				
				boolean good = false;
				// Recomputed for every sector, although it depends only on the personality: half
				// the scout radius.
				int patrolRadiusArmies = ScoutAIMethods.patrolRadiusArmies(ai);
				if (settlement != null) {
					int range = MapMethods.calculateRange(settlement.getSector(), new Sector(x, y));
					if (range <= patrolRadiusArmies) {
						good = true;
					}
				} else {
					good = true;
				}
				
				if (good == true && targets.contains(new Sector(x, y)) == false && location != null) {
					// An undefended hostile settlement ends the scan immediately, even if a closer
					// combat target was already recorded.
					if (location.hasSettlement() == true && EmpireMethods.isFriend(ai.getEmpire(), location.getSettlement().getEmpireId()) == false && MovementMethods.isArmyCombat(world, ai.getEmpire(), army, new Sector(x, y), army.getLevel(), location, world.getEmpires()) == false) {
						target = new Sector(x, y);
						return target;
					} else if (MovementMethods.isArmyCombat(world, ai.getEmpire(), army, new Sector(x, y), army.getLevel(), location, world.getEmpires()) == true) { 
						if (AIMethods.comparingArmyStrengths(world, data, ai, army, new Sector(x, y), location) == true) {
							if (target == null) {
								target = new Sector(x, y);
							} else {
								// Only a strictly closer sector replaces the current target, so on
								// ties the earlier sector in scan order (lower x, then lower y)
								// stays.
								if (MapMethods.calculateRange(sector, target) > MapMethods.calculateRange(sector, new Sector(x, y))) {
									target = new Sector(x, y);									
								}	
							}
						}
					}
				}
			}
		}
		
		return target;
		
	}
	
	/**
	 * Returns the first sector in scan order (x, then y) within sight that holds a non-friendly
	 * outpost the army can move onto without combat, or null. issueTasks calls it once to test and
	 * once to fetch, and both calls agree as long as the world does not change between them.
	 */
	private static Sector enemyWatchtowerWithinSight(World world, Empire empire, Army army) {
		Map<Sector, Location> locations = world.getMaps().get(army.getLevel());
		Sector sector = army.getSector();
		
		for (int x = sector.getX() - army.getSight(); x <= sector.getX() + army.getSight(); x++) {
			for (int y = sector.getY() - army.getSight(); y <= sector.getY() + army.getSight(); y++) {
				Location location = locations.get(new Sector(x, y));
				
				if (location != null && location.hasSettlement() == true) {
					if (EmpireMethods.isFriend(empire, location.getSettlement().getEmpireId()) == false && SettlementMethods.isOutpost(location.getSettlement()) == true && MovementMethods.isArmyCombat(world, empire, army, new Sector(x, y), army.getLevel(), location, world.getEmpires()) == false) {
						return new Sector(x, y);
					}
				}
			}
		}
		
		return null;		
	}

	/**
	 * Linear search over the scout's oceans; returns the first one whose fleet ids include this
	 * fleet, or null if updateOceans never placed it.
	 */
	public static Landmass findOcean(AI ai, Fleet fleet) {
		for (Landmass ocean : ai.getScout().getOceans()) {
			if (ocean.getFleets().contains(fleet.getId()) == true) {
				return ocean;
			}
		}
		
		return null;
	}
	
	/**
	 * Matches the settlement's unique id against each ocean's settlement ids; returns the first
	 * hit, or null for inland settlements, which updateOceans never places.
	 */
	public static Landmass findOcean(AI ai, SettlementAI settlementAI) {
		for (Landmass ocean : ai.getScout().getOceans()) {
			if (ocean.getSettlements().contains(settlementAI.getSettlement().getUniqueId()) == true) {
				return ocean;
			}
		}
		
		return null;
	}
	
	/**
	 * Picks a new settlement site on the land connected to inputSector. It flood-fills passable
	 * land through remembered sectors, takes the bounding box, and scores each filled sector. The
	 * score is regionBasicFoodOutput at radius 1, minus 100 per tile of summed range to the AI's
	 * non-outpost settlements on the landmass, plus 250 if coastal and 100 for a river. A sector
	 * is rejected if it is closer than the settlement density to such a settlement or to a pending
	 * new-settlement objective on the same level.
	 */
	public static Sector findSettlementSite(World world, AI ai, Landmass landmass, Sector inputSector) {
		Map<Sector, Location> locations = world.getMaps().get(landmass.getLevel());
		Map<Sector, MemoryLocation> memoryLocations = ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel());
		
		// finds sectors that are on the same landmass
		Map<Sector, Location> allLandmassSectors = new HashMap<Sector, Location>();
		List<Sector> openSectors = new LinkedList<Sector>();
		openSectors.add(inputSector);

		// Unlike the scouting fills, this one has no radius limit, so it covers all remembered
		// land connected to the start; the start itself is included even if it is not remembered,
		// because only neighbours are checked against memory.
		while(openSectors.size() > 0) {
			Sector sector = ScoutAIMethods.getClosestSector(inputSector, openSectors);			
			
			List<Sector> adjacentTiles = ScoutAIMethods.getAdjacentLandSectors(sector, locations);
			
			for (Sector adjacentSector : adjacentTiles) {
				// Only remembered neighbours are queued, so the candidate area never extends into
				// land the empire has not seen.
				if (memoryLocations.containsKey(adjacentSector) == true) {
					if (openSectors.contains(adjacentSector) == false && allLandmassSectors.containsKey(adjacentSector) == false) {
						openSectors.add(adjacentSector);
					}
				}						
			}
			
			openSectors.remove(sector);
			allLandmassSectors.put(sector, locations.get(sector));
		}
				
		// All four bounds at -1 marks the first pass, where each bound is seeded from that sector;
		// the fill always holds at least inputSector, so the bounds are set before the scoring
		// loop.
		int maxY = -1;
		int maxX = -1;
		int minY = -1;
		int minX = -1;
		
		
		for (Sector sector : allLandmassSectors.keySet()) {
			if (maxY == -1 && maxX == -1 && minY == -1 && minX == -1) {
				maxY = sector.getY();
				maxX = sector.getX();				
				minY = sector.getY();
				minX = sector.getX();								
			}
			
			if (sector.getY() > maxY) {
				maxY = sector.getY();
			}
			
			if (sector.getX() > maxX) {
				maxX = sector.getX();
			}

			if (sector.getY() < minY) {
				minY = sector.getY();
			}
			
			if (sector.getX() < minX) {
				minX = sector.getX();
			}
		}
		
		Sector site = null;
		
		int siteValue = -1;
		
		for (int x = minX; x <= maxX; x++) {
			for (int y = minY; y <= maxY; y++) {
				// The bounding box also covers sectors outside the fill, so only filled sectors
				// are scored.
				if (allLandmassSectors.get(new Sector(x, y)) != null) {					
					// calculates how far away this sector is from other settlements
					int distanceToSettlements = 0;
					
					boolean valid = true;
					
					// makes sure that the site is not too close to another AI settlement
					for (int settlementId : landmass.getSettlements()) {
						Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(), settlementId);
						
						// Outposts neither block a site nor add to the distance penalty.
						if (SettlementMethods.isOutpost(settlement) == false) {
							int distance = MapMethods.calculateRange(new Sector(x, y), settlement.getSector());
							
							// The density value is a minimum range: with density 5, a sector at
							// range 4 from a city is invalid and one at range 5 is allowed.
							if (distance < ai.getPersonality().getValueSettlementDensity()) {
								valid = false;
							}
							
							// Summed ranges penalise distance from existing settlements; with two
							// cities at ranges 4 and 6 the penalty is (4+6)*100 = 1000.
							distanceToSettlements += distance;
						}						
					}
					
					// makes sure that the site is not within unsettled objectives
					for (Objective objective : ai.getObjectives()) {
						if (objective instanceof ObjectiveSettle) {
							ObjectiveSettle objectiveSettle = (ObjectiveSettle) objective;
							
							if (objectiveSettle.getNewSettlement() == true) {
								if (landmass.getLevel() == objectiveSettle.getLevel()) {
									// Pending ObjectiveSettle targets on the same level reserve
									// their surroundings with the same density rule, so two settle
									// objectives do not pick neighbouring sites.
									if (MapMethods.calculateRange(new Sector(x, y), objectiveSettle.getSector()) < ai.getPersonality().getValueSettlementDensity()) {
										valid = false;
									}
								}
							}
						}
					}
					
					if (valid == true) {
						// makes sure that the tile is a real tile with food (not ocean etc.)
						Location location = locations.get(new Sector(x, y));
						
						// The site must be on the map, must not have terrain id 10 or 11, and must
						// have terrain food above zero.
						if (location != null && location.getData().id != 10 && location.getData().id != 11 && location.getData().food > 0) {
							int value = MapMethods.regionBasicFoodOutput(locations, ai.getEmpire(), new Sector(x, y), 1) - (distanceToSettlements * 100);
							
							if (MapMethods.isCoastal(locations, new Sector(x, y)) == true) {
								value += 250;
							}
							
							if (location.getRiver() == true) {
								value += 100;
							}
							
							// siteValue starts at -1, so the first valid sector always wins; after
							// that only a strictly higher value replaces it, and continue skips
							// the update, so ties keep the earlier x/y.
							if (siteValue == -1) {
								site = new Sector(x, y);
							} else if (value > siteValue) {
								site = new Sector(x, y);								
							} else {
								continue;
							}
						
							
							siteValue = value;
						}
					}									
				}
			}
		}
		
		return site;		
	}
	
	/**
	 * Square scan of radius patrolRadius around inputSector over the AI influence map. A node
	 * whose terrain id is neither 10 nor 11 is listed when it has gone unscouted too long. Sectors
	 * with no influence node are ignored.
	 */
	private static List<Sector> findUnpatrolledLand(AI ai, Sector inputSector, int level, int patrolRadius, int patrolFrequency) {
		List<Sector> unpatrolledLand = new ArrayList<Sector>();
		
		Map<Sector, InfluenceNode> influenceMap = ai.getInfluenceMaps().get(level);

		// finds unpatrolled land
		for (int x = inputSector.getX() - patrolRadius; x <= inputSector.getX() + patrolRadius; x++) {
			for (int y = inputSector.getY() - patrolRadius; y <= inputSector.getY() + patrolRadius; y++) {
				Sector sector = new Sector(x, y);
				
				InfluenceNode influenceNode = influenceMap.get(sector);
				if (influenceNode != null) {
					if (influenceNode.getTerrainId() != 10) {
						if (influenceNode.getTerrainId() != 11) {										
							// Stale means lastScouted + patrolFrequency is before the current
							// turn: lastScouted 12 with frequency 5 is listed on turn 18 (17 <
							// 18), but not on turn 17.
							if (influenceNode.getLastScouted() + patrolFrequency < ai.getEmpire().getReport().getTurn()) {
								unpatrolledLand.add(sector);
							}
						}
					}						
				}
			}
		}
		
		return unpatrolledLand;
	}
	
	/**
	 * Closest-first flood fill over terrain ids 10 and 11 from inputSector, bounded by
	 * patrolRadius. A visited sector is checked for staleness with the same lastScouted +
	 * patrolFrequency < turn test as findUnpatrolledLand, and only sectors whose influence node
	 * has id 10 or 11 can be listed.
	 */
	private static List<Sector> findUnpatrolledOcean(World world, AI ai, Sector inputSector, int level, int patrolRadius, int patrolFrequency) {
		Map<Sector, Location> locations = world.getMaps().get(level);
		Map<Sector, InfluenceNode> influenceMap = ai.getInfluenceMaps().get(level);
		
		List<Sector> closedSectors = new LinkedList<Sector>();
		
		List<Sector> openSectors = new LinkedList<Sector>();
		openSectors.add(inputSector);		
		
		List<Sector> unpatrolledOcean = new LinkedList<Sector>();
		
		while (openSectors.size() > 0) {
			Sector sector = ScoutAIMethods.getClosestSector(inputSector, openSectors);
			
			List<Sector> adjacentSectors = ScoutAIMethods.getAdjacentOceanSectors(sector, locations);
			
			for (Sector adjacentSector : adjacentSectors) {
				// The adjacency list includes the sector itself, which is still open at this
				// point, so this branch runs at least once for every visited water sector and each
				// one gets tested. Neighbours that are new and within radius are queued instead.
				if (openSectors.contains(adjacentSector) == true || closedSectors.contains(adjacentSector) == true || MapMethods.calculateRange(inputSector, adjacentSector) > patrolRadius) {
					if (unpatrolledOcean.contains(sector) == false) {
						InfluenceNode influenceNode = influenceMap.get(sector);
						
						if (influenceNode != null && (influenceNode.getTerrainId() == 10 || influenceNode.getTerrainId() == 11)) {
							if (influenceNode.getLastScouted() + patrolFrequency < ai.getEmpire().getReport().getTurn()) {
								unpatrolledOcean.add(sector);
							}							
						}
					}
				} else {
					openSectors.add(adjacentSector);
				}
			}
			
			openSectors.remove(sector);
			closedSectors.add(sector);
		}
		
		return unpatrolledOcean;		
	}

	/**
	 * Walks remembered, passable land from inputSector, closest first, out to scoutRadius.
	 */
	private static List<Sector> findUnscoutedLand(Landmass landmass, Sector inputSector, int scoutRadius, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memoryLocations) {
		
		// closedSectors stops a processed sector from being queued again when a later neighbour
		// rediscovers it.
		List<Sector> closedSectors = new LinkedList<Sector>();
		
		List<Sector> openSectors = new LinkedList<Sector>();
		openSectors.add(inputSector);		
		
		List<Sector> unscoutedLand = new LinkedList<Sector>();
		
		while (openSectors.size() > 0) {
			// The next sector is always the open one nearest the start, not the last one
			// processed, so the fill grows outward ring by ring.
			Sector sector = ScoutAIMethods.getClosestSector(inputSector, openSectors);
			
			// adds portals (cave opening)
			Location location = locations.get(sector);
			// Visited sectors other than the start come from getAdjacentLandSectors and are never
			// null. The start sector itself must be on this level's map, because it is
			// dereferenced without a check.
			if (location.hasCaveOpening() == true && landmass.getPortals().contains(location.getCaveOpening()) == false) {
				// Each distinct cave opening met on the way is added to the landmass portal list,
				// which isSectorsConnectedByPortal later reads.
				landmass.getPortals().add(location.getCaveOpening());
			}
			
			List<Sector> adjacentSectors = ScoutAIMethods.getAdjacentLandSectors(sector, locations);
			
			for (Sector adjacentSector : adjacentSectors) {
				// A sector counts as a border when any passable neighbour is missing from memory.
				// The unknown neighbour itself is never queued, so the fill stays on remembered
				// land, and the list holds known sectors that touch unknown ones.
				if (memoryLocations.containsKey(adjacentSector) == false) {
					if (unscoutedLand.contains(sector) == false) {
						unscoutedLand.add(sector);
					}
				} else if (openSectors.contains(adjacentSector) == false && closedSectors.contains(adjacentSector) == false && MapMethods.calculateRange(inputSector, adjacentSector) <= scoutRadius) {
					openSectors.add(adjacentSector);
				}
			}
			
			openSectors.remove(sector);
			closedSectors.add(sector);
		}
		
		return unscoutedLand;
	}
	
	/**
	 * Water counterpart of findUnscoutedLand: the same fill and border rule over terrain ids 10
	 * and 11, without collecting portals. A land start, such as a coastal settlement, is still
	 * processed, and its water neighbours seed the fill.
	 */
	private static List<Sector> findUnscoutedOcean(Landmass landmass, Sector inputSector, int scoutRadius, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memoryLocations) {
		
		List<Sector> closedSectors = new LinkedList<Sector>();
		
		List<Sector> openSectors = new LinkedList<Sector>();
		openSectors.add(inputSector);		
		
		List<Sector> unscoutedOcean = new LinkedList<Sector>();
		
		while (openSectors.size() > 0) {
			Sector sector = ScoutAIMethods.getClosestSector(inputSector, openSectors);

			List<Sector> adjacentSectors = ScoutAIMethods.getAdjacentOceanSectors(sector, locations);
			
			for (Sector adjacentSector : adjacentSectors) {
				// A water sector next to unremembered water becomes a border entry, and the
				// unknown sector is not queued.
				if (memoryLocations.containsKey(adjacentSector) == false) {
					if (unscoutedOcean.contains(sector) == false) {
						unscoutedOcean.add(sector);
					}
				} else if (openSectors.contains(adjacentSector) == false && closedSectors.contains(adjacentSector) == false && MapMethods.calculateRange(inputSector, adjacentSector) <= scoutRadius) {
					openSectors.add(adjacentSector);
				}
			}
			
			openSectors.remove(sector);
			closedSectors.add(sector);
		}
		
		return unscoutedOcean;
	}		

	/**
	 * Returns the on-map sectors of the 3x3 block around sector, centre included, whose terrain
	 * movementCost is zero or more. Only a negative cost excludes a tile.
	 */
	private static List<Sector> getAdjacentLandSectors(Sector sector, Map<Sector, Location> locations) {
		List<Sector> adjacentSectors = new LinkedList<Sector>();
		
		// The centre is part of the block, so callers see the current sector among its own
		// neighbours; it is already open, so the fills do not queue it twice.
		for (int x = sector.getX() - 1; x <= sector.getX() + 1; x++) {
			for (int y = sector.getY() - 1; y <= sector.getY() + 1; y++) {
				Location location = locations.get(new Sector(x, y));
				
				if (location != null && location.getData().movementCost >= 0) {
					adjacentSectors.add(new Sector(x, y));					
				}
			}
		}
		
		return adjacentSectors;		
	}
	
	/**
	 * Same 3x3 scan with the centre included, keeping only sectors whose terrain id is 10 or 11.
	 */
	public static List<Sector> getAdjacentOceanSectors(Sector sector, Map<Sector, Location> locations) {
		List<Sector> adjacentSectors = new LinkedList<Sector>();
		
		for (int x = sector.getX() - 1; x <= sector.getX() + 1; x++) {
			for (int y = sector.getY() - 1; y <= sector.getY() + 1; y++) {
				Location location = locations.get(new Sector(x, y));
				
				if (location != null && (location.getData().id == 10 || location.getData().id == 11)) {
					adjacentSectors.add(new Sector(x, y));					
				}
			}
		}
		
		return adjacentSectors;		
	}
	
	/**
	 * Lists the sectors of the 3x3 block, centre included, that hold a non-friendly settlement
	 * with a type number below 4.
	 */
	private static List<Sector> getAdjacentSettlements(AI ai, Sector sector, Map<Sector, Location> locations) {
		List<Sector> adjacentSettlements = new LinkedList<Sector>();
		
		for (int x = sector.getX() - 1; x <= sector.getX() + 1; x++) {
			for (int y = sector.getY() - 1; y <= sector.getY() + 1; y++) {
				Location location = locations.get(new Sector(x, y));
				
				if (location != null && location.hasSettlement() == true && location.getSettlement().getTypeInt() < 4 && EmpireMethods.isFriend(ai.getEmpire(), location.getSettlement().getEmpireId()) == false) {
					adjacentSettlements.add(new Sector(x, y));					
				}
			}
		}
		
		return adjacentSettlements;		
	}
	
	/**
	 * Returns the entry nearest inputSector, with the first one winning ties, or null for an empty
	 * list; the fills only call it while their open list is non-empty. Range is always measured
	 * from the fill's start.
	 */
	private static Sector getClosestSector(Sector inputSector, List<Sector> sectors) {
		Sector closestSector = null;
		
		for (Sector sector : sectors) {
			if (closestSector == null) {
				closestSector = sector;
			} else {
				if (MapMethods.calculateRange(inputSector, sector) < MapMethods.calculateRange(inputSector, closestSector)) {
					closestSector = sector;
				}				
			}
		}
		
		return closestSector;		
	}
	
	/**
	 * Flood-fills remembered water from the ocean anchor with no radius limit and collects each
	 * remembered non-friendly settlement adjacent to a visited sector. Coastal settlements are
	 * caught because the 3x3 settlement scan reaches onto land next to the water.
	 */
	public static List<Sector> getOceanEnemySettlements(AI ai, Landmass landmass, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memoryLocations) {
		Sector inputSector = landmass.getSector();
		
		List<Sector> closedSectors = new LinkedList<Sector>();
		
		List<Sector> openSectors = new LinkedList<Sector>();
		List<Sector> enemySettlements = new LinkedList<Sector>();
		openSectors.add(inputSector);		
		
		while (openSectors.size() > 0) {
			Sector sector = ScoutAIMethods.getClosestSector(inputSector, openSectors);
			
			List<Sector> adjacentSectors = ScoutAIMethods.getAdjacentOceanSectors(sector, locations);
			List<Sector> adjacentSettlements = ScoutAIMethods.getAdjacentSettlements(ai, sector, locations);
			
			for (Sector adjacentSector : adjacentSectors) {
				// Only remembered water is queued, so enemy settlements are only found along
				// shores the empire has already seen.
				if (memoryLocations.containsKey(adjacentSector) == true) {
					if (openSectors.contains(adjacentSector) == false && closedSectors.contains(adjacentSector) == false) {
						openSectors.add(adjacentSector);
					}
				} 
			}
			
			for (Sector adjacentSettlement : adjacentSettlements) {
				// The settlement sector itself must also be in memory before it is recorded.
				if (memoryLocations.containsKey(adjacentSettlement) == true) {
					if (enemySettlements.contains(adjacentSettlement) == false) {
						enemySettlements.add(adjacentSettlement);
					}
				} 
			}

			
			openSectors.remove(sector);
			closedSectors.add(sector);
		}
		
		return enemySettlements;
	}
	
	/**
	 * Returns a new list of the empire's armies for which ArmyMethods.isScout holds, in the
	 * empire's list order.
	 */
	public static List<Army> identifyScoutArmies(Empire empire) {
		List<Army> scouts = new ArrayList<Army>();
		
		for (Army army : empire.getArmies()) {
			if (ArmyMethods.isScout(army) == true) {
				scouts.add(army);
			}
		}
		
		return scouts;
	}
	
	/**
	 * Looks for a portal leading from (sector1, level1) toward (sector2, level2). It first takes
	 * the first landmass on level1 whose anchor sector1 can reach by army path, or that is
	 * anchored on sector1. Among that landmass's portals on level1 whose exit is on the same
	 * landmass as sector2, and that sector1 can walk to, it keeps the first and replaces it only
	 * with one strictly closer by range. Returns null when there is no such landmass or portal.
	 */
	public static Portal isSectorsConnectedByPortal(World world, Data data, AI ai, Sector sector1, int level1, Sector sector2, int level2) {
		// finds a suitable landmass
		Landmass landmass = null;
		for (Landmass check : ai.getScout().getLandmasses()) {
			if (check.getLevel() == level1) {
				// A probe army is built at the landmass anchor, and the search runs over the
				// remembered map, so reachability depends on what the empire remembers.
				String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(), check.getSector(), check.getLevel()), false, true, sector1, check.getSector(), world.getMaps().get(check.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(level1));						

				// Either standing on the anchor or getting a non-empty path counts as being on
				// that landmass; a null or empty sequence means unreachable.
				if ((sector1.equals(check.getSector()) == true && level1 == check.getLevel()) || (sequence != null && sequence.length() != 0)) {
					landmass = check;
					break;
				}
			}
		}

		if (landmass == null) {
			return null;
		}
				
		Portal usedPortal = null;
		for (Portal portal : landmass.getPortals()) {
			// The two branches differ only in that, once a portal is held, a candidate must also
			// be strictly closer to sector1. Each candidate costs one isSectorsOnSameLandmass
			// call, itself up to several pathfinder runs, plus one more path search.
			if (usedPortal == null && portal.getPortalLevel() == level1 && isSectorsOnSameLandmass(world, data, ai, portal.getExitSector(), portal.getExitLevel(), sector2, level2) == true) {
				String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(), sector1, level1), false, true, sector1, portal.getPortalSector(), world.getMaps().get(level1), ai.getEmpire().getMemory().getMemoryMaps().get(level1));						

				if ((sector1.equals(portal.getPortalSector()) == true && level1 == portal.getPortalLevel()) || (sequence != null && sequence.length() != 0)) {
					usedPortal = portal;
				}
			} else if (usedPortal != null && portal.getPortalLevel() == level1 && isSectorsOnSameLandmass(world, data, ai, portal.getExitSector(), portal.getExitLevel(), sector2, level2) == true) {
				String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(), sector1, level1), false, true, sector1, portal.getPortalSector(), world.getMaps().get(level1), ai.getEmpire().getMemory().getMemoryMaps().get(level1));						

				if ((sector1.equals(portal.getPortalSector()) == true && level1 == portal.getPortalLevel()) || (sequence != null && sequence.length() != 0 && MapMethods.calculateRange(sector1, portal.getPortalSector()) < MapMethods.calculateRange(sector1, usedPortal.getPortalSector()))) {
					usedPortal = portal;
				}
			}
		}
		
		return usedPortal;
	}
	
	/**
	 * Treats two sectors as connected by land when the first landmass on level1 that reaches
	 * sector1, by army path or by its anchor, also reaches sector2 with a path from its anchor.
	 * Identical sectors return true without pathfinding. Different levels always give false,
	 * because the chosen landmass is on level1.
	 */
	public static boolean isSectorsOnSameLandmass(World world, Data data, AI ai, Sector sector1, int level1, Sector sector2, int level2) {
		if (sector1.equals(sector2) == true && level1 == level2) {
			return true;
		}

		// finds a suitable landmass
		Landmass landmass = null;
		for (Landmass check : ai.getScout().getLandmasses()) {
			if (check.getLevel() == level1) {
				String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(), check.getSector(), check.getLevel()), false, true, check.getSector(), sector1, world.getMaps().get(check.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(check.getLevel()));						

				// Only the first landmass that reaches sector1 is tried; later landmasses on the
				// same level are never consulted.
				if ((sequence != null && sequence.length() != 0) || check.getSector().equals(sector1) == true) {
					landmass = check;
					break;
				}
			}
		}

		if (landmass != null && landmass.getLevel() == level2) {
			String sequence = PathfinderArmy.findPathSequence(world, ai.getEmpire(), PathfinderArmy.testArmy(world, data.getCompanyData(), landmass.getSector(), landmass.getLevel()), false, true, landmass.getSector(), sector2, world.getMaps().get(landmass.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel()));						

			if ((sequence != null && sequence.length() != 0) || landmass.getSector().equals(sector2) == true) {
				return true;
			} 
		}
		
		return false;
	}

	/**
	 * Water counterpart using the fleet pathfinder and the scout's oceans. The first search runs
	 * from the anchor to sector1; the second builds its probe fleet at sector2 and searches from
	 * sector2 to the anchor.
	 */
	public static boolean isSectorsOnSameOcean(World world, Data data, AI ai, Sector sector1, int level1, Sector sector2, int level2) {
		if (sector1.equals(sector2) == true && level1 == level2) {
			return true;
		}
		
		// finds a suitable ocean
		Landmass landmass = null;
		for (Landmass check : ai.getScout().getOceans()) {
			if (check.getLevel() == level1) {
				String sequence = PathfinderFleet.findPathSequence(world, ai.getEmpire(), PathfinderFleet.testFleet(world, data.getSquadronData(), check.getSector(), check.getLevel()), check.getSector(), sector1, true, world.getMaps().get(check.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(check.getLevel()));						

				if ((sequence != null && sequence.length() != 0) || check.getSector().equals(sector1) == true) {
					landmass = check;
					break;
				}
			}
		}

		if (landmass != null && landmass.getLevel() == level2) {
			String sequence = PathfinderFleet.findPathSequence(world, ai.getEmpire(), PathfinderFleet.testFleet(world, data.getSquadronData(), sector2, landmass.getLevel()), sector2, landmass.getSector(), true, world.getMaps().get(landmass.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(landmass.getLevel()));						

			if ((sequence != null && sequence.length() != 0) || landmass.getSector().equals(sector2) == true) {
				return true;
			} 
		}

		return false;
	}
	
	/**
	 * True when a single landmass lists both ids; settlements on different landmasses, or on none,
	 * give false.
	 */
	public static boolean isSettlementsOnSameLandmass(ScoutAI scout, int settlementId1, int settlementId2) {
		for (Landmass landmass : scout.getLandmasses()) {
			if (landmass.getSettlements().contains(settlementId1) == true && landmass.getSettlements().contains(settlementId2) == true) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Gives each scout army on each landmass at most one Task, in priority order. The options are:
	 * build a watchtower (task type 5, needing strength above 25, a positive balance and more than
	 * 1000 gold); take an unguarded enemy outpost in sight; visit an unexplored cave opening; move
	 * to a border or patrol sector; or move to a random passable sector. targets holds this
	 * landmass's chosen sectors so later scouts keep targetSpacing from them, and it resets for
	 * each landmass. Armies without move points, or claimed by an objective, only get a log line.
	 */
	public static List<Task> issueTasks(World world, AI ai, List<Landmass> landmasses, int targetSpacing) {
		List<Task> tasks = new ArrayList<Task>();
		
		Empire empire = ai.getEmpire();

		for (Landmass landmass : landmasses) {
			List<Sector> targets = new ArrayList<Sector>();

			Map<Sector, Location> locations = world.getMaps().get(landmass.getLevel());
			
			for (int armyId : landmass.getScoutArmies()) {
				Army army = EmpireMethods.getArmy(empire, armyId);
				
				if (army.getMovePoints() > 0) {					
					// Scouts claimed by another objective are left to it; only unclaimed ones are
					// renamed and tasked here.
					if (ObjectiveMethods.isScoutClaimed(ai, army) == false) {					
						// The name comes from WorldData.scoutName, indexed by the empire's race,
						// and is set again each turn the scout is free.
						army.setName(WorldData.scoutName[ai.getEmpire().getRace().race]);
						
						// Strength, balance and gold are checked before buildWatchtower, so the
						// sector scan only runs for scouts that can afford to build.
						if (ArmyMethods.getTotalStrength(army) > 25 && ai.getFinancialAdvisor().getBalance() > 0 && ai.getFinancialAdvisor().getGold() > 1000 && buildWatchtower(world, army) == true) {
							// Clearing the move sequence leaves the army on the sector
							// buildWatchtower just examined.
							army.setMoveSequence("");

							Task task = new Task(5, army, null, null);
							tasks.add(task);

							LogWriter.outputAI(empire, String.format("Scout army: %d. Receives orders to build a watchtower at sector: %s, level: %d.", army.getId(), army.getSector(), army.getLevel()));
						} else if (ScoutAIMethods.enemyWatchtowerWithinSight(world, empire, army) != null) {
							Sector target = ScoutAIMethods.enemyWatchtowerWithinSight(world, empire, army);
							
							Task task = new Task(0, army, null, null);
							task.setTargetSector(target);
							task.setTargetLevel(army.getLevel());
							task.setAggressive(false);
							tasks.add(task);
							
							// Outpost and cave targets also go into targets, so later scouts'
							// border and patrol picks keep targetSpacing from them, although these
							// two branches do not check spacing themselves.
							targets.add(target);
							
							LogWriter.outputAI(empire, String.format("Scout army: %d. Found unguarded enemy (empire: %d) watchtower at sector : %s.", army.getId(), world.getMaps().get(army.getLevel()).get(target).getSettlement().getEmpireId(), target));							
						} else if (ScoutAIMethods.unexploredCaveOpeningWithinSight(world, ai, army) != null) {
							Sector target = ScoutAIMethods.unexploredCaveOpeningWithinSight(world, ai, army);
							
							Task task = new Task(1, army, null, null);
							task.setTargetSector(target);
							task.setTargetLevel(army.getLevel());
							task.setAggressive(false);
							tasks.add(task);
							
							targets.add(target);
							
							LogWriter.outputAI(empire, String.format("Scout army: %d. Found unexplored cave opening at sector : %s.", army.getId(), target));							
						} else {
							// collects the nearest passable candidate sectors
							List<Sector> suitableTargets = new ArrayList<Sector>();
							
							// arranges suitable targets by distance to the closest settlement
							Map<Integer, List<Sector>> arrangeTargets = new HashMap<Integer, List<Sector>>();					
							
							List<Sector> possibleTargets = new ArrayList<Sector>();
							
							possibleTargets.addAll(landmass.getBorderUnknown());
							possibleTargets.addAll(landmass.getPatrolSectors());
									
							// A time-seeded shuffle varies the tie order among equally distant
							// candidates from turn to turn; a sector in both lists appears twice.
							long seed = System.nanoTime();
							Collections.shuffle(possibleTargets, new Random(seed));
							
							int minimumDistance = -1;
							
							// Keeps only the candidates with positive movementCost that are at the
							// minimum range from the army, clearing the list whenever a strictly
							// closer one appears. Ranges 5, 3, 3, 7 in shuffled order leave the
							// two sectors at range 3. Each candidate must be on the level map,
							// because locations.get is dereferenced directly.
							for (Sector candidate : possibleTargets) {
								if (locations.get(candidate).getData().movementCost > 0 && minimumDistance == -1) {
									minimumDistance = MapMethods.calculateRange(army.getSector(), candidate);
									suitableTargets.add(candidate);									
								} else if (locations.get(candidate).getData().movementCost > 0 && MapMethods.calculateRange(army.getSector(), candidate) < minimumDistance) {
									minimumDistance = MapMethods.calculateRange(army.getSector(), candidate);
									suitableTargets.clear();
									suitableTargets.add(candidate);	
								} else if (locations.get(candidate).getData().movementCost > 0 && MapMethods.calculateRange(army.getSector(), candidate) == minimumDistance) {
									suitableTargets.add(candidate);	
								}								
							}
							
							// The nearest own settlement on this landmass, outposts included. It
							// stays null when the landmass has no settlements, which leaves
							// arrangeTargets empty and skips the preferred-target pass.
							Sector closestSettlement = null;
							
							// goes through settlements on this landmass
							for (int settlementId : landmass.getSettlements()) {
								Settlement settlement = EmpireMethods.getSettlement(empire, settlementId);
								
								if (closestSettlement == null) {
									closestSettlement = settlement.getSector();
								} else if (MapMethods.calculateRange(army.getSector(), settlement.getSector()) < MapMethods.calculateRange(army.getSector(), closestSettlement)) {
									closestSettlement = settlement.getSector();
								}
							}
							
							// Groups the nearest candidates by their range to that settlement and
							// tracks the smallest range. Candidates at settlement ranges 2, 4 and
							// 4 give buckets {2:[a], 4:[b, c]} with lowestNumeric 2.
							int lowestNumeric = -1;
							
							if (closestSettlement != null) {
								for (Sector scoutLocation : suitableTargets) {
									if (arrangeTargets.containsKey(MapMethods.calculateRange(scoutLocation, closestSettlement)) == false) {
										List<Sector> arrangeTargetsList = new ArrayList<Sector>();								
										arrangeTargetsList.add(scoutLocation);
										arrangeTargets.put(MapMethods.calculateRange(scoutLocation, closestSettlement), arrangeTargetsList);
										
										if (lowestNumeric == -1) {
											lowestNumeric = MapMethods.calculateRange(scoutLocation, closestSettlement);
										} else if (MapMethods.calculateRange(scoutLocation, closestSettlement) < lowestNumeric) {
											lowestNumeric = MapMethods.calculateRange(scoutLocation, closestSettlement);
										}
									} else {
										arrangeTargets.get(MapMethods.calculateRange(scoutLocation, closestSettlement)).add(scoutLocation);
									}
								}
							}
							
							boolean foundTarget = false;
							// Walks the buckets from lowestNumeric+3 down to lowestNumeric, so a
							// candidate up to three rings farther from the settlement is preferred
							// over a closer one; with lowestNumeric 2 the order is 5, 4, 3, 2. The
							// first candidate more than targetSpacing from every chosen target
							// gets the task. With lowestNumeric -1 the loop visits 2 down to -1
							// over an empty map and finds nothing.
							for (int i = lowestNumeric + 3; i >= lowestNumeric; i--) {
								if (arrangeTargets.containsKey(i)) {
									for (Sector possibility : arrangeTargets.get(i)) {
										if (foundTarget == false) {
											boolean noTargetClash = true;
											
											for (Sector idleScoutLocation : targets) {
												int distance = MapMethods.calculateRange(possibility, idleScoutLocation); 
												if (distance <= targetSpacing) {
													noTargetClash = false;
												}
											}

											if (noTargetClash == true && foundTarget == false) {
												Task task = new Task(0, army, null, null);
												task.setTargetSector(possibility);
												task.setTargetLevel(army.getLevel());
												task.setAggressive(false);
												tasks.add(task);

												targets.add(possibility);
												
												LogWriter.outputAI(empire, String.format("Scout army: %d. Found preferred target sector: %s, level: %d, (sector closest to settlement: %d, selected distance to settlement: %d)", army.getId(), possibility, army.getLevel(), lowestNumeric, i));															
												foundTarget = true;
												
												// break leaves only the inner bucket loop;
												// foundTarget stops the remaining buckets from
												// issuing a second task.
												break;
											}
										}
									}
								}
							}
							
							// Fallback when every preferred candidate clashes or none exist: scans
							// borderUnknown in stored order, ignoring range to the army and
							// movement cost, and takes the first entry that keeps targetSpacing.
							for (Sector target : landmass.getBorderUnknown()) {
								if (foundTarget == false) {
									boolean noTargetClash = true;
									
									for (Sector idleScoutLocation : targets) {
										int distance = MapMethods.calculateRange(target, idleScoutLocation); 
										if (distance <= targetSpacing) {
											noTargetClash = false;
											break;
										}
									}

									if (noTargetClash == true && foundTarget == false) {
										Task task = new Task(0, army, null, null);
										task.setTargetSector(target);
										task.setTargetLevel(army.getLevel());
										task.setAggressive(false);
										tasks.add(task);

										targets.add(target);
										
										LogWriter.outputAI(empire, String.format("Scout army: %d. Took first possible target sector: %s", army.getId(), target));															
										foundTarget = true;

										break;
									}
								}
							}
							
							// Last resort: draws sectors from the 11x11 square around the army
							// until one is on the map with positive movementCost. The loop has no
							// attempt limit, so it depends on such a sector existing in that
							// square. The task is only issued when the army pathfinder returns a
							// non-empty path; otherwise the army gets no task this turn.
							if (foundTarget == false) {
								// moves to a random location nearby
								Random random = new Random();
								
								Sector randomTarget = null;
								while (randomTarget == null) {
									// nextInt(11) yields 0 to 10, so the offsets run from -5 to +5
									// on each axis.
									int targetX = army.getSector().getX() - 5 + random.nextInt(11);
									int targetY = army.getSector().getY() - 5 + random.nextInt(11);
									
									Location location = world.getMaps().get(army.getLevel()).get(new Sector(targetX, targetY));
									if (location != null && location.getData().movementCost > 0) {
										randomTarget = new Sector(targetX, targetY);
									}
								}

								if (PathfinderArmy.findPathSequence(world, empire, army, true, true, army.getSector(), randomTarget, world.getMaps().get(army.getLevel()), empire.getMemory().getMemoryMaps().get(army.getLevel())).equals("") == false) {
								
									Task task = new Task(0, army, null, null);
									task.setTargetSector(randomTarget);
									task.setTargetLevel(army.getLevel());
									task.setAggressive(false);
									tasks.add(task);

									targets.add(randomTarget);
									
									LogWriter.outputAI(empire, String.format("Scout army: %d. Move to random sector: %s", army.getId(), randomTarget));															
								}
							} else if (foundTarget == false) {
								LogWriter.outputAI(empire, String.format("Scout army: %d. No task has been issued.", army.getId()));
							}
						}														
					} else {
						LogWriter.outputAI(empire, String.format("Scout army: %d. Scout is claimed by another objective.", army.getId()));
					}
				} else {
					if (ObjectiveMethods.isScoutClaimed(ai, army) == false) {
						LogWriter.outputAI(empire, String.format("Scout army: %d. Scout has no movement points.", army.getId()));
					} else {
						LogWriter.outputAI(empire, String.format("Scout army: %d. Scout is claimed by another objective.", army.getId()));
					}
				}
			}
		}				
		
		return tasks;
	}
	
	/**
	 * Counts the settlement entries on this ocean, under non-patrol standing-fleet objectives,
	 * whose squadron queue is not empty; a settlement listed under two such objectives counts
	 * twice.
	 */
	public static int navalFleetUnderConstruction(AI ai, Landmass ocean) {
		int count = 0;
		
		for (Objective objective : ai.getObjectives()) {
			if (objective instanceof ObjectiveStandingFleet) {
				ObjectiveStandingFleet objectiveStandingFleet = (ObjectiveStandingFleet) objective;
				
				if (objectiveStandingFleet.getPatrol() == false) {
					for (SettlementAI settlementAI : objectiveStandingFleet.getSettlementAIs()) {
						if (ocean.getSettlements().contains(settlementAI.getSettlement().getUniqueId()) == true) {
							if (settlementAI.getSettlement().getSquadronQueue().size() > 0) {
								count += 1;
							}
						}
					}
				}
			}
		}
		
		return count;
	}	
	
	/**
	 * Returns every remembered water sector connected to the ocean anchor, with no radius limit,
	 * plus the anchor itself; analyzeOceans uses the size minus one for its log.
	 */
	public static List<Sector> oceanSize(Landmass landmass, Map<Sector, Location> locations, Map<Sector, MemoryLocation> memoryLocations) {
		Sector inputSector = landmass.getSector();
		
		List<Sector> openSectors = new LinkedList<Sector>();
		List<Sector> sectors = new LinkedList<Sector>();
		
		openSectors.add(inputSector);		
		
		while (openSectors.size() > 0) {
			Sector sector = ScoutAIMethods.getClosestSector(inputSector, openSectors);

			List<Sector> adjacentSectors = ScoutAIMethods.getAdjacentOceanSectors(sector, locations);
			
			for (Sector adjacentSector : adjacentSectors) {
				if (memoryLocations.containsKey(adjacentSector) == true) {
					if (openSectors.contains(adjacentSector) == false && sectors.contains(adjacentSector) == false) {
						openSectors.add(adjacentSector);
					}
				} 
			}
			
			openSectors.remove(sector);
			sectors.add(sector);
		}
		
		return sectors;		
	}

	/**
	 * For each unclaimed, non-civilian army listed on a landmass, picks the nearest non-outpost
	 * settlement of the whole empire as home. It then tries, in order: hunt a target in sight,
	 * move to the strongest enemy army influence, move to the largest enemy population, patrol the
	 * nearest border or patrol sector within half the scout radius of home, or return home. Tasks
	 * go straight into ai.getTasks(), and one shared targets list keeps armies from being given
	 * the same hunt, influence or patrol sector.
	 */
	public static void patrolArmies(World world, Data data, AI ai) {
		List<Sector> targets = new ArrayList<Sector>();
		
		for (Army army : ai.getEmpire().getArmies()) {
			// Claimed armies and civilian armies are skipped before any scanning.
			if (ObjectiveMethods.isArmyClaimed(ai, army) == false && ArmyMethods.isCivilian(army) == false) {
				boolean taskIssued = false;
				
				for (Landmass landmass : ai.getScout().getLandmasses()) {
					for (int armyId : landmass.getArmies()) {
						if (army.getId() == armyId) {
							Settlement settlement = null;
							
							for (Settlement check : ai.getEmpire().getSettlements()) {
								if (SettlementMethods.isOutpost(check) == false) {
									if (settlement == null) {
										settlement = check;
									} else {
										// Home is chosen from all the empire's settlements, not
										// only those on this landmass; a strictly closer one
										// replaces it, so ties keep the earlier settlement in list
										// order.
										if (MapMethods.calculateRange(army.getSector(), settlement.getSector()) > MapMethods.calculateRange(army.getSector(), check.getSector())) {
											settlement = check;
										}
									}
								}
							}
							
							Map<Sector, InfluenceNode> influenceWithinSight = ScoutAIMethods.enemyInfluenceWithinSight(ai, army);
							
							if (taskIssued == false && influenceWithinSight.isEmpty() == false) {
								// enemyWithinSight runs twice here; the second call repeats the
								// scan and returns the same sector while the world is unchanged.
								if (enemyWithinSight(world, data, ai, army, targets, settlement) != null) {
									Sector target = enemyWithinSight(world, data, ai, army, targets, settlement);
									
									if (target != null) {
										Task task = new Task(0, army, null, null);
										task.setTargetSector(target);
										task.setTargetLevel(army.getLevel());
										task.setAggressive(true);
										ai.getTasks().add(task);
										
										targets.add(target);									
										
										LogWriter.outputAI(ai.getEmpire(), String.format("Patrol army: %d (strength: %d). Ordered to hunt target at sector: %s.", army.getId(), AIMethods.calculateArmyStrength(army, data), target));
										
										taskIssued = true;											
									}
								}
														
								if (taskIssued == false) {
									InfluenceNode largestArmy = null;
									Sector influenceTarget = null;
									
									// Picks, among sectors within the home patrol radius and not
									// yet targeted, the one with the largest enemy army strength.
									// HashMap iteration order decides which of two equal strengths
									// is kept, because only a strictly larger value replaces the
									// current pick.
									for (Entry<Sector, InfluenceNode> influence : influenceWithinSight.entrySet()) {
										boolean good = false;
										int patrolRadiusArmies = ScoutAIMethods.patrolRadiusArmies(ai);
										if (settlement != null) {
											int range = MapMethods.calculateRange(settlement.getSector(), influence.getKey());
											if (range <= patrolRadiusArmies) {
												good = true;
											}
										} else {
											good = true;
										}
										
										if (good == true && targets.contains(influence.getKey()) == false && influenceTarget == null && influence.getValue().getTotalEnemyArmyStrength() > 0) {
											influenceTarget = influence.getKey();
											largestArmy = influence.getValue();
										} else if (largestArmy != null && good == true && targets.contains(influence.getKey()) == false && influence.getValue().getTotalEnemyArmyStrength() > largestArmy.getTotalEnemyArmyStrength()) {
											influenceTarget = influence.getKey();
											largestArmy = influence.getValue();
										}
									}
									
									// Only when no sector shows enemy army strength does the
									// selection run again on enemy population, reusing largestArmy
									// as the current best node.
									if (influenceTarget == null) {
										for (Entry<Sector, InfluenceNode> influence : influenceWithinSight.entrySet()) {
											boolean good = false;
											int patrolRadiusArmies = ScoutAIMethods.patrolRadiusArmies(ai);
											if (settlement != null) {
												int range = MapMethods.calculateRange(settlement.getSector(), influence.getKey());
												if (range <= patrolRadiusArmies) {
													good = true;
												}
											} else {
												good = true;
											}
											
											if (good == true && targets.contains(influence.getKey()) == false && influenceTarget == null && influence.getValue().getTotalEnemyPopulation() > 0) {
												influenceTarget = influence.getKey();
												largestArmy = influence.getValue();
											} else if (good == true && targets.contains(influence.getKey()) == false && influence.getValue().getTotalEnemyPopulation() > largestArmy.getTotalEnemyPopulation()) {
												influenceTarget = influence.getKey();
												largestArmy = influence.getValue();
											}
										}										
									}
									
									if (influenceTarget != null) {
										Task task = new Task(0, army, null, null);
										task.setTargetSector(influenceTarget);
										task.setTargetLevel(army.getLevel());
										task.setAggressive(true);
										ai.getTasks().add(task);
										
										targets.add(influenceTarget);									
										
										LogWriter.outputAI(ai.getEmpire(), String.format("Patrol army: %d (strength: %d). Ordered to move toward enemy influence at sector: %s.", army.getId(), AIMethods.calculateArmyStrength(army, data), influenceTarget));
										
										taskIssued = true;									
									}
								}																	
							}
							
							// Also runs when enemy influence was seen but no sector passed the
							// filters above.
							if (taskIssued == false && settlement != null) {
								// move as part of patrolling schedule/supporting local settlement
								List<Sector> possibleTargets = new ArrayList<Sector>();
								possibleTargets.addAll(landmass.getBorderUnknown());								
								possibleTargets.addAll(landmass.getPatrolSectors());
								
								List<Sector> suitableTargets = new ArrayList<Sector>();
								for (Sector possibility : possibleTargets) {
									int patrolRadiusArmies = ScoutAIMethods.patrolRadiusArmies(ai);
									// Candidates must lie within half the scout radius of home; a
									// scout radius of 9 gives 9/2 = 4 by integer division. Sectors
									// already targeted this turn are excluded.
									if (MapMethods.calculateRange(settlement.getSector(), possibility) <= patrolRadiusArmies && targets.contains(possibility) == false) {
										suitableTargets.add(possibility);
									}
								}									
								
								// With no candidate and the army away from home, it is sent back.
								// The home sector is not added to targets, so several armies can
								// head for the same settlement.
								if (suitableTargets.size() == 0 && army.getSector().equals(settlement.getSector()) == false) {
									Task task = new Task(0, army, null, null);
									task.setTargetSector(settlement.getSector());
									task.setTargetLevel(army.getLevel());
									task.setAggressive(true);
									ai.getTasks().add(task);								
									
									LogWriter.outputAI(ai.getEmpire(), String.format("Patrol army: %d (strength: %d). Moving back to settlement %d located at sector: %s.", army.getId(), AIMethods.calculateArmyStrength(army, data), settlement.getUniqueId(), settlement.getSector()));
								} else {
									Sector finalTarget = null;
									for (Sector possibility : suitableTargets) {
										// Nearest candidate to the army wins; ties keep the
										// earlier entry, with borderUnknown entries ahead of
										// patrol sectors.
										if (finalTarget == null || MapMethods.calculateRange(army.getSector(), finalTarget) > MapMethods.calculateRange(army.getSector(), possibility)) {
											finalTarget = possibility;
										}
									}
									
									// Reached when the army is already home and no candidate
									// exists; continue moves on to the next listed army id without
									// issuing a task.
									if (finalTarget == null) {
										continue;
									}
									
									Task task = new Task(0, army, null, null);
									task.setTargetSector(finalTarget);
									task.setTargetLevel(army.getLevel());
									task.setAggressive(true);
									ai.getTasks().add(task);
									
									targets.add(finalTarget);									
									
									LogWriter.outputAI(ai.getEmpire(), String.format("Patrol army: %d (strength: %d). Ordered to patrol sector: %s (distance from nearest settlement: %d).", army.getId(), AIMethods.calculateArmyStrength(army, data), finalTarget, MapMethods.calculateRange(settlement.getSector(), finalTarget)));
								}
								
								taskIssued = true;
							}							
						} 
					}
				}				
			}			
		}

		// Summary of every hunt, influence and patrol sector chosen this turn; return-home moves
		// are not included.
		String targetSectors = "<br>The following sectors has been targetted: ";
		for (Sector target : targets) {
			String coordinates = target.toString();
			targetSectors += coordinates + ", ";
		}
		
		LogWriter.outputAI(ai.getEmpire(), targetSectors);
	}
	
	/**
	 * Handles only the fleets held by the objective that getObjectiveFleetPatrol returns. On the
	 * ocean listing a fleet, home is that ocean's nearest non-outpost settlement. The fleet then
	 * moves toward the weakest positive enemy fleet strength in range, patrols the nearest
	 * reachable border or patrol sector, returns home, or, if already home, has its move sequence
	 * cleared. A fleet listed on no ocean also has its move sequence cleared.
	 */
	public static void patrolFleets(World world, Data data, AI ai) {
		List<Sector> targets = new ArrayList<Sector>();
		
		ObjectiveFleetPatrol objectiveFleetPatrol = ObjectiveMethods.getObjectiveFleetPatrol(ai);

		if (objectiveFleetPatrol != null) {
			for (Fleet fleet : objectiveFleetPatrol.getFleets()) {
				// Galley fleets only accept enemy sectors where MapMethods.isLandInSight holds for
				// the fleet's sight.
				boolean galleys = FleetMethods.isGalley(fleet);

				boolean hasGivenTask = false;
				for (Landmass ocean : ai.getScout().getOceans()) {
					if (ocean.getFleets().contains(fleet.getId()) == true) {		
						Settlement settlement = null;
							
						for (int settlementId : ocean.getSettlements()) {
							Settlement check = EmpireMethods.getSettlement(ai.getEmpire(), settlementId);
								
							// A missing settlement is skipped rather than dereferenced, so stale
							// ids on the ocean do not stop the selection.
							if (check != null) {
								if (SettlementMethods.isOutpost(check) == false) {
									if (settlement == null) {
										settlement = check;
									} else {
										if (MapMethods.calculateRange(fleet.getSector(), settlement.getSector()) > MapMethods.calculateRange(fleet.getSector(), check.getSector())) {
											settlement = check;
										}
									}
								}
							}
						}
						
						Map<Sector, Integer> enemyFleetStrength = ScoutAIMethods.enemyFleetStrengthWithinSight(world, ai, fleet);
						
						if (hasGivenTask == false && enemyFleetStrength.isEmpty() == false) {
							Sector target = null;
							int enemyStrength = 0;
							
							for (Entry<Sector, Integer> influence : enemyFleetStrength.entrySet()) {
								boolean good = false;
								// The fleet patrol radius is the full scout radius, twice the army
								// one.
								int patrolRadiusArmies = ScoutAIMethods.patrolRadiusFleets(ai);
								if (settlement != null) {
									int range = MapMethods.calculateRange(settlement.getSector(), influence.getKey());
									if (range <= patrolRadiusArmies) {
										good = true;
									}
								} else {
									good = true;
								}
								
								if (galleys == true) {
									Map<Sector, Location> locations = world.getMaps().get(fleet.getLevel());
									if (MapMethods.isLandInSight(locations, influence.getKey(), fleet.getSight()) == false) {
										good = false;
									}									
								}									
									
								// Keeps the sector with the smallest positive enemy strength; zero
								// entries, which enemyFleetStrengthWithinSight writes for every
								// empty sector, never become targets. Strengths 40, 15, 0 in
								// iteration order end with 15.
								if (good == true && targets.contains(influence.getKey()) == false && target == null && influence.getValue() > 0) {
									target = influence.getKey();
									enemyStrength = influence.getValue();
								} else if (good == true && targets.contains(influence.getKey()) == false && influence.getValue() > 0 && influence.getValue() < enemyStrength) {
									target = influence.getKey();
									enemyStrength = influence.getValue();
								}
							}
							
							if (target != null) {
								Task task = new Task(0, null, fleet, null);
								task.setTargetSector(target);
								task.setTargetLevel(fleet.getLevel());
								task.setAggressive(true);
								ai.getTasks().add(task);
								
								targets.add(target);									
								
								LogWriter.outputAI(ai.getEmpire(), String.format("Patrol fleet: %d (strength: %d). Ordered to move toward enemy fleet strength (%d) at sector: %s.", fleet.getId(), AIMethods.calculateFleetStrength(fleet), enemyStrength, target));
								
								hasGivenTask = true;									
							}
						}
														
						if (hasGivenTask == false && settlement != null) {
							// move as part of patrolling schedule/supporting local settlement
							List<Sector> possibleTargets = new ArrayList<Sector>();
							possibleTargets.addAll(ocean.getBorderUnknown());								
							possibleTargets.addAll(ocean.getPatrolSectors());
							
							List<Sector> suitableTargets = new ArrayList<Sector>();
							for (Sector possibility : possibleTargets) {
								int patrolRadiusFleets = ScoutAIMethods.patrolRadiusFleets(ai);
								if (MapMethods.calculateRange(settlement.getSector(), possibility) <= patrolRadiusFleets) {
									// The two range filters come before the pathfinder call:
									// within the home patrol radius, then within
									// maximumPatrolRangeCheckFleet of the fleet.
									if (MapMethods.calculateRange(fleet.getSector(), possibility) <= maximumPatrolRangeCheckFleet) {
										
									
										Location location = world.getMaps().get(fleet.getLevel()).get(possibility);
	
										// water sectors and own or friendly settlements can be patrolled
										boolean validTarget = false;
										// A valid target has terrain id 10 or 11, or holds a
										// settlement of the fleet's own empire or a friendly one.
										// The location is dereferenced directly, so each candidate
										// must be on the level map.
										if (location.getData().id == 10 || location.getData().id == 11 || (location.hasSettlement() == true && (fleet.getEmpireId() == location.getSettlement().getEmpireId() || EmpireMethods.isFriend(ai.getEmpire(), location.getSettlement().getEmpireId()) == true))) {
											validTarget = true;
										} 
										
										String findPathSequence = PathfinderFleet.findPathSequence(world, ai.getEmpire(), fleet, fleet.getSector(), possibility, true, world.getMaps().get(fleet.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(fleet.getLevel()));
										
										// The path must be non-empty, and a sector already
										// targeted this turn is skipped.
										if (validTarget == true && findPathSequence.isEmpty() == false) {
											if (targets.contains(possibility) == false) {
												suitableTargets.add(possibility);
											}										
										}
									}
								}
							}									
							
							if (suitableTargets.size() > 0) {
								Sector finalTarget = null;
								for (Sector possibility : suitableTargets) {
									if (finalTarget == null || MapMethods.calculateRange(fleet.getSector(), finalTarget) > MapMethods.calculateRange(fleet.getSector(), possibility)) {
										finalTarget = possibility;
									}
								}
								
								// suitableTargets is non-empty here, so finalTarget is always set
								// and this continue is never taken.
								if (finalTarget == null) {
									continue;
								}		
								
								Task task = new Task(0, null, fleet, null);
								task.setTargetSector(finalTarget);
								task.setTargetLevel(fleet.getLevel());
								task.setAggressive(true);
								ai.getTasks().add(task);
								
								targets.add(finalTarget);									
								
								LogWriter.outputAI(ai.getEmpire(), String.format("Patrol fleet: %d (strength: %d). Ordered to patrol sector: %s (distance from nearest settlement: %d).", fleet.getId(), AIMethods.calculateFleetStrength(fleet), finalTarget, MapMethods.calculateRange(settlement.getSector(), finalTarget)));
	
							} else {
								// Already home with nothing to patrol: orders are cleared and
								// continue moves on to the next ocean without reaching the
								// assignment below, although hasGivenTask is already set.
								if (fleet.getSector().equals(settlement.getSector()) == true) {
									fleet.setMoveSequence("");
									LogWriter.outputAI(ai.getEmpire(), String.format("Patrol fleet: %d (strength: %d). All movement orders are cancelled.", fleet.getId(), AIMethods.calculateFleetStrength(fleet)));
									hasGivenTask = true;
									
									continue;
								} else {
									Task task = new Task(0, null, fleet, null);
									task.setTargetSector(settlement.getSector());
									task.setTargetLevel(fleet.getLevel());
									task.setAggressive(true);
									ai.getTasks().add(task);								
									
									LogWriter.outputAI(ai.getEmpire(), String.format("Patrol fleet: %d (strength: %d). Moving back to settlement %d located at sector: %s.", fleet.getId(), AIMethods.calculateFleetStrength(fleet), settlement.getUniqueId(), settlement.getSector()));									
								}
							}
							
							hasGivenTask = true;
						}
					} 					
				}
								
				// Reached when no ocean lists the fleet, or when the listing ocean had no
				// non-outpost settlement and no enemy target.
				if (hasGivenTask == false) {
					fleet.setMoveSequence("");
					LogWriter.outputAI(ai.getEmpire(), String.format("Patrol fleet: %d (strength: %d). No ocean could be found for this fleet.", fleet.getId(), AIMethods.calculateFleetStrength(fleet)));
				}
			}
				
			String targetSectors = "<br>The following ocean sectors has been targetted: ";
			for (Sector target : targets) {
				String coordinates = target.toString();
				targetSectors += coordinates + ", ";
			}
	
			LogWriter.outputAI(ai.getEmpire(), targetSectors);			
		} else {
			LogWriter.outputAI(ai.getEmpire(), String.format("AI has no patrol fleets."));
		}
	}
	
	/**
	 * Integer division: a scout radius of 7 gives 3.
	 */
	private static int patrolRadiusArmies(AI ai) {
		int patrolRadius = ai.getPersonality().getValueScoutRadius() / 2;
		
		return patrolRadius;		
	}

	private static int patrolRadiusFleets(AI ai) {
		int patrolRadius = ai.getPersonality().getValueScoutRadius();
		
		return patrolRadius;		
	}

	/**
	 * Counts the fleets of fleet-patrol objectives on the ocean's level that sit on its anchor or
	 * have a fleet path to it. Each qualifying fleet costs one pathfinder run, and a fleet held by
	 * two patrol objectives counts twice.
	 */
	public static int patrolFleetsOnOcean(World world, AI ai, Landmass ocean) {
		int count = 0;
		
		for (Objective objective : ai.getObjectives()) {
			if (objective instanceof ObjectiveFleetPatrol) {
				ObjectiveFleetPatrol patrol = (ObjectiveFleetPatrol) objective;

				for (Fleet fleet : patrol.getFleets()) {
					if (fleet.getLevel() == ocean.getLevel()) {
						String findPathSequence = PathfinderFleet.findPathSequence(world, ai.getEmpire(), fleet, fleet.getSector(), ocean.getSector(), true, world.getMaps().get(fleet.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(fleet.getLevel()));
						
						if ((findPathSequence != null && findPathSequence.isEmpty() == false) || fleet.getSector().equals(ocean.getSector()) == true) {
							count += 1;
						}
					}
				}
			}
		}
		
		return count;
	}
	
	/**
	 * Mirror of navalFleetUnderConstruction for standing-fleet objectives whose patrol flag is
	 * true: counts this ocean's settlement entries with a non-empty squadron queue.
	 */
	public static int patrolFleetUnderConstruction(AI ai, Landmass ocean) {
		int count = 0;
		
		for (Objective objective : ai.getObjectives()) {
			if (objective instanceof ObjectiveStandingFleet) {
				ObjectiveStandingFleet objectiveStandingFleet = (ObjectiveStandingFleet) objective;
				
				if (objectiveStandingFleet.getPatrol() == true) {
					for (SettlementAI settlementAI : objectiveStandingFleet.getSettlementAIs()) {
						if (ocean.getSettlements().contains(settlementAI.getSettlement().getUniqueId()) == true) {
							if (settlementAI.getSettlement().getSquadronQueue().size() > 0) {
								count += 1;
							}
						}
					}
				}
			}
		}
		
		return count;
	}

	/**
	 * For oceans with at least one non-outpost settlement, compares the wanted patrol fleets W
	 * with H, the patrolling fleets plus the queued ones. It adds a type 14 request with priority
	 * 30 if W > 3H, 20 if W > 2H, and 10 if W > H. With W=5 and H=2, 5 > 6 fails and 5 > 4 holds,
	 * giving priority 20. With H=0, any W above zero gives 30.
	 */
	public static void requestMorePatrolFleets(World world, AI ai, List<Landmass> oceans) {
		for (Landmass ocean : oceans) {
			boolean isSettlement = false;
			for (int settlementId : ocean.getSettlements()) {
				Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(), settlementId);
				
				if (SettlementMethods.isOutpost(settlement) == false) {
					isSettlement = true;
				}							
			}
			
			if (isSettlement == true) {
				int fleetUnderConstruction = ScoutAIMethods.patrolFleetUnderConstruction(ai, ocean);
				
				Request request = null;
	
				// patrolFleetsOnOcean is recomputed in each condition, so a low-priority request
				// can cost up to three rounds of fleet pathfinding.
				if (ocean.getWantedPatrolFleets() > (ScoutAIMethods.patrolFleetsOnOcean(world, ai, ocean) + fleetUnderConstruction) * 3) {
					request = new Request(14, 30);
				} else if (ocean.getWantedPatrolFleets() > (ScoutAIMethods.patrolFleetsOnOcean(world, ai, ocean) + fleetUnderConstruction) * 2) {
					request = new Request(14, 20);
				} else if (ocean.getWantedPatrolFleets() > (ScoutAIMethods.patrolFleetsOnOcean(world, ai, ocean) + fleetUnderConstruction)) {
					request = new Request(14, 10);
				}
				
				if (request != null) {
					LogWriter.outputAI(ai.getEmpire(), String.format("Ocean: %s (level: %d) request (priority: %d) created for more patrol fleets.", ocean.getSector(), ocean.getLevel(), request.getPriority()));							
					ai.getRequests().add(request);
							
				}
			}				
		}
	}

	/**
	 * Same tiers as requestMorePatrolFleets for scouts, with request type 0: W wanted scouts
	 * against H, the scout armies plus the scouts on route. With W=4 and H=1, 4 > 3 gives priority
	 * 30. The priority is then lowered to 10 when the landmass has no non-outpost settlement,
	 * including when it has no settlements at all.
	 */
	public static void requestMoreScouts(AI ai, List<Landmass> landmasses) {
		for (Landmass landmass : landmasses) {
			int scoutsOnrouteToLandmass = scoutsOnrouteToLandmass(ai, landmass);
			
			Request request = null;

			if (landmass.getWantedScouts() > (landmass.getScoutArmies().size() + scoutsOnrouteToLandmass) * 3) {
				request = new Request(0, 30);
			} else if (landmass.getWantedScouts() > (landmass.getScoutArmies().size() + scoutsOnrouteToLandmass) * 2) {
				request = new Request(0, 20);
			} else if (landmass.getWantedScouts() > (landmass.getScoutArmies().size() + scoutsOnrouteToLandmass)) {
				request = new Request(0, 10);
			}
			
			if (request != null) {
				boolean isSettlement = false;
				for (int settlementId : landmass.getSettlements()) {
					Settlement settlement = EmpireMethods.getSettlement(ai.getEmpire(), settlementId);
					
					if (SettlementMethods.isOutpost(settlement) == false) {
						isSettlement = true;
					}							
				}
				
				if (isSettlement == false) {
					request.setPriority(10);
				}
			}
			
			if (request != null) {
				LogWriter.outputAI(ai.getEmpire(), String.format("Landmass: %s (level: %d) request (priority: %d) created for more scouts.", landmass.getSector(), landmass.getLevel(), request.getPriority()));							
				ai.getRequests().add(request);
						
			}
		}
	}
	
	/**
	 * Counts the send-scout objectives aimed exactly at the landmass anchor and level; one aimed
	 * at another sector of the same landmass is not counted.
	 */
	public static int scoutsOnrouteToLandmass(AI ai, Landmass landmass) {
		int count = 0;
		
		for (Objective objective : ai.getObjectives()) {
			if (objective instanceof ObjectiveSendScout) {
				ObjectiveSendScout objectiveSendScout = (ObjectiveSendScout) objective;
				
				if (objectiveSendScout.getSector().equals(landmass.getSector()) == true && objectiveSendScout.getLevel() == landmass.getLevel()) {
					count += 1;
				}				
			}
		}
		
		return count;
	}		
	
	/**
	 * Returns the first sector in scan order within sight that holds a cave opening whose exit
	 * sector is missing from the memory map of the exit level, or null. An opening is skipped when
	 * any other nation present there has diplomatic status 2 in the AI's table.
	 */
	private static Sector unexploredCaveOpeningWithinSight(World world, AI ai, Army army) {
		Map<Sector, Location> locations = world.getMaps().get(army.getLevel());
		Sector sector = army.getSector();
		
		for (int x = sector.getX() - army.getSight(); x <= sector.getX() + army.getSight(); x++) {
			for (int y = sector.getY() - army.getSight(); y <= sector.getY() + army.getSight(); y++) {
				Location location = locations.get(new Sector(x, y));
				
				if (location != null) {
					if (location.hasCaveOpening() == true) {
						boolean unexplored = true;
						
						if (location.hasPresentNations() == true) {
							for (int nation : location.getPresentNations()) {
								if (nation != ai.getEmpire().getId()) {
									// Nations missing from the diplomatic table do not block the
									// opening; only an explicit status of 2 does.
									if (ai.getDiplomacyAdvisor().getDiplomaticStatus().containsKey(nation) && ai.getDiplomacyAdvisor().getDiplomaticStatus().get(nation) == 2) {
										unexplored = false;
									}
								}								
							}
						}
						
						if (unexplored == true) {
							// The exit may be on another level, so that level's memory map is
							// checked.
							Map<Sector, MemoryLocation> memories = ai.getEmpire().getMemory().getMemoryMaps().get(location.getCaveOpening().getExitLevel());
							
							if (memories.containsKey(location.getCaveOpening().getExitSector()) == false) {
								return new Sector(x, y);
							}
						}
					}					
				}
			}
		}
		
		return null;
	}

	/**
	 * Rebuilds landmass membership in place and returns the same list. It first drops later
	 * duplicates: a landmass equal to an earlier kept one, or whose anchor has an army path to an
	 * earlier kept anchor on the same level. Each settlement and then each army joins the first
	 * same-level landmass it stands on or can path to. Anything that joins none founds a new
	 * landmass on its own sector.
	 */
	public static List<Landmass> updateLandmasses(World world, Empire empire, List<Landmass> landmasses,
			Map<String, CompanyData> companyData) {
		// checks for doublets
		List<Landmass> doublets = new ArrayList<Landmass>();
		List<Landmass> checkedForDoublets = new ArrayList<Landmass>();
		
		nextLandmass:
		for (Landmass landmass : landmasses) {
			// The first landmass is kept unconditionally, and each later one is compared only with
			// those already kept, so of two connected landmasses the earlier one in list order
			// survives.
			if (checkedForDoublets.isEmpty() == true) {
				checkedForDoublets.add(landmass);
			} else {
				for (Landmass checkedLandmass : checkedForDoublets) {
					if (landmass.equals(checkedLandmass)) {
						doublets.add(landmass);	
						
						continue nextLandmass;
					} else if (checkedLandmass.getLevel() == landmass.getLevel()) {
						String findPathSequence = PathfinderArmy.findPathSequence(world, empire, PathfinderArmy.testArmy(world, companyData, landmass.getSector(), landmass.getLevel()), false, true, landmass.getSector(), checkedLandmass.getSector(), world.getMaps().get(landmass.getLevel()), empire.getMemory().getMemoryMaps().get(landmass.getLevel()));
					
						if (findPathSequence.length() > 0) {
							doublets.add(landmass);
							
							continue nextLandmass;
						}					
					}	
				}
				
				checkedForDoublets.add(landmass);
			}				
		}
		
		// Removal waits until after the loop, because removing from landmasses during the for-each
		// over it would throw ConcurrentModificationException.
		for (Landmass doublet : doublets) {
			landmasses.remove(doublet);							
			LogWriter.outputAI(empire, String.format("<i><b>Landmass: %s (level: %d)</b></i> - Landmass removed (doublet)!", doublet.getSector(), doublet.getLevel()));							
		}		
		
		nextSettlement:
		for (Settlement settlement : empire.getSettlements()) {
			for (Landmass landmass : landmasses) {
				if (landmass.getLevel() == settlement.getLevel()) {
					String findPathSequence = PathfinderArmy.findPathSequence(world, empire, PathfinderArmy.testArmy(world, companyData, settlement.getSector(), settlement.getLevel()), false, true, settlement.getSector(), landmass.getSector(), world.getMaps().get(settlement.getLevel()), empire.getMemory().getMemoryMaps().get(settlement.getLevel()));
				
					// Standing on the anchor joins without needing a path; otherwise a non-null,
					// non-empty army path to the anchor is required.
					if (settlement.getSector().equals(landmass.getSector())) {
						landmass.addSettlement(settlement);
					
						continue nextSettlement;
					} else if (findPathSequence != null && findPathSequence.length() > 0) {
						landmass.addSettlement(settlement);
					
						continue nextSettlement;
					}					
				}					
			}
			
			// The new landmass is appended after the inner loop ends, so later settlements and
			// armies in this call can join it.
			Landmass newLandmass = new Landmass(settlement.getSector(), settlement.getLevel());
			newLandmass.addSettlement(settlement);
			landmasses.add(newLandmass);
		}

		nextArmy:
		for (Army army : empire.getArmies()) {
			for (Landmass landmass : landmasses) {
				if (landmass.getLevel() == army.getLevel()) {
					String findPathSequence = PathfinderArmy.findPathSequence(world, empire, PathfinderArmy.testArmy(world, companyData, army.getSector(), army.getLevel()), false, true, army.getSector(), landmass.getSector(), world.getMaps().get(army.getLevel()), empire.getMemory().getMemoryMaps().get(army.getLevel()));
					
					if (army.getSector().equals(landmass.getSector())) {
						landmass.addArmy(army);
					
						continue nextArmy;
					} else if (findPathSequence != null && findPathSequence.length() > 0) {
						landmass.addArmy(army);
					
						continue nextArmy;
					}
				}					
			}
			
			// An army that can reach no landmass, for example one alone on land with no own
			// settlement, founds a landmass of its own here.
			Landmass newLandmass = new Landmass(army.getSector(), army.getLevel());
			newLandmass.addArmy(army);
			landmasses.add(newLandmass);
		}

		return landmasses;
	}

	/**
	 * Water counterpart of updateLandmasses using probe fleets from the fleet pathfinder.
	 * Duplicate oceans are dropped the same way, and settlements and fleets join the first
	 * same-level ocean they stand on or can path to. A settlement that joins none only founds a
	 * new ocean when MapMethods.isCoastal holds for it, while a fleet that joins none always
	 * founds one.
	 */
	public static List<Landmass> updateOceans(World world, Empire empire, List<Landmass> oceans, Map<String, SquadronData> squadronData) {
		// checks for doublets
		List<Landmass> doublets = new ArrayList<Landmass>();
		List<Landmass> checkedForDoublets = new ArrayList<Landmass>();
		
		nextOcean:
		for (Landmass ocean : oceans) {
			if (checkedForDoublets.isEmpty() == true) {
				checkedForDoublets.add(ocean);	
			} else {
				for (Landmass checkedOcean : checkedForDoublets) {
					if (ocean.equals(checkedOcean)) {
						doublets.add(ocean);	
						
						continue nextOcean;
					} else if (checkedOcean.getLevel() == ocean.getLevel()) {
						String findPathSequence = PathfinderFleet.findPathSequence(world, empire, PathfinderFleet.testFleet(world, squadronData, ocean.getSector(), ocean.getLevel()), ocean.getSector(), checkedOcean.getSector(), true, world.getMaps().get(ocean.getLevel()), empire.getMemory().getMemoryMaps().get(ocean.getLevel()));
					
						if (findPathSequence.length() > 0) {
							doublets.add(ocean);
							
							continue nextOcean;
						}					
					}				
				}

				checkedForDoublets.add(ocean);
			}			
		}
		
		for (Landmass doublet : doublets) {
			oceans.remove(doublet);							
			LogWriter.outputAI(empire, String.format("<i><b>Ocean: %s (level: %d)</b></i> - Ocean removed (doublet)!", doublet.getSector(), doublet.getLevel()));									
		}
		
		nextSettlement:
		for (Settlement settlement : empire.getSettlements()) {
			for (Landmass ocean : oceans) {
				if (ocean.getLevel() == settlement.getLevel()) {
					String findPathSequence = PathfinderFleet.findPathSequence(world, empire, PathfinderFleet.testFleet(world, squadronData, settlement.getSector(), settlement.getLevel()), settlement.getSector(), ocean.getSector(), true, world.getMaps().get(settlement.getLevel()), empire.getMemory().getMemoryMaps().get(settlement.getLevel()));

					// A settlement on an ocean's anchor joins it directly; this is how a coastal
					// settlement that founded an ocean stays on it in later passes.
					if (settlement.getSector().equals(ocean.getSector())) {
						ocean.addSettlement(settlement);
					
						continue nextSettlement;
					} else if (findPathSequence != null && findPathSequence.length() > 0) {
						ocean.addSettlement(settlement);
					
						continue nextSettlement;
					}
				}			
			}	
			
			// Inland settlements that reach no ocean are left out of every ocean rather than
			// founding one.
			if (MapMethods.isCoastal(world.getMaps().get(settlement.getLevel()), settlement.getSector()) == true) {
				Landmass newOcean = new Landmass(settlement.getSector(), settlement.getLevel());
				newOcean.addSettlement(settlement);
				oceans.add(newOcean);

				LogWriter.outputAI(empire, String.format("<i><b>Ocean added: %s (level: %d)</b></i>", newOcean.getSector(), newOcean.getLevel()));						
			}		
		}

		nextFleet:
		for (Fleet fleet : empire.getFleets()) {
			for (Landmass ocean : oceans) {
				if (ocean.getLevel() == fleet.getLevel()) {
					String findPathSequence = PathfinderFleet.findPathSequence(world, empire, PathfinderFleet.testFleet(world, squadronData, fleet.getSector(), fleet.getLevel()), fleet.getSector(), ocean.getSector(), true, world.getMaps().get(fleet.getLevel()), empire.getMemory().getMemoryMaps().get(fleet.getLevel()));
					if (fleet.getSector().equals(ocean.getSector())) {
						ocean.addFleet(fleet);
					
						continue nextFleet;
					} else if (findPathSequence != null && findPathSequence.length() > 0) {
						ocean.addFleet(fleet);
						
						continue nextFleet;
					}
				}			
			}	
			
			// The new ocean is anchored on the fleet's own sector and logged, and later fleets in
			// this call can join it.
			Landmass newOcean = new Landmass(fleet.getSector(), fleet.getLevel());
			newOcean.addFleet(fleet);
			oceans.add(newOcean);
			LogWriter.outputAI(empire, String.format("<i><b>Ocean added: %s (level: %d)</b></i>", newOcean.getSector(), newOcean.getLevel()));						
		}

		return oceans;
	}
}
