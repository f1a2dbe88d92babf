package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.ai.scout.Landmass;
import com.norlevio.king.empires.ai.scout.ScoutAIMethods;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Project;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronMethods;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveFleetNavalMethods {

	/**
	 * Sums cargo only for objective fleets whose id is listed in the ocean's getArmies. Fleets
	 * elsewhere add nothing.
	 */
	public static int amountTransportCapacityOcean(AI ai, Landmass ocean, ObjectiveFleetNaval objective) {		
		int capacity = 0;
		
		// Iterate fleets
		for(Fleet fleet: objective.getFleets()) {
			if(ocean.getFleets().contains(fleet.getId())) {
				capacity += FleetMethods.getTotalCargo(fleet);
			}
		}

		return capacity;
	}
	
	
	/**
	 * Counts ships, not squadrons, in every squadron without the "Transport" ability across all
	 * objective fleets. For example, warship squadrons of 4 and 2 plus one transport give 6.
	 */
	public static int amountWarships(AI ai, ObjectiveFleetNaval objective) {
		int warships = 0;
		
		// Iterate fleets
		for(Fleet army: objective.getFleets()) {
			for(Squadron squadron: army.getSquadrons()) {
				if(!SquadronMethods.hasAbility(squadron, "Transport")) {
					warships += squadron.getShips();
				}
			}
		}

		return warships;
	}
	
	
	/**
	 * Same ship count, limited to fleets whose id the ocean lists.
	 */
	public static int amountWarships(AI ai, Landmass ocean, ObjectiveFleetNaval objective) {
		int warships = 0;
		
		// Iterate fleets
		for(Fleet army: objective.getFleets()) {
			if(ocean.getFleets().contains(army.getId())) {
				for(Squadron squadron: army.getSquadrons()) {
					if(!SquadronMethods.hasAbility(squadron, "Transport")) {
						warships += squadron.getShips();
					}
				}
			}
		}

		return warships;
	}
	
	
	/**
	 * Unlike amountWarships, this counts squadrons, not ships. Two warship squadrons of 5 ships
	 * each give 2.
	 */
	public static int amountWarshipsOcean(AI ai, Landmass ocean, ObjectiveFleetNaval objective) {
		int warships = 0;
		
		// Iterate fleets
		for(Fleet army: objective.getFleets()) {
			if(ocean.getFleets().contains(army.getId())) {
				for(Squadron squadron: army.getSquadrons()) {
					if(!SquadronMethods.hasAbility(squadron, "Transport")) {
						warships++;
					}
				}
			}
		}

		return warships;
	}		
	

	/**
	 * Moves warships that are in the vicinity of the ocean being requested.
	 */
	public static List<Fleet> claimWarships(AI ai, World world, Data data, ObjectiveFleetNaval objective, List<Fleet> warships, Sector oceanSectorToDefend, int oceanLevelToDefend, int shipCount) {		
		// Fleets whose squadrons are all claimed. They leave the objective after the loop, so the
		// list being iterated is not modified.
		List<Fleet> removeFleets = new ArrayList<Fleet>();
		
		for(Fleet fleet: objective.getFleets()) {
			List<Squadron> claimedSquadrons = new ArrayList<Squadron>(); // This might exceed the requested shipCount by a few ships
			
			if(ScoutAIMethods.isSectorsOnSameOcean(world, data, ai, oceanSectorToDefend, oceanLevelToDefend, fleet.getSector(), fleet.getLevel())) {
				for(Squadron squadron: fleet.getSquadrons()) {
					// shipCount is checked before each squadron, so the last claim can overshoot.
					// Asking for 5 from squadrons of 3 and 4 claims both, 7 ships, and leaves
					// shipCount at -2. At zero or below, later fleets give nothing.
					if(shipCount > 0 && !SquadronMethods.hasAbility(squadron, "Transport")) {
						claimedSquadrons.add(squadron);
						shipCount -= squadron.getShips();
					}
				}
			}
			
			// If all squadrons have been transferred, mark fleet for deletion and add it to warships list
			if(claimedSquadrons.size() == fleet.getSquadrons().size()) {
				removeFleets.add(fleet);
				warships.add(fleet);
			}
			
			// If some squadrons have been claimed, create a new temporary fleet with claimed squadrons and add it to the warships list 
			else if(claimedSquadrons.size() > 0) {
				// The split fleet keeps the source fleet's sector, level and move points and gets
				// a fresh id from the empire.
				Fleet newWarships = new Fleet(
						ai.getEmpire().getId(),
						EmpireMethods.getNewFleetId(ai.getEmpire()), 
						"Blockade fleet", 
						fleet.getSector(), 
						fleet.getLevel(), 
						fleet.getMovePoints(), 
						"", 
						world.getTurn(), 
						true
				);
				
				// Add claim squadrons to new warships: New fleet is fully created and ready to support objective
				newWarships.setSquadrons(claimedSquadrons);
				
				// Add warships to empire fleet list
				ai.getEmpire().getFleets().add(newWarships);
				
				// Add warships to warships list of this objective
				warships.add(newWarships);
				
				// Remove claim squadrons from main fleet
				for(Squadron squadron: claimedSquadrons) {
					// Removed from the source only after the new fleet holds them, so each
					// squadron ends in exactly one fleet.
					fleet.getSquadrons().remove(squadron);
				}
			}			
		}
		
		// Remove fleets from main fleet list if all their squadrons have been transferred
		for(Fleet fleet: removeFleets) {
			// Leaves only the objective's list. The fleet stays in the empire's fleets and in the
			// returned warships.
			objective.getFleets().remove(fleet);
		}
		
		// Return warship list of this objective
		return warships;
	}	
	
	
	/**
	 * First drops settlements the empire lost. Then, for each fleet, it finds the ocean, picks or
	 * assigns a naval base, and sends the fleet there or starts upkeep. Finally it merges fleets
	 * into the first fleet that reached upkeep, up to 20 squadrons.
	 */
	public static void process(World world, AI ai, ObjectiveFleetNaval objectiveNaval) {
		LogWriter.outputAI(ai.getEmpire(), String.format("<b>Process ObjectiveNavalFleet (%d)</b>", objectiveNaval.getId()));
		
		Fleet mainFleet = null;
		
		List<SettlementAI> deleteNavals = new ArrayList<SettlementAI>();
		
		// Remove settlements no longer controlled by the empire
		for(SettlementAI setAI: objectiveNaval.getNavalBases()) {
			// A settlement counts as lost when the empire no longer finds its unique id.
			if(EmpireMethods.getSettlement(ai.getEmpire(), setAI.getSettlement().getUniqueId()) == null) {
				deleteNavals.add(setAI);
			}
		}
		
		for(SettlementAI setAI: deleteNavals) {
			objectiveNaval.getNavalBases().remove(setAI);
			LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %s (%d) removed from list of naval bases since its no longer controlled by the empire.", setAI.getSettlement().getName(), setAI.getSettlement().getUniqueId()));
		}
		
		LogWriter.outputAI(ai.getEmpire(), String.format("<i>List of naval bases:</i>"));
		
		for(SettlementAI setAI: objectiveNaval.getNavalBases()) {
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Settlement %s (%d) with a total population: %d.", setAI.getSettlement().getName(), setAI.getSettlement().getUniqueId(), SettlementMethods.getTotalPopulation(setAI.getSettlement())));
		}		
		
		// Instruct all fleets to move toward naval bases and select the main fleet
		for(Fleet fleet: objectiveNaval.getFleets()) {
			
			Landmass ocean = ScoutAIMethods.findOcean(ai, fleet);
			
			// If fleet is connected to an ocean
			if(ocean != null) {
				// Determine if this ocean has any naval bases. If not, set biggest settlement as the naval base
				SettlementAI naval = null;
				
				// 1. Look for the settlement in the ocean that is already determined as naval base
				for(SettlementAI navalBase: objectiveNaval.getNavalBases()) {
					// If several bases lie on this ocean, the last one in the list wins.
					if(ocean.getSettlements().contains(navalBase.getSettlement().getUniqueId())) {
						naval = navalBase;
					}
				}
				
				// 2. If none of the settlements in the ocean is a naval base already, then determine biggest settlement to set as naval base
				if(naval == null) {
					for(Integer settlementId: ocean.getSettlements()) {
						SettlementAI setAI = AIMethods.getSettlementAI(ai, settlementId);
						
						// && binds before ||. The first known settlement is taken, then replaced
						// by any with a larger total population. With populations 300, 800, 500,
						// the 800 one is chosen; ties keep the earlier one. naval is non-null
						// whenever the comparison runs.
						if(naval == null && setAI != null || setAI != null && SettlementMethods.getTotalPopulation(naval.getSettlement()) < SettlementMethods.getTotalPopulation(setAI.getSettlement())) {
							naval = setAI;
						}
					}

					if(naval != null && !objectiveNaval.getNavalBases().contains(naval)) {
						objectiveNaval.getNavalBases().add(naval);
						LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %s (%d) selected as new naval base.", naval.getSettlement().getName(), naval.getSettlement().getUniqueId()));						
					}
				}
				
				// Instruct to move to the naval base
				if(naval != null) {
					// A move order is given only on the base's level and away from its sector.
					// Every other case falls to the upkeep branch below.
					if(!fleet.getSector().equals(naval.getSettlement().getSector()) && fleet.getLevel() == naval.getSettlement().getLevel()) {
						Task task = new Task(0, null, fleet, null);
						task.setTargetSector(naval.getSettlement().getSector());
						task.setTargetLevel(fleet.getLevel());
						task.setAggressive(true);
						ai.getTasks().add(task);
						
						LogWriter.outputAI(ai.getEmpire(), String.format("Naval fleet: %d (strength: %d). Ordered to move toward naval base %s (%d) sector: %s.", fleet.getId(), AIMethods.calculateFleetStrength(fleet), naval.getSettlement().getName(), naval.getSettlement().getUniqueId(), naval.getSettlement().getSector()));
					}
					
					// Otherwise, perform fleet upkeep functions at naval bases
					else {
						
						// Instruct damaged fleets without a project to be repaired in the naval base
						if(!FleetMethods.isUndamaged(fleet) && !fleet.hasProject()) {
							// A damaged fleet can still become main if it is the first to reach
							// upkeep.
							if(mainFleet == null) {
								mainFleet = fleet;
							}
							
							fleet.setProject(new Project(6, fleet.getSector(), fleet.getLevel(), -1));
							
							LogWriter.outputAI(ai.getEmpire(), String.format("Naval fleet (%d) with %d squadrons (%d ships) tries to repair its ships.", fleet.getId(), fleet.getSquadrons().size(), FleetMethods.getTotalShips(fleet)));
						}
						
						// First fleet at the naval base becomes the main fleet
						else {
							// Main is the first fleet in list order to reach upkeep, whatever its
							// ocean.
							if(mainFleet == null) {
								mainFleet = fleet;
							}
						}
					}
				}
				
				// If no naval bases are available, then disband the fleet
				else {
					// Reached when the ocean has no existing base and none of its settlement ids
					// maps to a SettlementAI.
					LogWriter.outputAI(ai.getEmpire(), String.format("No naval bases controlled by the objective."));
					BuildOrders.disband(world, ai.getEmpire(), null, fleet);
				}
			}	
			
			// Fleet can't be connected with an ocean
			else {
				// Nothing is ordered, but the fleet stays in the objective and can still be merged
				// below.
				LogWriter.outputAI(ai.getEmpire(), String.format("Fleet id %d with %d can't be connected with an ocean.", fleet.getId(), fleet.getSquadrons().size()));				
			}
		}	
		
		// Setup main fleet by transferring squadrons and deleting empty fleets
		if(mainFleet != null) {
			List<Fleet> deleteFleets = new ArrayList<Fleet>();
			
			for(Fleet fleet: objectiveNaval.getFleets()) {
				// Fleets are compared by id, not by reference.
				if(fleet.getId() != mainFleet.getId()) {
					// The main fleet is capped at 20 squadrons. With 18 in main and 5 in another
					// fleet, 2 move and 3 stay, so that fleet is kept.
					while(fleet.getSquadrons().size() > 0 && mainFleet.getSquadrons().size() < 20) {
						// Always taking index 0 works because each moved squadron is removed from
						// the source.
						Squadron squadron = fleet.getSquadrons().get(0);
						mainFleet.getSquadrons().add(squadron);
						fleet.getSquadrons().remove(squadron);
						LogWriter.outputAI(ai.getEmpire(), String.format("Squadron %s (%d) transferred from fleet %d to main fleet %d.", squadron.getData().type, squadron.getId(), fleet.getId(), mainFleet.getId()));
					}					
					
					if(fleet.getSquadrons().size() == 0) {
						deleteFleets.add(fleet);
					}
				}
			}
			
			// Deleted after the loop so the objective's fleet list is not modified while it is
			// iterated.
			for(Fleet fleet: deleteFleets) {
				ai.getEmpire().getFleets().remove(fleet);
				objectiveNaval.getFleets().remove(fleet);
				LogWriter.outputAI(ai.getEmpire(), String.format("Empty fleet id %d with %d is removed from empire and objective.", fleet.getId(), fleet.getSquadrons().size()));
			}
			
			LogWriter.outputAI(ai.getEmpire(), String.format("<i>Details of main fleet:</i>"));
			LogWriter.outputAI(ai.getEmpire(), String.format("--> Main fleet %s (%d) with %d squadrons (%d ships, %d cargo capacity).", mainFleet.getName(), mainFleet.getId(), mainFleet.getSquadrons().size(), FleetMethods.getTotalShips(mainFleet), FleetMethods.getTotalCargo(mainFleet)));
		}

		else {
			LogWriter.outputAI(ai.getEmpire(), String.format("The objective control no fleets."));
		}
	}
}
