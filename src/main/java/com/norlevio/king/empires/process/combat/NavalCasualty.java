/*
 * Mutable tally for one attack's result: totalHits, heroHits, a shield flag and shieldSaves.
 * Everything starts at zero with the shield off. The combat helpers fill these in, either by
 * incrementing one hit at a time or by overwriting with the setters.
 */
package com.norlevio.king.empires.process.combat;

public class NavalCasualty {

    int totalHits;
    int heroHits;
    boolean shield;
    int shieldSaves;

    public NavalCasualty () {

        totalHits = 0;
        heroHits = 0;
        shieldSaves = 0;
        shield = false;

    }

    public void addTotalHits() {
        totalHits += 1;
    }

    public void addHeroHits() {
        heroHits += 1;
    }

    public int getHeroHits() {
        return heroHits;
    }

    public boolean getShield() {
        return shield;
    }

    public int getShieldSaves() {
        return shieldSaves;
    }

    public int getTotalHits() {
        return totalHits;
    }

    public void setTotalHits(int totalHits) {
        this.totalHits = totalHits;
    }

    public void setShield(boolean shield) {
        this.shield = shield;
    }

    public void setShieldSaves(int shieldSaves) {
        this.shieldSaves = shieldSaves;
    }
}
