/*
 * Static helpers that read and adjust a settlement's populations, buildings, leaders and
 * production queues. Most production figures follow one pattern: a base value for the settlement
 * type from BuildData, plus each building's matching ability value times its count, then scaled by
 * a loyalty penalty tier and a governor Production bonus. Loyalty is the population-weighted
 * average from getTotalLoyalty. Several values also depend on getTotalPopulation, so changing
 * populations moves building slots, percentages and penalties. The blockade helpers combine map
 * sector counts with enemy fleets found around the settlement.
 */
package com.norlevio.king.empires.world.settlement;

import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.process.construction.BuildData;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.EIData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.FleetMethods;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds no state; each method is static and works only on its arguments.
 */
public class SettlementMethods
{
	// / <summary>
	// / This adds population for the given race onto the target settlement.
	// If
	// / no population of that race exists in that colony a new one will be
	// made
	// / </summary>
	public static int addPopulation(Empire e, int race, Settlement colony, int population)
	{
		// Creates the list on first use, so the loop and the add below also work on a settlement
		// that has no populations yet.
		if (colony.hasPopulations() == false)
			colony.setPopulations(new ArrayList<Population>());
		for (Population pop : colony.getPopulations())
		{
			// Only the first entry of a matching race is updated, and the return is that race's
			// new total, e.g. 500 plus 200 returns 700.
			if (race == pop.getRace())
			{
				pop.setPopulation(pop.getPopulation() + population);
				return (int) pop.getPopulation();
			}
		}
		// A new population starts at the empire-wide loyalty, and the return is just the added
		// amount, since that is the race's whole total.
		Population p = new Population(race, population, EmpireMethods.getTotalLoyalty(e));
		colony.getPopulations().add(p);
		return population;
	}

	/** Changes the loyalty of every population, kept between 1 and 100 */
	public static void changeSettlementLoyalty(Settlement s, int loyalty)
	{
		if (s.hasPopulations())
		{
			for (Population r : s.getPopulations())
			{
				// Clamping happens after the add, so a change of -30 on loyalty 20 yields 1, not
				// -10.
				r.setLoyalty(r.getLoyalty() + loyalty);
				if (r.getLoyalty() < 1)
					r.setLoyalty(1);
				else if (r.getLoyalty() > 100)
					r.setLoyalty(100);
			}
		}
	}

	public static double calculateBlockadeEfficiency(World world, Settlement enemy, int ships)
	{
		// Ships present divided by ships needed, with no cap: 6 ships against a requirement of 12
		// give 0.5, and 24 ships give 2.0.
		return (double) ships / (double) calculateBlockadeRequirement(world, enemy);
	}

	public static int calculateBlockadeRequirement(World world, Settlement enemy)
	{
		// The count MapMethods returns for the settlement's sector on its own map level, times a
		// factor for the settlement type; e.g. 3 sectors with factor 4 need 12 ships.
		return MapMethods.getNumberWaterSectors(world.getMaps().get(enemy.getLevel()), enemy.getSector())
				* SettlementData.blockadeShipFactor[enemy.getTypeInt()];
	}

	public static void clearAllProductionItems(Settlement overflowed)
	{
		// New empty lists replace the queues and the terrain project is dropped, so all pending
		// production is discarded at once.
		overflowed.setBuildingQueue(new ArrayList<ProductionItem>());
		overflowed.setCompanyQueue(new ArrayList<ProductionItem>());
		overflowed.setTerrainProject(null);
		overflowed.setSquadronQueue(new ArrayList<ProductionItem>());
	}

	public static int getBuildingConstructionValue(Settlement s)
	{
		// Base construction comes from the settlement type, and each building adds its
		// Construction ability times its count. The compound += truncates back to int, so 10 plus
		// 1.5 times 3 gives 14.
		int value = BuildData.constructionValue[s.getTypeInt()];
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey("Construction"))
					value += ((double) b.getData().abilities.get("Construction")) * b.getNumber();
		double bLoyalty;
		// Only loyalty below 35 reduces output here: 20 to 34 costs 25 percent, 4 to 19 costs 50,
		// and below 4 costs 75; all higher tiers leave the value unchanged.
		if (SettlementMethods.getTotalLoyalty(s) >= 98)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 81)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 66)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 35)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 20)
			bLoyalty = -.25f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 4)
			bLoyalty = -.5f;
		else
			bLoyalty = -.75f;
		double gLoyalty = 0f;
		if (SettlementMethods.hasGovernorSkill(s, "Production"))
			gLoyalty += EIData.purchaseProductionBonus[s.getTypeInt()];
		// Both factors multiply and the result truncates: value 20, loyalty 25 and a governor
		// bonus of 0.1 give 20 × 0.75 × 1.1 = 16.5, returned as 16.
		return (int) (value * (1f + bLoyalty) * (1f + gLoyalty));
	}

	public static int getBuildingCorruption(Settlement s)
	{
		// Sum of each building's Corruption ability times its count, truncated at each addition,
		// with no base value and no loyalty scaling.
		int corruption = 0;
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey("Corruption"))
					corruption += ((double) b.getData().abilities.get("Corruption")) * b.getNumber();
		return corruption;
	}

	public static int getCompanyConstructionValue(Settlement s)
	{
		// Uses the same barrack base and Barracks ability as getSettlementRecruitValue, but not
		// the Recruit ability.
		int value = BuildData.barrackValue[s.getTypeInt()];
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey("Barracks"))
					value += ((double) b.getData().abilities.get("Barracks")) * b.getNumber();

		double bLoyalty = 0f;
		// Penalties are steeper than for buildings: 50 percent below 35, 75 percent below 20, and
		// below 4 the factor is zero, so nothing is produced.
		if (SettlementMethods.getTotalLoyalty(s) >= 98)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 81)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 66)
			bLoyalty = 0;
		else if (SettlementMethods.getTotalLoyalty(s) >= 35)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 20)
			bLoyalty = -.5f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 4)
			bLoyalty = -.75f;
		else
			bLoyalty = -1f;

		double gLoyalty = 0f;
		if (SettlementMethods.hasGovernorSkill(s, "Production"))
			gLoyalty += EIData.purchaseProductionBonus[s.getTypeInt()];
		return (int) (value * (1f + bLoyalty) * (1f + gLoyalty));
	}

	public static String getCurrentBuildingConstruction(Settlement s)
	{
		// Only the head of the queue is reported; an empty string means nothing is queued.
		if (s.getBuildingQueue().size() > 0)
			return s.getBuildingQueue().get(0).getType();
		return "";
	}

	public static int getEnemyBlockadeShips(World world, Empire e, Settlement settlement)
	{
		int tShips = 0;
		// Outpost-type settlements report zero blockading ships, whatever fleets are around them.
		if (isOutpost(settlement))
			return tShips;
		// Scans the 3 by 3 block of sectors centred on the settlement, its own sector included, on
		// the settlement's level; sectors missing from the map are skipped.
		for (int x = settlement.getSector().getX() - 1; x <= settlement.getSector().getX() + 1; x++)
			for (int y = settlement.getSector().getY() - 1; y <= settlement.getSector().getY() + 1; y++)
			{
				Location loc = world.getMaps().get(settlement.getLevel()).get(new Sector(x, y));
				if (loc == null)
					continue;
				// Only locations whose data id is 10 or 11 are considered. For each non-friendly
				// nation listed there, its fleets in that exact sector and level add their ships
				// minus transports.
				if ((loc.getData().id == 10) || (loc.getData().id == 11))
					for (int target : loc.getPresentNations())
						if (EmpireMethods.isFriend(e, target) == false)
							for (Fleet sq : EmpireMethods.getEmpire(world.getEmpires(), target).getFleets())
								if (sq.getSector().equals(new Sector(x, y))
										&& (settlement.getLevel() == sq.getLevel()))
									tShips += (FleetMethods.getTotalShips(sq) - FleetMethods
											.getTotalTransports(sq));
			}
		return tShips;
	}

	public static int getLargestRace(Settlement s)
	{
		// The first candidate needs at least 2000 people; after that any strictly larger
		// population replaces it, and ties keep the earlier one. With 1500, 2500 and 2500 the race
		// of the first 2500 wins; if no population reaches 2000 the result is -1.
		Population pop = null;
		if (s.hasPopulations())
			for (Population p : s.getPopulations())
				if ((((pop == null) && (p.getPopulation() >= 2000)) || ((pop != null) && (p.getPopulation() > pop
						.getPopulation()))))
					pop = p;
		if (pop != null)
			return pop.getRace();
		return -1;
	}

	public static int getLargestRaceEngineer(Settlement s)
	{
		// Same search as getLargestRace, but with no 2000 minimum and with RACE_ENDE skipped; -1
		// results only when there are no other races.
		Population pop = null;
		if (s.hasPopulations())
			for (Population p : s.getPopulations())
				if (p.getRace() != WorldData.RACE_ENDE)
					if (((pop == null) || ((pop != null) && (p.getPopulation() > pop.getPopulation()))))
						pop = p;
		if (pop != null)
			return pop.getRace();
		return -1;
	}

	public static int getMaxBuildings(Settlement s)
	{
		return getMaxBuildings(getTotalPopulation(s));
	}

	public static int getMaxBuildings(int population)
	{
		// Counts how many thresholds the population strictly exceeds, so a population exactly
		// equal to a threshold does not earn that slot.
		int values = 0;
		for (int d : WorldData.settlementMaxBuildings)
			if (population > d)
				values++;
		return values;
	}

	public static int getMaxLoyalty(Settlement s)
	{
		// Starts at 65 and adds each building's MaxLoyalty times its count; only the upper bound
		// of 100 is enforced.
		int loyalty = 65;
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey("MaxLoyalty"))
					loyalty += ((double) b.getData().abilities.get("MaxLoyalty")) * b.getNumber();
		if (loyalty > 100)
			return 100;
		return loyalty;
	}

	public static int getMoraleBonus(Settlement s)
	{
		int moraleBonus = 0;
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey("Morale"))
					moraleBonus += ((double) b.getData().abilities.get("Morale")) * b.getNumber();
		return moraleBonus;
	}

	public static int getNumberBuildings(Settlement s)
	{
		// Counts building units, not entries: two entries with numbers 3 and 2 give 5.
		int values = 0;
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				values += b.getNumber();
		return values;
	}

	public static int getNumberCourthouses(Settlement settlement)
	{
		int number = 0;
		if (settlement.hasBuildings())
			for (Building b : settlement.getBuildings())
				if (b.getData().name.startsWith("Courthouse"))
					number += b.getNumber();
		return number;
	}

	public static int getRepairStructureValue(Settlement s)
	{
		int value = 0;
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey("Repair"))
					value += ((double) b.getData().abilities.get("Repair")) * b.getNumber();
		return value;
	}

	public static int getSettlementRecruitValue(Settlement s)
	{
		// Combines both the Barracks and the Recruit abilities on top of the barrack base, then
		// applies the same penalty tiers as getCompanyConstructionValue.
		int value = BuildData.barrackValue[s.getTypeInt()];
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
			{
				if (b.getData().abilities.containsKey("Barracks"))
					value += ((double) b.getData().abilities.get("Barracks")) * b.getNumber();
				if (b.getData().abilities.containsKey("Recruit"))
					value += ((double) b.getData().abilities.get("Recruit")) * b.getNumber();
			}

		double bLoyalty = 0f;
		if (SettlementMethods.getTotalLoyalty(s) >= 98)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 81)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 66)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 35)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 20)
			bLoyalty = -.5f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 4)
			bLoyalty = -.75f;
		else
			bLoyalty = -1f;

		double gLoyalty = 0f;
		if (SettlementMethods.hasGovernorSkill(s, "Production"))
			gLoyalty += EIData.purchaseProductionBonus[s.getTypeInt()];
		return (int) (value * (1f + bLoyalty) * (1f + gLoyalty));
	}

	public static int getStableConstructionValue(Settlement s)
	{
		// There is no base for the settlement type, so a settlement without a Stable-ability
		// building returns 0 whatever its loyalty.
		int value = 0;
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey("Stable"))
					value += ((double) b.getData().abilities.get("Stable")) * b.getNumber();
		double bLoyalty = 0f;
		if (SettlementMethods.getTotalLoyalty(s) >= 98)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 81)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 66)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 35)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 20)
			bLoyalty = -.5f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 4)
			bLoyalty = -.75f;
		else
			bLoyalty = -1f;
		double gLoyalty = 0f;
		if (SettlementMethods.hasGovernorSkill(s, "Production"))
			gLoyalty += EIData.purchaseProductionBonus[s.getTypeInt()];
		return (int) (value * (1f + bLoyalty) * (1f + gLoyalty));
	}

	public static int getSquadronConstructionValue(Settlement s)
	{
		// As with stables, the value comes only from Shipyard-ability buildings, so a settlement
		// without one returns 0.
		int value = 0;
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey("Shipyard"))
					value += ((double) b.getData().abilities.get("Shipyard")) * b.getNumber();
		double bLoyalty = 0f;
		if (SettlementMethods.getTotalLoyalty(s) >= 98)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 81)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 66)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 35)
			bLoyalty = 0f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 20)
			bLoyalty = -.5f;
		else if (SettlementMethods.getTotalLoyalty(s) >= 4)
			bLoyalty = -.75f;
		else
			bLoyalty = -1f;
		double gLoyalty = 0f;
		if (SettlementMethods.hasGovernorSkill(s, "Production"))
			gLoyalty += EIData.purchaseProductionBonus[s.getTypeInt()];
		return (int) (value * (1f + bLoyalty) * (1f + gLoyalty));
	}

	public static double getPercentageEconomicBuildings(Settlement colony)
	{
		// Slots come from the current population via getMaxBuildings. A unit with several of
		// Taxes, Trade or Gold is still counted once: 3 such units over 6 slots give 0.5.
		int maxBuilding = SettlementMethods.getMaxBuildings(SettlementMethods.getTotalPopulation(colony));
		int number = 0;
		if (colony.hasBuildings())
			for (Building b : colony.getBuildings())
				if (b.getData().abilities.containsKey("Taxes") || b.getData().abilities.containsKey("Trade")
						|| b.getData().abilities.containsKey("Gold"))
					number += b.getNumber();
		return ((double) number) / ((double) maxBuilding);
	}

	public static double getPercentageResearchBuildings(Settlement colony)
	{
		int maxBuilding = SettlementMethods.getMaxBuildings(SettlementMethods.getTotalPopulation(colony));
		int number = 0;
		if (colony.hasBuildings())
			for (Building b : colony.getBuildings())
				if (b.getData().abilities.containsKey("Research"))
					number += b.getNumber();
		return ((double) number) / ((double) maxBuilding);
	}

	public static int getRaceCorruption(Settlement s)
	{
		// Uses the 2000-person threshold of getLargestRace, so a settlement with no race at that
		// size reports no racial corruption.
		if (getLargestRace(s) != -1)
			return WorldData.raceCorruption[getLargestRace(s)];
		return 0;
	}

	/**
	 * Get the race population count for the specified race
	 * 
	 * @param settlement
	 * @param raceType
	 */
	public static int getRacePopulation(Settlement settlement, int raceType)
	{
		int value = 0;
		if (settlement.hasPopulations())
			for (Population pop : settlement.getPopulations())
				if (pop.getRace() == raceType)
					value += (int) pop.getPopulation();
		return value;
	}

	public static int getTotalLoyalty(Settlement s)
	{
		// Zero is returned for an empty settlement, which also keeps the division below from using
		// a zero total.
		if ((s.hasPopulations() == false) || (SettlementMethods.getTotalPopulation(s) <= 0))
			return 0;
		int loyalty = 0;
		for (Population r : s.getPopulations())
			loyalty += (int) (r.getLoyalty() * r.getPopulation());
		loyalty /= SettlementMethods.getTotalPopulation(s);
		return loyalty;
	}

	public static int getTotalPopulation(Settlement s)
	{
		int pop = 0;
		if (s.hasPopulations())
			for (Population race : s.getPopulations())
				pop += (int) race.getPopulation();
		return pop;
	}

	public static int getTotalPopulationChange(Settlement s)
	{
		int popChange = 0;
		if (s.hasPopulations())
			for (Population race : s.getPopulations())
				popChange += (int) race.getPopulation() - (int) race.getStartPopulation();
		return popChange;
	}

	public static int getWeeklyLoyaltyBonus(Settlement s)
	{
		int loyaltyValue = 0;
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey("WeeklyLoyalty"))
					loyaltyValue += ((double) b.getData().abilities.get("WeeklyLoyalty")) * b.getNumber();
		return loyaltyValue;
	}

	public static boolean hasBarracks(Settlement settlement)
	{
		return SettlementMethods.hasBuildingAbility(settlement, "Barracks");
	}

	/**
	 * True as soon as any building has the ability key, regardless of its value or count.
	 */
	public static boolean hasBuildingAbility(Settlement s, String ability)
	{
		if (s.hasBuildings())
			for (Building b : s.getBuildings())
				if (b.getData().abilities.containsKey(ability))
					return true;
		return false;
	}

	public static boolean hasBuildingType(Settlement settlement, String buildingTypeStart)
	{
		// Prefix match on the building data name, so variants sharing the prefix all match.
		if (settlement.hasBuildings())
			for (Building b : settlement.getBuildings())
				if (b.getData().name.startsWith(buildingTypeStart))
					return true;
		return false;
	}

	public static boolean hasCourthouse(Settlement s)
	{
		return hasBuildingType(s, "Courthouse");
	}

	public static boolean hasGovernorSkill(Settlement settlement, String string)
	{
		if (settlement.hasLeaders())
			for (Leader leader : settlement.getLeaders())
				if (leader.getData().type.equals("Governor") && leader.getSkills().containsKey(string))
					return true;
		return false;
	}

	public static boolean hasGranary(Settlement settlement)
	{
		return SettlementMethods.hasBuildingAbility(settlement, "FoodStorage");
	}

	public static boolean hasGuardHouse(Settlement settlement)
	{
		return SettlementMethods.hasBuildingAbility(settlement, "Garrison");
	}

	public static boolean hasLighthouse(Settlement settlement)
	{
		// Found by a fixed building data id rather than by ability or name; hasMeetingCave works
		// the same way.
		if (settlement.hasBuildings())
			for (Building b : settlement.getBuildings())
				if (b.getData().id == 3030)
					return true;
		return false;
	}

	public static boolean hasLoyalty(Settlement s)
	{
		return hasBuildingAbility(s, "WeeklyLoyalty");
	}

	public static boolean hasMeetingCave(Settlement settlement)
	{
		if (settlement.hasBuildings())
			for (Building b : settlement.getBuildings())
				if (b.getData().id == 3040)
					return true;
		return false;
	}

	public static boolean hasMilitaryAcademy(Settlement settlement)
	{
		return SettlementMethods.hasBuildingAbility(settlement, "General");
	}

	public static boolean hasShipyards(Settlement target)
	{
		return SettlementMethods.hasBuildingAbility(target, "Shipyard");
	}

	public static boolean hasWalls(Settlement s)
	{
		return hasBuildingAbility(s, "Wall");
	}

	public static boolean hasRecruits(Settlement target)
	{
		return SettlementMethods.hasBuildingAbility(target, "Recruit");
	}

	public static boolean isBuildingLoyaltyBuilding(Data data, AI ai, Settlement settlement)
	{
		// Only the first queued building is inspected. Its BuildingData is looked up by name among
		// entries for all races or for the AI empire's race, and the first match is used.
		if (settlement.getBuildingQueue().size() > 0)
		{
			ProductionItem item = settlement.getBuildingQueue().get(0);
			BuildingData building = null;
			for (BuildingData b1 : data.getBuildingData().values())
				if (((b1.race == WorldData.RACE_ALL) || (b1.race == ai.getEmpire().getRace().race))
						&& b1.name.equals(item.getType()))
				{
					building = b1;
					break;
				}
			return building.abilities.containsKey("WeeklyLoyalty");
		}
		return false;
	}

	public static boolean isOutpost(Settlement settlement)
	{
		// Four settlement types count as outposts; getEnemyBlockadeShips returns zero for them.
		return (settlement.getTypeInt() == SettlementData.typeWatchtower) || (settlement.getTypeInt() == SettlementData.typeCastle)
				|| (settlement.getTypeInt() == SettlementData.typeCitadel) || (settlement.getTypeInt() == SettlementData.typeMonastery);
	}

	/** Set specified Settlement's race of specified type to amount */
	public static void setPopulation(int race, Settlement settlement, int amount)
	{
		// The populations list must already exist, since it is iterated and added to directly,
		// unlike in addPopulation.
		for (Population pop : settlement.getPopulations())
			if (race == pop.getRace())
			{
				pop.setPopulation(amount);
				return;
			}
		// A missing race is added at a fixed loyalty of 50, not at the empire loyalty that
		// addPopulation uses.
		Population p = new Population(race, amount, 50);
		settlement.getPopulations().add(p);
	}
}
