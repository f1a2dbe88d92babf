/*
 * Carries out settle orders in list order. An army with a Settler or Conquered settler company, at
 * least 10 movement points and an empire holding 2500 gold does one of three things: founds a new
 * settlement, turns its own Watchtower into a new one, or adds population to its own non-outpost
 * settlement. Checks run from army existence through movement, gold, companies, ownership and
 * outpost type, then terrain and neighbouring towns; the first failure logs a reason and ends that
 * order. On success the army pays 10 movement and the empire 2500 gold, settler companies are
 * emptied into the settlement with their leaders, and a ReportSettle is stored.
 */
package com.norlevio.king.empires.process;

import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderSettleSector;
import com.norlevio.king.empires.process.report.ReportMethods;
import com.norlevio.king.empires.process.report.ReportSettle;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Corruption;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementLog;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; the single static method works only on the World and order lists passed in.
 */
public class SettlementOrders {
    /**
     * Needs allOrdersMap to hold a list under "OrderSettleSector" of OrderSettleSector entries,
     * and world.getMaps() to hold the surface at index 0 and the first underground level at index
     * 1. Orders run in sequence, so the gold, movement and settlements changed by one order are
     * what the next order sees. For example, two orders from one empire with 4000 gold cannot both
     * succeed, since the second finds only 1500.
     */
    public static void settle(World world, Map<String, List<Order>> allOrdersMap) {
        List<Empire> empires = world.getEmpires();
        Map<Sector, Location> worldMapSurface = world.getMaps().get(0);
        Map<Sector, Location> worldMapUndergroundL1 = world.getMaps().get(1);
        // Iterated without a null check, so the key must be present even when no settle orders
        // were given.
        List<Order> ordersSettleSector = allOrdersMap.get("OrderSettleSector");
        ///////////////////////////////////////////////////////////////////////////////
        // Output
        LogWriter.outputSettlementOrders("<b>Settle orders</b><br>");
        ///////////////////////////////////////////////////////////////////////////////

        outerloop: for (Order order : ordersSettleSector) {
            OrderSettleSector orderSettleSector = (OrderSettleSector) order;
            // Used without a null check, so the order's empire id must resolve to an empire in the
            // world.
            Empire empire = EmpireMethods.getEmpire(empires, orderSettleSector.getEmpireId());
            // Looked up within the ordering empire only, so an army id belonging to another empire
            // gives null and takes the "Army do not exist" branch.
            Army army = EmpireMethods.getArmy(empire, orderSettleSector.getArmyId());

            // If the army exist, proceed.
            if (army != null) {
                Sector sector = army.getSector();
                // Chooses which map is searched for the sector, its neighbours and any existing
                // settlement.
                int level = army.getLevel();
                Map<Sector, Location> worldMap = null;
                // A level other than 0 or 1 leaves worldMap null, so settling works only on these
                // two levels.
                if (level == 0) {
                    worldMap = worldMapSurface;
                } else if (level == 1) {
                    worldMap = worldMapUndergroundL1;
                }
                // The army's sector must have a Location on the chosen map, since the location is
                // read below without a null check.
                Location location = worldMap.get(sector);

                // If the army has at least 10 movement points, continue.
                if (army.getMovePoints() >= 10) {

                    // If there is enough money, continue.
                    if (empire.getGold() >= 2500) {

                        // Loop through Companies to see if there is any Settler company to do this
                        // action.
                        boolean settlerFound = false;
                        // Set only for a company with the Conquered settler ability and no Settler
                        // ability, because the Settler tests come first in the chain below.
                        boolean conqueredSettlerFound = false;
                        // True only when a single Settler company holds 250 or more men. Strength
                        // is not summed, so two Settler companies of 200 each (400 in all) leave
                        // this false and cannot found a new town.
                        boolean settlerStrengthSufficient = false;
                        for (Company company : army.getCompanies()) {

                            // If settler ability and a strength of 250 men or more.
                            if (CompanyMethods.hasAbility(company, "Settler") && company.getStrength() >= 250) {
                                // A company with both abilities counts here as a Settler.
                                settlerFound = true;
                                settlerStrengthSufficient = true;

                                // Or a settler with less than 250 men. (Could join an existing settlement).
                            } else if (CompanyMethods.hasAbility(company, "Settler")) {
                                // A weak Settler company is still enough to join an existing own
                                // settlement or upgrade a Watchtower, because the strength check
                                // below blocks only sectors without a settlement.
                                settlerFound = true;

                                // Or a conquered settler.
                            } else if (CompanyMethods.hasAbility(company, "Conquered settler")) {
                                // A Conquered settler alone passes the first check but never sets
                                // the strength flag, so it can only add to or upgrade an existing
                                // own settlement.
                                conqueredSettlerFound = true;
                            }
                        }

                        // If no settler or conquered settler, then no can settle.
                        if (!settlerFound && !conqueredSettlerFound) {
                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputSettlementOrders(String.format(
                                    "(Empire: %d, Army: %d) --> Settle sector failed. Army lack Settler company and/or a Conquered Settler company.",
                                    empire.getId(), army.getId()));
                            ///////////////////////////////////////////////////////////////////////////////

                            // Settler company strength is less than 250 and no settlement on location.
                        } else if (!settlerStrengthSufficient && !location.hasSettlement()) {
                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputSettlementOrders(String.format(
                                    "(Empire: %d, Army: %d) --> Settle sector failed. Army lack Settler company with enough strength and can't build a new town.",
                                    empire.getId(), army.getId()));
                            ///////////////////////////////////////////////////////////////////////////////

                            // If there is a settlement on sector and it does not belong to the empire =
                            // fail.
                        } else if (location.hasSettlement() && location.getSettlement().getEmpireId() != empire.getId()) {
                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputSettlementOrders(String.format(
                                    "(Empire: %d, Army: %d) --> Settle sector failed. The settlement in the sector is controlled by another empire (id = %d).",
                                    empire.getId(), army.getId(), location.getSettlement().getEmpireId()));
                            ///////////////////////////////////////////////////////////////////////////////

                            // If there is a settlement on sector and it is an outpost = fail.
                        } else if (location.hasSettlement() && (location.getSettlement().getTypeInt() == SettlementData.typeCastle
                                || location.getSettlement().getTypeInt() == SettlementData.typeCitadel
                                || location.getSettlement().getTypeInt() == SettlementData.typeMonastery)) {
                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputSettlementOrders(
                                    String.format(
                                            "(Empire: %d, Army: %d) --> Settle sector failed. The settlement in the sector is an outpost (type = %s).",
                                            empire.getId(), army.getId(), location.getSettlement().getType()));
                            ///////////////////////////////////////////////////////////////////////////////

                        } else {
                            // Check if location can have a settlement.
                            // Water, mountains, desert, rock, tunnels and cave openings prevent a
                            // settlement from being founded.
                            if (!location.hasSettlement() || location.getSettlement().getTypeInt() == SettlementData.typeWatchtower) {
                                // If no preventing terrain and no cave opening.
                                if (!(location.getData().type.equals("Ocean")
                                        || location.getData().type.equals("Sea")
                                        || location.getData().type.equals("High Mountains")
                                        || location.getData().type.equals("Desert")
                                        || location.getData().type.equals("Soft Rock")
                                        || location.getData().type.equals("Solid Rock")
                                        || location.getData().type.equals("Tunnelled Corridors")
                                        || location.getData().type.equals("Tiny Tunnelled Corridors")) && !location.hasCaveOpening()) {

                                    // Scans the 3x3 block around the sector. For sector (5, 7)
                                    // that is x from 4 to 6 and y from 6 to 8, which gives eight
                                    // neighbours once the centre is skipped.
                                    for (int x = sector.getX() - 1; x <= sector.getX() + 1; x++) {
                                        for (int y = sector.getY() - 1; y <= sector.getY() + 1; y++) {

                                            // Both the centre test and the map lookup build a new
                                            // Sector, so they rely on Sector's equals and
                                            // hashCode. Neighbours with no Location on this map,
                                            // such as beyond its edge, are skipped.
                                            if (!sector.equals(new Sector(x, y))
                                                    && worldMap.get(new Sector(x, y)) != null) {
                                                Location locationNeighbour = worldMap.get(new Sector(x, y));

                                                // If there already is a settlement close to this sector =
                                                // fail.
                                                if (locationNeighbour.hasSettlement()) {
                                                    // Only the five listed town kinds block settling, so
                                                    // a neighbouring Watchtower or other outpost does
                                                    // not. The labelled continue abandons this order at
                                                    // the first blocking neighbour, before any gold or
                                                    // movement is spent.
                                                    if (locationNeighbour.getSettlement()
                                                            .getTypeInt() == SettlementData.typeSmallTown
                                                            || locationNeighbour.getSettlement()
                                                                    .getTypeInt() == SettlementData.typeLargeTown
                                                            || locationNeighbour.getSettlement()
                                                                    .getTypeInt() == SettlementData.typeCity
                                                            || locationNeighbour.getSettlement()
                                                                    .getTypeInt() == SettlementData.typeProvinceCapital
                                                            || locationNeighbour.getSettlement()
                                                                    .getTypeInt() == SettlementData.typeCapital) {
                                                        ///////////////////////////////////////////////////////////////////////////////
                                                        // Output
                                                        LogWriter.outputSettlementOrders(String.format(
                                                                "(Empire: %d, Army: %d) --> Settle sector failed. Too close to another settlement.",
                                                                empire.getId(), army.getId()));
                                                        ///////////////////////////////////////////////////////////////////////////////
                                                        continue outerloop;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    ///////////////////////////////////////////////////////////////////////////////
                                    // Output
                                    LogWriter.outputSettlementOrders(String.format(
                                            "(Empire: %d, Army: %d) --> Settle sector failed. Wrong terrain type or cave opening (type = %s).",
                                            empire.getId(), army.getId(), location.getData().type));
                                    ///////////////////////////////////////////////////////////////////////////////
                                    continue outerloop;
                                }
                            }
                            ///////////////////////////////////////////////////////////////////////////////
                            // If all is good then build the settlement.
                            ///////////////////////////////////////////////////////////////////////////////

                            // Variables for later use in log.
                            boolean createdNew = false;
                            // Together with createdNew, picks the log text and is stored in the
                            // report; both false means population was added to an existing
                            // settlement.
                            boolean upgradedWatchtower = false;
                            // Ends up as either the existing settlement or the newly built one,
                            // and every later step uses it for population, leaders, log and
                            // report.
                            Settlement settlement = null;

                            // If there is already a settlement on location.
                            if (location.hasSettlement()) {

                                // If on a Watchtower =-> upgrade to an Acampment and make sure corruption is
                                // 0% (= no negative from capture).
                                settlement = location.getSettlement();
                                // Only a Watchtower changes here. It is upgraded whatever the
                                // settler strength, gets zero corruption and a freshly generated
                                // name for the empire's race, and keeps its ids and owner. An own
                                // settlement of any other non-outpost type is left as it is and
                                // only gains population below.
                                if (settlement.getTypeInt() == SettlementData.typeWatchtower) {
                                    settlement.setTypeInt(0);
                                    settlement.setCorruption(new Corruption(0, 0));
                                    String name = WorldMethods.generateSettlementName(world, empire.getRace().race);
                                    settlement.setName(name);
                                    upgradedWatchtower = true;
                                }

                                // Else no settlement on location.
                            } else {
                                if (settlerStrengthSufficient) {

                                    // Create a new settlement that the army companies with Settler ability can
                                    // populate.
                                    String name = WorldMethods.generateSettlementName(world, empire.getRace().race);
                                    // Takes an empire-local id from
                                    // EmpireMethods.getNewSettlementId and a world-wide unique id
                                    // from world.getNewSettlementId; both show up in the log and
                                    // in the ReportSettle.
                                    settlement = new Settlement(empire.getId(), EmpireMethods.getNewSettlementId(empire),
                                            world.getNewSettlementId(), name, 0, sector, level,
                                            world.getTurn(), 0, 0.0, new ArrayList<>(),
                                            null, true);

                                    // Start with no corruption.
                                    settlement.setCorruption(new Corruption(0, 0));

                                    // Create a Settlement Log for the settlement.
                                    settlement.setLog(new SettlementLog());

                                    // Make sure empire knows about this settlement.
                                    empire.getSettlements().add(settlement);
                                    // The settlement is registered in three places: the empire's
                                    // list, this map location and the empire's report. The
                                    // neighbour check of a later order in the same turn therefore
                                    // sees it as a settlement on this sector.
                                    location.setSettlement(settlement);
                                    ReportMethods.addSettlement(empire.getReport(),
                                            MemoryMethods.convertSettlement(location.getSettlement()));

                                    // A new settlement was created.
                                    createdNew = true;
                                } else {
                                    ///////////////////////////////////////////////////////////////////////////////
                                    // Output
                                    LogWriter.outputSettlementOrders(String.format(
                                            "(Empire: %d, Army: %d) --> Settle sector failed. Army lack Settler company with enough strength.",
                                            empire.getId(), army.getId()));
                                    ///////////////////////////////////////////////////////////////////////////////
                                    continue outerloop;
                                }
                            }
                            ///////////////////////////////////////////////////////////////////////////////
                            // Objects have been created, now pay movement and gold and increase population.
                            ///////////////////////////////////////////////////////////////////////////////

                            // Decrease army move.
                            ArmyMethods.decreaseMovement(army, 10);

                            // Pay gold to the Empire treasury.
                            empire.setGold(empire.getGold() - 2500);

                            // Add population to settlement, empty the company and hand over its leader if any.
                            for (Company company : army.getCompanies()) {

                                // Only Settler and Conquered settler companies add population.
                                if (CompanyMethods.hasAbility(company, "Settler")
                                        || CompanyMethods.hasAbility(company, "Conquered settler")) {
                                    // Every Settler or Conquered settler company gives its whole
                                    // strength, including weak companies below 250, while other
                                    // companies keep their men. For example, Settler companies of
                                    // 300 and 120 plus a Conquered settler of 80 add 500
                                    // population, each counted under its company's race.
                                    SettlementMethods.addPopulation(empire,
                                            EmpireMethods.getCompanyDataRace(company.getData()), settlement,
                                            company.getStrength());
                                    // Zeroed only after addPopulation has read the strength; the
                                    // other order would add nothing.
                                    company.setStrength(0);

                                    // If there is a leader.
                                    if (company.hasLeader()) {

                                        // If settlement has leaders already, just add another leader to the list.
                                        if (settlement.hasLeaders()) {
                                            // The leader is read before the company's leader is
                                            // set to null, so the settlement keeps the reference
                                            // that the company gives up.
                                            settlement.getLeaders().add(company.getLeader());

                                            // Set null as there is no leader in the company anymore.
                                            company.setLeader(null);

                                            // If settlement does not have any leaders yet, create a leader list.
                                        } else {
                                            // A fresh list is made when the settlement has no
                                            // leaders yet, and the first leader goes straight into
                                            // it.
                                            List<Leader> leaders = new ArrayList<>();
                                            leaders.add(company.getLeader());
                                            settlement.setLeaders(leaders);

                                            // Set null as there is no leader in the company anymore.
                                            company.setLeader(null);
                                        }
                                    }
                                }
                            }

                            // If no strength left in army.
                            boolean disbandedArmy = false;
                            // Because non-settler companies keep their men, the army reaches zero
                            // only when it held settler companies alone. Here the disbanded flag
                            // is only passed to the report.
                            if (ArmyMethods.getTotalStrength(army) == 0) {

                                // If leaders, add them to settlement and remove them from army.
                                if (army.hasLeaders()) {
                                    // Each army leader is copied to the settlement first, and the
                                    // army's list is cleared only after the loop, since clearing
                                    // during the for-each would throw
                                    // ConcurrentModificationException.
                                    for (Leader leader : army.getLeaders()) {
                                        // If settlement has leaders already, just add another leader to the list.
                                        if (settlement.hasLeaders()) {
                                            settlement.getLeaders().add(leader);

                                            // If settlement does not have any leaders yet, create a leader list.
                                        } else {
                                            List<Leader> leaders = new ArrayList<>();
                                            leaders.add(leader);
                                            settlement.setLeaders(leaders);
                                        }
                                    }

                                    // Delete all leaders as all are given to the settlement.
                                    army.getLeaders().clear();
                                }
                                // Army disbanded.
                                disbandedArmy = true;
                            }

                            // Log the performed action.
                            String output = "";
                            // The cost is logged as the fixed 2500, and the treasury is read after
                            // the deduction, so an empire that had 3100 gold logs 600.
                            if (createdNew) {
                                output = String.format(
                                        "(Empire: %d, Army: %d) --> Empire built a new Town (unique id = %d, id = %d, population = %d) on sector %s level %d. This cost %d gold and empire treasury is now %d gold.",
                                        empire.getId(), army.getId(), settlement.getUniqueId(), settlement.getId(),
                                        SettlementMethods.getTotalPopulation(settlement), sector, level,
                                        2500, empire.getGold());
                            } else if (upgradedWatchtower) {
                                // The population printed includes whatever the Watchtower already
                                // held plus every settler company added this order.
                                output = String.format(
                                        "(Empire: %d, Army: %d) --> Empire built a new Town on an already existing Watchtower (unique id = %d, id = %d, population = %d) on sector %s level %d. This cost %d gold and empire treasury is now %d gold.",
                                        empire.getId(), army.getId(), settlement.getUniqueId(), settlement.getId(),
                                        SettlementMethods.getTotalPopulation(settlement), sector, level,
                                        2500, empire.getGold());
                            } else {
                                // Covers joining an existing own settlement of a non-outpost type,
                                // other than a Watchtower; the printed population is the total
                                // after all settler companies were added.
                                output = String.format(
                                        "(Empire: %d, Army: %d) --> Empire increased population in %s %s (unique id = %d, id = %d, population = %d) on sector %s level %d. This cost %d gold and empire treasury is now %d gold.",
                                        empire.getId(), army.getId(), settlement.getType(), settlement.getName(),
                                        settlement.getUniqueId(), settlement.getId(),
                                        SettlementMethods.getTotalPopulation(settlement), sector, level,
                                        2500, empire.getGold());
                            }
                            ///////////////////////////////////////////////////////////////////////////////
                            // Output
                            LogWriter.outputSettlementOrders(output);
                            ///////////////////////////////////////////////////////////////////////////////

                            // Save order info into report.
                            EmpireMethods.addProcessReport(empire, new ReportSettle("ReportSettle", army.getId(),
                                    disbandedArmy, settlement.getUniqueId(), settlement.getId(),
                                    createdNew, upgradedWatchtower, sector, level));
                        }
                    } else {
                        ///////////////////////////////////////////////////////////////////////////////
                        // Output
                        LogWriter.outputSettlementOrders(String.format(
                                "(Empire: %d, Army: %d) --> Settle sector failed. Empire do not have enough funds (gold = %d).",
                                empire.getId(), army.getId(), empire.getGold()));
                        ///////////////////////////////////////////////////////////////////////////////
                    }
                } else {
                    ///////////////////////////////////////////////////////////////////////////////
                    // Output
                    LogWriter.outputSettlementOrders(String.format(
                            "(Empire: %d, Army: %d) --> Settle sector failed. Army lack movement points (mp = %d).",
                            empire.getId(), army.getId(), army.getMovePoints()));
                    ///////////////////////////////////////////////////////////////////////////////
                }
            } else {
                ///////////////////////////////////////////////////////////////////////////////
                // Output
                LogWriter.outputSettlementOrders(String.format(
                        "(Empire: %d, Army: %d) --> Settle sector failed. Army do not exist.", empire.getId(),
                        orderSettleSector.getArmyId()));
                ///////////////////////////////////////////////////////////////////////////////
            }
        }
    }
}
