/*
 * Resolves ground combat between companies of opposing armies. Hit-chance calculators turn company
 * stats, the location's terrain id, commander skills, abilities, morale and race bonuses into a
 * percentage. The casualty methods roll that chance once per soldier, adjust the hit count, then
 * roll armour and spell saves into a GroundCasualty. setTargets pairs companies across the two
 * sides through two fields on each FightingCompany: the attacking id, where 0 means no target, and
 * the attackedBy id list. It sorts companies into a front line and a rear line by role, lets
 * attackers choose first, then lets defenders choose or strike back. Morale checks, leader duels,
 * spell choice, sight scans and leader creation use the same company, leader and empire objects,
 * with randomness from Math.random or a Random built inside each call.
 */
package com.norlevio.king.empires.process.combat;

import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.LeaderData;
import com.norlevio.king.empires.world.empire.RaceData;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Holds only static methods and no fields, so nothing carries over between calls except what is
 * stored on the FightingCompany, Empire and Leader objects passed in.
 */
public class GroundCombatMethods {
		
	/**
	 * Builds the close-combat hit chance as a percentage that closeCasualties compares against a
	 * 0–100 roll for each soldier. Flat terms are added first: the base stat, the company level,
	 * terrain, scaling, minus diversity, plus ability bonuses. Terrain-ability multipliers come
	 * next, and a single product of general, morale, marine, race, range, leadership, attackSkill
	 * and elevation factors comes last. Worked example: offensive 40, level 2, terrain 5,
	 * diversity 3, scaling 0 gives 44, and a Hills company on location id 75 lifts that to 57.2
	 * before the final product.
	 */
	public static double calcCloseHitChance(World world, Data data, FightingCompany company, Location location, boolean attacking, boolean facing, double terrain, double diversity, double range, double scaling, double leadership, double attackSkill, double elevation) {
		// The conditional operator binds before the addition, so only the defensive branch gains
		// the location's defensiveBonus, and an attacker's base is its plain offensive value.
		double hitChance = attacking ? company.getCompany().getData().offensive : company.getCompany().getData().defensive + location.getData().defensiveBonus;
		// An attacker's attackSkill is forced to 1, so that parameter only changes the defending
		// side's result.
		if (attacking)
			attackSkill = 1;
		hitChance = hitChance + CompanyMethods.getLevel(company.getCompany());
		
		// Finds the highest General skill among the army's leaders of type Commander. It stays 0
		// when the army has no leaders or no commander. The value is then used as an index, so it
		// must stay inside the bounds of CombatData.generalBonus.
		int general = 0;
		if (company.getArmy().hasLeaders())
			for (Leader leader : company.getArmy().getLeaders())
				if (leader.getData().type.equals("Commander"))
					if (leader.getSkills().get("General") > general)
						general = leader.getSkills().get("General");
		
		// Adding one turns the table entry into a multiplier applied in the final product, so a
		// table value of 0 leaves the chance unchanged.
		double generalBonus = CombatData.generalBonus[general] + 1;
		// terrain and scaling add to the chance and diversity subtracts from it here, unlike
		// calcRangedHitChance, where terrain multiplies and diversity adds.
		double scaledHitChance = hitChance + terrain - diversity + scaling;
		
		// Beast handler and Elephant add only when attacking, while Ogre below adds on both sides.
		// Because these additions come before the terrain multiplier, they are also scaled by 1.3
		// or 0.8.
		if (attacking && CompanyMethods.hasAbility(company.getCompany(), "Beast handler"))
			scaledHitChance = scaledHitChance + 3;
		
		if (attacking && CompanyMethods.hasAbility(company.getCompany(), "Elephant"))
			scaledHitChance = scaledHitChance + 5;
		
		if (CompanyMethods.hasAbility(company.getCompany(), "Ogre"))
			scaledHitChance = scaledHitChance + 5;
		
		// The location data id picks the terrain class that the four ability checks below test
		// against.
		int type = location.getData().id;
		// The chain is else-if, so only the first of Corridors, Forested, Hills and Open that the
		// company has is checked. A matching terrain multiplies the chance by 1.3 and any other
		// terrain by 0.8, so a chance of 50 becomes 65 or 40. A company with none of these
		// abilities is left unchanged.
		if (CompanyMethods.hasAbility(company.getCompany(), "Corridors")) {
			if (type == 220 || type == 230)
				scaledHitChance = scaledHitChance * 1.3;
			else
				scaledHitChance = scaledHitChance * 0.8;
		}
		else if (CompanyMethods.hasAbility(company.getCompany(), "Forested")) {
			// Forested matches ids 30–39, 40, 50, 60 and 260–269.
			if ((type >= 30 && type <= 39) || type == 40 || type == 50 || type == 60 || (type >= 260 && type <= 269))
				scaledHitChance = scaledHitChance * 1.3;
			else
				scaledHitChance = scaledHitChance * 0.8;
		}
		else if (CompanyMethods.hasAbility(company.getCompany(), "Hills")) {
			// Hills matches ids 70–89 and 210–219.
			if ((type >= 70 && type <= 89) || (type >= 210 && type <= 219))
				scaledHitChance = scaledHitChance * 1.3;
			else
				scaledHitChance = scaledHitChance * 0.8;
		}
		else if (CompanyMethods.hasAbility(company.getCompany(), "Open")) {
			// Open matches ids 10, 11, 20–29, 100–119 and 200–209.
			if ((type >= 20 && type <= 29) || (type >= 100 && type <= 119) || (type >= 200 && type <= 209) || type == 10 || type == 11)
				scaledHitChance = scaledHitChance * 1.3;
			else
				scaledHitChance = scaledHitChance * 0.8;
		}
		
		// A company at morale 1 fights at 0.75 of its chance, except when its race index is 7,
		// which skips the penalty. Any other morale value keeps the factor at 1.
		double morale = 1;
		if (EmpireMethods.getCompanyDataRace(company.getCompany().getData()) != 7)
			if (company.getCompany().getMorale() == 1)
				morale = 0.75;
		
		double marine = 1;
		// Only an attacker fighting while facing is affected: the factor drops to 0.8, or becomes
		// a 1.2 boost for a company with Marine.
		if (attacking && facing) {
			marine = 0.8;
			if (CompanyMethods.hasAbility(company.getCompany(), "Marine"))
				marine = 1.2;
		}
		
		// The race index is turned into a name through WorldData.race and then looked up in the
		// race data map. That name must be present, or reading the bonus fails.
		String race = WorldData.race[EmpireMethods.getCompanyDataRace(company.getCompany().getData())];
		double racialBonus = attacking ? data.getRaceData().get(race).offensiveBonus : data.getRaceData().get(race).defensiveBonus;
		// Every factor multiplies the scaled chance, so a zero range, leadership, attackSkill or
		// elevation sets the whole chance to 0.
		scaledHitChance *= generalBonus * morale * marine * (racialBonus + 1) * range * leadership * attackSkill * elevation;
		
		return scaledHitChance;
	}
	
	/**
	 * Builds the ranged hit chance that rangedCasualties rolls against. It follows the
	 * close-combat formula with these differences: it starts from the ranged stat, adds diversity,
	 * adds 10 for Moranth munitions, and multiplies by terrain and scaling. It always uses the
	 * race's rangedBonus, whichever side is firing, and it has no attackSkill or elevation factor.
	 */
	public static double calcRangedHitChance(World world, Data data, FightingCompany company, Location location, boolean attacking, boolean facing, double terrain, double diversity, double range, double scaling, double leadership) {
		double hitChance = company.getCompany().getData().ranged;
		// Only the defending side adds the location's defensiveBonus to its ranged stat.
		hitChance = attacking ? hitChance : hitChance + location.getData().defensiveBonus;
		// scaling is forced to 1 for attackers, so in the final product it only weighs the
		// defending side.
		if (attacking)
			scaling = 1;
		hitChance = hitChance + CompanyMethods.getLevel(company.getCompany());
		
		int general = 0;
		if (company.getArmy().hasLeaders())
			for (Leader leader : company.getArmy().getLeaders())
				if (leader.getData().type.equals("Commander"))
					if (leader.getSkills().get("General") > general)
						general = leader.getSkills().get("General");
		
		double generalBonus = CombatData.generalBonus[general] + 1;
		// Unlike the close formula, diversity is added here, and terrain is held back to be used
		// as a multiplier in the final product.
		double scaledHitChance = hitChance + diversity;
		
		if (CompanyMethods.hasAbility(company.getCompany(), "Moranth munitions"))
			scaledHitChance = scaledHitChance + 10;
		
		int type = location.getData().id;
		// The same else-if terrain check as in the close formula: only the first matching ability
		// applies, with ×1.3 on its terrain ids and ×0.8 elsewhere.
		if (CompanyMethods.hasAbility(company.getCompany(), "Corridors")) {
			if (type == 220 || type == 230)
				scaledHitChance = scaledHitChance * 1.3;
			else
				scaledHitChance = scaledHitChance * 0.8;
		}
		else if (CompanyMethods.hasAbility(company.getCompany(), "Forested")) {
			if ((type >= 30 && type <= 39) || type == 40 || type == 50 || type == 60 || (type >= 260 && type <= 269))
				scaledHitChance = scaledHitChance * 1.3;
			else
				scaledHitChance = scaledHitChance * 0.8;
		}
		else if (CompanyMethods.hasAbility(company.getCompany(), "Hills")) {
			if ((type >= 70 && type <= 89) || (type >= 210 && type <= 219))
				scaledHitChance = scaledHitChance * 1.3;
			else
				scaledHitChance = scaledHitChance * 0.8;
		}
		else if (CompanyMethods.hasAbility(company.getCompany(), "Open")) {
			if ((type >= 20 && type <= 29) || (type >= 100 && type <= 119) || (type >= 200 && type <= 209) || type == 10 || type == 11)
				scaledHitChance = scaledHitChance * 1.3;
			else
				scaledHitChance = scaledHitChance * 0.8;
		}
		
		double morale = 1;
		// The same morale rule as the close formula: ×0.75 at morale 1, skipped for race index 7.
		if (EmpireMethods.getCompanyDataRace(company.getCompany().getData()) != 7)
			if (company.getCompany().getMorale() == 1)
				morale = 0.75;
		
		double marine = 1;
		if (attacking && facing) {
			marine = 0.8;
			if (CompanyMethods.hasAbility(company.getCompany(), "Marine"))
				marine = 1.2;
		}
		
		String race = WorldData.race[EmpireMethods.getCompanyDataRace(company.getCompany().getData())];
		double racialBonus = data.getRaceData().get(race).rangedBonus;
		// Worked example: a base of 30 after the flat terms, with terrain 1.2, every other factor
		// 1, and a general table value of 0, gives 36.
		scaledHitChance *= generalBonus * morale * marine * (racialBonus + 1) * terrain * range * scaling * leadership;
		
		return scaledHitChance;
	}
	
	/**
	 * Rolls close-combat hits for one attacking company against one defender and resolves saves
	 * into a new GroundCasualty. Each soldier hits when a roll from 0 to 100 is at or under
	 * hitChance. Ability and morale modifiers then scale the hit count one after another, each
	 * cast back to an int, so their order changes the result. For example, 7 hits become 3 after
	 * Cavalry against Pike, and then 2 after Skirmisher. Armour saves, shield saves and unliving
	 * captures are counted on top of that; none of them reduce totalHits itself.
	 */
	public static GroundCasualty closeCasualties(FightingCompany attack, FightingCompany defend, double hitChance, boolean facing, double armourSkill) {
		GroundCasualty casualty = new GroundCasualty();
		int hits = 0;
		double scaling = 0;
		
		// With a hit chance of 30 and a strength of 20, this loop yields about 6 hits on average.
		// A chance of 100 or more makes every soldier hit, and a chance of 0 or less makes none
		// hit.
		for (int x = 1; x <= attack.getCompany().getStrength(); x++) {
			scaling = Math.random() * 100;
			if (scaling <= hitChance) casualty.addTotalHits();
		}
		
		// Hits against an Archer defender double, whatever the attacker is.
		if (CompanyMethods.hasAbility(defend.getCompany(), "Archer"))
			casualty.setTotalHits((int) (casualty.getTotalHits() * 2.00));
		
		// An Archer attacker gets ×1.5 only while twice its strength still exceeds the defender's
		// strength. For example, 12 against 20 qualifies, but 9 against 20 does not.
		if (CompanyMethods.hasAbility(attack.getCompany(), "Archer") && attack.getCompany().getStrength() * 2 > defend.getCompany().getStrength())
			casualty.setTotalHits((int) (casualty.getTotalHits() * 1.50));
		
		if (CompanyMethods.hasAbility(attack.getCompany(), "Cavalry") && CompanyMethods.hasAbility(defend.getCompany(), "Pike"))
			casualty.setTotalHits((int) (casualty.getTotalHits() * 0.50));
		
		if (CompanyMethods.hasAbility(attack.getCompany(), "Skirmisher"))
			casualty.setTotalHits((int) (casualty.getTotalHits() * 0.75));
		
		if (CompanyMethods.hasAbility(attack.getCompany(), "Pike") && CompanyMethods.hasAbility(defend.getCompany(), "Cavalry"))
			casualty.setTotalHits((int) (casualty.getTotalHits() * 1.15));
		
		// A charge doubles hits only when not facing and only against Footmen without Pike, so
		// Pike cancels the bonus.
		if (!facing && CompanyMethods.hasAbility(attack.getCompany(), "Charge") && !CompanyMethods.hasAbility(defend.getCompany(), "Pike") && CompanyMethods.hasAbility(defend.getCompany(), "Footmen"))
			casualty.setTotalHits(casualty.getTotalHits() * 2);
		
		if (CompanyMethods.hasAbility(attack.getCompany(), "Holy") && (CompanyMethods.hasAbility(defend.getCompany(), "Undead") || CompanyMethods.hasAbility(defend.getCompany(), "Demon")))
			casualty.setTotalHits(casualty.getTotalHits() * 2);
		
		if (facing && CompanyMethods.hasAbility(attack.getCompany(), "Sapper"))
			casualty.setTotalHits((int) (casualty.getTotalHits() * 1.15));
		
		// A defender at morale 1 takes ×1.5 hits and one at morale 2 takes ×2. Race index 7 is
		// exempt, just as it is in the hit-chance penalty.
		if (EmpireMethods.getCompanyDataRace(defend.getCompany().getData()) != 7) {
			if (defend.getCompany().getMorale() == 1)
				casualty.setTotalHits((int) (casualty.getTotalHits() * 1.5));
			if (defend.getCompany().getMorale() == 2)
				casualty.setTotalHits(casualty.getTotalHits() * 2);
		}
		
		// An active Warrior leader adds hero hits on a separate counter. The Melee skill indexes
		// CombatData.meleeAttacks for the number of swings, and each swing lands on a coin-flip
		// roll of 0.5. These hits are not changed by the modifiers above.
		if (attack.getActiveLeader() && attack.getCompany().getLeader().getData().type.equals("Warrior")) {
			hits = attack.getCompany().getLeader().getSkills().get("Melee");
			for (int x = 1; x <= CombatData.meleeAttacks[hits]; x++)
				if (Math.random() <= 0.5) casualty.addHeroHits();
		}
			
		//tech effects
		double techBonus = 0.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH01"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH02"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH03"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH04"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH05"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH06"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH07"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH08"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH09"))
			techBonus = techBonus + 2.00;
		
		// Elephant, Heavy armour and Ogre each add 10 armour to the defender, up to 30 in total.
		double additionalArmour = 0.00;
		if (CompanyMethods.hasAbility(defend.getCompany(), "Elephant"))
			additionalArmour = additionalArmour + 10;
		if (CompanyMethods.hasAbility(defend.getCompany(), "Heavy armour"))
			additionalArmour = additionalArmour + 10;
		if (CompanyMethods.hasAbility(defend.getCompany(), "Ogre"))
			additionalArmour = additionalArmour + 10;
		
		// Unliving defenders add a flat 40 to their armour. hits is reused here as a technology
		// bonus: PC1 gives 10, and PC2 adds another 10 whether or not PC1 is held.
		if (CompanyMethods.hasAbility(defend.getCompany(), "Unliving")) {
			hits = 0;
			if (EmpireMethods.findTechnology(defend.getEmpire(), "PC1"))
				hits = 10;
			if (EmpireMethods.findTechnology(defend.getEmpire(), "PC2"))
				hits = hits + 10;
			// One save roll is made for every regular and hero hit. The save chance is the armour
			// sum times armourSkill, checked against a 0–100 roll. For example, armour 30, race
			// bonus 5, tech 4 and Heavy armour 10 give 49, which is a 49% save per hit when
			// armourSkill is 1. A sum of 100 or more saves every hit.
			for (int x = 0; x < casualty.getTotalHits() + casualty.getHeroHits(); x++) {
				scaling = (defend.getCompany().getData().armour + defend.getEmpire().getRace().armourBonus + 40 + hits + techBonus + additionalArmour) * armourSkill;
				if (scaling >= Math.random() * 100)
					casualty.addArmourSaves();
			}
		} else {
			for (int x = 0; x < casualty.getTotalHits() + casualty.getHeroHits(); x++) {
				scaling = (defend.getCompany().getData().armour + defend.getEmpire().getRace().armourBonus + techBonus + additionalArmour) * armourSkill;
				if (scaling >= Math.random() * 100)
					casualty.addArmourSaves();
			}
		}
		
		// When the defender's mage spell is Shield, each hit left after armour saves gets a
		// further roll against CombatData.shieldBonus at the Shield skill level. This reads the
		// defending company's own leader, so a company carrying the Shield spell needs a leader
		// that has that skill.
		if (defend.getMageSpell().equals("Shield")) {
			int level = defend.getCompany().getLeader().getSkills().get("Shield");
			for (int x = 0; x < casualty.getTotalHits() + casualty.getHeroHits() - casualty.getArmourSaves(); x++)
				if (CombatData.shieldBonus[level] >= Math.random() * 100)
					casualty.addHeroArmourSaves();
		}
		
		// An Unliving attacker can capture defenders. Each SC technology check overwrites the rate
		// rather than adding to it, so the highest one held decides it: SC05 gives 20 whatever
		// earlier levels are owned. A defender of the RACE_KRANT race cuts the rate to a quarter,
		// so 20 becomes 5.
		if (CompanyMethods.hasAbility(attack.getCompany(), "Unliving")) {
			scaling = 0.00;
			if (EmpireMethods.findTechnology(attack.getEmpire(), "SC01"))
				scaling = 10.00;
			if (EmpireMethods.findTechnology(attack.getEmpire(), "SC02"))
				scaling = 12.50;
			if (EmpireMethods.findTechnology(attack.getEmpire(), "SC03"))
				scaling = 15.00;
			if (EmpireMethods.findTechnology(attack.getEmpire(), "SC04"))
				scaling = 17.50;
			if (EmpireMethods.findTechnology(attack.getEmpire(), "SC05"))
				scaling = 20.00;
			if (EmpireMethods.findTechnology(attack.getEmpire(), "SC06"))
				scaling = 21.00;
			if (EmpireMethods.findTechnology(attack.getEmpire(), "SC07"))
				scaling = 22.50;
			if (EmpireMethods.findTechnology(attack.getEmpire(), "SC08"))
				scaling = 24.00;
			if (EmpireMethods.findTechnology(attack.getEmpire(), "SC09"))
				scaling = 25.00;
			
			if (defend.getEmpire().getRace().race == WorldData.RACE_KRANT && scaling > 0.00)
				scaling = scaling * 0.25;
			
			if (scaling > 0.00) {
				// Capture rolls are made only for regular hits not saved by armour. Hero hits and
				// shield saves are ignored here. If armour saves outnumber the regular hits, no
				// rolls are made.
				for (int x = 0; x < casualty.getTotalHits() - casualty.getArmourSaves(); x++) {
					if (scaling >= Math.random() * 100)
						casualty.addUnlivingCaptures();
				}
			}
		}
		
		return casualty;
	}
	
	/**
	 * Returns the distinct empires that can see the given sector. It scans every map location
	 * within 5 columns and 5 rows of the sector. A nation present at a scanned location counts
	 * when the sector is within the largest sight of its non-embarked armies and its fleets there,
	 * and line of sight from that location at the given depth holds. A settlement counts through
	 * the sight value of its type. The list stays empty when no location qualifies.
	 */
	public static List<Empire> empiresWithinSight(World world, Map<Sector, Location> map, List<Empire> empires, Sector sector, int depth) {
		List<Empire> nations = new ArrayList<Empire>();
		
		for (int x = sector.getX() - 5; x <= sector.getX() + 5; x++)
			for (int y = sector.getY() - 5; y <= sector.getY() + 5; y++)
				if (map.get(new Sector(x, y)) != null) {
					Location location = map.get(new Sector(x, y));
					List<Integer> nation = location.getPresentNations();
					// Locations with no present nation and no settlement are skipped without any
					// range or line-of-sight work.
					if (nation.size() > 0 || location.hasSettlement()) {
						for (int id : nation) {
							Empire empire = EmpireMethods.getEmpire(empires, id);
							List<Army> army = EmpireMethods.locationArmies(new Sector(x, y), depth, empire);
							List<Fleet> fleet = EmpireMethods.locationFleets(new Sector(x, y), depth, empire);
							
							// Despite its name, this holds the largest sight found among the
							// nation's units at this location. It stays 0 when there are none, and
							// embarked armies are left out.
							int minimum = 0;
							for (Army mil : army)
								if (!mil.getEmbarked())
									if (mil.getSight() > minimum) minimum = mil.getSight();
							for (Fleet nav : fleet)
								if (nav.getSight() > minimum) minimum = nav.getSight();
							
							// The range test runs before the line-of-sight call, so the
							// line-of-sight check only happens for locations already in range. The
							// contains check keeps each empire in the list once, even when several
							// of its units or its settlement see the sector.
							if (MapMethods.calculateRange(sector, new Sector(x, y)) <= minimum)
								if (MapMethods.lineOfSight(world, empire.getId(), new Sector(x, y), sector, depth, true))
									if (!nations.contains(empire)) nations.add(empire);
						}
						if (location.hasSettlement()) {
							Empire empire = EmpireMethods.getEmpire(empires, location.getSettlement().getEmpireId());
							// Settlement sight comes from SettlementData.sight, indexed by the
							// settlement's type number, rather than from any unit.
							int minimum = SettlementData.sight[location.getSettlement().getTypeInt()];
							if (MapMethods.calculateRange(sector, new Sector(x, y)) <= minimum)
								if (MapMethods.lineOfSight(world, empire.getId(), new Sector(x, y), sector, depth, true))
									if (!nations.contains(empire)) nations.add(empire);
						}
					}
				}
		
		return nations;
	}
	
	/**
	 * Rolls fireball damage against one defender and resolves armour and shield saves the same way
	 * as closeCasualties, with two differences. The armour sum is multiplied by hitChance instead
	 * of an armour skill, and no hero hits or captures are added. The damage table entry for the
	 * spell level sets the maximum number of hits.
	 */
	public static GroundCasualty fireballCasualties(int type, FightingCompany defend, double hitChance) {
		GroundCasualty casualty = new GroundCasualty();
		Random rand = new Random();
		
		// The hit count is the average of two uniform draws from 0 to the table value, with
		// integer division. For example, a table value of 10 with rolls 7 and 4 gives 5 hits. The
		// result leans toward the middle of the range and can be 0.
		casualty.setTotalHits((rand.nextInt(CombatData.fireballDamage[type] + 1) + rand.nextInt(CombatData.fireballDamage[type] + 1)) / 2);
		
		//tech effects
		double techBonus = 0.00;
		// As in closeCasualties, each SH technology held adds 2 armour, up to 18.
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH01"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH02"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH03"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH04"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH05"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH06"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH07"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH08"))
			techBonus = techBonus + 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH09"))
			techBonus = techBonus + 2.00;
		
		double additionalArmour = 0.00;
		if (CompanyMethods.hasAbility(defend.getCompany(), "Elephant"))
			additionalArmour = additionalArmour + 10;
		if (CompanyMethods.hasAbility(defend.getCompany(), "Heavy armour"))
			additionalArmour = additionalArmour + 10;
		if (CompanyMethods.hasAbility(defend.getCompany(), "Ogre"))
			additionalArmour = additionalArmour + 10;
		
		// Unliving defenders get the flat 40 plus 10 for PC1 and 10 for PC2. The armour sum is
		// scaled by the hitChance argument before each save roll.
		if (CompanyMethods.hasAbility(defend.getCompany(), "Unliving")) {
			int hits = 0;
			if (EmpireMethods.findTechnology(defend.getEmpire(), "PC1"))
				hits = 10;
			if (EmpireMethods.findTechnology(defend.getEmpire(), "PC2"))
				hits = hits + 10;
			for (int x = 0; x < casualty.getTotalHits() + casualty.getHeroHits(); x++) {
				double scaling = (defend.getCompany().getData().armour + defend.getEmpire().getRace().armourBonus + 40 + hits + techBonus + additionalArmour) * hitChance;
				if (scaling >= Math.random() * 100)
					casualty.addArmourSaves();
			}
		} else {
			for (int x = 0; x < casualty.getTotalHits() + casualty.getHeroHits(); x++) {
				double scaling = (defend.getCompany().getData().armour + defend.getEmpire().getRace().armourBonus + techBonus + additionalArmour) * hitChance;
				if (scaling >= Math.random() * 100)
					casualty.addArmourSaves();
			}
		}
		
		// The Shield spell gives the same extra save roll as in closeCasualties, and it reads the
		// defender's leader in the same way.
		if (defend.getMageSpell().equals("Shield")) {
			int level = defend.getCompany().getLeader().getSkills().get("Shield");
			for (int x = 0; x < casualty.getTotalHits() + casualty.getHeroHits() - casualty.getArmourSaves(); x++)
				if (CombatData.shieldBonus[level] >= Math.random() * 100)
					casualty.addHeroArmourSaves();
		}
		
		return casualty;
	}
	
	/**
	 * Creates a leader for the empire, choosing Warrior or Mage with equal odds from a single
	 * Math.random draw. Its name is "New Warrior" or "New Mage". The id comes from the empire's
	 * next leader id, and the creation turn is the world's current turn.
	 */
	public static Leader generateLeader(World world, Data data, Empire empire) {
		double scaling = Math.random();
		Leader leader;
		Map<String, LeaderData> map = data.getLeaderData();
		String name = "New";
		
		// Draws up to and including 0.50 give a Warrior, and anything higher gives a Mage.
		if (scaling <= 0.50) {
			LeaderData data1 = map.get("Warrior");
			name = name + " Warrior";
			Map<String, Integer> hash = new HashMap<String, Integer>();
			// Skills are read at positions 1 through size inclusive, and each one other than "NA"
			// starts at level 0 in the new leader's skill map.
			for (int x = 1; x <= data1.skills.size(); x++)
				if (!data1.skills.get(x).equals("NA"))
					hash.put(data1.skills.get(x), 0);
			leader = new Leader(EmpireMethods.getNewLeaderId(empire), name, data1, 0, hash, 0, world.getTurn());
		} else {
			LeaderData data1 = map.get("Mage");
			name = name + " Mage";
			Map<String, Integer> hash = new HashMap<String, Integer>();
			for (int x = 1; x <= data1.skills.size(); x++)
				if (!data1.skills.get(x).equals("NA"))
					hash.put(data1.skills.get(x), 0);
			leader = new Leader(EmpireMethods.getNewLeaderId(empire), name, data1, 0, hash, 0, world.getTurn());
		}
		
		return leader;
	}
	
	/**
	 * Chooses up to three ranged targets. When there are three or fewer candidates, the same list
	 * passed in is returned, not a new one. Otherwise it keeps drawing random entries and skips
	 * any already chosen until three distinct companies are picked.
	 */
	public static List<FightingCompany> getRangedTargets(FightingCompany company, List<FightingCompany> targets) {
		List<FightingCompany> list = new ArrayList<FightingCompany>();
		Random rand = new Random();
		FightingCompany target;
		
		if (targets.size() <= 3)
			return targets;
		
		while (list.size() < 3) {
			target = targets.get(rand.nextInt(targets.size()));
			if (!list.contains(target))
				list.add(target);
		}
		
		return list;
	}
	
	/**
	 * Finds the company whose id equals the attacker's attacking id by scanning the list. It
	 * returns null when nothing matches, which includes an attacking id of 0 unless some company
	 * has id 0.
	 */
	public static FightingCompany getTarget(FightingCompany attack, List<FightingCompany> defend) {
		for (FightingCompany company : defend)
			if (attack.getAttacking() == company.getId())
				return company;
		
		return null;
	}
	
	/**
	 * Returns true as soon as one company with strength left, a target set, and morale 0 is found.
	 * It returns false for an empty list or when every company fails one of these tests.
	 */
	public static boolean hasBattleLineMorale(List<FightingCompany> list) {
		for (FightingCompany company : list)
			if (company.getCompany().getStrength() > 0)
				if (company.getAttacking() != 0)
					if (company.getCompany().getMorale() == 0)
						return true;
		
		return false;
	}
	
	/**
	 * Turns the gap between the given xp and the company's current XP into a probability. The gap
	 * is divided by 5, and then by 100 on return. A charge against Footmen when not facing halves
	 * it. For example, xp 30 against company XP 10 gives 4, which halves to 2 and is returned as
	 * 0.02. A company already above xp gets a negative value.
	 */
	public static double increaseXPChance(FightingCompany attack, FightingCompany defend, boolean facing, int xp) {
		double scaling = (xp - attack.getCompany().getXP()) / 5;
		
		if (!facing)
			if (CompanyMethods.hasAbility(attack.getCompany(), "Charge"))
				if (CompanyMethods.hasAbility(defend.getCompany(), "Footmen"))
					scaling = scaling / 2;
		
		return scaling / 100;
	}
	
	/**
	 * Settles a duel between the two companies' leaders and returns true when the attacker wins.
	 * Both Duel skills are raised by one so that a skill of 0 still has a chance. The attacker
	 * wins with probability a/(a+d): skills 2 and 0 become 3 and 1, which gives 0.75. The winner
	 * gains 2 leader XP, and the loser's leader is made inactive and its mage spell cleared. Both
	 * companies must have a leader with a Duel skill.
	 */
	public static boolean leaderDuel(FightingCompany attack, FightingCompany defend) {
		int attackSkill = attack.getCompany().getLeader().getSkills().get("Duel");
		int defendSkill = defend.getCompany().getLeader().getSkills().get("Duel");
		
		attackSkill = attackSkill + 1;
		defendSkill = defendSkill + 1;
		
		double scaling = Math.random();
		if (scaling <= ((double) attackSkill) / ((double) (attackSkill + defendSkill))) {
			attack.addLeaderXP(2);
			defend.setActiveLeader(false);
			defend.setMageSpell("");
			return true;
		} else {
			defend.addLeaderXP(2);
			attack.setActiveLeader(false);
			attack.setMageSpell("");
			return false;
		}
	}
	
	/**
	 * Decides whether a company holds after losses and returns true when it does. Undead and Demon
	 * companies always hold. Otherwise the fraction of starting strength lost is compared with a
	 * threshold built from 0.20 plus level, Rally, an active leader, a friendly settlement and
	 * abilities. Below the threshold the company holds, and nothing is logged. At or above it, the
	 * company fails when a random roll falls under a failure value, and either way the outcome is
	 * written to the combat log.
	 */
	public static boolean moraleCheck(int battleCounter, FightingCompany company, Settlement settlement) {
		if (CompanyMethods.hasAbility(company.getCompany(), "Undead"))
			return true;
		if (CompanyMethods.hasAbility(company.getCompany(), "Demon"))
			return true;
		
		// Losses are the fraction of starting strength gone. For example, a start of 100 and a
		// current strength of 55 give 0.45. The cast to double keeps the division from truncating.
		double losses = ((double) company.getStartStrength() - company.getCompany().getStrength());
		losses = losses / company.getStartStrength();
		
		double morale = 0.20 + (CompanyMethods.getLevel(company.getCompany()) * 0.01);
		
		// Takes the highest Rally skill among the army's Commander leaders. Each point adds 1% to
		// the threshold and later takes 1% off the failure value.
		int level = 0;
		if (company.getArmy().hasLeaders())
			for (Leader leader : company.getArmy().getLeaders())
				if (leader.getData().type.equals("Commander"))
					if (leader.getSkills().get("Rally") > level)
						level = leader.getSkills().get("Rally");
		
		morale = morale + (level * 0.01);
		if (company.getActiveLeader()) morale = morale + 0.05;
		
		// A settlement counts only when it belongs to the company's own empire. It adds a flat
		// 0.20 here, and its positive morale bonus is added on the next line.
		if (settlement != null && settlement.getEmpireId() == company.getEmpire().getId()) morale = morale + 0.20;
		if (settlement != null && settlement.getEmpireId() == company.getEmpire().getId())
			if (SettlementMethods.getMoraleBonus(settlement) > 0)
				morale = morale + SettlementMethods.getMoraleBonus(settlement);
		
		if (CompanyMethods.hasAbility(company.getCompany(), "Discipline")) morale = morale + 0.05;
		// Recruit lowers the threshold by 0.05, but it has no effect on the failure value below.
		if (CompanyMethods.hasAbility(company.getCompany(), "Recruit")) morale = morale - 0.05;
		if (CompanyMethods.hasAbility(company.getCompany(), "Fearless")) morale = morale + 0.15;
		
		// Worked example: losses of 0.45 against a threshold of 0.23 (level 3, nothing else) goes
		// to the failure branch. The failure value is 0.45 − 0.03 = 0.42, so a roll of 0.30 fails
		// and a roll of 0.50 holds.
		if (losses < morale)
			return true;
		else {
			// The failure value starts at the losses and subtracts level, Rally, an active leader
			// and the settlement bonus. It is then halved once each for a friendly settlement,
			// Discipline and Fearless, so all three together divide it by 8.
			double failure = losses - (CompanyMethods.getLevel(company.getCompany()) * 0.01) - (level * 0.01);
			if (company.getActiveLeader()) failure = failure - 0.05;
			
			if (settlement != null && settlement.getEmpireId() == company.getEmpire().getId())
				if (SettlementMethods.getMoraleBonus(settlement) > 0)
					failure = failure - SettlementMethods.getMoraleBonus(settlement);
			
			if (settlement != null && settlement.getEmpireId() == company.getEmpire().getId()) failure = failure / 2;
			if (CompanyMethods.hasAbility(company.getCompany(), "Discipline")) failure = failure / 2;
			if (CompanyMethods.hasAbility(company.getCompany(), "Fearless")) failure = failure / 2;
			
			double roll = Math.random();
			if (roll < failure) {
				LogWriter.outputCombat(battleCounter, String.format(Locale.US, "Morale check failed - %s %s (morale check at: %.2f%%, losses: %.2f%%, failure value: %.2f%%, dice roll: %.2f%%)", company.getEmpire().getName(), company.getCompany().getData().type, morale * 100, losses * 100, failure * 100, roll * 100));
				return false;
			} else {
				LogWriter.outputCombat(battleCounter, String.format(Locale.US, "Morale check succeded - %s %s (morale check at: %.2f%%, losses: %.2f%%, failure value: %.2f%%, dice roll: %.2f%%)", company.getEmpire().getName(), company.getCompany().getData().type, morale * 100, losses * 100, failure * 100, roll * 100));
				return true;
			}
		}
	}
	
	/**
	 * Rolls ranged hits for one attacker against one defender and resolves armour saves. The
	 * per-soldier roll is the same as in closeCasualties. The modifiers are different: an Archer
	 * attacker gets ×1.25, while Skirmisher and Undead defenders each halve the hits. There is no
	 * Shield spell save and no unliving capture step here. The hitChance local is reused later to
	 * hold the armour save value.
	 */
	public static GroundCasualty rangedCasualties(FightingCompany attack, FightingCompany defend, double baseHitChance, double armourSkill) {
		GroundCasualty casualty = new GroundCasualty();
		double hitChance;
		
		for (int x = 1; x <= attack.getCompany().getStrength(); x++) {
			hitChance = Math.random() * 100;
			if (hitChance <= baseHitChance) casualty.addTotalHits();
		}
		
		if (CompanyMethods.hasAbility(attack.getCompany(), "Archer"))
			casualty.setTotalHits((int) (casualty.getTotalHits() * 1.25));
		
		if (CompanyMethods.hasAbility(defend.getCompany(), "Skirmisher"))
			casualty.setTotalHits((int) (casualty.getTotalHits() * 0.50));
		
		if (CompanyMethods.hasAbility(defend.getCompany(), "Undead"))
			casualty.setTotalHits((int) (casualty.getTotalHits() * 0.50));
		
		// Defender morale raises hits the same way as in close combat, ×1.5 at morale 1 and ×2 at
		// morale 2, and race index 7 is again exempt.
		if (EmpireMethods.getCompanyDataRace(defend.getCompany().getData()) != 7) {
			if (defend.getCompany().getMorale() == 1)
				casualty.setTotalHits((int) (casualty.getTotalHits() * 1.50));
			if (defend.getCompany().getMorale() == 2)
				casualty.setTotalHits((int) (casualty.getTotalHits() * 2.00));
		}
		
		// An active Warrior leader's Ranged skill indexes CombatData.rangedAttacks, and each shot
		// adds a hero hit on a 0.5 roll.
		if (attack.getActiveLeader() && attack.getCompany().getLeader().getData().type.equals("Warrior")) {
			int skill = attack.getCompany().getLeader().getSkills().get("Ranged");
			for (int y = 1; y <= CombatData.rangedAttacks[skill]; y++) {
				if (Math.random() <= 0.5) casualty.addHeroHits();
			}
		}
		
		// Starting from 0, setting SH01 to 2 matches adding it, so the total is 2 per SH
		// technology held, up to 18, as in the other casualty methods.
		double techArmour = 0.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH01"))
			techArmour = 2.00;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH02"))
			techArmour = techArmour + 2;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH03"))
			techArmour = techArmour + 2;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH04"))
			techArmour = techArmour + 2;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH05"))
			techArmour = techArmour + 2;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH06"))
			techArmour = techArmour + 2;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH07"))
			techArmour = techArmour + 2;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH08"))
			techArmour = techArmour + 2;
		if (EmpireMethods.findTechnology(defend.getEmpire(), "SH09"))
			techArmour = techArmour + 2;
		
		double additionalArmour = 0.00;
		if (CompanyMethods.hasAbility(defend.getCompany(), "Elephant"))
			additionalArmour = additionalArmour + 10;
		if (CompanyMethods.hasAbility(defend.getCompany(), "Heavy armour"))
			additionalArmour = additionalArmour + 10;
		if (CompanyMethods.hasAbility(defend.getCompany(), "Ogre"))
			additionalArmour = additionalArmour + 10;
		
		// Unliving defenders get the flat 40 plus the PC1 and PC2 bonuses. Each regular or hero
		// hit then gets one save roll against the armour sum times armourSkill.
		if (CompanyMethods.hasAbility(defend.getCompany(), "Unliving")) {
			int hits = 0;
			if (EmpireMethods.findTechnology(defend.getEmpire(), "PC1"))
				hits = 10;
			if (EmpireMethods.findTechnology(defend.getEmpire(), "PC2"))
				hits = hits + 10;
			for (int x = 0; x < casualty.getTotalHits() + casualty.getHeroHits(); x++) {
				hitChance = (defend.getCompany().getData().armour + defend.getEmpire().getRace().armourBonus + 40 + hits + techArmour + additionalArmour) * armourSkill;
				if (hitChance >= Math.random() * 100)
					casualty.addArmourSaves();
			}
		} else {
			for (int x = 0; x < casualty.getTotalHits() + casualty.getHeroHits(); x++) {
				hitChance = (defend.getCompany().getData().armour + defend.getEmpire().getRace().armourBonus + techArmour + additionalArmour) * armourSkill;
				if (hitChance >= Math.random() * 100)
					casualty.addArmourSaves();
			}
		}
		
		return casualty;
	}
	
	/**
	 * Sets the company's mage spell by a weighted random draw using its leader's skills. Berserk,
	 * Fog and Shield weigh skill+3, and Fireball weighs skill+1. Fog and Shield can only be chosen
	 * while someone is attacking the company. With all skills at 0 and the company under attack,
	 * the weights are 3, 1, 3 and 3 out of 10, so results 1–3 give Berserk, 4 gives Fireball, 5–7
	 * give Fog, and 8–10 give Shield.
	 */
	public static void selectMageSpell(FightingCompany company) {
		Random rand = new Random();
		int berserk = company.getCompany().getLeader().getSkills().get("Berserk") + 3;
		int fireball = company.getCompany().getLeader().getSkills().get("Fireball") + 1;
		int fog = company.getCompany().getLeader().getSkills().get("Fog") + 3;
		int shield = company.getCompany().getLeader().getSkills().get("Shield") + 3;
		
		if (company.getAttackedBy().size() > 0) {
			// The draw runs from 1 to the total weight, and the running subtraction walks it
			// through each spell's band in turn.
			int result = rand.nextInt(berserk + fireball + fog + shield) + 1;
			if (result <= berserk)
				company.setMageSpell("Berserk");
			else {
				result = result - berserk;
				if (result <= fireball)
					company.setMageSpell("Fireball");
				else {
					result = result - fireball;
					if (result <= fog)
						company.setMageSpell("Fog");
					else
						company.setMageSpell("Shield");
				}
			}
		} else {
			// A company that no one is attacking picks only between Berserk and Fireball, weighted
			// by those two values.
			int result = rand.nextInt(fireball + berserk) + 1;
			if (result <= berserk)
				company.setMageSpell("Berserk");
			else
				company.setMageSpell("Fireball");
		}
	}
	
	/**
	 * Makes the company strike back at one of the companies attacking it, chosen at random from
	 * its attackedBy ids. The list must not be empty, since Random.nextInt rejects a bound of 0,
	 * and every caller checks the size first. If the chosen id is not in the target list, the
	 * company's attacking value is left unchanged. Otherwise the company records the target and
	 * adds itself to that target's attackedBy.
	 */
	private static void setTargetAttackedBy(FightingCompany company, List<FightingCompany> targets) {
		FightingCompany target;
		Random rand = new Random();
		int index = company.getAttackedBy().get(rand.nextInt(company.getAttackedBy().size()));
		
		target = null;
		for (FightingCompany fight : targets)
			if (fight.getId() == index)
				target = fight;
		
		if (target != null) {
			company.setAttacking(target.getId());
			target.getAttackedBy().add(company.getId());
		}
	}
	
	/**
	 * Target picker for tactical cavalry. It makes six passes, each pairing one line with an exact
	 * number of existing attackers: line two with 0, line three with 0, line three with 1, line
	 * three with 2, line two with 1, and line two with 2. Each pass tries the filters in priority
	 * order and picks at random within the first one that yields candidates. Every block is
	 * skipped once attacking is non-zero, so the first success ends the search. A company with
	 * three or more attackers is never chosen.
	 */
	private static void setTargetCavalry(FightingCompany company, List<FightingCompany> lineTwo, List<FightingCompany> lineThree) {
		Random rand = new Random();
		List<FightingCompany> targets = new ArrayList<FightingCompany>();
		List<FightingCompany> targetList = new ArrayList<FightingCompany>();
		int attackedBy = 0;
		
		for (int x = 0; x < 6; x++) {
			if (x == 0) {
				targets = lineTwo;
				attackedBy = 0;
			}
			else if (x == 1) {
				targets = lineThree;
				attackedBy = 0;
			}
			else if (x == 2) {
				targets = lineThree;
				attackedBy = 1;
			}
			else if (x == 3) {
				targets = lineThree;
				attackedBy = 2;
			}
			else if (x == 4) {
				targets = lineTwo;
				attackedBy = 1;
			}
			else if (x == 5) {
				targets = lineTwo;
				attackedBy = 2;
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				// First choice is a living, non-routed Archer. Here, and in all the selectors,
				// morale 2 is treated as out of the fight.
				for (FightingCompany target : targets)
					if (CompanyMethods.hasAbility(target.getCompany(), "Archer"))
						if (target.getCompany().getStrength() > 0)
							if (target.getCompany().getMorale() != 2)
								if (target.getAttackedBy().size() == attackedBy)
									targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				// Next are ranged companies without Pike, then Footmen without Pike that can
				// fight, then companies with no offensive stat.
				for (FightingCompany target : targets)
					if (target.getCompany().getData().ranged > 0)
						if (!CompanyMethods.hasAbility(target.getCompany(), "Pike"))
							if (target.getCompany().getStrength() > 0)
								if (target.getCompany().getMorale() != 2)
									if (target.getAttackedBy().size() == attackedBy)
										targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (CompanyMethods.hasAbility(target.getCompany(), "Footmen"))
						if (!CompanyMethods.hasAbility(target.getCompany(), "Pike"))
							if (target.getCompany().getData().offensive > 0)
								if (target.getCompany().getStrength() > 0)
									if (target.getCompany().getMorale() != 2)
										if (target.getAttackedBy().size() == attackedBy)
											targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getData().offensive == 0)
						if (target.getCompany().getStrength() > 0)
							if (target.getCompany().getMorale() != 2)
								if (target.getAttackedBy().size() == attackedBy)
									targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			// The last two filters take any non-routed company with strength left, and then any
			// company with strength left even if routed, so a routed unit is only targeted when
			// nothing else fits this pass.
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getStrength() > 0)
						if (target.getCompany().getMorale() != 2)
							if (target.getAttackedBy().size() == attackedBy)
								targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getStrength() > 0)
						if (target.getAttackedBy().size() == attackedBy)
							targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
		}
	}
	
	/**
	 * Target picker for tactical flyers. It uses the same six passes and the same filter order as
	 * setTargetCavalry: Archers, ranged companies without Pike, fighting Footmen without Pike,
	 * companies with no offensive stat, then any non-routed company, then any company with
	 * strength.
	 */
	private static void setTargetFlying(FightingCompany company, List<FightingCompany> lineTwo, List<FightingCompany> lineThree) {
		Random rand = new Random();
		List<FightingCompany> targets = new ArrayList<FightingCompany>();
		List<FightingCompany> targetList = new ArrayList<FightingCompany>();
		int attackedBy = 0;
		
		for (int x = 0; x < 6; x++) {
			if (x == 0) {
				targets = lineTwo;
				attackedBy = 0;
			}
			else if (x == 1) {
				targets = lineThree;
				attackedBy = 0;
			}
			else if (x == 2) {
				targets = lineThree;
				attackedBy = 1;
			}
			else if (x == 3) {
				targets = lineThree;
				attackedBy = 2;
			}
			else if (x == 4) {
				targets = lineTwo;
				attackedBy = 1;
			}
			else if (x == 5) {
				targets = lineTwo;
				attackedBy = 2;
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (CompanyMethods.hasAbility(target.getCompany(), "Archer"))
						if (target.getCompany().getStrength() > 0)
							if (target.getCompany().getMorale() != 2)
								if (target.getAttackedBy().size() == attackedBy)
									targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getData().ranged > 0)
						if (!CompanyMethods.hasAbility(target.getCompany(), "Pike"))
							if (target.getCompany().getStrength() > 0)
								if (target.getCompany().getMorale() != 2)
									if (target.getAttackedBy().size() == attackedBy)
										targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (CompanyMethods.hasAbility(target.getCompany(), "Footmen"))
						if (!CompanyMethods.hasAbility(target.getCompany(), "Pike"))
							if (target.getCompany().getData().offensive > 0)
								if (target.getCompany().getStrength() > 0)
									if (target.getCompany().getMorale() != 2)
										if (target.getAttackedBy().size() == attackedBy)
											targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getData().offensive == 0)
						if (target.getCompany().getStrength() > 0)
							if (target.getCompany().getMorale() != 2)
								if (target.getAttackedBy().size() == attackedBy)
									targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getStrength() > 0)
						if (target.getCompany().getMorale() != 2)
							if (target.getAttackedBy().size() == attackedBy)
								targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getStrength() > 0)
						if (target.getAttackedBy().size() == attackedBy)
							targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
		}
	}
	
	/**
	 * Target picker for tactical pikes. It searches all of line two, allowing 0, 1 and then 2
	 * existing attackers, before it looks at line three. Within each step it prefers fighting
	 * Cavalry, then any company with an offensive stat, then Cavalry without one, then any
	 * non-routed company, then any company with strength left.
	 */
	private static void setTargetPike(FightingCompany company, List<FightingCompany> lineTwo, List<FightingCompany> lineThree) {
		Random rand = new Random();
		List<FightingCompany> targets = new ArrayList<FightingCompany>();
		List<FightingCompany> targetList = new ArrayList<FightingCompany>();
		
		for (int x = 0; x < 2; x++) {
			if (x == 0)
				targets = lineTwo;
			else
				targets = lineThree;
			
			for (int y = 0; y < 3; y++) {
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (CompanyMethods.hasAbility(target.getCompany(), "Cavalry"))
							if (target.getCompany().getData().offensive > 0)
								if (target.getCompany().getStrength() > 0)
									if (target.getCompany().getMorale() != 2)
										if (target.getAttackedBy().size() == y)
											targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (target.getCompany().getData().offensive > 0)
							if (target.getCompany().getStrength() > 0)
								if (target.getCompany().getMorale() != 2)
									if (target.getAttackedBy().size() == y)
										targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (CompanyMethods.hasAbility(target.getCompany(), "Cavalry"))
							if (target.getCompany().getStrength() > 0)
								if (target.getCompany().getMorale() != 2)
									if (target.getAttackedBy().size() == y)
										targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}

				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (target.getCompany().getStrength() > 0)
							if (target.getCompany().getMorale() != 2)
								if (target.getAttackedBy().size() == y)
									targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (target.getCompany().getStrength() > 0)
							if (target.getAttackedBy().size() == y)
								targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
			}
		}
	}
	
	/**
	 * Random picker for companies without Tactics. It uses the same line and attacker-count order
	 * as setTargetPike, but the only preference is non-routed companies over routed ones.
	 */
	private static void setTargetRandom(FightingCompany company, List<FightingCompany> lineTwo, List<FightingCompany> lineThree) {
		Random rand = new Random();
		List<FightingCompany> targets = new ArrayList<FightingCompany>();
		List<FightingCompany> targetList = new ArrayList<FightingCompany>();
		
		for (int x = 0; x < 2; x++) {
			if (x == 0)
				targets = lineTwo;
			else
				targets = lineThree;
			
			for (int y = 0; y < 3; y++) {
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (target.getCompany().getStrength() > 0)
							if (target.getCompany().getMorale() != 2)
								if (target.getAttackedBy().size() == y)
									targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (target.getCompany().getStrength() > 0)
							if (target.getAttackedBy().size() == y)
								targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
			}
		}
	}
	
	/**
	 * Random picker for Skirmishers without Tactics. It uses the six-pass order of
	 * setTargetCavalry, preferring non-routed companies and falling back to any company with
	 * strength left.
	 */
	private static void setTargetRandomSkirmish(FightingCompany company, List<FightingCompany> lineTwo, List<FightingCompany> lineThree) {
		Random rand = new Random();
		List<FightingCompany> targets = new ArrayList<FightingCompany>();
		List<FightingCompany> targetList = new ArrayList<FightingCompany>();
		int attackedBy = 0;
		
		for (int x = 0; x < 6; x++) {
			if (x == 0) {
				targets = lineTwo;
				attackedBy = 0;
			}
			else if (x == 1) {
				targets = lineThree;
				attackedBy = 0;
			}
			else if (x == 2) {
				targets = lineThree;
				attackedBy = 1;
			}
			else if (x == 3) {
				targets = lineThree;
				attackedBy = 2;
			}
			else if (x == 4) {
				targets = lineTwo;
				attackedBy = 1;
			}
			else if (x == 5) {
				targets = lineTwo;
				attackedBy = 2;
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getStrength() > 0)
						if (target.getCompany().getMorale() != 2)
							if (target.getAttackedBy().size() == attackedBy)
								targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getStrength() > 0)
						if (target.getAttackedBy().size() == attackedBy)
							targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
		}
	}
	
	/**
	 * Target picker for tactical Skirmishers. It uses the six-pass order of setTargetCavalry and
	 * prefers Archers, then any ranged company, including Pike companies, which the cavalry picker
	 * skips. After that it takes any non-routed company, then any company with strength left.
	 */
	private static void setTargetSkirmish(FightingCompany company, List<FightingCompany> lineTwo, List<FightingCompany> lineThree) {
		Random rand = new Random();
		List<FightingCompany> targets = new ArrayList<FightingCompany>();
		List<FightingCompany> targetList = new ArrayList<FightingCompany>();
		int attackedBy = 0;
		
		for (int x = 0; x < 6; x++) {
			if (x == 0) {
				targets = lineTwo;
				attackedBy = 0;
			}
			else if (x == 1) {
				targets = lineThree;
				attackedBy = 0;
			}
			else if (x == 2) {
				targets = lineThree;
				attackedBy = 1;
			}
			else if (x == 3) {
				targets = lineThree;
				attackedBy = 2;
			}
			else if (x == 4) {
				targets = lineTwo;
				attackedBy = 1;
			}
			else if (x == 5) {
				targets = lineTwo;
				attackedBy = 2;
			}
	
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (CompanyMethods.hasAbility(target.getCompany(), "Archer"))
						if (target.getCompany().getStrength() > 0)
							if (target.getCompany().getMorale() != 2)
								if (target.getAttackedBy().size() == attackedBy)
									targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getData().ranged > 0)
						if (target.getCompany().getStrength() > 0)
							if (target.getCompany().getMorale() != 2)
								if (target.getAttackedBy().size() == attackedBy)
									targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getStrength() > 0)
						if (target.getCompany().getMorale() != 2)
							if (target.getAttackedBy().size() == attackedBy)
								targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
			
			if (company.getAttacking() == 0) {
				targetList.clear();
				
				for (FightingCompany target : targets)
					if (target.getCompany().getStrength() > 0)
						if (target.getAttackedBy().size() == attackedBy)
							targetList.add(target);
				
				if (targetList.size() > 0) {
					FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
					company.setAttacking(target.getId());
					target.getAttackedBy().add(company.getId());
				}
			}
		}
	}
	
	/**
	 * Target picker for tactical standard infantry. It searches line two fully before line three,
	 * allowing 0 to 2 existing attackers. Its preference order is Recruit, Goblin warriors,
	 * Archers, Footmen, other fighters, then any non-routed company, and finally any company with
	 * strength. Each of the fighter filters requires an offensive stat above 0.
	 */
	private static void setTargetStandard(FightingCompany company, List<FightingCompany> lineTwo, List<FightingCompany> lineThree) {
		Random rand = new Random();
		List<FightingCompany> targets = new ArrayList<FightingCompany>();
		List<FightingCompany> targetList = new ArrayList<FightingCompany>();
		
		for (int x = 0; x < 2; x++) {
			if (x == 0)
				targets = lineTwo;
			else
				targets = lineThree;
			
			for (int y = 0; y < 3; y++) {
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (CompanyMethods.hasAbility(target.getCompany(), "Recruit"))
							if (target.getCompany().getData().offensive > 0)
								if (target.getCompany().getStrength() > 0)
									if (target.getCompany().getMorale() != 2)
										if (target.getAttackedBy().size() == y)
											targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (CompanyMethods.hasAbility(target.getCompany(), "Goblin warriors"))
							if (target.getCompany().getData().offensive > 0)
								if (target.getCompany().getStrength() > 0)
									if (target.getCompany().getMorale() != 2)
										if (target.getAttackedBy().size() == y)
											targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (CompanyMethods.hasAbility(target.getCompany(), "Archer"))
							if (target.getCompany().getStrength() > 0)
								if (target.getCompany().getMorale() != 2)
									if (target.getAttackedBy().size() == y)
										targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (CompanyMethods.hasAbility(target.getCompany(), "Footmen"))
							if (target.getCompany().getData().offensive > 0)
								if (target.getCompany().getStrength() > 0)
									if (target.getCompany().getMorale() != 2)
										if (target.getAttackedBy().size() == y)
											targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (!CompanyMethods.hasAbility(target.getCompany(), "Footmen"))
							if (target.getCompany().getData().offensive > 0)
								if (target.getCompany().getStrength() > 0)
									if (target.getCompany().getMorale() != 2)
										if (target.getAttackedBy().size() == y)
											targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (target.getCompany().getStrength() > 0)
							if (target.getCompany().getMorale() != 2)
								if (target.getAttackedBy().size() == y)
									targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
				
				if (company.getAttacking() == 0) {
					targetList.clear();
					
					for (FightingCompany target : targets)
						if (target.getCompany().getStrength() > 0)
							if (target.getAttackedBy().size() == y)
								targetList.add(target);
					
					if (targetList.size() > 0) {
						FightingCompany target = targetList.get(rand.nextInt(targetList.size()));
						company.setAttacking(target.getId());
						target.getAttackedBy().add(company.getId());
					}
				}
			}
		}
	}
	
	/**
	 * Assigns every company's target for the next combat round. Defenders are reset, while
	 * attackers may keep a target that is still valid. Both sides are split into a front line
	 * (line two) and a rear line (line three), and front-line companies are grouped by role.
	 * Attackers choose first, by role. Defenders then either choose or strike back at a company
	 * attacking them, and rear-line companies that are being attacked strike back last. With debug
	 * set to 1, every pairing is written to the combat log.
	 */
	public static void setTargets(int battleCounter, int debug, List<FightingCompany> attackers, List<FightingCompany> defenders) {
		FightingCompany target;
		
		for (FightingCompany defend : defenders) {
			// Defenders never keep a target from an earlier call. Only attackers can carry one
			// over.
			defend.setAttacking(0);
			defend.getAttackedBy().clear();
		}
		
		for (FightingCompany attack : attackers) {
			// Attackers' attackedBy lists are rebuilt from scratch as defenders make their choices
			// below.
			attack.getAttackedBy().clear();
			
			// A kept target is re-registered in that target's attackedBy, so the pickers count it
			// when balancing attackers. Retarget companies, and those whose target has died or
			// routed, go back to 0 and pick again.
			if (attack.getAttacking() != 0) {
				target = getTarget(attack, defenders);
				if (CompanyMethods.hasAbility(attack.getCompany(), "Retarget"))
					attack.setAttacking(0);
				else if (target.getCompany().getStrength() > 0 && target.getCompany().getMorale() != 2)
					target.getAttackedBy().add(attack.getId());
				else
					attack.setAttacking(0);
			}
		}
		
		List<FightingCompany> attackLineTwo = new ArrayList<FightingCompany>();
		List<FightingCompany> attackLineThree = new ArrayList<FightingCompany>();
		List<FightingCompany> attackPike = new ArrayList<FightingCompany>();
		List<FightingCompany> attackStand = new ArrayList<FightingCompany>();
		List<FightingCompany> attackSkirm = new ArrayList<FightingCompany>();
		List<FightingCompany> attackCaval = new ArrayList<FightingCompany>();
		List<FightingCompany> attackFlyer = new ArrayList<FightingCompany>();
		
		// A company joins the front line only when it is alive, not routed, not an Archer, and has
		// a zone of 1 or less. Its role is the first match among Pike, Skirmisher, fighting
		// Cavalry, fighting Flying, and any other fighter. Everything else, including routed and
		// destroyed companies and companies with no offensive stat, goes to line three.
		for (FightingCompany attack : attackers) {
			if (attack.getCompany().getMorale() != 2 && attack.getCompany().getStrength() > 0) {
				if (!CompanyMethods.hasAbility(attack.getCompany(), "Archer") && attack.getCompany().getData().zone <= 1) {
					if (CompanyMethods.hasAbility(attack.getCompany(), "Pike")) {
						attackPike.add(attack);
						attackLineTwo.add(attack);
					} else if (CompanyMethods.hasAbility(attack.getCompany(), "Skirmisher")) {
						attackSkirm.add(attack);
						attackLineTwo.add(attack);
					} else if (CompanyMethods.hasAbility(attack.getCompany(), "Cavalry") && attack.getCompany().getData().offensive > 0) {
						attackCaval.add(attack);
						attackLineTwo.add(attack);
					} else if (CompanyMethods.hasAbility(attack.getCompany(), "Flying") && attack.getCompany().getData().offensive > 0) {
						attackFlyer.add(attack);
						attackLineTwo.add(attack);
					} else if (attack.getCompany().getData().offensive > 0) {
						attackStand.add(attack);
						attackLineTwo.add(attack);
					} else
						attackLineThree.add(attack);
				} else
					attackLineThree.add(attack);
			} else
				attackLineThree.add(attack);
		}
		
		List<FightingCompany> defendLineTwo = new ArrayList<FightingCompany>();
		List<FightingCompany> defendLineThree = new ArrayList<FightingCompany>();
		List<FightingCompany> defendPike = new ArrayList<FightingCompany>();
		List<FightingCompany> defendStand = new ArrayList<FightingCompany>();
		List<FightingCompany> defendSkirm = new ArrayList<FightingCompany>();
		List<FightingCompany> defendCaval = new ArrayList<FightingCompany>();
		List<FightingCompany> defendFlyer = new ArrayList<FightingCompany>();
		
		for (FightingCompany defend : defenders) {
			if (defend.getCompany().getMorale() != 2 && defend.getCompany().getStrength() > 0) {
				if (!CompanyMethods.hasAbility(defend.getCompany(), "Archer") && defend.getCompany().getData().zone <= 1) {
					if (CompanyMethods.hasAbility(defend.getCompany(), "Pike")) {
						defendPike.add(defend);
						defendLineTwo.add(defend);
					} else if (CompanyMethods.hasAbility(defend.getCompany(), "Skirmisher")) {
						defendSkirm.add(defend);
						defendLineTwo.add(defend);
					} else if (CompanyMethods.hasAbility(defend.getCompany(), "Cavalry") && defend.getCompany().getData().offensive > 0) {
						defendCaval.add(defend);
						defendLineTwo.add(defend);
					} else if (CompanyMethods.hasAbility(defend.getCompany(), "Flying") && defend.getCompany().getData().offensive > 0) {
						defendFlyer.add(defend);
						defendLineTwo.add(defend);
					} else if (defend.getCompany().getData().offensive > 0) {
						defendStand.add(defend);
						defendLineTwo.add(defend);
					} else
						defendLineThree.add(defend);
				}
				else
					defendLineThree.add(defend);
			} else
				defendLineThree.add(defend);
		}
		
		// The role loops run in a fixed order: pikes, then standard, skirmishers, cavalry and
		// flyers. Each pick adds to a defender's attackedBy, which the later pickers read when
		// they favour less-engaged targets.
		for (FightingCompany attack : attackPike)
			if (attack.getAttacking() == 0)
				if (CompanyMethods.hasAbility(attack.getCompany(), "Tactics"))
					setTargetPike(attack, defendLineTwo, defendLineThree);
				else
					setTargetRandom(attack, defendLineTwo, defendLineThree);
		
		for (FightingCompany attack : attackStand)
			if (attack.getAttacking() == 0)
				if (CompanyMethods.hasAbility(attack.getCompany(), "Tactics"))
					setTargetStandard(attack, defendLineTwo, defendLineThree);
				else
					setTargetRandom(attack, defendLineTwo, defendLineThree);
		
		for (FightingCompany attack : attackSkirm)
			if (attack.getAttacking() == 0)
				if (CompanyMethods.hasAbility(attack.getCompany(), "Tactics"))
					setTargetSkirmish(attack, defendLineTwo, defendLineThree);
				else
					setTargetRandomSkirmish(attack, defendLineTwo, defendLineThree);
		
		for (FightingCompany attack : attackCaval)
			if (attack.getAttacking() == 0)
				if (CompanyMethods.hasAbility(attack.getCompany(), "Tactics"))
					setTargetCavalry(attack, defendLineTwo, defendLineThree);
				else
					setTargetRandom(attack, defendLineTwo, defendLineThree);
		
		for (FightingCompany attack : attackFlyer)
			if (attack.getAttacking() == 0)
				if (CompanyMethods.hasAbility(attack.getCompany(), "Tactics"))
					setTargetFlying(attack, defendLineTwo, defendLineThree);
				else
					setTargetRandom(attack, defendLineTwo, defendLineThree);
		
		// Defenders decide only after every attacker has chosen. One that is already being
		// attacked strikes back at a random attacker instead of choosing freely, so attackers
		// effectively lock their targets into fighting them.
		for (FightingCompany defend : defendPike)
			if (defend.getAttackedBy().size() == 0)
				if (CompanyMethods.hasAbility(defend.getCompany(), "Tactics"))
					setTargetPike(defend, attackLineTwo, attackLineThree);
				else
					setTargetRandom(defend, attackLineTwo, attackLineThree);
			else
				setTargetAttackedBy(defend, attackers);
		
		for (FightingCompany defend : defendStand)
			if (defend.getAttackedBy().size() == 0)
				if (CompanyMethods.hasAbility(defend.getCompany(), "Tactics"))
					setTargetStandard(defend, attackLineTwo, attackLineThree);
				else
					setTargetRandom(defend, attackLineTwo, attackLineThree);
			else
				setTargetAttackedBy(defend, attackers);
		
		for (FightingCompany defend : defendSkirm)
			if (defend.getAttackedBy().size() == 0)
				if (CompanyMethods.hasAbility(defend.getCompany(), "Tactics"))
					setTargetSkirmish(defend, attackLineTwo, attackLineThree);
				else
					setTargetRandomSkirmish(defend, attackLineTwo, attackLineThree);
			else
				setTargetAttackedBy(defend, attackers);
		
		for (FightingCompany defend : defendCaval)
			if (defend.getAttackedBy().size() == 0)
				if (CompanyMethods.hasAbility(defend.getCompany(), "Tactics"))
					setTargetCavalry(defend, attackLineTwo, attackLineThree);
				else
					setTargetRandom(defend, attackLineTwo, attackLineThree);
			else
				setTargetAttackedBy(defend, attackers);
		
		for (FightingCompany defend : defendFlyer)
			if (defend.getAttackedBy().size() == 0)
				if (CompanyMethods.hasAbility(defend.getCompany(), "Tactics"))
					setTargetFlying(defend, attackLineTwo, attackLineThree);
				else
					setTargetRandom(defend, attackLineTwo, attackLineThree);
			else
				setTargetAttackedBy(defend, attackers);
		
		// Rear-line attackers only fight when a defender has chosen them, and in that case they
		// strike back at a random one of those defenders. This replaces any target they kept from
		// an earlier call.
		for (FightingCompany attack : attackLineThree)
			if (attack.getAttackedBy().size() > 0)
				setTargetAttackedBy(attack, defenders);
		
		// Rear-line defenders go last and likewise only strike back at companies attacking them. A
		// rear-line company that no one attacks keeps 0 and has no target.
		for (FightingCompany defend : defendLineThree)
			if (defend.getAttackedBy().size() > 0)
				setTargetAttackedBy(defend, attackers);
		
		// The debug dump looks up each company's target again and logs its type and id, or "None".
		// The HTML anchors in the headings link to the two battle-line sections of the combat log.
		if (debug == 1) {
			LogWriter.outputCombat(battleCounter, String.format("\n<a name=\"attLine\">Battle line - ATTACKING armies</a>"));
			for (FightingCompany attack : attackPike) {
				target = getTarget(attack, defenders);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Pike: %s (%d), Tactics: %s - Target: %s (%d)", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Pike: %s (%d), Tactics: %s - Target: None", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics")));
			}
			for (FightingCompany attack : attackStand) {
				target = getTarget(attack, defenders);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Standard: %s (%d), Tactics: %s - Target: %s (%d)", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Standard: %s (%d), Tactics: %s - Target: None", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics")));
			}
			for (FightingCompany attack : attackSkirm) {
				target = getTarget(attack, defenders);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Skirmish: %s (%d), Tactics: %s - Target: %s (%d)", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Skirmish: %s (%d), Tactics: %s - Target: None", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics")));
			}
			for (FightingCompany attack : attackCaval) {
				target = getTarget(attack, defenders);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Cavalry: %s (%d), Tactics: %s - Target: %s (%d)", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Cavalry: %s (%d), Tactics: %s - Target: None", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics")));
			}
			for (FightingCompany attack : attackFlyer) {
				target = getTarget(attack, defenders);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Flying: %s (%d), Tactics: %s - Target: %s (%d)", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Flying: %s (%d), Tactics: %s - Target: None", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics")));
			}
			for (FightingCompany attack : attackLineThree) {
				target = getTarget(attack, defenders);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Second line: %s (%d), Tactics: %s - Target: %s (%d)", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Second line: %s (%d), Tactics: %s - Target: None", attack.getCompany().getData().type, attack.getCompany().getId(), CompanyMethods.hasAbility(attack.getCompany(), "Tactics")));
			}
			LogWriter.outputCombat(battleCounter, String.format("\n<a name=\"defLine\">Battle line - DEFENDING armies</a>"));
			for (FightingCompany defend : defendPike) {
				target = getTarget(defend, attackers);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Pike: %s (%d), Tactics: %s - Target: %s (%d)", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Pike: %s (%d), Tactics: %s - Target: None", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics")));
			}
			for (FightingCompany defend : defendStand) {
				target = getTarget(defend, attackers);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Standard: %s (%d), Tactics: %s - Target: %s (%d)", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Standard: %s (%d), Tactics: %s - Target: None", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics")));
			}
			for (FightingCompany defend : defendSkirm) {
				target = getTarget(defend, attackers);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Skirmish: %s (%d), Tactics: %s - Target: %s (%d)", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Skirmish: %s (%d), Tactics: %s - Target: None", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics")));
			}
			for (FightingCompany defend : defendCaval) {
				target = getTarget(defend, attackers);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Cavalry: %s (%d), Tactics: %s - Target: %s (%d)", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Cavalry: %s (%d), Tactics: %s - Target: None", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics")));
			}
			for (FightingCompany defend : defendFlyer) {
				target = getTarget(defend, attackers);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Flying: %s (%d), Tactics: %s - Target: %s (%d)", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Flying: %s (%d), Tactics: %s - Target: None", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics")));
			}
			for (FightingCompany defend : defendLineThree) {
				target = getTarget(defend, attackers);
				if (target != null)
					LogWriter.outputCombat(battleCounter, String.format("--> Second line: %s (%d), Tactics: %s - Target: %s (%d)", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics"), target.getCompany().getData().type, target.getCompany().getId()));
				else
					LogWriter.outputCombat(battleCounter, String.format("--> Second line: %s (%d), Tactics: %s - Target: None", defend.getCompany().getData().type, defend.getCompany().getId(), CompanyMethods.hasAbility(defend.getCompany(), "Tactics")));
			}
			LogWriter.outputCombat(battleCounter, "");
		}
	}
	
	/**
	 * Adds up current strength across the list, giving 0 for an empty list. Routed companies are
	 * counted too.
	 */
	public static int totalStrength(List<FightingCompany> list) {
		int total = 0;
		
		for (FightingCompany company : list)
			total = total + company.getCompany().getStrength();
		
		return total;
	}
	
}
