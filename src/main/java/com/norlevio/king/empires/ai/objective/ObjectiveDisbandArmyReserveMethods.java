/*
 * Runs one turn of a disband-reserve objective. Each army already at the objective's staging
 * sector and level is disbanded and dropped from the objective, and each other army that has
 * companies gets an aggressive move task toward that spot. Once the objective holds no armies, it
 * is marked completed.
 */
package com.norlevio.king.empires.ai.objective;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Task;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.military.Army;

import java.util.ArrayList;
import java.util.List;

public class ObjectiveDisbandArmyReserveMethods {

    public static void process(World world, Data data, AI ai, ObjectiveDisbandArmyReserve objective) {
        LogWriter.outputAI(ai.getEmpire(), String.format("<b>Process ObjectiveDisbandArmyReserve (%d)</b>", objective.getId()));

        // Disbanded armies are collected here and removed only after the loop, because removing
        // from getArmies while iterating over it would break the iteration.
        List<Army> removeArmies = new ArrayList<Army>();

        for (Army army : objective.getArmies()) {

            // && binds tighter than ||, so this reads (at staging) or (no companies); an empty
            // army away from staging matches but fails the inner check, so it is neither disbanded
            // nor sent moving and stays in the list.
            if (army.getSector().equals(objective.getStagingSector()) && army.getLevel() == objective.getStagingLevel() || army.getCompanies().isEmpty()) {

                if (army.getSector().equals(objective.getStagingSector()) && army.getLevel() == objective.getStagingLevel()) {
                    LogWriter.outputAI(ai.getEmpire(), String.format("Disbanding Army:"));
                    BuildOrders.disband(world, ai.getEmpire(), army, null);
                    removeArmies.add(army);
                }
            } else {
                // Order army to move to staging sector
                Task task = new Task(0, objective.getId(), army, null, null);
                task.setTargetSector(objective.getStagingSector());
                task.setTargetLevel(objective.getStagingLevel());
                task.setAggressive(true);
                ai.getTasks().add(task);

                LogWriter.outputAI(ai.getEmpire(), String.format("Disband army (%d) with %d companies ordered to move toward staging sector %s level %d.", army.getId(), army.getCompanies().size(), objective.getStagingSector(), objective.getStagingLevel()));
            }
        }

        // Remove armies disbanded
        for (Army army : removeArmies) {
            objective.getArmies().remove(army);
        }

        // Every army must be gone: with two armies, one disbanded this turn and one still
        // travelling, one stays in the list and the objective remains open.
        if (objective.getArmies().size() == 0) {
            objective.setCompleted(true);
            LogWriter.outputAI(ai.getEmpire(), String.format("Objective marked as completed.", objective.getId()));
        }
    }
}
