/*
 * Runs the neutral empires' logic: for each empire of neutral type, code keyed on the empire id
 * spawns armies, founds settlements and gives each army a movement path or a pillage order.
 * Dragons (id 104, from turn 75) and ghouls (id 103) spawn at random on preset sector lists.
 * Lizards (101) and minotaurs (102) raise armies from populous settlements and turn armies back
 * into new settlements. All four share one targeting pattern: scan the army's sight square, take
 * the weakest foreign army presence or an outpost valued at 100, path toward it, and otherwise
 * wander. Pillage orders collect in a per-empire map that replaces the empire's orders at the end,
 * and each new dragon or ghoul army is reported to player empires that can see it.
 */
package com.norlevio.king.empires.ai.neutrals;

import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.ai.pathfinder.PathfinderArmy;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderKey;
import com.norlevio.king.empires.process.orders.OrderPillageTerrain;
import com.norlevio.king.empires.process.report.ReportGeneratedNeutral;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.settlement.Population;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementLog;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Has no fields; every method works only on the World and Data it is passed and writes its
 * decisions through LogWriter.
 */
public class NeutralAIMethods {

    /**
     * Scans the square of side 2*range+1 centred on the sector at the given level, not a
     * calculateRange distance, and returns true at the first settlement whose type number equals
     * type; off-map sectors (null locations) are skipped, and false comes back only after the
     * whole square is checked. For range 7 that is 15 by 15, or 225 lookups. The level must have a
     * map, because it is fetched without a null check.
     */
    public static boolean checkIfNestTypeInRange(World world, Sector sector, int level, int range, int type) {
        boolean flag = false;
        for (int x = (sector.getX()-range);x<=(sector.getX()+range);x++) {
            for (int y = (sector.getY()-range);y<=(sector.getY()+range);y++) {
                Location targetLocation = world.getMaps().get(level).get(new Sector(x,y));
                if (targetLocation != null && targetLocation.hasSettlement()) {
                    Settlement settlement = targetLocation.getSettlement();
                    if (settlement.getTypeInt() == type) {
                        flag = true;
                        return flag;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * The watcher's own sight decides, with the distance from MapMethods.calculateRange between
     * the new army and each of the empire's armies on the same level. Only empires of type
     * EMPIRE_TYPE_EMPIRE are considered, so neutral empires never receive these reports.
     */
    private static void checkIfGeneratedNeutralIsSighted(World world, Army army) {
        //report the new army to every player empire that has an army on the same level seeing it
        int sightRange;
        Sector armyLoc = army.getSector();
        for (Empire targetEmpire : world.getEmpires()) {
            if (targetEmpire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) { //only player empires
                for (Army empireArmy : targetEmpire.getArmies()) {
                    if (army.getLevel() == empireArmy.getLevel()) {
                        sightRange = MapMethods.calculateRange(armyLoc, empireArmy.getSector());
                        // The test is inclusive: a watcher with sight 2 sees a new army exactly 2
                        // sectors away.
                        if (sightRange <= empireArmy.getSight()) {
                            //add reports to player
                            EmpireMethods.addProcessReport(targetEmpire, new ReportGeneratedNeutral("ReportGeneratedNeutral",
                                    army.getSector(), army.getLevel(), army.getEmpireId(), army.getId()));
                            // Leaves only the loop over this empire's armies, so each empire gets
                            // at most one report per new army however many of its armies see it.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks every empire once and acts only on neutral ones. Ids 104, 103, 101 and 102 each have
     * their own block, and a neutral empire with any other id just has its orders replaced by an
     * empty map. Armies and settlements are added to the empires' live lists as the blocks run, so
     * something spawned early in a block is also handled later in the same call.
     */
    public static void processNeutrals(World world, Data data) {

        // Scratch variables are shared by all the empire blocks below; each one is assigned in a
        // block before that block reads it.
        double dragonsGeneratedMax;
        double dragonsGeneratedMin;
        double ghoulsGeneratedMax;
        double ghoulsGeneratedMin;
        // Used for sector picks and strength rolls; the yes/no chances below draw from
        // Math.random() instead.
        Random rand = new Random();
        int neutralLevel;
        List<Sector> possibleGenSectors;
        Army newArmy;
        Location genLoc;
        Sector possSect;
        Location possLoc;
        boolean genFlag;
        Sector randomGenSector;
        String moveSequence;
        int mapX;
        int mapY;
        int x;
        int y;
        Empire targetEmpire;
        List<Army> neutralTypeArmies;
        int encounterValue;

        for (Empire empire : world.getEmpires()) {
            // A fresh map is made for each empire. Every pillage order queued below lands here,
            // and at the end this map replaces the empire's orders, so each call starts a neutral
            // empire's order set from empty.
            Map<OrderKey, List<Order>> orders = new HashMap<>();

            // Empires of any other type are skipped entirely and keep their orders untouched.
            if (empire.getType() == WorldData.EMPIRE_TYPE_NEUTRALS) {

                // Dragons act only from turn 75. Because the dragon movement loop also sits inside
                // this block, before that turn no dragon army is spawned and none is given a new
                // path.
                if (empire.getId() == 104 && world.getTurn() >= 75) { //dragons

                    // Counts the existing dragon armies per layer. Level 0 is the lower layer, and
                    // every other level counts as upper.
                    int upperWilds = 0;
                    int lowerWilds = 0;
                    for (Army army : empire.getArmies()) {
                        if (army.getLevel() == 0) {
                            lowerWilds += 1;
                        } else {
                            upperWilds += 1;
                        }
                    }

                    //chance grows with the turns and drops for each dragon army already on the level
                    dragonsGeneratedMax = 0.05 + (((double) world.getTurn()-75)*0.02) - (WorldData.dragonsChanceDecreaseForEachDragon[world.getWorldRaces()]*(double) upperWilds);
                    // With d the per-dragon decrease that WorldData gives for this world's race
                    // count, turn 85 gives a base of 0.05 + 10*0.02 = 0.25, so with two
                    // lower-layer dragon armies the lower chance is 0.25 - 2d. getWorldRaces()
                    // must be a valid index into that array.
                    dragonsGeneratedMin = 0.05 + (((double) world.getTurn()-75)*0.02) - (WorldData.dragonsChanceDecreaseForEachDragon[world.getWorldRaces()]*(double) lowerWilds);
                    // This is a hard cap: once a layer holds as many dragon armies as
                    // getWorldRaces() returns, its chance is forced to 0, however late the turn.
                    if (upperWilds >= world.getWorldRaces()) {
                        dragonsGeneratedMax = 0;
                    }
                    if (lowerWilds >= world.getWorldRaces()) {
                        dragonsGeneratedMin = 0;
                    }

                    //upper layer
                    if (dragonsGeneratedMax > Math.random()) {
                        // This point is reached with a probability equal to the chance clamped to
                        // 0..1, since Math.random() lies in [0, 1): a chance of 0 or less never
                        // passes, and 1 or more always does.
                        possibleGenSectors = new ArrayList<>();
                        neutralLevel = 1;
                        // Candidates come only from the preset dragon sector list for level 1. A
                        // candidate is dropped if any location in the 7 by 7 square around it
                        // holds a settlement of any type; off-map squares in that window are
                        // ignored. The candidate's own location must exist, because it is read
                        // below without a null check.
                        for (Sector sect : world.getDragonsMaps().get(neutralLevel)) {
                            genFlag = true;
                            for (x = sect.getX()-3;x<=sect.getX()+3;x++) {
                                for (y = sect.getY() - 3; y <= sect.getY() + 3; y++) {
                                    possSect = new Sector(x, y);
                                    if (world.getMaps().get(neutralLevel).get(possSect) != null) {
                                        possLoc = world.getMaps().get(neutralLevel).get(possSect);
                                        if (possLoc.hasSettlement()) {
                                            genFlag = false; //no generating within range 3 of a settlement
                                        }
                                    }
                                }
                            }
                            // Also drops a candidate whose own location already has any nation
                            // present, this empire included.
                            if (world.getMaps().get(neutralLevel).get(sect).hasPresentNations()) {
                                genFlag = false;
                            }
                            if (genFlag) { //is not too close to settlement
                                possibleGenSectors.add(sect);
                            }
                        }
                        if (possibleGenSectors.size() > 0) { //generate dragons at a random free sector
                            // rand.nextInt(size) gives an index from 0 to size-1, so every
                            // candidate is equally likely; the size check above matters because
                            // nextInt(0) throws.
                            randomGenSector = possibleGenSectors.get(rand.nextInt(possibleGenSectors.size()));
                            genLoc = world.getMaps().get(neutralLevel).get(randomGenSector);
                            // Adding the army to the live army list at this point means the dragon
                            // movement loop further down also steers it in this same call.
                            newArmy = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), "Dragons", randomGenSector, neutralLevel, 0, "", world.getTurn(), true);
                            newArmy.setCompanies(new ArrayList<>());
                            empire.getArmies().add(newArmy);
                            // Company data is looked up by the race name plus ",Dragons", so the
                            // data must hold an entry for the neutral empire's race.
                            CompanyData cd = data.getCompanyData().get(WorldData.race[empire.getRace().race] + ",Dragons");
                            // Strength is cd.strength + nextInt(cd.strength) + 1, which falls
                            // between strength+1 and 2*strength; with a strength of 10 the roll is
                            // 11 to 20. cd.strength must be positive, because nextInt rejects a
                            // bound of 0 or less.
                            Company tempCompany = new Company(EmpireMethods.getNewCompanyId(empire), "Dragons", cd, (cd.strength + rand.nextInt(cd.strength) + 1), 0, 0, true);
                            newArmy.getCompanies().add(tempCompany);

                            //add to location
                            MapMethods.addEmpire(genLoc, empire.getId());
                            // Sighting is checked after the army is placed, so the report carries
                            // its final sector, level and id.
                            checkIfGeneratedNeutralIsSighted(world, newArmy); //report to players who can see it

                            // The logged dragon count is the army's total strength from
                            // ArmyMethods.getTotalStrength.
                            LogWriter.outputNeutralAI(empire, String.format("Dragons army with %d dragons generated at sector %s level %d.", ArmyMethods.getTotalStrength(newArmy), randomGenSector, neutralLevel));
                        }
                    }

                    //lower layer
                    if (dragonsGeneratedMin > Math.random()) {
                        // Uses the same selection as the upper layer, but with level 0, its own
                        // dragon sector list and the lower-layer chance. The two layers are rolled
                        // independently, so both can spawn an army in one call.
                        possibleGenSectors = new ArrayList<>();
                        neutralLevel = 0;
                        for (Sector sect : world.getDragonsMaps().get(neutralLevel)) {
                            genFlag = true;
                            for (x = sect.getX()-3;x<=sect.getX()+3;x++) {
                                for (y = sect.getY() - 3; y <= sect.getY() + 3; y++) {
                                    possSect = new Sector(x, y);
                                    if (world.getMaps().get(neutralLevel).get(possSect) != null) {
                                        possLoc = world.getMaps().get(neutralLevel).get(possSect);
                                        if (possLoc.hasSettlement()) {
                                            genFlag = false; //no generating within range 3 of a settlement
                                        }
                                    }
                                }
                            }
                            if (world.getMaps().get(neutralLevel).get(sect).hasPresentNations()) {
                                genFlag = false;
                            }
                            if (genFlag) { //is not too close to settlement
                                possibleGenSectors.add(sect);
                            }
                        }
                        if (possibleGenSectors.size() > 0) { //generate dragons at a random free sector
                            randomGenSector = possibleGenSectors.get(rand.nextInt(possibleGenSectors.size()));
                            genLoc = world.getMaps().get(neutralLevel).get(randomGenSector);
                            // Spawning mirrors the upper layer except for level 0; the strength
                            // roll is separate, so the two new armies usually differ.
                            newArmy = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), "Dragons", randomGenSector, neutralLevel, 0, "", world.getTurn(), true);
                            newArmy.setCompanies(new ArrayList<>());
                            empire.getArmies().add(newArmy);
                            CompanyData cd = data.getCompanyData().get(WorldData.race[empire.getRace().race] + ",Dragons");
                            Company tempCompany = new Company(EmpireMethods.getNewCompanyId(empire), "Dragons", cd, (cd.strength + rand.nextInt(cd.strength) + 1), 0, 0, true);
                            newArmy.getCompanies().add(tempCompany);

                            //add to location
                            MapMethods.addEmpire(genLoc, empire.getId());
                            checkIfGeneratedNeutralIsSighted(world, newArmy); //report to players who can see it

                            LogWriter.outputNeutralAI(empire, String.format("Dragons army with %d dragons generated at sector %s level %d.", ArmyMethods.getTotalStrength(newArmy), randomGenSector, neutralLevel));
                        }
                    }

                    //movement - generalized
                    neutralTypeArmies = empire.getArmies();;
                    for (Army movingArmy : neutralTypeArmies) {

                        if (movingArmy.getMovePoints() > 0) {

                            //find the weakest enemy presence or an outpost (counted as 100) in sight

                            boolean priorityPillage = false;
                            // currentMin holds the value of the chosen target. Its starting value
                            // of -1 is never compared, because every test first checks
                            // targetSector == null.
                            int currentMin = -1;
                            Sector targetSector = null;
                            // Scans a square of side 2*sight+1 centred on the army, x outer and y
                            // inner; with sight 2 that is 25 sectors. Ties keep the first sector
                            // found, because a replacement needs a strictly lower value.
                            for (x = movingArmy.getSector().getX()-movingArmy.getSight();x<=movingArmy.getSector().getX()+movingArmy.getSight();x++) {

                                for (y = movingArmy.getSector().getY()-movingArmy.getSight();y<=movingArmy.getSector().getY()+movingArmy.getSight();y++) {

                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) == null) {

                                        //nothing
                                    } else if (movingArmy.getMovePoints() >= 5 && movingArmy.getSector().equals(new Sector(x, y)) && world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).getFarmLevel() > 0) {

                                        // The flag is set only for the army's own sector, when the
                                        // army has at least 5 move points and the location's farm
                                        // level is above 0. Because this is an else-if, that
                                        // sector is not also checked as an outpost target in the
                                        // same pass.
                                        priorityPillage = true;

                                    } else if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasSettlement()) {

                                        Settlement targetSettlement = world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).getSettlement();
                                        if (SettlementMethods.isOutpost(targetSettlement)){
                                            // An outpost counts as a value of 100. It is taken if
                                            // nothing is chosen yet or the current pick is worth
                                            // more than 100, so a foreign army of 60 beats it,
                                            // while one of 150 found earlier is replaced by it.
                                            if (targetSector == null || 100 < currentMin) {
                                                targetSector = new Sector(x, y);
                                                currentMin = 100;
                                            }
                                        }
                                    }

                                    // This check is separate from the chain above, so a sector
                                    // holding both an outpost and foreign armies can be scored
                                    // twice and ends on the lower of 100 and the armies' total.
                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) != null
                                            && world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasPresentNations()) {

                                        // Sums calculateArmyStrength over every army of every
                                        // other empire present here. This empire's own armies add
                                        // nothing, so a sector holding only dragons scores 0 and
                                        // is never picked.
                                        encounterValue = 0;
                                        for (Integer encounteredNation : world.getMaps().get(movingArmy.getLevel()).get(
                                                new Sector(x, y)).getPresentNations()) {

                                            if (encounteredNation != empire.getId()) {
                                                targetEmpire = EmpireMethods.getEmpire(world.getEmpires(), encounteredNation);
                                                //check what's in that sector
                                                for (Army targetArmy : EmpireMethods.locationArmies(new Sector(x, y), movingArmy.getLevel(), targetEmpire)) {
                                                    encounterValue += AIMethods.calculateArmyStrength(targetArmy, data);

                                                }
                                            }
                                        }
                                        // A total of 0 is skipped; otherwise only a strictly
                                        // smaller total replaces the pick. For example, totals of
                                        // 80 then 40 end on the 40 sector, while 40 then 40 stay
                                        // on the first.
                                        if (encounterValue > 0 && (targetSector == null || encounterValue < currentMin)) {
                                            targetSector = new Sector(x, y);
                                            currentMin = encounterValue;
                                        }
                                    }
                                }
                            }

                            // When the flag is set, pillaging wins in 25% of cases over any target
                            // or wander. The other 75%, and any army without the flag, fall
                            // through to the target and wander branches below.
                            if (priorityPillage && 0.25 > Math.random()) {
                                movingArmy.setMoveSequence(""); //reset if attempting to pillage
                                OrderPillageTerrain pillageOrder = new OrderPillageTerrain(empire.getId(), movingArmy.getId());
                                OrderKey orderKey = new OrderKey(empire.getId(), "Army", movingArmy.getId());
                                // The key is the empire id, "Army" and the army id; an existing
                                // list is appended to, and a new one-element list is made
                                // otherwise.
                                if (orders.containsKey(orderKey)) {
                                    orders.get(orderKey).add(pillageOrder);
                                } else {
                                    List<Order> l = new ArrayList<>();
                                    l.add(pillageOrder);
                                    orders.put(orderKey, l);
                                }
                                LogWriter.outputNeutralAI(empire, String.format("Dragons army %d has received orders to pillage sector %s after the movement phase.", movingArmy.getId(), movingArmy.getSector()));
                            } else if (targetSector != null) {
                                // Paths from the army's sector to the target on the army's level,
                                // using the live map and this empire's memory map for that level.
                                // An empty result means no path and leaves the old sequence in
                                // place.
                                moveSequence = PathfinderArmy.findPathSequence(world, empire, movingArmy, true, true, movingArmy.getSector(), targetSector, world.getMaps().get(movingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(movingArmy.getLevel()));
                                if (!moveSequence.equals("")) {
                                    // Only the first three characters of the path are kept, and
                                    // shorter paths are kept whole, so a chasing army never holds
                                    // a longer target route.
                                    if (moveSequence.length() > 3) {
                                        moveSequence = moveSequence.substring(0,3);
                                    }
                                    movingArmy.setMoveSequence(moveSequence);
                                    LogWriter.outputNeutralAI(empire, String.format("Dragons army %d ordered to move towards enemy army at sector %s level %d (path: %s).", movingArmy.getId(), targetSector, movingArmy.getLevel(), moveSequence));
                                }
                            } else if (movingArmy.getMoveSequence().length() == 0){
                                //wander to a random nearby sector when nothing is in sight
                                randomGenSector = null;
                                // Draws offsets of -5 to +5 on each axis around the army, because
                                // nextInt(11) gives 0..10. It repeats until the sector exists on
                                // the army's level with a movement cost above 0, and the army's
                                // own sector can be drawn. Only armies with an empty sequence
                                // wander, so a route set earlier is followed rather than replaced.
                                while (randomGenSector == null) {
                                    mapX = movingArmy.getSector().getX()-5+rand.nextInt(11);
                                    mapY = movingArmy.getSector().getY()-5+rand.nextInt(11);
                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(mapX, mapY)) != null &&
                                            world.getMaps().get(movingArmy.getLevel()).get(new Sector(mapX, mapY)).getData().movementCost > 0) {
                                        randomGenSector = new Sector(mapX,mapY);
                                    }
                                }
                                // Unlike a target path, a wander path is stored whole and can be
                                // longer than three characters.
                                moveSequence = PathfinderArmy.findPathSequence(world, empire, movingArmy, true, true, movingArmy.getSector(), randomGenSector, world.getMaps().get(movingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(movingArmy.getLevel()));
                                if (!moveSequence.equals("")) {
                                    movingArmy.setMoveSequence(moveSequence);
                                    LogWriter.outputNeutralAI(empire, String.format("Dragons army %d ordered to move towards random sector %s level %d (path: %s).", movingArmy.getId(), randomGenSector, movingArmy.getLevel(), moveSequence));
                                }
                            }
                        }
                    }
                }

                // Ghouls have no starting turn. Only spawning is gated below, and the ghoul
                // movement loop runs on every call.
                if (empire.getId() == 103) { //ghouls

                    // The base 1 - turn*0.006 is 1.0 at turn 0, 0.4 at turn 100 and 0.004 at turn
                    // 166; from turn 167 it is negative and spawning is skipped.
                    if (1d - ((double) world.getTurn()*0.006) > 0) { //generation stops once the base chance runs out

                        int upperWilds = 0;
                        int lowerWilds = 0;
                        for (Army army : empire.getArmies()) {
                            if (army.getLevel() == 0) {
                                lowerWilds += 1;
                            } else {
                                upperWilds += 1;
                            }
                        }

                        //chance drops with the turns and for each ghoul army already on the level
                        ghoulsGeneratedMax = 1d - ((double) world.getTurn()*0.006) - (WorldData.ghoulsChanceDecreaseForEachGhoul[world.getWorldRaces()]*(double) upperWilds);
                        // Unlike dragons, there is no cap on the number of armies. The chance just
                        // falls by the WorldData decrease for each existing ghoul army on that
                        // layer, and a result at or below 0 never passes the random check. For
                        // example, turn 100 with three upper ghoul armies gives 0.4 - 3d for level
                        // 1.
                        ghoulsGeneratedMin = 1d - ((double) world.getTurn()*0.006) - (WorldData.ghoulsChanceDecreaseForEachGhoul[world.getWorldRaces()]*(double) lowerWilds);

                        //upper layer
                        if (ghoulsGeneratedMax > Math.random()) {
                            // Applies the same candidate filter as for dragons (no settlement in
                            // the 7 by 7 square, nothing present on the sector), but over the
                            // ghoul sector lists.
                            possibleGenSectors = new ArrayList<>();
                            neutralLevel = 1;
                            for (Sector sect : world.getGhoulsMaps().get(neutralLevel)) {
                                genFlag = true;
                                for (x = sect.getX() - 3; x <= sect.getX() + 3; x++) {
                                    for (y = sect.getY() - 3; y <= sect.getY() + 3; y++) {
                                        possSect = new Sector(x, y);
                                        if (world.getMaps().get(neutralLevel).get(possSect) != null) {
                                            possLoc = world.getMaps().get(neutralLevel).get(possSect);
                                            if (possLoc.hasSettlement()) {
                                                genFlag = false; //no generating within range 3 of a settlement
                                            }
                                        }
                                    }
                                }
                                if (world.getMaps().get(neutralLevel).get(sect).hasPresentNations()) {
                                    genFlag = false;
                                }
                                if (genFlag) { //is not too close to settlement
                                    possibleGenSectors.add(sect);
                                }
                            }
                            if (possibleGenSectors.size() > 0) { //generate ghouls at a random free sector
                                randomGenSector = possibleGenSectors.get(rand.nextInt(possibleGenSectors.size()));
                                genLoc = world.getMaps().get(neutralLevel).get(randomGenSector);
                                newArmy = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), "Ghouls", randomGenSector, neutralLevel, 0, "", world.getTurn(), true);
                                newArmy.setCompanies(new ArrayList<>());
                                empire.getArmies().add(newArmy);
                                // Ghoul company data uses the race name plus ",Ghouls", and
                                // strength is rolled from cd.strength+1 to 2*cd.strength as for
                                // dragons.
                                CompanyData cd = data.getCompanyData().get(WorldData.race[empire.getRace().race] + ",Ghouls");
                                Company tempCompany = new Company(EmpireMethods.getNewCompanyId(empire), "Ghouls", cd, (cd.strength + rand.nextInt(cd.strength) + 1), 0, 0, true);
                                newArmy.getCompanies().add(tempCompany);

                                //add to location
                                MapMethods.addEmpire(genLoc, empire.getId());
                                checkIfGeneratedNeutralIsSighted(world, newArmy); //report to players who can see it

                                LogWriter.outputNeutralAI(empire, String.format("Ghouls army with %d ghouls generated at sector %s level %d.", ArmyMethods.getTotalStrength(newArmy), randomGenSector, neutralLevel));
                            }
                        }

                        //lower layer
                        if (ghoulsGeneratedMin > Math.random()) {
                            // The lower layer is rolled independently, so both layers may spawn a
                            // ghoul army in one call.
                            possibleGenSectors = new ArrayList<>();
                            neutralLevel = 0;
                            for (Sector sect : world.getGhoulsMaps().get(neutralLevel)) {
                                genFlag = true;
                                for (x = sect.getX() - 3; x <= sect.getX() + 3; x++) {
                                    for (y = sect.getY() - 3; y <= sect.getY() + 3; y++) {
                                        possSect = new Sector(x, y);
                                        if (world.getMaps().get(neutralLevel).get(possSect) != null) {
                                            possLoc = world.getMaps().get(neutralLevel).get(possSect);
                                            if (possLoc.hasSettlement()) {
                                                genFlag = false; //no generating within range 3 of a settlement
                                            }
                                        }
                                    }
                                }
                                if (world.getMaps().get(neutralLevel).get(sect).hasPresentNations()) {
                                    genFlag = false;
                                }
                                if (genFlag) { //is not too close to settlement
                                    possibleGenSectors.add(sect);
                                }
                            }
                            if (possibleGenSectors.size() > 0) { //generate ghouls at a random free sector
                                randomGenSector = possibleGenSectors.get(rand.nextInt(possibleGenSectors.size()));
                                genLoc = world.getMaps().get(neutralLevel).get(randomGenSector);
                                newArmy = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), "Ghouls", randomGenSector, neutralLevel, 0, "", world.getTurn(), true);
                                newArmy.setCompanies(new ArrayList<>());
                                empire.getArmies().add(newArmy);
                                CompanyData cd = data.getCompanyData().get(WorldData.race[empire.getRace().race] + ",Ghouls");
                                Company tempCompany = new Company(EmpireMethods.getNewCompanyId(empire), "Ghouls", cd, (cd.strength + rand.nextInt(cd.strength) + 1), 0, 0, true);
                                newArmy.getCompanies().add(tempCompany);

                                //add to location
                                MapMethods.addEmpire(genLoc, empire.getId());
                                checkIfGeneratedNeutralIsSighted(world, newArmy); //report to players who can see it

                                LogWriter.outputNeutralAI(empire, String.format("Ghouls army with %d ghouls generated at sector %s level %d.", ArmyMethods.getTotalStrength(newArmy), randomGenSector, neutralLevel));
                            }
                        }

                    }

                    //movement - generalized
                    neutralTypeArmies = empire.getArmies();;
                    // This loop still runs after spawning has stopped, so existing ghoul armies
                    // keep acting. Targeting matches the dragon scan, except that there is no
                    // pillage check and no pillage order.
                    for (Army movingArmy : neutralTypeArmies) {

                        if (movingArmy.getMovePoints() > 0) {

                            //find the weakest enemy presence or an outpost (counted as 100) in sight

                            int currentMin = -1;
                            Sector targetSector = null;
                            for (x = movingArmy.getSector().getX()-movingArmy.getSight();x<=movingArmy.getSector().getX()+movingArmy.getSight();x++) {

                                for (y = movingArmy.getSector().getY()-movingArmy.getSight();y<=movingArmy.getSector().getY()+movingArmy.getSight();y++) {

                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) == null) {

                                        //nothing
                                    } else if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasSettlement()) {

                                        Settlement targetSettlement = world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).getSettlement();
                                        if (SettlementMethods.isOutpost(targetSettlement)){
                                            if (targetSector == null || 100 < currentMin) {
                                                targetSector = new Sector(x, y);
                                                currentMin = 100;
                                            }
                                        }
                                    }

                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) != null
                                            && world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasPresentNations()) {

                                        encounterValue = 0;
                                        for (Integer encounteredNation : world.getMaps().get(movingArmy.getLevel()).get(
                                                new Sector(x, y)).getPresentNations()) {

                                            if (encounteredNation != empire.getId()) {
                                                targetEmpire = EmpireMethods.getEmpire(world.getEmpires(), encounteredNation);
                                                //check what's in that sector
                                                for (Army targetArmy : EmpireMethods.locationArmies(new Sector(x, y), movingArmy.getLevel(), targetEmpire)) {
                                                    encounterValue += AIMethods.calculateArmyStrength(targetArmy, data);

                                                }
                                            }
                                        }
                                        if (encounterValue > 0 && (targetSector == null || encounterValue < currentMin)) {
                                            targetSector = new Sector(x, y);
                                            currentMin = encounterValue;
                                        }
                                    }
                                }
                            }

                            // A target path is cut to three characters as for dragons; wandering
                            // happens only when there is no target and the sequence is empty.
                            if (targetSector != null) {
                                moveSequence = PathfinderArmy.findPathSequence(world, empire, movingArmy, true, true, movingArmy.getSector(), targetSector, world.getMaps().get(movingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(movingArmy.getLevel()));
                                if (!moveSequence.equals("")) {
                                    if (moveSequence.length() > 3) {
                                        moveSequence = moveSequence.substring(0,3);
                                    }
                                    movingArmy.setMoveSequence(moveSequence);
                                    LogWriter.outputNeutralAI(empire, String.format("Ghouls army %d ordered to move towards enemy army at sector %s level %d (path: %s).", movingArmy.getId(), targetSector, movingArmy.getLevel(), moveSequence));
                                }
                            } else if (movingArmy.getMoveSequence().length() == 0){
                                //wander to a random nearby sector when nothing is in sight
                                randomGenSector = null;
                                while (randomGenSector == null) {
                                    mapX = movingArmy.getSector().getX()-5+rand.nextInt(11);
                                    mapY = movingArmy.getSector().getY()-5+rand.nextInt(11);
                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(mapX, mapY)) != null &&
                                            world.getMaps().get(movingArmy.getLevel()).get(new Sector(mapX, mapY)).getData().movementCost > 0) {
                                        randomGenSector = new Sector(mapX,mapY);
                                    }
                                }
                                moveSequence = PathfinderArmy.findPathSequence(world, empire, movingArmy, true, true, movingArmy.getSector(), randomGenSector, world.getMaps().get(movingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(movingArmy.getLevel()));
                                if (!moveSequence.equals("")) {
                                    movingArmy.setMoveSequence(moveSequence);
                                    LogWriter.outputNeutralAI(empire, String.format("Ghouls army %d ordered to move towards random sector %s level %d (path: %s).", movingArmy.getId(), randomGenSector, movingArmy.getLevel(), moveSequence));
                                }
                            }
                        }
                    }

                }

                // Each settlement is handled in turn: raise an army, possibly send the nearby
                // armies toward a new site, then steer them. After all settlements, every idle
                // lizard army tries to found a village.
                if (empire.getId() == 101) { //lizards

                    for (Settlement village : empire.getSettlements()) {
                        if (SettlementMethods.getTotalPopulation(village) >= 2500) { //full-sized villages raise a new army unless five or more are already nearby

                            // Counts every lizard army whose calculateRange to the village is 5 or
                            // less, on any level. An army is raised only when there are fewer than
                            // 5, so each village adds at most one army per call.
                            int lizardsAround = 0;
                            for (Army lizard : empire.getArmies()) {
                                if (MapMethods.calculateRange(lizard.getSector(), village.getSector()) <= 5) {
                                    lizardsAround += 1;
                                }
                            }
                            if (lizardsAround < 5) {
                                // The army's strength comes out of the village's first population,
                                // which must exist. Strength is cd.strength with no roll, so a
                                // population of 2600 less a strength of 50 leaves 2550.
                                Population pop = village.getPopulations().get(0);
                                newArmy = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), "Lizardmen", village.getSector(), village.getLevel(), 0, "", world.getTurn(), true);
                                newArmy.setCompanies(new ArrayList<>());
                                empire.getArmies().add(newArmy);
                                CompanyData cd = data.getCompanyData().get(WorldData.race[empire.getRace().race] + ",Lizardmen");
                                Company tempCompany = new Company(EmpireMethods.getNewCompanyId(empire), "Lizardmen", cd, cd.strength, 0, 0, true);
                                newArmy.getCompanies().add(tempCompany);
                                pop.setPopulation(pop.getPopulation() - ArmyMethods.getTotalStrength(newArmy));

                                LogWriter.outputNeutralAI(empire, String.format("Lizard village %d construct a new army with lizard men at sector %s level %d.", village.getId(), village.getSector(), village.getLevel()));
                            }
                        }

                        //with five or more armies around the village, send them off to found a new one
                        List<Army> migrationGroup = new ArrayList<>();
                        // The group is gathered after the spawn above, so a newly raised army
                        // counts toward it. An army within range 5 of two villages joins both
                        // groups and can be steered twice in one call.
                        for (Army lizard : empire.getArmies()) {
                            if (MapMethods.calculateRange(lizard.getSector(), village.getSector()) <= 5) {
                                migrationGroup.add(lizard);
                            }
                        }

                        // The group size is logged for every village, whether or not it migrates.
                        LogWriter.outputNeutralAI(empire, String.format("Lizard village %d control %d armies", village.getId(), migrationGroup.size()));

                        // The target below is chosen once per village and shared by the whole
                        // group.
                        if (migrationGroup.size() >= 5) {

                            //pick a random swamp sector on the level without a village within range 7

                            List<Sector> momeathSectors = new ArrayList<>();
                            neutralLevel = village.getLevel();
                            // Walks every location on the village's level. A candidate has no
                            // settlement, terrain data id 50 or 60, and no type 11 settlement in
                            // the 15 by 15 square that checkIfNestTypeInRange scans for range 7.
                            // The whole level is rescanned for each village that migrates.
                            for (Map.Entry<Sector, Location> entry: world.getMaps().get(neutralLevel).entrySet()) {
                                Sector sector = entry.getKey();
                                Location location = entry.getValue();
                                if (!location.hasSettlement() && (location.getData().id == 50 || location.getData().id == 60)) {
                                    if (!checkIfNestTypeInRange(world, sector, village.getLevel(), 7, 11)) { //not near another village
                                        momeathSectors.add(sector);
                                    }
                                }
                            }
                            // With no candidate, the group keeps its current sequences and goes
                            // straight on to the local targeting below.
                            if (momeathSectors.size() > 0) {
                                Sector nestSectorTarget = momeathSectors.get(rand.nextInt(momeathSectors.size()));

                                for (Army migratingArmy : migrationGroup) {
                                    if (migratingArmy.getMoveSequence().length() <= 3) { //only armies without a longer path already set
                                        // Migration paths are stored whole, not cut to three
                                        // characters, so a group army on a longer migration path
                                        // is skipped by the local targeting below, which needs a
                                        // sequence of 3 or fewer characters.
                                        moveSequence = PathfinderArmy.findPathSequence(world, empire, migratingArmy, true, false, migratingArmy.getSector(), nestSectorTarget, world.getMaps().get(migratingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(migratingArmy.getLevel()));
                                        if (!moveSequence.equals("")) {
                                            migratingArmy.setMoveSequence(moveSequence);
                                            LogWriter.outputNeutralAI(empire, String.format("Lizard army %d ordered to move towards another swamp and set up a new lizard village at sector %s (path: %s).", migratingArmy.getId(), nestSectorTarget, moveSequence));
                                        }
                                    }
                                }
                            }
                        }

                        //armies around the village only go after targets within range 5 of it
                        for (Army movingArmy : migrationGroup) {

                            // Needs move points and a sequence of at most three characters, so a
                            // short or absent route can be replaced by a local target, while
                            // longer routes such as migrations or wander paths are kept.
                            if (movingArmy.getMovePoints() > 0 && movingArmy.getMoveSequence().length() <= 3) {

                                //find the weakest enemy presence or an outpost (counted as 100) in sight

                                int currentMin = -1;
                                Sector targetSector = null;
                                for (x = movingArmy.getSector().getX()-movingArmy.getSight();x<=movingArmy.getSector().getX()+movingArmy.getSight();x++) {

                                    for (y = movingArmy.getSector().getY()-movingArmy.getSight();y<=movingArmy.getSector().getY()+movingArmy.getSight();y++) {

                                        // A sector in the army's sight square counts only if it
                                        // lies within calculateRange 5 of the village, so an army
                                        // near the edge of the group's range has fewer sectors to
                                        // choose from.
                                        if (MapMethods.calculateRange(new Sector(x, y), village.getSector()) <= 5) {

                                            if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) == null) {

                                                //nothing
                                            } else if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasSettlement()) {

                                                Settlement targetSettlement = world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).getSettlement();
                                                if (SettlementMethods.isOutpost(targetSettlement)){
                                                    if (targetSector == null || 100 < currentMin) {
                                                        targetSector = new Sector(x, y);
                                                        currentMin = 100;
                                                    }
                                                }
                                            }

                                            if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) != null
                                                    && world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasPresentNations()) {

                                                // Scoring is as for dragons: the summed strength of
                                                // foreign armies, outposts at 100, and a strictly
                                                // lower value wins.
                                                encounterValue = 0;
                                                for (Integer encounteredNation : world.getMaps().get(movingArmy.getLevel()).get(
                                                        new Sector(x, y)).getPresentNations()) {

                                                    if (encounteredNation != empire.getId()) {
                                                        targetEmpire = EmpireMethods.getEmpire(world.getEmpires(), encounteredNation);
                                                        //check what's in that sector
                                                        for (Army targetArmy : EmpireMethods.locationArmies(new Sector(x, y), movingArmy.getLevel(), targetEmpire)) {
                                                            encounterValue += AIMethods.calculateArmyStrength(targetArmy, data);

                                                        }
                                                    }
                                                }
                                                if (encounterValue > 0 && (targetSector == null || encounterValue < currentMin)) {
                                                    targetSector = new Sector(x, y);
                                                    currentMin = encounterValue;
                                                }
                                            }
                                        }
                                    }
                                }

                                // A local target path is cut to three characters, which keeps the
                                // army's sequence within the three-character limit tested above.
                                if (targetSector != null) {
                                    moveSequence = PathfinderArmy.findPathSequence(world, empire, movingArmy, true, true, movingArmy.getSector(), targetSector, world.getMaps().get(movingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(movingArmy.getLevel()));
                                    if (!moveSequence.equals("")) {
                                        if (moveSequence.length() > 3) {
                                            moveSequence = moveSequence.substring(0,3);
                                        }
                                        movingArmy.setMoveSequence(moveSequence);

                                        LogWriter.outputNeutralAI(empire, String.format("Lizard army %d ordered to move towards enemy army at sector %s (path: %s).", movingArmy.getId(), targetSector, moveSequence));
                                    }
                                } else if (movingArmy.getMoveSequence().length() == 0){
                                    //wander to a random sector around the village when nothing is in sight
                                    randomGenSector = null;
                                    // Offsets of -5..+5 around the village's sector, not the
                                    // army's, are redrawn until the sector exists and has a
                                    // movement cost above 0. The resulting path is stored whole.
                                    while (randomGenSector == null) {
                                        mapX = village.getSector().getX()-5+rand.nextInt(11);
                                        mapY = village.getSector().getY()-5+rand.nextInt(11);
                                        if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(mapX, mapY)) != null &&
                                                world.getMaps().get(movingArmy.getLevel()).get(new Sector(mapX, mapY)).getData().movementCost > 0) {
                                            randomGenSector = new Sector(mapX,mapY);
                                        }
                                    }
                                    moveSequence = PathfinderArmy.findPathSequence(world, empire, movingArmy, true, true, movingArmy.getSector(), randomGenSector, world.getMaps().get(movingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(movingArmy.getLevel()));
                                    if (!moveSequence.equals("")) {
                                        movingArmy.setMoveSequence(moveSequence);
                                        LogWriter.outputNeutralAI(empire, String.format("Lizard army %d ordered to move towards random sector %s (path: %s).", movingArmy.getId(), randomGenSector, moveSequence));
                                    }
                                }
                            }
                        }
                    }

                    //try to create new villages when not near other villages
                    for (Army movingArmy : empire.getArmies()) {
                        // Only armies with an empty sequence are considered, so migrating and
                        // wandering lizards keep walking. The loop runs on the live list after all
                        // the village work above.
                        if (movingArmy.getMoveSequence().length() == 0) {
                            // vilFlag stays true only if every settlement of this empire, of any
                            // type, is more than calculateRange 5 away. Armies raised at a village
                            // in this call start on its sector, so they never found a village
                            // here.
                            boolean vilFlag = true;
                            for (Settlement vil : empire.getSettlements()) {
                                if (MapMethods.calculateRange(movingArmy.getSector(), vil.getSector()) <= 5) {
                                    vilFlag = false;
                                }
                            }
                            if (vilFlag) {
                                // The army's own location must exist, because it is read without a
                                // null check.
                                genLoc = world.getMaps().get(movingArmy.getLevel()).get(movingArmy.getSector());
                                // Founding needs no settlement on the sector, terrain data id 50
                                // or 60, and no type 11 settlement in the 15 by 15 square of range
                                // 7. An army just outside range 5 of its own village can pass the
                                // first check and still fail this last one.
                                if (!genLoc.hasSettlement() && (genLoc.getData().id == 50 || genLoc.getData().id == 60) && !checkIfNestTypeInRange(world, movingArmy.getSector(), movingArmy.getLevel(), 7, 11)) {
                                    Settlement tempSettlement = new Settlement(101, EmpireMethods.getNewSettlementId(empire), world.getNewSettlementId(), SettlementData.typeNames[11], 11, movingArmy.getSector(), movingArmy.getLevel(), world.getTurn(), 0, 0, new ArrayList<Population>(), null, true);
                                    // The army's total strength becomes the new village's
                                    // population, and its companies are then cleared; the army
                                    // object itself stays in the empire's list with no companies.
                                    SettlementMethods.addPopulation(empire, 1, tempSettlement, ArmyMethods.getTotalStrength(movingArmy));
                                    SettlementLog log = new SettlementLog();
                                    tempSettlement.setLog(log);
                                    // The settlement joins the empire's list before the next army
                                    // in this loop runs its range-5 check, so two idle armies on
                                    // neighbouring sectors cannot both found a village.
                                    empire.getSettlements().add(tempSettlement);
                                    genLoc.setSettlement(tempSettlement);
                                    movingArmy.getCompanies().clear();

                                    LogWriter.outputNeutralAI(empire, String.format("Lizard army %d constructed a new Lizard village at sector %s level %d.", movingArmy.getId(), movingArmy.getSector(), movingArmy.getLevel()));
                                } else {
                                    //just do some movement + attack

                                    //find the weakest enemy presence or an outpost (counted as 100) in sight

                                    int currentMin = -1;
                                    // An army that cannot found a village falls back to the sight
                                    // scan, with no village range limit. If nothing is found it
                                    // stays put, because this branch has no wander step.
                                    Sector targetSector = null;
                                    for (x = movingArmy.getSector().getX()-movingArmy.getSight();x<=movingArmy.getSector().getX()+movingArmy.getSight();x++) {

                                        for (y = movingArmy.getSector().getY()-movingArmy.getSight();y<=movingArmy.getSector().getY()+movingArmy.getSight();y++) {

                                            if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) == null) {

                                                //nothing
                                            } else if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasSettlement()) {

                                                Settlement targetSettlement = world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).getSettlement();
                                                if (SettlementMethods.isOutpost(targetSettlement)){
                                                    if (targetSector == null || 100 < currentMin) {
                                                        targetSector = new Sector(x, y);
                                                        currentMin = 100;
                                                    }
                                                }
                                            }

                                            if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) != null
                                                    && world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasPresentNations()) {

                                                encounterValue = 0;
                                                for (Integer encounteredNation : world.getMaps().get(movingArmy.getLevel()).get(
                                                        new Sector(x, y)).getPresentNations()) {

                                                    if (encounteredNation != empire.getId()) {
                                                        targetEmpire = EmpireMethods.getEmpire(world.getEmpires(), encounteredNation);
                                                        //check what's in that sector
                                                        for (Army targetArmy : EmpireMethods.locationArmies(new Sector(x, y), movingArmy.getLevel(), targetEmpire)) {
                                                            encounterValue += AIMethods.calculateArmyStrength(targetArmy, data);

                                                        }
                                                    }
                                                }
                                                if (encounterValue > 0 && (targetSector == null || encounterValue < currentMin)) {
                                                    targetSector = new Sector(x, y);
                                                    currentMin = encounterValue;
                                                }
                                            }
                                        }
                                    }

                                    // The target path is cut to three characters; with no target
                                    // or no path, the sequence stays empty.
                                    if (targetSector != null) {
                                        moveSequence = PathfinderArmy.findPathSequence(world, empire, movingArmy, true, true, movingArmy.getSector(), targetSector, world.getMaps().get(movingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(movingArmy.getLevel()));
                                        if (!moveSequence.equals("")) {
                                            if (moveSequence.length() > 3) {
                                                moveSequence = moveSequence.substring(0,3);
                                            }
                                            movingArmy.setMoveSequence(moveSequence);

                                            LogWriter.outputNeutralAI(empire, String.format("Lizard army %d ordered to move towards enemy army at sector %s (path: %s).", movingArmy.getId(), targetSector, moveSequence));
                                        }
                                    }
                                }
                            }
                        }
                    }

                } else if (empire.getId() == 102) { //minotaurs

                    // Every settlement with a population of 1500 or more raises one army per call,
                    // with no limit on armies nearby. The strength comes out of its first
                    // population, so 1600 less a strength of 50 leaves 1550, still above the
                    // threshold.
                    for (Settlement village : empire.getSettlements()) {
                        if (SettlementMethods.getTotalPopulation(village) >= 1500) { //clans with enough population raise a new minotaur army
                            Population pop = village.getPopulations().get(0);
                            newArmy = new Army(empire.getId(), EmpireMethods.getNewArmyId(empire), "Minotaurs", village.getSector(), village.getLevel(), 0, "", world.getTurn(), true);
                            newArmy.setCompanies(new ArrayList<>());
                            empire.getArmies().add(newArmy);
                            CompanyData cd = data.getCompanyData().get(WorldData.race[empire.getRace().race] + ",Minotaurs");
                            Company tempCompany = new Company(EmpireMethods.getNewCompanyId(empire), "Minotaurs", cd, cd.strength, 0, 0, true);
                            newArmy.getCompanies().add(tempCompany);
                            pop.setPopulation(pop.getPopulation() - ArmyMethods.getTotalStrength(newArmy));

                            LogWriter.outputNeutralAI(empire, String.format("Minotaur clan %d construct a new army with minotaurs at sector %s level %d.", village.getId(), village.getSector(), village.getLevel()));
                        }
                    }

                    // Each minotaur army either founds a clan or, if it has move points left,
                    // moves; armies raised just above are in this list too.
                    for (Army movingArmy : empire.getArmies()) {
                        //on suitable terrain with no clan within range 3, an army settles a new clan with a 10% chance
                        genLoc = world.getMaps().get(movingArmy.getLevel()).get(movingArmy.getSector());
                        // Tests run left to right, so the 10% roll is drawn only when the location
                        // has no settlement, terrain data id 220 or 230, and no type 12 settlement
                        // in the 7 by 7 square. The army's location must exist, because it is read
                        // without a null check.
                        if (!genLoc.hasSettlement() && (genLoc.getData().id == 220 || genLoc.getData().id == 230) && !checkIfNestTypeInRange(world, movingArmy.getSector(), movingArmy.getLevel(), 3, 12)
                                && Math.random() <= 0.1) {

                            // Founding mirrors the lizard village, with settlement type 12 for
                            // empire 102. The army's strength becomes the population and its
                            // companies are cleared, without any check on its move points or
                            // current sequence.
                            Settlement tempSettlement = new Settlement(102, EmpireMethods.getNewSettlementId(empire), world.getNewSettlementId(), SettlementData.typeNames[12], 12, movingArmy.getSector(), movingArmy.getLevel(), world.getTurn(), 0, 0, new ArrayList<Population>(), null, true);
                            SettlementMethods.addPopulation(empire, 1, tempSettlement, ArmyMethods.getTotalStrength(movingArmy));
                            SettlementLog log = new SettlementLog();
                            tempSettlement.setLog(log);
                            empire.getSettlements().add(tempSettlement);
                            genLoc.setSettlement(tempSettlement);
                            movingArmy.getCompanies().clear();

                            LogWriter.outputNeutralAI(empire, String.format("Minotaur army %d construct a new Minotaur clan sector %s level %d.", movingArmy.getId(), movingArmy.getSector(), movingArmy.getLevel()));

                        } else if (movingArmy.getMovePoints() > 0) {

                            //find the weakest enemy presence or an outpost (counted as 100) in sight

                            boolean priorityPillage = false;
                            int currentMin = -1;
                            Sector targetSector = null;
                            for (x = movingArmy.getSector().getX()-movingArmy.getSight();x<=movingArmy.getSector().getX()+movingArmy.getSight();x++) {

                                for (y = movingArmy.getSector().getY()-movingArmy.getSight();y<=movingArmy.getSector().getY()+movingArmy.getSight();y++) {

                                    // Here the pillage test is a separate if rather than part of
                                    // the else-if chain, so the army's own sector is still checked
                                    // as an outpost target. The null test at its start rules out
                                    // off-map sectors.
                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) != null && movingArmy.getMovePoints() >= 5 && movingArmy.getSector().equals(new Sector(x, y)) && world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).getFarmLevel() > 0) {

                                        priorityPillage = true;
                                    }

                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) == null) {

                                        //nothing
                                    } else if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasSettlement()) {

                                        Settlement targetSettlement = world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).getSettlement();
                                        if (SettlementMethods.isOutpost(targetSettlement)){
                                            if (targetSector == null || 100 < currentMin) {
                                                targetSector = new Sector(x, y);
                                                currentMin = 100;
                                            }
                                        }
                                    }

                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)) != null
                                            && world.getMaps().get(movingArmy.getLevel()).get(new Sector(x, y)).hasPresentNations()) {

                                        encounterValue = 0;
                                        for (Integer encounteredNation : world.getMaps().get(movingArmy.getLevel()).get(
                                                new Sector(x, y)).getPresentNations()) {

                                            if (encounteredNation != empire.getId()) {
                                                targetEmpire = EmpireMethods.getEmpire(world.getEmpires(), encounteredNation);
                                                //check what's in that sector
                                                for (Army targetArmy : EmpireMethods.locationArmies(new Sector(x, y), movingArmy.getLevel(), targetEmpire)) {
                                                    encounterValue += AIMethods.calculateArmyStrength(targetArmy, data);

                                                }
                                            }
                                        }
                                        if (encounterValue > 0 && (targetSector == null || encounterValue < currentMin)) {
                                            targetSector = new Sector(x, y);
                                            currentMin = encounterValue;
                                        }
                                    }
                                }
                            }

                            // Minotaurs pillage half the time when the flag is set, against 25%
                            // for dragons; otherwise the target and wander branches apply as for
                            // dragons.
                            if (priorityPillage && 0.5 > Math.random()) {
                                movingArmy.setMoveSequence(""); //reset if attempting to pillage
                                OrderPillageTerrain pillageOrder = new OrderPillageTerrain(empire.getId(), movingArmy.getId());
                                OrderKey orderKey = new OrderKey(empire.getId(), "Army", movingArmy.getId());
                                if (orders.containsKey(orderKey)) {
                                    orders.get(orderKey).add(pillageOrder);
                                } else {
                                    List<Order> l = new ArrayList<>();
                                    l.add(pillageOrder);
                                    orders.put(orderKey, l);
                                }
                                LogWriter.outputNeutralAI(empire, String.format("Minotaur army %d has received orders to pillage sector %s after the movement phase.", movingArmy.getId(), movingArmy.getSector()));
                            } else if (targetSector != null) {
                                moveSequence = PathfinderArmy.findPathSequence(world, empire, movingArmy, true, true, movingArmy.getSector(), targetSector, world.getMaps().get(movingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(movingArmy.getLevel()));
                                if (!moveSequence.equals("")) {
                                    if (moveSequence.length() > 3) {
                                        moveSequence = moveSequence.substring(0,3);
                                    }
                                    movingArmy.setMoveSequence(moveSequence);

                                    LogWriter.outputNeutralAI(empire, String.format("Minotaur army %d ordered to move towards enemy army at sector %s (path: %s).", movingArmy.getId(), targetSector, moveSequence));
                                }
                            } else if (movingArmy.getMoveSequence().length() == 0){
                                //wander to a random nearby sector when nothing is in sight
                                randomGenSector = null;
                                // Wander offsets are drawn around the army itself, as for dragons
                                // and ghouls, not around a clan.
                                while (randomGenSector == null) {
                                    mapX = movingArmy.getSector().getX()-5+rand.nextInt(11);
                                    mapY = movingArmy.getSector().getY()-5+rand.nextInt(11);
                                    if (world.getMaps().get(movingArmy.getLevel()).get(new Sector(mapX, mapY)) != null &&
                                            world.getMaps().get(movingArmy.getLevel()).get(new Sector(mapX, mapY)).getData().movementCost > 0) {
                                        randomGenSector = new Sector(mapX,mapY);
                                    }
                                }
                                moveSequence = PathfinderArmy.findPathSequence(world, empire, movingArmy, true, true, movingArmy.getSector(), randomGenSector, world.getMaps().get(movingArmy.getLevel()), empire.getMemory().getMemoryMaps().get(movingArmy.getLevel()));
                                if (!moveSequence.equals("")) {
                                    movingArmy.setMoveSequence(moveSequence);
                                    LogWriter.outputNeutralAI(empire, String.format("Minotaur army %d ordered to move towards random sector %s (path: %s).", movingArmy.getId(), randomGenSector, moveSequence));
                                }
                            }
                        }
                    }

                }

                // Runs for every neutral empire, even one that matches none of the id blocks, so
                // its earlier orders are replaced by this map, which stays empty unless a pillage
                // order was queued.
                empire.setOrders(orders); //set new orders;

                // size() counts the map's keys, one per army holding a pillage order. This equals
                // the number of orders, because each army gets at most one per call.
                LogWriter.outputNeutralAI(empire, String.format("Empire: %s (%d): %d non-movement orders generated this turn.", empire.getName(), empire.getId(), empire.getOrders().size()));

            }
        }
    }

}
