/*
 * Resolves one naval battle between the attacking and defending empires that have fleets in a
 * given sector and area, and changes the real fleets, squadrons, embarked companies and leaders as
 * it goes. Each present squadron with ships is wrapped in a FightingSquadron, and per-empire
 * modifiers are stored in maps keyed by empire id before any fighting starts. Five rounds follow,
 * each with formation checks, mage fireballs and then sub rounds in which every eligible attacker
 * strikes before every defender. Text builds up in three places: the HTML battle log written
 * through LogWriter, a per-empire log split by round, and fleet descriptions taken before and
 * after combat. Afterwards, losses and victory are worked out from the remaining ships, reports go
 * to participants and to empires within sight, and empires left with no military presence are
 * removed from the location.
 */
package com.norlevio.king.empires.process.combat;

import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.report.FullNavalCombatReport;
import com.norlevio.king.empires.process.report.ReportNavalCombat;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.MilitaryData;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Holds only the static combat entry point and has no fields, so every map, list and counter
 * belongs to a single call and only the changes made to world objects outlast it.
 */
public class NavalCombat {
    /**
     * Runs the whole battle and returns true only when no defending squadron has ships left at the
     * end. It also returns false, before touching any fleet, when either side has no empire with a
     * fleet present. attackers and defenders may hold empires without fleets here, or repeats, and
     * both are filtered out. combatId names the battle log and reports, location is used only to
     * remove empires afterwards, data only to create new leaders, and fleeDirection only to word
     * the retreat sentence.
     */
    public static boolean combat(World world, Data data, int combatId, Sector sector, int area, Location location, List<Empire> attackers, List<Empire> defenders,
            int fleeDirection) {
        // Every empire in the world, used only at the end to find the empires within sight of the
        // battle that get an observer report.
        List<Empire> empires = world.getEmpires();
        List<Empire> attacking_empires = new ArrayList<Empire>();
        List<Empire> defending_empires = new ArrayList<Empire>();
        List<FightingSquadron> attacking_squadrons = new ArrayList<FightingSquadron>();
        List<FightingSquadron> defending_squadrons = new ArrayList<FightingSquadron>();
        // Number of sub rounds per round: the largest ship count of any non-transport squadron on
        // either side, found while the squadron lists are built. Starting at 1 gives at least one
        // sub round even when every squadron is a transport or holds a single ship.
        int largest_stack = 1;
        // Used only to draw one random int per FightingSquadron when it is created; the combat
        // rolls in the rounds use Math.random instead.
        Random random = new Random();

        // Combat Report

        Map<Integer, ReportNavalCombat> reports = new HashMap<Integer, ReportNavalCombat>();
        // Detailed reports keyed by empire id, filled at the end with the pre-combat, per-round,
        // summary and post-combat texts; the short ReportNavalCombat objects in reports carry only
        // the sides, the flags and the summary.
        Map<Integer, FullNavalCombatReport> full_reports = new HashMap<Integer, FullNavalCombatReport>();
        // Ids of the participating empires in list order. The same two list objects are handed to
        // every report, for participants and observers alike, so changing one list after the
        // reports are built would change them all.
        List<Integer> attacking_empire_ids = new ArrayList<Integer>();
        List<Integer> defending_empire_ids = new ArrayList<Integer>();
        // Comma-joined names of each side, built while the report setup loops visit the empires,
        // and used in log headers, summaries and report fields.
        String atk_names = "";
        String def_names = "";

        // temp log area for writing battle results before putting them in reports
        Map<Integer, Map<Integer, String>> battle_log = new HashMap<Integer, Map<Integer, String>>();

        // create Summary log as well
        Map<Integer, String> summary_report = new HashMap<Integer, String>();

        // Pre and Post Combat reports describing the fleets
        Map<Integer, String> pre_combat_report = new HashMap<Integer, String>();
        // Post-combat fleet descriptions per empire, built after the rounds so they show the
        // fleets as the battle left them.
        Map<Integer, String> post_combat_report = new HashMap<Integer, String>();
        // melee (KD) and ranged (LS) enchantment bonuses, area multiplier and religion bonuses per empire
        Map<Integer, Double> Ch_KD = new HashMap<Integer, Double>();
        // Ranged enchantment level per empire as a fraction from 0.0 to 0.09, passed into the
        // heavy fire hit chance.
        Map<Integer, Double> Ch_LS = new HashMap<Integer, Double>();
        // Area multiplier per empire, either 0.8 or 1.0, passed into both boarding and heavy fire
        // calculations.
        Map<Integer, Double> Ch_area = new HashMap<Integer, Double>();
        // Religion multipliers per empire, each stored as 1.0 plus the religion's bonus, so a zero
        // bonus leaves combat, ranged or armour values unchanged.
        Map<Integer, Double> Ch_offence = new HashMap<Integer, Double>();
        Map<Integer, Double> Ch_ranged = new HashMap<Integer, Double>();
        Map<Integer, Double> Ch_armour = new HashMap<Integer, Double>();

        // Build List of Attacking empires actually present in combat
        for (Empire e : attackers) {
            // Only empires with a fleet in this sector and area take part. A listed empire with no
            // fleet here is dropped and gets no participant report; it can still get an observer
            // report if it has sight of the battle.
            if (EmpireMethods.hasFleetPresence(e, sector, area)) {
                // Skips repeats so that an empire listed twice is counted, reported and logged
                // once.
                if (!attacking_empires.contains(e)) {
                    attacking_empires.add(e);
                }
            }
        }

        // Build List of defending empires actually present in combat
        for (Empire e : defenders) {
            if (EmpireMethods.hasFleetPresence(e, sector, area)) {
                if (!defending_empires.contains(e)) {
                    defending_empires.add(e);
                }
            }
        }

        // Check that combat is possible
        if (attacking_empires.size() == 0 || defending_empires.size() == 0) {
            // Returns before any fleet is marked, charged movement or logged, so a battle with an
            // empty side leaves no trace. From the return value alone, callers cannot tell this
            // case apart from a battle the defenders held.
            return false;
        }

        // create combat report for each empire in combat
        for (Empire e : attacking_empires) {
            // Each participant gets one short and one full report, both tagged with the battle id,
            // sector and area; their content is filled in only after the rounds.
            reports.put(e.getId(), new ReportNavalCombat("ReportNavalCombat", combatId, sector, area));
            full_reports.put(e.getId(), new FullNavalCombatReport(combatId, sector, area));
            // Builds the joined name list: the first name stands alone and each later one is
            // appended after a comma, so empires named A and then B give "A, B".
            atk_names = atk_names.equals("") ? e.getName() : atk_names + ", " + e.getName();
            attacking_empire_ids.add(e.getId());

            // Add battle logs
            battle_log.put(e.getId(), new HashMap<Integer, String>());
            // Seeds keys 1 to 5, one per combat round, with empty text. Every later append reads
            // log.get(round) and concatenates, and without the seed the first append of a round
            // would put the text "null" in front.
            for (int i = 1; i <= 5; i++) {
                battle_log.get(e.getId()).put(i, "");
            }
            // Placeholder that the summary built after the rounds replaces for every participant.
            summary_report.put(e.getId(), "");
        }

        // Same setup for defenders; their names and ids go into the defending side name and id
        // lists.
        for (Empire e : defending_empires) {
            reports.put(e.getId(), new ReportNavalCombat("ReportNavalCombat", combatId, sector, area));
            full_reports.put(e.getId(), new FullNavalCombatReport(combatId, sector, area));
            def_names = def_names.equals("") ? e.getName() : def_names + ", " + e.getName();
            defending_empire_ids.add(e.getId());
            // Add battle logs
            battle_log.put(e.getId(), new HashMap<Integer, String>());
            for (int i = 1; i <= 5; i++) {
                battle_log.get(e.getId()).put(i, "");
            }
            summary_report.put(e.getId(), "");
        }

        // Totals for the attacking side as it stands before combat. attacking_ships is also the
        // baseline from which the remaining ships are subtracted to get the losses.
        int attacking_fleets = 0;
        int attacking_squadron_count = 0;
        int attacking_ships = 0;
        for (Iterator<Empire> it = attacking_empires.iterator(); it.hasNext();) {
            Empire e = it.next();
            // locationFleets is called again later for logs and reports, and those calls see the
            // same fleets after combat has changed their squadrons.
            for (Iterator<Fleet> it2 = EmpireMethods.locationFleets(sector, area, e).iterator(); it2.hasNext();) {
                Fleet fleet = it2.next();
                // fleets entering their first combat lose movement
                if (fleet.getCombat() == false) {
                    // A fleet pays 10 movement only when its combat flag is still false. Setting
                    // the flag straight after means later battles do not charge it again for as
                    // long as the flag stays true.
                    FleetMethods.decreaseMovement(fleet, 10);
                }
                // mark fleet as having fought
                fleet.setCombat(true);
                // Every fleet counts here, even one whose squadrons are all empty, while the
                // squadron and ship totals below count only squadrons with ships.
                attacking_fleets++;
                // create the FightingSquadrons for each squadron
                for (Iterator<Squadron> it3 = fleet.getSquadrons().iterator(); it3.hasNext();) {
                    Squadron squadron = it3.next();
                    // Empty squadrons are never wrapped, so in this battle they cannot be
                    // targeted, cast spells, strike, or gain experience.
                    if (squadron.getShips() > 0) {
                        attacking_squadron_count++;
                        attacking_ships += squadron.getShips();
                        // The narrowing cast keeps the low 32 bits of a random long, so each
                        // wrapper gets its own random int.
                        FightingSquadron fighting_squadron = new FightingSquadron(e, fleet, squadron, (int) random.nextLong());
                        // The active-leader flag comes from the leader present when the battle
                        // starts. Mage spell choice, fireballs, duels and leader experience all
                        // check this flag, and this is the only place in this method that sets it.
                        if (squadron.hasLeader()) {
                            fighting_squadron.setActiveLeader(true);
                        }
                        attacking_squadrons.add(fighting_squadron);
                        // largest non-transport squadron sets the number of sub rounds
                        if (squadron.getShips() > largest_stack && !SquadronMethods.hasAbility(squadron, "Transport")) {
                            largest_stack = squadron.getShips();
                        }
                    }
                }
            }

        }
        // Defending totals, mirroring the attacking ones and serving as the baseline for defender
        // losses.
        int defending_fleets = 0;
        int defending_squadron_count = 0;
        int defending_ships = 0;
        for (Iterator<Empire> it = defending_empires.iterator(); it.hasNext();) {
            Empire e = it.next();
            for (Iterator<Fleet> it2 = EmpireMethods.locationFleets(sector, area, e).iterator(); it2.hasNext();) {
                Fleet fleet = it2.next();
                // fleets entering their first combat lose movement
                if (fleet.getCombat() == false) {
                    // Defending fleets pay the same one-time movement cost as attacking fleets,
                    // decided by the same combat flag.
                    FleetMethods.decreaseMovement(fleet, 10);
                }
                // mark fleet as having fought
                fleet.setCombat(true);
                defending_fleets++;
                // create the FightingSquadrons for each squadron
                for (Iterator<Squadron> it3 = fleet.getSquadrons().iterator(); it3.hasNext();) {
                    Squadron squadron = it3.next();
                    if (squadron.getShips() > 0) {
                        defending_squadron_count++;
                        defending_ships += squadron.getShips();
                        // Defending wrappers get the same random int and leader handling. Their
                        // ship counts feed the shared largest_stack, so one large defending
                        // squadron sets the sub round count for both sides.
                        FightingSquadron fighting_squadron = new FightingSquadron(e, fleet, squadron, (int) random.nextLong());
                        if (squadron.hasLeader()) {
                            fighting_squadron.setActiveLeader(true);
                        }
                        defending_squadrons.add(fighting_squadron);
                        if (squadron.getShips() > largest_stack && !SquadronMethods.hasAbility(squadron, "Transport")) {
                            largest_stack = squadron.getShips();
                        }
                    }
                }

            }
        }

        // Races fighting outside their preferred area suffer a penalty
        for (Empire e : attacking_empires) {
            // An empire gets 0.8 only when all three conditions hold: its race's preferredArea is
            // not 9, it differs from the battle's area, and the area is not 2; otherwise it gets
            // 1.0. Example: preferredArea 1 in area 3 gives 0.8, while the same race in area 1 or
            // area 2 gets 1.0.
            if (e.getRace().preferredArea != 9 && e.getRace().preferredArea != area && area != 2) {
                Ch_area.put(e.getId(), 0.8);
            } else {
                Ch_area.put(e.getId(), 1.0);
            }
        }
        for (Empire e : defending_empires) {
            // Defenders use the same rule, so both sides can carry the penalty in one battle, or
            // neither can.
            if (e.getRace().preferredArea != 9 && e.getRace().preferredArea != area && area != 2) {
                Ch_area.put(e.getId(), 0.8);
            } else {
                Ch_area.put(e.getId(), 1.0);
            }
        }

        // Religion bonuses
        for (Empire e : attacking_empires) {
            // Example: an offensiveBonus of 0.15 becomes a multiplier of 1.15, and a negative
            // bonus brings the value below 1.0.
            Ch_offence.put(e.getId(), e.getReligion().offensiveBonus + 1.0);
            Ch_ranged.put(e.getId(), e.getReligion().rangedBonus + 1.0);
            Ch_armour.put(e.getId(), e.getReligion().armourBonus + 1.0);
        }
        for (Empire e : defending_empires) {
            // Defending religion multipliers are stored the same way, keyed by the defenders' own
            // ids.
            Ch_offence.put(e.getId(), e.getReligion().offensiveBonus + 1.0);
            Ch_ranged.put(e.getId(), e.getReligion().rangedBonus + 1.0);
            Ch_armour.put(e.getId(), e.getReligion().armourBonus + 1.0);
        }

        // Enchantment technologies, the highest known level counts
        for (Empire e : attacking_empires) {
            // The chain tests the highest level first and stops at the first one known, so only
            // the best level counts. An empire knowing KD03 and KD05 gets 5.0, and one knowing
            // none gets 0.0.
            if (EmpireMethods.findTechnology(e, "KD09")) {
                Ch_KD.put(e.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(e, "KD08")) {
                Ch_KD.put(e.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(e, "KD07")) {
                Ch_KD.put(e.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(e, "KD06")) {
                Ch_KD.put(e.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(e, "KD05")) {
                Ch_KD.put(e.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(e, "KD04")) {
                Ch_KD.put(e.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(e, "KD03")) {
                Ch_KD.put(e.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(e, "KD02")) {
                Ch_KD.put(e.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(e, "KD01")) {
                Ch_KD.put(e.getId(), 1.0);
            } else {
                Ch_KD.put(e.getId(), 0.0);
            }
            // Ranged enchantments follow the same highest-first rule but are stored as fractions,
            // so LS04 as the best known level gives 0.04.
            if (EmpireMethods.findTechnology(e, "LS09")) {
                Ch_LS.put(e.getId(), 0.09);
            } else if (EmpireMethods.findTechnology(e, "LS08")) {
                Ch_LS.put(e.getId(), 0.08);
            } else if (EmpireMethods.findTechnology(e, "LS07")) {
                Ch_LS.put(e.getId(), 0.07);
            } else if (EmpireMethods.findTechnology(e, "LS06")) {
                Ch_LS.put(e.getId(), 0.06);
            } else if (EmpireMethods.findTechnology(e, "LS05")) {
                Ch_LS.put(e.getId(), 0.05);
            } else if (EmpireMethods.findTechnology(e, "LS04")) {
                Ch_LS.put(e.getId(), 0.04);
            } else if (EmpireMethods.findTechnology(e, "LS03")) {
                Ch_LS.put(e.getId(), 0.03);
            } else if (EmpireMethods.findTechnology(e, "LS02")) {
                Ch_LS.put(e.getId(), 0.02);
            } else if (EmpireMethods.findTechnology(e, "LS01")) {
                Ch_LS.put(e.getId(), 0.01);
            } else {
                Ch_LS.put(e.getId(), 0.0);
            }
        }
        for (Empire e : defending_empires) {
            // Defenders' enchantment levels come from the same chains, so both sides use the same
            // scale in boarding and heavy fire.
            if (EmpireMethods.findTechnology(e, "KD09")) {
                Ch_KD.put(e.getId(), 9.0);
            } else if (EmpireMethods.findTechnology(e, "KD08")) {
                Ch_KD.put(e.getId(), 8.0);
            } else if (EmpireMethods.findTechnology(e, "KD07")) {
                Ch_KD.put(e.getId(), 7.0);
            } else if (EmpireMethods.findTechnology(e, "KD06")) {
                Ch_KD.put(e.getId(), 6.0);
            } else if (EmpireMethods.findTechnology(e, "KD05")) {
                Ch_KD.put(e.getId(), 5.0);
            } else if (EmpireMethods.findTechnology(e, "KD04")) {
                Ch_KD.put(e.getId(), 4.0);
            } else if (EmpireMethods.findTechnology(e, "KD03")) {
                Ch_KD.put(e.getId(), 3.0);
            } else if (EmpireMethods.findTechnology(e, "KD02")) {
                Ch_KD.put(e.getId(), 2.0);
            } else if (EmpireMethods.findTechnology(e, "KD01")) {
                Ch_KD.put(e.getId(), 1.0);
            } else {
                Ch_KD.put(e.getId(), 0.0);
            }
            if (EmpireMethods.findTechnology(e, "LS09")) {
                Ch_LS.put(e.getId(), 0.09);
            } else if (EmpireMethods.findTechnology(e, "LS08")) {
                Ch_LS.put(e.getId(), 0.08);
            } else if (EmpireMethods.findTechnology(e, "LS07")) {
                Ch_LS.put(e.getId(), 0.07);
            } else if (EmpireMethods.findTechnology(e, "LS06")) {
                Ch_LS.put(e.getId(), 0.06);
            } else if (EmpireMethods.findTechnology(e, "LS05")) {
                Ch_LS.put(e.getId(), 0.05);
            } else if (EmpireMethods.findTechnology(e, "LS04")) {
                Ch_LS.put(e.getId(), 0.04);
            } else if (EmpireMethods.findTechnology(e, "LS03")) {
                Ch_LS.put(e.getId(), 0.03);
            } else if (EmpireMethods.findTechnology(e, "LS02")) {
                Ch_LS.put(e.getId(), 0.02);
            } else if (EmpireMethods.findTechnology(e, "LS01")) {
                Ch_LS.put(e.getId(), 0.01);
            } else {
                Ch_LS.put(e.getId(), 0.0);
            }
        }

        // One line in the movement log marks the start of this battle; every other line goes to
        // the battle's own log under combatId.
        LogWriter.outputMovement(String.format("Executing naval battle = %d", combatId));
        // Opens an HTML page for the battle log, with inline styles for links of class one. Every
        // later outputNavalCombat call with this id adds to this page, so the lines appear in the
        // order the calls are made.
        LogWriter.outputNavalCombat(combatId,
                String.format("<html><head><title>Battle report (%d)</title><style type=\"text/css\">a.one:link,a.one:visited { display:inline; color:#000000; font-size:0.8em; background-color:#CCCCCC; min-width:100px; text-align:center; padding:4px; text-decoration:none; } a.one:hover,a.one:active { color:#ffffff; background-color:#ADADAD; }</style></head><body>",
                combatId));
        LogWriter.outputNavalCombat(combatId, String.format("<h2>Battle report (%d)</h2>", combatId));
        // The sector is written through its toString, and the two sides through their joined
        // names.
        LogWriter.outputNavalCombat(combatId, String.format("Battle at sector %s between %s and %s.", sector, atk_names, def_names));
        LogWriter.outputNavalCombat(combatId, "<br><b>Attacking side (bonuses and penalties):</b>");
        for (Empire e : attacking_empires) {
            LogWriter.outputNavalCombat(combatId,
                    String.format("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Empire: %s (%d):", e.getName(), e.getId()));
            // Locale.US keeps a dot as the decimal separator whatever the default locale is. The
            // melee value prints as the level itself, such as 5.00, and the ranged value as its
            // fraction, such as 0.05.
            LogWriter.outputNavalCombat(combatId,
                    String.format(Locale.US,
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Bonuses: Melee enchantments = %.2f%% Ranged enchantments = %.2f%%",
                    Ch_KD.get(e.getId()), Ch_LS.get(e.getId())));
            LogWriter.outputNavalCombat(combatId,
                    String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Multipliers: Area = %.2f",
                    Ch_area.get(e.getId())));
            LogWriter.outputNavalCombat(combatId,
                    String.format(Locale.US,
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Religion: Combat = %.2f, Ranged = %.2f, Armour = %.2f",
                    Ch_offence.get(e.getId()), Ch_ranged.get(e.getId()), Ch_armour.get(e.getId())));
        }
        LogWriter.outputNavalCombat(combatId, "<br><b>Defending side (bonuses and penalties):</b>");
        for (Empire e : defending_empires) {
            LogWriter.outputNavalCombat(combatId,
                    String.format("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Empire: %s (%d):", e.getName(), e.getId()));
            LogWriter.outputNavalCombat(combatId,
                    String.format(Locale.US,
                    "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Bonuses: Melee enchantments = %.2f%% Ranged enchantments = %.2f%%",
                    Ch_KD.get(e.getId()), Ch_LS.get(e.getId())));
            LogWriter.outputNavalCombat(combatId,
                    String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Multipliers: Area = %.2f",
                    Ch_area.get(e.getId())));
            LogWriter.outputNavalCombat(combatId,
                    String.format(Locale.US, "--> Religion: Combat = %.2f, Ranged = %.2f, Armour = %.2f",
                    Ch_offence.get(e.getId()), Ch_ranged.get(e.getId()), Ch_armour.get(e.getId())));
        }
        // Lists every fleet before combat in full detail for every empire, since this log is the
        // complete record and not one player's view.
        LogWriter.outputNavalCombat(combatId, "<br>***** Attacking Fleets: " + atk_names + " *****<br>");
        for (Empire e : attacking_empires) {
            LogWriter.outputNavalCombat(combatId, String.format("Fleets of the %s (%d):", e.getName(), e.getId()));
            for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e)) {
                LogWriter.outputNavalCombat(combatId, FleetMethods.yourFleet(fleet));
            }
        }
        LogWriter.outputNavalCombat(combatId, "<br>***** Defending Fleets: " + def_names + " *****<br>");
        for (Empire e : defending_empires) {
            LogWriter.outputNavalCombat(combatId, String.format("Fleets of the %s (%d):", e.getName(), e.getId()));
            for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e)) {
                LogWriter.outputNavalCombat(combatId, FleetMethods.yourFleet(fleet));
            }
        }

        // Pre combat report for the attacking side
        for (Empire e : attacking_empires) {
            // Each attacking empire's pre-combat text starts with the same sentence and force
            // totals; only the fleet listings change with the reader.
            String text = String.format("Naval battle at sector %s between %s (attacking side) and %s (defending side).",
                    sector, atk_names, def_names) + "\n\n";
            // Singular or plural is chosen separately for fleets, squadrons and ships. Example: 1
            // fleet, 3 squadrons and 12 ships read "consisting of 1 fleet with 3 squadrons. The
            // force number 12 ships."
            String forces = "Your glorious fleet field a force consisting of " + attacking_fleets;
            forces += attacking_fleets == 1 ? " fleet with " + attacking_squadron_count : " fleets with " + attacking_squadron_count;
            forces += attacking_squadron_count == 1 ? " squadron. The force number " + attacking_ships
                    : " squadrons. The force number " + attacking_ships;
            forces += attacking_ships == 1 ? " ship." : " ships.";
            forces += " The " + def_names + " enemy force consists of " + defending_fleets;
            forces += defending_fleets == 1 ? " fleet with " + defending_squadron_count : " fleets with " + defending_squadron_count;
            forces += defending_squadron_count == 1 ? " squadron. They bring " + defending_ships
                    : " squadrons. They bring " + defending_ships;
            forces += defending_ships == 1 ? " ship to the battlefield." : " ships to the battlefield.";
            text = text + forces + "\n\n";
            // The side heading appears only when the side has more than one empire; a lone
            // empire's fleets follow directly.
            if (attacking_empires.size() > 1) {
                text += String.format("%s fleet composition:\n\n", atk_names);
            }
            for (Empire e2 : attacking_empires) {
                text += String.format("Fleets of the %s:\n\n", e2.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e2)) {
                    // The reader's own fleets use the detailed description and allied fleets use
                    // the enemy description, so allies see each other's fleets as an outsider
                    // would.
                    if (e.getId() == e2.getId()) {
                        text += FleetMethods.yourFleet(fleet);
                    } else {
                        text += FleetMethods.enemyFleet(fleet);
                    }
                }
            }
            text += "\n";
            if (defending_empires.size() > 1) {
                text += String.format("%s fleet composition:\n\n", def_names);
            }
            for (Empire e2 : defending_empires) {
                text += String.format("Fleets of the %s:\n\n", e2.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e2)) {
                    // For an attacking reader, every defending fleet appears in the enemy
                    // description.
                    text += FleetMethods.enemyFleet(fleet);
                }
            }
            pre_combat_report.put(e.getId(), text);
        }

        // Pre combat report for the defending side
        for (Empire e : defending_empires) {
            // Defending readers get the mirrored text: their side is named first, and the
            // attackers' totals follow as the enemy force.
            String text = String.format("Naval battle at sector %s between %s (defending side) and %s (attacking side).",
                    sector, def_names, atk_names) + "\n\n";
            String forces = "Your glorious fleet field a force consisting of " + defending_fleets;
            forces += defending_fleets == 1 ? " fleet with " + defending_squadron_count : " fleets with " + defending_squadron_count;
            forces += defending_squadron_count == 1 ? " squadron. The force number " + defending_ships
                    : " squadrons. The force number " + defending_ships;
            forces += defending_ships == 1 ? " ship." : " ships.";
            forces += " The " + atk_names + " enemy force consists of " + attacking_fleets;
            forces += attacking_fleets == 1 ? " fleet with " + attacking_squadron_count : " fleets with " + attacking_squadron_count;
            forces += attacking_squadron_count == 1 ? " squadron. They bring " + attacking_ships
                    : " squadrons. They bring " + attacking_ships;
            forces += attacking_ships == 1 ? " ship to the battlefield." : " ships to the battlefield.";
            text = text + forces + "\n\n";
            if (defending_empires.size() > 1) {
                text += String.format("%s fleet composition:\n\n", def_names);
            }
            for (Empire e2 : defending_empires) {
                text += String.format("Fleets of the %s:\n\n", e2.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e2)) {
                    // Defenders use the same split: the reader's own fleets in detail, allied
                    // defending fleets in the enemy description.
                    if (e.getId() == e2.getId()) {
                        text += FleetMethods.yourFleet(fleet);
                    } else {
                        text += FleetMethods.enemyFleet(fleet);
                    }
                }
            }
            text += "\n";
            if (attacking_empires.size() > 1) {
                text += String.format("%s fleet composition:\n\n", atk_names);
            }
            for (Empire e2 : attacking_empires) {
                text += String.format("Fleets of the %s:\n\n", e2.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e2)) {
                    text += FleetMethods.enemyFleet(fleet);
                }
            }
            pre_combat_report.put(e.getId(), text);
        }

        // Start Combat Rounds//////////////////

        LogWriter.outputNavalCombat(combatId, "<h3>Executing combat</h3>");
        // Loss counters for the summary. Squadrons rise by one per elimination, and companies by
        // one for every embarked company on an eliminated squadron.
        int attacking_companies_lost = 0;
        int attacking_squadrons_lost = 0;
        int defending_companies_lost = 0;
        int defending_squadrons_lost = 0;
        // There are always five rounds, with no early exit when a side is wiped out. In later
        // rounds strikes simply find no target with ships and do nothing, and the texts gain no
        // entries.
        for (int round = 1; round <= 5; round++) {
            LogWriter.outputNavalCombat(combatId, String.format("<b>Combat round: %d</b>", round));
            // Clears the record of who attacked each squadron, so the previous round's attacks do
            // not carry into this round's targeting.
            for (FightingSquadron squadron : attacking_squadrons) {
                squadron.getAttackedBy().clear();
            }
            for (FightingSquadron squadron : defending_squadrons) {
                // Defenders also have their attacking value reset to 0 before targets are chosen;
                // attackers keep theirs.
                squadron.setAttacking(0);
                squadron.getAttackedBy().clear();
            }
            // Targets are set once per round, after the resets and before any formation check,
            // fireball or strike.
            NavalCombatMethods.setTargets(attacking_squadrons, defending_squadrons);

            // Squadrons failing their formation check lose formation
            for (FightingSquadron squadron : attacking_squadrons) {
                // Short-circuit order matters here: the formation check runs only for squadrons
                // with ships, decreaseFormation runs only after a failed check, and a line is
                // logged only when decreaseFormation returns true.
                if (squadron.getSquadron().getShips() > 0 && !NavalCombatMethods.formationCheck(world, squadron)
                        && squadron.decreaseFormation()) {
                    Map<Integer, String> log = battle_log.get(squadron.getEmpire().getId());
                    // The formation name is read after the decrease, so the text names the new
                    // formation in lower case, and it goes into the owning empire's current round
                    // entry only.
                    log.put(round, log.get(round)
                            + String.format("\n%s (%d) failed its formation check and has %s.",
                            squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                            MilitaryData.formation[squadron.getSquadron().getFormation()].toLowerCase()));
                }
            }
            for (FightingSquadron squadron : defending_squadrons) {
                // Defending squadrons make the same check in the same order, after all attacking
                // squadrons.
                if (squadron.getSquadron().getShips() > 0 && !NavalCombatMethods.formationCheck(world, squadron)
                        && squadron.decreaseFormation()) {
                    Map<Integer, String> log = battle_log.get(squadron.getEmpire().getId());
                    log.put(round, log.get(round)
                            + String.format("\n%s (%d) failed its formation check and has %s.",
                            squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                            MilitaryData.formation[squadron.getSquadron().getFormation()].toLowerCase()));
                }
            }

            // Mages choose their spell in the first round
            if (round == 1) {
                for (FightingSquadron squadron : attacking_squadrons) {
                    // Spells are chosen once, in round 1, and kept for all five rounds. Only
                    // squadrons with an active leader whose type is Mage choose one.
                    if (squadron.getActiveLeader() && squadron.getSquadron().getLeader().getData().type.equals("Mage")) {
                        NavalCombatMethods.selectMageSpell(squadron);
                    }
                }
                for (FightingSquadron squadron : defending_squadrons) {
                    if (squadron.getActiveLeader() && squadron.getSquadron().getLeader().getData().type.equals("Mage")) {
                        NavalCombatMethods.selectMageSpell(squadron);
                    }
                }
            }

            // Attacking mages cast fireballs
            for (FightingSquadron squadron : attacking_squadrons) {
                // Fireballs come before the sub rounds in each round, and all attacking mages cast
                // before any defending mage. A defending mage whose squadron was sunk here fails
                // its ship check and cannot answer in this round.
                if (squadron.getActiveLeader() && squadron.getMageSpell().equals("Fireball")
                        && squadron.getSquadron().getShips() > 0) {
                    // The target comes from the opposing list. A null target, or one already
                    // without ships, means no fireball is cast.
                    FightingSquadron target = NavalCombatMethods.getTarget(squadron, defending_squadrons);
                    if (target != null && target.getSquadron().getShips() > 0) {
                        // The fireball's strength comes from the leader's Fireball skill level,
                        // looked up by name in the leader's skills.
                        NavalCasualty casualty = NavalCombatMethods.fireballCasualties(
                                squadron.getSquadron().getLeader().getSkills().get("Fireball"), target);
                        int total_hits = casualty.getTotalHits();
                        // decreaseStructure turns the hits into damage and returns the number of
                        // ships destroyed; that count appears in the texts, and the ship count
                        // read afterwards decides elimination.
                        int destroyed = target.decreaseStructure(total_hits);
                        // The plural is used only above one, so zero destroyed ships read "ship".
                        String plural = destroyed > 1 ? "s" : "";
                        String shield_text;
                        // There are three shield cases: shields with no hits getting through
                        // deflect the whole fireball, shields with some hits getting through
                        // deflect part of it, and without a shield nothing is added.
                        if (casualty.getShield() && casualty.getTotalHits() == 0) {
                            shield_text = " Strong shields deflect the full force of the fireball.";
                        } else if (casualty.getShield()) {
                            shield_text = " Strong shields deflect parts of the fireball.";
                        } else {
                            shield_text = "";
                        }
                        // The full log line carries the empire, squadron, mage and target ids, the
                        // total hits, and the ships left after the damage.
                        LogWriter.outputNavalCombat(combatId,
                                String.format(Locale.US,
                                "--> (Empire: %d, Squadron: %d) Mage %s (%d) shot a fireball at %s (%d). %d ships is destroyed (total damage %d) and %d remain.%s",
                                squadron.getEmpire().getId(), squadron.getSquadron().getId(),
                                squadron.getSquadron().getLeader().getName(), squadron.getSquadron().getLeader().getId(),
                                target.getSquadron().getData().type, target.getSquadron().getId(), destroyed, total_hits,
                                target.getSquadron().getShips(), shield_text));
                        // Attacking readers get the own-side wording and defending readers the
                        // enemy wording; both are added to the current round's entry.
                        for (Empire e : attacking_empires) {
                            Map<Integer, String> log = battle_log.get(e.getId());
                            log.put(round, log.get(round)
                                    + String.format("\n--> Mage %s shoot a fireball at a %s and destroys %d ship%s.%s",
                                    squadron.getSquadron().getLeader().getName(), target.getSquadron().getData().type,
                                    destroyed, plural, shield_text));
                        }
                        for (Empire e : defending_empires) {
                            Map<Integer, String> log = battle_log.get(e.getId());
                            log.put(round, log.get(round)
                                    + String.format("\n--> The enemy mage %s shoots a fireball at %s which destroys %d ship%s.%s",
                                    squadron.getSquadron().getLeader().getName(), target.getSquadron().getData().type,
                                    destroyed, plural, shield_text));
                        }
                        // A squadron is eliminated when its ships reach zero or below, and the
                        // defending squadron loss counter rises by one.
                        if (target.getSquadron().getShips() <= 0) {
                            defending_squadrons_lost++;
                            String soldiers_text = "";
                            // Every embarked company sinks with the ships: its strength is added
                            // to the text, it counts as a lost company whatever its strength, and
                            // its strength is set to 0.
                            if (target.getSquadron().hasEmbarkedCompanies()) {
                                int soldiers = 0;
                                for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                    soldiers += company.getStrength();
                                    defending_companies_lost++;
                                    company.setStrength(0);
                                }
                                soldiers_text = String.format(" %d embarked soldiers on the %s lost their life.", soldiers,
                                        target.getSquadron().getData().type);
                            }
                            String leader_text = "";
                            if (target.getSquadron().hasLeader()) {
                                leader_text = String.format(" %s %s fought valiantly to the bitter end...",
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                                // The leader is detached from the eliminated squadron after its
                                // name has gone into the text.
                                target.getSquadron().setLeader(null);
                            }
                            // The same elimination sentence goes to the full log and to every
                            // participant's round entry, on both sides.
                            LogWriter.outputNavalCombat(combatId, "Squadron has been eliminated!" + soldiers_text + leader_text);
                            for (Empire e : attacking_empires) {
                                Map<Integer, String> log = battle_log.get(e.getId());
                                log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text);
                            }
                            for (Empire e : defending_empires) {
                                Map<Integer, String> log = battle_log.get(e.getId());
                                log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text);
                            }
                        }
                    }
                }
            }

            // Defending mages cast fireballs
            for (FightingSquadron squadron : defending_squadrons) {
                // Defending mages cast after all attacking fireballs, under the same rules with
                // the lists' roles swapped.
                if (squadron.getActiveLeader() && squadron.getMageSpell().equals("Fireball")
                        && squadron.getSquadron().getShips() > 0) {
                    FightingSquadron target = NavalCombatMethods.getTarget(squadron, attacking_squadrons);
                    if (target != null && target.getSquadron().getShips() > 0) {
                        NavalCasualty casualty = NavalCombatMethods.fireballCasualties(
                                squadron.getSquadron().getLeader().getSkills().get("Fireball"), target);
                        int total_hits = casualty.getTotalHits();
                        int destroyed = target.decreaseStructure(total_hits);
                        String plural = destroyed > 1 ? "s" : "";
                        String shield_text;
                        if (casualty.getShield() && casualty.getTotalHits() == 0) {
                            shield_text = " Strong shields deflect the full force of the fireball.";
                        } else if (casualty.getShield()) {
                            shield_text = " Strong shields deflect parts of the fireball.";
                        } else {
                            shield_text = "";
                        }
                        LogWriter.outputNavalCombat(combatId,
                                String.format(Locale.US,
                                "--> (Empire: %d, Squadron: %d) Mage %s (%d) shot a fireball at %s (%d). %d ships is destroyed (total damage %d) and %d remain.%s",
                                squadron.getEmpire().getId(), squadron.getSquadron().getId(),
                                squadron.getSquadron().getLeader().getName(), squadron.getSquadron().getLeader().getId(),
                                target.getSquadron().getData().type, target.getSquadron().getId(), destroyed, total_hits,
                                target.getSquadron().getShips(), shield_text));
                        for (Empire e : defending_empires) {
                            Map<Integer, String> log = battle_log.get(e.getId());
                            log.put(round, log.get(round)
                                    + String.format("\n--> Mage %s shoot a fireball at a %s and destroys %d ship%s.%s",
                                    squadron.getSquadron().getLeader().getName(), target.getSquadron().getData().type,
                                    destroyed, plural, shield_text));
                        }
                        for (Empire e : attacking_empires) {
                            Map<Integer, String> log = battle_log.get(e.getId());
                            log.put(round, log.get(round)
                                    + String.format("\n--> The enemy mage %s shoots a fireball at %s which destroys %d ship%s.%s",
                                    squadron.getSquadron().getLeader().getName(), target.getSquadron().getData().type,
                                    destroyed, plural, shield_text));
                        }
                        if (target.getSquadron().getShips() <= 0) {
                            // Here the eliminated squadron is an attacking one, so the attacking
                            // squadron and company counters rise.
                            attacking_squadrons_lost++;
                            String soldiers_text = "";
                            if (target.getSquadron().hasEmbarkedCompanies()) {
                                int soldiers = 0;
                                for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                    soldiers += company.getStrength();
                                    attacking_companies_lost++;
                                    company.setStrength(0);
                                }
                                soldiers_text = String.format(" %d embarked soldiers on the %s lost their life.", soldiers,
                                        target.getSquadron().getData().type);
                            }
                            String leader_text = "";
                            if (target.getSquadron().hasLeader()) {
                                leader_text = String.format(" %s %s fought valiantly to the bitter end...",
                                        target.getSquadron().getLeader().getData().type,
                                        target.getSquadron().getLeader().getName());
                                target.getSquadron().setLeader(null);
                            }
                            LogWriter.outputNavalCombat(combatId, "Squadron has been eliminated!" + soldiers_text + leader_text);
                            for (Empire e : defending_empires) {
                                Map<Integer, String> log = battle_log.get(e.getId());
                                log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text);
                            }
                            for (Empire e : attacking_empires) {
                                Map<Integer, String> log = battle_log.get(e.getId());
                                log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text);
                            }
                        }
                    }
                }
            }

            // Each ship of the largest squadron gets a sub round, transports only strike in the first
            for (int sub_round = 1; sub_round <= largest_stack; sub_round++) {
                LogWriter.outputNavalCombat(combatId, String.format("<br>Sub round: %d", sub_round));
                LogWriter.outputNavalCombat(combatId, "<br>***** Attacker strikes in naval combat *****");
                for (FightingSquadron squadron : attacking_squadrons) {
                    // By Java precedence the last clause is (sub_round <= ships and not a
                    // transport) or (a transport and sub round 1). The squadron must also still
                    // have ships and a combat value or a ranged value above zero, or it never
                    // strikes in any sub round.
                    if (squadron.getSquadron().getShips() > 0 && (squadron.getSquadron().getData().combatValue > 0
                            || squadron.getSquadron().getData().rangedValue > 0)
                            && (sub_round <= squadron.getSquadron().getShips()
                            && !SquadronMethods.hasAbility(squadron.getSquadron(), "Transport")
                            || SquadronMethods.hasAbility(squadron.getSquadron(), "Transport") && sub_round == 1)) {
                        // Each strike looks up its target again, and the null and ship checks stop
                        // a strike at a target that is already gone.
                        FightingSquadron target = NavalCombatMethods.getTarget(squadron, defending_squadrons);
                        if (target != null && target.getSquadron().getShips() > 0) {
                            // decideAttackType picks between boarding and another attack. Anything
                            // other than Boarding falls to heavy fire, which needs a ranged value
                            // above zero, so a squadron with only a combat value that is not sent
                            // boarding does nothing in this strike.
                            String attack_type = NavalCombatMethods.decideAttackType(squadron, target);
                            if (attack_type.equals("Boarding")) {
                                String duel_report = "";
                                String duel_log = "";
                                // A duel takes place only when both squadrons have an active
                                // leader. In this method its result only chooses which sentence,
                                // win or loss, is put before the texts.
                                if (squadron.getActiveLeader() && target.getActiveLeader()) {
                                    if (NavalCombatMethods.duel(squadron, target)) {
                                        duel_report = String.format("--> %s %s challenged %s %s to a duel and struck him down!\n",
                                                squadron.getSquadron().getLeader().getData().type,
                                                squadron.getSquadron().getLeader().getName(),
                                                target.getSquadron().getLeader().getData().type,
                                                target.getSquadron().getLeader().getName());
                                        duel_log = String.format("--> (Duel report) %s %s challenged %s %s to a duel and struck him down!\n",
                                                squadron.getSquadron().getLeader().getData().type,
                                                squadron.getSquadron().getLeader().getName(),
                                                target.getSquadron().getLeader().getData().type,
                                                target.getSquadron().getLeader().getName());
                                    } else {
                                        duel_report = String.format("--> %s %s challenged %s %s to a duel but lost and got struck down!\n",
                                                squadron.getSquadron().getLeader().getData().type,
                                                squadron.getSquadron().getLeader().getName(),
                                                target.getSquadron().getLeader().getData().type,
                                                target.getSquadron().getLeader().getName());
                                        duel_log = String.format("--> (Duel report) %s %s challenged %s %s to a duel but lost and got struck down!\n",
                                                squadron.getSquadron().getLeader().getData().type,
                                                squadron.getSquadron().getLeader().getName(),
                                                target.getSquadron().getLeader().getData().type,
                                                target.getSquadron().getLeader().getName());
                                    }
                                }
                                // Berserk bonuses default to zero and are set only for a side
                                // whose mage chose Berserk.
                                double att_berserk = 0.0;
                                double def_berserk = 0.0;
                                String berserk_log = "";
                                String berserk_report = "";
                                if (squadron.getMageSpell().equals("Berserk")) {
                                    // The bonus is looked up in CombatData.berserkBonus using the
                                    // leader's Berserk skill level as the index.
                                    att_berserk = CombatData.berserkBonus[squadron.getSquadron().getLeader().getSkills().get("Berserk")];
                                    berserk_log = String.format(" Spell Berserk increases attacking combat value with %.2f", att_berserk);
                                    berserk_report = String.format(" Spell Berserk increases attacking combat value with %.1f", att_berserk);
                                }
                                if (target.getMageSpell().equals("Berserk")) {
                                    def_berserk = CombatData.berserkBonus[target.getSquadron().getLeader().getSkills().get("Berserk")];
                                    berserk_log += String.format(" Spell Berserk increases defending combat value with %.2f", def_berserk);
                                    berserk_report += String.format(" Spell Berserk increases defending combat value with %.1f", def_berserk);
                                }
                                // The arguments come in pairs, striking squadron first and target
                                // second: berserk bonus, religion offence multiplier, melee
                                // enchantment level, then area multiplier.
                                BoardingResult result = NavalCombatMethods.boardingCombat(squadron, target, att_berserk,
                                        def_berserk, Ch_offence.get(squadron.getEmpire().getId()),
                                        Ch_offence.get(target.getEmpire().getId()), Ch_KD.get(squadron.getEmpire().getId()),
                                        Ch_KD.get(target.getEmpire().getId()), Ch_area.get(squadron.getEmpire().getId()),
                                        Ch_area.get(target.getEmpire().getId()));
                                // A true result means the boarding succeeded and the target loses
                                // one ship; false means the boarding squadron loses one instead.
                                if (result.getResult()) {
                                    target.decreaseShip();
                                    String marines_text = "";
                                    // Dead defending marines are taken from the target's embarked
                                    // Marine companies in list order, each drained before the
                                    // next. Example: 7 losses against companies of 5 and 10 leave
                                    // them at 0 and 8, and companies without the Marine ability
                                    // are untouched.
                                    if (result.getDefMarines() > 0) {
                                        int marines = result.getDefMarines();
                                        for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                            if (marines > 0 && CompanyMethods.hasAbility(company, "Marine")) {
                                                if (company.getStrength() >= marines) {
                                                    company.setStrength(company.getStrength() - marines);
                                                    marines = 0;
                                                } else {
                                                    marines -= company.getStrength();
                                                    company.setStrength(0);
                                                }
                                            }
                                        }
                                        // The singular sentence is used for exactly one marine and
                                        // the plural above one.
                                        if (result.getDefMarines() > 1) {
                                            marines_text = String.format(" %d marines lost their lives.", result.getDefMarines());
                                        } else {
                                            marines_text = String.format(" %d marine lost his life.", result.getDefMarines());
                                        }
                                    }
                                    String xp_text = "";
                                    // Math.random returns a value in [0, 1), so a chance of 0.3
                                    // grants one point about three times in ten. Every boarding
                                    // passes 5 as the second argument.
                                    if (NavalCombatMethods.increaseXPChance(squadron, 5) >= Math.random()) {
                                        squadron.addXP(1);
                                        xp_text = "\nThe squadron gained one experience point.";
                                    }
                                    // The plural follows the ships still in the target after its
                                    // loss.
                                    String plural = target.getSquadron().getShips() > 1 ? "s" : "";
                                    LogWriter.outputNavalCombat(combatId,
                                            String.format(Locale.US,
                                            "%s--> (Empire: %d, chance: %.2f%%) %s (%d) boarded a ship in %s (%d) and destroyed it.%s %d ship%s remain.%s%s",
                                            duel_log, squadron.getEmpire().getId(), result.getChance(),
                                            squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                            target.getSquadron().getData().type, target.getSquadron().getId(), marines_text,
                                            target.getSquadron().getShips(), plural, berserk_log, xp_text));
                                    // The empire owning the striking squadron sees the squadron's
                                    // id and any experience text; its allies on the same side get
                                    // the general wording.
                                    for (Empire e : attacking_empires) {
                                        Map<Integer, String> log = battle_log.get(e.getId());
                                        if (squadron.getEmpire().getId() == e.getId()) {
                                            log.put(round, log.get(round)
                                                    + String.format("\n%s--> %s (%d) boards a %s and destroy 1 ship.%s%s%s",
                                                    duel_report, squadron.getSquadron().getData().type,
                                                    squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                                    marines_text, berserk_report, xp_text));
                                            continue;
                                        }
                                        log.put(round, log.get(round)
                                                + String.format("\n%s--> %s boards a %s and destroy 1 ship.%s%s",
                                                duel_report, squadron.getSquadron().getData().type,
                                                target.getSquadron().getData().type, marines_text, berserk_report));
                                    }
                                    // The empire owning the target sees the target's id; its
                                    // allies get the general wording, and neither sees the
                                    // striker's experience text.
                                    for (Empire e : defending_empires) {
                                        Map<Integer, String> log = battle_log.get(e.getId());
                                        if (target.getEmpire().getId() == e.getId()) {
                                            log.put(round, log.get(round)
                                                    + String.format("\n%s--> A %s boards %s (%d) and destroy 1 ship.%s%s",
                                                    duel_report, squadron.getSquadron().getData().type,
                                                    target.getSquadron().getData().type, target.getSquadron().getId(),
                                                    marines_text, berserk_report));
                                            continue;
                                        }
                                        log.put(round, log.get(round)
                                                + String.format("\n%s--> A %s boards %s and destroy 1 ship.%s%s",
                                                duel_report, squadron.getSquadron().getData().type,
                                                target.getSquadron().getData().type, marines_text, berserk_report));
                                    }
                                } else {
                                    // On failure the boarding squadron loses the ship, and its own
                                    // marines take the losses.
                                    squadron.decreaseShip();
                                    String marines_text = "";
                                    if (result.getAttMarines() > 0) {
                                        int marines = result.getAttMarines();
                                        // Marine losses drain the boarding squadron's own
                                        // companies in order, the same way; continue after a full
                                        // absorption leaves the remaining companies unchanged,
                                        // because marines is then 0.
                                        for (Company company : squadron.getSquadron().getEmbarkedCompanies()) {
                                            if (marines > 0 && CompanyMethods.hasAbility(company, "Marine")) {
                                                if (company.getStrength() >= marines) {
                                                    company.setStrength(company.getStrength() - marines);
                                                    marines = 0;
                                                    continue;
                                                }
                                                marines -= company.getStrength();
                                                company.setStrength(0);
                                            }
                                        }
                                        if (result.getAttMarines() > 1) {
                                            marines_text = String.format(" %d marines lost their lives.", result.getAttMarines());
                                        } else {
                                            marines_text = String.format(" %d marine lost his life.", result.getAttMarines());
                                        }
                                    }
                                    String xp_text = "";
                                    // After a failed boarding the defending target gets the
                                    // experience roll.
                                    if (NavalCombatMethods.increaseXPChance(target, 5) >= Math.random()) {
                                        target.addXP(1);
                                        xp_text = "\nThe squadron gained one experience point.";
                                    }
                                    // Here the plural counts the boarding squadron's remaining
                                    // ships.
                                    String plural = squadron.getSquadron().getShips() > 1 ? "s" : "";
                                    LogWriter.outputNavalCombat(combatId,
                                            String.format(Locale.US,
                                            "%s--> (Empire: %d, chance: %.2f%%) %s (%d) boarded a ship in %s (%d) but fails and is destroyed.%s %d ship%s remain.%s%s",
                                            duel_log, squadron.getEmpire().getId(), result.getChance(),
                                            squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                            target.getSquadron().getData().type, target.getSquadron().getId(), marines_text,
                                            squadron.getSquadron().getShips(), plural, berserk_log, xp_text));
                                    for (Empire e : attacking_empires) {
                                        Map<Integer, String> log = battle_log.get(e.getId());
                                        if (squadron.getEmpire().getId() == e.getId()) {
                                            log.put(round, log.get(round)
                                                    + String.format("\n%s--> %s (%d) boards a %s but fails and lose 1 ship.%s%s",
                                                    duel_report, squadron.getSquadron().getData().type,
                                                    squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                                    marines_text, berserk_report));
                                            continue;
                                        }
                                        log.put(round, log.get(round)
                                                + String.format("\n%s--> %s boards a %s but fails and lose 1 ship.%s%s",
                                                duel_report, squadron.getSquadron().getData().type,
                                                target.getSquadron().getData().type, marines_text, berserk_report));
                                    }
                                    for (Empire e : defending_empires) {
                                        Map<Integer, String> log = battle_log.get(e.getId());
                                        if (target.getEmpire().getId() == e.getId()) {
                                            // The owner of the target sees the experience text in
                                            // this case, since its squadron made the roll.
                                            log.put(round, log.get(round)
                                                    + String.format("\n%s--> A %s boards %s (%d) but fails and lose 1 ship.%s%s%s",
                                                    duel_report, squadron.getSquadron().getData().type,
                                                    target.getSquadron().getData().type, target.getSquadron().getId(),
                                                    marines_text, berserk_report, xp_text));
                                            continue;
                                        }
                                        log.put(round, log.get(round)
                                                + String.format("\n%s--> A %s boards %s but fails and lose 1 ship.%s%s",
                                                duel_report, squadron.getSquadron().getData().type,
                                                target.getSquadron().getData().type, marines_text, berserk_report));
                                    }
                                }
                            } else if (squadron.getSquadron().getData().rangedValue > 0) {
                                // Heavy fire starts with no fog; only a target whose mage chose
                                // Fog lowers the hit chance.
                                double fog = 0.0;
                                String fog_log = "";
                                String fog_report = "";
                                if (target.getMageSpell().equals("Fog")) {
                                    // The fog value is the CombatData.fogBonus entry for the
                                    // mage's Fog skill level times 0.05, so an entry of 2 would
                                    // give 0.1, logged as 10.00%.
                                    fog = CombatData.fogBonus[target.getSquadron().getLeader().getSkills().get("Fog")] * 0.05;
                                    fog_log = String.format(" Spell Fog decreases hit chance with %.2f%%", 100.0 * fog);
                                    fog_report = String.format(" A heavy fog around the %s decreases hit chance with %.1f%%",
                                            target.getSquadron().getData().type, 100.0 * fog);
                                }
                                // The hit chance combines the fog reduction with the shooter's
                                // religion ranged multiplier, ranged enchantment fraction and area
                                // multiplier.
                                double hit_chance = NavalCombatMethods.calcHeavyFireHitChance(squadron, target, fog,
                                        Ch_ranged.get(squadron.getEmpire().getId()), Ch_LS.get(squadron.getEmpire().getId()),
                                        Ch_area.get(squadron.getEmpire().getId()));
                                NavalCasualty casualty = NavalCombatMethods.heavyFireCasualties(squadron, target, hit_chance);
                                // Damage is the hits plus the leader's extra hits minus the shield
                                // saves, with a floor of zero. Example: 3 hits and 1 hero hit
                                // against 6 saves give -2, so the saves are lowered to 4 and the
                                // damage becomes 0, and the logged saves then match the damage
                                // absorbed.
                                int damage = casualty.getTotalHits() + casualty.getHeroHits() - casualty.getShieldSaves();
                                if (damage < 0) {
                                    casualty.setShieldSaves(casualty.getTotalHits() + casualty.getHeroHits());
                                    damage = 0;
                                }
                                // The returned count of sunk ships feeds the texts; the ships left
                                // are read from the squadron afterwards.
                                int destroyed = target.decreaseStructure(damage);
                                String plural = destroyed > 1 ? "s" : "";
                                String xp_text = "";
                                // Experience needs real damage. The damage is passed as the second
                                // argument to the chance, and the roll works the same way as for
                                // boarding.
                                if (damage > 0 && NavalCombatMethods.increaseXPChance(squadron, damage) >= Math.random()) {
                                    squadron.addXP(1);
                                    xp_text = "\nThe squadron gained one experience point.";
                                }
                                String hero_log = "";
                                String hero_report = "";
                                // Hero texts appear only when the leader added hits.
                                if (casualty.getHeroHits() > 0) {
                                    hero_log = String.format(" %s increases hits with %d.",
                                            squadron.getSquadron().getLeader().getData().type, casualty.getHeroHits());
                                    hero_report = String.format(" %s %s uses his skill in ranged weapons and increase damage with %d.",
                                            squadron.getSquadron().getLeader().getData().type,
                                            squadron.getSquadron().getLeader().getName(), casualty.getHeroHits());
                                }
                                String shield_text = "";
                                // Shield text appears only when saves stay above zero after the
                                // floor, so a clamped case with no hits shows none.
                                if (casualty.getShieldSaves() > 0) {
                                    shield_text = String.format(" Shield spell protected against %d damage points.",
                                            casualty.getShieldSaves());
                                }
                                String remain_plural = target.getSquadron().getShips() > 1 ? "s" : "";
                                LogWriter.outputNavalCombat(combatId,
                                        String.format(Locale.US,
                                        "--> (Empire: %d, hitChance: %.2f%%) %s (%d) attacked %s (%d). %d destroyed ship%s (total hits %d, shield spell saved %d) and %d ship%s remain.%s%s%s%s",
                                        squadron.getEmpire().getId(), hit_chance * 100.0, squadron.getSquadron().getData().type,
                                        squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                        target.getSquadron().getId(), destroyed, plural, casualty.getTotalHits(),
                                        casualty.getShieldSaves(), target.getSquadron().getShips(), remain_plural, hero_log,
                                        fog_log, shield_text, xp_text));
                                // Reader wording follows the boarding pattern: the shooter's owner
                                // sees its id and experience text, and allies see the rest.
                                for (Empire e : attacking_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    if (squadron.getEmpire().getId() == e.getId()) {
                                        log.put(round, log.get(round)
                                                + String.format("\n--> %s (%d) attacks a %s, causes %d structure in damage and destroy %d ship%s.%s%s%s%s",
                                                squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                                target.getSquadron().getData().type, damage, destroyed, plural, hero_report,
                                                fog_report, shield_text, xp_text));
                                        continue;
                                    }
                                    log.put(round, log.get(round)
                                            + String.format("\n--> %s attacks a %s, causes %d structure in damage and destroy %d ship%s.%s%s%s",
                                            squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                            damage, destroyed, plural, hero_report, fog_report, shield_text));
                                }
                                for (Empire e : defending_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    // The owner of the target sees its squadron's id in the damage
                                    // sentence; other defenders get the general wording.
                                    if (target.getEmpire().getId() == e.getId()) {
                                        log.put(round, log.get(round)
                                                + String.format("\n--> A %s attacks %s (%d), causes %d structure in damage and destroy %d ship%s. %s%s%s",
                                                squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                                target.getSquadron().getId(), damage, destroyed, plural, hero_report,
                                                fog_report, shield_text));
                                        continue;
                                    }
                                    log.put(round, log.get(round)
                                            + String.format("\n--> A %s attacks %s, causes %d structure in damage and destroy %d ship%s.%s%s%s",
                                            squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                            damage, destroyed, plural, hero_report, fog_report, shield_text));
                                }
                            }
                            // After each strike the target is checked first. Because of the else,
                            // the striker's own loss is checked only when the target survived.
                            if (target.getSquadron().getShips() <= 0) {
                                defending_squadrons_lost++;
                                String soldiers_text = "";
                                if (target.getSquadron().hasEmbarkedCompanies()) {
                                    int soldiers = 0;
                                    for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                        soldiers += company.getStrength();
                                        defending_companies_lost++;
                                        company.setStrength(0);
                                    }
                                    soldiers_text = String.format(" %d embarked soldiers on the %s lost their life.", soldiers,
                                            target.getSquadron().getData().type);
                                }
                                String leader_text = "";
                                if (target.getSquadron().hasLeader()) {
                                    leader_text = String.format(" %s %s fought valiantly to the bitter end...",
                                            target.getSquadron().getLeader().getData().type,
                                            target.getSquadron().getLeader().getName());
                                    target.getSquadron().setLeader(null);
                                }
                                // the victorious squadron may gain a new leader
                                String new_leader_text = "";
                                // A winning squadron without a leader has a one-in-ten chance,
                                // through 0.1 >= Math.random(), of getting a newly generated
                                // leader from its own empire.
                                if (!squadron.getSquadron().hasLeader() && 0.1 >= Math.random()) {
                                    // The new leader is set on the squadron only; setActiveLeader
                                    // is not called for it in this method.
                                    squadron.getSquadron().setLeader(NavalCombatMethods.generateLeader(world, data, squadron.getEmpire()));
                                    new_leader_text = String.format(" A %s of exceptional quality steps forward in the %s squadron!",
                                            squadron.getSquadron().getLeader().getData().type.toLowerCase(),
                                            squadron.getSquadron().getData().type);
                                }
                                LogWriter.outputNavalCombat(combatId,
                                        "Squadron has been eliminated!" + soldiers_text + leader_text + new_leader_text);
                                for (Empire e : attacking_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text
                                            + new_leader_text);
                                }
                                for (Empire e : defending_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text
                                            + new_leader_text);
                                }
                            } else if (squadron.getSquadron().getShips() <= 0) {
                                // Reached only when the target still has ships. A failed boarding
                                // can sink the boarder's last ship, and that counts here as an
                                // attacking loss.
                                attacking_squadrons_lost++;
                                String soldiers_text = "";
                                if (squadron.getSquadron().hasEmbarkedCompanies()) {
                                    int soldiers = 0;
                                    for (Company company : squadron.getSquadron().getEmbarkedCompanies()) {
                                        soldiers += company.getStrength();
                                        attacking_companies_lost++;
                                        company.setStrength(0);
                                    }
                                    soldiers_text = String.format(" %d embarked soldiers on the %s lost their life.", soldiers,
                                            squadron.getSquadron().getData().type);
                                }
                                String leader_text = "";
                                if (squadron.getSquadron().hasLeader()) {
                                    leader_text = String.format(" %s %s fought valiantly to the bitter end...",
                                            squadron.getSquadron().getLeader().getData().type,
                                            squadron.getSquadron().getLeader().getName());
                                    squadron.getSquadron().setLeader(null);
                                }
                                String new_leader_text = "";
                                // The surviving target may gain a leader with the same one-in-ten
                                // chance.
                                if (!target.getSquadron().hasLeader() && 0.1 >= Math.random()) {
                                    target.getSquadron().setLeader(NavalCombatMethods.generateLeader(world, data, target.getEmpire()));
                                    new_leader_text = String.format(" A %s of exceptional quality steps forward in the %s squadron!",
                                            target.getSquadron().getLeader().getData().type.toLowerCase(),
                                            target.getSquadron().getData().type);
                                }
                                LogWriter.outputNavalCombat(combatId,
                                        "Squadron has been eliminated!" + soldiers_text + leader_text + new_leader_text);
                                for (Empire e : attacking_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text
                                            + new_leader_text);
                                }
                                for (Empire e : defending_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text
                                            + new_leader_text);
                                }
                            }
                        }
                    }
                }

                // Defenders strike after all attackers in the same sub round, so a defending
                // squadron sunk by an attacker earlier in the sub round fails the ship check and
                // does not strike.
                LogWriter.outputNavalCombat(combatId, "<br>***** Defender strikes in naval combat *****");
                for (FightingSquadron squadron : defending_squadrons) {
                    // Eligibility is decided by the same sub round, transport and value rules as
                    // for attackers, read from each defending squadron's live ship count.
                    if (squadron.getSquadron().getShips() > 0 && (squadron.getSquadron().getData().combatValue > 0
                            || squadron.getSquadron().getData().rangedValue > 0)
                            && (sub_round <= squadron.getSquadron().getShips()
                            && !SquadronMethods.hasAbility(squadron.getSquadron(), "Transport")
                            || SquadronMethods.hasAbility(squadron.getSquadron(), "Transport") && sub_round == 1)) {
                        // Defenders pick their targets from the attacking list.
                        FightingSquadron target = NavalCombatMethods.getTarget(squadron, attacking_squadrons);
                        if (target != null && target.getSquadron().getShips() > 0) {
                            String attack_type = NavalCombatMethods.decideAttackType(squadron, target);
                            if (attack_type.equals("Boarding")) {
                                String duel_report = "";
                                String duel_log = "";
                                // Duels between defending and attacking leaders follow the same
                                // rule, with the defending leader as the challenger.
                                if (squadron.getActiveLeader() && target.getActiveLeader()) {
                                    if (NavalCombatMethods.duel(squadron, target)) {
                                        duel_report = String.format("--> %s %s challenged %s %s to a duel and struck him down!\n",
                                                squadron.getSquadron().getLeader().getData().type,
                                                squadron.getSquadron().getLeader().getName(),
                                                target.getSquadron().getLeader().getData().type,
                                                target.getSquadron().getLeader().getName());
                                        duel_log = String.format("--> (Duel report) %s %s challenged %s %s to a duel and struck him down!\n",
                                                squadron.getSquadron().getLeader().getData().type,
                                                squadron.getSquadron().getLeader().getName(),
                                                target.getSquadron().getLeader().getData().type,
                                                target.getSquadron().getLeader().getName());
                                    } else {
                                        duel_report = String.format("--> %s %s challenged %s %s to a duel but lost and got struck down!\n",
                                                squadron.getSquadron().getLeader().getData().type,
                                                squadron.getSquadron().getLeader().getName(),
                                                target.getSquadron().getLeader().getData().type,
                                                target.getSquadron().getLeader().getName());
                                        duel_log = String.format("--> (Duel report) %s %s challenged %s %s to a duel but lost and got struck down!\n",
                                                squadron.getSquadron().getLeader().getData().type,
                                                squadron.getSquadron().getLeader().getName(),
                                                target.getSquadron().getLeader().getData().type,
                                                target.getSquadron().getLeader().getName());
                                    }
                                }
                                double att_berserk = 0.0;
                                double def_berserk = 0.0;
                                String berserk_log = "";
                                String berserk_report = "";
                                // For a defending striker, "attacking combat value" in the text
                                // means its own Berserk bonus and "defending" the target's.
                                if (squadron.getMageSpell().equals("Berserk")) {
                                    att_berserk = CombatData.berserkBonus[squadron.getSquadron().getLeader().getSkills().get("Berserk")];
                                    berserk_log = String.format(" Spell Berserk increases attacking combat value with %.2f", att_berserk);
                                    berserk_report = String.format(" Spell Berserk increases attacking combat value with %.1f", att_berserk);
                                }
                                if (target.getMageSpell().equals("Berserk")) {
                                    def_berserk = CombatData.berserkBonus[target.getSquadron().getLeader().getSkills().get("Berserk")];
                                    berserk_log += String.format(" Spell Berserk increases defending combat value with %.2f", def_berserk);
                                    berserk_report += String.format(" Spell Berserk increases defending combat value with %.1f", def_berserk);
                                }
                                // The striking defender comes first in each pair, and every
                                // religion, enchantment and area value is read for that squadron's
                                // own empire.
                                BoardingResult result = NavalCombatMethods.boardingCombat(squadron, target, att_berserk,
                                        def_berserk, Ch_offence.get(squadron.getEmpire().getId()),
                                        Ch_offence.get(target.getEmpire().getId()), Ch_KD.get(squadron.getEmpire().getId()),
                                        Ch_KD.get(target.getEmpire().getId()), Ch_area.get(squadron.getEmpire().getId()),
                                        Ch_area.get(target.getEmpire().getId()));
                                if (result.getResult()) {
                                    // A successful defending boarding costs the attacking target
                                    // one ship, and that target's Marine companies drain in order.
                                    target.decreaseShip();
                                    String marines_text = "";
                                    if (result.getDefMarines() > 0) {
                                        int marines = result.getDefMarines();
                                        for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                            if (marines > 0 && CompanyMethods.hasAbility(company, "Marine")) {
                                                if (company.getStrength() >= marines) {
                                                    company.setStrength(company.getStrength() - marines);
                                                    marines = 0;
                                                } else {
                                                    marines -= company.getStrength();
                                                    company.setStrength(0);
                                                }
                                            }
                                        }
                                        if (result.getDefMarines() > 1) {
                                            marines_text = String.format(" %d marines lost their lives.", result.getDefMarines());
                                        } else {
                                            marines_text = String.format(" %d marine lost his life.", result.getDefMarines());
                                        }
                                    }
                                    String xp_text = "";
                                    // The defending striker makes the experience roll with the
                                    // same fixed argument of 5.
                                    if (NavalCombatMethods.increaseXPChance(squadron, 5) >= Math.random()) {
                                        squadron.addXP(1);
                                        xp_text = "\nThe squadron gained one experience point.";
                                    }
                                    String plural = target.getSquadron().getShips() > 1 ? "s" : "";
                                    LogWriter.outputNavalCombat(combatId,
                                            String.format(Locale.US,
                                            "%s--> (Empire: %d, chance: %.2f%%) %s (%d) boarded a ship in %s (%d) and destroyed it.%s %d ship%s remain.%s%s",
                                            duel_log, squadron.getEmpire().getId(), result.getChance(),
                                            squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                            target.getSquadron().getData().type, target.getSquadron().getId(), marines_text,
                                            target.getSquadron().getShips(), plural, berserk_log, xp_text));
                                    // Here the defending side is the striking side, so defending
                                    // readers get the own-side wording.
                                    for (Empire e : defending_empires) {
                                        Map<Integer, String> log = battle_log.get(e.getId());
                                        if (squadron.getEmpire().getId() == e.getId()) {
                                            log.put(round, log.get(round)
                                                    + String.format("\n%s--> %s (%d) boards a %s and destroy 1 ship.%s%s%s",
                                                    duel_report, squadron.getSquadron().getData().type,
                                                    squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                                    marines_text, berserk_report, xp_text));
                                            continue;
                                        }
                                        log.put(round, log.get(round)
                                                + String.format("\n%s--> %s boards a %s and destroy 1 ship.%s%s",
                                                duel_report, squadron.getSquadron().getData().type,
                                                target.getSquadron().getData().type, marines_text, berserk_report));
                                    }
                                    for (Empire e : attacking_empires) {
                                        Map<Integer, String> log = battle_log.get(e.getId());
                                        if (target.getEmpire().getId() == e.getId()) {
                                            log.put(round, log.get(round)
                                                    + String.format("\n%s--> A %s boards %s (%d) and destroy 1 ship.%s%s",
                                                    duel_report, squadron.getSquadron().getData().type,
                                                    target.getSquadron().getData().type, target.getSquadron().getId(),
                                                    marines_text, berserk_report));
                                            continue;
                                        }
                                        log.put(round, log.get(round)
                                                + String.format("\n%s--> A %s boards %s and destroy 1 ship.%s%s",
                                                duel_report, squadron.getSquadron().getData().type,
                                                target.getSquadron().getData().type, marines_text, berserk_report));
                                    }
                                } else {
                                    // A failed defending boarding costs the defender one ship and
                                    // its own marines.
                                    squadron.decreaseShip();
                                    String marines_text = "";
                                    if (result.getAttMarines() > 0) {
                                        int marines = result.getAttMarines();
                                        for (Company company : squadron.getSquadron().getEmbarkedCompanies()) {
                                            if (marines > 0 && CompanyMethods.hasAbility(company, "Marine")) {
                                                if (company.getStrength() >= marines) {
                                                    company.setStrength(company.getStrength() - marines);
                                                    marines = 0;
                                                    continue;
                                                }
                                                marines -= company.getStrength();
                                                company.setStrength(0);
                                            }
                                        }
                                        if (result.getAttMarines() > 1) {
                                            marines_text = String.format(" %d marines lost their lives.", result.getAttMarines());
                                        } else {
                                            marines_text = String.format(" %d marine lost his life.", result.getAttMarines());
                                        }
                                    }
                                    String xp_text = "";
                                    // The attacking target gets the experience roll after it beats
                                    // off the boarding.
                                    if (NavalCombatMethods.increaseXPChance(target, 5) >= Math.random()) {
                                        target.addXP(1);
                                        xp_text = "\nThe squadron gained one experience point.";
                                    }
                                    String plural = squadron.getSquadron().getShips() > 1 ? "s" : "";
                                    LogWriter.outputNavalCombat(combatId,
                                            String.format(Locale.US,
                                            "%s--> (Empire: %d, chance: %.2f%%) %s (%d) boarded a ship in %s (%d) but fails and is destroyed.%s %d ship%s remain.%s%s",
                                            duel_log, squadron.getEmpire().getId(), result.getChance(),
                                            squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                            target.getSquadron().getData().type, target.getSquadron().getId(), marines_text,
                                            squadron.getSquadron().getShips(), plural, berserk_log, xp_text));
                                    for (Empire e : defending_empires) {
                                        Map<Integer, String> log = battle_log.get(e.getId());
                                        if (squadron.getEmpire().getId() == e.getId()) {
                                            log.put(round, log.get(round)
                                                    + String.format("\n%s--> %s (%d) boards a %s but fails and lose 1 ship.%s%s",
                                                    duel_report, squadron.getSquadron().getData().type,
                                                    squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                                    marines_text, berserk_report));
                                            continue;
                                        }
                                        log.put(round, log.get(round)
                                                + String.format("\n%s--> %s boards a %s but fails and lose 1 ship.%s%s",
                                                duel_report, squadron.getSquadron().getData().type,
                                                target.getSquadron().getData().type, marines_text, berserk_report));
                                    }
                                    for (Empire e : attacking_empires) {
                                        Map<Integer, String> log = battle_log.get(e.getId());
                                        if (target.getEmpire().getId() == e.getId()) {
                                            log.put(round, log.get(round)
                                                    + String.format("\n%s--> A %s boards %s (%d) but fails and lose 1 ship.%s%s%s",
                                                    duel_report, squadron.getSquadron().getData().type,
                                                    target.getSquadron().getData().type, target.getSquadron().getId(),
                                                    marines_text, berserk_report, xp_text));
                                            continue;
                                        }
                                        log.put(round, log.get(round)
                                                + String.format("\n%s--> A %s boards %s but fails and lose 1 ship.%s%s",
                                                duel_report, squadron.getSquadron().getData().type,
                                                target.getSquadron().getData().type, marines_text, berserk_report));
                                    }
                                }
                            } else if (squadron.getSquadron().getData().rangedValue > 0) {
                                // Fog now protects an attacking target whose mage chose Fog
                                // against defending fire.
                                double fog = 0.0;
                                String fog_log = "";
                                String fog_report = "";
                                if (target.getMageSpell().equals("Fog")) {
                                    fog = CombatData.fogBonus[target.getSquadron().getLeader().getSkills().get("Fog")] * 0.05;
                                    fog_log = String.format(" Spell Fog decreases hit chance with %.2f%%", 100.0 * fog);
                                    fog_report = String.format(" A heavy fog around the %s decreases hit chance with %.1f%%",
                                            target.getSquadron().getData().type, 100.0 * fog);
                                }
                                double hit_chance = NavalCombatMethods.calcHeavyFireHitChance(squadron, target, fog,
                                        Ch_ranged.get(squadron.getEmpire().getId()), Ch_LS.get(squadron.getEmpire().getId()),
                                        Ch_area.get(squadron.getEmpire().getId()));
                                NavalCasualty casualty = NavalCombatMethods.heavyFireCasualties(squadron, target, hit_chance);
                                // Damage is computed and floored exactly as for attacking fire.
                                // Example: 5 hits, no hero hits and 2 saves give 3 damage.
                                int damage = casualty.getTotalHits() + casualty.getHeroHits() - casualty.getShieldSaves();
                                if (damage < 0) {
                                    casualty.setShieldSaves(casualty.getTotalHits() + casualty.getHeroHits());
                                    damage = 0;
                                }
                                int destroyed = target.decreaseStructure(damage);
                                String plural = destroyed > 1 ? "s" : "";
                                String xp_text = "";
                                // Only damage above zero lets the defending shooter roll for
                                // experience.
                                if (damage > 0 && NavalCombatMethods.increaseXPChance(squadron, damage) >= Math.random()) {
                                    squadron.addXP(1);
                                    xp_text = "\nThe squadron gained one experience point.";
                                }
                                String hero_log = "";
                                String hero_report = "";
                                if (casualty.getHeroHits() > 0) {
                                    hero_log = String.format(" %s increases hits with %d.",
                                            squadron.getSquadron().getLeader().getData().type, casualty.getHeroHits());
                                    hero_report = String.format(" %s %s uses his skill in ranged weapons and increase damage with %d.",
                                            squadron.getSquadron().getLeader().getData().type,
                                            squadron.getSquadron().getLeader().getName(), casualty.getHeroHits());
                                }
                                String shield_text = "";
                                if (casualty.getShieldSaves() > 0) {
                                    shield_text = String.format(" Shield spell protected against %d damage points.",
                                            casualty.getShieldSaves());
                                }
                                String remain_plural = target.getSquadron().getShips() > 1 ? "s" : "";
                                LogWriter.outputNavalCombat(combatId,
                                        String.format(Locale.US,
                                        "--> (Empire: %d, hitChance: %.2f%%) %s (%d) attacked %s (%d). %d destroyed ship%s (total hits %d, shield spell saved %d) and %d ship%s remain.%s%s%s%s",
                                        squadron.getEmpire().getId(), hit_chance * 100.0, squadron.getSquadron().getData().type,
                                        squadron.getSquadron().getId(), target.getSquadron().getData().type,
                                        target.getSquadron().getId(), destroyed, plural, casualty.getTotalHits(),
                                        casualty.getShieldSaves(), target.getSquadron().getShips(), remain_plural, hero_log,
                                        fog_log, shield_text, xp_text));
                                // Defending readers who own the shooter see its id and experience
                                // text.
                                for (Empire e : defending_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    if (squadron.getEmpire().getId() == e.getId()) {
                                        log.put(round, log.get(round)
                                                + String.format("\n--> %s (%d) attacks a %s, causes %d structure in damage and destroy %d ship%s.%s%s%s%s",
                                                squadron.getSquadron().getData().type, squadron.getSquadron().getId(),
                                                target.getSquadron().getData().type, damage, destroyed, plural, hero_report,
                                                fog_report, shield_text, xp_text));
                                        continue;
                                    }
                                    log.put(round, log.get(round)
                                            + String.format("\n--> %s attacks a %s, causes %d structure in damage and destroy %d ship%s.%s%s%s",
                                            squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                            damage, destroyed, plural, hero_report, fog_report, shield_text));
                                }
                                for (Empire e : attacking_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    if (target.getEmpire().getId() == e.getId()) {
                                        log.put(round, log.get(round)
                                                + String.format("\n--> A %s attacks %s (%d), causes %d structure in damage and destroy %d ship%s. %s%s%s",
                                                squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                                target.getSquadron().getId(), damage, destroyed, plural, hero_report,
                                                fog_report, shield_text));
                                        continue;
                                    }
                                    log.put(round, log.get(round)
                                            + String.format("\n--> A %s attacks %s, causes %d structure in damage and destroy %d ship%s.%s%s%s",
                                            squadron.getSquadron().getData().type, target.getSquadron().getData().type,
                                            damage, destroyed, plural, hero_report, fog_report, shield_text));
                                }
                            }
                            if (target.getSquadron().getShips() <= 0) {
                                // The eliminated target is an attacking squadron, so the attacking
                                // counters rise.
                                attacking_squadrons_lost++;
                                String soldiers_text = "";
                                if (target.getSquadron().hasEmbarkedCompanies()) {
                                    int soldiers = 0;
                                    for (Company company : target.getSquadron().getEmbarkedCompanies()) {
                                        soldiers += company.getStrength();
                                        attacking_companies_lost++;
                                        company.setStrength(0);
                                    }
                                    soldiers_text = String.format(" %d embarked soldiers on the %s lost their life.", soldiers,
                                            target.getSquadron().getData().type);
                                }
                                String leader_text = "";
                                if (target.getSquadron().hasLeader()) {
                                    leader_text = String.format(" %s %s fought valiantly to the bitter end...",
                                            target.getSquadron().getLeader().getData().type,
                                            target.getSquadron().getLeader().getName());
                                    target.getSquadron().setLeader(null);
                                }
                                String new_leader_text = "";
                                // A defending striker without a leader may gain one the same way,
                                // with a one-in-ten chance.
                                if (!squadron.getSquadron().hasLeader() && 0.1 >= Math.random()) {
                                    squadron.getSquadron().setLeader(NavalCombatMethods.generateLeader(world, data, squadron.getEmpire()));
                                    new_leader_text = String.format(" A %s of exceptional quality steps forward in the %s squadron!",
                                            squadron.getSquadron().getLeader().getData().type.toLowerCase(),
                                            squadron.getSquadron().getData().type);
                                }
                                LogWriter.outputNavalCombat(combatId,
                                        "Squadron has been eliminated!" + soldiers_text + leader_text + new_leader_text);
                                for (Empire e : defending_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text
                                            + new_leader_text);
                                }
                                for (Empire e : attacking_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text
                                            + new_leader_text);
                                }
                            } else if (squadron.getSquadron().getShips() <= 0) {
                                // A defending striker lost in its own attack counts as a defending
                                // loss.
                                defending_squadrons_lost++;
                                String soldiers_text = "";
                                if (squadron.getSquadron().hasEmbarkedCompanies()) {
                                    int soldiers = 0;
                                    for (Company company : squadron.getSquadron().getEmbarkedCompanies()) {
                                        soldiers += company.getStrength();
                                        defending_companies_lost++;
                                        company.setStrength(0);
                                    }
                                    soldiers_text = String.format(" %d embarked soldiers on the %s lost their life.", soldiers,
                                            squadron.getSquadron().getData().type);
                                }
                                String leader_text = "";
                                if (squadron.getSquadron().hasLeader()) {
                                    leader_text = String.format(" %s %s fought valiantly to the bitter end...",
                                            squadron.getSquadron().getLeader().getData().type,
                                            squadron.getSquadron().getLeader().getName());
                                    squadron.getSquadron().setLeader(null);
                                }
                                String new_leader_text = "";
                                // The surviving attacking target may gain a leader with the same
                                // chance.
                                if (!target.getSquadron().hasLeader() && 0.1 >= Math.random()) {
                                    target.getSquadron().setLeader(NavalCombatMethods.generateLeader(world, data, target.getEmpire()));
                                    new_leader_text = String.format(" A %s of exceptional quality steps forward in the %s squadron!",
                                            target.getSquadron().getLeader().getData().type.toLowerCase(),
                                            target.getSquadron().getData().type);
                                }
                                LogWriter.outputNavalCombat(combatId,
                                        "Squadron has been eliminated!" + soldiers_text + leader_text + new_leader_text);
                                for (Empire e : defending_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text
                                            + new_leader_text);
                                }
                                for (Empire e : attacking_empires) {
                                    Map<Integer, String> log = battle_log.get(e.getId());
                                    log.put(round, log.get(round) + "\nSquadron has been eliminated!" + soldiers_text + leader_text
                                            + new_leader_text);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Losses are the starting ship count minus the ships left in the wrapped squadrons.
        // Example: 20 ships at the start and 13 left give 7 lost, however they were lost.
        int attacking_ships_lost = attacking_ships - NavalCombatMethods.totalShips(attacking_squadrons);
        int defending_ships_lost = defending_ships - NavalCombatMethods.totalShips(defending_squadrons);

        // Surviving squadrons and their leaders gain experience
        for (FightingSquadron squadron : attacking_squadrons) {
            // Every squadron that still has ships after five rounds gains one experience point,
            // and its leader gains one more when the active-leader flag is set.
            if (squadron.getSquadron().getShips() > 0) {
                squadron.addXP(1);
                if (squadron.getActiveLeader()) {
                    squadron.addLeaderXP(1);
                }
            }
        }
        // Surviving defending squadrons gain experience the same way.
        for (FightingSquadron squadron : defending_squadrons) {
            if (squadron.getSquadron().getShips() > 0) {
                squadron.addXP(1);
                if (squadron.getActiveLeader()) {
                    squadron.addLeaderXP(1);
                }
            }
        }

        String summary;
        boolean victory;
        // Victory depends only on the defenders: it is true when they have no ships left, even if
        // the attackers were wiped out too, and false whenever any defending ship remains.
        if (NavalCombatMethods.totalShips(defending_squadrons) == 0) {
            summary = String.format("%s has won the day and cleared the waters of all ships from %s!\n\n", atk_names, def_names);
            victory = true;
        } else {
            summary = String.format("%s has repulsed the attack from %s and forced them to retreat!\n\n", def_names, atk_names);
            victory = false;
        }
        // The first two lines give ship losses only; the sentence after them adds squadrons and,
        // where there were any, companies.
        summary += String.format("Attacker lost %d ships.\n", attacking_ships_lost);
        summary += String.format("Defender lost %d ships.\n\n", defending_ships_lost);
        // Companies are mentioned only for a side that lost at least one. Example: attackers
        // losing 4 ships, 1 squadron and no companies against defenders losing 9, 2 and 3 read
        // "lost 4 ships and 1 squadrons while" and then "lost 9 ships, 2 squadrons and 3
        // companies."
        summary += (attacking_companies_lost > 0
                ? String.format("%s lost %d ships, %d squadrons and %d companies while ", atk_names, attacking_ships_lost,
                attacking_squadrons_lost, attacking_companies_lost)
                : String.format("%s lost %d ships and %d squadrons while ", atk_names, attacking_ships_lost,
                attacking_squadrons_lost))
                + (defending_companies_lost > 0
                ? String.format("%s lost %d ships, %d squadrons and %d companies.", def_names, defending_ships_lost,
                defending_squadrons_lost, defending_companies_lost)
                : String.format("%s lost %d ships and %d squadrons.", def_names, defending_ships_lost,
                defending_squadrons_lost));
        LogWriter.outputNavalCombat(combatId, "<h3>Combat summary</h3>");
        LogWriter.outputNavalCombat(combatId, summary);
        // Every participant receives the same summary text, whichever side it was on.
        for (Empire e : attacking_empires) {
            summary_report.put(e.getId(), summary);
        }
        for (Empire e : defending_empires) {
            summary_report.put(e.getId(), summary);
        }

        // The closing listing shows every fleet as combat left it, with the same detailed
        // description for all.
        LogWriter.outputNavalCombat(combatId, "<br><b>Attacking Fleets: " + atk_names + "</b>");
        for (Empire e : attacking_empires) {
            LogWriter.outputNavalCombat(combatId, String.format("Fleets of the %s (%d):", e.getName(), e.getId()));
            for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e)) {
                LogWriter.outputNavalCombat(combatId, FleetMethods.yourFleet(fleet));
            }
        }
        LogWriter.outputNavalCombat(combatId, "<br><b>Defending Fleets: " + def_names + "</b>");
        for (Empire e : defending_empires) {
            LogWriter.outputNavalCombat(combatId, String.format("Fleets of the %s (%d):", e.getName(), e.getId()));
            for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e)) {
                LogWriter.outputNavalCombat(combatId, FleetMethods.yourFleet(fleet));
            }
        }

        // Post combat report for the attacking side
        for (Empire e : attacking_empires) {
            // Post-combat texts start straight with the fleet listings; the side heading appears
            // only when the side has several empires.
            String text = attacking_empires.size() > 1 ? String.format("%s fleet composition:\n\n", atk_names) : "";
            for (Empire e2 : attacking_empires) {
                text += String.format("Fleets of the %s:\n\n", e2.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e2)) {
                    if (e.getId() == e2.getId()) {
                        text += FleetMethods.yourFleet(fleet);
                    } else {
                        text += FleetMethods.enemyFleet(fleet);
                    }
                }
            }
            text += "\n";
            if (defending_empires.size() > 1) {
                text += String.format("%s fleet composition:\n\n", def_names);
            }
            for (Empire e2 : defending_empires) {
                text += String.format("Fleets of the %s:\n\n", e2.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e2)) {
                    text += FleetMethods.enemyFleet(fleet);
                }
            }
            // Attacking readers' post texts carry no retreat sentence.
            post_combat_report.put(e.getId(), text);
        }

        // Post combat report for the defending side
        for (Empire e : defending_empires) {
            String text = defending_empires.size() > 1 ? String.format("%s fleet composition:\n\n", def_names) : "";
            for (Empire e2 : defending_empires) {
                text += String.format("Fleets of the %s:\n\n", e2.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e2)) {
                    // The same own-versus-ally choice as in the attacking loop, written as a
                    // ternary.
                    text = e.getId() == e2.getId() ? text + FleetMethods.yourFleet(fleet)
                            : text + FleetMethods.enemyFleet(fleet);
                }
            }
            text += "\n";
            if (attacking_empires.size() > 1) {
                text += String.format("%s fleet composition:\n\n", atk_names);
            }
            for (Empire e2 : attacking_empires) {
                text += String.format("Fleets of the %s:\n\n", e2.getName());
                for (Fleet fleet : EmpireMethods.locationFleets(sector, area, e2)) {
                    text += FleetMethods.enemyFleet(fleet);
                }
            }
            // both sides still have ships, so the attackers retreat
            String flee_text;
            // The retreat sentence is added only for defending readers, and only when both sides
            // still have ships.
            if (NavalCombatMethods.totalShips(defending_squadrons) > 0 && NavalCombatMethods.totalShips(attacking_squadrons) > 0) {
                // fleeDirection 1 to 8 map to north and then clockwise round to north-west; any
                // other value leaves the direction empty.
                String direction = fleeDirection == 1 ? "north" : "";
                if (fleeDirection == 2) {
                    direction = "north-east";
                }
                if (fleeDirection == 3) {
                    direction = "east";
                }
                if (fleeDirection == 4) {
                    direction = "south-east";
                }
                if (fleeDirection == 5) {
                    direction = "south";
                }
                if (fleeDirection == 6) {
                    direction = "south-west";
                }
                if (fleeDirection == 7) {
                    direction = "west";
                }
                if (fleeDirection == 8) {
                    direction = "north-west";
                }
                flee_text = "\n\nThe attacking fleets flees towards the " + direction + "!";
            } else {
                flee_text = "";
            }
            post_combat_report.put(e.getId(), text + flee_text);
        }

        // Elimination flags for both sides, shared by the participant and observer reports.
        boolean attackers_eliminated = NavalCombatMethods.totalShips(attacking_squadrons) == 0;
        boolean defenders_eliminated = NavalCombatMethods.totalShips(defending_squadrons) == 0;

        // Each participant's short report goes to its process reports and its full report to its
        // naval combat reports, and both read the texts stored under its id.
        for (Empire e : attacking_empires) {
            ReportNavalCombat report = reports.get(e.getId());
            report.setAttSide(atk_names);
            report.setDefSide(def_names);
            // The same id list objects go into every report.
            report.setAttSideIds(attacking_empire_ids);
            report.setDefSideIds(defending_empire_ids);
            report.setAttEliminated(attackers_eliminated);
            report.setDefEliminated(defenders_eliminated);
            report.setVictory(victory);
            report.setSummary(summary_report.get(e.getId()));
            EmpireMethods.addProcessReport(e, report);
            FullNavalCombatReport full_report = full_reports.get(e.getId());
            full_report.setAttSide(atk_names);
            full_report.setDefSide(def_names);
            full_report.setAttSideIds(attacking_empire_ids);
            full_report.setDefSideIds(defending_empire_ids);
            full_report.setAttEliminated(attackers_eliminated);
            full_report.setDefEliminated(defenders_eliminated);
            full_report.setPreCombatReport(pre_combat_report.get(e.getId()));
            // The full report receives the empire's round map itself, with keys 1 to 5.
            full_report.setCombatReport(battle_log.get(e.getId()));
            full_report.setSummaryCombatReport(summary_report.get(e.getId()));
            full_report.setPostCombatReport(post_combat_report.get(e.getId()));
            full_report.setVictory(victory);
            EmpireMethods.addReportNavalCombat(e, full_report);
        }
        // Defending participants are reported the same way, with the same victory flag, so a
        // defender reads false as its side holding out.
        for (Empire e : defending_empires) {
            ReportNavalCombat report = reports.get(e.getId());
            report.setAttSide(atk_names);
            report.setDefSide(def_names);
            report.setAttSideIds(attacking_empire_ids);
            report.setDefSideIds(defending_empire_ids);
            report.setAttEliminated(attackers_eliminated);
            report.setDefEliminated(defenders_eliminated);
            report.setVictory(victory);
            report.setSummary(summary_report.get(e.getId()));
            EmpireMethods.addProcessReport(e, report);
            FullNavalCombatReport full_report = full_reports.get(e.getId());
            full_report.setAttSide(atk_names);
            full_report.setDefSide(def_names);
            full_report.setAttSideIds(attacking_empire_ids);
            full_report.setDefSideIds(defending_empire_ids);
            full_report.setAttEliminated(attackers_eliminated);
            full_report.setDefEliminated(defenders_eliminated);
            full_report.setPreCombatReport(pre_combat_report.get(e.getId()));
            full_report.setCombatReport(battle_log.get(e.getId()));
            full_report.setSummaryCombatReport(summary_report.get(e.getId()));
            full_report.setPostCombatReport(post_combat_report.get(e.getId()));
            full_report.setVictory(victory);
            EmpireMethods.addReportNavalCombat(e, full_report);
        }

        // Empires that can see the battle but did not take part get a short report
        List<Empire> observers = GroundCombatMethods.empiresWithinSight(world, world.getMaps().get(area), empires,
                sector, area);
        // One observer report, using -1 in place of the battle id, is built once, and the same
        // instance is added to every observer.
        ReportNavalCombat observer_report = new ReportNavalCombat("ReportNavalCombat", -1, sector, area);
        observer_report.setAttSide(atk_names);
        observer_report.setDefSide(def_names);
        observer_report.setAttSideIds(attacking_empire_ids);
        observer_report.setDefSideIds(defending_empire_ids);
        observer_report.setAttEliminated(attackers_eliminated);
        observer_report.setDefEliminated(defenders_eliminated);
        observer_report.setVictory(victory);
        observer_report.setSummary(summary);
        for (Empire e : observers) {
            // Participants already have their own reports, so they are skipped even when within
            // sight.
            if (!attacking_empires.contains(e) && !defending_empires.contains(e)) {
                EmpireMethods.addProcessReport(e, observer_report);
            }
        }

        // After the battle, hasMilitaryPresence decides for each participant whether it is removed
        // from the location; the check runs on both sides, winners included.
        for (Empire e : attacking_empires) {
            if (!EmpireMethods.hasMilitaryPresence(e, sector, area)) {
                MapMethods.removeEmpire(location, e.getId());
            }
        }
        for (Empire e : defending_empires) {
            if (!EmpireMethods.hasMilitaryPresence(e, sector, area)) {
                MapMethods.removeEmpire(location, e.getId());
            }
        }
        // Returns the victory flag worked out from the defending ships.
        return victory;
    }
}
