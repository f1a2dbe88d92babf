package com.norlevio.king.empires.process.construction;

/**
 * Constants only; every field is static final and shared across construction code.
 */
public class BuildData {

    public static final double terrainCorruptionFactor = 1.0; //multiplied with the company scout strength
    public static final double companyCorruptionFactor = 0.5; //multiplied with the company scout strength

    /**
     * Nine steps rising from 0.08 to 0.50; the trailing comment gives the step number.
     */
    public static final double callingDead1 = 0.08; // 1
    public static final double callingDead2 = 0.12; // 2
    public static final double callingDead3 = 0.18; // 3
    public static final double callingDead4 = 0.22; // 4
    public static final double callingDead5 = 0.28; // 5
    public static final double callingDead6 = 0.32; // 6
    public static final double callingDead7 = 0.38; // 7
    public static final double callingDead8 = 0.44; // 8
    public static final double callingDead9 = 0.50; // 9

    /**
     * Example: a normal company costing 1000 gold costs 500 as a scout company.
     */
    public static final double scoutCompanyBuildCostFactor = 0.5; //applied to the build cost of a normal company
    /**
     * Example: a normal wage of 200 becomes 20 for a scout company.
     */
    public static final double scoutCompanyWagesFactor = 0.1; // the wages of a normal company multiplied with this factor is the new wage factor
    public static final double scoutCompanyBuildTimeFactor = 0.5; //applied to the build time of a normal company
    public static final int scoutCompanyStrength = 50; //the strength of the scout company
    public static final double reinforceCostFactor = 6.0;
    public static final double elvenMinimumFactor = 0.5; //the minimum population factor for elven companies
    public static final double elvenMaximumFactor = 0.25;

    /**
     * Thirteen entries, of which only the first five are nonzero; indexes past four give 0.
     */
    public static final int[] constructionValue = { 20, 30, 45, 90, 100, 0, 0, 0, 0, 0, 0, 0, 0 };

    public static final int watchtowerBuildCost = 1000; //make our own watchtowers
    public static final int watchtowerMoveCost = 10; //move 1 sector
    public static final int watchtowerStrengthCost = 25;

    /**
     * Same length as constructionValue, with only the first five entries nonzero.
     */
    public static final int[] barrackValue = { 15, 30, 45, 90, 100, 0, 0, 0, 0, 0, 0, 0, 0 };
    public static final int minimumPillageStrength = 250;
    public static final int pillageStrengthOneLevel = 250;
    public static final int pillageMoveCost = 10;
    public static final int pillageNeutralMoveCost = 5;
    public static final int pillageBaseReward = 500;
    public static final int pillageRandomReward = 500;

    public static final int castleProjectCost = 1000;
    public static final int roadProjectCost = 250;
    /**
     * Holds maximumTerrainLevel + 1 entries, so every level from 0 to 9 has a cost.
     */
    public static final int[] improveTerrainFarmingCost = { 0, 250, 500, 800, 1150, 1500, 2250, 3100, 4000, 5000 };
    /**
     * The capital, city and town turn constants below repeat values from these three arrays, so
     * keep both in step when either changes.
     */
    public static final int[] improveTerrainFarmingTurns = { 3, 3, 2, 1, 1 };
    public static final int[] growForestTurns = { 6, 6, 4, 2, 2 };
    public static final int[] burnForestTurns = { 5, 5, 3, 1, 1 };
    public static final int growForestCost = 2500;
    public static final int burnForestCost = 2500;
    public static final int capitalImproveTerrainFarmingTurns = 1;
    public static final int capitalGrowForestTurns = 2;
    public static final int capitalBurnForestTurns = 1;
    public static final int cityImproveTerrainFarmingTurns = 2;
    public static final int cityGrowForestTurns = 4;
    public static final int cityBurnForestTurns = 3;
    public static final int townImproveTerrainFarmingTurns = 3;
    public static final int townGrowForestTurns = 6;
    public static final int townBurnForestTurns = 5;
    public static final int maximumTerrainLevel = 9;

    public static final int constructionCost = 500;
    public static final int hitPointsRequiredRoad = 5000;
    public static final int hitPointsRequiredCastle = 10000;
    public static final int hitPointsRequiredCitadel = 30000;
    public static final int citadelProjectCost = 1000;
    public static final int minPopulationSize = 2000;
    public static final int krantMinPopulationSize = 3000;
    public static final int settleMoveCost = 10; //cost to move a settler to the new town/city/capital
    public static final int settleBuildTownCost = 2500; //cost to build a new town/city/capital after arrival
    public static final int settleTownStrength = 250;
    public static final int minimumDistanceSettlement = 1; //sectors away from another settlement

    public static final int disbandOneHitpointCost = 1; //multiplied with the hitpoints and companies in a squadron
    /**
     * Example: disbanding a squadron of 4 ships costs 4 * 25 = 100.
     */
    public static final int disbandOneShipCost = 25; //multiplied with the ships in a squadron.

    /**
     * Squadrons and military companies use three times the civilian company factor.
     */
    public static final double constructSquadronFactor = 3.0;
    public static final double constructCivilianCompanyFactor = 1.0;
    public static final double constructMilitaryCompanyFactor = 3.0;
}
