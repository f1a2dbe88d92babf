/*
 * Holds fixed tuning numbers for AI planning, including wanted and demanded reserve sizes, a
 * warship margin over an enemy blockade fleet, and population limits and caps. All of them are
 * static finals with no logic.
 */
package com.norlevio.king.empires.ai.planner;

public class PlannerData {
    public final static int wantedScout = 1;
    public final static int wantedMeleeDefend = 2;
    /**
     * It has five entries, so only indices 0 to 4 are valid; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public final static int[] wantedMeleeSkirmish = {0, 0, 1, 2, 2}; // index 0 to 4    
    public final static int wantedConquestSizeReserve = 12;
    public final static int wantedAttackNeutralSizeReserve = 6;

    public final static int demandedAttackNeutralReserveSize = 5;    
    public final static int demandedConquestReserveSize = 10;

    public final static int moreWarshipsThanEnemyBlockadeFleet = 5;

    public final static int maxSettleKrant = 4000;
    public final static int maxIncreaseKrant = 4000;
    public final static int maxSettlePop = 2500;
    public final static int maxIncreasePop = 2500;
    public final static int minMajorPop = 11000;
    public final static int minIncreasePop = 500;
    public final static int minSettlePop = 500;
    
    public final static int moreMeleeAttackThanGarrison = 2;
    
}
