/*
 * Runs the per-turn economic and state update for every active empire: its settlements (income,
 * food and population, loyalty, corruption and build orders), then fleets, armies, research,
 * ranking, diplomacy and finally the treasury. update walks the world's empires and hands each
 * active one to updateEmpire, which carries running totals (gold change, army and fleet wages,
 * unit counts, per-settlement recruit values) through the private helpers while writing an
 * HTML-formatted log through LogWriter. Order matters: settlements run first because their
 * budgets, the recruit map and the alive check decide what happens to fleets and armies. Gold is
 * only changed after every cost is known, and a negative balance then triggers autoDisband and
 * autoDemolish. Results are stored on each empire as process reports and a ReportUpdateEmpire;
 * createTopList ranks full empires by the ranking value updateRanking last stored.
 */
package com.norlevio.king.empires.world;

import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.process.DiplomacyOrders;
import com.norlevio.king.empires.process.construction.BuildOrders;
import com.norlevio.king.empires.process.construction.BuildOrdersReport;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.report.ReportAutoDemolish;
import com.norlevio.king.empires.process.report.ReportAutoDisband;
import com.norlevio.king.empires.process.report.ReportBlockade;
import com.norlevio.king.empires.process.report.ReportCorruption;
import com.norlevio.king.empires.process.report.ReportEliminatedEmpire;
import com.norlevio.king.empires.process.report.ReportUpdateEmpire;
import com.norlevio.king.empires.process.report.ReportUpdateSettlement;
import com.norlevio.king.empires.world.empire.DiplomaticIssue;
import com.norlevio.king.empires.world.empire.EIData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireDiplomacy;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.RaceData;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.military.SquadronMethods;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementLog;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds only static methods and no fields, so every piece of state it reads or changes lives in
 * the World, Data and Empire objects passed in.
 */
public class WorldUpdate {

    /**
     * Removes between 1 and nrBuildings units of one randomly chosen building stack in a
     * settlement, then logs it and adds a ReportAutoDemolish. nrBuildings must be at least 1,
     * since random.nextInt needs a positive bound. With a null settlement it first picks the
     * empire's settlement with the most buildings. forcedSpend is not used in the calculation and
     * only travels into the report. updateEmpire calls it with (settlement, 1, 1) for a settlement
     * over its building cap and with (null, 3, 0) when the treasury is negative.
     */
    private static void autoDemolish(Empire empire, Settlement settlement, int nrBuildings, int forcedSpend) {
        Random random = new Random();
        List<Building> checkedBuildings = new ArrayList<>();

        if (settlement == null) {
            //No settlement given: pick the settlement with the most buildings
            for (Settlement sett : empire.getSettlements()) {
                // The first settlement that has any buildings seeds the choice, and later ones
                // replace it only when strictly larger, so among equal counts the earliest in the
                // list wins and settlements with zero buildings are never picked.
                if (settlement == null) {
                    if (SettlementMethods.getNumberBuildings(sett) > 0) {
                        settlement = sett;
                    }
                } else if (SettlementMethods.getNumberBuildings(sett) > SettlementMethods.getNumberBuildings(settlement)) {
                    settlement = sett;
                }
            }
        }

        // Still null when the empire has no settlements or none of them has buildings; the method
        // then does nothing at all, with no log line and no report.
        if (settlement != null) {
            for (Building building : settlement.getBuildings()) {
                // Buildings with a Taxes ability and buildings of data type 100 are never
                // candidates; if a settlement holds only such buildings, nothing is demolished
                // even though the call was made.
                if (building.getData().abilities.containsKey("Taxes") == false && building.getData().type != 100) {
                    checkedBuildings.add(building);
                }
            }
            if (checkedBuildings.size() > 0) {
                Building building = checkedBuildings.get(random.nextInt(checkedBuildings.size()));
                // The random amount is drawn before the stack size is known and then clamped to
                // it. Example: nrBuildings 3 gives 1 to 3; if the chosen stack holds only 2 and
                // the roll is 3, the clamp lowers it to 2 and the whole stack goes.
                int demolishNumber = random.nextInt(nrBuildings) + 1;
                int numberBefore = building.getNumber();
                if (demolishNumber > building.getNumber()) {
                    demolishNumber = building.getNumber();
                }

                // When the stack reaches zero its Building entry is taken out of the settlement's
                // list so no empty entries remain; the local reference is still valid and is used
                // for the log and the report below.
                building.setNumber(building.getNumber() - demolishNumber);
                if (building.getNumber() <= 0) {
                    settlement.getBuildings().remove(building);
                }
                String logMessageAutoDemolish = String.format(
                    "Settlement %s (%d) at sector %s level %d: %d %s auto-demolished due to poor economy. %d remains.",
                    settlement.getName(),
                    settlement.getUniqueId(),
                    settlement.getSector(),
                    settlement.getLevel(),
                    demolishNumber,
                    building.getData().name,
                    numberBefore
                );
                LogWriter.outputEmpireUpdate(empire, logMessageAutoDemolish);

                // The report records the building data id and the number removed, plus
                // forcedSpend, so the player's turn report shows which settlement lost what.
                ReportAutoDemolish reportAutoDemolish = new ReportAutoDemolish(
                    "ReportAutoDemolish",
                    settlement.getSector(),
                    settlement.getLevel(),
                    settlement.getUniqueId(),
                    building.getData().id,
                    demolishNumber,
                    forcedSpend
                );
                EmpireMethods.addProcessReport(empire, reportAutoDemolish);
            }
        }
    }

    /**
     * Disbands exactly one company when there is any to disband. Armies are split into those
     * outside a settlement or in an outpost and those in a full settlement; a random army is taken
     * from the first group, and only if that group is empty from the second. Within the chosen
     * army the company with the highest wage from CompanyMethods.getCompanyWages goes, the earlier
     * one winning ties. updateEmpire calls this once per turn while a full empire's gold is
     * negative.
     */
    private static void autoDisband(World world, Empire empire) {
        Random random = new Random();

        List<Army> nonSettledArmies = new ArrayList<>();
        List<Army> settledArmies = new ArrayList<>();
        for (Army army : empire.getArmies()) {
            // The army's map cell is looked up by level and then by sector; every army is expected
            // to stand on a location present in that map.
            Location location = world.getMaps().get(army.getLevel()).get(army.getSector());
            if (location.hasSettlement() == false) {
                nonSettledArmies.add(army);
            } else {
                // Armies in outposts are treated like armies in open country, so they are
                // disbanded before any army inside a town, city, capital or other non-outpost
                // settlement.
                if (SettlementMethods.isOutpost(location.getSettlement())) {
                    nonSettledArmies.add(army);
                } else {
                    settledArmies.add(army);
                }
            }
        }

        int countNonSettled = nonSettledArmies.size();
        // Stays null when the chosen army has no companies; in that case neither branch logs,
        // reports or removes anything.
        Company compToDisband = null;

        if (countNonSettled > 0) {
            Army armyToDisband = nonSettledArmies.get(random.nextInt(nonSettledArmies.size()));

            // Taking the company with the highest wages means the single removal cuts the largest
            // wage bill available in that army.
            for (Company company : armyToDisband.getCompanies()) {
                if (compToDisband == null) {
                    compToDisband = company;
                } else if (CompanyMethods.getCompanyWages(empire, company) > CompanyMethods.getCompanyWages(empire, compToDisband)) {
                    compToDisband = company;
                }
            }

            if (compToDisband != null) {
                String logMessage = String.format(
                    "Company %s with %d soldiers in army %s located in sector %s level %d auto-disbanded due to poor economy.",
                    compToDisband.getData().type,
                    compToDisband.getStrength(),
                    armyToDisband.getName(), 
                    armyToDisband.getSector(),
                    armyToDisband.getLevel()
                );
                LogWriter.outputEmpireUpdate(empire, logMessage);

                // The last argument is true when this company is the army's only one, so the
                // report can tell the army itself disappears; it is evaluated before the removal
                // below, which is why the report must be built first.
                ReportAutoDisband reportAutoDisband = new ReportAutoDisband(
                    "ReportAutoDisband",
                    armyToDisband.getSector(),
                    armyToDisband.getLevel(),
                    compToDisband, 
                    armyToDisband.getId(),
                    armyToDisband.getName(),
                    (armyToDisband.getCompanies().size() == 1)
                );
                EmpireMethods.addProcessReport(empire, reportAutoDisband);

                // Removed only after the report is built, so the report still sees the army with
                // the company in it and the single-company flag holds the right value.
                armyToDisband.getCompanies().remove(compToDisband);

                if (armyToDisband.getCompanies().size() == 0) {
                    logMessage = String.format("Army has no company left and is removed from game.");
                    LogWriter.outputEmpireUpdate(empire, logMessage);

                    // The earlier loop over empire.getArmies has already finished, so taking the
                    // emptied army out of that list here does not disturb any iteration.
                    empire.getArmies().remove(armyToDisband);
                }
            }
        } else if (settledArmies.size() > 0) {
            // Same selection, log, report and removal as the branch above, applied to armies in
            // non-outpost settlements; reached only when every army of the empire stands in such a
            // settlement.
            Army armyToDisband = settledArmies.get(random.nextInt(settledArmies.size()));

            for (Company company : armyToDisband.getCompanies()) {
                if (compToDisband == null) {
                    compToDisband = company;
                } else if (CompanyMethods.getCompanyWages(empire, company) > CompanyMethods.getCompanyWages(empire, compToDisband)) {
                    compToDisband = company;
                }
            }

            if (compToDisband != null) {
                String logMessage = String.format(
                    "Company %s with %d soldiers in army %s located in sector %s level %d auto-disbanded due to poor economy.",
                    compToDisband.getData().type,
                    compToDisband.getStrength(),
                    armyToDisband.getName(), 
                    armyToDisband.getSector(),
                    armyToDisband.getLevel()
                );
                LogWriter.outputEmpireUpdate(empire, logMessage);

                ReportAutoDisband reportAutoDisband = new ReportAutoDisband(
                    "ReportAutoDisband",
                    armyToDisband.getSector(),
                    armyToDisband.getLevel(),
                    compToDisband, 
                    armyToDisband.getId(),
                    armyToDisband.getName(),
                    (armyToDisband.getCompanies().size() == 1)
                );
                EmpireMethods.addProcessReport(empire, reportAutoDisband);

                armyToDisband.getCompanies().remove(compToDisband);

                if (armyToDisband.getCompanies().size() == 0) {
                    logMessage = String.format("Army has no company left and is removed from game.");
                    LogWriter.outputEmpireUpdate(empire, logMessage);

                    empire.getArmies().remove(armyToDisband);
                }
            }
        }
    }

    /**
     * Ranks only empires of type EMPIRE_TYPE_EMPIRE by the ranking value in their report, highest
     * first, stores a 1-based position in each report and logs one top-list line per empire. The
     * value read is whatever updateRanking last stored, so ranks are only current after the
     * empires have been updated this turn.
     */
    public static void createTopList(World world) {
        List<Empire> empires = new ArrayList<>();

        //Create base list with all empires of type 1:
        for (Empire empire : world.getEmpires()) {
            // Neutrals and any other empire types are left out, so they get no ranking position
            // from this method.
            if (empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
                empires.add(empire);
            }
        }

        //Sort empire list:
        Comparator<Empire> comparator = new Comparator<Empire>() {
            // Integer.compareTo is used rather than subtracting the two values, which keeps the
            // ordering right even for values far apart.
            @Override
            public int compare(Empire empire1, Empire empire2) {
                return (Integer.valueOf(empire1.getReport().getRankingValue())).compareTo(Integer.valueOf(empire2.getReport().getRankingValue()));
            }
        };

        // Sorting ascending and then reversing gives descending order; because Collections.sort is
        // stable, empires with equal values end up in the reverse of their order in
        // world.getEmpires.
        Collections.sort(empires, comparator);
        Collections.reverse(empires);

        //Set ranking positions:
        int position = 0;
        // Position 1 goes to the highest value; ties still get distinct consecutive positions,
        // decided only by list order as described above.
        for (Empire empire : empires) {
            position = position + 1;
            empire.getReport().setRankingPosition(position);

            //Empire top list description:
            String topListDescription = String.format("%d --> %s (%d) - %d pts", position, empire.getName(), empire.getId(), empire.getReport().getRankingValue());
            LogWriter.outputTopList(topListDescription);
        }
    }

    /**
     * Entry point for one turn's economic update. Inactive empires are skipped; an empire found
     * dead during its own update is set inactive inside updateEmpire, so from the next turn on it
     * is skipped here, and the other active empires receive an elimination report.
     */
    public static void update(World world, Data data) {
        for (Empire empire : world.getEmpires()) {
            if (empire.isActive()) {
                updateEmpire(world, data, empire);
            }
        }
    }

    /**
     * Updates one empire for the turn and writes its log page section by section. The order is
     * fixed by data dependencies: base corruption, then settlements (budget, recruit values,
     * removal of small settlements), the alive check, fleets and armies (kept or dropped by that
     * check), research, ranking and diplomacy for full empires, road cost, gold corruption, the
     * new gold balance, empire corruption, possible auto-disband and auto-demolish, and the final
     * ReportUpdateEmpire.
     */
    private static void updateEmpire(World world, Data data, Empire empire) {
        //Update index HTML:
        String indexHtml1 = String.format("<html><head><title>%s (%d)</title><style type=\"text/css\">a.one:link,a.one:visited { display:inline; color:#000000; font-size:0.8em; background-color:#CCCCCC; min-width:100px; text-align:center; padding:4px; text-decoration:none; } a.one:hover,a.one:active { color:#ffffff; background-color:#ADADAD; }</style></head><body>", empire.getName(), empire.getId());
        LogWriter.outputEmpireUpdate(empire, indexHtml1);

        String empireInfo = String.format("<h2>(Player Empire: %d) - %s</h2>", empire.getId(), empire.getName());
        LogWriter.outputEmpireUpdate(empire, empireInfo);

        String empireRaceInfo = String.format("Empire race: %s, Empire religion type: %s, Bonus level: %s<br>", WorldData.race[empire.getRace().race], empire.getReligion().type, Empire.BONUS_TYPES[empire.getBonus()]);
        LogWriter.outputEmpireUpdate(empire, empireRaceInfo);

        String indexHtml2 = String.format("<a class=\"one\" href=\"#settlements\">Updating settlements</a><br>");
        LogWriter.outputEmpireUpdate(empire, indexHtml2);

        if (empire.hasSettlements()) {
            for (Settlement settlement : empire.getSettlements()) {
                // One link per settlement, pointing at the anchor that updateSettlement writes
                // with the same unique id.
                String html = String.format("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a class=\"one\" href=\"#%d\">%s %s (%d)</a><br>", settlement.getUniqueId(), settlement.getType(), settlement.getName(), settlement.getUniqueId());
                LogWriter.outputEmpireUpdate(empire, html);
            }
        }

        String indexHtml3 = String.format("<a class=\"one\" href=\"#armies\">Updating armies</a><br>");
        LogWriter.outputEmpireUpdate(empire, indexHtml3);
        String indexHtml4 = String.format("<a class=\"one\" href=\"#fleets\">Updating fleets</a><br>");
        LogWriter.outputEmpireUpdate(empire, indexHtml4);

        // Research, ranking and diplomacy only run for full empires further down, so their index
        // links are only written for that type.
        if (empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
            String indexHtml5 = String.format("<a class=\"one\" href=\"#research\">Updating research</a><br>");
            LogWriter.outputEmpireUpdate(empire, indexHtml5);
            String indexHtml6 = String.format("<a class=\"one\" href=\"#ranking\">Updating empire ranking</a><br>");
            LogWriter.outputEmpireUpdate(empire, indexHtml6);
            String indexHtml7 = String.format("<a class=\"one\" href=\"#diplomacy\">Updating diplomacy</a><br>");
            LogWriter.outputEmpireUpdate(empire, indexHtml7);
        }
        String indexHtml8 = String.format("<a class=\"one\" href=\"#data\">Updating empire data</a><br>");
        LogWriter.outputEmpireUpdate(empire, indexHtml8);

        //List of completed research for this turn:
        List<String> completedResearch = new ArrayList<>();

        //Set main sector (settlement of type 4), used in reports:
        Sector mainSector = new Sector(0, 0);
        // If several settlements are capitals the last one in the list wins; an empire without a
        // capital keeps sector (0, 0), which is then used in the corruption and update reports.
        for (Settlement settlement : empire.getSettlements()) {
            if (settlement.getTypeInt() == SettlementData.typeCapital) {
                mainSector = settlement.getSector();
            }
        }

        //Update settlements:
        LogWriter.outputEmpireUpdate(empire, "<a name=\"settlements\"><h3>Updating settlements:</h3></a>");

        LogWriter.outputEmpireUpdate(empire, "<b><i>Calculating base corruption:</b></i>");
        // Computed once from every settlement before any of them is updated, and the same value is
        // handed to each settlement's corruption step, where it is capped per settlement type.
        int baseCorruption = updateBaseCorruption(empire);

        // Starts as the sum of settlement budgets; all wages, road cost and gold corruption are
        // subtracted from it later, turning it into the net change applied to the treasury.
        int empireTurnGoldChange = 0;
        int empireTurnArmyWagesEvent = 0;
        int armiesCount = 0;
        int companiesCount = 0;
        int soldiersCount = 0;
        int empireTurnFleetWagesEvent = 0;
        int fleetCount = 0;
        int squadronCount = 0;
        int shipCount = 0;
        // Maps each kept settlement's unique id to its recruit value; updateArmy passes it to
        // reinforcement orders, which is why armies are updated after all settlements.
        Map<Integer, Integer> settlementRecruit = new HashMap<>();

        List<Settlement> checkSettlements = new ArrayList<>();
        if (empire.hasSettlements()) {
            for (Settlement settlement : empire.getSettlements()) {
                // A settlement is kept when it is an outpost or has at least 50 people; any other
                // settlement is only collected here and removed after the loop, because removing
                // from empire.getSettlements while iterating over it would break the loop. Kept
                // settlements add their net budget (0 for nest types, negative upkeep for
                // outposts) and then record a recruit value read after their own update.
                if (SettlementMethods.isOutpost(settlement) || SettlementMethods.getTotalPopulation(settlement) >= 50) {
                    // A settlement over its building cap loses exactly one building unit per turn
                    // (nextInt(1) + 1 is always 1), so a larger excess takes several turns to
                    // clear; the demolition runs before the settlement update so income and upkeep
                    // already reflect it.
                    if (SettlementMethods.getMaxBuildings(settlement) < SettlementMethods.getNumberBuildings(settlement)) {
                        autoDemolish(empire, settlement, 1, 1);
                    }

                    //Settlement - update
                    empireTurnGoldChange = empireTurnGoldChange + updateSettlement(world, data, empire, settlement, baseCorruption);

                    //Update recruit values of settlements:
                    settlementRecruit.put(settlement.getUniqueId(), SettlementMethods.getSettlementRecruitValue(settlement));
                } else {
                    checkSettlements.add(settlement);
                }
            }
        }
        // Settlements removed here produce no budget, no recruit entry and no settlement report
        // this turn.
        if (checkSettlements.size() > 0) {
            LogWriter.outputEmpireUpdate(empire, "<h3>Removing settlements:</h3>");

            for (Settlement settlement : checkSettlements) {
                // The settlement is unlinked from both the empire's list and its map location, so
                // the location no longer points at a settlement that no empire owns.
                empire.getSettlements().remove(settlement);
                String message = String.format("Removed settlement: %s (unique id: %d, id: %d) with population: %d.", settlement.getName(), settlement.getUniqueId(), settlement.getId(), SettlementMethods.getTotalPopulation(settlement));
                LogWriter.outputEmpireUpdate(empire, message);

                Location location = world.getMaps().get(settlement.getLevel()).get(settlement.getSector());
                location.setSettlement(null);
                String location2Line = String.format("--> Settlement also removed from location object.");
                LogWriter.outputEmpireUpdate(empire, location2Line);
            }
        }

        // The empire counts as dead when total population is zero or less after the removals
        // above; neutrals are never marked dead. It is decided here because fleets and armies
        // below are kept only while it is true.
        boolean newAliveStatus = true;
        if (EmpireMethods.getTotalPopulation(empire) <= 0 && empire.getType() != WorldData.EMPIRE_TYPE_NEUTRALS) {
            newAliveStatus = false;
        }

        //Update fleets:
        LogWriter.outputEmpireUpdate(empire, "<a name=\"fleets\"><h3>Updating fleets:</h3></a>");

        // Empty or dead-empire fleets are collected and removed after the loop, which avoids
        // changing empire.getFleets while iterating it.
        List<Fleet> checkFleets = new ArrayList<>();
        if (empire.hasFleets()) {
            // One map shared by every fleet's update this turn and handed to
            // BuildOrders.repairFleet, so repair orders across fleets see each other's entries.
            Map<Integer, Integer> shipBuilds = new HashMap<>();

            for (Fleet fleet : empire.getFleets()) {
                // A fleet is kept only when it still has ships and the empire is alive; only kept
                // fleets are updated and counted towards fleets, squadrons, ships and fleet wages.
                if (FleetMethods.getTotalShips(fleet) != 0 && newAliveStatus) {
                    updateFleet(world, empire, fleet, shipBuilds);

                    //Calculate fleet wages:
                    ++fleetCount;
                    squadronCount = squadronCount + fleet.getSquadrons().size();
                    shipCount = shipCount + FleetMethods.getTotalShips(fleet);
                    empireTurnFleetWagesEvent = empireTurnFleetWagesEvent + FleetMethods.calcFleetWages(empire, fleet);
                } else {
                    checkFleets.add(fleet);
                }
            }
        }
        for (Fleet fleet : checkFleets) {
            //Set all armies in fleet to 0 strength (for report):
            if (fleet.hasArmies()) {
                // Companies carried by a dropped fleet are zeroed rather than removed; the armies
                // stay inside the fleet object, which itself leaves the empire's list right after.
                for (Army army : fleet.getArmies()) {
                    for (Company company : army.getCompanies()) {
                        company.setStrength(0);
                    }
                }
            }

            empire.getFleets().remove(fleet);

            // Only for a dead empire is its id removed from the location's present nations; an
            // empty fleet of a living empire leaves that entry as it is.
            if (newAliveStatus == false) {
                //Remove nation from location:
                Location location = world.getMaps().get(fleet.getLevel()).get(fleet.getSector());
                // Integer.valueOf makes sure the id is removed by value; if presentNations is a
                // List, passing a plain int would instead remove by index.
                location.getPresentNations().remove(Integer.valueOf(fleet.getEmpireId()));
            }
        }
        String endFleets = String.format("Total fleets: %d, Total squadrons: %d, Total ships: %d", fleetCount, squadronCount, shipCount);
        LogWriter.outputEmpireUpdate(empire, endFleets);

        //Update armies:
        LogWriter.outputEmpireUpdate(empire, "<a name=\"armies\"><h3>Updating armies:</h3></a>");

        List<Army> checkArmies = new ArrayList<>();
        if (empire.hasArmies()) {
            for (Army army : empire.getArmies()) {
                // Same rule as for fleets: armies with zero total strength and every army of a
                // dead empire are updated no further and are removed after the loop.
                if (ArmyMethods.getTotalStrength(army) != 0 && newAliveStatus) {
                    updateArmy(world, data, empire, army, settlementRecruit);

                    //Calculate army wages:
                    ++armiesCount;
                    companiesCount = companiesCount + army.getCompanies().size();
                    soldiersCount = soldiersCount + ArmyMethods.getTotalStrength(army);

                    //Check if the army is stationed in an own settlement:
                    Location location = world.getMaps().get(army.getLevel()).get(army.getSector());
                    // Armies inside one of the empire's own small or large towns, cities, province
                    // capitals, capitals, castles or citadels pay 75% wages; anywhere else,
                    // including other settlement types or another empire's settlement, they pay
                    // full wages.
                    if (location.hasSettlement() && location.getSettlement().getEmpireId() == empire.getId() &&
                    (location.getSettlement().getTypeInt() == SettlementData.typeSmallTown || location.getSettlement().getTypeInt() == SettlementData.typeLargeTown ||
                    location.getSettlement().getTypeInt() == SettlementData.typeCity || location.getSettlement().getTypeInt() == SettlementData.typeProvinceCapital ||
                    location.getSettlement().getTypeInt() == SettlementData.typeCapital || location.getSettlement().getTypeInt() == SettlementData.typeCastle ||
                    location.getSettlement().getTypeInt() == SettlementData.typeCitadel)) {
                        // The reduced wage is truncated to int per army. Example: 401 gold of
                        // wages in an own city gives (int) 300.75 = 300.
                        int armyWages = (int) (ArmyMethods.calcArmyWages(empire, army) * 0.75);
                        empireTurnArmyWagesEvent = empireTurnArmyWagesEvent + armyWages;
                    } else {
                        int armyWages = ArmyMethods.calcArmyWages(empire, army);
                        empireTurnArmyWagesEvent = empireTurnArmyWagesEvent + armyWages;
                    }
                } else {
                    checkArmies.add(army);
                }
            }
        }
        for (Army army : checkArmies) {
            // Removal is deferred to this second loop so empire.getArmies is not changed while the
            // loop above iterates it.
            empire.getArmies().remove(army);

            if (newAliveStatus == false) {
                //Remove nation from location:
                Location location = world.getMaps().get(army.getLevel()).get(army.getSector());
                location.getPresentNations().remove(Integer.valueOf(army.getEmpireId()));
            }
        }

        String armyUniqueNumbers = String.format("Total unique company designs: %d", empire.getMemory().getCompanyData().size());
        LogWriter.outputEmpireUpdate(empire, armyUniqueNumbers);

        String endArmies = String.format("Total armies: %d, Total companies: %d, Total soldiers: %d", armiesCount, companiesCount, soldiersCount);
        LogWriter.outputEmpireUpdate(empire, endArmies);

        //Update research:
        boolean noResearchProject = false;
        // turnResearch stays 0 and noResearchProject stays false for non-empire types; both values
        // still go into the update report at the end.
        int turnResearch = 0;
        if (empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
            LogWriter.outputEmpireUpdate(empire, "<a name=\"research\"><h3>Updating research:</h3></a>");

            //Update research - settlements:
            int settlementResearch = 0;
            if (empire.hasSettlements()) {
                for (Settlement settlement : empire.getSettlements()) {
                   // updateResearch also writes each settlement's total into its log, so every
                   // settlement's research share is recorded even if no project is running.
                   settlementResearch = settlementResearch + updateResearch(world, empire, settlement);
                }
            }

            //Race and religion bonus on settlement research:
            int raceResearch = (int) ((double) settlementResearch * empire.getRace().researchBonus);
            int religionResearch = (int) ((double) settlementResearch * empire.getReligion().researchBonus);

            //Add saved and extra research:
            turnResearch = settlementResearch + raceResearch + religionResearch + empire.getResearch().getResearchSurplus() + empire.getResearch().getIncreasedResearch();
            String researchSource = String.format("<br>Settlement RP: %d, Race bonus RP: %d, Religion bonus RP: %d, Saved RP: %d, Extra RP: %d, Total RP: %d", settlementResearch, raceResearch, religionResearch, empire.getResearch().getResearchSurplus(), empire.getResearch().getIncreasedResearch(), turnResearch);
            LogWriter.outputEmpireUpdate(empire, researchSource);

            //Reset surplus and extra research:
            empire.getResearch().setResearchSurplus(0);
            // Both counters are cleared once folded into turnResearch so they are spent only once;
            // the surplus is rebuilt below from the overshoot of projects completed this turn.
            empire.getResearch().setIncreasedResearch(0);

            //Set primary and secondary research projects to start research:
            if (empire.getResearch().getPrimary() != null && empire.getResearch().getSecondary() == null) {
                // With only one slot filled, the same technology is put into both slots, which
                // sends the turn into the branch that spends 90% on a single project.
                empire.getResearch().setSecondary(empire.getResearch().getPrimary());
            }
            if (empire.getResearch().getPrimary() == null && empire.getResearch().getSecondary() != null) {
                empire.getResearch().setPrimary(empire.getResearch().getSecondary());
            }

            //Spend research on research projects:
            Technology primary = empire.getResearch().getPrimary();
            Technology secondary = empire.getResearch().getSecondary();

            String researchText = "";

            // With no project at all the flag is set and nothing is spent; the surplus was already
            // cleared above, so this turn's points are not carried over.
            if (primary == null && secondary == null) {
                noResearchProject = true;
            } else {
                //First check if empire gets corruption event:
                if (empire.getCorruption().getActiveCorruption() && empire.getCorruption().getCorruptionType() == 2) {
                    // A pending type-2 corruption event swallows the whole turn's research: no
                    // project advances, the event is cleared, and the report carries the lost
                    // amount. The two branches differ only in the last report argument, 1 for
                    // human and elf empires and 0 otherwise.
                    if (empire.getRace().race == WorldData.RACE_HUMAN || empire.getRace().race == WorldData.RACE_ELF) {
                        ReportCorruption corruptionReport = new ReportCorruption(
                            "ReportCorruption",
                            -1,
                            2,
                            turnResearch,
                            mainSector,
                            1
                        );
                        empire.getReport().getProcessReport().add(corruptionReport);
                    } else {
                        ReportCorruption corruptionReport = new ReportCorruption(
                            "ReportCorruption",
                            -1,
                            2,
                            turnResearch,
                            mainSector,
                            0
                        );
                        empire.getReport().getProcessReport().add(corruptionReport);
                    }

                    empire.getCorruption().setActiveCorruption(false);
                    empire.getCorruption().setCorruptionType(0);

                    researchText = "<br>Due to corruption research projects did not see any progress this turn. " + turnResearch + " research points were lost.";
                } else if (primary != null && secondary != null && primary == secondary) {
                    // Both slots hold the same object, so 90% goes to it and the remainder is
                    // logged as lost. Example: 500 points spend (int) 450 on the project; the lost
                    // figure is computed separately by truncating turnResearch * (1.0 - 0.9).
                    int tempResearch1 = (int) ((double) turnResearch * 0.9);
                    researchText = "90.0% spent on " + primary.getData().name + ": " + primary.getResearchPoints() + " - " + tempResearch1 + " = ";
                    primary.decreaseResearchPoints(tempResearch1);
                    researchText = researchText + primary.getResearchPoints();

                    // Overshoot leaves negative research points; their absolute value becomes
                    // surplus for next turn, the project is set to 0 and both slots are cleared.
                    // Example: 100 points left and 450 spent give -350, so 350 carries over.
                    if (primary.getResearchPoints() <= 0) {
                        completedResearch.add(primary.getData().code);
                        researchText = researchText + "; Research completed.";
                        empire.getResearch().setResearchSurplus(empire.getResearch().getResearchSurplus() + Math.abs(primary.getResearchPoints()));
                        primary.setResearchPoints(0);
                        empire.getResearch().setPrimary(null);
                        empire.getResearch().setSecondary(null);
                    }

                    researchText = researchText + "\n10.0% lost: " + (int) ((double) turnResearch * (1.0 - 0.9));
                } else {
                    // Reached only with two different non-null projects, since the slot filling
                    // above turns a single project into primary == secondary. Example: 500 points
                    // give (int) 350 to the primary and (int) 150 to the secondary.
                    int tempResearch1 = (int) ((double) turnResearch * 0.7);
                    researchText = researchText + "70.0% spent on " + primary.getData().name + ": " + primary.getResearchPoints() + " - " + tempResearch1 + " = ";
                    primary.decreaseResearchPoints(tempResearch1);
                    researchText = researchText + primary.getResearchPoints();
                    // Surplus from the primary and from the secondary are added to each other, so
                    // both overshoots carry over when both projects finish in the same turn.
                    if (primary.getResearchPoints() <= 0) {
                        completedResearch.add(primary.getData().code);
                        researchText = researchText + "; Research completed.";
                        empire.getResearch().setResearchSurplus(empire.getResearch().getResearchSurplus() + Math.abs(primary.getResearchPoints()));
                        primary.setResearchPoints(0);
                        empire.getResearch().setPrimary(null);
                    }

                    // The secondary share is computed from the same turnResearch, not from what
                    // the primary left over, so the primary finishing never redirects points to
                    // the secondary this turn.
                    int tempResearch2 = (int) ((double) turnResearch * (1.0 - 0.7));
                    researchText = researchText + "<br>30.0% spent on " + secondary.getData().name + ": " + secondary.getResearchPoints() + " - " + tempResearch2 + " = ";
                    secondary.decreaseResearchPoints(tempResearch2);
                    researchText = researchText + secondary.getResearchPoints();
                    if (secondary.getResearchPoints() <= 0) {
                        completedResearch.add(secondary.getData().code);
                        researchText = researchText + "; Research completed.";
                        empire.getResearch().setResearchSurplus(empire.getResearch().getResearchSurplus() + Math.abs(secondary.getResearchPoints()));
                        secondary.setResearchPoints(0);
                        empire.getResearch().setSecondary(null);
                    }
                }
            }
            //Write result research project changes:
            LogWriter.outputEmpireUpdate(empire, researchText);

            //Check all completed research, check if any squadron designs need to be added:
            for (String code : completedResearch) {
                // Only completed codes starting with SB trigger a scan of every squadron design.
                // The scan covers all designs, not just those needing this technology, so any
                // design whose requirements are now all met is added.
                if (code.startsWith("SB")) {
                    for (SquadronData sqData : data.getSquadronData().values()) {
                        boolean allowBoard = true;
                        // A design is eligible when its race is RACE_ALL or the empire's race;
                        // otherwise allowBoard stays false and the technology and duplicate checks
                        // are skipped.
                        if (sqData.race != WorldData.RACE_ALL && sqData.race != empire.getRace().race) {
                            allowBoard = false;
                        } else {
                            //Check if all technologies are met:
                            allowBoard = true;
                            // Every listed technology must be found for the empire; one missing
                            // technology blocks the design, and a design listing no technologies
                            // passes this check.
                            for (String techName : sqData.technologies) {
                                if (EmpireMethods.findTechnology(empire, techName) == false) {
                                    allowBoard = false;
                                }
                            }

                            //Check if design is not already added:
                            for (SquadronData sqData2 : empire.getMemory().getSquadronData()) {
                                // A design is treated as already known when memory holds one with
                                // the same race and the same type text; this stops the design
                                // being added again on later SB completions.
                                if (sqData2.race == sqData.race && sqData2.type.equals(sqData.type)) {
                                    allowBoard = false;
                                }
                            }
                        }

                        if (allowBoard) {
                            empire.getMemory().getSquadronData().add(sqData);

                            String outputLine = String.format("Squadron design: %s (race: %s) added to empire memory.", sqData.type, WorldData.race[sqData.race]);
                            LogWriter.outputEmpireUpdate(empire, outputLine);
                        }
                    }
                }
            }

            //Update empire ranking:
            LogWriter.outputEmpireUpdate(empire, "<a name=\"ranking\"><h3>Updating empire ranking:</h3></a>");
            // Ranking runs after this turn's fleet and army removals but before the new gold
            // balance is set further down, so its treasury share uses gold from before this turn's
            // change.
            updateRanking(world, data, empire);

            //Update diplomacy
            LogWriter.outputEmpireUpdate(empire, "<a name=\"diplomacy\"><h3>Updating diplomacy:</h3></a>");
            updateDiplomacy(world, empire);
        }

        //Update empire data (population, taxes, ...):
        LogWriter.outputEmpireUpdate(empire, "<a name=\"data\"><h3>Updating empire data:</h3></a>");

        // Marks the empire inactive and sends an elimination report to every other active empire;
        // its fleets and armies were already dropped above because the same flag was false.
        if (newAliveStatus == false) {
            empire.setActive(newAliveStatus);

            // The empire itself is excluded by id, and inactive empires get no report since they
            // are no longer updated.
            for (Empire otherEmpire : world.getEmpires()) {
                if (otherEmpire.getId() != empire.getId() && otherEmpire.isActive()) {
                    EmpireMethods.addProcessReport(otherEmpire, new ReportEliminatedEmpire(
                        "ReportEliminatedEmpire",
                        empire.getId(),
                        new Sector(0, 0),
                        1, 
                        world.getTurn()
                    ));
                }
            }

            LogWriter.outputEmpireUpdate(empire, "<b><i>Empire set to inactive! No settlements remain!</i></b>");
        }

        int roadCost = 0;

        // Road upkeep is only charged once the empire has technology RB01; otherwise roadCost
        // stays 0 whatever roads exist.
        if (EmpireMethods.findTechnology(empire, "RB01")) {
            roadCost = updateRoadCost(world, empire);
        }

        //Add corruption event reports to empire data:
        int goldCorruptionEvent = 0;
        // Only full empires can lose gold to a corruption event; the event itself is created by
        // updateEmpireCorruption on an earlier turn.
        if (empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
            //Check if empire gets corruption event:
            if (empire.getCorruption().getActiveCorruption() && empire.getCorruption().getCorruptionType() == 1) {
                Random random = new Random();
                // nextInt(11) gives 0 to 10, so the loss is 5% to 15% of the current gold.
                // Example: 2000 gold and a roll of 7 give 12%, so (int) 240 gold.
                int corruptionPercentage = random.nextInt(11) + 5;
                double percentage = (double) corruptionPercentage / 100;
                // Computed on gold before this turn's change has been applied, because setGold
                // happens only below.
                goldCorruptionEvent = (int) ((double) empire.getGold() * percentage);
                if (empire.getRace().race == WorldData.RACE_HUMAN || empire.getRace().race == WorldData.RACE_ELF) {
                    ReportCorruption corruptionReport = new ReportCorruption(
                        "ReportCorruption",
                        -1,
                        1,
                        goldCorruptionEvent, 
                        mainSector,
                        1
                    );
                    empire.getReport().getProcessReport().add(corruptionReport);
                } else {
                    ReportCorruption corruptionReport = new ReportCorruption(
                        "ReportCorruption",
                        -1,
                        1,
                        goldCorruptionEvent,
                        mainSector,
                        0
                    );
                    empire.getReport().getProcessReport().add(corruptionReport);
                }

                empire.getCorruption().setActiveCorruption(false);
                empire.getCorruption().setCorruptionType(0);

                String corruptionStatement = String.format("Corruption event decreases empire wealth with %d gold (factor %.2f calculated on %d gold).<br>", goldCorruptionEvent, percentage, empire.getGold());
                LogWriter.outputEmpireUpdate(empire, corruptionStatement);
            }
        }

        //finish turn calculate:
        empireTurnGoldChange = empireTurnGoldChange - empireTurnArmyWagesEvent - empireTurnFleetWagesEvent - roadCost - goldCorruptionEvent;
        // At this point empireTurnGoldChange has become the net change: settlement budgets minus
        // army wages, fleet wages, road cost and gold corruption. Example: budgets 1500, army
        // wages 600, fleet wages 200, roads 300 and no corruption give +400.
        int goldBefore = empire.getGold();
        empire.setGold(goldBefore + empireTurnGoldChange);
        int settlementsCount = 0;
        if (empire.hasSettlements()) {
            settlementsCount = empire.getSettlements().size();
        }
        if (empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
            // Empire corruption is updated after every settlement has set its new corruption
            // level, since it averages those levels; an event it creates is consumed on a later
            // turn by the research or gold checks above.
            updateEmpireCorruption(empire);
        }
        String population = String.format("Settlements/outposts: %d, Population: %d", settlementsCount, EmpireMethods.getTotalPopulation(empire));
        LogWriter.outputEmpireUpdate(empire, population);
        // The tax figure is rebuilt by adding the costs back to the net change, so it equals the
        // summed settlement budgets, which are already net of building and leader upkeep and
        // outpost costs.
        String endGold = String.format("Tax income: %d, Army wages: %d, Fleet wages: %d, Road cost: %d, Corruption cost: %d, change: %d", (empireTurnGoldChange + empireTurnArmyWagesEvent + empireTurnFleetWagesEvent + roadCost + goldCorruptionEvent), empireTurnArmyWagesEvent, empireTurnFleetWagesEvent, roadCost, goldCorruptionEvent, empireTurnGoldChange);
        LogWriter.outputEmpireUpdate(empire, endGold);
        String endGold2 = String.format("Empire wealth: %d (change: %d)", empire.getGold(), empireTurnGoldChange);
        LogWriter.outputEmpireUpdate(empire, endGold2);

        //Auto-disband companies and auto-demolish buildings in poor economy:
        if (empire.getGold() < 0 && empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
            // Only full empires in debt auto-disband one company and auto-demolish up to 3 units
            // of one building; gold is not changed by these calls, so the same steps repeat on
            // every turn the treasury stays negative.
            autoDisband(world, empire);
            autoDemolish(empire, null, 3, 0);
        }

        //Create update report:
        ReportUpdateEmpire reportUpdateEmpire;
        // Both branches build the same report and differ only in the final argument, 1 for human
        // and elf empires and 0 otherwise, the same flag used in the corruption reports.
        if (empire.getRace().race == WorldData.RACE_HUMAN || empire.getRace().race == WorldData.RACE_ELF) {
            reportUpdateEmpire = new ReportUpdateEmpire(
                "ReportUpdateEmpire",
                EmpireMethods.getTotalPopulation(empire),
                (EmpireMethods.getTotalPopulation(empire) - empire.getMemory().getTurnStartPopulation()),
                empire.getMemory().getTurnStartGold(),
                (empireTurnGoldChange + empireTurnArmyWagesEvent + empireTurnFleetWagesEvent + roadCost + goldCorruptionEvent),
                empire.getGold(),
                turnResearch,
                noResearchProject,
                completedResearch,
                empireTurnArmyWagesEvent,
                armiesCount,
                companiesCount,
                empire.getMemory().getTurnStartMilitaryStrength(),
                soldiersCount,
                empireTurnFleetWagesEvent,
                fleetCount,
                squadronCount,
                empire.getMemory().getTurnStartTotalShips(),
                shipCount,
                mainSector,
                1
            );
        } else {
            reportUpdateEmpire = new ReportUpdateEmpire(
                "ReportUpdateEmpire",
                EmpireMethods.getTotalPopulation(empire),
                (EmpireMethods.getTotalPopulation(empire) - empire.getMemory().getTurnStartPopulation()),
                empire.getMemory().getTurnStartGold(),
                (empireTurnGoldChange + empireTurnArmyWagesEvent + empireTurnFleetWagesEvent + roadCost + goldCorruptionEvent),
                empire.getGold(),
                turnResearch,
                noResearchProject,
                completedResearch,
                empireTurnArmyWagesEvent,
                armiesCount,
                companiesCount,
                empire.getMemory().getTurnStartMilitaryStrength(),
                soldiersCount,
                empireTurnFleetWagesEvent,
                fleetCount,
                squadronCount,
                empire.getMemory().getTurnStartTotalShips(),
                shipCount,
                mainSector,
                0
            );
        }
        // Road cost is not part of the constructor arguments and is set separately before the
        // report is stored on the empire.
        reportUpdateEmpire.setRoadCost(roadCost);
        empire.getReport().setEmpireUpdate(reportUpdateEmpire);

    }

    /**
     * Updates one army: zero-strength companies are removed, morale of the rest drops one step,
     * the army's project runs, and move points regenerate. Regeneration and maximum start at 30
     * and take the lowest moveReg and maxMove over companies with strength, so the slowest company
     * sets both. Project types 5, 1, 2 and 3 call the matching BuildOrders method; any other type
     * only logs the army name.
     */
    private static void updateArmy(World world, Data data, Empire empire, Army army, Map<Integer, Integer> settlementRecruit) {
        int regenArmy = 0;
        int maxMoveArmy = 0;

        // An army with no companies keeps regen and maximum at 0, so the step at the end sets
        // non-negative move points to 0.
        if (army.hasCompanies()) {
            regenArmy = 30;
            maxMoveArmy = 30;
            List<Company> checkCompanies = new ArrayList<>();
            for (Company company : army.getCompanies()) {
                // Zero-strength companies are skipped for the speed minimums and collected for
                // removal after the loop, so the company list is not changed while being iterated.
                if (company.getStrength() == 0) {
                    checkCompanies.add(company);
                } else {
                    if (regenArmy > company.getData().moveReg) {
                        regenArmy = company.getData().moveReg;
                    }
                    if (maxMoveArmy > company.getData().maxMove) {
                        maxMoveArmy = company.getData().maxMove;
                    }

                    //Lower company morale state by one step:
                    if (company.getMorale() == 2) {
                        // Morale only decays here, 2 to 1 to 0; 0 stays 0 and nothing in this
                        // method raises it.
                        company.setMorale(1);
                    } else if (company.getMorale() == 1) {
                        company.setMorale(0);
                    }
                }
            }
            for (Company company : checkCompanies) {
                army.getCompanies().remove(company);
            }
        }

        //Update army - army project:
        if (army.getProject() != null) {
            // The army header is only logged when a project exists, so the build order output that
            // follows appears under the right army.
            String armyName = String.format("<b><font size=+1 color=#0000CC>%s (%d)</font></b>", army.getName(), army.getId());
            LogWriter.outputEmpireUpdate(empire, armyName);

            if (army.getProject().getType() == 5) {
                BuildOrders.reinforceArmy(world, data, empire, army, settlementRecruit);
            } else if (army.getProject().getType() == 1) {
                BuildOrders.buildCastle(world, empire, army);
            } else if (army.getProject().getType() == 2) {
                BuildOrders.buildCitadel(world, empire, army);
            } else if (army.getProject().getType() == 3) {
                BuildOrders.buildRoad(world, empire, army);
            }
        }

        //Move army points:
        if (army.getMovePoints() + regenArmy >= maxMoveArmy) {
            // Move points are capped at the army maximum. Example: 12 points, regen 10 and maximum
            // 20 give 22, capped to 20; with 5 points the result is 15.
            army.setMovePoints(maxMoveArmy);
        } else {
            army.setMovePoints(army.getMovePoints() + regenArmy);
        }
    }

    /**
     * Sums the type corruption of every settlement from SettlementData.corruption, caps the sum at
     * 100, then subtracts the difficulty bonus for the empire's bonus level and floors the result
     * at 0. Example: settlements worth 40, 30 and 40 give 110, capped to 100; a bonus of 15 leaves
     * 85.
     */
    private static int updateBaseCorruption(Empire empire) {
        int baseCorruption = 0;

        //Settlement corruption:
        if (empire.hasSettlements()) {
            for (Settlement settlement : empire.getSettlements()) {
                baseCorruption = baseCorruption + SettlementData.corruption[settlement.getTypeInt()];
            }
        }
        if (baseCorruption > 100) {
            baseCorruption = 100;
        }

        //Difficulty bonus:
        int difficultyBonus = WorldData.corruptionBonus[empire.getBonus()];
        // Only a positive bonus is applied; a zero or negative table entry leaves the value
        // unchanged.
        if (difficultyBonus > 0) {
            baseCorruption = baseCorruption - difficultyBonus;
            if (baseCorruption < 0) {
                baseCorruption = 0;
            }
        }

        String corruptionLine = String.format("--> Base corruption: %d (bonus decreases corruption with %d).<br>", baseCorruption, difficultyBonus);
        LogWriter.outputEmpireUpdate(empire, corruptionLine);

        return baseCorruption;
    }

    /**
     * Logs the empire's non-aggression pacts, then sorts its diplomatic issues into active ones,
     * which are logged, and expired ones, which are removed from the empire and then logged.
     * Expired issues are collected first and removed in a second loop so the issue list is not
     * changed while it is iterated.
     */
    private static void updateDiplomacy(World world, Empire empire) {
        EmpireDiplomacy diplomacy = empire.getDiplomacy();

        LogWriter.outputEmpireUpdate(empire, "<b><i>Active treaties:</i></b>");
        if (diplomacy.getNonAggressionPacts() == null) {
            System.out.println("Empire diplomacy: Null!");
        }
        // This list is read even when the null check above has printed its warning.
        if (diplomacy.getNonAggressionPacts().size() > 0) {
            int counter = 0;
            String nonAggressionPacts = "Non-aggression pacts:";
            for (Integer pactId : diplomacy.getNonAggressionPacts()) {
                // Each pact holds only an empire id, which EmpireMethods.getEmpire resolves in
                // world.getEmpires to print the name; counter only marks the first entry so later
                // ones get a comma before them.
                Empire pactEmpire = EmpireMethods.getEmpire(world.getEmpires(), pactId);

                if (counter == 0) {
                    counter = counter + 1;
                    nonAggressionPacts = nonAggressionPacts + String.format(" %s (%d)", pactEmpire.getName(), pactEmpire.getId());
                } else {
                    nonAggressionPacts = nonAggressionPacts + String.format(", %s (%d)", pactEmpire.getName(), pactEmpire.getId());
                }
            }
            nonAggressionPacts = nonAggressionPacts + ".";
            LogWriter.outputEmpireUpdate(empire, nonAggressionPacts + "<br>");
        } else {
            LogWriter.outputEmpireUpdate(empire, "Non-aggression pacts: None.<br>");
        }

        //Print active diplomatic issues:
        LogWriter.outputEmpireUpdate(empire, "<b><i>Active diplomatic issues:</i></b>");
        List<DiplomaticIssue> updateDiplomaticIssues = new ArrayList<>();
        if (diplomacy.getDiplomaticIssues().size() > 0) {
            for (DiplomaticIssue issue : diplomacy.getDiplomaticIssues()) {
                // An issue whose expiry turn equals the current turn already counts as expired.
                if (issue.getTurnExpires() <= world.getTurn()) {
                    updateDiplomaticIssues.add(issue);
                } else {
                    String issueOutput = DiplomacyOrders.writeDiplomaticIssue(world, issue);
                    LogWriter.outputEmpireUpdate(empire, issueOutput);
                }
            }
            LogWriter.outputEmpireUpdate(empire, "<br>");
        } else {
            LogWriter.outputEmpireUpdate(empire, "Empire has no pending diplomatic issues.<br>");
        }

        LogWriter.outputEmpireUpdate(empire, "<b><i>Expired diplomatic issues:</i></b>");
        if (updateDiplomaticIssues.size() > 0) {
            for (DiplomaticIssue issue : updateDiplomaticIssues) {
                // Removal from the empire's list happens here, after the loop over that list has
                // finished; the issue is still written to the log afterwards.
                diplomacy.getDiplomaticIssues().remove(issue);

                String issueOutput = DiplomacyOrders.writeDiplomaticIssue(world, issue);
                LogWriter.outputEmpireUpdate(empire, issueOutput);
            }
        } else {
            LogWriter.outputEmpireUpdate(empire, "Empire has no expired diplomatic issues.<br>");
        }
    }

    /**
     * Sets the empire's corruption level to the population-weighted average of its settlements'
     * levels and adds level times a growth factor to accumulated corruption. The factor is
     * ((accumulated / 100 + 1)^2 + 1) / 2, so it is 1.0 at 0 and grows with accumulation. Past 100
     * accumulated a random empire corruption event is created.
     */
    private static void updateEmpireCorruption(Empire empire) {
        int empirePop = EmpireMethods.getTotalPopulation(empire);
        // Returns early for an empire with no population, which also keeps the average below from
        // dividing by zero.
        if (empirePop <= 0) {
            return;
        }

        //Give a weighted corruption level of all settlements, based on population:
        int tempPop = 0;
        // Example: 1000 people at level 20 and 3000 at level 40 give (20000 + 120000) / 4000 = 35,
        // integer division truncating any remainder.
        int weightedCorruption = 0;
        for (Settlement settlement : empire.getSettlements()) {
            if (settlement.hasPopulations()) {
                tempPop = SettlementMethods.getTotalPopulation(settlement) * settlement.getCorruption().getCorruptionLevel();
                weightedCorruption = weightedCorruption + tempPop;
            }
        }
        weightedCorruption = weightedCorruption / empirePop;

        //Set corruption level, see settlement update code for more information.
        empire.getCorruption().setCorruptionLevel(weightedCorruption);

        // The factor uses accumulated corruption before this turn's addition. Example: accumulated
        // 50 gives ((1.5)^2 + 1) / 2 = 1.625, so a level of 35 adds (int) 56.875 = 56.
        double corruptionIncreaseFactor = ((Math.pow(((double) empire.getCorruption().getAccumulatedCorruption() / 100) + 1, 2) + 1) / 2);
        int addCorruption = (int) ((double) empire.getCorruption().getCorruptionLevel() * corruptionIncreaseFactor);

        empire.getCorruption().addCorruption(addCorruption);

        String corruptionStatement = String.format("Empire corruption: %d (increase factor: %.2f, change: %d). Accumulated: %d.", empire.getCorruption().getCorruptionLevel(), corruptionIncreaseFactor, addCorruption, empire.getCorruption().getAccumulatedCorruption());
        LogWriter.outputEmpireUpdate(empire, corruptionStatement);

        //Check if new corruption event needs to be created:
        if (empire.getCorruption().getAccumulatedCorruption() > 100) {
            // Past 100 the accumulation is reset, a flag marks the event active, and a type is
            // drawn from the first two entries of WorldData.empireCorruptionEvents; type 1 is
            // consumed next turn by the gold check and type 2 by the research check in
            // updateEmpire.
            empire.getCorruption().resetCorruption();
            empire.getCorruption().setActiveCorruption(true);

            Random random = new Random();
            int corruptionType = WorldData.empireCorruptionEvents[random.nextInt(2)];
            empire.getCorruption().setCorruptionType(corruptionType);

            String corruptionType2 = "";
            if (empire.getCorruption().getCorruptionType() == 1) {
                corruptionType2 = "Gold";
            } else if (empire.getCorruption().getCorruptionType() == 2) {
                corruptionType2 = "Research";
            }

            corruptionStatement = String.format("New corruption event created: %s. Accumulated corruption reset to: %d.<br>", corruptionType2, empire.getCorruption().getAccumulatedCorruption());
            LogWriter.outputEmpireUpdate(empire, corruptionStatement);
        }
    }

    /**
     * Updates one fleet: empty squadrons are removed, formation of the rest drops one step,
     * carried armies follow the fleet and empty ones are dropped, a type-6 project runs
     * BuildOrders.repairFleet, and move points regenerate. As for armies, regeneration and maximum
     * start at 30 and take the lowest moveReg and maxMove over squadrons with ships.
     */
    private static void updateFleet(World world, Empire empire, Fleet fleet, Map<Integer, Integer> shipBuilds) {
        int regenFleet = 0;
        int maxMoveFleet = 0;

        // A fleet with no squadrons keeps regen and maximum at 0, so its non-negative move points
        // are set to 0 at the end.
        if (fleet.hasSquadrons()) {
            List<Squadron> checkSquadrons = new ArrayList<>();
            List<Company> checkCompanies = new ArrayList<>();
            regenFleet = 30;
            maxMoveFleet = 30;
            for (Squadron squadron : fleet.getSquadrons()) {
                // Squadrons with zero ships are skipped for the speed minimums and removed after
                // the loop, so the squadron list is not changed during iteration.
                if (squadron.getShips() == 0) {
                    checkSquadrons.add(squadron);
                } else {
                    if (regenFleet > squadron.getData().moveReg) {
                        regenFleet = squadron.getData().moveReg;
                    }
                    if (maxMoveFleet > squadron.getData().maxMove) {
                        maxMoveFleet = squadron.getData().maxMove;
                    }

                    // Formation decays 2 to 1 to 0 each turn, the same way company morale does for
                    // armies.
                    if (squadron.getFormation() == 2) {
                        squadron.setFormation(1);
                    } else if (squadron.getFormation() == 1) {
                        squadron.setFormation(0);
                    }

                    //Check embarked companies:
                    if (squadron.hasEmbarkedCompanies()) {
                        // Embarked companies with zero strength are collected while iterating and
                        // removed after the inner loop, so the embarked list is not changed during
                        // its own iteration.
                        for (Company company : squadron.getEmbarkedCompanies()) {
                            if (company.getStrength() == 0) {
                                checkCompanies.add(company);
                            }
                        }
                    }
                    for (Company company : checkCompanies) {
                        squadron.getEmbarkedCompanies().remove(company);
                    }
                }
            }
            // Companies embarked on a squadron that is being dropped are set to strength 0 before
            // the squadron leaves the fleet, so their strength reads 0 wherever they are still
            // referenced.
            for (Squadron squadron : checkSquadrons) {
                if (squadron.hasEmbarkedCompanies()) {
                    for (Company company : squadron.getEmbarkedCompanies()) {
                        company.setStrength(0);
                    }
                }

                fleet.getSquadrons().remove(squadron);
            }
        }

        //Update fleet - transported armies:
        if (fleet.hasArmies()) {
            // Carried armies with zero total strength are dropped from the fleet after the loop,
            // again avoiding changes to the list being iterated.
            List<Army> checkArmies = new ArrayList<>();
            for (Army army : fleet.getArmies()) {
                if (ArmyMethods.getTotalStrength(army) == 0) {
                    checkArmies.add(army);
                } else {
                    // Each carried army takes the fleet's sector and level, keeping its own
                    // position equal to the fleet's at the end of the turn.
                    army.setSector(fleet.getSector());
                    army.setLevel(fleet.getLevel());
                }
            }
            for (Army army : checkArmies) {
                fleet.getArmies().remove(army);
            }
        }

        //Update fleet - fleet project:
        if (fleet.getProject() != null) {
            // The fleet header is only logged when a project exists, so repair output appears
            // under the right fleet.
            String fleetName = String.format("<b><font size=+1 color=#0000CC>%s (%d)</font></b>", fleet.getName(), fleet.getId());
            LogWriter.outputEmpireUpdate(empire, fleetName);

            // Only project type 6 does anything here; any other fleet project type just logs the
            // header.
            if (fleet.getProject().getType() == 6) {
                BuildOrders.repairFleet(world, empire, fleet, shipBuilds);
            }
        }

        //Move fleet points:
        if (fleet.getMovePoints() + regenFleet >= maxMoveFleet) {
            // Capped at the fleet maximum. Example: 25 points, regen 10 and maximum 30 give 30
            // rather than 35.
            fleet.setMovePoints(maxMoveFleet);
        } else {
            fleet.setMovePoints(fleet.getMovePoints() + regenFleet);
        }
    }

    /**
     * Grows the first population entry of a nest settlement and logs it; no food, loyalty or
     * income is computed for nests. Settlements of type 11 grow by 50 plus 0 to 25 while total
     * population is under 2500, type 12 by 30 plus 0 to 15 without a limit, and any other type is
     * left unchanged.
     */
    private static void updateNest(World world, Empire empire, Settlement settlement) {
        int populationIncrease = 0;
        int settType = settlement.getTypeInt();
        // The 2500 check uses population before growth, so a type-11 nest at 2490 can still grow
        // past 2500 this turn.
        if (settType == 11 && SettlementMethods.getTotalPopulation(settlement) < 2500) {
            populationIncrease = 50;
        } else if (settType == 12) {
            populationIncrease = 30;
        }

        Random random = new Random();
        if (populationIncrease > 0) {
            // At least one population entry is expected; growth always goes to the first entry,
            // whatever other entries exist.
            Population populationOriginal = settlement.getPopulations().get(0);
            int popBefore = (int) populationOriginal.getPopulation();
            // nextInt(bound / 2 + 1) gives 0 to half the base. Example: base 50 adds 50 to 75. The
            // existing population is truncated to int before the addition, so any fraction is
            // dropped.
            int addPop = populationIncrease + random.nextInt((populationIncrease / 2) + 1);
            populationOriginal.setPopulation(popBefore + addPop);

            String settlementLine = String.format("(%s %d) --> Sector: %s Level: %d", settlement.getType(), settlement.getId(), settlement.getSector(), settlement.getLevel());
            LogWriter.outputEmpireUpdate(empire, settlementLine);
            String settlementPop = String.format("(%s %d) --> Pop: %d + %d = %d", settlement.getType(), settlement.getId(), popBefore, addPop, (int) populationOriginal.getPopulation());
            LogWriter.outputEmpireUpdate(empire, settlementPop);
        }
    }

    /**
     * Computes and stores the empire's ranking value from military, settlements, population,
     * research and treasury, and logs each part. Army strength comes from
     * AIMethods.calculateArmyStrength; fleets count ships times structureValue times 5, or times 2
     * for transports, with one further multiple subtracted for galleys.
     */
    private static void updateRanking(World world, Data data, Empire empire) {
        //Calculate new ranking points for empire.
        int power = 0;
        int armyPower = 0;
        int fleetPower = 0;
        int settlementsPower = 0;
        int populationPower = 0;
        int techPower = 0;
        int goldPower = 0;
        int totalPower = 0;

        //Military strength:
        if (empire.hasArmies()) {
            // Includes every army still in the empire's list, which at this point no longer holds
            // the zero-strength armies removed earlier in updateEmpire.
            for (Army army : empire.getArmies()) {
                armyPower = armyPower + AIMethods.calculateArmyStrength(army, data);
            }
        }

        if (empire.hasFleets()) {
            for (Fleet fleet : empire.getFleets()) {
                for (Squadron squadron : fleet.getSquadrons()) {
                    // Example: 10 ships with structureValue 4 score 200, or 80 as transports; with
                    // the Galley ability 40 more is subtracted, giving 160 or 40.
                    if (SquadronMethods.hasAbility(squadron, "Transport")) {
                        fleetPower = fleetPower + (squadron.getShips() * squadron.getData().structureValue * 2);
                    } else {
                        fleetPower = fleetPower + (squadron.getShips() * squadron.getData().structureValue * 5);
                    }

                    //Galley squadrons count less:
                    if (SquadronMethods.hasAbility(squadron, "Galley")) {
                        fleetPower = fleetPower - (squadron.getShips() * squadron.getData().structureValue * 1);
                    }
                }
            }
        }

        //Settlement strength:
        if (empire.hasSettlements()) {
            for (Settlement settlement : empire.getSettlements()) {
                // Each settlement adds a fixed score by type from
                // SettlementData.settlementRankingPoints, independent of its size.
                settlementsPower = settlementsPower + SettlementData.settlementRankingPoints[settlement.getTypeInt()];

                double correctionKrant = 0; 
                if (settlement.hasPopulations()) {
                    for (Population population : settlement.getPopulations()) {
                        // One point per 6 people for Krant populations and per 5 for all others,
                        // truncated per population entry. Example: 1003 humans give 200 points.
                        if (population.getRace() == WorldData.RACE_KRANT) {
                            correctionKrant = population.getPopulation() / 6;
                        } else {
                            correctionKrant = population.getPopulation() / 5;
                        }                 

                        populationPower = populationPower + (int) correctionKrant;
                    }
                }
            }
        }

        //Add research strength:
        for (Technology technology : empire.getResearch().getTechnologies()) {
            // Only completed technologies count: half the cost for Basic and Development
            // categories, a fifth for all others, each truncated.
            if (technology.isComplete()) {
                if (technology.getData().category.equals("Basic") || technology.getData().category.equals("Development")) {
                    techPower = techPower + (int) ((double) technology.getData().cost / 2);
                } else {
                    techPower = techPower + (int) ((double) technology.getData().cost / 5);
                }
            }
        }

        //Add treasury strength:
        goldPower = empire.getGold() / 2500;

        power = armyPower + fleetPower;
        // Treasury adds one point per 2500 gold with integer division; a negative treasury of 2500
        // or more in debt lowers the total.
        totalPower = power + settlementsPower + populationPower + techPower + goldPower;

        String rankingLine1 = String.format("Armies: %d, Fleets: %d, Total military: %d", armyPower, fleetPower, power);
        LogWriter.outputEmpireUpdate(empire, rankingLine1);
        String rankingLine2 = String.format("Settlements: %d, Population: %d", settlementsPower, populationPower);
        LogWriter.outputEmpireUpdate(empire, rankingLine2);
        String rankingLine3 = String.format("Research: %d", (techPower));
        LogWriter.outputEmpireUpdate(empire, rankingLine3);
        String rankingLine4 = String.format("Treasury: %d", goldPower);
        LogWriter.outputEmpireUpdate(empire, rankingLine4);
        String rankingLine5 = String.format("Total: %d", totalPower);
        LogWriter.outputEmpireUpdate(empire, rankingLine5);

        // createTopList later sorts full empires by this stored value.
        empire.getReport().setRankingValue(totalPower);
    }

    /**
     * Computes one settlement's research for the turn: a base by settlement type, plus Research
     * ability times count for each building, plus the difficulty fraction, then a loyalty
     * adjustment and a flat governor bonus. The total is stored in the settlement log and returned
     * for updateEmpire to sum.
     */
    private static int updateResearch(World world, Empire empire, Settlement settlement) {
        int researchPoints = 0;
        int buildingPoints = 0;
        int extraResearch = 0;
        // -1 is the starting value and stays in force when a penalty tier's product truncates to
        // 0, so low loyalty always costs at least one point.
        int loyaltyResearch = -1;

        //Potential bonus for settlement type:
        if (settlement.getTypeInt() == SettlementData.typeSmallTown) {
            // Only the five town, city and capital types get a base; outposts and other types
            // start at 0 and rely on buildings.
            researchPoints = researchPoints + WorldData.researchPoints[0];
        } else if (settlement.getTypeInt() == SettlementData.typeLargeTown) {
            researchPoints = researchPoints + WorldData.researchPoints[1];
        } else if (settlement.getTypeInt() == SettlementData.typeCity) {
            researchPoints = researchPoints + WorldData.researchPoints[2];
        } else if (settlement.getTypeInt() == SettlementData.typeProvinceCapital) {
            researchPoints = researchPoints + WorldData.researchPoints[3];
        } else if (settlement.getTypeInt() == SettlementData.typeCapital) {
            researchPoints = researchPoints + WorldData.researchPoints[4];
        }

        //Potential bonus for buildings:
        //Add building values for potential research.
        String buildingResearchText = "";
        if (settlement.hasBuildings()) {
            for (Building building : settlement.getBuildings()) {
                if (building.getData().abilities.containsKey("Research")) {
                    //Research points:
                    int researchBonus = (int) (double) building.getData().abilities.get("Research");
                    buildingPoints = buildingPoints + (researchBonus * building.getNumber());

                    //Log data:
                    if (!buildingResearchText.equals("")) {
                        buildingResearchText = buildingResearchText + ", ";
                    }
                    buildingResearchText = buildingResearchText + String.format("%d %s(+%drp)", building.getNumber(), building.getData().name, (researchBonus * building.getNumber()));
                }
            }
        }

        //Increase with potential for game difficulty:
        int potentialResearch = researchPoints + buildingPoints;

        // The difficulty bonus is a fraction of buildings plus base, truncated. Example: potential
        // 40 with a bonus of 0.25 adds 10, giving 50.
        int difficultyBonus = (int) ((double) potentialResearch * WorldData.researchBonuses[empire.getBonus()]);
        potentialResearch = potentialResearch + difficultyBonus;

        //Change potential by settlement loyalty:
        if (SettlementMethods.getTotalLoyalty(settlement) >= 98) {
            // Loyalty tiers: 98 or more +25%, 81 or more +15%, 66 or more +5% (each at least +1),
            // 35 or more nothing, 20 or more -25%, 4 or more -50%, below that -100%. Example:
            // potential 30 at loyalty 25 gives (int) -7.5 = -7.
            loyaltyResearch = (int) ((double) potentialResearch * 0.25);
            if (loyaltyResearch < 1) {
                loyaltyResearch = 1;
            }
        } else if (SettlementMethods.getTotalLoyalty(settlement) >= 81) {
            loyaltyResearch = (int) ((double) potentialResearch * 0.15);
            if (loyaltyResearch < 1) {
                loyaltyResearch = 1;
            }
        } else if (SettlementMethods.getTotalLoyalty(settlement) >= 66) {
            loyaltyResearch = (int) ((double) potentialResearch * 0.05);
            if (loyaltyResearch < 1) {
                loyaltyResearch = 1;
            }
        } else if (SettlementMethods.getTotalLoyalty(settlement) >= 35) {
            loyaltyResearch = (int) ((double) potentialResearch * 0);
        } else if (SettlementMethods.getTotalLoyalty(settlement) >= 20) {
            // The penalty is only taken when it truncates to -1 or lower; otherwise the -1
            // starting value stays.
            int tempCalc = (int) ((double) potentialResearch * (-0.25));
            if (tempCalc <= -1) {
                loyaltyResearch = tempCalc;
            }
        } else if (SettlementMethods.getTotalLoyalty(settlement) >= 4) {
            int tempCalc = (int) ((double) potentialResearch * (-0.5));
            if (tempCalc <= -1) {
                loyaltyResearch = tempCalc;
            }
        } else {
            int tempCalc = (int) ((double) potentialResearch * (-1));
            if (tempCalc <= -1) {
                loyaltyResearch = tempCalc;
            }
        }

        // With no potential at all the loyalty term is zeroed, so neither the -1 default nor the
        // +1 floor applies; a governor bonus can still give research.
        if (potentialResearch <= 0) {
            loyaltyResearch = 0;
        }

        //Extra research by purchased governor skill (depends on settlement type):
        if (SettlementMethods.hasGovernorSkill(settlement, "Research")) {
            // The governor bonus is a flat amount per settlement type from
            // EIData.purchaseResearchBonus and is not scaled by loyalty or difficulty.
            extraResearch = EIData.purchaseResearchBonus[settlement.getTypeInt()];
        }

        // The total can be negative when the loyalty penalty outweighs the rest, which then
        // reduces the empire's turn research.
        int totalResearch = potentialResearch + loyaltyResearch + extraResearch;

        String logResearch = String.format("(%s: %d) - Base research: %d, Bonus from buildings: %s, Bonus from difficulty settings: %d, Loyalty: %d (bonus %d RPs), Governor: %d, Total research: %d", settlement.getType(), settlement.getId(), researchPoints, buildingResearchText, difficultyBonus, SettlementMethods.getTotalLoyalty(settlement), loyaltyResearch, extraResearch, totalResearch);
        LogWriter.outputEmpireUpdate(empire, logResearch);

        //Save research in settlement log:
        settlement.getLog().setResearchPoints(totalResearch);

        //Return value:
        return totalResearch;
    }

    /**
     * Charges 100 gold per distinct road sector (road greater than 0) inside the square sight area
     * of any settlement. A sector covered by several settlements is counted once thanks to the
     * calcSectors check. Example: sight 1 gives a 3 by 3 area; 4 road sectors in it cost 400.
     */
    private static int updateRoadCost(World world, Empire empire) {
        List<Sector> calcSectors = new ArrayList<>();

        int roadCost = 0;
        int sSight = 0;
        for (Settlement settlement : empire.getSettlements()) {
            Map<Sector, Location> map = world.getMaps().get(settlement.getLevel());

            //Get settlement influence area:
            sSight = SettlementData.sight[settlement.getTypeInt()];
            // Sight comes from SettlementData.sight by settlement type, so outposts with sight
            // also make their nearby roads cost gold.
            for (int sx = (settlement.getSector().getX() - sSight); sx <= (settlement.getSector().getX() + sSight); ++sx) {
                for (int sy = (settlement.getSector().getY() - sSight); sy <= (settlement.getSector().getY() + sSight); ++sy) {
                    Location location = map.get(new Sector(sx, sy));
                    // Sectors outside the map give a null location and are skipped; the lookups
                    // and the contains check use fresh Sector objects, so they only match when
                    // Sector compares by coordinates.
                    if (location != null && location.getRoad() > 0 && calcSectors.contains(new Sector(sx, sy)) == false) {
                        calcSectors.add(new Sector(sx, sy));
                    }
                }
            }
        }

        roadCost =  calcSectors.size() * 100;
        return roadCost;
    }

    /**
     * Updates one settlement and returns its net gold for the turn. Nest types only grow and
     * return 0. A settlement with population gets blockade, income, population, loyalty,
     * corruption and build orders in that order; settlements without population pay outpost upkeep
     * instead. The settlement report is only added when some step set data on it.
     */
    private static int updateSettlement(World world, Data data, Empire empire, Settlement settlement, int baseCorruption) {
        //Nest type settlements only grow population:
        if (settlement.getTypeInt() == SettlementData.typeLizardVillage || settlement.getTypeInt() == SettlementData.typeMinotaurClan) {
            // Nests return before any report is created, so they never appear in the settlement
            // reports.
            updateNest(world, empire, settlement);
            return 0;
        }

        //Set settlement budget to 0:
        int settlementBudget = 0;

        String settlementUpdate = String.format("<a name=\"%d\"><b><font size=+1 color=#0000CC>%s: unique id: %d, id: %d - %s, located at %s</font></b></a>", settlement.getUniqueId(), settlement.getType(), settlement.getUniqueId(), settlement.getId(), settlement.getName(), settlement.getSector());
        LogWriter.outputEmpireUpdate(empire, settlementUpdate);

        ReportUpdateSettlement reportUpdateSettlement = new ReportUpdateSettlement(
            "ReportUpdateSettlement",
            settlement.getUniqueId(),
            settlement.getId(),
            settlement.getSector(),
            settlement.getLevel(),
            false
        );

        // Whether the settlement has any population picks between the full update and outpost
        // upkeep.
        if (settlement.hasPopulations()) {
            //update enemy blockade:
            int enemyShips = SettlementMethods.getEnemyBlockadeShips(world, empire, settlement);
            // Stays 0 without enemy ships, which makes every blockade penalty below vanish.
            double blockadeEfficiency = 0;
            if (enemyShips > 0) {
                LogWriter.outputEmpireUpdate(empire, "<b><i>Calculating enemy blockade efficiency:</i></b>");

                // Efficiency is clamped to 1 so no later step exceeds its full blockade penalty:
                // 50% of taxes and of fishing food, 10 loyalty maximum and 10 corruption.
                blockadeEfficiency = SettlementMethods.calculateBlockadeEfficiency(world, settlement, enemyShips);
                //Maximum efficiency is 100%
                if (blockadeEfficiency > 1) {
                    blockadeEfficiency = 1;
                }

                String blockadeEfficiencyText = String.format("Enemy ships: %d, full blockade requirement: %d, blockade efficiency: %d%%", enemyShips, SettlementMethods.calculateBlockadeRequirement(world, settlement), (int) (100 * blockadeEfficiency));
                LogWriter.outputEmpireUpdate(empire, blockadeEfficiencyText);

                //Add blockade report:
                ReportBlockade blockadeReport = new ReportBlockade(
                    "ReportBlockade",
                    settlement.getUniqueId(),
                    enemyShips,
                    blockadeEfficiency,
                    settlement.getSector(),
                    settlement.getLevel()
                );
                EmpireMethods.addProcessReport(empire, blockadeReport);
            }

            //Update settlement - income:
            LogWriter.outputEmpireUpdate(empire, "<b><i>Updating income:</i></b>");
            // Income runs before corruption because corruption reads the tax income and the
            // building and leader wages that income writes to the settlement log.
            settlementBudget = settlementBudget + updateSettlementIncome(world, data, empire, settlement, blockadeEfficiency);

            //Update settlement - population:
            LogWriter.outputEmpireUpdate(empire, "<b><i>Updating population:</i></b>");
            // Population runs before loyalty because it changes loyalty for food and starvation,
            // and the loyalty step then clamps every population to its maximum.
            updateSettlementPopulation(world, data, empire, settlement, blockadeEfficiency, reportUpdateSettlement);

            //Update settlement loyalty:
            LogWriter.outputEmpireUpdate(empire, "<b><i>Updating loyalty:</i></b>");
            // Loyalty is updated before the build orders, so orders that depend on loyalty see
            // this turn's value.
            updateSettlementLoyalty(world, empire, settlement, blockadeEfficiency);

            //Update settlement corruption turn:
            LogWriter.outputEmpireUpdate(empire, "<b><i>Updating corruption:</i></b>");
            // The empire-wide base corruption is passed in and capped per settlement type inside
            // this call.
            updateSettlementCorruption(empire, settlement, blockadeEfficiency, baseCorruption);

            //Update settlement - production:
            LogWriter.outputEmpireUpdate(empire, "<b><i>Updating production:</i></b>");
            String productionText = String.format("Company production: %d, Recruit value: %d, Squadron production: %d, Building production: %d", SettlementMethods.getCompanyConstructionValue(settlement), SettlementMethods.getSettlementRecruitValue(settlement), SettlementMethods.getSquadronConstructionValue(settlement), SettlementMethods.getBuildingConstructionValue(settlement));
            LogWriter.outputEmpireUpdate(empire, productionText);

            //Build orders, reported in the settlement update:
            BuildOrdersReport buildOrdersReportCompanies = BuildOrders.buildCompanies(world, data, empire, settlement);
            BuildOrdersReport buildOrdersReportSquadrons = BuildOrders.buildSquadrons(world, data, empire, settlement);
            BuildOrdersReport buildOrdersReportTerrain = BuildOrders.improveTerrain(world, empire, settlement, data.getTerrainData());
            BuildOrdersReport buildOrdersReportBuildings = BuildOrders.buildBuildings(world, empire, settlement, data.getBuildingData());

            if (buildOrdersReportCompanies != null) {
                reportUpdateSettlement.setCompanyType(buildOrdersReportCompanies.getType());
                reportUpdateSettlement.setCompanyRace(buildOrdersReportCompanies.getCompanyRace());
                reportUpdateSettlement.setCompanyStrength(buildOrdersReportCompanies.getStrength());
                reportUpdateSettlement.setCompanyCost(buildOrdersReportCompanies.getGold());
                reportUpdateSettlement.setArmyId(buildOrdersReportCompanies.getId());
            }
            if (buildOrdersReportBuildings != null) {
                reportUpdateSettlement.setBuildingType(buildOrdersReportBuildings.getType());
                reportUpdateSettlement.setBuildingCost(buildOrdersReportBuildings.getGold());
            }
            if (buildOrdersReportSquadrons != null) {
                reportUpdateSettlement.setSquadronType(buildOrdersReportSquadrons.getType());
                reportUpdateSettlement.setSquadronShips(buildOrdersReportSquadrons.getStrength());
                reportUpdateSettlement.setSquadronCost(buildOrdersReportSquadrons.getGold());
                reportUpdateSettlement.setFleetId(buildOrdersReportSquadrons.getId());
            }

            // Built-object text maps to report terrain codes 1, 4 and 5; any other text leaves the
            // terrain type unset while sector, cost, new level and completion are still copied.
            if (buildOrdersReportTerrain != null) {
                if (buildOrdersReportTerrain.getBuiltObject().equals("Terrain")) {
                    reportUpdateSettlement.setTerrainType(1);
                } else if (buildOrdersReportTerrain.getBuiltObject().equals("Grow forest")) {
                    reportUpdateSettlement.setTerrainType(4);
                } else if (buildOrdersReportTerrain.getBuiltObject().equals("Burn forest")) {
                    reportUpdateSettlement.setTerrainType(5);
                }

                reportUpdateSettlement.setTerrainSector(buildOrdersReportTerrain.getSector());
                reportUpdateSettlement.setTerrainCost(buildOrdersReportTerrain.getGold());
                reportUpdateSettlement.setNewTerrainLevel(buildOrdersReportTerrain.getId());
                reportUpdateSettlement.setTerrainCompleted(buildOrdersReportTerrain.getTerrainCompleted());
            }

            // The report's cap is computed from total population through the int overload of
            // getMaxBuildings, while the summary line below uses the settlement overload.
            reportUpdateSettlement.setMaxBuildings(SettlementMethods.getMaxBuildings(SettlementMethods.getTotalPopulation(settlement)));
            reportUpdateSettlement.setNumberBuildings(SettlementMethods.getNumberBuildings(settlement));

            // Builds one summary line: the first building adds the count and cap prefix and the
            // rest are appended with commas.
            if (settlement.hasBuildings()) {
                String buildingLine = "";

                LogWriter.outputEmpireUpdate(empire, "<b><i>Summary of all constructed buildings:</i></b>");
                int count = 0;
                for (Building building : settlement.getBuildings()) {
                    if (count == 0) {
                        buildingLine = buildingLine + String.format("Buildings (%d/%d): %d %s (%d)", SettlementMethods.getNumberBuildings(settlement), SettlementMethods.getMaxBuildings(settlement), building.getNumber(), building.getData().name, building.getData().id);
                        count = count + 1;
                    } else {
                        buildingLine = buildingLine + String.format(", %d %s (%d)", building.getNumber(), building.getData().name, building.getData().id);
                    }
                }
                LogWriter.outputEmpireUpdate(empire, buildingLine);
            }
        } else {
            //update outpost cost:
            if (settlement.getTypeInt() == SettlementData.typeWatchtower) {
                // Upkeep comes from SettlementData.cost entries 5 to 8 by type; any other
                // population-less type costs nothing, and the budget returned is 0 or negative.
                int outpostCost = SettlementData.cost[5];
                settlementBudget = settlementBudget - outpostCost;
            } else if (settlement.getTypeInt() == SettlementData.typeCastle) {
                int outpostCost = SettlementData.cost[6];
                settlementBudget = settlementBudget - outpostCost;
            } else if (settlement.getTypeInt() == SettlementData.typeCitadel) {
                int outpostCost = SettlementData.cost[7];
                settlementBudget = settlementBudget - outpostCost;
            } else if (settlement.getTypeInt() == SettlementData.typeMonastery) {
                int outpostCost = SettlementData.cost[8];
                settlementBudget = settlementBudget - outpostCost;
            }

            LogWriter.outputEmpireUpdate(empire, "<b><i>Updating outpost maintenance:</i></b>");
            String outpostCostText = String.format("Cost for outpost: %d", settlementBudget);
            LogWriter.outputEmpireUpdate(empire, outpostCostText);
        }

        //Add update report:
        if (reportUpdateSettlement.getHasData()) {
            // Settlements whose steps set nothing on the report are not added to the empire's
            // settlement reports.
            EmpireMethods.addUpdateSettlementReport(empire, reportUpdateSettlement);
        }
        return settlementBudget;
    }

    /**
     * Computes a target corruption level from capped base, building, race, wealth and blockade
     * terms, moves the current level toward it by at most the type's change rate, and then adds
     * that level times a growth factor to accumulated corruption. Past 200 accumulated it starts a
     * random settlement corruption event.
     */
    private static void updateSettlementCorruption(Empire empire, Settlement settlement, double blockadeEfficiency, int baseCorruption) {
        if (!settlement.hasPopulations()) {
            LogWriter.outputEmpireUpdate(empire, "Settlement type has no corruption.");
            return;
        }

        //Calculate corruption level:
        int blockadeCorruption = (int) (10 * blockadeEfficiency);
        // Blockade adds up to 10 corruption, truncated. Example: efficiency 0.55 gives 5.
        int buildingCorruption = SettlementMethods.getBuildingCorruption(settlement);
        int raceCorruption = SettlementMethods.getRaceCorruption(settlement);
        int richCorruption = 0;

        //Base corruption is capped by settlement type:
        if (baseCorruption > SettlementData.settlementCorruptionCap[settlement.getTypeInt()]) {
            String corruptionText = String.format("Base corruption (%d) is higher than settlement corruption cap (%d). Settlement corruption changed to: %d", baseCorruption, SettlementData.settlementCorruptionCap[settlement.getTypeInt()], SettlementData.settlementCorruptionCap[settlement.getTypeInt()]);
            LogWriter.outputEmpireUpdate(empire, corruptionText);

            // baseCorruption is a parameter copy, so the cap only affects this settlement and the
            // next one starts from the empire value again.
            baseCorruption = SettlementData.settlementCorruptionCap[settlement.getTypeInt()];
        }

        //Check if settlement is under blockade:
        if (blockadeCorruption > 0) {
            String corruptionBlockade = String.format("Settlement is under a fleet blockade. Corruption level is increased by %d.", blockadeCorruption);
            LogWriter.outputEmpireUpdate(empire, corruptionBlockade);
        }

        //Check if settlement is rich:
        int buildingWages = settlement.getLog().getBuildingWages();
        // These wages were just written to the settlement log by updateSettlementIncome, so they
        // are this turn's values.
        int leaderWages = settlement.getLog().getLeaderWages();
        int armyWages = 0;
        // Army upkeep counted here uses the same 75% rate that updateEmpire applies to armies
        // inside own settlements.
        for (Army army : EmpireMethods.locationArmies(settlement.getSector(), settlement.getLevel(), empire)) {
            armyWages = armyWages + (int) (ArmyMethods.calcArmyWages(empire, army) * 0.75);
        }
        int totalWages = buildingWages + leaderWages + armyWages;

        // Tax over 4 times upkeep adds 7, over 3 times adds 5, over 2 times adds 3. Example: tax
        // 900 against upkeep 200 gives 7; with zero upkeep any positive tax adds 7.
        if (settlement.getLog().getTaxIncome() > (totalWages * 4)) {
            richCorruption = 7;
        } else if (settlement.getLog().getTaxIncome() > (totalWages * 3)) {
            richCorruption = 5;
        } else if (settlement.getLog().getTaxIncome() > (totalWages * 2)) {
            richCorruption = 3;
        }

        if (richCorruption > 0) {
            String corruptionRich = String.format("This is a rich settlement. Corruption level is increased by %d.", richCorruption);
            LogWriter.outputEmpireUpdate(empire, corruptionRich);
        }

        //Add up all corruption modifiers together:
        int corruptionLevel = baseCorruption + buildingCorruption + raceCorruption + richCorruption + blockadeCorruption;

        //Move the current corruption level towards the target level, by at most the settlement change rate:
        int corruptionChange = 0;
        // Example: current 20, target 35 and change rate 10 give 30; from 32 the step is clipped
        // to 3 so the level lands on 35.
        if (corruptionLevel > settlement.getCorruption().getCorruptionLevel()) {
            corruptionChange = SettlementData.settlementCorruptionChange[settlement.getTypeInt()];

            //Check if settlement corruption level gets above the target level:
            if ((settlement.getCorruption().getCorruptionLevel() + corruptionChange) > corruptionLevel) {
                corruptionChange = corruptionLevel - settlement.getCorruption().getCorruptionLevel();
            }
        } else if (corruptionLevel < settlement.getCorruption().getCorruptionLevel()) {
            // Downward steps are bounded only at 0, not at the target. Example: current 30, target
            // 28 and rate 10 give 20.
            corruptionChange = 0 - SettlementData.settlementCorruptionChange[settlement.getTypeInt()];

            //Check if settlement corruption level goes below 0:
            if ((settlement.getCorruption().getCorruptionLevel() + corruptionChange) < 0) {
                corruptionChange = 0 - settlement.getCorruption().getCorruptionLevel();
            }
        }

        // This new level is what the growth factor multiplies below, not the target.
        int finalCorruptionLevel = settlement.getCorruption().getCorruptionLevel() + corruptionChange;

        //Added corruption grows with the accumulated corruption (factor 1.0 at 0 accumulated):
        double corruptionFactor = ((Math.pow(((double) settlement.getCorruption().getAccumulatedCorruption() / 100) + 1, 2) + 1) / 2);
        if (finalCorruptionLevel < 0) {
            finalCorruptionLevel = 0;
        }
        // The addition is computed from the level before the 100 cap and then capped itself.
        // Example: level 40 with accumulated 100 gives factor ((2)^2 + 1) / 2 = 2.5, so 100 is
        // added.
        int addCorruption = (int) ((double) finalCorruptionLevel * corruptionFactor);

        if (finalCorruptionLevel > 100) {
            finalCorruptionLevel = 100;
        }
        if (addCorruption > 100) {
            addCorruption = 100;
        }

        String corruptionUpdate = String.format("Base settlement corruption: %d. Buildings modify corruption by: %d. Race bonus/penalty: %d. Blockade corruption: %d. Wealth corruption: %d. New corruption level: %d (change %d). Increase factor: %.2f. Total added corruption: %d", baseCorruption, buildingCorruption, raceCorruption, blockadeCorruption, richCorruption, finalCorruptionLevel, corruptionChange, corruptionFactor, addCorruption);
        LogWriter.outputEmpireUpdate(empire, corruptionUpdate);

        //Set new corruption level:
        settlement.getCorruption().setCorruptionLevel(finalCorruptionLevel);

        //Add accumulated corruption:
        settlement.getCorruption().addCorruption(addCorruption);

        String corruptionLevelText = String.format("Corruption level: %d (target corruption level: %d). Accumulated corruption: %d.", settlement.getCorruption().getCorruptionLevel(), corruptionLevel, settlement.getCorruption().getAccumulatedCorruption());
        LogWriter.outputEmpireUpdate(empire, corruptionLevelText);

        //Check if new corruption event needs to be created:
        if (settlement.getCorruption().getAccumulatedCorruption() > 200) {
            // Past 200 the accumulation is reset, the event is flagged active, and its type is
            // drawn from the first three entries of SettlementData.settlementCorruptionEvents;
            // types 11 to 13 only choose the log text here.
            settlement.getCorruption().resetCorruption();
            settlement.getCorruption().setActiveCorruption(true);

            Random random = new Random();
            int corruptionType = SettlementData.settlementCorruptionEvents[random.nextInt(3)];
            settlement.getCorruption().setCorruptionType(corruptionType);

            String corruptionType2 = "";
            if (settlement.getCorruption().getCorruptionType() == 11) {
                corruptionType2 = "Build company";
            } else if (settlement.getCorruption().getCorruptionType() == 12) {
                corruptionType2 = "Build building";
            } else if (settlement.getCorruption().getCorruptionType() == 13) {
                corruptionType2 = "Improve terrain";
            }

            String corruptionEvent = String.format("New corruption event created: %s. Accumulated corruption reset to: %d.", corruptionType2, settlement.getCorruption().getAccumulatedCorruption());
            LogWriter.outputEmpireUpdate(empire, corruptionEvent);
        }
    }

    /**
     * Computes a settlement's tax income per population, adds the governor's share, subtracts
     * building gold upkeep and leader wages, and stores tax income and both wage figures in the
     * settlement log for the corruption step. Per person the rate is ((race tax bonus + 1 +
     * building tax + religion + difficulty - blockade loss) * 0.5) * (1 + loyalty modifier).
     * Returns 0 without touching the log when there is no population.
     */
    private static int updateSettlementIncome(World world, Data data, Empire empire, Settlement settlement, double blockadeEfficiency) {
        int buildingCosts = 0;
        int leaderCosts = 0;

        double religionTaxBonus = empire.getReligion().taxBonus;
        double difficultyTaxBonus = WorldData.taxBonuses[empire.getBonus()];
        double extraTax = 0;

        // The governor rate is read before the population check, but it only matters for
        // settlements that pass it.
        if (SettlementMethods.hasGovernorSkill(settlement, "Gold")) {
            extraTax = EIData.purchaseGoldBonus[settlement.getTypeInt()];
        }

        if (settlement.hasPopulations() == false) {
            return 0;
        }

        // Blockade takes up to 0.5 off the tax rate sum before the halving, so a full blockade
        // halves the race's +1 base.
        double blockadeCorruption = 0.5 * blockadeEfficiency;
        // Capitals ignore the blockade loss on taxes, though loyalty, corruption and fishing food
        // still feel it.
        if (settlement.getTypeInt() == SettlementData.typeCapital) {
            blockadeCorruption = 0;
        }

        //Update settlement - building cost:
        double buildingTaxBonus = 0;
        String taxBuildingText = "";
        if (settlement.hasBuildings()) {
            for (Building building : settlement.getBuildings()) {
                buildingCosts = buildingCosts + building.getData().goldCost * building.getNumber();
                if (building.getData().abilities.containsKey("Taxes")) {
                    // Tax abilities add up as fractions across all buildings. Example: 3 buildings
                    // with 0.05 each add 0.15.
                    buildingTaxBonus = buildingTaxBonus + (((double) building.getData().abilities.get("Taxes") * building.getNumber()));

                    if (!taxBuildingText.equals("")) {
                        taxBuildingText = taxBuildingText + ", ";
                    }
                    taxBuildingText = taxBuildingText + String.format("%d %s(%d%%)", building.getNumber(), building.getData().name, (int) ((double) building.getData().abilities.get("Taxes") * building.getNumber() * 100));
                }
            }
        }

        //Update settlement - leaders:
        if (settlement.hasLeaders()) {
            for (Leader leader : settlement.getLeaders()) {
                leaderCosts = leaderCosts + leader.getData().wages;
            }
        }

        String taxModifications = String.format("Religion bonus: %.1f%%, Difficulty bonus: %.1f%%, Tax buildings: %s, Building tax bonus: %.1f%%, Blockade loss: -%.1f%%", (religionTaxBonus * 100), (difficultyTaxBonus * 100), taxBuildingText, (buildingTaxBonus * 100), (blockadeCorruption * 100));
        LogWriter.outputEmpireUpdate(empire, taxModifications);

        int taxIncome = 0;
        double loyaltyModifier = 0;
        for (Population population : settlement.getPopulations()) {
            // Race data is looked up by race name, so every population's race needs an entry in
            // data.getRaceData.
            RaceData rData = data.getRaceData().get(WorldData.race[population.getRace()]);

            double loyaltyPercentage = 0;
            int popIncome = 0;

            //Calculate tax income:
            loyaltyModifier = 0;
            // Same loyalty tiers as in updateResearch: 98, 81, 66, 35, 20 and 4, with modifiers
            // from +25% down to -100%; at the lowest tier the factor (1 + modifier) is 0, so that
            // population pays no tax.
            if (population.getLoyalty() >= 98) {
                loyaltyModifier = 0.25;
            } else if (population.getLoyalty() >= 81) {
                loyaltyModifier = 0.15;
            } else if (population.getLoyalty() >= 66) {
                loyaltyModifier = 0.05;
            } else if (population.getLoyalty() >= 35) {
                loyaltyModifier = 0;
            } else if (population.getLoyalty() >= 20) {
                loyaltyModifier = -0.25;
            } else if (population.getLoyalty() >= 4) {
                loyaltyModifier = -0.5;
            } else {
                loyaltyModifier = -1;
            }

            loyaltyPercentage = ((rData.taxBonus + 1 + buildingTaxBonus + religionTaxBonus + difficultyTaxBonus - blockadeCorruption
                ) * 0.5) * (loyaltyModifier + 1);
            // Example: 1000 people, race bonus 0.1, building bonus 0.2, no religion, difficulty or
            // blockade, loyalty 85: (1.3 * 0.5) * 1.15 = 0.7475, so 747.
            popIncome = (int) ((int) population.getPopulation() * loyaltyPercentage);

            String taxRace = String.format("(%s) Pop: %d, Loyalty: %d, Loyalty effect: %d%%, Income/pop: %.2f, tax income: %d", WorldData.race[population.getRace()], (int) population.getPopulation(), population.getLoyalty(), (int) (loyaltyModifier * 100), loyaltyPercentage, popIncome);
            LogWriter.outputEmpireUpdate(empire, taxRace);

            taxIncome = taxIncome + popIncome;
        }
        // The governor share is a truncated multiple of the summed tax. Example: 747 with a rate
        // of 0.1 adds 74.
        int governorIncome = (int) (taxIncome * extraTax);
        int totalTaxIncome = taxIncome + governorIncome;

        SettlementLog log = settlement.getLog();
        // These three log values are read by updateSettlementCorruption later in the same
        // settlement update.
        log.setTaxIncome(totalTaxIncome);
        settlement.getLog().setBuildingWages(buildingCosts);
        settlement.getLog().setLeaderWages(leaderCosts);

        // The returned budget can be negative when upkeep exceeds taxes; updateEmpire adds it to
        // the empire's gold change as it is.
        int settlementBudget = totalTaxIncome - buildingCosts - leaderCosts;

        //Print settlement income log line:
        String settlementIncomeLog = String.format("Tax income: %d, Governor income: %d, Building maintenance: %d, Leader wages: %d, Total income: %d", taxIncome, governorIncome, buildingCosts, leaderCosts, settlementBudget);
        LogWriter.outputEmpireUpdate(empire, settlementIncomeLog);

        return settlementBudget;
    }

    /**
     * Adjusts each population's loyalty and clamps it between 1 and a per-population maximum.
     * Steps in order: garrison effect, weekly settlement and difficulty bonuses, lighthouse or
     * meeting cave check, governor skill, race-specific weekly bonus, then the clamp. Each applied
     * change is also recorded in the population's loyalty modifier map under a fixed key (0 to 5
     * and 10).
     */
    private static void updateSettlementLoyalty(World world, Empire empire, Settlement settlement, double blockadeEfficiency) {
        // Blockade lowers the maximum by up to 10, truncated. Example: efficiency 0.75 gives 7.
        int blockadeCorruption = (int) (10 * blockadeEfficiency);

        boolean hasLighthouse = false;
        // Level 0 settlements check for a lighthouse and level 1 settlements for a meeting cave;
        // both results go into hasLighthouse, and any other level leaves it false.
        if (settlement.getLevel() == 0 ) {
            hasLighthouse = SettlementMethods.hasLighthouse(settlement);
        } else if (settlement.getLevel() == 1) {
            hasLighthouse = SettlementMethods.hasMeetingCave(settlement);
        }
        double econBuildingFactor = SettlementMethods.getPercentageEconomicBuildings(settlement);
        double researchBuildingFactor = SettlementMethods.getPercentageResearchBuildings(settlement);
        boolean hasBarracks = SettlementMethods.hasBarracks(settlement);
        boolean hasWalls = SettlementMethods.hasWalls(settlement);

        int settlementBonus = 0;
        int difficultyBonus = 0;
        // Both bonuses are 0 unless WorldData.isUpdateWeeklyLoyalty says this turn applies them.
        if (WorldData.isUpdateWeeklyLoyalty(world)) {
            settlementBonus = SettlementMethods.getWeeklyLoyaltyBonus(settlement);
            difficultyBonus = WorldData.loyaltyBonuses[empire.getBonus()];
        }

        int garrisonStrength = 0;
        boolean isGarrison = false;
        // Only the empire's own armies on the settlement's sector and level count toward the
        // garrison.
        for (Army army : EmpireMethods.locationArmies(settlement.getSector(), settlement.getLevel(), empire)) {
            garrisonStrength = garrisonStrength + ArmyMethods.getTotalStrength(army);
        }
        // A guard house counts as a garrison even without any troops present.
        if (garrisonStrength > 0 || SettlementMethods.hasGuardHouse(settlement)) {
            isGarrison = true;
        }

        //Population of race 4 in the settlement:
        int freePopulationTotal = SettlementMethods.getRacePopulation(settlement, 4);

        //Calculate governor purchase skill:
        boolean hasGovernorSkill = SettlementMethods.hasGovernorSkill(settlement, "Loyalty");
        // The governor bonus is a flat amount per settlement type from
        // EIData.purchaseLoyaltyBonus, added to every population.
        int governorSkill = 0;
        if (hasGovernorSkill) {
            governorSkill = EIData.purchaseLoyaltyBonus[settlement.getTypeInt()];
        }

        String loyaltyLog = String.format("Garrison strength: %d; Lighthouse/Meeting Cave: %s; Weekly loyalty bonus: %d; Difficulty setting bonus: %d, Ende population: %d; Factor economic buildings: %.2f; Factor research buildings: %.2f", garrisonStrength, hasLighthouse, settlementBonus, difficultyBonus, freePopulationTotal, econBuildingFactor, researchBuildingFactor);
        LogWriter.outputEmpireUpdate(empire, loyaltyLog);

        //Check all populations for race.
        for (Population population : settlement.getPopulations()) {
            // The maximum is recomputed for each population because the deductions below depend on
            // its race. Example: base 100, blockade -5, a human on level 0 (-25) and race 4
            // present (-10) give 60.
            int maxLoyalty = SettlementMethods.getMaxLoyalty(settlement) - blockadeCorruption;

            //Loyalty modifiers for garrison:
            int garrisonLoyalty = 0;
            double garrisonFactor = 0;

            //First: if race is race of empire:
            if (population.getRace() == empire.getRace().race) {
                // For the empire's own race a garrison gives +1 and no garrison gives 0, or -1 for
                // greenskins; each case stores its value under key 0 or 1.
                if (isGarrison) {
                    garrisonLoyalty = 1;
                    population.setLoyalty(population.getLoyalty() + garrisonLoyalty);

                    population.getLoyaltyModifiers().put(0, 1);
                } else {
                    garrisonLoyalty = 0;
                    if (population.getRace() == WorldData.RACE_GREENSKIN) {
                        garrisonLoyalty = -1;
                        population.setLoyalty(population.getLoyalty() + garrisonLoyalty);
                    } else {
                        population.setLoyalty(population.getLoyalty() + garrisonLoyalty);
                    }

                    population.getLoyaltyModifiers().put(1, garrisonLoyalty);
                }
            } else {
                // Populations of other races get 0 with a garrison and -1 without.
                if (isGarrison) {
                    garrisonLoyalty = 0;
                    population.setLoyalty(population.getLoyalty() + garrisonLoyalty);

                    population.getLoyaltyModifiers().put(0, garrisonLoyalty);
                } else {
                    garrisonLoyalty = -1;
                    population.setLoyalty(population.getLoyalty() + garrisonLoyalty);

                    population.getLoyaltyModifiers().put(1, garrisonLoyalty);
                }
            }

            //Weekly loyalty bonus:
            population.setLoyalty(population.getLoyalty() + settlementBonus + difficultyBonus);
            // Keys 2 and 10 are written every turn, with 0 on turns without the weekly bonus.
            population.getLoyaltyModifiers().put(2, settlementBonus);
            population.getLoyaltyModifiers().put(10, difficultyBonus);

            //Check if settlement has important lighthouse:
            if (settlement.getLevel() == 0 && (population.getRace() == WorldData.RACE_HUMAN || population.getRace() == WorldData.RACE_ELF)) {
                // Humans and elves on level 0, and greenskins, Ende and Krant on level 1, always
                // lose 25 maximum loyalty; having the lighthouse or meeting cave only avoids the
                // extra -1 loyalty.
                maxLoyalty = maxLoyalty - 25;
                if (hasLighthouse == false) {
                    population.setLoyalty(population.getLoyalty() - 1);
                    population.getLoyaltyModifiers().put(3, -1);
                }
            } else if (settlement.getLevel() == 1 && (population.getRace() == WorldData.RACE_GREENSKIN || population.getRace() == WorldData.RACE_ENDE || population.getRace() == WorldData.RACE_KRANT)) {
                maxLoyalty = maxLoyalty - 25;
                if (hasLighthouse == false) {
                    population.setLoyalty(population.getLoyalty() - 1);
                    population.getLoyaltyModifiers().put(3, -1);
                }
            }

            //Race 4 population lowers max loyalty of other races by 10:
            if (freePopulationTotal > 0 && population.getRace() != WorldData.RACE_ENDE) {
                // The 10-point cut applies to every other race whenever any race-4 population
                // lives in the settlement.
                maxLoyalty = maxLoyalty - 10;
            }

            //Governor loyalty skill:
            if (hasGovernorSkill) {
                population.setLoyalty(population.getLoyalty() + governorSkill);
                population.getLoyaltyModifiers().put(4, governorSkill);
            }

            //Weekly racial loyalty bonus:
            int slaveFactor = 0;
            int totalBreedingLairs = 0;
            int randomBonusLoyalty = 0;

            // Only one racial bonus can apply, chosen by the first matching race branch; each
            // bonus is +3 and only on weekly-loyalty turns.
            if (WorldData.isUpdateWeeklyLoyalty(world)) {
                if (population.getRace() == WorldData.RACE_DWARF && econBuildingFactor >= 0.7) {
                    //High loyalty if 70% economic buildings:
                    randomBonusLoyalty = 3;
                } else if (population.getRace() == WorldData.RACE_ENDE && population.getRace() == empire.getRace().race && SettlementMethods.getRacePopulation(settlement, 4) > 0) {
                    //Ratio of other population to own race population:
                    slaveFactor = (SettlementMethods.getTotalPopulation(settlement) - SettlementMethods.getRacePopulation(settlement, 4)) / SettlementMethods.getRacePopulation(settlement, 4);

                    // The ratio is an integer: non-race-4 people divided by race-4 people.
                    // Example: 600 total with 100 of race 4 gives 5, which earns +3.
                    if (slaveFactor >= 5) {
                        randomBonusLoyalty = 3;
                    } else {
                        randomBonusLoyalty = 0;
                    }
                } else if (population.getRace() == WorldData.RACE_ELF && researchBuildingFactor >= 0.7) {
                    //High loyalty if 70% research buildings:
                    randomBonusLoyalty = 3;
                } else if (population.getRace() == WorldData.RACE_GREENSKIN && hasWalls && hasBarracks) {
                    //High loyalty if walls, barracks and a strong garrison:
                    garrisonFactor = (double) garrisonStrength / SettlementMethods.getTotalPopulation(settlement);
                    // Greenskins need walls, barracks and garrison strength at least a tenth of
                    // total population. Example: 150 soldiers in a 1200-person settlement give
                    // 0.125.
                    if (garrisonFactor >= 0.1) {
                        randomBonusLoyalty = 3;
                    }
                } else if (population.getRace() == WorldData.RACE_HUMAN && econBuildingFactor >= 0.4 && researchBuildingFactor >= 0.4) {
                    //High loyalty if at least 40% econ buildings + 40% research buildings:
                    randomBonusLoyalty = 3;
                } else if (population.getRace() == WorldData.RACE_KRANT && population.getRace() == empire.getRace().race) {
                    // Krant settlements count the number of buildings with data ids 6010 to 6013
                    // against a per-type threshold of 1 to 5.
                    if (settlement.hasBuildings()) {
                        for (Building building : settlement.getBuildings()) {
                            // Building counts add up, so two units of one of these buildings count
                            // as 2.
                            if (building.getData().id == 6010 || building.getData().id == 6011 || building.getData().id == 6012 || building.getData().id == 6013) {
                                totalBreedingLairs = totalBreedingLairs + building.getNumber();
                            }
                        }
                    }

                    // Thresholds: capital 5, province capital 4, city 3, large town 2, small town
                    // 1; other settlement types never earn this bonus.
                    if (settlement.getTypeInt() == SettlementData.typeCapital && (totalBreedingLairs >= 5)) {
                        randomBonusLoyalty = 3;
                    } else if (settlement.getTypeInt() == SettlementData.typeProvinceCapital && (totalBreedingLairs >= 4)) {
                        randomBonusLoyalty = 3;
                    } else if (settlement.getTypeInt() == SettlementData.typeCity && (totalBreedingLairs >= 3)) {
                        randomBonusLoyalty = 3;
                    } else if (settlement.getTypeInt() == SettlementData.typeLargeTown && (totalBreedingLairs >= 2)) {
                        randomBonusLoyalty = 3;
                    } else if (settlement.getTypeInt() == SettlementData.typeSmallTown && (totalBreedingLairs >= 1)) {
                        randomBonusLoyalty = 3;
                    }
                }

                // On weekly turns key 5 is rewritten every time, with 0 when no racial bonus
                // applies.
                population.setLoyalty(population.getLoyalty() + randomBonusLoyalty);
                population.getLoyaltyModifiers().put(5, randomBonusLoyalty);
            }

            //Final set loyalty:
            if (maxLoyalty < 1) {
                // The maximum is first clamped to 1 to 100, then loyalty above it is lowered and
                // loyalty below 1 is raised, so a population never ends below 1.
                maxLoyalty = 1;
            } else if (maxLoyalty > 100) {
                maxLoyalty = 100;
            }

            // The clamp runs after every change in this method, and because the population step
            // ran earlier it also covers the food and starvation changes made there.
            if (population.getLoyalty() > maxLoyalty) {
                population.setLoyalty(maxLoyalty);
            } else if (population.getLoyalty() < 1) {
                population.setLoyalty(1);
            }

            String line = null;
            // Ende and Krant log lines only appear for populations of the empire's own race;
            // greenskin populations always get the garrison-factor line.
            if (empire.getRace().race == WorldData.RACE_ENDE && population.getRace() == WorldData.RACE_ENDE) {
                line = String.format("(%s)Maximum loyalty: %d (blockade: -%d); Governor: %d; Slave factor: %d; Specific racial bonus: %d; New loyalty: %d", WorldData.race[population.getRace()], maxLoyalty, blockadeCorruption, governorSkill, slaveFactor, randomBonusLoyalty, population.getLoyalty());
            } else if (empire.getRace().race == WorldData.RACE_KRANT && population.getRace() == WorldData.RACE_KRANT) {
                line = String.format("(%s)Maximum loyalty: %d (blockade: -%d); Governor: %d; Breeding lairs/Settlement Type: %d/%s; Specific racial bonus: %d; New loyalty: %d", WorldData.race[population.getRace()], maxLoyalty, blockadeCorruption, governorSkill, totalBreedingLairs, settlement.getType(), randomBonusLoyalty, population.getLoyalty());
            } else if (population.getRace() == WorldData.RACE_GREENSKIN) {
                line = String.format("(%s)Maximum loyalty: %d (blockade: -%d); Governor: %d; Garrison factor: %.2f; Specific racial bonus: %d; New loyalty: %d", WorldData.race[population.getRace()], maxLoyalty, blockadeCorruption, governorSkill, garrisonFactor, randomBonusLoyalty, population.getLoyalty());
            } else {
                line = String.format("(%s)Maximum loyalty: %d (blockade: -%d); Governor: %d; Specific racial bonus: %d; New loyalty: %d", WorldData.race[population.getRace()], maxLoyalty, blockadeCorruption, governorSkill, randomBonusLoyalty, population.getLoyalty());
            }
            LogWriter.outputEmpireUpdate(empire, line);
        }
    }

    /**
     * Works out the settlement's food balance for the turn, then births, deaths and starvation for
     * each population, and finally changes the settlement type by total population. Winter turns
     * only consume stores; other seasons produce food, store part of it and set consumption
     * between 1 and 2 times need. The resulting birth factor, starving share and food-per-pop
     * factor drive the population step and its loyalty changes.
     */
    private static void updateSettlementPopulation(World world, Data data, Empire empire, Settlement settlement, double blockadeEfficiency, ReportUpdateSettlement reportUpdateSettlement) {
        if (settlement.hasPopulations() == false) {
            return;
        }

        Random random = new Random();

        // Storage is captured before any change so the log can show old value, change and new
        // value.
        int foodStorage = settlement.getStoredFood();
        // Blockade removes up to half of fishing food; land and building food are unaffected.
        double blockadeEffect = (0.5 * blockadeEfficiency);

        //Game setting for religion bonus to birth:
        double religionBirthBonus = empire.getReligion().birthBonus;

        //Check if settlement has buildings which impact population growth (birthRate and deathRate) and food storage:
        double birthRateBuildingModifier = 0;
        double deathRateBuildingModifier = 0;
        // This is the storage cap per inhabitant: 6 plus FoodStorage abilities. Example: 2000
        // people with no storage buildings can hold 12000 food.
        double foodStorageBuildingModifier = 6;

        String birthRateBuildingText = "";
        String deathRateBuildingText = "";
        if (settlement.hasBuildings()) {
            for (Building building : settlement.getBuildings()) {
                // Birth and death modifiers add up as fractions over all buildings, scaled by
                // building count.
                if (building.getData().abilities.containsKey("PopulationGrowth")) {
                    birthRateBuildingModifier = birthRateBuildingModifier + ((double) building.getData().abilities.get("PopulationGrowth") * building.getNumber());

                    if (!birthRateBuildingText.equals("")) {
                        birthRateBuildingText = birthRateBuildingText + ", ";
                    }
                    birthRateBuildingText = birthRateBuildingText + String.format("%d %s(%d%%)", building.getNumber(), building.getData().name, (int) ((double) building.getData().abilities.get("PopulationGrowth") * building.getNumber() * 100));
                }
                if (building.getData().abilities.containsKey("DeathRateBonus")) {
                    deathRateBuildingModifier = deathRateBuildingModifier + ((double) building.getData().abilities.get("DeathRateBonus") * building.getNumber());

                    if (!deathRateBuildingText.equals("")) {
                        deathRateBuildingText = deathRateBuildingText + ", ";
                    }
                    deathRateBuildingText = deathRateBuildingText + String.format("%d %s(%d%%)", building.getNumber(), building.getData().name, (int) ((double) building.getData().abilities.get("DeathRateBonus") * building.getNumber() * 100));
                } else if (building.getData().abilities.containsKey("FoodStorage")) {
                    // Because of the else-if, a FoodStorage ability is only read from buildings
                    // that have no DeathRateBonus ability.
                    foodStorageBuildingModifier = foodStorageBuildingModifier + ((double) building.getData().abilities.get("FoodStorage") * building.getNumber());
                }
            }
        }

        // Random 0.000 to 0.050 shifts for the birth and death rates, drawn once per settlement
        // and shared by every population in it.
        double popGrowth = (double) random.nextInt(51) / 1000;
        double popDeath = (double) random.nextInt(51) / 1000;

        //Check if settlement has type based governor bonus for population:
        boolean popBonus = false;
        // The governor population bonus is applied per population below, scaled by race.
        if (SettlementMethods.hasGovernorSkill(settlement, "Population")) {
            popBonus = true;
        }

        //Calculate food eaten by population:
        int eatsFood = 0;

        // Food need is summed over all populations, each population times its race's foodPerPop,
        // truncated per population.
        for (Population population : settlement.getPopulations()) {
            RaceData rData = data.getRaceData().get(WorldData.race[population.getRace()]);

            // A race with no data ends the whole update for this settlement: no food change, no
            // growth and no type change.
            if (rData == null) {
                return;
            }

            eatsFood = eatsFood + (int) (population.getPopulation() * rData.foodPerPop);
        }

        int producesFood = 0;
        int landFood = 0;
        int fishingFood = 0;
        int fishingLost = 0;
        int religionFoodBonus = 0;
        int difficultyFoodBonus = 0;
        int buildingFood = 0;

        //Total change of the food storage this turn:
        int produceStorage = 0;

        //Food per pop factor (logged, used for loyalty) and food factor applied to the birth rate:
        double foodPerPopFactor = 1;
        // Starts at 1 for every case and is only changed by the branches below.
        double foodBirthFactor = 1;
        boolean starvation = false;
        double seasonalStarving = 0;

        // Winter skips production entirely and only uses stored food.
        if (WorldMethods.getSeason(world).equals("Winter")) {
            //Check if the rest of the winter can be survived with current settlement food stores:
            int winterTurnsLeft = 4 - (world.getTurn() % 20);
            // Turns left come from 4 - (turn % 20). With more than one left the reserve is
            // (int)(need * 0.95 * 1.5) per turn; otherwise 1.5 times need. Example: need 1000 with
            // 3 turns left requires 1425 * 3 = 4275.
            int winterStores;
            if (winterTurnsLeft > 1) {
                winterStores = (int) ((double) eatsFood * 0.95 * 1.5) * winterTurnsLeft;
            } else {
                winterStores = (int) ((double) eatsFood * 1.5);
            }

            //Check if settlement has enough stores to survive full winter:
            if (foodStorage >= winterStores) {
                // With enough stores the population eats 1.5 times need, which sets the food
                // factor to 1.5 and keeps births normal.
                eatsFood = (int) ((double) eatsFood * 1.5);
                settlement.setStoredFood(settlement.getStoredFood() - eatsFood);

                foodPerPopFactor = 1.5;
                foodBirthFactor = 1.0;
            } else {
                // Without enough stores births are halved and the population eats only its plain
                // need, or all remaining storage if that is less.
                foodBirthFactor = 0.5;

                //Still try to eat some:
                if (foodStorage >= eatsFood) {
                    settlement.setStoredFood(settlement.getStoredFood() - eatsFood);
                } else {
                    //Eat all food, there is not enough for population:
                    settlement.setStoredFood(0);
                    // The unmet share becomes the starving fraction. Example: need 1000 with 400
                    // stored gives 0.6.
                    seasonalStarving = 1 - ((double) foodStorage / (double) eatsFood);
                    eatsFood = foodStorage;
                    starvation = true;
                }
            }
        } else {
            buildingFood = MapMethods.getSettlementFoodFromBuilding(empire, settlement);
            landFood = MapMethods.getSettlementFoodFromLand(world,  world.getMaps().get(settlement.getLevel()), empire, settlement);
            fishingFood = MapMethods.getSettlementFoodFromWater(world.getMaps().get(settlement.getLevel()), empire, settlement);
            // Fishing loss is subtracted from production but the religion and difficulty bonuses
            // are computed on the full base.
            fishingLost = (int) ((double) fishingFood * blockadeEffect);

            int baseFood = buildingFood + landFood + fishingFood;
            religionFoodBonus = (int) (empire.getReligion().foodBonus * (double) baseFood);
            // The difficulty bonus applies to base plus religion bonus, so the two compound.
            // Example: base 1000, religion 0.1 and difficulty 0.2 give 100 and 220, so 1320 before
            // any blockade loss.
            difficultyFoodBonus = (int) (WorldData.foodBonuses[empire.getBonus()] * (double) (baseFood + religionFoodBonus));

            producesFood = baseFood - fishingLost + religionFoodBonus + difficultyFoodBonus;

            // Need between 1.5 and 2 times the plain need is the range in which eating more scales
            // the birth factor.
            int minimumFoodNeeded = (int) ((double) eatsFood * 1.5);
            int maximumFoodEaten = eatsFood * 2;

            //Store some of the produced food:
            produceStorage = (int) ((double) producesFood * settlement.getStoreFoodFactor());
            // A storeFoodFactor share of production goes to storage first, trimmed so storage
            // stays within the cap; if storage is already above the cap the trim makes
            // produceStorage negative, which moves food back out of storage.
            if ((foodStorage + produceStorage) > (int) ((double) SettlementMethods.getTotalPopulation(settlement) * foodStorageBuildingModifier)) {
                produceStorage = produceStorage - ((foodStorage + produceStorage) - (int) ((double) SettlementMethods.getTotalPopulation(settlement) * foodStorageBuildingModifier));
            }
            settlement.setStoredFood(settlement.getStoredFood() + produceStorage);

            // Only production left after storing counts as food available to eat this turn.
            int availableFood = producesFood - produceStorage;
            int currentStorage = settlement.getStoredFood();
            int storageChange = 0;

            // Cases: more than 2 times need eats 2 times need with births times 1.25 and stores
            // the rest; between 1.5 and 2 times eats all; below 1 times covers the gap from
            // storage or starves; anything else (1 to 1.5 times) eats all.
            if (availableFood > maximumFoodEaten) {
                foodBirthFactor = 1.25;
                foodPerPopFactor = 2.0;

                //Rest of food goes into storage:
                storageChange = availableFood - maximumFoodEaten;
                eatsFood = maximumFoodEaten;
            } else if (availableFood > minimumFoodNeeded) {
                foodPerPopFactor = (double) availableFood / (double) eatsFood;
                // Example: need 1000 with 1800 available gives factor 1.8 and birth factor 1 + 0.3
                // / 2 = 1.15.
                foodBirthFactor = 1 + ((foodPerPopFactor - 1.5) / 2);
                eatsFood = availableFood;
            } else if (availableFood < eatsFood) {
                //Look at how much you need before setting starvation to true:
                int needsFood = eatsFood - availableFood;
                // Any shortfall halves births, even when storage covers it fully.
                foodBirthFactor = 0.5;

                // Example: need 1000, 600 available and 100 stored leave 300 unmet, a starving
                // share of 0.3, with all storage eaten.
                if (needsFood <= currentStorage) {
                    //Use food from settlement storage:
                    eatsFood = availableFood + needsFood;
                    storageChange = 0 - needsFood;
                } else if (currentStorage > 0) {
                    //Starvation! Eat the rest of the storage:
                    seasonalStarving = (double) (needsFood - currentStorage) / (double) eatsFood;
                    eatsFood = availableFood + currentStorage;
                    storageChange = 0 - currentStorage;
                    starvation = true;
                } else {
                    //No food in storage at all:
                    seasonalStarving = 1.0;
                    eatsFood = availableFood;
                    starvation = true;
                }
            } else {
                // In this range the factor is 1 to 1.5, so births run at 0.5 to 1.0 times.
                // Example: 1200 available against need 1000 gives 0.7.
                foodPerPopFactor = (double) availableFood / (double) eatsFood;
                if (foodPerPopFactor == 1.5) {
                    foodBirthFactor = 1.0;
                } else {
                    foodBirthFactor = 1 + (foodPerPopFactor - 1.5);
                }
                eatsFood = availableFood;
            }

            // The storage change is applied after the storing step above, so both moves show
            // together in produceStorage for the log.
            settlement.setStoredFood(settlement.getStoredFood() + storageChange);
            produceStorage = produceStorage + storageChange;
        }

        //Correct settlement food stock:
        if (settlement.getStoredFood() >= (int) ((double) SettlementMethods.getTotalPopulation(settlement) * foodStorageBuildingModifier)) {
            // The cap is enforced again after all changes, so winter turns and the surplus branch
            // cannot leave storage above the per-inhabitant limit.
            settlement.setStoredFood((int) ((double) SettlementMethods.getTotalPopulation(settlement) * foodStorageBuildingModifier));
        }

        String foodLog = String.format("Food generated - Land: %d, Fishing: %d (blockade loss: %d), Buildings: %d, Religion bonus: %d, Difficulty setting: %d - TOTAL: %d", landFood, fishingFood, fishingLost, buildingFood, religionFoodBonus, difficultyFoodBonus, producesFood);
        LogWriter.outputEmpireUpdate(empire, foodLog);

        String foodLog2 = String.format("Food eaten: %d, Food stored: %d + %d = %d, Food per pop factor: %.2f", eatsFood, foodStorage, produceStorage, settlement.getStoredFood(), foodPerPopFactor);
        LogWriter.outputEmpireUpdate(empire, foodLog2);

        //Add food update to report:
        settlement.getLog().setFoodProduced(producesFood);
        // These log values record food actually eaten, which can differ from plain need in every
        // branch above.
        settlement.getLog().setFoodEaten(eatsFood);
        settlement.getLog().setFoodPerPop(foodPerPopFactor);

        //Total population starved this turn:
        int starvePop = 0;

        for (Population population : settlement.getPopulations()) {
            RaceData rData = data.getRaceData().get(WorldData.race[population.getRace()]);

            if (rData == null) {
                return;
            }

            double popAfterTurn = population.getPopulation();
            //Now some births, some deaths:
            double finalBirthRate = rData.birthRate * (popGrowth + 1 + birthRateBuildingModifier + religionBirthBonus) * foodBirthFactor;
            // Example: birth rate 0.03, popGrowth 0.02, no building or religion bonus, food factor
            // 1.15 give 0.03 * 1.02 * 1.15, about 0.0352. Deaths use deathRate * (1 - popDeath -
            // death buildings) on the whole population.
            double finalDeathRate = (1 - popDeath - deathRateBuildingModifier) * rData.deathRate;
            // Births are computed only on the non-starving part of the population, so a starving
            // share of 1.0 means no births at all.
            double popGrowth2 = finalBirthRate * (popAfterTurn - popAfterTurn * seasonalStarving);
            double popDecrease2 = finalDeathRate * popAfterTurn;

            //Birthrate from governor bonus:
            double governorBonusPop = 0;
            // The governor bonus is a flat number of people, not a rate: the full table value for
            // the empire's own race, times 0.3 for Ende and times 1.2 for Krant own-race
            // populations, times 0.7 for greenskins in an Ende empire, and nothing for others.
            if (popBonus) {
                if (empire.getRace().race == WorldData.RACE_ENDE && empire.getRace().race == rData.race) {
                    governorBonusPop = EIData.purchasePopulationBonus[settlement.getTypeInt()] * 0.3;
                } else if (empire.getRace().race == WorldData.RACE_KRANT && empire.getRace().race == rData.race) {
                    governorBonusPop = EIData.purchasePopulationBonus[settlement.getTypeInt()] * 1.2;
                } else if (empire.getRace().race == rData.race) {
                    governorBonusPop = EIData.purchasePopulationBonus[settlement.getTypeInt()];
                } else if (empire.getRace().race == WorldData.RACE_ENDE && rData.race == WorldData.RACE_GREENSKIN) {
                    governorBonusPop = EIData.purchasePopulationBonus[settlement.getTypeInt()] * 0.7;
                }
            }

            int starveDeaths = 0;
            if (starvation) {
                //Starvation raises the death rate:
                double starveDeathRate = 7.5 * finalDeathRate;
                // Starvation multiplies the death rate by 7.5, capped at 12.5, times the starving
                // share. Example: rate 0.02 gives 0.15; with share 0.3 and 1000 people, 45 die.
                if (starveDeathRate > 12.5) {
                    starveDeathRate = 12.5;
                }
                // Starvation deaths are truncated and added both to the settlement total and to
                // this population's decrease; each starving population also loses 5 loyalty under
                // key 6.
                starveDeaths = (int) (starveDeathRate * seasonalStarving * popAfterTurn);
                starvePop = starvePop + starveDeaths;
                popDecrease2 = popDecrease2 + starveDeaths;

                //Lower loyalty in case of starvation:
                population.setLoyalty(population.getLoyalty() - 5);
                population.getLoyaltyModifiers().put(6, -5);
            }

            // Births, governor bonus and deaths are applied to the population from before this
            // turn, so no step here sees another's result.
            double popPlus = popAfterTurn + popGrowth2 + governorBonusPop - popDecrease2;
            population.setPopulation(popPlus);

            //Set loyalty by food level:
            if (foodPerPopFactor == 2) {
                // Food loyalty: a factor of exactly 2 gives +1, 1.5 or more gives no change, 1 up
                // to 1.5 without starvation gives -1 (-2 for greenskins); a starving population
                // gets no change here beyond the -5 above.
                population.setLoyalty(population.getLoyalty() + 1);
                population.getLoyaltyModifiers().put(7, 1);
            } else if (foodPerPopFactor >= 1.5) {
                population.setLoyalty(population.getLoyalty() + 0);
                population.getLoyaltyModifiers().put(8, 0);
            } else if (foodPerPopFactor >= 1 && (starvation == false)) {
                if (population.getRace() == WorldData.RACE_GREENSKIN) {
                    population.setLoyalty(population.getLoyalty() - 2);
                    population.getLoyaltyModifiers().put(9, -2);
                } else {
                    population.setLoyalty(population.getLoyalty() - 1);
                    population.getLoyaltyModifiers().put(9, -1);
                }
            }

            // The death figure in the log excludes starvation deaths, which are printed
            // separately.
            String popLog = String.format("(%s)Food BR: %.2f%%; Birth buildings: %s; Religion bonus: %.2f%%, Total BR: %.2f%%; Death buildings: %s; Total DR: %.2f%%; Births: %.2f; Governor: %.2f; Deaths: %.2f; Starved pop: %d; Bonus: %.2f", WorldData.race[population.getRace()], foodBirthFactor, birthRateBuildingText, (religionBirthBonus * 100), (finalBirthRate * 100), deathRateBuildingText, (finalDeathRate * 100), popGrowth2, governorBonusPop, (popDecrease2 - (double) starveDeaths), starveDeaths, (popGrowth + popDeath));
            LogWriter.outputEmpireUpdate(empire, popLog);

            String popChange = String.format("(%s)New pop: %.2f + %.2f = %.2f", WorldData.race[population.getRace()], popAfterTurn, (popGrowth2 + governorBonusPop - popDecrease2), population.getPopulation());
            LogWriter.outputEmpireUpdate(empire, popChange);
        }

        //Check if settlement type changes by total population:
        String newTypeName = "";
        // The settlement type moves at most one step per turn, using thresholds from
        // WorldData.maxPopulation, or the Krant table when the empire's race is Krant whatever the
        // populations' races are.
        if (settlement.getTypeInt() == SettlementData.typeSmallTown) {
            int newTypePop = WorldData.maxPopulation[0];
            if (empire.getRace().race == WorldData.RACE_KRANT) {
                newTypePop = WorldData.maxPopulationKrant[0];
            }

            // A small town above the first threshold becomes type 1; the new type name also goes
            // into the settlement report.
            if (SettlementMethods.getTotalPopulation(settlement) > newTypePop) {
                settlement.setTypeInt(1);
                newTypeName = settlement.getType();

                reportUpdateSettlement.setNewSettlementType(newTypeName);
            }
        } else if (settlement.getTypeInt() == SettlementData.typeLargeTown) {
            // A large town below the first threshold drops to type 0 and above the second rises to
            // type 2.
            int lowestNumber = WorldData.maxPopulation[0];
            int highestNumber = WorldData.maxPopulation[1];
            if (empire.getRace().race == WorldData.RACE_KRANT) {
                lowestNumber = WorldData.maxPopulationKrant[0];
                highestNumber = WorldData.maxPopulationKrant[1];
            }

            if (SettlementMethods.getTotalPopulation(settlement) < lowestNumber) {
                settlement.setTypeInt(0);
                newTypeName = settlement.getType();

                reportUpdateSettlement.setNewSettlementType(newTypeName);
            } else if (SettlementMethods.getTotalPopulation(settlement) > highestNumber) {
                settlement.setTypeInt(2);
                newTypeName = settlement.getType();

                reportUpdateSettlement.setNewSettlementType(newTypeName);
            }
        } else if (settlement.getTypeInt() == SettlementData.typeCity) {
            int lowestNumber = WorldData.maxPopulation[1];
            int highestNumber = WorldData.maxPopulation[2];
            if (empire.getRace().race == WorldData.RACE_KRANT) {
                lowestNumber = WorldData.maxPopulationKrant[1];
                highestNumber = WorldData.maxPopulationKrant[2];
            }

            if (SettlementMethods.getTotalPopulation(settlement) < lowestNumber) {
                settlement.setTypeInt(1);
                newTypeName = settlement.getType();
                reportUpdateSettlement.setNewSettlementType(newTypeName);
            } else if (SettlementMethods.getTotalPopulation(settlement) > highestNumber) {
                settlement.setTypeInt(3);
                newTypeName = settlement.getType();
                reportUpdateSettlement.setNewSettlementType(newTypeName);
            }
        } else if (settlement.getTypeInt() == SettlementData.typeProvinceCapital) {
            // Province capitals can only fall back to type 2 when below the third threshold;
            // capitals and outposts are never changed here.
            int lowestNumber = WorldData.maxPopulation[2];
            if (empire.getRace().race == WorldData.RACE_KRANT) {
                lowestNumber = WorldData.maxPopulationKrant[2];
            }

            if (SettlementMethods.getTotalPopulation(settlement) < lowestNumber) {
                settlement.setTypeInt(2);
                newTypeName = settlement.getType();
                reportUpdateSettlement.setNewSettlementType(newTypeName);
            }
        }

        //Print settlement update:
        if (newTypeName.equals("") == false) {
            String log = String.format("Settlement change type: %s", settlement.getType());
            LogWriter.outputEmpireUpdate(empire, log);
        }

        //Update report summary:
        reportUpdateSettlement.setStarvation(starvation);
        // Starvation and the number starved are always written to the report, false and 0 when
        // nothing was lacking.
        reportUpdateSettlement.setPopLostFromStarvation(starvePop);
    }
}
