/*
 * Runs one turn of an AI empire's military planning: it creates army reserve and fleet objectives,
 * designs new company types from technologies completed this turn, and turns threats, shortfalls
 * and war targets into Request entries appended to ai.getRequests(). advisor() is the entry point
 * and calls the private steps in a fixed order. Those steps share state through the AI object: its
 * objective and request lists, the financial advisor's wage figures, the diplomacy advisor's
 * status and relation maps, and the design ids stored on the military advisor. The target finders
 * read the empire's remembered maps and then confirm each candidate against the live world maps.
 * Most steps also write a line to the AI log describing what they decided.
 */
package com.norlevio.king.empires.ai.advisors;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.AIMethods;
import com.norlevio.king.empires.ai.InfluenceNode;
import com.norlevio.king.empires.ai.Request;
import com.norlevio.king.empires.ai.objective.Objective;
import com.norlevio.king.empires.ai.objective.ObjectiveArmyReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveBlockade;
import com.norlevio.king.empires.ai.objective.ObjectiveConquest;
import com.norlevio.king.empires.ai.objective.ObjectiveDefend;
import com.norlevio.king.empires.ai.objective.ObjectiveDisbandArmyReserve;
import com.norlevio.king.empires.ai.objective.ObjectiveFleetNaval;
import com.norlevio.king.empires.ai.objective.ObjectiveFleetPatrol;
import com.norlevio.king.empires.ai.objective.ObjectiveLiftBlockade;
import com.norlevio.king.empires.ai.objective.ObjectiveMethods;
import com.norlevio.king.empires.ai.objective.ObjectiveRaid;
import com.norlevio.king.empires.ai.objective.ObjectiveStandingArmy;
import com.norlevio.king.empires.ai.objective.ObjectiveStandingFleet;
import com.norlevio.king.empires.ai.scout.Landmass;
import com.norlevio.king.empires.ai.scout.ScoutAIMethods;
import com.norlevio.king.empires.ai.settlement.SettlementAI;
import com.norlevio.king.empires.process.io.LogWriter;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Portal;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemorySettlement;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.ArmyMethods;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.CompanyMethods;
import com.norlevio.king.empires.world.military.CreateCompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.military.SquadronMethods;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static methods and no fields, so each call works solely on the World, Data and AI
 * objects passed to it.
 */
public class MilitaryMethods
{	  
	/**
	 * Entry point for one turn. Nothing runs before turn 5 or for an eliminated empire.
	 * designCompanyTypes runs early so that later steps, such as the army reserve request and
	 * upgradeArmyReserve, read this turn's design ids from the military advisor.
	 */
	public static void advisor(World world, Data data, AI ai)
	{
		int wantedStandingArmy, wantedStandingFleet;
		double militaryRatio;

		LogWriter.outputAI(ai.getEmpire(), "<br><b>Military advisor:</b>");
		
		// Turns 0 to 4 return here, so no objective, design or request is produced in those turns.
		if (world.getTurn() < 5)
		{
			LogWriter.outputAI(ai.getEmpire(), String.format("Advisor will not be activated until turn 5."));
			
			return;//wait 5 turns before any decision making can be made.
		}
		
		// Also ends the turn for an empire that has no active flag, before any objective or
		// request is added to its lists.
		if (ai.getEmpire().isActive() == false)
		{
			LogWriter.outputAI(ai.getEmpire(), String.format("Empire is eliminated."));
			
			return;//this empire is eliminated and shall not take any decisions anymore.
		}
		
		//Automatic creation of army reserve objectives for settlements with a military capacity governor and for settlement types 3 and 4.
		
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Creating new army reserve objectives:</i>");
		// Runs every turn, so settlements that newly gain military capacity or become a capital or
		// province capital get a reserve on the next call.
		createArmyReserves(ai);
		
		//Automatic creation of fleet management objectives: requires the ship building technology SB01, a known ocean and no existing fleet management objectives.
		
		if (EmpireMethods.findTechnology(ai.getEmpire(), "SB01") == true && ai.getScout().getOceans().size() > 0 && ObjectiveMethods.getObjectiveFleetNaval(ai) == null && ObjectiveMethods.getObjectiveFleetPatrol(ai) == null)
		{
			LogWriter.outputAI(ai.getEmpire(), "<br><i>Creating new fleet management objectives:</i>");
			// Because the guard above needs both a missing naval and a missing patrol fleet
			// objective, this normally runs once per empire; it runs again only if both objectives
			// are gone later.
			createFleetObjectives(world, ai);
		}

		//Creation of new company design types
		
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Designing new company types:</i>");
		// Design ids set here are read later in this same turn, for example by the reserve size
		// request in isObjectiveArmiesNeeded and the upgrade check in upgradeArmyReserve.
		designCompanyTypes(world, data, ai);

		// Floating point division, so zero tax income gives Infinity or NaN here instead of an
		// exception. The ratio is used only in the log line below.
		militaryRatio = (double)ai.getFinancialAdvisor().getTotalMilitaryWages() / (double)ai.getFinancialAdvisor().getTaxIncome();
		// The wanted standing army is a wage budget: with a personality factor of 0.2 and a tax
		// income of 1000 it is (int)200.0 = 200 gold.
		wantedStandingArmy = (int)(ai.getPersonality().getValueStandingArmyWagesFactor() * ai.getFinancialAdvisor().getTaxIncome());

		// Truncated to an int: a wanted standing army of 205 gives (int)61.5 = 61 for the fleet
		// budget.
		wantedStandingFleet = (int)((double)wantedStandingArmy * 0.3);   //30% of the army wages will be spent on naval units.

		LogWriter.outputAI(ai.getEmpire(), "<br><i>Check if any settlement is threated by enemy armies:</i>");
		// Runs before the war check, so incursions are answered with repel requests whether or not
		// the AI considers itself at war.
		isSettlementsThreated(ai, world, data);
		
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Check if empire need more patrol armies and fleets:</i>");
		// Receives only the army budget; the fleet budget is passed to isStandingFleetNeeded
		// below.
		isStandingArmyNeeded(ai, wantedStandingArmy);
		
		if (EmpireMethods.findTechnology(ai.getEmpire(), "SB01") == true)
		{
			// Fleet needs are checked only once the base ship building technology SB01 is known,
			// the same technology that gates fleet objectives above.
			isStandingFleetNeeded(world, ai, wantedStandingFleet);
		}
		else
		{
			LogWriter.outputAI(ai.getEmpire(), "Empire has not researched any ship building technologies.<br>");
		}		
		
		//Are there any cave openings close to settlements that need to be protected
		
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Are there any cave openings close to settlements that need to be protected:</i>");
		// Cave guard requests are not tied to war; they depend on wage headroom and on how close a
		// portal is to a settlement.
		isCaveGuardNeeded(world, ai);
		
		//Check if the empire wants to start any military adventures and add new military requests
		
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Check if the empire wants to start any military adventures:</i>");
		
		LogWriter.outputAI(ai.getEmpire(), String.format("Tax income: %d - maxMilitaryWages: %d (%.2f), current total army: %d (%.2f)<br>", ai.getFinancialAdvisor().getTaxIncome(), ai.getFinancialAdvisor().getMaxMilitaryWages(), ai.getPersonality().getValueMaxMilitaryWagesFactor(), ai.getFinancialAdvisor().getTotalMilitaryWages(), militaryRatio));
		
		// Conquest, raid, neutral nest and blockade requests are produced only while the diplomacy
		// advisor reports a war.
		if (DiplomacyMethods.isAtWar(world, ai.getDiplomacyAdvisor()) == true)
		{
			isObjectiveArmiesNeeded(world, ai);
			
			if ((EmpireMethods.findTechnology(ai.getEmpire(), "SB01") == true))
			{
				// Blockades need both war and SB01; isFleetObjectivesNeeded reads the naval fleet
				// objective that createFleetObjectives set up.
				isFleetObjectivesNeeded(world, ai);
			}
		}
		else
		{
			LogWriter.outputAI(ai.getEmpire(), String.format("AI do not consider itself at war. No check has been done."));
		}

		//Check if the empire need to upgrade companies in the army reserve:
		
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Check if the empire need to upgrade obsolete companies in the army reserve:</i>");
		// Runs after designCompanyTypes, so companies are compared with the melee designs of this
		// turn.
		upgradeArmyReserve(world, ai);
		
		//Update all defend objectives:
		
		LogWriter.outputAI(ai.getEmpire(), "<br><i>Updating all defend objectives:</i>");
		// Runs last, so defend objectives are revised after this turn's threat requests have been
		// queued.
		updateObjectiveDefend(world, ai, data);
	}

	/**
	 * Ensures an ObjectiveArmyReserve exists at each qualifying settlement. A settlement qualifies
	 * when its governor has military capacity or its type is capital or province capital. An
	 * existing reserve is matched by staging sector and level only, so any reserve already staged
	 * there stops a second one from being created.
	 */
	private static void createArmyReserves(AI ai)
	{
		ObjectiveArmyReserve o;
		Settlement s;
		boolean created;

		created = false;
		
		for (SettlementAI sa : ai.getGovernors())
		{
			if (sa.isMilitaryCapacity() == true || sa.getSettlement().getTypeInt() == SettlementData.typeCapital || sa.getSettlement().getTypeInt() == SettlementData.typeProvinceCapital)
			{
				s = sa.getSettlement();
				o = null;
				
				for (Objective o1 : ai.getObjectives())
				{
					// The loop does not break, so if several reserves share the sector and level
					// the last one found is kept; only null versus non-null matters below.
					if (o1 instanceof ObjectiveArmyReserve && o1.getStagingSector().equals(s.getSector()) == true && o1.getStagingLevel() == s.getLevel())
					{
						o = (ObjectiveArmyReserve)o1;
					}
				}
				
				if (o == null)
				{
					// The new objective goes straight into the list the outer governor loop does
					// not iterate, so adding it here is allowed during the loop.
					ai.getObjectives().add(new ObjectiveArmyReserve(8, ai.getNewObjectiveId(), s.getSector(), s.getLevel()));
					
					LogWriter.outputAI(ai.getEmpire(), String.format("New army reserve created in %s %s (%d) located at sector %s level %d.", s.getType(), s.getName(), s.getUniqueId(), s.getSector(), s.getLevel()));
					
					created = true;
				}
			}
		}	
		
		// The created flag only controls this summary line; the per-settlement log above already
		// records each new reserve.
		if (created == false)
		{
			LogWriter.outputAI(ai.getEmpire(), "No army reserve objectives where created.");
		}
	}
	
	/**
	 * Chooses one known ocean and creates a naval fleet objective and a patrol fleet objective
	 * staged at its sector and level. Each ocean's priority is its population plus 2000 per ocean
	 * sector, so ocean size outweighs population. The most populous governed settlement on that
	 * ocean becomes the first naval base.
	 */
	private static void createFleetObjectives(World world, AI ai)
	{
		Landmass o1;
		int size, size2, prio, prio2, oceanSize, oceanPop;
		Settlement s;
		SettlementAI sa;
		ObjectiveFleetNaval o3;
		ObjectiveFleetPatrol o4;
		
		o1 = null;
		sa = null;
		prio = 0;
		prio2 = 0;
		size = 0;
		size2 = 0;
		oceanSize = 0;
		oceanPop = 0;
		
		for (Landmass o : ai.getScout().getOceans())
		{
			// ScoutAIMethods.oceanSize returns a collection whose size minus one is taken as the
			// ocean size, so a result of 11 entries counts as 10.
			size = ScoutAIMethods.oceanSize(o, world.getMaps().get(o.getLevel()), ai.getEmpire().getMemory().getMemoryMaps().get(o.getLevel())).size() - 1;
			size2 = 0;
			
			for (int id : o.getSettlements())
			{
				// Each settlement id recorded on the ocean is resolved through the empire, and the
				// populations of all of them are summed into size2.
				s =EmpireMethods.getSettlement(ai.getEmpire(), id);
				
				size2 = size2 + SettlementMethods.getTotalPopulation(s);
			}
		
			if (o1 == null)
			{
				o1 = o;
				// Example: an ocean of size 10 with population 5000 scores 5000 + 10 * 2000 =
				// 25000, beating an empty ocean of size 12 at 24000.
				prio = size2 + (size * 2000);
				oceanSize = size;
				oceanPop = size2;
			}
			else
			{
				prio2 = size2 + (size * 2000);
				
				// The comparison is strict, so on equal priority the ocean met first in
				// getOceans() keeps the place.
				if (prio2 > prio)
				{
					prio = prio2;
					oceanSize = size;
					oceanPop = size2;
					o1 = o;					
				}
			}
		}
		
		if (o1 != null)
		{
			// Only settlements that have a governor and lie on the chosen ocean are candidates for
			// the naval base.
			for (SettlementAI a : ai.getGovernors())
			{
				if (o1.getSettlements().contains(a.getSettlement().getUniqueId()) == true)
				{
					// The population test is strict, so of two equally populous settlements the
					// first governor in the list stays the base.
					if (sa == null || SettlementMethods.getTotalPopulation(sa.getSettlement()) < SettlementMethods.getTotalPopulation(a.getSettlement()))
					{
						sa = a;
					}
				}
			}
			
			o3 = new ObjectiveFleetNaval(14, ai.getNewObjectiveId(), o1.getSector(), o1.getLevel());
			
			// If no governed settlement lies on the chosen ocean, the naval objective is created
			// without a base and the log line below reports none.
			if (sa != null)
				o3.addNavalBase(sa);
			
			// The patrol objective gets its own objective id but no naval base; it shares the
			// ocean's sector and level with the naval objective.
			o4 = new ObjectiveFleetPatrol(13, ai.getNewObjectiveId(), o1.getSector(), o1.getLevel());
			
			ai.getObjectives().add(o3);
			ai.getObjectives().add(o4);
			
			LogWriter.outputAI(ai.getEmpire(), String.format("New fleet management objectives created."));
			LogWriter.outputAI(ai.getEmpire(), String.format("Fleet naval objective most prioritized ocean set as sector: %s level: %d (size: %d, population: %d (priority value: %d))", o1.getSector(), o1.getLevel(), oceanSize, oceanPop, prio));
			if (sa != null)
				LogWriter.outputAI(ai.getEmpire(), String.format("Fleet naval objective main naval base: %s (%d) at sector %s.", sa.getSettlement().getName(), sa.getSettlement().getUniqueId(), sa.getSettlement().getSector()));
			else
				LogWriter.outputAI(ai.getEmpire(), String.format("Fleet naval objective main naval base: <b>None!</b>"));
		}
		else
		{
			LogWriter.outputAI(ai.getEmpire(), "No fleet management objectives could be created.");
		}
	}

	/**
	 * Builds new company designs from the technologies completed this turn. First each completed
	 * technology code sets category flags (mounted, flying, ranged, melee, spear, special,
	 * unliving). Each set flag, sometimes with an already known technology, then yields a design
	 * whose abilities depend on the empire's technologies and race. Each design is stored in the
	 * empire memory's company data, and its id is written to the matching slot on the military
	 * advisor, so the newest design of each kind replaces the previous one.
	 */
	private static void designCompanyTypes(World world, Data data, AI ai)
	{		
		boolean mounted, flying, ranged, melee, spear, special, unliving;
		CompanyData cData;
		List<String> abilities;
		int race;		
		String name;
		List<String> technologies;
		List<CompanyData> createdTypes;
				
		createdTypes = new ArrayList();
		// Only technologies completed in this turn's report count, so designs are renewed only in
		// turns that complete some technology.
		technologies = ai.getEmpire().getReport().getEmpireUpdate().getCompletedTechs();
		
		if (technologies.size() > 0)
		{
			//Designing new company types with the newly completed technologies:
			
			race = ai.getEmpire().getRace().race;
			mounted = false;
			flying = false;
			ranged = false;
			melee = false;
			spear = false;
			special = false;
			unliving = false;
			
			// Several technologies set more than one flag; for example an MD-prefixed code sets
			// mounted, spear, melee and unliving together.
			for (String tech : technologies)
			{
				if (tech.startsWith("RI") == true || tech.startsWith("MD") == true)
				{
					mounted = true;
				}
				
				if (tech.startsWith("SP") == true || tech.startsWith("MD") == true || tech.equals("BT01") == true || tech.equals("SA01") == true || tech.equals("AM04") == true || tech.equals("ST01") == true || tech.equals("RW01") == true)
				{
					spear = true;
				}
				
				if (tech.startsWith("WE") == true || tech.startsWith("MD") == true || tech.equals("BT01") == true || tech.equals("SA01") == true || tech.equals("SW01") == true || tech.equals("AM04") == true || tech.equals("OW01") == true || tech.equals("ST01") == true || tech.equals("RW01") == true)
				{
					melee = true;
				}
				
				if (tech.startsWith("AR") == true || tech.equals("SA01") == true || tech.equals("MM01") == true || tech.equals("RW01") == true)
				{
					ranged = true;
				}	
				
				if (tech.startsWith("SC") == true || tech.startsWith("CD") == true || tech.startsWith("MD") == true)
				{
					unliving = true;
				}
				
				// The special flag, which leads to the garrison design, depends on race: FA02 for
				// humans, Krant, Ende and greenskins, HU02 for elves, AH02 for dwarves.
				if (tech.equals("FA02") == true && (race == WorldData.RACE_HUMAN || race == WorldData.RACE_KRANT || race == WorldData.RACE_ENDE || race == WorldData.RACE_GREENSKIN))
				{
					special = true;
				}
				
				if (tech.equals("HU02") == true && race == WorldData.RACE_ELF)
				{
					special = true;
				}
				
				if (tech.equals("AH02") == true && race == WorldData.RACE_DWARF)
				{
					special = true;
				}
				
				if (tech.equals("WY02") == true || tech.equals("GE02") == true || tech.equals("PH02") == true || tech.equals("BN02") == true || tech.equals("BM02") == true || tech.equals("WI01") == true)
				{
					flying = true;
				}
			}
			
			// The mounted scout needs RI01 already researched as well as a mounted technology
			// completed this turn, and Krant empires never get it.
			if (EmpireMethods.findTechnology(ai.getEmpire(), "RI01") == true && mounted == true && race != WorldData.RACE_KRANT)
			{
				abilities = new ArrayList();
				abilities.add("Scout");
				abilities.add("Cavalry");
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RI02") == true)
				{
					abilities.add("Saddle");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RW02") == true)
				{
					abilities.add("Windrunner");
				}
				
				if (race == WorldData.RACE_KRANT)
				{
					abilities.add("Fearless");
				}
				
				if (race == WorldData.RACE_GREENSKIN)
				{
					abilities.add("Goblin warriors");
				}

				// The turn number is appended to the name, so designs made in different turns have
				// distinct names; Krant designs use entries of AdvisorData.companyDesignKrant
				// instead, indexed 0 to 6 by design kind.
				name = "Mounted Scout " + world.getTurn();
				
				if (race == WorldData.RACE_KRANT)
					name = AdvisorData.companyDesignKrant[0] + " " + world.getTurn();				
				
				// For Ende empires the race argument passed to createCompanyData is 5 instead of
				// the empire's own race value; every design block below except the unliving one
				// does the same.
				if (race == WorldData.RACE_ENDE)
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, name, "Cavalry", "Medium", "High", "None", "Poor", "Close combat", abilities, "A mounted scout.");
				else
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, name, "Cavalry", "Medium", "High", "None", "Poor", "Close combat", abilities, "A mounted scout.");
				
				// Overwrites the stored scout design id, so later requests for scouts use this
				// newest design.
				ai.getMilitaryAdvisor().setScoutId(cData.id);
				
				// Registering the design in the empire memory's company data is what makes it
				// available beyond this call; createdTypes is only used for the log.
				ai.getEmpire().getMemory().getCompanyData().add(cData);
	
				createdTypes.add(cData);
			}
			
			// Flying scouts need only a completed flying technology, with no other known
			// technology required.
			if (flying == true)
			{
				abilities = new ArrayList();
				abilities.add("Scout");
				abilities.add("Flying");
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RW02") == true)
				{
					abilities.add("Windrunner");
				}
				
				if (race == WorldData.RACE_KRANT)
				{
					abilities.add("Fearless");
				}
	
				if (race == WorldData.RACE_GREENSKIN)
				{
					abilities.add("Goblin warriors");
				}
				
				name = "Flying Scout " + world.getTurn();
				
				if (race == WorldData.RACE_KRANT)
					name = AdvisorData.companyDesignKrant[0] + " " + world.getTurn();				
				
				if (race == WorldData.RACE_ENDE)
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, name, "Flying", "Medium", "High", "None", "Poor", "Close combat", abilities, "A flying scout.");
				else
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, name, "Flying", "Medium", "High", "None", "Poor", "Close combat", abilities, "A flying scout.");
	
				ai.getMilitaryAdvisor().setScoutFlyingId(cData.id);
				
				ai.getEmpire().getMemory().getCompanyData().add(cData);
	
				createdTypes.add(cData);
			}
			
			// The melee flag yields two designs: an attack company and a skirmish company, with
			// separate ids on the advisor.
			if (melee == true)
			{				
				abilities = new ArrayList();
				abilities.add("Footmen");
				
				// Fearless takes the place of Discipline: MD03 or the Krant race gives Fearless,
				// and only without them does MD01 add Discipline. The same rule is used in most
				// design blocks.
				if ((EmpireMethods.findTechnology(ai.getEmpire(), "MD03") == true) || (race == WorldData.RACE_KRANT))
				{
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01") == true)
				{
					abilities.add("Discipline");
				}
				
				if (race == WorldData.RACE_ELF)
				{
					abilities.add("Pathfinder");
				}

				if (EmpireMethods.findTechnology(ai.getEmpire(), "SA01") == true)
				{
					abilities.add("Deer rider");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RW01") == true)
				{
					abilities.add("Windrunner");
				}
				
				if (race == WorldData.RACE_DWARF)
				{
					abilities.add("Cave runner");
				}
								
				// OW01 adds Ogre and then Beast handler is skipped; Spider rider below is also
				// withheld when Ogre is present.
				if (EmpireMethods.findTechnology(ai.getEmpire(), "OW01") == true)
				{
					abilities.add("Ogre");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "BT01") == true)
				{
					abilities.add("Beast handler");
				}
								
				if (EmpireMethods.findTechnology(ai.getEmpire(), "ST01") == true && abilities.contains("Ogre") == false)
				{
					abilities.add("Spider rider");
				}		
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "SW01") == true)
				{
					abilities.add("Sapper");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "AM04") == true)
				{
					abilities.add("Heavy armour");
				}				
				
				name = "Melee Attack " + world.getTurn();
				
				if (race == WorldData.RACE_KRANT)
					name = AdvisorData.companyDesignKrant[1] + " " + world.getTurn();				
				
				if (race == WorldData.RACE_ENDE)
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, name, "Footmen", "High", "Medium", "None", "High", "Close combat", abilities, "An offensive melee company.");
				else
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, name, "Footmen", "High", "Medium", "None", "High", "Close combat", abilities, "An offensive melee company.");
				
				ai.getMilitaryAdvisor().setMelee_AttackId(cData.id);
				
				ai.getEmpire().getMemory().getCompanyData().add(cData);
	
				createdTypes.add(cData);
				
				// The skirmish design adds Skirmisher and omits Ogre, Sapper and Heavy armour, and
				// it adds Beast handler and Spider rider independently of each other.
				abilities = new ArrayList();
				abilities.add("Footmen");
				abilities.add("Skirmisher");
				
				if ((EmpireMethods.findTechnology(ai.getEmpire(), "MD03") == true) || (race == WorldData.RACE_KRANT))
				{
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01") == true)
				{
					abilities.add("Discipline");
				}
				
				if (race == WorldData.RACE_ELF)
				{
					abilities.add("Pathfinder");
				}
	
				if (EmpireMethods.findTechnology(ai.getEmpire(), "SA01") == true)
				{
					abilities.add("Deer rider");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RW01") == true)
				{
					abilities.add("Windrunner");
				}
				
				if (race == WorldData.RACE_DWARF)
				{
					abilities.add("Cave runner");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "BT01") == true)
				{
					abilities.add("Beast handler");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "ST01") == true)
				{
					abilities.add("Spider rider");
				}			
		
				name = "Melee Skirmish " + world.getTurn();
				
				if (race == WorldData.RACE_KRANT)
					name = AdvisorData.companyDesignKrant[2] + " " + world.getTurn();				
				
				if (race == WorldData.RACE_ENDE)
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, name, "Footmen", "High", "High", "None", "Poor", "Close combat", abilities, "An offensive skirmish company.");
				else
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, name, "Footmen", "High", "High", "None", "Poor", "Close combat", abilities, "An offensive skirmish company.");
				
				ai.getMilitaryAdvisor().setMelee_SkirmishId(cData.id);
				
				ai.getEmpire().getMemory().getCompanyData().add(cData);
	
				createdTypes.add(cData);
			}
			
			if (spear == true)
			{
				abilities = new ArrayList();
				abilities.add("Footmen");
				
				if ((EmpireMethods.findTechnology(ai.getEmpire(), "MD03") == true) || (race == WorldData.RACE_KRANT))
				{
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01") == true)
				{
					abilities.add("Discipline");
				}
				
				// Pike is added with SP01 for every race except dwarves.
				if (EmpireMethods.findTechnology(ai.getEmpire(), "SP01") == true && race != WorldData.RACE_DWARF)
				{
					abilities.add("Pike");
				}
				
				if (race == WorldData.RACE_ELF)
				{
					abilities.add("Pathfinder");
				}

				if (EmpireMethods.findTechnology(ai.getEmpire(), "SA01") == true)
				{
					abilities.add("Deer rider");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RW01") == true)
				{
					abilities.add("Windrunner");
				}
				
				if (race == WorldData.RACE_DWARF)
				{
					abilities.add("Cave runner");
				}
			
				if (EmpireMethods.findTechnology(ai.getEmpire(), "BT01") == true)
				{
					abilities.add("Beast handler");
				}

				if (EmpireMethods.findTechnology(ai.getEmpire(), "ST01") == true && abilities.contains("Ogre") == false)
				{
					abilities.add("Spider rider");
				}				
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "AM04") == true)
				{
					abilities.add("Heavy armour");
				}				
				
				name = "Melee Defend " + world.getTurn();
				
				if (race == WorldData.RACE_KRANT)
					name = AdvisorData.companyDesignKrant[3] + " " + world.getTurn();				
				
				if (race == WorldData.RACE_ENDE)
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, name, "Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "A defensive melee company.");
				else
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, name, "Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "A defensive melee company.");
	
				ai.getMilitaryAdvisor().setMelee_DefendId(cData.id);					
				
				ai.getEmpire().getMemory().getCompanyData().add(cData);
	
				createdTypes.add(cData);
			}
			
			// The garrison design is made for either a spear or a special technology. Of the
			// terrain abilities Open, Forested and Hills, at most one is added, the first whose
			// race and technology test passes.
			if (spear == true || special == true)
			{
				abilities = new ArrayList();
				abilities.add("Footmen");
						
				if ((EmpireMethods.findTechnology(ai.getEmpire(), "FA02") == true && (race == WorldData.RACE_HUMAN || race == WorldData.RACE_KRANT || race == WorldData.RACE_ENDE || race == WorldData.RACE_GREENSKIN)))
				{
					abilities.add("Open");
				}
				else if ((EmpireMethods.findTechnology(ai.getEmpire(), "HU02") == true && (race == WorldData.RACE_ELF)))
				{
					abilities.add("Forested");
				}
				else if ((EmpireMethods.findTechnology(ai.getEmpire(), "AH02") == true && (race == WorldData.RACE_DWARF)))
				{
					abilities.add("Hills");
				}					
				
				if ((EmpireMethods.findTechnology(ai.getEmpire(), "MD03") == true) || (race == WorldData.RACE_KRANT))
				{
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01") == true)
				{
					abilities.add("Discipline");
				}
								
				if (EmpireMethods.findTechnology(ai.getEmpire(), "AM04") == true)
				{
					abilities.add("Heavy armour");
				}		
				
				if (race == WorldData.RACE_ELF)
				{
					abilities.add("Pathfinder");
				}				
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "SA01") == true)
				{
					abilities.add("Deer rider");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RW01") == true)
				{
					abilities.add("Windrunner");
				}
				
				if (race == WorldData.RACE_DWARF)
				{
					abilities.add("Cave runner");
				}				
				
				name = "Melee Garrison " + world.getTurn();
				
				if (race == WorldData.RACE_KRANT)
					name = AdvisorData.companyDesignKrant[4] + " " + world.getTurn();				
				
				if (race == WorldData.RACE_ENDE)
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, name, "Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "A garrison company.");
				else
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, name, "Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "A garrison company.");
	 			
				ai.getMilitaryAdvisor().setMelee_GarrisonId(cData.id);
				
				ai.getEmpire().getMemory().getCompanyData().add(cData);
	
				createdTypes.add(cData);
			}
			
			// The archer design needs AR01 known as well as a ranged technology completed this
			// turn.
			if (EmpireMethods.findTechnology(ai.getEmpire(), "AR01") == true && ranged == true)
			{			
				abilities = new ArrayList();
				abilities.add("Footmen");
				abilities.add("Archer");
				
				if ((EmpireMethods.findTechnology(ai.getEmpire(), "MD03") == true) || (race == WorldData.RACE_KRANT))
				{
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01") == true)
				{
					abilities.add("Discipline");
				}				
				
				if (race == WorldData.RACE_ELF)
				{
					abilities.add("Pathfinder");
				}				
			
				if (EmpireMethods.findTechnology(ai.getEmpire(), "SA01") == true)
				{
					abilities.add("Deer rider");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RW01") == true)
				{
					abilities.add("Windrunner");
				}
				
				if (race == WorldData.RACE_DWARF)
				{
					abilities.add("Cave runner");
				}
				
				if (race == WorldData.RACE_GREENSKIN)
				{
					abilities.add("Goblin warriors");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "MM01") == true)
				{
					abilities.add("Moranth munitions");
				}				
		
				name = "Archer " + world.getTurn();
				
				if (race == WorldData.RACE_KRANT)
					name = AdvisorData.companyDesignKrant[5] + " " + world.getTurn();				
				
				if (race == WorldData.RACE_ENDE)
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, name, "Footmen", "Poor", "Medium", "High", "Medium", "Ranged combat", abilities, "An archer company.");
				else
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, name, "Footmen", "Poor", "Medium", "High", "Medium", "Ranged combat", abilities, "An archer company.");
				
				ai.getMilitaryAdvisor().setArchersId(cData.id);
				
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				
				createdTypes.add(cData);
			}
	
			// Unlike the mounted scout, the cavalry design has no race exclusion, so Krant empires
			// get it when RI01 is known.
			if (EmpireMethods.findTechnology(ai.getEmpire(), "RI01") == true && mounted == true)
			{
				abilities = new ArrayList();
				abilities.add("Cavalry");
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RI02") == true)
				{
					abilities.add("Saddle");
				}				
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RI03") == true)
				{
					abilities.add("Charge");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01") == true)
				{
					abilities.add("Tactics");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "RW02") == true)
				{
					abilities.add("Windrunner");
				}
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "ET01") == true)
				{
					abilities.add("Elephant");
				}
				
				if ((EmpireMethods.findTechnology(ai.getEmpire(), "MD03") == true) || (race == WorldData.RACE_KRANT))
				{
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01") == true)
				{
					abilities.add("Discipline");
				}				
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "AM04") == true)
				{
					abilities.add("Heavy armour");
				}				
				
				name = "Cavalry " + world.getTurn();
				
				if (race == WorldData.RACE_KRANT)
					name = AdvisorData.companyDesignKrant[6] + " " + world.getTurn();				
				
				if (race == WorldData.RACE_ENDE)
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), 5, name, "Cavalry", "High", "Medium", "None", "High", "Close combat", abilities, "A cavalry company.");
				else
					cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, name, "Cavalry", "High", "Medium", "None", "High", "Close combat", abilities, "A cavalry company.");
				
				ai.getMilitaryAdvisor().setCavalryId(cData.id);
					
				ai.getEmpire().getMemory().getCompanyData().add(cData);
				
				createdTypes.add(cData);
			}
			
			// The unliving design is made only for Ende empires, and it passes the empire's own
			// race value rather than 5.
			if (unliving == true && race == WorldData.RACE_ENDE)
			{
				abilities = new ArrayList();
				abilities.add("Footmen");
				abilities.add("Unliving");
				
				if (EmpireMethods.findTechnology(ai.getEmpire(), "MD03") == true)
				{
					abilities.add("Fearless");
				}
				else if (EmpireMethods.findTechnology(ai.getEmpire(), "MD01") == true)
				{
					abilities.add("Discipline");
				}
				
				cData = CreateCompanyData.createCompanyData(world, ai.getEmpire(), race, "Unliving " + world.getTurn(), "Footmen", "Medium", "High", "None", "High", "Close combat", abilities, "Ende unliving with good defensive combat values.");
	 			
				ai.getMilitaryAdvisor().setUnlivingId(cData.id);
				
				ai.getEmpire().getMemory().getCompanyData().add(cData);
	
				createdTypes.add(cData);
			}
			
			//Printing new company designs to the AI log:
			
			for (CompanyData c : createdTypes)
			{
				// Joins the design's abilities with ", " for the log, for example "Footmen,
				// Fearless, Heavy armour".
				String s = "";
				
				for (String s1 : c.abilities)
				{
					if (s.length() == 0)
					{
						s = s + s1;
					}
					else
					{
						s = s + ", " + s1;
					}
				}
				
				// Logs each new design with its strength as computed by
				// AIMethods.calculateCompanyDataStrength and its stats as filled in by
				// CreateCompanyData.
				LogWriter.outputAI(ai.getEmpire(), String.format("<br>New company type created:<br><br>Name: %s (id: %d, army value: %.2f)<br>Basic combat values: o=%d/d=%d/r=%d/a=%d<br>Movement: reg=%d/max=%d<br>Hit points: %d/Soldiers: %d<br>Attacks: %d<br>Initiative: %d<br>Sight: %d<br>Zone: %d<br>Wages: %d gold<br>Build time: %d/Build cost: %d<br>Abilities: %s<br>Description: %s", c.type, c.id, AIMethods.calculateCompanyDataStrength(c, data), c.offensive, c.defensive, c.ranged, c.armour, c.moveReg, c.maxMove, c.hitPoints, c.strength, c.attacks, c.initiative, c.sight, c.zone, c.wages, c.buildTime, c.buildCost, s, c.description));
			}
			
			// Technologies were completed this turn, but none of them set a flag that led to a
			// design.
			if (createdTypes.isEmpty() == true)
			{
				LogWriter.outputAI(ai.getEmpire(), "Only non-military technologies has been completed.");
			}			
		}
		else
		{
			LogWriter.outputAI(ai.getEmpire(), "No technologies has been completed.");
		}
	}

	/**
	 * Picks a squadron design from all squadron data. s4 is the strongest design without
	 * Transport, s5 the strongest without Transport that has Boarding, and s6 the one with the
	 * largest cargo above zero. Mode 3 returns s6, mode 2 returns s5 when one exists and s4
	 * otherwise, and any other mode returns s4. Each of these may be null.
	 */
	public static SquadronData findBestSquadronDesign(Data data, AI ai, int mode)
	{
		SquadronData s4, s5, s6;
		boolean ok;
		
		s4 = null;
		s5 = null;
		s6 = null;
		
		for (SquadronData d : data.getSquadronData().values())
		{
			ok = true;
			
			if ((d.race == WorldData.RACE_ALL) || (d.race == ai.getEmpire().getRace().race))
			{
				// A design of RACE_ALL or of the empire's race is rejected as soon as any
				// technology it lists is not known to the empire.
				for (String tech : d.technologies)
				{
					if (EmpireMethods.findTechnology(ai.getEmpire(), tech) == false)
					{
						ok = false;
					}
				}
			}
			
			if (ok == true)
			{
				// The first acceptable non-transport design fills s4; a later one replaces it only
				// if AIMethods.calculateSquadronDataStrength rates it strictly higher.
				if ((s4 == null) && (d.abilities.contains("Transport") == false) || (d.abilities.contains("Transport") == false) && (AIMethods.calculateSquadronDataStrength(d) > AIMethods.calculateSquadronDataStrength(s4)))
				{
					s4 = d;
				}
	
				if ((s5 == null) && (d.abilities.contains("Transport") == false) && (d.abilities.contains("Boarding") == true) || (d.abilities.contains("Transport") == false) && (d.abilities.contains("Boarding") == true) && (AIMethods.calculateSquadronDataStrength(d) > AIMethods.calculateSquadronDataStrength(s5)))
				{
					s5 = d;
				}
				
				// Cargo is compared strictly, so among designs with equal cargo the one met first
				// in the map iteration is kept.
				if ((s6 == null) && (d.cargo > 0) || (d.cargo > 0) && (d.cargo > s6.cargo))
				{
					s6 = d;
				}
			}
		}
		
		// With mode 2 and no boarding design, the plain strongest design is returned instead of
		// null.
		if (mode == 3)
		{
			return s6;
		}
		else
		{
			if (mode == 2 && s5 != null)
			{
				s4 = s5;
			}
			
			return s4;
		}
	}

	/**
	 * Looks for a settlement to conquer on level 0 and/or level 1 of the empire's memory map,
	 * depending on targetLevel. A remembered settlement qualifies when it is not friendly, its
	 * owner's diplomatic status is missing or 0, it is a town or larger, and its sector is not in
	 * excludeSectors. Candidates are then checked on the live map at the given level and ranked
	 * against each other, and null is returned when none remains.
	 */
	public static Sector findConquestTarget(World world, AI ai, Sector sector, int level, int targetLevel, List<Sector> excludeSectors)
	{
		Location l, l1;
		Map<Integer, List<Sector>> targets;
		int prio1, prio2;
		boolean valid, focus1, focus2;
		Sector s1;
		MemorySettlement m1;
		List<Sector> targets2;

		targets = new HashMap();
		
		if (targetLevel == -1 || targetLevel == 0)
		{
			for (Map.Entry<Sector, MemoryLocation> entry : (ai.getEmpire().getMemory().getMemoryMaps().get(0)).entrySet())
			{
				if (entry.getValue().hasSettlement() == true && EmpireMethods.isFriend(ai.getEmpire(), entry.getValue().getSettlement().getEmpireId()) == false)
				{
					m1 = entry.getValue().getSettlement();
					valid = true;
					
					// A status of 0 or no entry at all lets the settlement through; any other
					// status value for its empire rules it out. Setting a status to 0, as done in
					// isObjectiveArmiesNeeded, makes that empire's settlements eligible.
					if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(entry.getValue().getSettlement().getEmpireId()) != null && ai.getDiplomacyAdvisor().getDiplomaticStatus().get(entry.getValue().getSettlement().getEmpireId()) != 0)
					{
						valid = false;
					}
					
					// Only small towns, large towns, cities, province capitals and capitals are
					// kept; all other settlement types are rejected here.
					if (m1.getTypeInt() != SettlementData.typeSmallTown && m1.getTypeInt() != SettlementData.typeLargeTown && m1.getTypeInt() != SettlementData.typeCity && m1.getTypeInt() != SettlementData.typeProvinceCapital && m1.getTypeInt() != SettlementData.typeCapital)
					{
						valid = false;
					}

					if (excludeSectors.contains(entry.getKey()) == true)
					{
						valid = false;
					}	
					
					if (valid == true)
					{
						// Candidates are grouped in the map under the key targetLevel, not under
						// the level of the memory map they were found on.
						if (targets.containsKey(targetLevel) == false)
						{
							targets2 = new ArrayList();		
							targets2.add(entry.getKey());								
							targets.put(targetLevel, targets2);
						}
						else
						{
							targets.get(targetLevel).add(entry.getKey());	
						}
					}
				}
			}
		}

		if (targetLevel == -1 || targetLevel == 1)
		{
			for (Map.Entry<Sector, MemoryLocation> entry : (ai.getEmpire().getMemory().getMemoryMaps().get(1)).entrySet())
			{
				if (entry.getValue().hasSettlement() == true && EmpireMethods.isFriend(ai.getEmpire(), entry.getValue().getSettlement().getEmpireId()) == false)
				{
					m1 = entry.getValue().getSettlement();
					valid = true;
					
					if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(entry.getValue().getSettlement().getEmpireId()) != null && ai.getDiplomacyAdvisor().getDiplomaticStatus().get(entry.getValue().getSettlement().getEmpireId()) != 0)
					{
						valid = false;
					}
					
					if (m1.getTypeInt() != SettlementData.typeSmallTown && m1.getTypeInt() != SettlementData.typeLargeTown && m1.getTypeInt() != SettlementData.typeCity && m1.getTypeInt() != SettlementData.typeProvinceCapital && m1.getTypeInt() != SettlementData.typeCapital)
					{
						valid = false;
					}

					if (excludeSectors.contains(entry.getKey()) == true)
					{
						valid = false;
					}				
					
					if (valid == true)
					{
						if (targets.containsKey(targetLevel) == false)
						{
							targets2 = new ArrayList();		
							targets2.add(entry.getKey());								
							targets.put(targetLevel, targets2);
						}
						else
						{
							targets.get(targetLevel).add(entry.getKey());	
						}
					}
				}
			}
		}
		
		// The candidates are read back under the key level, so callers pass the same value for
		// level and targetLevel.
		targets2 = targets.get(level);
		s1 = null;	
		
		if (targets2 != null)
		{
			for (Sector s : targets2)
			{
				// The live world map is checked, so a remembered sector that no longer holds a
				// settlement, or now holds an outpost, is skipped.
				l = world.getMaps().get(level).get(s);
				
				if (l != null)
				{
					if (l.hasSettlement() == true && SettlementMethods.isOutpost(l.getSettlement()) == false)
					{
						//Targets are compared by focus enemy ownership and by distance reduced by the settlement type priority:
						
						if (s1 != null)
						{
							l1 = world.getMaps().get(level).get(s1);
							
							// The score is range from the start sector minus the settlement type's
							// priority modifier, and a lower score wins. Example: a target 8
							// sectors away with modifier 3 scores 5 and beats one 6 sectors away
							// with modifier 0, which scores 6.
							prio1 = SettlementData.priorityModifier[l1.getSettlement().getTypeInt()];			
							prio2 = SettlementData.priorityModifier[l.getSettlement().getTypeInt()];
							
							focus1 = l1.getSettlement().getEmpireId() == ai.getDiplomacyAdvisor().getFocusEnemy();
							focus2 = l.getSettlement().getEmpireId() == ai.getDiplomacyAdvisor().getFocusEnemy();
							
							if (focus1 == true && focus2 == false)
							{
								s1 = s;
							}
							else if (focus1 == focus2 && (MapMethods.calculateRange(sector, s) - prio2) < (MapMethods.calculateRange(sector, s1) - prio1))
							{
								s1 = s;
							}
						}
						else
						{
							s1 = s;
						}
					}
				}
			}
		}
		
		return s1;
	}
	
	/**
	 * Scans around each of the empire's settlements for remembered minotaur clans and lizard
	 * villages on the same level and sends a request to attack each one. A nest that already has a
	 * conquest objective at exactly its sector is skipped. Returns whether any request was sent.
	 */
	private static boolean findNeutralTarget(AI ai)
	{
		Sector startSector;
		MemoryLocation ml;
		Map<Sector, MemoryLocation> memoryMap;
		boolean found;
	
		found = false;
		
		for (Settlement s1 : ai.getEmpire().getSettlements())
		{
			memoryMap = ai.getEmpire().getMemory().getMemoryMaps().get(s1.getLevel());

			startSector = s1.getSector();
			
			//Search locations within 7 sectors:
			for (int x = startSector.getX() - 7; x <= startSector.getX() + 7; x++)
			{
				for (int y = startSector.getY() - 7; y <= startSector.getY() + 7; y++)
				{
					// Sectors the empire has no memory of give null and are skipped by the test
					// below.
					ml = memoryMap.get(new Sector(x, y));
					
					if (ml != null && ml.hasSettlement() == true && (ml.getSettlement().getTypeInt() == SettlementData.typeMinotaurClan || ml.getSettlement().getTypeInt() == SettlementData.typeLizardVillage) && hasObjectiveConquestInRange(ai, new Sector(x, y), s1.getLevel(), 0) == false)
					{
						// The request records the sending settlement as well as the target sector
						// and level, so the request can be traced back to the settlement that saw
						// the nest.
						Request request = new Request(12, 30);
						
						request.setTargetSector(new Sector(x, y));
						request.setTargetLevel(s1.getLevel());
						request.setSenderId(s1.getUniqueId());
						ai.getRequests().add(request);	
						
						LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent from settlement %s (unique id: %d) for attacking neutral nest at sector %s level %d.", request.getPriority(), s1.getName(), s1.getUniqueId(), request.getTargetSector(), request.getTargetLevel()));

						found = true;
					}
				}
			}
		}
		
		return found;
	}
	
	/**
	 * Same search as findConquestTarget, with an extra rule: the live settlement in the target
	 * sector must not be the empire's own and must have at least one farmed sector within its
	 * sight square. Candidates are ranked the same way, by focus enemy and by range minus priority
	 * modifier, and null is returned when none qualifies.
	 */
	public static Sector findRaidTarget(World world, AI ai, Sector sector, int level, int targetLevel, List<Sector> excludeSectors)
	{
		Map<Sector, Location> map1;
		Map<Integer, List<Sector>> targets;
		List<Sector> targets2;		
		Sector s1, targetSector, start, end;
		Location l, l1;
		boolean valid, hasFarm, focus1, focus2;
		MemorySettlement m1;
		int settlementSight, prio1, prio2;
		
		targets = new HashMap();
		
		if (targetLevel == -1 || targetLevel == 0)
		{		
			for (Map.Entry<Sector, MemoryLocation> entry : (ai.getEmpire().getMemory().getMemoryMaps().get(0)).entrySet())
			{
				if ((entry.getValue().hasSettlement() == true) && (EmpireMethods.isFriend(ai.getEmpire(), entry.getValue().getSettlement().getEmpireId()) == false))
				{
					m1 = entry.getValue().getSettlement();
					valid = true;
					
					if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(entry.getValue().getSettlement().getEmpireId()) != null && ai.getDiplomacyAdvisor().getDiplomaticStatus().get(entry.getValue().getSettlement().getEmpireId()) != 0)
					{
						valid = false;
					}
					
					if ((m1.getTypeInt() == SettlementData.typeSmallTown) || (m1.getTypeInt() == SettlementData.typeLargeTown) || (m1.getTypeInt() == SettlementData.typeCity) || (m1.getTypeInt() == SettlementData.typeProvinceCapital) || (m1.getTypeInt() == SettlementData.typeCapital))
					{
					}
					else
					{
						valid = false;
					}											
					
					if (excludeSectors.contains(entry.getKey()) == true)
					{
						valid = false;
					}				
					
					if (valid == true)
					{
						//Check if the settlement has an enemy farm within its sight:
						
						targetSector = entry.getKey();
						// The farm check reads the live map of targetLevel, while the candidate
						// list comes from the memory map of the level being scanned.
						map1 = world.getMaps().get(targetLevel);
						
						if (map1.get(targetSector).getSettlement() != null && map1.get(targetSector).getSettlement().getEmpireId() != ai.getEmpire().getId())
						{						
							// The square spans the settlement type's sight in every direction:
							// with a sight of 2 it is 5 by 5, and its 24 sectors other than the
							// centre are checked.
							settlementSight = SettlementData.sight[map1.get(targetSector).getSettlement().getTypeInt()];
							start = new Sector(targetSector.getX() - settlementSight, targetSector.getY() - settlementSight);			
							end = new Sector(targetSector.getX() + settlementSight, targetSector.getY() + settlementSight);
							hasFarm = false;				
							
							for (int x = start.getX(); x <= end.getX(); x++)
							{
								for (int y = start.getY(); y <= end.getY(); y++)
								{
									if (targetSector.equals(new Sector(x, y)) == false)
									{
										l = map1.get(new Sector(x, y));
										
										// Any sector in the square other than the settlement's own
										// with a farm level above 0 sets hasFarm; sectors off the
										// map give null and are skipped.
										if (l != null && l.getFarmLevel() > 0)
										{
											hasFarm = true;
										}
									}
								}
							}
							
							if (hasFarm == false)
							{
								valid = false;
							}
						}
						else
						{
							valid = false;
						}
					}			
					
					if (valid == true)
					{
						if (targets.containsKey(targetLevel) == false)
						{
							targets2 = new ArrayList();	
							targets2.add(entry.getKey());
							targets.put(targetLevel, targets2);
						}
						else
						{
							targets.get(targetLevel).add(entry.getKey());								
						}
					}
				}
			}
		}
		
		if (targetLevel == -1 || targetLevel == 1)
		{		
			for (Map.Entry<Sector, MemoryLocation> entry2 : (ai.getEmpire().getMemory().getMemoryMaps().get(1)).entrySet())
			{
				if ((entry2.getValue().hasSettlement() == true) && (EmpireMethods.isFriend(ai.getEmpire(), entry2.getValue().getSettlement().getEmpireId()) == false))
				{
					m1 = entry2.getValue().getSettlement();
					valid = true;
					
					if (ai.getDiplomacyAdvisor().getDiplomaticStatus().get(entry2.getValue().getSettlement().getEmpireId()) != null && ai.getDiplomacyAdvisor().getDiplomaticStatus().get(entry2.getValue().getSettlement().getEmpireId()) != 0)
					{
						valid = false;
					}
					
					if ((m1.getTypeInt() == SettlementData.typeSmallTown) || (m1.getTypeInt() == SettlementData.typeLargeTown) || (m1.getTypeInt() == SettlementData.typeCity) || (m1.getTypeInt() == SettlementData.typeProvinceCapital) || (m1.getTypeInt() == SettlementData.typeCapital))
					{
					}
					else
					{
						valid = false;
					}											
					
					if (excludeSectors.contains(entry2.getKey()) == true)
					{
						valid = false;
					}				
					
					if (valid == true)
					{
						//Check if the settlement has an enemy farm within its sight:
						
						targetSector = entry2.getKey();
						map1 = world.getMaps().get(targetLevel);
						
						if (map1.get(targetSector).getSettlement() != null && map1.get(targetSector).getSettlement().getEmpireId() != ai.getEmpire().getId())
						{						
							settlementSight = SettlementData.sight[map1.get(targetSector).getSettlement().getTypeInt()];
							start = new Sector(targetSector.getX() - settlementSight, targetSector.getY() - settlementSight);			
							end = new Sector(targetSector.getX() + settlementSight, targetSector.getY() + settlementSight);
							hasFarm = false;						
							
							for (int x = start.getX(); x <= end.getX(); x++)
							{
								for (int y = start.getY(); y <= end.getY(); y++)
								{
									if (targetSector.equals(new Sector(x, y)) == false)
									{
										l = map1.get(new Sector(x, y));
										
										if (l != null && l.getFarmLevel() > 0)
										{
											hasFarm = true;
										}
									}
								}
							}
							
							if (hasFarm == false)
							{
								valid = false;
							}
						}
						else
						{
							valid = false;
						}
					}			
					
					if (valid == true)
					{
						if (targets.containsKey(targetLevel) == false)
						{
							targets2 = new ArrayList();		
							targets2.add(entry2.getKey());								
							targets.put(targetLevel, targets2);
						}
						else
						{
							targets.get(targetLevel).add(entry2.getKey());	
						}
					}
				}
			}
		}
				
		// Ranking of the surviving candidates is the same as in findConquestTarget; see the
		// example there.
		targets2 = targets.get(level);
		s1 = null;	
		
		if (targets2 != null)
		{
			for (Sector s : targets2)
			{
				l = world.getMaps().get(level).get(s);
				
				if (l != null)
				{
					if (l.hasSettlement() == true && SettlementMethods.isOutpost(l.getSettlement()) == false)
					{					
						//Targets are compared by focus enemy ownership and by distance reduced by the settlement type priority:
						
						if (s1 != null)
						{
							l1 = world.getMaps().get(level).get(s1);
							
							prio1 = SettlementData.priorityModifier[l1.getSettlement().getTypeInt()];			
							prio2 = SettlementData.priorityModifier[l.getSettlement().getTypeInt()];
							
							focus1 = l1.getSettlement().getEmpireId() == ai.getDiplomacyAdvisor().getFocusEnemy();
							focus2 = l.getSettlement().getEmpireId() == ai.getDiplomacyAdvisor().getFocusEnemy();
							
							if (focus1 == true && focus2 == false)
							{
								s1 = s;
							}
							else if (focus1 == focus2 && (MapMethods.calculateRange(sector, s) - prio2) < (MapMethods.calculateRange(sector, s1) - prio1))
							{
								s1 = s;
							}
						}
						else
						{
							s1 = s;
						}
					}
				}
			}
		}
		
		return s1;
	}
	
	/**
	 * True as soon as one army reserve objective holds at least one army; reserves with no armies
	 * do not count.
	 */
	private static boolean hasArmyReserves(AI ai)
	{
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveArmyReserve && o.getArmies().size() > 0)
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Matches a reserve by exact staging sector and level; this is the same rule
	 * createArmyReserves uses to avoid duplicates.
	 */
	public static boolean hasObjectiveArmyReserve(AI ai, Sector sector, int level)
	{
		ObjectiveArmyReserve o2;
		
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveArmyReserve)
			{
				o2 = (ObjectiveArmyReserve)o;
				
				if (o2.getStagingLevel() == level && o2.getStagingSector().equals(sector) == true)
				{
					return true;
				}
			}
		}
			
		return false;
	}
	
	/**
	 * Like hasObjectiveDefendThreatInRange, but od itself is skipped by id, so a defend objective
	 * does not count its own staging sector.
	 */
	public static boolean hasObjectiveDefendStagingInRange(AI ai, ObjectiveDefend od, Sector s, int l, int range)
	{
		ObjectiveDefend od2;
		
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveDefend)
			{
				od2 = (ObjectiveDefend)o;
				
				if (od.getId() != od2.getId() && od2.getStagingLevel() == l && MapMethods.calculateRange(s, od2.getStagingSector()) <= range)
				{
					return true;
				}
			}
		}
			
		return false;
	}	
	
	/**
	 * Compares against the staging sector of each defend objective. With range 0 it asks whether a
	 * settlement is already being defended; with range 3 it asks whether a scanned sector lies
	 * near a defended staging point.
	 */
	private static boolean hasObjectiveDefendThreatInRange(AI ai, Sector s, int l, int range)
	{
		ObjectiveDefend od2;
		
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveDefend)
			{
				od2 = (ObjectiveDefend)o;
				
				if (od2.getStagingLevel() == l && MapMethods.calculateRange(s, od2.getStagingSector()) <= range)
				{
					return true;
				}
			}
		}
			
		return false;
	}
	
	private static boolean hasObjectiveBlockade(AI ai)
	{
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveBlockade)
			{
				return true;
			}
		}
			
		return false;
	}	

	private static boolean hasObjectiveConquest(AI ai)
	{
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveConquest)
			{
				return true;
			}
		}
			
		return false;
	}
	
	/**
	 * Compares against each conquest objective's target sector and level, so with range 0 it
	 * matches exactly one targeted sector.
	 */
	private static boolean hasObjectiveConquestInRange(AI ai, Sector s, int l, int range)
	{
		ObjectiveConquest oc;
	
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveConquest)
			{
				oc = (ObjectiveConquest)o;
				
				if (oc.getLevel() == l && MapMethods.calculateRange(s, oc.getSector()) <= range)
				{
					return true;
				}
			}
		}
			
		return false;
	}	
	
	private static boolean hasObjectiveDisbandArmyReserve(AI ai)
	{
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveDisbandArmyReserve)
			{
				return true;
			}
		}
			
		return false;
	}

	/**
	 * A lift-blockade objective is matched by its target sector, with the level taken from its
	 * staging level.
	 */
	public static boolean hasObjectiveLiftBlockade(AI ai, Sector sector, int level)
	{
		ObjectiveLiftBlockade o2;
		
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveLiftBlockade)
			{
				o2 = (ObjectiveLiftBlockade)o;
				
				if (o2.getStagingLevel() == level && o2.getTarget().equals(sector) == true)
				{
					return true;
				}
			}
		}
			
		return false;
	}
	
	private static boolean hasObjectiveStandingArmy(AI ai)
	{
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveStandingArmy)
			{
				return true;
			}
		}
			
		return false;
	}

	/**
	 * Patrol and naval standing fleet objectives are told apart by the patrol flag, so each kind
	 * is checked separately.
	 */
	private static boolean hasObjectiveStandingFleet(AI ai, boolean patrol)
	{
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveStandingFleet && ((ObjectiveStandingFleet)o).getPatrol() == patrol)
			{
				return true;
			}
		}
			
		return false;
	}
	
	/**
	 * A blockade objective matches the settlement when its target equals the settlement's sector
	 * and its staging level equals the settlement's level.
	 */
	private static boolean hasObjectiveSettlementBlockade(AI ai, Settlement s)
	{
		ObjectiveBlockade ob;
		
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveBlockade)
			{
				ob = (ObjectiveBlockade)o;
				
				if (ob.getTarget().equals(s.getSector()) == true && ob.getStagingLevel() == s.getLevel())
				{
					return true;
				}
			}
		}
			
		return false;
	}

	/**
	 * Request type 8 is the repel-incursion request sent by isSettlementsThreated; any such
	 * request within range on the same level counts.
	 */
	private static boolean hasRequestRepelIncursion(AI ai, Sector s, int l, int range)
	{
		for (Request r : ai.getRequests())
		{
			if (r.getRequest() == 8 && r.getTargetLevel() == l && MapMethods.calculateRange(s, r.getTargetSector()) <= range)
			{
				return true;
			}
		}
			
		return false;
	}	
	
	/**
	 * Sends cave guard requests for portals on landmasses where the empire has settlements. A
	 * portal is skipped if a defend objective is already staged at its entrance or its exit, if
	 * military wages have reached their maximum, or if a settlement sits on the portal sector
	 * itself. The priority depends on how far the nearest settlement on that landmass is from the
	 * portal.
	 */
	private static void isCaveGuardNeeded(World world, AI ai)
	{
		Request r;
		int range;
		boolean found;
		Settlement s;
		
		found = false;
		
		for (Landmass lm : ai.getScout().getLandmasses())
		{
			if (lm.getSettlements().size() > 0 && lm.getPortals().size() > 0)
			{
				for (Portal p : lm.getPortals())
				{
					if (hasObjectiveDefendThreatInRange(ai, p.getPortalSector(), p.getPortalLevel(), 0) == false && hasObjectiveDefendThreatInRange(ai, p.getExitSector(), p.getExitLevel(), 0) == false && ai.getFinancialAdvisor().getTotalMilitaryWages() < ai.getFinancialAdvisor().getMaxMilitaryWages() && world.getMaps().get(p.getPortalLevel()).get(p.getPortalSector()).hasSettlement() == false)
					{
						//Find the distance from the cave opening to the closest settlement on the landmass:
						
						range = -1;					
						
						// Finds the smallest range from the portal to any settlement recorded on
						// the landmass; range starts at -1 only to mark that nothing was measured
						// yet.
						for (int id : lm.getSettlements())
						{					
							s = EmpireMethods.getSettlement(ai.getEmpire(), id);
							
							if (range == -1)
							{
								range = MapMethods.calculateRange(p.getPortalSector(), s.getSector());
							}
							else
							{
								if (MapMethods.calculateRange(p.getPortalSector(), s.getSector()) < range)
								{
									range = MapMethods.calculateRange(p.getPortalSector(), s.getSector());
								}
							}
						}
						
						// Example: a nearest settlement 4 sectors away gives priority 20, one 8
						// away gives 5, and one 12 away gives no request.
						if (range <= 5)
						{
							//The settlement is close so the request will get quite a high priority.
							
							r = new Request(9, 20);
							r.setTargetSector(p.getPortalSector());
							r.setTargetLevel(p.getPortalLevel());
							ai.getRequests().add(r);
							
							LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for guarding the cave opening at sector %s level %d.", r.getPriority(), r.getTargetSector(), r.getTargetLevel()));
							
							found = true;
						}
						else
						{
							if (range <= 10)
							{
								//The settlement it not that close and so the request will get a lower priority.
							
								r = new Request(9, 5);
								r.setTargetSector(p.getPortalSector());
								r.setTargetLevel(p.getPortalLevel());
								ai.getRequests().add(r);
								
								LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for guarding the cave opening at sector %s level %d.", r.getPriority(), r.getTargetSector(), r.getTargetLevel()));
								
								found = true;
							}
						}
					}
				}
			}
		}
		
		if (found == false)
		{
			LogWriter.outputAI(ai.getEmpire(), String.format("There are no cave openings that need a new cave guard."));
		}
	}
	
	/**
	 * For each ocean, picks an enemy settlement to blockade and sends a request when the naval
	 * fleet objective has warships on that ocean. The naval fleet objective is fetched once at the
	 * start, and its naval bases and fleets decide both the target choice and whether a request is
	 * sent.
	 */
	private static void isFleetObjectivesNeeded(World world, AI ai)
	{	
		Sector blockadeSector;
		Location l;
		int fleetStrength, importance;
		Request r;
		ObjectiveFleetNaval ofn;
		SettlementAI gsa;
		Settlement s3;
		
		ofn = ObjectiveMethods.getObjectiveFleetNaval(ai);
		
		for (Landmass lm : ai.getScout().getOceans())
		{
			blockadeSector = null;
			gsa = null;	
			
			// If several naval bases lie on this ocean, the last one in the list is used for
			// distance.
			for (SettlementAI sa : ofn.getNavalBases())
			{
				if (lm.getSettlements().contains(sa.getSettlement().getUniqueId()) == true)
				{
					gsa = sa;
				}
			}
			
			for (Sector s : lm.getEnemySettlements())
			{
				l = world.getMaps().get(lm.getLevel()).get(s);
				
				// Only settlements with populations that are not already the target of a blockade
				// objective are considered.
				if (l.hasSettlement() == true && l.getSettlement().hasPopulations() == true)
				{
					if (hasObjectiveSettlementBlockade(ai, l.getSettlement()) == false)
					{
						s3 = l.getSettlement();			
						
						importance = 0;
						
						if (gsa != null)
						{
							// Each sector of distance from the naval base costs 2500; the
							// settlement's total population is then added. Example: 1 sector away
							// with population 3000 gives -2500 + 3000 = 500.
							importance = -2500 * MapMethods.calculateRange(gsa.getSettlement().getSector(), s3.getSector());
						}
						
						importance = importance + SettlementMethods.getTotalPopulation(s3);

						// A candidate takes the place of the current choice when none is chosen
						// yet or its importance is above 0; without a naval base on this ocean,
						// importance is the population alone.
						if (blockadeSector == null || importance > 0)
						{
							blockadeSector = s;
						}
					}
				}
			}
			
			if (blockadeSector != null)
			{
				fleetStrength = 0;
				
				for (Fleet f : ofn.getFleets())
				{
					if (lm.getFleets().contains(f.getId()) == true)
					{
						// Counts ships minus transports, and only in naval-objective fleets that
						// the ocean lists as present.
						fleetStrength = fleetStrength + FleetMethods.getTotalShips(f) - FleetMethods.getTotalTransports(f);
					}
				}
				
				// No blockade request is sent for an ocean where the naval fleet objective has no
				// warships.
				if (fleetStrength > 0)
				{
					r = new Request(17, 20);
					r.setTargetSector(blockadeSector);
					r.setTargetLevel(lm.getLevel());
					
					// With an existing blockade objective the priority is set to 10 and, with more
					// than 15 warships, back to 20. Otherwise a priority of 20 becomes 30 when
					// there are more than 15 warships.
					if (hasObjectiveBlockade(ai) == true)
					{
						r.setPriority(10);
					}
					
					if (fleetStrength > 15 && r.getPriority() == 10)
					{
						r.setPriority(20);
					}
					else
					{
						if (fleetStrength > 15 && r.getPriority() == 20)
						{
							r.setPriority(30);
						}
					}
	
					ai.getRequests().add(r);
					
					LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for blockading enemy settlement at sector %s level %d.", r.getPriority(), r.getTargetSector(), r.getTargetLevel()));
				}
			}
		}
	}
	
	/**
	 * Looks for war targets and sends conquest, raid, neutral nest and reserve growth requests. It
	 * first sizes the army reserves and may stop there when wages are too high. It then searches
	 * the home level from the largest settlement, and the other level from portal exits only when
	 * the home level has no conquest target.
	 */
	private static void isObjectiveArmiesNeeded(World world, AI ai)
	{
		Sector s3, s4, s5, s6;
		ObjectiveArmyReserve ar;
		Objective o4;
		List<Sector> excludeSectors, excludeSectors4;
		List<Sector> exitSectors;
		boolean found;
		int count, count2, homeLevel, otherLevel, count3, race, level, range, value1;
		Settlement capital;
		Request r;
		Empire weakestEmpire;
		
		s3 = null;
		s4 = null;
		s5 = null;
		ar = null;
		range = 0;
		count2 = 0;	
		count = 0;
		
		//If the army reserves are small and the military wages exceed the maximum level, no targets are searched for.
		
		for (Objective o : ai.getObjectives())
		{
			// count sums companies over all reserves, and ar tracks the single reserve holding the
			// most companies, with count2 being its company count.
			if (o instanceof ObjectiveArmyReserve)
			{
				count3 = 0;
				
				for (Army a : o.getArmies())
				{
					count = count + ArmyMethods.getCompanyCount(a);
					count3 = count3 + ArmyMethods.getCompanyCount(a);
				}
				
				if (ar == null && count3 > 0)
				{
					ar = (ObjectiveArmyReserve)o;
					count2 = count3;
				}
				else
				{
					if (ar != null && count3 > count2)
					{
						ar = (ObjectiveArmyReserve)o;
						count2 = count3;
					}
				}
			}
		}
		
		// Example: total wages 500, reserve wages 100 and a maximum of 400 give 400 >= 400, so
		// with fewer than 10 reserve companies in total no target is searched.
		if ((ai.getFinancialAdvisor().getTotalMilitaryWages() - ai.getFinancialAdvisor().getArmyReserve() >= ai.getFinancialAdvisor().getMaxMilitaryWages()) && (ar == null || count < 10))
		{
			LogWriter.outputAI(ai.getEmpire(), String.format("Military costs is to high and there is not sufficient army reserves. AI is not interested in any military adventures."));
		}
		else
		{
			exitSectors = new ArrayList();
			race = ai.getEmpire().getRace().race;
			
			//Races 4, 7, 5 and 2 have level 0 as home level, all others level 1.
			
			if (race != WorldData.RACE_ENDE && race != WorldData.RACE_KRANT && race != WorldData.RACE_GREENSKIN && race != WorldData.RACE_DWARF)
			{
				homeLevel = 1;
				otherLevel = 0;
			}
			else
			{
				homeLevel = 0;
				otherLevel = 1;
			}
			
			capital = null;
			
			// The reference settlement starts as the first non-outpost and is then replaced by any
			// settlement with a higher total population; null means every settlement is an
			// outpost.
			for (Settlement s : ai.getEmpire().getSettlements())
			{
				if ((capital == null && SettlementMethods.isOutpost(s) == false) || (capital != null && SettlementMethods.getTotalPopulation(s) > SettlementMethods.getTotalPopulation(capital)))
				{
					capital = s;
				}
			}
						
			// Exit sectors of the portals on the reference settlement's landmass are the starting
			// points for the search on the other level.
			for (Landmass lm : ai.getScout().getLandmasses())
			{
				if (capital != null && lm.getSettlements().contains(capital.getUniqueId()) == true)
				{
					for (Portal p : lm.getPortals())
					{
						exitSectors.add(p.getExitSector());
					}
				}
			}				
			
			// Pass 0 searches the home level and pass 1 the other level; each pass builds its own
			// exclusion lists for that level.
			for (int i = 0; i < 2; i ++)
			{
				if (i == 0)
				{
					level = homeLevel;
				}
				else
				{
					level = otherLevel;
				}
				
				excludeSectors = new ArrayList();
				excludeSectors4 = new ArrayList();
				
				// Conquest targets are excluded from both lists; raid targets only from the raid
				// list, so a settlement already being raided can still be picked for conquest.
				for (Objective o : ai.getObjectives())
				{
					if (o instanceof ObjectiveConquest)
					{
						o4 = (ObjectiveConquest)o;
						
						if (((ObjectiveConquest)o4).getLevel() == level)
						{
							excludeSectors.add(((ObjectiveConquest)o4).getSector());
							excludeSectors4.add(((ObjectiveConquest)o4).getSector());						
						}
					}
					else if (o instanceof ObjectiveRaid)
					{
						o4 = (ObjectiveRaid)o;
						
						if (((ObjectiveRaid)o4).getLevel() == level)
						{
							excludeSectors4.add(((ObjectiveRaid)o4).getSector());						
						}
					}
				}
				
				// Pending requests work the same way: type 7 requests (conquest) exclude their
				// target from both lists and type 10 requests (raid) only from the raid list.
				for (Request r1 : ai.getRequests())
				{
					if (r1.getRequest() == 7)
					{
						if (r1.getTargetLevel() == level)
						{
							excludeSectors.add(r1.getTargetSector());
							excludeSectors4.add(r1.getTargetSector());						
						}
					}
					else if (r1.getRequest() == 10)
					{
						if (r1.getTargetLevel() == level)
						{
							excludeSectors4.add(r1.getTargetSector());						
						}
					}
				}
				
				if (i == 0 && capital != null)
				{
					// Both searches start from the reference settlement's sector; the raid search
					// passes homeLevel and level, which are equal on this pass.
					s4 = findConquestTarget(world, ai, capital.getSector(), level, level, excludeSectors); 
					s3 = findRaidTarget(world, ai, capital.getSector(), homeLevel, level, excludeSectors4); 
				}
				else
				{
					// The other level is searched only when the home level gave no conquest
					// target.
					if (s4 == null)
					{
						// Each exit is searched on its own, and the target closest to its own exit
						// sector wins. Exits with no target, or whose target is not closer than
						// the current best, are passed over by the continue.
						for (Sector exitSector : exitSectors)
						{
							s6 = findConquestTarget(world, ai, exitSector, level, level, excludeSectors); 							
							
							if (s6 != null && s5 == null)
							{
								range = MapMethods.calculateRange(s6, exitSector);
							}
							else
							{
								if (s6 != null && MapMethods.calculateRange(s6, exitSector) < range)
								{
									range = MapMethods.calculateRange(s6, exitSector);									
								}
								else
								{
									continue;
								}
							}		
							
							s5 = s6;						
						}
					}
				}
			}
			
			// Priority becomes 30 when the empire has no conquest objective yet, so the first
			// conquest is favoured over adding more.
			if (s4 != null)
			{
				//Send a request that there are a target for an army.

				r = new Request(7, 10);
				
				if (hasObjectiveConquest(ai) == false)
				{
					r.setPriority(30);
				}
				
				r.setTargetSector(s4);
				// The home target is sent with homeLevel and the portal target below with
				// otherLevel, matching the level each was searched on.
				r.setTargetLevel(homeLevel);
				ai.getRequests().add(r);

				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for attacking enemy settlement at sector %s level %d.", r.getPriority(), s4, homeLevel));
			}
			else
			{
				if (s5 != null)
				{
					r = new Request(7, 10);
					
					if (hasObjectiveConquest(ai) == false)
					{
						r.setPriority(30);
					}

					r.setTargetSector(s5);
					r.setTargetLevel(otherLevel);
					ai.getRequests().add(r);
	
					LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for attacking enemy settlement at sector %s level %d.", r.getPriority(), s5, otherLevel));
				}
				else
				{
					LogWriter.outputAI(ai.getEmpire(), String.format("No enemy settlements could be found on any level. No request for attacking enemy settlement has been sent."));
					
					// With no conquest target on either level, the weakest neutral empire may
					// become an enemy.
					weakestEmpire = DiplomacyMethods.findWeakestNeutralEmpire(ai, world);	
					
					if (weakestEmpire != null)
					{
						value1 = weakestEmpire.getReport().getOldRankingValue();
	
						if (weakestEmpire != null)
						{
							// Example: an own ranking value of 500 with aggressiveness 1.2 gives
							// 600, which is at least a neutral's 550, so its status is set to 0.
							// That makes its settlements valid targets in findConquestTarget on a
							// later call.
							if (ai.getEmpire().getReport().getOldRankingValue() * ai.getPersonality().getValueArmyAggressiveness() >= value1)
							{
								ai.getDiplomacyAdvisor().getDiplomaticStatus().put(weakestEmpire.getId(), 0);
			
								LogWriter.outputAI(ai.getEmpire(), String.format("<i>New enemy is needed: Diplomatic status to empire %d changed to %s.</i>", weakestEmpire.getId(), Diplomacy.status_names[ai.getDiplomacyAdvisor().getDiplomaticStatus().get(weakestEmpire.getId())]));			
							}
							else
							{
								LogWriter.outputAI(ai.getEmpire(), String.format("<i>New enemy is needed: AI dare no attack any other empire. It's to weak!.</i>"));				
							}
						}
						else
						{
							LogWriter.outputAI(ai.getEmpire(), String.format("<i>New enemy is needed: AI dare no attack any other empire. It's to weak!.</i>"));				
						}
					}
				}
			}

			// The raid request is independent of the conquest result, so one call can send both.
			if (s3 != null)
			{
				//Send a request that there are a target for a raid.

				r = new Request(10, 20);
				r.setTargetSector(s3);
				r.setTargetLevel(homeLevel);
				ai.getRequests().add(r);

				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for raiding around enemy settlement at sector %s level %d.", r.getPriority(), s3, homeLevel));
			}
			else
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("No enemy settlements could be found on level %d. No request for raiding around enemy settlement has been sent.", homeLevel));
			}
			
			// Neutral nests are checked on every call that passes the wage gate, even when enemy
			// targets were found.
			found = findNeutralTarget(ai);

			// A larger reserve is requested only below maximum wages, with no target of any kind
			// found this call, and when at least one melee, melee attack, melee defend or unliving
			// design id is set (above -1).
			if (ai.getFinancialAdvisor().getTotalMilitaryWages() < ai.getFinancialAdvisor().getMaxMilitaryWages() && s4 == null && s5 == null && s3 == null && found == false && (ai.getMilitaryAdvisor().getMelee_AttackId() > -1 || ai.getMilitaryAdvisor().getMelee_DefendId() > -1|| ai.getMilitaryAdvisor().getMeleeId() > -1 || ai.getMilitaryAdvisor().getUnlivingId() > -1))
			{
				//Request for increasing the size of the army reserve.

				r = new Request(11, 20);
				ai.getRequests().add(r);

				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) for larger army reserve.", r.getPriority()));
			}
			else
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("No request for more army reserves sent."));
			}
		}
	}
		
	/**
	 * Finds settlements whose strongest nearby hostile force outweighs their walled garrison and
	 * sends one repel request per threat. Along the way it lowers the relation to any other empire
	 * that has military companies within a settlement's sight. Settlements already defended or
	 * already targeted by a conquest objective are skipped.
	 */
	private static void isSettlementsThreated(AI ai, World world, Data data)
	{
		Map<Settlement, Sector> threats;
		Map<Sector, InfluenceNode> influenceMap;
		InfluenceNode n;
		Sector threatSector, start, end, s2, s3;
		Location l;
		Empire e;
		Request r;
		int sight, threatStrength, garrisonStrength, hostile, armyPresent;
		double multiplier, wallBonus;
		
		threats = new HashMap();
		
		for (SettlementAI sa : ai.getGovernors())
		{
			if (hasObjectiveDefendThreatInRange(ai, sa.getSettlement().getSector(), sa.getSettlement().getLevel(), 0) == false && hasObjectiveConquestInRange(ai, sa.getSettlement().getSector(), sa.getSettlement().getLevel(), 0) == false)
			{
				// The scan square uses twice the settlement type's sight: with a sight of 3 it
				// covers x and y from -6 to +6.
				sight = SettlementData.sight[sa.getSettlement().getTypeInt()] * 2;
				threatStrength = 0;
				threatSector = null;
				influenceMap = ai.getInfluenceMaps().get(sa.getSettlement().getLevel());
								
				start = new Sector(sa.getSettlement().getSector().getX() - sight, sa.getSettlement().getSector().getY() - sight);			
				end = new Sector(sa.getSettlement().getSector().getX() + sight, sa.getSettlement().getSector().getY() + sight);						

				for (int x = start.getX(); x <= end.getX(); x++)
				{
					for (int y = start.getY(); y <= end.getY(); y++)
					{
						// Sectors within 3 of a defend objective's staging point are ignored,
						// since that objective already covers them.
						if (hasObjectiveDefendThreatInRange(ai, new Sector(x, y), sa.getSettlement().getLevel(), 3) == false && influenceMap.containsKey(new Sector(x, y)) == true)
						{
							n = influenceMap.get(new Sector(x, y));
							
							hostile = 0;
							
							// A sector is hostile when any nation present there is not a friend;
							// the empire 101 rule below can clear this again.
							for (int id : world.getMaps().get(sa.getSettlement().getLevel()).get(new Sector(x, y)).getPresentNations())
							{
								if (EmpireMethods.isFriend(ai.getEmpire(), id) == false)
								{
									hostile = 1;
								}
								
								//Empire 101 is not counted as hostile when its settlement near the sector lies more than 5 sectors from this settlement.
								
								if (id == 101)
								{
									s2 = new Sector(x, y);
									s3 = null;
									
									// The last settlement of empire 101 found in the 11 by 11
									// square around the scanned sector decides; if none is found,
									// hostile stays as set above.
									for (int x2 = s2.getX() - 5; x2 <= s2.getX() + 5; x2++)
									{
										for (int y2 = s2.getY() - 5; y2 <= s2.getY() + 5; y2++)
										{
											if (world.getMaps().get(sa.getSettlement().getLevel()).get(new Sector(x2, y2)) != null)
											{												
												l = world.getMaps().get(sa.getSettlement().getLevel()).get(new Sector(x2, y2));
												
												if (l.hasSettlement() == true)
												{
													if (l.getSettlement().getEmpireId() == 101)
													{
														s3 = new Sector(x2, y2);
													}
												}
											}
										}
									}
									
									if (s3 != null)
									{
										if (MapMethods.calculateRange(sa.getSettlement().getSector(), s3) > 5)
										{
											hostile = 0;
										}
									}
								}
								
								// This relation check uses the plain sight, not the doubled scan
								// square, and it skips the empire's own id.
								if (ai.getEmpire().getId() != id && MapMethods.calculateRange(sa.getSettlement().getSector(), new Sector(x, y)) <= SettlementData.sight[sa.getSettlement().getTypeInt()])
								{
									e = EmpireMethods.getEmpire(world.getEmpires(), id);		
									armyPresent = 0;	
									
									for (Army a : EmpireMethods.locationArmies(new Sector(x, y), sa.getSettlement().getLevel(), e))									
									{
										for (Company c : a.getCompanies())
										{
											// Scouts, settlers and conquered settlers do not count
											// as an army presence; any other company does.
											if (CompanyMethods.hasAbility(c, "Scout") == false && CompanyMethods.hasAbility(c, "Settler") == false && CompanyMethods.hasAbility(c, "Conquered settler") == false)
											{
												armyPresent = 1;
											}
										}
									}
									
									//Military companies of another empire within settlement sight worsen the relation to that empire:
									
									if (armyPresent == 1 && ai.getDiplomacyAdvisor().getRelations().get(id) != null)
									{
										// The relation drops by 1 for each scanned sector where
										// that empire has military companies, so an army spread
										// over three sectors costs 3 in one call.
										ai.getDiplomacyAdvisor().getRelations().put(id, ai.getDiplomacyAdvisor().getRelations().get(id) - 1);
										
										LogWriter.outputAI(ai.getEmpire(), String.format("<i>Enemy presence within settlement sight: Relation to empire %d changed with %d. New value is: %d.</i>", id, -1, ai.getDiplomacyAdvisor().getRelations().get(id)));
									}
								}
							}
								
							// Keeps the hostile sector with the highest enemy army strength; on
							// equal strength the sector scanned first stays.
							if (threatSector == null && n.getEnemyArmyStrength() > 0 && hostile == 1)
							{
								threatSector = new Sector(x, y);
								threatStrength = n.getEnemyArmyStrength();
							}
							else
							{
								if (n.getEnemyArmyStrength() > threatStrength && hostile == 1)
								{
									threatSector = new Sector(x, y);
									threatStrength = n.getEnemyArmyStrength();
								}
							}
						}
					}
				}

				if (threatSector != null)
				{
					multiplier = 1.0d;
					
					// The garrison comparison runs only when the settlement has buildings. Each
					// wall building adds its Wall value times its count to a multiplier that
					// starts at 1.0.
					if (sa.getSettlement().hasBuildings() == true)
					{
						for (Building b : sa.getSettlement().getBuildings())
						{
							if (b.getData().abilities.containsKey("Wall") == true)
							{
								wallBonus = b.getData().abilities.get("Wall");
								
								multiplier = multiplier + wallBonus * (double)b.getNumber();
							}
						}
						
						if (sa.getGarrison() != null)
						{
							// Example: walls giving 0.25 on 2 buildings make the multiplier 1.5,
							// so a garrison of strength 100 with aggressiveness 1.2 counts as 180.
							garrisonStrength = (int)((double)AIMethods.calculateArmyStrength(sa.getGarrison(), data) * ai.getPersonality().getValueArmyAggressiveness() * multiplier);
						}
						else
						{
							garrisonStrength = 0;
						}
						
						if (threatStrength > garrisonStrength)
						{
							threats.put(sa.getSettlement(), threatSector);
						}
					}
				}
			}
		}
		
		// Each new request is added before the next entry is checked, so of two settlements
		// threatened from sectors within 3 of each other only one sends a request; HashMap order
		// decides which.
		for (Map.Entry<Settlement, Sector> entry : threats.entrySet())
		{
			if (hasRequestRepelIncursion(ai, entry.getValue(), entry.getKey().getLevel(), 3) == false)
			{
				r = new Request(8, 30);
				r.setSenderId(entry.getKey().getUniqueId());
				r.setTargetSector(entry.getValue());
				r.setTargetLevel(entry.getKey().getLevel());
				ai.getRequests().add(r);
				
				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for repelling an enemy incursion in sector %s level %d.", r.getPriority(), r.getTargetSector(), r.getTargetLevel()));
			}
		}
		
		if (threats.isEmpty() == true)
		{
			LogWriter.outputAI(ai.getEmpire(), "No new threats has been detected.");
		}
	}

	/**
	 * Public form of the threat test for one settlement and a given garrison. It scans only the
	 * plain sight square, has no empire 101 rule, changes no relations and sends no request. It
	 * returns true and logs when the strongest hostile sector exceeds the walled garrison
	 * strength.
	 */
	public static boolean isSettlementThreated(AI ai, Settlement s, Army garrison, World world, Data data)
	{	
		int sight, threatStrength, garrisonStrength, hostile;
		Sector threatSector, start, end;
		boolean threat;
		Map<Sector, InfluenceNode> influenceMap;
		InfluenceNode n;
		int x, y;
		double multiplier, wallBonus;
			
		threat = false;		

		// A settlement whose sector is already a defend objective's staging point is reported as
		// not threatened.
		if (hasObjectiveDefendThreatInRange(ai, s.getSector(), s.getLevel(), 0) == false)
		{
			sight = SettlementData.sight[s.getTypeInt()];
			threatSector = null;
			influenceMap = ai.getInfluenceMaps().get(s.getLevel());							
			start = new Sector(s.getSector().getX() - sight, s.getSector().getY() - sight);			
			end = new Sector(s.getSector().getX() + sight, s.getSector().getY() + sight);						
			threatStrength = 0;
			
			for (x = start.getX(); x <= end.getX(); x++)
			{
				for (y = start.getY(); y <= end.getY(); y++)
				{
					if (hasObjectiveDefendThreatInRange(ai, new Sector(x, y), s.getLevel(), 3) == false && influenceMap.containsKey(new Sector(x, y)) == true)		
					{
						n = influenceMap.get(new Sector(x, y));
						hostile = 0;
					
						for (int id : world.getMaps().get(s.getLevel()).get(new Sector(x, y)).getPresentNations())
						{
							if (EmpireMethods.isFriend(ai.getEmpire(), id) == false)
							{
								hostile = 1;
							}
						}							
							
						if (threatSector == null && n.getEnemyArmyStrength() > 0 && hostile == 1)
						{
							threatSector = new Sector(x, y);
							threatStrength = n.getEnemyArmyStrength();
						}
						else
						{
							if (n.getEnemyArmyStrength() > threatStrength && hostile == 1)
							{
								threatSector = new Sector(x, y);
								threatStrength = n.getEnemyArmyStrength();
							}
						}
					}
				}
			}

			if (threatSector != null)
			{
				multiplier = 1.0d;
				
				if (s.hasBuildings() == true)
				{
					for (Building b : s.getBuildings())
					{
						if (b.getData().abilities.containsKey("Wall") == true)
						{
							wallBonus = b.getData().abilities.get("Wall");
							
							multiplier = multiplier + wallBonus * (double)b.getNumber();
						}
					}
					
					if (garrison != null)
					{
						garrisonStrength = (int)((double)AIMethods.calculateArmyStrength(garrison, data) * ai.getPersonality().getValueArmyAggressiveness() * multiplier);
					}
					else
					{
						garrisonStrength = 0;
					}
					
					if (threatStrength > garrisonStrength)
					{
						LogWriter.outputAI(ai.getEmpire(), String.format("A threat to settlement %s (%d) has been detected.", s.getName(), s.getUniqueId()));
						
						threat = true;						
					}
				}
			}	
		}
		
		return threat;
	}

	/**
	 * When no standing army objective exists and wages are below maximum, it counts unclaimed
	 * non-civilian armies and requests a new standing army if standing army wages are below the
	 * wanted amount. Otherwise it may request disbanding part of the army reserve when wages
	 * exceed the maximum.
	 */
	private static void isStandingArmyNeeded(AI ai, int wantedStandingArmy)
	{
		int footmenArmies, cavalryArmies, footmenCompanies, cavalryCompanies;
		double standingRatio;
		Request r;
		
		footmenArmies = 0;
		cavalryArmies = 0;
		footmenCompanies = 0;
		cavalryCompanies = 0;
		
		if (hasObjectiveStandingArmy(ai) == false && ai.getFinancialAdvisor().getTotalMilitaryWages() < ai.getFinancialAdvisor().getMaxMilitaryWages())
		{
			for (Army a : ai.getEmpire().getArmies())
			{
				// Armies are split into footmen and non-footmen; every non-footmen army is counted
				// as cavalry.
				if (ObjectiveMethods.isArmyClaimed(ai, a) == false && ArmyMethods.isCivilian(a) == false)
				{
					if (ArmyMethods.isFootmen(a) == true)
					{
						footmenArmies++;
						
						footmenCompanies = footmenCompanies + a.getCompanies().size();
					}
					else
					{
						cavalryArmies++;
						
						cavalryCompanies = cavalryCompanies + a.getCompanies().size();
					}
				}
			}
			
			if (ai.getFinancialAdvisor().getTaxIncome() > 0)
			{
				// Zero tax income gives a ratio of 0 here instead of dividing by zero.
				standingRatio = (double)ai.getFinancialAdvisor().getStandingArmy() / (double)ai.getFinancialAdvisor().getTaxIncome();
			}
			else
			{
				standingRatio = 0.0d;
			}
			
			LogWriter.outputAI(ai.getEmpire(), String.format("<br>Tax income: %d - wantedStandingArmy: %d (%.2f), current standing army: %d (%.2f)", ai.getFinancialAdvisor().getTaxIncome(), wantedStandingArmy, ai.getPersonality().getValueStandingArmyWagesFactor(), ai.getFinancialAdvisor().getStandingArmy(), standingRatio));
			LogWriter.outputAI(ai.getEmpire(), String.format("Regular armies: %d, Cavalry armies: %d (total companies: %d).<br>", footmenArmies, cavalryArmies, footmenCompanies + cavalryCompanies));
			
			if (ai.getFinancialAdvisor().getStandingArmy() < wantedStandingArmy)
			{
				r = new Request(6, 10);
				ai.getRequests().add(r);
				
				// Example: 8 footmen and 1 cavalry company with a patrol cavalry factor of 0.25
				// give 1 < 9 * 0.25 = 2.25, so a cavalry patrol is requested. Without a cavalry
				// design (id -1) a footmen patrol is requested instead.
				if (ai.getMilitaryAdvisor().getCavalryId() > -1 && cavalryCompanies < (double)(footmenCompanies + cavalryCompanies) * ai.getPersonality().getValuePatrolCavalryFactor())
				{
					//There are currently a small amount of Cavalry compared to the standing army.
					
					r.setPatrolCavalry(true);
					
					LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for creating a new standing cavalry army (1 company).", r.getPriority()));
				}	
				else
				{
					r.setPatrolCavalry(false);
					
					LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for creating a new standing army (1-2 companies).", r.getPriority()));
				}
			}
			else
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Military advisor is satisfied with the strength of the standing army."));
			}
		}
		else
		{
			// This branch is also reached when a standing army objective exists. A disband request
			// needs wages above the maximum, no disband objective, and a reserve holding at least
			// one army.
			if (hasObjectiveDisbandArmyReserve(ai) == false && ai.getFinancialAdvisor().getTotalMilitaryWages() > ai.getFinancialAdvisor().getMaxMilitaryWages() && hasArmyReserves(ai) == true)
			{
				//If the military wages are above the maximum level a request to reduce the army reserves will be sent:
				
				for (Army a : ai.getEmpire().getArmies())
				{
					if (ObjectiveMethods.isArmyClaimed(ai, a) == false && ArmyMethods.isCivilian(a) == false)
					{
						if (ArmyMethods.isFootmen(a) == true)
						{
							footmenArmies++;
							
							footmenCompanies = footmenCompanies + a.getCompanies().size();
						}
						else
						{
							cavalryArmies++;
							
							cavalryCompanies = cavalryCompanies + a.getCompanies().size();
						}
					}
				}
				
				if (ai.getFinancialAdvisor().getTaxIncome() > 0)
				{
					standingRatio = (double)ai.getFinancialAdvisor().getStandingArmy() / (double)ai.getFinancialAdvisor().getTaxIncome();
				}
				else
				{
					standingRatio = 0.0d;
				}
				
				LogWriter.outputAI(ai.getEmpire(), String.format("<br>Tax income: %d - wantedStandingArmy: %d (%.2f), current standing army: %d (%.2f)", ai.getFinancialAdvisor().getTaxIncome(), wantedStandingArmy, ai.getPersonality().getValueStandingArmyWagesFactor(), ai.getFinancialAdvisor().getStandingArmy(), standingRatio));
				LogWriter.outputAI(ai.getEmpire(), String.format("Regular armies: %d, Cavalry armies: %d (total companies: %d).<br>", footmenArmies, cavalryArmies, footmenCompanies + cavalryCompanies));

				r = new Request(16, 10);
				ai.getRequests().add(r);

				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for disbanding some of the army reserves.", r.getPriority()));
			}
			else
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("An objective to increase the standing army already exists or the total military wages are already to big."));
			}					
		}
	}
	
	/**
	 * Sends a request for a naval standing fleet when the empire has a coastal settlement with
	 * military capacity, no naval standing fleet objective exists and naval wages are below their
	 * share of the fleet budget. Fleets are counted into patrol, reserve, claimed naval and
	 * unclaimed groups, but these counts are used only in the log.
	 */
	private static void isStandingFleetNeeded(World world, AI ai, int wantedFleetWages)
	{
		int coastal, coastalMilitary, patrolSquadrons, navalSquadrons, reserveFleets, reserveSquadrons, navalWages, patrolWages, patrolWagesLimit, wagesLimit2, patrolSquadrons2, unclaimedFleets, transportSquadrons;
		int navalFleets, transportSquadrons2;
		Request r;
		
		coastal = 0;
		coastalMilitary = 0;
		transportSquadrons = 0;
		transportSquadrons2 = 0;
		
		// coastalMilitary is set only by a coastal settlement whose governor has military
		// capacity; other coastal settlements set only coastal.
		for (SettlementAI sa : ai.getGovernors())
		{
			if (MapMethods.isCoastal(world.getMaps().get(sa.getSettlement().getLevel()), sa.getSettlement().getSector()) == true)
			{
				if (sa.isMilitaryCapacity() == true)
				{
					coastal = 1;
					coastalMilitary = 1;					
				}
				else
				{
					coastal = 1;
				}
			}
		}
		
		if (coastal == 0 && coastalMilitary == 0)
		{
			LogWriter.outputAI(ai.getEmpire(), String.format("Military advisor is not interested in any naval adventures since it has no coastal settlements."));
		}
		else
		{
			// The budget is split in half: a wanted fleet wage of 61 gives (int)30.5 = 30 for
			// patrols and 61 - 30 = 31 for naval fleets. The patrol limit is only logged.
			patrolWagesLimit = (int)((double)wantedFleetWages * 0.5d);
			wagesLimit2 = wantedFleetWages - patrolWagesLimit;
			patrolSquadrons2 = 0;
			patrolSquadrons = 0;
			navalFleets = 0;
			unclaimedFleets = 0;
			reserveFleets = 0;
			reserveSquadrons = 0;
			navalSquadrons = 0;
			navalWages = 0;
			patrolWages = 0;
			
			// The checks run in order, so a fleet counts only in the first group it matches:
			// patrol, then naval reserve, then claimed by another objective, else unclaimed.
			for (Fleet f : ai.getEmpire().getFleets())
			{	
				if (ObjectiveMethods.isPatrolFleet(ai, f) == true)
				{
					patrolWages = patrolWages + FleetMethods.calcFleetWages(ai.getEmpire(), f);
					patrolSquadrons2 = patrolSquadrons2 + f.getSquadrons().size();
					patrolSquadrons++;
				}
				else
				{
					if (ObjectiveMethods.isNavalFleet(ai, f) == true)
					{
						navalWages = navalWages + FleetMethods.calcFleetWages(ai.getEmpire(), f);
						reserveFleets++;
						
						for (Squadron s : f.getSquadrons())
						{
							if (SquadronMethods.hasAbility(s, "Transport") == true)
							{
								transportSquadrons2++;
							}
							else
							{
								reserveSquadrons++;
							}
						}
					}
					else
					{
						if (ObjectiveMethods.isFleetClaimed(ai, f) == true)
						{
							navalWages = navalWages + FleetMethods.calcFleetWages(ai.getEmpire(), f);
							navalFleets++;
							
							for (Squadron s : f.getSquadrons())
							{
								if (SquadronMethods.hasAbility(s, "Transport") == true)
								{
									transportSquadrons++;
								}
								else
								{
									navalSquadrons++;
								}
							}
						}
						else
						{
							// Despite the name, unclaimedFleets adds squadrons, not fleets.
							unclaimedFleets = unclaimedFleets + f.getSquadrons().size();
						}
					}
				}
			}		
			
			LogWriter.outputAI(ai.getEmpire(), String.format("<br>Patrol fleets: %d (total squadrons: %d). Crew wages: %d (maximum crew wages: %d).", patrolSquadrons, patrolSquadrons2, patrolWages, patrolWagesLimit));
			LogWriter.outputAI(ai.getEmpire(), String.format("Reserve fleets: %d (total reserve squadrons: %d, total reserve transport squadrons: %d).", reserveFleets, reserveSquadrons, transportSquadrons2));
			LogWriter.outputAI(ai.getEmpire(), String.format("Naval fleets: %d (total naval squadrons: %d, total transport squadrons: %d). Crew wages: %d (maximum crew wages: %d)", navalFleets, navalSquadrons, transportSquadrons, navalWages, wagesLimit2));
			
			if (unclaimedFleets > 0)
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("Unclaimed fleets: %d.<br>", unclaimedFleets));
			}
			
			// Wages of both naval reserve fleets and claimed fleets count toward navalWages, so
			// either kind can block the request.
			if (coastalMilitary == 1 && hasObjectiveStandingFleet(ai, false) == false && navalWages < wagesLimit2)
			{
				//No naval standing fleet objective exists and the total naval wages are below the maximum limit:
						
				r = new Request(15, 20);
				ai.getRequests().add(r);
				
				LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for creating a new naval fleet (1-2 squadrons).", r.getPriority()));				
			}
			else
			{
				LogWriter.outputAI(ai.getEmpire(), String.format("An objective to increase the standing fleet already exists or the total military wages are already to big."));
			}
		}
	}

	/**
	 * Revises each defend objective with status 0. When its turn limit is reached it does a major
	 * update. That update compares the strongest enemy force within the doubled sight of the
	 * staging sector against the objective's armies and the local garrison. The result is to wait
	 * with a new turn limit, merge the armies into the nearest reserve, switch to attacking, or
	 * complete the objective. Before the limit, a minor update only moves the tracked threat
	 * sector within 3 sectors.
	 */
	private static void updateObjectiveDefend(World world, AI ai, Data data)
	{
		Map<Sector, InfluenceNode> influenceMap;
		int sight, strongestThreat, garrisonStrength, armyStrength;	
		Sector threatSector, start, end;
		ObjectiveDefend od;
		Location l;
		InfluenceNode n;
		boolean mergeArmy, attackThreat;
		List<Objective> updatedObjectives;
		
		updatedObjectives = new ArrayList();
		
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveDefend)
			{		
				od = ((ObjectiveDefend)o);
				
				if (od.getStatus() == 0 && od.getTurnLimit() <= world.getTurn())
				{
					LogWriter.outputAI(ai.getEmpire(), String.format("<br>ObjectiveDefend (%d):", od.getId()));					
					
					influenceMap = ai.getInfluenceMaps().get(od.getStagingLevel());
	
					l = world.getMaps().get(od.getStagingLevel()).get(od.getStagingSector());
					
					// If the staging sector holds no settlement, the objective's armies are merged
					// into the closest army reserve and the rest of the update is skipped.
					if (l.hasSettlement() == false)
					{
						LogWriter.outputAI(ai.getEmpire(), String.format("<i>Protected settlement:</i> Settlement has been destroyed."));
						
						ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, od);
						
						continue;
					}
					else
					{
						if (l.getSettlement().getEmpireId() == ai.getEmpire().getId())
						{
							LogWriter.outputAI(ai.getEmpire(), String.format("<i>Protected settlement:</i> %s %s (%d) on sector %s level %d.", l.getSettlement().getType(), l.getSettlement().getName(), l.getSettlement().getUniqueId(), l.getSettlement().getSector(), l.getSettlement().getLevel()));
						}
						
						if (l.hasSettlement() == true)
						{
							// Twice the settlement type's sight sets both the scan square and the
							// distance test on the threat below.
							sight = SettlementData.sight[l.getSettlement().getTypeInt()] * 2;
						}
						else
						{
							LogWriter.outputAI(ai.getEmpire(), String.format("No settlement could be found at the staging sector (%s).", od.getStagingSector()));
							
							sight = 3;
						}
						
						threatSector = null;
						strongestThreat = 0;
						start = new Sector(od.getStagingSector().getX() - sight, od.getStagingSector().getY() - sight);			
						end = new Sector(od.getStagingSector().getX() + sight, od.getStagingSector().getY() + sight);						
							
						for (int x = start.getX(); x <= end.getX(); x++)
						{
							for (int y = start.getY(); y <= end.getY(); y++)
							{
								// The staging sector itself is left out, and this scan uses the
								// total enemy army strength of each sector.
								if (new Sector(x, y).equals(od.getStagingSector()) == false && influenceMap.containsKey(new Sector(x, y)) == true)
								{
									n = influenceMap.get(new Sector(x, y));
									
									if (n.getTotalEnemyArmyStrength() > strongestThreat)
									{
										strongestThreat = n.getTotalEnemyArmyStrength();
										threatSector = new Sector(x, y);
									}
								}
							}
						}
						
						armyStrength = 0;
						
						for (Army a : od.getArmies())
						{
							// Each army's strength is scaled by the personality's aggressiveness,
							// as the garrison is below; walls are not counted here.
							armyStrength = armyStrength + (int)((double)AIMethods.calculateArmyStrength(a, data) * ai.getPersonality().getValueArmyAggressiveness());
						}
						
						garrisonStrength = 0;
						
						for (SettlementAI sa : ai.getGovernors())
						{
							// Only the governor of the settlement at the staging sector and level
							// supplies the garrison value.
							if (sa.getGarrison() != null && sa.getSettlement().getSector().equals(od.getStagingSector()) == true && sa.getSettlement().getLevel() == od.getStagingLevel())
							{
								garrisonStrength = (int)((double)AIMethods.calculateArmyStrength(sa.getGarrison(), data) * ai.getPersonality().getValueArmyAggressiveness());
							}
						}
						
						LogWriter.outputAI(ai.getEmpire(), String.format("<i>Garrison strength:</i> %d", garrisonStrength));						
						
						mergeArmy = false;
						attackThreat = false;
						
						// A threat found in the scan but farther than sight from the staging
						// sector leads to a merge.
						if (threatSector != null && MapMethods.calculateRange(od.getStagingSector(), threatSector) > sight)
						{
							//The strongest threat is outside the settlement sight.
							
							LogWriter.outputAI(ai.getEmpire(), String.format("Distance to threat is %d sectors (settlement sight: %d). All armies are merged with the army reserve.", MapMethods.calculateRange(od.getStagingSector(), threatSector), sight));
							
							mergeArmy = true;
						}							
						else
						{
							if (garrisonStrength > strongestThreat)
							{							
								LogWriter.outputAI(ai.getEmpire(), String.format("Enemy threat (%d) is lower than garrison strength (%d). All armies are merged with the army reserve.", strongestThreat, garrisonStrength));
								
								mergeArmy = true;
							}
							else
							{
								// Defenders weaker than the threat but facing a shrinking enemy
								// (below the recorded enemy strength) wait 3 turns; if the threat
								// is not shrinking, the branch below waits 5.
								if ((armyStrength + garrisonStrength) < strongestThreat && strongestThreat < od.getEnemyStrength())
								{
									od.setTurnLimit(world.getTurn() + 3);
									od.setEnemyStrength(strongestThreat);
									od.setSector(threatSector);
									
									LogWriter.outputAI(ai.getEmpire(), String.format("Strong enemy presence at sector %s but decreasing (enemy strength = %d). New turn limit: %d.", od.getSector(), od.getEnemyStrength(), od.getTurnLimit()));
									
									continue;
								}
								else
								{
									if ((armyStrength + garrisonStrength) < strongestThreat)
									{
										od.setTurnLimit(world.getTurn() + 5);
										od.setEnemyStrength(strongestThreat);
										od.setSector(threatSector);
										
										LogWriter.outputAI(ai.getEmpire(), String.format("Strong enemy presence at sector %s (enemy strength = %d). New turn limit: %d.", od.getSector(), od.getEnemyStrength(), od.getTurnLimit()));
										
										continue;
									}
									else
									{
										if (armyStrength < strongestThreat && strongestThreat < od.getEnemyStrength())
										{
											// The wait chance falls with aggressiveness: at 1.2,
											// Math.random() > 0.2 holds about 80% of the time,
											// waiting 3 turns, and otherwise the armies merge.
											if (Math.random() > ai.getPersonality().getValueArmyAggressiveness() - 1.0)
											{
												od.setTurnLimit(world.getTurn() + 3);
												od.setEnemyStrength(strongestThreat);
												od.setSector(threatSector);
												
												LogWriter.outputAI(ai.getEmpire(), String.format("Medium enemy presence at sector %s but decreasing (enemy strength = %d). Check against army aggressiveness failed. New turn limit: %d.", od.getSector(), od.getEnemyStrength(), od.getTurnLimit()));
												
												continue;
											}
											else
											{
												mergeArmy = true;
											}
										}
										else if (armyStrength < strongestThreat && strongestThreat >= od.getEnemyStrength())
										{
											od.setTurnLimit(world.getTurn() + 5);
											od.setEnemyStrength(strongestThreat);
											od.setSector(threatSector);
											
											LogWriter.outputAI(ai.getEmpire(), String.format("Medium enemy presence at sector %s (enemy strength = %d). New turn limit: %d.", od.getSector(), od.getEnemyStrength(), od.getTurnLimit()));
											
											continue;
										}
										else if (garrisonStrength < strongestThreat && strongestThreat < od.getEnemyStrength())
										{
											if (Math.random() > (ai.getPersonality().getValueArmyAggressiveness() - 1.0) * 2.0d)
											{
												od.setTurnLimit(world.getTurn() + 1);
												od.setEnemyStrength(strongestThreat);
												od.setSector(threatSector);
												
												LogWriter.outputAI(ai.getEmpire(), String.format("Weak enemy presence at sector %s but decreasing (enemy strength = %d). Check against army aggressiveness failed. New turn limit: %d.", od.getSector(), od.getEnemyStrength(), od.getTurnLimit()));
												
												continue;
											}
											else
											{
												attackThreat = true;
											}
										}
										else if (garrisonStrength >= strongestThreat || strongestThreat < od.getEnemyStrength())
										{
											mergeArmy = true;
										}
										else
										{
											// Remaining case: the threat is growing or steady and
											// the garrison cannot hold it; the same random test as
											// above decides between waiting 2 turns and attacking.
											if (Math.random() > ai.getPersonality().getValueArmyAggressiveness() - 1.0)
											{
												od.setTurnLimit(world.getTurn() + 2);
												od.setEnemyStrength(strongestThreat);
												od.setSector(threatSector);
												
												LogWriter.outputAI(ai.getEmpire(), String.format("Weak enemy presence at sector %s (enemy strength = %d). New turn limit: %d.", od.getSector(), od.getEnemyStrength(), od.getTurnLimit()));
												
												continue;
											}
											else
											{
												attackThreat = true;
											}
										}
									}
								}
							}
						}
						
						// With no army strength neither merge nor attack is carried out; such an
						// objective falls to the completion branch below.
						if (armyStrength > 0 && mergeArmy == true)
						{
							ObjectiveMethods.mergeWithClosestArmyReserve(ai, world, od);					
						}
						else if (armyStrength > 0 && attackThreat == true)
						{
							// Status 3 names the attack state in ObjectiveDefend.defenceTypes, and
							// the sector is moved onto the threat to attack.
							od.setStatus(3);
							od.setSector(threatSector);
							
							LogWriter.outputAI(ai.getEmpire(), String.format("Status changed to %s. Will try to attack threat at sector %s.", ObjectiveDefend.defenceTypes[od.getStatus()], od.getSector()));
						}
						else if (armyStrength == 0)
						{							
							// An objective without army strength drops its armies, fleets and
							// settlement governors, resets its enemy strength and is marked
							// completed.
							od.getArmies().clear();
							od.getFleets().clear();
							od.getSettlementAIs().clear();
							od.setEnemyStrength(0);
							od.setCompleted(true);		
							
							LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveDefend has no armyStrength."));							
							LogWriter.outputAI(ai.getEmpire(), String.format("ObjectiveDefend marked as completed."));							
						}
					}
				}
				
				// A major update that ended in continue never reaches this block in the same call;
				// a major update that did not continue still has a turn limit at or below the
				// current turn, so this block does not run.
				if (od.getStatus() == 0 && od.getTurnLimit() > world.getTurn())
				{
					LogWriter.outputAI(ai.getEmpire(), String.format("<br>ObjectiveDefend (%d):", od.getId()));
					influenceMap = ai.getInfluenceMaps().get(od.getStagingLevel());
					strongestThreat = 0;
					threatSector = null;
					sight = 3;
					
					// The minor scan is a 7 by 7 square centred on the tracked threat sector, not
					// on the staging sector, and still leaves the staging sector out.
					start = new Sector(od.getSector().getX() - sight, od.getSector().getY() - sight);			
					end = new Sector(od.getSector().getX() + sight, od.getSector().getY() + sight);						
						
					for (int x = start.getX(); x <= end.getX(); x++)
					{
						for (int y = start.getY(); y <= end.getY(); y++)
						{
							if (new Sector(x, y).equals(od.getStagingSector()) == false && influenceMap.containsKey(new Sector(x, y)) == true)
							{
								n = influenceMap.get(new Sector(x, y));
								
								if (n.getTotalEnemyArmyStrength() > strongestThreat)
								{
									strongestThreat = n.getTotalEnemyArmyStrength();
									threatSector = new Sector(x, y);
								}
							}
						}
					}
					
					if (threatSector != null)
					{
						if (threatSector.equals(od.getSector()) == false)
						{
							LogWriter.outputAI(ai.getEmpire(), String.format("Next major update of objective scheduled for turn: %d.", od.getTurnLimit()));
							LogWriter.outputAI(ai.getEmpire(), String.format("Enemy threat sector updated to %s (old sector %s, distance %d sectors).", threatSector, od.getSector(), MapMethods.calculateRange(threatSector, od.getSector())));
							
							od.setSector(threatSector);
						}
						else
						{
							LogWriter.outputAI(ai.getEmpire(), String.format("Next major update of objective scheduled for turn: %d.", od.getTurnLimit()));
							LogWriter.outputAI(ai.getEmpire(), String.format("Enemy threat sector not updated."));
						}
					}
					else
					{
						LogWriter.outputAI(ai.getEmpire(), String.format("Next major update of objective scheduled for turn: %d.", od.getTurnLimit()));
						LogWriter.outputAI(ai.getEmpire(), String.format("No enemy threat sector could be located."));
					}
				}
			}
		}
		
		//The new objectives:

		for (Objective o : updatedObjectives)
		{
			ai.getObjectives().add(o);
		}
	}
	
	/**
	 * For each army reserve objective, sends at most one upgrade request when any of its armies
	 * holds a leaderless melee footmen company. Archers, scouts and forced militia are excluded,
	 * and the company's design id must be below both the current melee attack and melee defend
	 * design ids.
	 */
	private static void upgradeArmyReserve(World world, AI ai)
	{
		ObjectiveArmyReserve ao;
		boolean upgradeRequested;
	
		for (Objective o : ai.getObjectives())
		{
			if (o instanceof ObjectiveArmyReserve)
			{
				ao = (ObjectiveArmyReserve)o;
				upgradeRequested = false;
				
				for (Army a : ao.getArmies())
				{
					for (Company c : a.getCompanies())
					{
						//Only melee footmen without leader, older than the current melee designs, are upgraded; one request per army reserve:
						
						if ((CompanyMethods.hasAbility(c, "Footmen") == true && c.hasLeader() == false && CompanyMethods.hasAbility(c, "Archer") == false &&
							CompanyMethods.hasAbility(c, "Scout") == false && CompanyMethods.hasAbility(c, "Forced militia") == false && c.getData().id < ai.getMilitaryAdvisor().getMelee_AttackId() && c.getData().id < ai.getMilitaryAdvisor().getMelee_DefendId()) && upgradeRequested == false)
						{
							// The upgrade request has no target set, so it does not name the
							// reserve; the reserve id appears only in the log line.
							Request r = new Request(13, 20);
							ai.getRequests().add(r);
							
							LogWriter.outputAI(ai.getEmpire(), String.format("Request (priority: %d) sent for upgrading companies in army reserve id %d.", r.getPriority(), o.getId()));										
							
							upgradeRequested = true;
						}
					}
				}
			}
		}
	}
}
