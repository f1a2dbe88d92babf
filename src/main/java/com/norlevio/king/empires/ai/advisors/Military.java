/*
 * Serializable record of the company-data ids the AI chose for each unit role. Each id starts at
 * -1, which affordNewCompany treats as no choice, falling back to the race's Militia.
 * affordNewCompany maps its type codes 1 to 8 onto eight of these getters, and the remaining ids
 * are only stored and returned here.
 */
package com.norlevio.king.empires.ai.advisors;

import java.io.Serializable;

public class Military implements Serializable {

    /**
     * Fixed so saved instances stay readable; changing it makes existing serialized data fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1437407571804406482L;

    private int settlerId = -1;
    private int engineerId = -1;
    private int scoutId = -1;
    private int scoutFlyingId = -1;
    private int meleeId = -1;
    private int melee_AttackId = -1;
    private int melee_DefendId = -1;
    /**
     * Read and written through getMelee_SkirmishId and setMelee_SkirmishId, despite the different
     * field name.
     */
    private int melee_Skirmisher = -1;
    private int melee_GarrisonId = -1;
    private int archersId = -1;
    private int cavalryId = -1;
    private int flyingId = -1;
    private int unlivingId = -1;

    public int getSettlerId() {
        return settlerId;
    }

    public int getEngineerId() {
        return engineerId;
    }

    public int getScoutId() {
        return scoutId;
    }

    public int getScoutFlyingId() {
        return scoutFlyingId;
    }

    public int getMeleeId() {
        return meleeId;
    }

    public int getMelee_AttackId() {
        return melee_AttackId;
    }

    public int getMelee_DefendId() {
        return melee_DefendId;
    }

    public int getMelee_SkirmishId() {
        return melee_Skirmisher;
    }

    public int getMelee_GarrisonId() {
        return melee_GarrisonId;
    }

    public int getArchersId() {
        return archersId;
    }

    public int getCavalryId() {
        return cavalryId;
    }

    public int getFlyingId() {
        return flyingId;
    }

    public int getUnlivingId() {
        return unlivingId;
    }

    public void setSettlerId(int id) {
        this.settlerId = id;
    }

    public void setEngineerId(int id) {
        this.engineerId = id;
    }

    public void setScoutId(int id) {
        this.scoutId = id;
    }

    public void setScoutFlyingId(int id) {
        this.scoutFlyingId = id;
    }

    public void setMeleeId(int id) {
        this.meleeId = id;
    }

    public void setMelee_AttackId(int id) {
        this.melee_AttackId = id;
    }

    public void setMelee_GarrisonId(int id) {
        this.melee_GarrisonId = id;
    }

    public void setMelee_DefendId(int id) {
        this.melee_DefendId = id;
    }

    public void setMelee_SkirmishId(int id) {
        this.melee_Skirmisher = id;
    }

    public void setArchersId(int id) {
        this.archersId = id;
    }

    public void setCavalryId(int id) {
        this.cavalryId = id;
    }

    public void setFlyingId(int id) {
        this.flyingId = id;
    }

    public void setUnlivingId(int id) {
        this.unlivingId = id;
    }
}
