/*
 * Static helpers for one naval combat round: pairing squadrons as targets, choosing an attack
 * type, rolling boarding contests and heavy-fire hits, leader duels, fireball damage and mage
 * spell choice. Targeting works through shared mutable state on each FightingSquadron: its
 * attacking id and its attackedBy list, which setTargets, setTarget and getTarget read and write.
 * Casualty rolls return NavalCasualty tallies. Randomness comes from Math.random and a new Random
 * created in each method that needs one.
 */
package com.norlevio.king.empires.process.combat;

import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.LeaderData;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.SquadronMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class NavalCombatMethods {

    /**
     * Each side's power is (combatValue + bonus + Warrior leader Melee + level extra) × multiplier
     * × formation factor × chance × marine factor. Boarding succeeds with probability attack /
     * (attack + defense). For example, powers 30 and 10 give 0.75, reported as 75.0 in the result
     * together with both per-ship marine counts.
     */
    public static BoardingResult boardingCombat(FightingSquadron attacker, FightingSquadron defender,
                                                double attackerBonus, double defenderBonus,
                                                double attackerMultiplier, double defenderMultiplier,
                                                double attackerLevelExtra, double defenderLevelExtra,
                                                double attackerChance, double defenderChance) {

        // Attacker calculations

        double aAttackerModifier;
        // Formation 1 scales power by 0.75 and formation 2 by 0.5; any other value leaves it
        // unchanged. The defender and calcHeavyFireHitChance use the same table.
        if (attacker.getSquadron().getFormation() == 1) {
            aAttackerModifier = 0.75;
        } else if (attacker.getSquadron().getFormation() == 2) {
            aAttackerModifier = 0.5;
        } else {
            aAttackerModifier = 1;
        }

        double aLeaderMeleeBonus;
        // The Melee bonus applies only when the leader is active and of type "Warrior"; the skill
        // value is cast to int.
        if (attacker.getActiveLeader()) {
            if (attacker.getSquadron().getLeader().getData().type.equals("Warrior")) {
                aLeaderMeleeBonus = (int) attacker.getSquadron().getLeader().getSkills().get("Melee");
            } else {
                aLeaderMeleeBonus = 0;
            }
        } else {
            aLeaderMeleeBonus = 0;
        }

        int aTotalMarines;
        if (attacker.getSquadron().hasEmbarkedCompanies()) {
            aTotalMarines = 0;
            for (Company company : attacker.getSquadron().getEmbarkedCompanies()) {
                // Only embarked companies with the "Marine" ability count, weighted by their
                // strength.
                if (CompanyMethods.hasAbility(company, "Marine")) {
                    aTotalMarines += company.getStrength();
                }
            }
        } else {
            aTotalMarines = 0;
        }
        double aMarineBonus;
        if (aTotalMarines > 0) {
            // Integer division turns the total into marines per ship, and that per-ship figure is
            // what goes into the result. For example, 130 strength over 4 ships gives 32, so the
            // factor is 1 + 32/50 = 1.64; 50 or more per ship caps it at 2.
            aTotalMarines = aTotalMarines / attacker.getSquadron().getShips();
            if (aTotalMarines > 50.0) {
                aMarineBonus = 2;
            } else {
                aMarineBonus = (double) aTotalMarines / 50.0;
                aMarineBonus += 1;
            }
        } else {
            aMarineBonus = 1;
        }

        double aAttackPower = (0.0 + attacker.getSquadron().getData().combatValue + attackerBonus +
                aLeaderMeleeBonus + attackerLevelExtra) * attackerMultiplier * aAttackerModifier * attackerChance *
                aMarineBonus;

        //  Defender calculations

        double dDefenderModifier;
        if (defender.getSquadron().getFormation() == 1) {
            dDefenderModifier = 0.75;
        } else if (defender.getSquadron().getFormation() == 2) {
            dDefenderModifier = 0.5;
        } else {
            dDefenderModifier = 1;
        }

        double dLeaderMeleeBonus;
        if (defender.getActiveLeader()) {
            if (defender.getSquadron().getLeader().getData().type.equals("Warrior")) {
                dLeaderMeleeBonus = (int) defender.getSquadron().getLeader().getSkills().get("Melee");
            } else {
                dLeaderMeleeBonus = 0;
            }
        } else {
            dLeaderMeleeBonus = 0;
        }

        int dTotalMarines;
        if (defender.getSquadron().hasEmbarkedCompanies()) {
            dTotalMarines = 0;
            for (Company company : defender.getSquadron().getEmbarkedCompanies()) {
                if (CompanyMethods.hasAbility(company, "Marine")) {
                    dTotalMarines += company.getStrength();
                }
            }
        } else {
            dTotalMarines = 0;
        }
        double dMarineBonus;
        if (dTotalMarines > 0) {
            dTotalMarines = dTotalMarines / defender.getSquadron().getShips();
            if (dTotalMarines > 50.0) {
                dMarineBonus = 2;
            } else {
                dMarineBonus = (double) dTotalMarines / 50.0;
                dMarineBonus += 1;
            }
        } else {
            dMarineBonus = 1;
        }

        // Same formula as the attacker's, using the defender's own bonus, multiplier, level extra
        // and chance.
        double dDefensePower = (0.0 + defender.getSquadron().getData().combatValue + defenderBonus +
                dLeaderMeleeBonus + defenderLevelExtra) * defenderMultiplier * dDefenderModifier * defenderChance *
                dMarineBonus;

        //  Combat rolling

        double boardingChance = aAttackPower / (aAttackPower + dDefensePower);
        // Math.random is uniform on [0, 1), so success happens with probability equal to
        // boardingChance.
        if (boardingChance >= Math.random()) {
            return new BoardingResult(true, 100 * boardingChance, aTotalMarines, dTotalMarines);
        } else {
            return new BoardingResult(false, 100 * boardingChance, aTotalMarines, dTotalMarines);
        }

    }

    /**
     * The base chance is the attacker's rangedValue over the defender's rangedValue plus moveReg,
     * plus 0.03 per attacker level. misc is then added, range subtracted, and formation, weather
     * and terrain multiplied in. For example, a=6, d=8, m=2 at level 2 gives 0.66; with range 0.1
     * that is 0.56, and formation 1 makes it 0.42.
     */
    public static double calcHeavyFireHitChance(FightingSquadron attacker, FightingSquadron defender, double rangeModifier,
                                                double weatherModifier, double miscModifier, double terrainModifier) {

        double a = attacker.getSquadron().getData().rangedValue;
        double d = defender.getSquadron().getData().rangedValue;
        double m = defender.getSquadron().getData().moveReg;

        double chance = (a / (d + m)) + (0.03 * SquadronMethods.getLevel(attacker.getSquadron()));

        chance += miscModifier;
        chance -= rangeModifier;
        chance *= (attacker.getSquadron().getFormation() == 1) ? 0.75 : ((attacker.getSquadron().getFormation() == 2) ? 0.5 : 1);
        chance *= weatherModifier;
        chance *= terrainModifier;

        // Clamped to the range 0 to 0.90, so even a heavily favoured shot misses at least one time
        // in ten.
        if (chance < 0) {
            return 0.0;
        } else if (chance > 0.90) {
            return 0.90;
        } else {
            return chance;
        }

    }

    public static String decideAttackType(FightingSquadron attacker, FightingSquadron defender) {

        // The attacker's share of the combined moveReg; for example, 4 against 4 gives 0.5, and a
        // defender casting Fog halves it to 0.25.
        double boardingChance = ((double) attacker.getSquadron().getData().moveReg / ((double) attacker.getSquadron().getData().moveReg +
                                                                    (double) defender.getSquadron().getData().moveReg));

        boardingChance *= defender.getMageSpell().equals("Fog") ? 0.5 : 1;

        // A squadron without the "Boarding" ability always gets "Heavy fire", whatever the chance.
        if (SquadronMethods.hasAbility(attacker.getSquadron(), "Boarding") && boardingChance >= Math.random()) {
            return "Boarding";
        } else {
            return "Heavy fire";
        }

    }

    /**
     * Each leader's Duel skill plus one is its weight, and the attacker wins with probability aw /
     * (aw + dw); skills 2 and 0 give 3/4. Both squadrons need a leader with a Duel entry. The
     * winner gains 2 leader XP, and the loser's leader is made inactive and its spell cleared to
     * "".
     */
    public static boolean duel(FightingSquadron attacker, FightingSquadron defender) {

        int attackerChance = (int) attacker.getSquadron().getLeader().getSkills().get("Duel") + 1;
        int defenderChance = (int) defender.getSquadron().getLeader().getSkills().get("Duel") + 1;

        if (Math.random() <= (double) attackerChance / ((double) defenderChance + (double) attackerChance)) {
            attacker.addLeaderXP(2);
            defender.setActiveLeader(false);
            defender.setMageSpell("");
            return true;
        } else {
            defender.addLeaderXP(2);
            attacker.setActiveLeader(false);
            attacker.setMageSpell("");
            return false;
        }

    }

    public static NavalCasualty fireballCasualties(int spellLevel, FightingSquadron defender) {

        NavalCasualty casualty = new NavalCasualty();
        Random rand = new Random();

        // Averaging two uniform draws from 0 to the table maximum pulls damage toward the middle;
        // integer division rounds down, so draws 3 and 8 give 5.
        int damage = (rand.nextInt(CombatData.fireballNavalDamage[spellLevel] + 1) +
                rand.nextInt(CombatData.fireballNavalDamage[spellLevel] + 1)) / 2;
        casualty.setTotalHits(damage);

        if (defender.getMageSpell().equals("Shield")) {

            int shieldLevel = (int) defender.getSquadron().getLeader().getSkills().get("Shield");
            // A Shield skill at least equal to the spell level cancels all damage. Otherwise
            // damage is divided by skill + 2, so 9 damage against Shield 1 leaves 3. The shield
            // flag is set in both cases.
            if (shieldLevel >= spellLevel) {
                casualty.setShield(true);
                casualty.setTotalHits(0);
            } else {
                casualty.setShield(true);
                int modifiedDamage = casualty.getTotalHits();
                shieldLevel += 2;
                casualty.setTotalHits(modifiedDamage / shieldLevel);
            }

        }

        return casualty;

    }

    /**
     * Returns true when a uniform draw reaches the threshold: 0.05 for weather 0, 0.25 for weather
     * 9 and 0.1 otherwise, lowered by 0.01 per squadron level. At weather 9 and level 5 the
     * threshold is 0.20, giving true 80% of the time.
     */
    public static boolean formationCheck(World world, FightingSquadron squadron) {

        double chance;
        if (world.getWeather() == 0) {
            chance = 0.05;
        } else if (world.getWeather() == 9) {
            chance = 0.25;
        } else {
            chance = 0.1;
        }

        chance += -0.01 * SquadronMethods.getLevel(squadron.getSquadron());

        return Math.random() >= chance;

    }

    /**
     * Chooses Warrior or Mage with even odds. The new leader starts with every skill named in
     * LeaderData keys 1 through size(), each at 0, with "NA" entries skipped. Its id comes from
     * the empire and the current turn is stored with it.
     */
    public static Leader generateLeader(World world, Data data, Empire empire) {

        double leaderType = Math.random();
        Map<String, LeaderData> leaderData = data.getLeaderData();

        Leader leader;
        if (leaderType <= 0.5) {
            LeaderData temp = leaderData.get("Warrior");
            Map<String, Integer> skillMap = new HashMap<>();
            for (int i = 1; i <= temp.skills.size(); i++) {
                if (!temp.skills.get(i).equals("NA")) {
                    skillMap.put(temp.skills.get(i), 0);
                }
            }
            leader = new Leader(EmpireMethods.getNewLeaderId(empire), "New Warrior", temp, 0, skillMap, 0, world.getTurn());
        } else {
            LeaderData temp = leaderData.get("Mage");
            Map<String, Integer> skillMap = new HashMap<>();
            for (int i = 1; i <= temp.skills.size(); i++) {
                if (!temp.skills.get(i).equals("NA")) {
                    skillMap.put(temp.skills.get(i), 0);
                }
            }
            leader = new Leader(EmpireMethods.getNewLeaderId(empire), "New Mage", temp, 0, skillMap, 0, world.getTurn());
        }

        return leader;

    }

    /**
     * Linear search by the attacker's attacking id; returns null when no defender matches.
     */
    public static FightingSquadron getTarget(FightingSquadron attacker, List<FightingSquadron> defenders) {

        for (FightingSquadron squadron : defenders) {
            if (attacker.getAttacking() == squadron.getId()) {
                return squadron;
            }
        }

        return null;

    }

    public static NavalCasualty heavyFireCasualties(FightingSquadron attacker, FightingSquadron defender,
                                                    double hitChance) {

        NavalCasualty casualty = new NavalCasualty();
        Random rand = new Random();

        if (Math.random() <= hitChance) {
            // A hit always scores 4 to 6: 1, plus nextInt(3) giving 0 to 2, plus 3.
            casualty.setTotalHits(1 + rand.nextInt(3) + 3);
            if (attacker.getActiveLeader() && attacker.getSquadron().getLeader().getData().type.equals("Warrior")) {

                int level = (int) attacker.getSquadron().getLeader().getSkills().get("Ranged");
                // An active Warrior leader makes CombatData.heavyFireAttacks[Ranged skill] extra
                // rolls, each adding one hero hit with chance 0.33. A miss on the main roll skips
                // these and the shield step, leaving all counts at zero.
                for (int i = 1; i <= CombatData.heavyFireAttacks[level]; i++) {
                    if (Math.random() <= 0.33) {
                        casualty.addHeroHits();
                    }
                }
            }

            if (defender.getMageSpell().equals("Shield")) {
                int level = (int) defender.getSquadron().getLeader().getSkills().get("Shield");
                casualty.setShield(true);
                // shieldSaves is set to the defender's Shield skill level, not to a count rolled
                // here.
                casualty.setShieldSaves(level);
            }
        }

        return casualty;

    }

    /**
     * A squadron below the average level gets a positive chance; for example, average 5 and level
     * 2 give 0.03. One above the average gets a negative value.
     */
    public static double increaseXPChance(FightingSquadron squadron, int averageLevel) {

        return (double) (averageLevel - SquadronMethods.getLevel(squadron.getSquadron())) / 100.0;

    }

    public static void selectMageSpell(FightingSquadron squadron) {

        Random rand = new Random();

        // The weights are skill + 3 for Berserk, Fog and Shield, and skill + 1 for Fireball, so
        // every spell stays possible at skill 0.
        int berserkChance = (int) squadron.getSquadron().getLeader().getSkills().get("Berserk") + 3;
        int fireballChance = (int) squadron.getSquadron().getLeader().getSkills().get("Fireball") + 1;
        int fogChance = (int) squadron.getSquadron().getLeader().getSkills().get("Fog") + 3;
        int shieldChance = (int) squadron.getSquadron().getLeader().getSkills().get("Shield") + 3;

        if (squadron.getAttackedBy().size() > 0) {
            // The roll is 1 to the total, and each branch subtracts the earlier weights to test
            // the next band. With all skills at 0 the weights are 3, 1, 3, 3: rolls 1–3 give
            // Berserk, 4 Fireball, 5–7 Fog and 8–10 Shield.
            int roll = rand.nextInt(berserkChance + fireballChance + fogChance + shieldChance) + 1;
            if (roll <= berserkChance) {
                squadron.setMageSpell("Berserk");
            } else if (roll - berserkChance <= fireballChance) {
                squadron.setMageSpell("Fireball");
            } else if (roll - berserkChance - fireballChance <= fogChance) {
                squadron.setMageSpell("Fog");
            } else {
                squadron.setMageSpell("Shield");
            }
        } else {
            // A squadron that is not under attack only chooses between Berserk and Fireball.
            int roll = rand.nextInt(fireballChance + berserkChance) + 1;
            if (roll <= berserkChance) {
                squadron.setMageSpell("Berserk");
            } else {
                squadron.setMageSpell("Fireball");
            }
        }

    }

    public static void setTarget(FightingSquadron attacker, List<FightingSquadron> targets) {

        Random rand = new Random();

        // NOT UNDER ATTACK: PICK A RANDOM TARGET AMONG THE LEAST ATTACKED ONES.
        if (attacker.getAttackedBy().size() == 0) {

            // Tries c = 0, 1, 2 in turn, and the first pass that finds any candidate wins, because
            // once attacking is set the later passes gather nothing. Targets that already have
            // three or more attackers are never chosen, which can leave the squadron with
            // attacking still 0.
            List<FightingSquadron> available = new ArrayList<>();

            if (attacker.getAttacking() == 0) {
                for (int c = 0; c < 3; c++) {
                    available.clear();
                    if (attacker.getAttacking() == 0) {
                        for (FightingSquadron squadron : targets) {
                            if (squadron.getSquadron().getShips() > 0) {
                                if (squadron.getAttackedBy().size() == c) {
                                    available.add(squadron);
                                }
                            }
                        }
                    }
                    if (available.size() > 0) {
                        FightingSquadron target = available.get(rand.nextInt(available.size()));
                        attacker.setAttacking(target.getId());

                        // Registering right away raises the target's count, so later squadrons in
                        // the same pass spread across less-attacked targets.
                        target.getAttackedBy().add(attacker.getId());
                    }
                }
            }
        } else {

            // SELECT TARGET FROM ATTACKED BY LIST.
            int targetId = attacker.getAttackedBy().get(rand.nextInt(attacker.getAttackedBy().size()));
            FightingSquadron target = null;
            for (FightingSquadron squadron : targets) {
                if (squadron.getId() == targetId) {
                    target = squadron;
                }
            }
            if (target != null) {
                attacker.setAttacking(target.getId());
                target.getAttackedBy().add(attacker.getId());
            }
        }

    }

    /**
     * Attackers are processed first, then defenders, and squadrons with no ships are skipped.
     */
    public static void setTargets(List<FightingSquadron> attackers, List<FightingSquadron> defenders) {

        for (FightingSquadron squadron : attackers) {

            if (squadron.getSquadron().getShips() > 0) {

                // IF A SQUADRON HAS LOST ITS TARGET PICK A NEW ONE. CHECK IF TARGET HAS BEEN DESTROYED FIRST

                if (squadron.getAttacking() != 0) {
                    FightingSquadron target = getTarget(squadron, defenders);
                    // A target with ships left keeps the pairing and re-adds this squadron to its
                    // attackedBy; a sunk target clears attacking so setTarget picks again.
                    if (target.getSquadron().getShips() > 0) {
                        target.getAttackedBy().add(squadron.getId());
                    } else {
                        squadron.setAttacking(0);
                        setTarget(squadron, defenders);
                    }
                } else {
                    squadron.setAttacking(0);
                    setTarget(squadron, defenders);
                }
            }
        }

        // Running after every attacker has registered means a defender that is already targeted
        // has a non-empty attackedBy, so setTarget makes it fire back at one of those attackers.
        for (FightingSquadron squadron : defenders) {
            if (squadron.getSquadron().getShips() > 0) {
                squadron.setAttacking(0);
                setTarget(squadron, attackers);
            }
        }

    }

    /**
     * Sums ship counts across the fleet, including squadrons at zero; an empty fleet gives 0.
     */
    public static int totalShips(List<FightingSquadron> fleet) {

        int ships = 0;

        for (FightingSquadron squadron : fleet) {
            ships += squadron.getSquadron().getShips();
        }

        return ships;
    }

}
