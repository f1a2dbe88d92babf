/*
 * Runs the per-turn construction and project steps for empires and their settlements, armies and
 * fleets, all as static methods that mutate the world directly. The settlement methods each work
 * on the head of one queue or on the settlement's single terrain project: they validate and charge
 * gold on its first turn, subtract construction points every turn, and on completion create the
 * result and drop the item. The army and fleet methods act only when the unit's project has a
 * matching type number, so a caller can pass every unit to every method. Watchtower building and
 * pillaging instead read batches of orders from a map keyed by order class name. Empire gold,
 * settlement queues, the world maps and each empire's report are shared by all methods. The
 * caller-owned maps for recruit and repair values carry spent points between calls within a turn.
 */
package com.norlevio.king.empires.process.construction;

import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.king.empires.process.orders.OrderPillageTerrain;
import com.norlevio.king.empires.process.report.ReportCorruption;
import com.norlevio.king.empires.process.report.ReportMapChanges;
import com.norlevio.king.empires.process.report.ReportMethods;
import com.norlevio.king.empires.process.report.ReportPillageTerrain;
import com.norlevio.king.empires.process.report.ReportProjectArmy;
import com.norlevio.king.empires.process.report.ReportWatchtower;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.RaceData;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.map.TerrainData;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementLog;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds no fields, so each method's result depends only on its arguments and the world objects
 * they reach.
 */
public class BuildOrders {

	/**
	 * Nothing is set up here because every method is static and works on the objects passed to it.
	 */
	public BuildOrders() {

	}

	// Method for handling build orders
	public static BuildOrdersReport buildBuildings(World world, Empire empire, Settlement settlement, Map<Integer, BuildingData> buildingData) {

		// Stays null on every path except completion, so a caller sees a report only for the turn
		// a building or effect finishes.
		BuildOrdersReport report = null;

		// Building construction. Only completed buildings is reported
		if (settlement.hasBuildingQueue()) {

			// Fetch the building project from the settlements building queue
			ProductionItem buildingProject = settlement.getBuildingQueue().get(0);

			// Find the BuildingData belonging to the current building project
			BuildingData newBuilding = null;

			// Scans all building definitions, keeping only those for every race or for the
			// empire's own race, and stops at the first whose name matches the queued type; if two
			// definitions qualify, the map's iteration order decides which one is used.
			for (BuildingData building : buildingData.values()) {
				if (building.race == WorldData.RACE_ALL || building.race == empire.getRace().race) {
					if (building.name.equals(buildingProject.getType())) {
						newBuilding = building;
						break;
					}
				}
			}

			// If building type doesn't exist the project is cancelled
			if (newBuilding == null) {

				// An unknown type drops the queue head and returns null, so the next queued item
				// is handled on the next call rather than this one.
				LogWriter.outputEmpireUpdate(empire, String.format("Settlement tried to build a building type, %s, that doesn't exist! " +
						"Current build building project cancelled.", buildingProject.getType()));
				settlement.getBuildingQueue().remove(0);
				return null;
			}

			// First turn of this project
			if (buildingProject.getFirstTurn()) {

				// The flag is cleared before the checks, but each failing check below also removes
				// the item, so a cancelled project never comes back with the flag cleared.
				buildingProject.setFirstTurn(false);

				// Set the turns it takes to build this building
				buildingProject.setTurnsLeft(newBuilding.turnsToBuild);

				// Handles corruption and modifiers affecting the gold cost of the project
				int corruptionModifier = 0;

				// Corruption type 12 adds a random surcharge: nextInt(4) gives 0 to 3, plus 2
				// gives 2 to 5, times 500 gives 1000 to 2500 gold, so the total cost lands between
				// 1500 and 3000.
				if (settlement.getCorruption().getActiveCorruption() && settlement.getCorruption().getCorruptionType() == 12) {
					Random random = new Random();
					corruptionModifier = ((random.nextInt(4)+2)*500);
				}

				// Every building costs the same 500 gold base; the definition's own data only
				// affects time, not price.
				int buildingBaseCost = 500;
				int buildingCost = buildingBaseCost + corruptionModifier;

				// A TurnsToBuild ability replaces the definition's turnsToBuild with the ability
				// value times the settlement's building construction value, truncated; an ability
				// of 3 with a construction value of 2 gives 6.
				if (newBuilding.abilities.containsKey("TurnsToBuild")) {
					int turnsToBuild = (int)((double)newBuilding.abilities.get("TurnsToBuild")*SettlementMethods.getBuildingConstructionValue(settlement));
					buildingProject.setTurnsLeft(turnsToBuild);
				}

				// If the empire don't have enough gold to cover the building cost, cancel the building project
				if (buildingCost > empire.getGold()) {

					LogWriter.outputEmpireUpdate(empire, String.format("Settlement tried to build a building type, %s. Too expensive. " +
									"Cost %d, Empire treasury: %d gold! Current build company project cancelled.",
							buildingProject.getType(), buildingCost, empire.getGold()));
					settlement.getBuildingQueue().remove(0);
					return null;
				}
				else {
					// Payment happens once, on the first turn only; later turns of the same
					// project cost nothing.
					empire.setGold(empire.getGold()-buildingCost);
					LogWriter.outputEmpireUpdate(empire, String.format("Settlement start " +
									"constructing a building type, %s. Cost: %d " +
									"(from corruption: %d), Empire treasury: %d gold!",
							buildingProject.getType(), buildingCost, corruptionModifier, empire.getGold()));
				}

				// The corruption event is consumed only when a surcharge was actually added,
				// clearing its flag and type and filing a corruption report of type 12 with the
				// surcharge amount.
				if (corruptionModifier > 0) {
					settlement.getCorruption().setActiveCorruption(false);
					settlement.getCorruption().setCorruptionType(0);
					empire.getReport().getProcessReport().add(new ReportCorruption("ReportCorruption", settlement.getUniqueId(), 12, corruptionModifier, settlement.getSector(), settlement.getLevel()));
				}
			}

			// Decrease the time it takes to build this building based on the buildings construction value
			buildingProject.setTurnsLeft(buildingProject.getTurnsLeft()-(SettlementMethods.getBuildingConstructionValue(settlement)));

			// Building is yet to be completed
			if (buildingProject.getTurnsLeft() > 0) {
				// The subtraction just above runs on the first turn too, so that turn already
				// counts as work. With 4 turns to build and a construction value of 1, the first
				// call leaves 3 and logs that. This path returns null.
				LogWriter.outputEmpireUpdate(empire, String.format("Settlement continues to work on a %s (%d) building. %d build time remains.",
						newBuilding.type, newBuilding.id, buildingProject.getTurnsLeft()));
			}
			// Building is completed
			else {

				// This building is an effect
				if (newBuilding.abilities.containsKey("Effect")) {
					// Fetch any loyalty bonus and apply it to the settlement loyalty
					if (newBuilding.abilities.containsKey("Loyalty")) {
						// The loyalty value is turned into a double, multiplied by 1.0 and
						// truncated back to an int. An effect adds no Building to the settlement;
						// it only changes loyalty.
						int effectLoyaltyChange = (int)((double)newBuilding.abilities.get("Loyalty")*1.0);
						SettlementMethods.changeSettlementLoyalty(settlement, effectLoyaltyChange);
					}

					LogWriter.outputEmpireUpdate(empire, String.format("Settlement completes a %s (%d) effect.", newBuilding.name, newBuilding.id));
				}
				// This is a normal building
				else {

					// Find any lower building that should be destroyed
					List<Building> tempBuildingList = new ArrayList<>();

					// For limit 1 or 2, every existing building in the same block of ten ids is
					// demolished, the new id included: completing id 23 removes any of ids 20 to
					// 29, an existing 23 too.
					if (newBuilding.limit == 1 || newBuilding.limit == 2) {
						// Destroy buildings according to chain tiers size e.g. 10,11,12,13 10-19; 20, 21, 22, 23 20-29 etc
						// Destroy buildings of lower tier to the newly completed building according to building limit
						if (settlement.hasBuildings()) {
							// Matches are first collected into a separate list, so the buildings
							// list is not changed while this loop walks over it.
							for (Building existingBuilding : settlement.getBuildings()) {
								if ((existingBuilding.getData().id / 10) == (newBuilding.id / 10)) {
									tempBuildingList.add(existingBuilding);
								}
							}
						}
					}

					// Destroy the building(s) set above to be removed
					for (Building destroyedBuilding : tempBuildingList) {
						// Each demolished building leaves the list whole, whatever its count, and
						// is logged by name and id.
						settlement.getBuildings().remove(destroyedBuilding);
						LogWriter.outputEmpireUpdate(empire,
								String.format("Settlement demolish a %s (%d) building.", destroyedBuilding.getData().name, destroyedBuilding.getData().id));
					}

					// Add the completed building to the settlement
					Building building = null;

					// Search if the settlement already have this building
					if (settlement.hasBuildings()) {
						// Has no break, so if duplicates existed the last match would be used.
						// After a limit 1 or 2 demolition this search finds nothing, and the count
						// starts again at 1.
						for (Building existingBuilding : settlement.getBuildings()) {
							if (existingBuilding.getData().id == newBuilding.id) {
								building = existingBuilding;
							}
						}
					}

					// If settlement already had the building, then increase number
					// Else create a new building
					if (building == null) {
						// A completed building that is new to the settlement starts with a count
						// of 1, and the list is created on first use when the settlement has none.
						building = new Building(newBuilding, 1);

						if (settlement.getBuildings()  == null) {
							settlement.setBuildings(new ArrayList<>());
						}
						settlement.getBuildings().add(building);
					}
					else {
						// A building that is already present only has its count raised; no second
						// entry is added.
						building.increaseNumber();
					}

					// The logged count is the stack size after this completion, for example 3 when
					// two were already present.
					LogWriter.outputEmpireUpdate(empire, String.format("Settlement completes a %s (%d) building. It now has %d buildings of that type.",
							newBuilding.name, newBuilding.id, building.getNumber()));
				}

				// The first-turn flag is set back to true on the finished item just before that
				// item leaves the queue.
				buildingProject.setFirstTurn(true);
				settlement.getBuildingQueue().remove(0);

				// Return a report that this building have been completed
				report = new BuildOrdersReport("Building", newBuilding.name, null,-1,-1, -1, -1);
			}
		}

		// Null for cancellations and unfinished work; a BuildOrdersReport of kind "Building" only
		// when a building or effect finished this call.
		return report;
	}

	// Build Castle
	public static void buildCastle(World world, Empire empire, Army army) {

		// Runs only for project type 1; any other project, or none, makes this method do nothing.
		if (army.getProject() != null) {
			if (army.getProject().getType() == 1) {

				// Don't build anything if army has moved
				if (army.getMoved()) {
					// Moving cancels the project outright, and because the project object is
					// dropped, its accumulated time is lost too.
					LogWriter.outputEmpireUpdate(empire, String.format("Army has moved. Castle project has been cancelled and all progress lost. Project is cancelled."));
					army.setProject(null);
					return;
				}

				// The engineer and technology checks run on every turn, not only at the start, so
				// losing either one later cancels work already done.
				if (!ArmyMethods.hasAbility(army, "Engineer")) {
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to start a castle project but the army lack engineers. Project is cancelled."));
					army.setProject(null);
					return;
				}

				// Technology CC01 must be owned on every turn of the project.
				if (!EmpireMethods.findTechnology(empire, "CC01")) {
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to start a castle project but the empire lack the correct technology. Project is cancelled."));
					army.setProject(null);
					return;
				}

				// Look for construction project
				Location location = world.getMaps().get(army.getLevel()).get(army.getSector());
				// Needs a settlement of type typeWatchtower on the army's own sector and level;
				// any other case falls to the cancel branch at the end.
				if (location.hasSettlement() && location.getSettlement().getTypeInt() == SettlementData.typeWatchtower) {

					// A time left of -1 marks a project that has not started; the first valid turn
					// replaces it with 10000 points of work.
					boolean projectStarted = false;

					// Start construction
					if (army.getProject().getTimeLeft() == -1) {
						// Watchtower is upgraded into a castle
						army.getProject().setTimeLeft(10000);
						// Only set on the turn the 10000 points are assigned; it picks the log
						// wording and goes into the report.
						projectStarted = true;
					}

					// No more movement this turn
					if (army.getMovePoints() > 0) {
						// Any remaining movement is zeroed so the army stays put while it builds;
						// a value already at or below zero is left unchanged.
						army.setMovePoints(0);
					}

					// Workers provide hammer points
					int timeReduction = 0;

					// Add time reduction points from all engineers in army
					for (Company company : army.getCompanies())	{
						// Each company with the Engineer ability adds strength times hit points.
						// Two engineer companies of 100 men with 5 hit points give 1000 points per
						// turn, so 10000 points need 10 paid turns.
						if (company.getData().abilities.contains("Engineer")) {
							timeReduction = timeReduction + (company.getStrength() * company.getData().hitPoints);
						}
					}

					// A flat 1000 gold is charged on every turn of work, not once per project.
					int gold = 1000;
					boolean projectDelayed = false;
					String goldText = "";

					if (gold > empire.getGold()) {
						// If the treasury is short, nothing is paid and no progress is made; the
						// report then shows 0 gold and the delayed flag.
						projectDelayed = true;
						goldText = String.format(" Project delayed! Project cost %d but empire only has %d in treasury.", gold, empire.getGold());
						// Nothing is paid this turn
						gold = 0;
					}
					else {
						// Progress is applied only after payment succeeds, so an unpaid turn
						// leaves time left unchanged.
						empire.setGold(empire.getGold()-gold);
						// Decrease the time left
						army.getProject().changeTimeLeft(-timeReduction);
						goldText = String.format(" Project cost %d and empire now has %d in its treasury.", gold, empire.getGold());
					}

					// Check if completed
					if (army.getProject().getTimeLeft() > 0) {
						// The first-turn log shows the 10000 starting points; later turns show
						// only this turn's reduction and what remains.
						if (projectStarted) {
							LogWriter.outputEmpireUpdate(empire, String.format("Army start constructing a castle. Time left set to %d points. " +
											"Time left decreased with %d engineerHitPoints and %d points remains." + goldText,
									10000, timeReduction, army.getProject().getTimeLeft()));
						}
						else {
							LogWriter.outputEmpireUpdate(empire, String.format("Army continues work on a castle. " +
											"Time left decreased with %d engineerHitPoints and %d points remains." + goldText,
									timeReduction, army.getProject().getTimeLeft()));
						}

						// A progress report is filed every unfinished turn, delayed or not, with
						// the completion flag false.
						EmpireMethods.addProcessReport(empire, new ReportProjectArmy("ReportProjectArmy", army.getProject().getType(), army.getId(), army.getSector(), army.getLevel(), gold, army.getProject().getTimeLeft(), projectStarted, projectDelayed, false));
					}
					else {
						// Completion changes the existing settlement's type number to 6 in place,
						// keeping its owner, id and contents.
						location.getSettlement().setTypeInt(6);
						EmpireMethods.addProcessReport(empire, new ReportProjectArmy("ReportProjectArmy", army.getProject().getType(), army.getId(), army.getSector(), army.getLevel(), gold, army.getProject().getTimeLeft(), projectStarted, projectDelayed, true));
						// The completion report reads the project's type and time left, so it has
						// to be built before the project is set to null.
						army.setProject(null);
						LogWriter.outputEmpireUpdate(empire, String.format("Army completes castle. Project ended."));
					}
				}
				else {
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to construct a castle project on a sector that has no watchtower. Project is cancelled."));
					army.setProject(null);
				}
			}
		}
	}

	// Build Citadel
	public static void buildCitadel(World world, Empire empire, Army army) {

		// Same flow as buildCastle, but for project type 2, technology CC02, a settlement of type
		// typeCastle, and 30000 points of work.
		if (army.getProject() != null) {
			if (army.getProject().getType() == 2) {

				// Don't build anything if army has moved
				if (army.getMoved()) {
					// Moving drops the project together with all work done so far.
					LogWriter.outputEmpireUpdate(empire, String.format("Army has moved. Citadel project has been cancelled and all progress lost."));
					army.setProject(null);
					return;
				}

				// The engineer requirement is checked every turn, so a later loss of engineers
				// cancels the project.
				if ( !ArmyMethods.hasAbility(army, "Engineer")) {
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to start a citadel project but the army lack engineers. Project is cancelled."));
					army.setProject(null);
					return;
				}

				// Technology CC02 must still be owned on every turn of work.
				if ( !EmpireMethods.findTechnology(empire, "CC02")) {
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to start a citadel project but the empire lack the correct technology. Project is cancelled."));
					army.setProject(null);
					return;
				}

				// Look for construction project
				Location location = world.getMaps().get(army.getLevel()).get(army.getSector());
				// Work goes ahead only on a sector holding a settlement of type typeCastle;
				// otherwise the project is cancelled.
				if (location.hasSettlement() && location.getSettlement().getTypeInt() == SettlementData.typeCastle) {

					boolean projectStarted = false;

					// Start construction
					if (army.getProject().getTimeLeft() == -1) {
						// Castle is upgraded into a citadel
						army.getProject().setTimeLeft(30000);
						// Marks the turn the -1 sentinel was replaced with 30000 points.
						projectStarted = true;
					}

					// No more movement this turn
					if (army.getMovePoints() > 0) {
						// Zeroes positive movement so the army cannot move during a turn of work.
						army.setMovePoints(0);
					}

					// Workers provide hammer points
					int timeReduction = 0;

					// Add time reduction points from all engineers in army
					for (Company company : army.getCompanies())	{
						if (company.getData().abilities.contains("Engineer")) {
							// Engineer points are strength times hit points summed over engineer
							// companies; at 1000 points per turn, 30000 points take 30 paid turns
							// and 30000 gold.
							timeReduction = timeReduction + (company.getStrength() * company.getData().hitPoints);
						}
					}

					// The same 1000 gold per turn as the castle, charged for each turn of work.
					int gold = 1000;
					boolean projectDelayed = false;
					String goldText = "";

					if (gold > empire.getGold()) {
						// An unpaid turn makes no progress and reports 0 gold with the delayed
						// flag set.
						projectDelayed = true;
						goldText = String.format(" Project delayed! Project cost %d but empire only has %d in treasury.", gold, empire.getGold());
						// Nothing is paid this turn
						gold = 0;
					}
					else {
						// Payment and progress happen together, so time left falls only on turns
						// the empire can pay.
						empire.setGold(empire.getGold()-gold);
						// Decrease the time left
						army.getProject().changeTimeLeft(-timeReduction);
						goldText = String.format(" Project cost %d and empire now has %d in its treasury.", gold, empire.getGold());
					}

					// Check if completed
					if (army.getProject().getTimeLeft() > 0) {
						// Both logs show the points removed this turn and the remainder; only the
						// first names the 30000 total.
						if (projectStarted) {
							LogWriter.outputEmpireUpdate(empire, String.format("Army start constructing a citadel. Time left set to %d points. " +
											"Time left decreased with %d engineerHitPoints and %d points remains." + goldText,
									30000, timeReduction, army.getProject().getTimeLeft()));
						}
						else {
							LogWriter.outputEmpireUpdate(empire, String.format("Army continues work on a citadel. " +
											"Time left decreased with %d engineerHitPoints and %d points remains." + goldText,
									timeReduction, army.getProject().getTimeLeft()));
						}

						// An unfinished turn files a report with the completion flag false.
						EmpireMethods.addProcessReport(empire, new ReportProjectArmy("ReportProjectArmy", army.getProject().getType(), army.getId(), army.getSector(), army.getLevel(), gold, army.getProject().getTimeLeft(), projectStarted, projectDelayed, false));
					}
					else {
						// On completion the settlement's type number is set to 7 in place.
						location.getSettlement().setTypeInt(7);
						EmpireMethods.addProcessReport(empire, new ReportProjectArmy("ReportProjectArmy", army.getProject().getType(), army.getId(), army.getSector(), army.getLevel(), gold, army.getProject().getTimeLeft(), projectStarted, projectDelayed, true));
						// Cleared after the report, because the report reads the project's type
						// and time left.
						army.setProject(null);
						LogWriter.outputEmpireUpdate(empire, String.format("Army completes citadel. Project ended."));
					}
				}
				else {
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to construct a citadel project on a sector that has no castle. Project is cancelled."));
					army.setProject(null);
				}
			}
		}
	}

	// Method for handling build orders
	public static BuildOrdersReport buildCompanies(World world, Data data, Empire empire, Settlement settlement) {

		// Non-null in two cases: the turn the company is paid for and not yet finished, which
		// returns early with the gold spent, or the turn it completes.
		BuildOrdersReport report = null;

		//Company construction. Only completed companies is reported
		if (settlement.hasCompanyQueue()) {

			ProductionItem companyProject = settlement.getCompanyQueue().get(0);

			// Find the CompanyData belonging to the current company project
			CompanyData companyData = EmpireMethods.getCompanyData(companyProject.getRace(), companyProject.getType(), empire, data.getCompanyData());

			// If company type doesn't exist the project is cancelled
			if (companyData == null) {
				// An unknown company type drops the queue head and returns null.
				LogWriter.outputEmpireUpdate(empire, String.format("Tried to build a %s company that doesn't exist! " +
						"Current build company project cancelled.", companyProject.getType()));
				settlement.getCompanyQueue().remove(0);
				return null;
			}
			// Try to find the company race
			RaceData raceData = data.getRaceData().get(WorldData.race[EmpireMethods.getCompanyDataRace(companyData)]);

			// The race is found by turning the company data's race index into a name through
			// WorldData.race and looking that name up in the race data; if nothing is found, the
			// project is cancelled.
			if (raceData == null) {
				LogWriter.outputEmpireUpdate(empire, String.format("Tried to build a %s company but can't identify company race! " +
						"Current build company project cancelled.", companyProject.getType()));
				settlement.getCompanyQueue().remove(0);
				return null;
			}

			// Used for the population checks, the recruiting and every log prefix below.
			int companyRace = raceData.race;

			// -1 means nothing was paid on this call; it becomes the build cost only on the first
			// turn, and reports use it to tell the paying turn apart.
			int gold = -1;

			// First turn of this project
			if (companyProject.getFirstTurn()) {

				// Any cancellation below also removes the item, so clearing the flag first does no
				// harm.
				companyProject.setFirstTurn(false);

				int buildCost = -1;

				// Population requirements for offensive units
				if (companyData.offensive > 0) {

					// See if the minimum population requirement is fulfilled
					Population tempPopulation = null;
					// Has no break, so if a settlement holds several groups of the race, the last
					// one is checked.
					for (Population population : settlement.getPopulations()) {
						if (population.getRace() == companyRace) {
							tempPopulation = population;
						}
					}

					// Race 7 requires a larger population
					if (companyRace == 7) {
						// Race 7 needs at least 3000 people of its race, other races 2000; no
						// people are taken yet, only checked. Only companies with offensive above
						// zero face this check.
						if (tempPopulation == null || tempPopulation.getPopulation() < 3000) {
							LogWriter.outputEmpireUpdate(empire, String.format("(%s)Tried to build a %s company. Population too small! " +
									"Current build company project cancelled.", WorldData.race[companyRace], companyProject.getType()));
							settlement.getCompanyQueue().remove(0);
							return null;
						}
					}
					else {
						if (tempPopulation == null || tempPopulation.getPopulation() < 2000) {
							LogWriter.outputEmpireUpdate(empire, String.format("(%s)Tried to build a %s company. Population too small: <%d! " +
											"Current build company project cancelled.", WorldData.race[companyRace],
									companyProject.getType(), 2000));
							settlement.getCompanyQueue().remove(0);
							return null;
						}
					}

					// Both branches set the same build time and cost; only the population check
					// differs.
					companyProject.setTurnsLeft(companyData.buildTime);
					buildCost = companyData.buildCost;
				}
				else {
					companyProject.setTurnsLeft(companyData.buildTime);
					buildCost = companyData.buildCost;
				}

				// Handles corruption and modifiers affecting the gold cost of the project
				int corruptionModifier = 0;

				// Corruption type 11 adds half the cost, truncated: a cost of 800 becomes 1200,
				// and a cost of 801 gets a surcharge of 400.
				if (settlement.getCorruption().getActiveCorruption() && settlement.getCorruption().getCorruptionType() == 11) {
					corruptionModifier = (int)(buildCost*0.5);
				}

				buildCost = buildCost + corruptionModifier;

				// If the empire don't have enough gold to cover the company cost, cancel the company project
				if (buildCost > empire.getGold()) {

					// A cost above the treasury cancels the project with nothing charged; an equal
					// cost is still accepted.
					LogWriter.outputEmpireUpdate(empire, String.format("(%s)Tried to build a %s company. Too expensive. " +
									"Cost %d, Empire treasury: %d gold! Current build company project cancelled.", WorldData.race[companyRace],
							companyProject.getType(), buildCost, empire.getGold()));
					settlement.getCompanyQueue().remove(0);
					return null;
				} else {
					// The charge is remembered in gold so this call's report can carry the amount
					// spent.
					empire.setGold(empire.getGold() - buildCost);
					gold = buildCost;
					LogWriter.outputEmpireUpdate(empire, String.format("(%s)Start constructing a %s company. Cost: %d " +
									"(from corruption: %d), Empire treasury: %d gold!", WorldData.race[companyRace],
							companyProject.getType(), buildCost, corruptionModifier, empire.getGold()));
				}

				// The corruption event is used up only when it raised the cost, and is then filed
				// as a type 11 corruption report.
				if (corruptionModifier > 0) {
					settlement.getCorruption().setActiveCorruption(false);
					settlement.getCorruption().setCorruptionType(0);
					empire.getReport().getProcessReport().add(new ReportCorruption("ReportCorruption", settlement.getUniqueId(), 11, corruptionModifier, settlement.getSector(), settlement.getLevel()));
				}
			}

			// Decrease the time it takes to build this company based on the companies construction value
			int buildPoints = SettlementMethods.getCompanyConstructionValue(settlement);

			// If cavalry or flying company, stables provide extra build time
			if (companyData.abilities.contains("Cavalry") || companyData.abilities.contains("Flying")) {
				// Cavalry and flying companies also get the settlement's stable construction
				// value; company value 3 plus stable value 2 gives 5 points per turn.
				buildPoints = buildPoints+SettlementMethods.getStableConstructionValue(settlement);
			}

			// Turns left works as a pool of points; with a build time of 10 and 5 points per turn,
			// the company completes on the second call.
			companyProject.setTurnsLeft(companyProject.getTurnsLeft()-buildPoints);

			// Company is yet to be completed
			if (companyProject.getTurnsLeft() > 0) {
				// On the paying turn the report returns at once with the gold spent and no log;
				// later unfinished turns have gold -1 and only log.
				if (gold > 0) {
					return new BuildOrdersReport("Company", companyProject.getType(), null, -1, gold, -1, companyProject.getRace());
				}
				else {
					LogWriter.outputEmpireUpdate(empire,
							String.format("(%s)Continues work on a %s company. %d build time remains.", WorldData.race[companyRace], companyProject.getType(),companyProject.getTurnsLeft()));
				}
			}
			// Company is completed
			else {

				// Find the population group it should be built from
				Population population = null;

				// The population group is looked up again at completion because it may have shrunk
				// or been removed since the first-turn check.
				for (Population pop : settlement.getPopulations()) {
					if (pop.getRace() == companyRace) {
						population = pop;
					}
				}

				// If the required population group isn't available cancel the project
				if (population == null) {
					// A missing group cancels the project after it was paid for, and returns null.
					LogWriter.outputEmpireUpdate(empire, String.format("(%s)Could not build company type, %s, " +
									"since the required race isn't available. Current build company project cancelled.",
							WorldData.race[companyRace], companyProject.getType()));
					settlement.getCompanyQueue().remove(0);
					return null;
				}

				// Take people from the population group
				int recruits = companyData.strength;

				// Recruits are capped at what the group holds: a design strength of 500 with only
				// 320 people gives a company of 320.
				if (population.getPopulation() < companyData.strength) {
					recruits = (int)population.getPopulation();
				}

				// Unliving companies can immediately convert a portion of the recruited soldiers back into the population (salvage)
				int salvagedSoldiers = 0;

				// The CD technologies are checked in increasing order and each one owned replaces
				// the last result, so the highest owned rate wins. 500 recruits with CD01 to CD03
				// owned give 18 percent, so 90 return to the population.
				if (companyData.abilities.contains("Unliving") ) {

					if (EmpireMethods.findTechnology(empire, "CD01")) {
						salvagedSoldiers = (int)(recruits * 0.08);
					}
					if (EmpireMethods.findTechnology(empire, "CD02")) {
						salvagedSoldiers = (int)(recruits * 0.12);
					}
					if (EmpireMethods.findTechnology(empire, "CD03")) {
						salvagedSoldiers = (int)(recruits * 0.18);
					}
					if (EmpireMethods.findTechnology(empire, "CD04")) {
						salvagedSoldiers = (int)(recruits * 0.22);
					}
					if (EmpireMethods.findTechnology(empire, "CD05")) {
						salvagedSoldiers = (int)(recruits * 0.28);
					}
					if (EmpireMethods.findTechnology(empire, "CD06")) {
						salvagedSoldiers = (int)(recruits * 0.32);
					}
					if (EmpireMethods.findTechnology(empire, "CD07")) {
						salvagedSoldiers = (int)(recruits * 0.38);
					}
					if (EmpireMethods.findTechnology(empire, "CD08")) {
						salvagedSoldiers = (int)(recruits * 0.44);
					}
					if (EmpireMethods.findTechnology(empire, "CD09")) {
						salvagedSoldiers = (int)(recruits * 0.50);
					}
				}

				// Kept from before the change so the log can show the old size and the net change.
				int oldPopulationForReport = (int)population.getPopulation();

				// Decrease the population group with the number of soldiers enlisted and add salvaged soldiers
				population.setPopulation(population.getPopulation()-recruits+salvagedSoldiers);

				// Remove the population group if it has been emptied
				if (population.getPopulation() < 1) {
					// A group that falls below 1 person is removed from the settlement.
					settlement.getPopulations().remove(population);
				}

				// Create the company
				Company company = new Company(EmpireMethods.getNewCompanyId(empire), companyProject.getType(), companyData, recruits, 0, 0, true);

				// Create an army for the new company
				Army army = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), company.getData().type + " army", settlement.getSector(), settlement.getLevel(), 0, "", world.getTurn(), true);

				// Attach the new company to the new army
				List<Company> tempCompanyList = new ArrayList<>();
				// The new company gets a new army of its own, placed on the settlement's sector
				// and level.
				tempCompanyList.add(company);

				// The new army's company list is a fresh list holding only this company.
				army.setCompanies(tempCompanyList);

				// Add the new army to the empire
				empire.getArmies().add(army);

				// The new army is recorded in the empire's report as a converted memory entry.
				ReportMethods.addArmy(empire.getReport(), MemoryMethods.convertArmy(army));

				// Prepare the new army
				ArmyMethods.prepareArmy(army);

				// Add the empire on the map
				MapMethods.addEmpire(world.getMaps().get(settlement.getLevel()).get(settlement.getSector()), empire.getId());

				// A plain copy of the size taken before recruiting, used only in the log.
				int oldPopulation = oldPopulationForReport;

				LogWriter.outputEmpireUpdate(empire, String.format("(%s)Completes a %s company (strength: %d, army: %d).",
						WorldData.race[companyRace], companyProject.getType(), company.getStrength(), army.getId()));
				// The logged change is the old size minus the new one, which equals recruits minus
				// salvaged soldiers.
				LogWriter.outputEmpireUpdate(empire, String.format("(%s)old pop: %d, change: %d (calling dead: %d), new pop: %d",
						WorldData.race[companyRace],oldPopulation, (int)(oldPopulation-population.getPopulation()), salvagedSoldiers,(int)(population.getPopulation())));

				// The finished item leaves the queue, so the next call starts on the next one.
				settlement.getCompanyQueue().remove(0);

				// The gold field is the amount paid only when the company finished on its paying
				// turn; otherwise it is -1. The race comes from the company data, not from the
				// race lookup above.
				report = new BuildOrdersReport("Company", company.getData().type, null, army.getId(), gold, company.getStrength(), companyData.race);
			}
		}

		return report;
	}

	// Build Road
	public static void buildRoad(World world, Empire empire, Army army) {

		// Runs only for project type 3.
		if (army.getProject() != null) {
			if (army.getProject().getType() == 3) {

				// Don't build anything if army has moved
				if (army.getMoved()) {
					// Moving drops the project and all work done on it.
					LogWriter.outputEmpireUpdate(empire, String.format("Army has moved. Road project has been cancelled and all progress lost."));
					army.setProject(null);
					return;
				}

				// Engineers are needed on every turn of road work.
				if (!ArmyMethods.hasAbility(army, "Engineer")) {
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to start a road project but the army lack engineers. Project is cancelled."));
					army.setProject(null);
					return;
				}

				// RB01 is the base road technology; without it the project is cancelled before any
				// other check.
				if (!EmpireMethods.findTechnology(empire, "RB01")) {
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to start a road project but the empire lack the correct technology. Project is cancelled."));
					army.setProject(null);
					return;
				}

				// Check to see the army is within watchtower/settlement sight of the road
				boolean isWithinSight = false;
				// The army must be within sight range of at least one of the empire's settlements
				// on the same level, where sight comes from a table indexed by settlement type; a
				// range of 2 with a sight of 2 counts.
				for (Settlement iSettlement : empire.getSettlements()) {
					if (army.getLevel() == iSettlement.getLevel()) {
						// Fetch settlement sight
						int sight = SettlementData.sight[iSettlement.getTypeInt()];

						if (MapMethods.calculateRange(army.getSector(), iSettlement.getSector()) <= sight) {
							isWithinSight = true;
						}
					}
				}

				// Checked every turn, so leaving sight cancels the project even partway through.
				if (!isWithinSight) {
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to start a road project but is not within sight " +
							"from a controlled settlement/outpost. Project is cancelled."));
					army.setProject(null);
					return;
				}

				// Look for construction project
				Location location = world.getMaps().get(army.getLevel()).get(army.getSector());

				boolean projectStarted = false;
				// Starts as the sector's current road level and is raised to the empire's best
				// level below.
				int roadLevel = location.getRoad();

				// See if the empire have technology to upgrade the level beyond currently existing level
				int empireRoadLevel = 0;

				// The highest owned of RB03, RB02 and RB01 sets the level; since RB01 was already
				// required, this is at least 1.
				if (EmpireMethods.findTechnology(empire, "RB03")) {
					empireRoadLevel = 3;
				}
				else if (EmpireMethods.findTechnology(empire, "RB02")) {
					empireRoadLevel = 2;
				}
				else if (EmpireMethods.findTechnology(empire, "RB01")) {
					empireRoadLevel = 1;
				}

				// The target must be strictly higher than the current road. A level 2 road with
				// RB02 as the best technology is cancelled. Since this is checked before the
				// start, refused projects cost nothing.
				if (empireRoadLevel > roadLevel) {
					roadLevel = empireRoadLevel;
				}
				else {
					// Empire can't improve the road to a higher level than currently exists
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to start a road project but the empire can't build better roads " +
							"than the sector already has. Project is cancelled."));
					army.setProject(null);
					return;
				}

				// Start construction
				if (army.getProject().getTimeLeft() == -1) {
					// Set the road construction time
					army.getProject().setTimeLeft(5000);
					// The -1 sentinel was just replaced with 5000 points of work.
					projectStarted = true;
				}

				// No more movement this turn
				if (army.getMovePoints() > 0) {
					// Zeroes positive movement so the army stays on the sector while it works.
					army.setMovePoints(0);
				}

				// Workers provide hammer points
				int timeReduction = 0;

				// Add time reduction points from all engineers in army
				for (Company company : army.getCompanies())	{
					if (company.getData().abilities.contains("Engineer")) {
						// Engineer points again come from strength times hit points; at 500 points
						// per turn, 5000 points take 10 paid turns and 2500 gold.
						timeReduction = timeReduction + (company.getStrength() * company.getData().hitPoints);
					}
				}

				// Roads cost 250 gold per turn of work, less than castles or citadels.
				int gold = 250;
				boolean projectDelayed = false;
				String goldText = "";

				if (gold > empire.getGold()) {
					// A short treasury delays the work: nothing is paid, no progress is made, and
					// the report shows 0 gold.
					projectDelayed = true;
					goldText = String.format(" Project delayed! Project cost %d but empire only has %d in treasury.", gold, empire.getGold());
					// Nothing is paid this turn
					gold = 0;
				}
				else {
					// Payment and the drop in time left happen only together.
					empire.setGold(empire.getGold()-gold);
					// Decrease the time left
					army.getProject().changeTimeLeft(-timeReduction);
					goldText = String.format(" Project cost %d and empire now has %d in its treasury.", gold, empire.getGold());
				}

				// Check if completed
				if (army.getProject().getTimeLeft() > 0) {
					// The start log names the 5000 total; later logs show only this turn's
					// progress.
					if (projectStarted) {
						LogWriter.outputEmpireUpdate(empire, String.format("Army start constructing a road. Time left set to %d points. " +
										"Time left decreased with %d engineerHitPoints and %d points remains." + goldText,
								5000, timeReduction, army.getProject().getTimeLeft()));
					}
					else {
						LogWriter.outputEmpireUpdate(empire, String.format("Army continues work on a road. " +
										"Time left decreased with %d engineerHitPoints and %d points remains." + goldText,
								timeReduction, army.getProject().getTimeLeft()));
					}

					// An unfinished turn files a report with the completion flag false.
					EmpireMethods.addProcessReport(empire, new ReportProjectArmy("ReportProjectArmy", army.getProject().getType(), army.getId(), army.getSector(), army.getLevel(), gold, army.getProject().getTimeLeft(), projectStarted, projectDelayed, false));
				}
				else {
					// The road gets the level worked out this turn, meaning the empire's best road
					// technology at the time of completion.
					location.setRoad(roadLevel);
					EmpireMethods.addProcessReport(empire, new ReportProjectArmy("ReportProjectArmy", army.getProject().getType(), army.getId(), army.getSector(), army.getLevel(), gold, army.getProject().getTimeLeft(), projectStarted, projectDelayed, true));
					// Cleared after the report, because the report reads project fields.
					army.setProject(null);
					LogWriter.outputEmpireUpdate(empire, String.format("Army completes a road (level: %d). Project ended.", roadLevel));
				}
			}
		}
	}

	// Method for handling build orders
	public static BuildOrdersReport buildSquadrons(World world, Data data, Empire empire, Settlement settlement) {

		// Non-null on the paying turn of an unfinished squadron, which returns early, or on
		// completion.
		BuildOrdersReport report = null;

		// Squadron construction. Only completed squadrons is reported
		if (settlement.hasSquadronQueue()) {

			// Fetch the squadron project from the settlements squadron queue
			ProductionItem squadronProject = settlement.getSquadronQueue().get(0);

			// Find the SquadronData belonging to the current squadron project
			SquadronData squadronData = EmpireMethods.getSquadronData(squadronProject.getType(), empire, data.getSquadronData());

			// If squadron type doesn't exist the project is cancelled
			if (squadronData == null) {
				// An unknown squadron type drops the queue head and returns null.
				LogWriter.outputEmpireUpdate(empire, String.format("Settlement tried to build a squadron type, %s, that doesn't exist! " +
						"Current build squadron project cancelled.", squadronProject.getType()));
				settlement.getSquadronQueue().remove(0);
				return null;
			}

			// -1 until the first-turn charge succeeds; later turns keep -1, which sends them down
			// the log-only path.
			int gold = -1;

			// First turn of this project
			if (squadronProject.getFirstTurn()) {

				// Any failure below also removes the item.
				squadronProject.setFirstTurn(false);

				// The price is three times the design's wages, truncated; wages of 45 give 135
				// gold.
				int buildingCost = (int)((double)squadronData.wages*3.0);

				// Set the turns it takes to build this squadron
				squadronProject.setTurnsLeft(squadronData.buildTime);

				// If the empire don't have enough gold to cover the squadron cost, cancel the building project
				if (buildingCost > empire.getGold()) {

					// A cost above the treasury cancels the project with nothing charged.
					LogWriter.outputEmpireUpdate(empire, String.format("Settlement tried to build a squadron type, %s, that is to expensive. " +
									"Squadron cost %d gold but empire only has %d gold! Current build squadron project cancelled.",
							squadronProject.getType(), buildingCost, empire.getGold()));
					settlement.getSquadronQueue().remove(0);
					return null;
				}
				else {
					// Charged once; the amount is kept in gold for this call's report.
					empire.setGold(empire.getGold()-buildingCost);
					gold = buildingCost;
					LogWriter.outputEmpireUpdate(empire, String.format("Settlement start " +
									"constructing a %s squadron. This cost %d gold and empire treasury decreases to %d gold!",
							squadronProject.getType(), buildingCost, empire.getGold()));
				}
			}

			// Decrease the time it takes to build this squadron based on the squadrons construction value
			int buildPoints = SettlementMethods.getSquadronConstructionValue(settlement);
			// A value of zero or less would never bring turns left down, so the whole item is
			// dropped instead of waiting in the queue.
			if (buildPoints <= 0) {
				LogWriter.outputEmpireUpdate(empire, String.format("Settlement tried to build a squadron type, %s, but has a ship construction value of %d. " +
						"Current build squadron queue cancelled.", squadronProject.getType(), buildPoints));
				settlement.getSquadronQueue().remove(0);
				return null;
			}
			// With a build time of 6 and a value of 2, the squadron completes on the third call.
			squadronProject.setTurnsLeft(squadronProject.getTurnsLeft()-buildPoints);

			// Squadron is yet to be completed
			if (squadronProject.getTurnsLeft() > 0) {
				// The paying turn returns a report with the gold spent and the design's ship
				// count; later turns only log.
				if (gold > 0) {
					return new BuildOrdersReport("Squadron", squadronProject.getType(), null, -1, gold, squadronData.ships, -1);
				}
				else {
					LogWriter.outputEmpireUpdate(empire, String.format("Settlement continues to work on a %s squadron. %d build time remains.",
							squadronProject.getType(), squadronProject.getTurnsLeft()));
				}
			}
			// Squadron is completed
			else
			{
				// Create a new squadron
				Squadron squadron = new Squadron(EmpireMethods.getNewSquadronId(empire), squadronProject.getType() + " squadron", squadronData, squadronData.structureValue, squadronData.ships, 0,0, true);

				// Create a new fleet for the squadrons
				Fleet fleet = new Fleet(empire.getId(), EmpireMethods.getNewFleetId(empire), settlement.getName()+" fleet", settlement.getSector(), settlement.getLevel(), 0, "", world.getTurn(), true);

				// Attach the new squadron to the new fleet
				List<Squadron> tempSquadronList = new ArrayList<>();
				// The new squadron starts with the design's full ship count and structure value,
				// and is put alone into a new fleet named after the settlement.
				tempSquadronList.add(squadron);

				// The fleet gets a fresh list holding only the new squadron.
				fleet.setSquadrons(tempSquadronList);

				// Add the new fleet to the empire
				empire.getFleets().add(fleet);

				// The new fleet is recorded in the empire's report as a converted memory entry.
				ReportMethods.addFleet(empire.getReport(), MemoryMethods.convertFleet(fleet));

				// Prepare the new fleet
				FleetMethods.prepareFleet(fleet);

				// Add the empire on the map
				MapMethods.addEmpire(world.getMaps().get(settlement.getLevel()).get(settlement.getSector()), empire.getId());

				// The log shows the design's ship count and the new fleet's id.
				LogWriter.outputEmpireUpdate(empire, String.format("Settlement completes a %s squadron with %d ships. It's attached to fleet %d.", squadron.getData().type, squadron.getData().ships, fleet.getId()));

				// The finished item leaves the queue.
				settlement.getSquadronQueue().remove(0);

				// The report's id is the new fleet's id; gold is the charge only if the squadron
				// finished on its paying turn, otherwise -1.
				report = new BuildOrdersReport("Squadron", squadron.getData().type, null, fleet.getId(), gold, squadronData.ships, -1);
			}

		}

		return report;
	}

	// Method for building new watchtowers
	public static void buildWatchtower(World world, Map<String, List<Order>> buildOrders) {

		// Orders from all empires are handled here in one pass, each resolved against the shared
		// world.
		List<Empire> empireList = world.getEmpires();
		// The three level maps are fetched once by index 1, 0 and 2 and picked below by the army's
		// level.
		Map<Sector, Location> surfaceLevelMap = world.getMaps().get(1);
		Map<Sector, Location> undergroundLevelMap = world.getMaps().get(0);
		Map<Sector, Location> skylevelMap = world.getMaps().get(2);

		// Orders run in list order, and gold, armies and settlements change as they go, so an
		// earlier order can cause a later one to fail.
		List<Order> orderList = buildOrders.get("OrderBuildWatchtower");

		// Writes a section heading to the build order log before any order is handled.
		LogWriter.outputBuildOrders("<b>Start construction of watchtowers</b><br>");

		for (Order order : orderList) {

			// Each order in this list is cast to OrderBuildWatchtower.
			OrderBuildWatchtower tempOrder = (OrderBuildWatchtower)order;

			// The empire is found by the id stored on the order.
			Empire tempEmpire = EmpireMethods.getEmpire(empireList, tempOrder.getEmpireId());

			// Find the army in question
			Army tempArmy = EmpireMethods.getArmy(tempEmpire, tempOrder.getArmyId());

			// An order whose army no longer exists is skipped, and the rest go on.
			if (tempArmy == null) {
				LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) --> Build watchtower failed. Army do not exist.",
						tempEmpire.getId(), tempOrder.getArmyId()));
				continue;
			}

			// Needs 10 movement points, which are taken only if the watchtower is actually built.
			if (tempArmy.getMovePoints() < 10) {
				LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) --> Build watchtower failed. Army lack movement points (mp = %d).",
						tempEmpire.getId(), tempArmy.getId(), tempArmy.getMovePoints()));
				continue;
			}

			// The 1000 gold is checked here but deducted only after the settlement exists, so
			// failed orders cost nothing.
			int buildCost = 1000;

			if (tempEmpire.getGold() < buildCost) {
				LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) --> Build watchtower failed. Empire do not have enough funds (gold = %d).",
						tempEmpire.getId(), tempArmy.getId(), tempEmpire.getGold()));
				continue;
			}

			// Only a scout or engineer company with at least 25 men is allowed to establish a new settlement
			int requiredWorkers = 25;
			// Will hold the company that gives up the 25 workers.
			Company tempCompany = null;

			// Picks among companies with at least 25 men. An engineer beats any chosen scout, and
			// among engineers the stronger wins; a scout replaces only a weaker scout. For scout A
			// with 30 men, engineer B with 25 and scout C with 40 in that order, B is chosen. A
			// company with both abilities goes through the scout branch.
			for (Company iCompany : tempArmy.getCompanies()) {
				// For the watchtower to succeed, one of the companies in the army must match the following criteria
				// 1. Have at least 25 men in strength
				// 2. The Scout ability is required or the troops Engineer ability
				// 3. A scout only replaces an already chosen scout with less strength,
				//    an engineer replaces a chosen scout or a company with less strength
				if (CompanyMethods.hasAbility(iCompany, "Scout") && iCompany.getStrength() >= requiredWorkers) {
					if (tempCompany == null) {
						tempCompany = iCompany;
					} else if (CompanyMethods.hasAbility(tempCompany, "Scout") && iCompany.getStrength() > tempCompany.getStrength()) {
						tempCompany = iCompany;
					}
				} else if (CompanyMethods.hasAbility(iCompany, "Engineer") && iCompany.getStrength() >= requiredWorkers) {
					if (tempCompany == null) {
						tempCompany = iCompany;
					} else if (CompanyMethods.hasAbility(tempCompany, "Scout") || iCompany.getStrength() > tempCompany.getStrength()) {
						tempCompany = iCompany;
					}
				}
			}

			// With no qualifying company, the order fails before any cost or movement is taken.
			if (tempCompany == null) {
				LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) --> Build watchtower failed. Army do not have a Scout or an Engineer with enough strength.",
						tempEmpire.getId(), tempArmy.getId()));
				continue;
			}

			// Look for the sector for current location
			Sector sector = tempArmy.getSector();
			// The army's level picks the map; a level outside 0 to 2 leaves no location, which
			// rejects the order.
			int level = tempArmy.getLevel();
			Location tempLocation = null;

			// Level 0 uses the map read from index 0, level 1 index 1, and level 2 index 2.
			if (level == 0) {
				tempLocation = undergroundLevelMap.get(sector);
			}
			else if (level == 1) {
				tempLocation = surfaceLevelMap.get(sector);
			}
			else if (level == 2) {
				tempLocation = skylevelMap.get(sector);
			}

			// Make sure the sector is valid for watchtowers (and not heights or underwater)
			if (tempLocation == null || tempLocation.getData().type.equals("Ocean") || tempLocation.getData().type.equals("Sea")
					|| tempLocation.getData().type.equals("High Mountains")
					|| tempLocation.getData().type.equals("Soft Rock")
					|| tempLocation.getData().type.equals("Solid Rock")
					|| tempLocation.hasCaveOpening()) {

				// Rejects sea, high mountain and rock terrain and any sector with a cave opening.
				LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) --> " +
								"Build watchtower failed. Wrong terrain type or cave opening (type = %s).",
						tempEmpire.getId(), tempArmy.getId(),
						tempLocation.getData().type));
				// The next order is tried.
				continue;
			}

			// Make sure that a settlement doesn't already exists
			if (tempLocation.hasSettlement()) {
				// Only an unsettled sector can take a new watchtower.
				LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) --> Build watchtower failed. Location already settled.",
						tempEmpire.getId(), tempArmy.getId()));
				continue;
			}

			// Everything is ok!
			// Construct watchtowers on chosen location
			Settlement settlement = new Settlement(tempEmpire.getId(), EmpireMethods.getNewSettlementId(tempEmpire), world.getNewSettlementId(), "Watchtower", 5, sector, level, world.getTurn(), 0, 0, null, null, true);
			// The new settlement starts with an empty log.
			settlement.setLog(new SettlementLog());

			// Add the settlement to the empire
			tempEmpire.getSettlements().add(settlement);

			// Add the new settlement to the map
			tempLocation.setSettlement(settlement);

			// Polish up the mess
			ArmyMethods.decreaseMovement(tempArmy, 10);
			// The chosen company gives up exactly 25 men, which can bring it to 0.
			tempCompany.setStrength(tempCompany.getStrength()-requiredWorkers);

			// The flag goes into the report. An army left with no soldiers hands its leaders to
			// the new settlement but stays in the empire's army list.
			boolean empty = false;
			if (ArmyMethods.getTotalStrength(tempArmy) == 0) {
				empty = true;

				// If the army has leaders these leaders will be transferred to the new watchtower
				if (tempArmy.hasLeaders()) {
					// Each leader is appended, and the settlement's leader list is created when it
					// has none.
					for (Leader leader : tempArmy.getLeaders()) {
						if (settlement.hasLeaders()) {
							settlement.getLeaders().add(leader);
						}
						else {
							List<Leader> tempLeaderList = new ArrayList<>();
							tempLeaderList.add(leader);
							settlement.setLeaders(tempLeaderList);
						}
					}
					// The army's list is cleared after the loop so each leader belongs only to the
					// settlement.
					tempArmy.getLeaders().clear();
				}
			}

			// Gold is deducted last, once every check has passed and the settlement exists.
			tempEmpire.setGold(tempEmpire.getGold()-buildCost);
			LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) --> Empire built a new watchtower (id: %d, uid: %d) on sector %s level %d. " +
							"This cost %d gold and empire treasury is now %d gold.",
					tempEmpire.getId(), tempArmy.getId(), settlement.getId(), settlement.getUniqueId(), sector, level, buildCost, tempEmpire.getGold()));

			// The report carries the army, the new settlement's ids, the empty-army flag and the
			// position.
			EmpireMethods.addProcessReport(tempEmpire, new ReportWatchtower("ReportWatchtower", tempArmy.getId(), settlement.getUniqueId(), settlement.getId(), empty, sector, level));

			// The new settlement is also recorded in the empire's report as a converted memory
			// entry.
			ReportMethods.addSettlement(tempEmpire.getReport(), MemoryMethods.convertSettlement(tempLocation.getSettlement()));
		}
	}

	// Disband an army or a fleet
	public static void disband(World world, Empire empire, Army army, Fleet fleet) {

		// The army is handled if both are given; the fleet only when there is no army.
		if (army != null) {
			// An embarked army cannot be disbanded and is left untouched.
			if (army.getEmbarked()) {
				LogWriter.outputAI(empire, String.format("(Empire: %d, Army: %d) --> Army is embarked and can't be disbanded.",
						empire.getId(), army.getId()));
				return;
			}

			// Check if army level/sector houses an empire settlement
			boolean isSettlement = false;
			Sector sector = army.getSector();
			int level = army.getLevel();

			// The army's own sector and level decide whether soldiers can go home.
			Location location = world.getMaps().get(level).get(sector);
			// Soldiers rejoin a population only in a small town, large town, city, province
			// capital or capital owned by this empire.
			if (location.hasSettlement()) {
				if (location.getSettlement().getTypeInt() == SettlementData.typeSmallTown || location.getSettlement().getTypeInt() == SettlementData.typeLargeTown
						|| location.getSettlement().getTypeInt() == SettlementData.typeCity || location.getSettlement().getTypeInt() == SettlementData.typeProvinceCapital
						|| location.getSettlement().getTypeInt() == SettlementData.typeCapital) {
					if (location.getSettlement().getEmpireId() == empire.getId()) {
						isSettlement = true;
					}
				}
			}

			LogWriter.outputAI(empire, String.format("(Empire: %d, Army: %d) --> Disbanding all companies in the army.",
					empire.getId(), army.getId()));

			// Counts every soldier released, whether or not their upkeep gets paid.
			int counter = 0;
			int upkeepTotal = 0;
			// Loop through all companies and pay one upkeep from the upkeep total and set all companies strength to zero
			for (Company company : army.getCompanies()) {
				// The strength is saved before it is zeroed, because that number is what goes back
				// into the population.
				int temp = company.getStrength();
				counter = counter + company.getStrength();
				// The cost is strength times hit points: 200 men with 3 hit points cost 600 gold.
				int upkeepCost = company.getStrength() * company.getData().hitPoints * 1;
				LogWriter.outputAI(empire, String.format("(Empire: %d, Army: %d) --> Company %s (%d, design id: %d) releases %d soldiers from service.",
						empire.getId(), army.getId(), company.getData().type, company.getId(), company.getData().id, company.getStrength()));
				// Strength is zeroed before the gold check, so a company is disbanded even when
				// its cost cannot be paid.
				company.setStrength(0);

				// Inside an own town-type settlement, paying returns the men to the population of
				// the company's race.
				if (isSettlement && empire.getGold() >= upkeepCost) {
					SettlementMethods.addPopulation(empire, EmpireMethods.getCompanyDataRace(company.getData()), location.getSettlement(), temp);

					LogWriter.outputAI(empire, String.format("(Empire: %d, Army: %d) --> %s population at %s %s (%d) increases with %d to %d.",
							empire.getId(), army.getId(),
							WorldData.race[EmpireMethods.getCompanyDataRace(company.getData())],
							location.getSettlement().getType(), location.getSettlement().getName(), location.getSettlement().getUniqueId(),
							temp,SettlementMethods.getRacePopulation(location.getSettlement(), EmpireMethods.getCompanyDataRace(company.getData()))));
					empire.setGold(empire.getGold()-upkeepCost);
				}
				else if (!isSettlement && empire.getGold() >= upkeepCost) {
					// Elsewhere, paying only takes the gold and the men return nowhere.
					empire.setGold(empire.getGold()-upkeepCost);
				}
				else {
					// When the treasury is short, nothing is paid, the men are simply gone, and
					// the cost is left out of the total.
					continue;
				}
				// The total counts only the companies actually paid for.
				upkeepTotal = upkeepTotal + upkeepCost;
			}

			// Empty and remove army from empire
			army.setLeaders(null);
			// The army leaves the empire's list whether or not every cost was paid.
			empire.getArmies().remove(army);

			LogWriter.outputAI(empire, String.format("(Empire: %d, Army: %d) --> Army has released %d soldiers from their duties for a cost of %d gold.",
					empire.getId(), army.getId(), counter, upkeepTotal));
		}
		else if (fleet != null) {
			// A fleet carrying embarked armies is refused.
			if (fleet.hasArmies()) {
				LogWriter.outputAI(empire, String.format("(Empire: %d, Fleet: %d) --> Fleet carry embarked armies and can't be disbanded.",
						empire.getId(), fleet.getId()));
				return;
			}

			LogWriter.outputAI(empire, String.format("(Empire: %d, Fleet: %d) --> Disbanding all squadrons in the fleet.",
					empire.getId(), fleet.getId()));

			// counter counts ships and scuttleTotal the gold actually paid.
			int counter = 0;
			int scuttleTotal = 0;

			for (Squadron squadron : fleet.getSquadrons()) {
				counter = counter + squadron.getShips();
				// Each ship costs 25 gold to scuttle: 12 ships cost 300.
				int scuttleCost = squadron.getShips() * 25;
				LogWriter.outputAI(empire, String.format("(Empire: %d, Fleet: %d) --> Squadron %s (%d) scuttles %d ships from service.",
						empire.getId(), fleet.getId(), squadron.getData().type, squadron.getId(), squadron.getShips()));
				// Ships are zeroed before payment, so scuttling happens even without gold.
				squadron.setShips(0);

				// Pays in full when possible.
				if (empire.getGold() >= scuttleCost) {
					empire.setGold(empire.getGold()-scuttleCost);
				}
				else if (empire.getGold() >= 0) {
					// Otherwise a treasury of zero or more is emptied: 40 gold against a cost of
					// 100 pays 40 and leaves 0. Later squadrons then pay 0.
					scuttleCost = empire.getGold();
					empire.setGold(empire.getGold()-scuttleCost);
				}
				else {
					// A treasury already below zero pays nothing and adds nothing to the total.
					continue;
				}
				scuttleTotal = scuttleTotal + scuttleCost;
			}

			// Empty and remove fleet from empire
			fleet.setLeaders(null);
			// The fleet's leaders are dropped and the fleet leaves the empire's list.
			empire.getFleets().remove(fleet);

			LogWriter.outputAI(empire, String.format("(Empire: %d, Fleet: %d) --> Fleet has scuttled %d ships from their duties for a cost of %d gold.",
					empire.getId(), fleet.getId(), counter, scuttleTotal));
		}
	}

	// Method for handling terrain improvement orders
	public static BuildOrdersReport improveTerrain(World world, Empire empire, Settlement settlement, Map<Integer, TerrainData> terrainData) {

		// Non-null on the paying first turn of an unfinished project and on completion; null for
		// later unfinished turns and for every cancellation.
		BuildOrdersReport report = null;

		// Only settlements with a terrain project
		if (settlement.hasTerrainProject()) {

			// Look for the location on map
			Sector sector = settlement.getTerrainProject().getSector();
			// The project names its own sector and level, which need not be the settlement's.
			int level = settlement.getTerrainProject().getLevel();

			// Picks the map by level 0, 1 or 2.
			Map<Sector, Location> tempMap = null;

			if (level == 0) {
				tempMap = world.getMaps().get(0);
			}
			else if (level == 1) {
				tempMap = world.getMaps().get(1);
			}
			else if (level == 2) {
				tempMap = world.getMaps().get(2);
			}

			// Fetch the selected location
			Location tempLocation = tempMap.get(sector);

			// If location do not exist the terrain project is cancelled
			if (tempLocation == null) {

				// A sector missing from that map cancels the project.
				LogWriter.outputEmpireUpdate(empire, String.format("Terrain Project failed. Sector do not exist!"));
				settlement.setTerrainProject(null);
				return null;
			}

			// Begin improving terrain?
			if (settlement.getTerrainProject().getType() == 1) {
				// Farm level after the improvement
				int checkFarmLevel = tempLocation.getFarmLevel()+1;

				// Marks the call on which validation and payment happened, which decides whether a
				// report is returned.
				boolean firstTurn = false;

				// The terrain id is read before any change, so the first-turn report's id is this
				// value plus one.
				int id = tempLocation.getData().id;
				int farmLevel = tempLocation.getFarmLevel();
				// Set from the cost table on the first turn only; later turns keep -1.
				int farmingCost = -1;

				// Stays -1 unless the project is paid this turn
				int newImprovementCost = -1;
				// First turn in terrain project?
				if (settlement.getTerrainProject().getTurnsLeft() == -1) {
					// -1 turns left means the project is new. Every check and the payment happen
					// only on this call; later calls only count down.
					firstTurn = true;
					// Sector can't be improved beyond level 9
					if (checkFarmLevel > 9) {

						// Level 9 is the highest: a sector already at 9 aims for 10 and is
						// refused.
						LogWriter.outputEmpireUpdate(empire, String.format("Improve terrain failed. " +
								"Sector can't be upgraded to higher level than %d.", 9));
						settlement.setTerrainProject(null);
						return null;
					}

					// Make sure the terrain is appropriate
					if (tempLocation.getData().type.equals("Ocean") ||
							tempLocation.getData().type.equals("Sea") ||
							tempLocation.getData().type.equals("Deep Forest") ||
							tempLocation.getData().type.equals("Forest Swamp") ||
							tempLocation.getData().type.equals("Swamp") ||
							tempLocation.getData().type.equals("High Mountains") ||
							tempLocation.getData().type.equals("Desert") ||
							tempLocation.getData().type.equals("Tunnelled Corridors") ||
							tempLocation.getData().type.equals("Tiny Tunnelled Corridors") ||
							tempLocation.getData().type.equals("Soft Rock") ||
							tempLocation.getData().type.equals("Solid Rock")) {

						// The listed water, forest, swamp, mountain, desert, tunnel and rock
						// terrain types can never be farmed up.
						LogWriter.outputEmpireUpdate(empire, String.format("Improve terrain failed. Sector type %s can't be upgraded.",
								tempLocation.getData().type));
						settlement.setTerrainProject(null);
						return null;
					}

					// Find the correct technology for this sectors improvement level
					if (farmLevel > 0) {

						// No technology is needed to go from level 0 to 1; above that, the owned
						// technology must match the current level.
						boolean adequateTechnology;

						String techString;

						// Determine which technology line the terrain type uses
						techString = "";

						// The terrain id range picks a technology prefix, and the current farm
						// level is added as a digit: id 25 at farm level 2 needs FA02, and id 262
						// at level 1 needs HU01.
						if (tempLocation.getData().id >= 20 && tempLocation.getData().id <= 29) {
							techString = "FA0";
						}
						else if (tempLocation.getData().id >= 30 && tempLocation.getData().id <= 39) {
							techString = "HU0";
						}
						else if ((tempLocation.getData().id >= 70 && tempLocation.getData().id <= 79) || (tempLocation.getData().id >= 80 && tempLocation.getData().id <= 89)) {
							techString = "AH0";
						}
						else if ((tempLocation.getData().id >= 110 && tempLocation.getData().id <= 119) || (tempLocation.getData().id >= 200 && tempLocation.getData().id <= 209)) {
							techString = "FA0";
						}
						else if ((tempLocation.getData().id >= 210 && tempLocation.getData().id <= 219)) {
							techString = "AH0";
						}
						else if (tempLocation.getData().id >= 260 && tempLocation.getData().id <= 269) {
							techString = "HU0";
						}

						// The technology name is prefix plus current level, for example FA0 plus 3
						// gives FA03.
						adequateTechnology = EmpireMethods.findTechnology(empire, techString+farmLevel);

						if (!adequateTechnology) {
							LogWriter.outputEmpireUpdate(empire, String.format("Improve terrain failed. Empire does not have the correct technology to improve this terrain type."));
							settlement.setTerrainProject(null);
							return null;
						}
					}

					// The cost is read from a table indexed by the target level, so going from 2
					// to 3 uses the entry at 3.
					farmingCost = BuildData.improveTerrainFarmingCost[checkFarmLevel];

					// Check settlement type
					if (settlement.getTypeInt() == SettlementData.typeSmallTown) {
						// Small and large towns take 3 turns, cities 2, province capitals and
						// capitals 1. A city sets 2, drops to 1 below, then finishes on its second
						// call.
						settlement.getTerrainProject().setTurnsLeft(3);
					}
					else if (settlement.getTypeInt() == SettlementData.typeLargeTown) {
						settlement.getTerrainProject().setTurnsLeft(3);
					}
					else if (settlement.getTypeInt() == SettlementData.typeCity) {
						settlement.getTerrainProject().setTurnsLeft(2);
					}
					else if (settlement.getTypeInt() == SettlementData.typeProvinceCapital) {
						settlement.getTerrainProject().setTurnsLeft(1);
					}
					else if (settlement.getTypeInt() == SettlementData.typeCapital) {
						settlement.getTerrainProject().setTurnsLeft(1);
					}

					// Corruption type 13 doubles the cost by adding a surcharge equal to the base
					// cost.
					int corruptionCost = 0;

					// Handles corruption and modifiers affecting the gold cost of the project
					if (settlement.getCorruption().getActiveCorruption() && settlement.getCorruption().getCorruptionType() == 13) {

						// The factor of 1.0 makes the surcharge equal to farmingCost, for example
						// 400 more on a base of 400.
						corruptionCost = (int)(farmingCost*1.0);
					}

					// The total charged is the base cost plus any surcharge.
					int buildingCost = farmingCost + corruptionCost;

					// If the empire don't have enough gold to cover the cost, cancel the terrain project
					if (buildingCost > empire.getGold()) {
						// If the total is above the treasury, the project is cancelled before
						// anything is charged.
						LogWriter.outputEmpireUpdate(empire,
								String.format("Improve terrain failed. Order cost %d gold but empire only has %d gold.", buildingCost, empire.getGold()));
						settlement.setTerrainProject(null);
						return null;
					}

					// The charge is made once, and newImprovementCost keeps it for this call's
					// report.
					empire.setGold(empire.getGold()-buildingCost);
					newImprovementCost = buildingCost;
					LogWriter.outputEmpireUpdate(empire, String.format("Settlement start " +
									"improving sector %s on level %d. This cost %d gold (from corruption: %d) and empire treasury decreases to %d gold!",
							settlement.getTerrainProject().getSector(), settlement.getTerrainProject().getLevel(), buildingCost, corruptionCost, empire.getGold()));

					// The corruption event is used up only when it raised the cost, and is filed
					// as type 13.
					if (corruptionCost > 0) {
						settlement.getCorruption().setActiveCorruption(false);
						settlement.getCorruption().setCorruptionType(0);
						empire.getReport().getProcessReport().add(new ReportCorruption("ReportCorruption", settlement.getUniqueId(), 13, corruptionCost, settlement.getSector(), settlement.getLevel()));
					}
				}

				// One turn of work per call, whatever the settlement's size.
				settlement.getTerrainProject().setTurnsLeft(settlement.getTerrainProject().getTurnsLeft()-1);

				// On the first turn a report is returned with the cost and the current id plus
				// one; later unfinished turns only log.
				if (settlement.getTerrainProject().getTurnsLeft() > 0) {
					if (firstTurn) {
						report = new BuildOrdersReport("Terrain", tempLocation.getData().type, sector, (id+1), newImprovementCost, -1, -1);
					}
					else {
						LogWriter.outputEmpireUpdate(empire,
								String.format("Settlement continues to improve sector %s on level %d. %d turns remains.", settlement.getTerrainProject().getSector(), settlement.getTerrainProject().getLevel(), settlement.getTerrainProject().getTurnsLeft()));
					}
				}
				else {
					// Finishing raises the farm level by one; the terrain data itself stays the
					// same.
					tempLocation.setFarmLevel(tempLocation.getFarmLevel()+1);
					LogWriter.outputEmpireUpdate(empire, String.format("Settlement completes improving terrain in sector %s on level %d. "
							+"New terrain is %s (terrain level %d).", sector, level, tempLocation.getData().type, tempLocation.getFarmLevel()));

					// The empire's old memory of the sector is read here before addMapMemory
					// replaces it, so the change report holds both old and new views.
					empire.getReport().getMapChanges().add(new ReportMapChanges("ReportMapChanges", sector, level, EmpireMethods.getMapMemory(empire, level).get(sector), MemoryMethods.convertLocation(tempLocation)));

					// The empire's memory of the sector is updated with the changed location.
					EmpireMethods.addMapMemory(empire, sector, MemoryMethods.convertLocation(tempLocation), level);
					// The terrain project is cleared so the settlement can start a new one.
					settlement.setTerrainProject(null);
					// The cost is -1 unless the project also finished on its paying turn.
					report = new BuildOrdersReport("Terrain", tempLocation.getData().type, sector, tempLocation.getData().id, newImprovementCost, -1, -1);
					// The completion flag sets this report apart from the first-turn progress
					// report.
					report.setTerrainCompleted(true);
				}

			}
			// Begin growing new forest
			else if (settlement.getTerrainProject().getType() == 4) {

				// New forest can only grow if at least 50% of the population is elves
				double elfFactor = (double)SettlementMethods.getRacePopulation(settlement, 3)/SettlementMethods.getTotalPopulation(settlement);

				// At least half the settlement's population must be race 3. This is checked on
				// every turn, so a later drop cancels a project already paid for.
				if (elfFactor < 0.5) {

					LogWriter.outputEmpireUpdate(empire, String.format("Grow forest failed. " +
							"At least %d%% of the population must be elves. Current elf factor is %d%%", 50, (int)(elfFactor*100)));
					settlement.setTerrainProject(null);
					return null;
				}

				// Set only when this call validates and pays.
				boolean firstTurn = false;

				// Stays -1 unless the project is paid this turn
				int cost = -1;

				// First turn in terrain project?
				if (settlement.getTerrainProject().getTurnsLeft() == -1) {
					// As with farming, all checks and the payment happen only while turns left is
					// still -1.
					firstTurn = true;

					// Only plains and open cave bordering a forest can be converted to new forests
					if (!MapMethods.isBorderingForest(tempMap, sector)) {
						// The sector must border a forest and be Plains or Open Cave; the border
						// check comes first.
						LogWriter.outputEmpireUpdate(empire, String.format("Grow forest failed. Sector must border another forest sector."));
						settlement.setTerrainProject(null);
						return null;
					}
					else if (!(tempLocation.getData().type.equals("Plains") || tempLocation.getData().type.equals("Open Cave"))) {
						LogWriter.outputEmpireUpdate(empire, String.format("Grow forest failed. Only plains and open caves can be converted to forest."));
						settlement.setTerrainProject(null);
						return null;
					}

					// Check settlement type
					if (settlement.getTypeInt() == SettlementData.typeSmallTown) {
						// Small and large towns take 6 turns, cities 4, province capitals and
						// capitals 2.
						settlement.getTerrainProject().setTurnsLeft(6);
					}
					else if (settlement.getTypeInt() == SettlementData.typeLargeTown) {
						settlement.getTerrainProject().setTurnsLeft(6);
					}
					else if (settlement.getTypeInt() == SettlementData.typeCity) {
						settlement.getTerrainProject().setTurnsLeft(4);
					}
					else if (settlement.getTypeInt() == SettlementData.typeProvinceCapital) {
						settlement.getTerrainProject().setTurnsLeft(2);
					}
					else if (settlement.getTypeInt() == SettlementData.typeCapital) {
						settlement.getTerrainProject().setTurnsLeft(2);
					}

					// Growing a forest costs a flat 2500 gold, charged once.
					cost = 2500;

					// If the empire don't have enough gold to cover the cost, cancel the terrain project
					if (cost > empire.getGold()) {
						// If the 2500 gold is above the treasury, the project is cancelled before
						// anything is charged.
						LogWriter.outputEmpireUpdate(empire, String.format("Grow forest failed. Order cost %d gold but empire only has %d gold.", cost, empire.getGold()));
						settlement.setTerrainProject(null);
						return null;
					}

					// The gold is taken once, on the project's first turn.
					empire.setGold(empire.getGold()-cost);
					LogWriter.outputEmpireUpdate(empire, String.format("Settlement start " +
									"growing a forest in sector %s on level %d. This cost %d gold and empire treasury decreases to %d gold!",
							settlement.getTerrainProject().getSector(), settlement.getTerrainProject().getLevel(), cost, empire.getGold()));
				}

				// One turn of work per call.
				settlement.getTerrainProject().setTurnsLeft(settlement.getTerrainProject().getTurnsLeft()-1);

				if (settlement.getTerrainProject().getTurnsLeft() > 0) {
					if (firstTurn) {
						// The first-turn report's id is the terrain key that completion will apply
						// on that level: 260 on level 0, 30 on level 1, and -1 otherwise.
						int reportId = -1;
						if (level == 0) {
							reportId = 260;
						}
						else if (level == 1) {
							reportId = 30;
						}

						// Returned only on the first, paying turn while work remains; later
						// unfinished turns only log.
						report = new BuildOrdersReport("Grow forest", tempLocation.getData().type, sector, reportId, cost, -1, -1);
					}
					else {
						LogWriter.outputEmpireUpdate(empire,
								String.format("Settlement continues to grow a forest in sector %s on level %d. %d turns remains.", settlement.getTerrainProject().getSector(), settlement.getTerrainProject().getLevel(), settlement.getTerrainProject().getTurnsLeft()));
					}
				}
				else {
					// Find the correct forest type and replace current terrain
					if (level == 0) {
						// Level 0 becomes terrain 260 and level 1 terrain 30, with the farm level
						// reset to 0; on any other level the terrain stays the same.
						tempLocation.setData(terrainData.get(260));
						tempLocation.setFarmLevel(0);
					}
					else if (level == 1) {
						tempLocation.setData(terrainData.get(30));
						tempLocation.setFarmLevel(0);
					}

					LogWriter.outputEmpireUpdate(empire, String.format("Settlement completes growing a forest in sector %s on level %d. "
							+"New terrain is %s.", sector, level, tempLocation.getData().type));

					// The old memory is read before addMapMemory replaces it, so the change report
					// holds both views.
					empire.getReport().getMapChanges().add(new ReportMapChanges("ReportMapChanges", sector, level, EmpireMethods.getMapMemory(empire, level).get(sector), MemoryMethods.convertLocation(tempLocation)));

					// The empire's memory of the sector is updated with the new terrain.
					EmpireMethods.addMapMemory(empire, sector, MemoryMethods.convertLocation(tempLocation), level);
					// The terrain project is cleared so the settlement can start a new one.
					settlement.setTerrainProject(null);
					// cost is -1 unless completion came on the paying turn.
					report = new BuildOrdersReport("Grow forest", tempLocation.getData().type, sector, tempLocation.getData().id, cost, -1, -1);
					report.setTerrainCompleted(true);
				}
			}
			// Begin burning forest
			else if (settlement.getTerrainProject().getType() == 5) {

				// Forest can only be burned if no more than 25% of the population is elves
				double elfFactor = (double)SettlementMethods.getRacePopulation(settlement, 3)/SettlementMethods.getTotalPopulation(settlement);

				// Race 3 may be at most a quarter of the population, checked on every turn of the
				// project.
				if (elfFactor > 0.25) {
					LogWriter.outputEmpireUpdate(empire, String.format("Burn forest failed. " +
							"No more than %d%% of the population can be elves. Current elf factor is %d%%", 25, (int)(elfFactor*100)));
					settlement.setTerrainProject(null);
					return null;
				}

				// Set only when this call validates and pays.
				boolean firstTurn = false;

				// Stays -1 unless the project is paid this turn
				int cost = -1;

				// First turn in terrain project?
				if (settlement.getTerrainProject().getTurnsLeft() == -1) {
					// All checks and the payment happen only on the first turn.
					firstTurn = true;

					// Only forest and forest cave can be burned
					if (!(tempLocation.getData().type.equals("Forest") || tempLocation.getData().type.equals("Forest Cave"))) {
						// Only Forest and Forest Cave can be burned.
						LogWriter.outputEmpireUpdate(empire, String.format("Burn forest failed. Only forest and forest caves can be converted to plains and open caves."));
						settlement.setTerrainProject(null);
						return null;
					}

					// Check settlement type
					if (settlement.getTypeInt() == SettlementData.typeSmallTown) {
						// Small and large towns take 5 turns, cities 3, province capitals and
						// capitals 1.
						settlement.getTerrainProject().setTurnsLeft(5);
					}
					else if (settlement.getTypeInt() == SettlementData.typeLargeTown) {
						settlement.getTerrainProject().setTurnsLeft(5);
					}
					else if (settlement.getTypeInt() == SettlementData.typeCity) {
						settlement.getTerrainProject().setTurnsLeft(3);
					}
					else if (settlement.getTypeInt() == SettlementData.typeProvinceCapital) {
						settlement.getTerrainProject().setTurnsLeft(1);
					}
					else if (settlement.getTypeInt() == SettlementData.typeCapital) {
						settlement.getTerrainProject().setTurnsLeft(1);
					}

					// Burning costs a flat 2500 gold, charged once.
					cost = 2500;

					// If the empire don't have enough gold to cover the cost, cancel the terrain project
					if (cost > empire.getGold()) {
						// If the 2500 gold is above the treasury, the project is cancelled before
						// anything is charged.
						LogWriter.outputEmpireUpdate(empire, String.format("Burn forest failed. Order cost %d gold but empire only has %d gold.", cost, empire.getGold()));
						settlement.setTerrainProject(null);
						return null;
					}

					// The gold is taken once, on the project's first turn.
					empire.setGold(empire.getGold()-cost);
					LogWriter.outputEmpireUpdate(empire, String.format("Settlement start " +
									"burning a forest in sector %s on level %d. This cost %d gold and empire treasury decreases to %d gold!",
							settlement.getTerrainProject().getSector(), settlement.getTerrainProject().getLevel(), cost, empire.getGold()));
				}

				// One turn of work per call.
				settlement.getTerrainProject().setTurnsLeft(settlement.getTerrainProject().getTurnsLeft()-1);

				if (settlement.getTerrainProject().getTurnsLeft() > 0) {
					if (firstTurn) {
						// The first-turn report id matches the key applied at completion: 200 on
						// level 0, 20 on level 1, and -1 otherwise.
						int reportId = -1;
						if (level == 0) {
							reportId = 200;
						}
						else if (level == 1) {
							reportId = 20;
						}

						// Returned only on the first, paying turn while work remains; later
						// unfinished turns only log.
						report = new BuildOrdersReport("Burn forest", tempLocation.getData().type, sector, reportId, cost, -1, -1);
					}
					else {
						LogWriter.outputEmpireUpdate(empire,
								String.format("Settlement continues to burn a forest in sector %s on level %d. %d turns remains.", settlement.getTerrainProject().getSector(), settlement.getTerrainProject().getLevel(), settlement.getTerrainProject().getTurnsLeft()));
					}
				}
				else {
					// Find the correct terrain type and replace current terrain
					if (level == 0) {
						// Level 0 becomes terrain 200 and level 1 terrain 20, with the farm level
						// reset to 0.
						tempLocation.setData(terrainData.get(200));
						tempLocation.setFarmLevel(0);
					}
					else if (level == 1) {
						tempLocation.setData(terrainData.get(20));
						tempLocation.setFarmLevel(0);
					}

					LogWriter.outputEmpireUpdate(empire, String.format("Settlement completes burning a forest in sector %s on level %d. "
							+"New terrain is %s.", sector, level, tempLocation.getData().type));

					// The old memory is read before it is overwritten, so the report shows the
					// change.
					empire.getReport().getMapChanges().add(new ReportMapChanges("ReportMapChanges", sector, level, EmpireMethods.getMapMemory(empire, level).get(sector), MemoryMethods.convertLocation(tempLocation)));

					// The empire's memory of the sector is updated with the new terrain.
					EmpireMethods.addMapMemory(empire, sector, MemoryMethods.convertLocation(tempLocation), level);
					// The terrain project is cleared so the settlement can start a new one.
					settlement.setTerrainProject(null);
					// cost is -1 unless the project finished on its paying turn.
					report = new BuildOrdersReport("Burn forest", tempLocation.getData().type, sector, tempLocation.getData().id, cost, -1, -1);
					report.setTerrainCompleted(true);
				}
			}
		}

		return report;
	}

	public static void pillageTerrain(World world, Map<String, List<Order>> buildOrders) {

		// Every order resolves against the shared world, so the order of the list decides who
		// pillages first.
		List<Empire> empireList = world.getEmpires();
		// Each order in this list is cast to OrderPillageTerrain below.
		List<Order> orderList = buildOrders.get("OrderPillageTerrain");

		// Writes a section heading to the build order log before any order is handled.
		LogWriter.outputBuildOrders("<b>Pillage terrain</b>");

		for (Order order : orderList) {

			// The order is cast to its concrete type to reach the empire and army ids.
			OrderPillageTerrain tempOrder = (OrderPillageTerrain)order;

			// The empire is found by the id stored on the order.
			Empire tempEmpire = EmpireMethods.getEmpire(empireList, tempOrder.getEmpireId());

			// Find the army in question
			Army tempArmy = EmpireMethods.getArmy(tempEmpire, tempOrder.getArmyId());

			// A missing army skips the order only.
			if (tempArmy == null) {
				LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) " +
								"--> Pillage terrain failed. Army do not exist.",
						tempEmpire.getId(), tempOrder.getArmyId()));
				continue;
			}

			// Empires of type 2 pay 5 movement points instead of 10.
			int movementCost = 10;

			if (tempEmpire.getType() == 2) {
				movementCost = 5;
			}

			// Make sure neutral army has enough movement points
			if (tempEmpire.getType() == 2 && tempArmy.getMovePoints() < movementCost) {
				// Type 2 empires face only the movement check, with no strength minimum.
				LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) " +
								"--> Pillage terrain failed. Neutral army lack movement points (mp = %d).",
						tempEmpire.getId(), tempArmy.getId(), tempArmy.getMovePoints()));
				continue;
			}
			else if (tempEmpire.getType() != 2) {
				// Make sure allied or owned army has enough movement points and strength to pillage

				if (tempArmy.getMovePoints() < movementCost) {
					// Other empires need the full 10 movement points.
					LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) " +
									"--> Pillage terrain failed. Army lack movement points (mp = %d).",
							tempEmpire.getId(), tempArmy.getId(), tempArmy.getMovePoints()));
					continue;
				}

				// Other empires also need at least 250 soldiers in total.
				if (ArmyMethods.getTotalStrength(tempArmy) < 250) {
					LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) " +
									"--> Pillage terrain failed. Army has to little strength (strength = %d).",
							tempEmpire.getId(), tempArmy.getId(), ArmyMethods.getTotalStrength(tempArmy)));
					continue;
				}
			}

			// Look for the sector for current location
			Sector sector = tempArmy.getSector();
			// The army pillages the sector it stands on.
			int level = tempArmy.getLevel();

			// The location is taken from the map for the army's level.
			Location tempLocation = world.getMaps().get(level).get(sector);

			// Make sure there is something to pillage
			if (tempLocation == null || tempLocation.getFarmLevel() == 0) {

				// An unimproved sector, at farm level 0, has nothing to pillage.
				LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) " +
								"--> Pillage terrain failed. Wrong terrain type or not improved.",
						tempEmpire.getId(), tempArmy.getId()));
				continue;
			}

			// Everything is ok!
			// Polish up the mess
			ArmyMethods.decreaseMovement(tempArmy, movementCost);

			// Level type calculations
			int levelType = 250;
			// One farm level is stripped per 250 soldiers, rounded down: 900 soldiers strip 3, but
			// a sector at level 2 loses only 2.
			int levels = ArmyMethods.getTotalStrength(tempArmy)/levelType;

			// Raised to at least 1 so a small army that passed the checks still strips one level.
			if (levels == 0) {
				levels = 1;
			}

			if (levels > tempLocation.getFarmLevel()) {
				levels = tempLocation.getFarmLevel();
			}

			// Kept before the change for the report.
			int oldFarmLevel = tempLocation.getFarmLevel();
			tempLocation.setFarmLevel(tempLocation.getFarmLevel() - levels);

			// Each stripped level yields a random 500 to 1000 gold, both ends included, so 3
			// levels give 1500 to 3000.
			Random random = new Random();
			int totalPillagedGold = 0;
			int pillagedGold = 0;

			for (int i = 0; i < levels; i++) {
				// Pillage gold treasure
				pillagedGold = random.nextInt((1000-500)+1) + 500;
				totalPillagedGold = totalPillagedGold + pillagedGold;
			}
			// The whole loot goes into the treasury at once.
			tempEmpire.setGold(tempEmpire.getGold()+totalPillagedGold);

			LogWriter.outputBuildOrders(String.format("(Empire: %d, Army: %d) --> " +
							"Empire pillaged sector %s on level %d with %d soldiers. %d improve terrain levels were pillaged (new farm level = %d). " +
							"Total amount of pillaged gold is %d gold and empire treasury is now %d gold."
					, tempEmpire.getId(), tempArmy.getId(), sector, level, ArmyMethods.getTotalStrength(tempArmy), levels, tempLocation.getFarmLevel(), totalPillagedGold, tempEmpire.getGold()));

			// The report records the farm level before and after, and the gold taken.
			EmpireMethods.addProcessReport(tempEmpire, new ReportPillageTerrain("ReportPillageTerrain", tempArmy.getId(), sector, level, oldFarmLevel, tempLocation.getFarmLevel(), totalPillagedGold));
		}
	}

	public static void reinforceArmy(World world, Data data, Empire empire, Army army, Map<Integer, Integer> settlementRecruitValue) {

		// Runs only for project type 5; the project stays open across turns until the army reaches
		// full strength or is cancelled.
		if (army.getProject() != null) {
			if (army.getProject().getType() == 5) {

				// Don't reinforce the army if it has moved or been in combat
				if (army.getMoved()) {
					// Moving cancels the project.
					LogWriter.outputEmpireUpdate(empire, String.format("Army has moved. Reinforce project has been cancelled."));
					army.setProject(null);
					return;
				}

				// Combat only delays: the method returns with the project still in place.
				if (army.getCombat()) {
					LogWriter.outputEmpireUpdate(empire, String.format("Army has been in a combat. Reinforce project has been delayed to next turn."));
					return;
				}

				// Don't reinforce the army if it has no movement points left
				if (army.getMovePoints() <= 0) {
					// No movement points also delays without cancelling; reinforcing itself takes
					// no movement.
					LogWriter.outputEmpireUpdate(empire, String.format("Army has no movement points. Reinforce project has been delayed to next turn."));
					return;
				}

				// Check if army has full strength, if so, cancel the project
				if (ArmyMethods.isFullStrength(army)) {
					// An army already at full strength ends the project.
					LogWriter.outputEmpireUpdate(empire, String.format("Army already has full strength. Reinforce project has been cancelled."));
					army.setProject(null);
					return;
				}

				// Look for an empire settlement on the army's sector
				Location location = world.getMaps().get(army.getLevel()).get(army.getSector());
				// Needs a settlement owned by this empire whose type number is below 5 on the
				// army's sector.
				if (location.hasSettlement() && location.getSettlement().getTypeInt() < 5 && location.getSettlement().getEmpireId() == empire.getId()) {

					// Recruits come from the populations of this settlement.
					Settlement settlement = location.getSettlement();

					// Loop over the companies and count how many companies that lack recruits.
					int tempDamagedCompanies = 0;

					// The settlement's recruit value is split evenly, rounded down, among damaged
					// companies: a value of 900 with 3 damaged companies gives 300 points each.
					// The share is fixed now and is not redone as the value is spent.
					for (Company company : army.getCompanies()) {
						if (!CompanyMethods.isFullStrength(company)) {
							tempDamagedCompanies++;
						}
					}

					// Assign reinforce power to the companies
					int reinforcePower = settlementRecruitValue.get(settlement.getUniqueId())/tempDamagedCompanies;

					// Recruit soldiers from settlement
					for (Population population : settlement.getPopulations()) {
						// Race 7 requires a larger population group
						if (population.getRace() == WorldData.RACE_KRANT) {
							// Race RACE_KRANT groups under 3000 and other groups under 2000 are
							// skipped, and the next group is tried.
							if (population.getPopulation() < 3000) {
								LogWriter.outputEmpireUpdate(empire, String.format("Army tried to reinforce a company " +
										"from race %s but the population groups is to small. Project will continue next turn.", population.getRace()));
								continue;
							}
						}
						else {
							if (population.getPopulation() < 2000) {
								LogWriter.outputEmpireUpdate(empire, String.format("Army tried to reinforce a company " +
										"from race %s but the population groups is to small. Project will continue next turn.", population.getRace()));
								continue;
							}
						}

						// Pay with settlement recruit value
						if (settlementRecruitValue.get(settlement.getUniqueId()) <= 0) {
							// Once the shared recruit value is used up, each remaining group is
							// skipped with a log.
							LogWriter.outputEmpireUpdate(empire, String.format("Army tried to reinforce a company " +
									"but the settlement recruit value has reached 0. Project will continue next turn."));
							continue;
						}

						// Find any company that matches the current population race
						for (Company company : army.getCompanies()) {

							// A group reinforces only companies of its own race.
							if (population.getRace() == EmpireMethods.getCompanyDataRace(company.getData())) {

								int gold = 0;
								if (!CompanyMethods.isFullStrength(company)) {
									// Cost per soldier is 6 times wages over design strength:
									// wages 50 and strength 100 give 3 gold. A share of 300 with 5
									// hit points gives 60 soldiers for 180 gold.
									double temp1 = company.getData().strength;
									double temp2 = company.getStrength();

									double upkeepRatio = (double)company.getData().wages/temp1;
									double treasuryDrain = 6.0*upkeepRatio;
									int reinforceSoldiers = reinforcePower/company.getData().hitPoints;

									gold = (int)(reinforceSoldiers * treasuryDrain);
									// If the treasury is short, soldiers become treasury divided
									// by cost per soldier, rounded down, and the whole treasury is
									// charged: 100 gold at 3 gold each gives 33 soldiers for 100
									// gold.
									if (gold > empire.getGold()) {
										upkeepRatio = (double)company.getData().wages/temp1;
										treasuryDrain = 6.0*upkeepRatio;
										reinforceSoldiers = (int)(empire.getGold()/treasuryDrain);
										gold = empire.getGold();
										LogWriter.outputEmpireUpdate(empire, String.format("Army wants to reinforce a company but empire lack gold. Number of reinforced men is reduced to %d.", reinforceSoldiers));
									}


									// Zero soldiers skips only this company; others can still be
									// reinforced.
									if (reinforceSoldiers <= 0) {
										// Skip the company if less than one soldier can be recruited
										LogWriter.outputEmpireUpdate(empire, String.format("Army tried to reinforce a %s company" +
												" but the settlement recruit value is very low (less than 1 men/company). Project will continue next turn.", company.getData().type));
										continue;
									}
									// Don't recruit beyond the company's full strength
									double missingStrength = temp1-temp2;

									// The company is topped up only to its design strength: at 80
									// of 100, a wish for 60 becomes 20 soldiers, and gold is
									// redone as 60.
									if (reinforceSoldiers > missingStrength) {
										reinforceSoldiers = (int)missingStrength;
										gold = (int)(reinforceSoldiers * treasuryDrain);
									}

									// Add the new recruits
									company.setStrength(company.getStrength()+reinforceSoldiers);
									// Gold and population fall by what was actually recruited.
									empire.setGold(empire.getGold()-gold);
									population.setPopulation(population.getPopulation()-(double)reinforceSoldiers);

									// The shared map loses hit points times soldiers, so later
									// armies at this settlement in the same turn get less.
									settlementRecruitValue.put(settlement.getUniqueId(), (settlementRecruitValue.get(settlement.getUniqueId()) - (company.getData().hitPoints * reinforceSoldiers)));

									LogWriter.outputEmpireUpdate(empire, String.format("Army reinforces company %s (%d) with %d men for a cost of %d gold. Pop group: %d %s, Empire treasury: %d.", company.getData().type, company.getId(), reinforceSoldiers, gold, (int)population.getPopulation(), population.getRace(), empire.getGold()));
								}
							}
						}
					}

					// Is the army at full strength?
					if (ArmyMethods.isFullStrength(army)) {
						// Reaching full strength ends the project; otherwise it runs again next
						// turn.
						LogWriter.outputEmpireUpdate(empire, String.format("Army has reached full strength, %d soldiers.", ArmyMethods.getTotalStrength(army)));
						army.setProject(null);
					}
				}
				else {
					// An unowned or missing settlement cancels the project.
					LogWriter.outputEmpireUpdate(empire, String.format("Army tried to reinforce its companies on a sector that has no settlement controlled by the empire. Project is cancelled."));
					army.setProject(null);
				}
			}
		}
	}

	public static void repairFleet(World world, Empire empire, Fleet fleet, Map<Integer, Integer> structureRepairValue) {

		// Runs only for project type 6.
		if (fleet.getProject() != null) {
			if (fleet.getProject().getType() == 6) {

				// Don't repair the fleet if it has moved
				if (fleet.getMoved()) {
					// Moving cancels the repair.
					LogWriter.outputEmpireUpdate(empire, String.format("Fleet has moved. Repair project has been cancelled."));
					fleet.setProject(null);
					return;
				}

				// Cancel the project if the fleet has no damage
				if (FleetMethods.isUndamaged(fleet)) {
					// An undamaged fleet ends the project.
					LogWriter.outputEmpireUpdate(empire, String.format("Fleet is undamaged. Repair project has been cancelled."));
					fleet.setProject(null);
					return;
				}

				// Look for a settlement on the fleet's sector
				Location location = world.getMaps().get(fleet.getLevel()).get(fleet.getSector());
				// Needs a settlement whose type number is below 5 on the fleet's sector.
				if (location.hasSettlement() && location.getSettlement().getTypeInt() < 5) {

					// Repair capacity comes from this settlement.
					Settlement settlement = location.getSettlement();

					// Repair squadrons with settlement repair value
					int settlementRepairStructure = SettlementMethods.getRepairStructureValue(settlement);

					// The points already used at this settlement this turn come from the shared
					// map, so several fleets share one budget.
					int tempUsedRepairStructurePoints = 0;

					if (structureRepairValue.containsKey(settlement.getUniqueId())) {
						tempUsedRepairStructurePoints = structureRepairValue.get(settlement.getUniqueId());
					}

					// A repair value of 0 or less means no shipyards, and the project is
					// cancelled.
					if (settlementRepairStructure <= 0) {
						LogWriter.outputEmpireUpdate(empire, String.format("Fleet tried to repair its squadrons in a settlement without shipyards. Project is cancelled."));
						fleet.setProject(null);
						return;
					}

					// Each pass gives every damaged squadron one structure point and repeats until
					// the fleet is whole or the remaining budget runs out.
					while (!FleetMethods.isUndamaged(fleet)) {

						if ((settlementRepairStructure - tempUsedRepairStructurePoints) > 0) {
							for (Squadron squadron : fleet.getSquadrons()) {

								// A squadron counts as damaged if it has fewer ships or less
								// structure than its design.
								if (squadron.getShips() < squadron.getData().ships || squadron.getStructure() < squadron.getData().structureValue) {
									// Repair cost of one structure point
									double wage = squadron.getData().wages;
									double tempStructurePoints = (double)(squadron.getData().ships * squadron.getData().structureValue);
									// One structure point costs 3 times wages over ships times
									// structure value, rounded down: wages 40, 10 ships and
									// structure 4 give 120 over 40, which is 3 gold.
									int repairCost = (int)((wage*3.0)/tempStructurePoints);

									if (repairCost > empire.getGold()) {
										LogWriter.outputEmpireUpdate(empire, String.format("Fleet wants to repair one structure in a squadron but empire lack gold. The repair cost is %d gold but the empire only have %d gold.", repairCost, empire.getGold()));
										// Not enough gold sets the budget to 0, so the next pass
										// breaks out of the loop.
										settlementRepairStructure = 0;
									}
									else {
										empire.setGold(empire.getGold()-repairCost);
										squadron.setStructure(squadron.getStructure()+1);
										tempUsedRepairStructurePoints++;

										// Structure above the design value becomes an extra ship
										// with structure 1: at a design value of 4, going from 4
										// to 5 adds a ship.
										if (squadron.getStructure() > squadron.getData().structureValue) {
											squadron.setShips(squadron.getShips()+1);
											squadron.setStructure(1);
										}

										LogWriter.outputEmpireUpdate(empire, String.format("Fleet repair 1 structure in squadron %s (%d) for a cost of %d gold. Empire treasury: %d.", squadron.getData().type, squadron.getId(), repairCost, empire.getGold()));
									}
								}
							}
						}
						else {
							// When the budget is used up, the loop stops, and the used points are
							// written back to the shared map.
							break;
						}
					}

					// Save the used repair values to be passed to the next fleet
					structureRepairValue.put(settlement.getUniqueId(), tempUsedRepairStructurePoints);

					// Fleet is full strength
					if (FleetMethods.isUndamaged(fleet)) {
						// The project ends only once the fleet is fully repaired; otherwise it
						// goes on next turn.
						fleet.setProject(null);
					}
				}
				else {
					// A sector with no settlement cancels the repair.
					LogWriter.outputEmpireUpdate(empire, String.format("Fleet tried to repair its squadrons on a sector that has no settlement. Project is cancelled."));
					fleet.setProject(null);
				}
			}
		}
	}
}
