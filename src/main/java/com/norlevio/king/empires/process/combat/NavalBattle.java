/*
 * Models one naval engagement at a sector and level, tracking the empires involved as integer ids
 * split into an attacking and a defending side. The full constructor puts the initiating empire
 * alone on the attacking side and every other nation present at the location on the defending
 * side. addEmpire can then join another empire to a side based on friendship. runNavalBattle
 * resolves the ids to Empire objects and passes both lists to NavalCombat.combat; when that
 * returns false, the attacking fleets retreat along the stored direction.
 */
package com.norlevio.king.empires.process.combat;

import com.norlevio.king.empires.process.movement.MovementMethods;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.Sector;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class NavalBattle {

    private Sector sector;
    private int level;
    private int battleId;
    private Location location;
    /**
     * Empire ids in the order they joined; the two lists are also what equals ignores and what
     * toString prints.
     */
    private List<Integer> attackingSide;
    private List<Integer> defendingSide;
    private int retreatDirection;


    /**
     * Sets only sector and level, leaving the side lists, location and id unset. equals still
     * works on such an instance, but addEmpire, runNavalBattle and toString read the unset fields.
     */
    public NavalBattle(Sector sector, int level) {

        this.sector = sector;
        this.level = level;

    }

    public NavalBattle (Sector sector, int level, Location location, int attacker, int retreatDirection) {

        // Casting the random long to int keeps only its low 32 bits, so the id can be negative,
        // and nothing here checks it against other battles.
        this.battleId = (int) new Random().nextLong();
        this.sector = sector;
        this.level = level;
        this.location = location;

        attackingSide = new ArrayList<>();
        attackingSide.add(attacker);

        defendingSide = new ArrayList<>();
        // Friendship plays no part here; for example, present nations [3, 5, 7] with attacker 5
        // give defenders [3, 7].
        for (int target : location.getPresentNations()) {
            if (target != attacker) {
                defendingSide.add(target);
            }
        }

        this.retreatDirection = retreatDirection;

    }

    /**
     * Returns true when the empire is friends with anyone on either side, whether it was just
     * added or already listed, and false when it is friends with no one on either side. Both loops
     * scan the full lists without stopping early.
     */
    public boolean addEmpire(Empire empire) {

        // Friends of the defenders take precedence over friends of the attackers.
        boolean friends = false;
        for (int target : defendingSide) {
            if (EmpireMethods.isFriend(empire, target)) {
                friends = true;
            }
        }
        boolean friendly = false;
        for (int target : attackingSide) {
            if (EmpireMethods.isFriend(empire, target)) {
                friendly = true;
            }
        }

        if (friends) {
            // The contains check keeps each side free of duplicate ids, so repeated calls for the
            // same empire are harmless.
            if (!defendingSide.contains(empire.getId())) {
                defendingSide.add(empire.getId());
            }
            return true;
        }

        else if (friendly) {
            if (!attackingSide.contains(empire.getId())) {
                attackingSide.add(empire.getId());
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean equals(Object o) {

        // Only sector and level are compared, so two battles at the same place and level are equal
        // whatever their sides, location or id.
        NavalBattle battle = (NavalBattle) o;

        return sector.equals(battle.getSector()) &&
                level == battle.getLevel();

    }

    public List<Integer> getAttackingSide() {
        return attackingSide;
    }

    public int getBattleId() {
        return battleId;
    }

    public List<Integer> getDefendingSide() {
        return defendingSide;
    }

    public int getLevel() {
        return level;
    }

    public Location getLocation() {
        return location;
    }

    public int getRetreatDirection() {
        return retreatDirection;
    }

    public Sector getSector() {
        return sector;
    }

    /**
     * Returns the combat outcome unchanged; the retreat below is the only side effect added here.
     */
    public boolean runNavalBattle(World world, Data data) {

        List<Empire> empires = world.getEmpires();

        List<Empire> attackerList = new ArrayList<>();
        List<Empire> defenderList = new ArrayList<>();

        for (int attacker : attackingSide) {
            attackerList.add(EmpireMethods.getEmpire(empires, attacker));
        }

        for (int defender : defendingSide) {
            defenderList.add(EmpireMethods.getEmpire(empires, defender));
        }

        boolean battle = NavalCombat.combat(world, data, battleId, sector, level, location, attackerList,
                defenderList, retreatDirection);

        if (!battle) {
            // Only the attacking side retreats, using the direction fixed at construction.
            MovementMethods.retreatFleets(world, attackerList, sector, level, retreatDirection);
        }

        return battle;

    }

    @Override
    public String toString() {

        // Builds one HTML-tagged line per section, and each id is followed by ", ", so both lists
        // end with a trailing separator.
        String messageData = "<b>[NAVALBATTLE]</b>";

        messageData += String.format("Id=%d;Sector=%s;level=%d;terrain=%s;retreatDirection=%d", battleId, sector, level,
                location.getData().type, retreatDirection);
        messageData += "<br><b>[NAVALBATTLE]</b>attackers=";
        for (int attacker : attackingSide) {
            messageData += attacker + ", ";
        }
        messageData += "<br><b>[NAVALBATTLE]</b>defenders=";
        for (int defender : defendingSide) {
            messageData += defender + ", ";
        }

        return messageData;

    }

}
