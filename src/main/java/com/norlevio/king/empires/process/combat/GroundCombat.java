/*
 * Resolves one ground battle between an attacking and a defending group of empires on a single
 * sector of one map, and returns true only when the attackers win. The method first puts every
 * company with strength above zero from each non-embarked army into a FightingCompany wrapper. It
 * then derives per-empire multipliers from terrain, season, preferred area, religion, walls, siege
 * engines and weapon technology. Combat rounds follow: a fireball phase, then sub rounds in which
 * the whole attacking line acts before the whole defending line. Casualties, morale, experience
 * and leader changes go straight into the wrapped company objects, while text builds up in maps
 * keyed by empire id. After the fighting, the method builds pre-battle, round, summary and
 * post-battle reports, posts them to the participants and to onlookers, updates memory statistics
 * and removes empires with no military left from the location.
 */
package com.norlevio.king.empires.process.combat;

import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.process.report.FullCombatReport;
import com.norlevio.king.empires.process.report.ReportCombat;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.MilitaryData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * The class has no fields and one static entry point, so all battle state lives in local variables
 * of combat. Only the World, Data, Location and empire objects passed in are changed.
 */
public class GroundCombat {

	/**
	 * Executes ground combat between the armies on a sector.
	 * 
	 * @param world: the game world.
	 * @param data: the game data.
	 * @param battleId: Identifier of the battle, used for the combat log.
	 * @param sector: The sector where the combat takes place.
	 * @param mapId: The id of the map where the battle takes place.
	 * @param locationData: The location where the battle takes place.
	 * @param attackers: All empires on the attacking side.
	 * @param defenders: All empires on the defending side.
	 * @param bombardment: When 0 and the map is not map 2, the battle is fought at a cave opening.
	 * @param amphibious: If the attack is an amphibious assault.
	 * 
	 * @return a boolean that tells if the attacking side won the battle.
	 */
	public static boolean combat(World world, Data data, int battleId, Sector sector, int mapId, Location locationData, List<Empire> attackers, List<Empire> defenders, int bombardment, boolean amphibious) {

		// Gets needed list and data
		List<Empire> rivalEmpires = world.getEmpires();

		// The sector-to-location map of the battle's map is read only at the very end, to find
		// which empires can see the battle.
		Map<Sector, Location> locations = world.getMaps().get(mapId);

		// These are the empires that really take part: those from the given lists that have an
		// army presence on this sector. The contains checks keep an empire listed twice in the
		// input from getting two report entries.
		List<Empire> attSides = new ArrayList<>();
		List<Empire> defSides = new ArrayList<>();

		// These are the two battle lines. They hold one wrapper per living company and are what
		// targeting, morale checks, strength totals and the performance reports all read.
		List<FightingCompany> attFights = new ArrayList<>();
		List<FightingCompany> defFights = new ArrayList<>();

		// This generator is used only to seed each FightingCompany. The cast to int keeps the low
		// 32 bits of the random long.
		Random rand = new Random();

		// Each participating empire gets a short and a full report, both keyed by empire id. They
		// are created before the fighting and filled in after it.
		Map<Integer, ReportCombat> reportMap = new HashMap<>();
		Map<Integer, FullCombatReport> fullReportMap = new HashMap<>();

		List<Integer> attSideIds = new ArrayList<>();
		List<Integer> defSideIds = new ArrayList<>();

		// These are text buffers keyed by empire id. combatReport maps each round number to the
		// text gathered for that round, so an empire's full report can list the rounds one by one.
		Map<Integer, String> preCombatReport = new HashMap<>();
		Map<Integer, Map<Integer, String>> combatReport = new HashMap<>();
		Map<Integer, String> postCombatReport = new HashMap<>();
		Map<Integer, String> summaryCombatReport = new HashMap<>();

		// These are per-empire multipliers. Every hit-chance and casualty call looks them up by
		// the acting or target company's empire id, so each empire in both sides must have an
		// entry before the first round. Otherwise the unboxing of a missing Double throws.
		Map<Integer, Double> religionOffBonus = new HashMap<>();
		Map<Integer, Double> religionRangedBonus = new HashMap<>();
		Map<Integer, Double> areaBonus = new HashMap<>();
		Map<Integer, Double> religionArmourBonus = new HashMap<>();

		// Checks that both attackers and defenders have at least one army.
		for (Empire empire : attackers) {
			// A participant needs an army presence here. An empire with no army never gets report
			// entries and never counts towards the check below.
			if (EmpireMethods.hasArmyPresence(empire, sector, mapId) && !attSides.contains(empire)) {
				attSides.add(empire);
			}
		}

		for (Empire empire : defenders) {
			if (EmpireMethods.hasArmyPresence(empire, sector, mapId) && !defSides.contains(empire)) {
				defSides.add(empire);
			}
		}

		// When either side is empty, the method returns before any logging, movement cost or
		// report, so the caller gets the same false it gets for a defender win.
		if (attSides.size() == 0 || defSides.size() == 0) {
			// No combat between these armies on this sector.
			return false;
		}

		// Fix the names for empires participating in the combat.
		String attNames = "";
		// This holds the largest attacks value of any fighting company on either side and sets how
		// many sub rounds each combat round has. For example, companies with attacks 1, 2 and 3
		// give three sub rounds, and the company with attacks 2 acts only in sub rounds 1 and 2.
		int totalRounds = 0;
		for (Empire empire : attSides) {
			// Each attacking empire gets fresh reports tagged with the battle id and an empty
			// per-round text map. Its summary starts as an empty string so later reads never
			// return null.
			reportMap.put(empire.getId(), new ReportCombat("ReportCombat", battleId, sector, mapId));
			fullReportMap.put(empire.getId(), new FullCombatReport(battleId, sector, mapId));
			combatReport.put(empire.getId(), new HashMap<Integer, String>());
			summaryCombatReport.put(empire.getId(), "");
			// The names are joined with a comma and a space, so empires A and B give "A, B". This
			// string is reused in every log line and report.
			if (!attNames.equals("")) {
				attNames = attNames + ", " + empire.getName();
			} else {
				attNames = empire.getName();
			}
			// Ids are kept in side order and passed unchanged to every report built at the end.
			attSideIds.add(empire.getId());
		}

		String defNames = "";
		for (Empire empire : defSides) {
			reportMap.put(empire.getId(), new ReportCombat("ReportCombat", battleId, sector, mapId));
			fullReportMap.put(empire.getId(), new FullCombatReport(battleId, sector, mapId));
			combatReport.put(empire.getId(), new HashMap<Integer, String>());
			summaryCombatReport.put(empire.getId(), "");
			if (!defNames.equals("")) {
				defNames = defNames + ", " + empire.getName();
			} else {
				defNames = empire.getName();
			}
			defSideIds.add(empire.getId());
		}

		// Battles at a cave opening let only one company from each side fight.
		boolean caveEntrance = false;
		// The cave flag changes three things: which companies fight, the wording of the log and
		// pre-battle report, and the outcome check after the rounds.
		if (bombardment == 0 && mapId != 2) {
			caveEntrance = true;
		}

		// Count the participants and names.
		int attArmies = 0;
		int attCompanies = 0;
		int attStrength = 0;
		for (Empire empire : attSides) {
			List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire);
			for (Army empireArmy : empireArmies) {
				// Embarked armies are skipped here. They lose no movement, add no companies and
				// are not counted, although the later army listings still print them, because
				// those listings do not check getEmbarked.
				if (!empireArmy.getEmbarked()) {

					// Movement drops by 10 only when the army is not already marked as in combat.
					// The flag is set right after, so an army that is already flagged pays no
					// second charge while the flag stays set.
					if (!empireArmy.getCombat()) {
						ArmyMethods.decreaseMovement(empireArmy, 10);
					}
					empireArmy.setCombat(true);
					// Every non-embarked army counts towards the pre-battle army total, even one
					// whose companies are all at zero strength.
					attArmies++;
					List<Company> empireCompanies = empireArmy.getCompanies();
					for (Company company : empireCompanies) {
						// Companies at zero strength are left out of the battle line and the
						// starting strength. attStrength is later the baseline for the loss
						// figures: soldiers lost equal attStrength minus the remaining strength.
						if (company.getStrength() > 0) {
							attCompanies++;
							attStrength = attStrength + company.getStrength();
							// The wrapper ties the company to its empire and army, so reports and
							// bonus lookups can find the owning empire from any fighter.
							FightingCompany attFight = new FightingCompany(empire, empireArmy, company, (int) rand.nextLong());
							// The active-leader flag starts true for each company with a leader.
							// At the end, a company that still has a leader but no active flag is
							// reported as having lost a duel.
							if (company.hasLeader()) {
								attFight.setActiveLeader(true);
							}
							attFights.add(attFight);

							// This update keeps totalRounds at the maximum attacks value across
							// both sides. The defender loop below keeps raising it, so it is final
							// only after both loops.
							if (company.getData().attacks > totalRounds) {
								totalRounds = company.getData().attacks;
							}
						}
					}
				}
			}
		}

		int defArmies = 0;
		int defCompanies = 0;
		int defStrength = 0;
		for (Empire empire : defSides) {
			// The defender pass mirrors the attacker pass: the same movement charge, combat flag,
			// zero-strength filter, leader flag and totalRounds update.
			List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire);
			for (Army empireArmy : empireArmies) {
				if (!empireArmy.getEmbarked()) {
					if (!empireArmy.getCombat()) {
						ArmyMethods.decreaseMovement(empireArmy, 10);
					}
					empireArmy.setCombat(true);
					defArmies++;
					List<Company> empireCompanies = empireArmy.getCompanies();
					for (Company company : empireCompanies) {
						if (company.getStrength() > 0) {
							defCompanies++;
							defStrength = defStrength + company.getStrength();
							FightingCompany defFight = new FightingCompany(empire, empireArmy, company, (int) rand.nextLong());
							if (company.hasLeader()) {
								defFight.setActiveLeader(true);
							}
							defFights.add(defFight);

							if (company.getData().attacks > totalRounds) {
								totalRounds = company.getData().attacks;
							}
						}
					}
				}
			}
		}

		// If it is a cave entrance then reduce the number of companies that can fight at its entrance to 1.
		boolean defendersReduced = false;
		// At a cave opening each side keeps just one company: the one with the highest strength ×
		// close hit chance × hit points. The hit chance is worked out with neutral modifiers: no
		// Berserk or Fog, season 1.0, melee bonus 0, area 1.0, fortification 1.0 and religion 1.0.
		// For example, strength 50 with chance 0.4 and 2 hit points scores 40 and beats strength
		// 100 with chance 0.3 and 1 hit point, which scores 30.
		if (caveEntrance) {

			FightingCompany pickThisAttacker = null;
			for (FightingCompany fightingCompany : attFights) {
				if (pickThisAttacker == null) {
					pickThisAttacker = fightingCompany;
				} else {
					// The current best is simply scored again at each comparison; no score is
					// stored. With n companies this makes about 2(n−1) hit-chance calls.
					FightingCompany pickThatAttacker = pickThisAttacker;
					double chanceThis = GroundCombatMethods.calcCloseHitChance(world, data, fightingCompany, locationData, true, amphibious, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 1.0);
					double valueThis = (fightingCompany.getCompany().getStrength() * chanceThis) * fightingCompany.getCompany().getData().hitPoints;

					double chanceThat = GroundCombatMethods.calcCloseHitChance(world, data, pickThatAttacker, locationData, true, amphibious, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 1.0);
					double valueThat = (pickThatAttacker.getCompany().getStrength() * chanceThat) * pickThatAttacker.getCompany().getData().hitPoints;

					// The strict comparison means that on a tie the company met earlier in the
					// list stays picked.
					if (valueThis > valueThat) {
						pickThisAttacker = fightingCompany;
					} else {
						pickThisAttacker = pickThatAttacker;
					}
				}
			}

			// Only the picked company fights for the attackers.
			if (attFights.size() > 1) {
				attFights.clear();

				attFights.add(pickThisAttacker);
				attStrength = pickThisAttacker.getCompany().getStrength();
				attCompanies = 1;
			}

			// The defenders are picked the same way, with the attacker flag false in the
			// hit-chance call.
			FightingCompany pickThisDefender = null;
			for (FightingCompany fightingCompany : defFights) {
				if (pickThisDefender == null) {
					pickThisDefender = fightingCompany;
				} else {
					FightingCompany pickThatDefender = pickThisDefender;
					double chanceThis = GroundCombatMethods.calcCloseHitChance(world, data, fightingCompany, locationData, false, amphibious, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 1.0);
					double valueThis = (fightingCompany.getCompany().getStrength() * chanceThis) * fightingCompany.getCompany().getData().hitPoints;

					double chanceThat = GroundCombatMethods.calcCloseHitChance(world, data, pickThatDefender, locationData, false, amphibious, 0.0, 0.0, 1.0, 0.0, 1.0, 1.0, 1.0);
					double valueThat = (pickThatDefender.getCompany().getStrength() * chanceThat) * pickThatDefender.getCompany().getData().hitPoints;

					if (valueThis > valueThat) {
						pickThisDefender = fightingCompany;
					} else {
						pickThisDefender = pickThatDefender;
					}
				}
			}

			// defendersReduced becomes true only when the defender line actually shrank. After the
			// rounds, a cave battle with this flag set is always written up as the defenders
			// holding, with victory false.
			if (defFights.size() > 1) {
				defFights.clear();

				defFights.add(pickThisDefender);
				defStrength = pickThisDefender.getCompany().getStrength();
				defCompanies = 1;
				defendersReduced = true;
			}
		}

		// Each empire remembers the companies of the other empires in the battle.
		for (Empire empire : attSides) {
			for (FightingCompany fightingCompany : attFights) {
				if (empire.getId() != fightingCompany.getEmpire().getId()) {
					MemoryMethods.addCompanyData(MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), fightingCompany.getEmpire().getId()), fightingCompany.getCompany().getData());
				}
			}
			for (FightingCompany fightingCompany : defFights) {
				if (empire.getId() != fightingCompany.getEmpire().getId()) {
					MemoryMethods.addCompanyData(MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), fightingCompany.getEmpire().getId()), fightingCompany.getCompany().getData());
				}
			}
		}

		for (Empire empire : defSides) {
			for (FightingCompany fightingCompany : attFights) {
				if (empire.getId() != fightingCompany.getEmpire().getId()) {
					MemoryMethods.addCompanyData(MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), fightingCompany.getEmpire().getId()), fightingCompany.getCompany().getData());
				}
			}
			for (FightingCompany fightingCompany : defFights) {
				if (empire.getId() != fightingCompany.getEmpire().getId()) {
					MemoryMethods.addCompanyData(MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), fightingCompany.getEmpire().getId()), fightingCompany.getCompany().getData());
				}
			}
		}

		// Defenders have a terrain bonus.
		double defBonusTerrain = locationData.getData().defensiveBonus;
		String terrainText = "";
		// A terrain sentence is added only for a positive bonus, so flat ground with a bonus of 0
		// adds no text.
		if (defBonusTerrain > 0) {
			terrainText = String.format(" The terrain, %s, gives the defender a tactical advantage.", locationData.getData().type);
		}

		// Season multipliers for both sides.
		String seasonAttText = "";
		String seasonDefText = "";
		double seasonPenaltyAtt = 0;
		double seasonPenaltyDef = 0;
		if (WorldMethods.getSeason(world).equals("Winter")) {
			seasonPenaltyAtt = 0.8;
			seasonPenaltyDef = 0.9;
			seasonAttText = " It is winter and your soldiers are at a disadvantage against the defenders.";
			seasonDefText = " It is winter and your soldiers gains a tactical advantage against the attacking force.";
		} else if (WorldMethods.getSeason(world).equals("Spring")) {
			seasonPenaltyAtt = 0.9;
			seasonPenaltyDef = 0.95;
			seasonAttText = " It is spring and your soldiers are at a disadvantage against the defenders.";
			seasonDefText = " It is spring and your soldiers gains a small tactical advantage against the attacking force.";
		} else if (WorldMethods.getSeason(world).equals("Autumn")) {
			seasonPenaltyAtt = 0.9;
			seasonPenaltyDef = 0.95;
			seasonAttText = " It is autumn and your soldiers are at a disadvantage against the defenders.";
			seasonDefText = " It is autumn and your soldiers gains a small tactical advantage against the attacking force.";
		} else {
			// Summer is default.
			seasonPenaltyDef = 1.0;
			seasonPenaltyAtt = 1.05;
			seasonDefText = " It is summer and your soldiers are at a disadvantage against the attackers.";
			seasonAttText = " The summer weather gives your soldiers a small tactical advantage against the defenders.";
		}

		// The area multiplier is 1.0 when the race's preferred area is 9, equals the battle's map
		// id, or the battle is on map 2; otherwise it is 0.8. For example, a race whose preferred
		// area is 1 fighting on map 3 gets 0.8, and its close and ranged hit chances receive that
		// value.
		for (Empire empire : attSides) {
			if (empire.getRace().preferredArea == 9 || empire.getRace().preferredArea == mapId || mapId == 2) {
				areaBonus.put(empire.getId(), 1.0); // Full strength in the preferred area or on map 2
			} else {
				areaBonus.put(empire.getId(), 0.8);
			}
		}

		for (Empire empire : defSides) {
			if (empire.getRace().preferredArea == 9 || empire.getRace().preferredArea == mapId || mapId == 2) {
				areaBonus.put(empire.getId(), 1.0); // Full strength in the preferred area or on map 2
			} else {
				areaBonus.put(empire.getId(), 0.8);
			}
		}

		// Religion bonuses are stored as 1 plus the religion's value. An offensiveBonus of 0.1
		// becomes 1.1, and a religion with no bonus gives the neutral 1.0. The armour value is
		// looked up by the target's empire whenever casualties are rolled.
		for (Empire empire : attSides) {
			religionOffBonus.put(empire.getId(), 1.0 + empire.getReligion().offensiveBonus);
			religionRangedBonus.put(empire.getId(), 1.0 + empire.getReligion().rangedBonus);
			religionArmourBonus.put(empire.getId(), 1.0 + empire.getReligion().armourBonus);
		}

		for (Empire empire : defSides) {
			religionOffBonus.put(empire.getId(), 1.0 + empire.getReligion().offensiveBonus);
			religionRangedBonus.put(empire.getId(), 1.0 + empire.getReligion().rangedBonus);
			religionArmourBonus.put(empire.getId(), 1.0 + empire.getReligion().armourBonus);
		}

		// Attackers landing on the beach fight at a disadvantage.
		String amphibiousPenalty = "";
		String amphibiousText = "";
		if (amphibious) {
			amphibiousText = " Attacking soldiers storm from their ships and start an amphibious assault. Soldiers not trained for this is at a disadvantage.";
			amphibiousPenalty = " Amphibious assault = 0.8 (Marines = 1.2)";
		}

		// Walls force mounted units to dismount and give the defender a fortification bonus.
		boolean dismountCavalry = false;
		double fortification = 1.0;
		String wallsText = "";
		if (locationData.hasSettlement()) {

			if (locationData.getSettlement().hasBuildings()) {
				// The first wall building found gets the full encircling sentence; each later one
				// gets the shorter "also has" sentence.
				int addOnlyOnce = 0;
				for (Building building : locationData.getSettlement().getBuildings()) {
					if (building.getData().abilities.containsKey("Wall")) {
						double wall = building.getData().abilities.get("Wall");
						// Each wall building adds its Wall ability value times its count. For
						// example, 2 buildings with Wall 0.25 raise fortification from 1.0 to 1.5.
						fortification = fortification + (wall * building.getNumber());
						if (addOnlyOnce == 0) {
							wallsText = wallsText + String.format(" %d %s encircle the whole %s. All mounted units must dismount when fighting in settlements with walls.", building.getNumber(), building.getData().name, locationData.getSettlement().getType());
							addOnlyOnce++;
						}
						else {
							wallsText = wallsText + String.format(" The %s also has %d %s.", locationData.getSettlement().getType(), building.getNumber(), building.getData().name);
						}
						dismountCavalry = true;
					}
				}
			}

			// A castle adds 0.5 and a citadel adds 1.0 on top of any wall buildings. The
			// assignment replaces the wall-building sentences with a single sentence about the
			// settlement.
			if (locationData.getSettlement().getTypeInt() == SettlementData.typeCastle) {
				fortification = fortification + 0.5;
				wallsText = " The " + locationData.getSettlement().getType() + " forces all mounted units to dismount during the fight.";
				dismountCavalry = true;
			} else if (locationData.getSettlement().getTypeInt() == SettlementData.typeCitadel) {
				fortification = fortification + 1.0;
				wallsText = " The impressive walls of the " + locationData.getSettlement().getType() + " forces all mounted units to dismount during the fight.";
				dismountCavalry = true;
			}
		}

		// The fortification multiplier is capped at 2.0.
		if (fortification > 2.0) {
			fortification = 2.0;
		}

		// Siege engines on the attacking side reduce the fortification bonus.
		boolean siegeEngine = false;
		double fortificationMalus = 0;
		String siegeBonusText = "";
		String siegeText = "";
		if (dismountCavalry){
			for (FightingCompany attFight : attFights){
				if (CompanyMethods.hasAbility(attFight.getCompany(), "Siege")){
					if (attFight.getCompany().getStrength() > 0){
						// Nothing is removed once fortification is below 1.01, so siegeEngine and
						// the malus reflect only companies that actually acted.
						if (fortification >= 1.01){
							double fortLoss = ((fortification - 1) / 2) * attFight.getCompany().getStrength() / attFight.getEmpire().getRace().companySize;
							fortification = fortification - fortLoss;
							fortificationMalus = fortificationMalus + fortLoss;
							siegeEngine = true;
						}
						// Values under 1.01 are snapped to exactly 1.0, which is what lets the
						// breach text below use an exact equality test. A large siege company can
						// remove more than the bonus; this snap then brings the value back up to
						// 1.0.
						if (fortification < 1.01){
							fortification = 1.0;
						}
					}
				}
			}
		}
		// These texts appear only when a siege engine acted. That can only happen when there is a
		// settlement, so the settlement name lookup has a settlement to read.
		if (siegeEngine){
			siegeBonusText = String.format(" (siege engines decreased wall bonus with %.2f)", fortificationMalus);
			if (fortification == 1.0){
				siegeText = " The attacker bring forward siege engines and manage to create a breach in the walls of " + locationData.getSettlement().getName() + ". The soldiers cheers as they see their chance to win the day!";
			}
			else if (fortificationMalus > 0 && fortification > 1.0){
				siegeText = " The attacker bring forward siege engines in a try to breach the walls of " + locationData.getSettlement().getName() + " and make some damage to the walls.";
			}
			else if (fortificationMalus == 0){
				siegeText = " The attacker bring forward siege engines in a try to breach the walls of " + locationData.getSettlement().getName() + " but they do no damage to the walls.";
			}
		}

		// Melee weapon and ranged weapon technology adds to enchantments.
		Map<Integer, Double> meleeBonus = new HashMap<>();
		Map<Integer, Double> rangedBonus = new HashMap<>();
		for (Empire empire : attSides) {

			// Melee technology adds to offensive enchantments.
			if (EmpireMethods.findTechnology(empire, "KD09")) {
				meleeBonus.put(empire.getId(), 9.0);
			} else if (EmpireMethods.findTechnology(empire, "KD08")) {
				meleeBonus.put(empire.getId(), 8.0);
			} else if (EmpireMethods.findTechnology(empire, "KD07")) {
				meleeBonus.put(empire.getId(), 7.0);
			} else if (EmpireMethods.findTechnology(empire, "KD06")) {
				meleeBonus.put(empire.getId(), 6.0);
			} else if (EmpireMethods.findTechnology(empire, "KD05")) {
				meleeBonus.put(empire.getId(), 5.0);
			} else if (EmpireMethods.findTechnology(empire, "KD04")) {
				meleeBonus.put(empire.getId(), 4.0);
			} else if (EmpireMethods.findTechnology(empire, "KD03")) {
				meleeBonus.put(empire.getId(), 3.0);
			} else if (EmpireMethods.findTechnology(empire, "KD02")) {
				meleeBonus.put(empire.getId(), 2.0);
			} else if (EmpireMethods.findTechnology(empire, "KD01")) {
				meleeBonus.put(empire.getId(), 1.0);
			} else {
				meleeBonus.put(empire.getId(), 0.0);
			}

			// Ranged technology adds to ranged enchantments.
			if (EmpireMethods.findTechnology(empire, "LS09")) {
				rangedBonus.put(empire.getId(), 9.0);
			} else if (EmpireMethods.findTechnology(empire, "LS08")) {
				rangedBonus.put(empire.getId(), 8.0);
			} else if (EmpireMethods.findTechnology(empire, "LS07")) {
				rangedBonus.put(empire.getId(), 7.0);
			} else if (EmpireMethods.findTechnology(empire, "LS06")) {
				rangedBonus.put(empire.getId(), 6.0);
			} else if (EmpireMethods.findTechnology(empire, "LS05")) {
				rangedBonus.put(empire.getId(), 5.0);
			} else if (EmpireMethods.findTechnology(empire, "LS04")) {
				rangedBonus.put(empire.getId(), 4.0);
			} else if (EmpireMethods.findTechnology(empire, "LS03")) {
				rangedBonus.put(empire.getId(), 3.0);
			} else if (EmpireMethods.findTechnology(empire, "LS02")) {
				rangedBonus.put(empire.getId(), 2.0);
			} else if (EmpireMethods.findTechnology(empire, "LS01")) {
				rangedBonus.put(empire.getId(), 1.0);
			} else {
				rangedBonus.put(empire.getId(), 0.0);
			}
		}

		for (Empire empire : defSides) {

			// Melee technology adds to offensive enchantments.
			if (EmpireMethods.findTechnology(empire, "KD09")) {
				meleeBonus.put(empire.getId(), 9.0);
			} else if (EmpireMethods.findTechnology(empire, "KD08")) {
				meleeBonus.put(empire.getId(), 8.0);
			} else if (EmpireMethods.findTechnology(empire, "KD07")) {
				meleeBonus.put(empire.getId(), 7.0);
			} else if (EmpireMethods.findTechnology(empire, "KD06")) {
				meleeBonus.put(empire.getId(), 6.0);
			} else if (EmpireMethods.findTechnology(empire, "KD05")) {
				meleeBonus.put(empire.getId(), 5.0);
			} else if (EmpireMethods.findTechnology(empire, "KD04")) {
				meleeBonus.put(empire.getId(), 4.0);
			} else if (EmpireMethods.findTechnology(empire, "KD03")) {
				meleeBonus.put(empire.getId(), 3.0);
			} else if (EmpireMethods.findTechnology(empire, "KD02")) {
				meleeBonus.put(empire.getId(), 2.0);
			} else if (EmpireMethods.findTechnology(empire, "KD01")) {
				meleeBonus.put(empire.getId(), 1.0);
			} else {
				meleeBonus.put(empire.getId(), 0.0);
			}

			// Ranged technology adds to ranged enchantments.
			if (EmpireMethods.findTechnology(empire, "LS09")) {
				rangedBonus.put(empire.getId(), 9.0);
			} else if (EmpireMethods.findTechnology(empire, "LS08")) {
				rangedBonus.put(empire.getId(), 8.0);
			} else if (EmpireMethods.findTechnology(empire, "LS07")) {
				rangedBonus.put(empire.getId(), 7.0);
			} else if (EmpireMethods.findTechnology(empire, "LS06")) {
				rangedBonus.put(empire.getId(), 6.0);
			} else if (EmpireMethods.findTechnology(empire, "LS05")) {
				rangedBonus.put(empire.getId(), 5.0);
			} else if (EmpireMethods.findTechnology(empire, "LS04")) {
				rangedBonus.put(empire.getId(), 4.0);
			} else if (EmpireMethods.findTechnology(empire, "LS03")) {
				rangedBonus.put(empire.getId(), 3.0);
			} else if (EmpireMethods.findTechnology(empire, "LS02")) {
				rangedBonus.put(empire.getId(), 2.0);
			} else if (EmpireMethods.findTechnology(empire, "LS01")) {
				rangedBonus.put(empire.getId(), 1.0);
			} else {
				rangedBonus.put(empire.getId(), 0.0);
			}
		}

		// The movement log gets a one-line marker; everything after this goes to the combat log
		// for this battle id.
		LogWriter.outputMovement(String.format("Executing battle = %d", battleId));

		// HTML header of the battle log.
		LogWriter.outputCombat(battleId, String.format("<html><head><title>Battle report (%d)</title><style type=\"text/css\">" + 
				"a.one:link,a.one:visited {" + 
				" display:inline;" + 
				" color:#000000;" + 
				" font-size:0.8em;" + 
				" background-color:#CCCCCC;" +
				" min-width:100px;" + 
				" text-align:center;" + 
				" padding:4px;" + 
				" text-decoration:none;" + 
				" }" + 
				" a.one:hover,a.one:active {" + 
				" color:#ffffff;" + 
				" background-color:#ADADAD;" + 
				" }" + 
				"</style>" + 
				"</head><body>", battleId));

		LogWriter.outputCombat(battleId, String.format("<h2>Battle report (%d)</h2>", battleId));
		// The links jump to named anchors in the same log page; "combat" and "summary" are written
		// further down in this method.
		LogWriter.outputCombat(battleId, String.format("<a class=\"one\" href=\"#combat\">Combat details</a> - <a class=\"one\" href=\"#attLine\">Battle line - attacker</a>  - <a class=\"one\" href=\"#defLine\">Battle line - defender</a> - <a class=\"one\" href=\"#summary\">Combat summary</a><br>"));

		// Log the situation before the battle.
		if (locationData.hasSettlement()) {
			LogWriter.outputCombat(battleId, String.format("Battle at sector %s between %s and %s.", sector, attNames, defNames));
			if (locationData.getSettlement().getEmpireId() == 101 || locationData.getSettlement().getEmpireId() == 102) {
				LogWriter.outputCombat(battleId, String.format("The battle is fought over the %s (%d) with a population of %s.%s%s%s", locationData.getSettlement().getName(), locationData.getSettlement().getId(), SettlementMethods.getTotalPopulation(locationData.getSettlement()), amphibiousText, wallsText, siegeText));
			} else {
				LogWriter.outputCombat(battleId, String.format("The battle is fought over the %s %s (%d) with a population of %s.%s%s%s", locationData.getSettlement().getType(), locationData.getSettlement().getName(), locationData.getSettlement().getId(), SettlementMethods.getTotalPopulation(locationData.getSettlement()), amphibiousText, wallsText, siegeText));
			}
		} else {
			if (caveEntrance) {
				LogWriter.outputCombat(battleId, String.format("Battle at cave opening (only 1 company from each side will participate) on sector %s between %s and %s.%s", sector, attNames, defNames, amphibiousText));
			} else {
				LogWriter.outputCombat(battleId, String.format("Battle at sector %s between %s and %s.%s", sector, attNames, defNames, amphibiousText));
			}
		}

		// Locale.US forces a decimal point in the numbers whatever the server's default locale is,
		// so the log reads the same everywhere.
		LogWriter.outputCombat(battleId, "<br><b>Attacking side (bonuses and penalties):</b>");
		for (Empire empire : attSides) {
			LogWriter.outputCombat(battleId, String.format("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Empire: %s (%d):", empire.getName(), empire.getId()));
			LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Bonuses: Melee enchantments = %.2f%% Ranged enchantments = %.2f%%", meleeBonus.get(empire.getId()), rangedBonus.get(empire.getId())));
			LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Multipliers: Area = %.2f Season = %.2f %s", areaBonus.get(empire.getId()), seasonPenaltyAtt, amphibiousPenalty));
			LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Religion: Combat = %.2f, Ranged = %.2f, Armour = %.2f", religionOffBonus.get(empire.getId()), religionRangedBonus.get(empire.getId()), religionArmourBonus.get(empire.getId())));
		}

		LogWriter.outputCombat(battleId, "<br><b>Defending side (bonuses and penalties):</b>");
		for (Empire empire : defSides) {
			LogWriter.outputCombat(battleId, String.format("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Empire: %s (%d):", empire.getName(), empire.getId()));
			// Only the defender line shows terrain, walls and the siege reduction, because in this
			// method those values favour the defending side.
			LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Bonuses: Terrain = %.2f%% Melee enchantments = %.2f%% Ranged enchantments = %.2f%%", defBonusTerrain, meleeBonus.get(empire.getId()), rangedBonus.get(empire.getId())));
			LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Multipliers: Area = %.2f Season = %.2f Walls = %s, %.2f %s", areaBonus.get(empire.getId()), seasonPenaltyDef, dismountCavalry, fortification, siegeBonusText));
			LogWriter.outputCombat(battleId, String.format(Locale.US, "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;--> Religion: Combat = %.2f, Ranged = %.2f, Armour = %.2f", religionOffBonus.get(empire.getId()), religionRangedBonus.get(empire.getId()), religionArmourBonus.get(empire.getId())));
		}

		// These listings are taken before the fighting, so they show each army as it entered the
		// battle, embarked ones included.
		LogWriter.outputCombat(battleId, "<br><b>Attacking Armies: " + attNames + "</b>");
		for (Empire empire : attSides) {
			LogWriter.outputCombat(battleId, String.format("<br>Armies of the %s (%d):", empire.getName(), empire.getId()));

			List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire);
			for (Army army : empireArmies) {
				LogWriter.outputCombat(battleId, ArmyMethods.yourArmy(army));
			}
		}

		LogWriter.outputCombat(battleId, "<br><b>Defending Armies: " + defNames + " </b>");
		for (Empire empire : defSides) {
			LogWriter.outputCombat(battleId, String.format("<br>Armies of the %s (%d):", empire.getName(), empire.getId()));

			List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire);
			for (Army army : empireArmies) {
				LogWriter.outputCombat(battleId, ArmyMethods.yourArmy(army));
			}
		}

		// Each attacking empire gets its own pre-battle text. Its own armies are shown with
		// yourArmy, while allied and defending armies are shown with enemyArmy.
		for (Empire empire : attSides) {

			// Pre battle report
			String preReport = "";
			if (locationData.hasSettlement()) {
				// Settlement battles include the wall and siege sentences; cave and open-field
				// battles do not.
				if (locationData.getSettlement().getEmpireId() == 101 || locationData.getSettlement().getEmpireId() == 102) {
					preReport = preReport + String.format("Battle at sector %s between %s (attacking side) and %s (defending side). The battle is fought over a %s.%s%s%s%s%s", sector, attNames, defNames, locationData.getSettlement().getType(), amphibiousText, wallsText, terrainText, seasonAttText, siegeText);
				} else {
					preReport = preReport + String.format("Battle at sector %s between %s (attacking side) and %s (defending side). The battle is fought over the %s %s.%s%s%s%s%s", sector, attNames, defNames, locationData.getSettlement().getType(), locationData.getSettlement().getName(), amphibiousText, wallsText, terrainText, seasonAttText, siegeText);
				}
			} else {
				if (caveEntrance) {
					preReport = preReport + String.format("Battle at cave opening (only 1 company from each side will participate) on sector %s between %s (attacking side) and %s (defending side).%s%s%s", sector, attNames, defNames, amphibiousText, terrainText, seasonAttText);
				} else {
					preReport = preReport + String.format("Battle at sector %s between %s (attacking side) and %s (defending side).%s%s%s", sector, attNames, defNames, amphibiousText, terrainText, seasonAttText);
				}
			}
			preReport = preReport + "\n\n";
			// Singular and plural are chosen from the counts. For example, 1 army, 3 companies and
			// 250 soldiers read "1 army with 3 units. The force number 250 soldiers."
			preReport = preReport + "Your glorious army field a force consisting of " + attArmies;
			if (attArmies == 1) {
				preReport = preReport + " army with " + attCompanies;
			} else {
				preReport = preReport + " armies with " + attCompanies;
			}
			if (attCompanies == 1) {
				preReport = preReport + " unit. The force number " + attStrength;
			} else {
				preReport = preReport + " units. The force number " + attStrength;
			}
			if (attStrength == 1) {
				preReport = preReport + " soldier.";
			} else {
				preReport = preReport + " soldiers.";
			}

			preReport = preReport + " The " + defNames + " enemy force consists of " + defArmies;
			if (defArmies == 1) {
				preReport = preReport + " army with " + defCompanies;
			} else {
				preReport = preReport + " armies with " + defCompanies;
			}
			if (defCompanies == 1) {
				preReport = preReport + " unit. They bring " + defStrength;
			} else {
				preReport = preReport + " units. They bring " + defStrength;
			}
			if (defStrength == 1) {
				preReport = preReport + " soldier to the battlefield.";
			} else {
				preReport = preReport + " soldiers to the battlefield.";
			}
			preReport = preReport + "\n\n";

			// A side heading appears only when more than one empire fights on that side; otherwise
			// the per-empire heading is enough.
			if (attSides.size() > 1) {
				preReport = preReport + String.format("%s army composition:\n\n", attNames);
			}

			for (Empire empire2 : attSides) {
				preReport = preReport + String.format("Armies of the %s:\n\n", empire2.getName());

				List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire2);
				for (Army army : empireArmies) {
					// The viewer's own armies are shown in full, and every other empire's armies
					// use the enemy view.
					if (empire.getId() == empire2.getId()) {
						preReport = preReport + ArmyMethods.yourArmy(army) + "\n";
					} else {
						preReport = preReport + ArmyMethods.enemyArmy(army) + "\n";
					}
				}
			}
			preReport = preReport + "\n";

			if (defSides.size() > 1) {
				preReport = preReport + String.format("%s army composition:\n\n", defNames);
			}

			for (Empire empire2 : defSides) {
				preReport = preReport + String.format("Armies of the %s:\n\n", empire2.getName());

				List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire2);
				for (Army army : empireArmies) {
					preReport = preReport + ArmyMethods.enemyArmy(army) + "\n";
				}
			}
			preCombatReport.put(empire.getId(), preReport);
		}

		// The defender version mirrors the attacker one, but lists its own side first and uses the
		// defender season sentence.
		for (Empire empire : defSides) {
			// Pre battle report
			String preReport = "";
			if (locationData.hasSettlement()) {
				if (locationData.getSettlement().getEmpireId() == 101 || locationData.getSettlement().getEmpireId() == 102) {
					preReport = preReport + String.format("Battle at sector %s between %s (defending side) and %s (attacking side). The battle is fought over a %s.%s%s%s%s%s", sector, defNames, attNames, locationData.getSettlement().getType(), amphibiousText, wallsText, terrainText, seasonDefText, siegeText);
				} else {
					preReport = preReport + String.format("Battle at sector %s between %s (defending side) and %s (attacking side). The battle is fought over the %s %s.%s%s%s%s%s", sector, defNames, attNames, locationData.getSettlement().getType(), locationData.getSettlement().getName(), amphibiousText, wallsText, terrainText, seasonDefText, siegeText);
				}
			} else {
				if (caveEntrance) {
					preReport = preReport + String.format("Battle at cave opening (only 1 company from each side will participate) on sector %s between %s (defending side) and %s (attacking side).%s%s%s", sector, defNames, attNames, amphibiousText, terrainText, seasonDefText);
				} else {
					preReport = preReport + String.format("Battle at sector %s between %s (defending side) and %s (attacking side).%s%s%s", sector, defNames, attNames, amphibiousText, terrainText, seasonDefText);
				}
			}
			preReport = preReport + "\n\n";
			preReport = preReport + "Your glorious army field a force consisting of " + defArmies;
			if (defArmies == 1) {
				preReport = preReport + " army with " + defCompanies;
			} else {
				preReport = preReport + " armies with " + defCompanies;
			}
			if (defCompanies == 1) {
				preReport = preReport + " unit. The force number " + defStrength;
			} else {
				preReport = preReport + " units. The force number " + defStrength;
			}
			if (defStrength == 1) {
				preReport = preReport + " soldier.";
			} else {
				preReport = preReport + " soldiers.";
			}

			preReport = preReport + " The " + attNames + " enemy force consists of " + attArmies;
			if (attArmies == 1) {
				preReport = preReport + " army with " + attCompanies;
			} else {
				preReport = preReport + " armies with " + attCompanies;
			}
			if (attCompanies == 1) {
				preReport = preReport + " unit. They bring " + attStrength;
			} else {
				preReport = preReport + " units. They bring " + attStrength;
			}
			if (attStrength == 1) {
				preReport = preReport + " soldier to the battlefield.";
			} else {
				preReport = preReport + " soldiers to the battlefield.";
			}
			preReport = preReport + "\n\n";

			if (defSides.size() > 1) {
				preReport = preReport + String.format("%s army composition:\n\n", defNames);
			}

			for (Empire empire2 : defSides) {
				preReport = preReport + String.format("Armies of the %s:\n\n", empire2.getName());

				List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire2);
				for (Army army : empireArmies) {
					if (empire.getId() == empire2.getId()) {
						preReport = preReport + ArmyMethods.yourArmy(army) + "\n";
					} else {
						preReport = preReport + ArmyMethods.enemyArmy(army) + "\n";
					}
				}
			}
			preReport = preReport + "\n";

			if (attSides.size() > 1) {
				preReport = preReport + String.format("%s army composition:\n\n", attNames);
			}

			for (Empire empire2 : attSides) {
				preReport = preReport + String.format("Armies of the %s:\n\n", empire2.getName());

				List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire2);
				for (Army army : empireArmies) {
					preReport = preReport + ArmyMethods.enemyArmy(army) + "\n";
				}
			}
			preCombatReport.put(empire.getId(), preReport);
		}

		// Execute combat rounds: at least 3, then until one side has lost its morale.
		LogWriter.outputCombat(battleId, "<a name=\"combat\"><h3>Executing combat</h3></a>");
		int combatRound = 0;
		// These count companies destroyed per side, not soldiers. The soldier losses come later
		// from start strength minus remaining strength.
		int defKilled = 0;
		int attKilled = 0;
		while ((combatRound < 3) || (GroundCombatMethods.hasBattleLineMorale(attFights) && GroundCombatMethods.hasBattleLineMorale(defFights))) {

			// The battle never lasts more than 100 rounds.
			if (combatRound >= 100) {
				break;
			}

			// Increase the current combat round.
			combatRound++;

			// Set new targets for all companies.
			GroundCombatMethods.setTargets(battleId, combatRound, attFights, defFights);

			// Add the round to the combat report for all empires participating in the battle.
			for (Empire empire : attSides) {
				combatReport.get(empire.getId()).put(combatRound, "");
			}
			for (Empire empire : defSides) {
				combatReport.get(empire.getId()).put(combatRound, "");
			}

			LogWriter.outputCombat(battleId, String.format("<b>Combat round: %d</b>", combatRound));

			// Mages choose their spell in the first round.
			if (combatRound == 1) {

				for (FightingCompany fightingCompany : attFights) {
					if (fightingCompany.getActiveLeader()) {
						Leader leaderData = fightingCompany.getCompany().getLeader();
						String leaderType = leaderData.getData().type;
						if (leaderType.equals("Mage")) {
							GroundCombatMethods.selectMageSpell(fightingCompany);
						}
					}
				}

				for (FightingCompany fightingCompany : defFights) {
					if (fightingCompany.getActiveLeader()) {
						Leader leaderData = fightingCompany.getCompany().getLeader();
						String leaderType = leaderData.getData().type;
						if (leaderType.equals("Mage")) {
							GroundCombatMethods.selectMageSpell(fightingCompany);
						}
					}
				}
			}

			// Fireballs from dragons and mages are cast before the other attacks of the round.
			for (FightingCompany fightingCompany : attFights) {
				if (CompanyMethods.hasAbility(fightingCompany.getCompany(), "Fireball") || (fightingCompany.getActiveLeader() && fightingCompany.getMageSpell().equals("Fireball"))) {
					if (fightingCompany.getCompany().getStrength() > 0) {
						FightingCompany target = GroundCombatMethods.getTarget(fightingCompany, defFights);
						if (target != null) {
							if (target.getCompany().getStrength() > 0) {
								int fireLevel = 1;
								if (!CompanyMethods.hasAbility(fightingCompany.getCompany(), "Fireball")) {
									// The leader's Fireball skill is unboxed from the skills map,
									// so a mage that chose Fireball must have that key, or this
									// line throws.
									int skillFireball = fightingCompany.getCompany().getLeader().getSkills().get("Fireball");
									fireLevel = skillFireball;
								}

								double targetArmour = religionArmourBonus.get(target.getEmpire().getId());

								GroundCasualty rangedCasualty = GroundCombatMethods.fireballCasualties(fireLevel, target, targetArmour);
								// Fireball damage is the total hits minus both kinds of armour
								// saves. For example, 10 hits with 3 armour saves and 1 hero save
								// gives 6.
								int damage = rangedCasualty.getTotalHits() - rangedCasualty.getArmourSaves() - rangedCasualty.getHeroArmourSaves();

								// decreaseStrength returns the casualties actually applied. That
								// figure is what goes into the kill and loss records and the
								// reports, while the raw damage appears only in the log.
								int casualties = target.decreaseStrength(damage);
								fightingCompany.addKillData(target, casualties);

								target.addLostData(fightingCompany, casualties);

								if (CompanyMethods.hasAbility(fightingCompany.getCompany(), "Fireball")) {
									LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, Company: %d) Dragon shot a fireball at %s (%d). %d died (total damage %d) and %d remain.", fightingCompany.getEmpire().getId(), fightingCompany.getCompany().getId(), target.getCompany().getData().type, target.getCompany().getId(), casualties, damage, target.getCompany().getStrength()));
								} else {
									LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, Company: %d) Mage %s (%d) shot a fireball at %s (%d). %d died (total damage %d) and %d remain.", fightingCompany.getEmpire().getId(), fightingCompany.getCompany().getId(), fightingCompany.getCompany().getLeader().getName(), fightingCompany.getCompany().getLeader().getId(), target.getCompany().getData().type, target.getCompany().getId(), casualties, damage, target.getCompany().getStrength()));
								}

								// Only a surviving target whose morale is not 2 takes a morale
								// check. The text and the recorded change appear only when the
								// check fails and decreaseMorale reports that morale actually
								// dropped.
								String moralCheck = "";
								if (target.getCompany().getStrength() > 0 && target.getCompany().getMorale() != 2) {
									// A failed morale check lowers the morale of the target.
									boolean moralPassed = GroundCombatMethods.moraleCheck(battleId, target, locationData.getSettlement());
									if (!moralPassed && target.decreaseMorale()) {
										moralCheck = String.format("\n%s failed its morale check and is now %s.", target.getCompany().getData().type, MilitaryData.morale[target.getCompany().getMorale()].toLowerCase());
										target.setMoraleChange();
									}
								}

								// The firing side and the target side read different phrasings of
								// the same event, picked by whether the shooter is a dragon
								// company or a mage.
								if (CompanyMethods.hasAbility(fightingCompany.getCompany(), "Fireball")) {
									for (Empire empire : attSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> Dragons shoot a fireball at a %s and kills %d men.%s", target.getCompany().getData().type, casualties, moralCheck));
									}
									for (Empire empire : defSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> The enemy dragons shoots a fireball at %s which kills %d men.%s", target.getCompany().getData().type, casualties, moralCheck));
									}
								} else {
									for (Empire empire : attSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> Mage %s shoot a fireball at a %s and kills %d men.%s", fightingCompany.getCompany().getLeader().getName(), target.getCompany().getData().type, casualties, moralCheck));
									}
									for (Empire empire : defSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> The enemy mage %s shoots a fireball at %s which kills %d men.%s", fightingCompany.getCompany().getLeader().getName(), target.getCompany().getData().type, casualties, moralCheck));
									}
								}

								// The target company was destroyed.
								if (target.getCompany().getStrength() <= 0) {
									defKilled++;
									target.setEliminated(combatRound);

									String whoDied = "";
									if (target.getCompany().hasLeader()) {
										whoDied = String.format(" %s %s fought valiantly to the bitter end...", target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
									}
									LogWriter.outputCombat(battleId, "Company has been eliminated!" + whoDied);
									for (Empire empire : attSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied);
									}
									for (Empire empire : defSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied);
									}
								}
							}
						}
					}
				}
			}

			// The defender fireball phase mirrors the attacker one, firing into the attacking line
			// and counting eliminations in attKilled.
			for (FightingCompany fightingCompany : defFights) {
				if (CompanyMethods.hasAbility(fightingCompany.getCompany(), "Fireball") || (fightingCompany.getActiveLeader() && fightingCompany.getMageSpell().equals("Fireball"))) {
					if (fightingCompany.getCompany().getStrength() > 0) {
						FightingCompany target = GroundCombatMethods.getTarget(fightingCompany, attFights);
						if (target != null) {
							if (target.getCompany().getStrength() > 0) {

								int fireLevel = 1;
								if (!CompanyMethods.hasAbility(fightingCompany.getCompany(), "Fireball")) {
									int skillFireball = fightingCompany.getCompany().getLeader().getSkills().get("Fireball");
									fireLevel = skillFireball;
								}

								double targetArmour = religionArmourBonus.get(target.getEmpire().getId());

								GroundCasualty rangedCasualty = GroundCombatMethods.fireballCasualties(fireLevel, target, targetArmour);
								int damage = rangedCasualty.getTotalHits() - rangedCasualty.getArmourSaves() - rangedCasualty.getHeroArmourSaves();

								int casualties = target.decreaseStrength(damage);
								fightingCompany.addKillData(target, casualties);

								target.addLostData(fightingCompany, casualties);

								if (CompanyMethods.hasAbility(fightingCompany.getCompany(), "Fireball")) {
									LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, Company: %d) Dragons shot a fireball at %s (%d). %d died (total damage %d) and %d remain.", fightingCompany.getEmpire().getId(), fightingCompany.getCompany().getId(), target.getCompany().getData().type, target.getCompany().getId(), casualties, damage, target.getCompany().getStrength()));
								} else {
									LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, Company: %d) Mage %s (%d) shot a fireball at %s (%d). %d died (total damage %d) and %d remain.", fightingCompany.getEmpire().getId(), fightingCompany.getCompany().getId(), fightingCompany.getCompany().getLeader().getName(), fightingCompany.getCompany().getLeader().getId(), target.getCompany().getData().type, target.getCompany().getId(), casualties, damage, target.getCompany().getStrength()));
								}

								String moralCheck = "";
								if (target.getCompany().getStrength() > 0 && target.getCompany().getMorale() != 2) {
									// A failed morale check lowers the morale of the target.
									boolean moralPassed = GroundCombatMethods.moraleCheck(battleId, target, locationData.getSettlement());
									if (!moralPassed && target.decreaseMorale()) {
										moralCheck = String.format("\n%s failed its morale check and is now %s.", target.getCompany().getData().type, MilitaryData.morale[target.getCompany().getMorale()].toLowerCase());
										target.setMoraleChange();
									}
								}

								if (CompanyMethods.hasAbility(fightingCompany.getCompany(), "Fireball")) {
									for (Empire empire : defSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> Dragons shoot a fireball at a %s and kills %d men.%s", target.getCompany().getData().type, casualties, moralCheck));
									}
									for (Empire empire : attSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> The enemy dragons shoots a fireball at %s which kills %d men.%s", target.getCompany().getData().type, casualties, moralCheck));
									}
								} else {
									for (Empire empire : defSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> Mage %s shoot a fireball at a %s and kills %d men.%s", fightingCompany.getCompany().getLeader().getName(), target.getCompany().getData().type, casualties, moralCheck));
									}
									for (Empire empire : attSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> The enemy mage %s shoots a fireball at %s which kills %d men.%s", fightingCompany.getCompany().getLeader().getName(), target.getCompany().getData().type, casualties, moralCheck));
									}
								}

								// The target company was destroyed.
								if (target.getCompany().getStrength() <= 0) {
									attKilled++;
									target.setEliminated(combatRound);

									String whoDied = "";
									if (target.getCompany().hasLeader()) {
										whoDied = String.format(" %s %s fought valiantly to the bitter end...", target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
									}
									LogWriter.outputCombat(battleId, "Company has been eliminated!" + whoDied);
									for (Empire empire : defSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied);
									}
									for (Empire empire : attSides) {
										combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied);
									}
								}
							}
						}
					}
				}
			}

			// Sub rounds for this combat round.
			// For each sub round we have a round of attacks from the attackers and defenders.
			for (int subRounds = 1; subRounds <= totalRounds; subRounds++) {
				LogWriter.outputCombat(battleId, String.format("\nSub round: %d", subRounds));

				// Attacking battle line.
				for (FightingCompany fightingCompany : attFights) {
					// A non-zero attacking value sends the company into close combat; zero sends
					// it to the ranged branch. Each company takes only one of the two paths per
					// sub round.
					if (fightingCompany.getAttacking() != 0) {

						// Close combat.
						if (fightingCompany.getCompany().getStrength() > 0) {
							// An attacking close-combat company needs a positive offensive value,
							// morale other than 2, and a sub round no higher than its attacks
							// value.
							if (fightingCompany.getCompany().getData().offensive > 0) {
								if (fightingCompany.getCompany().getMorale() != 2) {
									if (subRounds <= fightingCompany.getCompany().getData().attacks) {

										FightingCompany target = GroundCombatMethods.getTarget(fightingCompany, defFights);
										if (target != null) {
											if (target.getCompany().getStrength() > 0) {

												// Leaders of both companies fight a duel.
												String attLeader = "";
												String attLeaderShort = "";
												// A duel takes place only when both companies still
												// have an active leader. leaderDuel's result only
												// picks the wording: true means the acting company's
												// leader struck the other down. Any change to the
												// leaders happens inside leaderDuel.
												if (fightingCompany.getActiveLeader() && target.getActiveLeader()) {
													boolean attacker = GroundCombatMethods.leaderDuel(fightingCompany, target);
													if (attacker) {
														attLeader = String.format("--> %s %s %s challenged %s %s %s to a duel and struck him down!\n", fightingCompany.getEmpire().getName(), fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), target.getEmpire().getName(), target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
														attLeaderShort = String.format("--> (Duel report) %s %s %s challenged %s %s %s to a duel and struck him down!<br>", fightingCompany.getEmpire().getName(), fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), target.getEmpire().getName(), target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
													} else {
														attLeader = String.format("--> %s %s %s challenged %s %s %s to a duel but lost and got struck down!\n", fightingCompany.getEmpire().getName(), fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), target.getEmpire().getName(), target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
														attLeaderShort = String.format("--> (Duel report) %s %s %s challenged %s %s %s to a duel but lost and got struck down!<br>", fightingCompany.getEmpire().getName(), fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), target.getEmpire().getName(), target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
													}
												}

												// The Berserk spell increases the hit chance.
												double berserkBonus = 0;
												String berserkReport = "";
												String shortBerserkReport = "";
												if (fightingCompany.getMageSpell().equals("Berserk")) {
													int leaderSpellSkill = fightingCompany.getCompany().getLeader().getSkills().get("Berserk");
													berserkBonus = CombatData.berserkBonus[leaderSpellSkill];
													berserkReport = String.format(" Spell Berserk increases hit chance with %.2f%%", berserkBonus);
													shortBerserkReport = String.format(" Spell Berserk increases hit chance with %.1f%%", berserkBonus);
												}

												// The Fog spell on the target decreases the hit chance.
												double fogPenalty = 0;
												String fogReport = "";
												String shortFogReport = "";
												if (target.getMageSpell().equals("Fog")) {
													int leaderSpellSkill = target.getCompany().getLeader().getSkills().get("Fog");
													fogPenalty = CombatData.fogBonus[leaderSpellSkill];
													fogReport = String.format(" Spell Fog decreases hit chance with %.2f%%", fogPenalty);
													shortFogReport = String.format(" A heavy fog around the %s decreases hit chance with %.1f%%", target.getCompany().getData().type, fogPenalty);
												}

												// Calculate the hit chance for the attacker.
												double hitChance = GroundCombatMethods.calcCloseHitChance(world, data, fightingCompany, locationData, true, amphibious, berserkBonus, fogPenalty, seasonPenaltyAtt, meleeBonus.get(fightingCompany.getEmpire().getId()), areaBonus.get(fightingCompany.getEmpire().getId()), fortification, religionOffBonus.get(fightingCompany.getEmpire().getId()));

												// The casualty roll gets dismountCavalry, so the
												// mounted-unit rules behind walls apply, and the
												// target empire's religion armour multiplier.
												GroundCasualty casualty = GroundCombatMethods.closeCasualties(fightingCompany, target, hitChance, dismountCavalry, religionArmourBonus.get(target.getEmpire().getId()));

												// Suffered casualties.
												int damage = casualty.getTotalHits() + casualty.getHeroHits() - casualty.getArmourSaves() - casualty.getHeroArmourSaves();
												int casualties = target.decreaseStrength(damage);
												fightingCompany.addKillData(target, casualties);

												target.addLostData(fightingCompany, casualties);

												// Will the hit increase XP?
												String xpGained = "";
												// XP needs at least one damage point and a random
												// draw at or below increaseXPChance. Each success
												// adds one XP and one to the battle's experience
												// count, which is shown in the performance report.
												if (damage > 0 && GroundCombatMethods.increaseXPChance(fightingCompany, target, dismountCavalry, damage) >= Math.random()) {
													fightingCompany.addXP(1);
													fightingCompany.addExperienceGained(1);
													xpGained = "\nThe company gained one experience point.";
												}

												String heroText = "";
												String heroCombatGain = "";
												// Hero hits produce two texts: a short one for the
												// log and a named sentence for the empire reports,
												// with the wording changed for one enemy versus
												// several.
												if (casualty.getHeroHits() > 0) {
													heroText = String.format(" %s increases hits with %d.", fightingCompany.getCompany().getLeader().getData().type, casualty.getHeroHits());
													if (casualty.getHeroHits() == 1) {
														heroCombatGain = String.format(" %s %s throws himself into the battle and damage %d enemy.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), casualty.getHeroHits());
													} else {
														heroCombatGain = String.format(" %s %s throws himself into the battle and damage %d enemies.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), casualty.getHeroHits());
													}
												}

												String shieldReport = "";
												if (casualty.getHeroArmourSaves() > 0) {
													shieldReport = String.format(" Shield spell protected against %d damage points.", casualty.getHeroArmourSaves());
												}

												// Captured souls strengthen the attacking company.
												String capturedSoulsReport = "";
												String capturedSoulsText = "";
												if (casualty.getUnlivingCaptures() > 0){
													
													int souls = fightingCompany.increaseStrength(casualty.getUnlivingCaptures(), fightingCompany.getCompany().getData().hitPoints, casualties);
													if (souls > 0){
														String plural = "";
														if (souls > 1){
															plural = "s";
														}
														capturedSoulsReport = String.format(" %s captures %d soul%s from the %s.", fightingCompany.getCompany().getData().type, souls, plural, target.getCompany().getData().type);
														capturedSoulsText = String.format(" Screams fill the battlefield as the %s warriors force %d dead soldier%s from the %s into service in their own ranks", fightingCompany.getCompany().getData().type, souls, plural, target.getCompany().getData().type);
														fightingCompany.addCapturedSouls(souls);
													}
												}
												
												LogWriter.outputCombat(battleId, String.format(Locale.US, "%s--> (Empire: %d, hitChance: %.2f%%) %s (%d) attacked %s (%d). %d died (total hits %d, armour saved %d) and %d remain.%s%s%s%s%s%s", attLeaderShort, fightingCompany.getEmpire().getId(), hitChance, fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId(), target.getCompany().getData().type, target.getCompany().getId(), casualties, casualty.getTotalHits(), casualty.getArmourSaves(), target.getCompany().getStrength(), heroText, berserkReport, fogReport, shieldReport, capturedSoulsReport, xpGained));

												// The morale check follows the same rule as in the
												// fireball phase: it runs only for a surviving
												// target whose morale is not 2, and it reports only
												// an actual drop.
												String moralCheck = "";
												if (target.getCompany().getStrength() > 0 && target.getCompany().getMorale() != 2) {
													// A failed morale check lowers the morale of the target.
													boolean moralPassed = GroundCombatMethods.moraleCheck(battleId, target, locationData.getSettlement());
													if (!moralPassed && target.decreaseMorale()) {
														moralCheck = String.format("\n%s failed its morale check and is now %s.", target.getCompany().getData().type, MilitaryData.morale[target.getCompany().getMorale()].toLowerCase());
														target.setMoraleChange();
													}
												}

												// Four phrasings go out for each attack. The acting
												// empire sees its company id and any XP gained; its
												// allies see neither. The target's empire sees its
												// own company id; the target's allies do not.
												for (Empire empire : attSides) {
													if (fightingCompany.getEmpire().getId() == empire.getId()) {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n%s--> %s (%d) attacks a %s and kills %d men. Armour absorbed %d damage points.%s%s%s%s%s%s%s", attLeader, fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId(), target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, shortBerserkReport, shortFogReport, shieldReport, capturedSoulsText, moralCheck, xpGained));
													} else {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n%s--> %s attacks a %s and kills %d men. Armour absorbed %d damage points.%s%s%s%s%s%s", attLeader, fightingCompany.getCompany().getData().type, target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, shortBerserkReport, shortFogReport, shieldReport, capturedSoulsText, moralCheck));
													}
												}
												for (Empire empire : defSides) {
													if (target.getEmpire().getId() == empire.getId()) {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n%s--> A %s attacks %s (%d) which lose %d men. Armour absorbed %d damage points.%s%s%s%s%s%s", attLeader, fightingCompany.getCompany().getData().type, target.getCompany().getData().type, target.getCompany().getId(), casualties, casualty.getArmourSaves(), heroCombatGain, shortBerserkReport, shortFogReport, shieldReport, capturedSoulsText, moralCheck));
													} else {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n%s--> A %s attacks %s which lose %d men. Armour absorbed %d damage points.%s%s%s%s%s%s", attLeader, fightingCompany.getCompany().getData().type, target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, shortBerserkReport, shortFogReport, shieldReport, capturedSoulsText, moralCheck));
													}
												}

												// The target company was destroyed.
												if (target.getCompany().getStrength() <= 0) {
													defKilled++;
													target.setEliminated(combatRound);

													String whoDied = "";
													if (target.getCompany().hasLeader()) {
														whoDied = String.format(" %s %s fought valiantly to the bitter end...", target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
													}

													// A victorious company without a leader has a 10%
													// chance that a new leader is generated and
													// attached. The wrapper's active-leader flag is left
													// unchanged here.
													String recruited = "";
													if (!fightingCompany.getCompany().hasLeader()) {
														double leaderChance = 0.10; // Chance for a new leader to step forward.
														if (leaderChance >= Math.random()) {
															Leader leader = GroundCombatMethods.generateLeader(world, data, fightingCompany.getEmpire());
															fightingCompany.getCompany().setLeader(leader);
															recruited = String.format(" A %s of exceptional quality steps forward in the %s company!", fightingCompany.getCompany().getLeader().getData().type.toLowerCase(), fightingCompany.getCompany().getData().type);
														}
													}

													LogWriter.outputCombat(battleId, "Company has been eliminated!" + whoDied + recruited);
													for (Empire empire : attSides) {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied + recruited);
													}
													for (Empire empire : defSides) {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied + recruited);
													}
												}
											}
										}
									}
								}
							}
						}
					} else {

						// Ranged combat.
						if (fightingCompany.getCompany().getStrength() > 0 && fightingCompany.getCompany().getData().ranged > 0 && fightingCompany.getCompany().getMorale() != 2) {
							if (subRounds <= fightingCompany.getCompany().getData().attacks) {

								// The ranged hit chance is worked out once and then split over the
								// targets: ×0.5 for one target, ×0.35 for two and ×0.333 for
								// three. Any other count leaves it unchanged. For example, a base
								// chance of 60% against two targets gives 21% against each.
								List<FightingCompany> rangedTargets = GroundCombatMethods.getRangedTargets(fightingCompany, defFights);

								double hitChance = GroundCombatMethods.calcRangedHitChance(world, data, fightingCompany, locationData, true, amphibious, seasonPenaltyAtt, rangedBonus.get(fightingCompany.getEmpire().getId()), areaBonus.get(fightingCompany.getEmpire().getId()), fortification, religionRangedBonus.get(fightingCompany.getEmpire().getId()));

								// The fire is spread over the targets.
								if (rangedTargets.size() == 1) {
									hitChance = hitChance * 0.5;
								} else if (rangedTargets.size() == 2) {
									hitChance = hitChance * 0.35;
								} else if (rangedTargets.size() == 3) {
									hitChance = hitChance * 0.333;
								}

								for (FightingCompany target : rangedTargets) {
									// Each target is checked again before firing, because an
									// earlier volley in this loop or an earlier company may
									// already have destroyed it.
									if (target != null && target.getCompany().getStrength() > 0) {

										GroundCasualty casualty = GroundCombatMethods.rangedCasualties(fightingCompany, target, hitChance, religionArmourBonus.get(target.getEmpire().getId()));

										// Ranged damage adds hero hits and subtracts only the
										// ordinary armour saves. Unlike close combat, hero armour
										// saves are not part of this formula.
										int damage = casualty.getTotalHits() + casualty.getHeroHits() - casualty.getArmourSaves();
										int casualties = target.decreaseStrength(damage);
										fightingCompany.addKillData(target, casualties);

										target.addLostData(fightingCompany, casualties);

										String xpGained = "";
										if (damage > 0 && GroundCombatMethods.increaseXPChance(fightingCompany, target, dismountCavalry, damage) >= Math.random()) {
											fightingCompany.addXP(1);
											fightingCompany.addExperienceGained(1);
											xpGained = "\nThe company gained one experience point.";
										}

										String heroText = "";
										String heroCombatGain = "";
										if (casualty.getHeroHits() > 0) {
											heroText = String.format(" %s increases hits with %d.", fightingCompany.getCompany().getLeader().getData().type, casualty.getHeroHits());
											if (casualty.getHeroHits() == 1) {
												heroCombatGain = String.format(" %s %s throws himself into the battle and damage %d enemy.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), casualty.getHeroHits());
											} else {
												heroCombatGain = String.format(" %s %s throws himself into the battle and damage %d enemies.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), casualty.getHeroHits());
											}
										}

										LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, hitChance: %.2f%%) %s (%d) fired arrows at %s (%d). %d died (total hits %d, armour saved %d) and %d remain.%s%s", fightingCompany.getEmpire().getId(), hitChance, fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId(), target.getCompany().getData().type, target.getCompany().getId(), casualties, casualty.getTotalHits(), casualty.getArmourSaves(), target.getCompany().getStrength(), heroText, xpGained));

										String moralCheck = "";
										if (target.getCompany().getStrength() > 0 && target.getCompany().getMorale() != 2) {
											// A failed morale check lowers the morale of the target.
											boolean moralPassed = GroundCombatMethods.moraleCheck(battleId, target, locationData.getSettlement());
											if (!moralPassed && target.decreaseMorale()) {
												moralCheck = String.format("\n%s failed its morale check and is now %s.", target.getCompany().getData().type, MilitaryData.morale[target.getCompany().getMorale()].toLowerCase());
												target.setMoraleChange();
											}
										}

										for (Empire empire : attSides) {
											if (fightingCompany.getEmpire().getId() == empire.getId()) {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> %s (%d) fire arrows at a %s and kills %d men. Armour absorbed %d damage points.%s%s%s", fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId(), target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, moralCheck, xpGained));
											} else {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> %s fire arrows at a %s and kills %d men. Armour absorbed %d damage points.%s%s", fightingCompany.getCompany().getData().type, target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, moralCheck));
											}
										}
										for (Empire empire : defSides) {
											if (target.getEmpire().getId() == empire.getId()) {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> A %s fire arrows at %s (%d) which lose %d men. Armour absorbed %d damage points.%s%s", fightingCompany.getCompany().getData().type, target.getCompany().getData().type, target.getCompany().getId(), casualties, casualty.getArmourSaves(), heroCombatGain, moralCheck));
											} else {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> A %s fire arrows at %s which lose %d men. Armour absorbed %d damage points.%s%s", fightingCompany.getCompany().getData().type, target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, moralCheck));
											}
										}

										// The target company was destroyed in the ranged phase.
										if (target.getCompany().getStrength() <= 0) {
											defKilled++;
											target.setEliminated(0);

											String whoDied = "";
											if (target.getCompany().hasLeader()) {
												whoDied = String.format(" %s %s fought valiantly to the bitter end...", target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
											}

											// As in close combat, a leaderless archer company that
											// destroys its target has a 10% chance of getting a
											// new leader.
											String recruited = "";
											if (!fightingCompany.getCompany().hasLeader()) {
												double leaderChance = 0.10; // Chance for a new leader to step forward.
												if (leaderChance >= Math.random()) {
													Leader leader = GroundCombatMethods.generateLeader(world, data, fightingCompany.getEmpire());
													fightingCompany.getCompany().setLeader(leader);
													recruited = String.format(" A %s of exceptional quality steps forward in the %s company!", fightingCompany.getCompany().getLeader().getData().type.toLowerCase(), fightingCompany.getCompany().getData().type);
												}
											}

											LogWriter.outputCombat(battleId, "Company has been eliminated!" + whoDied + recruited);
											for (Empire empire : attSides) {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied + recruited);
											}
											for (Empire empire : defSides) {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied + recruited);
											}
										}
									}
								}
							}
						}
					}
				}

				// Defending battle line.
				for (FightingCompany fightingCompany : defFights) {
					if (fightingCompany.getAttacking() != 0) {

						// Close combat.
						if (fightingCompany.getCompany().getStrength() > 0) {
							// Defending companies in close combat check their defensive value, not
							// their offensive one, so a unit with offensive 0 can still strike
							// back when defending.
							if (fightingCompany.getCompany().getData().defensive > 0) {
								if (fightingCompany.getCompany().getMorale() != 2) {
									int numHits = fightingCompany.getCompany().getData().attacks;
									if (subRounds <= numHits) {

										FightingCompany target = GroundCombatMethods.getTarget(fightingCompany, attFights);
										if (target != null) {
											if (target.getCompany().getStrength() > 0) {

												// Leaders of both companies fight a duel.
												String defLeader = "";
												String defLeaderShort = "";
												if (fightingCompany.getActiveLeader() && target.getActiveLeader()) {
													boolean attacker = GroundCombatMethods.leaderDuel(fightingCompany, target);
													if (attacker) {
														defLeader = String.format("--> %s %s %s challenged %s %s %s to a duel and struck him down!\n", fightingCompany.getEmpire().getName(), fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), target.getEmpire().getName(), target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
														defLeaderShort = String.format("--> (Duel report) %s %s %s challenged %s %s %s to a duel and struck him down!<br>", fightingCompany.getEmpire().getName(), fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), target.getEmpire().getName(), target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
													} else {
														defLeader = String.format("--> %s %s %s challenged %s %s %s to a duel but lost and got struck down!\n", fightingCompany.getEmpire().getName(), fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), target.getEmpire().getName(), target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
														defLeaderShort = String.format("--> (Duel report) %s %s %s challenged %s %s %s to a duel but lost and got struck down!<br>", fightingCompany.getEmpire().getName(), fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), target.getEmpire().getName(), target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
													}
												}

												// The Berserk spell increases the hit chance.
												double berserkBonus = 0;
												String berserkReport = "";
												String shortBerserkReport = "";
												if (fightingCompany.getMageSpell().equals("Berserk")) {
													int leaderSpellSkill = fightingCompany.getCompany().getLeader().getSkills().get("Berserk");
													berserkBonus = CombatData.berserkBonus[leaderSpellSkill];
													berserkReport = String.format(" Spell Berserk increases hit chance with %.2f%%", berserkBonus);
													shortBerserkReport = String.format(" Spell Berserk increases hit chance with %.1f%%", berserkBonus);
												}

												// The Fog spell on the target decreases the hit chance.
												double fogPenalty = 0;
												String fogReport = "";
												String shortFogReport = "";
												if (target.getMageSpell().equals("Fog")) {
													int leaderSpellSkill = target.getCompany().getLeader().getSkills().get("Fog");
													fogPenalty = CombatData.fogBonus[leaderSpellSkill];
													fogReport = String.format(" Spell Fog decreases hit chance with %.2f%%", fogPenalty);
													shortFogReport = String.format(" A heavy fog around the %s decreases hit chance with %.1f%%", target.getCompany().getData().type, fogPenalty);
												}

												// Calculate the hit chance for the defender.
												double hitChance = GroundCombatMethods.calcCloseHitChance(world, data, fightingCompany, locationData, false, amphibious, berserkBonus, fogPenalty, seasonPenaltyDef, meleeBonus.get(fightingCompany.getEmpire().getId()), areaBonus.get(fightingCompany.getEmpire().getId()), fortification, religionOffBonus.get(fightingCompany.getEmpire().getId()));

												GroundCasualty casualty = GroundCombatMethods.closeCasualties(fightingCompany, target, hitChance, dismountCavalry, religionArmourBonus.get(target.getEmpire().getId()));
												
												// Suffered casualties.
												int damage = casualty.getTotalHits() + casualty.getHeroHits() - casualty.getArmourSaves() - casualty.getHeroArmourSaves();
												int casualties = target.decreaseStrength(damage);
												fightingCompany.addKillData(target, casualties);

												target.addLostData(fightingCompany, casualties);

												// Will the hit increase XP?
												String xpGained = "";
												if (damage > 0 && GroundCombatMethods.increaseXPChance(fightingCompany, target, dismountCavalry, damage) >= Math.random()) {
													fightingCompany.addXP(1);
													fightingCompany.addExperienceGained(1);
													xpGained = "\nThe company gained one experience point.";
												}

												String heroText = "";
												String heroCombatGain = "";
												if (casualty.getHeroHits() > 0) {
													heroText = String.format(" %s increases hits with %d.", fightingCompany.getCompany().getLeader().getData().type, casualty.getHeroHits());
													if (casualty.getHeroHits() == 1) {
														heroCombatGain = String.format(" %s %s throws himself into the battle and damage %d enemy.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), casualty.getHeroHits());
													} else {
														heroCombatGain = String.format(" %s %s throws himself into the battle and damage %d enemies.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), casualty.getHeroHits());
													}
												}

												String shieldReport = "";
												if (casualty.getHeroArmourSaves() > 0) {
													shieldReport = String.format(" Shield spell protected against %d damage points.", casualty.getHeroArmourSaves());
												}

												// Captured souls strengthen the defending company.
												String capturedSoulsReport = "";
												String capturedSoulsText = "";
												if (casualty.getUnlivingCaptures() > 0){

													int souls = fightingCompany.increaseStrength(casualty.getUnlivingCaptures(), fightingCompany.getCompany().getData().hitPoints, casualties);
													if (souls > 0){
														String plural = "";
														if (souls > 1){
															plural = "s";
														}
														capturedSoulsReport = String.format(" %s captures %d soul%s from the %s.", fightingCompany.getCompany().getData().type, souls, plural, target.getCompany().getData().type);
														capturedSoulsText = String.format(" Screams fill the battlefield as the %s warriors force %d dead soldier%s from the %s into service in their own ranks", fightingCompany.getCompany().getData().type, souls, plural, target.getCompany().getData().type);
														fightingCompany.addCapturedSouls(souls);
													}
												}
												
												LogWriter.outputCombat(battleId, String.format(Locale.US, "%s--> (Empire: %d, hitChance: %.2f%%) %s (%d) attacked %s (%d). %d died (total hits %d, armour saved %d) and %d remain.%s%s%s%s%s%s", defLeaderShort, fightingCompany.getEmpire().getId(), hitChance, fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId(), target.getCompany().getData().type, target.getCompany().getId(), casualties, casualty.getTotalHits(), casualty.getArmourSaves(), target.getCompany().getStrength(), heroText, berserkReport, fogReport, shieldReport, capturedSoulsReport, xpGained));

												String moralCheck = "";
												if (target.getCompany().getStrength() > 0 && target.getCompany().getMorale() != 2) {
													// A failed morale check lowers the morale of the target.
													boolean moralPassed = GroundCombatMethods.moraleCheck(battleId, target, locationData.getSettlement());
													if (!moralPassed && target.decreaseMorale()) {
														moralCheck = String.format("\n%s failed its morale check and is now %s.", target.getCompany().getData().type, MilitaryData.morale[target.getCompany().getMorale()].toLowerCase());
														target.setMoraleChange();
													}
												}

												for (Empire empire : defSides) {
													if (fightingCompany.getEmpire().getId() == empire.getId()) {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n%s--> %s (%d) attacks a %s and kills %d men. Armour absorbed %d damage points.%s%s%s%s%s%s%s", defLeader, fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId(), target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, shortBerserkReport, shortFogReport, shieldReport, capturedSoulsText, moralCheck, xpGained));
													} else {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n%s--> %s attacks a %s and kills %d men. Armour absorbed %d damage points.%s%s%s%s%s%s", defLeader, fightingCompany.getCompany().getData().type, target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, shortBerserkReport, shortFogReport, shieldReport, capturedSoulsText, moralCheck));
													}
												}
												for (Empire empire : attSides) {
													if (target.getEmpire().getId() == empire.getId()) {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n%s--> A %s attacks %s (%d) which lose %d men. Armour absorbed %d damage points.%s%s%s%s%s%s", defLeader, fightingCompany.getCompany().getData().type, target.getCompany().getData().type, target.getCompany().getId(), casualties, casualty.getArmourSaves(), heroCombatGain, shortBerserkReport, shortFogReport, shieldReport, capturedSoulsText, moralCheck));
													} else {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n%s--> A %s attacks %s which lose %d men. Armour absorbed %d damage points.%s%s%s%s%s%s", defLeader, fightingCompany.getCompany().getData().type, target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, shortBerserkReport, shortFogReport, shieldReport, capturedSoulsText, moralCheck));
													}
												}

												// The target company was destroyed.
												if (target.getCompany().getStrength() <= 0) {
													// An attacking company destroyed in the defender
													// pass counts towards attKilled and records the
													// current round.
													attKilled++;
													target.setEliminated(combatRound);

													String whoDied = "";
													if (target.getCompany().hasLeader()) {
														whoDied = String.format(" %s %s fought valiantly to the bitter end...", target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
													}

													String recruited = "";
													if (!fightingCompany.getCompany().hasLeader()) {
														double leaderChance = 0.10; // Chance for a new leader to step forward.
														if (leaderChance >= Math.random()) {
															Leader leader = GroundCombatMethods.generateLeader(world, data, fightingCompany.getEmpire());
															fightingCompany.getCompany().setLeader(leader);
															recruited = String.format(" A %s of exceptional quality steps forward in the %s company!", fightingCompany.getCompany().getLeader().getData().type.toLowerCase(), fightingCompany.getCompany().getData().type);
														}
													}

													LogWriter.outputCombat(battleId, "Company has been eliminated!" + whoDied + recruited);
													for (Empire empire : defSides) {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied + recruited);
													}
													for (Empire empire : attSides) {
														combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied + recruited);
													}
												}
											}
										}
									}
								}
							}
						}
					} else {

						// Ranged combat.
						if (fightingCompany.getCompany().getStrength() > 0 && fightingCompany.getCompany().getData().ranged > 0 && fightingCompany.getCompany().getMorale() != 2) {
							if (subRounds <= fightingCompany.getCompany().getData().attacks) {

								// The defending archers split their fire over the attacking line
								// using the same 0.5, 0.35 and 0.333 factors.
								List<FightingCompany> rangedTargets = GroundCombatMethods.getRangedTargets(fightingCompany, attFights);

								double hitChance = GroundCombatMethods.calcRangedHitChance(world, data, fightingCompany, locationData, false, amphibious, seasonPenaltyDef, rangedBonus.get(fightingCompany.getEmpire().getId()), areaBonus.get(fightingCompany.getEmpire().getId()), fortification, religionRangedBonus.get(fightingCompany.getEmpire().getId()));

								// The fire is spread over the targets.
								if (rangedTargets.size() == 1) {
									hitChance = hitChance * 0.5;
								} else if (rangedTargets.size() == 2) {
									hitChance = hitChance * 0.35;
								} else if (rangedTargets.size() == 3) {
									hitChance = hitChance * 0.333;
								}

								for (FightingCompany target : rangedTargets) {
									if (target != null && target.getCompany().getStrength() > 0) {

										GroundCasualty casualty = GroundCombatMethods.rangedCasualties(fightingCompany, target, hitChance, religionArmourBonus.get(target.getEmpire().getId()));

										int damage = casualty.getTotalHits() + casualty.getHeroHits() - casualty.getArmourSaves();
										int casualties = target.decreaseStrength(damage);
										fightingCompany.addKillData(target, casualties);

										target.addLostData(fightingCompany, casualties);

										String xpGained = "";
										if (damage > 0 && GroundCombatMethods.increaseXPChance(fightingCompany, target, dismountCavalry, damage) >= Math.random()) {
											fightingCompany.addXP(1);
											fightingCompany.addExperienceGained(1);
											xpGained = "\nThe company gained one experience point.";
										}

										String heroText = "";
										String heroCombatGain = "";
										if (casualty.getHeroHits() > 0) {
											heroText = String.format(" %s increases hits with %d.", fightingCompany.getCompany().getLeader().getData().type, casualty.getHeroHits());
											if (casualty.getHeroHits() == 1) {
												heroCombatGain = String.format(" %s %s throws himself into the battle and damage %d enemy.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), casualty.getHeroHits());
											} else {
												heroCombatGain = String.format(" %s %s throws himself into the battle and damage %d enemies.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), casualty.getHeroHits());
											}
										}

										LogWriter.outputCombat(battleId, String.format(Locale.US, "--> (Empire: %d, hitChance: %.2f%%) %s (%d) fired arrows at %s (%d). %d died (total hits %d, armour saved %d) and %d remain.%s%s", fightingCompany.getEmpire().getId(), hitChance, fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId(), target.getCompany().getData().type, target.getCompany().getId(), casualties, casualty.getTotalHits(), casualty.getArmourSaves(), target.getCompany().getStrength(), heroText, xpGained));

										String moralCheck = "";
										if (target.getCompany().getStrength() > 0 && target.getCompany().getMorale() != 2) {
											// A failed morale check lowers the morale of the target.
											boolean moralPassed = GroundCombatMethods.moraleCheck(battleId, target, locationData.getSettlement());
											if (!moralPassed && target.decreaseMorale()) {
												moralCheck = String.format("\n%s failed its morale check and is now %s.", target.getCompany().getData().type, MilitaryData.morale[target.getCompany().getMorale()].toLowerCase());
												target.setMoraleChange();
											}
										}

										for (Empire empire : defSides) {
											if (fightingCompany.getEmpire().getId() == empire.getId()) {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> %s (%d) fire arrows at a %s and kills %d men. Armour absorbed %d damage points.%s%s%s", fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId(), target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, moralCheck, xpGained));
											} else {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> %s fire arrows at a %s and kills %d men. Armour absorbed %d damage points.%s%s", fightingCompany.getCompany().getData().type, target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, moralCheck));
											}
										}
										for (Empire empire : attSides) {
											if (target.getEmpire().getId() == empire.getId()) {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> A %s fire arrows at %s (%d) which lose %d men. Armour absorbed %d damage points.%s%s", fightingCompany.getCompany().getData().type, target.getCompany().getData().type, target.getCompany().getId(), casualties, casualty.getArmourSaves(), heroCombatGain, moralCheck));
											} else {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + String.format("\n--> A %s fire arrows at %s which lose %d men. Armour absorbed %d damage points.%s%s", fightingCompany.getCompany().getData().type, target.getCompany().getData().type, casualties, casualty.getArmourSaves(), heroCombatGain, moralCheck));
											}
										}

										// The target company was destroyed in the ranged phase.
										if (target.getCompany().getStrength() <= 0) {
											// Attackers killed by defending archers record
											// elimination round 0, like the attacker-side ranged
											// kills.
											attKilled++;
											target.setEliminated(0);

											String whoDied = "";
											if (target.getCompany().hasLeader()) {
												whoDied = String.format(" %s %s fought valiantly to the bitter end...", target.getCompany().getLeader().getData().type, target.getCompany().getLeader().getName());
											}

											String recruited = "";
											if (!fightingCompany.getCompany().hasLeader()) {
												double leaderChance = 0.10; // Chance for a new leader to step forward.
												if (leaderChance >= Math.random()) {
													Leader leader = GroundCombatMethods.generateLeader(world, data, fightingCompany.getEmpire());
													fightingCompany.getCompany().setLeader(leader);
													recruited = String.format(" A %s of exceptional quality steps forward in the %s company!", fightingCompany.getCompany().getLeader().getData().type.toLowerCase(), fightingCompany.getCompany().getData().type);
												}
											}

											LogWriter.outputCombat(battleId, "Company has been eliminated!" + whoDied + recruited);
											for (Empire empire : defSides) {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied + recruited);
											}
											for (Empire empire : attSides) {
												combatReport.get(empire.getId()).put(combatRound, combatReport.get(empire.getId()).get(combatRound) + "\nCompany has been eliminated!" + whoDied + recruited);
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

		// Surviving companies with an offensive value gain experience.
		for (FightingCompany fightingCompany : attFights) {
			if (fightingCompany.getCompany().getStrength() > 0) {
				if (fightingCompany.getCompany().getData().offensive > 0) {
					fightingCompany.addXP(1);

					if (fightingCompany.getActiveLeader()) {
						fightingCompany.addLeaderXP(1);
					}
				}
			}
		}

		for (FightingCompany fightingCompany : defFights) {
			if (fightingCompany.getCompany().getStrength() > 0) {
				if (fightingCompany.getCompany().getData().offensive > 0) {
					fightingCompany.addXP(1);

					if (fightingCompany.getActiveLeader()) {
						fightingCompany.addLeaderXP(1);
					}
				}
			}
		}

		// Commanders of armies with surviving soldiers gain experience.
		for (Empire empire : attSides) {
			List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire);

			for (Army army : empireArmies) {
				if (army.hasLeaders() && ArmyMethods.getTotalStrength(army) > 0) {
					for (Leader leader : army.getLeaders()) {
						String leaderType = leader.getData().type;
						if (leaderType.equals("Commander")) {
							leader.setXP(leader.getXP() + 1);
						}
					}
				}
			}
		}

		for (Empire empire : defSides) {
			List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire);

			for (Army army : empireArmies) {
				if (army.hasLeaders() && ArmyMethods.getTotalStrength(army) > 0) {
					for (Leader leader : army.getLeaders()) {
						String leaderType = leader.getData().type;
						if (leaderType.equals("Commander")) {
							leader.setXP(leader.getXP() + 1);
						}
					}
				}
			}
		}

		// Who is the victor and who lost?
		String battleOutcome = "";
		boolean victory = false;
		if (caveEntrance && defendersReduced) {
			battleOutcome = battleOutcome + String.format("%s has repulsed the attack from %s and stood their ground!\n\n", defNames, attNames);
		} else if (!GroundCombatMethods.hasBattleLineMorale(defFights)) {
			// For settlements with typeInt 4 or less, this message is used when no defender
			// soldiers are left; otherwise the text depends on whether any defender strength is left.
			if (locationData.hasSettlement() && locationData.getSettlement().getTypeInt() <= 4 && GroundCombatMethods.totalStrength(defFights) <= 0) {
				battleOutcome = battleOutcome + String.format("%s has taken control of %s and all soldiers from %s has been killed!\n\n", attNames, locationData.getSettlement().getName(), defNames);
			} else {
				if (GroundCombatMethods.totalStrength(defFights) <= 0) {
					battleOutcome = battleOutcome + String.format("%s has won the day and cleared the battlefield of all soldiers from %s!\n\n", attNames, defNames);
				} else {
					battleOutcome = battleOutcome + String.format("%s has won the day and routed all the soldiers from %s!\n\n", attNames, defNames);
				}
			}
			victory = true;
		} else {
			// The defenders still have morale and have won.
			battleOutcome = battleOutcome + String.format("%s has repulsed the attack from %s and stood their ground!\n\n", defNames, attNames);
		}
		// Soldier losses are the starting strength minus the strength left in the line. For
		// example, attackers who started with 300 and end with 220 lost 80. Company losses are the
		// elimination counters.
		battleOutcome = battleOutcome + String.format("%s lost %d men and %d companies while %s lost %d men and %d companies.", attNames, attStrength - GroundCombatMethods.totalStrength(attFights), attKilled, defNames, defStrength - GroundCombatMethods.totalStrength(defFights), defKilled);

		// Make battle reports for all companies engaged in combat.
		for (FightingCompany fightingCompany : attFights) {
			String reportBattle = "";

			// What companies did the company fight and kill?
			if (fightingCompany.hasKillData()) {
				for (Map.Entry<FightingCompany, Integer> kills : fightingCompany.getKillData().entrySet()) {
					FightingCompany defender = kills.getKey();

					reportBattle = reportBattle + String.format("\n--> Attacked %s company %s and killed %d soldiers.", defender.getEmpire().getName(), defender.getCompany().getData().type, kills.getValue());
				}
			}
			
			if (fightingCompany.getCapturedSouls() > 0){
				reportBattle = reportBattle + String.format("\n--> Captured %d souls from dead enemies.", fightingCompany.getCapturedSouls());
			}

			// Did the company lose any soldiers?
			if (fightingCompany.hasLostData()) {
				for (Map.Entry<FightingCompany, Integer> kills : fightingCompany.getLostData().entrySet()) {
					FightingCompany attacker = kills.getKey();

					reportBattle = reportBattle + String.format("\n--> Was attacked by %s company %s and lost %d soldiers.", attacker.getEmpire().getName(), attacker.getCompany().getData().type, kills.getValue());
				}
			}

			// Did the leader lose a duel or cast a spell?
			if (fightingCompany.getCompany().hasLeader() && !fightingCompany.getActiveLeader()) {
				reportBattle = reportBattle + String.format("\n--> The %s %s lost a duel during the combat.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName());
			} else if (fightingCompany.getActiveLeader() && !fightingCompany.getMageSpell().equals("")) {
				reportBattle = reportBattle + String.format("\n--> The %s %s used the spell %s during the battle.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), fightingCompany.getMageSpell());
			}

			// An elimination value of 0 means the ranged phase, a positive value names the
			// close-combat round, and any other value means the company survived, so only
			// survivors report XP and morale.
			if (fightingCompany.getEliminated() == 0) {
				reportBattle = reportBattle + String.format("\n--> Company was eliminated in the ranged phase.");
			} else if (fightingCompany.getEliminated() > 0) {
				reportBattle = reportBattle + String.format("\n--> Company was eliminated in close combat round %d.", fightingCompany.getEliminated());
			} else {
				// Report XP.
				if (fightingCompany.getExperienceGained() > 0) {
					reportBattle = reportBattle + String.format("\n--> Company gained %d extra XP.", fightingCompany.getExperienceGained());
				}

				// Report morale.
				if (fightingCompany.getMoraleChange() != -1) {
					reportBattle = reportBattle + String.format("\n--> Company failed a morale check and is %s.", MilitaryData.morale[fightingCompany.getMoraleChange()]);
				}
			}

			// A company with no kills, losses, souls, leader event, elimination, XP or morale
			// change gets the "did not participate" line.
			if (reportBattle.equals("")) {
				reportBattle = reportBattle + "\n--> The company did not participate in the battle.";
			}
			fightingCompany.setPerformanceReport(String.format("Company %s (%d):", fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId()) + reportBattle);
		}

		// The defenders' performance texts are built exactly like the attackers'.
		for (FightingCompany fightingCompany : defFights) {
			String reportBattle = "";

			// What companies did the company fight and kill?
			if (fightingCompany.hasKillData()) {
				for (Map.Entry<FightingCompany, Integer> kills : fightingCompany.getKillData().entrySet()) {
					FightingCompany defender = kills.getKey();

					reportBattle = reportBattle + String.format("\n--> Attacked %s company %s and killed %d soldiers.", defender.getEmpire().getName(), defender.getCompany().getData().type, kills.getValue());
				}
			}

			if (fightingCompany.getCapturedSouls() > 0){
				reportBattle = reportBattle + String.format("\n--> Captured %d souls from dead enemies.", fightingCompany.getCapturedSouls());
			}
			
			// Did the company lose any soldiers?
			if (fightingCompany.hasLostData()) {
				for (Map.Entry<FightingCompany, Integer> kills : fightingCompany.getLostData().entrySet()) {
					FightingCompany attacker = kills.getKey();

					reportBattle = reportBattle + String.format("\n--> Was attacked by %s company %s and lost %d soldiers.", attacker.getEmpire().getName(), attacker.getCompany().getData().type, kills.getValue());
				}
			}

			// Did the leader lose a duel or cast a spell?
			if (fightingCompany.getCompany().hasLeader() && !fightingCompany.getActiveLeader()) {
				reportBattle = reportBattle + String.format("\n--> The %s %s lost a duel during the combat.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName());
			} else if (fightingCompany.getActiveLeader() && !fightingCompany.getMageSpell().equals("")) {
				reportBattle = reportBattle + String.format("\n--> The %s %s used the spell %s during the battle.", fightingCompany.getCompany().getLeader().getData().type, fightingCompany.getCompany().getLeader().getName(), fightingCompany.getMageSpell());
			}

			// Eliminated with round 0 means eliminated in the ranged phase.
			if (fightingCompany.getEliminated() == 0) {
				reportBattle = reportBattle + String.format("\n--> Company was eliminated in the ranged phase.");
			} else if (fightingCompany.getEliminated() > 0) {
				reportBattle = reportBattle + String.format("\n--> Company was eliminated in close combat round %d.", fightingCompany.getEliminated());
			} else {
				// Report XP.
				if (fightingCompany.getExperienceGained() > 0) {
					reportBattle = reportBattle + String.format("\n--> Company gained %d extra XP.", fightingCompany.getExperienceGained());
				}

				// Report morale.
				if (fightingCompany.getMoraleChange() != -1) {
					reportBattle = reportBattle + String.format("\n--> Company failed a morale check and is %s.", MilitaryData.morale[fightingCompany.getMoraleChange()]);
				}
			}

			if (reportBattle.equals("")) {
				reportBattle = reportBattle + "\n--> The company did not participate in the battle.";
			}
			fightingCompany.setPerformanceReport(String.format("Company %s (%d):", fightingCompany.getCompany().getData().type, fightingCompany.getCompany().getId()) + reportBattle);
		}

		// Summary battle report for this empire.
		LogWriter.outputCombat(battleId, String.format("<a name=\"summary\"><h3>Combat summary</h3>"));
		LogWriter.outputCombat(battleId, battleOutcome);
		// Every participant on both sides gets the same outcome text as its summary.
		for (Empire empire : attSides) {
			summaryCombatReport.put(empire.getId(), battleOutcome);
		}
		for (Empire empire : defSides) {
			summaryCombatReport.put(empire.getId(), battleOutcome);
		}

		// The performance reports are logged per side after the outcome, so the log's summary
		// section lists every company in both lines.
		LogWriter.outputCombat(battleId, "<br><b>Performance reports - ATTACKER:</b>");
		for (FightingCompany fightingCompany : attFights) {
			LogWriter.outputCombat(battleId, String.format("\nEmpire: %s (%d) - %s", fightingCompany.getEmpire().getName(), fightingCompany.getEmpire().getId(), fightingCompany.getPerformanceReport()));
		}

		LogWriter.outputCombat(battleId, "<br><b>Performance reports - DEFENDER:</b>");
		for (FightingCompany fightingCompany : defFights) {
			LogWriter.outputCombat(battleId, String.format("\nEmpire: %s (%d) - %s", fightingCompany.getEmpire().getName(), fightingCompany.getEmpire().getId(), fightingCompany.getPerformanceReport()));
		}

		// Log all armies on the location after the battle.
		LogWriter.outputCombat(battleId, "<br><b>Attacking Armies: " + attNames + "</b>");
		for (Empire empire : attSides) {
			LogWriter.outputCombat(battleId, String.format("Armies of the %s (%d):", empire.getName(), empire.getId()));

			List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire);
			for (Army army : empireArmies) {
				LogWriter.outputCombat(battleId, ArmyMethods.yourArmy(army));
			}
		}

		LogWriter.outputCombat(battleId, "<br><b>Defending Armies: " + defNames + "</b>");
		for (Empire empire : defSides) {
			LogWriter.outputCombat(battleId, String.format("Armies of the %s (%d):", empire.getName(), empire.getId()));

			List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire);
			for (Army army : empireArmies) {
				LogWriter.outputCombat(battleId, ArmyMethods.yourArmy(army));
			}
		}

		// Each attacking empire gets a post-battle listing built like the pre-battle one. When a
		// listed empire has no armies left at the location, an elimination line replaces them.
		for (Empire empire : attSides) {

			// Report on all armies on the post battle location.
			String reportArmies = "";
			if (attSides.size() > 1) {
				reportArmies = reportArmies + String.format("%s army composition:\n\n", attNames);
			}

			for (Empire empire2 : attSides) {
				reportArmies = reportArmies + String.format("Armies of the %s:\n\n", empire2.getName());

				List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire2);
				boolean noArmies = true;
				for (Army army : empireArmies) {
					if (empire.getId() == empire2.getId()) {
						reportArmies = reportArmies + ArmyMethods.yourArmy(army) + "\n";
					} else {
						reportArmies = reportArmies + ArmyMethods.enemyArmy(army) + "\n";
					}
					noArmies = false;
				}

				if (noArmies) {
					// The empire name passed here has no matching placeholder, and String.format
					// ignores extra arguments, so the line never names the empire.
					reportArmies = reportArmies + String.format("All armies have been eliminated!\n", empire2.getName());
				}
			}
			reportArmies = reportArmies + "\n";

			if (defSides.size() > 1) {
				reportArmies = reportArmies + String.format("%s army composition:\n\n", defNames);
			}

			for (Empire empire2 : defSides) {
				reportArmies = reportArmies + String.format("Armies of the %s:\n\n", empire2.getName());

				List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire2);
				boolean noArmies = true;
				for (Army army : empireArmies) {
					reportArmies = reportArmies + ArmyMethods.enemyArmy(army) + "\n";
					noArmies = false;
				}

				if (noArmies) {
					reportArmies = reportArmies + String.format("All armies have been eliminated!\n", empire2.getName());
				}
			}
			postCombatReport.put(empire.getId(), reportArmies);
		}

		// The defender listing puts the defenders first, showing the viewer's own armies in full
		// and all others with the enemy view.
		for (Empire empire : defSides) {

			// Report on all armies on the post battle location.
			String reportArmies = "";

			if (defSides.size() > 1) {
				reportArmies = reportArmies + String.format("%s army composition:\n\n", defNames);
			}

			for (Empire empire2 : defSides) {
				reportArmies = reportArmies + String.format("Armies of the %s:\n\n", empire2.getName());

				List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire2);
				boolean noArmies = true;
				for (Army army : empireArmies) {
					if (empire.getId() == empire2.getId()) {
						reportArmies = reportArmies + ArmyMethods.yourArmy(army) + "\n";
					} else {
						reportArmies = reportArmies + ArmyMethods.enemyArmy(army) + "\n";
					}
					noArmies = false;
				}

				if (noArmies) {
					reportArmies = reportArmies + String.format("All armies have been eliminated!\n", empire2.getName());
				}
			}
			reportArmies = reportArmies + "\n";

			if (attSides.size() > 1) {
				reportArmies = reportArmies + String.format("%s army composition:\n\n", attNames);
			}

			for (Empire empire2 : attSides) {
				reportArmies = reportArmies + String.format("Armies of the %s:\n\n", empire2.getName());

				List<Army> empireArmies = EmpireMethods.locationArmies(sector, mapId, empire2);
				boolean noArmies = true;
				for (Army army : empireArmies) {
					reportArmies = reportArmies + ArmyMethods.enemyArmy(army) + "\n";
					noArmies = false;
				}

				if (noArmies) {
					reportArmies = reportArmies + String.format("All armies have been eliminated!\n", empire2.getName());
				}
			}
			postCombatReport.put(empire.getId(), reportArmies);
		}

		// Was either side wiped out?
		boolean attEliminated = false;
		if (GroundCombatMethods.totalStrength(attFights) == 0) {
			attEliminated = true;
		}

		boolean defEliminated = false;
		if (GroundCombatMethods.totalStrength(defFights) == 0) {
			defEliminated = true;
		}

		// Reports to the empires of both sides.
		for (Empire empire : attSides) {
			ReportCombat reportCombat = reportMap.get(empire.getId());

			reportCombat.setAmphibious(amphibious);
			reportCombat.setAttSide(attNames);
			reportCombat.setDefSide(defNames);
			reportCombat.setAttSideIds(attSideIds);
			reportCombat.setDefSideIds(defSideIds);
			reportCombat.setAttEliminated(attEliminated);
			reportCombat.setDefEliminated(defEliminated);
			reportCombat.setVictory(victory);
			reportCombat.setSummary(summaryCombatReport.get(empire.getId()));

			EmpireMethods.addProcessReport(empire, reportCombat);

			// Full combat report for the empire.
			FullCombatReport fullReportCombat = fullReportMap.get(empire.getId());

			fullReportCombat.setAttSide(attNames);
			fullReportCombat.setDefSide(defNames);
			fullReportCombat.setAttSideIds(attSideIds);
			fullReportCombat.setDefSideIds(defSideIds);
			fullReportCombat.setAttEliminated(attEliminated);
			fullReportCombat.setDefEliminated(defEliminated);
			fullReportCombat.setAttStartStrength(attStrength);
			fullReportCombat.setDefStartStrength(defStrength);
			fullReportCombat.setPreCombatReport(preCombatReport.get(empire.getId()));
			fullReportCombat.setCombatReport(combatReport.get(empire.getId()));

			String summaryCombat = summaryCombatReport.get(empire.getId()) + "\n\nPerformance summary for companies:\n\n";
			for (FightingCompany attFight : attFights) {
				Empire empireAtt = attFight.getEmpire();
				if (empireAtt.getId() == empire.getId()) {
					summaryCombat = summaryCombat + attFight.getPerformanceReport() + "\n\n";
				}
			}
			fullReportCombat.setSummaryCombatReport(summaryCombat);
			fullReportCombat.setPostCombatReport(postCombatReport.get(empire.getId()));
			fullReportCombat.setVictory(victory);

			EmpireMethods.addReportCombat(empire, fullReportCombat);

			// Empire memory adds one battle, the enemy soldiers lost as kills, and this side's
			// soldiers lost as losses. For example, defenders going from 200 to 50 add 150 kills
			// for each attacking empire.
			empire.getMemory().setTotalBattles(empire.getMemory().getTotalBattles() + 1);
			empire.getMemory().setTotalKills(empire.getMemory().getTotalKills() + (defStrength - GroundCombatMethods.totalStrength(defFights)));
			empire.getMemory().setTotalLosses(empire.getMemory().getTotalLosses() + (attStrength - GroundCombatMethods.totalStrength(attFights)));
		}

		// The defenders' reports mirror the attackers', with kills and losses taken from the
		// opposite lines.
		for (Empire empire : defSides) {
			ReportCombat reportCombat = reportMap.get(empire.getId());

			reportCombat.setAmphibious(amphibious);
			reportCombat.setAttSide(attNames);
			reportCombat.setDefSide(defNames);
			reportCombat.setAttSideIds(attSideIds);
			reportCombat.setDefSideIds(defSideIds);
			reportCombat.setAttEliminated(attEliminated);
			reportCombat.setDefEliminated(defEliminated);
			reportCombat.setVictory(victory);
			reportCombat.setSummary(summaryCombatReport.get(empire.getId()));

			EmpireMethods.addProcessReport(empire, reportCombat);

			// Full combat report for the empire.
			FullCombatReport fullReportCombat = fullReportMap.get(empire.getId());

			fullReportCombat.setAttSide(attNames);
			fullReportCombat.setDefSide(defNames);
			fullReportCombat.setAttSideIds(attSideIds);
			fullReportCombat.setDefSideIds(defSideIds);
			fullReportCombat.setAttEliminated(attEliminated);
			fullReportCombat.setDefEliminated(defEliminated);
			fullReportCombat.setAttStartStrength(attStrength);
			fullReportCombat.setDefStartStrength(defStrength);
			fullReportCombat.setPreCombatReport(preCombatReport.get(empire.getId()));
			fullReportCombat.setCombatReport(combatReport.get(empire.getId()));

			String summaryCombat = summaryCombatReport.get(empire.getId()) + "\n\nPerformance summary for companies:\n\n";
			for (FightingCompany defFight : defFights) {
				Empire empireDef = defFight.getEmpire();
				if (empireDef.getId() == empire.getId()) {
					summaryCombat = summaryCombat + defFight.getPerformanceReport() + "\n\n";
				}
			}
			fullReportCombat.setSummaryCombatReport(summaryCombat);
			fullReportCombat.setPostCombatReport(postCombatReport.get(empire.getId()));
			fullReportCombat.setVictory(victory);

			EmpireMethods.addReportCombat(empire, fullReportCombat);

			empire.getMemory().setTotalBattles(empire.getMemory().getTotalBattles() + 1);
			empire.getMemory().setTotalKills(empire.getMemory().getTotalKills() + (attStrength - GroundCombatMethods.totalStrength(attFights)));
			empire.getMemory().setTotalLosses(empire.getMemory().getTotalLosses() + (defStrength - GroundCombatMethods.totalStrength(defFights)));
		}

		// Empires within sight of the battle get a short report.
		for (Empire empire : GroundCombatMethods.empiresWithinSight(world, locations, rivalEmpires, sector, mapId)) {
			if (!attSides.contains(empire) && !defSides.contains(empire)) {
				ReportCombat reportCombat = new ReportCombat("ReportCombat", -1, sector, mapId);

				reportCombat.setAttSide(attNames);
				reportCombat.setDefSide(defNames);
				reportCombat.setSummary(battleOutcome);
				reportCombat.setAttSideIds(attSideIds);
				reportCombat.setDefSideIds(defSideIds);
				reportCombat.setAttEliminated(attEliminated);
				reportCombat.setDefEliminated(defEliminated);
				reportCombat.setVictory(victory);

				EmpireMethods.addProcessReport(empire, reportCombat);
			}
		}

		// Empires without military presence left on the sector are removed from the location.
		for (Empire empire : attSides) {
			if (!EmpireMethods.hasMilitaryPresence(empire, sector, mapId)) {
				MapMethods.removeEmpire(locationData, empire.getId());
			}
		}
		for (Empire empire : defSides) {
			if (!EmpireMethods.hasMilitaryPresence(empire, sector, mapId)) {
				MapMethods.removeEmpire(locationData, empire.getId());
			}
		}

		// true means the defending line ended without morale, outside the cave case in which the
		// defenders were reduced.
		return victory;
	}
}
