/*
 * Immutable record of one built item: name, type, sector, id, gold, strength and company race, all
 * fixed by the constructor. The terrain-completed flag is the only field that can change after
 * construction.
 */
package com.norlevio.king.empires.process.construction;

import com.norlevio.king.empires.world.map.Sector;

public class BuildOrdersReport {
    private String builtObject;
    private String type;
    private Sector sector;
    private int id;
    private int gold;
    private int strength;
    private int companyRace;
    /**
     * Package-private and not set by the constructor, so it reads false until setTerrainCompleted
     * is called.
     */
    boolean terrainCompleted;

    public BuildOrdersReport(String builtObject, String type, Sector sector, int id, int gold, int strength, int companyRace) {
        this.builtObject = builtObject;
        this.type = type;
        this.sector = sector;
        this.id = id;
        this.gold = gold;
        this.strength = strength;
        this.companyRace = companyRace;
    }

    public String getBuiltObject() {
        return builtObject;
    }

    public int getCompanyRace() {
        return companyRace;
    }

    public int getGold() {
        return gold;
    }

    public int getId() {
        return id;
    }

    public Sector getSector() {
        return sector;
    }

    public int getStrength() {
        return strength;
    }

    public boolean getTerrainCompleted() {
        return terrainCompleted;
    }

    public String getType() {
        return type;
    }

    public void setTerrainCompleted(boolean terrainCompleted) {
        this.terrainCompleted = terrainCompleted;
    }
}
