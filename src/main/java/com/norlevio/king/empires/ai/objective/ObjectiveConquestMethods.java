/*
 * Advances one conquest objective by a step, using its status as a state machine. Status 0 gathers
 * companies from army reserves and settlement production, 1 brings every army to the staging
 * sector and merges them, 2 marches toward the target, 3 attacks, and 4 garrisons the captured
 * settlement and then retargets or hands everything to a defend or reserve objective. The status
 * blocks are separate ifs checked in ascending order, so a status raised in one block is acted on
 * by the next block in the same call. Moves and production are queued as Task entries on the AI,
 * and spawned objectives are appended to the caller's list.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.ai.advisors.FinancialMethods;
import com.norlevio.king.empires.ai.advisors.MilitaryMethods;
import com.norlevio.king.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.king.empires.ai.scout.Landmass;
import com.norlevio.king.empires.ai.scout.ScoutAIMethods;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static logic; all per-objective state lives in the ObjectiveConquest passed in, so
 * calls for different objectives share nothing through this class.
 */
public class ObjectiveConquestMethods {
    
    /**
     * Runs one step for one conquest objective. The objective list is the caller's own list and is
     * appended to whenever this objective merges into an army reserve or spawns a raid or defend
     * objective. Early returns happen on completion, ended war, lost staging settlement and failed
     * raid fallbacks; otherwise control falls through every status block in turn.
     */
    public static void process(World world, Data data, AI ai,
                                      List<Objective> objective, ObjectiveConquest oc){
        LogWriter.outputAI(ai.getEmpire(), String.format("<b>Process ObjectiveConquest (%d)</b>", oc.getId()));
        ObjectiveMethods.checkIfSettlementsAreControlledByAI(ai, oc);
        // Claimed counts are taken once here, after the settlement control check; they drive the
        // need_more decision and, when no claiming happens, the status 0 to 1 test further down.
        int archers = ObjectiveMethods.claimedArchers(oc);
        int cavalry = ObjectiveMethods.claimedCavalry(oc);
        int meleeAttack = ObjectiveMethods.claimedMeleeAttack(oc);
        int meleeDefend = ObjectiveMethods.claimedMeleeDefend(oc);
        int meleeSkirmish = ObjectiveMethods.claimedMeleeSkirmish(oc);
        int scout = ObjectiveMethods.claimedScouts(oc);

        // Look up the governor of the staging settlement.
        SettlementAI ai_ = null;
        // There is no break, so if several governors match the staging sector and level the last
        // one in the list is kept. The governor is only used as a presence test below.
        for(SettlementAI sai : ai.getGovernors()){
            if(sai.getSettlement().getSector().equals(oc.getStagingSector())
                && sai.getSettlement().getLevel() == oc.getStagingLevel()) ai_ = sai;
        }

        // Objective is completed once it has started and no armies remain.
        if (oc.getStatus() >= 1 && oc.getArmies().size() == 0){
            // Status 1 or above means gathering has ended, so an empty army list leaves the
            // objective nothing to act with; the lists are replaced with empty ones before it is
            // flagged completed.
            oc.setArmies(new ArrayList<>());
            oc.setFleets(new ArrayList<>());
            oc.setSettlementAIs(new ArrayList<>());
            oc.setCompleted(true);
            LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveConquest marked as completed (no alive resources remain)."));
            return;
        }

        // If target settlement is owned by an empire that no longer is at war.
        if (world.getMaps().get(oc.getLevel()).get(oc.getSector()).getSettlement() != null &&
            ai.getDiplomacyAdvisor().getDiplomaticStatus().get(world.getMaps().get(oc.getLevel()).get(oc.getSector()).getSettlement().getEmpireId()) != null &&
            ai.getDiplomacyAdvisor().getDiplomaticStatus().get(world.getMaps().get(oc.getLevel()).get(oc.getSector()).getSettlement().getEmpireId()) >= 2){
            // The null test on the diplomatic status entry comes first because comparing a null
            // Integer with >= 2 would throw on unboxing. Any status value of 2 or more is taken as
            // the end of the war with the settlement's owner.
            LogWriter.outputAI(ai.getEmpire(), String.format("War with target empire has ended."));
            // Unlike the lost-staging path below, this path neither clears the objective's lists
            // nor sets the completed flag in this method; it raises the status and hands off to
            // the merge call.
            oc.setStatus(oc.getStatus()+1);
            // Merge objective with army reserve closest to the target objective sector.
            ObjectiveArmyReserve oar = ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, oc);
            // mergeWithClosestArmyReserve may return null; only a non-null reserve is added to the
            // caller's objective list.
            if (oar != null) objective.add(oar);
            return;
        }

        // If staging AI governor cannot be found. Staging settlement has been lost
        if(ai_ == null){
            // This test runs after the war check, so a lost staging settlement is handled here
            // only while the war with the target's owner continues.
            LogWriter.outputAI(ai.getEmpire(), String.format("Staging settlement has been lost. Cancel objective."));
            
            // Merge objective with army reserve closest to the target objective sector.
            ObjectiveArmyReserve oar = ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, oc);
            if (oar != null) objective.add(oar);
            
            // Clearing happens after the merge call, which receives the objective with its army,
            // fleet and governor lists still intact.
            oc.setArmies(new ArrayList<>());
            oc.setFleets(new ArrayList<>());
            oc.setSettlementAIs(new ArrayList<>());
            oc.setCompleted(true);            
            return;
        }


        // Determine if we need to claim resources from army reserve.
        boolean need_more;

        // Three outcomes: some wanted count is not yet met, so claim and build; all counts are met
        // but the force is too weak for the target tile, so the wanted melee attack count grows by
        // one; or nothing is needed. Only status 0 with at least one settlement governor attached
        // can ask for more.
        if(oc.getStatus() == 0 &&
           oc.getSettlementAIs().size() > 0 &&
           (scout < oc.getScout() ||
           meleeAttack < oc.getMeleeAttack() ||
           archers < oc.getArchers() ||
           cavalry < oc.getCavalry() ||
           meleeDefend < oc.getMeleeDefend() ||
           meleeSkirmish < oc.getMeleeSkirmish())){
            need_more = true;
        }else if(oc.getStatus() == 0 &&
                 oc.getSettlementAIs().size() > 0){
            Location tile = world.getMaps().get(oc.getLevel()).get(oc.getSector());
            // Strength is measured against the foreign armies currently standing on the target
            // sector on the target level, using the helper at the bottom of this class.
            boolean enough_strength = doWeHaveEnoughStrength(world, data, ai, oc.getArmies(), oc.getSector(), oc.getLevel(), tile);
            if(!enough_strength){
                need_more = true;
                // Example: wanted melee attack 3, claimed 3, strength too low; the wanted count
                // becomes 4 and the claim below asks the reserve for 4 - 3 = 1 more. Every later
                // call that still finds the force too weak raises it by one again.
                oc.setMeleeAttack(oc.getMeleeAttack()+1);
                LogWriter.outputAI(ai.getEmpire(), String.format("Number of wanted meleeAttack increased to %d.", oc.getMeleeAttack()));
            }else{
                need_more = false;
            }
        }else{
            need_more = false;
        }

        // If we require more units
        if(need_more){
            // Claim allowed units of each type from available ObjectiveReserves.
            List<Army> armies = new ArrayList<>();
            // Deficits are passed only for cavalry, melee attack, melee defend and archers; scouts
            // and skirmishers are never claimed here and come only from settlement production. A
            // deficit can be zero or negative when more of a type is held than wanted, since
            // need_more is set as soon as any one type is short.
            ObjectiveArmyReserveMethods.claimArmiesFromArmyReserve(ai, world, data, armies, oc.getStagingSector(),
                                                                   oc.getStagingLevel(), oc.getCavalry()-cavalry,
                                                                   oc.getMeleeAttack()-meleeAttack, oc.getMeleeDefend()-meleeDefend,
                                                                   oc.getArchers()-archers);

            if(armies.size() > 0){
                for(Army a : armies){
                    // Only claimed armies within range 10 of the staging sector are added to this
                    // objective's army list; the rest are not added here.
                    if (MapMethods.calculateRange(oc.getStagingSector(), a.getSector()) <= 10){
                        oc.getArmies().add(a);
                        LogWriter.outputAI(ai.getEmpire(), String.format("--> Army (%d) with %d companies moved from the army reserve to objective.", a.getId(), a.getCompanies().size()));
                    }
                }
            }

            // Recounting after the claim makes the production orders below cover only what the
            // newly added armies still leave missing.
            archers = ObjectiveMethods.claimedArchers(oc);
            cavalry = ObjectiveMethods.claimedCavalry(oc);
            meleeAttack = ObjectiveMethods.claimedMeleeAttack(oc);
            meleeDefend = ObjectiveMethods.claimedMeleeDefend(oc);
            meleeSkirmish = ObjectiveMethods.claimedMeleeSkirmish(oc);
            scout = ObjectiveMethods.claimedScouts(oc);

            // Order settlement to build additional resources.
            for(SettlementAI sai : oc.getSettlementAIs()){
                // Each settlement with an empty company queue gets at most one order per call,
                // chosen in this priority: scout, melee attack, melee defend, skirmish, archers,
                // cavalry. The local counters rise with each order so later settlements in the
                // loop see pending production; for example wanted archers 2, held 1: the first
                // idle settlement orders one archer company and the second no longer does. A type
                // that is short but unaffordable falls through to the next type in the chain.
                if(sai.getSettlement().getCompanyQueue().size() == 0 &&
                   scout < oc.getScout()){
                    // Scout orders are not gated by affordNewCompany, unlike every other company
                    // type ordered in this loop.
                    Task task = new Task(121, oc.getId(), null, null, sai);
                    ai.getTasks().add(task);
                    scout ++;
                    LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct a scout company.",sai.getSettlement().getId(), sai.getSettlement().getUniqueId()));
                }else if(sai.getSettlement().getCompanyQueue().size() == 0 &&
                         meleeAttack < oc.getMeleeAttack() &&
                         FinancialMethods.affordNewCompany(ai, data, 1)){
                    // The company type set on the task is the same value passed to
                    // affordNewCompany in the condition, so affordability is checked for exactly
                    // the type that is ordered.
                    Task task = new Task(124, oc.getId(), null, null, sai);
                    task.setCompanytype(1);
                    ai.getTasks().add(task);
                    meleeAttack ++;
                    LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct a melee attack company.",sai.getSettlement().getId(), sai.getSettlement().getUniqueId()));
                }else if(sai.getSettlement().getCompanyQueue().size() == 0 &&
                         (meleeDefend < oc.getMeleeDefend())){
                    // Once this branch is entered the chain ends for this settlement: if neither
                    // defend variant is affordable, no skirmish, archer or cavalry order is tried
                    // instead. The Ende variant also needs an unliving id above -1 and at least
                    // 2000 of the empire's own race living in the settlement.
                    if(ai.getEmpire().getRace().race == WorldData.RACE_ENDE &&
                       ai.getMilitaryAdvisor().getUnlivingId() > -1 &&
                       SettlementMethods.getRacePopulation(sai.getSettlement(), ai.getEmpire().getRace().race) >= 2000 &&
                       FinancialMethods.affordNewCompany(ai, data, 6)){
                        Task task = new Task(124, oc.getId(), null, null, sai);
                        task.setCompanytype(6);
                        ai.getTasks().add(task);
                        meleeDefend ++;
                        LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct an Ende unliving company.",sai.getSettlement().getId(), sai.getSettlement().getUniqueId()));
                    }
                    else if(FinancialMethods.affordNewCompany(ai, data, 2)){
                        Task task = new Task(124, oc.getId(), null, null, sai);
                        task.setCompanytype(2);
                        ai.getTasks().add(task);
                        meleeDefend ++;
                        LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct a melee defend company.",sai.getSettlement().getId(), sai.getSettlement().getUniqueId()));
                    }else{
                        LogWriter.outputAI(ai.getEmpire(), String.format("Empire wealth and balance does not allow construction of more conquest armies."));
                    }

                }else if(sai.getSettlement().getCompanyQueue().size() == 0 &&
                         meleeSkirmish < oc.getMeleeSkirmish() &&
                         FinancialMethods.affordNewCompany(ai, data, 8)){
                    Task task = new Task(124, oc.getId(), null, null, sai);
                    task.setCompanytype(8);
                    ai.getTasks().add(task);
                    meleeSkirmish ++;
                    LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct a skirmish company.",sai.getSettlement().getId(), sai.getSettlement().getUniqueId()));
                }else if(sai.getSettlement().getCompanyQueue().size() == 0 &&
                         archers < oc.getArchers() &&
                         FinancialMethods.affordNewCompany(ai, data, 3)){
                    Task task = new Task(124, oc.getId(), null, null, sai);
                    task.setCompanytype(3);
                    ai.getTasks().add(task);
                    archers ++;
                    LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct an archer company.",sai.getSettlement().getId(), sai.getSettlement().getUniqueId()));
                }else if(sai.getSettlement().getCompanyQueue().size() == 0 &&
                         cavalry < oc.getCavalry() &&
                         FinancialMethods.affordNewCompany(ai, data, 4)){
                    Task task = new Task(124, oc.getId(), null, null, sai);
                    task.setCompanytype(4);
                    ai.getTasks().add(task);
                    cavalry ++;
                    LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct a cavalry company.",sai.getSettlement().getId(), sai.getSettlement().getUniqueId()));
                }else if(sai.getSettlement().getCompanyQueue().size() > 0){
                    LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d): Objective waits for company production to be completed.",sai.getSettlement().getId(), sai.getSettlement().getUniqueId()));
                }else{
                    LogWriter.outputAI(ai.getEmpire(), String.format("Empire wealth and balance does not allow construction of more conquest armies."));
                }
            }

            // Order army to merge at staging sector.
            for (Army a : oc.getArmies()){
                // && binds tighter than ||, so this reads (at staging sector and staging level) or
                // (no companies): armies already in place and emptied armies get no order, and
                // only the first kind is logged.
                if (a.getSector().equals(oc.getStagingSector()) && a.getLevel() == oc.getStagingLevel() || a.getCompanies().size() == 0){
                    if (a.getSector().equals(oc.getStagingSector()) && a.getLevel() == oc.getStagingLevel() && a.getCompanies().size() > 0){
                        LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) with %d companies are in position at staging sector %s level %d.", a.getId(), a.getCompanies().size(), oc.getStagingSector(), oc.getStagingLevel()));
                    }
                }else if (a.getLevel() != oc.getStagingLevel()){
                    // The portal is cached on the objective and searched for only while none is
                    // stored; statuses 1 and 2 share the same cache, and it is cleared below when
                    // a NAP empire appears at its entrance.
                    if(oc.getPortalSector() == null){

                        // Look up the landmass the army is on.
                        Landmass oc_shores = null;
                        // The first scouted landmass that contains the army's own sector supplies
                        // the candidate portals.
                        for(Landmass ls : ai.getScout().getLandmasses()){
                            // If both sectors is on the same landmass.
                            if(ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, a.getSector(), a.getLevel(),
                                                                      ls.getSector(), ls.getLevel())){
                                oc_shores = ls;
                                break;
                            }
                        }

                        Portal portal = null;
                        // A portal qualifies when no NAP empire other than ours is present on its
                        // entrance, its entrance lies on the army's level, its exit lies on the
                        // target's landmass, and a path to its entrance can be found. Among
                        // qualifying portals the entrance strictly closest to the staging sector
                        // wins, so on a tie the earlier one stays.
                        for(Portal p : oc_shores.getPortals()){
                            Location p_location = world.getMaps().get(p.getPortalLevel()).get(p.getPortalSector());
                            // Do not select a portal where a NAP empire is present.
                            boolean safe = true;
                            if (p_location.hasPresentNations()){
                                for (Integer i : p_location.getPresentNations()){
                                    // The flag is never set back, so one NAP empire among several
                                    // present nations is enough to reject the portal.
                                    if(i != ai.getEmpire().getId() && EmpireMethods.isNAP(world, ai.getEmpire(), i)){
                                        safe = false;
                                    }
                                }
                            }
                            if (safe && portal == null &&
                                p.getPortalLevel() == a.getLevel() && 
                                ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai,
                                    p.getExitSector(), p.getExitLevel(),
                                    oc.getSector(), oc.getLevel())){
                                
                                // Check if a path can be calculated to this portal.
                                String path = PathfinderArmy.findPathSequence(world,
                                                ai.getEmpire(),
                                                PathfinderArmy.testArmy(world, data.getCompanyData(), oc.getStagingSector(), oc.getStagingLevel()),
                                                false, true,
                                                oc.getStagingSector(),
                                                p.getPortalSector(),
                                                world.getMaps().get(oc.getStagingLevel()),
                                                ai.getEmpire().getMemory().getMemoryMaps().get(oc.getStagingLevel()));

                                // A null or empty sequence means no route. The route tested starts
                                // at the staging sector on the staging level, with a test army
                                // built there and the empire's memory map of that level.
                                if (path != null && path.length() > 0) portal = p;

                            }else if(safe && portal != null &&
                                     p.getPortalLevel() == a.getLevel() &&
                                     ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai,
                                         p.getExitSector(), p.getExitLevel(),
                                         oc.getSector(), oc.getLevel())){

                                // Check if a path can be calculated to this portal.
                                String path = PathfinderArmy.findPathSequence(world,
                                                ai.getEmpire(),
                                                PathfinderArmy.testArmy(world, data.getCompanyData(), oc.getStagingSector(), oc.getStagingLevel()),
                                                false, true,
                                                oc.getStagingSector(),
                                                p.getPortalSector(),
                                                world.getMaps().get(oc.getStagingLevel()),
                                                ai.getEmpire().getMemory().getMemoryMaps().get(oc.getStagingLevel()));

                                if (path != null && path.length() > 0){
                                    // Example: stored entrance 6 sectors from staging, this one 4;
                                    // 4 < 6, so this portal replaces it. With 6 and 6 the stored
                                    // one stays.
                                    int a_range = MapMethods.calculateRange(oc.getStagingSector(), p.getPortalSector());
                                    int b_range = MapMethods.calculateRange(oc.getStagingSector(), portal.getPortalSector());
                                    if(a_range < b_range) portal = p;
                                }

                            }
                        }

                        // Store portal sector in objective.
                        if (portal != null){
                            // When no portal qualifies nothing is stored and the search repeats on
                            // the next call.
                            oc.setPortalSector(portal.getPortalSector());
                            oc.setPortalLevel(portal.getPortalLevel());
                        }
                    }

                    // Three cases: not yet on the portal entrance, so march there aggressively;
                    // standing on the entrance while on a different level from the target, so
                    // enter; otherwise log that no portal is known.
                    if (oc.getPortalSector() != null && !a.getSector().equals(oc.getPortalSector())){
                        if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                            // Task code 0 with a target sector and level is the move order used
                            // throughout this method; it is aggressive toward portals and targets
                            // and non-aggressive toward the staging sector.
                            Task task = new Task(0, oc.getId(), a, null, null);
                            task.setTargetSector(oc.getPortalSector());
                            task.setTargetLevel(oc.getPortalLevel());
                            task.setAggressive(true);
                            ai.getTasks().add(task);
                            LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d, sector %s, level %d) with %d companies ordered to move toward portal sector %s level %d.", a.getId(), a.getSector(), a.getLevel(), a.getCompanies().size(), oc.getPortalSector(), oc.getPortalLevel()));

                            // Clear the portal if a NAP empire is present at the entrance.
                            Location loc_ = world.getMaps().get(oc.getPortalLevel()).get(oc.getPortalSector());
                            // The entrance is checked after the order is queued, so this call's
                            // move still stands; clearing the cache to a null sector and level -1
                            // only forces a fresh search next time.
                            if (loc_.hasPresentNations()){
                                for (Integer j : loc_.getPresentNations()){
                                    if(j != ai.getEmpire().getId() && EmpireMethods.isNAP(world, ai.getEmpire(), j)){
                                        oc.setPortalSector(null);
                                        oc.setPortalLevel(-1);
                                        LogWriter.outputAI(ai.getEmpire(), String.format("Portal entrance controlled by a NAP empire. Portal data cleared."));
                                        break;
                                    }
                                }
                            }

                        }
                    }else if (oc.getPortalSector() != null && a.getLevel() != oc.getLevel() && a.getSector().equals(oc.getPortalSector())){
                        // Enter into portal.
                        if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                            // Task code 2 carries no target sector; the army is already standing
                            // on the portal entrance.
                            Task task = new Task(2, oc.getId(), a, null, null);
                            ai.getTasks().add(task);
                            LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) ordered to enter cave opening at sector %s level %d.", a.getId(), oc.getPortalSector(), oc.getPortalLevel()));
                        }
                    }else{
                        LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) with %d companies can't find a portal to move to.", a.getId(), a.getCompanies().size()));
                    }
                    
                }else if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                    // Armies on the staging level but away from the staging sector, with move
                    // points and companies, walk back there without aggression.
                    Task task = new Task(0, oc.getId(), a, null, null);
                    task.setTargetSector(oc.getStagingSector());
                    task.setTargetLevel(oc.getStagingLevel());
                    task.setAggressive(false);
                    ai.getTasks().add(task);
                    LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) with %d companies ordered to move toward staging sector %s level %d.", a.getId(), a.getCompanies().size(), oc.getSector(), oc.getLevel()));
                }else{
                    LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies lack movement points and can't move this turn."));
                }

            }

            // Final recount for the log line and for the status 0 to 1 test that follows.
            archers = ObjectiveMethods.claimedArchers(oc);
            cavalry = ObjectiveMethods.claimedCavalry(oc);
            meleeAttack = ObjectiveMethods.claimedMeleeAttack(oc);
            meleeDefend = ObjectiveMethods.claimedMeleeDefend(oc);
            meleeSkirmish = ObjectiveMethods.claimedMeleeSkirmish(oc);
            scout = ObjectiveMethods.claimedScouts(oc);
            LogWriter.outputAI(ai.getEmpire(), String.format("Objective controls %d archers, %d cavalry, %d meleeAttack, %d meleeDefend, %d meleeSkirmish and %d scouts. ", archers, cavalry, meleeAttack, meleeDefend, meleeSkirmish, scout));
        }

        // Check if objective can proceed to the next level of the objective.
        if (oc.getStatus() == 0 &&
            scout >= oc.getScout() &&
            meleeAttack >= oc.getMeleeAttack() &&
            archers >= oc.getArchers() &&
            cavalry >= oc.getCavalry() &&
            meleeDefend >= oc.getMeleeDefend() &&
            meleeSkirmish >= oc.getMeleeSkirmish()){
            // Reached when every wanted count is met. The governors are dropped because production
            // is no longer needed, and the status 1 block below runs in this same call.
            oc.setSettlementAIs(new ArrayList<>());
            LogWriter.outputAI(ai.getEmpire(), "List of settlement resources cleared.");
            oc.setStatus(oc.getStatus()+1);
            LogWriter.outputAI(ai.getEmpire(), String.format("<br>Objective status changed to: %d.", oc.getStatus()));
        }

        // Move all resources to the staging sector.
        if(oc.getStatus() == 1){
            // Stays true only if no army gets a move or portal order during this pass; armies
            // skipped for being in place or empty, and armies that get no order for lack of move
            // points, leave it unchanged.
            boolean ordered_resources = true;
            for(Army a : oc.getArmies()){
                
                // Same precedence as in the gathering phase: in place at staging, or without
                // companies, means no order for this army.
                if(a.getSector().equals(oc.getStagingSector()) && a.getLevel() == oc.getStagingLevel() || a.getCompanies().size() == 0){
                    if(a.getSector().equals(oc.getStagingSector()) && a.getLevel() == oc.getStagingLevel() && a.getCompanies().size() > 0){
                        LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) with %d companies are in position at staging sector %s level %d.", a.getId(), a.getCompanies().size(), oc.getStagingSector(), oc.getStagingLevel()));
                    }else{
                        LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies lack movement points and can't move this turn."));
                    }
                    continue;
                }

                // Set when this army has been given a movement order.
                boolean ordered = false;

                // Same cross-level routine as in the gathering phase, except that the landmass is
                // looked up from the staging sector rather than from the army's own sector.
                if(a.getLevel() != oc.getStagingLevel()){
                    if(oc.getPortalSector() == null){

                        // Look up the landmass of the staging sector.
                        Landmass oc_shores = null;
                        for(Landmass a_ : ai.getScout().getLandmasses()){
                            if(ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, oc.getStagingSector(), oc.getStagingLevel(),
                                                                      a_.getSector(), a_.getLevel())){
                                oc_shores = a_;
                                break;
                            }
                        }

                        Portal portal = null;
                        // Qualification and tie rules match the gathering phase: no NAP presence,
                        // entrance on the army's level, exit on the target's landmass, a path from
                        // staging, and the entrance closest to staging wins.
                        for(Portal p : oc_shores.getPortals()){
                            Location p_location = world.getMaps().get(p.getPortalLevel()).get(p.getPortalSector());
                            // Do not select a portal where a NAP empire is present.
                            boolean safe = true;
                            if (p_location.hasPresentNations()){
                                for (Integer i : p_location.getPresentNations()){
                                    if(i != ai.getEmpire().getId() && EmpireMethods.isNAP(world, ai.getEmpire(), i)){
                                        safe = false;
                                    }
                                }
                            }

                            if (safe && portal == null &&
                                p.getPortalLevel() == a.getLevel() &&
                                ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai,
                                                                       p.getExitSector(), p.getExitLevel(),
                                                                       oc.getSector(), oc.getLevel())){

                                // Check if a path can be calculated to this portal.
                                String path = PathfinderArmy.findPathSequence(world,
                                                ai.getEmpire(),
                                                PathfinderArmy.testArmy(world, data.getCompanyData(), oc.getStagingSector(), oc.getStagingLevel()),
                                                false, true,
                                                oc.getStagingSector(),
                                                p.getPortalSector(),
                                                world.getMaps().get(oc.getStagingLevel()),
                                                ai.getEmpire().getMemory().getMemoryMaps().get(oc.getStagingLevel()));

                                if (path != null && path.length() > 0) portal = p;

                            }else if(safe && portal != null &&
                                     p.getPortalLevel() == a.getLevel() &&
                                     ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai,
                                                                            p.getExitSector(), p.getExitLevel(),
                                                                            oc.getSector(), oc.getLevel())){

                                // Check if a path can be calculated to this portal.
                                String path = PathfinderArmy.findPathSequence(world,
                                                ai.getEmpire(),
                                                PathfinderArmy.testArmy(world, data.getCompanyData(), oc.getStagingSector(), oc.getStagingLevel()),
                                                false, true,
                                                oc.getStagingSector(),
                                                p.getPortalSector(),
                                                world.getMaps().get(oc.getStagingLevel()),
                                                ai.getEmpire().getMemory().getMemoryMaps().get(oc.getStagingLevel()));

                                if (path != null && path.length() > 0){
                                    int a_range = MapMethods.calculateRange(oc.getStagingSector(), p.getPortalSector());
                                    int b_range = MapMethods.calculateRange(oc.getStagingSector(), portal.getPortalSector());
                                    if(a_range < b_range) portal = p;
                                }

                            }
                        }

                        if (portal != null){
                            oc.setPortalSector(portal.getPortalSector());
                            oc.setPortalLevel(portal.getPortalLevel());
                        }
                    }

                    if (oc.getPortalSector() != null && !a.getSector().equals(oc.getPortalSector())){
                        if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                            Task task = new Task(0, oc.getId(), a, null, null);
                            task.setTargetSector(oc.getPortalSector());
                            task.setTargetLevel(oc.getPortalLevel());
                            task.setAggressive(true);
                            ai.getTasks().add(task);
                            // Any order here marks gathering as unfinished, which keeps the status
                            // at 1 for this call.
                            ordered = true;
                            LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d, sector %s, level %d) with %d companies ordered to move toward portal sector %s level %d.", a.getId(), a.getSector(), a.getLevel(), a.getCompanies().size(), oc.getPortalSector(), oc.getPortalLevel()));

                            // Clear the portal if a NAP empire is present at the entrance.
                            Location loc_ = world.getMaps().get(oc.getPortalLevel()).get(oc.getPortalSector());
                            if (loc_.hasPresentNations()){
                                for (Integer j : loc_.getPresentNations()){
                                    if(j != ai.getEmpire().getId() && EmpireMethods.isNAP(world, ai.getEmpire(), j)){
                                        oc.setPortalSector(null);
                                        oc.setPortalLevel(-1);
                                        LogWriter.outputAI(ai.getEmpire(), String.format("Portal entrance controlled by a NAP empire. Portal data cleared."));
                                        break;
                                    }
                                }
                            }

                        }
                    }else if (oc.getPortalSector() != null && a.getLevel() != oc.getLevel() && a.getSector().equals(oc.getPortalSector())){
                        // Enter into portal.
                        if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                            Task task = new Task(2, oc.getId(), a, null, null);
                            ai.getTasks().add(task);
                            ordered = true;
                            LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) ordered to enter cave opening at sector %s level %d.", a.getId(), oc.getPortalSector(), oc.getPortalLevel()));
                        }
                    }else{
                        LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) with %d companies can't find a portal to move to.", a.getId(), a.getCompanies().size()));
                    }
                    
                }else{
                    if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                        Task task = new Task(0, oc.getId(), a, null, null);
                        task.setTargetSector(oc.getStagingSector());
                        task.setTargetLevel(oc.getStagingLevel());
                        task.setAggressive(false);
                        ai.getTasks().add(task);
                        ordered = true;
                        LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) with %d companies ordered to move toward staging sector %s level %d.", a.getId(), a.getCompanies().size(), oc.getSector(), oc.getLevel()));
                    }
                }

                if(ordered){
                    ordered_resources = false;
                }
            }

            // Merging starts only on a call where no army received an order anywhere in the pass
            // above.
            if(ordered_resources){
                // Name the armies after the staging settlement and merge them into a leading army.
                Location staging = world.getMaps().get(oc.getStagingLevel()).get(oc.getStagingSector());
                // The name is the staging settlement's name plus the race's army name, or
                // "Conquest " plus that army name when no settlement stands on the staging tile.
                String name = staging.hasSettlement()
                        ? staging.getSettlement().getName() + " " + WorldData.armyName[ai.getEmpire().getRace().race]
                        : "Conquest " + WorldData.armyName[ai.getEmpire().getRace().race];
                // With a single army no renaming or merging happens. The leader is the last army
                // in the list with neither the Scout nor the Cavalry ability; if every army has
                // one of those, leader stays null and no companies move.
                if(oc.getArmies().size() > 1){
                    Army leader = null;
                    for(Army a : oc.getArmies()){
                        a.setName(name);
                        if(!ArmyMethods.hasAbility(a, "Scout") && !ArmyMethods.hasAbility(a, "Cavalry")) leader = a;
                    }

                    for(Army a : oc.getArmies()){
                        if(leader != null && leader.getId() != a.getId() &&
                           leader.getSector().equals(a.getSector()) && leader.getLevel() == a.getLevel()){
                            // Companies move one at a time from the front of each co-located army
                            // until the leader holds 20 or the donor is empty. Example: leader 15,
                            // donor 8, so 5 move and 3 stay with the donor. The leader's move
                            // points drop to the donor's when lower, so it cannot outpace the
                            // companies it took. Emptied donors remain in the objective's army
                            // list.
                            while(leader.getCompanies().size() < 20 && a.getCompanies().size() > 0){
                                Company c = a.getCompanies().get(0);
                                a.getCompanies().remove(c);
                                leader.getCompanies().add(c);
                                if(leader.getMovePoints() > a.getMovePoints()) leader.setMovePoints(a.getMovePoints());
                                LogWriter.outputAI(ai.getEmpire(), String.format("Army id %d transferred company id %d to army id %d.", a.getId(), c.getId(), leader.getId()));
                            }
                        }
                    }
                }

                // The status 2 block then runs in this same call.
                oc.setStatus(oc.getStatus()+1);
                LogWriter.outputAI(ai.getEmpire(), String.format("<br>Objective status changed to: %d.", oc.getStatus()));
            }
        }

        // Move armies toward the target.
        if (oc.getStatus() == 2){

            // Use the strongest army to check if the target is within sight.
            Army army__ = null;
            // The army with the highest total strength stands in for the whole force in the sight
            // test; on equal strength the earlier army is kept.
            for(Army a : oc.getArmies()){
                if(army__ == null || ArmyMethods.getTotalStrength(a) > ArmyMethods.getTotalStrength(army__)) army__ = a;
            }

            // Example: sight 3, target 2 sectors away on the same level; 2 <= 3, so the status
            // becomes 3 and the attack block runs in this same call.
            if(army__.getLevel() == oc.getLevel() && 
               MapMethods.calculateRange(army__.getSector(), oc.getSector()) <= army__.getSight()){
                oc.setStatus(oc.getStatus()+1);
                LogWriter.outputAI(ai.getEmpire(), String.format("<br>Conquest army can now sight target settlement.", oc.getStatus()));
                LogWriter.outputAI(ai.getEmpire(), String.format("Objective status changed to: %d.", oc.getStatus()));
            }
            
            // If army does not reside within sight range of the target sector, check if the army can move to the same level.
            else if (ArmyMethods.canAllArmiesMove(oc.getArmies())){

                // Adjust move points to lowest among all armies.
                ArmyMethods.setMovementToSlowestArmy(oc.getArmies());

                // Nothing is ordered unless every army can move; before ordering, all are capped
                // to the slowest army's move points so they travel together.
                for(Army a : oc.getArmies()){
                    // The level test reads the first army in the list rather than the loop's army,
                    // so every army takes the same branch.
                    if (oc.getArmies().get(0).getLevel() != oc.getLevel()){

                        if(oc.getPortalSector() == null){

                            // Look up the landmass of the staging sector.
                            Landmass oc_shores = null;
                            for(Landmass a_ : ai.getScout().getLandmasses()){
                                // If both sectors is on the same landmass.
                                if(ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, oc.getStagingSector(), oc.getStagingLevel(),
                                                                          a_.getSector(), a_.getLevel())){
                                    oc_shores = a_;
                                    break;
                                }
                            }

                            Portal portal = null;
                            // Here a qualifying portal must have its entrance on the staging level
                            // rather than on the army's level; the NAP, exit landmass, path and
                            // closest-to-staging rules are unchanged.
                            for(Portal p : oc_shores.getPortals()){
                                Location p_location = world.getMaps().get(p.getPortalLevel()).get(p.getPortalSector());
                                // Do not select a portal where a NAP empire is present.
                                boolean safe = true;
                                if (p_location.hasPresentNations()){
                                    for (Integer i : p_location.getPresentNations()){
                                        if(i != ai.getEmpire().getId() && EmpireMethods.isNAP(world, ai.getEmpire(), i)){
                                            safe = false;
                                        }
                                    }
                                }
                                if (safe && portal == null &&
                                    p.getPortalLevel() == oc.getStagingLevel() && 
                                    ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai,
                                        p.getExitSector(), p.getExitLevel(),
                                        oc.getSector(), oc.getLevel())){
                                    
                                    // Check if a path can be calculated to this portal.
                                    String path = PathfinderArmy.findPathSequence(world,
                                                    ai.getEmpire(),
                                                    PathfinderArmy.testArmy(world, data.getCompanyData(), oc.getStagingSector(), oc.getStagingLevel()),
                                                    false, true,
                                                    oc.getStagingSector(),
                                                    p.getPortalSector(),
                                                    world.getMaps().get(oc.getStagingLevel()),
                                                    ai.getEmpire().getMemory().getMemoryMaps().get(oc.getStagingLevel()));

                                    if (path != null && path.length() > 0) portal = p;

                                }else if(safe && portal != null &&
                                         p.getPortalLevel() == oc.getStagingLevel() &&
                                         ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai,
                                             p.getExitSector(), p.getExitLevel(),
                                             oc.getSector(), oc.getLevel())){

                                    // Check if a path can be calculated to this portal.
                                    String path = PathfinderArmy.findPathSequence(world,
                                                    ai.getEmpire(),
                                                    PathfinderArmy.testArmy(world, data.getCompanyData(), oc.getStagingSector(), oc.getStagingLevel()),
                                                    false, true,
                                                    oc.getStagingSector(),
                                                    p.getPortalSector(),
                                                    world.getMaps().get(oc.getStagingLevel()),
                                                    ai.getEmpire().getMemory().getMemoryMaps().get(oc.getStagingLevel()));

                                    if (path != null && path.length() > 0){
                                        int a_range = MapMethods.calculateRange(oc.getStagingSector(), p.getPortalSector());
                                        int b_range = MapMethods.calculateRange(oc.getStagingSector(), portal.getPortalSector());
                                        if(a_range < b_range) portal = p;
                                    }

                                }
                            }

                            // Store portal sector in objective.
                            if (portal != null){
                                oc.setPortalSector(portal.getPortalSector());
                                oc.setPortalLevel(portal.getPortalLevel());
                            }
                        }

                        // The stored portal may already come from the gathering or staging phase,
                        // in which case no new search happens here.
                        if (oc.getPortalSector() != null && !a.getSector().equals(oc.getPortalSector())){
                            if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                                Task task = new Task(0, oc.getId(), a, null, null);
                                task.setTargetSector(oc.getPortalSector());
                                task.setTargetLevel(oc.getPortalLevel());
                                task.setAggressive(true);
                                ai.getTasks().add(task);
                                LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d, sector %s, level %d) with %d companies ordered to move toward portal sector %s level %d.", a.getId(), a.getSector(), a.getLevel(), a.getCompanies().size(), oc.getPortalSector(), oc.getPortalLevel()));

                                // Clear the portal if a NAP empire is present at the entrance.
                                Location loc_ = world.getMaps().get(oc.getPortalLevel()).get(oc.getPortalSector());
                                if (loc_.hasPresentNations()){
                                    for (Integer j : loc_.getPresentNations()){
                                        if(j != ai.getEmpire().getId() && EmpireMethods.isNAP(world, ai.getEmpire(), j)){
                                            oc.setPortalSector(null);
                                            oc.setPortalLevel(-1);
                                            LogWriter.outputAI(ai.getEmpire(), String.format("Portal entrance controlled by a NAP empire. Portal data cleared."));
                                            break;
                                        }
                                    }
                                }

                            }
                        }else if (oc.getPortalSector() != null && a.getLevel() != oc.getLevel() && a.getSector().equals(oc.getPortalSector())){
                            // Enter into portal.
                            if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                                Task task = new Task(2, oc.getId(), a, null, null);
                                ai.getTasks().add(task);
                                LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) ordered to enter cave opening at sector %s level %d.", a.getId(), oc.getPortalSector(), oc.getPortalLevel()));
                            }
                        }else{
                            LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) with %d companies can't find a portal to move to.", a.getId(), a.getCompanies().size()));
                        }

                    }else{
                        if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                            // On the target's level each army with move points and companies
                            // marches aggressively at the target sector itself.
                            Task task = new Task(0, oc.getId(), a, null, null);
                            task.setTargetSector(oc.getSector());
                            task.setTargetLevel(oc.getLevel());
                            task.setAggressive(true);
                            ai.getTasks().add(task);
                            LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army (%d) with %d companies ordered to move toward sector %s level %d.", a.getId(), a.getCompanies().size(), oc.getSector(), oc.getLevel()));
                        }
                    }
                }
            }else{
                LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies lack movement points and can't move this turn."));
            }
        }

        // Attack tile.
        if (oc.getStatus() == 3){
            Location tile = world.getMaps().get(oc.getLevel()).get(oc.getSector());
            // comparingArmiesStrengths from AIMethods decides whether to attack here, while
            // doWeHaveEnoughStrength in this class serves the gathering and retargeting decisions.
            boolean successful = AIMethods.comparingArmiesStrengths(world, data, ai, oc.getArmies(), oc.getSector(), tile);

            // If army has captured the target town.
            if (oc.getArmies().get(0).getSector().equals(oc.getSector()) && 
                oc.getArmies().get(0).getLevel() == oc.getLevel()){
                // Only the first army's position counts as a capture. Raising the status does not
                // leave this block, and the status 4 block below also runs in this same call.
                oc.setStatus(oc.getStatus()+1);
                LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army has captured or destroyed target settlement.", oc.getStatus()));
                LogWriter.outputAI(ai.getEmpire(), String.format("Objective status changed to: %d.", oc.getStatus()));
            }

            // When the target tile has no settlement nothing is ordered in this block beyond the
            // capture check above.
            if (tile.hasSettlement()){
                if (successful){
                    if (ArmyMethods.canAllArmiesMove(oc.getArmies())){
                        // Adjust move points to lowest among all armies.
                        ArmyMethods.setMovementToSlowestArmy(oc.getArmies());

                        // If any army lacks full morale no order is queued and nothing is logged,
                        // so the armies stay where they are for this call.
                        if(ArmyMethods.isFullMoraleInAllArmies(oc.getArmies())){

                            for(Army a : oc.getArmies()){
                                if (a.getMovePoints() > 0 && a.getCompanies().size() > 0){
                                    Task task = new Task(0, oc.getId(), a, null, null);
                                    task.setTargetSector(oc.getSector());
                                    task.setTargetLevel(oc.getLevel());
                                    task.setAggressive(true);
                                    ai.getTasks().add(task);
                                    LogWriter.outputAI(ai.getEmpire(), String.format("Conquest army: %d (%d companies on sector %s level %d). Ordered to move and attack target %s %s.", a.getId(), a.getCompanies().size(), a.getSector(), a.getLevel(), tile.getSettlement().getType(), tile.getSettlement().getName()));
                                }
                            }
                        }
                    }else{
                        LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies: Ordered to rest and regain normal morale before attacking target %s.", tile.getSettlement().getType()));
                    }
                }else{
                    LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies: Armies to weak to attack target at sector %s. Considering options.", oc.getSector()));
                
                    // Neutral target or enemy settlement. Consider attacking elsewhere.
                    boolean viable = false;

                    // The current target sector is passed in a list to the target search, which
                    // starts from the first army's sector, with that army's level given for both
                    // level arguments.
                    List<Sector> primary = new ArrayList<>();
                    primary.add(oc.getSector());

                    Sector target = MilitaryMethods.findConquestTarget(world, ai,
                                                                       oc.getArmies().get(0).getSector(),
                                                                       oc.getArmies().get(0).getLevel(),
                                                                       oc.getArmies().get(0).getLevel(),
                                                                       primary);

                    if(target != null){
                        List<Army> armies = oc.getArmies();
                        Location loc = world.getMaps().get(oc.getArmies().get(0).getLevel()).get(target);
                        // A found target is adopted only if it also passes the same strength
                        // comparison used for the attack.
                        viable = AIMethods.comparingArmiesStrengths(world, data, ai, armies, target, loc);
                    }

                    // If no target found. Then raid some nearby location.
                    if (!viable){
                        // The raid search also starts from the first army's position, with an
                        // empty list.
                        Sector raid = MilitaryMethods.findRaidTarget(world, ai,
                                                                     oc.getArmies().get(0).getSector(),
                                                                     oc.getArmies().get(0).getLevel(),
                                                                     oc.getArmies().get(0).getLevel(),
                                                                     new ArrayList<>());
                        // With no raid target the conquest forces merge into the nearest army
                        // reserve and the method returns, so status 4 is not reached in this call.
                        if (raid == null){
                            // No place to raid. Merge army with an army reserve.
                            ObjectiveArmyReserve oar = ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, oc);
                            if (oar != null) objective.add(oar);
                            return;
                        }else{
                            // Check if army contains a suitable raid unit.
                            Army army = oc.getArmies().get(0);
                            // Only companies of type 4, 5 or 7 in the first army are candidates.
                            // The first one picked needs strength 250 or more; after that any
                            // strictly stronger one replaces it. Example: strengths 200, 300, 280,
                            // 400 pick 300, then 400.
                            Company good_raid = null;
                            for(Company c : army.getCompanies()){
                                if(c.getData().companyType == 4 ||
                                   c.getData().companyType == 5 ||
                                   c.getData().companyType == 7){
                                    
                                    if(good_raid == null && c.getStrength() >= 250 ||
                                       good_raid != null && c.getStrength() > good_raid.getStrength()){
                                        good_raid = c;
                                    }
                                }
                            }

                            if(good_raid == null){
                                // No viable raid unit found. Merge with reserve instead.
                                ObjectiveArmyReserve oar = ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, oc);
                                if (oar != null) objective.add(oar);
                                return;
                            }else{
                                // Create an army containing the good raid unit.
                                Army army_ = new Army(ai.getEmpire().getId(), EmpireMethods.getNewArmyId(ai.getEmpire()),
                                                         "Raid army", army.getSector(), army.getLevel(),
                                                         0, "", world.getTurn(), true);
                                // The new army starts with zero move points and is registered with
                                // the empire; it receives the chosen company, which is then
                                // removed from the conquest army, and the conquest objective keeps
                                // its other companies at status 3.
                                List<Company> companies = new ArrayList<>();
                                companies.add(good_raid);
                                army_.setCompanies(companies);
                                ai.getEmpire().getArmies().add(army_);
                                
                                army.getCompanies().remove(good_raid);

                                // Create an objective that takes the new army as raid resource.
                                ObjectiveRaid or = new ObjectiveRaid(7, ai.getNewObjectiveId(), army.getSector(), army.getLevel(), MilitaryMethods.findRaidTarget(world, ai, army.getSector(), army.getLevel(), army.getLevel(), new ArrayList<>()), army.getLevel(), 0, 0, 0, 0, 0);
                                // The raid objective's target comes from a fresh findRaidTarget
                                // call from the first army's position, and its army list holds
                                // only the split-off army.
                                or.getArmies().add(army_);
                                objective.add(or);

                                LogWriter.outputAI(ai.getEmpire(), String.format("A raid army has been split off from the conquest army."));
                                LogWriter.outputAI(ai.getEmpire(), String.format("New ObjectiveRaid created - id: %d. Target sector %s and level %d.", or.getId(), or.getSector(), or.getLevel()));
                                LogWriter.outputAI(ai.getEmpire(), String.format("One company with %d soldiers has been transferred as resource.", good_raid.getStrength()));
                            }
                        }
                    }else{
                        // Adopting the new target drops the status back to 2, so the march toward
                        // it starts on the next call.
                        oc.setSector(target);
                        oc.setStatus(2);
                        LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies: Found new target at sector %s for conquest army. Status decreased to 2.", oc.getSector()));
                    }
                }
            }
        }
        
        // Occupy target tile, leave garrison and find a new conquest target.
        if (oc.getStatus() == 4){
            // Leading army of the objective.
            Army army = oc.getArmies().get(0);

            // The settlement test uses the first army's own position, which matched the target
            // sector when status 4 was reached.
            Location loc_ = world.getMaps().get(army.getLevel()).get(army.getSector());

            // Check if settlement exists.
            if(loc_.hasSettlement()){
                Company c_ = null;

                SettlementAI governor = null;
                // Only a governor of this exact settlement, matched by unique id, that has no
                // garrison yet is taken, so this path garrisons a settlement at most once.
                for(SettlementAI sai : ai.getGovernors()){
                    if(sai.getSettlement().getUniqueId() == loc_.getSettlement().getUniqueId() &&
                       sai.getGarrison() == null){
                        governor = sai;
                        break;
                    }
                }

                // Check if unallocated settlement AI exists.
                if(governor != null){
                    // Estimate the largest non-scout company.
                    for(Company c : army.getCompanies()){
                        // A garrison candidate must have the Footmen ability and lack the Scout
                        // ability; the first such company is taken, then any strictly stronger one
                        // replaces it.
                        if((c_ == null &&
                            !CompanyMethods.hasAbility(c, "Scout") &&
                            CompanyMethods.hasAbility(c, "Footmen")) ||
                           (c_ != null &&
                            c.getStrength()>c_.getStrength() &&
                            !CompanyMethods.hasAbility(c, "Scout") &&
                            CompanyMethods.hasAbility(c, "Footmen"))){
                            c_ = c;
                        }
                    }

                    // If a non-scout company was found. Split off this company as a garrison.
                    if (c_ != null){
                                                
                        // The garrison army copies the leading army's move points and is
                        // registered with the empire before the company is moved into it and it is
                        // attached to the governor.
                        Army a = new Army(ai.getEmpire().getId(), EmpireMethods.getNewArmyId(ai.getEmpire()), "Garrison " + WorldData.patrolName[ai.getEmpire().getRace().race], army.getSector(), army.getLevel(), army.getMovePoints(), "", world.getTurn(), true);
                        a.setCompanies(new ArrayList<>());
                        ai.getEmpire().getArmies().add(a);

                        army.getCompanies().remove(c_);
                        a.getCompanies().add(c_);
                        governor.setGarrison(a);
                        LogWriter.outputAI(ai.getEmpire(), String.format("<br>Army id %d transferred company id %d to army id %d.", army.getId(), c_.getId(), a.getId()));
                        LogWriter.outputAI(ai.getEmpire(), String.format("Army id %d attached to settlement %d", a.getId(), governor.getSettlement().getUniqueId()));

                    }
                }

                // Check if the settlement is threatened.
                if(governor != null) MilitaryMethods.isSettlementThreated(ai, governor.getSettlement(), governor.getGarrison(), world, data);

                // Check if a new conquest target can be found.
                Sector sector = MilitaryMethods.findConquestTarget(world, ai,
                                                                oc.getArmies().get(0).getSector(),
                                                                oc.getArmies().get(0).getLevel(),
                                                                oc.getArmies().get(0).getLevel(),
                                                                new ArrayList<>());

                boolean successful;
                // When no sector is found, successful stays false and the short-circuit && below
                // never passes a null sector to the range calculation.
                if (sector != null){
                    Location loc = world.getMaps().get(oc.getArmies().get(0).getLevel()).get(sector);
                    successful = doWeHaveEnoughStrength(world, data, ai, oc.getArmies(), sector, army.getLevel(), loc);
                }else{
                    successful = false;
                }

                // Example: status 4 minus 2 is 2, so the next call marches toward the new sector.
                // A target more than 10 sectors away is rejected even when strong enough.
                if(successful && MapMethods.calculateRange(army.getSector(), sector) <= 10){
                    oc.setSector(sector);
                    oc.setStatus(oc.getStatus()-2);
                    LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies: Found new target at sector %s for conquest army. Status decreased to %d.", oc.getSector(), oc.getStatus()));
                    LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies consists of %d companies and %d soldiers.", ArmyMethods.getCompanyCount(army), ArmyMethods.getTotalStrength(army)));
                }else{
                    // Strong enough but out of range also lands here, and only that case gets this
                    // extra log line.
                    if(successful) LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies: Possible target found but considered out of range."));

                    // Hand all resources over to a new defend objective for the captured settlement.
                    ObjectiveDefend od = new ObjectiveDefend(6, ai.getNewObjectiveId(), oc.getSector(), oc.getLevel(), 0, world.getTurn()+5, oc.getSector(), oc.getLevel());
                    // The defend objective receives the conquest objective's list objects
                    // themselves, and the conquest objective gets fresh empty lists, so afterwards
                    // each army belongs to just one of them. The defend turn limit is the current
                    // turn plus 5, for example turn 40 gives 45.
                    od.setArmies(oc.getArmies());
                    od.setFleets(oc.getFleets());
                    od.setSettlementAIs(oc.getSettlementAIs());
                    oc.setArmies(new ArrayList<>());
                    oc.setFleets(new ArrayList<>());
                    oc.setSettlementAIs(new ArrayList<>());
                    objective.add(od);
                    oc.setCompleted(true);
                    LogWriter.outputAI(ai.getEmpire(), String.format("New ObjectiveDefend created - id: %d. First turn limit set to %d.", od.getId(), od.getTurnLimit()));
                    LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveDefend take over all resources from ObjectiveConquest."));
                    LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveConquest marked as completed."));
                }
                
            }else{
                // Check if a new conquest target can be found.
                Sector sector = MilitaryMethods.findConquestTarget(world, ai,
                                                                oc.getArmies().get(0).getSector(),
                                                                oc.getArmies().get(0).getLevel(),
                                                                oc.getArmies().get(0).getLevel(),
                                                                new ArrayList<>());
                // The target tile holds no settlement here: the armies retarget under the same
                // strength and range-10 rules, or merge into the nearest army reserve; no garrison
                // or defend objective is created.
                boolean successful = false;
                if (sector != null){
                    Location loc = world.getMaps().get(oc.getArmies().get(0).getLevel()).get(sector);
                    successful = doWeHaveEnoughStrength(world, data, ai, oc.getArmies(), sector, army.getLevel(), loc);
                }
                
                if(successful && MapMethods.calculateRange(army.getSector(), sector) <= 10){
                    oc.setSector(sector);
                    oc.setStatus(oc.getStatus()-2);
                    LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies: Found new target at sector %s for conquest army. Status decreased to %d.", oc.getSector(), oc.getStatus()));
                    LogWriter.outputAI(ai.getEmpire(), String.format("Conquest armies consists of %d companies and %d soldiers.", ArmyMethods.getCompanyCount(army), ArmyMethods.getTotalStrength(army)));
                
                // Merge objective with army reserve closest to the target objective sector.
                }else{
                    ObjectiveArmyReserve oar = ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, oc);
                    if (oar != null) objective.add(oar);
                }
            }
        }
    }

    // Returns true if the objective armies are at least as strong as the foreign armies at the location.
    private static boolean doWeHaveEnoughStrength(World world, Data data, AI ai, List<Army> armies, Sector s_to, int level, Location loc){

        // Strength of zero or less on our side returns false at once, so an empty force never
        // counts as enough, even against an empty tile.
        int their_strength = 0;
        int my_strength = 0;

        // Calculate our army strength.
        my_strength = AIMethods.calculateArmiesStrength(armies, data);
            
        if (my_strength > 0){

            // Calculate their strength.
            if(loc.hasPresentNations()){
                // Every other empire present is summed whatever its diplomatic status, counting
                // only its armies on s_to at the given level. Equal strength counts as enough:
                // ours 1200 against 800 + 400 gives 1200 >= 1200, which is true.
                for(Integer i : loc.getPresentNations()){
                    if(i != ai.getEmpire().getId()){
                        List<Army> armies_ = EmpireMethods.locationArmies(s_to, level, EmpireMethods.getEmpire(world.getEmpires(), i));
                        their_strength += AIMethods.calculateArmiesStrength(armies_, data);
                    }
                }
            }

            boolean successful = my_strength >= their_strength;
            if(successful){
                LogWriter.outputAI(ai.getEmpire(), String.format("Comparing armies - Objective strength: %d, enemy strength: %d. Decision: %s.", my_strength, their_strength, "Objective has the needed resources"));
            }else{
                LogWriter.outputAI(ai.getEmpire(), String.format("Comparing armies - Objective strength: %d, enemy strength: %d. Decision: %s.", my_strength, their_strength, "We need more resources"));
            }
            
            return successful;
        
        }
        return false;
    }
}
