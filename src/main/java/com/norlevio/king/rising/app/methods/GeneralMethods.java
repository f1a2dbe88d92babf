package com.norlevio.king.rising.app.methods;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.Settings;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.EIData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.Leader;
import com.norlevio.king.empires.world.empire.LoyaltyData;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.map.TerrainData;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.military.Squadron;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.empires.world.settlement.TerrainProject;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.dialogs.TextDialog;
import com.norlevio.king.rising.app.methods.ImageMethods.EmpireColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * General helpers of the application: lookups of the current selection and game data, options,
 * victory conditions, research totals and automatic sector improvement.
 */
public class GeneralMethods {

	/** Movement type of walking companies (interned: ImageMethods compares with ==) */
	private static final String MOVEMENT_FOOTMEN = "Footmen";
	/** Movement type of mounted companies */
	private static final String MOVEMENT_CAVALRY = "Cavalry";
	/** Movement type of flying companies */
	private static final String MOVEMENT_FLYING = "Flying";

	/** Terrain ids that can be improved for farming */
	private static final int[] FARMABLE_TERRAINS = {20, 30, 70, 80, 200, 210, 260};

	// ------------------------------------------------------------------------------------------
	// Selection getters

	/** @return the selected player settlement, or null if the index is not valid */
	public static Settlement getSettlement() {
		List<Settlement> settlements = MainActivity.AppWorldMemory.empire.getSettlements();
		int index = MainActivity.AppWorldMemory.indexSettlement;
		return (index >= 0 && index < settlements.size()) ? settlements.get(index) : null;
	}

	/** @return the player settlement with the given per-empire id, or null */
	public static Settlement getSettlement(int id) {
		for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
			if (settlement.getId() == id)
				return settlement;
		}
		return null;
	}

	/** @return the settlement of an empire with the given unique id, or null */
	public static Settlement getSettlement(int empireId, int uniqueId) {
		Empire empire = getEmpire(empireId);
		return (empire == null) ? null : EmpireMethods.getSettlement(empire, uniqueId);
	}

	/** @return the selected player army, or null if the index is not valid */
	public static Army getArmy() {
		List<Army> armies = MainActivity.AppWorldMemory.empire.getArmies();
		int index = MainActivity.AppWorldMemory.indexArmy;
		return (index >= 0 && index < armies.size()) ? armies.get(index) : null;
	}

	/** @return the player army with the given id, or null */
	public static Army getArmy(int id) {
		return EmpireMethods.getArmy(MainActivity.AppWorldMemory.empire, id);
	}

	/** @return the selected player fleet, or null if the index is not valid */
	public static Fleet getFleet() {
		List<Fleet> fleets = MainActivity.AppWorldMemory.empire.getFleets();
		int index = MainActivity.AppWorldMemory.indexFleet;
		return (index >= 0 && index < fleets.size()) ? fleets.get(index) : null;
	}

	/** @return the player leader with id AppWorldMemory.idLeader, or null */
	public static Leader getLeader() {
		Empire empire = MainActivity.AppWorldMemory.empire;
		int id = MainActivity.AppWorldMemory.idLeader;

		for (Army army : empire.getArmies()) {
			if (army.hasLeaders()) {
				for (Leader leader : army.getLeaders())
					if (leader.getId() == id)
						return leader;
			}
			if (army.hasCompanies()) {
				for (Company company : army.getCompanies())
					if (company.hasLeader() && company.getLeader().getId() == id)
						return company.getLeader();
			}
		}
		for (Fleet fleet : empire.getFleets()) {
			if (fleet.hasLeaders()) {
				for (Leader leader : fleet.getLeaders())
					if (leader.getId() == id)
						return leader;
			}
			if (fleet.hasSquadrons()) {
				for (Squadron squadron : fleet.getSquadrons())
					if (squadron.hasLeader() && squadron.getLeader().getId() == id)
						return squadron.getLeader();
			}
		}
		for (Settlement settlement : empire.getSettlements()) {
			if (settlement.hasLeaders()) {
				for (Leader leader : settlement.getLeaders())
					if (leader.getId() == id)
						return leader;
			}
		}
		return null;
	}

	/** @return the empire of the world with the given id, or null */
	public static Empire getEmpire(int id) {
		return EmpireMethods.getEmpire(MainActivity.AppWorldMemory.world.getEmpires(), id);
	}

	// ------------------------------------------------------------------------------------------
	// Data lookups

	/**
	 * Company design of the given race and type: the empire's own designs first, then the game
	 * data.
	 *
	 * @return the design, or null when none exists
	 */
	public static CompanyData getCompanyData(Empire empire, int race, String type) {
		if (empire == null || type == null)
			return null;

		for (CompanyData data : empire.getMemory().getCompanyData()) {
			if (type.equals(data.type) && (data.race == race || EmpireMethods.getCompanyDataRace(data) == race))
				return data;
		}
		return EmpireMethods.getCompanyData(race, type, empire, MainActivity.AppWorldMemory.data.getCompanyData());
	}

	/** @return the squadron design of the given type, or null */
	public static SquadronData getSquadronData(String type) {
		Empire empire = MainActivity.AppWorldMemory.empire;
		SquadronData data = EmpireMethods.getSquadronData(type, empire, MainActivity.AppWorldMemory.data.getSquadronData());
		if (data == null && empire != null) {
			for (SquadronData memoryData : empire.getMemory().getSquadronData()) {
				if (memoryData.type.equals(type))
					return memoryData;
			}
		}
		return data;
	}

	/** @return the building data with the given name, or null */
	public static BuildingData getBuildingData(String name) {
		for (BuildingData data : MainActivity.AppWorldMemory.data.getBuildingData().values()) {
			if (data.name.equals(name))
				return data;
		}
		return null;
	}

	/** @return "Flying", "Cavalry" or "Footmen" (interned literals) from the design's abilities */
	public static String getCompanyMovement(CompanyData data) {
		if (data == null)
			return MOVEMENT_FOOTMEN;
		if (data.abilities.contains(MOVEMENT_FLYING))
			return MOVEMENT_FLYING;
		if (data.abilities.contains(MOVEMENT_CAVALRY))
			return MOVEMENT_CAVALRY;
		return MOVEMENT_FOOTMEN;
	}

	/**
	 * Movement class of a ship design on the same scale as companies: flying ships, sailing
	 * ships ("Cavalry") and slow galleys ("Footmen").
	 */
	public static String getSquadronMovement(SquadronData data) {
		if (data == null)
			return MOVEMENT_FOOTMEN;
		if (data.abilities.contains(MOVEMENT_FLYING))
			return MOVEMENT_FLYING;
		if (data.abilities.contains("Galley"))
			return MOVEMENT_FOOTMEN;
		return MOVEMENT_CAVALRY;
	}

	/** @return index into LoyaltyData.loyaltyLevelNames of the highest level reached */
	public static int getLoyaltyLevel(int loyalty) {
		int level = 0;
		for (int i = 0; i < LoyaltyData.loyaltyRequiredLevel.length; i++) {
			if (LoyaltyData.loyaltyRequiredLevel[i] > loyalty)
				break;
			level = i;
		}
		return level;
	}

	/** @return the move cost of the terrain of a remembered sector, -1 when impassable */
	public static int getTerrainMoveCost(MemoryLocation location) {
		TerrainData terrain = MainActivity.AppWorldMemory.data.getTerrainData().get(location.getTerrainId());
		return (terrain == null) ? -1 : terrain.movementCost;
	}

	/** @return research points of the player empire applied in the last processed turn */
	public static int getResearchTotal() {
		Empire empire = MainActivity.AppWorldMemory.empire;
		if (!empire.hasReport() || empire.getReport().getEmpireUpdate() == null)
			return 0;
		return empire.getReport().getEmpireUpdate().getResearchPoints();
	}

	/** @return research points the player's settlements generate per turn */
	public static int getResearchGenerated() {
		Empire empire = MainActivity.AppWorldMemory.empire;
		int total = 0;

		for (Settlement settlement : empire.getSettlements()) {
			int type = settlement.getTypeInt();
			int points = (type <= 4) ? WorldData.researchPoints[type] : 0;
			if (settlement.hasBuildings()) {
				for (Building building : settlement.getBuildings()) {
					Double research = building.getData().abilities.get("Research");
					if (research != null)
						points += (int) (double) research * building.getNumber();
				}
			}
			points += (int) (points * WorldData.researchBonuses[empire.getBonus()]);

			double effect = 0;
			int loyalty = SettlementMethods.getTotalLoyalty(settlement);
			for (int i = 0; i < LoyaltyData.loyaltyRequiredLevel.length; i++) {
				if (LoyaltyData.loyaltyRequiredLevel[i] > loyalty)
					break;
				effect = LoyaltyData.loyaltyResearchEffect[i];
			}
			int loyaltyPoints = (int) (effect * points);
			if (effect > 0 && loyaltyPoints < 1)
				loyaltyPoints = 1;
			if (points > 0)
				points += loyaltyPoints;

			if (SettlementMethods.hasGovernorSkill(settlement, "Research"))
				points += EIData.purchaseResearchBonus[type];
			total += points;
		}

		return total + (int) (total * empire.getRace().researchBonus) + (int) (total * empire.getReligion().researchBonus);
	}

	/** @return known active empires of type 1 the player can deal with */
	public static List<MemoryEmpire> getDiplomacyEmpires() {
		List<MemoryEmpire> list = new ArrayList<MemoryEmpire>();
		for (MemoryEmpire memoryEmpire : MainActivity.AppWorldMemory.empire.getMemory().getMemoryEmpires()) {
			Empire empire = getEmpire(memoryEmpire.getId());
			if (memoryEmpire.getType() == WorldData.EMPIRE_TYPE_EMPIRE && empire != null && empire.isActive()
					&& memoryEmpire.getId() != MainActivity.AppWorldMemory.empire.getId())
				list.add(memoryEmpire);
		}
		return list;
	}

	/** @return race ids a player can choose (2..7, those present in the game data) */
	public static List<Integer> getRaceList(Context context) {
		List<Integer> races = new ArrayList<Integer>();
		for (int race = WorldData.RACE_DWARF; race <= WorldData.RACE_KRANT; race++) {
			if (MainActivity.AppWorldMemory.data == null
					|| MainActivity.AppWorldMemory.data.getRaceData().containsKey(WorldData.race[race]))
				races.add(race);
		}
		return races;
	}

	/** @return religion ids a player can choose (those with a description) */
	public static List<Integer> getReligionList(Context context) {
		List<Integer> religions = new ArrayList<Integer>();
		int[] ids = {WorldData.RELIGION_CASH_IS_KING, WorldData.RELIGION_PROTECTION_OF_THE_WEAK,
				WorldData.RELIGION_STRENGTH_IN_NEUTRALITY, WorldData.RELIGION_SURVIVAL_OF_THE_STRONGEST,
				WorldData.RELIGION_THERE_CAN_BE_ONLY_ONE, WorldData.RELIGION_WISDOM_OF_THE_AGES,
				WorldData.RELIGION_WORKING_THE_LAND};
		for (int religion : ids) {
			if (MainActivity.AppWorldMemory.data == null
					|| MainActivity.AppWorldMemory.data.getReligionData().containsKey(WorldData.religions[religion]))
				religions.add(religion);
		}
		return religions;
	}

	// ------------------------------------------------------------------------------------------
	// Options

	/** @return true if the option with the given key is set */
	public static boolean isOptionTrue(int key) {
		Settings settings = MainActivity.AppLayoutMemory.settings;
		if (settings == null)
			return false;
		Boolean value = settings.getOptions().get(key);
		return value != null && value;
	}

	/** Adds options missing from an older settings file with their default values. */
	public static void updateSettingsFile() {
		Map<Integer, Boolean> options = MainActivity.AppLayoutMemory.settings.getOptions();
		for (Map.Entry<Integer, Boolean> option : new Settings().getOptions().entrySet()) {
			if (!options.containsKey(option.getKey()))
				options.put(option.getKey(), option.getValue());
		}
	}

	// ------------------------------------------------------------------------------------------
	// Actions

	/** Sets a button background of an optional colour and icon (imageId -1 for none). */
	public static void setButtonBackground(Context context, View button, EmpireColor color, int imageId, Point size) {
		StateListDrawable drawable = ImageMethods.getButtonDrawable(context, color,
				imageId == -1 ? null : new Integer[] {imageId}, size);
		button.setBackground(drawable);
	}

	/** Sets a button background of an optional colour and icon, sized by the icon. */
	public static void setButtonBackground(Context context, View button, EmpireColor color, int imageId) {
		setButtonBackground(context, button, color, imageId, null);
	}

	/**
	 * Chooses an automatic farming improvement for a settlement: the farmable sector in sight,
	 * not improved by another settlement, whose next level gives the most food (nearest first on
	 * equal food).
	 */
	public static void updateImproveSector(Settlement settlement) {
		if (settlement == null || SettlementMethods.isOutpost(settlement))
			return;

		Empire empire = MainActivity.AppWorldMemory.empire;
		World world = MainActivity.AppWorldMemory.world;
		Map<Sector, Location> map = world.getMaps().get(settlement.getLevel());
		Sector center = settlement.getSector();
		int sight = SettlementData.sight[settlement.getTypeInt()];

		Sector best = null;
		double bestFood = 0;
		int bestRange = Integer.MAX_VALUE;

		for (int x = center.getX() - sight; x <= center.getX() + sight; x++) {
			for (int y = center.getY() - sight; y <= center.getY() + sight; y++) {
				Sector sector = new Sector(x, y);
				Location location = map.get(sector);
				if (location == null || !isFarmable(location.getData().id) || location.getFarmLevel() >= 9
						|| !hasFarmingTechnology(empire, location)
						|| isImprovedByOther(empire, settlement, settlement.getLevel(), sector)
						|| !MapMethods.lineOfSight(world, empire.getId(), center, sector, settlement.getLevel(), false))
					continue;

				int range = MapMethods.calculateRange(center, sector);
				if (range >= WorldData.foodFactorDistance.length)
					continue;
				double food = location.getData().food * WorldData.foodFactorDistance[range] * (location.getRiver() ? 2 : 1);
				if (best == null || food > bestFood || (food == bestFood && range < bestRange)) {
					best = sector;
					bestFood = food;
					bestRange = range;
				}
			}
		}

		if (best != null)
			settlement.setTerrainProject(new TerrainProject(TerrainProject.TYPE_IMPROVE_FARMING, best, settlement.getLevel(), -1));
	}

	/** Sorts the empire's company designs by race, company class and name. */
	public static void sortCompanyData(Empire empire) {
		Collections.sort(empire.getMemory().getCompanyData(), new Comparator<CompanyData>() {
			@Override
			public int compare(CompanyData a, CompanyData b) {
				int race = EmpireMethods.getCompanyDataRace(a) - EmpireMethods.getCompanyDataRace(b);
				if (race != 0)
					return race;
				if (a.companyType != b.companyType)
					return a.companyType - b.companyType;
				return a.type.compareToIgnoreCase(b.type);
			}
		});
	}

	/**
	 * Checks the world's victory conditions and ends the game (world inactive) when one is met or
	 * when the player's empire is eliminated.
	 *
	 * @return x = id of the empire the end refers to, y = victory condition (1..4); when no
	 *         condition is met, the leading empire and condition 3; null only if no empire leads
	 */
	public static Point checkVictoryConditions() {
		World world = MainActivity.AppWorldMemory.world;
		List<Empire> active = new ArrayList<Empire>();
		int empireCount = 0;
		for (Empire empire : world.getEmpires()) {
			if (empire.getType() == WorldData.EMPIRE_TYPE_EMPIRE) {
				empireCount++;
				if (empire.isActive())
					active.add(empire);
			}
		}

		Point result = null;
		if (world.getVictoryConditions() != null && empireCount > 1 && !active.isEmpty()) {
			for (int condition : world.getVictoryConditions()) {
				Empire winner = getVictor(condition, active);
				if (winner != null) {
					result = new Point(winner.getId(), condition);
					break;
				}
			}
		}

		Empire player = world.getPlayerEmpire();
		if (result != null || (!MainActivity.AppWorldMemory.observeMode && player != null && !player.isActive()))
			world.setActive(false);

		if (result == null) {
			Empire leader = getRankingLeader(active.isEmpty() ? world.getEmpires() : active);
			if (leader != null)
				result = new Point(leader.getId(), WorldData.VICTORY_CONDITION_HEAD_OF_THE_PACK);
		}
		return result;
	}

	/** @return the dialog describing the current season */
	public static TextDialog getSeasonDialog(Context context) {
		String season = WorldMethods.getSeason(MainActivity.AppWorldMemory.world);
		int header;
		int text;
		if (season.equals("Winter")) {
			header = R.string.dSeason_headerWinter;
			text = R.string.dSeason_textWinter;
		} else if (season.equals("Spring")) {
			header = R.string.dSeason_headerSpring;
			text = R.string.dSeason_textSpring;
		} else if (season.equals("Summer")) {
			header = R.string.dSeason_headerSummer;
			text = R.string.dSeason_textSummer;
		} else {
			header = R.string.dSeason_headerAutumn;
			text = R.string.dSeason_textAutumn;
		}
		return new TextDialog(context, header, text, ImageMethods.getSeasonBitmapId() + 1, true);
	}

	// ------------------------------------------------------------------------------------------
	// Private helpers

	/** @return the empire among the active ones meeting the victory condition, or null */
	private static Empire getVictor(int condition, List<Empire> active) {
		if (condition == WorldData.VICTORY_CONDITION_SOLE_SURVIVOR) {
			return (active.size() == 1) ? active.get(0) : null;

		} else if (condition == WorldData.VICTORY_CONDITION_DOMINATOR) {
			// Every remaining capital belongs to one empire
			Empire holder = null;
			for (Empire empire : active) {
				for (Settlement settlement : empire.getSettlements()) {
					if (settlement.getTypeInt() == SettlementData.typeCapital) {
						if (holder != null && holder != empire)
							return null;
						holder = empire;
					}
				}
			}
			return holder;

		} else if (condition == WorldData.VICTORY_CONDITION_HEAD_OF_THE_PACK) {
			// The leader's score is at least 3 times that of the runner-up
			Empire first = null;
			int firstValue = 0;
			int secondValue = 0;
			for (Empire empire : active) {
				int value = empire.hasReport() ? empire.getReport().getRankingValue() : 0;
				if (first == null || value > firstValue) {
					secondValue = (first == null) ? secondValue : firstValue;
					first = empire;
					firstValue = value;
				} else if (value > secondValue) {
					secondValue = value;
				}
			}
			return (active.size() > 1 && secondValue > 0
					&& firstValue >= WorldData.VICTORY_CONDITION_HEAD_OF_THE_PACK_MIN * secondValue) ? first : null;

		} else if (condition == WorldData.VICTORY_CONDITION_LORD_OF_THE_REALMS) {
			// One empire holds at least 65% of all settlements (outposts excluded)
			int total = 0;
			Empire best = null;
			int bestCount = 0;
			for (Empire empire : active) {
				int count = 0;
				for (Settlement settlement : empire.getSettlements())
					if (!SettlementMethods.isOutpost(settlement))
						count++;
				total += count;
				if (count > bestCount) {
					best = empire;
					bestCount = count;
				}
			}
			return (total > 0 && bestCount >= WorldData.VICTORY_CONDITION_LORD_OF_THE_REALMS_MIN * total) ? best : null;
		}
		return null;
	}

	/** @return the empire of type 1 with the highest ranking value, or null */
	private static Empire getRankingLeader(List<Empire> empires) {
		Empire leader = null;
		int best = Integer.MIN_VALUE;
		for (Empire empire : empires) {
			if (empire.getType() != WorldData.EMPIRE_TYPE_EMPIRE)
				continue;
			int value = empire.hasReport() ? empire.getReport().getRankingValue() : 0;
			if (value > best) {
				best = value;
				leader = empire;
			}
		}
		return leader;
	}

	/** @return true if the terrain id can be improved for farming */
	private static boolean isFarmable(int terrainId) {
		for (int id : FARMABLE_TERRAINS)
			if (id == terrainId)
				return true;
		return false;
	}

	/** @return true if the empire knows the technology needed for the next farm level */
	private static boolean hasFarmingTechnology(Empire empire, Location location) {
		int nextLevel = location.getFarmLevel() + 1;
		if (nextLevel <= 1)
			return true;
		int id = location.getData().id;
		String prefix;
		if (id == 70 || id == 80 || id == 210)
			prefix = "AH0";
		else if (id == 30 || id == 260)
			prefix = "HU0";
		else
			prefix = "FA0";
		return EmpireMethods.findTechnology(empire, prefix + (nextLevel - 1));
	}

	/** @return true if another settlement of the empire already improves the sector */
	private static boolean isImprovedByOther(Empire empire, Settlement settlement, int level, Sector sector) {
		for (Settlement other : empire.getSettlements()) {
			if (other != settlement && other.hasTerrainProject()) {
				TerrainProject project = other.getTerrainProject();
				if (project.getLevel() == level && project.getSector().equals(sector))
					return true;
			}
		}
		return false;
	}
}
