/*
 * Runs one turn of an AI defend objective, deciding what its armies and settlements should do
 * against a nearby enemy threat. process first works out a needed strength: enemy strength minus
 * garrison strength at the staging settlement minus the objective's armies close enough to arrive
 * in time. It then hands the owned staging settlement to the objective or releases settlements,
 * and queues defensive company orders. Next it branches on status: 0 hold, 1 collect, 2 cave guard
 * and 3 hunt. Status 1 and 3 can drop back to hold; statuses 0, 1 and 3 can instead end the
 * objective, as completed or converted into an army reserve. The private helpers measure nearby
 * army strength, move the staging sector to the closest eligible settlement, and re-centre the
 * threat sector on the strongest enemy influence. Every order is only queued as a Task on the AI,
 * and all state changes go to the objective, the AI and the armies passed in.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.ai.InfluenceNode;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.ai.advisors.FinancialMethods;
import com.norlevio.king.empires.ai.advisors.MilitaryMethods;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Project;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods, so all state lives in the World, Data, AI and objectives passed to
 * process.
 */
public class ObjectiveDefendMethods {
	
	/**
	 * objective.getStatus() must be a valid index into ObjectiveDefend.defenceTypes, or the first
	 * log line fails. Any army reserve created when the objective is paused is appended to the
	 * objectives list given by the caller.
	 */
	public static void process(World world, Data data, AI ai, List<Objective> objectives, ObjectiveDefend objective) {
		LogWriter.outputAI(ai.getEmpire(), "<b>Process ObjectiveDefend ("+objective.getId()+")</b> - <i>"+ObjectiveDefend.defenceTypes[objective.getStatus()]+"</i>");
		
		//Initiate objective
		int garrisonArmiesStrength = 0;
		// For status 2 the garrison is not counted and stays 0, so cityStrength for a cave guard
		// is enemy strength minus nearby objective armies only.
		if (objective.getStatus() != 2) {
			//Calculate garrison strength
			garrisonArmiesStrength = AIMethods.calculateGarrisonStrength(data, ai, objective.getStagingSector(), objective.getStagingLevel());
		}
		
		LogWriter.outputAI(ai.getEmpire(), "--> Objective status: "+objective.getStatus()+" ("+ObjectiveDefend.defenceTypes[objective.getStatus()]+"). Controlled settlements: "+objective.getSettlementAIs().size());
		
		// This is the threat location (the objective's own sector and level), not the staging
		// settlement, so the enemies listed are the nations present where the threat is.
		Location location = world.getMaps().get(objective.getLevel()).get(objective.getSector());
		List<Integer> enemies = new ArrayList<Integer>();
		String enemiesString = "";
		// Collects each foreign nation once. For example, present nations [3, 5, 3] for empire 5
		// give enemies [3] and the string " 3".
		for (int nation : location.getPresentNations()) {
			if (nation != ai.getEmpire().getId() && !enemies.contains(nation)) {
				enemiesString = enemiesString + String.format(" %d", nation);
				enemies.add(nation);
			}
		}
		// The enemy string is used only for logging, so an empty result just gets a readable
		// placeholder.
		if (enemiesString.contentEquals("")) {
			enemiesString = "<b>no enemy empire found</b>";
		}
		
		LogWriter.outputAI(ai.getEmpire(), String.format("--> Enemy empire: %s strength: %d (sector %s distance %d), Objective strength: %d, Garrison strength: %d", enemiesString, objective.getEnemyStrength(), objective.getSector(), MapMethods.calculateRange(objective.getStagingSector(), objective.getSector()), AIMethods.calculateArmiesStrength(objective.getArmies(), data), garrisonArmiesStrength));
		
		
		//Calculate what army strength that will reach the staging area before enemy attack
		int objectiveStrength = armyStrengthWithinRange(ai, objective, MapMethods.calculateRange(objective.getStagingSector(), objective.getSector()), data);
		LogWriter.outputAI(ai.getEmpire(), String.format("--> Objective strength believed to reach staging area before threat: %d.", objectiveStrength));
		
		// A positive value is a shortfall and a negative one is a surplus. For example, enemy 120,
		// garrison 50 and nearby armies 40 give 30 still needed.
		int cityStrength = objective.getEnemyStrength()-garrisonArmiesStrength-objectiveStrength;
		LogWriter.outputAI(ai.getEmpire(), String.format("--> Needed strength: %d (enemy strength - garrison strength - nearby armies strength).", cityStrength));
		
		Location stagingAreaLocation = world.getMaps().get(objective.getStagingLevel()).get(objective.getStagingSector());
		
		// A vanished staging settlement ends the objective this turn: it is folded into the
		// closest army reserve and the method returns before any order is queued.
		if (objective.getStatus() != 2 && !stagingAreaLocation.hasSettlement()) {
			LogWriter.outputAI(ai.getEmpire(), String.format("<b><i>Protected settlement:</i></b> Settlement has been destroyed!"));
			ObjectiveArmyReserve reserveObjective =  ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, objective);
			if (reserveObjective != null) {
				objectives.add(reserveObjective);
			}
			//Return back to strategy, the defend objective is now converted to an army reserve.
			return;
		}
		
		//Check if Objective is protecting a settlement
		if (objective.getStatus() != 2 && stagingAreaLocation.getSettlement().getEmpireId() == ai.getEmpire().getId()) {
			LogWriter.outputAI(ai.getEmpire(), String.format("<b><i>Protected settlement:</i></b> %s %s (%d) on sector %s level %d.", stagingAreaLocation.getSettlement().getType(), stagingAreaLocation.getSettlement().getName(), stagingAreaLocation.getSettlement().getUniqueId(), stagingAreaLocation.getSettlement().getSector(), stagingAreaLocation.getSettlement().getLevel()));
		}
		
		// Three exclusive cases: a confirmed enemy with armies present releases all settlements, a
		// removed shortfall releases them too, and a shortfall at an owned staging settlement adds
		// that settlement.
		if (objective.getStatus() == 2 && objective.getArmies().size() > 0) {
			//Clear settlements list when an enemy army confirm has entered
			objective.setSettlementAIs(new ArrayList<SettlementAI>());
			LogWriter.outputAI(ai.getEmpire(), String.format("List of settlement resources cleared."));
		} else if (objective.getStatus() != 2 && cityStrength <= 0 && objective.getSettlementAIs().size() > 0) {
			//Clear settlement list when no more threats can be identified
			objective.setSettlementAIs(new ArrayList<SettlementAI>());
			LogWriter.outputAI(ai.getEmpire(), String.format("List of settlement resources cleared."));
		} else if (objective.getStatus() != 2 && cityStrength > 0 && stagingAreaLocation.hasSettlement() && stagingAreaLocation.getSettlement().getEmpireId() == ai.getEmpire().getId()) {
			//Hand the owned staging settlement over to this objective if it is not already tracked.
			boolean isAlreadyFound = false;
			// Matching is by unique id, so the same settlement is never tracked twice by this
			// objective.
			for (SettlementAI settlementAI : objective.getSettlementAIs()) {
				if (settlementAI.getSettlement().getUniqueId() == stagingAreaLocation.getSettlement().getUniqueId()) {
					isAlreadyFound = true;
				}
			}
			if (!isAlreadyFound) {
				//Move settlement AI from other objectives to keep track on them.
				ObjectiveMethods.retrieveSettlementFromObjective(world, ai, stagingAreaLocation.getSettlement().getUniqueId());
				for (SettlementAI settlementAI : ai.getGovernors()) {
					if (settlementAI.getSettlement().getUniqueId() == stagingAreaLocation.getSettlement().getUniqueId()) {
						objective.getSettlementAIs().add(settlementAI);
						LogWriter.outputAI(ai.getEmpire(), String.format("%s %s (%d) handed over to the ObjectiveDefend.", settlementAI.getSettlement().getType(), settlementAI.getSettlement().getName(), settlementAI.getSettlement().getUniqueId()));
					}
				}
			}
		}
		
		//Check that all observed settlements still under control of the AI that control the objective
		ObjectiveMethods.checkIfSettlementsAreControlledByAI(ai, objective);

		//Raise defense at controlled settlements.
		//LOGIC
		//1. Iterate trough controlled settlements
		//2. Check if the company queue is empty.
		//3. Set construction order for a defensive company
		if (cityStrength > 0 && !objective.getSettlementAIs().isEmpty()) {
			for (SettlementAI settlementAI : objective.getSettlementAIs()) {
				if (settlementAI.getSettlement().getCompanyQueue().size() == 0) {
					if (ai.getEmpire().getRace().race == WorldData.RACE_ENDE && ai.getMilitaryAdvisor().getUnlivingId() > -1 && SettlementMethods.getRacePopulation(settlementAI.getSettlement(), ai.getEmpire().getRace().race) >= 2000 && FinancialMethods.affordNewCompany(ai, data, 6)) {
						// Task type 124 carries the settlement AI instead of an army, and the
						// company type set next tells which company to build.
						Task task = new Task(124, objective.getId(), null, null, settlementAI);
						task.setCompanytype(6);
						ai.getTasks().add(task);
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct an Ende unliving company.", settlementAI.getSettlement().getId(), settlementAI.getSettlement().getUniqueId()));
					} else {
						if (FinancialMethods.affordNewCompany(ai, data, 2)) {
							Task task = new Task(124, objective.getId(), null, null, settlementAI);
							task.setCompanytype(2);
							ai.getTasks().add(task);
							LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct a melee defend company.", settlementAI.getSettlement().getId(), settlementAI.getSettlement().getUniqueId()));
						} else {
							LogWriter.outputAI(ai.getEmpire(), String.format("Empire wealth and balance does not allow construction of more defensive companies."));
						}
					}
				}
			}
		} else {
			// This branch also runs when there is no shortfall; it only logs and queues nothing.
			if (ai.getFinancialAdvisor().getGold() <= 0) {
				LogWriter.outputAI(ai.getEmpire(), String.format("Empire treasury is negative. Unable to build more defensive companies."));
			}
		}
		
		//Handle objective status: 0 = Hold position, 1 = Collect defenders, 2 = Enemy army confirm, 3 = Enemy army sighted on route
		if (objective.getStatus() == 0) {
			//Determine if the staging area is controlled by the empire because defenders of this objective can stay at another settlement if the staging area is captured by another empire.
			boolean isStagingAreaControlled = false;
			// Defenders may be parked elsewhere if the staging settlement was lost, so control is
			// checked before deciding whether armies should gather there.
			if (stagingAreaLocation.hasSettlement() && stagingAreaLocation.getSettlement().getEmpireId() == ai.getEmpire().getId()) {
				isStagingAreaControlled = true;
			}
			
			boolean isAllArmiesMoored = true;
			if (isStagingAreaControlled) {
				for (Army army : objective.getArmies()) {
					// An army counts as arrived when it stands on the staging sector and level, or
					// when it has no companies, so empty armies never hold up the group. Arrived
					// armies below full strength and with no project get project 5 to replace
					// losses.
					if ((army.getSector().equals(objective.getStagingSector()) && army.getLevel() == objective.getStagingLevel()) || army.getCompanies().isEmpty())  {
						//Replenish armies at the staging sector that have lost soldiers
						if (!ArmyMethods.isFullStrength(army) && !army.hasProject()) {
							army.setProject(new Project(5, army.getSector(), army.getLevel(), -1));
							LogWriter.outputAI(ai.getEmpire(), String.format("Defend army (%d) with %d companies tries to replace lost soldiers at sector %s level %d.", army.getId(), army.getCompanies().size(), army.getSector(), army.getLevel()));
						} else {
							LogWriter.outputAI(ai.getEmpire(), String.format("Defend army (%d) with %d companies hold position at sector %s level %d.", army.getId(), army.getCompanies().size(), army.getSector(), army.getLevel()));
						}
					} else {
						isAllArmiesMoored = false;
						// Task type 0 with a target and aggressive set queues a move of this army
						// toward the staging sector; isAllArmiesMoored stays false this turn.
						Task task = new Task(0, objective.getId(), army, null, null);
						task.setTargetSector(objective.getStagingSector());
						task.setTargetLevel(objective.getStagingLevel());
						task.setAggressive(true);
						ai.getTasks().add(task);
						LogWriter.outputAI(ai.getEmpire(), String.format("Defend army (%d) with %d companies ordered to move toward hold position sector %s level %d.", army.getId(), army.getCompanies().size(), objective.getStagingSector(), objective.getStagingLevel()));
					}
				}
			}
			
			// Armies are shed only when all have arrived and there is a surplus (cityStrength
			// below 0), or when the staging settlement is no longer held, in which case every army
			// is shed.
			if ((isAllArmiesMoored && cityStrength < 0) || !isStagingAreaControlled) {
				List<Army> remainingArmies = new ArrayList<Army>();
				List<Army> disbandArmies = new ArrayList<Army>();
				for (Army army : objective.getArmies()) {
					// An army is surplus if removing it still leaves no shortfall. With
					// cityStrength -50 and two armies of 30: the first gives -20, so it is removed
					// and cityStrength becomes -20; the second gives 10, so it stays. The order of
					// armies decides which leave.
					if (AIMethods.calculateArmyStrength(army, data) + cityStrength < 0 || !isStagingAreaControlled) {
						//Check for any army reserve in range
						ObjectiveArmyReserve armyReserve = null;
						// Picks the reserve on the army's level whose staging sector is nearest to
						// the army. The first reserve on that level seeds the choice, and a tie
						// keeps the earlier one.
						for (Objective obj : ai.getObjectives()) {
							if (obj instanceof ObjectiveArmyReserve) {
								if (armyReserve == null && obj.getStagingLevel() == army.getLevel()) {
									armyReserve = (ObjectiveArmyReserve) obj;
								} else if (armyReserve != null && obj.getStagingLevel() == army.getLevel() && MapMethods.calculateRange(obj.getStagingSector(), army.getSector()) < MapMethods.calculateRange(armyReserve.getStagingSector(), army.getSector())) {
									armyReserve = (ObjectiveArmyReserve) obj;
								}
							}
						}
						if (armyReserve != null) {
							cityStrength = cityStrength + AIMethods.calculateArmyStrength(army, data);
							armyReserve.getArmies().add(army);
							// remainingArmies collects the armies to take out of the objective.
							// Removal waits until after the loop because objective.getArmies() is
							// being iterated.
							remainingArmies.add(army); //Only removed from objective
							LogWriter.outputAI(ai.getEmpire(), String.format("Army %s (%d) transferred to army reserve (id: %d) at sector %s level %d.", army.getName(), army.getId(), armyReserve.getId(), armyReserve.getStagingSector(), armyReserve.getStagingLevel()));
						} else {
							LogWriter.outputAI(ai.getEmpire(), String.format("Disbanding surplus army in objective."));
							cityStrength = cityStrength + AIMethods.calculateArmyStrength(army, data);
							remainingArmies.add(army);
							disbandArmies.add(army);
						}
					}
				}
				//Reduce strength for armies in objective record
				for (Army army : remainingArmies) {
					// Runs after the loop so that changing the armies list cannot disturb the
					// iteration above.
					objective.getArmies().remove(army);
				}
				//Disband armies
				for (Army army : disbandArmies) {
					// Disbanding happens only after the armies have left the objective's list.
					BuildOrders.disband(world, ai.getEmpire(), army, null);
				}
			}
			
			//Check if objective is still valid. Objective is not valid anymore if the staging area is an captured annexed settlement.
			if (!isStagingAreaControlled) {
				// Without a held staging settlement the objective ends, after its armies were
				// moved to reserves or disbanded above.
				objective.setCompleted(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("The defended location isn't settled. Objective marked as completed."));
			}
			
		} else if (objective.getStatus() == 1) {
			//Determine if the staging area is controlled by the empire because defenders of this objective can stay at another settlement if the staging area is captured by another empire.
			boolean isStagingAreaControlled = false;
			if (stagingAreaLocation.hasSettlement() && stagingAreaLocation.getSettlement().getEmpireId() == ai.getEmpire().getId()) {
				isStagingAreaControlled = true;
			}
			
			//Pause armies defending the sector if enemy is significant weaker or insignificant
			if (objective.getEnemyStrength() < garrisonArmiesStrength || !isStagingAreaControlled) {
				//Pause objective!
				ObjectiveArmyReserve armyReserve = ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, objective);
				if (armyReserve != null) {
					objectives.add(armyReserve);
				}
				//Return back to strategy, the defend objective is now converted to an army reserve.
				return;
			}
			
			//Initiate loop trough influence map for enemy strength
			List<Sector> sectors = new ArrayList<Sector>();
			//Add staging sector to exclude list
			sectors.add(objective.getStagingSector());
			// The staging sector is excluded from the search, and the threat sector may move to
			// the strongest enemy node within 3 sectors. node is null when no node there has enemy
			// strength above 0.
			InfluenceNode node = updateThreatSector(ai, objective, sectors);
			if (node != null && objective.getEnemyStrength() != node.getTotalEnemyArmyStrength()) {
				int formerStrength = objective.getEnemyStrength();
				objective.setEnemyStrength(node.getTotalEnemyArmyStrength());
				
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Enemy threat updated from %d to %d.", formerStrength, objective.getEnemyStrength()));
			}
			
			//Alter staging location to the nearest settlement.
			updateStagingSector(ai, objective);
			ObjectiveDefend objectiveDefend2 = null;
			// If several other defend objectives share this staging sector and level, the last one
			// in the AI's list is the one merged.
			for (Objective objective2 : ai.getObjectives()) {
				if (objective2.getId() != objective.getId() && objective2 instanceof ObjectiveDefend) {
					ObjectiveDefend obj = ((ObjectiveDefend) objective2);
					if (objective.getStagingSector().equals(obj.getStagingSector()) && objective.getStagingLevel() == obj.getStagingLevel()) {
						objectiveDefend2 = obj;
					}
				}
			}
			//Does objective have any other objectives with the same staging area?
			if (objectiveDefend2 != null) {
				LogWriter.outputAI(ai.getEmpire(), String.format("Multiple ObjectiveDefend with the same staging location has been found."));
				// The lower id is always merged into the higher id. When this objective is the
				// lower one, it hands over armies, fleets and settlements, is marked completed and
				// returns at once.
				if (objectiveDefend2.getId() > objective.getId()) {
					LogWriter.outputAI(ai.getEmpire(), String.format("Objective %d is merged into objective %d.", objective.getId(), objectiveDefend2.getId()));
					//This objective is merged into the other objective, which has a higher id.
					objectiveDefend2.getArmies().addAll(objective.getArmies());
					objectiveDefend2.getFleets().addAll(objective.getFleets());
					objectiveDefend2.getSettlementAIs().addAll(objective.getSettlementAIs());
					objective.setArmies(new ArrayList<>());
					objective.setFleets(new ArrayList<>());
					objective.setSettlementAIs(new ArrayList<SettlementAI>());
					objective.setCompleted(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveDefend %d marked as completed.", objective.getId()));
					return;
				} else {
					LogWriter.outputAI(ai.getEmpire(), String.format("Objective %d is merged into objective %d.", objectiveDefend2.getId(), objective.getId()));
					//The other objective is merged into this objective, which has a higher id.
					objective.getArmies().addAll(objectiveDefend2.getArmies());
					objective.getFleets().addAll(objectiveDefend2.getFleets());
					objective.getSettlementAIs().addAll(objectiveDefend2.getSettlementAIs());
					objectiveDefend2.setArmies(new ArrayList<>());
					objectiveDefend2.setFleets(new ArrayList<>());
					objectiveDefend2.setSettlementAIs(new ArrayList<SettlementAI>());
					objectiveDefend2.setCompleted(true);
					LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveDefend %d marked as completed.", objectiveDefend2.getId()));
				}
			}
			
			//Gather armies at the staging sector
			boolean isAllArmiesMoored = true;
			// Same arrival rule as in hold status: an army counts as arrived on the staging sector
			// and level or with no companies, and one not yet there gets an aggressive move order.
			for (Army army : objective.getArmies()) {
				if ((army.getSector().equals(objective.getStagingSector()) && army.getLevel() == objective.getStagingLevel()) || army.getCompanies().isEmpty()) {
					//Replenish armies at the staging sector that have lost soldiers
					if (!ArmyMethods.isFullStrength(army) && !army.hasProject()) {
						army.setProject(new Project(5, army.getSector(), army.getLevel(), -1));
						LogWriter.outputAI(ai.getEmpire(), String.format("Defend army (%d) with %d companies tries to replace lost soldiers at sector %s level %d.", army.getId(), army.getCompanies().size(), objective.getSector(), objective.getLevel()));
					} else {
						LogWriter.outputAI(ai.getEmpire(), String.format("Defend army (%d) with %d companies hold position at sector %s level %d.", army.getId(), army.getCompanies().size(), objective.getStagingSector(), objective.getStagingLevel()));
					}
				} else {
					isAllArmiesMoored = false;
					Task task = new Task(0, objective.getId(), army, null, null);
					task.setTargetSector(objective.getStagingSector());
					task.setTargetLevel(objective.getStagingLevel());
					task.setAggressive(true);
					ai.getTasks().add(task);
					LogWriter.outputAI(ai.getEmpire(), String.format("Defend army (%d) with %d companies ordered to move toward enemy incursion sector %s level %d.", army.getId(), army.getCompanies().size(), objective.getStagingSector(), objective.getStagingLevel()));
				}
			}
			
			//Alter status when all armies has reached the staging location.
			if (isAllArmiesMoored && !objective.getSettlementAIs().isEmpty()) {
				objective.setStatus(0);
				objective.setSector(objective.getStagingSector());
				objective.setLevel(objective.getStagingLevel());
				objective.setTurnLimit(world.getTurn()+5);
				//node should never be null here but added as failsafe for now.
				if (node != null) {
					objective.setEnemyStrength(node.getTotalEnemyArmyStrength());
				}
				LogWriter.outputAI(ai.getEmpire(), String.format("All armies has reached the staging sector. Objective status changed to %d.", objective.getStatus()));
			}
			
			
		} else if (objective.getStatus() == 2) {
			//Enemy army confirm that has entered the nation boarder.
			
			//Count total size and check if the objective are empty (objective is done)
			if (objective.getSettlementAIs().size() == 0 && objective.getArmies().size() == 0) {
				objective.setCompleted(true);
				LogWriter.outputAI(ai.getEmpire(), String.format("Objective marked as completed.", objective.getId()));
			}
			
			// Each army is handled according to whether its own sector has a cave opening and
			// where that opening leads relative to the objective's sector and level.
			for (Army army : objective.getArmies()) {
				if (world.getMaps().get(army.getLevel()).get(army.getSector()).hasCaveOpening()) {
					Portal caveOpening = world.getMaps().get(army.getLevel()).get(army.getSector()).getCaveOpening();
					// On the side whose portal leads to the objective sector, only a full-strength
					// army with companies gets task type 2, which the log reports as entering the
					// opening.
					if (caveOpening.getPortalSector().equals(objective.getSector()) && caveOpening.getPortalLevel() == objective.getLevel() && !army.getCompanies().isEmpty()) {
						if (ArmyMethods.isFullStrength(army)) {
							Task task = new Task(2, objective.getId(), army, null, null);
							ai.getTasks().add(task);
							LogWriter.outputAI(ai.getEmpire(), String.format("Guard army (%d) ordered to enter cave opening at sector %s level %d.", army.getId(), caveOpening.getPortalSector(), caveOpening.getPortalLevel()));
						}
					} else if (caveOpening.getExitSector().equals(objective.getSector()) && caveOpening.getExitLevel() == objective.getLevel() && !army.getCompanies().isEmpty()) {
						//Count enemy army
						int armyAgressiveness = (int) (AIMethods.calculateArmyStrength(army, data) * ai.getPersonality().getValueArmyAggressiveness());
						Map<Sector, InfluenceNode> influenceMap = ai.getInfluenceMaps().get(army.getLevel());
						boolean enemyFound = false;
						// Scans a square of side 2 × sight + 1 centred on the army; sectors not in
						// the influence map are skipped.
						for(int x = army.getSector().getX()-army.getSight(); x <= army.getSector().getX()+army.getSight(); x++) {
							for(int y = army.getSector().getY()-army.getSight(); y <= army.getSector().getY()+army.getSight(); y++) {
								if (influenceMap.containsKey(new Sector(x, y))) {
									InfluenceNode node = influenceMap.get(new Sector(x, y));
									if (node != null && node.getEnemyArmyStrength() > armyAgressiveness*0.5) {
										enemyFound = true;
									}
								}
							}
						}
						// A strong enough enemy near the exit side gets task type 2, logged as
						// falling back through the opening; otherwise the army stays and watches.
						if (enemyFound) {
							Task task = new Task(2, objective.getId(), army, null, null);
							ai.getTasks().add(task);
							LogWriter.outputAI(ai.getEmpire(), String.format("Guard army (%d) ordered to fall back through cave opening to target sector %s level %d.", army.getId(), caveOpening.getExitSector(), caveOpening.getExitLevel()));
						} else {
							LogWriter.outputAI(ai.getEmpire(), String.format("Guard army (%d) continue to spy at the exit of cave opening at sector %s level %d.", army.getId(), objective.getSector(), objective.getLevel()));
						}
					} else {
						// Reached when the opening matches neither way or the army has no
						// companies; an aggressive move toward the objective sector is queued.
						Task task = new Task(0, objective.getId(), army, null, null);
						task.setTargetSector(objective.getSector());
						task.setTargetLevel(objective.getLevel());
						task.setAggressive(true);
						ai.getTasks().add(task);
						LogWriter.outputAI(ai.getEmpire(), String.format("Guard army (%d) ordered to move toward cave opening sector %s level %d.", army.getId(), objective.getSector(), objective.getLevel()));
					}
				} else {
					// Without an opening, an army on the right level but the wrong sector is moved
					// back. An army with companies on another level ends the objective, and any
					// other army just keeps guarding.
					if (!army.getSector().equals(objective.getSector()) && army.getLevel() == objective.getLevel() && !army.getCompanies().isEmpty()) {
						Task task = new Task(0, objective.getId(), army, null, null);
						task.setTargetSector(objective.getSector());
						task.setTargetLevel(objective.getLevel());
						task.setAggressive(true);
						ai.getTasks().add(task);
						LogWriter.outputAI(ai.getEmpire(), String.format("Guard army (%d) ordered to move toward cave opening sector %s level %d.", army.getId(), objective.getSector(), objective.getLevel()));
					} else if (army.getLevel() != objective.getLevel() && !army.getCompanies().isEmpty()) {
						//The guarding army has been forcefully removed from the cave opening.
						objective.setCompleted(true);
						LogWriter.outputAI(ai.getEmpire(), String.format("Guard army has been forcefully removed from the cave opening.<br>Objective marked as completed.", objective.getId()));
					} else {
						LogWriter.outputAI(ai.getEmpire(), String.format("Guard army (%d) continue to guard cave opening at sector %s level %d.", army.getId(), objective.getSector(), objective.getLevel()));
					}
				}
			}
			
		} else if (objective.getStatus() == 3) {
			//Enemy sighted en route: follow the threat and order the armies to engage.
			
			//Initiate loop trough influence map for enemy strength
			List<Sector> sectors = new ArrayList<Sector>();
			//Add staging sector to exclude list
			sectors.add(objective.getStagingSector());
			//Alter sector when trail has relocated. Also update strength.
			InfluenceNode node = updateThreatSector(ai, objective, sectors);
			if (node != null && objective.getEnemyStrength() != node.getTotalEnemyArmyStrength()) {
				int formerStrength = objective.getEnemyStrength();
				objective.setEnemyStrength(node.getTotalEnemyArmyStrength());
				
				LogWriter.outputAI(ai.getEmpire(), String.format("--> Enemy threat updated from %d to %d.", formerStrength, objective.getEnemyStrength()));
			}
			
			// Once no enemy strength is left, the objective is folded into the closest army
			// reserve and processing stops.
			if (objective.getEnemyStrength() <= 0) {
				//Pause objective!
				ObjectiveArmyReserve armyReserve = ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, objective);
				if (armyReserve != null) {
					objectives.add(armyReserve);
				}
				//Return back to strategy, the defend objective is now converted to an army reserve.
				return;
			}
			
			//Check if the threat is close enough to the staging area and weak enough to engage.
			boolean proceedToThreatArea = false;
			//Alter objective status if the enemy is too far away or too strong
			if (MapMethods.calculateRange(objective.getStagingSector(), objective.getSector()) <= 6) {
				Location defendLocation = world.getMaps().get(objective.getLevel()).get(objective.getSector());
				if (AIMethods.comparingArmiesStrengths(world, data, ai, objective.getArmies(), objective.getSector(), defendLocation)) {
					proceedToThreatArea = true;
				} else {
					objective.setStatus(0);
					objective.setSector(objective.getStagingSector());
					objective.setLevel(objective.getStagingLevel());
					objective.setTurnLimit(world.getTurn()+5);
					//node should never be null here but added as failsafe for now.
					if (node != null) {
						objective.setEnemyStrength(node.getTotalEnemyArmyStrength());
					}
					LogWriter.outputAI(ai.getEmpire(), String.format("Enemy threat to strong. All armies ordered to return to settlement and hold position. Objective status changed to %s.", ObjectiveDefend.defenceTypes[objective.getStatus()]));
				}
			} else {
				objective.setStatus(0);
				objective.setSector(objective.getStagingSector());
				objective.setLevel(objective.getStagingLevel());
				objective.setTurnLimit(world.getTurn()+5);
				//node should never be null here but added as failsafe for now.
				if (node != null) {
					objective.setEnemyStrength(node.getTotalEnemyArmyStrength());
				}
				LogWriter.outputAI(ai.getEmpire(), String.format("Enemy threat to far away from settlement. All armies ordered to return to settlement and hold position. Objective status changed to %s.", ObjectiveDefend.defenceTypes[objective.getStatus()]));
			}
			
		
			// Orders are given only when every army can move; the whole group is then passed to
			// setMovementToSlowestArmy before any move order.
			if (proceedToThreatArea && ArmyMethods.canAllArmiesMove(objective.getArmies())) {
				ArmyMethods.setMovementToSlowestArmy(objective.getArmies());
				
				boolean fightMode = false;
				//Only deploy if morale is fine
				if (ArmyMethods.isFullMoraleInAllArmies(objective.getArmies())) {
					// Any army below full morale holds back the whole group, so no army is sent
					// alone.
					fightMode = true;
				}
				
				//Order armies that can still move to engage the threat
				if (fightMode) {
					for (Army army : objective.getArmies()) {
						// Armies with no move points left or no companies get no order this turn.
						if (army.getMovePoints() > 0 && !army.getCompanies().isEmpty()) {
							Task task = new Task(0, objective.getId(), army, null, null);
							task.setTargetSector(objective.getSector());
							task.setTargetLevel(objective.getLevel());
							task.setAggressive(true);
							ai.getTasks().add(task);
							LogWriter.outputAI(ai.getEmpire(), String.format("Hunt and destroy army: %d (%d companies on sector %s level %d). Ordered to move towards threat at sector %s.", army.getId(), army.getCompanies().size(), army.getSector(), army.getLevel(), objective.getSector()));
						}
					}
				}
			} else if (proceedToThreatArea){
				// Reached when the threat should be engaged but not every army can move, so no
				// move order is queued this turn.
				LogWriter.outputAI(ai.getEmpire(), String.format("Hunt and destroy armies: Ordered to rest and regain normal morale before moving towards threat at sector %s.", objective.getSector()));
			}
			
		}
		
	}
	
	/**
	 * Adds up the strength of the objective's armies within the given distance of the staging
	 * sector, with the limit inclusive; it returns 0 when no army qualifies.
	 */
	private static int armyStrengthWithinRange(AI ai, ObjectiveDefend objective, int range, Data data) {
		int armyStrength = 0;

		for (Army army : objective.getArmies()) {
			if (MapMethods.calculateRange(army.getSector(), objective.getStagingSector()) <= range) {
				armyStrength +=  AIMethods.calculateArmyStrength(army, data);
			}
		}
		
		return armyStrength;
	}
	
	/**
	 * Chooses, among the empire's non-outpost settlements on the objective's level that no defend
	 * objective already uses as staging (range 0), the one closest to the threat sector. Only the
	 * staging sector changes, and with no eligible settlement it stays as it is.
	 */
	private static void updateStagingSector(AI ai, ObjectiveDefend objective) {
		//Alter staging location to the nearest settlement
		Settlement settlement = null;
		for (Settlement s : ai.getEmpire().getSettlements()) {
			// The first eligible settlement seeds the choice; an outpost seen while nothing is
			// chosen is skipped by both branches.
			if (settlement == null && !SettlementMethods.isOutpost(s)){
				if(objective.getLevel() == s.getLevel() && !MilitaryMethods.hasObjectiveDefendStagingInRange(ai, objective, s.getSector(), s.getLevel(), 0)) {
					settlement = s;
				}
			} else if (settlement != null && !SettlementMethods.isOutpost(s)){
				//Prefer a settlement closer to the threat
				if (MapMethods.calculateRange(s.getSector(), objective.getSector()) < MapMethods.calculateRange(settlement.getSector(), objective.getSector()) && objective.getLevel() == s.getLevel() && !MilitaryMethods.hasObjectiveDefendStagingInRange(ai, objective, s.getSector(), s.getLevel(), 0)) {
					settlement = s;
				}
			}
		}
		
		if (settlement != null && !objective.getStagingSector().equals(settlement.getSector())) {
			objective.setStagingSector(settlement.getSector());
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Staging sector updated to: %s.", objective.getStagingSector()));
		} else {
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Staging area not updated: %s.", objective.getStagingSector()));
		}
	}
	
	/**
	 * Scans a 7 × 7 square centred on the objective's sector on its level's influence map,
	 * skipping excluded sectors. It moves the objective's sector to the node with the highest
	 * total enemy strength, which is also returned, or null if none is above 0. From sector
	 * (10,10), x and y each run from 7 to 13.
	 */
	private static InfluenceNode updateThreatSector(AI ai, ObjectiveDefend objective, List<Sector> sectors) {
		//Initiate loop trough influence map for enemy strength
		Map<Sector, InfluenceNode> influenceMap = ai.getInfluenceMaps().get(objective.getLevel());
		
		Sector sectorAlteredTo = null;
		InfluenceNode node = null;
		for(int x = objective.getSector().getX()-3; x <= objective.getSector().getX()+3; x++) {
			for(int y = objective.getSector().getY()-3; y <= objective.getSector().getY()+3; y++) {
				if (!sectors.contains(new Sector(x, y))) {
					InfluenceNode infNode2 = influenceMap.get(new Sector(x, y));
					if (infNode2 != null) {
						// The first node taken must have enemy strength above 0; later ones
						// replace it only when strictly stronger, so ties keep the earlier sector
						// in scan order (x outer, y inner).
						if (node == null) {
							if (infNode2.getTotalEnemyArmyStrength() > 0) {
								node = infNode2;
								sectorAlteredTo = new Sector(x, y);
							}
						} else if (infNode2.getTotalEnemyArmyStrength() > node.getTotalEnemyArmyStrength()) {
							node = infNode2;
							sectorAlteredTo = new Sector(x, y);
						}
					}
				}
			}
		}
		// The sector is written only when it differs; when no sector was found, the objective's
		// sector is left as it was.
		if (sectorAlteredTo != null && !objective.getSector().equals(sectorAlteredTo)) {
			objective.setSector(sectorAlteredTo);
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Threat sector updated to: %s.", objective.getSector()));
		} else if (sectorAlteredTo != null && objective.getSector().equals(sectorAlteredTo)) {
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Threat sector not updated: %s.", objective.getSector()));
		} else {
			LogWriter.outputAI(ai.getEmpire(), String.format("--> No threat sector could be located."));
		}
		
		return node;
	}
	
}
