/*
 * Turns the AI's pending tasks for one empire into actions for the current turn. executeTasks
 * walks the task list in order and passes each task, by its numeric code, to one private handler.
 * Diplomacy, pillage, settle and watchtower handlers add Order objects to a map keyed by OrderKey,
 * and that map is returned to the caller. Movement, production, terrain and garrison handlers
 * instead change armies, fleets and settlements in place through their setters. The handlers share
 * only that map and the AI's state, and the task list is emptied once every task has been handled.
 */
package com.norlevio.king.empires.ai;

import com.norlevio.king.empires.ai.advisors.MilitaryMethods;
import com.norlevio.king.empires.ai.objective.Objective;
import com.norlevio.king.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.king.empires.ai.pathfinder.PathfinderFleet;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.ai.settlement.SettlementAIMethods;
import com.norlevio.king.empires.process.construction.BuildData;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.king.empires.process.orders.OrderKey;
import com.norlevio.king.empires.process.orders.OrderPillageTerrain;
import com.norlevio.king.empires.process.orders.OrderSendMessage;
import com.norlevio.king.empires.process.orders.OrderSettleSector;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.empires.world.settlement.TerrainProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no state of its own. Every effect goes through the World, Data, AI and Task objects that
 * are passed in, or through the map it returns.
 */
public class TaskMethods {

	/**
	 * Handles every task in ai.getTasks() in list order and returns the orders it built. Only the
	 * handlers for codes 500 to 504, 4, 5 and 6 write to the returned map. Every other handled
	 * code changes armies, fleets or settlements in place and adds nothing to it. A code that
	 * matches no branch is skipped and writes no log line.
	 */
	public static Map<OrderKey, List<Order>> executeTasks ( World world, Data data, AI ai ) {

		LogWriter.outputEmpireUpdate ( ai.getEmpire(), "<h3>Processing tasks:</h3>" );

		// All handlers in this call share this one map. Each handler appends to the list under its
		// key, so several orders for the same army or empire keep the order their tasks had in the
		// task list.
		Map<OrderKey, List<Order>> orders = new HashMap<OrderKey, List<Order>> (  );


		// With no tasks the loop is skipped, but the log line and the clear below still run and an
		// empty, non-null map is returned.
		if ( ai.hasTasks() == true ) {

			for ( Task task: ai.getTasks() ) {

				// The codes are compared one by one, so each task runs at most one handler. The
				// boolean passed to task_move is true only for code 1; codes 0 and 9 pass false.
				if ( task.getTask() == 501 ) { task_proposeNAP ( orders, task, ai ); }

				else if ( task.getTask() == 502 ) { task_acceptNAP ( orders, task, ai ); }

				else if ( task.getTask() == 503 ) { task_rejectNAP ( orders, task, ai ); }

				else if ( task.getTask() == 504 ) { task_breakNAP ( orders, task, ai ); }

				else if ( task.getTask() == 500 ) { task_sendGreeting ( orders, task, ai ); }

				else if ( task.getTask() == 0 ) { task_move ( world, data, task, ai, false ); }

				else if ( task.getTask() == 9 ) { task_moveMultipleArmies ( world, data, task, ai, false ); }

				else if ( task.getTask() == 1 ) { task_move ( world, data, task, ai, true ); }

				else if ( task.getTask() == 6 ) { task_pillage ( orders, task, ai ); }

				else if ( task.getTask() == 4 ) { task_settle ( orders, task, ai ); }

				else if ( task.getTask() == 2 ) { task_enterCave ( world, orders, task, ai ); }

				else if ( task.getTask() == 8 ) { task_moveMultipleArmiesOneSector ( world, data, task, ai ); }

				else if ( task.getTask() == 7 ) { task_moveOneSector ( world, data, task, ai ); }

				else if ( task.getTask() == 5 ) { task_buildWatchtower ( orders, task, ai ); }



				else if ( task.getTask() == 101 ) { task_growForest ( task, ai ); }

				else if ( task.getTask() == 100 ) { task_improveTerrain ( world, orders, task, ai ); }

				else if ( task.getTask() == 120 ) { task_constructSettler ( world, task, ai ); }

				else if ( task.getTask() == 125 ) { task_constructEngineer ( world, task, ai ); }

				else if ( task.getTask() == 121 ) { task_constructScout ( task, ai ); }

				else if ( task.getTask() == 124 ) { task_constructArmy ( data, task, ai ); }

				else if ( task.getTask() == 127 ) { task_constructFleet ( data, task, ai ); }


				else if ( task.getTask() == 110 ) { task_constructBuilding ( world, task, ai ); }
				else if ( task.getTask() == 111 ) { task_constructBuilding ( world, task, ai ); }
				else if ( task.getTask() == 112 ) { task_constructBuilding ( world, task, ai ); }
				else if ( task.getTask() == 113 ) { task_constructBuilding ( world, task, ai ); }
				else if ( task.getTask() == 114 ) { task_constructBuilding ( world, task, ai ); }
				else if ( task.getTask() == 126 ) { task_constructBuilding ( world, task, ai ); }
				else if ( task.getTask() == 115 ) { task_constructBuilding ( world, task, ai ); }
				else if ( task.getTask() == 117 ) { task_constructBuilding ( world, task, ai ); }
				else if ( task.getTask() == 118 ) { task_constructBuilding ( world, task, ai ); }
				else if ( task.getTask() == 119 ) { task_constructBuilding ( world, task, ai ); }

				else if ( task.getTask() == 116 ) { task_constructFestival ( data, task, ai ); }

				else if ( task.getTask() == 3 ) { task_Garrison ( world, task, ai ); }



			}

		}


		// The count is the size of the list just before it is cleared. It covers every task seen
		// in this call, including any whose code matched no branch.
		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Number of removed tasks after processing: %d.", ai.getTasks() .size() ) );

		// Clearing the list here means a task is acted on in one call only. Work that must go on
		// next turn has to be queued again as a new task.
		ai.getTasks() .clear();

		// Tasks that act in place leave nothing in this map, so an empty result does not mean
		// nothing happened.
		return orders;

	}

	/**
	 * Queues a message to the target empire under a key built from the empire's own id, not the
	 * target's, so all of this empire's messages in one turn share a single list. The trailing
	 * integers passed to OrderSendMessage differ between the NAP handlers (1 here, 2 for reject, 3
	 * for propose, 4 for break) and are passed on unchanged.
	 */
	private static void task_acceptNAP (  Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		Order order = new OrderSendMessage ( ai.getEmpire().getId(), task.getTargetEmpire(), String.format ( "We will be happy to accept your propsed NAP." ), 1, 0 );

		// The empire's own id is used both as the owner and as the target part of the key.
		OrderKey key = new OrderKey ( ai.getEmpire().getId(), "Empire", ai.getEmpire().getId() );

		// If a list already exists for the key, the order is appended to it; otherwise a
		// one-element list is created. Every order-producing handler in this class repeats this
		// add-or-create step.
		if ( orders.containsKey ( key ) == true ) { orders.get ( key ) .add ( order ); }
		else {

			List<Order> orderList = new ArrayList<Order> ();
			orderList.add ( order );
			orders.put ( key, orderList );

		}

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Empire has accepted a proposed NAP from empire %d.", task.getTargetEmpire() ) );

	}

	/**
	 * Works like task_acceptNAP but sends a different text with a trailing integer of 4.
	 */
	private static void task_breakNAP (  Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		Order order = new OrderSendMessage ( ai.getEmpire().getId(), task.getTargetEmpire(), String.format ( "Bah! Prepare for war!", ai.getEmpire().getName() ), 4, 0 );

		OrderKey key = new OrderKey ( ai.getEmpire().getId(), "Empire", ai.getEmpire().getId() );

		if ( orders.containsKey ( key ) == true ) { orders.get ( key ) .add ( order ); }
		else {

			List<Order> orderList = new ArrayList<Order> ();
			orderList.add ( order );
			orders.put ( key, orderList );

		}

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Empire send a message to break NAP with empire %d.", task.getTargetEmpire() ) );

	}

	/**
	 * Queues a watchtower order for the task's army. The army's id is read without a null check,
	 * so this task needs a non-null army.
	 */
	private static void task_buildWatchtower (  Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		Order order = new OrderBuildWatchtower ( ai.getEmpire().getId(), task.getArmy() .getId() );

		// Army orders are keyed by the army's id. Watchtower, pillage and settle orders for the
		// same army in one turn therefore collect in one list.
		OrderKey key = new OrderKey ( ai.getEmpire().getId(), "Army", task.getArmy() .getId() );

		if ( orders.containsKey ( key ) == true ) { orders.get ( key ) .add ( order ); }
		else {

			List<Order> orderList = new ArrayList<Order> ();
			orderList.add ( order );
			orders.put ( key, orderList );

		}

		// The logged sector is where the army stands now, not a target sector from the task.
		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d) has received orders to build a watchtower at sector %s.", task.getArmy() .getName(), task.getArmy() .getId(), task.getArmy() .getSector() ) );

	}

	/**
	 * Picks one company design for the settlement and replaces its company queue with it. A race
	 * counts as strong once it has 2000 or more people in this settlement. Designs are tried in
	 * this order: first the advisor's design for the task's company type, kept only if its race is
	 * strong; then the militia of a strong race; then a forced militia of the settlement's largest
	 * race.
	 */
	private static void task_constructArmy ( Data data, Task task, AI ai ) {

		Settlement settlement = task.getSettlementAI() .getSettlement();
		List<ProductionItem> list;
		boolean race5Strong = false;
		boolean primaryRaceStrong = false;
		int largestRace = -1;

		// For example, a primary-race population of 2500 sets primaryRaceStrong, while 1999 does
		// not.
		if ( SettlementMethods.getRacePopulation ( settlement, ai.getEmpire() .getRace() .race ) >= 2000 ) { primaryRaceStrong = true; }
		// Only Ende empires check race 5. For every other race, race5Strong stays false.
		if ( ai.getEmpire() .getRace() .race == WorldData.RACE_ENDE && SettlementMethods.getRacePopulation ( settlement, 5 ) >= 2000 ) { race5Strong = true; }
		// The largest race is looked up only when neither race is strong. Otherwise largestRace
		// stays -1 and the last fallback below is never tried.
		if ( primaryRaceStrong == false && race5Strong == false ) { largestRace = SettlementMethods.getLargestRace ( settlement ); }

		int companyId = -1;

		// Maps company types 1 to 8 to the design id the advisor has stored. Type 5, and any value
		// outside 1 to 8, leaves companyId at -1, so the search below finds nothing and a militia
		// fallback is used.
		if ( task.getCompanyType() == 1 ) { companyId = ai.getMilitaryAdvisor() .getMelee_AttackId(); }
		else if ( task.getCompanyType() == 2 ) { companyId = ai.getMilitaryAdvisor() .getMelee_DefendId(); }
		else if ( task.getCompanyType() == 3 ) { companyId = ai.getMilitaryAdvisor() .getArchersId(); }
		else if ( task.getCompanyType() == 4 ) { companyId = ai.getMilitaryAdvisor() .getCavalryId(); }
		else if ( task.getCompanyType() == 5 ) { }
		else if ( task.getCompanyType() == 6 ) { companyId = ai.getMilitaryAdvisor() .getUnlivingId(); }
		else if ( task.getCompanyType() == 7 ) { companyId = ai.getMilitaryAdvisor() .getMelee_GarrisonId(); }
		else if ( task.getCompanyType() == 8 ) { companyId = ai.getMilitaryAdvisor() .getMelee_SkirmishId(); }

		CompanyData company = null;

		// Searches the empire's remembered designs for that id. The loop does not break, so if
		// several entries share the id, the last one wins.
		for ( CompanyData companyData: ai.getEmpire() .getMemory() .getCompanyData() ) {

			if ( companyId > -1 && companyData .id == companyId ) { company = companyData; }

		}

		// Drops the advisor's design when its race is not strong here. A greenskin design in an
		// Ende empire needs race 5 to be strong, and a design of the empire's own race needs the
		// primary race to be strong. A design of any other race passes both checks.
		if ( company != null && company .race == WorldData.RACE_GREENSKIN && ai.getEmpire() .getRace() .race == WorldData.RACE_ENDE && race5Strong == false ) { company = null; }
		else if ( company != null && company .race == ai.getEmpire() .getRace() .race && primaryRaceStrong == false ) { company = null; }

		// The fallbacks look up the catalogue by the key "<race name>,Militia". For an Ende empire
		// with a strong race 5, only that militia is tried; the primary-race militia is skipped
		// even if the primary race is also strong.
		if ( company == null && race5Strong == true && ai.getEmpire() .getRace() .race == WorldData.RACE_ENDE ) { company = data .getCompanyData() .get ( WorldData.race[5] + ",Militia" ); }
		else if ( company == null && primaryRaceStrong == true ) { company = data .getCompanyData() .get ( WorldData.race[ai.getEmpire().getRace() .race] + ",Militia" ); }
		// This is the last resort when neither race is strong, keyed "All,Forced militia <race
		// name>". If the key is missing, company stays null and no production starts.
		if ( company == null && largestRace != -1 ) { company = data .getCompanyData() .get ( "All,Forced militia " + WorldData .race[largestRace] ); }

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "<b>Construct army company - Settlement %s (id: %d, uid: %d)</b>", settlement.getName(), settlement.getId(), settlement.getUniqueId() ) );

		// The queue is replaced by a fresh one-item list, which discards any company production
		// queued before.
		if ( company != null ) {

			list = new ArrayList<ProductionItem> (  );
			// The production item takes the race and type of the chosen design. The third argument
			// is -1 in every item this class queues.
			list.add ( new ProductionItem( company.race, company.type, -1 ) );

			settlement.setCompanyQueue ( list );

			// The strength shown in the log is the constant 500, not a value read from the chosen
			// design.
			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (strength: %d, race: %s) company.", company.type, 500, company.race ) );

		} else {

			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement could not find a company type to build. No production started." ) );

		}

	}

	/**
	 * Picks, from the building types SettlementAIMethods offers for this settlement, the one with
	 * the highest value of the ability tied to the task code. The codes map as follows: 110 Food
	 * or Fishing, 111 Wall, 112 Taxes, 113 Research, 114 Barracks/Recruit/General, 126 Shipyard,
	 * 115 PopulationGrowth, 117 WeeklyLoyalty, 118 MaxLoyalty, 119 FoodStorage. It then replaces
	 * the settlement's building queue with that one type.
	 */
	private static void task_constructBuilding ( World world, Task task, AI ai ) {

		BuildingData building = null;
		List<ProductionItem> list;
		Settlement settlement = task.getSettlementAI() .getSettlement();
		List<BuildingData> buildings = SettlementAIMethods.getBuildingTypes ( ai.getEmpire(), settlement );


		LogWriter.outputAI ( ai.getEmpire(), String.format ( "<b>Construct building - Settlement %s (id: %d, uid: %d)</b>", settlement.getName(), settlement.getId(), settlement.getUniqueId() ) );

		if ( task.getTask() == 110 ) {

			// In a coastal settlement, fishing types compete with food types, so the number of
			// matching nearby sectors affects the choice.
			if ( task.getSettlementAI().isCoastal() == true ) {

				Sector settlementSector = settlement .getSector();
				Map<Sector, Location> map = world .getMaps() .get ( settlement.getLevel() );
				// The sight value for this settlement type sets the half-width of the square that
				// is scanned. For example, sight 2 gives a 5x5 block of 25 sectors centred on the
				// settlement, including its own sector.
				int sight = SettlementData.sight[settlement.getTypeInt()];
				int coastal = 0;

				for ( int i = settlementSector.getX()-sight; i <= settlementSector.getX()+sight; i++ ) {

					for ( int j = settlementSector.getY()-sight; j <= settlementSector.getY()+sight; j++ ) {

						// Sectors outside the map have no Location and are skipped by the null
						// check below.
						Location location = map .get ( new Sector ( i, j ) );

						// Counts sectors whose terrain data id is 10 or 11. This count scales
						// every fishing score below.
						if ( location != null && ( location .getData().id == 10 || location .getData().id == 11 ) ) { coastal += 1; }


					}

				}

				double count = 0;

				// Food types are scored by their Food value and fishing types by Fishing times the
				// count, and the highest score wins. For example, Food 8 against Fishing 2 with 5
				// counted sectors compares 8 with 10, so the fishing type is picked; with 3
				// sectors the fishing score is 6 and the food type stays. A type that has Food is
				// scored only by Food, even if it also has Fishing.
				for ( BuildingData buildingData: buildings ) {

					if ( buildingData .abilities .containsKey ( "Food" ) == true ) {

						// The first matching type sets both the current pick and the score a later
						// type must beat.
						if ( building == null ) { building = buildingData; count = building .abilities .get ( "Food" ); }
						else if ( buildingData .abilities .get ( "Food" ) > count ) {

							building = buildingData;
							count = building .abilities .get ( "Food" );

						}

					} else if ( buildingData .abilities .containsKey ( "Fishing" ) == true ) {

						if ( building == null ) { building = buildingData; count = building .abilities .get ( "Fishing" ) * coastal; }
						else if ( buildingData .abilities .get ( "Fishing" ) * coastal > count ) {

							building = buildingData;
							count = building .abilities .get ( "Fishing" ) * coastal;

						}


					}

				}

			}  else {

				// Inland settlements ignore fishing, so only Food values compete.
				for ( BuildingData buildingData: buildings ) {

					if ( buildingData .abilities .containsKey ( "Food" ) == true ) {

						if ( building == null ) { building = buildingData; }
						else if ( building .abilities .containsKey ( "Food" ) == true &&
								buildingData .abilities .get ( "Food" ) > building .abilities .get ( "Food" ) ) {

							building = buildingData;

						}

					}

				}

			}

		} else if ( task.getTask() == 111 ) {

			// Codes 111 to 119 and 126 all follow this pattern. The first type with the ability is
			// taken, and it is replaced only by a strictly larger value. On equal values, the type
			// listed earlier is kept.
			for ( BuildingData buildingData: buildings ) {

				if ( buildingData .abilities .containsKey ( "Wall" ) == true ) {

					if ( building == null ) { building = buildingData; }
					else if ( building .abilities .containsKey ( "Wall" ) == true &&
							buildingData .abilities .get ( "Wall" ) > building .abilities .get ( "Wall" ) ) {

						building = buildingData;

					}

				}

			}

		} else if ( task.getTask() == 112 ) {

			for ( BuildingData buildingData: buildings ) {

				if ( buildingData .abilities .containsKey ( "Taxes" ) == true ) {

					if ( building == null ) { building = buildingData; }
					else if ( building .abilities .containsKey ( "Taxes" ) == true &&
							buildingData .abilities .get ( "Taxes" ) > building .abilities .get ( "Taxes" ) ) {

						building = buildingData;

					}

				}

			}

		} else if ( task.getTask() == 113 ) {

			for ( BuildingData buildingData: buildings ) {

				if ( buildingData .abilities .containsKey ( "Research" ) == true ) {

					if ( building == null ) { building = buildingData; }
					else if ( building .abilities .containsKey ( "Research" ) == true &&
							buildingData .abilities .get ( "Research" ) > building .abilities .get ( "Research" ) ) {

						building = buildingData;

					}

				}

			}

		} else if ( task.getTask() == 114 ) {

			// For code 114, a type qualifies if it has Barracks, Recruit or General, and the first
			// qualifying type is always taken. Because && binds tighter than ||, a later type
			// replaces the pick in two cases: both have Recruit and its Recruit value is larger,
			// or its Barracks value is larger.
			for ( BuildingData buildingData: buildings ) {

				if ( ( buildingData .abilities .containsKey ( "Barracks" ) == true || buildingData .abilities .containsKey ( "Recruit" ) == true || buildingData .abilities .containsKey ( "General" ) == true ) &&
						( building == null ||
						( building .abilities .containsKey ( "Recruit" ) == true && buildingData .abilities .containsKey ( "Recruit" ) == true &&
						buildingData .abilities .get ( "Recruit" ) > building .abilities .get ( "Recruit" ) ||
						buildingData .abilities .get ( "Barracks" ) > building .abilities .get ( "Barracks" ) ) ) ) {

					building = buildingData;

				}

			}

		} else if ( task.getTask() == 126 ) {

			for ( BuildingData buildingData: buildings ) {

				if ( buildingData .abilities .containsKey ( "Shipyard" ) == true ) {

					if ( building == null ) { building = buildingData; }
					else if ( building .abilities .containsKey ( "Shipyard" ) == true &&
							buildingData .abilities .get ( "Shipyard" ) > building .abilities .get ( "Shipyard" ) ) {

						building = buildingData;

					}

				}

			}

		} else if ( task.getTask() == 115 ) {

			for ( BuildingData buildingData: buildings ) {

				if ( buildingData .abilities .containsKey ( "PopulationGrowth" ) == true ) {

					if ( building == null ) { building = buildingData; }
					else if ( building .abilities .containsKey ( "PopulationGrowth" ) == true &&
							buildingData .abilities .get ( "PopulationGrowth" ) > building .abilities .get ( "PopulationGrowth" ) ) {

						building = buildingData;

					}

				}

			}

		} else if ( task.getTask() == 117 ) {

			for ( BuildingData buildingData: buildings ) {

				if ( buildingData .abilities .containsKey ( "WeeklyLoyalty" ) == true ) {

					if ( building == null ) { building = buildingData; }
					else if ( building .abilities .containsKey ( "WeeklyLoyalty" ) == true &&
							buildingData .abilities .get ( "WeeklyLoyalty" ) > building .abilities .get ( "WeeklyLoyalty" ) ) {

						building = buildingData;

					}

				}

			}

		} else if ( task.getTask() == 118 ) {

			for ( BuildingData buildingData: buildings ) {

				if ( buildingData .abilities .containsKey ( "MaxLoyalty" ) == true ) {

					if ( building == null ) { building = buildingData; }
					else if ( building .abilities .containsKey ( "MaxLoyalty" ) == true &&
							buildingData .abilities .get ( "MaxLoyalty" ) > building .abilities .get ( "MaxLoyalty" ) ) {

						building = buildingData;

					}

				}

			}

		} else if ( task.getTask() == 119 ) {

			for ( BuildingData buildingData: buildings ) {

				if ( buildingData .abilities .containsKey ( "FoodStorage" ) == true ) {

					if ( building == null ) { building = buildingData; }
					else if ( building .abilities .containsKey ( "FoodStorage" ) == true &&
							buildingData .abilities .get ( "FoodStorage" ) > building .abilities .get ( "FoodStorage" ) ) {

						building = buildingData;

					}

				}

			}

		}

		// Null here means no offered type had the ability for this code. In that case the existing
		// building queue is left as it was.
		if ( building != null ) {

			list = new ArrayList<ProductionItem> (  );
			list.add ( new ProductionItem( building.race, building.name, -1 ) );

			// The queue becomes a one-item list, which drops anything queued before.
			settlement.setBuildingQueue ( list );

			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (%d) building.", building.name, building.id ) );

		} else {

			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has not received order to construct a building." ) );

		}

	}

	/**
	 * Queues one engineer company, chosen by comparing the task's race with the empire's race. The
	 * empire's own race, or greenskin in an Ende empire, builds an "Engineer" of that race. Any
	 * other race is built as a "<race name> labour squad" under race 0.
	 */
	private static void task_constructEngineer ( World world, Task task, AI ai ) {

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "<b>Construct engineer - Settlement %s (id: %d, uid: %d)</b>", task.getSettlementAI() .getSettlement() .getName(), task.getSettlementAI() .getSettlement() .getId(), task.getSettlementAI() .getSettlement() .getUniqueId() ) );
		List<ProductionItem> list = new ArrayList<ProductionItem> (  );
		String engineer = "Engineer";

		if ( ai.getEmpire().getRace().race == task.getRace() ) {

			list.add ( new ProductionItem( task.getRace(), engineer, -1 ) );

		}
		else if ( ai.getEmpire().getRace().race == WorldData.RACE_ENDE && task.getRace() == WorldData.RACE_GREENSKIN ) {

			list.add ( new ProductionItem( task.getRace(), engineer, -1 ) );

		}
		else if ( ai.getEmpire().getRace().race != task.getRace() ) {

			// The race name comes from WorldData.race, indexed by the task's race, followed by the
			// fixed suffix.
			engineer = WorldData.race[task.getRace()] + " labour squad";
			list.add ( new ProductionItem( 0, engineer, -1 ) );

		} else {
			engineer = "";
		}


		task.getSettlementAI() .getSettlement() .setCompanyQueue ( list );

		// The logged strength is the empire race's companySize, not a value carried by the queued
		// item.
		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (strength: %d, race: %s) company.", engineer, ai.getEmpire().getRace().companySize, WorldData.race[task.getRace()] ) );

	}

	/**
	 * Always queues the building with id 3050 from the data catalogue and replaces the
	 * settlement's building queue with it. The task supplies only the settlement.
	 */
	private static void task_constructFestival ( Data data, Task task, AI ai ) {

		Settlement settlement = task.getSettlementAI() .getSettlement();
		BuildingData building = data .getBuildingData() .get ( 3050 );

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "<b>Construct building - Settlement %s (id: %d, uid: %d)</b>", settlement.getName(), settlement.getId(), settlement.getUniqueId() ) );

		List<ProductionItem> list = new ArrayList<ProductionItem> (  );
		list.add ( new ProductionItem( building.race, building.name, -1 ) );

		settlement.setBuildingQueue ( list );

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (%d) building.", building.name, building.id ) );

	}

	private static void task_constructFleet ( Data data, Task task, AI ai ) {

		Settlement settlement = task.getSettlementAI() .getSettlement();

		// The design choice is left to MilitaryMethods.findBestSquadronDesign for the task's
		// squadron type.
		SquadronData squadron = MilitaryMethods.findBestSquadronDesign ( data, ai, task.getSquadronType() );

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "<b>Construct fleet squadron - Settlement %s (id: %d, uid: %d)</b>", settlement.getName(), settlement.getId(), settlement.getUniqueId() ) );

		// A null design leaves the squadron queue unchanged and only writes a log line.
		if ( squadron != null ) {

			List<ProductionItem> list = new ArrayList<ProductionItem> (  );
			list.add ( new ProductionItem( squadron.race, squadron.type, -1 ) );

			// The squadron queue is replaced by the chosen design alone.
			settlement.setSquadronQueue ( list );

			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (ships: %d, race: %s) squadron.", squadron.type, squadron.ships, WorldData.race[squadron.race] ) );

		} else {

			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement could not find a squadron type to build. No production started." ) );

		}

	}

	/**
	 * Chooses a scout company. If the advisor knows neither a scout design nor a flying scout
	 * design, a plain "Scout" is built, of race 5 for Ende empires and the empire's own race
	 * otherwise. When both designs exist, the flying scout design is used. Designs are found by id
	 * in the empire's remembered company data.
	 */
	private static void task_constructScout ( Task task, AI ai ) {

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "<b>Construct scout - Settlement %s (id: %d, uid: %d)</b>", task.getSettlementAI().getSettlement().getName(), task.getSettlementAI() .getSettlement() .getId(), task.getSettlementAI() .getSettlement() .getUniqueId() ) );

		List<ProductionItem> list = new ArrayList<ProductionItem> (  );
		int scout = ai .getMilitaryAdvisor() .getScoutId();
		// This value is used only in the log lines; the queued item carries no strength.
		Integer scoutStrength = 50;

		if ( scout == -1 && ai .getMilitaryAdvisor() .getScoutFlyingId() == -1 && ai .getEmpire() .getRace() .race == WorldData.RACE_ENDE ) {

			list .add ( new ProductionItem ( 5, "Scout", -1 ) );
			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (strength: %d, race: %s) company.", "Scout", scoutStrength, WorldData .race[ai .getEmpire() .getRace() .race] ) );

		} else if ( ai .getMilitaryAdvisor() .getScoutId() == -1 && ai .getMilitaryAdvisor() .getScoutFlyingId() == -1 ) {

			list .add ( new ProductionItem ( ai .getEmpire() .getRace() .race, "Scout", -1 ) );
			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (strength: %d, race: %s) company.", "Scout", scoutStrength, WorldData .race[ai .getEmpire() .getRace() .race] ) );

		} else if ( ai .getMilitaryAdvisor() .getScoutFlyingId() != -1 ) {

			// If the id is not among the remembered designs, the list stays empty.
			for ( CompanyData companyData: ai .getEmpire() .getMemory() .getCompanyData() ) {

				if ( companyData .id == ai .getMilitaryAdvisor() .getScoutFlyingId() ) {

					list .add ( new ProductionItem ( companyData .race, companyData .type, -1 ) );
					LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (id: %d, strength: %d, race: %s) company.", companyData .type, companyData .id, scoutStrength, companyData .race ) );

				}

			}

		} else {

			for ( CompanyData companyData: ai .getEmpire() .getMemory() .getCompanyData() ) {

				if ( companyData .id == ai .getMilitaryAdvisor() .getScoutId() ) {

					list .add ( new ProductionItem ( companyData .race, companyData .type, -1 ) );
					LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (id: %d, strength: %d, race: %s) company.", companyData .type, companyData .id, scoutStrength, companyData .race ) );

				}

			}

		}

		// This runs on every path, so a failed design lookup leaves the settlement with an empty
		// company queue.
		task.getSettlementAI() .getSettlement() .setCompanyQueue ( list );

	}

	/**
	 * Works like task_constructEngineer but for settlers. The empire's own race, or greenskin in
	 * an Ende empire, builds a "Settler" of that race; any other race builds a labour squad under
	 * race 0. The log always states strength 500.
	 */
	private static void task_constructSettler ( World world, Task task, AI ai ) {

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "<b>Construct settler - Settlement %s (id: %d, uid: %d)</b>", task.getSettlementAI() .getSettlement() .getName(), task.getSettlementAI() .getSettlement() .getId(), task.getSettlementAI() .getSettlement() .getUniqueId() ) );
		List<ProductionItem> list = new ArrayList<ProductionItem> (  );
		String settler = "Settler";

		if ( ai.getEmpire().getRace().race == task.getRace() ) {

			list.add ( new ProductionItem( task.getRace(), settler, -1 ) );

		}
		else if ( ai.getEmpire().getRace().race == WorldData.RACE_ENDE && task.getRace() == WorldData.RACE_GREENSKIN ) {

			list.add ( new ProductionItem( task.getRace(), settler, -1 ) );

		}
		else {

			settler = WorldData.race[task.getRace()] + " labour squad";
			list.add ( new ProductionItem( 0, settler, -1 ) );

		}


		task.getSettlementAI() .getSettlement() .setCompanyQueue ( list );

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to construct a %s (strength: %d, race: %s) company.", settler, 500, WorldData.race[task.getRace()] ) );

	}

	/**
	 * Acts only when the task has an army with move points left; otherwise nothing happens and
	 * nothing is logged. The move sequence is set to "0" directly, without a path search, and the
	 * log records this as entering the cave opening.
	 */
	private static void task_enterCave (  World world, Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		if ( task.getArmy() != null && task.getArmy() .getMovePoints() > 0 ) {

			task.getArmy() .setMoveSequence ( "0" );

			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d) has received orders to enter cave opening.", task.getArmy() .getName(), task.getArmy() .getId() ) );

		}

	}

	/**
	 * Merges the task's army into the garrison of the governed settlement on the same sector and
	 * level. If that settlement has no garrison, the army becomes its garrison. If it has one, all
	 * the army's companies move in, the garrison is trimmed back to
	 * SettlementAIMethods.wantedGarrisonCompanies by handing companies back to the arriving army,
	 * and anything the arriving army still holds is disbanded. An army that is not on a governed
	 * settlement is left alone.
	 */
	private static void task_Garrison ( World world, Task task, AI ai ) {

		SettlementAI sett = null;
		Army army = null;

		if ( task.getTask() == 3 ) {

			for ( SettlementAI governor: ai.getGovernors() ) {

				// Both sector and level must match, because maps are kept per level and the same
				// coordinates can exist on each one.
				if ( task.getArmy() .getSector().equals ( governor.getSettlement() .getSector() ) == true &&
						task.getArmy() .getLevel() == governor.getSettlement() .getLevel() ) {

					sett = governor;
					army = governor.getGarrison();
					// The search stops at the first matching governor. army also stays null when
					// that governor has no garrison, and the sett check below handles that case.
					break;

				}

			}

			// Example: a garrison of 3 companies, an arriving army of 2 and a wanted count of 4.
			// All 5 move into the garrison, the company with the lowest design id goes back to the
			// arriving army to leave 4, and that one company is then disbanded.
			if ( army != null ) {
				// Add companies to garrison

				Army garrison = task.getArmy();
				army .getCompanies() .addAll ( garrison .getCompanies() );
				// The arriving army gets a new empty list, so no company is held by both armies.
				garrison .setCompanies ( new ArrayList<Company> (  ) );

				// Remove companies from garrison (if wanted garrison count is lower than current)

				while ( army .getCompanies() .size() > SettlementAIMethods.wantedGarrisonCompanies ( ai, sett ) ) {

					// Each pass removes the company with the lowest design id. The wanted count is
					// called again on every pass of the while loop.
					Company company = null;

					for ( Company candidate: army .getCompanies() ) {

						if ( company == null ) { company = candidate; }
						else if ( candidate .getData() .id < company .getData() .id ) { company = candidate; }

					}

					if ( company != null ) {

						army .getCompanies() .remove ( company );
						garrison .getCompanies() .add ( company );

					}

				}

				LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d) now has %d companies garrisoned in settlement %d.", army .getName(), army .getId(), army .getCompanies() .size(), sett.getSettlement().getUniqueId() ) );

				// Disband excess garrison companies

				if ( garrison .getCompanies() .size() > 0 ) {

					LogWriter.outputAI ( ai.getEmpire(), String.format ( "Disbanding obsolete garrison companies." ) );
					// Disbands the whole arriving army, which by now holds only the companies
					// trimmed from the garrison.
					BuildOrders.disband ( world, ai.getEmpire(), garrison, null );

				}

			} else if ( sett != null ) {

				// No garrison exists - set this as new garrison

				sett.setGarrison ( task.getArmy() );

				// With no existing garrison, nothing is trimmed or disbanded; the army keeps every
				// company it brought.
				LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d) has become a garrison for settlement %d.", task.getArmy() .getName(), task.getArmy() .getId(), sett.getSettlement().getUniqueId() ) );

			}

		}

	}

	/**
	 * Starts a terrain project of kind 4 on the task's target sector, replacing any project the
	 * settlement had. The 2500 gold in the log is a fixed figure, not read from the project.
	 */
	private static void task_growForest ( Task task, AI ai ) {

		Settlement settlement = task.getSettlementAI() .getSettlement();

		Sector sector = task.getTargetSector();

		settlement.setTerrainProject ( new TerrainProject ( 4, sector, task.getSettlementAI() .getSettlement() .getLevel(), -1 ) );

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to grow a forest in sector %s for %d gold.", sector, 2500 ) );

	}

	/**
	 * Searches the square within the settlement's sight for one sector whose farm level can be
	 * raised within the task's allowed cost, and starts a terrain project of kind 1 there. A
	 * sector must exist, be in line of sight and not have one of the excluded terrain types. If no
	 * sector qualifies, no project is set and the current one is kept.
	 */
	private static void task_improveTerrain ( World world, Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		Settlement settlement = task.getSettlementAI() .getSettlement();

		int sight = SettlementData.sight[settlement.getTypeInt()];
		Sector sector = settlement.getSector();
		Map<Sector, Location> map = world .getMaps() .get ( settlement.getLevel() );

		Sector newSector = null;
		// A cost of -1 marks that no candidate has been accepted yet; real costs are checked to be
		// above 0.
		int cost = -1;

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "<b>Improve terrain - Settlement %s (id: %d, uid: %d)</b>", settlement.getName(), settlement.getId(), settlement.getUniqueId() ) );

		for ( int i = sector.getX()-sight; i <= sector.getX()+sight; i++ ) {

			for ( int j = sector.getY()-sight; j <= sector.getY()+sight; j++ ) {

				Location location = map .get ( new Sector ( i, j ) );

				if (    ( location != null ) &&
						( MapMethods.lineOfSight ( world, ai.getEmpire().getId(), sector, new Sector ( i, j ), settlement.getLevel(), false ) == true ) &&

						! ( location .getData() .type .equals ( "Ocean" ) ) &&
						! ( location .getData() .type .equals ( "Sea" ) ) &&
						! ( location .getData() .type .equals ( "Deep Forest" ) ) &&
						! ( location .getData() .type .equals ( "Forest Swamp" ) ) &&
						! ( location .getData() .type .equals ( "Swamp" ) )&&
						! ( location .getData() .type .equals ( "High Mountains" ) ) &&
						! ( location .getData() .type .equals ( "Desert" ) ) &&

						! ( location .getData() .type .equals ( "Tunnelled Corridors" ) ) &&
						! ( location .getData() .type .equals ( "Tiny Tunnelled Corridors" ) ) &&
						! ( location .getData() .type .equals ( "Soft Rock" ) ) &&
						! ( location .getData() .type .equals ( "Solid Rock" ) )
						) {

					int improveCost = -1;

					// Farm levels 1 to 8 need a technology whose name is a prefix, chosen from the
					// terrain data id, followed by the current level. Level 0 needs no technology,
					// and level 9 or above never qualifies.
					if ( location .getFarmLevel() > 0 && location .getFarmLevel() < 9 ) {

						String tech = "";

						// Technology prefix required to improve this terrain group further
						if ( ( location.getData().id >= 20 && location.getData().id <= 29 ) ||
								( location.getData().id >= 110 && location.getData().id <= 119 ) ||
								( location.getData().id >= 200 && location.getData().id <= 209 ) ) { tech = "FA0"; }
						else if ( ( location.getData().id >= 30 && location.getData().id <= 39 ) ||
								( location.getData().id >= 260 && location.getData().id <= 269 ) ) { tech = "HU0"; }
						else if ( ( location.getData().id >= 70 && location.getData().id <= 79 ) ||
								( location.getData().id >= 80 && location.getData().id <= 89 ) ||
								( location.getData().id >= 210 && location.getData().id <= 219 ) ) { tech = "AH0"; }


						// Example: terrain id 25 at farm level 2 needs technology "FA02", and the
						// cost is then improveTerrainFarmingCost[3], the entry for the next level.
						// An id outside the listed ranges keeps an empty prefix, so the name
						// looked up is just the level number.
						if ( EmpireMethods .findTechnology ( ai.getEmpire(), tech + location.getFarmLevel() ) == true ) { improveCost = BuildData.improveTerrainFarmingCost[location.getFarmLevel()+1]; }

					}
					else if ( location .getFarmLevel() == 0 ) { improveCost = BuildData.improveTerrainFarmingCost[location.getFarmLevel()+1]; }

					// Costs above the task's allowance are ignored. A cost left at -1 because the
					// technology is missing fails the > 0 test.
					if ( improveCost > 0 && improveCost <= task .getAllowedCost() ) {

						// The first candidate is always taken. A later sector replaces it if it is
						// cheaper or if it is nearer the settlement by MapMethods.calculateRange.
						// Either test is enough, so a nearer but dearer sector can displace a
						// cheaper pick, and the result depends on the scan order from the lowest x
						// and y upward.
						if ( cost == -1 ) { newSector = new Sector ( i, j ); LogWriter.outputAI ( ai.getEmpire(), String.format ( "--> Found possible sector: %s (%s, farm level: %d, improve cost: %d)", newSector, location .getData() .type, location .getFarmLevel(), improveCost ) ); cost = improveCost; }
						else if ( improveCost < cost || MapMethods .calculateRange ( new Sector ( i, j ), sector ) < MapMethods .calculateRange ( newSector, sector ) ) { newSector = new Sector ( i, j ); LogWriter.outputAI ( ai.getEmpire(), String.format ( "--> Found possible sector: %s (%s, farm level: %d, improve cost: %d)", newSector, location .getData() .type, location .getFarmLevel(), improveCost ) ); cost = improveCost; }

					}

				}

			}

		}

		if ( newSector != null ) {

			settlement.setTerrainProject ( new TerrainProject ( 1, newSector, task.getSettlementAI() .getSettlement() .getLevel(), -1 ) );

			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has received order to improve sector %s for %d gold.", newSector, cost ) );

		} else {

			LogWriter.outputAI ( ai.getEmpire(), String.format ( "Settlement has not received order to improve a sector." ) );

		}

	}

	/**
	 * Finds a path to the task's target sector, using the army pathfinder if the task has an army
	 * with move points left, and otherwise the fleet pathfinder if it has a fleet with move points
	 * left. Both receive the real map and the empire's memory map for the unit's level. An empty
	 * path leaves the unit's current move sequence unchanged.
	 */
	private static void task_move ( World world, Data data, Task task, AI ai, boolean oneSector ) {

		String moveSequence = "";

		if ( task.getArmy() != null && task.getArmy() .getMovePoints() > 0 ) {

			moveSequence = PathfinderArmy.findPathSequence ( world, ai.getEmpire(), task.getArmy(), true, task.getAggressive(), task.getArmy() .getSector(), task.getTargetSector(), world .getMaps() .get ( task.getArmy() .getLevel() ), ai.getEmpire() .getMemory() .getMemoryMaps() .get ( task.getArmy() .getLevel() ) );
		}
		else if ( task.getFleet() != null && task.getFleet() .getMovePoints() > 0 ) {

			moveSequence = PathfinderFleet.findPathSequence ( world, ai.getEmpire(), task.getFleet(), task.getFleet() .getSector(), task.getTargetSector(), false, world .getMaps() .get ( task.getFleet() .getLevel() ), ai.getEmpire() .getMemory() .getMemoryMaps() .get ( task.getFleet() .getLevel() ) );
		}

		// With oneSector set, the "0" is appended before truncation, so it survives only when the
		// path is shorter than three characters. For example, "12" becomes "120", while "1234"
		// becomes "12340" and is then cut to "123". If the army found no path, the sequence
		// becomes just "0", and that is set.
		if ( oneSector == true && task .getArmy() != null ) { moveSequence = moveSequence + "0"; }

		if ( moveSequence .equals ( "" ) == false ) {

			// Only the first three characters of the sequence are kept.
			if ( moveSequence.length() > 3 ) { moveSequence = moveSequence.substring ( 0, 3 ); }

			// The army is checked before the fleet, so a task that holds both gives the sequence
			// to the army.
			if ( task.getArmy() != null ) {

				task.getArmy() .setMoveSequence ( moveSequence );

				LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d, strength: %d) has received orders to move sequence %s.", task.getArmy() .getName(), task.getArmy() .getId(), AIMethods.calculateArmyStrength ( task.getArmy(), data ), moveSequence ) );

			}
			else if ( task.getFleet() != null ) {

				task.getFleet() .setMoveSequence ( moveSequence );

				LogWriter.outputAI ( ai.getEmpire(), String.format ( "Fleet %s (%d) has received orders to move sequence %s.", task.getFleet() .getName(), task.getFleet() .getId(), moveSequence ) );

			}

		}

	}

	/**
	 * Moves the armies of the objective whose id matches the task, all with the same sequence. The
	 * first army that yields a non-empty path fixes that sequence, even though it was computed
	 * from that army's own sector, and later armies copy it unchanged. Only the first matching
	 * objective is used.
	 */
	private static void task_moveMultipleArmies ( World world, Data data, Task task, AI ai, boolean oneSector ) {

		for ( Objective objective: ai.getObjectives() ) {

			if ( objective.getId() == task.getObjectiveId() ) {

				String moveSequence = "";

				for ( Army army: objective .getArmies() ) {

					// Search a path until one army gets a sequence; later armies reuse it
					if ( moveSequence .equals ( "" ) == true ) {

						// An army without move points gets no path of its own. The search goes on
						// with the next army unless a sequence has already been found.
						if ( army .getMovePoints() > 0 ) {

							moveSequence = PathfinderArmy.findPathSequence ( world, ai.getEmpire(), army, true, task.getAggressive(), army.getSector(), task.getTargetSector(), world .getMaps() .get ( army .getLevel() ), ai.getEmpire() .getMemory() .getMemoryMaps() .get ( army .getLevel() ) );

						}

						if ( moveSequence.length() > 3 ) { moveSequence = moveSequence.substring ( 0, 3 ); }

						// Here truncation happens before the append, so with oneSector a path
						// "12345" becomes "1230". An empty path becomes "0", which ends the search
						// and is given to this army and every later one.
						if ( oneSector == true ) { moveSequence = moveSequence + "0"; }

					}

					if ( moveSequence .equals ( "" ) == false ) {

						// Armies visited before the first one with a path get nothing, because the
						// sequence was still empty when their turn came.
						army .setMoveSequence ( moveSequence );

						LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d, strength: %d) has received orders to move sequence %s.", army .getName(), army .getId(), AIMethods.calculateArmyStrength ( army, data ), moveSequence ) );

					}

				}

				break;

			}

		}

	}

	/**
	 * Works like task_moveMultipleArmies with oneSector false, except that the shared sequence is
	 * cut to its first character.
	 */
	private static void task_moveMultipleArmiesOneSector ( World world, Data data, Task task, AI ai ) {

		for ( Objective objective: ai.getObjectives() ) {

			if ( objective.getId() == task.getObjectiveId() ) {

				String moveSequence = "";

				for ( Army army: objective .getArmies() ) {

					// Search a path until one army gets a sequence; later armies reuse it
					if ( moveSequence .equals ( "" ) == true ) {

						if ( army .getMovePoints() > 0 ) {

							moveSequence = PathfinderArmy.findPathSequence ( world, ai.getEmpire(), army, true, task.getAggressive(), army.getSector(), task.getTargetSector(), world .getMaps() .get ( army .getLevel() ), ai.getEmpire() .getMemory() .getMemoryMaps() .get ( army .getLevel() ) );

						}

						// The cut happens only while the first sequence is being found; later
						// armies get this one-character sequence as it is.
						if ( moveSequence.length() > 1 ) { moveSequence = moveSequence.substring ( 0, 1 ); }

					}

					if ( moveSequence .equals ( "" ) == false ) {

						army .setMoveSequence ( moveSequence );

						LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d, strength: %d) has received orders to move one sector %s.", army .getName(), army .getId(), AIMethods.calculateArmyStrength ( army, data ), moveSequence ) );

					}

				}

				break;

			}

		}

	}

	/**
	 * Works like task_move without the appended "0". The army is tried first, then the fleet, and
	 * only the first character of the path is kept.
	 */
	private static void task_moveOneSector (  World world, Data data, Task task, AI ai ) {

		String moveSequence = "";

		if ( task.getArmy() != null && task.getArmy() .getMovePoints() > 0 ) {

			moveSequence = PathfinderArmy.findPathSequence ( world, ai.getEmpire(), task.getArmy(), true, task.getAggressive(), task.getArmy() .getSector(), task.getTargetSector(), world .getMaps() .get ( task.getArmy() .getLevel() ), ai.getEmpire() .getMemory() .getMemoryMaps() .get ( task.getArmy() .getLevel() ) );

		}
		else if ( task.getFleet() != null && task.getFleet() .getMovePoints() > 0 ) {

			moveSequence = PathfinderFleet.findPathSequence ( world, ai.getEmpire(), task.getFleet(), task.getFleet() .getSector(), task.getTargetSector(), false, world .getMaps() .get ( task.getFleet() .getLevel() ), ai.getEmpire() .getMemory() .getMemoryMaps() .get ( task.getFleet() .getLevel() ) );

		}

		if ( moveSequence .equals ( "" ) == false ) {

			if ( moveSequence.length() > 1 ) { moveSequence = moveSequence.substring ( 0, 1 ); }

			if ( task.getArmy() != null ) {

				task.getArmy() .setMoveSequence ( moveSequence );

				LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d, strength: %d) has received orders to move one sector %s.", task.getArmy() .getName(), task.getArmy() .getId(), AIMethods.calculateArmyStrength ( task.getArmy(), data ), moveSequence ) );

			}
			else if ( task.getFleet() != null ) {

				task.getFleet() .setMoveSequence ( moveSequence );

				LogWriter.outputAI ( ai.getEmpire(), String.format ( "Fleet %s (%d) has received orders to move one sector %s.", task.getFleet() .getName(), task.getFleet() .getId(), moveSequence ) );

			}

		}

	}

	private static void task_pillage ( Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		// Only the empire and army ids go into the order; the sector to pillage is not part of it.
		Order order = new OrderPillageTerrain ( ai.getEmpire().getId(), task.getArmy() .getId() );

		OrderKey key = new OrderKey ( ai.getEmpire().getId(), "Army", task.getArmy() .getId() );

		if ( orders.containsKey ( key ) == true ) { orders.get ( key ) .add ( order ); }
		else {

			List<Order> orderList = new ArrayList<Order> ();
			orderList.add ( order );
			orders.put ( key, orderList );

		}

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d) has received orders to pillage a sector after the movement phase.", task.getArmy() .getName(), task.getArmy() .getId(), task.getArmy() .getSector() ) );

	}

	/**
	 * Queues a NAP proposal to the target empire with trailing integer 3, under the empire's own
	 * key.
	 */
	private static void task_proposeNAP (  Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		Order order = new OrderSendMessage ( ai.getEmpire().getId(), task.getTargetEmpire(), String.format ( "Dear friend! Would you care for a non-aggression pact?", ai.getEmpire().getName() ), 3, 0 );

		OrderKey key = new OrderKey ( ai.getEmpire().getId(), "Empire", ai.getEmpire().getId() );

		if ( orders.containsKey ( key ) == true ) { orders.get ( key ) .add ( order ); }
		else {

			List<Order> orderList = new ArrayList<Order> ();
			orderList.add ( order );
			orders.put ( key, orderList );

		}

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Empire has proposed a NAP to empire %d.", task.getTargetEmpire() ) );

	}

	/**
	 * Queues a refusal with trailing integer 2, under the same empire-level key as the other
	 * messages.
	 */
	private static void task_rejectNAP (  Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		Order order = new OrderSendMessage ( ai.getEmpire().getId(), task.getTargetEmpire(), String.format ( "We do not seek peace at this time." ), 2, 0 );

		OrderKey key = new OrderKey ( ai.getEmpire().getId(), "Empire", ai.getEmpire().getId() );

		if ( orders.containsKey ( key ) == true ) { orders.get ( key ) .add ( order ); }
		else {

			List<Order> orderList = new ArrayList<Order> ();
			orderList.add ( order );
			orders.put ( key, orderList );

		}

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Empire has rejected a proposed NAP from empire %d.", task.getTargetEmpire() ) );

	}

	/**
	 * Picks the greeting text by the empire's race, with a generic text for any other race. The
	 * text is formatted with the empire's own name and queued under the empire's own key, like the
	 * NAP messages.
	 */
	private static void task_sendGreeting (  Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		Order order = null;

		if ( ai.getEmpire().getRace().race == WorldData.RACE_ELF ) {

			// The three-argument OrderSendMessage constructor is used for greetings, without the
			// two trailing integers the NAP messages pass.
			order = new OrderSendMessage ( ai.getEmpire().getId(), task.getTargetEmpire(), String.format ( "We of the %s empire hope that your leaves will forever stay green!", ai.getEmpire().getName() ) );

		}
		else if ( ai.getEmpire().getRace().race == WorldData.RACE_ENDE ) {

			order = new OrderSendMessage ( ai.getEmpire().getId(), task.getTargetEmpire(), String.format ( "Your souls will one day belong to the %s empire!", ai.getEmpire().getName() ) );

		}
		else if ( ai.getEmpire().getRace().race == WorldData.RACE_GREENSKIN ) {

			order = new OrderSendMessage ( ai.getEmpire().getId(), task.getTargetEmpire(), String.format ( "Stay clear of the glorious %s and there might be peace!", ai.getEmpire().getName() ) );

		}
		else {

			order = new OrderSendMessage ( ai.getEmpire().getId(), task.getTargetEmpire(), String.format ( "Greetings from the %s empire!", ai.getEmpire().getName() ) );

		}

		OrderKey key = new OrderKey ( ai.getEmpire().getId(), "Empire", ai.getEmpire().getId() );

		if ( orders.containsKey ( key ) == true ) { orders.get ( key ) .add ( order ); }
		else {

			List<Order> orderList = new ArrayList<Order> ();
			orderList.add ( order );
			orders.put ( key, orderList );

		}

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Empire has sent a greeting to empire %d.", task.getTargetEmpire() ) );

	}

	/**
	 * Queues a settle order for the task's army. The order carries no sector; the log reports the
	 * sector where the army stands now.
	 */
	private static void task_settle ( Map<OrderKey, List<Order>> orders, Task task, AI ai ) {

		Order order = new OrderSettleSector ( ai.getEmpire().getId(), task.getArmy() .getId() );

		OrderKey key = new OrderKey ( ai.getEmpire().getId(), "Army", task.getArmy() .getId() );

		if ( orders.containsKey ( key ) == true ) { orders.get ( key ) .add ( order ); }
		else {

			List<Order> orderList = new ArrayList<Order> ();
			orderList.add ( order );
			orders.put ( key, orderList );

		}

		LogWriter.outputAI ( ai.getEmpire(), String.format ( "Army %s (%d) has received orders to settle sector %s.", task.getArmy() .getName(), task.getArmy() .getId(), task.getArmy() .getSector() ) );

	}

}
