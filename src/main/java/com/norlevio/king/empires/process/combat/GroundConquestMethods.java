/*
 * Resolves a ground assault on one settlement by picking the attacking empire with the largest
 * ground force at the given sector and level, then applying an outcome chosen by the settlement's
 * type and the winner's id. Depending on the branch, the settlement is destroyed for a random gold
 * find, destroyed outright, handed over intact, raided for gold and civilians, or conquered with
 * killing, sacking, fleet loss and loyalty changes. Every acting branch writes one conquest log
 * entry and gives the defender and the winner the same report. Settlements, empire lists, gold,
 * fleets, buildings and memory maps are all changed in place.
 */
package com.norlevio.king.empires.process.combat;

import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.report.ReportConquest;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds a single static method and keeps no state, so each call works only on the objects passed
 * in.
 */
public class GroundConquestMethods {

	/**
	 * The location must hold a settlement whose owner is in allEmpires, since both are used
	 * without checks; attackers are empire ids looked up in the same list. Returns false when no
	 * attacker has an army here, when the strongest force totals zero, or when the strongest
	 * attacker already owns the settlement, and true once any outcome has been applied.
	 */
	public static boolean captureSettlement(List<Empire> allEmpires, List<Integer> attackers, Location location, Sector sector, int level) {
		// A new unseeded Random is made on each call, so results differ between runs; building
		// sacking below draws from Math.random instead.
		Random rand = new Random();				
		Settlement settlement = location.getSettlement();
		Empire defender = EmpireMethods.getEmpire(allEmpires, settlement.getEmpireId());		
		Empire winner = null;
		int winnerForce = 0;
		
		// The attacker with the strongest ground force present takes the settlement.
		for (Integer empireId : attackers) {
			Empire attacker = EmpireMethods.getEmpire(allEmpires, empireId);
			
			// An attacker with no army at this sector and level is skipped and can never become
			// the winner.
			if (EmpireMethods.hasArmyPresence(attacker, sector, level)) {
				List<Army> locationArmies = EmpireMethods.locationArmies(sector, level, attacker);
				int totalForce = 0;
				
				for (Army army : locationArmies) {
					for (Company company : army.getCompanies()) {
						// Force is strength times hit points, summed over every company; for
						// example, companies of 3×10 and 5×4 give 30 + 20 = 50.
						totalForce += company.getStrength() * company.getData().hitPoints;
					}
				}
				
				// The first attacker with an army is taken even with zero force; a later one
				// replaces it only with a strictly larger total, so a tie goes to the attacker
				// earlier in the list.
				if (winner == null) {
					winner = attacker;
					winnerForce = totalForce;
				} else {
					if (totalForce > winnerForce) {
						winner = attacker;
						winnerForce = totalForce;
					}
				}				
			}
		}
		
		// Both leader texts are built before any branch runs, because several branches clear the
		// settlement's leaders and the names must be captured first.
		String leaderOutput = "", reportLeaderOutput = "";
		
		if (settlement.hasLeaders()) {
			if (settlement.getLeaders().size() > 0) {
				// The counter marks the first leader, which gets the heading, while later ones get
				// separators; for example, two leaders give "...killed: T1 N1, T2 N2."
				int so = 1;
				
				for (Leader l : settlement.getLeaders()) {
					if (so == 1) {
						leaderOutput = "<br><br>The following leaders have been lost:<br>" + l.getName() + " (" + l.getId() + ", " + l.getData().type + ")";
						reportLeaderOutput = String.format("The following leaders have been killed: %s %s", l.getData().type, l.getName());
						so++;
					} else {
						leaderOutput += "<br>" + l.getName() + " (" + l.getId() + ", " + l.getData().type + ")";
						reportLeaderOutput += String.format(", %s %s", l.getData().type, l.getName()); 
					}
				}
				
				// The closing period is added only when at least one leader was listed.
				reportLeaderOutput += ".";
			}
		}
				
		// A zero winning force counts as no conquest, and the owner check below stops an empire
		// from taking its own settlement.
		if ((winner != null) && (winnerForce != 0)) {
			if (winner.getId() != settlement.getEmpireId()) {
				// This type is destroyed outright: it leaves the owner's list and the location, so
				// later turns find no settlement there.
				if (settlement.getTypeInt() == SettlementData.typeLizardVillage) // colossal graveyard
				{						
					defender.getSettlements().remove(settlement);
					location.setSettlement(null);
					
					// nextInt(10000) yields 0 to 9999, so the gold found lies between 30001 and
					// 40000.
					int winnings = rand.nextInt(10000) + 30000 + 1;
					winner.setGold(winner.getGold() + winnings);

					LogWriter.outputConquest(String.format("%s<br><br>The %s (unique id: %d, id: %d) is destroyed by %s (%d). They find %d gold (current treasury = %d). It lied on level %d at sector %s." +
							"<br><br>%s", CombatData.startConquest, settlement.getType(), settlement.getUniqueId(), settlement.getId(), winner.getName(), winner.getId(), winnings, winner.getGold(), level, sector, CombatData.endConquest));

					// The settlement object still holds its data after removal, so the snapshot
					// from convertSettlement is still complete; the first flag is true only in the
					// branches that destroy the settlement.
					ReportConquest reportDefender 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), true, false);
					ReportConquest reportWinner 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), true, false);

					reportDefender.setPlunderedGold(winnings);
					reportWinner.setPlunderedGold(winnings);
					
					EmpireMethods.addProcessReport(defender, reportDefender);
					EmpireMethods.addProcessReport(winner, reportWinner);
					
					// Only this branch returns here; every other branch reaches the shared return
					// true at the end.
					return true;
				} else if (settlement.getTypeInt() == SettlementData.typeMinotaurClan) // the great pyramid
				{
					defender.getSettlements().remove(settlement);
					location.setSettlement(null);
					
					// nextInt(30000) yields 0 to 29999, so the find lies between 20001 and 50000.
					int winnings = rand.nextInt(30000) + 20000 + 1;
					winner.setGold(winner.getGold() + winnings);

					LogWriter.outputConquest(String.format("%s<br><br>The %s (unique id: %d, id: %d) is destroyed by %s (%d). They find %d gold (current treasury = %d). It lied on level %d at sector %s." +
							"<br><br>%s", CombatData.startConquest, settlement.getType(), settlement.getUniqueId(), settlement.getId(), winner.getName(), winner.getId(), winnings, winner.getGold(), level, sector, CombatData.endConquest));

					ReportConquest reportDefender 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), true, false);
					ReportConquest reportWinner 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), true, false);

					reportDefender.setPlunderedGold(winnings);
					reportWinner.setPlunderedGold(winnings);
					
					EmpireMethods.addProcessReport(defender, reportDefender);
					EmpireMethods.addProcessReport(winner, reportWinner);
				} else if (settlement.getTypeInt() == SettlementData.typeWatchtower) // open camp
				{
					// This type is destroyed without any gold, and the leader text captured
					// earlier goes into its log and reports.
					defender.getSettlements().remove(settlement);
					location.setSettlement(null);
					
					if (settlement.hasLeaders()) {
						settlement.getLeaders().clear();
					}
					
					LogWriter.outputConquest(String.format("%s<br><br>The %s (unique id: %d, id: %d), controlled by %s (%d), is destroyed by %s (%d). It lied on level %d at sector %s." +
							"%s<br><br>%s", CombatData.startConquest, settlement.getType(), settlement.getUniqueId(), settlement.getId(), defender.getName(), defender.getId(), winner.getName(), winner.getId(), level, sector, leaderOutput, CombatData.endConquest));

					ReportConquest reportDefender 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), true, false);
					ReportConquest reportWinner 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), true, false);
					
					reportDefender.setReportLeaders(reportLeaderOutput);
					reportWinner.setReportLeaders(reportLeaderOutput);
					
					EmpireMethods.addProcessReport(defender, reportDefender);
					EmpireMethods.addProcessReport(winner, reportWinner);
				}
				else if ((settlement.getTypeInt() == SettlementData.typeCastle) || (settlement.getTypeInt() == SettlementData.typeCitadel)) // wyvern cave or dragon lair
				{
					// The old id is kept so the log can show it next to the id the settlement gets
					// from the winner.
					int originalId = settlement.getId();
					
					defender.getSettlements().remove(settlement);
					// This type changes owner intact: no population is killed, no gold moves and
					// no loyalty changes.
					settlement.setId(EmpireMethods.getNewSettlementId(winner));
					settlement.setEmpireId(winner.getId());
					// Clear all production items.
					SettlementMethods.clearAllProductionItems(settlement);
					winner.getSettlements().add(settlement);
					
					if (settlement.hasLeaders()) {
						settlement.getLeaders().clear();
					}
					
					LogWriter.outputConquest(String.format("%s<br><br>The %s %s (unique id: %d ,old Id %d, new Id %d), previously controlled by %s (%d), is captured by %s (%d). It lie on level %d at sector %s." +
							"%s<br><br>%s", CombatData.startConquest, settlement.getType(), settlement.getName(), settlement.getUniqueId(), originalId, settlement.getId(), defender.getName(), defender.getId(), winner.getName(), winner.getId(), level, sector, leaderOutput, CombatData.endConquest));

					ReportConquest reportDefender 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), false, false);
					ReportConquest reportWinner 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), false, false);
					
					reportDefender.setReportLeaders(reportLeaderOutput);
					reportWinner.setReportLeaders(reportLeaderOutput);
					
					EmpireMethods.addProcessReport(defender, reportDefender);
					EmpireMethods.addProcessReport(winner, reportWinner);															
				} else {
					// Winners with ids 101 to 104 only raid: the settlement stays with the
					// defender and only gold and people are lost.
					if ((winner.getId() == 101) || (winner.getId() == 102) || (winner.getId() == 103) || (winner.getId() == 104)) // barbarians or plunders
					{
						double populationTotal = SettlementMethods.getTotalPopulation(settlement);
						double turnStartPop = defender.getMemory().getTurnStartPopulation();
											
						// Loot is the settlement's share of the defender's turn-start population,
						// halved, times the defender's gold; for example, 5000 of 20000 with 8000
						// gold gives 5000 / 40000 × 8000 = 1000.
						int winnings = (int)(populationTotal / (turnStartPop * 2) * (double)defender.getGold());
						if (winnings <= 0) winnings = 0;
						// Ids 103 and 104 get no loot whatever the formula gives, so the defender
						// also loses nothing.
						if ((winner.getId() == 103) || (winner.getId() == 104)) winnings = 0; // no loot for marauders or plunderers
						winner.setGold(winner.getGold() + winnings);

						// The defender loses exactly the amount the winner gains.
						defender.setGold(defender.getGold() - winnings);
						
						int populationKilled = 0;
						
						for (Population p : settlement.getPopulations()) {
							int postNumber = 0;
							
							if (winner.getId() == 101) // barbarians
							{
								// For ids 101 and 102, postNumber is 5 to 9, so 6–10% of each
								// population dies; for example, 7 on 1000 kills 80. Loyalty drops
								// by 10 with a floor of 1.
								postNumber = rand.nextInt(5) + 5;
								int killed = (int)(((double)(postNumber + 1) / 100) * p.getPopulation());
								populationKilled += killed;
								
								p.setPopulation(p.getPopulation() - killed);
								p.setLoyalty(p.getLoyalty() - 10);
								
								if (p.getLoyalty() < 1) p.setLoyalty(1);
								
							} else if (winner.getId() == 102) // dark elves
							{
								postNumber = rand.nextInt(5) + 5;
								int killed = (int)(((double)(postNumber + 1) / 100) * p.getPopulation());
								populationKilled += killed;
								
								p.setPopulation(p.getPopulation() - killed);
								p.setLoyalty(p.getLoyalty() - 10);
								
								if (p.getLoyalty() < 1) p.setLoyalty(1);
							} else if (winner.getId() == 103) // marauders
							{
								// postNumber 10 to 19 kills 11–20% of each population.
								postNumber = rand.nextInt(10) + 10;
								int killed = (int)(((double)(postNumber + 1) / 100) * p.getPopulation());
								populationKilled += killed;
								
								p.setPopulation(p.getPopulation() - killed);
								p.setLoyalty(p.getLoyalty() - 10);
								
								if (p.getLoyalty() < 1) p.setLoyalty(1);
							}
							else if (winner.getId() == 104) // marauders
							{
								// postNumber 20 to 29 kills 21–30% of each population.
								postNumber = rand.nextInt(10) + 20;
								int killed = (int)(((double)(postNumber + 1) / 100) * p.getPopulation());
								populationKilled += killed;
								
								p.setPopulation(p.getPopulation() - killed);
								p.setLoyalty(p.getLoyalty() - 10);
								
								if (p.getLoyalty() < 1) p.setLoyalty(1);
							}
						}
						
						String civilianOutput = "";
						
						// The cast truncates, so small groups can lose no one (8% of 10 is 0.8,
						// giving 0), and the text then stays empty.
						if (populationKilled > 0) civilianOutput = String.format("%d civilians were killed in the raid.", populationKilled);
						
						LogWriter.outputConquest(String.format("%s<br><br>The %s %s (unique id: %d, id: %d), controlled by %s (%d), is pillaged by %s (%d). It lie on level %d at sector %s. %d civilians were killed and %d gold were pillaged." +
								"<br><br>%s", CombatData.startConquest, settlement.getType(), settlement.getName(), settlement.getUniqueId(), settlement.getId(), defender.getName(), defender.getId(), winner.getName(), winner.getId(), level, sector, populationKilled, winnings, CombatData.endConquest));

						// The second flag is true only in this raiding branch.
						ReportConquest reportDefender 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), false, true);
						ReportConquest reportWinner 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), false, true);
						
						reportDefender.setPlunderedGold(winnings);						
						reportWinner.setPlunderedGold(winnings);
						
						reportDefender.setReportPopulation(civilianOutput);
						reportWinner.setReportPopulation(civilianOutput);
						
						EmpireMethods.addProcessReport(defender, reportDefender);
						EmpireMethods.addProcessReport(winner, reportWinner);						
					} else // regular conquest
					{
						// A full conquest moves the settlement, renumbers it from the winner's
						// ids, and clears its production.
						int originalId = settlement.getId();
						
						defender.getSettlements().remove(settlement);
						winner.getSettlements().add(settlement);
						settlement.setId(EmpireMethods.getNewSettlementId(winner)); // set new settlement id
						settlement.setEmpireId(winner.getId());	
						// Clear all production items.
						SettlementMethods.clearAllProductionItems(settlement);
						// Make sure new owner updated information.
						defender.getMemory().getMemoryMaps().get(level).get(sector).getSettlement().setEmpireId(winner.getId());
						// Both the defender's and the winner's remembered settlement at this level
						// and sector now show the winner; each memory map must already hold that
						// sector, since the chain is used without checks.
						winner.getMemory().getMemoryMaps().get(level).get(sector).getSettlement().setEmpireId(winner.getId());
						
						int populationKilled = 0;
						
						for (Population p : settlement.getPopulations()) {
							// postNumber 5 to 14 kills 6–15% of each population.
							int postNumber = rand.nextInt(10) + 5;
							int killed = (int)(((double)(postNumber + 1) / 100) * p.getPopulation());
							populationKilled += killed;
							
							p.setPopulation(p.getPopulation() - killed);
							
							// Taking a capital drops loyalty to 1; any other type loses 25, with a
							// floor of 1.
							if (settlement.getTypeInt() == SettlementData.typeCapital) {
								p.setLoyalty(1);
							} else {
								p.setLoyalty(p.getLoyalty() - 25);
								
								if (p.getLoyalty() < 1) p.setLoyalty(1);
							}
							
							// When the original owner retakes the settlement, loyalty is raised to
							// at least 50; for example, 60 falls to 35 and is then set to 50.
							if ((winner.getId() == settlement.getOriginalOwner()) && (p.getLoyalty() < 50)) p.setLoyalty(50);
						}
						
						String civilianOutput = "";
						
						if (populationKilled > 0) civilianOutput = String.format("%d civilians were killed in the attack.", populationKilled);
						
						// Fleets are collected and removed only after the loop, since removing
						// them from the list while iterating would throw
						// ConcurrentModificationException.
						List<Fleet> lostFleets = new ArrayList();
						String fleetOutput = "", destroyedFleetOutput = "";
						int fleetCounter = 1;
						
						for (Fleet f : defender.getFleets()) {
							// Only the defender's fleets at the settlement's own sector and level
							// are lost.
							if (f.getSector().equals(settlement.getSector())) {
								if (f.getLevel() == settlement.getLevel()) {
									if (fleetCounter == 1) {
										fleetOutput = "<br><br>The following fleets has been destroyed:" + 
										"<br>" + f.getName() + " (" + f.getId() + ") with " + f.getSquadrons().size() + " squadrons.";
										
										destroyedFleetOutput = String.format("The following fleets has been torched in the harbour: %s (ships: %d)", f.getName(), FleetMethods.getTotalShips(f));
										fleetCounter++;
										
										lostFleets.add(f);
									} else {
										fleetOutput += "<br>" + f.getName() + " (" + f.getId() + ") with " + f.getSquadrons().size() + " squadrons.";
										destroyedFleetOutput += String.format(", %s (ships: %d)", f.getName(), FleetMethods.getTotalShips(f));
										
										lostFleets.add(f);
									}
								}
							}
						}
						
						// The closing period is added only when at least one fleet was listed.
						if (fleetCounter > 1) destroyedFleetOutput += ".";
						
						for (Fleet f : lostFleets) {
							defender.getFleets().remove(f);
						}							
										
						// Sack the city.							
						double populationTotal = SettlementMethods.getTotalPopulation(settlement);
						double turnStartPop = defender.getMemory().getTurnStartPopulation();
						// Population is read after the killings, so this loot is smaller than a
						// raid on the same figures; the defender loses the same amount.
						int winnings = (int)(populationTotal / (turnStartPop * 2) * (double)defender.getGold());
						if (winnings <= 0) winnings = 0;
						winner.setGold(winner.getGold() + winnings);

						defender.setGold(defender.getGold() - winnings);
						
						// Clear current leaders.							
						if (settlement.hasLeaders()) {
							settlement.getLeaders().clear();
						}
											
						// The defender always loses 5 empire loyalty, while the winner gains 10
						// for a capital and 5 otherwise.
						if (settlement.getTypeInt() == SettlementData.typeCapital) {
							EmpireMethods.changeEmpireLoyalty(defender, -5);
							EmpireMethods.changeEmpireLoyalty(winner, 10);
						} else {
							EmpireMethods.changeEmpireLoyalty(defender, -5);
							EmpireMethods.changeEmpireLoyalty(winner, 5);
						}
						
						// Counts sacked units per building name; HashMap order is not defined, so
						// the listing order in the text can vary.
						Map<String, Integer> buildingsSacked = new HashMap();
						List<Building> emptyBuildings	= new ArrayList();
						
						if (settlement.hasBuildings()) {
							for (Building b : settlement.getBuildings()) {
								// Buildings named "Surface Gate" are never sacked.
								if (!b.getData().name.equals("Surface Gate")) {
									// Any building whose name contains "Palace" loses exactly one
									// unit.
									if (b.getData().name.contains("Palace")) {
										b.decreaseNumber();
										buildingsSacked.put(b.getData().name, 1);
										
										if (b.getNumber() <= 0) emptyBuildings.add(b);
									} else {									
										// The count is fixed before the loop, so each unit present
										// at the start is rolled once even as decreaseNumber
										// lowers it; for example, 4 units lose 2 on average.
										int buildingCheck = b.getNumber();
										
										for (int counter = 1; counter <= buildingCheck; counter++) {
											double chanceToDestroy = 0.50;
											
											// Math.random returns a value in [0, 1), so each roll
											// succeeds about half the time.
											if (chanceToDestroy >= Math.random()) {
												b.decreaseNumber();
												
												if (buildingsSacked.containsKey(b.getData().name)) {
													buildingsSacked.put(b.getData().name, (buildingsSacked.get(b.getData().name) + 1));
												} else {
													buildingsSacked.put(b.getData().name, 1);
												}
											}
										}
										
										// Emptied buildings are removed after the loop for the
										// same iteration reason as the fleets.
										if (b.getNumber() <= 0) emptyBuildings.add(b);
									}
								}
							}
						}
						
						// Clear all non existing building from the list.
						for (Building b : emptyBuildings) {
							settlement.getBuildings().remove(b);
						}
						
						String buildingsOutput = "";
						
						if (buildingsSacked.size() == 0) {
							buildingsOutput = " No buildings were sacked during the attack";
						} else {
							int sackingCounter = 0;
							String buildings = "";
							
							for (Map.Entry<String, Integer> e: buildingsSacked.entrySet()) {
								if (sackingCounter == 0) {
									buildings += String.format("%d %s", e.getValue(), e.getKey());
									sackingCounter++;
								} else {
									buildings += String.format(", %d %s", e.getValue(), e.getKey());
								}
							}
							
							buildingsOutput = "Some buildings were sacked during the attack: " + buildings;
						}
												
						// Both possible texts are non-empty, so the exclamation mark is always
						// added.
						if (buildingsOutput.length() != 0) buildingsOutput += "!";
												
						String holdOutput = "";
						
						// Every capital check above must run before this point, because the type
						// is overwritten with code 3 here.
						if (settlement.getTypeInt() == SettlementData.typeCapital) {
							settlement.setTypeInt(3);
							holdOutput = String.format(" The %s empire has lost its capital!", defender.getName());
						}
						
						// Combines the loot, civilian, building, capital, leader and fleet texts
						// into one log entry; each empty part drops out.
						LogWriter.outputConquest(String.format("%s<br><br>The %s %s (unique id: %d, old Id %d, new Id %d), previously controlled by %s (%d), is captured by %s (%d). It lie on level %d at sector %s. %d gold is pillaged in the attack.%s%s%s%s%s" +
								"<br><br>%s", CombatData.startConquest, settlement.getType(), settlement.getName(), settlement.getUniqueId(), originalId, settlement.getId(), defender.getName(), defender.getId(), winner.getName(), winner.getId(), level, sector, winnings, civilianOutput, buildingsOutput, holdOutput, leaderOutput, fleetOutput, CombatData.endConquest));

						ReportConquest reportDefender 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), false, false);
						ReportConquest reportWinner 	= new ReportConquest("ReportConquest", sector, level, settlement.getUniqueId(), winner.getId(), winner.getName(), defender.getId(), defender.getName(), MemoryMethods.convertSettlement(settlement), false, false);
						
						reportDefender.setPlunderedGold(winnings);						
						reportWinner.setPlunderedGold(winnings);
						
						reportDefender.setReportLeaders(reportLeaderOutput);
						reportWinner.setReportLeaders(reportLeaderOutput);
						
						reportDefender.setSackedBuildings(buildingsOutput);
						reportWinner.setSackedBuildings(buildingsOutput);
						
						reportDefender.setReportCapital(holdOutput);
						reportWinner.setReportCapital(holdOutput);
						
						reportDefender.setReportPopulation(civilianOutput);
						reportWinner.setReportPopulation(civilianOutput);
						
						reportDefender.setReportShips(destroyedFleetOutput);
						reportWinner.setReportShips(destroyedFleetOutput);				
																				
						EmpireMethods.addProcessReport(defender, reportDefender);
						EmpireMethods.addProcessReport(winner, reportWinner);
					}
				}
								
				// Reached by every acting branch except the one that returns early.
				return true;
			}
		}
		
		// Nothing changed: there was no winner, the winning force was zero, or the winner already
		// owned the settlement.
		return false;
	}
}
