/*
 * Estimates military strength for armies, companies, squadrons and fleets, and uses those figures
 * to decide whether to attack, to build per-level influence maps, and to log garrison strength. It
 * also rebuilds the AI's list of settlement governors from the empire's current settlements. It
 * picks research projects in two stages: a weighted random draw of a technology category, then a
 * fixed priority scan of that category's codes. Several methods change shared state: the AI's
 * governors and influence maps, and the empire's research slots. Request logging writes one line
 * for each known request code.
 */
package com.norlevio.king.empires.ai;

import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.EmpireResearch;
import com.norlevio.king.empires.world.empire.Technology;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.rising.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and constants, so callers pass the AI, world and data into every call
 * and no state is kept between calls.
 */
public class AIMethods {
    /**
     * Added to the Military category factor, before squaring, whenever MO01, WE01 or SP01 is among
     * the researchable technologies.
     */
    private static final int researchBasicWeaponry = 3;
    /**
     * Added to the category of the current primary project when a secondary project is being
     * chosen, with the result floored at 1, so the secondary project tends to come from a
     * different category.
     */
    private static final int researchFactorIfSameAsPrimary = -3;

    /**
     * Adds up army strengths, and an empty list gives 0. Each company is truncated to an int on
     * its own, so the total is a sum of truncated values.
     */
    public static int calculateArmiesStrength(List<Army> armies, Data data) {
        int strength = 0;
        for (Army army : armies) {
            strength += calculateArmyStrength(army, data);
        }
        return strength;
    }

    /**
     * Sums the truncated strength of each company, and an army with no companies scores 0.
     */
    public static int calculateArmyStrength(Army army, Data data) {
        int strength = 0;
        for (Company company: army.getCompanies()) {
            strength += calculateCompanyStrength(company, data);
        }
        return strength;
    }

    /**
     * Computes strength per unit as hitPoints times the sum of the four combat stats, each scaled
     * by one plus the race's bonus, divided by 60. Example with all bonuses 0: hitPoints 10,
     * offensive 3, defensive 2, ranged 0, armour 1 gives 10 × 6 / 60 = 1.0. The race name from
     * WorldData.race must have an entry in data.getRaceData(), or the bonus lookup dereferences
     * null.
     */
    public static double calculateCompanyDataStrength(CompanyData companyData, Data data) {
        String race = WorldData.race[EmpireMethods.getCompanyDataRace(companyData)];
        double strength =
                companyData.hitPoints * (
                        companyData.offensive * (data.getRaceData().get(race).offensiveBonus + 1) +
                        companyData.defensive * (data.getRaceData().get(race).defensiveBonus + 1) +
                        companyData.ranged * (data.getRaceData().get(race).rangedBonus + 1) +
                        companyData.armour * (data.getRaceData().get(race).armourBonus + 1));
        strength /= 60;
        return strength;
    }

    /**
     * Multiplies the company's strength value by its per-unit data strength and truncates. For
     * example, 50 × 1.0 gives 50, and 3 × 0.5 = 1.5 gives 1.
     */
    public static int calculateCompanyStrength(Company company, Data data) {
        int strength = 0;
        strength = (int) (company.getStrength() * calculateCompanyDataStrength(company.getData(), data));
        return strength;
    }

    /**
     * Needs no Data because squadron strength uses no race bonuses. It sums each squadron's
     * truncated strength.
     */
    public static int calculateFleetStrength(Fleet fleet) {
        int strength = 0;
        for (Squadron squadron : fleet.getSquadrons()) {
            strength += calculateSquadronStrength(squadron);
        }
        return strength;
    }

    /**
     * Returns the garrison strength of the first governor whose settlement matches both the sector
     * and the level and has a garrison. It returns 0 when no governor qualifies, including when
     * the only match has no garrison.
     */
    public static int calculateGarrisonStrength(Data data, AI ai, Sector sector, int level) {
        for (SettlementAI settlementAI: ai.getGovernors()) {
            if (settlementAI.getSettlement().getSector().equals(sector) &&
                    settlementAI.getSettlement().getLevel() == level &&
                    settlementAI.getGarrison()!= null) {
                return calculateArmyStrength(settlementAI.getGarrison(), data);
            }
        }
        return 0;
    }

    public static double calculateSquadronDataStrength(SquadronData data) {
        double strength = 0;
        // Counts combat value twice. For example, combat 4, ranged 2 and structure 3 give 2 × 4 +
        // 2 + 3 = 13.
        strength = (2 * data.combatValue) + data.rangedValue + data.structureValue;
        return strength;
    }

    public static int calculateSquadronStrength(Squadron squadron) {
        int strength = 0;
        // Ship count times per-ship value, truncated. For example, 3 ships × 13 gives 39.
        strength = (int)(squadron.getShips() * calculateSquadronDataStrength(squadron.getData()));
        return strength;
    }

    /**
     * Scales this army's strength by the personality's aggressiveness value before comparing it
     * with the total of the other armies at the sector. For example, strength 100 × 1.5 gives 150,
     * which beats an enemy total of 140. A tie also returns true, and with no other nations
     * present the enemy total stays 0, so the army always goes ahead.
     */
    public static boolean comparingArmyStrengths(World world, Data data, AI ai, Army army, Sector sector, Location location) {
        // First, get strength of army.
        int armyStrength = (int)(calculateArmyStrength(army, data) * ai.getPersonality().getValueArmyAggressiveness());

        // Second, get strength of enemy armies at location.
        int enemyStrength = 0;

        if (location.hasPresentNations()) {
            for (Integer empireId : location.getPresentNations()) {
                // Every empire id other than the AI's own adds to the enemy total, and no
                // friendship check is made here.
                if (empireId != ai.getEmpire().getId()) {
                    Empire empire = EmpireMethods.getEmpire(world.getEmpires(), empireId);
                    // Looks up armies on the same map level as the army being compared.
                    List<Army> armies = EmpireMethods.locationArmies(sector, army.getLevel(), empire);
                    for (Army a : armies) {
                        enemyStrength += calculateArmyStrength(a, data);
                    }
                }
            }
        }

        // Third, compare.
        if(armyStrength >= enemyStrength) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Works like comparingArmyStrength for a group of armies, and also writes the decision to the
     * AI log. It returns true only for an attack.
     */
    public static boolean comparingArmiesStrengths(World world, Data data, AI ai, List<Army> armies, Sector sector, Location location) {
        // First, get strength of armies.
        int armyStrength = (int)(calculateArmiesStrength(armies, data) * ai.getPersonality().getValueArmyAggressiveness());

        // When the list is empty or its scaled strength is 0, the method returns false before
        // armies.get(0) is reached, so the level lookup below never runs on an empty list.
        if (armyStrength > 0) {
            // Second, get strength of enemy armies at location.
            int enemyStrength = 0;

            if (location.hasPresentNations()) {
                for (Integer empireId : location.getPresentNations()) {
                    if (empireId != ai.getEmpire().getId()) {
                        Empire empire = EmpireMethods.getEmpire(world.getEmpires(), empireId);
                        // Takes the map level from the first army, so all armies in the list are
                        // taken to be on that level.
                        List<Army> listOfArmies = EmpireMethods.locationArmies(sector, armies.get(0).getLevel(), empire);
                        enemyStrength += calculateArmiesStrength(listOfArmies, data);
                    }
                }
            }

            // Third, compare.
            if (armyStrength >= enemyStrength) {
                // A tie counts as an attack, just as in the single-army comparison.
                String decision = "Attack";
                LogWriter.outputAI(ai.getEmpire(), String.format("Comparing armies - Objective strength: %d, enemy strength: %d. Decision: %s.", armyStrength, enemyStrength, decision));
                return true;
            } else {
                String decision = "Withdraw";
                LogWriter.outputAI(ai.getEmpire(), String.format("Comparing armies - Objective strength: %d, enemy strength: %d. Decision: %s.", armyStrength, enemyStrength, decision));
            }
        }

        return false;
    }

    public static Army findStrongestArmy(List<Army> armies, Data data) {
        Army strongestArmy = null;

        // The first army seeds the result, and a later one replaces it only when strictly
        // stronger, so ties keep the earlier army. An empty list returns null. The current best's
        // strength is recomputed for every comparison.
        for (Army army : armies) {
            if (strongestArmy == null) {
                strongestArmy = army;
            } else if (AIMethods.calculateArmyStrength(army, data) > AIMethods.calculateArmyStrength(strongestArmy, data)) {
                strongestArmy = army;
            }
        }

        return strongestArmy;
    }

    /**
     * Linear search by unique settlement id. It returns null when no governor manages that
     * settlement.
     */
    public static SettlementAI getSettlementAI (AI ai, int settlementId) {
        for(SettlementAI settlementAI : ai.getGovernors()) {
            if (settlementAI.getSettlement().getUniqueId() == settlementId) {
                return settlementAI;
            }
        }
        return null;
    }

    /**
     * Chooses a technology from the given category by scanning in list order. The first technology
     * whose code meets one of the priority conditions wins at once and ends the scan. Until that
     * happens, the cheapest technology seen so far is kept as the fallback. The winner therefore
     * depends on list order, not on the order of the conditions. For example, with [X costing 5,
     * SO01], SO01 is chosen even though X was cheaper. A null category matches nothing, so the
     * method returns null.
     */
    private static Technology selectTechnology(World world, Empire empire, String techType, List<Technology> technologies) {
        Technology selectedTech = null;

        // Only technologies whose category equals the chosen type take part.
        List<Technology> filteredTechnologies = new ArrayList<>();
        for (Technology tech : technologies) {
            if (tech.getData().category.equals(techType)) {
                filteredTechnologies.add(tech);
            }
        }

        for (Technology tech : filteredTechnologies) {
            if (tech.getData().code.equals("MO01")) {
                selectedTech = tech;
                break;
            } else if (empire.getRace().race == WorldData.RACE_ENDE && tech.getData().code.equals("CD01") && EmpireMethods.findTechnology(empire, "MO01")) {
                selectedTech = tech;
                break;
            } else if (empire.getRace().race == WorldData.RACE_ENDE && tech.getData().code.equals("SC01") && EmpireMethods.findTechnology(empire, "MO01") && EmpireMethods.findTechnology(empire, "CD01")) {
                selectedTech = tech;
                break;
            } else if (tech.getData().code.equals("WE01") || tech.getData().code.equals("SP01")) {
                selectedTech = tech;
                break;
            } else if (tech.getData().code.equals("SO01")) {
                selectedTech = tech;
                break;
            } else if (tech.getData().code.equals("LO01") || tech.getData().code.equals("LO02") || tech.getData().code.equals("LO03")) {
                selectedTech = tech;
                break;
            } else if (tech.getData().code.equals("FI01") && EmpireMethods.isCoastalEmpire(world, empire)) {
                // FI01 and SB01 are preferred only for coastal empires. For other empires they
                // fall through to the cheapest-fallback branch and can still be picked on cost.
                // The same applies to CD01 and SC01 for races other than RACE_ENDE, or when the
                // MO01/CD01 checks fail.
                selectedTech = tech;
                break;
            } else if (tech.getData().code.equals("SB01") && EmpireMethods.isCoastalEmpire(world, empire)) {
                selectedTech = tech;
                break;
            } else if (tech.getData().code.equals("EN01")) {
                selectedTech = tech;
                break;
            } else if (tech.getData().code.equals("RB01")) {
                selectedTech = tech;
                break;
            } else {
                // Fallback if no better techs: the cheapest one.
                if (selectedTech == null) {
                    // Uses a strict comparison, so among equal costs the earlier technology stays
                    // selected.
                    selectedTech = tech;
                } else if (selectedTech.getData().cost > tech.getData().cost) {
                    selectedTech = tech;
                }
            }
        }

        return selectedTech;
    }

    /**
     * Draws a technology category at random. Each category present among the researchable
     * technologies gets a personality factor, and any category not named below keeps 0. The
     * factors are then adjusted for the primary project, for basic military needs and for
     * technology requests, then squared, then used as roulette-wheel weights. If every factor ends
     * at 0, the sum is 0 and every chance is NaN, so no comparison succeeds and null is returned;
     * an empty technology list also returns null.
     */
    private static String selectTechnologyType(Data data, AI ai, List<Technology> technologies, boolean secondaryTech) {
        Map<String, Integer> techTypes = new HashMap<>();
        String primaryResearchType = "";
        boolean needMilitaryTech = false;
        boolean needWeapons = false;
        boolean needSpears = false;
        // Get unique technology types.
        for (Technology tech : technologies) {
            // Any of these three codes being researchable sets a flag that later adds
            // researchBasicWeaponry to the Military factor once, even if all three are present.
            if (tech.getData().code.equals("MO01")) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Military organisation can be researched. Bonus given to factor Military."));
                needMilitaryTech = true;
            } else if (tech.getData().code.equals("WE01")) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Weapons I can be researched. Bonus given to factor Military."));
                needWeapons = true;
            } else if (tech.getData().code.equals("SP01")) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Spears & Pikes I can be researched. Bonus given to factor Military."));
                needSpears = true;
            }

            // Collects each distinct category once with a starting factor of 0.
            if (!techTypes.containsKey(tech.getData().category)) {
                techTypes.put(tech.getData().category, 0);
            };
        }

        // The primary project's category is recorded only when choosing a secondary project while
        // a primary exists, which is the only case where the same-as-primary penalty applies.
        if (secondaryTech && ai.getEmpire().getResearch().getPrimary() != null) {
            primaryResearchType = ai.getEmpire().getResearch().getPrimary().getData().category;
        }

        // Put factors.
        for (Map.Entry<String, Integer> tech: techTypes.entrySet()) {
            if (tech.getKey().equals("Food")) {
                techTypes.put(tech.getKey(), ai.getPersonality().getValueTechFood());
            } else if (tech.getKey().equals("Basic")) {
                techTypes.put(tech.getKey(), ai.getPersonality().getValueTechBasic());
            } else if (tech.getKey().equals("Military")) {
                techTypes.put(tech.getKey(), ai.getPersonality().getValueTechMilitary());
            } else if (tech.getKey().equals("Development")) {
                techTypes.put(tech.getKey(), ai.getPersonality().getValueTechDevelopment());
            } else if (tech.getKey().equals("Enchantment")) {
                techTypes.put(tech.getKey(), ai.getPersonality().getValueTechEnchantment());;
            }

            // Reward different research types (avoiding getting sidetracked).
            if (primaryResearchType.equals(tech.getKey())) {
                // For example, a Military factor of 2 that matches the primary becomes 2 − 3 = −1
                // and is raised to 1. The basic weaponry bonus below can then lift it to 4.
                techTypes.put(tech.getKey(), techTypes.get(tech.getKey()) + researchFactorIfSameAsPrimary);
                if (techTypes.get(tech.getKey()) < 1) {
                    techTypes.put(tech.getKey(), 1);
                }
            }

            // Reward basic military structure.
            if (tech.getKey().equals("Military") && (needMilitaryTech || needSpears || needWeapons)) {
                // Applied after the primary penalty, so a penalised Military category can still
                // end above 1.
                techTypes.put(tech.getKey(), techTypes.get(tech.getKey()) + researchBasicWeaponry);
            }
        }

        // Put factors based on select requests (request type 2 is a technology request).
        for (Request request : ai.getRequests()) {
            // Request code 2 is a technology request. It raises its category by priority times the
            // personality's priority factor, but only for categories that have a researchable
            // technology.
            if (request.getRequest() == 2 && techTypes.containsKey(request.getTechType())) {
                techTypes.put(request.getTechType(), techTypes.get(request.getTechType()) + (request.getPriority() * ai.getPersonality().getValueTechPriorityFactor()));
            }
        }

        // Calculate total value.
        int sumOfFactor = 0;
        for (Map.Entry<String, Integer> tech: techTypes.entrySet()) {
            // To increase the opportunities to research other techs, the factors are squared.
            tech.setValue((int) Math.pow(tech.getValue(), 2));
            sumOfFactor += tech.getValue();
        }

        // Per-category chances are logged only when the global simulation log flag is on.
        if (MainActivity.AppWorldMemory.simulation.getLog()) {
            // Log factors first.
            for (Map.Entry<String, Integer> tech : techTypes.entrySet()) {
                LogWriter.outputAI(ai.getEmpire(), String.format("<i>Type: %s</i> - Factor: %d gives chance: %.2f%%", tech.getKey(), tech.getValue(), 100 * ((double) tech.getValue() / (double) sumOfFactor)));
            }
        }

        // Math.random gives a value in [0, 1). It is compared with running sums of each category's
        // share, so the first category whose cumulative share reaches the roll is returned.
        // HashMap iteration order decides the layout of the intervals but not each category's
        // chance.
        double dice = Math.random();
        double chanceThreshold = 0D;
        // Roll the dice against the cumulative chances.
        for (Map.Entry<String, Integer> tech: techTypes.entrySet()) {
            // With the example above in the order Food, Military, Basic, the thresholds are 0.32,
            // 0.82 and 1.0, so a roll of 0.6 selects Military.
            chanceThreshold += (double)tech.getValue() / (double)sumOfFactor;

            if (dice <= chanceThreshold) {
                // If random roll fall in threshold, the entry is selected. The other entries will be skipped.
                LogWriter.outputAI(ai.getEmpire(), String.format("AI selects to research a technology of type: %s (dice: %.2f%%, chance: %.2f%%).", tech.getKey(), 100 * dice, 100 * chanceThreshold));
                return tech.getKey();
            }
        }

        // No technology found.
        return null;
    }

    /**
     * Rebuilds the governor list in the order of the empire's settlements and skips outposts.
     * Existing governors, matched by unique settlement id, are kept and their military capacity is
     * refreshed. Settlements without a governor get a new one. Governors whose settlement is no
     * longer in the empire's list are dropped, because only matched or new entries reach the new
     * list.
     */
    public static void updateGovernors(AI ai, World world, Data data) {
        List<SettlementAI> settlementAIs = new ArrayList<>();

        // Keep governors of existing settlements and create new ones where missing.
        for (Settlement settlement : ai.getEmpire().getSettlements()) {
            if (!SettlementMethods.isOutpost(settlement)) {
                boolean settlementAIFound = false;
                for (SettlementAI settlementAI : ai.getGovernors()) {
                    // At most one governor is taken per settlement, because the inner loop breaks
                    // on the first match.
                    if (settlement.getUniqueId() == settlementAI.getSettlement().getUniqueId()) {
                        settlementAIFound = true;

                        String coastalInfo = "";
                        if (MapMethods.isCoastal(world.getMaps().get(settlementAI.getSettlement().getLevel()), settlementAI.getSettlement().getSector())) {
                            coastalInfo = " This is a coastal settlement.";
                        }

                        // Settlements larger than the major settlement size get military capacity.
                        if (SettlementMethods.getTotalPopulation(settlementAI.getSettlement()) > ai.getPersonality().getValueMajorSettlementSize()) {
                            // Uses a strict comparison. With a major-settlement size of 1000, a
                            // population of 1200 gets military capacity and exactly 1000 does not.
                            settlementAI.setMilitaryCapacity(true);
                        } else {
                            settlementAI.setMilitaryCapacity(false);
                        }

                        LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %d - Military capacity set to %s.%s",
                                settlement.getUniqueId(), settlementAI.isMilitaryCapacity(), coastalInfo));

                        LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %d - Governor race: %s, Governor type: %s.",
                                settlement.getUniqueId(), settlementAI.getGovernor().race, settlementAI.getGovernor().name));

                        if (settlementAI.getGarrison() != null) {
                            LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %d - Number of garrison companies: %d (army strength: %d).",
                                    settlement.getUniqueId(), settlementAI.getGarrison().getCompanies().size(), calculateArmyStrength(settlementAI.getGarrison(), data)));
                        }
                        settlementAIs.add(settlementAI);
                        break;
                    }
                }

                if (!settlementAIFound) {
                    boolean coastal = MapMethods.isCoastal(world.getMaps().get(settlement.getLevel()), settlement.getSector());
                    // New governors are looked up in data.getGovernors() under the key "All,"
                    // followed by the empire's religion type, so that key must exist for the
                    // logging below to work.
                    SettlementAI settlementAI = new SettlementAI(data.getGovernors().get("All," + ai.getEmpire().getReligion().type),
                            false, coastal, settlement, null, world.getTurn());

                    // Capitals get military capacity straight away whatever their population.
                    // Other new governors keep what the constructor set until the next call
                    // applies the population rule.
                    if (settlement.getTypeInt() == SettlementData.typeCapital) {
                        settlementAI.setMilitaryCapacity(true);
                    }

                    LogWriter.outputAI(ai.getEmpire(), String.format("Settlement %d - New settlement AI created. Governor race: %s, Governor type: %s.",
                            settlement.getUniqueId(), settlementAI.getGovernor().race, settlementAI.getGovernor().name));

                    settlementAIs.add(settlementAI);
                }
            }
        }
        // Replaces the whole list, so callers holding the old list no longer see the current
        // governors.
        ai.setGovernors(settlementAIs);

        LogWriter.outputAI(ai.getEmpire(), String.format("<br>AI has %d governors in total.", ai.getGovernors().size()));
    }

    /**
     * Builds influence maps for levels 0 and 1 in three passes per level. The first adds or
     * restamps nodes from the empire's memory. The second resets each node stamped with the
     * current report turn and records its own population and army strengths. The third spreads
     * those values to nearby current-turn nodes. Spreading runs in its own pass so every source
     * value is final before any neighbour reads it. Both levels must exist in the memory maps and
     * the world maps.
     */
    public static void updateInfluenceMaps(AI ai, World world, Data data) {
        for (int level = 0; level <= 1; level++) {
            Map<Sector, MemoryLocation> memoryMap = ai.getEmpire().getMemory().getMemoryMaps().get(level);
            Map<Sector, Location> map = world.getMaps().get(level);
            int sectorsLand = 0;
            int sectorsOcean = 0;

            // Each level's influence map is created on first use and then kept on the AI between
            // calls.
            if (!ai.getInfluenceMaps().containsKey(level)) {
                ai.getInfluenceMaps().put(level, new HashMap<>());
            }
            Map<Sector, InfluenceNode> influenceMap = ai.getInfluenceMaps().get(level);

            // Add new sectors that is sighted.
            for (Map.Entry<Sector, MemoryLocation> sector : memoryMap.entrySet()) {
                // Every remembered sector gets a node, with its terrain id read from the world
                // map, so each memory sector must also exist in the world map. The constructor
                // receives the current report turn.
                if (!influenceMap.containsKey(sector.getKey())) {
                    InfluenceNode node = new InfluenceNode(ai.getEmpire().getReport().getTurn());
                    node.setTerrainId(map.get(sector.getKey()).getData().id);
                    influenceMap.put(sector.getKey(), node);
                } else {
                    // Sector already exists, but memory has newly updated sector.
                    if (sector.getValue().getNewlySighted()) {
                        // An existing node is restamped only when memory flags its sector as newly
                        // sighted. Its terrain is filled in only while it is still −1.
                        InfluenceNode node = influenceMap.get(sector.getKey());
                        if (node.getTerrainId() == -1) {
                            node.setTerrainId(map.get(sector.getKey()).getData().id);
                        }
                        node.setLastScouted(ai.getEmpire().getReport().getTurn());
                    }
                }
            }

            // Update first node sectors (terrain 10 and 11 are water).
            for (Map.Entry<Sector, InfluenceNode> sector : influenceMap.entrySet()) {
                // Only nodes stamped with the current report turn are recomputed. Older nodes keep
                // their own values and lose only the influence they received from other sectors.
                if (sector.getValue().getLastScouted() == ai.getEmpire().getReport().getTurn()) {
                    InfluenceNode centralNode = sector.getValue();

                    centralNode.clear();
                    // Water nodes are cleared but get no population or army values, and they count
                    // toward the ocean total instead of land.
                    if (centralNode.getTerrainId() != 10 && centralNode.getTerrainId() != 11) {
                        Location location = map.get(sector.getKey());
                        if (location.hasSettlement() && location.getSettlement().getEmpireId() == ai.getEmpire().getId()) {
                            centralNode.setAlliedPopulation(SettlementMethods.getTotalPopulation(location.getSettlement()));
                        } else if (location.hasSettlement()) {
                            centralNode.setEnemyPopulation(SettlementMethods.getTotalPopulation(location.getSettlement()));
                        }

                        if (location.hasPresentNations()) {
                            for (Integer empireId : location.getPresentNations()) {
                                Empire empire = EmpireMethods.getEmpire(world.getEmpires(), empireId);
                                List<Army> armies = EmpireMethods.locationArmies(sector.getKey(), level, empire);
                                int armyStrength = AIMethods.calculateArmiesStrength(armies, data);

                                // Army strength from each present empire goes to the allied or the
                                // enemy total depending on EmpireMethods.isFriend. Unlike the
                                // attack comparisons, this uses a friendship check instead of a
                                // plain id test.
                                if (EmpireMethods.isFriend(ai.getEmpire(), empireId)) {
                                    centralNode.setAlliedArmyStrength(centralNode.getAlliedArmyStrength() + armyStrength);
                                } else {
                                    centralNode.setEnemyArmyStrength(centralNode.getEnemyArmyStrength() + armyStrength);
                                }
                            }
                        }

                        sectorsLand++;
                    } else {
                        sectorsOcean++;
                    }
                } else {
                    // Clear influence from other sectors on nodes not scouted this turn.
                    sector.getValue().clearInfluenceFromOtherSectors();
                }
            }

            // Update second node sectors.
            for (Map.Entry<Sector, InfluenceNode> sector : influenceMap.entrySet()) {
                if (sector.getValue().getLastScouted() == ai.getEmpire().getReport().getTurn()) {
                    InfluenceNode centralNode = sector.getValue();
                    if (centralNode.getTerrainId() != 10 && centralNode.getTerrainId() != 11) {
                        Sector centralSector = sector.getKey();
                        Location location = map.get(sector.getKey());

                        // Only land nodes that hold some population or army strength spread
                        // influence, which avoids scanning around empty sectors.
                        if (centralNode.getAlliedArmyStrength() > 0 || centralNode.getEnemyArmyStrength() > 0 || centralNode.getAlliedPopulation() > 0 || centralNode.getEnemyPopulation() > 0) {
                            // The spread radius is the settlement type's sight value when the
                            // sector has a settlement, but never less than 3.
                            int range = 3;
                            if (location.hasSettlement()) {
                                range = SettlementData.sight[location.getSettlement().getTypeInt()];
                            }
                            if (range < 3) {
                                range = 3;
                            }
                            for (int i = centralSector.getX() - range; i <= centralSector.getX() + range; i++) {
                                for (int j = centralSector.getY() - range; j <= centralSector.getY() + range; j++) {
                                    // Scans a square around the source. The lookup with a fresh
                                    // Sector relies on Sector matching by coordinates in equals
                                    // and hashCode. Sectors with no node, water nodes, the source
                                    // itself and nodes not stamped this turn are skipped.
                                    InfluenceNode resultingNode = influenceMap.get(new Sector(i, j));
                                    if (resultingNode != null && resultingNode.getTerrainId() != 10 && resultingNode.getTerrainId() != 11) {
                                        if (!centralSector.equals(new Sector(i, j))) {
                                            if (resultingNode.getLastScouted() == ai.getEmpire().getReport().getTurn()) {
                                                int distance = MapMethods.calculateRange(centralSector, new Sector(i, j));

                                                // Population influence is divided by distance + 1
                                                // with integer division. For example, an enemy
                                                // population of 900 adds 300 at distance 2.
                                                resultingNode.setAlliedPopulationInfluence(resultingNode.getAlliedPopulationInfluence() + centralNode.getAlliedPopulation() / (distance + 1));
                                                resultingNode.setEnemyPopulationInfluence(resultingNode.getEnemyPopulationInfluence() + centralNode.getEnemyPopulation() / (distance + 1));
                                                // Army influence reaches only distance 3 or less,
                                                // even when a settlement's sight widens the square.
                                                // For example, strength 40 adds 10 at distance 3 and
                                                // nothing at distance 4.
                                                if (distance <= 3) {
                                                    resultingNode.setAlliedArmyStrengthInfluence(resultingNode.getAlliedArmyStrengthInfluence() + centralNode.getAlliedArmyStrength() / (distance + 1));
                                                    resultingNode.setEnemyArmyStrengthInfluence(resultingNode.getEnemyArmyStrengthInfluence() + centralNode.getEnemyArmyStrength() / (distance + 1));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The land and ocean counts cover only nodes recomputed this turn, while the node
            // total covers every node ever added for the level.
            LogWriter.outputAI(ai.getEmpire(), String.format("Level: %d - Influence nodes: %d, updated (i.e. newly sighted) nodes: Land: %d Ocean: %d", level, influenceMap.size(), sectorsLand, sectorsOcean));
        }
    }

    /**
     * Writes one log line for each request. Any request code not handled below produces no output.
     */
    public static void logRequests(AI ai) {
        for (Request request : ai.getRequests()) {
            if (request.getRequest() == 0) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request scouts. Priority: %d.", request.getPriority()));
            } else if (request.getRequest() == 7) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request a conquest army to attack settlement on sector %s level %d. Priority: %d.",
                        request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
            } else if (request.getRequest() == 1) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request garrison in settlement id: %s. Priority: %d.", request.getSenderId(), request.getPriority()));
            } else if (request.getRequest() == 9) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request for a guard at cave opening at sector %s level %d. Priority: %d.",
                        request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
            } else if (request.getRequest() == 2) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request technology: %s. Priority: %d.", request.getTechType(), request.getPriority()));
            } else if (request.getRequest() == 3) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request population in settlement id: %s. Priority: %d.", request.getSenderId(), request.getPriority()));
            } else if (request.getRequest() == 5) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request new settlement. Priority: %d.", request.getPriority()));
            } else if (request.getRequest() == 10) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request a raid army to pillage around settlement on sector %s level %d. Priority: %d.",
                        request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
            } else if (request.getRequest() == 8) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request response to enemy incursion at sector %s level %d. Priority: %d.",
                        request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
            } else if (request.getRequest() == 6) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request new standing army. Priority: %d.", request.getPriority()));
            } else if (request.getRequest() == 11) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request larger army reserve. Priority: %d.", request.getPriority()));
            } else if (request.getRequest() == 12) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request an army to attack a neutral nest on sector %s level %d. Priority: %d.",
                        request.getTargetSector(), request.getTargetLevel(), request.getPriority()));
            } else if (request.getRequest() == 4) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Settlement id: %s requests a road to settlement at sector: %s. Priority: %d.",
                        request.getSenderId(), request.getTargetSector(), request.getPriority()));
            } else if (request.getRequest() == 13) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request for upgrading a few of the old companies in the army reserve. Priority: %d.", request.getPriority()));
            } else if (request.getRequest() == 14) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request patrol fleets. Priority: %d.", request.getPriority()));
            } else if (request.getRequest() == 15) {
                LogWriter.outputAI(ai.getEmpire(), String.format("Request larger fleet reserve. Priority: %d.", request.getPriority()));
            }
        }
    }

    /**
     * Fills empty research slots. A waiting secondary project is promoted first, then a primary
     * project is chosen if still needed, then a secondary one. The primary is chosen first so the
     * secondary draw can apply the same-as-primary category penalty.
     */
    public static void selectResearchProjects(World world, Data data, AI ai) {
        EmpireResearch research = ai.getEmpire().getResearch();

        // Without a primary research project, the secondary one becomes primary.
        if (research.getPrimary() == null && research.getSecondary() != null) {
            // The secondary slot is cleared after the promotion, so the secondary branch below
            // then picks a new one in the same call.
            research.setPrimary(research.getSecondary());
            research.setSecondary(null);
            LogWriter.outputAI(ai.getEmpire(), String.format("<b>Select primary research project</b>"));
            LogWriter.outputAI(ai.getEmpire(), String.format("Secondary research, %s (%s), has been moved to primary research.", research.getPrimary().getData().name, research.getPrimary().getData().code));
        }

        // Each slot gets a category draw and then a technology scan over a fresh list of
        // researchable technologies. A null category, or no match in it, leaves the slot empty and
        // logs that nothing was found.
        if (research.getPrimary() == null) {
            LogWriter.outputAI(ai.getEmpire(), String.format("<b>Select primary research project</b>"));
            List<Technology> technologies = EmpireMethods.getResearchableTechs(data, ai.getEmpire());
            String techType = selectTechnologyType(data, ai, technologies, false);
            Technology tech = selectTechnology(world, ai.getEmpire(), techType, technologies);
            if (tech != null) {
                research.setPrimary(tech);
                // The chosen technology is added to the empire's technology list only if the list
                // does not already contain it, which prevents duplicate entries.
                if (!research.getTechnologies().contains(tech)) {
                    research.getTechnologies().add(tech);
                }
                LogWriter.outputAI(ai.getEmpire(), String.format("AI selects to research technology: <b>%s (%s)</b>.", research.getPrimary().getData().name, research.getPrimary().getData().code));
            } else {
                LogWriter.outputAI(ai.getEmpire(), String.format("AI do not select technology to research: No technology can be found</b>."));
            }
        }

        // This branch runs whenever the secondary slot is still empty, including right after a
        // promotion or a new primary pick in this call.
        if (research.getSecondary() == null) {
            LogWriter.outputAI(ai.getEmpire(), String.format("<b>Select secondary research project</b>"));
            List<Technology> technologies = EmpireMethods.getResearchableTechs(data, ai.getEmpire());
            String techType = selectTechnologyType(data, ai, technologies, true);
            Technology tech = selectTechnology(world, ai.getEmpire(), techType, technologies);
            if (tech != null) {
                research.setSecondary(tech);
                if (!research.getTechnologies().contains(tech)) {
                    research.getTechnologies().add(tech);
                }
                LogWriter.outputAI(ai.getEmpire(), String.format("AI selects to research technology: <b>%s (%s)</b>.", research.getSecondary().getData().name, research.getSecondary().getData().code));
            } else {
                LogWriter.outputAI(ai.getEmpire(), String.format("AI do not select technology to research: No technology can be found</b>."));
            }
        }
    }
}
