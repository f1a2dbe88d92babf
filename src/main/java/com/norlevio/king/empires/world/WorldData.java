package com.norlevio.king.empires.world;

/**
 * This class represents data used in worlds.
 */
public class WorldData {

	/** Difficulty levels. */
	public static final int DIFFICULTY_NORMAL = 1;
	/**
	 * Difficulty ids run consecutively from 1 to 4, and there is no level 0.
	 */
	public static final int DIFFICULTY_HARD = 2;
	public static final int DIFFICULTY_VERY_HARD = 3;
	public static final int DIFFICULTY_IMPOSSIBLE = 4;

	/** Victory conditions. */
	public static final int VICTORY_CONDITION_DOMINATOR = 1;
	/**
	 * Victory condition ids run from 1 to 4.
	 */
	public static final int VICTORY_CONDITION_SOLE_SURVIVOR = 2;
	public static final int VICTORY_CONDITION_HEAD_OF_THE_PACK = 3;
	/**
	 * The two _MIN values are doubles beside int ids, so they are thresholds and not further
	 * condition ids.
	 */
	public static final double VICTORY_CONDITION_HEAD_OF_THE_PACK_MIN = 3.0;
	public static final int VICTORY_CONDITION_LORD_OF_THE_REALMS = 4;
	public static final double VICTORY_CONDITION_LORD_OF_THE_REALMS_MIN = 0.65;

	/** The chance of stable weather. */
	public static final double chanceStableWeather = 0.50;

	/** The cost of purchasing a commander. */
	public static final int cost_Purchase_Commander = 10000;
	
	/** The default tax bonus per level. */
	public static final double[] taxBonuses = { 0, 0.25, 0.50, 1.00 };

	/** The default amount of research per city from buildings. */
	public static final double[] researchBonuses = { 0, 0.10, 0.20, 0.50 };

	/** The default amount of food bonus per city from buildings. */
	public static final double[] foodBonuses = { 0, 0.10, 0.20, 0.50 };

	/** The default amount of loyalty bonus per city beyond normal. */
	public static final int[] loyaltyBonuses = { 0, 1, 2, 3 };

	/** The default garrison bonus. */
	public static final int[] garrisonBonus = { 0, 0, 1, 1 };

	/** The default corruption bonus. */
	public static final int[] corruptionBonus = { 0, 5, 10, 20 };

	/** Map names indexed by id. */
	public static final String[] mapNames = { "Netherworld", "Surface",
		"Heaven" };

	/** Race ids. */
	public static final int RACE_ALL = 0;
	/** The id for neutrals in the list of data. */
	public static final int RACE_NEUTRALS = 1;

	/**
	 * Race ids 0 to 9 index race and every per-race array below: armyName, garrisonName,
	 * patrolName, scoutName, squadronName and raceCorruption. Each of these has exactly ten
	 * entries. A new race id needs an entry in each, or lookups with it throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final int RACE_DWARF = 2;
	public static final int RACE_ELF = 3;
	public static final int RACE_ENDE = 4;
	public static final int RACE_GREENSKIN = 5;
	public static final int RACE_HUMAN = 6;
	public static final int RACE_KRANT = 7;
	public static final int RACE_MEVARO = 8;
	/**
	 * RACE_RANDOM is the last index. Every per-race array gives it the same entry as ids 0 and 1,
	 * for example armyName "Army" and patrolName "Company".
	 */
	public static final int RACE_RANDOM = 9;
	/** Race names indexed by id. */
	public static final String[] race = new String[] { "All", "Neutrals",
		"Dwarf", "Elf", "Ende", "Greenskin", "Human", "Krant", "Mevaro",
	"Random" };

	/** Army names indexed by id. */
	public static final String[] armyName = new String[] { "Army", "Army",
		"Clan", "Raiders", "Warriors", "Horde", "Army", "Flood", "Crawler",
	"Army" };

	/** Garrison names indexed by id. */
	public static final String[] garrisonName = new String[] { "Army", "Army",
		"Shields", "Guardians", "Troopers", "Wall Huggers", "Garrison",
		"Swarm", "Crawler", "Army" };

	/** Patrol names indexed by id. */
	public static final String[] patrolName = new String[] { "Company",
		"Company", "Runner", "Ranger", "Hunter", "Cave Warrior", "Patrol",
		"Pack", "Crawler", "Company" };

	/** Scout names indexed by id. */
	public static final String[] scoutName = new String[] { "Scout", "Scout",
		"Spotter", "Pathfinder", "Shadows", "Creeper", "Scout", "Watcher",
		"Crawler", "Scout" };

	/** Squadron names indexed by id. */
	public static final String[] squadronName = new String[] { "Squadron",
		"Squadron", "Group", "Sail", "Squadron", "Squadron", "Flotilla",
		"Squadron", "Squadron", "Squadron" };

	/** Corruption modifier indexed by race id. */
	public static final int[] raceCorruption = { 0, 0, 1, -2, 2, 2, 0, -5, 0, 0 };

	/** The elven forest food modifier. */
	public static final double elvenForestFoodModifier = 2.0;

	/** The elven food modifier. */
	public static final double elvenFoodModifier = 0.5;
	/** The amphibious food modifier. */
	public static final double amphibiousFoodModifier = 0.5;
	/** How much corruption is required for an empire event. */
	public static final int corruptionRequiredEmpireEvent = 100;
	/** The available religions. */
	public static final int RELIGION_NONE = 0;
	/**
	 * Religion ids 0 to 10 index religions, which holds eleven names in the same order, so
	 * religions[RELIGION_RANDOM] is "Random".
	 */
	public static final int RELIGION_CASH_IS_KING = 1;
	public static final int RELIGION_MYSTICISM = 2;
	public static final int RELIGION_PROTECTION_OF_THE_WEAK = 3;
	public static final int RELIGION_STRENGTH_IN_NEUTRALITY = 4;
	public static final int RELIGION_STRENGTH_OF_MIND = 5;
	public static final int RELIGION_SURVIVAL_OF_THE_STRONGEST = 6;
	public static final int RELIGION_THERE_CAN_BE_ONLY_ONE = 7;
	public static final int RELIGION_WISDOM_OF_THE_AGES = 8;
	public static final int RELIGION_WORKING_THE_LAND = 9;
	public static final int RELIGION_RANDOM = 10;
	/** Religion names indexed by id. */
	public static final String[] religions = new String[] { "None",
		"Cash is king", "Mysticism", "Protection of the weak",
		"Strength in neutrality", "Strength of Mind",
		"Survival of the strongest", "There can be only one",
		"Wisdom of the ages", "Working the land", "Random" };

	/** The strength value of a neutral outpost. */
	public static final int neutralOupostStrengthValue = 100;

	/** An empire is type 1. */
	public static final int EMPIRE_TYPE_EMPIRE = 1;
	/** Neutrals is type 2. */
	public static final int EMPIRE_TYPE_NEUTRALS = 2;

	/** Leader type names indexed by id. */
	public static final String[] leaders = new String[] { "", "Commander", "Emperor",
		"Governor", "Heir", "Mage", "Warrior" };

	/**
	 * leaders holds a placeholder at index 0, so ids 1 to 6 index it directly, e.g.
	 * leaders[LEADER_TYPE_MAGE] is "Mage".
	 */
	public static final int LEADER_TYPE_COMMANDER = 1;
	public static final int LEADER_TYPE_EMPEROR = 2;
	public static final int LEADER_TYPE_GOVERNOR = 3;
	public static final int LEADER_TYPE_HEIR = 4;
	public static final int LEADER_TYPE_MAGE = 5;
	public static final int LEADER_TYPE_WARRIOR = 6;

	/** The empire corruption events. */
	public static final int[] empireCorruptionEvents = {1, 2};

	// monsters
	/** Maximum population of a lizard nest. */
	public static final int lizardMaxNestPop = 2500;

	/** Lizard population required to build troops. */
	public static final int lizardBuildTroopPop = 2500;

	public static final int lizardPopGrowth = 50;

	/** Minimum distance between minotaur clans. */
	public static final int minotaurMinDistanceClans = 3;

	public static final int lizardNumberPatrolArmies = 5;

	public static final int lizardRadiusOfInterest = 5;

	/** Percentage of soldiers vs total troops for lizards. */
	public static final double lizardSoldierRatio = 0.5;

	/** Minotaur population required to build troops. */
	public static final int minotaurBuildTroopPop = 1500;

	/** Minimum distance between lizard villages. */
	public static final int lizardMinDistanceVillages = 7;
	/** The chance that minotaurs will form a new clan somewhere else. */
	public static final double minotaurNewClanChance = 0.10;

	/** The minotaur population growth. */
	public static final int minotaurPopGrowth = 30;

	/** Percentage of soldiers vs total troops for minotaurs. */
	public static final double minotaurSoldierRatio = 0.6;

	/** Monster empire numbers are constant. */
	public static final int lizardEmpireNumber = 101;
	/**
	 * The four monster empire numbers, 101 to 104, are fixed and must stay distinct so each
	 * monster empire can be told apart.
	 */
	public static final int minotaurEmpireNumber = 102;
	public static final int ghoulsEmpireNumber = 103;
	public static final int dragonsEmpireNumber = 104;

	/** Unit names used when creating monsters. */
	public static final String lizardCreateUnitName = "Lizardmen";
	public static final String minotaurCreateUnitName = "Minotaurs";
	public static final String ghoulsCreateUnitName = "Ghouls";
	public static final String dragonsCreateUnitName = "Dragons";

	/**
	 * These names match the create-unit names above string for string, but they are separate
	 * constants, and changing one does not change its twin.
	 */
	public static final String neutralNameDragons = "Dragons";
	public static final String neutralNameGhouls = "Ghouls";
	public static final String neutralNameLizard = "Lizardmen";
	public static final String neutralNameMinotaur = "Minotaurs";

	/** The starting chance for dragons. */
	public static final double dragonsStartChance = 0.05;

	/** The increase of the dragon chance per turn. */
	public static final double dragonsTurnChanceIncrease = 0.02;
	/** The starting chance for ghouls. */
	public static final double ghoulsStartChance = 1.00;
	/** The decrease of the ghoul chance per turn. */
	public static final double ghoulsTurnChanceDecrease = 0.006;

	/** The raid chance for minotaurs. */
	public static final double minotaurRaidChance = 0.50;
	/** The raid chance for dragons. */
	public static final double dragonsRaidChance = 0.25;

	public static final int ghoulsSafetyRange = 3;
	public static final int dragonsSafetyRange = 3;

	/** The primary research modifier. */
	public static final double primaryResearch = 0.70;
	/** The research modifier for a single technology. */
	public static final double oneTechResearch = 0.90;
	/** The river bonus. */
	public static final double riverBonus = 2.0;

	/** Chance decrease for each existing ghoul, indexed by count. */
	public static final double[] ghoulsChanceDecreaseForEachGhoul = new double[] {
		0.00, 0.20, 0.15, 0.10, 0.05, 0.05, 0.05, 0.05,
		0.05, 0.05, 0.05, };

	/** Chance decrease for each existing dragon, indexed by count. */
	public static final double[] dragonsChanceDecreaseForEachDragon = new double[] {
		0.00, 0.90, 0.75, 0.60, 0.50, 0.50, 0.50, 0.50,
		0.50, 0.50, 0.50, };

	/** The cost per road sector. */
	public static final int costPerRoadSector = 100;

	// population and food
	public static final double birthRateMaxModifier = 0.05;
	public static final double deathRateMaxModifier = 0.05;
	public static final double convertToForestChance = 0.8;
	public static final double convertToSwampChance = 0.8;
	public static final double farmBonusPerLevel = 0.25;
	public static final int foodStorageCapacity = 6;
	public static final double garrisonedWages = 0.75;
	public static final double startFoodMultiplier = 5.2;
	public static final int startForestRange = 1;
	public static final int startMovePoints = 10;
	public static final int startTreasury = 25000;
	public static final double starvationDeathRateMax = 12.5;
	public static final double starvationModifier = 7.5;
	public static final double taxPerCitizen = 0.5;

	/** Maximum population per settlement level. */
	public static final int[] maxPopulation = { 5000, 10000, 25000 };

	/** Maximum population per settlement level for the Krant. */
	public static final int[] maxPopulationKrant = { 6000, 12000, 30000 };

	/** Research points. */
	public static final int[] researchPoints = { 10, 20, 35, 50, 100 };

	/** Maximum buildings of a settlement. */
	public static final int[] settlementMaxBuildings = { 0, 500, 1000, 1500,
		2000, 2500, 3000, 3500, 4000, 4500, 5000, 6000, 7000, 8000, 9000,
		10000, 11500, 13000, 14500, 16000, 17500, 19000, 20500, 22000, 23500,
		25000, 27500, 30000, 32500, 35000, 37500, 40000, 42500, 45000, 47500,
		50000, 55000, 60000, 65000, 70000, 75000, 80000, 85000, 90000, 95000,
		100000 };

	/** Food factor indexed by distance. */
	public static final double[] foodFactorDistance = { 5.0, 3.0, 2.5, 2.0,
		1.5, 1.0, 0.5 };

	/**
	 * Checks if the weekly loyalty update happens this turn (every fifth turn).
	 * 
	 * @param world
	 *            the world
	 * @return true if loyalty is updated this turn
	 */
	public static boolean isUpdateWeeklyLoyalty(final World world) {

		// World starts at turn 1, so the first true result comes on turn 5, then on turns 10, 15
		// and so on. The other four turns of each five return false. A null world throws
		// NullPointerException.
		return world.getTurn() % 5 == 0;
	}

}
