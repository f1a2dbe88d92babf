/*
 * Per-settlement AI routines that read one settlement's state, the owning AI's advisors and the
 * world, and turn what they find into Request objects on ai.getRequests() or Task objects on
 * ai.getTasks(). Some routines also act at once, demolishing buildings, giving a garrison army a
 * project or renaming it. Construction choices share the SettlementAI issued-building-task flag:
 * each routine that queues a building task sets it, and considerBuildingConstruction and several
 * food branches refuse to add another while it is set. The flag is never cleared here, so
 * whichever routine runs first in a turn can block building tasks from the others.
 * getBuildingTypes, wantedBuildingType and the private map scans feed these decisions.
 */
package com.norlevio.king.empires.ai.settlement;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Request;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.ai.advisors.MilitaryMethods;
import com.norlevio.king.empires.ai.objective.Objective;
import com.norlevio.king.empires.ai.objective.ObjectiveConquest;
import com.norlevio.king.empires.ai.objective.ObjectiveGarrison;
import com.norlevio.king.empires.ai.objective.ObjectiveMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveSettle;
import com.norlevio.king.empires.process.construction.BuildData;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Project;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.rising.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no state of its own; everything it reads or changes lives on the
 * AI, the SettlementAI and the world objects passed in.
 */
public class SettlementAIMethods {

	//
	// Checks if settlement has corresponding capture objective.
	private static boolean capturedByObjectiveConquest(AI ai, SettlementAI settlementAI) {
		// Scans every objective; only conquest objectives count, and the first of their armies
		// standing on the settlement's sector and level ends the search with true.
		for (Objective obj : ai.getObjectives()) {
			if (obj instanceof ObjectiveConquest) {
				for (Army a : obj.getArmies()) {
					if (a.getSector().equals(settlementAI.getSettlement().getSector())
							&& a.getLevel() == settlementAI.getSettlement().getLevel()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	//
	// Considers if the settlement is under blockade.
	public static void considerBlockade(World world, AI ai, SettlementAI settlementAI) {
		// The result is a count of enemy ships; zero or less means no blockade, so no request is
		// made and only a log line is written.
		int wantedBlockade = SettlementMethods.getEnemyBlockadeShips(world, ai.getEmpire(), settlementAI.getSettlement());
		if (wantedBlockade > 0) {
			LogWriter.outputAI(ai.getEmpire(), String.format("<i>--> Calculating enemy blockade efficiency:</i>"));
			double blockadeEfficiency = SettlementMethods.calculateBlockadeEfficiency(world, settlementAI.getSettlement(), wantedBlockade);
			// Capped at 1.0 so the logged percentage never exceeds 100; the efficiency only feeds
			// the log and does not change the request below.
			blockadeEfficiency = blockadeEfficiency > 1.0 ? 1.0 : blockadeEfficiency;
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Enemy ships: %d, full blockade requirement: %d, blockade efficiency: %d%%",
																								 wantedBlockade,
																								 SettlementMethods.calculateBlockadeRequirement(world, settlementAI.getSettlement()),
																								 (int)(blockadeEfficiency * 100.0)));
			// One request per blockaded settlement; cities raise the priority to 20, capitals and
			// province capitals to 30, and any other type keeps the priority it was built with.
			Request request = new Request(18, 10);
			request.setSenderId(settlementAI.getSettlement().getUniqueId());
			request.setTargetSector(settlementAI.getSettlement().getSector());
			request.setTargetLevel(settlementAI.getSettlement().getLevel());
			if (settlementAI.getSettlement().getTypeInt() == SettlementData.typeCity) {
				request.setPriority(20);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement %s (%d) is under a naval blockade and send a medium priority request to lift the blockade.",
																		 settlementAI.getSettlement().getName(), 
																		 settlementAI.getSettlement().getUniqueId()));
			}
			else if (settlementAI.getSettlement().getTypeInt() == SettlementData.typeProvinceCapital || settlementAI.getSettlement().getTypeInt() == SettlementData.typeCapital) {
				request.setPriority(30);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement %s (%d) is under a naval blockade and send a high priority request to lift the blockade.",
																		 settlementAI.getSettlement().getName(), 
																		 settlementAI.getSettlement().getUniqueId()));
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement %s (%d) is under a naval blockade and send a low priority request to lift the blockade.",
																		 settlementAI.getSettlement().getName(), 
																		 settlementAI.getSettlement().getUniqueId()));
			}

			// The request is added on every call while the blockade lasts; nothing here checks
			// whether an earlier request for the same settlement is still pending.
			ai.getRequests().add(request);
		}
		else {
			LogWriter.outputAI(ai.getEmpire(), String.format("--> No enemy blockade threated the settlement."));
		}
	}

	//
	// Considers if the settlement should start constructing a building.
	public static void considerBuildingConstruction(World world, AI ai, SettlementAI settlementAI, Data data) {
		// Checks run in a fixed order: a non-empty queue, an already issued task or lack of gold
		// each end the call with only a log line; otherwise a free slot leads to a new building
		// and a full settlement leads to demolishing and replacing a weaker one.
		LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement has %d/%d buildings.",
																			SettlementMethods.getNumberBuildings(settlementAI.getSettlement()),
																			SettlementMethods.getMaxBuildings(settlementAI.getSettlement())));
		if (settlementAI.getSettlement().getBuildingQueue().size() > 0) {
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement is already constructing a building."));
		}
		else if (settlementAI.getIssuedBuildingTask()) {
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement has already received a task to construct a building."));
		}
		else if (ai.getFinancialAdvisor().getGold() <= 0 && world.getTurn() > 5) {
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement can't afford to construct a new building."));
		}
		else if (SettlementMethods.getMaxBuildings(settlementAI.getSettlement()) > SettlementMethods.getNumberBuildings(settlementAI.getSettlement())) {
			// Add new buildings
			Task task = null;
			// A fixed priority chain: the first missing building wins, so at most one task is
			// issued per call, and the issued-task flag is set with it.
			if (!SettlementMethods.hasGranary(settlementAI.getSettlement())) {
				task = new Task(119, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Granary"));
			}
			else if (!SettlementMethods.hasCourthouse(settlementAI.getSettlement())) {
				task = new Task(118, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Courthouse"));
			}
			else if (!SettlementMethods.hasWalls(settlementAI.getSettlement())) {
				task = new Task(111, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Wall"));
			}
			else if (settlementAI.isMilitaryCapacity() 
			 && !SettlementMethods.hasBarracks(settlementAI.getSettlement())
			 && EmpireMethods.findTechnology(ai.getEmpire(), "MO01")) {
				task = new Task(114, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Barracks"));
			}
			else if (settlementAI.isMilitaryCapacity() 
			 && MapMethods.isCoastal(world.getMaps().get(settlementAI.getSettlement().getLevel()), settlementAI.getSettlement().getSector())
			 && !SettlementMethods.hasShipyards(settlementAI.getSettlement())
			 && EmpireMethods.findTechnology(ai.getEmpire(), "SB01")) {
				task = new Task(126, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Shipyards"));
			}
			else if (settlementAI.isMilitaryCapacity() 
			 && !SettlementMethods.hasRecruits(settlementAI.getSettlement())
			 && EmpireMethods.findTechnology(ai.getEmpire(), "MO01")
			 && MilitaryMethods.hasObjectiveArmyReserve(ai, settlementAI.getSettlement().getSector(), settlementAI.getSettlement().getLevel())) {
				task = new Task(114, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Recruitment center"));
			}
			else if (settlementAI.isMilitaryCapacity() 
			 && !SettlementMethods.hasMilitaryAcademy(settlementAI.getSettlement())
			 && EmpireMethods.findTechnology(ai.getEmpire(), "MD01")
			 && EmpireMethods.findTechnology(ai.getEmpire(), "SP01")
			 && EmpireMethods.findTechnology(ai.getEmpire(), "AR01")
			 && MilitaryMethods.hasObjectiveArmyReserve(ai, settlementAI.getSettlement().getSector(), settlementAI.getSettlement().getLevel())) {
				task = new Task(114, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Military academy"));
			}
			else if (settlementAI.getSettlement().getTypeInt()+1 > SettlementMethods.getNumberCourthouses(settlementAI.getSettlement())
			      && settlementAI.getSettlement().getCorruption().getCorruptionLevel() >= 5) {
				task = new Task(118, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Corruption is high: %d, and settlement only have %d courthouses.",
																					settlementAI.getSettlement().getCorruption().getCorruptionLevel(),
																					SettlementMethods.getNumberCourthouses(settlementAI.getSettlement())));
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Courthouse"));
			}
			else {
				// wantedBuildingType can return -1 or another code not listed here; then no task
				// is issued and the flag stays false, so a later routine in the same turn may
				// still issue one.
				int type = wantedBuildingType(world, data, ai.getEmpire(), settlementAI);
				if (type == 10) {
					task = new Task(112, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Economy building"));
				}
				else if (type == 20) {
					task = new Task(113, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Research building"));
				}
				else if (type == 50) {
					task = new Task(111, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Military building"));
				}
				else if (type == 30) {
					task = new Task(114, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Production building"));
				}
				else if (type == 80) {
					task = new Task(115, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Population building"));
				}
			}
		}
		// Upgrade or demolish buildings
		else if (SettlementMethods.getMaxBuildings(settlementAI.getSettlement()) <= SettlementMethods.getNumberBuildings(settlementAI.getSettlement())) {
			// Candidate buildings the empire could build here now, sorted by name; a replacement
			// is chosen from this list.
			List<BuildingData> buildingList = getBuildingTypes(ai.getEmpire(), settlementAI.getSettlement());

			// Identify lowest buildings
			Building lowestFoodStorage = null;
			Building lowestETax = null;
			Building lowestPopulationGrowth = null;
			Building lowestShipyard = null;
			Building lowestITax = null;
			Building lowestWall = null;
			Building lowestCorruption = null;
			Building lowestBarracks = null;

			// A building falls into the first category whose test it passes, so a type 30 building
			// counts as barracks before shipyard, and type 30 or 60 buildings without the expected
			// ability key are ignored.
			for (Building b : settlementAI.getSettlement().getBuildings()) {
				if (b.getData().type == 60 && b.getData().abilities.containsKey("FoodStorage")) {
					if (lowestFoodStorage == null || b.getData().abilities.get("FoodStorage") < lowestFoodStorage.getData().abilities.get("FoodStorage")) {
						lowestFoodStorage = b;
					}
				}
				else if (b.getData().type == 70 && b.getData().abilities.containsKey("Corruption")) {
					if (lowestCorruption == null || b.getData().abilities.get("Corruption") > lowestCorruption.getData().abilities.get("Corruption")) {
						lowestCorruption = b;
					}
				}
				else if (b.getData().type == 10) {
					if (lowestETax == null || b.getData().abilities.get("Taxes") < lowestETax.getData().abilities.get("Taxes")) {
						lowestETax = b;
					}
				}
				else if (b.getData().type == 20) {
					if (lowestITax == null || b.getData().abilities.get("Research") < lowestITax.getData().abilities.get("Research")) {
						lowestITax = b;
					}
				}
				else if (b.getData().type == 50) {
					if (lowestWall == null || b.getData().abilities.get("Wall") < lowestWall.getData().abilities.get("Wall")) {
						lowestWall = b;
					}
				}
				else if (b.getData().type == 30 && b.getData().abilities.containsKey("Barracks")) {
					if (lowestBarracks == null || b.getData().abilities.get("Barracks") < lowestBarracks.getData().abilities.get("Barracks")) {
						lowestBarracks = b;
					}
				}
				else if (b.getData().type == 30 && b.getData().abilities.containsKey("Shipyard")) {
					if (lowestShipyard == null || b.getData().abilities.get("Shipyard") < lowestShipyard.getData().abilities.get("Shipyard")) {
						lowestShipyard = b;
					}
				}
				else if (b.getData().type == 80) {
					if (lowestPopulationGrowth == null || b.getData().abilities.get("PopulationGrowth") < lowestPopulationGrowth.getData().abilities.get("PopulationGrowth")) {
						lowestPopulationGrowth = b;
					}
				}
			}

			// Demolishing
			if (lowestFoodStorage != null && !settlementAI.getIssuedBuildingTask()) {
				for (BuildingData b : buildingList) {
					// The first candidate in name order with a larger value triggers the swap; the
					// loop breaks so only one copy is removed.
					if (b.abilities.containsKey("FoodStorage") && b.abilities.get("FoodStorage") > lowestFoodStorage.getData().abilities.get("FoodStorage")) {
						lowestFoodStorage.decreaseNumber();
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", lowestFoodStorage.getData().name));
						if (lowestFoodStorage.getNumber() == 0) {
							settlementAI.getSettlement().getBuildings().remove(lowestFoodStorage);
						}
						Task task = new Task(119, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Granary building"));
						break;
					}
				}
			}
			// Reached only when the food storage step did not issue a task; the same guard repeats
			// for each category below.
			if (lowestCorruption != null && !settlementAI.getIssuedBuildingTask()) {
				for (BuildingData b : buildingList) {
					// The candidate must also be type 70 and have a strictly smaller Corruption
					// value than the building being replaced.
					if (b.abilities.containsKey("Corruption") && b.type == 70 && b.abilities.get("Corruption") < lowestCorruption.getData().abilities.get("Corruption")) {
						lowestCorruption.decreaseNumber();
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", lowestCorruption.getData().name));
						if (lowestCorruption.getNumber() == 0) {
							settlementAI.getSettlement().getBuildings().remove(lowestCorruption);
						}
						Task task = new Task(118, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Courthouse building"));
						break;
					}
				}
			}
			if (lowestETax != null && !settlementAI.getIssuedBuildingTask()) {
				for (BuildingData b : buildingList) {
					// Candidates are matched by type alone, and a strictly larger Taxes value than
					// the weakest economy building is required.
					if (b.type == 10 && b.abilities.get("Taxes") > lowestETax.getData().abilities.get("Taxes")) {
						lowestETax.decreaseNumber();
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", lowestETax.getData().name));
						if (lowestETax.getNumber() == 0) {
							settlementAI.getSettlement().getBuildings().remove(lowestETax);
						}
						Task task = new Task(112, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Economy building"));
						break;
					}
				}
			}
			if (lowestITax != null && !settlementAI.getIssuedBuildingTask()) {
				for (BuildingData b : buildingList) {
					// Same pattern for research buildings: a strictly larger Research value
					// replaces the weakest one.
					if (b.type == 20 && b.abilities.get("Research") > lowestITax.getData().abilities.get("Research")) {
						lowestITax.decreaseNumber();
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", lowestITax.getData().name));
						if (lowestITax.getNumber() == 0) {
							settlementAI.getSettlement().getBuildings().remove(lowestITax);
						}
						Task task = new Task(113, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Research building"));
						break;
					}
				}
			}
			if (lowestWall != null && !settlementAI.getIssuedBuildingTask()) {
				for (BuildingData b : buildingList) {
					// A stronger wall candidate replaces the weakest wall; an equal value is not
					// enough because the comparison is strict.
					if (b.type == 50 && b.abilities.get("Wall") > lowestWall.getData().abilities.get("Wall")) {
						lowestWall.decreaseNumber();
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", lowestWall.getData().name));
						if (lowestWall.getNumber() == 0) {
							settlementAI.getSettlement().getBuildings().remove(lowestWall);
						}
						Task task = new Task(111, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Military building"));
						break;
					}
				}
			}
			if (lowestBarracks != null && !settlementAI.getIssuedBuildingTask()) {
				for (BuildingData b : buildingList) {
					// The candidate needs the Barracks key as well as type 30, so shipyard data is
					// never taken as a barracks upgrade.
					if (b.type == 30 && b.abilities.containsKey("Barracks") && b.abilities.get("Barracks") > lowestBarracks.getData().abilities.get("Barracks")) {
						lowestBarracks.decreaseNumber();
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", lowestBarracks.getData().name));
						if (lowestBarracks.getNumber() == 0) {
							settlementAI.getSettlement().getBuildings().remove(lowestBarracks);
						}
						Task task = new Task(114, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Production building"));
						break;
					}
				}
			}
			if (lowestShipyard != null && !settlementAI.getIssuedBuildingTask()) {
				for (BuildingData b : buildingList) {
					// Shipyards are checked after barracks, so a settlement with both can only
					// replace its shipyard when no barracks upgrade exists.
					if (b.type == 30 && b.abilities.containsKey("Shipyard") && b.abilities.get("Shipyard") > lowestShipyard.getData().abilities.get("Shipyard")) {
						lowestShipyard.decreaseNumber();
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", lowestShipyard.getData().name));
						if (lowestShipyard.getNumber() == 0) {
							settlementAI.getSettlement().getBuildings().remove(lowestShipyard);
						}
						Task task = new Task(126, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Naval production building"));
						break;
					}
				}
			}
			if (lowestPopulationGrowth != null && !settlementAI.getIssuedBuildingTask()) {
				for (BuildingData b : buildingList) {
					// Population buildings come last in the order, after every other category has
					// had its chance to use the single demolition.
					if (b.type == 80 && b.abilities.get("PopulationGrowth") > lowestPopulationGrowth.getData().abilities.get("PopulationGrowth")) {
						lowestPopulationGrowth.decreaseNumber();
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement AI decide to demolish old building type: %s.", lowestPopulationGrowth.getData().name));
						if (lowestPopulationGrowth.getNumber() == 0) {
							settlementAI.getSettlement().getBuildings().remove(lowestPopulationGrowth);
						}
						Task task = new Task(115, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issues task to build: Population building"));
						break;
					}
				}
			}
		}
	}

	//
	// Considers food situation in the settlement.
	public static void considerFoodSituation(World world, AI ai, SettlementAI settlementAI, Data data) {
		// Branches by food per population: at least 2.0 with a positive balance, winter, at least
		// the governor's good threshold, at least the poor threshold, and otherwise the worst
		// case; only the first matching branch runs.
		if (settlementAI.getSettlement().getLog().getFoodPerPop() >= 2.0 && ai.getFinancialAdvisor().getBalance() > 0) {
			// Request more population if no settlers are already on route
			if (!hasSettlersOnRoute(ai, settlementAI.getSettlement())) {
				// A capital asks for settlers only while its population is at most its minimum
				// size less 2500; with a minimum of 10000 it asks up to 7500. A capital above that
				// is then tested by its type number in the following branches.
				if (settlementAI.getSettlement().getTypeInt() == SettlementData.typeCapital
				 && SettlementMethods.getTotalPopulation(settlementAI.getSettlement()) <= ai.getPersonality().getValueMinCapSize() - 2500) {
					// Request for more population
					Request request = new Request(3, 10);
					request.setSenderId(settlementAI.getSettlement().getUniqueId());
					request.setTargetSector(settlementAI.getSettlement().getSector());
					request.setTargetLevel(settlementAI.getSettlement().getLevel());
					ai.getRequests().add(request);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issue request for more settlers (priority value: %s)", request.getPriority()));
					return;
				}
				else if (settlementAI.getSettlement().getTypeInt() >= 2) {
					// Request for more population
					Request request = new Request(3, 10);
					request.setSenderId(settlementAI.getSettlement().getUniqueId());
					request.setTargetSector(settlementAI.getSettlement().getSector());
					request.setTargetLevel(settlementAI.getSettlement().getLevel());
					ai.getRequests().add(request);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issue request for more settlers (priority value: %s)", request.getPriority()));
					return;
				}
				else if (settlementAI.getSettlement().getTypeInt() != SettlementData.typeCapital) {
					// Request for more population, with a higher priority for coastal settlements
					Request request = new Request(3, 20);
					if (MapMethods.isCoastal(world.getMaps().get(settlementAI.getSettlement().getLevel()), settlementAI.getSettlement().getSector())) {
						request.setPriority(30);
					}
					request.setSenderId(settlementAI.getSettlement().getUniqueId());
					request.setTargetSector(settlementAI.getSettlement().getSector());
					request.setTargetLevel(settlementAI.getSettlement().getLevel());
					ai.getRequests().add(request);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement issue request for more settlers (priority value: %s)", request.getPriority()));
					return;
				}
			}

			// Grow forests where race 3 is the majority of the population
			if (ai.getEmpire().getRace().race == WorldData.RACE_ELF) {
				// Race 3 must be more than half the population; for example 600 of 1000 gives 0.6
				// and passes, while exactly 500 of 1000 does not.
				if (((double)SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double)SettlementMethods.getTotalPopulation(settlementAI.getSettlement())) > 0.5) {
					if (settlementAI.getSettlement().getTerrainProject() == null) {
						// Create a task to grow more forests
						if (growForestPossible(world, settlementAI.getSettlement()) != null) {
							Task task = new Task(101, null, null, settlementAI);
							task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
							ai.getTasks().add(task);
						}
					}
				}
			}
		}
		else if (WorldMethods.getSeason(world).equals("Winter") && ai.getFinancialAdvisor().getBalance() <= 0) {
			// Do nothing during winter
		}
		else if (WorldMethods.getSeason(world).equals("Winter") && ai.getFinancialAdvisor().getBalance() > 0) {
			// Grow forests where race 3 is the majority of the population
			if (ai.getEmpire().getRace().race == WorldData.RACE_ELF) {
				if (((double)SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double)SettlementMethods.getTotalPopulation(settlementAI.getSettlement())) > 0.5) {
					if (settlementAI.getSettlement().getTerrainProject() == null) {
						// Create a task to grow more forests
						if (growForestPossible(world, settlementAI.getSettlement()) != null) {
							Task task = new Task(101, null, null, settlementAI);
							task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
							ai.getTasks().add(task);
						}
					}
				}
			}
		}
		else if (settlementAI.getSettlement().getLog().getFoodPerPop() >= settlementAI.getGovernor().goodFoodSituation
				  && ai.getFinancialAdvisor().getBalance() > 0) {
			// Grow forests where race 3 is the majority of the population
			if (ai.getEmpire().getRace().race == WorldData.RACE_ELF) {
				if (((double)SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double)SettlementMethods.getTotalPopulation(settlementAI.getSettlement())) > 0.5) {
					if (settlementAI.getSettlement().getTerrainProject() == null) {
						// Create a task to grow more forests
						if (growForestPossible(world, settlementAI.getSettlement()) != null) {
							Task task = new Task(101, null, null, settlementAI);
							task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
							ai.getTasks().add(task);
							return;
						}
					}
				}
			}

			// Improve terrain if possible
			int hasTerrainImprovement = -1;
			if (settlementAI.getSettlement().getTerrainProject() == null) {
				hasTerrainImprovement = improveTerrainPossible(world, ai.getEmpire(), settlementAI.getSettlement());
			}
			if (hasTerrainImprovement > 0) {
				Task task = new Task(100, null, null, settlementAI);
				task.setAllowedCost(hasTerrainImprovement);
				ai.getTasks().add(task);
			}
		}
		else if (settlementAI.getSettlement().getLog().getFoodPerPop() >= settlementAI.getGovernor().poorFoodSituation) {
			// Check if forests can be grown
			boolean hasGrowForest = false;
			if (ai.getEmpire().getRace().race == WorldData.RACE_ELF) {
				if (((double)SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double)SettlementMethods.getTotalPopulation(settlementAI.getSettlement())) > 0.5) {
					if (settlementAI.getSettlement().getTerrainProject() == null) {
						if (growForestPossible(world, settlementAI.getSettlement()) != null) {
							hasGrowForest = true;
						}
					}
				}	
			}

			// Improve terrain if possible
			int hasTerrainImprovement = -1;
			if (settlementAI.getSettlement().getTerrainProject() == null && !hasGrowForest) {
				hasTerrainImprovement = improveTerrainPossible(world, ai.getEmpire(), settlementAI.getSettlement());
			}

			// Runs whenever this branch is reached, so one population building is demolished
			// regardless of which task follows.
			removePopulationBuilding(data, ai.getEmpire(), settlementAI);
			if (hasGrowForest) {
				Task task = new Task(101, null, null, settlementAI);
				task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
				ai.getTasks().add(task);
			}
			else if (hasTerrainImprovement > 0) {
				Task task = new Task(100, null, null, settlementAI);
				task.setAllowedCost(hasTerrainImprovement);
				ai.getTasks().add(task);
			}
			else {
				// Issue a request for a food technology
				Request request = new Request(2, 10);
				request.setTechType("Food");
				ai.getRequests().add(request);
				// Assign a building construction task
				if (settlementAI.getSettlement().getBuildingQueue().size() == 0 
				 && SettlementMethods.getMaxBuildings(settlementAI.getSettlement()) > SettlementMethods.getNumberBuildings(settlementAI.getSettlement())
				 && !settlementAI.getIssuedBuildingTask()) {
					Task task = new Task(110, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
				}
			}
		}
		else {
			// Check if forests can be grown
			boolean hasGrowForest = false;
			if (ai.getEmpire().getRace().race == WorldData.RACE_ELF) {
				if (((double)SettlementMethods.getRacePopulation(settlementAI.getSettlement(), 3) / (double)SettlementMethods.getTotalPopulation(settlementAI.getSettlement())) > 0.5) {
					if (settlementAI.getSettlement().getTerrainProject() == null) {
						if (growForestPossible(world, settlementAI.getSettlement()) != null) {
							hasGrowForest = true;
						}
					}
				}	
			}

			// Improve terrain if possible
			int hasTerrainImprovement = -1;
			if (settlementAI.getSettlement().getTerrainProject() == null && !hasGrowForest) {
				hasTerrainImprovement = improveTerrainPossible(world, ai.getEmpire(), settlementAI.getSettlement());
			}

			removePopulationBuilding(data, ai.getEmpire(), settlementAI);

			if (hasTerrainImprovement > 0 || hasGrowForest) {
				if (hasGrowForest) {
					Task task = new Task(101, null, null, settlementAI);
					task.setTargetSector(growForestPossible(world, settlementAI.getSettlement()));
					ai.getTasks().add(task);
				}
				if (hasTerrainImprovement > 0 && !hasGrowForest) {
					Task task = new Task(100, null, null, settlementAI);
					task.setAllowedCost(hasTerrainImprovement);
					ai.getTasks().add(task);
				}

				// Assign a building task unless the queued building is of type 60
				if (SettlementMethods.getMaxBuildings(settlementAI.getSettlement()) > SettlementMethods.getNumberBuildings(settlementAI.getSettlement())
				 && !settlementAI.getIssuedBuildingTask()) {
					if (settlementAI.getSettlement().getBuildingQueue().size() > 0) {
						// The queued item's building data is found by name among buildings for all
						// races or the empire's race.
						ProductionItem item = settlementAI.getSettlement().getBuildingQueue().get(0);
						BuildingData bd = null;
						for (BuildingData candidate : data.getBuildingData().values()) {
							if ((candidate.race == WorldData.RACE_ALL || candidate.race == ai.getEmpire().getRace().race)
							 && candidate.name.equals(item.getType())) {
								bd = candidate;
								break;
							}
						}
						if (bd.type != 60) {
							Task task = new Task(110, null, null, settlementAI);
							ai.getTasks().add(task);
							settlementAI.setIssuedBuildingTask(true);
						}
					}
					else {
						Task task = new Task(110, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
					}
				}
			}
			else {
				// Issue a request for a food technology
				Request request = new Request(2, 30);
				request.setTechType("Food");
				ai.getRequests().add(request);

				// Unlike the other slot checks this one uses >=, so the task is issued even when
				// every slot is filled.
				if (SettlementMethods.getMaxBuildings(settlementAI.getSettlement()) >= SettlementMethods.getNumberBuildings(settlementAI.getSettlement())
			     && !settlementAI.getIssuedBuildingTask()) {
					Task task = new Task(190, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
				}

				// Construct other buildings
				if (!settlementAI.getIssuedBuildingTask()) {
					if (settlementAI.getSettlement().getBuildingQueue().size() > 0) {
						BuildingData bd = null;
						for (BuildingData candidate : data.getBuildingData().values()) {
							if ((candidate.race == WorldData.RACE_ALL || candidate.race == ai.getEmpire().getRace().race)
							 && candidate.name.equals(settlementAI.getSettlement().getBuildingQueue().get(0).getType())) {
								bd = candidate;
								break;
							}
						}
						if (bd.type != 60) {
							Task task = new Task(110, null, null, settlementAI);
							ai.getTasks().add(task);
							settlementAI.setIssuedBuildingTask(true);
						}
					}
					else {
						Task task = new Task(110, null, null, settlementAI);
						ai.getTasks().add(task);
						settlementAI.setIssuedBuildingTask(true);
					}
				}
			}
		}
	}

	//
	// Considers if settlement has a garrison defending it.
	public static void considerGarrison(AI ai, SettlementAI settlementAI) {
		// Three cases in order: no garrison asks at priority 30, a garrison with too few companies
		// asks at 20, and otherwise an upgrade request may follow; each is suppressed while a
		// garrison is on route or a conquest army stands on the settlement.
		if (settlementAI.getGarrison() == null 
		 && !hasGarrisonOnRoute(ai, settlementAI.getSettlement())
		 && !capturedByObjectiveConquest(ai, settlementAI)) {
			Request request = new Request(1, 30);
			request.setSenderId(settlementAI.getSettlement().getUniqueId());
			request.setTargetSector(settlementAI.getSettlement().getSector());
			request.setTargetLevel(settlementAI.getSettlement().getLevel());
			ai.getRequests().add(request);
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement %s (%d) has no garrison and send a high priority request for a garrison army.",
																		 settlementAI.getSettlement().getName(), 
																		 settlementAI.getSettlement().getUniqueId()));
		}
		else if (settlementAI.getGarrison() != null
		      && settlementAI.getGarrison().getCompanies().size() < SettlementAIMethods.wantedGarrisonCompanies(ai, settlementAI) 
		      && !hasGarrisonOnRoute(ai, settlementAI.getSettlement())
		      && !capturedByObjectiveConquest(ai, settlementAI)) {
			Request request = new Request(1, 20);
			request.setSenderId(settlementAI.getSettlement().getUniqueId());
			request.setTargetSector(settlementAI.getSettlement().getSector());
			request.setTargetLevel(settlementAI.getSettlement().getLevel());
			ai.getRequests().add(request);
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement %s (%d) has a garrison that has less than wanted number of companies and send a medium priority request for a garrison army.",
																		 settlementAI.getSettlement().getName(), 
																		 settlementAI.getSettlement().getUniqueId()));
		}
		else if (ai.getMilitaryAdvisor().getMelee_GarrisonId() > -1 
		      && !hasGarrisonOnRoute(ai, settlementAI.getSettlement())
		      && !capturedByObjectiveConquest(ai, settlementAI)) {
			// Check if we have some companies that can be upgraded
			boolean hasMilitiaGarrison = false;
			boolean hasBetterGarrison = false;
			int companyId = -1;
			// Companies with design id -1 count as militia; any other design with an id below the
			// advisor's garrison id counts as upgradeable, and companyId keeps the last one found.
			for (Company c : settlementAI.getGarrison().getCompanies()) {
				if (c.getData().id == -1) {
					hasMilitiaGarrison = true;
				}
				else if (c.getData().id < ai.getMilitaryAdvisor().getMelee_GarrisonId()) {
					hasBetterGarrison = true;
					companyId = c.getData().id;
				}
			}
			// Militia takes precedence: the low priority 10 request is sent and the upgrade
			// request at priority 5 is skipped.
			if (hasMilitiaGarrison) {
				Request request = new Request(1, 10);
				request.setSenderId(settlementAI.getSettlement().getUniqueId());
				request.setTargetSector(settlementAI.getSettlement().getSector());
				request.setTargetLevel(settlementAI.getSettlement().getLevel());
				ai.getRequests().add(request);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement %s (%d) has at least one Militia in its garrison and send a low priority request for a better garrison army.",
																		 settlementAI.getSettlement().getName(), 
																		 settlementAI.getSettlement().getUniqueId()));
			}
			else if (hasBetterGarrison) {
				Request request = new Request(1, 5);
				request.setSenderId(settlementAI.getSettlement().getUniqueId());
				request.setTargetSector(settlementAI.getSettlement().getSector());
				request.setTargetLevel(settlementAI.getSettlement().getLevel());
				ai.getRequests().add(request);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement %s (%d) has at least one company (design id: %d) that can be upgraded in its garrison and send a very low priority request for a better garrison army (design id: %d).",
																		 settlementAI.getSettlement().getName(), 
																		 settlementAI.getSettlement().getUniqueId(),
																		 companyId,
																		 ai.getMilitaryAdvisor().getMelee_DefendId()));
			}
		}

		// Heal garrison if necessary
		if (settlementAI.getGarrison() != null) {
			// A damaged garrison gets a replacement project only if it has none, so an existing
			// project is never overwritten.
			Army a = settlementAI.getGarrison();
			if (!ArmyMethods.isFullStrength(a)) {
				if (!a.hasProject()) {
					// Give the damaged army a project to replace lost soldiers
					a.setProject(new Project(5, a.getSector(), a.getLevel(), -1));
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Garrison army (%d) with %d companies tries to replace lost soldiers.", 
										a.getId(),
										a.getCompanies().size()));
				}
			}
		}
		if (settlementAI.getGarrison() != null) {
			// The name is rebuilt on every call from the settlement name and the race's garrison
			// suffix, so it follows a renamed settlement.
			settlementAI.getGarrison().setName(settlementAI.getSettlement().getName() + " " + WorldData.garrisonName[ai.getEmpire().getRace().race]);
		}
	}

	//
	// Considers the loyalty situation in the settlement.
	public static void considerLoyaltySituation(World world, AI ai, SettlementAI settlementAI, Data data) {
		// Acts by loyalty band: below 4, below 20, below 35, up to 60, and above 60 only when the
		// maximum loyalty is 65 or less. For example, loyalty 50 does nothing, and loyalty 70
		// orders a courthouse only when the maximum is 65 or less.
		Settlement s = settlementAI.getSettlement();
		int loyalty = SettlementMethods.getTotalLoyalty(s);
		LogWriter.outputAI(ai.getEmpire(), String.format("<b>Settlement %s %s (unique id: %d)</b> - Loyalty: %d",
																		s.getType(), 
																		s.getName(), 
																		s.getUniqueId(), 
																		loyalty));
		// The two lowest bands do not check the queue or the issued-task flag, so they can add a
		// building task even when another was issued this turn.
		if (loyalty < 4) {
			// Build festival
			if (EmpireMethods.findTechnology(ai.getEmpire(), "SO01") 
			 && !SettlementMethods.getCurrentBuildingConstruction(s).equals("Festival")
			 && !SettlementMethods.isBuildingLoyaltyBuilding(data, ai, s)) {
				Task task = new Task(116, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a Festival."));
			}
			else if (SettlementMethods.getCurrentBuildingConstruction(s).equals("Festival")) {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement is constucting a Festival."));
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> No loyalty action is taken."));
			}
		}
		else if (loyalty < 20) {
			// Build loyalty building
			if (s.getTypeInt() >= 2
			 && EmpireMethods.findTechnology(ai.getEmpire(), "SO01")
			 && SettlementMethods.getWeeklyLoyaltyBonus(s) <= 2
			 && !SettlementMethods.isBuildingLoyaltyBuilding(data, ai, s)) {
				Task task = new Task(117, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a loyalty building."));
			}
			// Build festival
			else if (EmpireMethods.findTechnology(ai.getEmpire(), "SO01")
			 && !SettlementMethods.getCurrentBuildingConstruction(s).equals("Festival")
			 && !SettlementMethods.isBuildingLoyaltyBuilding(data, ai, s)) {
				Task task = new Task(116, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a Festival."));
			}
			// Already constructing a loyalty building
			else if (SettlementMethods.isBuildingLoyaltyBuilding(data, ai, s)) {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement is constructing a loyalty building."));
			}
			else if (SettlementMethods.getCurrentBuildingConstruction(s).equals("Festival")) {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement is constucting a Festival."));
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> No loyalty action is taken."));
			}
		}
		else if (loyalty < 35) {
			// Try to assign a building construction task
			if (s.getBuildingQueue().size() > 0 || settlementAI.getIssuedBuildingTask()) {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> No loyalty action is taken. Settlement is already constructing a building."));
			}
			else if (SettlementMethods.getMaxBuildings(s) > SettlementMethods.getNumberBuildings(s)) {
				// Cities can build Festivals
				if (s.getTypeInt() >= 2
				 && EmpireMethods.findTechnology(ai.getEmpire(), "SO01")
				 && SettlementMethods.getWeeklyLoyaltyBonus(s) <= 2) {
					Task task = new Task(117, null, null, settlementAI);
					ai.getTasks().add(task);
					settlementAI.setIssuedBuildingTask(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a Festival."));
				}
				else {
					LogWriter.outputAI(ai.getEmpire(), String.format("--> No loyalty action is taken. Settlement already have a weekly loyalty bonus or is smaller than a city."));
				}
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> No loyalty action is taken. There is not room for more buildings."));
			}
		}
		else if (loyalty <= 60) {
			// Do nothing
			LogWriter.outputAI(ai.getEmpire(), String.format("--> No loyalty action is taken."));
		}
		else if (loyalty > 60 && SettlementMethods.getMaxLoyalty(s) <= 65) {
			// Try to assign a building construction task
			if (s.getBuildingQueue().size() > 0 || settlementAI.getIssuedBuildingTask()) {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> No loyalty action is taken. Settlement is already constructing a building."));
			}
			else if (SettlementMethods.getMaxBuildings(s) > SettlementMethods.getNumberBuildings(s)) {
				// Add a courthouse
				Task task = new Task(118, null, null, settlementAI);
				ai.getTasks().add(task);
				settlementAI.setIssuedBuildingTask(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement AI issued task to construct a Courthouse."));
			}
			else {
				LogWriter.outputAI(ai.getEmpire(), String.format("--> No loyalty action is taken. There is not room for more buildings."));
			}
		}
		else {
			LogWriter.outputAI(ai.getEmpire(), String.format("--> No action is taken."));
		}
	}

	//
	// Gather all possible building types available for the settlement.
	public static List<BuildingData> getBuildingTypes(Empire empire, Settlement s) {
		// Candidates are drawn from the global building data, not a Data argument, and must pass
		// race, technology, size, coast or level and limit checks; the list is sorted by name.
		List<BuildingData> bd_list = new ArrayList<BuildingData>();
		for (BuildingData bd : MainActivity.AppWorldMemory.data.getBuildingData().values()) {
			if (bd.race == WorldData.RACE_ALL || bd.race == empire.getRace().race) {
				boolean allowed = true;
				// Check for required techs
				for (String tech : bd.techReqs) {
					if (!EmpireMethods.findTechnology(empire, tech)) {
						allowed = false;
						break;
					}
				}
				// Check for required size
				if (allowed && bd.minSize > s.getTypeInt()) {
					allowed = false;
				}

				// Buildings requiring coast are added without further checks when coastal
				if (allowed && bd.reqCoast) {
					boolean coastal = false;
					Sector sector = s.getSector();
					Map<Sector, MemoryLocation> map = empire.getMemory().getMemoryMaps().get(s.getLevel());
					for (int x = sector.getX()-1; x <= sector.getX()+1; x++) {
						for (int y = sector.getY()-1; y <= sector.getY()+1; y++) {
							MemoryLocation ml = map.get(new Sector(x,y));
							if (ml != null && (ml.getTerrainId() == 10 || ml.getTerrainId() == 11)) {
								coastal = true;
								break;
							}
						}
						if (coastal) {
							break;
						}
					}
					if (coastal) {
						bd_list.add(bd);
					}
					// Coastal buildings skip the level and limit checks below; continue moves on
					// whether or not the building was added.
					continue;
				}
				else if (allowed) {
					// An ability key Netherworld or Surface with value 0 bars the building on
					// level 0 or level 1 respectively; for example Netherworld 0 on a level 0
					// settlement excludes it.
					for (String level : bd.abilities.keySet()) {
						if (level.equals("Netherworld") || level.equals("Surface")) {
							if (bd.abilities.get(level) == 0) {
								if ((level.equals("Netherworld") && s.getLevel() == 0) || (level.equals("Surface") && s.getLevel() == 1)) {
									allowed = false;
									break;
								}
							}
						}
					}
				}

				// Check buildings limit
				if (allowed && bd.limit != 3) {
					// Buildings with limit 0 are never listed
					if (bd.limit == 0) {
						allowed = false;
					}
					// Check for settlement limit
					else if (bd.limit == 1) {
						if (s.hasBuildings()) {
							for (Building b : s.getBuildings()) {
								BuildingData bIdentity = b.getData();
								// Same building or a higher level of the same building
								if (bd.name.equals(bIdentity.name)
								 || bd.id / 10 == bIdentity.id / 10 && bd.id % 10 < bIdentity.id % 10) {
									allowed = false;
									break;
								}
							}
						}
						// Check building in the queue
						if (allowed) {
							if (s.getBuildingQueue().size() > 0) {
								if (s.getBuildingQueue().get(0).getType().equals(bd.name)) {
									allowed = false;
								}
							}
							if (s.hasBuildingQueue()) {
								for (ProductionItem pi : s.getBuildingQueue()) {
									if (pi.getType().equals(bd.name)) {
										allowed = false;
										break;
									}
								}
							}
						}
					}
					// Check for empire limit
					else if (bd.limit == 2) {
						for (Settlement set : empire.getSettlements()) {
							if (set.hasBuildings()) {
								for (Building b : set.getBuildings()) {
									BuildingData bIdentity = b.getData();
									// Any same-group building with an id at or above the candidate
									// blocks it; a lower one blocks only in another settlement.
									// For example, candidate 51 in a settlement holding 50 is
									// allowed, but in any other settlement it is not.
									if (bd.id / 10 == bIdentity.id / 10 && bIdentity.id >= bd.id) {
										allowed = false;
										break;
									}
									// Check for other types of the same building
									else if (bd.id / 10 == bIdentity.id / 10 && s.getUniqueId() != set.getUniqueId()) {
										allowed = false;
										break;
									}
								}
							}
							// Check building in all queues
							if (allowed) {
								if (set.getBuildingQueue().size() > 0) {
									if (set.getBuildingQueue().get(0).getType().equals(bd.name)) {
										allowed = false;
										break;
									}
								}
								if (set.hasBuildingQueue()) {
									for (ProductionItem pi : set.getBuildingQueue()) {
										if (pi.getType().equals(bd.name)) {
											allowed = false;
											break;
										}
									}
								}
							}
						}
					}
				}
				if (allowed) {
					bd_list.add(bd);
				}
			}
		}
		// Sorting by name fixes the order in which demolition picks its first replacement
		// candidate.
		Collections.sort(bd_list, new Comparator<BuildingData>() {
        public int compare(BuildingData a, BuildingData b) {
        	return a.name.compareTo(b.name);
        }
    });
		return bd_list;
	}

	//
	// Checks if there is a possible place to grow a forest.
	private static Sector growForestPossible(World world, Settlement s) {
		// Scans the square of sight range around the settlement for sectors in line of sight that
		// are Plains or Open Cave bordering forest, keeping the nearest; null means none found.
		int range = SettlementData.sight[s.getTypeInt()];
		Map<Sector, Location> map = world.getMaps().get(s.getLevel());
		Sector sector = null;
		for (int x = s.getSector().getX() - range; x <= s.getSector().getX() + range; x++) {
			for (int y = s.getSector().getY() - range; y <= s.getSector().getY() + range; y++) {
				Location l = map.get(new Sector(x, y));
				if (l != null) {
					// Check if sector is within line of sight
					if (MapMethods.lineOfSight(world, s.getEmpireId(), s.getSector(), new Sector(x, y), s.getLevel(), false)) {
						// Find improvable plain that borders with forest
						if (l.getData().type.equals("Plains") || l.getData().type.equals("Open Cave")) {
							if (MapMethods.isBorderingForest(map, new Sector(x, y))) {
								if (sector == null) {
									sector = new Sector(x, y);
								}
								else if (MapMethods.calculateRange(s.getSector(), new Sector(x, y)) < MapMethods.calculateRange(s.getSector(), sector)) {
									sector = new Sector(x, y);
								}
							}
						}
					}
				}
			}
		}
		return sector;
	}

	//
	// Checks if settlement has a corresponding garrison objective.
	// ai: AI which settlement is checked on.
	// s: Settlement to check.
	// return: True if a garrison or escorted settlers are on route; otherwise, false.
	private static boolean hasGarrisonOnRoute(AI ai, Settlement s) {
		// True when a garrison objective targets the settlement's sector and level, or a settle
		// objective does so with at least one claimed escort; unescorted settlers do not count.
		for (Objective obj : ai.getObjectives()) {
			if (obj instanceof ObjectiveGarrison) {
				ObjectiveGarrison og = (ObjectiveGarrison) obj;
				if (og.getSector().equals(s.getSector()) && og.getLevel() == s.getLevel()) {
					return true;
				}
			}
			else if (obj instanceof ObjectiveSettle) {
				ObjectiveSettle osettle = (ObjectiveSettle) obj;
				if (osettle.getSector().equals(s.getSector()) && osettle.getLevel() == s.getLevel() && ObjectiveMethods.claimedEscorts(osettle) > 0) {
					return true;
				}
			}
		}

		return false;
	}

	//
	// Checks if settlement has settlers on its route.
	private static boolean hasSettlersOnRoute(AI ai, Settlement s) {
		// Any settle objective to the settlement's sector and level counts, with or without
		// escorts.
		for (Objective obj : ai.getObjectives()) {
			if (obj instanceof ObjectiveSettle) {
				ObjectiveSettle ls = (ObjectiveSettle) obj;
				if (ls.getSector().equals(s.getSector()) && ls.getLevel() == s.getLevel()) {
					return true;
				}
			}
		}

		return false;
	}

	//
	// Checks if possible to improve terrain. Returns cost if possible; otherwise, negative number.
	private static int improveTerrainPossible(World world, Empire empire, Settlement s) {
		// Scans the sight square for improvable terrain in line of sight; the result is a farming
		// cost, or -1 when nothing qualifies.
		int range = SettlementData.sight[s.getTypeInt()];
		Sector sector = s.getSector();
		Map<Sector, Location> map = world.getMaps().get(s.getLevel());
		int bestCost = -1;
		for (int x = sector.getX() - range; x <= sector.getX() + range; x++) {
			for (int y = sector.getY() - range; y <= sector.getY() + range; y++) {
				Location l = map.get(new Sector(x, y));
				if (l != null) {
					// Check if sector is within line of sight
					if (MapMethods.lineOfSight(world, empire.getId(), sector, new Sector(x, y), s.getLevel(), false)) {
						// Find improvable terrain
						if (!l.getData().type.equals("Ocean")
						 && !l.getData().type.equals("Sea")
						 && !l.getData().type.equals("Deep Forest") 
						 && !l.getData().type.equals("Forest Swamp") 
						 && !l.getData().type.equals("Swamp") 
						 && !l.getData().type.equals("High Mountains") 
						 && !l.getData().type.equals("Desert") 
						 && !l.getData().type.equals("Tunnelled Corridors") 
						 && !l.getData().type.equals("Tiny Tunnelled Corridors") 
						 && !l.getData().type.equals("Soft Rock") 
						 && !l.getData().type.equals("Solid Rock")
						) {
							// An unfarmed sector returns the level 1 cost at once, ending the scan
							// even if a cheaper sector lies further on.
							if (l.getFarmLevel() == 0) {
								return BuildData.improveTerrainFarmingCost[l.getFarmLevel() + 1];
							} 
							// Farm level 1 - 8
							else if (l.getFarmLevel() < 9) {
								// Check tech requirements
								String tech = "";
								if (l.getData().id >= 20 && l.getData().id <= 29) {
									tech = "FA0";
								}
								else if (l.getData().id >= 30 && l.getData().id <= 39) {
									tech = "HU0";
								}
								else if (l.getData().id >= 70 && l.getData().id <= 79) {
									tech = "AH0";
								}
								else if (l.getData().id >= 80 && l.getData().id <= 89) {
									tech = "AH0";
								}
								else if (l.getData().id >= 110 && l.getData().id <= 119) {
									tech = "FA0";
								}
								else if (l.getData().id >= 200 && l.getData().id <= 209) {
									tech = "FA0";
								}
								else if (l.getData().id >= 210 && l.getData().id <= 219) {
									tech = "AH0";
								}
								else if (l.getData().id >= 260 && l.getData().id <= 269) {
									tech = "HU0";
								} 

								if (EmpireMethods.findTechnology(empire, tech + l.getFarmLevel())) {
									// Among levels 1 to 8 the cheapest next-level cost wins.
									if (bestCost == -1) {
										bestCost = BuildData.improveTerrainFarmingCost[l.getFarmLevel() + 1];
									}
									else if (BuildData.improveTerrainFarmingCost[l.getFarmLevel() + 1] < bestCost) {
										bestCost = BuildData.improveTerrainFarmingCost[l.getFarmLevel() + 1];
									}
								}
							}
						}
					}
				}
			}
		}
		return bestCost;
	}

	//
	// Removes one population building with the lowest population growth, if any. Returns true if a building was removed.
	private static boolean removePopulationBuilding(Data data, Empire empire, SettlementAI ai) {
		// Picks the population building with the smallest PopulationGrowth and removes one copy,
		// dropping it from the list at zero; callers in this class ignore the boolean result.
		boolean hasFoodIncrease = ai.getSettlement().hasBuildings();
		Building selectedBuilding = null;
		if (hasFoodIncrease) {
			for (Building b : ai.getSettlement().getBuildings()) {
				if (b.getData().type == 80) {
					// Remove lowest type
					if (selectedBuilding == null || b.getData().abilities.get("PopulationGrowth") < selectedBuilding.getData().abilities.get("PopulationGrowth")) {
						selectedBuilding = b;
					}
				}
			}
		}
		if (selectedBuilding != null) {
			selectedBuilding.decreaseNumber();
			LogWriter.outputAI(empire, String.format("Settlement AI decide to demolish building type: %s.", selectedBuilding.getData().name));
			if (selectedBuilding.getNumber() == 0) {
				ai.getSettlement().getBuildings().remove(selectedBuilding);
			}
			return true;
		}
		return false;
	}

	//
	// Checks the building situation of the settlement and decides what building type the settlement needs.
	private static int wantedBuildingType(World world, Data data, Empire empire, SettlementAI ai) {
		// Chooses a building type by weighted chance: counts built buildings per type, derives a
		// target count from the governor's weights, and favours types below their target.
		Settlement s = ai.getSettlement();

		// Data and binds
		Map<Integer, Integer> currentTypes = new HashMap<Integer, Integer>();
		int currentBuildingTotal = 0;
		Integer buildingEconomyType = 10;
		Integer buildingResearchType = 20;
		Integer buildingProductionType = 30;
		Integer buildingMilitaryType = 50;
		Integer buildingPopulationType = 80;

		// Check current buildings
		if (s.hasBuildings()) {
			for (Building b : s.getBuildings()) {
				if (ai.isMilitaryCapacity()) {
					if (b.getData().type == 10 || b.getData().type == 20 || b.getData().type == 30 || b.getData().type == 50 || b.getData().type == 80) {
						if (currentTypes.containsKey(b.getData().type)) {
							currentTypes.put(b.getData().type, currentTypes.get(b.getData().type) + b.getNumber());
						}
						else {
							currentTypes.put(b.getData().type, b.getNumber());
						}
						currentBuildingTotal += b.getNumber();
					}
				}
				else {
					if (b.getData().type == 10 || b.getData().type == 20 || b.getData().type == 50 || b.getData().type == 80) {
						if (currentTypes.containsKey(b.getData().type)) {
							currentTypes.put(b.getData().type, currentTypes.get(b.getData().type) + b.getNumber());
						}
						else {
							currentTypes.put(b.getData().type, b.getNumber());
						}
						currentBuildingTotal += b.getNumber();
					}
				}
			}
		}

		// Population buildings are only considered outside winter with a good food situation
		boolean hasFoodIncrease;
		// Population buildings take part only outside winter with food per population at or above
		// the good threshold.
		if (!WorldMethods.getSeason(world).equals("Winter")
		 && ai.getSettlement().getLog().getFoodPerPop() >= ai.getGovernor().goodFoodSituation) {
			LogWriter.outputAI(empire, String.format("Season: %s, food per pop: %.2f. Settlement consider building type: %d.",
																WorldMethods.getSeason(world),
																ai.getSettlement().getLog().getFoodPerPop(),
																buildingPopulationType));
			hasFoodIncrease = true;
		}
		else {
			LogWriter.outputAI(empire, String.format("Season: %s, food per pop: %.2f. Settlement <b>will not</b> consider building type: %d.",
																WorldMethods.getSeason(world),
																ai.getSettlement().getLog().getFoodPerPop(),
																buildingPopulationType));
			hasFoodIncrease = false;
		}
		Map<Integer, Double> wantedTypes = new HashMap<Integer, Double>();
		
		if (ai.isMilitaryCapacity()) {
			// Target count is total buildings times the type's share of the weight total; for
			// example 10 buildings with weight 3 of 10 give a target of 3.0.
			wantedTypes.put(buildingEconomyType, currentBuildingTotal * (ai.getGovernor().type10 / ai.getGovernor().typeTotal));
			wantedTypes.put(buildingResearchType, currentBuildingTotal * (ai.getGovernor().type20 / ai.getGovernor().typeTotal));
			wantedTypes.put(buildingProductionType, currentBuildingTotal * (ai.getGovernor().type30 / ai.getGovernor().typeTotal));
			wantedTypes.put(buildingMilitaryType, currentBuildingTotal * (ai.getGovernor().type50 / ai.getGovernor().typeTotal));
			if (hasFoodIncrease) {
				wantedTypes.put(buildingPopulationType, currentBuildingTotal * (ai.getGovernor().type80 / ai.getGovernor().typeTotal));
			}
		}
		else {
			wantedTypes.put(buildingEconomyType, currentBuildingTotal * (ai.getGovernor().type10 / ai.getGovernor().typeTotalCivilian));
			wantedTypes.put(buildingResearchType, currentBuildingTotal * (ai.getGovernor().type20 / ai.getGovernor().typeTotalCivilian));
			wantedTypes.put(buildingMilitaryType, currentBuildingTotal * (ai.getGovernor().type50 / ai.getGovernor().typeTotalCivilian));
			if (hasFoodIncrease) {
				wantedTypes.put(buildingPopulationType, currentBuildingTotal * (ai.getGovernor().type80 / ai.getGovernor().typeTotalCivilian));
			}
		}

		// Adjust weights
		Map<Integer, Double> adjustedWantedTypes = new HashMap<Integer, Double>();
		double totalWantedTypes = 0.0;
		for (Map.Entry<Integer, Double> wantedType : wantedTypes.entrySet()) {
			double this_value = 1.0;
			if (currentTypes.containsKey(wantedType.getKey())) {
				// Factor is the inverse square of current over target: 6 built against 3.0 gives
				// 0.25, 1 against 2.0 gives 4. Unbuilt types keep 1.0, and with no buildings all
				// factors are 1.0, so the pick is uniform.
				this_value = 1.0 / Math.pow((double)(currentTypes.get(wantedType.getKey())) / wantedType.getValue(), 2.0);
			}
			adjustedWantedTypes.put(wantedType.getKey(), this_value);
			totalWantedTypes += this_value;
		}
		
		if (MainActivity.AppWorldMemory.simulation.getLog()) {
			LogWriter.outputAI(empire, String.format("<b>Decide wanted building type - Settlement %s (id: %d, uid: %d)</b>", 
																s.getName(), 
																s.getId(),
																s.getUniqueId()));
			for (Map.Entry<Integer, Double> wantedType : wantedTypes.entrySet()) {
				int cur = 0;
				if (currentTypes.containsKey(wantedType.getKey())) {
					cur = currentTypes.get(wantedType.getKey());
				}
				LogWriter.outputAI(empire, String.format("<i>Type: %d</i> - Currently built: %d, target: %.2f. Factor: %.2f gives chance: %.2f%%", 
																	wantedType.getKey(), 
																	cur,
																	wantedTypes.get(wantedType.getKey()),
																	adjustedWantedTypes.get(wantedType.getKey()),
																	(adjustedWantedTypes.get(wantedType.getKey()) / totalWantedTypes) * 100.0));
			}
		}

		// Roulette pick: cumulative shares are added in HashMap order until they reach the random
		// value; if rounding leaves the sum below it, -1 is returned.
		double dice = Math.random();
		double chance = 0.0;
		for (Map.Entry<Integer, Double> wantedType : adjustedWantedTypes.entrySet()) {
			chance += adjustedWantedTypes.get(wantedType.getKey()) / totalWantedTypes;
			if (dice <= chance) {
				LogWriter.outputAI(empire, String.format("Settlement AI decide (dice: %.2f%%, chance: %.2f%%) to build a building of type: <b>%d</b>", 
																dice * 100.0, 
																chance * 100.0,
																wantedType.getKey()));
				return wantedType.getKey();
			}
		}
		
		LogWriter.outputAI(empire, String.format("Settlement AI could not decide what to build (dice: %.2f%%, return <b>%d</b>)", 
																dice * 100.0,
																-1));
		return -1;
	}

	//
	// Returns the number of wanted garrison companies for the given settlement.
	public static int wantedGarrisonCompanies(AI ai, SettlementAI settlementAI) {
    // Base garrison size for the settlement type plus the personality modifier and the empire
    // bonus; for example a base of 2, modifier 1 and bonus 0 gives 3 companies.
    int garrisonSize = SettlementData.garrison[settlementAI.getSettlement().getTypeInt()];
    garrisonSize += ai.getPersonality().getValueGarrisonModifier();
    // Add the garrison bonus of the empire
    garrisonSize += WorldData.garrisonBonus[ai.getEmpire().getBonus()];

    return garrisonSize;
	}
}
