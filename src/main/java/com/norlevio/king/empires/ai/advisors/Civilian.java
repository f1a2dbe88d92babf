package com.norlevio.king.empires.ai.advisors;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Request;
import com.norlevio.king.empires.ai.objective.Objective;
import com.norlevio.king.empires.ai.objective.ObjectiveBuildRoad;
import com.norlevio.king.empires.ai.objective.ObjectiveSettle;
import com.norlevio.king.empires.ai.pathfinder.PathfinderRoad;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

/**
 * A stateless advisor. It only adds Requests to the AI's request list and logs its reasoning; it
 * never acts on the world itself.
 */
public class Civilian {
	
	/**
	 * The civilian advisor decides whether a new settlement should be requested and whether roads are needed between the settlements of the empire.
	 * 
	 * @param world The world data
	 * @param data The game data
	 * @param ai The AI to advise
	 */
	public static void advisor( World world, Data data, AI ai ) {
		
		LogWriter.outputAI( ai.getEmpire( ), "<br><b>Civilian advisor:</b>" );
		
		// Calculate food per pop
		if ( WorldMethods.getSeason( world ).equals( "Winter" ) == false && ai.getFinancialAdvisor( ).getBalance( ) > 0 ) {
			
			// Reached only outside winter and with a positive balance. In winter the food figures
			// are not usable, and the else branch logs why no request was made.
			double totalFood = 0;
			
			for ( Settlement settlement : ai.getEmpire( ).getSettlements( ) ) {
				
				// Outposts add no food, but their population may still count in the empire total
				// used below.
				if ( SettlementMethods.isOutpost( settlement ) == false ) {
					
					totalFood += ( SettlementMethods.getTotalPopulation( settlement ) * settlement.getLog( ).getFoodPerPop( ) );
					
				}
				
			}
			
			int totalPopulation = EmpireMethods.getTotalPopulation( ai.getEmpire( ) );
			
			// When totalPopulation is 0 this gives NaN (or Infinity if totalFood is nonzero). A
			// NaN threshold fails every comparison below, so no request is sent.
			double empireFoodPerPop = totalFood / ( double ) totalPopulation;
			
			// Calculate expansion incitement and calculate threshold value
			double expansionFactor = 0.50 - ( world.getTurn( ) * AdvisorData.increasedExpansionFactor );
			double expansionValue = 0;
			
			// At turn 10 the factor is 0.50 - 0.10 = 0.40. From turn 50 on, expansionValue stays
			// 0.
			if ( world.getTurn( ) <= AdvisorData.turnsIncreasedExpansion && expansionFactor >= 0 ) {
				
				expansionValue = expansionFactor;
				
			}
			
			// Subtracting the bonus makes requests more likely early on. For example, 2.0 food per
			// pop at turn 10 becomes a threshold of 1.6.
			double foodPerPopThreshold = empireFoodPerPop - expansionValue;
			
			// Send request if under a set threshold
			if ( foodPerPopThreshold < ai.getPersonality( ).getValueExpandingWillingness( ) ) {
				
				Request request =  new Request( 5, 20 );
				
				// The priority is raised to 30 below 1.5. At exactly 1.5 neither branch applies,
				// so the starting priority is kept even when a settle objective already exists.
				if ( foodPerPopThreshold < 1.5 ) {
					
					request.setPriority( 30 );
					
				} else {
					
					if ( hasObjectiveSettleNew( ai ) == true && foodPerPopThreshold > 1.5 ) {
						
						// There is already an objective, so the priority is lowered.
						request.setPriority( 10 );
						
					}
					
				}
				
				ai.getRequests( ).add( request );
				
				LogWriter.outputAI( ai.getEmpire( ), String.format( "Request (priority: %d) sent for creating a new settlement (empireFoodPerPop: %.2f, expansionFactor: %.2f, expandingWillingness: %.2f)", request.getPriority( ), empireFoodPerPop, expansionValue, ai.getPersonality( ).getValueExpandingWillingness( ) ) );
				
			} else {
				
				LogWriter.outputAI( ai.getEmpire( ), String.format( "Civilian advisor do not recommend building new settlement (empireFoodPerPop: %.2f, expansionFactor: %.2f, expandingWillingness: %.2f)", empireFoodPerPop, expansionValue, ai.getPersonality( ).getValueExpandingWillingness( ) ) );
				
			}
			
		} else {
			
			// Only one message is logged here. If a settle objective exists, it is reported
			// instead of the balance message.
			if ( WorldMethods.getSeason( world ).equals( "Winter" ) == true ) {
				
				LogWriter.outputAI( ai.getEmpire( ), String.format( "Its winter. Civilian advisor can not calculate food pre pop correctly." ) );
				
			} else if ( hasObjectiveSettleNew( ai ) == true ) {
				
				LogWriter.outputAI( ai.getEmpire( ), String.format( "There is already an objective with the aim of building a new settlement." ) );
				
			} else if ( ai.getFinancialAdvisor( ).getBalance( ) <= 0 ) {
				
				LogWriter.outputAI( ai.getEmpire( ), String.format( "The financial advisor reports a negative balance. Empire can not afford the costs of setting up a new settlement." ) );
				
			}
			
		}
		
		// Calculate if new roads are needed to be built
		if ( EmpireMethods.findTechnology( ai.getEmpire( ), "RB01" ) == true ) {
			
			// Runs every turn regardless of the settlement check above, but only once the empire
			// has technology RB01.
			LogWriter.outputAI( ai.getEmpire( ), String.format( "<br><i>Check if new roads are needed:</i>" ) );
			
			boolean connectionOccured = false;
			Request request = null;
			
			// Every ordered pair is visited. An unconnected pair can therefore produce two
			// requests, one from each side, because hasObjectiveBuildRoad looks at objectives and
			// not at requests added in this pass.
			for ( Settlement targetSettlement : ai.getEmpire( ).getSettlements( ) ) {
				
				if ( SettlementMethods.isOutpost( targetSettlement ) == false ) {
			
					for ( Settlement fromSettlement : ai.getEmpire( ).getSettlements( ) ) {
						
						// Unique ids skip pairing a settlement with itself, and outposts are
						// excluded on both sides.
						if ( targetSettlement.getUniqueId( ) != fromSettlement.getUniqueId( ) && SettlementMethods.isOutpost( fromSettlement ) == false ) {
							
							if ( targetSettlement.getLevel( ) == fromSettlement.getLevel( ) ) {
								
								// Only settlements on the same level and within range 10 are
								// considered.
								if ( MapMethods.calculateRange( targetSettlement.getSector( ), fromSettlement.getSector( ) ) <= 10 ) {
									
									// A test army built at the target settlement is used for the
									// path check, together with the empire's remembered map for
									// that level.
									if ( PathfinderRoad.isSectorsConnectedByRoad( world, ai.getEmpire( ), PathfinderRoad.testArmy( world, ai.getEmpire( ).getRace( ).race, data.getCompanyData( ), targetSettlement.getSector( ), targetSettlement.getLevel( ) ), targetSettlement.getSector( ), fromSettlement.getSector( ), world.getMaps( ).get( targetSettlement.getLevel( ) ), ai.getEmpire( ).getMemory( ).getMemoryMaps( ).get( targetSettlement.getLevel( ) ) ) == true ) {
										
										// Connection exists
										LogWriter.outputAI( ai.getEmpire( ), String.format( "%s %s (%d) is connected by road with %s %s (%d)", targetSettlement.getType( ), targetSettlement.getName( ), targetSettlement.getUniqueId( ), fromSettlement.getType( ), fromSettlement.getName( ), fromSettlement.getUniqueId( ) ) );
										
									} else {
										
										// The settlements are not connected. Create a request.
										
										if ( hasObjectiveBuildRoad( ai, targetSettlement.getSector( ), fromSettlement.getSector( ), targetSettlement.getLevel( ) ) == false ) {
											
											int priority = 10;
											
											// Settlements of type 3 or 4 ask for priority 20
											// instead of 10.
											if ( targetSettlement.getTypeInt( ) == 4 || targetSettlement.getTypeInt( ) == 3 ) {
												
												priority = 20;
												
											}
											
											request = new Request( 4, priority );
											// The road request targets the other settlement; the
											// sender id is the settlement that is asking.
											request.setTargetSector( fromSettlement.getSector( ) );
											request.setTargetLevel( fromSettlement.getLevel( ) );
											request.setSenderId( targetSettlement.getUniqueId( ) );
											ai.getRequests( ).add( request );
											
											LogWriter.outputAI( ai.getEmpire( ), String.format( "Request (priority: %d) sent from settlement %s (%d) for a road to settlement %s (%d).", request.getPriority( ), targetSettlement.getName( ), targetSettlement.getUniqueId( ), fromSettlement.getName( ), fromSettlement.getUniqueId( ) ) );
											
										} else {
											
											LogWriter.outputAI( ai.getEmpire( ), String.format( "There is an objective with the aim to connect %s %s (%d) with %s %s (%d)", targetSettlement.getType( ), targetSettlement.getName( ), targetSettlement.getUniqueId( ), fromSettlement.getType( ), fromSettlement.getName( ), fromSettlement.getUniqueId( ) ) );
											
										}
										
									}
									
									// Set for every pair in range, whether or not it is already
									// connected. The message below therefore means no pair was
									// eligible at all.
									connectionOccured = true;
									
								}
								
							}
							
						} 
						
					}
					
				}
				
			}
			
			if ( connectionOccured == false ) {
				
				LogWriter.outputAI( ai.getEmpire( ), String.format( "There are no settlements in the empire that can be connected." ) );
				
			}
			
		}
		
	}
	
	/**
	 * Checks if there is an objective with the aim of building a new settlement.
	 * This method is called by Civilian.advisor( )
	 * 
	 * @param ai The AI with the objectives.
	 * @return True if there is an objective with the aim of building a settlement. Otherwise false.
	 */
	private static boolean hasObjectiveSettleNew( AI ai ) {
		
		// Scans every objective. Settle objectives that are not for a new settlement are ignored.
		boolean found = false;
		
		for ( Objective objective : ai.getObjectives( ) ) {
			
			if ( objective instanceof ObjectiveSettle ) {
				
				ObjectiveSettle settleObjective = (ObjectiveSettle) objective;
				
				if ( settleObjective.getNewSettlement() == true ) {
					
					found = true;
					
				}
				
			}
			
		}
		
		return found;
		
	}
	
	/**
	 * Checks if there is an objective to build a road between two sectors.
	 * 
	 * @param ai The AI with the objectives.
	 * @param sectorA Sector A
	 * @param sectorB Sector B
	 * @param level The level of the sectors
	 * @return True if there is an objective. Otherwise false.
	 */
	private static boolean hasObjectiveBuildRoad( AI ai, Sector sectorA, Sector sectorB, int level ) {
		
		boolean found = false;
		
		for ( Objective objective : ai.getObjectives( ) ) {
			
			if ( objective instanceof ObjectiveBuildRoad ) {
				
				ObjectiveBuildRoad roadObjective = (ObjectiveBuildRoad) objective;
				
				// Matches the pair in either orientation, but only against the objective's staging
				// level.
				if ( roadObjective.getStagingLevel( ) == level ) {
					
					if ( ( sectorA.equals( roadObjective.getStagingSector( ) ) && sectorB.equals( roadObjective.getSector( ) ) ) || ( sectorB.equals( roadObjective.getStagingSector( ) ) && sectorA.equals( roadObjective.getSector( ) ) ) ) {
						
						found = true;
						
					}
					
				}
				
			}
			
		}
		
		return found;
		
	}

}
