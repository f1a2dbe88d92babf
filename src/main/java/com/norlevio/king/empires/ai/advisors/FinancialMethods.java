/*
 * Works out an AI empire's finances each turn and acts on them. update copies the turn report's
 * figures into the Financial advisor. It sums wages by category and logs them. When balance or
 * treasury is negative it calls downsizeMilitary and queues technology requests. The three afford
 * methods read the gold and turn-start gold that update stored, so their answers depend on update
 * having run first. downsizeMilitary cuts spending in a fixed order, tracking a local estimate of
 * the balance that rises by each removed cost.
 */
package com.norlevio.king.empires.ai.advisors;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Request;
import com.norlevio.king.empires.ai.objective.Objective;
import com.norlevio.king.empires.ai.objective.ObjectiveArmyReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveBuildReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveConquest;
import com.norlevio.king.empires.ai.objective.ObjectiveDefend;
import com.norlevio.king.empires.ai.objective.ObjectiveDisbandArmyReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveGarrison;
import com.norlevio.king.empires.ai.objective.ObjectiveMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveRaid;
import com.norlevio.king.empires.ai.objective.ObjectiveSettle;
import com.norlevio.king.empires.ai.objective.ObjectiveStandingArmy;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.report.ReportUpdateEmpire;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * AI process for keeping track on the economy and wages.
 *
 */
public class FinancialMethods {

    /**
     * Corruption level at or above which update asks for Development technology, unless the empire
     * already holds technology "LO03".
     */
    private static final int maximumWantedCorruption = 10;

    /**
     * Check if the empire can afford a new company with given type
     *
     * @param data The game data
     * @return True if the empire can afford the company.
     */
    public static boolean affordNewCompany(AI ai, Data data, int type) {
        // Wage of the chosen company; the check needs the per-turn gain to cover at least one of
        // these.
        int singleWageCost = 0;
        Financial financialAdvisor = ai.getFinancialAdvisor();
        // Balance is gold gained since turn start; a loss makes it negative and fails the check.
        int balance = financialAdvisor.getGold() - financialAdvisor.getTurnStartGold();
        int gold = ai.getEmpire().getGold();
        int id = -1;
        // Type codes 1 to 8 pick a role id from the military advisor. Any other code leaves id at
        // -1, so no remembered company matches and the race's Militia is used.
        if (type == 1) {
            id = ai.getMilitaryAdvisor().getMelee_AttackId();
        } else if (type == 2) {
            id = ai.getMilitaryAdvisor().getMelee_DefendId();
        } else if (type == 3) {
            id = ai.getMilitaryAdvisor().getArchersId();
        } else if (type == 4) {
            id = ai.getMilitaryAdvisor().getCavalryId();
        } else if (type == 5) {
            id = ai.getMilitaryAdvisor().getFlyingId();
        } else if (type == 6) {
            id = ai.getMilitaryAdvisor().getUnlivingId();
        } else if (type == 7) {
            id = ai.getMilitaryAdvisor().getMelee_GarrisonId();
        } else if (type == 8) {
            id = ai.getMilitaryAdvisor().getMelee_SkirmishId();
        }
        CompanyData rebuild = null;
        // If several remembered entries share the id, the last one wins.
        for (CompanyData companyData : ai.getEmpire().getMemory().getCompanyData()) {
            if (id > -1) {
                if (companyData.id == id) {
                    rebuild = companyData;
                }
            }
        }
        if (rebuild == null) {
            // Fallback when the role id is unset (-1) or absent from memory: look up
            // "<race>,Militia" in the global company data.
            String s = WorldData.race[ai.getEmpire().getRace().race] + ",Militia";
            CompanyData c = data.getCompanyData().get(s);
            rebuild = c;
        }
        double costAFortnight = rebuild.wages * 3.0;
        singleWageCost = rebuild.wages;
        // Needs treasury of at least three wages and a per-turn gain of at least one wage, e.g.
        // wages 10 needs gold >= 30 and balance >= 10.
        if (gold >= (int) costAFortnight && balance >= singleWageCost) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks how many more settlers can be afforded.
     */
    public static int affordObjectiveSettle(AI ai, Data data) {
        int newSettlers = 0;
        Financial financialAdvisor = ai.getFinancialAdvisor();
        int balance = financialAdvisor.getGold() - financialAdvisor.getTurnStartGold();
        // An empty or overdrawn treasury allows no settlers, whatever the balance.
        if (financialAdvisor.getGold() <= 0) {
            return 0;
        }

        String s = WorldData.race[ai.getEmpire().getRace().race] + ",Settler";
        CompanyData c = data.getCompanyData().get(s);
        // Integer division truncates toward zero, e.g. balance 25 with wages 10 gives 2; a
        // negative balance gives zero or a negative count.
        newSettlers = balance / c.wages;
        return newSettlers;
    }

    /**
     * Check how many more standing army that can be afforded.
     */
    public static int affordObjectiveStandingArmy(AI ai, Data data) {
        int newSettlers = 0;
        Financial financialAdvisor = ai.getFinancialAdvisor();
        int balance = financialAdvisor.getGold() - financialAdvisor.getTurnStartGold();
        int wages = 0;
        // Uses the highest wage among remembered Footmen companies whose offensive is at least
        // their defensive, giving a cautious upper cost per army.
        for (CompanyData cd : ai.getEmpire().getMemory().getCompanyData()) {
            if (cd.abilities.contains("Footmen") && cd.offensive >= cd.defensive && cd.wages > wages) {
                wages = cd.wages;
            }
        }

        // No qualifying company, or only zero-wage ones, falls back to the race's Militia wage.
        if (wages == 0) {
            String s = WorldData.race[ai.getEmpire().getRace().race] + ",Militia";
            CompanyData c = data.getCompanyData().get(s);
            wages = c.wages;
        }
        // Treasury must be strictly above three wages, e.g. wages 12 needs gold above 36.
        if (financialAdvisor.getGold() <= (double) wages * 3.0) {
            return 0;
        }

        // Same truncating division as for settlers, e.g. balance 50 with wages 12 gives 4.
        newSettlers = balance / wages;
        return newSettlers;
    }

    /**
     * Reads the balance, civilian wages and tax income that update stored. The advisor's stored
     * balance is never changed here; only the local estimate rises as things are removed.
     */
    public static void downsizeMilitary(World world, AI ai) {
        /*
            Removes barracks and disbands armies while the balance is negative, prioritizing:
                1. Barracks (when civilian wages are high)
                2. Army reserve
                3. Raid, conquest and secure defend armies
                4. Other defend armies
         */
        int balance = ai.getFinancialAdvisor().getBalance();

        // Share of tax income spent on civilian costs. With zero tax income the double division
        // gives infinity, so buildings are cut, or NaN when civilian wages are also zero, so they
        // are not.
        double civvyratio = ai.getFinancialAdvisor().getTotalCivilianWages();
        civvyratio /= ai.getFinancialAdvisor().getTaxIncome();

        // Buildings are cut only when the civilian share exceeds what the personality leaves
        // outside military wages, e.g. a factor of 0.4 needs a ratio above 0.6.
        if (civvyratio > (1.0 - ai.getPersonality().getValueMaxMilitaryWagesFactor())) {
            for (Settlement settlement : ai.getEmpire().getSettlements()) {
                if (!SettlementMethods.isOutpost(settlement) && settlement.hasBuildings()) {
                    List<Building> remove = new ArrayList<>();
                    for (Building building : settlement.getBuildings()) {
                        // A building of type 80 or 20 loses one unit per pass while the estimated
                        // balance is negative, and its goldCost is added back to the estimate.
                        if (balance < 0 && building.getData().type == 80) {
                            building.decreaseNumber();
                            balance += building.getData().goldCost;
                            LogWriter.outputAI(ai.getEmpire(), String.format("%s (%d) - Removed 1 %s. New estimated Balance: %d.", settlement.getName(), settlement.getUniqueId(), building.getData().name, balance));
                        }
                        if (balance < 0 && building.getData().type == 20) {
                            building.decreaseNumber();
                            balance += building.getData().goldCost;
                            LogWriter.outputAI(ai.getEmpire(), String.format("%s (%d) - Removed 1 %s. New estimated Balance: %d.", settlement.getName(), settlement.getUniqueId(), building.getData().name, balance));
                        }
                        // Exhausted buildings are collected and removed after the loop, because
                        // removing from the list while iterating it would throw
                        // ConcurrentModificationException.
                        if (building.getNumber() <= 0) {
                            remove.add(building);
                        }
                    }
                    for (Building building : remove) {
                        settlement.getBuildings().remove(building);
                    }
                }
            }
        }

        // Reserve armies are disbanded first, one at a time, until the estimate is no longer
        // negative.
        for (Objective objective : ai.getObjectives()) {
            if (objective instanceof ObjectiveArmyReserve) {
                for (Army army : objective.getArmies()) {
                    if (balance < 0) {
                        LogWriter.outputAI(ai.getEmpire(), String.format("Disbanding army in objective %d.", objective.getId()));
                        int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                        balance += wages;
                        BuildOrders.disband(world, ai.getEmpire(), army, null);
                    }
                }
            }

        }
        // Second tier: raid, conquest, and defend objectives whose status is 2.
        if (balance < 0) {
            for (Objective objective : ai.getObjectives()) {
                if (objective instanceof ObjectiveRaid) {
                    for (Army army : objective.getArmies()) {
                        if (balance < 0) {
                            LogWriter.outputAI(ai.getEmpire(), String.format("Disbanding army in objective %d.", objective.getId()));
                            int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                            balance += wages;
                            BuildOrders.disband(world, ai.getEmpire(), army, null);
                        }
                    }
                } else if (objective instanceof ObjectiveConquest) {
                    for (Army army : objective.getArmies()) {
                        if (balance < 0) {
                            LogWriter.outputAI(ai.getEmpire(), String.format("Disbanding army in objective %d.", objective.getId()));
                            int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                            balance += wages;
                            BuildOrders.disband(world, ai.getEmpire(), army, null);
                        }
                    }
                } else if (objective instanceof ObjectiveDefend && ((ObjectiveDefend) objective).getStatus() == 2) {
                    for (Army army : objective.getArmies()) {
                        if (balance < 0) {
                            LogWriter.outputAI(ai.getEmpire(), String.format("Disbanding army in objective %d.", objective.getId()));
                            int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                            balance += wages;
                            BuildOrders.disband(world, ai.getEmpire(), army, null);
                        }
                    }
                }
            }
        }

        // Last tier: every remaining defend objective.
        if (balance < 0) {
            for (Objective objective : ai.getObjectives()) {
                if (objective instanceof ObjectiveDefend && ((ObjectiveDefend) objective).getStatus() != 2) {
                    for (Army army : objective.getArmies()) {
                        if (balance < 0) {
                            LogWriter.outputAI(ai.getEmpire(), String.format("Disbanding army in objective %d.", objective.getId()));
                            int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                            balance += wages;
                            BuildOrders.disband(world, ai.getEmpire(), army, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Must run before the afford methods and downsizeMilitary in a turn, since they read the
     * values stored here.
     */
    public static void update(World world, AI ai) {
        LogWriter.outputAI(ai.getEmpire(), "<br><b>Financial advisor:</b>");
        Empire me = ai.getEmpire();
        Financial financialAdvisor = ai.getFinancialAdvisor();
        ReportUpdateEmpire empireUpdateData = me.getReport().getEmpireUpdate();
        financialAdvisor.setTaxIncome(empireUpdateData.getTaxIncome());
        financialAdvisor.setTurnStartGold(empireUpdateData.getTurnStartGold());
        financialAdvisor.setGold(empireUpdateData.getGold());
        // Balance is this turn's change in gold, e.g. 480 at start and 450 now gives -30.
        financialAdvisor.setBalance(financialAdvisor.getGold() - financialAdvisor.getTurnStartGold());
        financialAdvisor.setTotalArmyWages(empireUpdateData.getArmyWages());
        financialAdvisor.setTotalFleetWages(empireUpdateData.getFleetWages());
        // Reads tax income set just above, so this line must stay after that setter. Factor 0.4
        // with tax 500 gives 200, truncated to an int.
        financialAdvisor.setMaxMilitaryWages((int) (ai.getPersonality().getValueMaxMilitaryWagesFactor() * ((double) ai.getFinancialAdvisor().getTaxIncome())));
        financialAdvisor.setRoads(empireUpdateData.getRoadCost());
        int standingArmy = 0;
        int scouts = 0;
        // The two checks are independent, so an unclaimed, non-civilian scout adds to both the
        // standing army and the scout sums.
        for (Army army : ai.getEmpire().getArmies()) {
            if (!ObjectiveMethods.isArmyClaimed(ai, army) && !ArmyMethods.isCivilian(army)) {
                int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                standingArmy += wages;
            }
            if (ArmyMethods.isScout(army)) {
                int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                scouts += wages;
            }

        }
        int garrison = 0;
        for (SettlementAI sAI : ai.getGovernors()) {
            if (sAI.getGarrison() != null) {
                int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), sAI.getGarrison());
                garrison += wages;
            }
        }
        // The compound assignment casts back to int and truncates, e.g. 30 becomes 22.
        garrison *= 0.75;
        int outposts = 0;
        int buildings = 0;
        for (Settlement settlement : ai.getEmpire().getSettlements()) {
            if (settlement.hasBuildings()) {
                for (Building building : settlement.getBuildings()) {
                    buildings += building.getNumber() * building.getData().goldCost;
                }
            }

            // Adds the type's upkeep for every settlement, not only for outposts.
            outposts += SettlementData.cost[settlement.getTypeInt()];

        }
        int armyReserve = 0;
        int objectiveArmies = 0;
        int settlers = 0;
        for (Objective objective : ai.getObjectives()) {
            // Raid objectives match no branch, so their armies are missing from these sums.
            if (objective instanceof ObjectiveDefend || objective instanceof ObjectiveConquest || objective instanceof ObjectiveGarrison || objective instanceof ObjectiveStandingArmy) {
                for (Army army : objective.getArmies()) {
                    int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                    objectiveArmies += wages;
                }
            } else if (objective instanceof ObjectiveArmyReserve || objective instanceof ObjectiveBuildReserve || objective instanceof ObjectiveDisbandArmyReserve) {
                // Reserve armies count in both objectiveArmies and armyReserve, so armyReserve is
                // a part of objectiveArmies rather than extra.
                for (Army army : objective.getArmies()) {
                    int wages = ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                    objectiveArmies += wages;
                    armyReserve += ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                }
            } else if (objective instanceof ObjectiveSettle) {
                for (Army army : objective.getArmies()) {
                    settlers += ArmyMethods.calcArmyWages(ai.getEmpire(), army);
                }
            }
        }
        financialAdvisor.setArmyReserve(armyReserve);
        financialAdvisor.setBuildings(buildings);
        financialAdvisor.setGarrison(garrison);
        financialAdvisor.setObjectiveArmies(objectiveArmies);
        financialAdvisor.setOutposts(outposts);
        financialAdvisor.setScouts(scouts);
        financialAdvisor.setSettlers(settlers);
        financialAdvisor.setStandingArmy(standingArmy);

        // Army reserve is left out here because objectiveArmies already includes it. The report's
        // army and fleet wage totals are stored but not used in either sum.
        financialAdvisor.setTotalMilitaryWages(financialAdvisor.getGarrison() + financialAdvisor.getObjectiveArmies() + financialAdvisor.getOutposts() + financialAdvisor.getScouts() + financialAdvisor.getStandingArmy());
        financialAdvisor.setTotalCivilianWages(financialAdvisor.getBuildings() + financialAdvisor.getSettlers() + financialAdvisor.getRoads());

        LogWriter.outputAI(ai.getEmpire(), String.format("Treasury: %d gold (balance: %d gold)", financialAdvisor.getGold(), financialAdvisor.getBalance()));
        LogWriter.outputAI(ai.getEmpire(), String.format("Tax income: %d gold", financialAdvisor.getTaxIncome()));
        LogWriter.outputAI(ai.getEmpire(), String.format("<br><i>Military costs:</i>"));
        LogWriter.outputAI(ai.getEmpire(), String.format("Garrison wages; %d", financialAdvisor.getGarrison()));
        LogWriter.outputAI(ai.getEmpire(), String.format("Scout wages; %d", financialAdvisor.getScouts()));
        LogWriter.outputAI(ai.getEmpire(), String.format("Standing army wages; %d", financialAdvisor.getStandingArmy()));
        LogWriter.outputAI(ai.getEmpire(), String.format("Objective army wages; %d (in reserves: %d)", financialAdvisor.getObjectiveArmies(), financialAdvisor.getArmyReserve()));
        LogWriter.outputAI(ai.getEmpire(), String.format("Outpost maintenance; %d", financialAdvisor.getOutposts()));
        // The share divides by tax income; zero income prints Infinity or NaN.
        LogWriter.outputAI(me, String.format("<br>Maximum wanted military wages: %d, Total military wages; %d (%.2f of tax income)", financialAdvisor.getMaxMilitaryWages(), financialAdvisor.getTotalMilitaryWages(), (double) financialAdvisor.getTotalMilitaryWages() / (double) financialAdvisor.getTaxIncome()));
        LogWriter.outputAI(ai.getEmpire(), String.format("<br><i>Civilian costs:</i>"));
        LogWriter.outputAI(ai.getEmpire(), String.format("Building maintenance; %d", financialAdvisor.getBuildings()));
        LogWriter.outputAI(ai.getEmpire(), String.format("Settler army wages; %d", financialAdvisor.getSettlers()));
        LogWriter.outputAI(ai.getEmpire(), String.format("Road costs; %d", financialAdvisor.getRoads()));
        LogWriter.outputAI(me, String.format("<br>Total civilian wages; %d (%.2f of tax income)", financialAdvisor.getTotalCivilianWages(), (double) financialAdvisor.getTotalCivilianWages() / (double) financialAdvisor.getTaxIncome()));

        // Both negative triggers downsizing plus a Basic technology request with 30 as its second
        // argument. Only one negative queues the same request with 20.
        if (financialAdvisor.getBalance() < 0 && financialAdvisor.getGold() < 0) {
            LogWriter.outputAI(ai.getEmpire(), String.format("<br><i>Warning!!! Both balance and treasury is negative.</i>"));
            // Runs after all advisor fields above are stored, since downsizeMilitary reads the
            // balance and civilian wages.
            FinancialMethods.downsizeMilitary(world, ai);

            Request request = new Request(2, 30);
            request.setTechType("Basic");
            ai.getRequests().add(request);
        } else if (financialAdvisor.getBalance() < 0 || financialAdvisor.getGold() < 0) {
            Request request = new Request(2, 20);
            request.setTechType("Basic");
            ai.getRequests().add(request);
        }

        // Checked on every update, so the request is queued again each turn while corruption stays
        // high and the technology is missing.
        if (ai.getEmpire().getCorruption().getCorruptionLevel() >= maximumWantedCorruption && !EmpireMethods.findTechnology(ai.getEmpire(), "LO03")) {
            LogWriter.outputAI(ai.getEmpire(), String.format("<br><i>Warning!!! Corruption is higher or equal than: %d.</i>", maximumWantedCorruption));
            //corruption is too high.
            Request request = new Request(2, 20);
            request.setTechType("Development");
            ai.getRequests().add(request);
        }
    }
}
