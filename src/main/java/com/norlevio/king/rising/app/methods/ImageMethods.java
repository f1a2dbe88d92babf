/*
 * Cuts, recolours and composes every bitmap the game draws, and keeps them in shared arrays.
 * Interface icons are registered with their sheet positions in
 * MainActivity.AppLayoutMemory.graphics by prepareGraphics, then either cut all at once by
 * preloadGraphics or one at a time on demand by getImage. The 60-pixel map tiles go into
 * AppLayoutMemory.mapGraphics through loadMapGraphics. createEmpireGraphics then reads those tiles
 * to build recoloured copies per empire in MainActivity.AppWorldMemory.empireGraphics, so it has
 * to run after loadMapGraphics and prepareGraphics. The lookup methods turn armies, fleets,
 * settlements, buildings, terrain, season and weather into ImageConstants ids and return the
 * cached bitmap, and the two clear methods recycle those caches.
 */
package com.norlevio.king.rising.app.methods;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.SparseArray;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.ImageInfo;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.LeaderData;
import com.norlevio.king.empires.world.empire.TechnologyData;
import com.norlevio.king.empires.world.map.Location;
import com.norlevio.king.empires.world.map.MapMethods;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryArmy;
import com.norlevio.king.empires.world.memory.MemoryFleet;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.memory.MemoryRaceType;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.rising.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own. Every cache it fills or reads is reached through
 * MainActivity.AppLayoutMemory or MainActivity.AppWorldMemory. Bitmaps placed there outlive the
 * call that made them and are handed out to every later caller as the same instance.
 */
public class ImageMethods {
	/**
	 * Log tag for the debug line that each loader and clearer writes when it starts, and for the
	 * per-empire colour details that createEmpireGraphics logs.
	 */
	private final static String TAG = "ImageMethods";
	
	public static final int
		ACTION_NONE = 1,
		ACTION_TERRAIN_ONLY = 2;
	
	public static final int
		SIZE_FULL = 1,
		SIZE_LAYOUT = 2,
		SIZE_ZOOM = 3;
	
	/**
	 * Integer keys that name every graphic. Interface icons index AppLayoutMemory.graphics. Map
	 * tiles and overlays index AppLayoutMemory.mapGraphics, and the recoloured ones also index
	 * each empire's array in empireGraphics. SparseArray.put replaces an entry that already has
	 * the same key, so each id has to stay distinct within the array it indexes. The 50 and 100
	 * pixel ids of a pair differ by one, but which one is larger changes from group to group. Look
	 * each id up by name rather than deriving one from the other.
	 */
	public static class ImageConstants {
		/*
		 * User interface icons, each in a 100 and a 50 pixel version.
		 */
		public static final int
			ARMIES_100 = 1001,
			ARMIES_50 = 1000;
		
		/**
		 * In most interface pairs the 100-pixel icon takes the odd id and the 50-pixel one the
		 * even id below it. For example, ARMY_BUILD_CASTLE_100 is 1011 and ARMY_BUILD_CASTLE_50 is
		 * 1010.
		 */
		public static final int
			ARMY_BUILD_CASTLE_100 = 1011,
			ARMY_BUILD_CASTLE_50 = 1010;
		
		public static final int
			ARMY_BUILD_CITADEL_100 = 1021,
			ARMY_BUILD_CITADEL_50 = 1020;
		
		/**
		 * The road-building and pillage pairs sit in the 1620s and 1630s, apart from the other
		 * army orders. prepareGraphics places their images on the icons_main3 sheets, not on
		 * icons_main1 with the rest of the army orders.
		 */
		public static final int
			ARMY_BUILD_ROAD_100 = 1621,
			ARMY_BUILD_ROAD_50 = 1620;
		
		public static final int
			ARMY_BUILD_TOWER_100 = 1031,
			ARMY_BUILD_TOWER_50 = 1030;
		
		public static final int
			ARMY_DISBAND_100 = 1041,
			ARMY_DISBAND_50 = 1040;
		
		public static final int
			ARMY_ENTER_CAVE_100 = 1051,
			ARMY_ENTER_CAVE_50 = 1050;
		
		public static final int
			ARMY_GARRISON_100 = 1061,
			ARMY_GARRISON_50 = 1060;
		
		public static final int
			ARMY_INFO_100 = 1071,
			ARMY_INFO_50 = 1070;
		
		public static final int
			ARMY_MOVE_100 = 1081,
			ARMY_MOVE_50 = 1080;
		
		public static final int
			ARMY_PILLAGE_100 = 1631,
			ARMY_PILLAGE_50 = 1630;
		
		public static final int
			ARMY_REINFORCE_100 = 1091,
			ARMY_REINFORCE_50 = 1090;
		
		public static final int
			ARMY_SETTLE_100 = 1101,
			ARMY_SETTLE_50 = 1100;
		
		public static final int
			ARMY_TRANSFER_100 = 1111,
			ARMY_TRANSFER_50 = 1110;
		
		public static final int
			BARRACKS_100 = 1121,
			BARRACKS_50 = 1120;
		
		public static final int
			BUILDINGS_100 = 1131,
			BUILDINGS_50 = 1130;
		
		public static final int
			CHANGE_NAME_100 = 1641,
			CHANGE_NAME_50 = 1640;
		
		public static final int
			COMBAT_LAND_100 = 1141,
			COMBAT_LAND_50 = 1140;

		public static final int
			COMBAT_LAND_DETAILS_100 = 1151,
			COMBAT_LAND_DETAILS_50 = 1150;

		public static final int
			COMBAT_LAND_POST_100 = 1161,
			COMBAT_LAND_POST_50 = 1160;

		public static final int
			COMBAT_LAND_PRE_100 = 1171,
			COMBAT_LAND_PRE_50 = 1170;

		public static final int
			COMBAT_LAND_SUMMARY_100 = 1181,
			COMBAT_LAND_SUMMARY_50 = 1180;

		/**
		 * The naval combat pairs swap the usual pattern: the 100-pixel icon takes the even id and
		 * the 50-pixel one the odd id. COMBAT_NAVAL_100 is 1720 and COMBAT_NAVAL_50 is 1721.
		 */
		public static final int
			COMBAT_NAVAL_100 = 1720,
			COMBAT_NAVAL_50 = 1721;
		
		public static final int
			COMBAT_NAVAL_DETAILS_100 = 1730,
			COMBAT_NAVAL_DETAILS_50 = 1731;
		
		public static final int
			COMBAT_NAVAL_PRE_100 = 1740,
			COMBAT_NAVAL_PRE_50 = 1741;
		
		public static final int
			COMBAT_NAVAL_SUMMARY_100 = 1750,
			COMBAT_NAVAL_SUMMARY_50 = 1751;
		
		public static final int
			COST_100 = 1191,
			COST_50 = 1190;
		
		public static final int
			DESIGN_COMPANY_100 = 1201,
			DESIGN_COMPANY_50 = 1200;
		
		public static final int
			DIPLOMACY_100 = 1211,
			DIPLOMACY_50 = 1210;
		
		public static final int
			END_TURN_100 = 1221,
			END_TURN_50 = 1220;

		/**
		 * Error, report, treasury balance and research event icons sit in the 1650 to 1680 range.
		 * prepareGraphics registers them at the end of the icons_main3 sheets, after the
		 * settlement and zoom icons.
		 */
		public static final int
			ERROR_100 = 1651,
			ERROR_50 = 1650;
		
		public static final int
			EVENT_COMBAT_100 = 1231,
			EVENT_COMBAT_50 = 1230;

		public static final int
			EVENT_CONQUERED_SETTLEMENT_100 = 1241,
			EVENT_CONQUERED_SETTLEMENT_50 = 1240;

		public static final int
			EVENT_EMPIRE_SIGHTING_100 = 1251,
			EVENT_EMPIRE_SIGHTING_50 = 1250;

		public static final int
			EVENT_IDLE_ARMY_100 = 1261,
			EVENT_IDLE_ARMY_50 = 1260;
		
		public static final int
			EVENT_LOST_SETTLEMENT_100 = 1271,
			EVENT_LOST_SETTLEMENT_50 = 1270;
		
		public static final int
			EVENT_NEW_CONSTRUCTION_100 = 1281,
			EVENT_NEW_CONSTRUCTION_50 = 1280;
		
		public static final int
			EVENT_REPORT_100 = 1661,
			EVENT_REPORT_50 = 1660;
		
		public static final int
			EVENT_RESEARCH_100 = 1681,
			EVENT_RESEARCH_50 = 1680;
		
		public static final int
			EVENT_SIGHTING_100 = 1291,
			EVENT_SIGHTING_50 = 1290;
		
		public static final int
			EVENT_STARVATION_100 = 1301,
			EVENT_STARVATION_50 = 1300;
		
		public static final int
			FOOD_100 = 1311,
			FOOD_50 = 1310;
		
		public static final int
			GAME_MENU_100 = 1321,
			GAME_MENU_50 = 1320;
		
		public static final int
			HISTORY_100 = 1331,
			HISTORY_50 = 1330;
		
		public static final int
			INFO_100 = 1341,
			INFO_50 = 1340;
		
		public static final int
			LEADERS_100 = 1351,
			LEADERS_50 = 1350;
		
		public static final int
			LOYALTY_100 = 1361,
			LOYALTY_50 = 1360;
		
		public static final int
			MAP_SUBSURFACE_100 = 1371,
			MAP_SUBSURFACE_50 = 1370;
		
		public static final int
			MAP_SURFACE_100 = 1381,
			MAP_SURFACE_50 = 1380;
		
		public static final int
			MESSAGE_ARCHIVE_100 = 1391,
			MESSAGE_ARCHIVE_50 = 1390;
		
		public static final int
			MESSAGE_COMPOSE_100 = 1401,
			MESSAGE_COMPOSE_50 = 1400;
		
		public static final int
			MESSAGE_NEW_100 = 1411,
			MESSAGE_NEW_50 = 1410;
		
		public static final int
			ORDER_MENU_100 = 1421,
			ORDER_MENU_50 = 1420;
		
		public static final int
			OUTPOST_DISBAND_100 = 1431,
			OUTPOST_DISBAND_50 = 1430;
		
		public static final int
			POPULATION_100 = 1441,
			POPULATION_50 = 1440;

		public static final int
			PRODUCTION_100 = 1451,
			PRODUCTION_50 = 1450;
		
		public static final int
			PRODUCTION_BUILDING_100 = 1461,
			PRODUCTION_BUILDING_50 = 1460;
		
		public static final int
			PRODUCTION_COMPANY_100 = 1471,
			PRODUCTION_COMPANY_50 = 1470;
			
		public static final int
			RANKING_100 = 1481,
			RANKING_50 = 1480;
		
		public static final int
			RESEARCH_100 = 1491,
			RESEARCH_50 = 1490;
		
		public static final int
			SAVE_GAME_100 = 1501,
			SAVE_GAME_50 = 1500;
		
		public static final int
			SETTLEMENTS_100 = 1551,
			SETTLEMENTS_50 = 1550;
		
		public static final int
			SETTLEMENT_DEMOLISH_100 = 1561,
			SETTLEMENT_DEMOLISH_50 = 1560;
		
		public static final int
			SETTLEMENT_HIRE_LEADER_100 = 1571,
			SETTLEMENT_HIRE_LEADER_50 = 1570;
		
		public static final int
			SETTLEMENT_IMPROVE_100 = 1581,
			SETTLEMENT_IMPROVE_50 = 1580;
		
		public static final int
			SETTLEMENT_INFO_100 = 1591,
			SETTLEMENT_INFO_50 = 1590;
		
		/**
		 * Of the sword point ids, only SWORD_POINT_1 and SWORD_POINT_2 get an entry in
		 * prepareGraphics. getImage returns null for an id that has no entry there.
		 */
		public static final int
			SWORD_POINT_1_100 = 1840,
			SWORD_POINT_1_50 = 1841;
		
		public static final int
			SWORD_POINT_2_100 = 1850,
			SWORD_POINT_2_50 = 1851;
		
		public static final int
			SWORD_POINT_3_100 = 1860,
			SWORD_POINT_3_50 = 1861;
		
		public static final int
			SWORD_POINT_4_100 = 1870,
			SWORD_POINT_4_50 = 1871;
		
		public static final int
			SWORD_POINT_5_100 = 1880,
			SWORD_POINT_5_50 = 1881;
		
		public static final int
			SWORD_POINT_6_100 = 1890,
			SWORD_POINT_6_50 = 1891;
		
		public static final int
			SWORD_POINT_7_100 = 1900,
			SWORD_POINT_7_50 = 1901;
		
		public static final int
			SWORD_POINT_8_100 = 1910,
			SWORD_POINT_8_50 = 1911;
		
		public static final int
			TREASURY_100 = 1601,
			TREASURY_50 = 1600;
		
		public static final int
			TREASURY_BALANCE_100 = 1671,
			TREASURY_BALANCE_50 = 1670;
		
		public static final int
			ZOOM_100 = 1611,
			ZOOM_50 = 1610;
		
		/**
		 * getWeatherBitmapId returns only the 50-pixel weather ids. The 100-pixel ones are
		 * registered on the icons_main4_100 sheet for any caller that asks for them directly.
		 */
		public static final int
			WEATHER_CALM_100 = 1690,
			WEATHER_CALM_50 = 1691,
			WEATHER_STORM_100 = 1700,
			WEATHER_STORM_50 = 1701,
			WEATHER_WIND_100 = 1710,
			WEATHER_WIND_50 = 1711;
		
		/*
		 * Fleet interface icons.
		 */
		public static final int
			FLEETS_100 = 1760,
			FLEETS_50 = 1761;
		
		/**
		 * The fleet order ids follow the naval pattern: the even id is the 100-pixel icon and the
		 * odd id the 50-pixel icon. All of them are cut from the icons_main4 sheets.
		 */
		public static final int
			FLEET_MOVE_100 = 1770,
			FLEET_MOVE_50 = 1771;
		
		public static final int
			FLEET_INFO_100 = 1780,
			FLEET_INFO_50 = 1781;
		
		public static final int
			FLEET_TRANSFER_100 = 1790,
			FLEET_TRANSFER_50 = 1791;
		
		public static final int
			FLEET_REPAIR_100 = 1800,
			FLEET_REPAIR_50 = 1801;
		
		public static final int
			FLEET_DISBAND_100 = 1810,
			FLEET_DISBAND_50 = 1811;
		
		public static final int
			PRODUCTION_SQUADRON_100 = 1820,
			PRODUCTION_SQUADRON_50 = 1821;
		
		public static final int
			FLEET_DISEMBARK_100 = 1830,
			FLEET_DISEMBARK_50 = 1831;
		
		/*
		 * Race icon drawn on the empire colour, created per empire.
		 */
		public static final int
			EMPIRE_50 = 10001;
		
		/*
		 * Race icons.
		 */
		public static final int
			RACE_DWARF_50 = 3000,
			RACE_DWARF_100 = 3001;
		
		/**
		 * Race icon pairs put the 50-pixel id first. createEmpireGraphics and getRaceBitmapId read
		 * only the 50-pixel ids, and prepareGraphics registers only those, on the icons_types1_50
		 * sheet.
		 */
		public static final int
			RACE_ELF_50 = 2110,
			RACE_ELF_100 = 2111;
		
		public static final int
			RACE_ENDE_50 = 2120,
			RACE_ENDE_100 = 2121;
		
		public static final int
			RACE_GREENSKIN_50 = 2130,
			RACE_GREENSKIN_100 = 2131;
		
		public static final int
			RACE_HUMAN_50 = 2140,
			RACE_HUMAN_100 = 2141;
		
		public static final int
			RACE_KRANT_50 = 3010,
			RACE_KRANT_100 = 3011;
		
		public static final int
			RACE_RANDOM_50 = 2150,
			RACE_RANDOM_100 = 2151;
		
		/**
		 * Season ids come in 50/100 pairs. getSeasonBitmapId maps the season name from
		 * WorldMethods.getSeason to the 50-pixel id of each pair.
		 */
		public static final int
			SEASON_AUTUMN_50 = 1510,
			SEASON_AUTUMN_100 = 1511,
			SEASON_SPRING_50 = 1520,
			SEASON_SPRING_100 = 1521,
			SEASON_SUMMER_50 = 1530,
			SEASON_SUMMER_100 = 1531,
			SEASON_WINTER_50 = 1540,
			SEASON_WINTER_100 = 1541;
		
		/*
		 * Religion icons.
		 */
		public static final int
			RELIGION_CASH_IS_KING_50 = 2160,
			RELIGION_CASH_IS_KING_100 = 2161,
			RELIGION_PROTECTION_OF_THE_WEAK_50 = 2170,
			RELIGION_PROTECTION_OF_THE_WEAK_100 = 2171,
			RELIGION_RANDOM_50 = 2180,
			RELIGION_RANDOM_100 = 2181,
			RELIGION_STRENGTH_IN_NEUTRALITY_50 = 2190,
			RELIGION_STRENGTH_IN_NEUTRALITY_100 = 2191,
			RELIGION_SURVIVAL_OF_THE_STRONGEST_50 = 2200,
			RELIGION_SURVIVAL_OF_THE_STRONGEST_100 = 2201,
			RELIGION_THERE_CAN_BE_ONLY_ONE_50 = 2210,
			RELIGION_THERE_CAN_BE_ONLY_ONE_100 = 2211,
			RELIGION_WISDOM_OF_THE_AGES_50 = 2220,
			RELIGION_WISDOM_OF_THE_AGES_100 = 2221,
			RELIGION_WORKING_THE_LAND_50 = 2230,
			RELIGION_WORKING_THE_LAND_100 = 2231;
		
		/*
		 * Skill icons.
		 */
		public static final int
			SKILL_BERSERK_50 = 2240,
			SKILL_BERSERK_100 = 2241,
			SKILL_DUEL_50 = 2250,
			SKILL_DUEL_100 = 2251,
			SKILL_FIREBALL_50 = 2260,
			SKILL_FIREBALL_100 = 2261,
			SKILL_FOG_50 = 2270,
			SKILL_FOG_100 = 2271,
			SKILL_GENERAL_50 = 2280,
			SKILL_GENERAL_100 = 2281,
			SKILL_MELEE_50 = 2290,
			SKILL_MELEE_100 = 2291,
			SKILL_RALLY_50 = 2300,
			SKILL_RALLY_100 = 2301,
			SKILL_RANGED_50 = 2310,
			SKILL_RANGED_100 = 2311,
			SKILL_SHIELD_50 = 2320,
			SKILL_SHIELD_100 = 2321;
		
		/*
		 * Technology category icons.
		 */
		public static final int
			TECHNOLOGY_BASIC_50 = 2330,
			TECHNOLOGY_BASIC_100 = 2331;
		
		/**
		 * The technology category ids are looked up by getTechnologyBitmap using the category
		 * string of a TechnologyData. Only the 50-pixel versions are cut, from icons_types2_50.
		 */
		public static final int
			TECHNOLOGY_DEVELOPMENT_50 = 2340,
			TECHNOLOGY_DEVELOPMENT_100 = 2341;
		
		public static final int
			TECHNOLOGY_ENCHANTMENT_50 = 2350,
			TECHNOLOGY_ENCHANTMENT_100 = 2351;
		
		public static final int
			TECHNOLOGY_FOOD_50 = 2360,
			TECHNOLOGY_FOOD_100 = 2361;
		
		public static final int
			TECHNOLOGY_MILITARY_50 = 2370,
			TECHNOLOGY_MILITARY_100 = 2371;
		
		/*
		 * Building type icons.
		 */
		public static final int
			BUILDING_ECONOMY_50 = 2000,
			BUILDING_ECONOMY_100 = 2001;
		
		/**
		 * getBuildingBitmap chooses among the building type ids from the numeric type of a
		 * BuildingData. Only the 50-pixel versions are registered, on icons_types1_50.
		 */
		public static final int
			BUILDING_FOOD_50 = 2010,
			BUILDING_FOOD_100 = 2011;
		
		public static final int
			BUILDING_LOYALTY_50 = 2020,
			BUILDING_LOYALTY_100 = 2021;
		
		public static final int
			BUILDING_MILITARY_50 = 2030,
			BUILDING_MILITARY_100 = 2031;
		
		public static final int
			BUILDING_POPULATION_50 = 2040,
			BUILDING_POPULATION_100 = 2041;
		
		public static final int
			BUILDING_PRODUCTION_50 = 2050,
			BUILDING_PRODUCTION_100 = 2051;
		
		public static final int
			BUILDING_RESEARCH_50 = 2060,
			BUILDING_RESEARCH_100 = 2061;
		
		public static final int
			BUILDING_UNIQUE_50 = 2070,
			BUILDING_UNIQUE_100 = 2071;
		
		/*
		 * Leader type icons.
		 */
		public static final int
			LEADER_COMMANDER_50 = 2080,
			LEADER_COMMANDER_100 = 2081;
		
		/**
		 * getLeaderBitmap picks among the leader type ids by exact match on the leader type
		 * string.
		 */
		public static final int
			LEADER_MAGE_50 = 2090,
			LEADER_MAGE_100 = 2091;
		
		public static final int
			LEADER_WARRIOR_50 = 2100,
			LEADER_WARRIOR_100 = 2101;
		
		/*
		 * Neutral map graphics.
		 */
		public static final int
			NEUTRAL_DRAGON = 5050,
			NEUTRAL_GHOUL = 5060,
			NEUTRAL_LIZARDMEN = 6000,
			NEUTRAL_LIZARDMEN_NEST = 6010,
			NEUTRAL_MINOTAUR = 6020,
			NEUTRAL_MINOTAUR_NEST = 6030;
		
		/*
		 * Outposts.
		 */
		public static final int
			OUTPOST_CASTLE = 5070,
			OUTPOST_CITADEL = 5080,
			OUTPOST_WATCHTOWER = 5090;
		
		/*
		 * Company map graphics per race.
		 */
		public static final int
			RACE_DWARF_INF_CIVILIAN = 6090,
			RACE_DWARF_INF_SCOUT = 6100,
			RACE_DWARF_INF_WARRIOR = 6050,
			RACE_DWARF_FLY_WARRIOR = 6040,
			
			RACE_ELF_CAV_WARRIOR = 5100,
			RACE_ELF_FLY_WARRIOR = 5110,
			RACE_ELF_INF_CIVILIAN = 5380,
			RACE_ELF_INF_SCOUT = 5390,
			RACE_ELF_INF_WARRIOR = 5120,
			
			RACE_ENDE_INF_CIVILIAN = 5400,
			RACE_ENDE_INF_SCOUT = 5410,
			RACE_ENDE_INF_WARRIOR = 5130,
			
			RACE_GREENSKIN_CAV_WARRIOR = 5140,
			RACE_GREENSKIN_FLY_WARRIOR = 5150,
			RACE_GREENSKIN_INF_CIVILIAN = 5420,
			RACE_GREENSKIN_INF_SCOUT = 5430,
			RACE_GREENSKIN_INF_WARRIOR = 5160,
			
			RACE_HUMAN_CAV_WARRIOR = 5170,
			RACE_HUMAN_FLY_WARRIOR = 5180,
			RACE_HUMAN_INF_CIVILIAN = 5440,
			RACE_HUMAN_INF_SCOUT = 5450,
			RACE_HUMAN_INF_WARRIOR = 5190,
			
			RACE_KRANT_CAV_WARRIOR = 6060,
			RACE_KRANT_FLY_SCOUT = 6110,
			RACE_KRANT_FLY_WARRIOR = 6070,
			RACE_KRANT_INF_CIVILIAN = 6120,
			RACE_KRANT_INF_WARRIOR = 6080;
		
		/*
		 * Terrain tiles.
		 */
		public static final int
			NETHERWORLD_BROKEN_CAVE = 4000,
			NETHERWORLD_FOREST_CAVE = 4010,
			NETHERWORLD_OCEAN = 4020,
			NETHERWORLD_OPEN_CAVE = 4030,
			NETHERWORLD_SOFT_ROCK = 4040,
			NETHERWORLD_SOLID_ROCK = 4050,
			NETHERWORLD_TINY_TUNNELLED_CORRIDORS = 4060,
			NETHERWORLD_TUNNELLED_CORRIDORS = 4070,
			
			SURFACE_BROKEN_GROUND = 4080,
			SURFACE_DEEP_FOREST = 4090,
			SURFACE_FOREST = 4100,
			SURFACE_FOREST_SWAMP = 4110,
			SURFACE_HIGH_MOUNTAINS = 4120,
			SURFACE_HILLS = 4130,
			SURFACE_OCEAN = 4140,
			SURFACE_PLAINS = 4150,
			SURFACE_SWAMP = 4160;
		
		/*
		 * Terrain tiles with farms.
		 */
		public static final int
			NETHERWORLD_BROKEN_CAVE_FOOD = 4170,
			NETHERWORLD_FOREST_CAVE_FOOD = 4180,
			NETHERWORLD_OPEN_CAVE_FOOD = 4210;
		
		/**
		 * Only these surface terrains, and the three netherworld caves above, have a version with
		 * farms. getTerrainBitmap uses them in place of the plain tile when the sector's farm
		 * level is above zero. Every other terrain ignores the farm level.
		 */
		public static final int
			SURFACE_BROKEN_GROUND_FOOD = 4260,
			SURFACE_FOREST_FOOD = 4270,
			SURFACE_HILLS_FOOD = 4280,
			SURFACE_PLAINS_FOOD = 4310;
		
		/*
		 * River, border and corner overlays.
		 */
		public static final int
			NETHERWORLD_RIVER1 = 4220,
			NETHERWORLD_RIVER2 = 4230,
			NETHERWORLD_RIVER3 = 4400,
			NETHERWORLD_RIVER4 = 4410,
			NETHERWORLD_RIVER5 = 4420,
			NETHERWORLD_RIVER6 = 4430,
			NETHERWORLD_RIVER7 = 4440,
			NETHERWORLD_RIVER8 = 4450,
			
			NETHERWORLD_ROCK_BORDER_TOP = 4460,
			NETHERWORLD_ROCK_BORDER_RIGHT = 4470,
			NETHERWORLD_ROCK_BORDER_BOTTOM = 4480,
			NETHERWORLD_ROCK_BORDER_LEFT = 4240,
			NETHERWORLD_ROCK_CORNER_NW = 4490,
			NETHERWORLD_ROCK_CORNER_NE = 4500,
			NETHERWORLD_ROCK_CORNER_SE = 4510,
			NETHERWORLD_ROCK_CORNER_SW = 4250,
			
			NETHERWORLD_OCEAN_BORDER_TOP = 4340,
			NETHERWORLD_OCEAN_BORDER_RIGHT = 4350,
			NETHERWORLD_OCEAN_BORDER_BOTTOM = 4360,
			NETHERWORLD_OCEAN_BORDER_LEFT = 4190,
			NETHERWORLD_OCEAN_CORNER_NW = 4370,
			NETHERWORLD_OCEAN_CORNER_NE = 4380,
			NETHERWORLD_OCEAN_CORNER_SE = 4390,
			NETHERWORLD_OCEAN_CORNER_SW = 4200,
			
			SURFACE_RIVER1 = 4320,
			SURFACE_RIVER2 = 4330,
			SURFACE_RIVER3 = 4580,
			SURFACE_RIVER4 = 4590,
			SURFACE_RIVER5 = 4600,
			SURFACE_RIVER6 = 4610,
			SURFACE_RIVER7 = 4620,
			SURFACE_RIVER8 = 4630,
			
			SURFACE_OCEAN_BORDER_TOP = 4520,
			SURFACE_OCEAN_BORDER_RIGHT = 4530,
			SURFACE_OCEAN_BORDER_BOTTOM = 4540,
			SURFACE_OCEAN_BORDER_LEFT = 4290,
			SURFACE_OCEAN_CORNER_NW = 4550,
			SURFACE_OCEAN_CORNER_NE = 4560,
			SURFACE_OCEAN_CORNER_SE = 4570,
			SURFACE_OCEAN_CORNER_SW = 4300;
		
		/*
		 * Road overlays.
		 */
		public static final int
			ROAD1 = 6130,
			ROAD2 = 6140,
			ROAD3 = 6150,
			ROAD4 = 6160,
			ROAD5 = 6170,
			ROAD6 = 6180,
			ROAD7 = 6190,
			ROAD8 = 6200;
		
		/*
		 * Movement markers.
		 */
		public static final int
			MOVE_ARROW_GREEN = 5010,
			MOVE_ARROW_RED = 5020,
			MOVE_DOT_GREEN = 5030,
			MOVE_DOT_RED = 5040;
		
		/**
		 * Drawn last over a terrain tile whenever the sector has a portal, so it sits above rivers
		 * and roads.
		 */
		public static final int
			CAVE_OPENING = 5000;
		
		/*
		 * Sector overlays.
		 */
		public static final int
			SECTOR_ARMIES = 5200,
			SECTOR_ARMIES_FLEETS = 6230,
			SECTOR_FLEETS = 6240,
			SECTOR_HIGHLIGHTED = 5210,
			SECTOR_SELECTED = 5220,
			SECTOR_SHADOWED = 5230,
			SECTOR_UNEXPLORED = 5240;
		
		/*
		 * Settlements.
		 */
		public static final int
			SETTLEMENT_CAPITAL = 5250,
			SETTLEMENT_CITY = 5260,
			SETTLEMENT_LARGE_TOWN = 5270,
			SETTLEMENT_PROVINCE_CAPITAL = 5280,
			SETTLEMENT_SMALL_TOWN = 5290;
		
		/*
		 * Terrain work overlays.
		 */
		public static final int
			TERRAIN_BURN = 5300,
			TERRAIN_BURN_FARM = 5310,
			TERRAIN_CURRENT_BURN = 5320,
			TERRAIN_CURRENT_FARM = 5330,
			TERRAIN_CURRENT_GROW = 5340,
			TERRAIN_FARM = 5350,
			TERRAIN_FARM_GROW = 5360,
			TERRAIN_GROW = 5370;
		
		/*
		 * Ships.
		 */
		public static final int
			SHIP_GALLEY = 6210,
			SHIP_SAIL = 6220;
	}
	
	/**
	 * Recycles every recoloured bitmap, empties each empire's array and then the outer array.
	 * After this, getSettlementBitmap, getSquadronBitmap and the empire branch of getCompanyBitmap
	 * find no entry until createEmpireGraphics runs again. The outer array is read without a null
	 * check, so createEmpireGraphics must have run at least once before this is called.
	 */
	public static void clearEmpireGraphics() {
		Log.d(TAG, "Clearing empire graphics");
		
		// The count is taken once. valueAt walks the SparseArray in key order, which is by empire
		// id here.
		int empireCount = MainActivity.AppWorldMemory.empireGraphics.size();
		for (int i = 0; i < empireCount; i++) {
			SparseArray<Bitmap> bitmaps = MainActivity.AppWorldMemory.empireGraphics.valueAt(i);
			
			int bitmapCount = bitmaps.size();
			for (int j = 0; j < bitmapCount; j++) {
				// recycle frees the pixel memory at once. A view or canvas that still holds one of
				// these bitmaps can no longer draw it.
				bitmaps.valueAt(j).recycle();
			}
			
			// Emptying the inner array drops the references to the recycled bitmaps, so a stale
			// lookup gets null rather than a recycled bitmap.
			bitmaps.clear();
		}
		
		// Clears the outer array rather than replacing it with null, so later size() calls still
		// work and find no empires.
		MainActivity.AppWorldMemory.empireGraphics.clear();
	}
	
	/*
	 * Recycles all loaded icon images.
	 */
	public static void clearGraphics() {
		Log.d(TAG, "Clearing graphics");
		
		// Walks every registered icon but recycles only the ones holding an image. The ImageInfo
		// records themselves are kept with their sheet id and position.
		int graphicsCount = MainActivity.AppLayoutMemory.graphics.size();
		for (int i = 0; i < graphicsCount; i++) {
			ImageInfo info = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			
			if (info.isLoaded()) {
				// The icon was cut from a sheet by preloadGraphics and is owned by this cache, so
				// recycling it here frees it for every caller that got it from getImage.
				info.getImage().recycle();
				// Setting the image to null drops the reference to the recycled bitmap.
				info.setImage(null);
			}
		}
	}
	
	/*
	 * Creates copies of the map graphics recoloured in each empire's colour, plus
	 * the empire's race icon on its colour.
	 */
	public static void createEmpireGraphics(Context context) {
		Log.d(TAG, "Creating empire graphics");
		
		// Resources are needed for the colour lookup inside setEmpireColor and for the debug log
		// of the colour being replaced.
		Resources resources = context.getResources();
		// Replaces the whole per-empire array. Bitmaps from an earlier call are not recycled here;
		// clearEmpireGraphics is the method that recycles them.
		MainActivity.AppWorldMemory.empireGraphics = new SparseArray<SparseArray<Bitmap>>();
		
		for (Empire empire : MainActivity.AppWorldMemory.world.getEmpires()) {
			SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
			// The numeric race decides, further down, which race icon and which race-only sprites
			// this empire gets in addition to the common set.
			int raceChoice = empire.getRace().race;
			// The empire's colour as a packed ARGB int. It is written unchanged over every red
			// pixel of each copied sprite, and it is the background of the race icon.
			int empireColor = empire.getColor();
			
			Log.d(TAG, "Empire name: " + empire.getName() + " (race: " + WorldData.race[empire.getRace().race] + ")");
			Log.d(TAG, "Old color to replace: " + resources.getColor(R.color.red));
			Log.d(TAG, "Replace color to: " + empireColor);

			// copy(ARGB_8888, true) makes a new mutable bitmap, so setEmpireColor can write pixels
			// into it while the shared tile in mapGraphics stays as loaded. Each copy is stored
			// under the same ImageConstants id as its source, so callers can use one id for either
			// array. The foot civilian and warrior sprites of all six races are made for every
			// empire, whatever its own race.
			Bitmap armyBmp6090 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_DWARF_INF_CIVILIAN).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp6090, empireColor);
			bitmaps.put(ImageConstants.RACE_DWARF_INF_CIVILIAN, armyBmp6090);

			Bitmap armyBmp6050 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_DWARF_INF_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp6050, empireColor);
			bitmaps.put(ImageConstants.RACE_DWARF_INF_WARRIOR, armyBmp6050);

			Bitmap armyBmp5380 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_ELF_INF_CIVILIAN).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp5380, empireColor);
			bitmaps.put(ImageConstants.RACE_ELF_INF_CIVILIAN, armyBmp5380);

			Bitmap armyBmp5120 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_ELF_INF_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp5120, empireColor);
			bitmaps.put(ImageConstants.RACE_ELF_INF_WARRIOR, armyBmp5120);

			Bitmap armyBmp5400 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_ENDE_INF_CIVILIAN).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp5400, empireColor);
			bitmaps.put(ImageConstants.RACE_ENDE_INF_CIVILIAN, armyBmp5400);

			Bitmap armyBmp5130 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_ENDE_INF_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp5130, empireColor);
			bitmaps.put(ImageConstants.RACE_ENDE_INF_WARRIOR, armyBmp5130);
			
			Bitmap armyBmp5420 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_GREENSKIN_INF_CIVILIAN).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp5420, empireColor);
			bitmaps.put(ImageConstants.RACE_GREENSKIN_INF_CIVILIAN, armyBmp5420);

			Bitmap armyBmp5160 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_GREENSKIN_INF_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp5160, empireColor);
			bitmaps.put(ImageConstants.RACE_GREENSKIN_INF_WARRIOR, armyBmp5160);

			Bitmap armyBmp5440 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_HUMAN_INF_CIVILIAN).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp5440, empireColor);
			bitmaps.put(ImageConstants.RACE_HUMAN_INF_CIVILIAN, armyBmp5440);

			Bitmap armyBmp5190 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_HUMAN_INF_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp5190, empireColor);
			bitmaps.put(ImageConstants.RACE_HUMAN_INF_WARRIOR, armyBmp5190);

			Bitmap armyBmp6120 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_KRANT_INF_CIVILIAN).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp6120, empireColor);
			bitmaps.put(ImageConstants.RACE_KRANT_INF_CIVILIAN, armyBmp6120);

			Bitmap armyBmp6080 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_KRANT_INF_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp6080, empireColor);
			bitmaps.put(ImageConstants.RACE_KRANT_INF_WARRIOR, armyBmp6080);

			// Race codes 2 to 7 pick the dwarf, elf, ende, greenskin, human and krant branches in
			// that order. An empire with any other race value gets no EMPIRE_50 icon and none of
			// the race-only sprites, only the common set before and after this chain.
			if (raceChoice == 2) {
				// Builds the empire badge on a 50x50 canvas. The canvas is first filled with the
				// empire colour, then the race icon is drawn stretched over the full square with
				// the default paint, so the colour shows through the icon's transparent pixels.
				Bitmap empireBmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
				Canvas canvasB = new Canvas(empireBmp);
				canvasB.drawColor(empireColor);
				// getImage looks the icon up in AppLayoutMemory.graphics, so prepareGraphics must
				// already have registered RACE_DWARF_50. If the icon was not preloaded, the sheet
				// is decoded here.
				canvasB.drawBitmap(getImage(context, ImageConstants.RACE_DWARF_50), null, new Rect(0, 0, 50, 50), null);
				bitmaps.put(ImageConstants.EMPIRE_50, empireBmp);

				// The dwarf branch adds the flying warrior and the foot scout. The dwarf has no
				// cavalry branch in getCompanyBitmapPoint either.
				Bitmap armyBmp6040 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_DWARF_FLY_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp6040, empireColor);
				bitmaps.put(ImageConstants.RACE_DWARF_FLY_WARRIOR, armyBmp6040);

				Bitmap armyBmp6100 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_DWARF_INF_SCOUT).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp6100, empireColor);
				bitmaps.put(ImageConstants.RACE_DWARF_INF_SCOUT, armyBmp6100);
			} else if (raceChoice == 3) {
				Bitmap empireBmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
				Canvas canvasB = new Canvas(empireBmp);
				canvasB.drawColor(empireColor);
				canvasB.drawBitmap(getImage(context, ImageConstants.RACE_ELF_50), null, new Rect(0, 0, 50, 50), null);
				bitmaps.put(ImageConstants.EMPIRE_50, empireBmp);

				// The elf branch adds the cavalry warrior, flying warrior and foot scout, the
				// three elf ids that getCompanyBitmapPoint can return besides the common pair.
				Bitmap armyBmp5100 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_ELF_CAV_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5100, empireColor);
				bitmaps.put(ImageConstants.RACE_ELF_CAV_WARRIOR, armyBmp5100);

				Bitmap armyBmp5110 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_ELF_FLY_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5110, empireColor);
				bitmaps.put(ImageConstants.RACE_ELF_FLY_WARRIOR, armyBmp5110);

				Bitmap armyBmp5390 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_ELF_INF_SCOUT).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5390, empireColor);
				bitmaps.put(ImageConstants.RACE_ELF_INF_SCOUT, armyBmp5390);
			} else if (raceChoice == 4) {
				Bitmap empireBmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
				Canvas canvasB = new Canvas(empireBmp);
				canvasB.drawColor(empireColor);
				canvasB.drawBitmap(getImage(context, ImageConstants.RACE_ENDE_50), null, new Rect(0, 0, 50, 50), null);
				bitmaps.put(ImageConstants.EMPIRE_50, empireBmp);

				// The ende branch adds the ende scout and also copies the greenskin cavalry,
				// flying and scout sprites. getCompanyBitmapPoint gives ende companies footmen ids
				// only.
				Bitmap armyBmp5410 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_ENDE_INF_SCOUT).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5410, empireColor);
				bitmaps.put(ImageConstants.RACE_ENDE_INF_SCOUT, armyBmp5410);
				
				Bitmap armyBmp5140 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_GREENSKIN_CAV_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5140, empireColor);
				bitmaps.put(ImageConstants.RACE_GREENSKIN_CAV_WARRIOR, armyBmp5140);
				
				Bitmap armyBmp5150 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_GREENSKIN_FLY_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5150, empireColor);
				bitmaps.put(ImageConstants.RACE_GREENSKIN_FLY_WARRIOR, armyBmp5150);
				
				Bitmap armyBmp5430 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_GREENSKIN_INF_SCOUT).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5430, empireColor);
				bitmaps.put(ImageConstants.RACE_GREENSKIN_INF_SCOUT, armyBmp5430);
			} else if (raceChoice == 5) {
				Bitmap empireBmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
				Canvas canvasB = new Canvas(empireBmp);
				canvasB.drawColor(empireColor);
				canvasB.drawBitmap(getImage(context, ImageConstants.RACE_GREENSKIN_50), null, new Rect(0, 0, 50, 50), null);
				bitmaps.put(ImageConstants.EMPIRE_50, empireBmp);

				// The greenskin branch adds the greenskin cavalry, flying and foot scout sprites,
				// the same three ids the ende branch copies.
				Bitmap armyBmp5140 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_GREENSKIN_CAV_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5140, empireColor);
				bitmaps.put(ImageConstants.RACE_GREENSKIN_CAV_WARRIOR, armyBmp5140);

				Bitmap armyBmp5150 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_GREENSKIN_FLY_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5150, empireColor);
				bitmaps.put(ImageConstants.RACE_GREENSKIN_FLY_WARRIOR, armyBmp5150);

				Bitmap armyBmp5430 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_GREENSKIN_INF_SCOUT).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5430, empireColor);
				bitmaps.put(ImageConstants.RACE_GREENSKIN_INF_SCOUT, armyBmp5430);
			} else if (raceChoice == 6) {
				Bitmap empireBmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
				Canvas canvasB = new Canvas(empireBmp);
				canvasB.drawColor(empireColor);
				canvasB.drawBitmap(getImage(context, ImageConstants.RACE_HUMAN_50), null, new Rect(0, 0, 50, 50), null);
				bitmaps.put(ImageConstants.EMPIRE_50, empireBmp);

				// The human branch adds the human cavalry warrior, flying warrior and foot scout.
				Bitmap armyBmp5170 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_HUMAN_CAV_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5170, empireColor);
				bitmaps.put(ImageConstants.RACE_HUMAN_CAV_WARRIOR, armyBmp5170);

				Bitmap armyBmp5180 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_HUMAN_FLY_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5180, empireColor);
				bitmaps.put(ImageConstants.RACE_HUMAN_FLY_WARRIOR, armyBmp5180);

				Bitmap armyBmp5450 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_HUMAN_INF_SCOUT).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp5450, empireColor);
				bitmaps.put(ImageConstants.RACE_HUMAN_INF_SCOUT, armyBmp5450);
			} else if (raceChoice == 7) {
				Bitmap empireBmp = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
				Canvas canvasB = new Canvas(empireBmp);
				canvasB.drawColor(empireColor);
				canvasB.drawBitmap(getImage(context, ImageConstants.RACE_KRANT_50), null, new Rect(0, 0, 50, 50), null);
				bitmaps.put(ImageConstants.EMPIRE_50, empireBmp);

				// The krant branch adds cavalry, flying warrior and flying scout.
				// getCompanyBitmapPoint gives krant no foot scout and uses RACE_KRANT_FLY_SCOUT
				// for flying scouts.
				Bitmap armyBmp6060 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_KRANT_CAV_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp6060, empireColor);
				bitmaps.put(ImageConstants.RACE_KRANT_CAV_WARRIOR, armyBmp6060);

				Bitmap armyBmp6070 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_KRANT_FLY_WARRIOR).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp6070, empireColor);
				bitmaps.put(ImageConstants.RACE_KRANT_FLY_WARRIOR, armyBmp6070);

				Bitmap armyBmp6110 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.RACE_KRANT_FLY_SCOUT).copy(Bitmap.Config.ARGB_8888, true);
				setEmpireColor(resources, armyBmp6110, empireColor);
				bitmaps.put(ImageConstants.RACE_KRANT_FLY_SCOUT, armyBmp6110);
			}
			
			// Both ship sprites are recoloured for every empire, because getSquadronBitmap always
			// reads ships from the empire's own array.
			Bitmap armyBmp6210 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SHIP_GALLEY).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp6210, empireColor);
			bitmaps.put(ImageConstants.SHIP_GALLEY, armyBmp6210);
			
			Bitmap armyBmp6220 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SHIP_SAIL).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, armyBmp6220, empireColor);
			bitmaps.put(ImageConstants.SHIP_SAIL, armyBmp6220);
			
			// The settlement and outpost sprites are recoloured for every empire too. These are
			// the eight ids that getSettlementBitmap fetches from empireGraphics for town types 0
			// to 7.
			Bitmap setlBmp5290 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SETTLEMENT_SMALL_TOWN).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, setlBmp5290, empireColor);
			bitmaps.put(ImageConstants.SETTLEMENT_SMALL_TOWN, setlBmp5290);
			
			Bitmap setlBmp5270 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SETTLEMENT_LARGE_TOWN).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, setlBmp5270, empireColor);
			bitmaps.put(ImageConstants.SETTLEMENT_LARGE_TOWN, setlBmp5270);
			
			Bitmap setlBmp5260 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SETTLEMENT_CITY).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, setlBmp5260, empireColor);
			bitmaps.put(ImageConstants.SETTLEMENT_CITY, setlBmp5260);
			
			Bitmap setlBmp5280 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SETTLEMENT_PROVINCE_CAPITAL).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, setlBmp5280, empireColor);
			bitmaps.put(ImageConstants.SETTLEMENT_PROVINCE_CAPITAL, setlBmp5280);
			
			Bitmap setlBmp5250 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SETTLEMENT_CAPITAL).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, setlBmp5250, empireColor);
			bitmaps.put(ImageConstants.SETTLEMENT_CAPITAL, setlBmp5250);
			
			Bitmap setlBmp5090 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.OUTPOST_WATCHTOWER).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, setlBmp5090, empireColor);
			bitmaps.put(ImageConstants.OUTPOST_WATCHTOWER, setlBmp5090);
			
			Bitmap setlBmp5070 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.OUTPOST_CASTLE).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, setlBmp5070, empireColor);
			bitmaps.put(ImageConstants.OUTPOST_CASTLE, setlBmp5070);
			
			Bitmap setlBmp5080 = MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.OUTPOST_CITADEL).copy(Bitmap.Config.ARGB_8888, true);
			setEmpireColor(resources, setlBmp5080, empireColor);
			bitmaps.put(ImageConstants.OUTPOST_CITADEL, setlBmp5080);
			
			// Keyed by empire id, the same key that getSettlementBitmap, getSquadronBitmap and the
			// x of a company Point use to find this array.
			MainActivity.AppWorldMemory.empireGraphics.put(empire.getId(), bitmaps);
		}
	}
	
	/**
	 * Picks one company to stand for the whole army, then resolves it to a bitmap the same way
	 * getCompanyBitmap does. The Point from getCompanyBitmapPoint carries the empire id in x, or
	 * -1 for neutrals, and the graphic id in y.
	 */
	public static Bitmap getArmyBitmap(Context context, MemoryArmy army, int size) {
		CompanyData companyData = getArmyBitmapData(army);
		
		Point bitmapPoint = getCompanyBitmapPoint(army.getEmpireId(), companyData);
		// A non-neutral company reads the empire's recoloured copy, which needs
		// createEmpireGraphics to have stored an array for that empire id.
		if (bitmapPoint.x != -1) {
			return MainActivity.AppWorldMemory.empireGraphics.get(bitmapPoint.x).get(bitmapPoint.y);
		}
		
		// Neutral companies come from the shared mapGraphics. A y of -1 has no entry there, so the
		// result is null.
		return MainActivity.AppLayoutMemory.mapGraphics.get(bitmapPoint.y);
	}
	
	/*
	 * Picks the company that represents an army on the map. Footmen lose to other
	 * movement types and cavalry loses to flying. Among footmen, warriors beat
	 * civilians and civilians beat scouts; otherwise a company of the empire's own
	 * race is kept over one of another race.
	 */
	public static CompanyData getArmyBitmapData(MemoryArmy army) {
		// The army's empire must be in the world's empire list, because its race is read straight
		// away with no null check.
		Empire empire = EmpireMethods.getEmpire(MainActivity.AppWorldMemory.world.getEmpires(), army.getEmpireId());
		int race = empire.getRace().race;
		
		CompanyData companyData = null;
		
		if (army.hasCompanies()) {
			for (MemoryRaceType raceType : army.getCompanies().keySet()) {
				// Each key of the army's company map is resolved to its CompanyData through the
				// empire's own designs, using the key's race and type.
				CompanyData nextCompanyData = GeneralMethods.getCompanyData(empire, raceType.getRace(), raceType.getType());
				
				// Starts true, so the first company always becomes the candidate. Each later
				// company replaces the candidate unless one of the tests below keeps the current
				// one.
				boolean assign = true;
				if (companyData != null) {
					String companyMovementA = GeneralMethods.getCompanyMovement(companyData);
					String companyMovementB = GeneralMethods.getCompanyMovement(nextCompanyData);
					
					// The movement strings come from GeneralMethods.getCompanyMovement. Companies
					// of equal movement are compared by class and race, and companies of different
					// movement by movement alone.
					if (companyMovementA.equals(companyMovementB)) {
						if (companyMovementA == "Footmen") {
							// Sorts both companies into scout, civilian or warrior with the same
							// tests getCompanyBitmapPoint uses. A scout has the Scout ability. A
							// civilian is a non-scout with offensive 0 and one of Engineer,
							// Settler or Conquered settler. Anything else is a warrior, including
							// an offensive-0 company without those abilities.
							boolean scoutB = nextCompanyData.abilities.contains("Scout");
							boolean civilianB = !scoutB && nextCompanyData.offensive == 0
									&& (nextCompanyData.abilities.contains("Engineer")
									|| nextCompanyData.abilities.contains("Settler")
									|| nextCompanyData.abilities.contains("Conquered settler"));
							boolean warriorB = !scoutB && !civilianB;
							
							boolean scoutA = companyData.abilities.contains("Scout");
							boolean civilianA = !scoutA && companyData.offensive == 0
									&& (companyData.abilities.contains("Engineer")
									|| companyData.abilities.contains("Settler")
									|| companyData.abilities.contains("Conquered settler"));
							boolean warriorA = !scoutA && !civilianA;
							
							// Within the same class, the current company stays only if it is of
							// the empire's race and the new one is not. Across classes it stays if
							// it is a warrior, or a civilian facing a scout. Example: a current
							// own-race elf civilian and a new human warrior are in different
							// classes, and the civilian does not face a scout, so the warrior
							// replaces it.
							boolean sameClass = scoutA && scoutB || civilianA && civilianB || warriorA && warriorB;
							if (sameClass
									? EmpireMethods.getCompanyDataRace(companyData) == race
									&& EmpireMethods.getCompanyDataRace(nextCompanyData) != race
									: warriorA || civilianA && scoutB) {
								assign = false;
							}
						} else if (EmpireMethods.getCompanyDataRace(companyData) == race && EmpireMethods.getCompanyDataRace(nextCompanyData) != race) {
							assign = false;
						}
					} else if (companyMovementB.equals("Footmen") || (companyMovementB.equals("Cavalry") && companyMovementA.equals("Flying"))) {
						assign = false;
					}
				}
				
				if (assign) {
					companyData = nextCompanyData;
				}
			}
		}
		
		// The candidate is still null when the army has no companies or every lookup returned
		// null. In that case the empire's own-race Militia design stands in.
		return companyData == null ? GeneralMethods.getCompanyData(empire, race, "Militia") : companyData;
	}
	
	/*
	 * Building type icons.
	 */
	public static Bitmap getBuildingBitmap(Context context, BuildingData buildingData) {
		int bitmapId;
		
		// The building type codes 10, 20, 30, 50, 60, 70, 80 and 100 each map to one category
		// icon. Any other code falls to -1, which has no registered icon, so getImage returns
		// null.
		if (buildingData.type == 10) {
			bitmapId = ImageConstants.BUILDING_ECONOMY_50;
		} else if (buildingData.type == 60) {
			bitmapId = ImageConstants.BUILDING_FOOD_50;
		} else if (buildingData.type == 70) {
			bitmapId = ImageConstants.BUILDING_LOYALTY_50;
		} else if (buildingData.type == 50) {
			bitmapId = ImageConstants.BUILDING_MILITARY_50;
		} else if (buildingData.type == 80) {
			bitmapId = ImageConstants.BUILDING_POPULATION_50;
		} else if (buildingData.type == 30) {
			bitmapId = ImageConstants.BUILDING_PRODUCTION_50;
		} else if (buildingData.type == 20) {
			bitmapId = ImageConstants.BUILDING_RESEARCH_50;
		} else if (buildingData.type == 100) {
			bitmapId = ImageConstants.BUILDING_UNIQUE_50;
		} else {
			bitmapId = -1;
		}
		
		// getImage returns the shared preloaded icon when there is one, or else a newly cut
		// bitmap.
		return getImage(context, bitmapId);
	}
	
	/*
	 * Builds a button drawable with a normal and a pressed/selected state from the
	 * default button background, an optional base colour and any number of icon
	 * layers. The size is taken from the first icon found, or is 60x60 when only a
	 * colour is given.
	 */
	public static StateListDrawable getButtonDrawable(Context context, EmpireColor baseColour, Integer[] layerIds, Point dimensions) {
		// The first icon that resolves to a bitmap sets the button size, unless the caller passed
		// dimensions. In either case the loop stops at that first icon, and ids that return null
		// are skipped.
		if (layerIds != null && layerIds.length > 0) {
			for (Integer layerId : layerIds) {
				Bitmap layerBitmap = ImageMethods.getImage(context, layerId);
				if (layerBitmap != null) {
					if (dimensions == null) {
						dimensions = new Point(layerBitmap.getWidth(), layerBitmap.getHeight());
					}
					
					break;
				}
			}
		}
		
		// With no icon found and no size given, only a base colour can justify a button. The
		// colour gets a 60x60 default, and with no colour either there is nothing to draw, so the
		// result is null.
		if (dimensions == null) {
			if (baseColour == null) {
				return null;
			}
			
			dimensions = new Point(60, 60);
		}
		
		Resources resources = context.getResources();
		// The two nine-patches are the normal and the selected frame. Each one is rendered into
		// its own bitmap, so the two states never share pixels.
		NinePatchDrawable drawable0 = (NinePatchDrawable)resources.getDrawable(R.drawable.default_button);
		NinePatchDrawable drawable1 = (NinePatchDrawable)resources.getDrawable(R.drawable.default_button_selected);
		Rect fullButtonRect = new Rect(0, 0, dimensions.x, dimensions.y);
		// Inset by 5 pixels on every side, so a colour fill leaves the nine-patch frame visible.
		// On a 60x60 button this is (5,5) to (55,55), a 50x50 area.
		Rect background2Rect = new Rect(5, 5, dimensions.x - 5, dimensions.y - 5);
		
		// A drawable draws into its bounds, so without setBounds both frames would be drawn into
		// an empty rectangle.
		drawable0.setBounds(fullButtonRect);
		drawable1.setBounds(fullButtonRect);
		
		Bitmap bitmap0 = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
		Canvas canvas0 = new Canvas(bitmap0);
		drawable0.draw(canvas0);
		
		Bitmap bitmap1 = Bitmap.createBitmap(dimensions.x, dimensions.y, Bitmap.Config.ARGB_8888);
		Canvas canvas1 = new Canvas(bitmap1);
		drawable1.draw(canvas1);
		
		if (baseColour != null) {
			// EmpireColor resolves its colour resource through the given Resources at this call.
			int colour = baseColour.getColor(resources);
			
			// Clipping first limits drawColor, which would otherwise cover the whole canvas
			// including the frame, to the inset area.
			canvas0.clipRect(background2Rect);
			canvas0.drawColor(colour);
			
			canvas1.clipRect(background2Rect);
			canvas1.drawColor(colour);
		}
		
		if (layerIds != null) {
			canvas0.clipRect(fullButtonRect);
			canvas1.clipRect(fullButtonRect);
			
			// Icons are drawn in array order, so later ids cover earlier ones. Each is stretched
			// to the full button rectangle: a 50-pixel icon on a 60x60 button is scaled up by 1.2,
			// and a 100-pixel one is scaled down by 0.6. The same icon goes onto both state
			// bitmaps, so only the frame differs between states.
			for (Integer layerId : layerIds) {
				Bitmap bitmap = ImageMethods.getImage(context, layerId);
				if (bitmap != null) {
					canvas0.drawBitmap(bitmap, null, fullButtonRect, null);
					canvas1.drawBitmap(bitmap, null, fullButtonRect, null);
				}
			}
		}
		
		// StateListDrawable uses the first state set that matches the current view state. Pressed
		// and selected are therefore listed before enabled, because an enabled button that is also
		// pressed would otherwise always match the enabled entry.
		StateListDrawable selectorDrawable = new StateListDrawable();
		selectorDrawable.addState(new int[] {android.R.attr.state_pressed}, new BitmapDrawable(resources, bitmap1));
		selectorDrawable.addState(new int[] {android.R.attr.state_selected}, new BitmapDrawable(resources, bitmap1));
		selectorDrawable.addState(new int[] {android.R.attr.state_enabled}, new BitmapDrawable(resources, bitmap0));
		
		return selectorDrawable;
	}
	
	/**
	 * Resolves a given company, rather than an army, to its bitmap: the empire's recoloured copy
	 * when the Point's x is not -1, or else the shared neutral graphic.
	 */
	public static Bitmap getCompanyBitmap(int empireId, CompanyData raceType) {
		Point bitmapPoint = getCompanyBitmapPoint(empireId, raceType);
		
		if (bitmapPoint.x != -1) {
			return MainActivity.AppWorldMemory.empireGraphics.get(bitmapPoint.x).get(bitmapPoint.y);
		}
		
		return MainActivity.AppLayoutMemory.mapGraphics.get(bitmapPoint.y);
	}
	
	/*
	 * Returns the empire id (x) and graphic id (y) of a company. Neutral companies
	 * (race 1) get an x of -1, as their graphics are not recoloured per empire.
	 */
	public static Point getCompanyBitmapPoint(int empireId, CompanyData raceType) {
		// The company's race picks the branch below. The caller's empire id passes through into
		// the Point for every branch except neutrals.
		int race = EmpireMethods.getCompanyDataRace(raceType);
		String companyType = null;
		
		// Flying is tested first and Footmen last. A company whose abilities list both Flying and
		// Cavalry is treated as Flying, and one with none of the three leaves companyType null.
		if (raceType.abilities.contains("Flying")) {
			companyType = "Flying";
		} else if (raceType.abilities.contains("Cavalry")) {
			companyType = "Cavalry";
		} else if (raceType.abilities.contains("Footmen")) {
			companyType = "Footmen";
		}
		
		// Stays -1 when no branch matches, for example a dwarf cavalry company or an ende company
		// that is not footmen. -1 has no entry in either bitmap array.
		int bitmapId = -1;
		if (race == WorldData.RACE_NEUTRALS) {
			int mapId;
			
			// Neutrals are told apart by empire id: 101 to 104 map to lizardmen, minotaur, ghoul
			// and dragon. Any other neutral empire id gives -1.
			if (empireId == 104) {
				mapId = ImageConstants.NEUTRAL_DRAGON;
			} else if (empireId == 103) {
				mapId = ImageConstants.NEUTRAL_GHOUL;
			} else if (empireId == 101) {
				mapId = ImageConstants.NEUTRAL_LIZARDMEN;
			} else if (empireId == 102) {
				mapId = ImageConstants.NEUTRAL_MINOTAUR;
			} else {
				mapId = -1;
			}
			
			// x is -1 so that callers read these from the shared mapGraphics, since
			// createEmpireGraphics makes no recoloured copy of neutral sprites.
			return new Point(-1, mapId);
		} else if (race == WorldData.RACE_DWARF) {
			// Each race branch calls companyType.equals, so a non-neutral company must carry
			// Flying, Cavalry or Footmen in its abilities.
			if (companyType.equals("Flying")) {
				bitmapId = ImageConstants.RACE_DWARF_FLY_WARRIOR;
			} else if (companyType.equals("Footmen")) {
				// The footmen split is the same for every race here except krant. Scout comes
				// first, so a scout that is also an engineer still gets the scout sprite, and
				// civilians need offensive 0.
				if (raceType.abilities.contains("Scout")) {
					bitmapId = ImageConstants.RACE_DWARF_INF_SCOUT;
				} else if (raceType.offensive == 0 && (raceType.abilities.contains("Engineer") || raceType.abilities.contains("Settler") || raceType.abilities.contains("Conquered settler"))) {
					bitmapId = ImageConstants.RACE_DWARF_INF_CIVILIAN;
				} else {
					bitmapId = ImageConstants.RACE_DWARF_INF_WARRIOR;
				}
			}
		} else if (race == WorldData.RACE_ELF) {
			if (companyType.equals("Flying")) {
				bitmapId = ImageConstants.RACE_ELF_FLY_WARRIOR;
			} else if (companyType.equals("Cavalry")) {
				bitmapId = ImageConstants.RACE_ELF_CAV_WARRIOR;
			} else if (companyType.equals("Footmen")) {
				if (raceType.abilities.contains("Scout")) {
					bitmapId = ImageConstants.RACE_ELF_INF_SCOUT;
				} else if (raceType.offensive == 0 && (raceType.abilities.contains("Engineer") || raceType.abilities.contains("Settler") || raceType.abilities.contains("Conquered settler"))) {
					bitmapId = ImageConstants.RACE_ELF_INF_CIVILIAN;
				} else {
					bitmapId = ImageConstants.RACE_ELF_INF_WARRIOR;
				}
			}
		} else if (race == WorldData.RACE_ENDE) {
			// Ende has footmen sprites only, so an ende flying or cavalry company keeps the -1 id.
			if (companyType.equals("Footmen")) {
				if (raceType.abilities.contains("Scout")) {
					bitmapId = ImageConstants.RACE_ENDE_INF_SCOUT;
				} else if (raceType.offensive == 0 && (raceType.abilities.contains("Engineer") || raceType.abilities.contains("Settler") || raceType.abilities.contains("Conquered settler"))) {
					bitmapId = ImageConstants.RACE_ENDE_INF_CIVILIAN;
				} else {
					bitmapId = ImageConstants.RACE_ENDE_INF_WARRIOR;
				}
			}
		} else if (race == WorldData.RACE_GREENSKIN) {
			if (companyType.equals("Flying")) {
				bitmapId = ImageConstants.RACE_GREENSKIN_FLY_WARRIOR;
			} else if (companyType.equals("Cavalry")) {
				bitmapId = ImageConstants.RACE_GREENSKIN_CAV_WARRIOR;
			} else if (companyType.equals("Footmen")) {
				if (raceType.abilities.contains("Scout")) {
					bitmapId = ImageConstants.RACE_GREENSKIN_INF_SCOUT;
				} else if (raceType.offensive == 0 && (raceType.abilities.contains("Engineer") || raceType.abilities.contains("Settler") || raceType.abilities.contains("Conquered settler"))) {
					bitmapId = ImageConstants.RACE_GREENSKIN_INF_CIVILIAN;
				} else {
					bitmapId = ImageConstants.RACE_GREENSKIN_INF_WARRIOR;
				}
			}
		} else if (race == WorldData.RACE_HUMAN) {
			if (companyType.equals("Flying")) {
				bitmapId = ImageConstants.RACE_HUMAN_FLY_WARRIOR;
			} else if (companyType.equals("Cavalry")) {
				bitmapId = ImageConstants.RACE_HUMAN_CAV_WARRIOR;
			} else if (companyType.equals("Footmen")) {
				if (raceType.abilities.contains("Scout")) {
					bitmapId = ImageConstants.RACE_HUMAN_INF_SCOUT;
				} else if (raceType.offensive == 0 && (raceType.abilities.contains("Engineer") || raceType.abilities.contains("Settler") || raceType.abilities.contains("Conquered settler"))) {
					bitmapId = ImageConstants.RACE_HUMAN_INF_CIVILIAN;
				} else {
					bitmapId = ImageConstants.RACE_HUMAN_INF_WARRIOR;
				}
			}
		} else if (race == WorldData.RACE_KRANT) {
			// Krant is the one race whose scouts are split out among flying companies rather than
			// among footmen.
			if (companyType.equals("Flying")) {
				if (raceType.abilities.contains("Scout")) {
					bitmapId = ImageConstants.RACE_KRANT_FLY_SCOUT;
				} else {
					bitmapId = ImageConstants.RACE_KRANT_FLY_WARRIOR;
				}
			} else if (companyType.equals("Cavalry")) {
				bitmapId = ImageConstants.RACE_KRANT_CAV_WARRIOR;
			} else if (companyType.equals("Footmen")) {
				// Krant footmen have no scout sprite, so a krant foot scout gets the warrior
				// sprite unless it also passes the civilian test.
				if (raceType.offensive == 0 && (raceType.abilities.contains("Engineer") || raceType.abilities.contains("Settler") || raceType.abilities.contains("Conquered settler"))) {
					bitmapId = ImageConstants.RACE_KRANT_INF_CIVILIAN;
				} else {
					bitmapId = ImageConstants.RACE_KRANT_INF_WARRIOR;
				}
			}
		}
		// A Point pairs the empire id as x with the graphic id as y, so one return value holds
		// both keys of the two-level lookup in empireGraphics.
		return new Point(empireId, bitmapId);
	}

	/*
	 * Fleets are shown as a galley once one is found, otherwise as the last squadron.
	 */
	public static Bitmap getFleetBitmap(Context context, MemoryFleet fleetData, int size) {
		SquadronData squadronData = null;
		
		// Walks the squadron map in key-set order. As long as the candidate is not a galley, each
		// squadron replaces it. Once a galley is the candidate, the rest are skipped. Example:
		// sail, galley, sail ends on the galley; sail, sail ends on the second sail.
		for (MemoryRaceType raceType : fleetData.getSquadrons().keySet()) {
			// Squadron data is looked up by type alone; the race part of the key is not used here.
			SquadronData nextSquadronData = GeneralMethods.getSquadronData(raceType.getType());
			
			if (squadronData != null && squadronData.abilities.contains("Galley")) {
				continue;
			}
			
			squadronData = nextSquadronData;
		}
		
		// An empty fleet falls back to the data entry keyed "All,Galley", so it is drawn as a
		// galley.
		if (squadronData == null) {
			squadronData = MainActivity.AppWorldMemory.data.getSquadronData().get(String.format("All,%s", "Galley"));
		}
		
		// Always reads the empire's recoloured ship. The context and size arguments take no part
		// in the choice.
		return getSquadronBitmap(fleetData.getEmpireId(), squadronData);
	}
	
	public static SquadronData getFleetBitmapData(MemoryFleet fleet) {
		// As in getArmyBitmapData, the fleet's empire must exist because its race is read without
		// a check.
		Empire empire = EmpireMethods.getEmpire(MainActivity.AppWorldMemory.world.getEmpires(), fleet.getEmpireId());
		int race = empire.getRace().race;
		
		SquadronData squadronData = null;
		
		if (fleet.hasSquadrons()) {
			for (MemoryRaceType raceType : fleet.getSquadrons().keySet()) {
				SquadronData nextSquadronData = GeneralMethods.getSquadronData(raceType.getType());
				
				boolean assign = true;
				if (squadronData != null) {
					String squadronMovementA = GeneralMethods.getSquadronMovement(squadronData);
					String squadronMovementB = GeneralMethods.getSquadronMovement(nextSquadronData);
					
					// With equal movement, an own-race squadron is kept over a foreign one, and
					// otherwise the later squadron replaces it.
					if (squadronMovementA.equals(squadronMovementB)) {
						if (EmpireMethods.getSquadronDataRace(squadronData) == race && EmpireMethods.getSquadronDataRace(nextSquadronData) != race) {
							assign = false;
						}
					} else if (squadronMovementA.equals("Footmen") || (squadronMovementA.equals("Cavalry") && squadronMovementB.equals("Flying"))) {
						assign = false;
					}
				}
				
				if (assign) {
					squadronData = nextSquadronData;
				}
			}
		}
		
		if (squadronData == null) {
			// A fleet with no squadrons, or only null lookups, is represented by the Galley
			// squadron data.
			squadronData = GeneralMethods.getSquadronData("Galley");
		}
		
		return squadronData;
	}
	
	/*
	 * Returns an icon; icons that are not preloaded are cut out of their sheet
	 * on every call.
	 */
	public static Bitmap getImage(Context context, int imageId) {
		// Ids never registered by prepareGraphics, including the -1 that the lookup methods use
		// for "none", return null here. Every caller has to allow for that.
		ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.get(imageId);
		
		if (imageInfo == null) {
			return null;
		}
		
		// A preloaded icon is returned as the shared instance. Callers must not recycle it or draw
		// on it, since clearGraphics owns it.
		if (imageInfo.isLoaded()) {
			return imageInfo.getImage();
		}
		
		int fileId = imageInfo.getFileId();
		int resourceId = -1;
		
		// These file ids have to match the ones given to ImageInfo in prepareGraphics and the ones
		// filtered by preloadGraphics. Otherwise an icon would be cut from the wrong sheet at the
		// wrong size.
		if (fileId == 1) {
			resourceId = R.drawable.icons_main1_100;
		} else if (fileId == 2) {
			resourceId = R.drawable.icons_main1_50;
		} else if (fileId == 3) {
			resourceId = R.drawable.icons_main2_100;
		} else if (fileId == 4) {
			resourceId = R.drawable.icons_main2_50;
		} else if (fileId == 5) {
			resourceId = R.drawable.icons_main3_100;
		} else if (fileId == 6) {
			resourceId = R.drawable.icons_main3_50;
		} else if (fileId == 9) {
			resourceId = R.drawable.icons_main4_100;
		} else if (fileId == 10) {
			resourceId = R.drawable.icons_main4_50;
		} else if (fileId == 7) {
			resourceId = R.drawable.icons_types1_50;
		} else if (fileId == 8) {
			resourceId = R.drawable.icons_types2_50;
		}
		
		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
		factoryOptions.inScaled = false; // Keeps the sheet at its pixel size so the positions match
		
		Resources resources = context.getResources();
		// The whole sheet is decoded on every call for an icon that is not preloaded, which costs
		// a full-sheet decode per icon.
		Bitmap largeIconFile = BitmapFactory.decodeResource(resources, resourceId, factoryOptions);
		
		// The position holds x, y, width and height
		Rect imageRect = imageInfo.getPosition();
		
		// The Rect fields are passed as x, y, width and height, not as corner coordinates. For
		// ARMY_DISBAND_100, Rect(400, 0, 100, 100) cuts a 100x100 square whose left edge is at x
		// 400 on the top row.
		Bitmap imageBitmap = Bitmap.createBitmap(largeIconFile, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom);
		// Only the cut icon is kept. The sheet is released straight away so that at most one
		// decoded sheet is held per call.
		largeIconFile.recycle();
		
		return imageBitmap;
	}
	
	/*
	 * Leader type icons.
	 */
	public static Bitmap getLeaderBitmap(Context context, LeaderData leaderData) {
		String leaderType = leaderData.type;
		
		int bitmapId;
		// Matching is exact and case-sensitive. Any other leader type gives -1 and therefore a
		// null bitmap from getImage.
		if (leaderType.equals("Commander")) {
			bitmapId = ImageConstants.LEADER_COMMANDER_50;
		} else if (leaderType.equals("Mage")) {
			bitmapId = ImageConstants.LEADER_MAGE_50;
		} else if (leaderType.equals("Warrior")) {
			bitmapId = ImageConstants.LEADER_WARRIOR_50;
		} else {
			bitmapId = -1;
		}
		
		return getImage(context, bitmapId);
	}
	
	public static Bitmap getRotatedBitmap(Bitmap sprite, int degree) {
		// The canvas is first bound to the sprite only to create it. setBitmap below points it at
		// the new blank bitmap, so the sprite itself is only read.
		Canvas canvas = new Canvas(sprite);
		Matrix matrix = new Matrix();
		Rect src = new Rect(0, 0, sprite.getWidth(), sprite.getHeight());
		
		// Rotates about the exact centre. On a 60x60 tile the centre is (30, 30), so turns of 90,
		// 180 or 270 degrees map the square onto itself with nothing cut off. With the y axis
		// pointing down, positive degrees turn clockwise on screen.
		matrix.setRotate(degree, src.exactCenterX(), src.exactCenterY());
		// The output has the sprite's own width and height. A non-square sprite turned by 90
		// degrees would lose its corners outside these bounds.
		Bitmap rotated = Bitmap.createBitmap(src.width(), src.height(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(rotated);
		canvas.drawBitmap(sprite, matrix, new Paint());
		
		return rotated;
	}
	
	/*
	 * Returns a map graphic; the multiplier is not used.
	 */
	public static Bitmap getScaledBitmap(int resourceId, int multiplier) {
		// Returns the shared tile from mapGraphics. Callers that draw on the result, as
		// getTerrainBitmap does, take a mutable copy first so the cached tile stays unchanged.
		return MainActivity.AppLayoutMemory.mapGraphics.get(resourceId);
	}
	
	/*
	 * Returns the icon of the current season.
	 */
	public static int getSeasonBitmapId() {
		// The season name comes from WorldMethods.getSeason for the current world. Any name other
		// than the four handled gives -1, which has no icon.
		String season = WorldMethods.getSeason(MainActivity.AppWorldMemory.world);
		
		if (season.equals("Autumn")) {
			return ImageConstants.SEASON_AUTUMN_50;
		} else if (season.equals("Spring")) {
			return ImageConstants.SEASON_SPRING_50;
		} else if (season.equals("Summer")) {
			return ImageConstants.SEASON_SUMMER_50;
		} else if (season.equals("Winter")) {
			return ImageConstants.SEASON_WINTER_50;
		} else {
			return -1;
		}
	}
	
	/*
	 * Settlement graphics; nests are not recoloured per empire.
	 */
	public static Bitmap getSettlementBitmap(Context context, int empireId, int townType) {
		int bitmapId;
		
		// Town types 0 to 4 are settlement sizes and 5 to 7 are outposts. Each of these maps to
		// one of the eight sprites that createEmpireGraphics recolours for every empire.
		if (townType == 4) {
			bitmapId = ImageConstants.SETTLEMENT_CAPITAL;
		} else if (townType == 2) {
			bitmapId = ImageConstants.SETTLEMENT_CITY;
		} else if (townType == 1) {
			bitmapId = ImageConstants.SETTLEMENT_LARGE_TOWN;
		} else if (townType == 3) {
			bitmapId = ImageConstants.SETTLEMENT_PROVINCE_CAPITAL;
		} else if (townType == 0) {
			bitmapId = ImageConstants.SETTLEMENT_SMALL_TOWN;
		} else if (townType == 6) {
			bitmapId = ImageConstants.OUTPOST_CASTLE;
		} else if (townType == 7) {
			bitmapId = ImageConstants.OUTPOST_CITADEL;
		} else if (townType == 5) {
			bitmapId = ImageConstants.OUTPOST_WATCHTOWER;
		} else {
			if (townType == 11) {
				// Nests are read from the shared mapGraphics because no empire copy of them
				// exists.
				return MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NEUTRAL_LIZARDMEN_NEST);
			} else if (townType == 12) {
				return MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NEUTRAL_MINOTAUR_NEST);
			} else {
				// Any other type looks up key -1, which loadMapGraphics never stores, so the
				// result is null.
				return MainActivity.AppLayoutMemory.mapGraphics.get(-1);
			}
		}
		
		// Needs createEmpireGraphics to have stored an array for this empire id. With no such
		// array the first get returns null and the second get cannot run.
		return MainActivity.AppWorldMemory.empireGraphics.get(empireId).get(bitmapId);
	}
	
	public static Bitmap getSquadronBitmap(int empireId, SquadronData squadronData) {
		int bitmapId;
		
		// Any squadron with the Galley ability shows the galley sprite, and every other squadron
		// shows the sail.
		if (squadronData.abilities.contains("Galley")) {
			bitmapId = ImageConstants.SHIP_GALLEY;
		} else {
			bitmapId = ImageConstants.SHIP_SAIL;
		}
		
		return MainActivity.AppWorldMemory.empireGraphics.get(empireId).get(bitmapId);
	}

	/**
	 * Builds the same kind of Point as getCompanyBitmapPoint. Ships are always recoloured per
	 * empire, so x is the given empire id and never -1.
	 */
	public static Point getSquadronBitmapPoint(int empireId, SquadronData squadronData) {
		EmpireMethods.getSquadronDataRace(squadronData);
		int bitmapId = -1;
		
		if (squadronData.abilities.contains("Galley")) {
			bitmapId = ImageConstants.SHIP_GALLEY;
		} else {
			bitmapId = ImageConstants.SHIP_SAIL;
		}
		
		return new Point(empireId, bitmapId);
	}
	
	/*
	 * Technology category icons.
	 */
	public static Bitmap getTechnologyBitmap(Context context, TechnologyData techData) {
		String techType = techData.category;
		
		int bitmapId;
		// The category string is matched exactly. An unknown category gives -1 and a null icon.
		if (techType.equals("Basic")) {
			bitmapId = ImageConstants.TECHNOLOGY_BASIC_50;
		} else if (techType.equals("Development")) {
			bitmapId = ImageConstants.TECHNOLOGY_DEVELOPMENT_50;
		} else if (techType.equals("Enchantment")) {
			bitmapId = ImageConstants.TECHNOLOGY_ENCHANTMENT_50;
		} else if (techType.equals("Food")) {
			bitmapId = ImageConstants.TECHNOLOGY_FOOD_50;
		} else if (techType.equals("Military")) {
			bitmapId = ImageConstants.TECHNOLOGY_MILITARY_50;
		} else {
			bitmapId = -1;
		}
		
		return getImage(context, bitmapId);
	}
	
	/*
	 * Builds the tile of a sector by layering the terrain with coast and rock borders,
	 * rivers, roads and a cave opening. Neighbour directions run clockwise from
	 * 1 (north) to 8 (north-west).
	 */
	public static Bitmap getTerrainBitmap(int level, Sector sector) {
		// maps holds one map per level. A sector with no MemoryLocation has no stored data and is
		// drawn as unexplored.
		MemoryLocation locationData = MainActivity.AppWorldMemory.maps.get(level).get(sector);
		
		if (locationData == null) {
			// A mutable copy is returned here too, so every result of this method can be drawn on
			// by the caller without touching the shared unexplored tile.
			return getScaledBitmap(ImageConstants.SECTOR_UNEXPLORED, 1).copy(Bitmap.Config.ARGB_8888, true);
		}
		
		int terrainId = locationData.getTerrainId();
		// Any farm level above zero selects the farm version, where the terrain has one.
		boolean haveFarm = (locationData.getFarmLevel() > 0);
		// Index 0 becomes the base tile and the rest are overlays drawn in list order. Every
		// terrain path must therefore add a base tile first.
		List<Integer> terrainBitmapIds = new ArrayList<Integer>();
		
		// Terrain ids 10 and 11 are water. Level 0 uses the netherworld ocean and any other level
		// uses the surface ocean.
		if (terrainId == 10 || terrainId == 11) {
			if (level == 0) {
				terrainBitmapIds.add(ImageConstants.NETHERWORLD_OCEAN);
			} else {
				terrainBitmapIds.add(ImageConstants.SURFACE_OCEAN);
			}
			
			// Neighbours that are neither water nor rock get a coast, rock gets a rock border
			List<Integer> coastDirections = new ArrayList<Integer>();
			// Water sectors collect two direction lists from their neighbours: a coast for land
			// and a rock border for the rock ids.
			List<Integer> rockDirections = new ArrayList<Integer>();
			
			// Scans the 3x3 block from the row at y + 1 down to y - 1, left to right. The scan
			// order fixes the order in which overlays are stacked.
			for (int y2 = sector.getY() + 1; y2 >= sector.getY() - 1; y2--) {
				for (int x2 = sector.getX() - 1; x2 <= sector.getX() + 1; x2++) {
					Sector sector2 = new Sector(x2, y2);
					MemoryLocation locationData2 = MainActivity.AppWorldMemory.maps.get(level).get(sector2);
					
					if (locationData2 == null) {
						continue;
					}
					
					int terrainId2 = locationData2.getTerrainId();
					// Water neighbours add nothing, and this also skips the centre sector, which
					// is water itself.
					if (terrainId2 == 10 || terrainId2 == 11) {
						continue;
					} else if (terrainId2 == 220 || terrainId2 == 230 || terrainId2 == 250) {
						rockDirections.add(MapMethods.calculateDirection(sector, sector2));
					} else {
						coastDirections.add(MapMethods.calculateDirection(sector, sector2));
					}
				}
			}
			
			// With directions running clockwise from 1, odd directions are edges and even ones are
			// corners. Example: land to the north (1) and north-east (2) on the surface adds
			// SURFACE_OCEAN_BORDER_TOP and then SURFACE_OCEAN_CORNER_NE.
			if (!coastDirections.isEmpty()) {
				for (int direction2 : coastDirections) {
					if (level == 0) {
						if (direction2 == 1) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_OCEAN_BORDER_TOP);
						} else if (direction2 == 2) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_OCEAN_CORNER_NE);
						} else if (direction2 == 3) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_OCEAN_BORDER_RIGHT);
						} else if (direction2 == 4) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_OCEAN_CORNER_SE);
						} else if (direction2 == 5) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_OCEAN_BORDER_BOTTOM);
						} else if (direction2 == 6) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_OCEAN_CORNER_SW);
						} else if (direction2 == 7) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_OCEAN_BORDER_LEFT);
						} else if (direction2 == 8) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_OCEAN_CORNER_NW);
						}
					} else {
						if (direction2 == 1) {
							terrainBitmapIds.add(ImageConstants.SURFACE_OCEAN_BORDER_TOP);
						} else if (direction2 == 2) {
							terrainBitmapIds.add(ImageConstants.SURFACE_OCEAN_CORNER_NE);
						} else if (direction2 == 3) {
							terrainBitmapIds.add(ImageConstants.SURFACE_OCEAN_BORDER_RIGHT);
						} else if (direction2 == 4) {
							terrainBitmapIds.add(ImageConstants.SURFACE_OCEAN_CORNER_SE);
						} else if (direction2 == 5) {
							terrainBitmapIds.add(ImageConstants.SURFACE_OCEAN_BORDER_BOTTOM);
						} else if (direction2 == 6) {
							terrainBitmapIds.add(ImageConstants.SURFACE_OCEAN_CORNER_SW);
						} else if (direction2 == 7) {
							terrainBitmapIds.add(ImageConstants.SURFACE_OCEAN_BORDER_LEFT);
						} else if (direction2 == 8) {
							terrainBitmapIds.add(ImageConstants.SURFACE_OCEAN_CORNER_NW);
						}
					}
				}
			}
			
			// Rock edges and corners come from the netherworld set on either level.
			if (!rockDirections.isEmpty()) {
				for (int direction2 : rockDirections) {
					if (direction2 == 1) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_BORDER_TOP);
					} else if (direction2 == 2) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_CORNER_NE);
					} else if (direction2 == 3) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_BORDER_RIGHT);
					} else if (direction2 == 4) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_CORNER_SE);
					} else if (direction2 == 5) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_BORDER_BOTTOM);
					} else if (direction2 == 6) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_CORNER_SW);
					} else if (direction2 == 7) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_BORDER_LEFT);
					} else if (direction2 == 8) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_CORNER_NW);
					}
				}
			}
		} else if (terrainId == 20) {
			// Surface terrains with a farm version take the farm tile in place of the plain one.
			// Deep forest, forest swamp, swamp and high mountains have no farm version.
			if (haveFarm) {
				terrainBitmapIds.add(ImageConstants.SURFACE_PLAINS_FOOD);
			} else {
				terrainBitmapIds.add(ImageConstants.SURFACE_PLAINS);
			}
		} else if (terrainId == 30) {
			if (haveFarm) {
				terrainBitmapIds.add(ImageConstants.SURFACE_FOREST_FOOD);
			} else {
				terrainBitmapIds.add(ImageConstants.SURFACE_FOREST);
			}
		} else if (terrainId == 40) {
			terrainBitmapIds.add(ImageConstants.SURFACE_DEEP_FOREST);
		} else if (terrainId == 50) {
			terrainBitmapIds.add(ImageConstants.SURFACE_FOREST_SWAMP);
		} else if (terrainId == 60) {
			terrainBitmapIds.add(ImageConstants.SURFACE_SWAMP);
		} else if (terrainId == 70) {
			if (haveFarm) {
				terrainBitmapIds.add(ImageConstants.SURFACE_BROKEN_GROUND_FOOD);
			} else {
				terrainBitmapIds.add(ImageConstants.SURFACE_BROKEN_GROUND);
			}
		} else if (terrainId == 80) {
			if (haveFarm) {
				terrainBitmapIds.add(ImageConstants.SURFACE_HILLS_FOOD);
			} else {
				terrainBitmapIds.add(ImageConstants.SURFACE_HILLS);
			}
		} else if (terrainId == 90) {
			terrainBitmapIds.add(ImageConstants.SURFACE_HIGH_MOUNTAINS);
		} else if (terrainId == 220) {
			terrainBitmapIds.add(ImageConstants.NETHERWORLD_TUNNELLED_CORRIDORS);
		} else if (terrainId == 230) {
			terrainBitmapIds.add(ImageConstants.NETHERWORLD_TINY_TUNNELLED_CORRIDORS);
		} else if (terrainId == 250) {
			terrainBitmapIds.add(ImageConstants.NETHERWORLD_SOLID_ROCK);
		} else {
			// The cave terrains 200, 210, 240 and 260 end up here. Any other id adds no base tile,
			// so only a terrain id handled somewhere in this chain can reach the final compose
			// step.
			if (terrainId == 200) {
				if (haveFarm) {
					terrainBitmapIds.add(ImageConstants.NETHERWORLD_OPEN_CAVE_FOOD);
				} else {
					terrainBitmapIds.add(ImageConstants.NETHERWORLD_OPEN_CAVE);
				}
			} else if (terrainId == 210) {
				if (haveFarm) {
					terrainBitmapIds.add(ImageConstants.NETHERWORLD_BROKEN_CAVE_FOOD);
				} else {
					terrainBitmapIds.add(ImageConstants.NETHERWORLD_BROKEN_CAVE);
				}
			} else if (terrainId == 240) {
				terrainBitmapIds.add(ImageConstants.NETHERWORLD_SOFT_ROCK);
			} else if (terrainId == 260) {
				if (haveFarm) {
					terrainBitmapIds.add(ImageConstants.NETHERWORLD_FOREST_CAVE_FOOD);
				} else {
					terrainBitmapIds.add(ImageConstants.NETHERWORLD_FOREST_CAVE);
				}
			}
			
			// Rock borders towards neighbouring rock
			List<Integer> rockDirections = new ArrayList<Integer>();
			
			// The same 3x3 scan as the water branch, but only rock neighbours count, and a cave
			// gets no coast edges.
			for (int y2 = sector.getY() + 1; y2 >= sector.getY() - 1; y2--) {
				for (int x2 = sector.getX() - 1; x2 <= sector.getX() + 1; x2++) {
					Sector sector2 = new Sector(x2, y2);
					MemoryLocation locationData2 = MainActivity.AppWorldMemory.maps.get(level).get(sector2);
					
					if (locationData2 == null) {
						continue;
					}
					
					int terrainId2 = locationData2.getTerrainId();
					if (terrainId2 == 220 || terrainId2 == 230 || terrainId2 == 250) {
						rockDirections.add(MapMethods.calculateDirection(sector, sector2));
					}
				}
			}
			
			if (!rockDirections.isEmpty()) {
				for (int direction2 : rockDirections) {
					if (direction2 == 1) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_BORDER_TOP);
					} else if (direction2 == 2) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_CORNER_NE);
					} else if (direction2 == 3) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_BORDER_RIGHT);
					} else if (direction2 == 4) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_CORNER_SE);
					} else if (direction2 == 5) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_BORDER_BOTTOM);
					} else if (direction2 == 6) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_CORNER_SW);
					} else if (direction2 == 7) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_BORDER_LEFT);
					} else if (direction2 == 8) {
						terrainBitmapIds.add(ImageConstants.NETHERWORLD_ROCK_CORNER_NW);
					}
				}
			}
		}
		
		// Rivers are drawn on land sectors only. Water and solid rock (250) skip the river
		// overlays even when the river flag is set.
		if (locationData.getRiver() && (terrainId != 10 && terrainId != 11 && terrainId != 250)) {
			List<Integer> directions = new ArrayList<Integer>();
			
			for (int y2 = sector.getY() + 1; y2 >= sector.getY() - 1; y2--) {
				for (int x2 = sector.getX() - 1; x2 <= sector.getX() + 1; x2++) {
					Sector sector2 = new Sector(x2, y2);
					// The centre is skipped here so the sector does not draw a river segment
					// towards itself.
					if (sector.equals(sector2)) {
						continue;
					}
					
					// River neighbours are read from the world's own maps through the raw Map,
					// where every other neighbour test in this method reads AppWorldMemory.maps.
					Location locationData2 = (Location) ((Map) MainActivity.AppWorldMemory.world.getMaps().get(level)).get(sector2);
					
					if (locationData2 != null && locationData2.getRiver()) {
						directions.add(MapMethods.calculateDirection(sector, sector2));
					}
				}
			}
			
			if (!directions.isEmpty()) {
				for (int direction2 : directions) {
					// River segments are picked per direction, with level 0 using the netherworld
					// set. Example: river neighbours in directions 3 and 5 add RIVER3 (east) and
					// RIVER5 (south).
					if (level == 0) {
						if (direction2 == 1) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_RIVER1);
						} else if (direction2 == 2) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_RIVER2);
						} else if (direction2 == 3) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_RIVER3);
						} else if (direction2 == 4) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_RIVER4);
						} else if (direction2 == 5) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_RIVER5);
						} else if (direction2 == 6) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_RIVER6);
						} else if (direction2 == 7) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_RIVER7);
						} else if (direction2 == 8) {
							terrainBitmapIds.add(ImageConstants.NETHERWORLD_RIVER8);
						}
					} else {
						if (direction2 == 1) {
							terrainBitmapIds.add(ImageConstants.SURFACE_RIVER1);
						} else if (direction2 == 2) {
							terrainBitmapIds.add(ImageConstants.SURFACE_RIVER2);
						} else if (direction2 == 3) {
							terrainBitmapIds.add(ImageConstants.SURFACE_RIVER3);
						} else if (direction2 == 4) {
							terrainBitmapIds.add(ImageConstants.SURFACE_RIVER4);
						} else if (direction2 == 5) {
							terrainBitmapIds.add(ImageConstants.SURFACE_RIVER5);
						} else if (direction2 == 6) {
							terrainBitmapIds.add(ImageConstants.SURFACE_RIVER6);
						} else if (direction2 == 7) {
							terrainBitmapIds.add(ImageConstants.SURFACE_RIVER7);
						} else if (direction2 == 8) {
							terrainBitmapIds.add(ImageConstants.SURFACE_RIVER8);
						}
					}
				}
			}
		}
		
		// Any road level above zero joins this sector to every neighbour with a road of its own.
		// Roads use one set of overlays on all levels.
		if (locationData.getRoad() > 0) {
			List<Integer> directions = new ArrayList<Integer>();
			
			for (int y2 = sector.getY() + 1; y2 >= sector.getY() - 1; y2--) {
				for (int x2 = sector.getX() - 1; x2 <= sector.getX() + 1; x2++) {
					Sector sector2 = new Sector(x2, y2);
					if (sector.equals(sector2)) {
						continue;
					}
					
					MemoryLocation locationData2 = MainActivity.AppWorldMemory.maps.get(level).get(sector2);
					
					if (locationData2 != null && locationData2.getRoad() > 0) {
						directions.add(MapMethods.calculateDirection(sector, sector2));
					}
				}
			}
			
			if (!directions.isEmpty()) {
				for (int direction2 : directions) {
					if (direction2 == 1) {
						terrainBitmapIds.add(ImageConstants.ROAD1);
					} else if (direction2 == 2) {
						terrainBitmapIds.add(ImageConstants.ROAD2);
					} else if (direction2 == 3) {
						terrainBitmapIds.add(ImageConstants.ROAD3);
					} else if (direction2 == 4) {
						terrainBitmapIds.add(ImageConstants.ROAD4);
					} else if (direction2 == 5) {
						terrainBitmapIds.add(ImageConstants.ROAD5);
					} else if (direction2 == 6) {
						terrainBitmapIds.add(ImageConstants.ROAD6);
					} else if (direction2 == 7) {
						terrainBitmapIds.add(ImageConstants.ROAD7);
					} else if (direction2 == 8) {
						terrainBitmapIds.add(ImageConstants.ROAD8);
					}
				}
			}
		}
		
		if (locationData.hasPortal()) {
			terrainBitmapIds.add(ImageConstants.CAVE_OPENING);
		}
		
		// Removing the base leaves only overlays in the list, so the loop below draws each overlay
		// once.
		int baseBitmap = terrainBitmapIds.remove(0);
		// A mutable copy of the cached base tile becomes the canvas, so the shared tile is never
		// drawn on.
		Bitmap bitmap = getScaledBitmap(baseBitmap, 1).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		
		Rect destinationRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
		for (int bitmapId : terrainBitmapIds) {
			// Every overlay is stretched over the full tile with the default paint and composited
			// by its alpha, in list order: borders and corners, then rivers, roads and finally the
			// cave opening.
			canvas.drawBitmap(getScaledBitmap(bitmapId, 1), null, destinationRect, null);
		}
		
		return bitmap;
	}
	
	public static int getWeatherBitmapId() {
		// Weather 0 is calm and 9 is storm. Every other value, including negative ones, shows the
		// wind icon.
		int weather = MainActivity.AppWorldMemory.world.getWeather();
		
		if (weather == 0) {
			return ImageConstants.WEATHER_CALM_50;
		} else if (weather == 9) {
			return ImageConstants.WEATHER_STORM_50;
		} else {
			return ImageConstants.WEATHER_WIND_50;
		}
	}
	
	/*
	 * Cuts the 60x60 map graphics out of their sheets; missing orientations of
	 * borders, rivers and roads are made by rotating the cut tiles.
	 */
	public static void loadMapGraphics(Resources resources) {
		Log.d(TAG, "Loading map graphics");
		
		// Replaces the previous array without recycling its tiles.
		MainActivity.AppLayoutMemory.mapGraphics = new SparseArray<Bitmap>();
		
		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
		factoryOptions.inScaled = false; // Keeps the sheets at their pixel size so the positions match
		
		/* Cave opening, movement markers, neutrals, outposts, companies and sectors. */
		Bitmap mapObjects1 = BitmapFactory.decodeResource(resources, R.drawable.map_objects1_60, factoryOptions);
		
		// Each sheet is a grid of 60-pixel cells, five per row, cut at x = column × 60 and y = row
		// × 60. NEUTRAL_DRAGON, for example, is column 0 of row 1, at (0, 60).
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.CAVE_OPENING, Bitmap.createBitmap(mapObjects1, 0, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.MOVE_ARROW_GREEN, Bitmap.createBitmap(mapObjects1, 60, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.MOVE_ARROW_RED, Bitmap.createBitmap(mapObjects1, 120, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.MOVE_DOT_GREEN, Bitmap.createBitmap(mapObjects1, 180, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.MOVE_DOT_RED, Bitmap.createBitmap(mapObjects1, 240, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NEUTRAL_DRAGON, Bitmap.createBitmap(mapObjects1, 0, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NEUTRAL_GHOUL, Bitmap.createBitmap(mapObjects1, 60, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.OUTPOST_CASTLE, Bitmap.createBitmap(mapObjects1, 120, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.OUTPOST_CITADEL, Bitmap.createBitmap(mapObjects1, 180, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.OUTPOST_WATCHTOWER, Bitmap.createBitmap(mapObjects1, 240, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_ELF_CAV_WARRIOR, Bitmap.createBitmap(mapObjects1, 0, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_ELF_FLY_WARRIOR, Bitmap.createBitmap(mapObjects1, 60, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_ELF_INF_WARRIOR, Bitmap.createBitmap(mapObjects1, 120, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_ENDE_INF_WARRIOR, Bitmap.createBitmap(mapObjects1, 180, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_GREENSKIN_CAV_WARRIOR, Bitmap.createBitmap(mapObjects1, 240, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_GREENSKIN_FLY_WARRIOR, Bitmap.createBitmap(mapObjects1, 0, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_GREENSKIN_INF_WARRIOR, Bitmap.createBitmap(mapObjects1, 60, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_HUMAN_CAV_WARRIOR, Bitmap.createBitmap(mapObjects1, 120, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_HUMAN_FLY_WARRIOR, Bitmap.createBitmap(mapObjects1, 180, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_HUMAN_INF_WARRIOR, Bitmap.createBitmap(mapObjects1, 240, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SECTOR_ARMIES, Bitmap.createBitmap(mapObjects1, 0, 240, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SECTOR_HIGHLIGHTED, Bitmap.createBitmap(mapObjects1, 60, 240, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SECTOR_SELECTED, Bitmap.createBitmap(mapObjects1, 120, 240, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SECTOR_SHADOWED, Bitmap.createBitmap(mapObjects1, 180, 240, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SECTOR_UNEXPLORED, Bitmap.createBitmap(mapObjects1, 240, 240, 60, 60));
		
		// The sheet is recycled once its cells are cut, so only one sheet is held decoded at a
		// time.
		mapObjects1.recycle();
		
		/* Settlements, terrain work overlays and more companies. */
		Bitmap mapObjects2 = BitmapFactory.decodeResource(resources, R.drawable.map_objects2_60, factoryOptions);
		
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SETTLEMENT_CAPITAL, Bitmap.createBitmap(mapObjects2, 0, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SETTLEMENT_CITY, Bitmap.createBitmap(mapObjects2, 60, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SETTLEMENT_LARGE_TOWN, Bitmap.createBitmap(mapObjects2, 120, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SETTLEMENT_PROVINCE_CAPITAL, Bitmap.createBitmap(mapObjects2, 180, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SETTLEMENT_SMALL_TOWN, Bitmap.createBitmap(mapObjects2, 240, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.TERRAIN_BURN, Bitmap.createBitmap(mapObjects2, 0, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.TERRAIN_BURN_FARM, Bitmap.createBitmap(mapObjects2, 60, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.TERRAIN_CURRENT_BURN, Bitmap.createBitmap(mapObjects2, 120, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.TERRAIN_CURRENT_FARM, Bitmap.createBitmap(mapObjects2, 180, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.TERRAIN_CURRENT_GROW, Bitmap.createBitmap(mapObjects2, 240, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.TERRAIN_FARM, Bitmap.createBitmap(mapObjects2, 0, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.TERRAIN_FARM_GROW, Bitmap.createBitmap(mapObjects2, 60, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.TERRAIN_GROW, Bitmap.createBitmap(mapObjects2, 120, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_ELF_INF_CIVILIAN, Bitmap.createBitmap(mapObjects2, 180, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_ELF_INF_SCOUT, Bitmap.createBitmap(mapObjects2, 240, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_ENDE_INF_CIVILIAN, Bitmap.createBitmap(mapObjects2, 0, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_ENDE_INF_SCOUT, Bitmap.createBitmap(mapObjects2, 60, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_GREENSKIN_INF_CIVILIAN, Bitmap.createBitmap(mapObjects2, 120, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_GREENSKIN_INF_SCOUT, Bitmap.createBitmap(mapObjects2, 180, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_HUMAN_INF_CIVILIAN, Bitmap.createBitmap(mapObjects2, 240, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_HUMAN_INF_SCOUT, Bitmap.createBitmap(mapObjects2, 0, 240, 60, 60));
		
		mapObjects2.recycle();
		
		/* Terrains and overlays, first sheet. */
		Bitmap mapTerrains1 = BitmapFactory.decodeResource(resources, R.drawable.map_terrains1_60, factoryOptions);
		
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_BROKEN_CAVE, Bitmap.createBitmap(mapTerrains1, 0, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_FOREST_CAVE, Bitmap.createBitmap(mapTerrains1, 60, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OCEAN, Bitmap.createBitmap(mapTerrains1, 120, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OPEN_CAVE, Bitmap.createBitmap(mapTerrains1, 180, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_SOFT_ROCK, Bitmap.createBitmap(mapTerrains1, 240, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_SOLID_ROCK, Bitmap.createBitmap(mapTerrains1, 0, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_TINY_TUNNELLED_CORRIDORS, Bitmap.createBitmap(mapTerrains1, 60, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_TUNNELLED_CORRIDORS, Bitmap.createBitmap(mapTerrains1, 120, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_BROKEN_GROUND, Bitmap.createBitmap(mapTerrains1, 180, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_DEEP_FOREST, Bitmap.createBitmap(mapTerrains1, 240, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_FOREST, Bitmap.createBitmap(mapTerrains1, 0, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_FOREST_SWAMP, Bitmap.createBitmap(mapTerrains1, 60, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_HIGH_MOUNTAINS, Bitmap.createBitmap(mapTerrains1, 120, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_HILLS, Bitmap.createBitmap(mapTerrains1, 180, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_OCEAN, Bitmap.createBitmap(mapTerrains1, 240, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_PLAINS, Bitmap.createBitmap(mapTerrains1, 0, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_SWAMP, Bitmap.createBitmap(mapTerrains1, 60, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_BROKEN_CAVE_FOOD, Bitmap.createBitmap(mapTerrains1, 120, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_FOREST_CAVE_FOOD, Bitmap.createBitmap(mapTerrains1, 180, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OCEAN_BORDER_LEFT, Bitmap.createBitmap(mapTerrains1, 240, 180, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OCEAN_CORNER_SW, Bitmap.createBitmap(mapTerrains1, 0, 240, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OPEN_CAVE_FOOD, Bitmap.createBitmap(mapTerrains1, 60, 240, 60, 60));
		// Each river set has only two orientations on the sheet, a straight segment (direction 1)
		// and a diagonal one (direction 2). The other six are made by rotation below.
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_RIVER1, Bitmap.createBitmap(mapTerrains1, 120, 240, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_RIVER2, Bitmap.createBitmap(mapTerrains1, 180, 240, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_ROCK_BORDER_LEFT, Bitmap.createBitmap(mapTerrains1, 240, 240, 60, 60));
		
		mapTerrains1.recycle();
		
		/* Terrains and overlays, second sheet. */
		Bitmap mapTerrains2 = BitmapFactory.decodeResource(resources, R.drawable.map_terrains2_60, factoryOptions);
		
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_ROCK_CORNER_SW, Bitmap.createBitmap(mapTerrains2, 0, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_BROKEN_GROUND_FOOD, Bitmap.createBitmap(mapTerrains2, 60, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_FOREST_FOOD, Bitmap.createBitmap(mapTerrains2, 120, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_HILLS_FOOD, Bitmap.createBitmap(mapTerrains2, 180, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_OCEAN_BORDER_LEFT, Bitmap.createBitmap(mapTerrains2, 240, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_OCEAN_CORNER_SW, Bitmap.createBitmap(mapTerrains2, 0, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_PLAINS_FOOD, Bitmap.createBitmap(mapTerrains2, 60, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_RIVER1, Bitmap.createBitmap(mapTerrains2, 120, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_RIVER2, Bitmap.createBitmap(mapTerrains2, 180, 60, 60, 60));
		
		mapTerrains2.recycle();
		
		// This must run after both terrain sheets are cut, because it reads the cut LEFT, SW and
		// RIVER tiles from mapGraphics. A clockwise turn of 90 degrees turns a left edge into a
		// top edge and the SW corner into NW, and 180 and 270 give the right and bottom edges and
		// the NE and SE corners.
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OCEAN_BORDER_TOP, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_OCEAN_BORDER_LEFT), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OCEAN_BORDER_RIGHT, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_OCEAN_BORDER_LEFT), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OCEAN_BORDER_BOTTOM, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_OCEAN_BORDER_LEFT), 270));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OCEAN_CORNER_NW, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_OCEAN_CORNER_SW), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OCEAN_CORNER_NE, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_OCEAN_CORNER_SW), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_OCEAN_CORNER_SE, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_OCEAN_CORNER_SW), 270));
		// Each 90-degree turn moves a river two directions clockwise. RIVER1 (north) turns into
		// RIVER3 (east), RIVER5 and RIVER7, and RIVER2 (north-east) into RIVER4, RIVER6 and
		// RIVER8.
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_RIVER3, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_RIVER1), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_RIVER4, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_RIVER2), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_RIVER5, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_RIVER1), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_RIVER6, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_RIVER2), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_RIVER7, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_RIVER1), 270));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_RIVER8, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_RIVER2), 270));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_ROCK_BORDER_TOP, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_ROCK_BORDER_LEFT), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_ROCK_BORDER_RIGHT, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_ROCK_BORDER_LEFT), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_ROCK_BORDER_BOTTOM, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_ROCK_BORDER_LEFT), 270));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_ROCK_CORNER_NW, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_ROCK_CORNER_SW), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_ROCK_CORNER_NE, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_ROCK_CORNER_SW), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NETHERWORLD_ROCK_CORNER_SE, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.NETHERWORLD_ROCK_CORNER_SW), 270));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_OCEAN_BORDER_TOP, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_OCEAN_BORDER_LEFT), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_OCEAN_BORDER_RIGHT, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_OCEAN_BORDER_LEFT), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_OCEAN_BORDER_BOTTOM, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_OCEAN_BORDER_LEFT), 270));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_OCEAN_CORNER_NW, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_OCEAN_CORNER_SW), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_OCEAN_CORNER_NE, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_OCEAN_CORNER_SW), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_OCEAN_CORNER_SE, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_OCEAN_CORNER_SW), 270));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_RIVER3, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_RIVER1), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_RIVER4, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_RIVER2), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_RIVER5, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_RIVER1), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_RIVER6, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_RIVER2), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_RIVER7, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_RIVER1), 270));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SURFACE_RIVER8, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.SURFACE_RIVER2), 270));
		
		/* Premium neutrals and companies, and roads. */
		Bitmap premiumObjects = BitmapFactory.decodeResource(resources, R.drawable.map_premium_60, factoryOptions);
		
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NEUTRAL_LIZARDMEN, Bitmap.createBitmap(premiumObjects, 0, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NEUTRAL_LIZARDMEN_NEST, Bitmap.createBitmap(premiumObjects, 60, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NEUTRAL_MINOTAUR, Bitmap.createBitmap(premiumObjects, 120, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.NEUTRAL_MINOTAUR_NEST, Bitmap.createBitmap(premiumObjects, 180, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_DWARF_FLY_WARRIOR, Bitmap.createBitmap(premiumObjects, 240, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_DWARF_INF_WARRIOR, Bitmap.createBitmap(premiumObjects, 0, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_KRANT_CAV_WARRIOR, Bitmap.createBitmap(premiumObjects, 60, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_KRANT_FLY_WARRIOR, Bitmap.createBitmap(premiumObjects, 120, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_KRANT_INF_WARRIOR, Bitmap.createBitmap(premiumObjects, 180, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_DWARF_INF_CIVILIAN, Bitmap.createBitmap(premiumObjects, 240, 60, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_DWARF_INF_SCOUT, Bitmap.createBitmap(premiumObjects, 0, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_KRANT_FLY_SCOUT, Bitmap.createBitmap(premiumObjects, 60, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.RACE_KRANT_INF_CIVILIAN, Bitmap.createBitmap(premiumObjects, 120, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.ROAD1, Bitmap.createBitmap(premiumObjects, 180, 120, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.ROAD2, Bitmap.createBitmap(premiumObjects, 240, 120, 60, 60));
		
		// The premium sheet is recycled before the road rotations. That is safe for the rotations,
		// which read the ROAD1 and ROAD2 tiles already cut from it, not the sheet.
		premiumObjects.recycle();
		// Roads follow the same rule as rivers: ROAD1 and ROAD2 turned by 90, 180 and 270 degrees
		// give directions 3 to 8.
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.ROAD3, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.ROAD1), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.ROAD4, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.ROAD2), 90));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.ROAD5, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.ROAD1), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.ROAD6, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.ROAD2), 180));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.ROAD7, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.ROAD1), 270));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.ROAD8, getRotatedBitmap(MainActivity.AppLayoutMemory.mapGraphics.get(ImageConstants.ROAD2), 270));
		
		Bitmap fleetObjects = BitmapFactory.decodeResource(resources, R.drawable.map_fleets_60, factoryOptions);
		
		// The ship sprites cut here are the sources that createEmpireGraphics copies and recolours
		// per empire.
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SHIP_GALLEY, Bitmap.createBitmap(fleetObjects, 0, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SHIP_SAIL, Bitmap.createBitmap(fleetObjects, 60, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SECTOR_ARMIES_FLEETS, Bitmap.createBitmap(fleetObjects, 120, 0, 60, 60));
		MainActivity.AppLayoutMemory.mapGraphics.put(ImageConstants.SECTOR_FLEETS, Bitmap.createBitmap(fleetObjects, 180, 0, 60, 60));
		
		fleetObjects.recycle();
	}
	
	/*
	 * Cuts every icon out of its sheet, one sheet at a time.
	 */
	public static void preloadGraphics(Resources resources) {
		Log.d(TAG, "Preloading graphics");
		
		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
		factoryOptions.inScaled = false; // Keeps the sheets at their pixel size so the positions match
		
		// Needs prepareGraphics first, because the passes read the ImageInfo entries it registers.
		// Decoding one sheet per pass keeps only one full sheet in memory at a time.
		Bitmap largeIconFile1 = BitmapFactory.decodeResource(resources, R.drawable.icons_main1_100, factoryOptions);
		// Every pass scans all registered icons and keeps only those whose file id matches the
		// sheet just decoded. With ten sheets, each entry is visited ten times and cut once.
		int imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 1) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			// The Rect again holds x, y, width and height. Storing the cut image makes getImage
			// return it directly instead of decoding the sheet.
			imageInfo.setImage(Bitmap.createBitmap(largeIconFile1, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		// The sheet is recycled only after every icon of its file id has been cut from it.
		largeIconFile1.recycle();
		
		Bitmap smallIconFile1 = BitmapFactory.decodeResource(resources, R.drawable.icons_main1_50, factoryOptions);
		imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 2) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			imageInfo.setImage(Bitmap.createBitmap(smallIconFile1, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		smallIconFile1.recycle();
		
		Bitmap largeIconFile2 = BitmapFactory.decodeResource(resources, R.drawable.icons_main2_100, factoryOptions);
		imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 3) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			imageInfo.setImage(Bitmap.createBitmap(largeIconFile2, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		largeIconFile2.recycle();
		
		Bitmap smallIconFile2 = BitmapFactory.decodeResource(resources, R.drawable.icons_main2_50, factoryOptions);
		imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 4) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			imageInfo.setImage(Bitmap.createBitmap(smallIconFile2, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		smallIconFile2.recycle();
		
		Bitmap largeIconFile3 = BitmapFactory.decodeResource(resources, R.drawable.icons_main3_100, factoryOptions);
		imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 5) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			imageInfo.setImage(Bitmap.createBitmap(largeIconFile3, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		largeIconFile3.recycle();
		
		Bitmap smallIconFile3 = BitmapFactory.decodeResource(resources, R.drawable.icons_main3_50, factoryOptions);
		imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 6) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			imageInfo.setImage(Bitmap.createBitmap(smallIconFile3, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		smallIconFile3.recycle();
		
		Bitmap largeIconFile4 = BitmapFactory.decodeResource(resources, R.drawable.icons_main4_100, factoryOptions);
		imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 9) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			imageInfo.setImage(Bitmap.createBitmap(largeIconFile4, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		largeIconFile4.recycle();
		
		Bitmap smallIconFile4 = BitmapFactory.decodeResource(resources, R.drawable.icons_main4_50, factoryOptions);
		imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 10) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			imageInfo.setImage(Bitmap.createBitmap(smallIconFile4, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		smallIconFile4.recycle();
		
		// The two type sheets hold only 50-pixel icons and use file ids 7 and 8, between the
		// numbers of the main sheets.
		Bitmap extra1 = BitmapFactory.decodeResource(resources, R.drawable.icons_types1_50, factoryOptions);
		imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 7) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			imageInfo.setImage(Bitmap.createBitmap(extra1, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		extra1.recycle();
		
		Bitmap extra2 = BitmapFactory.decodeResource(resources, R.drawable.icons_types2_50, factoryOptions);
		imagePositionCount = MainActivity.AppLayoutMemory.graphics.size();
		
		for (int i = 0; i < imagePositionCount; i++) {
			ImageInfo imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);
			if (imageInfo.getFileId() != 8) {
				continue;
			}
			
			Rect imageRect = imageInfo.getPosition();
			imageInfo.setImage(Bitmap.createBitmap(extra2, imageRect.left, imageRect.top, imageRect.right, imageRect.bottom));
		}
		
		extra2.recycle();
	}
	
	/*
	 * Registers every icon with its sheet and position. File ids: 1/2 icons_main1,
	 * 3/4 icons_main2, 5/6 icons_main3, 9/10 icons_main4 (100/50 pixels), 7
	 * icons_types1 and 8 icons_types2. Positions hold x, y, width and height.
	 */
	public static void prepareGraphics(Resources resources) {
		Log.d(TAG, "Preparing graphics");
		
		// Replaces every ImageInfo. Images held by the old entries are not recycled here;
		// clearGraphics is the method that recycles them.
		MainActivity.AppLayoutMemory.graphics = new SparseArray<ImageInfo>();
		
		/* icons_main1_100 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMIES_100, new ImageInfo(1, new Rect(0, 0, 100, 100), 0, false));
		// Cells on the 100-pixel sheets step by 100 in five columns. ARMY_BUILD_CASTLE_100 is the
		// second cell of the top row, at x 100 and y 0, 100 pixels square.
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_BUILD_CASTLE_100, new ImageInfo(1, new Rect(100, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_BUILD_CITADEL_100, new ImageInfo(1, new Rect(200, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_BUILD_TOWER_100, new ImageInfo(1, new Rect(300, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_DISBAND_100, new ImageInfo(1, new Rect(400, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_ENTER_CAVE_100, new ImageInfo(1, new Rect(0, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_GARRISON_100, new ImageInfo(1, new Rect(100, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_INFO_100, new ImageInfo(1, new Rect(200, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_MOVE_100, new ImageInfo(1, new Rect(300, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_REINFORCE_100, new ImageInfo(1, new Rect(400, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_SETTLE_100, new ImageInfo(1, new Rect(0, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_TRANSFER_100, new ImageInfo(1, new Rect(100, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BARRACKS_100, new ImageInfo(1, new Rect(200, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDINGS_100, new ImageInfo(1, new Rect(300, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_100, new ImageInfo(1, new Rect(400, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_DETAILS_100, new ImageInfo(1, new Rect(0, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_POST_100, new ImageInfo(1, new Rect(100, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_PRE_100, new ImageInfo(1, new Rect(200, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_SUMMARY_100, new ImageInfo(1, new Rect(300, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COST_100, new ImageInfo(1, new Rect(400, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.DESIGN_COMPANY_100, new ImageInfo(1, new Rect(0, 400, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.DIPLOMACY_100, new ImageInfo(1, new Rect(100, 400, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.END_TURN_100, new ImageInfo(1, new Rect(200, 400, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_COMBAT_100, new ImageInfo(1, new Rect(300, 400, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_CONQUERED_SETTLEMENT_100, new ImageInfo(1, new Rect(400, 400, 100, 100), 0, false));
		
		/* icons_main1_50 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMIES_50, new ImageInfo(2, new Rect(0, 0, 50, 50), 0, false));
		// The 50-pixel sheets repeat the same layout at half scale, so each icon sits at half the
		// position of its 100-pixel twin: ARMY_BUILD_CASTLE_50 is at x 50.
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_BUILD_CASTLE_50, new ImageInfo(2, new Rect(50, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_BUILD_CITADEL_50, new ImageInfo(2, new Rect(100, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_BUILD_TOWER_50, new ImageInfo(2, new Rect(150, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_DISBAND_50, new ImageInfo(2, new Rect(200, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_ENTER_CAVE_50, new ImageInfo(2, new Rect(0, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_GARRISON_50, new ImageInfo(2, new Rect(50, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_INFO_50, new ImageInfo(2, new Rect(100, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_MOVE_50, new ImageInfo(2, new Rect(150, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_REINFORCE_50, new ImageInfo(2, new Rect(200, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_SETTLE_50, new ImageInfo(2, new Rect(0, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_TRANSFER_50, new ImageInfo(2, new Rect(50, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BARRACKS_50, new ImageInfo(2, new Rect(100, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDINGS_50, new ImageInfo(2, new Rect(150, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_50, new ImageInfo(2, new Rect(200, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_DETAILS_50, new ImageInfo(2, new Rect(0, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_POST_50, new ImageInfo(2, new Rect(50, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_PRE_50, new ImageInfo(2, new Rect(100, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_LAND_SUMMARY_50, new ImageInfo(2, new Rect(150, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COST_50, new ImageInfo(2, new Rect(200, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.DESIGN_COMPANY_50, new ImageInfo(2, new Rect(0, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.DIPLOMACY_50, new ImageInfo(2, new Rect(50, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.END_TURN_50, new ImageInfo(2, new Rect(100, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_COMBAT_50, new ImageInfo(2, new Rect(150, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_CONQUERED_SETTLEMENT_50, new ImageInfo(2, new Rect(200, 200, 50, 50), 0, false));
		
		/* icons_main2_100 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_EMPIRE_SIGHTING_100, new ImageInfo(3, new Rect(0, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_IDLE_ARMY_100, new ImageInfo(3, new Rect(100, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_LOST_SETTLEMENT_100, new ImageInfo(3, new Rect(200, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_NEW_CONSTRUCTION_100, new ImageInfo(3, new Rect(300, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_SIGHTING_100, new ImageInfo(3, new Rect(400, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_STARVATION_100, new ImageInfo(3, new Rect(0, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FOOD_100, new ImageInfo(3, new Rect(100, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.GAME_MENU_100, new ImageInfo(3, new Rect(200, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.HISTORY_100, new ImageInfo(3, new Rect(300, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.INFO_100, new ImageInfo(3, new Rect(400, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.LEADERS_100, new ImageInfo(3, new Rect(0, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.LOYALTY_100, new ImageInfo(3, new Rect(100, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MAP_SUBSURFACE_100, new ImageInfo(3, new Rect(200, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MAP_SURFACE_100, new ImageInfo(3, new Rect(300, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MESSAGE_ARCHIVE_100, new ImageInfo(3, new Rect(400, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MESSAGE_COMPOSE_100, new ImageInfo(3, new Rect(0, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MESSAGE_NEW_100, new ImageInfo(3, new Rect(100, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ORDER_MENU_100, new ImageInfo(3, new Rect(200, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.OUTPOST_DISBAND_100, new ImageInfo(3, new Rect(300, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.POPULATION_100, new ImageInfo(3, new Rect(400, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.PRODUCTION_100, new ImageInfo(3, new Rect(0, 400, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.PRODUCTION_BUILDING_100, new ImageInfo(3, new Rect(100, 400, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.PRODUCTION_COMPANY_100, new ImageInfo(3, new Rect(200, 400, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RANKING_100, new ImageInfo(3, new Rect(300, 400, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RESEARCH_100, new ImageInfo(3, new Rect(400, 400, 100, 100), 0, false));
		
		/* icons_main2_50 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_EMPIRE_SIGHTING_50, new ImageInfo(4, new Rect(0, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_IDLE_ARMY_50, new ImageInfo(4, new Rect(50, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_LOST_SETTLEMENT_50, new ImageInfo(4, new Rect(100, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_NEW_CONSTRUCTION_50, new ImageInfo(4, new Rect(150, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_SIGHTING_50, new ImageInfo(4, new Rect(200, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_STARVATION_50, new ImageInfo(4, new Rect(0, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FOOD_50, new ImageInfo(4, new Rect(50, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.GAME_MENU_50, new ImageInfo(4, new Rect(100, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.HISTORY_50, new ImageInfo(4, new Rect(150, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.INFO_50, new ImageInfo(4, new Rect(200, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.LEADERS_50, new ImageInfo(4, new Rect(0, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.LOYALTY_50, new ImageInfo(4, new Rect(50, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MAP_SUBSURFACE_50, new ImageInfo(4, new Rect(100, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MAP_SURFACE_50, new ImageInfo(4, new Rect(150, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MESSAGE_ARCHIVE_50, new ImageInfo(4, new Rect(200, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MESSAGE_COMPOSE_50, new ImageInfo(4, new Rect(0, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.MESSAGE_NEW_50, new ImageInfo(4, new Rect(50, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ORDER_MENU_50, new ImageInfo(4, new Rect(100, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.OUTPOST_DISBAND_50, new ImageInfo(4, new Rect(150, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.POPULATION_50, new ImageInfo(4, new Rect(200, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.PRODUCTION_50, new ImageInfo(4, new Rect(0, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.PRODUCTION_BUILDING_50, new ImageInfo(4, new Rect(50, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.PRODUCTION_COMPANY_50, new ImageInfo(4, new Rect(100, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RANKING_50, new ImageInfo(4, new Rect(150, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RESEARCH_50, new ImageInfo(4, new Rect(200, 200, 50, 50), 0, false));
		
		/* icons_main3_100 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SAVE_GAME_100, new ImageInfo(5, new Rect(0, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SEASON_AUTUMN_100, new ImageInfo(5, new Rect(100, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SEASON_SPRING_100, new ImageInfo(5, new Rect(200, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SEASON_SUMMER_100, new ImageInfo(5, new Rect(300, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SEASON_WINTER_100, new ImageInfo(5, new Rect(400, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENT_DEMOLISH_100, new ImageInfo(5, new Rect(0, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENT_HIRE_LEADER_100, new ImageInfo(5, new Rect(100, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENT_IMPROVE_100, new ImageInfo(5, new Rect(200, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENT_INFO_100, new ImageInfo(5, new Rect(300, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENTS_100, new ImageInfo(5, new Rect(400, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.TREASURY_100, new ImageInfo(5, new Rect(0, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ZOOM_100, new ImageInfo(5, new Rect(100, 200, 100, 100), 0, false));
		// Road building, pillage, name change, error, report, treasury balance and research events
		// fill the cells after ZOOM on the same sheet, at x 200, y 200 onwards.
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_BUILD_ROAD_100, new ImageInfo(5, new Rect(200, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_PILLAGE_100, new ImageInfo(5, new Rect(300, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.CHANGE_NAME_100, new ImageInfo(5, new Rect(400, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ERROR_100, new ImageInfo(5, new Rect(0, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_REPORT_100, new ImageInfo(5, new Rect(100, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.TREASURY_BALANCE_100, new ImageInfo(5, new Rect(200, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_RESEARCH_100, new ImageInfo(5, new Rect(300, 300, 100, 100), 0, false));
		
		/* icons_main3_50 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SAVE_GAME_50, new ImageInfo(6, new Rect(0, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SEASON_AUTUMN_50, new ImageInfo(6, new Rect(50, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SEASON_SPRING_50, new ImageInfo(6, new Rect(100, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SEASON_SUMMER_50, new ImageInfo(6, new Rect(150, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SEASON_WINTER_50, new ImageInfo(6, new Rect(200, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENT_DEMOLISH_50, new ImageInfo(6, new Rect(0, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENT_HIRE_LEADER_50, new ImageInfo(6, new Rect(50, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENT_IMPROVE_50, new ImageInfo(6, new Rect(100, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENT_INFO_50, new ImageInfo(6, new Rect(150, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SETTLEMENTS_50, new ImageInfo(6, new Rect(200, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.TREASURY_50, new ImageInfo(6, new Rect(0, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ZOOM_50, new ImageInfo(6, new Rect(50, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_BUILD_ROAD_50, new ImageInfo(6, new Rect(100, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ARMY_PILLAGE_50, new ImageInfo(6, new Rect(150, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.CHANGE_NAME_50, new ImageInfo(6, new Rect(200, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.ERROR_50, new ImageInfo(6, new Rect(0, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_REPORT_50, new ImageInfo(6, new Rect(50, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.TREASURY_BALANCE_50, new ImageInfo(6, new Rect(100, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.EVENT_RESEARCH_50, new ImageInfo(6, new Rect(150, 150, 50, 50), 0, false));

		/* icons_main4_100 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.WEATHER_CALM_100, new ImageInfo(9, new Rect(0, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.WEATHER_STORM_100, new ImageInfo(9, new Rect(100, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.WEATHER_WIND_100, new ImageInfo(9, new Rect(200, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_NAVAL_100, new ImageInfo(9, new Rect(300, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_NAVAL_DETAILS_100, new ImageInfo(9, new Rect(400, 0, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_NAVAL_PRE_100, new ImageInfo(9, new Rect(0, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_NAVAL_SUMMARY_100, new ImageInfo(9, new Rect(100, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEETS_100, new ImageInfo(9, new Rect(200, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_MOVE_100, new ImageInfo(9, new Rect(300, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_INFO_100, new ImageInfo(9, new Rect(400, 100, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_TRANSFER_100, new ImageInfo(9, new Rect(0, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_REPAIR_100, new ImageInfo(9, new Rect(100, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_DISBAND_100, new ImageInfo(9, new Rect(200, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.PRODUCTION_SQUADRON_100, new ImageInfo(9, new Rect(300, 200, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_DISEMBARK_100, new ImageInfo(9, new Rect(400, 200, 100, 100), 0, false));
		// Only the first two sword point icons are registered, at row 3 of the icons_main4 sheets.
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SWORD_POINT_1_100, new ImageInfo(9, new Rect(0, 300, 100, 100), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SWORD_POINT_2_100, new ImageInfo(9, new Rect(100, 300, 100, 100), 0, false));
		
		/* icons_main4_50 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.WEATHER_CALM_50, new ImageInfo(10, new Rect(0, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.WEATHER_STORM_50, new ImageInfo(10, new Rect(50, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.WEATHER_WIND_50, new ImageInfo(10, new Rect(100, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_NAVAL_50, new ImageInfo(10, new Rect(150, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_NAVAL_DETAILS_50, new ImageInfo(10, new Rect(200, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_NAVAL_PRE_50, new ImageInfo(10, new Rect(0, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.COMBAT_NAVAL_SUMMARY_50, new ImageInfo(10, new Rect(50, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEETS_50, new ImageInfo(10, new Rect(100, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_MOVE_50, new ImageInfo(10, new Rect(150, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_INFO_50, new ImageInfo(10, new Rect(200, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_TRANSFER_50, new ImageInfo(10, new Rect(0, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_REPAIR_50, new ImageInfo(10, new Rect(50, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_DISBAND_50, new ImageInfo(10, new Rect(100, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.PRODUCTION_SQUADRON_50, new ImageInfo(10, new Rect(150, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.FLEET_DISEMBARK_50, new ImageInfo(10, new Rect(200, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SWORD_POINT_1_50, new ImageInfo(10, new Rect(0, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SWORD_POINT_2_50, new ImageInfo(10, new Rect(50, 150, 50, 50), 0, false));
		
		/* icons_types1_50 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDING_ECONOMY_50, new ImageInfo(7, new Rect(0, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDING_FOOD_50, new ImageInfo(7, new Rect(50, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDING_LOYALTY_50, new ImageInfo(7, new Rect(100, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDING_MILITARY_50, new ImageInfo(7, new Rect(150, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDING_POPULATION_50, new ImageInfo(7, new Rect(200, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDING_PRODUCTION_50, new ImageInfo(7, new Rect(0, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDING_RESEARCH_50, new ImageInfo(7, new Rect(50, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.BUILDING_UNIQUE_50, new ImageInfo(7, new Rect(100, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.LEADER_COMMANDER_50, new ImageInfo(7, new Rect(150, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.LEADER_MAGE_50, new ImageInfo(7, new Rect(200, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.LEADER_WARRIOR_50, new ImageInfo(7, new Rect(0, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RACE_DWARF_50, new ImageInfo(7, new Rect(50, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RACE_ELF_50, new ImageInfo(7, new Rect(100, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RACE_ENDE_50, new ImageInfo(7, new Rect(150, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RACE_GREENSKIN_50, new ImageInfo(7, new Rect(200, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RACE_HUMAN_50, new ImageInfo(7, new Rect(0, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RACE_KRANT_50, new ImageInfo(7, new Rect(50, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RACE_RANDOM_50, new ImageInfo(7, new Rect(100, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RELIGION_CASH_IS_KING_50, new ImageInfo(7, new Rect(150, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RELIGION_PROTECTION_OF_THE_WEAK_50, new ImageInfo(7, new Rect(200, 150, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RELIGION_RANDOM_50, new ImageInfo(7, new Rect(0, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RELIGION_STRENGTH_IN_NEUTRALITY_50, new ImageInfo(7, new Rect(50, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RELIGION_SURVIVAL_OF_THE_STRONGEST_50, new ImageInfo(7, new Rect(100, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RELIGION_THERE_CAN_BE_ONLY_ONE_50, new ImageInfo(7, new Rect(150, 200, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RELIGION_WISDOM_OF_THE_AGES_50, new ImageInfo(7, new Rect(200, 200, 50, 50), 0, false));
		
		/* icons_types2_50 */
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.RELIGION_WORKING_THE_LAND_50, new ImageInfo(8, new Rect(0, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SKILL_BERSERK_50, new ImageInfo(8, new Rect(50, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SKILL_DUEL_50, new ImageInfo(8, new Rect(100, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SKILL_FIREBALL_50, new ImageInfo(8, new Rect(150, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SKILL_FOG_50, new ImageInfo(8, new Rect(200, 0, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SKILL_GENERAL_50, new ImageInfo(8, new Rect(0, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SKILL_MELEE_50, new ImageInfo(8, new Rect(50, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SKILL_RALLY_50, new ImageInfo(8, new Rect(100, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SKILL_RANGED_50, new ImageInfo(8, new Rect(150, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.SKILL_SHIELD_50, new ImageInfo(8, new Rect(200, 50, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.TECHNOLOGY_BASIC_50, new ImageInfo(8, new Rect(0, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.TECHNOLOGY_DEVELOPMENT_50, new ImageInfo(8, new Rect(50, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.TECHNOLOGY_ENCHANTMENT_50, new ImageInfo(8, new Rect(100, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.TECHNOLOGY_FOOD_50, new ImageInfo(8, new Rect(150, 100, 50, 50), 0, false));
		MainActivity.AppLayoutMemory.graphics.put(ImageConstants.TECHNOLOGY_MILITARY_50, new ImageInfo(8, new Rect(200, 100, 50, 50), 0, false));
	}

	/*
	 * Replaces both shades of red in the sprite with the given colour.
	 */
	public static void setEmpireColor(Resources resources, Bitmap sprite, int replaceZero) {
		// The first red comes from the colour resource, so changing R.color.red changes which
		// pixels are recoloured.
		int red1 = resources.getColor(R.color.red);
		// Color.rgb gives alpha 255, so only fully opaque pixels of this exact value match. A
		// half-transparent red pixel keeps its colour.
		int red2 = Color.rgb(164, 0, 0);
		
		// A per-pixel scan. A 60x60 sprite means 3600 pixels and up to 7200 getPixel calls. The
		// sprite must be mutable, which is why createEmpireGraphics passes copies made with
		// copy(ARGB_8888, true).
		for (int y = 0; y < sprite.getHeight(); y++) {
			for (int x = 0; x < sprite.getWidth(); x++) {
				// The comparison is on the exact packed ARGB value, so a pixel that is only close
				// to either red is left unchanged.
				if (sprite.getPixel(x, y) == red1 || sprite.getPixel(x, y) == red2) {
					// The replacement value is written as given, alpha included, so a transparent
					// colour would punch holes where the red was.
					sprite.setPixel(x, y, replaceZero);
				}
			}
		}
	}

	public static int getRaceBitmapId(int race) {
		// Maps the WorldData race constants to the 50-pixel race icons. An unknown race gives -1,
		// which getImage resolves to null.
		if (race == WorldData.RACE_RANDOM) {
			return ImageConstants.RACE_RANDOM_50;
		} else if (race == WorldData.RACE_DWARF) {
			return ImageConstants.RACE_DWARF_50;
		} else if (race == WorldData.RACE_ELF) {
			return ImageConstants.RACE_ELF_50;
		} else if (race == WorldData.RACE_ENDE) {
			return ImageConstants.RACE_ENDE_50;
		} else if (race == WorldData.RACE_GREENSKIN) {
			return ImageConstants.RACE_GREENSKIN_50;
		} else if (race == WorldData.RACE_HUMAN) {
			return ImageConstants.RACE_HUMAN_50;
		} else if (race == WorldData.RACE_KRANT) {
			return ImageConstants.RACE_KRANT_50;
		} else {
			return -1;
		}
	}
	
	/**
	 * Colour choices for buttons. Each one wraps a colour resource id, not a colour value.
	 */
	public enum EmpireColor {
		BLACK(R.color.black), BLUE(R.color.blue),
		GRAY(R.color.gray), GREEN(R.color.green), ORANGE(R.color.orange),
		RED(R.color.red), YELLOW(R.color.yellow), WHITE(R.color.white);
		
		/**
		 * Set once by the constructor and never changed, so each constant always refers to the
		 * same resource.
		 */
		private int colorId;
		
		private EmpireColor(int colorId) {
			this.colorId = colorId;
		}
		
		/**
		 * Resolves the resource on every call through the Resources passed in. getButtonDrawable
		 * calls this for the base colour it fills inside the button frame.
		 */
		public int getColor(Resources resources) {
			return resources.getColor(colorId);
		}
	}
}
