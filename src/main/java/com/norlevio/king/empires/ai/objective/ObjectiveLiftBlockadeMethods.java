/*
 * Runs one blockade-lifting objective for one AI turn. It looks for the largest hostile fleet
 * within two sectors of the protected settlement. When none is found and the return timer has run
 * out, it hands all of the objective's fleets to the empire's ObjectiveFleetNaval and completes.
 * Otherwise, status 1 gathers the fleets at the staging sector, merges them into the largest one
 * there and orders warships until their count reaches the enemy ships at setup plus five. Status 2
 * chases the blockade or, with no enemy found, counts the timer down while the fleets return.
 * Status, timer and enemy count persist on the objective between turns.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveLiftBlockadeMethods
{
    /**
     * Scans the 5×5 square centred on the settlement, on the settlement's level, skipping sectors
     * with no location and locations whose data id is neither 10 nor 11. For each present nation
     * that isFriend rejects, it searches that empire's fleets for ones on that sector and level.
     * It keeps the fleet with the most squadrons; the strict comparison keeps the first found on a
     * tie. Returns null if none match.
     */
    private static Fleet getEnemyBlockadeFleet(World world, Empire empire, Settlement settlement)
    {
        Fleet selected = null;
        for (int x = settlement.getSector().getX() - 2; x <= settlement.getSector().getX() + 2; x++)
        {
            for (int y = settlement.getSector().getY() - 2; y <= settlement.getSector().getY() + 2; y++)
            {
                Location location = world.getMaps().get(settlement.getLevel()).get(new Sector(x,y));
                if (location != null && (location.getData().id == 10 || location.getData().id == 11))
                {
                    for (int presentNation : location.getPresentNations())
                    {
                        if (!EmpireMethods.isFriend(empire, presentNation))
                        {
                            Empire enemy = EmpireMethods.getEmpire(world.getEmpires(), presentNation);
                            for (Fleet f : enemy.getFleets())
                            {
                                if (f.getSector().equals(new Sector(x, y)) && f.getLevel() == settlement.getLevel() && (selected == null || selected.getSquadrons().size() < f.getSquadrons().size()))
                                    selected = f;
                            }
                        }
                    }
                }
            }
        }

        return selected;
    }

    public static void process(World world, Data data, AI ai, ObjectiveLiftBlockade objective)
    {
        LogWriter.outputAI(ai.getEmpire(), String.format("<b>Process ObjectiveLiftBlockade (%d)</b>", objective.getId()));

        // The target sector is looked up on the staging level, so the settlement scanned below is
        // taken from that level.
        Location location = world.getMaps().get(objective.getStagingLevel()).get(objective.getTarget());

        Fleet enemy = getEnemyBlockadeFleet(world, ai.getEmpire(), location.getSettlement());
        // Completion needs both no enemy and a timer at or below zero. The timer starts at -1, so
        // an objective with no enemy in range completes immediately. After status 2 sets the timer
        // to 5, enemy-free turns only count it down 5, 4, 3, 2, 1 to 0, and the sixth such turn
        // completes the objective.
        if (enemy == null && objective.getTimer() <= 0)
        {
            //Transfer fleets to ObjectiveFleetNaval
            ObjectiveFleetNaval objective2 = ObjectiveMethods.getObjectiveFleetNaval(ai);
            objective2.getFleets().addAll(objective.getFleets());
            LogWriter.outputAI(ai.getEmpire(), String.format("All fleets has been transferred to ObjectiveFleetNaval with id %d.", objective2.getId()));
            objective.getFleets().clear();
            objective.getSettlementAIs().clear();
            objective.setCompleted(true);
            LogWriter.outputAI(ai.getEmpire(), String.format("No enemy blockade fleet found. Objective %d marked as completed.", objective.getId()));
            return;
        }

        if (objective.getStatus() == 1)
        {
            // Move stays true only if every fleet already sits on the staging sector and level;
            // each straggler gets an aggressive move there. The ship count excludes transports and
            // includes stragglers as well as gathered fleets.
            boolean move = true;
            int shipsInFleet = 0;
            Fleet main = null;
            for (Fleet f : objective.getFleets())
            {
                shipsInFleet = shipsInFleet + FleetMethods.getTotalShips(f) - FleetMethods.getTotalTransports(f);
                if (!f.getSector().equals(objective.getStagingSector()) || f.getLevel() != objective.getStagingLevel())
                {
                    move = false; //Wait for all fleets to gather

                    Task task = new Task(0, null, f, null);
                    task.setTargetSector(objective.getStagingSector());
                    task.setTargetLevel(objective.getStagingLevel());
                    task.setAggressive(true);
                    ai.getTasks().add(task);

                    LogWriter.outputAI(ai.getEmpire(), String.format("Naval fleet: %d (strength: %d). Ordered to move toward staging sector: %s.", f.getId(), AIMethods.calculateFleetStrength(f), objective.getStagingSector()));
                }
                else if (main == null || main.getSquadrons().size() < f.getSquadrons().size())
                    main = f;
            }

            List<Fleet> remove = new ArrayList<>();
            if (main != null)
            {
                // Squadrons are taken one at a time from the front of each other fleet sharing
                // main's sector, until that fleet is empty or main holds 20. Example: main has 15
                // and another fleet 8, so main ends with 20 and the other keeps 3 and is not
                // removed.
                for (Fleet f : objective.getFleets()) //Move all squadrons to main fleet
                {
                    if (!f.equals(main) && f.getSector().equals(main.getSector()))
                    {
                        while (f.getSquadrons().size() > 0 && main.getSquadrons().size() < 20)
                        {
                            Squadron sq = f.getSquadrons().get(0);
                            main.getSquadrons().add(sq);
                            f.getSquadrons().remove(sq);

                            LogWriter.outputAI(ai.getEmpire(), String.format("Squadron %s (%d) transferred from fleet %d to main fleet %d.", sq.getData().type, sq.getId(), f.getId(), main.getId()));
                        }

                        if (f.getSquadrons().size() == 0)
                            remove.add(f);
                    }
                }
            }

            // Empty fleets are collected during the loop and removed afterwards, since removing
            // from the objective's fleet list while iterating it would break the iteration. The
            // logged squadron count is always zero here.
            for (Fleet f : remove) //Remove empty fleets
            {
                ai.getEmpire().getFleets().remove(f);
                objective.getFleets().remove(f);
                LogWriter.outputAI(ai.getEmpire(), String.format("Empty fleet id %d with %d squadrons is removed from empire and objective.", f.getId(), f.getSquadrons().size()));
            }

            // The threshold is the enemy ships at setup plus five. Example: 8 enemy ships and 10
            // of ours is below 13. Each listed settlement with a squadron construction value above
            // zero and an empty squadron queue then gets a warship task (127, type 1). With 13
            // ships the list is cleared below instead.
            if (shipsInFleet < objective.getEnemyShips() + 5 && objective.getSettlementAIs().size() > 0) //Construct warships
            {
                for (SettlementAI sAI : objective.getSettlementAIs())
                {
                    if (SettlementMethods.getSquadronConstructionValue(sAI.getSettlement()) > 0 && sAI.getSettlement().getSquadronQueue().size() == 0)
                    {
                        Task task = new Task(127, objective.getId(), null, null, sAI);
                        task.setSquadrontype(1); //Warship
                        ai.getTasks().add(task);
                        LogWriter.outputAI(ai.getEmpire(), String.format("Settlement (id: %d, unique id: %d) is ordered to construct a warship.", sAI.getSettlement().getId(), sAI.getSettlement().getUniqueId()));
                    }
                }
            }

            if (shipsInFleet >= objective.getEnemyShips() + 5 && objective.getSettlementAIs().size() > 0) //Enough warships, clear settlement list
            {
                objective.setSettlementAIs(new ArrayList<>());
                LogWriter.outputAI(ai.getEmpire(), String.format("Objective has enough warships. List of settlement resources cleared."));
            }
            else if (shipsInFleet < objective.getEnemyShips() + 5 && objective.getSettlementAIs().size() == 0) //Not enough warships and no shipyards to build more, complete objective and transfer fleet to ObjectiveFleetNaval
            {
                //Transfer fleets to ObjectiveFleetNaval
                ObjectiveFleetNaval objective2 = ObjectiveMethods.getObjectiveFleetNaval(ai);
                objective2.getFleets().addAll(objective.getFleets());
                LogWriter.outputAI(ai.getEmpire(), String.format("All fleets has been transferred to ObjectiveFleetNaval with id %d.", objective2.getId()));
                objective.getFleets().clear();
                objective.getSettlementAIs().clear();
                objective.setCompleted(true);
                LogWriter.outputAI(ai.getEmpire(), String.format("Not enough warships and no shipyards to build more. Objective %d marked as completed.", objective.getId()));
                move = false;
            }

            // The status advances only when every fleet is gathered and the settlement list is
            // empty. This includes the turn the list was just cleared for having enough ships.
            // Because the status is raised here, the status-2 block below runs in the same call.
            if (move && objective.getSettlementAIs().size() == 0) //Set to hold and protect
            {
                objective.setStatus(objective.getStatus() + 1);
                LogWriter.outputAI(ai.getEmpire(), String.format("<br>Objective status changed to: %d.", objective.getStatus()));
            }
        }

        if (objective.getStatus() == 2)
        {
            // While the timer is -1, it is set to 5 the first turn any fleet comes within range 3
            // of the target, and stays -1 otherwise.
            if (objective.getTimer() == -1) //Set timer if in range of settlement
            {
                for (Fleet f : objective.getFleets())
                {
                    if (MapMethods.calculateRange(f.getSector(), objective.getTarget()) <= 3)
                        objective.setTimer(5);
                }
            }

            // Any enemy in the scan area resets the timer to 5 each turn and sends every fleet
            // aggressively toward that enemy's sector and level.
            if (enemy != null)
            {
                objective.setTimer(5); //Reset timer
                LogWriter.outputAI(ai.getEmpire(), String.format("Timer reset to %d turns.", objective.getTimer()));

                for (Fleet f : objective.getFleets()) //Chase enemy fleet
                {
                    Task task = new Task(0, null, f, null);
                    task.setTargetSector(enemy.getSector());
                    task.setTargetLevel(enemy.getLevel());
                    task.setAggressive(true);
                    ai.getTasks().add(task);

                    LogWriter.outputAI(ai.getEmpire(), String.format("Lift blockade fleet: %d (strength: %d). Ordered to move toward enemy fleet at sector: %s.", f.getId(), AIMethods.calculateFleetStrength(f), enemy.getSector()));
                }
            }
            else //Return to defend settlement
            {
                // With no enemy found, the timer loses one each turn. Fleets not on the target
                // sector are sent back there on their own current level; the check at the top ends
                // the objective once the timer reaches zero.
                objective.setTimer( objective.getTimer() - 1 );
                LogWriter.outputAI(ai.getEmpire(), String.format("Timer decreased to %d turns.", objective.getTimer()));

                for (Fleet f : objective.getFleets()) //Return to protect settlement
                {
                    if (!f.getSector().equals(objective.getTarget()))
                    {
                        Task task = new Task(0, null, f, null);
                        task.setTargetSector(objective.getTarget());
                        task.setTargetLevel(f.getLevel());
                        task.setAggressive(true);
                        ai.getTasks().add(task);

                        LogWriter.outputAI(ai.getEmpire(), String.format("Lift blockade fleet: %d (strength: %d). Ordered to move toward protected settlement at sector: %s.", f.getId(), AIMethods.calculateFleetStrength(f), objective.getTarget()));
                    }
                    else
                        LogWriter.outputAI(ai.getEmpire(), String.format("Lift blockade fleet: %d (strength: %d). Fleet remain in protected settlement at sector: %s.", f.getId(), AIMethods.calculateFleetStrength(f), objective.getTarget()));
                }
            }
        }
    }
}
