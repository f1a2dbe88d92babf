/*
 * Builds display strings and debug log lines from game state for the app's screens. Most methods
 * read an object passed in, the static world and layout memory held on MainActivity, or localized
 * resources through the given Context, and return a single String. getSettlementProduction uses
 * correctSpelling to pluralise the turn word and can also remove a queued company from the
 * settlement. The three logging methods only write to Logcat under TAG and return nothing.
 */
package com.norlevio.king.rising.app.methods;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Debug;
import android.util.Log;
import android.util.SparseArray;

import com.norlevio.king.R;
import com.norlevio.king.empires.app.ImageInfo;
import com.norlevio.king.empires.process.orders.Order;
import com.norlevio.king.empires.process.orders.OrderBuildWatchtower;
import com.norlevio.king.empires.process.orders.OrderMethods;
import com.norlevio.king.empires.process.orders.OrderPillageTerrain;
import com.norlevio.king.empires.process.orders.OrderSettleSector;
import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.History;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.Fleet;
import com.norlevio.king.empires.world.settlement.Building;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.empires.world.settlement.TerrainProject;
import com.norlevio.king.rising.MainActivity;

import java.util.List;

public class TextMethods {
   /**
    * Tag passed to every Log.d call in the logging methods, so their output can be filtered
    * together in Logcat.
    */
   private static final String TAG = "TextMethods";

   /**
    * Any number other than exactly 1, including 0 and negatives, selects the plural. Known
    * irregular words are matched against their localized resource values, and every other word
    * gets a plain "s". For example, number 1 leaves the word unchanged, while the turn word with
    * number 3 is not in the list and becomes that word plus "s". When firstCharUpper is set the
    * word must be non-empty, because substring(0, 1) throws on an empty string.
    */
   public static String correctSpelling(Context context, String word, int number, boolean firstCharUpper) {
      if (word.equals(context.getString(R.string.word_army))) {
         if (number != 1) {
            word = context.getString(R.string.word_army_plural);
         }
      } else if (word.equals(context.getString(R.string.word_company))) {
         if (number != 1) {
            word = context.getString(R.string.word_company_plural);
         }
      } else if (word.equals(context.getString(R.string.word_has))) {
         if (number != 1) {
            word = context.getString(R.string.word_has_plural);
         }
      } else if (word.equals(context.getString(R.string.word_is))) {
         if (number != 1) {
            word = context.getString(R.string.word_is_plural);
         }
      } else if (word.equals(context.getString(R.string.word_it))) {
         if (number != 1) {
            word = context.getString(R.string.word_it_plural);
         }
      } else if (word.equals(context.getString(R.string.word_man))) {
         if (number != 1) {
            word = context.getString(R.string.word_man_plural);
         }
      } else {
         if (number != 1) {
            word = word + "s";
         }
      }

      if (firstCharUpper) {
         return word.substring(0, 1).toUpperCase() + word.substring(1);
      }
      return word;
   }

   /**
    * The checks run in a fixed priority: a move sequence of "0", then any other move, then a
    * project, then garrison, then queued orders. The first match decides the header, and the
    * method falls back to the "none" text when nothing sets it.
    */
   public static String getArmyOrder(Context context, Army army) {
      String orderHeader = null;

      // This test must come before the non-empty test below, because "0" is also non-empty and
      // would otherwise show the moving header instead of the cave header.
      if (army.getMoveSequence().equals("0")) {
         orderHeader = context.getString(R.string.dArmyMenu_enterCaveHeader);
      } else if (!army.getMoveSequence().equals("")) {
         orderHeader = context.getString(R.string.aMap_textMoving);
      } else if (army.hasProject()) {
         int projectId = army.getProject().getType();

         // Project types 1 and 2 share the outpost header. A project of any other type leaves the
         // header null, so the army shows "none" and its garrison flag is never checked, because
         // the branches are exclusive.
         if (projectId == 1 || projectId == 2) {
            orderHeader = context.getString(R.string.dArmyMenu_upgradeOutpostHeader);
         } else if (projectId == 5) {
            orderHeader = context.getString(R.string.dArmyMenu_reinforceHeader);
         } else if (projectId == 3) {
            // Looks up the army's sector on the map for its level. A road value of 0 means there
            // is no road yet, so the army is building one; any other value means it is upgrading
            // an existing road.
            if (MainActivity.AppWorldMemory.maps.get(army.getLevel()).get(army.getSector()).getRoad() == 0) {
               orderHeader = context.getString(R.string.dArmyMenu_buildRoadHeader);
            } else {
               orderHeader = context.getString(R.string.dArmyMenu_upgradeRoadHeader);
            }
         }
      } else if (army.getGarrison()){
         orderHeader = context.getString(R.string.dArmyMenu_garrisonHeader);
      } else {
         // The order list is keyed per army by OrderMethods.getOrderKey and may be null when the
         // army has no queued orders.
         List<Order> orderGroup = MainActivity.AppWorldMemory.empire.getOrders().get(OrderMethods.getOrderKey(MainActivity.AppWorldMemory.empire, army));

         if (orderGroup != null && !orderGroup.isEmpty()) {
            // Only the first order of one of the three recognised classes sets the header. Orders
            // of other classes are skipped, and the list order decides which header wins when
            // several are queued.
            for (Order order : orderGroup) {
               if (order instanceof OrderBuildWatchtower) {
                  orderHeader = context.getString(R.string.dArmyMenu_buildOutpostHeader);
                  break;
               } else if (order instanceof OrderPillageTerrain) {
                  orderHeader = context.getString(R.string.dArmyMenu_pillageHeader);
                  break;
               } else if (order instanceof OrderSettleSector) {
                  orderHeader = context.getString(R.string.dArmyMenu_settleHeader);
                  break;
               }
            }
         }
      }

      if (orderHeader == null) {
         orderHeader = context.getString(R.string.aMap_textNone);
      }
      return orderHeader;
   }

   /**
    * Describes each ability in the map's key iteration order, scaling its value by the building
    * level. Every included ability is preceded by a separator (a newline or a space), and the
    * single leading separator is stripped at the end. For example, Taxes 0.05 at level 3 gives
    * 0.05 * 100 * 3 = 15, which formats as "+15% taxes.".
    */
   public static String getBuildingAbilities(BuildingData buildingData, int level, boolean multiLine) {
      String text = "";

      for (String ability : buildingData.abilities.keySet()) {
         // These keys are flags or settings rather than displayed effects, so they produce no
         // text. Netherworld and Surface are read only by the LevelPenalty branch.
         if (!ability.equals("Effect") && !ability.equals("Netherworld") && !ability.equals("RequireWater") && !ability.equals("Surface") && !ability.equals("TurnsToBuild")) {
            if (multiLine) {
               text = text + "\n";
            } else {
               text = text + " ";
            }

            if (ability.equals("Barracks")) {
               // The %+.0f format rounds to a whole number and always shows a sign, so a negative
               // value prints as "-2" and a positive one as "+2".
               text = text + String.format("%+.0f company production value.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Construction")) {
               text = text + String.format("%+.0f building production value.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Corruption")) {
               text = text + String.format("%+.0f corruption.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Fishing")) {
               text = text + String.format("%+.0f food per ocean/sea sector.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Food")) {
               text = text + String.format("%+.0f food/turn.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("FoodStorage")) {
               // Unlike most branches, this format has no forced sign, so a value of 0.25 at level
               // 2 prints as "50% food storage capacity.".
               text = text + String.format("%.0f%% food storage capacity.", buildingData.abilities.get(ability) * 100 * (double) level);
            } else if (ability.equals("Garrison")) {
               text = text + "Removes loyalty loss if no garrison in settlement.";
            } else if (ability.equals("General")) {
               text = text + "Can hire commanders.";
            } else if (ability.equals("LevelPenalty")) {
               // The terrain word comes from the Netherworld or Surface flag, with Netherworld
               // taking precedence. If neither flag is present, the sentence is formatted with an
               // empty terrain word.
               String terrainType = "";

               if (buildingData.abilities.containsKey("Netherworld")) {
                  terrainType = "Netherworld";
               } else if (buildingData.abilities.containsKey("Surface")) {
                  terrainType = "Surface";
               }
               text = text + String.format("Removes loyalty penalty for %s races.", terrainType);
            } else if (ability.equals("Loyalty")) {
               text = text + String.format("%+.0f loyalty upon completion.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("MaxLoyalty")) {
               text = text + String.format("%+.0f max loyalty.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Morale")) {
               text = text + String.format("%+.0f%% deaths before morale check.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("PopulationGrowth")) {
               String raceId = "";

               // The race name is added only for race-specific buildings, with a trailing space so
               // that "%spopulation" reads as "Name population". For all races the prefix stays
               // empty.
               if (buildingData.race != WorldData.RACE_ALL) {
                  raceId = String.format("%s ", WorldData.race[buildingData.race]);
               }
               text = text + String.format("%+.0f%% %spopulation growth.", buildingData.abilities.get(ability) * 100 * (double) level, raceId);
            } else if (ability.equals("Recruit")) {
               text = text + String.format("%+.0f hitpoints recruited/turn.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Repair")) {
               text = text + String.format("%+.0f structure repair value.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Research")) {
               text = text + String.format("%+.0f RP/turn.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Stable")) {
               text = text + String.format("%+.0f company production value for cavalry and flying.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Shipyard")) {
               text = text + String.format("%+.0f squadron production value.", buildingData.abilities.get(ability) * (double) level);
            } else if (ability.equals("Taxes")) {
               text = text + String.format("%+.0f%% taxes.", buildingData.abilities.get(ability) * 100 * (double) level);
            } else if (ability.equals("Wall")) {
               text = text + String.format("%+.0f%% defence.", buildingData.abilities.get(ability) * 100 * (double) level);
            } else if (ability.equals("WeeklyLoyalty")) {
               text = text + String.format("%+.0f loyalty every 5 turns.", buildingData.abilities.get(ability) * (double) level);
            } else {
               text = text + "MISSING ABILITY TEXT! ";
            }
         }
      }

      // Removes only the first separator, which is always the leading one added before the first
      // ability. If no ability was included, text is empty and nothing is replaced.
      if (multiLine) {
         text = text.replaceFirst("\n", "");
      } else {
         text = text.replaceFirst(" ", "");
      }
      return text;
   }

   /**
    * Categories use codes in steps of 10 from 10 to 80, plus 100 for unique buildings. Any other
    * code, including 90, returns an empty string rather than null.
    */
   public static String getBuildingType(Context context, int type) {
      if (type == 10) {
         return context.getString(R.string.building_typeEconomy);
      } else if (type == 20) {
         return context.getString(R.string.building_typeResearch);
      } else if (type == 30) {
         return context.getString(R.string.building_typeProduction);
      } else if (type == 40) {
         return context.getString(R.string.building_typeMagic);
      } else if (type == 50) {
         return context.getString(R.string.building_typeMilitary);
      } else if (type == 60) {
         return context.getString(R.string.building_typeFood);
      } else if (type == 70) {
         return context.getString(R.string.building_typeLoyalty);
      } else if (type == 80) {
         return context.getString(R.string.building_typePopulation);
      } else if (type == 100) {
         return context.getString(R.string.building_typeUnique);
      }
      return "";
   }

   /**
    * Moving takes precedence over a project, and a project over being anchored. A project of any
    * type other than 6 therefore shows "none" even for an anchored fleet, because the anchored
    * branch is never reached.
    */
   public static String getFleetOrder(Context context, Fleet fleet) {
      String orderHeader = null;

      if (!fleet.getMoveSequence().equals("")) {
         orderHeader = context.getString(R.string.aMap_textMoving);
      } else if (fleet.hasProject()) {
         int projectId = fleet.getProject().getType();

         if (projectId == 6) {
            orderHeader = context.getString(R.string.dFleetMenu_repairHeader);
         }
      } else if (fleet.getAnchored()) {
         orderHeader = context.getString(R.string.dFleetMenu_anchoredHeader);
      }

      if (orderHeader == null) {
         orderHeader = context.getString(R.string.aMap_textNone);
      }
      return orderHeader;
   }

   /**
    * Maps the history type to its resource template. Where the template has placeholders, it is
    * filled with string1, and with string2 for the settlement entries. Type 4 uses the name of the
    * current empire from world memory. Types 1 and 11, and any value outside the listed ones,
    * return null, so callers must handle null.
    */
   public static String getHistoryText(Context context, History history) {
      if (history.type == 2) {
         return String.format(context.getString(R.string.history_diplomacyNAP), history.string1);
      } else if (history.type == 3) {
         return String.format(context.getString(R.string.history_diplomacyWar), history.string1);
      } else if (history.type == 4) {
         return String.format(context.getString(R.string.history_firstTurn), MainActivity.AppWorldMemory.empire.getName());
      } else if (history.type == 7) {
         return String.format(context.getString(R.string.history_lostSettlement_conquest), history.string1, history.string2);
      } else if (history.type == 5) {
         return String.format(context.getString(R.string.history_newSettlement_conquest), history.string1, history.string2);
      } else if (history.type == 6) {
         return String.format(context.getString(R.string.history_newSettlement_settle), history.string1, history.string2);
      } else if (history.type == 8) {
         return context.getString(R.string.history_researchCastle);
      } else if (history.type == 9) {
         return context.getString(R.string.history_researchCavalry);
      } else if (history.type == 10) {
         return context.getString(R.string.history_researchCitadel);
      } else if (history.type == 12) {
         return context.getString(R.string.history_researchGalley);
      } else if (history.type == 13) {
         return context.getString(R.string.history_researchSail);
      } else if (history.type == 14) {
         return String.format(context.getString(R.string.history_sightedEmpire), history.string1);
      }
      return null;
   }

   /**
    * Stored text is returned exactly as it is. Only an empty message falls back to a resource
    * chosen by type.
    */
   public static String getMessageText(Context context, Message message) {
      if (message.getMessage().equals("")) {
         // Stays -1 if the type is not 1 to 4. Passing -1 to getString throws
         // Resources.NotFoundException, so empty messages are expected to carry one of those four
         // types.
         int stringId = -1;
         int type = message.getType();

         if (type == 1) {
            stringId = R.string.message_accept;
         } else if (type == 4) {
            stringId = R.string.message_break;
         } else if (type == 3) {
            stringId = R.string.message_proposeNAP;
         } else if (type == 2) {
            stringId = R.string.message_reject;
         }
         return context.getString(stringId);
      }
      return message.getMessage();
   }

   /**
    * Levels are one-based while the resource names are zero-based, so level 1 maps to
    * difficulty_0_name and level 4 to difficulty_3_name. Any other level leaves the id at -1,
    * which getString rejects.
    */
   public static String getNameDifficulty(Context context, int level) {
      int stringId = -1;

      if (level == 1) {
         stringId = R.string.difficulty_0_name;
      } else if (level == 2) {
         stringId = R.string.difficulty_1_name;
      } else if (level == 3) {
         stringId = R.string.difficulty_2_name;
      } else if (level == 4) {
         stringId = R.string.difficulty_3_name;
      }
      return context.getString(stringId);
   }

   /**
    * Lists the head entry of the company, squadron and building queues, followed by any terrain
    * project, each with its remaining turns. Each entry is appended with a leading comma, and the
    * first comma is dropped before the production label is prepended. When nothing is in
    * production, only the label and the "none" text are returned.
    */
   public static String getSettlementProduction(Context context, Settlement settlement) {
      String text = "";
      String textProduction;
      int turns;
      int value;
      TerrainProject terrainProject;
      ProductionItem buildingProduction;
      ProductionItem companyProduction;
      ProductionItem squadronProduction;

      // Only the first item of each queue is shown, because only that item is currently being
      // produced.
      if (settlement.hasBuildingQueue()) {
         buildingProduction = settlement.getBuildingQueue().get(0);
      } else {
         buildingProduction = null;
      }

      if (settlement.hasCompanyQueue()) {
         companyProduction = settlement.getCompanyQueue().get(0);
      } else {
         companyProduction = null;
      }

      if (settlement.hasSquadronQueue()) {
         squadronProduction = settlement.getSquadronQueue().get(0);
      } else {
         squadronProduction = null;
      }

      if (settlement.hasTerrainProject()) {
         terrainProject = settlement.getTerrainProject();
      } else {
         terrainProject = null;
      }

      if (companyProduction == null && squadronProduction == null && buildingProduction == null && terrainProject == null) {
         text = text + String.format("%s: %s",
               context.getString(R.string.list_settlement_textProd),
               context.getString(R.string.text_none));
      } else {
         if (companyProduction != null) {
            // A production value of zero or less means the item makes no progress, so it is shown
            // as halted instead of dividing by that value.
            value = SettlementMethods.getCompanyConstructionValue(settlement);

            if (value <= 0) {
               text = text + String.format(", %s (%s)",
                     companyProduction.getType(),
                     context.getString(R.string.text_halted));
            } else {
               CompanyData company =
                     GeneralMethods.getCompanyData(GeneralMethods.getEmpire(settlement.getEmpireId()),
                                                   companyProduction.getRace(),
                                                   companyProduction.getType());

               if (company != null) {
                  // Stables add to the production value of cavalry and flying companies
                  if ((company.abilities.contains("Cavalry") || company.abilities.contains("Flying")) &&
                      settlement.hasBuildings()) {
                     for (Building building : settlement.getBuildings()) {
                        for (String abilityId : building.getData().abilities.keySet()) {
                           if (abilityId.equals("Stable")) {
                              // The compound assignment casts the double sum back to int, so
                              // fractional stable bonuses are truncated on each addition.
                              value += building.getData().abilities.get("Stable") * (double) building.getNumber();
                           }
                        }
                     }
                  }
                  // Computes a ceiling division of the remaining amount by the per-turn value. For
                  // example, 25 remaining with a value of 10 gives 25 / 10 = 2 with remainder 5,
                  // which is bumped to 3 turns.
                  turns = companyProduction.getTurnsLeft() / value;

                  if (companyProduction.getTurnsLeft() % value != 0) {
                     turns++;
                  }
                  text = text + String.format(", %s (%d %s)",
                        companyProduction.getType(),
                        turns,
                        TextMethods.correctSpelling(context, context.getString(R.string.word_turn), turns, false));
               } else {
                  // When no company data matches the queued race and type, the head entry is
                  // removed from the settlement's queue and nothing is shown for it. Calling this
                  // method therefore modifies the settlement.
                  settlement.getCompanyQueue().remove(0);
               }
            }
         }

         if (squadronProduction != null) {
            // Same as the company branch, but with no stable bonus and no lookup of unit data.
            value = SettlementMethods.getSquadronConstructionValue(settlement);

            if (value <= 0) {
               text = text + String.format(", %s (%s)",
                     squadronProduction.getType(),
                     context.getString(R.string.text_halted));
            } else {
               turns = squadronProduction.getTurnsLeft() / value;

               if (squadronProduction.getTurnsLeft() % value != 0) {
                  turns++;
               }
               text = text + String.format(", %s (%d %s)",
                     squadronProduction.getType(),
                     turns,
                     TextMethods.correctSpelling(context, context.getString(R.string.word_turn), turns, false));
            }
         }

         if (buildingProduction != null) {
            // This branch has no halted case, so the building construction value is expected to be
            // positive; a value of zero would make the integer division below throw
            // ArithmeticException.
            value = SettlementMethods.getBuildingConstructionValue(settlement);
            turns = buildingProduction.getTurnsLeft() / value;

            if (buildingProduction.getTurnsLeft() % value != 0) {
               turns++;
            }
            text = text + String.format(", %s (%d %s)",
                  buildingProduction.getType(),
                  turns,
                  TextMethods.correctSpelling(context, context.getString(R.string.word_turn), turns, false));
         }

         if (terrainProject != null) {
            int typeId = terrainProject.getType();

            // Terrain projects store their remaining turns directly, so no division by a
            // production value is needed.
            turns = terrainProject.getTurnsLeft();

            // Reset for each call, so a type other than 1 to 5 yields an empty name followed by
            // its turns.
            textProduction = "";

            if (typeId == 5) {
               textProduction = context.getString(R.string.project_burnForest_name);
            } else if (typeId == 4) {
               textProduction = context.getString(R.string.project_growForest_name);
            } else if (typeId == 1) {
               textProduction = context.getString(R.string.project_improveFarming_name);
            } else if (typeId == 3) {
               textProduction = context.getString(R.string.project_improveProduction_name);
            } else if (typeId == 2) {
               textProduction = context.getString(R.string.project_improveTrade_name);
            }
            text = text + String.format(", %s (%d %s)",
                  textProduction,
                  turns,
                  TextMethods.correctSpelling(context, context.getString(R.string.word_turn), turns, false));
         }

         // Only the first comma is removed, which is the leading one, so the commas between
         // entries remain.
         text = String.format("%s: %s",
               context.getString(R.string.list_settlement_textProd),
               text.replaceFirst(",", ""));
      }
      return text;
   }

   /**
    * Reads the versionName of this app's own package. It returns null if the package lookup throws
    * NameNotFoundException, after printing the stack trace.
    */
   public static String getVersionText(Context context) {
      try {
         return String.format("Version %s", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * Groups the names in the app's internal files directory by extension: .sav as save games, .sim
    * as simulations, and everything else as application files. It logs the total count and then
    * one line per non-empty group.
    */
   public static void logInternalFiles(Context context) {
      String text;
      String[] files = context.getFilesDir().list();
      int count1 = 0;
      int count2 = 0;
      int count3 = 0;
      String list1 = "";
      String list2 = "";
      String list3 = "";

      for (String file : files) {
         if (file.endsWith(".sav")) {
            count2++;
            // Every name is prefixed with ", ", so a later replaceFirst removes just the prefix
            // before the first name.
            list2 = list2 + ", " + file;
         } else if (file.endsWith(".sim")) {
            count3++;
            list3 = list3 + ", " + file;
         } else {
            count1++;
            list1 = list1 + ", " + file;
         }
      }

      // The total is the sum of the three groups, which equals the number of names returned by
      // list().
      Log.d(TAG, String.format("Listing internal files (%d)", count1 + count2 + count3));

      if (count1 > 0) {
         text = list1.replaceFirst(", ", "");
         Log.d(TAG, String.format("%d application files: %s", count1, text));
      }

      if (count2 > 0) {
         text = list2.replaceFirst(", ", "");
         Log.d(TAG, String.format("%d save games: %s", count2, text));
      }

      if (count3 > 0) {
         text = list3.replaceFirst(", ", "");
         Log.d(TAG, String.format("%d simulations: %s", count3, text));
      }
   }

   /**
    * Debug.MemoryInfo reports these totals in kilobytes, so dividing by 1024 gives megabytes. For
    * example, a PSS of 51200 kB logs as 50.00 MB.
    */
   public static void logMemoryUsage() {
      Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
      Debug.getMemoryInfo(memInfo);

      Log.d(TAG, String.format("Memory usage: PSS=%.2f MB; Private=%.2f MB; Shared=%.2f MB",
            (double) memInfo.getTotalPss() / 1024,
            (double) memInfo.getTotalPrivateDirty() / 1024,
            (double) memInfo.getTotalSharedDirty() / 1024));
   }

   /**
    * Estimates bitmap memory as row bytes times height for three groups: loaded layout graphics,
    * every image in each empire's SparseArray, and map graphics. Each group and their total are
    * logged in megabytes. For example, a 512 by 512 ARGB_8888 bitmap has 2048 row bytes, and 2048
    * * 512 = 1048576 bytes logs as 1.00 MB.
    */
   public static void logMemoryUsageGraphics() {
      int count;
      int x;
      int totalMem1 = 0;
      int totalMem2 = 0;
      int totalMem3 = 0;
      ImageInfo imageInfo;
      Bitmap bitmap;

      count = MainActivity.AppLayoutMemory.graphics.size();

      for (int i = 0; i < count; i++) {
         imageInfo = MainActivity.AppLayoutMemory.graphics.valueAt(i);

         // Unloaded entries are skipped, so getImage is only read for images that are loaded.
         if (imageInfo.isLoaded()) {
            bitmap = imageInfo.getImage();
            totalMem1 += bitmap.getRowBytes() * bitmap.getHeight();
         }
      }

      // Empire graphics may not exist yet, for example when no world is loaded, and in that case
      // their total stays 0.
      if (MainActivity.AppWorldMemory.empireGraphics != null) {
         count = MainActivity.AppWorldMemory.empireGraphics.size();

         for (int i = 0; i < count; i++) {
            SparseArray<Bitmap> images = MainActivity.AppWorldMemory.empireGraphics.valueAt(i);

            // The inner loop uses the x declared at method scope and resets it to 0 for each
            // empire's image array.
            for (x = 0; x < images.size(); x++) {
               bitmap = images.valueAt(x);
               totalMem2 += bitmap.getRowBytes() * bitmap.getHeight();
            }
         }
      }

      count = MainActivity.AppLayoutMemory.mapGraphics.size();

      for (int i = 0; i < count; i++) {
         bitmap = MainActivity.AppLayoutMemory.mapGraphics.valueAt(i);
         totalMem3 += bitmap.getRowBytes() * bitmap.getHeight();
      }

      // Each byte total is divided by 1024 * 1024 to convert it to megabytes. The overall total is
      // the sum of the three groups, so it matches the three figures that follow it.
      Log.d(TAG, String.format("Graphics memory usage. Total: %.2f MB; graphics: %.2f MB; empireGraphics: %.2f MB; mapGraphics: %.2f MB",
            (double) (totalMem1 + totalMem2 + totalMem3) / (1024 * 1024),
            (double) totalMem1 / (1024 * 1024),
            (double) totalMem2 / (1024 * 1024),
            (double) totalMem3 / (1024 * 1024)));
   }
}
