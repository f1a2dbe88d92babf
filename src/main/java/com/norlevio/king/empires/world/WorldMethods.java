/*
 * Builds a game world and its empires, then advances it one turn at a time. createWorld lays out
 * surface and netherworld maps, one piece per player, adds neutral empires and hands start
 * positions back through the caller's list. createEmpire then places one player's capital,
 * optional town, starting armies and first turn report on those maps, and createNeutralNests seeds
 * neutral settlements. processWorld runs each turn: it groups every empire's orders, rebuilds each
 * active empire's report and sightings, carries out the order groups in a fixed sequence, then
 * changes the weather and updates the world. Level 0 is the netherworld and level 1 the surface,
 * both in the world's maps and in each empire's memory maps.
 */
package com.norlevio.king.empires.world;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Behavior;
import com.norlevio.king.empires.ai.Personality;
import com.norlevio.king.empires.ai.neutrals.NeutralAIMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveMethods;
import com.norlevio.king.empires.process.DiplomacyOrders;
import com.norlevio.king.empires.process.SettlementOrders;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.process.movement.Movement;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.king.empires.process.orders.OrderDisembarkArmy;
import com.norlevio.king.empires.process.orders.OrderEmbarkArmy;
import com.norlevio.king.empires.process.orders.OrderFollowArmy;
import com.norlevio.king.empires.process.orders.OrderFollowFleet;
import com.norlevio.king.empires.process.orders.OrderPillageTerrain;
import com.norlevio.king.empires.process.orders.OrderSendMessage;
import com.norlevio.king.empires.process.orders.OrderSettleSector;
import com.norlevio.king.empires.process.orders.OrderTeleport;
import com.norlevio.king.empires.process.report.ReportUpdateEmpire;
import com.norlevio.king.empires.process.report.TurnReport;
import com.norlevio.king.empires.world.empire.Corruption;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireDiplomacy;
import com.norlevio.king.empires.world.empire.EmpireMemory;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.EmpireResearch;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.RaceData;
import com.norlevio.king.empires.world.empire.ReligionData;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.map.TerrainData;
import com.norlevio.king.empires.world.mapgenerator.MapGenerator;
import com.norlevio.king.empires.world.mapgenerator.MapGeneratorMethods;
import com.norlevio.king.empires.world.memory.MemoryArmy;
import com.norlevio.king.empires.world.memory.MemoryFleet;
import com.norlevio.king.empires.world.memory.MemoryLevelSector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.memory.MemorySettlement;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementLog;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class WorldMethods {

   /**
    * Creates one player empire and places it on the given maps. It sets up the capital and, when
    * startTown is set, a second town, five starting armies of which the two town ones join the
    * empire only with the town, the starting company types in memory, and a first turn report
    * filled from the new units' sightings. raceNr indexes WorldData.race and also selects the map
    * level and the terrain changes below. The returned empire is not added to world.getEmpires()
    * here.
    */
   public static Empire createEmpire(World world, StartPosition startPosition, boolean startTown, Data data, int turn, int weather, String leaderName, int empireId, int raceNr, String empireName, String religion, int bonus, Map<Sector, Location> worldMap, Map<Sector, Location> netherworld) {
      String rel = religion;
      Random random = new Random();
      Empire empire = new Empire(empireId, empireName, 1, data.getRaceData().get(WorldData.race[raceNr]), 25000, 0, bonus);
      // A null or empty name is replaced by one from the race's list that no current empire holds;
      // see generateEmpireName.
      if (empireName == null || empireName.equals("")) {
         empire.setName(generateEmpireName(world, data, raceNr));
      }

      ReligionData reli = data.getReligionData().get(religion);
      // The random draw runs when the given name has no religion data or is null or empty. A drawn
      // name must have religion data and must not be entry 0, 2, 5 or 10 of WorldData.religions,
      // so the loop only ends once such a name comes up.
      if (reli == null || religion == null || religion.equals("")) {
         rel = "";

         // pick a random religion, skipping the excluded ones
         while (rel.equals("")) {
            String newRel = WorldData.religions[random.nextInt(WorldData.religions.length)];
            if (!newRel.equals(WorldData.religions[0]) && !newRel.equals(WorldData.religions[2]) && !newRel.equals(WorldData.religions[5]) && !newRel.equals(WorldData.religions[10]) && data.getReligionData().get(newRel) != null) {
               rel = newRel;
            }
         }
      }

      // When the first lookup found data it is kept; otherwise the drawn name is looked up.
      reli = reli == null ? data.getReligionData().get(rel) : reli;
      Sector spawnPosition1 = startPosition.getStartSector();
      int startLevel1 = startPosition.getLevel();
      Sector spawnPosition2 = startPosition.getTownSector();
      // Capital and town both start on the StartPosition's level; only the race 2 branch below
      // moves the town to level 1.
      int startLevel2 = startPosition.getLevel();
      Location capital;
      Location town;
      Sector capitalSector;
      Sector townSector;
      // Races 4, 5 and 7 put capital and town in the netherworld, race 2 splits them across the
      // two levels, and every other race uses the surface map. The town search is given the
      // already chosen capital sector as its second sector, so the capital must be fixed first.
      if (raceNr != 4 && raceNr != 7 && raceNr != 5) {
         if (raceNr == 2) {
            // the capital lies in the netherworld, the town on the surface, joined by cave openings
            capitalSector = MapMethods.modifyStartPosition(world, empire, netherworld, 2, 5, spawnPosition1, spawnPosition2);
            capital = netherworld.get(capitalSector);
            // The town is searched on the surface around the capital's x and y, so the two sectors
            // lie in the same neighbourhood on different levels.
            townSector = generateDwarfTownPosition(world, capitalSector);
            town = worldMap.get(townSector);
            startLevel2 = 1;
            // Two portals link the pair, capital to town and town back to capital, each with its
            // own id from the world's counter; each end holds the portal leading away from it.
            Portal portal = new Portal(world.getNewPortalId(), capitalSector, startLevel1, townSector, 1);
            Portal portal2 = new Portal(world.getNewPortalId(), townSector, 1, capitalSector, startLevel1);
            capital.setCaveOpening(portal);
            town.setCaveOpening(portal2);
         } else {
            capitalSector = MapMethods.modifyStartPosition(world, empire, worldMap, 2, 5, spawnPosition1, spawnPosition2);
            townSector = MapMethods.modifyStartPosition(world, empire, worldMap, 2, 6, spawnPosition2, capitalSector);
            capital = worldMap.get(capitalSector);
            town = worldMap.get(townSector);
         }
      } else {
         capitalSector = MapMethods.modifyStartPosition(world, empire, netherworld, 2, 5, spawnPosition1, spawnPosition2);
         townSector = MapMethods.modifyStartPosition(world, empire, netherworld, 2, 6, spawnPosition2, capitalSector);
         capital = netherworld.get(capitalSector);
         town = netherworld.get(townSector);
      }

      // Memory maps are keyed by level, 0 and 1, like the world's maps; the sightings below write
      // into the map of each unit's level.
      EmpireMemory empireMemory = new EmpireMemory();
      empireMemory.getMemoryMaps().put(0, new HashMap<>());
      empireMemory.getMemoryMaps().put(1, new HashMap<>());
      empire.setMemory(empireMemory);
      // Company types the empire may field are looked up by the race name, a comma and the type
      // name, for example WorldData.race[raceNr] + ",Scout".
      empireMemory.getCompanyData().add(data.getCompanyData().get(WorldData.race[raceNr] + ",Militia"));
      empireMemory.getCompanyData().add(data.getCompanyData().get(WorldData.race[raceNr] + ",Settler"));
      empireMemory.getCompanyData().add(data.getCompanyData().get(WorldData.race[raceNr] + ",Scout"));
      // Race 4 gets no Engineer of its own race; instead it receives all four company types of
      // race 5, matching its mixed race 4 and race 5 populations below.
      if (raceNr != 4) {
         empireMemory.getCompanyData().add(data.getCompanyData().get(WorldData.race[raceNr] + ",Engineer"));
      }

      if (raceNr == 4) {
         empireMemory.getCompanyData().add(data.getCompanyData().get(WorldData.race[5] + ",Militia"));
         empireMemory.getCompanyData().add(data.getCompanyData().get(WorldData.race[5] + ",Settler"));
         empireMemory.getCompanyData().add(data.getCompanyData().get(WorldData.race[5] + ",Scout"));
         empireMemory.getCompanyData().add(data.getCompanyData().get(WorldData.race[5] + ",Engineer"));
      }

      // The first report is stamped with the given turn and weather, and its empire update records
      // the capital's sector and level.
      TurnReport turnReport = new TurnReport(turn, weather);
      turnReport.setEmpireUpdate(new ReportUpdateEmpire("ReportUpdateEmpire", capitalSector, startLevel1));
      empire.setReport(turnReport);
      empire.setReligion(reli);
      ArrayList<Technology> techList = new ArrayList<>();
      EmpireResearch empireResearch = new EmpireResearch();
      empireResearch.setTechnologies(techList);
      empire.setResearch(empireResearch);
      empire.setCorruption(new Corruption(0, 0));
      empire.setDiplomacy(new EmpireDiplomacy());
      empire.getDiplomacy().setNonAggressionPacts(new ArrayList<>());
      empire.getDiplomacy().setDiplomaticIssues(new ArrayList<>());
      List<Population> pops = new ArrayList<>();
      // Starting population per race: race 4 splits 50000 into 15000 of race 4 and 35000 of race
      // 5, race 7 gets 60000 and every other race 50000. The town below gets a tenth of each
      // figure, for example 1500 and 3500 for race 4.
      if (raceNr == 4) {
         pops.add(new Population(4, 15000.0D, 50));
         pops.add(new Population(5, 35000.0D, 50));
      } else if (raceNr == 7) {
         pops.add(new Population(raceNr, 60000.0D, 50));
      } else {
         pops.add(new Population(raceNr, 50000.0D, 50));
      }

      // The capital starts with level 1 buildings from building data entries 9000 and 9020; the
      // town starts with none.
      List<Building> capitalBuildings = new ArrayList<>();
      capitalBuildings.add(new Building(data.getBuildingData().get(9000), 1));
      capitalBuildings.add(new Building(data.getBuildingData().get(9020), 1));
      ArrayList<Leader> capitalLeaderAgents = new ArrayList<>();
      // The capital is created with settlement type 4 and empire settlement number 1, the town
      // with type 0 and number 2. Each takes a global id from world.getNewSettlementId() and a
      // name removed from the world's name pool by generateSettlementName. The type later indexes
      // SettlementData.sight.
      Settlement cap = new Settlement(empire.getId(), 1, world.getNewSettlementId(), generateSettlementName(world, raceNr), 4, capitalSector, startLevel1, 0, 260000, 0.3D, pops, null, false);
      cap.setBuildings(capitalBuildings);
      cap.setCorruption(new Corruption(0, 0));
      cap.setLeaders(capitalLeaderAgents);
      cap.setLog(new SettlementLog());
      Settlement town2 = null;
      // Without startTown no town settlement exists, yet the town sector and location are still
      // chosen above and still receive the terrain changes below.
      if (startTown) {
         List<Population> townPopulation = new ArrayList<>();
         if (raceNr == 4) {
            townPopulation.add(new Population(4, 1500.0D, 50));
            townPopulation.add(new Population(5, 3500.0D, 50));
         } else if (raceNr == 7) {
            townPopulation.add(new Population(raceNr, 6000.0D, 50));
         } else {
            townPopulation.add(new Population(raceNr, 5000.0D, 50));
         }

         ArrayList<Building> townBuildings = new ArrayList<>();
         ArrayList<Leader> townLeaderAgents = new ArrayList<>();
         town2 = new Settlement(empire.getId(), 2, world.getNewSettlementId(), generateSettlementName(world, raceNr), 0, townSector, startLevel2, 0, 26000, 0.3D, townPopulation, null, false);
         town2.setBuildings(townBuildings);
         town2.setCorruption(new Corruption(0, 0));
         town2.setLeaders(townLeaderAgents);
         town2.setLog(new SettlementLog());
      }

      // Each settlement is also set on its map location, so lookups by sector and hasSettlement
      // checks find it.
      List<Settlement> settlements1 = new ArrayList<>();
      settlements1.add(cap);
      capital.setSettlement(cap);
      if (startTown) {
         settlements1.add(town2);
         town.setSettlement(town2);
      }

      empire.setSettlements(settlements1);
      // Army ids 1 to 5 are fixed for a new empire. The settler and capital scout start at the
      // capital. All five armies get companies, but the town guard and town scout are added to the
      // empire only when startTown is set.
      Army capitalDefence = new Army(empire.getId(), 1, "Capital Guard", capitalSector, startLevel1, 10, "", turn, true);
      Army townDefence = new Army(empire.getId(), 2, "Town Guard", townSector, startLevel2, 10, "", turn, true);
      Army settler = new Army(empire.getId(), 3, "Settler", capitalSector, startLevel1, 10, "", turn, true);
      Army scout = new Army(empire.getId(), 4, "Capital Scout", capitalSector, startLevel1, 10, "", turn, true);
      Army scoutTown = new Army(empire.getId(), 5, "Town Scout", townSector, startLevel2, 10, "", turn, true);
      capitalDefence.setCompanies(new ArrayList<>());
      townDefence.setCompanies(new ArrayList<>());
      settler.setCompanies(new ArrayList<>());
      scout.setCompanies(new ArrayList<>());
      scoutTown.setCompanies(new ArrayList<>());
      // Race 7 militia and settler companies start with 1000 each instead of 500; scouts start
      // with 50 for every race. When WorldData.garrisonBonus at the empire's bonus index is 1 or
      // more, each guard army gets a second militia company, ids 6 and 7.
      if (raceNr == 7) {
         capitalDefence.getCompanies().add(new Company(1, "Militia", data.getCompanyData().get(WorldData.race[raceNr] + ",Militia"), 1000, 0, 0, true));
         townDefence.getCompanies().add(new Company(2, "Militia", data.getCompanyData().get(WorldData.race[raceNr] + ",Militia"), 1000, 0, 0, true));
         settler.getCompanies().add(new Company(3, "Settler", data.getCompanyData().get(WorldData.race[raceNr] + ",Settler"), 1000, 0, 0, true));
         scout.getCompanies().add(new Company(4, "Scout", data.getCompanyData().get(WorldData.race[raceNr] + ",Scout"), 50, 0, 0, true));
         scoutTown.getCompanies().add(new Company(5, "Scout", data.getCompanyData().get(WorldData.race[raceNr] + ",Scout"), 50, 0, 0, true));
         if (WorldData.garrisonBonus[empire.getBonus()] >= 1) {
            capitalDefence.getCompanies().add(new Company(6, "Militia", data.getCompanyData().get(WorldData.race[raceNr] + ",Militia"), 1000, 0, 0, true));
            townDefence.getCompanies().add(new Company(7, "Militia", data.getCompanyData().get(WorldData.race[raceNr] + ",Militia"), 1000, 0, 0, true));
         }
      } else {
         capitalDefence.getCompanies().add(new Company(1, "Militia", data.getCompanyData().get(WorldData.race[raceNr] + ",Militia"), 500, 0, 0, true));
         townDefence.getCompanies().add(new Company(2, "Militia", data.getCompanyData().get(WorldData.race[raceNr] + ",Militia"), 500, 0, 0, true));
         settler.getCompanies().add(new Company(3, "Settler", data.getCompanyData().get(WorldData.race[raceNr] + ",Settler"), 500, 0, 0, true));
         scout.getCompanies().add(new Company(4, "Scout", data.getCompanyData().get(WorldData.race[raceNr] + ",Scout"), 50, 0, 0, true));
         scoutTown.getCompanies().add(new Company(5, "Scout", data.getCompanyData().get(WorldData.race[raceNr] + ",Scout"), 50, 0, 0, true));
         if (WorldData.garrisonBonus[empire.getBonus()] >= 1) {
            capitalDefence.getCompanies().add(new Company(6, "Militia", data.getCompanyData().get(WorldData.race[raceNr] + ",Militia"), 500, 0, 0, true));
            townDefence.getCompanies().add(new Company(7, "Militia", data.getCompanyData().get(WorldData.race[raceNr] + ",Militia"), 500, 0, 0, true));
         }
      }

      empire.setArmies(new ArrayList<>());
      empire.getArmies().add(capitalDefence);
      empire.getArmies().add(settler);
      empire.getArmies().add(scout);
      // The empire id is registered as present at each location where its armies stand;
      // prepareEmpireSightings reads these lists to find armies of other empires in a sector.
      capital.getPresentNations().add(empire.getId());
      if (startTown) {
         empire.getArmies().add(townDefence);
         empire.getArmies().add(scoutTown);
         town.getPresentNations().add(empire.getId());
      }

      empire.setFleets(new ArrayList<>());
      // Start terrain is set per race with terrain ids from data: race 6 sets both locations to
      // 20, race 3 both to 30, race 2 the capital to 210 and the town to 80, and races 4, 5 and 7
      // both to 200. Other races keep the generated terrain.
      if (raceNr == 6) {
         capital.setData(data.getTerrainData().get(20));
         town.setData(data.getTerrainData().get(20));
      } else if (raceNr == 3) {
         // turn part of the surrounding water into the race's home terrain
         for (int j = 0; j < 2; ++j) {
            Sector secToUse;
            if (j == 0) {
               secToUse = capitalSector;
            } else {
               secToUse = townSector;
            }

            // Each pass scans the 3 by 3 block around its centre, the centre included; each sector
            // of terrain id 20 there changes with probability 0.8, so 9 such sectors give about
            // 7.2 changes on average.
            for (int i = secToUse.getX() - 1; i <= secToUse.getX() + 1; ++i) {
               for (int i2 = secToUse.getY() - 1; i2 <= secToUse.getY() + 1; ++i2) {
                  Location l = worldMap.get(new Sector(i, i2));
                  if (l != null && l.getData().id == 20 && 0.8D >= Math.random()) {
                     worldMap.get(new Sector(i, i2)).setData(data.getTerrainData().get(30));
                  }
               }
            }
         }

         capital.setData(data.getTerrainData().get(30));
         town.setData(data.getTerrainData().get(30));
      } else if (raceNr == 2) {
         capital.setData(data.getTerrainData().get(210));
         town.setData(data.getTerrainData().get(80));
      }

      if (raceNr == 5 || raceNr == 7 || raceNr == 4) {
         capital.setData(data.getTerrainData().get(200));
         town.setData(data.getTerrainData().get(200));
      }

      // With all units placed, each settlement, army and fleet reveals the area around it into the
      // empire's memory and is copied into the first report with its level and sector. Settlement
      // sight comes from SettlementData.sight by type, so the capital uses sight[4] and the town
      // sight[0].
      if (empire.hasSettlements()) {
         for (Settlement s : empire.getSettlements()) {
            createEmpireSightings(world, turnReport, worldMap, netherworld, empire, SettlementData.sight[s.getTypeInt()], s.getSector(), s.getLevel());
            MemorySettlement settlement = MemoryMethods.convertSettlement(s);
            settlement.setLevelSector(new MemoryLevelSector(s.getLevel(), s.getSector()));
            turnReport.getSettlements().add(settlement);
            if (s.getLog() == null) {
               s.setLog(new SettlementLog());
            }

            // Each population's start value is set to its current size, the same reset
            // prepareEmpire performs at each turn start.
            if (s.hasPopulations()) {
               for (Population p : s.getPopulations()) {
                  p.setStartPopulation(p.getPopulation());
               }
            }
         }
      }

      if (empire.hasArmies()) {
         for (Army a : empire.getArmies()) {
            // The army is prepared before its sight is read and it is converted, the same sequence
            // prepareEmpire uses.
            ArmyMethods.prepareArmy(a);
            createEmpireSightings(world, turnReport, worldMap, netherworld, empire, a.getSight(), a.getSector(), a.getLevel());
            MemoryArmy army = MemoryMethods.convertArmy(a);
            army.setLevelSector(new MemoryLevelSector(a.getLevel(), a.getSector()));
            turnReport.getArmies().add(army);
         }
      }

      if (empire.hasFleets()) {
         for (Fleet f : empire.getFleets()) {
            FleetMethods.prepareFleet(f);
            createEmpireSightings(world, turnReport, worldMap, netherworld, empire, f.getSight(), f.getSector(), f.getLevel());
            MemoryFleet fleet = MemoryMethods.convertFleet(f);
            if (f.hasArmies()) {
               List<MemoryArmy> embarkedArmies = new ArrayList<>();
               for (Army a : f.getArmies()) {
                  embarkedArmies.add(MemoryMethods.convertArmy(a));
               }

               fleet.setEmbarkedArmies(embarkedArmies);
            }

            fleet.setLevelSector(new MemoryLevelSector(f.getLevel(), f.getSector()));
            turnReport.getFleets().add(fleet);
         }
      }

      return empire;
   }

   /**
    * Reveals each existing location inside the square of half-width sight around originSector that
    * MapMethods.lineOfSight reports visible, storing it in the empire's memory for that level. For
    * sight 2 at (10, 10) it tests x and y from 8 to 12, 25 sectors. Unlike prepareEmpireSightings
    * it takes the two maps as arguments instead of reading world.getMaps(), and it records no
    * foreign units.
    */
   private static void createEmpireSightings(World world, TurnReport turnReport, Map<Sector, Location> worldMap, Map<Sector, Location> netherworld, Empire empire, int sight, Sector originSector, int level) {
      Map<Sector, Location> loadedMap = worldMap;
      // Level 0 reads the netherworld map and level 1 the world map passed in.
      if (level == 0) {
         loadedMap = netherworld;
      } else if (level != 1) {
         loadedMap = null;
      }

      for (int i = originSector.getX() - sight; i <= originSector.getX() + sight; ++i) {
         for (int i2 = originSector.getY() - sight; i2 <= originSector.getY() + sight; ++i2) {
            if (loadedMap.get(new Sector(i, i2)) != null && MapMethods.lineOfSight(world, empire.getId(), originSector, new Sector(i, i2), level, true)) {
               Location l = loadedMap.get(new Sector(i, i2));
               EmpireMethods.addMapMemory(empire, new Sector(i, i2), MemoryMethods.convertLocation(l), level);
            }
         }
      }
   }

   /**
    * Records dragon and ghoul terrain sectors per level in the world, then, in premium worlds
    * only, places nests of empire 101 on the surface and fire pits of empire 102 in the
    * netherworld. createWorld adds both empires for premium worlds with neutrals. nestRolls sets
    * how many coin flips decide the number of nests and of pits; each count is raised to at least
    * 1 when there is a place for it.
    */
   public static void createNeutralNests(World world, Data data, int nestRolls) {
      Random rand = new Random();
      Empire lizardmen = EmpireMethods.getEmpire(world.getEmpires(), 101);
      Empire minotaurs = EmpireMethods.getEmpire(world.getEmpires(), 102);
      Map<Sector, Location> nether = world.getMaps().get(0);
      Map<Sector, Location> surface = world.getMaps().get(1);
      List<Sector> dragonSectorsSurface = new ArrayList<>();
      List<Sector> dragonSectorsNether = new ArrayList<>();
      List<Sector> ghoulSectorsSurface = new ArrayList<>();
      List<Sector> ghoulSectorsNether = new ArrayList<>();
      List<Sector> possibleNestSectors = new ArrayList<>();
      List<Sector> possibleCoastalNestSectors = new ArrayList<>();
      List<Sector> possibleFirePitSectors = new ArrayList<>();

      // Terrain id 90 on the surface and 210 in the netherworld mark dragon sectors; 40 and 260
      // mark ghoul sectors. Each list is stored by level in the world's dragon or ghoul map.
      for (Map.Entry<Sector, Location> e : surface.entrySet()) {
         if (e.getValue().getData().id == 90) {
            dragonSectorsSurface.add(e.getKey());
         }
      }

      for (Map.Entry<Sector, Location> e : nether.entrySet()) {
         if (e.getValue().getData().id == 210) {
            dragonSectorsNether.add(e.getKey());
         }
      }

      world.getDragonsMaps().put(0, dragonSectorsNether);
      world.getDragonsMaps().put(1, dragonSectorsSurface);

      for (Map.Entry<Sector, Location> e2 : surface.entrySet()) {
         if (e2.getValue().getData().id == 40) {
            ghoulSectorsSurface.add(e2.getKey());
         }
      }

      for (Map.Entry<Sector, Location> e2 : nether.entrySet()) {
         if (e2.getValue().getData().id == 260) {
            ghoulSectorsNether.add(e2.getKey());
         }
      }

      world.getGhoulsMaps().put(0, ghoulSectorsNether);
      world.getGhoulsMaps().put(1, ghoulSectorsSurface);
      if (world.isPremium()) {
         for (Map.Entry<Sector, Location> e : surface.entrySet()) {
            // Candidates are surface sectors of terrain id 60, or of id 20 when
            // MapMethods.isCoastal holds. Since && binds tighter than ||, the coastal test applies
            // only to id 20.
            if (e.getValue().getData().id == 60 || e.getValue().getData().id == 20 && MapMethods.isCoastal(surface, e.getKey())) {
               Sector sec = e.getKey();
               boolean free = true;

               // no settlement may lie within four sectors
               for (int createX = sec.getX() - 4; createX <= sec.getX() + 4; ++createX) {
                  for (int j = sec.getY() - 4; j <= sec.getY() + 4; ++j) {
                     Location l = surface.get(new Sector(createX, j));
                     if (l != null && l.hasSettlement()) {
                        free = false;
                     }
                  }
               }

               // Free id 20 sectors go to the coastal list and free id 60 sectors to the main
               // list; the main list is always tried first.
               if (free && e.getValue().getData().id == 20) {
                  possibleCoastalNestSectors.add(sec);
               } else if (free) {
                  possibleNestSectors.add(sec);
               }
            }
         }

         // Each of the nestRolls flips adds a nest with probability 0.5, and a total of 0 becomes
         // 1. With nestRolls 4 the count is 1 to 4, about 2 on average.
         int nests = 0;

         for (int i2 = 0; i2 < nestRolls; ++i2) {
            if (Math.random() <= 0.5D) {
               ++nests;
            }
         }

         if (nests == 0) {
            nests = 1;
         }

         // Each pass places at most one nest; the loop also ends when both candidate lists are
         // used up, so fewer nests than counted may be placed.
         while (nests > 0 && (possibleNestSectors.size() > 0 || possibleCoastalNestSectors.size() > 0)) {
            Sector sec = null;

            // Candidates are drawn at random and removed whether accepted or not, so each sector
            // is tried at most once. A candidate is rejected when
            // NeutralAIMethods.checkIfNestTypeInRange(world, candidate, 1, 7, 11) returns true; 11
            // is also the type of the nests created below. Coastal sectors are drawn only once the
            // main list is empty.
            while (sec == null && (possibleNestSectors.size() > 0 || possibleCoastalNestSectors.size() > 0)) {
               while (possibleNestSectors.size() > 0 && sec == null) {
                  Sector candidate = possibleNestSectors.get(rand.nextInt(possibleNestSectors.size()));
                  possibleNestSectors.remove(candidate);
                  if (!NeutralAIMethods.checkIfNestTypeInRange(world, candidate, 1, 7, 11)) {
                     sec = candidate;
                  }
               }

               if (sec == null && possibleCoastalNestSectors.size() > 0) {
                  while (possibleCoastalNestSectors.size() > 0 && sec == null) {
                     Sector candidate = possibleCoastalNestSectors.get(rand.nextInt(possibleCoastalNestSectors.size()));
                     possibleCoastalNestSectors.remove(candidate);
                     if (!NeutralAIMethods.checkIfNestTypeInRange(world, candidate, 1, 7, 11)) {
                        sec = candidate;
                     }
                  }
               }
            }

            // Neither list held an acceptable sector.
            if (sec == null) {
               break;
            }

            // A coastal pick of terrain id 20 becomes id 60, and so does each id 20 sector in its
            // 3 by 3 block with probability 0.8; a pick already of id 60 is left as it is.
            Location loc = surface.get(sec);
            if (loc.getData().id != 60) {
               loc.setData(data.getTerrainData().get(60));

               for (int i = sec.getX() - 1; i <= sec.getX() + 1; ++i) {
                  for (int i2 = sec.getY() - 1; i2 <= sec.getY() + 1; ++i2) {
                     Location l = surface.get(new Sector(i, i2));
                     if (l != null && l.getData().id == 20 && 0.8D >= Math.random()) {
                        surface.get(new Sector(i, i2)).setData(data.getTerrainData().get(60));
                     }
                  }
               }
            }

            // The nest belongs to empire 101, has type 11 and the name
            // SettlementData.typeNames[11], lies on level 1 and is created on the current turn. It
            // gets 2500 population through SettlementMethods.addPopulation and is registered both
            // in the empire's list and on its location.
            Settlement na = new Settlement(101, EmpireMethods.getNewSettlementId(lizardmen), world.getNewSettlementId(), SettlementData.typeNames[11], 11, sec, 1, world.getTurn(), 0, 0.0D, new ArrayList<>(), null, true);
            SettlementMethods.addPopulation(lizardmen, 1, na, 2500);
            na.setLog(new SettlementLog());
            lizardmen.getSettlements().add(na);
            loc.setSettlement(na);
            --nests;
         }
      }

      // Fire pit candidates are netherworld sectors of terrain 220 or 230 with no settlement in
      // the 9 by 9 block around them, judged against settlements present before any pit is placed.
      if (world.isPremium()) {
         for (Map.Entry<Sector, Location> e2 : nether.entrySet()) {
            if (e2.getValue().getData().id == 220 || e2.getValue().getData().id == 230) {
               Sector sec = e2.getKey();
               boolean free = true;

               for (int createX = sec.getX() - 4; createX <= sec.getX() + 4; ++createX) {
                  for (int j = sec.getY() - 4; j <= sec.getY() + 4; ++j) {
                     Location l = nether.get(new Sector(createX, j));
                     if (l != null && l.hasSettlement()) {
                        free = false;
                     }
                  }
               }

               if (free) {
                  possibleFirePitSectors.add(sec);
               }
            }
         }

         int pits = 0;

         for (int i2 = 0; i2 < nestRolls; ++i2) {
            if (Math.random() <= 0.5D) {
               ++pits;
            }
         }

         // A count of 0 becomes 1 when there is any candidate, and a count above the number of
         // candidates is cut to it, so the loop below never draws from an empty list. Unlike
         // nests, pits are not range-checked against each other.
         if (pits == 0 && possibleFirePitSectors.size() > 0) {
            pits = 1;
         } else if (pits > possibleFirePitSectors.size()) {
            pits = possibleFirePitSectors.size();
         }

         while (pits > 0) {
            Sector sec = possibleFirePitSectors.get(rand.nextInt(possibleFirePitSectors.size()));
            Location loc = nether.get(sec);
            possibleFirePitSectors.remove(sec);
            // Each pit belongs to empire 102, has type 12, lies on level 0 and gets 1500
            // population.
            Settlement na = new Settlement(102, EmpireMethods.getNewSettlementId(minotaurs), world.getNewSettlementId(), SettlementData.typeNames[12], 12, sec, 0, world.getTurn(), 0, 0.0D, new ArrayList<>(), null, true);
            SettlementMethods.addPopulation(minotaurs, 1, na, 1500);
            na.setLog(new SettlementLog());
            minotaurs.getSettlements().add(na);
            loc.setSettlement(na);
            --pits;
         }
      }
   }

   /**
    * Generates the surface and netherworld maps, one piece per player around a per-player origin,
    * merges them into one map per level and adds ocean, netherworld edge and optional rivers. For
    * each player it appends two StartPosition entries, surface at level 1 then netherworld at
    * level 0, so player i's entries sit at indexes 2i-2 and 2i-1 of startPositions. With neutrals
    * it adds the neutral empires; player empires are not created here.
    */
   public static World createWorld(boolean premium, String season, int turn, int playerCount, int mapSize, boolean rivers, boolean neutrals, Data data, List<StartPosition> startPositions) {
      World world = new World(premium, playerCount, -1, new ArrayList<>());
      world.setTurn(turn);
      world.setSettlementNames(data.getSettlementNames());
      world.setLeaderNames(data.getLeaderNames());
      world.setEmpires(new ArrayList<>());
      world.setAiEmpires(new ArrayList<>());
      Sector surfaceStart1 = null;
      Sector surfaceStart2 = null;
      Sector surfaceStart3Near = null;
      Sector surfaceStart3Far = null;
      Sector surfaceStart4 = null;
      Sector surfaceStart5 = null;
      Sector surfaceStart6 = null;
      Sector surfaceStart7 = null;
      Sector surfaceStart8 = null;
      Sector surfaceStart9 = null;
      Sector surfaceStart10 = null;
      Sector netherStart1 = null;
      Sector netherStart2 = null;
      Sector netherStart3Near = null;
      Sector netherStart3Far = null;
      Sector netherStart4 = null;
      Sector netherStart5 = null;
      Sector netherStart6 = null;
      Sector netherStart7 = null;
      Sector netherStart8 = null;
      Sector netherStart9 = null;
      Sector netherStart10 = null;

      // origin of each player's map part, by map size and number of players
      if (mapSize == 0 && playerCount == 1) {
         surfaceStart1 = new Sector(10, 10);
         netherStart1 = new Sector(10, 10);
      } else if (mapSize == 0 && playerCount == 2) {
         if (Math.random() < 0.5D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(10, 25);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 25);
         } else {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(25, 10);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(25, 10);
         }
      } else if (mapSize == 0 && playerCount == 3) {
         // For three players one roll picks among four layouts; the third origin lies to one side
         // of the line through the first two. For mapSize 0 the netherworld third origin differs
         // from the surface one by one sector on each axis.
         double startRoll = Math.random();
         if (startRoll < 0.25D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(10, 25);
            surfaceStart3Near = new Sector(25, 17);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 25);
            netherStart3Near = new Sector(24, 16);
         } else if (startRoll < 0.5D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(10, 25);
            surfaceStart3Near = new Sector(-5, 17);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 25);
            netherStart3Near = new Sector(-4, 16);
         } else if (startRoll < 0.75D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(25, 10);
            surfaceStart3Near = new Sector(17, 25);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(25, 10);
            netherStart3Near = new Sector(16, 24);
         } else {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(25, 10);
            surfaceStart3Near = new Sector(17, -5);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(25, 10);
            netherStart3Near = new Sector(16, -4);
         }
      } else if (mapSize == 0 && playerCount == 4) {
         // In the second four-player layout only the surface origins move; the netherworld keeps
         // the square grid of the first.
         if (Math.random() < 0.5D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(10, 25);
            surfaceStart3Far = new Sector(25, 10);
            surfaceStart4 = new Sector(25, 25);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 25);
            netherStart3Far = new Sector(25, 10);
            netherStart4 = new Sector(25, 25);
         } else {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(19, 20);
            surfaceStart3Far = new Sector(35, 10);
            surfaceStart4 = new Sector(19, 1);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 25);
            netherStart3Far = new Sector(25, 10);
            netherStart4 = new Sector(25, 25);
         }
      } else if (mapSize == 1 && playerCount == 1) {
         surfaceStart1 = new Sector(10, 10);
         netherStart1 = new Sector(10, 10);
      } else if (mapSize == 1 && playerCount == 2) {
         if (Math.random() < 0.5D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(10, 31);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 31);
         } else {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(31, 10);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(31, 10);
         }
      } else if (mapSize == 1 && playerCount == 3) {
         double startRoll = Math.random();
         if (startRoll < 0.25D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(10, 30);
            surfaceStart3Near = new Sector(30, 20);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 30);
            netherStart3Near = new Sector(30, 20);
         } else if (startRoll < 0.5D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(10, 30);
            surfaceStart3Near = new Sector(-10, 20);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 30);
            netherStart3Near = new Sector(-10, 20);
         } else if (startRoll < 0.75D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(30, 10);
            surfaceStart3Near = new Sector(20, 30);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(30, 10);
            netherStart3Near = new Sector(20, 30);
         } else {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(30, 10);
            surfaceStart3Near = new Sector(20, -10);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(30, 10);
            netherStart3Near = new Sector(20, -10);
         }
      } else if (mapSize == 1 && playerCount == 4) {
         // A roll picks one of four layouts: a square grid in which a further roll moves two
         // origins outward by two sectors in 40 percent of cases, a zigzag column of four, a
         // column of three with a fourth beside the middle, or a diamond. The netherworld uses a
         // square grid in the first and last layouts and a straight column otherwise.
         double startRoll = Math.random();
         if (startRoll < 0.25D) {
            double layoutRoll = Math.random();
            if (layoutRoll < 0.6D) {
               surfaceStart1 = new Sector(10, 10);
               surfaceStart2 = new Sector(10, 31);
               surfaceStart3Far = new Sector(31, 10);
               surfaceStart4 = new Sector(31, 31);
            } else if (layoutRoll < 0.7D) {
               surfaceStart1 = new Sector(10, 10);
               surfaceStart2 = new Sector(10, 31);
               surfaceStart3Far = new Sector(31, 8);
               surfaceStart4 = new Sector(31, 33);
            } else if (layoutRoll < 0.8D) {
               surfaceStart1 = new Sector(10, 8);
               surfaceStart2 = new Sector(10, 33);
               surfaceStart3Far = new Sector(31, 10);
               surfaceStart4 = new Sector(31, 31);
            } else if (layoutRoll < 0.9D) {
               surfaceStart1 = new Sector(8, 10);
               surfaceStart2 = new Sector(10, 31);
               surfaceStart3Far = new Sector(33, 10);
               surfaceStart4 = new Sector(31, 31);
            } else {
               surfaceStart1 = new Sector(10, 10);
               surfaceStart2 = new Sector(8, 31);
               surfaceStart3Far = new Sector(31, 10);
               surfaceStart4 = new Sector(33, 31);
            }

            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 31);
            netherStart3Far = new Sector(31, 10);
            netherStart4 = new Sector(31, 31);
         } else if (startRoll < 0.5D) {
            surfaceStart1 = new Sector(10, 10);
            if (Math.random() < 0.5D) {
               surfaceStart2 = new Sector(20, 31);
            } else {
               surfaceStart2 = new Sector(0, 31);
            }

            surfaceStart3Far = new Sector(10, 52);
            if (Math.random() < 0.5D) {
               surfaceStart4 = new Sector(20, 73);
            } else {
               surfaceStart4 = new Sector(0, 73);
            }

            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 31);
            netherStart3Far = new Sector(10, 52);
            netherStart4 = new Sector(10, 73);
         } else if (startRoll < 0.75D) {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(10, 31);
            surfaceStart3Far = new Sector(10, 52);
            double layoutRoll = Math.random();
            if (layoutRoll < 0.5D) {
               surfaceStart4 = new Sector(-11, 31);
            } else {
               surfaceStart4 = new Sector(31, 31);
            }

            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 31);
            netherStart3Far = new Sector(10, 52);
            if (layoutRoll < 0.5D) {
               netherStart4 = new Sector(-11, 31);
            } else {
               netherStart4 = new Sector(31, 31);
            }
         } else {
            surfaceStart1 = new Sector(10, 10);
            surfaceStart2 = new Sector(25, 26);
            surfaceStart3Far = new Sector(41, 10);
            surfaceStart4 = new Sector(25, -5);
            netherStart1 = new Sector(10, 10);
            netherStart2 = new Sector(10, 31);
            netherStart3Far = new Sector(31, 10);
            netherStart4 = new Sector(31, 31);
         }
      } else if (mapSize == 2 && playerCount <= 4) {
         surfaceStart1 = new Sector(15, 15);
         surfaceStart2 = new Sector(15, 46);
         surfaceStart3Near = new Sector(45, 30);
         surfaceStart3Far = new Sector(46, 15);
         surfaceStart4 = new Sector(46, 46);
         netherStart1 = new Sector(15, 15);
         netherStart2 = new Sector(15, 46);
         netherStart3Near = new Sector(45, 30);
         netherStart3Far = new Sector(46, 15);
         netherStart4 = new Sector(46, 46);
      } else if (mapSize == 1 && playerCount == 10) {
         surfaceStart1 = new Sector(10, 10);
         surfaceStart2 = new Sector(10, 31);
         surfaceStart3Far = new Sector(30, -6);
         surfaceStart4 = new Sector(30, 15);
         surfaceStart5 = new Sector(30, 36);
         surfaceStart6 = new Sector(50, -6);
         surfaceStart7 = new Sector(50, 15);
         surfaceStart8 = new Sector(50, 36);
         surfaceStart9 = new Sector(70, 10);
         surfaceStart10 = new Sector(70, 31);
         netherStart1 = new Sector(10, 10);
         netherStart2 = new Sector(10, 31);
         netherStart3Far = new Sector(30, -6);
         netherStart4 = new Sector(30, 15);
         netherStart5 = new Sector(30, 36);
         netherStart6 = new Sector(50, -6);
         netherStart7 = new Sector(50, 15);
         netherStart8 = new Sector(50, 36);
         netherStart9 = new Sector(70, 10);
         netherStart10 = new Sector(70, 31);
      }

      // Both level maps start empty and every player's piece is merged in with putAll, so where
      // pieces overlap, the later player's locations replace the earlier ones.
      Map<Integer, Map<Sector, Location>> maps = new HashMap<>();
      maps.put(0, new HashMap<>());
      maps.put(1, new HashMap<>());

      // Each iteration builds player i's surface piece from its origin, regenerating it while
      // MapGeneratorMethods.borderOnlyWater holds for the start sector, and then builds the
      // netherworld piece once without such a check. The same startSector and townSector objects
      // passed to the generator are then stored in the StartPosition.
      for (int i = 1; i <= playerCount; ++i) {
         Sector startSector = new Sector(0, 0);
         Sector townSector = new Sector(0, 0);
         Map<Sector, Location> surface;
         if (i == 1) {
            new HashMap<>();
            surface = MapGenerator.generateSurfaceMap(surfaceStart1, startSector, townSector, data.getTerrainData(), mapSize, true);

            while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
               surface.clear();
               surface = MapGenerator.generateSurfaceMap(surfaceStart1, startSector, townSector, data.getTerrainData(), mapSize, true);
            }

            maps.get(1).putAll(surface);
            startPositions.add(new StartPosition(startSector, townSector, 1, false));
            Sector netherStartSector = new Sector(0, 0);
            Sector netherTownSector = new Sector(0, 0);
            maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart1, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
            startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
         } else if (i == 2) {
            new HashMap<>();
            surface = MapGenerator.generateSurfaceMap(surfaceStart2, startSector, townSector, data.getTerrainData(), mapSize, true);

            while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
               surface.clear();
               surface = MapGenerator.generateSurfaceMap(surfaceStart2, startSector, townSector, data.getTerrainData(), mapSize, true);
            }

            maps.get(1).putAll(surface);
            startPositions.add(new StartPosition(startSector, townSector, 1, false));
            Sector netherStartSector = new Sector(0, 0);
            Sector netherTownSector = new Sector(0, 0);
            maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart2, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
            startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
         } else if (i == 3) {
            // Player 3 uses the near origin with fewer than four players and the far origin
            // otherwise; with mapSize 2 the third of three players starts at (45, 30) but the
            // third of four at (46, 15).
            if (playerCount < 4) {
               new HashMap<>();
               surface = MapGenerator.generateSurfaceMap(surfaceStart3Near, startSector, townSector, data.getTerrainData(), mapSize, true);

               while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
                  surface.clear();
                  surface = MapGenerator.generateSurfaceMap(surfaceStart3Near, startSector, townSector, data.getTerrainData(), mapSize, true);
               }

               maps.get(1).putAll(surface);
               startPositions.add(new StartPosition(startSector, townSector, 1, false));
               Sector netherStartSector = new Sector(0, 0);
               Sector netherTownSector = new Sector(0, 0);
               maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart3Near, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
               startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
            } else {
               new HashMap<>();
               surface = MapGenerator.generateSurfaceMap(surfaceStart3Far, startSector, townSector, data.getTerrainData(), mapSize, true);

               while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
                  surface.clear();
                  surface = MapGenerator.generateSurfaceMap(surfaceStart3Far, startSector, townSector, data.getTerrainData(), mapSize, true);
               }

               maps.get(1).putAll(surface);
               startPositions.add(new StartPosition(startSector, townSector, 1, false));
               Sector netherStartSector = new Sector(0, 0);
               Sector netherTownSector = new Sector(0, 0);
               maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart3Far, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
               startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
            }
         } else if (i == 4) {
            new HashMap<>();
            surface = MapGenerator.generateSurfaceMap(surfaceStart4, startSector, townSector, data.getTerrainData(), mapSize, true);

            while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
               surface.clear();
               surface = MapGenerator.generateSurfaceMap(surfaceStart4, startSector, townSector, data.getTerrainData(), mapSize, true);
            }

            maps.get(1).putAll(surface);
            startPositions.add(new StartPosition(startSector, townSector, 1, false));
            Sector netherStartSector = new Sector(0, 0);
            Sector netherTownSector = new Sector(0, 0);
            maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart4, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
            startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
         } else if (i == 5) {
            new HashMap<>();
            surface = MapGenerator.generateSurfaceMap(surfaceStart5, startSector, townSector, data.getTerrainData(), mapSize, true);

            while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
               surface.clear();
               surface = MapGenerator.generateSurfaceMap(surfaceStart5, startSector, townSector, data.getTerrainData(), mapSize, true);
            }

            maps.get(1).putAll(surface);
            startPositions.add(new StartPosition(startSector, townSector, 1, false));
            Sector netherStartSector = new Sector(0, 0);
            Sector netherTownSector = new Sector(0, 0);
            maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart5, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
            startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
         } else if (i == 6) {
            new HashMap<>();
            surface = MapGenerator.generateSurfaceMap(surfaceStart6, startSector, townSector, data.getTerrainData(), mapSize, true);

            while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
               surface.clear();
               surface = MapGenerator.generateSurfaceMap(surfaceStart6, startSector, townSector, data.getTerrainData(), mapSize, true);
            }

            maps.get(1).putAll(surface);
            startPositions.add(new StartPosition(startSector, townSector, 1, false));
            Sector netherStartSector = new Sector(0, 0);
            Sector netherTownSector = new Sector(0, 0);
            maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart6, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
            startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
         } else if (i == 7) {
            new HashMap<>();
            surface = MapGenerator.generateSurfaceMap(surfaceStart7, startSector, townSector, data.getTerrainData(), mapSize, true);

            while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
               surface.clear();
               surface = MapGenerator.generateSurfaceMap(surfaceStart7, startSector, townSector, data.getTerrainData(), mapSize, true);
            }

            maps.get(1).putAll(surface);
            startPositions.add(new StartPosition(startSector, townSector, 1, false));
            Sector netherStartSector = new Sector(0, 0);
            Sector netherTownSector = new Sector(0, 0);
            maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart7, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
            startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
         } else if (i == 8) {
            new HashMap<>();
            surface = MapGenerator.generateSurfaceMap(surfaceStart8, startSector, townSector, data.getTerrainData(), mapSize, true);

            while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
               surface.clear();
               surface = MapGenerator.generateSurfaceMap(surfaceStart8, startSector, townSector, data.getTerrainData(), mapSize, true);
            }

            maps.get(1).putAll(surface);
            startPositions.add(new StartPosition(startSector, townSector, 1, false));
            Sector netherStartSector = new Sector(0, 0);
            Sector netherTownSector = new Sector(0, 0);
            maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart8, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
            startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
         } else if (i == 9) {
            new HashMap<>();
            surface = MapGenerator.generateSurfaceMap(surfaceStart9, startSector, townSector, data.getTerrainData(), mapSize, true);

            while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
               surface.clear();
               surface = MapGenerator.generateSurfaceMap(surfaceStart9, startSector, townSector, data.getTerrainData(), mapSize, true);
            }

            maps.get(1).putAll(surface);
            startPositions.add(new StartPosition(startSector, townSector, 1, false));
            Sector netherStartSector = new Sector(0, 0);
            Sector netherTownSector = new Sector(0, 0);
            maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart9, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
            startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
         } else if (i == 10) {
            new HashMap<>();
            surface = MapGenerator.generateSurfaceMap(surfaceStart10, startSector, townSector, data.getTerrainData(), mapSize, true);

            while (MapGeneratorMethods.borderOnlyWater(startSector, surface)) {
               surface.clear();
               surface = MapGenerator.generateSurfaceMap(surfaceStart10, startSector, townSector, data.getTerrainData(), mapSize, true);
            }

            maps.get(1).putAll(surface);
            startPositions.add(new StartPosition(startSector, townSector, 1, false));
            Sector netherStartSector = new Sector(0, 0);
            Sector netherTownSector = new Sector(0, 0);
            maps.get(0).putAll(MapGenerator.generateNetherworldMap(netherStart10, netherStartSector, netherTownSector, data.getTerrainData(), mapSize, true));
            startPositions.add(new StartPosition(netherStartSector, netherTownSector, 0, false));
         }
      }

      // Ocean and netherworld edge are added only after all pieces are merged, and rivers, when
      // enabled, are generated per level over the whole merged map.
      world.setMaps(maps);
      MapGeneratorMethods.generateOcean(world, data);
      MapGeneratorMethods.generateNetherworldEdge(world, data);
      if (rivers) {
         MapGeneratorMethods.generateWorldRivers(data, 0, world.getMaps().get(0), playerCount, mapSize);
         MapGeneratorMethods.generateWorldRivers(data, 1, world.getMaps().get(1), playerCount, mapSize);
      }

      // Empires 101 Lizardmen and 102 Minotaurs are added only in premium worlds, 103 Ghouls and
      // 104 Dragons in any world with neutrals; all use the race data of WorldData.race[1].
      // createNeutralNests looks up 101 and 102 by these ids.
      if (neutrals) {
         if (premium) {
            Empire lizards = new Empire(101, "Lizardmen", 2, data.getRaceData().get(WorldData.race[1]), 0, 0, 0);
            world.getEmpires().add(lizards);
            Empire minos = new Empire(102, "Minotaurs", 2, data.getRaceData().get(WorldData.race[1]), 0, 0, 0);
            world.getEmpires().add(minos);
         }

         Empire ghouls = new Empire(103, "Ghouls", 2, data.getRaceData().get(WorldData.race[1]), 0, 0, 0);
         world.getEmpires().add(ghouls);
         Empire dragons = new Empire(104, "Dragons", 2, data.getRaceData().get(WorldData.race[1]), 0, 0, 0);
         world.getEmpires().add(dragons);
      }

      // The empire list was created empty above, so this loop sets up only the neutral empires:
      // empty unit lists, memory maps for levels 0 and 1, the Mysticism religion, no technologies
      // and empty diplomacy lists.
      for (int i = 0; i < world.getEmpires().size(); ++i) {
         world.getEmpires().get(i).setSettlements(new ArrayList<>());
         world.getEmpires().get(i).setArmies(new ArrayList<>());
         world.getEmpires().get(i).setFleets(new ArrayList<>());
         EmpireMemory empireMemory = new EmpireMemory();
         empireMemory.getMemoryMaps().put(0, new HashMap<>());
         empireMemory.getMemoryMaps().put(1, new HashMap<>());
         world.getEmpires().get(i).setMemory(empireMemory);
         world.getEmpires().get(i).setReligion(data.getReligionData().get("Mysticism"));
         EmpireResearch r = new EmpireResearch();
         r.setTechnologies(new ArrayList<>());
         world.getEmpires().get(i).setResearch(r);
         world.getEmpires().get(i).setDiplomacy(new EmpireDiplomacy());
         world.getEmpires().get(i).getDiplomacy().setNonAggressionPacts(new ArrayList<>());
         world.getEmpires().get(i).getDiplomacy().setDiplomaticIssues(new ArrayList<>());
      }

      return world;
   }

   /**
    * Draws random names from the race's list in data until one matches no current empire's name
    * exactly. The list is not changed, so a name can be drawn several times; the loop ends only
    * when an unused name comes up.
    */
   private static String generateEmpireName(World world, Data data, int raceNr) {
      String race = WorldData.race[raceNr];
      List<String> names = data.getEmpireNames().get(race);
      Random rand = new Random();
      String randomName = "";

      // draw names until one is not used by another empire
      while (randomName.equals("")) {
         String name = names.get(rand.nextInt(names.size()));
         boolean uniqueName = true;
         for (Empire e : world.getEmpires()) {
            if (e.getName().equals(name)) {
               uniqueName = false;
            }
         }

         if (uniqueName) {
            randomName = name;
         }
      }

      return randomName;
   }

   /**
    * Combines three behaviours from data.getPersonalities(): one keyed "Race," plus the race name
    * from WorldData.race, one keyed "Religion," plus the empire's religion type, and one picked at
    * random among entries whose key starts with "Personality". Only the third part varies between
    * calls for the same empire.
    */
   public static Personality generateAIPersonality(Data data, Empire empire) {
      Random rand = new Random();
      List<Behavior> personalities = new ArrayList<>();

      for (Map.Entry<?, ?> e : data.getPersonalities().entrySet()) {
         if (((String)e.getKey()).startsWith("Personality")) {
            personalities.add((Behavior)e.getValue());
         }
      }

      Behavior raceBehavior = data.getPersonalities().get("Race," + WorldData.race[empire.getRace().race]);
      Behavior religionBehavior = data.getPersonalities().get("Religion," + empire.getReligion().type);
      Behavior personalityBehavior = personalities.get(rand.nextInt(personalities.size()));
      return new Personality(raceBehavior, religionBehavior, personalityBehavior);
   }

   /**
    * Picks a surface sector for the race 2 town within 10 sectors on each axis of the capital's
    * coordinates, a 21 by 21 block of 441 sectors. Terrain ids 10 and 11 are skipped, and so is
    * any sector too close to a settlement found in the 13 by 13 block around it. Sectors of
    * terrain id 80 are preferred; when there are none, any remaining candidate is chosen.
    */
   private static Sector generateDwarfTownPosition(World world, Sector sector) {
      Map<Sector, Location> world1 = world.getMaps().get(1);
      List<Sector> loc = new ArrayList<>();

      for (int selected = sector.getX() - 10; selected <= sector.getX() + 10; ++selected) {
         for (int i = sector.getY() - 10; i <= sector.getY() + 10; ++i) {
            Location l = world1.get(new Sector(selected, i));
            if (l != null && l.getData().id != 10 && l.getData().id != 11) {
               Sector s = new Sector(selected, i);
               boolean okay = true;

               // reject sectors within sight range of an existing settlement
               for (int i2 = s.getX() - 6; i2 <= s.getX() + 6; ++i2) {
                  for (int i3 = s.getY() - 6; i3 <= s.getY() + 6; ++i3) {
                     Location l3 = world1.get(new Sector(i2, i3));
                     // The nested conditionals choose the distance limit by settlement type: small
                     // town, large town, city, province capital and capital use
                     // SettlementData.sight[0] to sight[4], each plus one, and a settlement of any
                     // other type blocks nothing. If a city's sight were 3, it would block sectors
                     // up to range 4.
                     if (l3 != null && l3.hasSettlement() && (l3.getSettlement().getTypeInt() == SettlementData.typeSmallTown ? MapMethods.calculateRange(s, new Sector(i2, i3)) >= 0 && MapMethods.calculateRange(s, new Sector(i2, i3)) <= SettlementData.sight[0] + 1 : (l3.getSettlement().getTypeInt() == SettlementData.typeLargeTown ? MapMethods.calculateRange(s, new Sector(i2, i3)) >= 0 && MapMethods.calculateRange(s, new Sector(i2, i3)) <= SettlementData.sight[1] + 1 : (l3.getSettlement().getTypeInt() == SettlementData.typeCity ? MapMethods.calculateRange(s, new Sector(i2, i3)) >= 0 && MapMethods.calculateRange(s, new Sector(i2, i3)) <= SettlementData.sight[2] + 1 : (l3.getSettlement().getTypeInt() == SettlementData.typeProvinceCapital ? MapMethods.calculateRange(s, new Sector(i2, i3)) >= 0 && MapMethods.calculateRange(s, new Sector(i2, i3)) <= SettlementData.sight[3] + 1 : l3.getSettlement().getTypeInt() == SettlementData.typeCapital && MapMethods.calculateRange(s, new Sector(i2, i3)) >= 0 && MapMethods.calculateRange(s, new Sector(i2, i3)) <= SettlementData.sight[4] + 1))))) {
                        okay = false;
                     }
                  }
               }

               if (okay) {
                  loc.add(s);
               }
            }
         }
      }

      Random rand = new Random();
      List<Sector> nearHills = new ArrayList<>();

      // Terrain id 80 candidates are collected for preference; the race 2 town location is later
      // given terrain 80 as well.
      for (Sector s : loc) {
         if (world1.get(s).getData().id == 80) {
            nearHills.add(s);
         }
      }

      if (nearHills.size() > 0) {
         return nearHills.get(rand.nextInt(nearHills.size()));
      }

      return loc.get(rand.nextInt(loc.size()));
   }

   /**
    * Takes a random name from the world's pool for the race and removes it from that pool, so
    * later calls cannot return it again. Once the pool is empty every call returns "New town".
    */
   public static String generateSettlementName(World world, int raceNr) {
      String race = WorldData.race[raceNr];
      List<String> names = world.getSettlementNames().get(race);
      String randomName = "";
      Random rand = new Random();
      if (names.size() > 0) {
         randomName = names.get(rand.nextInt(names.size()));
         names.remove(randomName);
      } else {
         randomName = "New town";
      }

      return randomName;
   }

   /**
    * A year is 20 turns: remainders 0 to 4 are Winter, 5 and 6 Spring, 7 to 17 Summer, 18 and 19
    * Autumn. Turn 47 gives 7, Summer; turn 38 gives 18, Autumn.
    */
   public static String getSeason(World world) {
      int turnOfYear = world.getTurn() % 20;
      if (turnOfYear >= 0 && turnOfYear <= 4) {
         return "Winter";
      } else if (turnOfYear != 5 && turnOfYear != 6) {
         return turnOfYear >= 7 && turnOfYear <= 17 ? "Summer" : "Autumn";
      } else {
         return "Spring";
      }
   }

   /**
    * Only AIs whose empire is still active are updated; the others stay in the list untouched.
    */
   public static void prepareAI(World world, Data data) {
      for (AI ai : world.getAiEmpires()) {
         if (ai.getEmpire().isActive()) {
            ai.update(world, data);
         }
      }
   }

   /**
    * Starts an empire's turn. It replaces the report with a new one for the current turn and
    * weather, carries over rankings and known foreign settlements, clears the orders, and records
    * the empire's own settlements, armies and fleets with fresh sightings. Armies of strength 0
    * and fleets with 0 ships are removed here. Finally it stores the turn-start gold, strength,
    * ships, population and loyalty in memory.
    */
   private static void prepareEmpire(Empire empire, World world) {
      TurnReport report = new TurnReport(world.getTurn(), world.getWeather());
      boolean hasReport = empire.hasReport();
      int totalFleetShips = 0;
      if (!hasReport) {
         empire.setReport(report);
      } else {
         TurnReport oldReport = empire.getReport();
         // The old report's ranking value and position become the new report's old ranking, and
         // its research points become the turn-start research.
         report.setOldRankingValue(oldReport.getRankingValue());
         report.setOldRankingPosition(oldReport.getRankingPosition());
         if (oldReport.getEmpireUpdate() != null) {
            empire.getMemory().setTurnStartResearch(oldReport.getEmpireUpdate().getResearchPoints());
         }

         // carry known foreign settlements over from the previous report
         for (MemorySettlement settlement : oldReport.getSettlements()) {
            boolean available = true;
            // Settlements of type SettlementData.typeNames[5] are carried over only while
            // EmpireMethods.controlSettlement confirms them for their owner; other remembered
            // settlements are kept as they are.
            if (settlement.getType().equals(SettlementData.typeNames[5])) {
               available = EmpireMethods.controlSettlement(EmpireMethods.getEmpire(world.getEmpires(), settlement.getEmpireId()), settlement);
            }

            // The empire's own settlements are not carried over; they are added again from live
            // data below.
            if (settlement.getEmpireId() != empire.getId() && available) {
               if (settlement.hasLevelSector()) {
                  report.getSettlements().add(settlement);
               } else {
                  // An entry without level and sector is cloned and given the live settlement's
                  // position, found by owner id and settlement id. If no match is found, the clone
                  // is still added without a position.
                  MemorySettlement clone = (MemorySettlement)settlement.clone();

                  for (Empire e : world.getEmpires()) {
                     if (e.getId() == clone.getEmpireId()) {
                        for (Settlement s : e.getSettlements()) {
                           if (s.getId() == clone.getId()) {
                              clone.setLevelSector(new MemoryLevelSector(s.getLevel(), s.getSector()));
                              break;
                           }
                        }
                        break;
                     }
                  }

                  report.getSettlements().add(clone);
               }
            }
         }
      }

      empire.setReport(report);
      // prepareOrders has already copied these orders into its own lists, so clearing the empire's
      // map does not drop them from this turn.
      if (empire.hasOrders()) {
         empire.getOrders().clear();
      }

      // Every remembered location on both levels loses its newly sighted flag before this turn's
      // sightings are written.
      for (MemoryLocation ml : (Collection<MemoryLocation>)((Map)empire.getMemory().getMemoryMaps().get(0)).values()) {
         ml.setNewlySighted(false);
      }

      for (MemoryLocation ml : (Collection<MemoryLocation>)((Map)empire.getMemory().getMemoryMaps().get(1)).values()) {
         ml.setNewlySighted(false);
      }

      int totalPop;
      if (empire.hasSettlements()) {
         totalPop = 0;

         for (Settlement s : empire.getSettlements()) {
            // Each settlement reveals the area within SettlementData.sight for its type and adds
            // its total population to totalPop.
            prepareEmpireSightings(report, world, empire, SettlementData.sight[s.getTypeInt()], s.getSector(), s.getLevel());
            MemorySettlement settlement = MemoryMethods.convertSettlement(s);
            settlement.setLevelSector(new MemoryLevelSector(s.getLevel(), s.getSector()));
            report.getSettlements().add(settlement);
            totalPop += SettlementMethods.getTotalPopulation(s);
            if (s.getLog() == null) {
               s.setLog(new SettlementLog());
            }

            if (s.hasPopulations()) {
               for (Population p : s.getPopulations()) {
                  // Start population is reset to the current value and loyalty modifiers are
                  // cleared, for every population of every settlement.
                  p.setStartPopulation(p.getPopulation());
                  p.getLoyaltyModifiers().clear();
               }
            }
         }
      } else {
         totalPop = 0;
      }

      int totalStrength;
      if (empire.hasArmies()) {
         List<Army> removeArmies = new ArrayList<>();
         totalStrength = 0;

         // Armies of strength 0 are collected and removed after the loop, because removing them
         // from the list while iterating it would fail.
         for (Army a : empire.getArmies()) {
            if (ArmyMethods.getTotalStrength(a) == 0) {
               removeArmies.add(a);
            } else {
               ArmyMethods.prepareArmy(a);
               prepareEmpireSightings(report, world, empire, a.getSight(), a.getSector(), a.getLevel());
               MemoryArmy army = MemoryMethods.convertArmy(a);
               army.setLevelSector(new MemoryLevelSector(a.getLevel(), a.getSector()));
               report.getArmies().add(army);
               totalStrength += ArmyMethods.getTotalStrength(a);
            }
         }

         for (Army a : removeArmies) {
            empire.getArmies().remove(a);
         }
      } else {
         totalStrength = 0;
      }

      if (empire.hasFleets()) {
         List<Fleet> removeFleets = new ArrayList<>();

         for (Fleet f : empire.getFleets()) {
            // Fleets with no ships are removed the same way. Embarked armies are copied into the
            // fleet's memory entry, but only ships count toward the turn-start total.
            if (FleetMethods.getTotalShips(f) == 0) {
               removeFleets.add(f);
            } else {
               FleetMethods.prepareFleet(f);
               prepareEmpireSightings(report, world, empire, f.getSight(), f.getSector(), f.getLevel());
               MemoryFleet fleet = MemoryMethods.convertFleet(f);
               if (f.hasArmies()) {
                  List<MemoryArmy> embarkedArmies = new ArrayList<>();

                  for (Army a : f.getArmies()) {
                     embarkedArmies.add(MemoryMethods.convertArmy(a));
                  }

                  fleet.setEmbarkedArmies(embarkedArmies);
               }

               fleet.setLevelSector(new MemoryLevelSector(f.getLevel(), f.getSector()));
               report.getFleets().add(fleet);
               totalFleetShips += FleetMethods.getTotalShips(f);
            }
         }

         for (Fleet f : removeFleets) {
            empire.getFleets().remove(f);
         }
      }

      // These totals are taken after empty units were removed, so they cover only the units that
      // remain.
      empire.getMemory().setTurnStartGold(empire.getGold());
      empire.getMemory().setTurnStartMilitaryStrength(totalStrength);
      empire.getMemory().setTurnStartTotalShips(totalFleetShips);
      empire.getMemory().setTurnStartPopulation(totalPop);
      empire.getMemory().setTurnStartLoyalty(EmpireMethods.getTotalLoyalty(empire));
   }

   /**
    * Reveals the visible area like createEmpireSightings, but reads the map for level from the
    * world and also reports what other empires have in each visible sector. Visible means inside
    * the square of half-width sight and passing MapMethods.lineOfSight. Every visible location is
    * stored in the empire's memory, whether occupied or not.
    */
   private static void prepareEmpireSightings(TurnReport report, World world, Empire empire, int sight, Sector originSector, int level) {
      List<Empire> empires = world.getEmpires();
      Map<Sector, Location> world1 = world.getMaps().get(level);

      for (int i = originSector.getX() - sight; i <= originSector.getX() + sight; ++i) {
         for (int i2 = originSector.getY() - sight; i2 <= originSector.getY() + sight; ++i2) {
            if (world1.get(new Sector(i, i2)) != null && MapMethods.lineOfSight(world, empire.getId(), originSector, new Sector(i, i2), level, true)) {
               Location l = world1.get(new Sector(i, i2));
               List<Integer> nationsPresent = l.getPresentNations();
               // Only sectors with present nations or a settlement need the foreign unit and
               // settlement checks.
               if (nationsPresent.size() > 0 || l.hasSettlement()) {
                  // report foreign armies and fleets seen in this sector
                  for (Integer pn : nationsPresent) {
                     // For each other empire listed as present, its armies and fleets in this
                     // sector are converted and added unless the report's list already contains an
                     // equal entry.
                     if (pn.intValue() != empire.getId()) {
                        Empire pempire = EmpireMethods.getEmpire(empires, pn);
                        List<Army> armies = EmpireMethods.locationArmies(new Sector(i, i2), level, pempire);
                        List<Fleet> fleets = EmpireMethods.locationFleets(new Sector(i, i2), level, pempire);

                        for (Army a : armies) {
                           MemoryArmy army = MemoryMethods.convertArmy(a);
                           army.setLevelSector(new MemoryLevelSector(a.getLevel(), a.getSector()));
                           if (!report.getArmies().contains(army)) {
                              report.getArmies().add(army);
                           }
                        }

                        for (Fleet f : fleets) {
                           MemoryFleet fleet = MemoryMethods.convertFleet(f);
                           fleet.setLevelSector(new MemoryLevelSector(f.getLevel(), f.getSector()));
                           if (!report.getFleets().contains(fleet)) {
                              report.getFleets().add(fleet);
                           }
                        }
                     }
                  }

                  // Foreign settlements are matched by owner id and settlement id, so one already
                  // carried over from the old report is not added again.
                  if (l.hasSettlement() && l.getSettlement().getEmpireId() != empire.getId()) {
                     MemorySettlement sett = MemoryMethods.convertSettlement(l.getSettlement());
                     sett.setLevelSector(new MemoryLevelSector(l.getSettlement().getLevel(), l.getSettlement().getSector()));
                     boolean there = false;

                     for (MemorySettlement neighbor : report.getSettlements()) {
                        if (neighbor.getEmpireId() == sett.getEmpireId() && neighbor.getId() == sett.getId()) {
                           there = true;
                        }
                     }

                     if (!there) {
                        report.getSettlements().add(sett);
                     }
                  }
               }

               EmpireMethods.addMapMemory(empire, new Sector(i, i2), MemoryMethods.convertLocation(l), level);
            }
         }
      }
   }

   /**
    * Collects the orders of every empire into lists keyed by order class name. Each order goes to
    * the first list whose class it is an instance of, and orders of other classes are left out.
    * The result always holds all twelve keys, each with a list that may be empty.
    */
   private static Map<String, List<Order>> prepareOrders(World world) {
      Map<String, List<Order>> orderGroups = new HashMap<>();
      List<Order> buildWatchtowerOrders = new ArrayList<>();
      List<Order> disembarkArmyOrders = new ArrayList<>();
      List<Order> embarkArmyOrders = new ArrayList<>();
      List<Order> followArmyOrders = new ArrayList<>();
      List<Order> followFleetOrders = new ArrayList<>();
      List<Order> pillageTerrainOrders = new ArrayList<>();
      List<Order> projectArmyOrders = new ArrayList<>();
      List<Order> reinforceOrders = new ArrayList<>();
      List<Order> religiousSettingsOrders = new ArrayList<>();
      List<Order> sendMessageOrders = new ArrayList<>();
      List<Order> settleSectorOrders = new ArrayList<>();
      List<Order> teleportOrders = new ArrayList<>();

      for (Empire empire : world.getEmpires()) {
         if (empire.hasOrders()) {
            for (List<Order> orders : empire.getOrders().values()) {
               for (Order o : orders) {
                  if (o instanceof OrderBuildWatchtower) {
                     buildWatchtowerOrders.add(o);
                  } else if (o instanceof OrderDisembarkArmy) {
                     disembarkArmyOrders.add(o);
                  } else if (o instanceof OrderEmbarkArmy) {
                     embarkArmyOrders.add(o);
                  } else if (o instanceof OrderFollowArmy) {
                     followArmyOrders.add(o);
                  } else if (o instanceof OrderFollowFleet) {
                     followFleetOrders.add(o);
                  } else if (o instanceof OrderPillageTerrain) {
                     pillageTerrainOrders.add(o);
                  } else if (o instanceof OrderSendMessage) {
                     sendMessageOrders.add(o);
                  } else if (o instanceof OrderSettleSector) {
                     settleSectorOrders.add(o);
                  } else if (o instanceof OrderTeleport) {
                     teleportOrders.add(o);
                  }
               }
            }
         }
      }

      orderGroups.put("OrderBuildWatchtower", buildWatchtowerOrders);
      orderGroups.put("OrderDisembarkArmy", disembarkArmyOrders);
      orderGroups.put("OrderEmbarkArmy", embarkArmyOrders);
      orderGroups.put("OrderFollowArmy", followArmyOrders);
      orderGroups.put("OrderFollowFleet", followFleetOrders);
      orderGroups.put("OrderPillageTerrain", pillageTerrainOrders);
      orderGroups.put("OrderProjectArmy", projectArmyOrders);
      orderGroups.put("OrderReinforce", reinforceOrders);
      orderGroups.put("OrderReligiousSettings", religiousSettingsOrders);
      orderGroups.put("OrderSendMessage", sendMessageOrders);
      orderGroups.put("OrderSettleSector", settleSectorOrders);
      orderGroups.put("OrderTeleport", teleportOrders);
      return orderGroups;
   }

   /**
    * The turn counter rises before orders are grouped, so everything after this call, including
    * getSeason in updateWeather, sees the new turn.
    */
   private static Map<String, List<Order>> prepareWorld(World world, Data data) {
      world.increaseTurn();
      return prepareOrders(world);
   }

   /**
    * Runs one full turn. Neutrals act first, still on the old turn number; then the turn advances,
    * orders are grouped, every AI is marked as not done with its orders and each active empire is
    * prepared. The grouped orders are then carried out as movement, settling, watchtowers, pillage
    * and messages, followed by the weather change, the world update, AI objective updates and the
    * ranking list.
    */
   public static void processWorld(World world, Data data) {
      NeutralAIMethods.processNeutrals(world, data);
      Map<String, List<Order>> orders = prepareWorld(world, data);

      for (AI ai : world.getAiEmpires()) {
         ai.setOrdersComplete(false);
      }

      // Only active empires get a new report and sightings; inactive ones keep their last report.
      for (Empire e : world.getEmpires()) {
         if (e.isActive()) {
            prepareEmpire(e, world);
         }
      }

      // Settle, build and pillage orders run on the world as movement leaves it.
      Movement.movement(world, data, orders, new ArrayList<>(), new ArrayList<>());
      SettlementOrders.settle(world, orders);
      BuildOrders.buildWatchtower(world, orders);
      BuildOrders.pillageTerrain(world, orders);
      DiplomacyOrders.sendMessage(world, orders);
      updateWeather(world);
      WorldUpdate.update(world, data);
      ObjectiveMethods.updateObjectives(world.getAiEmpires());
      WorldUpdate.createTopList(world);
   }

   /**
    * Changes the world's weather with probability 0.5 per call. Values 0 and 9 move to 8 or 4 with
    * equal chance. Any other value steps forward along 1, 3, 4, 5, 7, 8, 1 with probability 0.45,
    * back along 1, 8, 7, 5, 4, 3, 1 with probability 0.45, or with probability 0.1 jumps to 9 in
    * Winter, 0 in Summer and either of them in other seasons.
    */
   private static void updateWeather(World world) {
      int weather = world.getWeather();
      double rand = Math.random();
      double rand2 = Math.random();
      if (0.5D < rand2) {
         if (weather != 9 && weather != 0) {
            // Example: weather 8 with rand2 0.7 becomes 1 when rand is 0.6, 7 when rand is 0.3,
            // and 9 in Winter when rand is 0.95. A value not in the lists, such as 2 or 6, falls
            // to the last branch: 3 going forward, 8 going back.
            if (!(rand < 0.45D)) {
               if (rand < 0.9D) {
                  if (weather == 3) {
                     weather = 4;
                  } else if (weather == 4) {
                     weather = 5;
                  } else if (weather == 5) {
                     weather = 7;
                  } else if (weather == 7) {
                     weather = 8;
                  } else if (weather == 8) {
                     weather = 1;
                  } else {
                     weather = 3;
                  }
               } else if (getSeason(world).equals("Winter")) {
                  weather = 9;
               } else if (getSeason(world).equals("Summer")) {
                  weather = 0;
               } else if (Math.random() < 0.5D) {
                  weather = 9;
               } else {
                  weather = 0;
               }
            } else {
               if (weather == 3) {
                  weather = 1;
               } else if (weather == 4) {
                  weather = 3;
               } else if (weather == 5) {
                  weather = 4;
               } else if (weather == 7) {
                  weather = 5;
               } else if (weather == 8) {
                  weather = 7;
               } else {
                  weather = 8;
               }
            }
         } else if (rand < 0.5D) {
            weather = 8;
         } else {
            weather = 4;
         }
      }

      world.setWeather(weather);
   }

   /**
    * Direction numbers run clockwise from 1 North to 8 Northwest, as in weatherDirection; the
    * result is the opposite compass point with its two neighbours. Direction 3, East, gives
    * Northwest, West and Southwest. Any value other than 1 to 7 returns the text for 8.
    */
   public static String weatherAgainstDirection(int direction) {
      if (direction == 1) {
         return "Southwest, South and Southeast";
      } else if (direction == 2) {
         return "West, Southwest and South";
      } else if (direction == 3) {
         return "Northwest, West and Southwest";
      } else if (direction == 4) {
         return "West, North West and North";
      } else if (direction == 5) {
         return "Northwest, North and Northeast";
      } else if (direction == 6) {
         return "North, Northeast and East";
      } else {
         return direction == 7 ? "Northeast, East and Southeast" : "East, South East and South";
      }
   }

   /**
    * Maps 1 to 8 clockwise from North to Northwest; any other value, such as 0 or 9, also returns
    * Northwest.
    */
   public static String weatherDirection(int direction) {
      if (direction == 1) {
         return "North";
      } else if (direction == 2) {
         return "Northeast";
      } else if (direction == 3) {
         return "East";
      } else if (direction == 4) {
         return "Southeast";
      } else if (direction == 5) {
         return "South";
      } else if (direction == 6) {
         return "Southwest";
      } else {
         return direction == 7 ? "West" : "Northwest";
      }
   }

   /**
    * Returns the point opposite weatherDirection for the same number, so 2, Northeast there, gives
    * Southwest here; any value other than 1 to 7 gives Southeast.
    */
   public static String weatherOriginDirection(int direction) {
      if (direction == 1) {
         return "South";
      } else if (direction == 2) {
         return "Southwest";
      } else if (direction == 3) {
         return "West";
      } else if (direction == 4) {
         return "Northwest";
      } else if (direction == 5) {
         return "North";
      } else if (direction == 6) {
         return "Northeast";
      } else {
         return direction == 7 ? "East" : "Southeast";
      }
   }
}
