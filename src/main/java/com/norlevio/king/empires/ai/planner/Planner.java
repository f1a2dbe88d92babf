/*
 * Runs one AI planning pass for an empire, which has three phases. First it sorts the AI's
 * governed settlements into free land settlements (major and minor) and free shipyards. Next it
 * scores each alternative by summing personality-weighted priorities of the AI's requests. Finally
 * it repeatedly hands the highest positive alternative, together with the shared free lists, to
 * the matching PlannerMethods case. The loop, the case methods and the score map all share the
 * same entries, so the pass ends only when the cases have driven every score to zero or below.
 */
package com.norlevio.king.empires.ai.planner;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Request;
import com.norlevio.king.empires.ai.objective.ObjectiveMethods;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Planner {
    /**
     * Alternative keys run from 0 to 17 with no gaps; each one is a key of the score map and an
     * index into plannerTypes.
     */
    public static final int buildArmyReserve = 0;
    public static final int buildScout = 1;
    public static final int conquerSettlement = 2;
    public static final int garrison = 3;
    public static final int guardCave = 4;
    public static final int increasePop = 5;
    public static final int newSettlement = 6;
    public static final int raid = 7;
    public static final int repelIncursion = 8;
    public static final int standingArmy = 9;
    public static final int attackNeutral = 10;
    public static final int buildRoad = 11;
    public static final int upgradeArmyReserve = 12;
    public static final int buildPatrolFleet = 13;
    public static final int buildNavalFleet = 14;
    public static final int disbandArmyReserve = 15;
    public static final int blockade = 16;
    public static final int liftBlockade = 17;
    /**
     * At 100 and 30 these two lie outside the 0 to 17 key range, so they are not alternative keys
     * and must never index plannerTypes.
     */
    public static final int militiaStrength = 100;
    public static final int decreaseAlternative = 30;
    
    /**
     * Names used only in the log, indexed by alternative key, so position i must name the constant
     * whose value is i; adding a key means appending its name here at that index.
     */
    public static final String[] plannerTypes = {"BuildArmyReserve", "BuildScout", "ConquerSettlement", "NeedGarrison", "GuardCaveOpening", "IncreasePop",
        "NewSettlement", "Raid", "RepelIncursion", "StandingArmy", "AttackNeutral", "BuildRoad", "UpgradeArmyReserve", "BuildPatrolFleet", "BuildNavalFleet", "DisbandArmyReserve", "Blockade", "LiftBlockade"};
    
    /**
     * Runs the whole planning pass; nothing is returned, and its results are whatever the case
     * methods do to the AI while consuming the free lists and lowering scores.
     */
    public static void planner(World world, Data data, AI ai) {
        Empire empire = ai.getEmpire();
        
        // make a list of free locations that we can use
        LogWriter.outputAI(empire, String.format("<b>Searching for free resources</b>"));
        // Holds every settlement added to freeMajor or freeMinor, so it is their union in governor
        // order.
        List<SettlementAI> freeSettlements = new ArrayList<>();
        List<SettlementAI> freeMajor = new ArrayList<>(); // has military capacity
        List<SettlementAI> freeMinor = new ArrayList<>(); // pop > 2,500
        List<SettlementAI> freeShipyards = new ArrayList<>();
        
        // A governor claimed by a company objective can still be listed as a free shipyard below,
        // because the two checks are independent.
        for (SettlementAI s : ai.getGovernors()) {
            if (!ObjectiveMethods.isSettlementClaimedCompany(ai, s)) {
                // Both branches require an empty company queue, so a settlement with military
                // capacity but a queued company is not free at all, rather than falling through to
                // minor.
                if (s.isMilitaryCapacity() && (s.getSettlement().getCompanyQueue().size() == 0)) {
                    LogWriter.outputAI(ai.getEmpire(), String.format("Free major settlement: %s (id: %d, unique id: %d).", s.getSettlement().getName(), s.getSettlement().getId(), s.getSettlement().getUniqueId()));
                    freeMajor.add(s);
                    freeSettlements.add(s);
                } else if ((s.getSettlement().getCompanyQueue().size() == 0) && SettlementMethods.getTotalPopulation(s.getSettlement()) > 2500) {
                    LogWriter.outputAI(ai.getEmpire(), String.format("Free minor settlement: %s (id: %d, unique id: %d).", s.getSettlement().getName(), s.getSettlement().getId(), s.getSettlement().getUniqueId()));
                    freeMinor.add(s);
                    freeSettlements.add(s);
                }
            }
            // Shipyard freedom uses the squadron claim and squadron queue, not the company ones,
            // so one settlement may appear in both a land list and freeShipyards.
            if (SettlementMethods.getSquadronConstructionValue(s.getSettlement()) > 0 && !ObjectiveMethods.isSettlementClaimedSquadron(ai, s) && (s.getSettlement().getSquadronQueue().size() == 0)) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Free shipyard: %s (id: %d, unique id: %d).", s.getSettlement().getName(), s.getSettlement().getId(), s.getSettlement().getUniqueId()));
                freeShipyards.add(s);                    
            }
        }
        // Only logged; the pass goes on, since the fleet, disband and blockade cases do not depend
        // on these lists.
        if (freeSettlements.size() == 0) {
            LogWriter.outputAI(ai.getEmpire(), String.format("No free settlement resources exists."));
        }
        
        LogWriter.outputAI(ai.getEmpire(), String.format("<b>Creating map of alternatives</b>"));
        // create a map of preference for all of the requests
        Map<Integer, Double> m = new HashMap<>();
        
        // Every key gets a starting 0.0, so the m.get calls below never return null; a key left
        // out would throw a NullPointerException on unboxing the first time a matching request
        // arrived.
        m.put(blockade, 0.0);          
        
        m.put(buildArmyReserve, 0.0);        
        m.put(buildNavalFleet, 0.0);        
        m.put(buildPatrolFleet, 0.0);
        
        m.put(buildScout, 0.0);
        m.put(conquerSettlement, 0.0);
        m.put(disbandArmyReserve, 0.0);
        m.put(garrison, 0.0);        
        m.put(guardCave, 0.0);
        m.put(increasePop, 0.0);
        m.put(liftBlockade, 0.0);
        m.put(newSettlement, 0.0);
        m.put(raid, 0.0);
        m.put(repelIncursion, 0.0);    
        m.put(standingArmy, 0.0);
        m.put(attackNeutral, 0.0);
        m.put(buildRoad, 0.0);
        m.put(upgradeArmyReserve, 0.0);

        // map requests to alternatives and calculate values
        for (Request r : ai.getRequests()) {
            // Request codes do not equal the alternative keys: for example request 0 feeds
            // buildScout (1) and request 1 feeds garrison (3). Each matching request adds weight
            // times priority, so two raid requests (code 10) with priorities 3 and 2 and a raid
            // weight of 1.5 give raid 1.5*3 + 1.5*2 = 7.5. Any request code not listed here adds
            // nothing.
            if (r.getRequest() == 0) {
                m.put(buildScout, m.get(buildScout) + ai.getPersonality().getValueRequestValues(buildScout) * r.getPriority());            
            } else if (r.getRequest() == 1) {
                m.put(garrison, m.get(garrison) + ai.getPersonality().getValueRequestValues(garrison) * r.getPriority());
            } else if (r.getRequest() == 9) {
                m.put(guardCave, m.get(guardCave) + ai.getPersonality().getValueRequestValues(guardCave) * r.getPriority());              
            } else if (r.getRequest() == 3) {
                m.put(increasePop, m.get(increasePop) + ai.getPersonality().getValueRequestValues(increasePop) * r.getPriority()); 
            } else if (r.getRequest() == 5) {
                m.put(newSettlement, m.get(newSettlement) + ai.getPersonality().getValueRequestValues(newSettlement) * r.getPriority());               
            } else if (r.getRequest() == 10) {
                m.put(raid, m.get(raid) + ai.getPersonality().getValueRequestValues(raid) * r.getPriority());            
            } else if (r.getRequest() == 8) {
                m.put(repelIncursion, m.get(repelIncursion) + ai.getPersonality().getValueRequestValues(repelIncursion) * r.getPriority());   
            } else if (r.getRequest() == 6) {
                m.put(standingArmy, m.get(standingArmy) + ai.getPersonality().getValueRequestValues(standingArmy) * r.getPriority());                
            } else if (r.getRequest() == 7) {
                m.put(conquerSettlement, m.get(conquerSettlement) + ai.getPersonality().getValueRequestValues(conquerSettlement) * r.getPriority());
            } else if (r.getRequest() == 11) {
                m.put(buildArmyReserve, m.get(buildArmyReserve) + ai.getPersonality().getValueRequestValues(buildArmyReserve) * r.getPriority());
            } else if (r.getRequest() == 12) {
                m.put(attackNeutral, m.get(attackNeutral) + ai.getPersonality().getValueRequestValues(attackNeutral) * r.getPriority());    
            } else if (r.getRequest() == 4) {
                m.put(buildRoad, m.get(buildRoad) + ai.getPersonality().getValueRequestValues(buildRoad) * r.getPriority());
            } else if (r.getRequest() == 13) {
                m.put(upgradeArmyReserve, m.get(upgradeArmyReserve) + ai.getPersonality().getValueRequestValues(upgradeArmyReserve) * r.getPriority());
            } else if (r.getRequest() == 14) {
                // From here on, the fleet, disband and blockade alternatives look up the
                // personality weight of a land alternative. Patrol fleet uses the scout weight,
                // naval fleet the standing army weight, disband the upgrade reserve weight,
                // blockade the conquer weight, and lift blockade the repel incursion weight.
                m.put(buildPatrolFleet, m.get(buildPatrolFleet) + ai.getPersonality().getValueRequestValues(buildScout) * r.getPriority());
            } else if (r.getRequest() == 15) {
                m.put(buildNavalFleet, m.get(buildNavalFleet) + ai.getPersonality().getValueRequestValues(standingArmy) * r.getPriority());
            } else if (r.getRequest() == 16) {
                m.put(disbandArmyReserve, m.get(disbandArmyReserve) + ai.getPersonality().getValueRequestValues(upgradeArmyReserve) * r.getPriority());                        
            } else if (r.getRequest() == 17) {
                m.put(blockade, m.get(blockade) + ai.getPersonality().getValueRequestValues(conquerSettlement) * r.getPriority());     
            } else if (r.getRequest() == 18) {
                m.put(liftBlockade, m.get(liftBlockade) + ai.getPersonality().getValueRequestValues(repelIncursion) * r.getPriority());
            }
        }
        
        // The order of these log lines follows HashMap iteration, not key order.
        for (Map.Entry<Integer, Double> entry : m.entrySet()) {
            LogWriter.outputAI(ai.getEmpire(), String.format("Alternative: %s, value: %.2f", plannerTypes[entry.getKey()], entry.getValue()));           
        }
        
        LogWriter.outputAI(ai.getEmpire(), String.format("<b>Processing alternatives</b>"));        
        // run through the alternatives until none with a positive value is left
        boolean active = true;
        // The loop has no counter and stops only when the search finds no positive score. Each
        // case method must therefore lower the value of the entry it is given, which writes
        // through to m; otherwise the same alternative wins again on every pass.
        while (active) {

            // find the alternative with the highest value
            Map.Entry<Integer, Double> maxEntry = null;
            for (Map.Entry<Integer, Double> entry : m.entrySet()) {
                // Only scores strictly above 0.0 can win, so untouched alternatives and any driven
                // negative are never picked. On a tie the entry met first in the map's iteration
                // order stays, because a later one must be strictly greater.
                if ((entry.getValue() > 0.0 && maxEntry == null) || (entry.getValue() > 0.0 && entry.getValue() > maxEntry.getValue())) {
                    maxEntry = entry;
                }
            }
            
            if (maxEntry == null) {
                LogWriter.outputAI(ai.getEmpire(), String.format("No alternatives left. Planner has been ended."));
                active = false;
            } else if (maxEntry.getKey() == buildArmyReserve) {
                // Each case gets the live maxEntry along with the same list objects on every pass,
                // so anything a case removes from or adds to a free list is seen by every later
                // case in this run.
                PlannerMethods.case_buildArmyReserve(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);
            } else if (maxEntry.getKey() == buildScout) {
                PlannerMethods.case_buildScout(maxEntry, ai, freeSettlements, freeMajor, freeMinor);            
            } else if (maxEntry.getKey() == conquerSettlement) {
                PlannerMethods.case_conquerSettlement(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);
            } else if (maxEntry.getKey() == garrison) {
                PlannerMethods.case_garrison(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);
            } else if (maxEntry.getKey() == guardCave) {           
                PlannerMethods.case_guardCave(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);              
            } else if (maxEntry.getKey() == increasePop) {            
                PlannerMethods.case_increasePop(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);            
            } else if (maxEntry.getKey() == raid) {
                PlannerMethods.case_raid(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);
            } else if (maxEntry.getKey() == newSettlement) {
                PlannerMethods.case_newSettlement(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);                   
            } else if (maxEntry.getKey() == repelIncursion) {                
                PlannerMethods.case_repelIncursion(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);
            } else if (maxEntry.getKey() == standingArmy) {
                PlannerMethods.case_standingArmy(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);                
            } else if (maxEntry.getKey() == attackNeutral) {
                PlannerMethods.case_attackNeutral(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);
            } else if (maxEntry.getKey() == buildRoad) {
                PlannerMethods.case_buildRoad(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor); 
            } else if (maxEntry.getKey() == upgradeArmyReserve) {
                PlannerMethods.case_upgradeArmyReserve(maxEntry, world, data, ai, freeSettlements, freeMajor, freeMinor);     
            } else if (maxEntry.getKey() == buildPatrolFleet) {
                // The two fleet cases receive only the free shipyards, while disband and blockade
                // receive no free list at all; lift blockade is the only non-fleet case given
                // shipyards.
                PlannerMethods.case_buildPatrolFleet(maxEntry, world, ai, freeShipyards);
            } else if (maxEntry.getKey() == buildNavalFleet) {
                PlannerMethods.case_buildNavalFleet(maxEntry, world, ai, freeShipyards);
            } else if (maxEntry.getKey() == disbandArmyReserve) {
                // A case that finds nothing to do still has to lower its score, or the loop will
                // keep choosing it.
                PlannerMethods.case_disbandArmyReserve(maxEntry, world, data, ai);
            } else if (maxEntry.getKey() == blockade) {
                PlannerMethods.case_blockade(maxEntry, world, data, ai);
            } else if (maxEntry.getKey() == liftBlockade) {
                PlannerMethods.case_liftBlockade(maxEntry, world, data, ai, freeShipyards);
            }

        }
    }
}
