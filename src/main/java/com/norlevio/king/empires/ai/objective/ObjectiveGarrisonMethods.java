/*
 * Runs one garrison objective for one AI turn. It first counts the soldiers already held by the
 * objective's armies. While that count is short of the target and settlements are listed, it
 * orders those settlements to queue garrison companies. Once enough soldiers are claimed, or no
 * settlements remain, it turns each army into tasks that station it, walk it to the target sector
 * or send it through a portal to another level. The only outputs are Task objects added to the
 * AI's task list and log lines. The chosen portal is stored on the objective, so later turns reuse
 * it until it is cleared.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.ai.advisors.FinancialMethods;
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
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;

/**
 * Static helpers only. All state they read or change sits on the ObjectiveGarrison, AI and World
 * passed in.
 */
public class ObjectiveGarrisonMethods
{
    /**
     * Adds up the strength of every company whose data has both offensive and defensive above
     * zero; any other company adds nothing. Example: companies of strength 100 (offensive 2,
     * defensive 3) and 50 (offensive 0, defensive 4) give 100. An objective with no armies gives
     * 0.
     */
    public static int claimedSoldiers(ObjectiveGarrison objective)
    {
        int claimedSoldiers = 0;
        for (Army a : objective.getArmies())
        {
            for (Company c : a.getCompanies())
            {
                if (c.getData().offensive > 0 && c.getData().defensive > 0)
                    claimedSoldiers += c.getStrength();
            }
        }

        return claimedSoldiers;
    }

    public static void process(World world, Data data, AI ai, ObjectiveGarrison objective)
    {
        LogWriter.outputAI(ai.getEmpire(), String.format("<b>Process ObjectiveGarrison (%d)</b>", objective.getId()));

        // This runs before the settlement list is read below, so the phase choice uses the list as
        // this check leaves it.
        ObjectiveMethods.checkIfSettlementsAreControlledByAI(ai, objective);

        // The count is taken once and is not updated during the recruitment loop, so orders queued
        // this turn do not raise it until the companies exist in the armies.
        int claimedSoldiers = claimedSoldiers(objective);
        // The phase depends on the settlement list and the claimed count. No settlements and no
        // soldiers completes the objective. Settlements listed with too few soldiers means
        // recruiting. Anything else moves the armies. Example: with a target of 300, one
        // settlement and 200 claimed, it recruits; at 300 claimed it moves.
        if (objective.getSettlementAIs().size() == 0 && claimedSoldiers == 0)
        {
            objective.setCompleted(true);
            LogWriter.outputAI(ai.getEmpire(), String.format("Objective marked as completed.", objective.getId()));
        }
        else if (objective.getSettlementAIs().size() != 0 && claimedSoldiers < objective.getSoldiers()) //Order settlements to produce soldiers
        {
            for (SettlementAI sAI : objective.getSettlementAIs())
            {
                // Only a settlement with an empty company queue gets an order, so each settlement
                // has at most one company pending. Because the claimed count is fixed for the
                // loop, every idle settlement is ordered this turn while the target is unmet.
                if (sAI.getSettlement().getCompanyQueue().size() == 0 && claimedSoldiers < objective.getSoldiers())
                {
                    // The type 6 company needs all of these: the empire is of race Ende, the
                    // military advisor has an unliving id other than -1, the settlement holds at
                    // least 2000 of the empire's race, and type 6 is affordable. If any test
                    // fails, it falls back to the type 7 company when that is affordable;
                    // otherwise it only logs.
                    if (ai.getEmpire().getRace().race == WorldData.RACE_ENDE && ai.getMilitaryAdvisor().getUnlivingId() > -1
                    && SettlementMethods.getRacePopulation(sAI.getSettlement(), ai.getEmpire().getRace().race) >= 2000
                    && FinancialMethods.affordNewCompany(ai, data, 6)) //Ende race
                    {
                        // Task 124 carries the settlement AI and no army. The company type set
                        // next decides what the settlement builds.
                        Task task = new Task(124, objective.getId(), null, null, sAI);
                        task.setCompanytype(6);
                        ai.getTasks().add(task);
                        LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct an Ende unliving company.", sAI.getSettlement().getId(), sAI.getSettlement().getUniqueId()));
                    }
                    else if (FinancialMethods.affordNewCompany(ai, data, 7))
                    {
                        Task task = new Task(124, objective.getId(), null, null, sAI);
                        task.setCompanytype(7); //Melee garrison company
                        ai.getTasks().add(task);
                        LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct a melee garrison company.", sAI.getSettlement().getId(), sAI.getSettlement().getUniqueId()));
                    }
                    else
                        LogWriter.outputAI(ai.getEmpire(), String.format("Empire wealth and balance does not allow construction of more garrison armies."));
                }
                else
                    LogWriter.outputAI(ai.getEmpire(), String.format("Objective waits for company production to be completed.", objective.getId()));
            }
        }
        else //Move armies to their destinations
        {
            // Emptying the list means the recruitment branch, which needs a non-empty list, is
            // never entered again. From now on the objective can only complete once the claimed
            // soldiers reach zero.
            objective.setSettlementAIs(new ArrayList<>()); //Clear list of settlements from recruiting

            for (Army a : objective.getArmies()) //Army tasks
            {
                // An army already on the target sector and level is told to become the garrison.
                // An army on the same level but elsewhere gets a non-aggressive move. An army on
                // another level must go through a portal.
                if (a.getSector().equals(objective.getSector()) && a.getLevel() == objective.getLevel())
                {
                    Task task = new Task(3, objective.getId(), a, null, null); //Become garrison
                    ai.getTasks().add(task);
                    LogWriter.outputAI(ai.getEmpire(), String.format("Garrison army (%d) ordered to become garrison at sector %s level %d.", a.getId(), objective.getSector(), objective.getLevel()));
                }
                else if (a.getLevel() == objective.getLevel())
                {
                    Task task = new Task(0, objective.getId(), a, null, null);
                    task.setTargetSector(objective.getSector());
                    task.setTargetLevel(objective.getLevel());
                    task.setAggressive(false);
                    ai.getTasks().add(task);
                    LogWriter.outputAI(ai.getEmpire(), String.format("Garrison army (%d) ordered to move toward sector %s level %d.", a.getId(), objective.getSector(), objective.getLevel()));
                }
                else if (a.getLevel() != objective.getLevel())
                {
                    // The portal search runs only while no portal is stored. A portal found once
                    // serves every army of this objective on later turns.
                    if (objective.getPortalSector() == null) //Find a portal on the army's landmass leading to the settlement's landmass
                    {
                        // Takes the first scouted landmass that the army's own position lies on.
                        // Only that landmass's portals are candidates.
                        Landmass l = null;
                        for (Landmass ld : ai.getScout().getLandmasses())
                        {
                            if (ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, a.getSector(), a.getLevel(), ld.getSector(), ld.getLevel()))
                            {
                                l = ld;
                                break;
                            }
                        }

                        Portal selectedPortal = null;
                        for (Portal p : l.getPortals())
                        {
                            // A portal is rejected if any nation other than the AI's own, present
                            // at the portal location, belongs to an empire with which isNAP
                            // reports a pact.
                            boolean allowSafe = true;
                            Location location = world.getMaps().get(p.getPortalLevel()).get(p.getPortalSector());
                            if (location.hasPresentNations())
                            {
                                allowSafe = true;

                                for (int id : location.getPresentNations())
                                    if (id != ai.getEmpire().getId() && EmpireMethods.isNAP(world, ai.getEmpire(), id))
                                        allowSafe = false; //Do not use portals where nations of NAP empires are present
                            }

                            // A candidate must lie on the staging level and exit onto the
                            // objective's landmass. A test army placed at the staging sector must
                            // also get a non-empty path from the staging sector to the portal. The
                            // first candidate that passes is taken outright.
                            if (allowSafe && selectedPortal == null && p.getPortalLevel() == objective.getStagingLevel() && ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, p.getExitSector(), p.getExitLevel(), objective.getSector(), objective.getLevel())) //Select first portal
                            {
                                Army army = PathfinderArmy.testArmy(world, data.getCompanyData(), objective.getStagingSector(), objective.getStagingLevel());
                                String g = PathfinderArmy.findPathSequence(world, ai.getEmpire(), army, false, true, objective.getStagingSector(), p.getPortalSector(), world.getMaps().get(objective.getStagingLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(objective.getStagingLevel()));
                                if (g != null && !g.isEmpty())
                                    selectedPortal = p;
                            }
                            else if (allowSafe && selectedPortal != null && p.getPortalLevel() == objective.getStagingLevel() && ScoutAIMethods.isSectorsOnSameLandmass(world, data, ai, p.getExitSector(), p.getExitLevel(), objective.getSector(), objective.getLevel())) //Select portal nearest to staging sector
                            {
                                Army army = PathfinderArmy.testArmy(world, data.getCompanyData(), objective.getStagingSector(), objective.getStagingLevel());
                                String g = PathfinderArmy.findPathSequence(world, ai.getEmpire(), army, false, true, objective.getStagingSector(), p.getPortalSector(), world.getMaps().get(objective.getStagingLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(objective.getStagingLevel()));
                                if (g != null && !g.isEmpty())
                                {
                                    // A later candidate replaces the current one only if
                                    // calculateRange puts it strictly closer to the staging
                                    // sector, so a tie keeps the earlier one. Example: ranges 4
                                    // then 3 pick the second; 3 then 3 keep the first.
                                    if (MapMethods.calculateRange(objective.getStagingSector(), p.getPortalSector()) < MapMethods.calculateRange(objective.getStagingSector(), selectedPortal.getPortalSector()))
                                        selectedPortal = p;
                                }
                            }
                        }

                        // If no candidate passes, the portal stays null. The army then falls to
                        // the final branch and logs, and the search runs again next turn.
                        if (selectedPortal != null)
                        {
                            objective.setPortalSector(selectedPortal.getPortalSector());
                            objective.setPortalLevel(selectedPortal.getPortalLevel());
                        }
                    }

                    // Unlike the non-aggressive move on the same level, the march to the portal is
                    // aggressive. An army with no move points or no companies gets no task.
                    if (objective.getPortalSector() != null && !a.getSector().equals(objective.getPortalSector())) //Move closer to portal
                    {
                        if (a.getMovePoints() > 0 && !a.getCompanies().isEmpty())
                        {
                            Task task = new Task(0, objective.getId(), a, null, null);
                            task.setTargetSector(objective.getPortalSector());
                            task.setTargetLevel(objective.getPortalLevel());
                            task.setAggressive(true);
                            ai.getTasks().add(task);
                            LogWriter.outputAI(ai.getEmpire(), String.format("Garrison army (%d, sector %s, level %d) ordered to move toward portal sector %s level %d.", a.getId(), a.getSector(), a.getLevel(), objective.getPortalSector(), objective.getPortalLevel()));

                            //Check if portal entrance is controlled by an empire with a NAP
                            Location location = world.getMaps().get(objective.getPortalLevel()).get(objective.getPortalSector());
                            // After the move is ordered, a nation of a pact empire standing on the
                            // portal entrance clears the stored portal (level -1). Next turn's
                            // search then rejects this portal through the same presence filter.
                            // The move task already queued this turn remains.
                            if (location.hasPresentNations())
                            {
                                for (int id : location.getPresentNations())
                                {
                                    if (id != ai.getEmpire().getId() && EmpireMethods.isNAP(world, ai.getEmpire(), id))
                                    {
                                        objective.setPortalSector(null);
                                        objective.setPortalLevel(-1);
                                        LogWriter.outputAI(ai.getEmpire(), String.format("Portal entrance controlled by a NAP empire. Portal data cleared."));
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else if (objective.getPortalSector() != null && a.getLevel() != objective.getLevel() && a.getSector().equals(objective.getPortalSector())) //Move into portal
                    {
                        // An army on the portal sector is given task 2 to enter the cave, but only
                        // if it has move points and companies; otherwise nothing is queued or
                        // logged for it this turn.
                        if (a.getMovePoints() > 0 && !a.getCompanies().isEmpty())
                        {
                            Task task = new Task(2, objective.getId(), a, null, null); //Enter cave
                            ai.getTasks().add(task);
                            LogWriter.outputAI(ai.getEmpire(), String.format("Garrison army (%d) ordered to enter cave opening at sector %s level %d.", a.getId(), objective.getPortalSector(), objective.getPortalLevel()));
                        }
                    }
                    else
                    {
                        // Reached only when no portal is stored, since the two branches above
                        // cover both positions an army can have relative to a stored portal.
                        LogWriter.outputAI(ai.getEmpire(), String.format("Garrison army (%d) can't find a portal to move to.", a.getId()));
                    }
                }
            }
        }
    }
}
