/*
 * Runs the long game operations behind a blocking progress dialog: creating a new world, loading a
 * save, processing a turn and saving, chosen by the intent action. Each operation sets a
 * background image and shows the dialog on the UI thread, then does its work on a new thread that
 * reads and replaces the shared world state held in MainActivity.AppWorldMemory. Turn processing
 * and saving first wait until the AI thread reports it is not running, and the normal paths set it
 * running again once the work, including any follow-up save, is done. Results move on by starting
 * MapActivity, or by relaunching this activity with a save intent whose bundle names the kind of
 * save. After a turn, helper methods turn each empire's report into history entries and archived
 * messages, and tidy the player's company types and terrain projects.
 */
package com.norlevio.king.rising.app.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norlevio.king.R;
import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.app.AIInfo;
import com.norlevio.king.empires.process.report.Message;
import com.norlevio.king.empires.process.report.Report;
import com.norlevio.king.empires.process.report.ReportConquest;
import com.norlevio.king.empires.process.report.ReportMethods;
import com.norlevio.king.empires.process.report.ReportMove;
import com.norlevio.king.empires.process.report.ReportSettle;
import com.norlevio.king.empires.process.report.ReportSighting;
import com.norlevio.king.empires.process.report.TurnReport;
import com.norlevio.king.empires.world.StartPosition;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.WorldMethods;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.EmpireMethods;
import com.norlevio.king.empires.world.empire.History;
import com.norlevio.king.empires.world.mapgenerator.MapGeneratorMethods;
import com.norlevio.king.empires.world.memory.MemoryEmpire;
import com.norlevio.king.empires.world.memory.MemoryMethods;
import com.norlevio.king.empires.world.memory.MemorySettlement;
import com.norlevio.king.empires.world.military.Army;
import com.norlevio.king.empires.world.military.Company;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.settlement.ProductionItem;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.rising.MainActivity;
import com.norlevio.king.rising.app.methods.FileMethods;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.TextMethods;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ProgressActivity extends Activity {
    /**
     * Intent action values compared in onNewIntent; the same strings are also stored under the
     * bundle key "action" to tell actionSave which kind of save it is running.
     */
    public static final String ACTION_AUTO_SAVE = "1";
    public static final String ACTION_CREATE_GAME = "2";
    public static final String ACTION_LOAD_GAME = "3";
    public static final String ACTION_PROCESS_TURN = "4";
    public static final String ACTION_SAVE = "5";
    public static final String ACTION_SAVE_TURN_1 = "6";

    /**
     * Sleep target in milliseconds used by every minimum-display wait below; the threshold tests
     * beside those sleeps use the literal 500, so both must change together to keep the same
     * behaviour.
     */
    private int delay = 500;
    private static final String TAG = "ProgressActivity";
    /**
     * Created in onCreate and used from the worker threads to log one event per created game,
     * loaded game and processed turn.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Indices drawn by setRandomBackground; each value from 0 to 5 maps to one background
     * drawable.
     */
    public static final int BACKGROUND_PROFILE_DWARF = 0;
    public static final int BACKGROUND_PROFILE_ELF = 1;
    public static final int BACKGROUND_PROFILE_ENDE = 2;
    public static final int BACKGROUND_PROFILE_GREENSKIN = 3;
    public static final int BACKGROUND_PROFILE_HUMAN = 4;
    public static final int BACKGROUND_PROFILE_KRANT = 5;
    /**
     * Exclusive upper bound for the random draw, so it must equal the number of BACKGROUND_PROFILE
     * values above for every draw to match a branch.
     */
    public static final int BACKGROUND_COUNT = 6;

    /**
     * The theme is set before super.onCreate and setContentView so the layout is inflated with it,
     * and the launching intent is then passed to onNewIntent so the first launch and later
     * deliveries share one dispatch.
     */
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.theme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_progress);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //perform action
        onNewIntent(getIntent());
    }

    /**
     * Dispatches on the intent action; an unknown action does nothing and leaves the activity
     * showing only its background.
     */
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        // An intent without an action is ignored, so any intent sent here must set one of the
        // ACTION_ constants.
        if (intent.getAction() != null) {
            //perform action depending on intent
            final String action = intent.getAction();

            // The save intents built in this class use ACTION_SAVE as the intent action and carry
            // ACTION_AUTO_SAVE or ACTION_SAVE_TURN_1 inside the bundle; the first two branches
            // accept those values as intent actions too and also end in actionSave.
            if (action.equals(ACTION_AUTO_SAVE)) {
                //save game as a auto save file
                actionSave(intent);
            } else if (action.equals(ACTION_CREATE_GAME)) {
                //create new game
                TextMethods.logMemoryUsage();

                actionCreateGame(intent);
            } else if (action.equals(ACTION_SAVE_TURN_1)) {
                //save game as a auto save file
                actionSave(intent);
            } else if (action.equals(ACTION_LOAD_GAME)) {
                //load existing game
                TextMethods.logMemoryUsage();

                actionLoadGame(intent);
            } else if (action.equals(ACTION_PROCESS_TURN)) {
                //process new world turn
                actionProcessTurn();
            } else if (action.equals(ACTION_SAVE)) {
                //save game
                actionSave(intent);
            }
        }
    }

    /**
     * Builds a whole new world from the choices in the intent bundle, places the player and the AI
     * empires on start positions, then either opens the map or hands over to a save of turn 1.
     */
    private void actionCreateGame(final Intent intent) {
        MainActivity.AppWorldMemory.reset();

        // Every intent handled here carries its extras in one Bundle stored under the package name
        // plus ".Bundle"; a missing bundle would fail on the first getString.
        Bundle bundle = intent.getBundleExtra(MainActivity.AppLayoutMemory.packageName + ".Bundle");

        final String name = bundle.getString("name");
        final String color = bundle.getString("color");
        final int race = bundle.getInt("race");
        final int religion = bundle.getInt("religion");
        final int racesPerLevel = bundle.getInt("racesPerLevel");
        // The loop reads racesPerLevel * 2 - 1 AI entries, one fewer than the total number of
        // empires; with racesPerLevel 3 it reads keys 0 to 4, so five AI empires join the player.
        final List<AIInfo> aiInfoList = new ArrayList<AIInfo>();
        //one entry for every AI empire, the player empire excluded
        for (int key = 0; key < (racesPerLevel * 2) - 1; key ++) {
            String aiName = bundle.getString("AiName" + key);
            int aiRace = bundle.getInt("AiRace" + key);
            int aiReligion = bundle.getInt("AiReligion" + key);
            int aiBonus = bundle.getInt("AiBonus" + key);
            aiInfoList.add(new AIInfo(aiName, aiRace, aiReligion, aiBonus));
        }
        // A bundle without "mapSize" falls back to 1.
        final int mapSize = bundle.getInt("mapSize", 1);
        Log.d(TAG, "mapSize: " + mapSize);
        final boolean extraTown = bundle.getBoolean("extraTown");
        final boolean neutrals = bundle.getBoolean("neutrals");
        final boolean observeMode = bundle.getBoolean("observeMode");
        // Each selected option adds its code from 1 to 4; the list may stay empty and is handed to
        // the world unchanged.
        final List<Integer> victoryConditions = new ArrayList<Integer>();
        if (bundle.getBoolean("dominator"))
            victoryConditions.add(1);
        if (bundle.getBoolean("soleSurvivor"))
            victoryConditions.add(2);
        if (bundle.getBoolean("headOfThePack"))
            victoryConditions.add(3);
        if (bundle.getBoolean("lordOfTheRealms"))
            victoryConditions.add(4);

        // Background and dialog are set here on the UI thread, before the worker thread starts,
        // because the worker only touches world data and dismisses the dialog.
        setRaceBackground(race);

        //loading screen
        final ProgressDialog loadingDialog = ProgressDialog.show(ProgressActivity.this, "", "Creating world. Please wait!", true, false);
        // The dialog is shown indeterminate and not cancelable, so the user cannot dismiss it
        // while the world is built; it is pinned to the bottom to leave the background image
        // visible.
        loadingDialog.getWindow().setGravity(Gravity.BOTTOM);

        final ProgressActivity activity = this;

        //create world
        Runnable runnable = new Runnable() {
            // All world building runs on this thread, and MainActivity.AppWorldMemory is reset
            // first on the calling thread so no old world data leaks into the new game.
            public void run () {
                //create world
                Log.d(TAG, "Creating world");
                Date date1 = new Date();

                //create new world
                List<StartPosition> startPositions = new ArrayList<StartPosition>();
                // startPositions is passed in empty and read right after, so every position used
                // below comes from this call.
                MainActivity.AppWorldMemory.world = WorldMethods.createWorld(true, "", 1, racesPerLevel, mapSize, true, neutrals, MainActivity.AppWorldMemory.data, startPositions);
                MainActivity.AppWorldMemory.world.setVictoryConditions(victoryConditions);

                // The customData flag is stored with the world state; actionLoadGame later reads
                // it back for its analytics label instead of reading the option again.
                if (GeneralMethods.isOptionTrue(9)) {
                    MainActivity.AppWorldMemory.customData = true;
                } else {
                    MainActivity.AppWorldMemory.customData = false;
                }

                Random random = new Random();

                //create player empire
                //select type of start position
                List<StartPosition> selectedStartPositions = new ArrayList<StartPosition>();
                // Surface races (dwarf, ende, greenskin, krant) may only start on level 0 and elf
                // or human only on level 1, matching the grouping used for the AI races below.
                for (StartPosition startPosition : startPositions) {
                    //level 0 (surface)
                    if (startPosition.getLevel() == 0
                            && (race == WorldData.RACE_DWARF || race == WorldData.RACE_ENDE || race == WorldData.RACE_GREENSKIN || race == WorldData.RACE_KRANT))
                        selectedStartPositions.add(startPosition);

                    //level 1 (caves)
                    if (startPosition.getLevel() == 1 && (race == WorldData.RACE_ELF || race == WorldData.RACE_HUMAN))
                        selectedStartPositions.add(startPosition);
                }

                // If the player's race fits neither group the candidate list is empty and
                // Random.nextInt(0) throws; the chosen position is removed so the AI loop cannot
                // place an empire on it.
                StartPosition startPosition = selectedStartPositions.get(random.nextInt(selectedStartPositions.size()));
                startPositions.remove(startPosition);

                //belongs to player
                Empire newEmpire;

                //create empire
                Log.d(TAG, "Creating player empire");
                // The player is created with id 1 and bonus 0; the two maps are passed as level 1
                // first, then level 0, and the AI calls below keep the same order.
                newEmpire = WorldMethods.createEmpire(MainActivity.AppWorldMemory.world, startPosition, extraTown,
                        MainActivity.AppWorldMemory.data, 0, MainActivity.AppWorldMemory.world.getWeather(), "",
                        1, race, name, WorldData.religions[religion], 0,
                        MainActivity.AppWorldMemory.world.getMaps().get(1), MainActivity.AppWorldMemory.world.getMaps().get(0));
                Log.d(TAG, String.format("Name: %s; Race: %s; Religion: %s", newEmpire.getName(), WorldData.race[race], newEmpire.getReligion().type));

                // Every empire, player and AI alike, starts with the same History entry dated turn
                // 1.
                newEmpire.getMemory().getHistory().add(new History(1, 4, null, null));

                //get color
                newEmpire.setColor(Integer.parseInt(color));

                //get sort order
                GeneralMethods.sortCompanyData(newEmpire);

                // The player is registered and added to the empire list before any AI empire, so
                // it comes first in getEmpires().
                MainActivity.AppWorldMemory.world.setPlayerEmpire(newEmpire);
                MainActivity.AppWorldMemory.world.getEmpires().add(newEmpire);

                // In observe mode the player empire also gets an AI personality and is added to
                // the AI list, so the AI plays it like any other empire.
                if (observeMode) {
                    //generate personality
                    Log.d(TAG, "Generating AI for player empire.");
                    AI ai = new AI(newEmpire, WorldMethods.generateAIPersonality(MainActivity.AppWorldMemory.data, newEmpire));

                    MainActivity.AppWorldMemory.world.getAiEmpires().add(ai);
                }

                MainActivity.AppWorldMemory.observeMode = observeMode;

                //add colors for AI empires
                Resources resources = getResources();
                // Eight empire colours are collected; the player's colour is then removed by value
                // through an Integer cast, because remove(int) would treat the number as a list
                // index instead.
                List<Integer> colors = new ArrayList<Integer>();
                colors.add(ImageMethods.EmpireColor.BLACK.getColor(resources));
                colors.add(ImageMethods.EmpireColor.BLUE.getColor(resources));
                colors.add(ImageMethods.EmpireColor.GRAY.getColor(resources));
                colors.add(ImageMethods.EmpireColor.GREEN.getColor(resources));
                colors.add(ImageMethods.EmpireColor.ORANGE.getColor(resources));
                colors.add(ImageMethods.EmpireColor.RED.getColor(resources));
                colors.add(ImageMethods.EmpireColor.WHITE.getColor(resources));
                colors.add(ImageMethods.EmpireColor.YELLOW.getColor(resources));

                //remove color from player empire
                colors.remove((Integer) Integer.parseInt(color));

                //create all other empires
                Log.d(TAG, "Creating AI empires");
                //the player empire has id 1
                int empireId = 1;

                // Despite their names, these count the AI entries whose race belongs on the
                // surface and in the caves; entries with RACE_RANDOM fall in neither count.
                int humanAiCount = 0;
                int elfAiCount = 0;

                // The counts are taken before any entry is removed, so they tell how many surface
                // and cave start positions can still take a fixed-race entry.
                for (AIInfo aiInfo : aiInfoList) {
                    //count surface empires
                    if (aiInfo.getRace() == WorldData.RACE_DWARF || aiInfo.getRace() == WorldData.RACE_ENDE || aiInfo.getRace() == WorldData.RACE_GREENSKIN || aiInfo.getRace() == WorldData.RACE_KRANT) {
                        humanAiCount ++;
                    }

                    //count cave empires
                    if (aiInfo.getRace() == WorldData.RACE_ELF || aiInfo.getRace() == WorldData.RACE_HUMAN) {
                        elfAiCount ++;
                    }
                }

                // Each remaining start position gets one AI entry and the next empire id, so AI
                // ids run 2, 3, 4 and so on in the order of startPositions.
                for (StartPosition startPosition1 : startPositions) {
                    //create empire
                    empireId ++;

                    // Stays null until a matching entry is drawn; each branch loops until it finds
                    // one.
                    AIInfo aiInfo = null;

                    // Entries are drawn at random until a surface race comes up; for example with
                    // one dwarf entry and counter 1, the first surface position eventually draws
                    // the dwarf, the counter drops to 0 and later surface positions move to the
                    // random branch.
                    if (startPosition1.getLevel() == 0 && humanAiCount > 0) {
                        //level 0 (surface)
                        while (aiInfo == null) {
                            //get random race
                            AIInfo aiInfo1 = aiInfoList.get(random.nextInt(aiInfoList.size()));

                            //check if surface empire
                            if (aiInfo1.getRace() == WorldData.RACE_DWARF || aiInfo1.getRace() == WorldData.RACE_ENDE || aiInfo1.getRace() == WorldData.RACE_GREENSKIN || aiInfo1.getRace() == WorldData.RACE_KRANT) {
                                aiInfo = aiInfo1;
                                humanAiCount --;
                                Log.d(TAG, "Race: " + WorldData.race[aiInfo.getRace()]);
                            }
                        }
                    } else if (startPosition1.getLevel() == 1 && elfAiCount > 0) {
                        //level 1 (caves)
                        while (aiInfo == null) {
                            //get random race
                            AIInfo aiInfo1 = aiInfoList.get(random.nextInt(aiInfoList.size()));

                            //check if cave empire
                            if (aiInfo1.getRace() == WorldData.RACE_ELF || aiInfo1.getRace() == WorldData.RACE_HUMAN) {
                                aiInfo = aiInfo1;
                                elfAiCount --;
                                Log.d(TAG, "Race: " + WorldData.race[aiInfo.getRace()]);
                            }
                        }
                    } else {
                        //get random AI info with a random race
                        while (aiInfo == null) {
                            //get random race
                            AIInfo aiInfo1 = aiInfoList.get(random.nextInt(aiInfoList.size()));

                            // Only RACE_RANDOM entries are accepted here; the entry's race is
                            // replaced by a concrete value suited to the position's level before
                            // use.
                            if (aiInfo1.getRace() == WorldData.RACE_RANDOM) {
                                //random
                                if (startPosition1.getLevel() == 0) {
                                    //level 0
                                    int random2 = random.nextInt(4);

                                    // A level 0 position picks one of four race values with equal
                                    // odds and a level 1 position one of two; the chosen value is
                                    // written into the entry itself.
                                    if (random2 == 0)
                                        aiInfo1.setRace(2);
                                    else if (random2 == 1)
                                        aiInfo1.setRace(4);
                                    else if (random2 == 2)
                                        aiInfo1.setRace(5);
                                    else if (random2 == 3)
                                        aiInfo1.setRace(7);
                                } else if (startPosition1.getLevel() == 1) {
                                    //level 1
                                    int random2 = random.nextInt(2);

                                    if (random2 == 0)
                                        aiInfo1.setRace(3);
                                    else
                                        aiInfo1.setRace(6);
                                }

                                // A random entry on a position of any other level is taken with
                                // its race unchanged.
                                aiInfo = aiInfo1;
                            }
                        }
                    }

                    //remove from later use
                    aiInfoList.remove(aiInfo);

                    // The chosen entry was removed from aiInfoList, so later draws never pick it
                    // again and the list size shrinks by one per position.
                    String aiName = aiInfo.getName();
                    int aiRace = aiInfo.getRace();
                    String aiReligion = null;
                    // Religion value 10 is passed on as a null religion name, leaving the choice
                    // to createEmpire; any other value indexes WorldData.religions.
                    if (aiInfo.getReligion() == 10) {
                        //random religion
                        aiReligion = null;
                    } else {
                        aiReligion = WorldData.religions[aiInfo.getReligion()];
                    }
                    int aiBonus = aiInfo.getBonus();

                    // Same call as for the player, but with the running empireId and the AI
                    // entry's race, name, religion and bonus.
                    Empire newEmpire1 = WorldMethods.createEmpire(MainActivity.AppWorldMemory.world, startPosition1, extraTown,
                            MainActivity.AppWorldMemory.data, 0, MainActivity.AppWorldMemory.world.getWeather(), "", empireId, aiRace, aiName,
                            aiReligion, aiBonus, MainActivity.AppWorldMemory.world.getMaps().get(1), MainActivity.AppWorldMemory.world.getMaps().get(0));
                    Log.d(TAG, String.format("Name: %s; Race: %s; Religion: %s; Bonus: %s", newEmpire1.getName(), WorldData.race[aiRace], newEmpire1.getReligion().type, Empire.BONUS_TYPES[newEmpire1.getBonus()]));

                    newEmpire1.getMemory().getHistory().add(new History(1, 4, null, null));

                    //get color
                    int index = random.nextInt(colors.size());
                    // A random remaining colour is taken and then removed by value, so no two
                    // empires share a colour; colors must not be empty here or nextInt throws.
                    newEmpire1.setColor(colors.get(index));
                    // The cast makes this remove(Object), deleting the colour value rather than
                    // the element at that index.
                    colors.remove((Integer) newEmpire1.getColor());

                    // The AI empire joins the world list and, below, gets its own AI with a
                    // generated personality in the AI list.
                    MainActivity.AppWorldMemory.world.getEmpires().add(newEmpire1);

                    //generate personality
                    AI ai = new AI(newEmpire1, WorldMethods.generateAIPersonality(MainActivity.AppWorldMemory.data, newEmpire1));
                    // Each AI empire gets exactly one AI entry, added right after the empire
                    // itself.
                    MainActivity.AppWorldMemory.world.getAiEmpires().add(ai);
                }

                //create cave openings
                Log.d(TAG, "Creating cave openings");
                // Runs after every empire exists, and receives racesPerLevel.
                MapGeneratorMethods.generateCaveOpenings(MainActivity.AppWorldMemory.world, racesPerLevel);

                //create neutral empires
                if (neutrals) {
                    Log.d(TAG, "Creating neutral nests");
                    // Neutral nests are created only when the option is on, using racesPerLevel *
                    // 2.
                    WorldMethods.createNeutralNests(MainActivity.AppWorldMemory.world, MainActivity.AppWorldMemory.data, racesPerLevel * 2);

                    // These log lines look up the empires with ids 101 and 102 and count their
                    // settlements.
                    Log.d(TAG, String.format("Number of Lizard villages: %d", EmpireMethods.getEmpire(MainActivity.AppWorldMemory.world.getEmpires(), 101).getSettlements().size()));
                    Log.d(TAG, String.format("Number of Minotaur clans: %d", EmpireMethods.getEmpire(MainActivity.AppWorldMemory.world.getEmpires(), 102).getSettlements().size()));
                }

                // Prepares the shared world state for the UI, using this activity as the context;
                // the analytics code below reads MainActivity.AppWorldMemory.empire, which is set
                // by then.
                MainActivity.AppWorldMemory.initialize(activity);

                Date date2 = new Date();
                Log.d(TAG, "World completed");
                // Timing is logged in seconds with three decimals, for example 1534 ms elapsed
                // shows as 1.534.
                Log.d(TAG, String.format("Processing time: %.3f seconds", (date2.getTime() - date1.getTime()) / 1000d));

                Log.d(TAG, "Firebase - Registering new game created");

                // The newGame label has four cases: observe mode and custom data together, each
                // alone, or neither.
                Bundle fBundle = new Bundle();
                fBundle.putString("race", WorldData.race[MainActivity.AppWorldMemory.empire.getRace().race]);
                fBundle.putString("religion", MainActivity.AppWorldMemory.empire.getReligion().type);
                fBundle.putString("racesPerLevel", racesPerLevel+"");
                if (observeMode && GeneralMethods.isOptionTrue(9)) {
                    fBundle.putString("newGame", "Observe & CustomData game");
                } else if (observeMode) {
                    fBundle.putString("newGame", "Observe game");
                } else if (GeneralMethods.isOptionTrue(9)) {
                    fBundle.putString("newGame", "CustomData");
                } else {
                    fBundle.putString("newGame", "Regular");
                }
                mFirebaseAnalytics.logEvent("create_new_game", fBundle);

                // The clock is restarted so the second timing log measures only the analytics
                // step.
                date1 = date2;
                date2 = new Date();

                Log.d(TAG, String.format("Processing time: %.3f seconds", (date2.getTime() - date1.getTime()) / 1000d));

                //see if an auto save should be done at the start
                if (GeneralMethods.isOptionTrue(2)) {
                    //save game
                    //pass additional info
                    Bundle bundle = new Bundle();
                    // The save intent carries ACTION_SAVE_TURN_1 and an auto-save file name, so
                    // actionSave saves turn 1, sets the AI running and opens the map itself.
                    bundle.putString("action", ACTION_SAVE_TURN_1);
                    bundle.putString("name", FileMethods.getAutoSaveName());

                    Intent intent1 = new Intent();
                    intent1.putExtra(MainActivity.AppLayoutMemory.packageName + ".Bundle", bundle);
                    // Relaunches this same activity class with ACTION_SAVE as the intent action,
                    // which routes to actionSave.
                    intent1.setAction(ACTION_SAVE);
                    // The class name is built from the package name plus the activity's package
                    // path, so both parts must match the app's manifest.
                    intent1.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.ProgressActivity");

                    startActivity(intent1);

                    // In this branch the AI thread is not started here; the save path starts it
                    // after saving.
                    loadingDialog.dismiss();
                } else {
                    //open main map activity
                    MainActivity.AppWorldMemory.aiThread.setRun(true);

                    // Without a start-of-game save, the AI thread is set running and the map opens
                    // directly.
                    Intent intent1 = new Intent();
                    intent1.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.MapActivity");
                    startActivity(intent1);

                    loadingDialog.dismiss();

                    // The activity finishes so that returning from the map does not land on this
                    // progress screen.
                    activity.finish();
                }
            }
        };

        // Starting the runnable on its own thread lets the dialog appear right away while the
        // world is built.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Loads a save file on a worker thread, restores the shared world state and opens the map, or
     * flags an error and closes when loading fails.
     */
    private void actionLoadGame(final Intent intent) {
        MainActivity.AppWorldMemory.reset();

        Bundle bundle = intent.getBundleExtra(MainActivity.AppLayoutMemory.packageName + ".Bundle");

        // The file name comes from the bundle; race is used only to choose the background before
        // the save is read.
        final String fileName = bundle.getString("fileName");
        int race = bundle.getInt("race");

        // The race from the bundle lets the background show before any world data exists.
        setRaceBackground(race);

        //loading screen
        final ProgressDialog loadingDialog = ProgressDialog.show(ProgressActivity.this, "", "Loading save game. Please wait!", true, false);
        loadingDialog.getWindow().setGravity(Gravity.BOTTOM);

        final ProgressActivity activity = this;

        //load game
        Thread thread = new Thread(new Runnable() {
            public void run () {
                //load world
                Log.d(TAG, "Loading world");
                Date date1 = new Date();
                // loadGame returns whether it succeeded; only on success is the world initialized
                // and the AI thread started.
                if (FileMethods.loadGame(getBaseContext(), fileName)) {
                    MainActivity.AppWorldMemory.initialize(activity);

                    // The AI thread starts as soon as the world is ready, before the map activity
                    // is launched.
                    MainActivity.AppWorldMemory.aiThread.setRun(true);

                    Date date2 = new Date();
                    Log.d(TAG, "World loaded");
                    Log.d(TAG, String.format("Processing time: %.3f seconds", (date2.getTime() - date1.getTime()) / 1000d));

                    Log.d(TAG, "Firebase - Registering loading saved game");

                    Bundle fBundle = new Bundle();
                    fBundle.putString("loadRace", WorldData.race[MainActivity.AppWorldMemory.empire.getRace().race]);
                    fBundle.putString("loadReligion", MainActivity.AppWorldMemory.empire.getReligion().type);
                    if (MainActivity.AppWorldMemory.observeMode && MainActivity.AppWorldMemory.customData) {
                        fBundle.putString("loadGame", "Observe & CustomData game");
                    } else if (MainActivity.AppWorldMemory.observeMode) {
                        fBundle.putString("loadGame", "Observe game");
                    } else if (MainActivity.AppWorldMemory.customData) {
                        fBundle.putString("loadGame", "CustomData");
                    } else {
                        fBundle.putString("loadGame", "Regular");
                    }
                    // Turns are grouped into buckets for the event; for example turn 320 is at
                    // least 250 but below 500, so it logs "250-499".
                    if (MainActivity.AppWorldMemory.world.getTurn() >= 1000) {
                        fBundle.putString("loadTurn", ">=1000");
                    } else if (MainActivity.AppWorldMemory.world.getTurn() >= 750) {
                        fBundle.putString("loadTurn", "750-999");
                    } else if (MainActivity.AppWorldMemory.world.getTurn() >= 500) {
                        fBundle.putString("loadTurn", "500-749");
                    } else if (MainActivity.AppWorldMemory.world.getTurn() >= 250) {
                        fBundle.putString("loadTurn", "250-499");
                    } else if (MainActivity.AppWorldMemory.world.getTurn() >= 100) {
                        fBundle.putString("loadTurn", "100-249");
                    } else if (MainActivity.AppWorldMemory.world.getTurn() >= 50) {
                        fBundle.putString("loadTurn", "50-99");
                    } else {
                        fBundle.putString("loadTurn", "1-49");
                    }
                    // Option 1 decides whether the event reports external or internal storage.
                    if (GeneralMethods.isOptionTrue(1)) {
                        fBundle.putString("loadStorage", "External");
                    } else {
                        fBundle.putString("loadStorage", "Internal");
                    }
                    mFirebaseAnalytics.logEvent("load_saved_game", fBundle);

                    Date date3 = new Date();

                    Log.d(TAG, String.format("Processing time: %.3f seconds", (date3.getTime() - date2.getTime()) / 1000d));

                    date2 = date3;

                    //show the loading screen for at least 500 ms
                    if (date2.getTime() - date1.getTime() < 500) {
                        Log.d(TAG, String.format("Thread is now put to sleep: %.3f seconds", (500 - (date2.getTime() - date1.getTime())) / 1000d));

                        try {
                            // The sleep tops up the time to the delay; for example 120 ms of work
                            // sleeps 500 - 120 = 380 ms so the dialog stays up long enough to be
                            // seen.
                            Thread.sleep(delay - (date2.getTime() - date1.getTime()));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    //open main map activity
                    Intent intent1 = new Intent();
                    intent1.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.MapActivity");
                    startActivity(intent1);
                } else {
                    // On failure the map is not opened and the error flag is set in the shared
                    // layout memory before the activity closes.
                    Log.e(TAG, "Failed to load save game");
                    MainActivity.AppLayoutMemory.errorLoading = true;
                }

                // Both outcomes dismiss the dialog and finish, so this screen never stays open
                // after a load.
                loadingDialog.dismiss();

                activity.finish();
            }
        });
        thread.start();
    }

    /**
     * Processes one world turn on a worker thread after the AI thread has stopped, updates the
     * per-turn records, then either starts an auto-save or resumes the AI.
     */
    private void actionProcessTurn() {
        //image
        setRandomBackground();

        //loading screen
        final ProgressDialog loadingDialog = ProgressDialog.show(ProgressActivity.this, "",
                String.format("Processing turn %d. Please wait!", MainActivity.AppWorldMemory.world.getTurn() + 1), true, false);
        // The message shows the number of the turn about to be processed, one past the world's
        // current turn.
        loadingDialog.getWindow().setGravity(Gravity.BOTTOM);

        //process the turn in a new thread, so the loading screen is shown right away
        Thread thread = new Thread(new Runnable() {
            // The whole turn runs here so the dialog appears at once; it must not begin while the
            // AI thread may still be changing the world.
            public void run () {
                //make sure that the AI thread is not using the data
                if (MainActivity.AppWorldMemory.aiThread.getRun()) {
                    // The AI thread is raised to maximum priority so it reaches its stopping point
                    // sooner, then lowered again once it reports it is not running.
                    MainActivity.AppWorldMemory.aiThread.setPriority(Thread.MAX_PRIORITY);

                    Log.d(TAG, "Waiting for AI to stop running");
                    // The wait is bounded at 500 ms and getRun is checked again after each wait,
                    // so the loop ends within about 500 ms of the AI thread stopping.
                    synchronized (this) {
                        while (MainActivity.AppWorldMemory.aiThread.getRun()) {
                            try {
                                wait(500);
                            } catch (InterruptedException e) {
                                //ignore
                            }
                        }
                    }

                    // The AI thread returns to minimum priority so later background AI work yields
                    // to the UI.
                    MainActivity.AppWorldMemory.aiThread.setPriority(Thread.MIN_PRIORITY);
                }

                //process world
                Log.d(TAG, "Processing turn");
                Date date1 = new Date();
                // processWorld fills each empire's report; every step up to updatePlayer reads the
                // world after this call, so their order after it matters.
                WorldMethods.processWorld(MainActivity.AppWorldMemory.world, MainActivity.AppWorldMemory.data);

                // Victory is checked on the world state just processed, before the reports are
                // turned into history.
                GeneralMethods.checkVictoryConditions();

                //update history
                updateHistory();

                //move messages to a message archive for later use
                updateMessageArchive();

                //update terrain projects
                updateTerrainProjects();

                //remove obsolete company type data
                removeObsoleteCompanyTypes();

                //update world for the player
                MainActivity.AppWorldMemory.updatePlayer();

                // Static flag set for MapActivity once the new turn is complete.
                MapActivity.newTurn = true;
                Date date2 = new Date();
                Log.d(TAG, "Completed processing turn");
                Log.d(TAG, String.format("Processing time: %.3f seconds", (date2.getTime() - date1.getTime()) / 1000d));

                Log.d(TAG, "Firebase - Registering new turn");

                Bundle fBundle = new Bundle();
                if (MainActivity.AppWorldMemory.observeMode && GeneralMethods.isOptionTrue(9)) {
                    fBundle.putString("process", "Observe & CustomData");
                } else if (MainActivity.AppWorldMemory.observeMode) {
                    fBundle.putString("process", "Observe");
                } else if (GeneralMethods.isOptionTrue(9)) {
                    fBundle.putString("process", "CustomData");
                } else {
                    fBundle.putString("process", "Regular " + WorldData.race[MainActivity.AppWorldMemory.empire.getRace().race]);
                }
                // Only turns exactly 50, 100, 250, 500, 750 or 1000 get their own label; every
                // other turn logs "+1".
                if (MainActivity.AppWorldMemory.world.getTurn() == 50)
                    fBundle.putString("turn", "50");
                else if (MainActivity.AppWorldMemory.world.getTurn() == 100)
                    fBundle.putString("turn", "100");
                else if (MainActivity.AppWorldMemory.world.getTurn() == 250)
                    fBundle.putString("turn", "250");
                else if (MainActivity.AppWorldMemory.world.getTurn() == 500)
                    fBundle.putString("turn", "500");
                else if (MainActivity.AppWorldMemory.world.getTurn() == 750)
                    fBundle.putString("turn", "750");
                else if (MainActivity.AppWorldMemory.world.getTurn() == 1000)
                    fBundle.putString("turn", "1000");
                else
                    fBundle.putString("turn", "+1");

                mFirebaseAnalytics.logEvent("process_turn", fBundle);

                Date date3 = new Date();

                Log.d(TAG, String.format("Processing Firebase time: %.3f seconds", (date3.getTime() - date2.getTime()) / 1000d));

                date2 = date3;

                //make sure that there is at least a delay of 500 ms between each turn
                if (date2.getTime() - date1.getTime() < 500) {
                    Log.d(TAG, String.format("Thread is now put to sleep: %.3f seconds", (500 - (date2.getTime() - date1.getTime())) / 1000d));

                    try {
                        // As in the other actions, a turn that took under 500 ms is padded by
                        // sleeping the difference.
                        Thread.sleep(delay - (date2.getTime() - date1.getTime()));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The dialog is dismissed before deciding on an auto-save, so the save screen
                // shows its own dialog.
                loadingDialog.dismiss();

                //see if an auto save should be done
                if (MainActivity.AppWorldMemory.autosaveCounter == 0) {
                    // A zero counter triggers an auto-save and resets the counter before the save
                    // starts.
                    MainActivity.AppWorldMemory.resetAutosaveCounter();

                    //save game
                    //pass additional info
                    Bundle bundle = new Bundle();
                    bundle.putString("action", ACTION_AUTO_SAVE);
                    bundle.putString("name", FileMethods.getAutoSaveName());

                    Intent intent1 = new Intent();
                    intent1.putExtra(MainActivity.AppLayoutMemory.packageName + ".Bundle", bundle);
                    intent1.setAction(ACTION_SAVE);
                    intent1.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.ProgressActivity");

                    // The AI thread stays stopped in this branch and is set running by actionSave
                    // once the auto-save finishes.
                    startActivity(intent1);
                } else {
                    //let the AI run again
                    MainActivity.AppWorldMemory.aiThread.setRun(true);
                    // With no save due, the AI resumes and this screen closes.
                    finish();
                }
            }
        });
        thread.start();
    }

    /**
     * Saves the game under the bundle's name after stopping the AI thread, then resumes the AI
     * and, for the turn 1 save, opens the map.
     */
    private void actionSave(final Intent intent) {
        //background image
        setRaceBackground(MainActivity.AppWorldMemory.empire.getRace().race);

        // The bundle holds the save kind under "action" and the file name under "name"; the intent
        // action itself was only used for routing.
        Bundle bundle = intent.getBundleExtra(MainActivity.AppLayoutMemory.packageName + ".Bundle");

        final String action = bundle.getString("action");
        final String name = bundle.getString("name");

        //loading screen
        final ProgressDialog loadingDialog = ProgressDialog.show(ProgressActivity.this, "", "Saving game. Please wait!", true, false);
        loadingDialog.getWindow().setGravity(Gravity.BOTTOM);

        //save in a new thread, so the loading screen is shown right away
        Thread thread = new Thread(new Runnable() {
            public void run () {
                //make sure that the AI thread is not using the data
                if (MainActivity.AppWorldMemory.aiThread.getRun()) {
                    // Unlike turn processing, saving also sets the stop flag before waiting, and
                    // then waits the same bounded way until getRun is false.
                    MainActivity.AppWorldMemory.aiThread.setStop(true);
                    MainActivity.AppWorldMemory.aiThread.setPriority(Thread.MAX_PRIORITY);

                    Log.d(TAG, "Waiting for AI to stop running");
                    synchronized (this) {
                        while (MainActivity.AppWorldMemory.aiThread.getRun()) {
                            try {
                                wait(500);
                            } catch (InterruptedException e) {
                                //ignore
                            }
                        }
                    }

                    MainActivity.AppWorldMemory.aiThread.setPriority(Thread.MIN_PRIORITY);
                }

                //save game
                Log.d(TAG, "Saving game");
                Date date1 = new Date();
                // The save runs with the AI thread stopped, so the world data written to the file
                // is not changed during the write.
                FileMethods.saveGame(getBaseContext(), name);

                Date date2 = new Date();
                Log.d(TAG, "Completed saving game");
                Log.d(TAG, String.format("Processing time: %.3f seconds", (date2.getTime() - date1.getTime()) / 1000d));

                //show the loading screen for at least 500 ms
                if (date2.getTime() - date1.getTime() < 500) {
                    Log.d(TAG, String.format("Thread is now put to sleep: %.3f seconds", (500 - (date2.getTime() - date1.getTime())) / 1000d));

                    try {
                        // The same padding rule keeps the saving dialog up for at least the delay.
                        Thread.sleep(delay - (date2.getTime() - date1.getTime()));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Every save action sets the AI thread running again, and only ACTION_SAVE_TURN_1
                // opens the map. Every branch ends by finishing this activity.
                if (action.equals(ACTION_AUTO_SAVE)) {
                    //let the AI run again
                    MainActivity.AppWorldMemory.aiThread.setRun(true);
                } else if (action.equals(ACTION_SAVE_TURN_1)) {
                    //let the AI run again
                    MainActivity.AppWorldMemory.aiThread.setRun(true);

                    //open main map activity
                    Intent intent1 = new Intent();
                    intent1.setClassName(MainActivity.AppLayoutMemory.packageName, MainActivity.AppLayoutMemory.packageName + ".rising.app.activities.MapActivity");
                    startActivity(intent1);
                } else if (action.equals(ACTION_SAVE)) {
                    //let the AI run again
                    MainActivity.AppWorldMemory.aiThread.setRun(true);
                }

                // The dialog is dismissed after the branch, so for a turn 1 save the map activity
                // is started first.
                loadingDialog.dismiss();

                finish();
            }
        });

        thread.start();
    }

    /**
     * Removes obsolete company types from the player's memory once no army company and no queued
     * production item still uses them, leaving four default types untouched.
     */
    private void removeObsoleteCompanyTypes() {
        //find out which company types still have companies
        List<CompanyData> removeList = new ArrayList<CompanyData>();
        // Only the player empire's company data is checked.
        for (CompanyData companyData : MainActivity.AppWorldMemory.empire.getMemory().getCompanyData()) {
            // A type is a candidate only when marked obsolete and not one of Engineer, Militia,
            // Scout or Settler.
            if (companyData.obsolete) {
                //exclude default types
                if (!companyData.type.equals("Engineer")
                        && !companyData.type.equals("Militia")
                        && !companyData.type.equals("Scout")
                        && !companyData.type.equals("Settler")) {
                    //check armies
                    boolean stillExists = false;

                    // A company matches only when both its race and its type are equal, so the
                    // same type name for another race does not keep this entry.
                    for (Army army : MainActivity.AppWorldMemory.empire.getArmies()) {
                        for (Company company : army.getCompanies()) {
                            if (company.getData().race == companyData.race && company.getData().type.equals(companyData.type)) {
                                stillExists = true;
                                break;
                            }
                        }

                        if (stillExists)
                            break;
                    }

                    // The production queues are scanned only if no army still fields the type.
                    if (!stillExists) {
                        //check production queues
                        for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
                            // Settlements without a company queue are skipped.
                            if (settlement.hasCompanyQueue()) {
                                for (ProductionItem productionItem : settlement.getCompanyQueue()) {
                                    if (productionItem.getRace() == companyData.race && productionItem.getType().equals(companyData.type)) {
                                        stillExists = true;
                                        break;
                                    }
                                }
                            }

                            if (stillExists)
                                break;
                        }

                        if (!stillExists) {
                            //remove
                            Log.d(TAG, "Removing obsolete company type " + companyData.type);
                            removeList.add(companyData);
                        }
                    }
                }
            }
        }

        // Entries are gathered first and removed afterwards, because removing from the company
        // data list while the for-each loop walks it would throw a
        // ConcurrentModificationException.
        if (!removeList.isEmpty())
            MainActivity.AppWorldMemory.empire.getMemory().getCompanyData().removeAll(removeList);
    }

    /**
     * Maps one of the six race values to its background drawable and shows it in the layout's
     * image view.
     */
    private void setRaceBackground(int race) {
        // A race outside the six branches leaves the image id at -1.
        int image = -1;

        if (race == WorldData.RACE_DWARF) {
            image = R.drawable.bg_dwarf;
        } else if (race == WorldData.RACE_ELF) {
            image = R.drawable.bg_elf;
        } else if (race == WorldData.RACE_ENDE) {
            image = R.drawable.bg_ende;
        } else if (race == WorldData.RACE_GREENSKIN) {
            image = R.drawable.bg_greenskin;
        } else if (race == WorldData.RACE_HUMAN) {
            image = R.drawable.bg_human;
        } else if (race == WorldData.RACE_KRANT) {
            image = R.drawable.bg_krant;
        }

        // The image view exists only after setContentView in onCreate, so this must run after it.
        ImageView imageview = (ImageView) findViewById(R.id.image1);
        imageview.setImageResource(image);
    }

    /**
     * Picks one of the six backgrounds at random, used for turn processing where no single race
     * applies.
     */
    private void setRandomBackground() {
        Random random = new Random();

        // nextInt(BACKGROUND_COUNT) returns 0 to 5, and each of those values matches one
        // BACKGROUND_PROFILE branch.
        int randomNumber = random.nextInt(BACKGROUND_COUNT);

        int image = -1;

        if (randomNumber == BACKGROUND_PROFILE_DWARF) {
            image = R.drawable.bg_dwarf;
        } else if (randomNumber == BACKGROUND_PROFILE_ELF) {
            image = R.drawable.bg_elf;
        } else if (randomNumber == BACKGROUND_PROFILE_ENDE) {
            image = R.drawable.bg_ende;
        } else if (randomNumber == BACKGROUND_PROFILE_GREENSKIN) {
            image = R.drawable.bg_greenskin;
        } else if (randomNumber == BACKGROUND_PROFILE_HUMAN) {
            image = R.drawable.bg_human;
        } else if (randomNumber == BACKGROUND_PROFILE_KRANT) {
            image = R.drawable.bg_krant;
        }

        ImageView imageview = (ImageView) findViewById(R.id.image1);
        imageview.setImageResource(image);
    }

    /**
     * Turns the reports of every empire from the turn just processed into History entries dated
     * with the current world turn.
     */
    private void updateHistory() {
        History history;

        for (Empire empire : MainActivity.AppWorldMemory.world.getEmpires()) {
            //get history
            List<History> historyList = empire.getMemory().getHistory();

            //process reports
            TurnReport report = empire.getReport();

            // The completed tech list may be null or empty, and both cases add nothing.
            List<String> techsCompleted = report.getEmpireUpdate().getCompletedTechs();

            if (techsCompleted != null && !techsCompleted.isEmpty()) {
                for (String tech : techsCompleted) {
                    int historyReason = -1;

                    // Five tech codes map to fixed history reasons; any other code keeps -1 and
                    // records nothing.
                    if (tech.equals("CC01")) {
                        historyReason = 8;
                    } else if (tech.equals("CC04")) {
                        historyReason = 10;
                    } else if (tech.equals("SB01")) {
                        historyReason = 12;
                    } else if (tech.equals("RI01")) {
                        historyReason = 9;
                    } else if (tech.equals("SB04")) {
                        historyReason = 13;
                    }

                    if (historyReason != -1) {
                        history = new History(MainActivity.AppWorldMemory.world.getTurn(), historyReason, null, null);
                        historyList.add(history);
                    }
                }
            }

            // Each report is checked against four cases in order, and only the first match is
            // used.
            for (Report report1 : empire.getReport().getProcessReport()) {
                // Only conquests that did not eliminate an owner are recorded as a settlement
                // changing hands.
                if (report1 instanceof ReportConquest && !((ReportConquest) report1).getEliminated()) {
                    //settlement changed owner
                    ReportConquest reportConquest = (ReportConquest) report1;

                    MemorySettlement settlement = reportConquest.getSettlement();
                    // The text joins the lowercased settlement type and its name, for example type
                    // "Town" and name "Varn" give "town Varn".
                    String string1 = String.format("%s %s", settlement.getType().toLowerCase(), settlement.getName());

                    // When this empire was the old owner it lost the settlement and the entry
                    // names the new owner; otherwise it gained it and the entry names the old
                    // owner.
                    if (reportConquest.getOldOwnerId() == empire.getId()) {
                        //lost a settlement
                        MemoryEmpire memoryEmpire = MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), reportConquest.getNewOwnerId());
                        String string2 = memoryEmpire.getName();
                        history = new History(MainActivity.AppWorldMemory.world.getTurn(), 7, string1, string2);
                        historyList.add(history);
                    } else {
                        //gained a new settlement
                        MemoryEmpire memoryEmpire = MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), reportConquest.getOldOwnerId());
                        String string2 = memoryEmpire.getName();
                        history = new History(MainActivity.AppWorldMemory.world.getTurn(), 5, string1, string2);
                        historyList.add(history);
                    }
                } else if (report1 instanceof ReportMove) {
                    //check sightings
                    ReportMove reportMove = (ReportMove) report1;
                    if (reportMove.hasSightings()) {
                        for (ReportSighting reportSighting : reportMove.getSightings()) {
                            // Only sightings of type "Empire" made during a move are recorded,
                            // each with the sighted empire's name.
                            if (reportSighting.getSightType().equals("Empire")) {
                                //sighted another empire
                                MemoryEmpire memoryEmpire = MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), reportSighting.getEmpireId());
                                String string2 = memoryEmpire.getName();
                                history = new History(MainActivity.AppWorldMemory.world.getTurn(), 14, string2, null);
                                historyList.add(history);
                            }
                        }
                    }
                } else if (report1 instanceof ReportSettle && ((ReportSettle) report1).getNewSettlement()) {
                    //settled a new settlement
                    ReportSettle reportSettle = (ReportSettle) report1;
                    // The new settlement is looked up by unique id in this empire's turn report; a
                    // null result is logged and skipped instead of recorded.
                    MemorySettlement settlement = ReportMethods.getSettlement(report, reportSettle.getUniqueId());
                    if (settlement == null) {
                        //prevent rare crash
                        Log.w(TAG, "Prevented rare unknown crash in method updateHistory");
                    } else {
                        history = new History(MainActivity.AppWorldMemory.world.getTurn(), 6, settlement.getType().toLowerCase(), settlement.getName());
                        historyList.add(history);
                    }
                } else if (report1 instanceof ReportSighting && ((ReportSighting) report1).getSightType().equals("Empire")) {
                    //sighted another empire
                    ReportSighting reportSighting = (ReportSighting) report1;
                    // A standalone sighting report is recorded the same way as a sighting made
                    // during a move.
                    MemoryEmpire memoryEmpire = MemoryMethods.getMemoryEmpire(empire.getMemory().getMemoryEmpires(), reportSighting.getEmpireId());
                    String string2 = memoryEmpire.getName();
                    history = new History(MainActivity.AppWorldMemory.world.getTurn(), 14, string2, null);
                    historyList.add(history);
                }
            }
        }
    }

    /**
     * Copies every empire's messages of the turn into its message archive, grouped by the other
     * empire in each exchange.
     */
    private void updateMessageArchive() {
        for (Empire empire : MainActivity.AppWorldMemory.world.getEmpires()) {
            //get reports
            if (empire.getReport().hasMessages()) {
                Map<Integer, List<Message>> archive = empire.getMemory().getMessageArchive();

                for (Message message : empire.getReport().getMessages()) {
                    // The key is the other party: the sender, or the receiver when this empire
                    // sent the message itself.
                    int relatedEmpireId = message.getFromId();

                    //must be reverse if the current empire is the from empire
                    if (relatedEmpireId == empire.getId())
                        relatedEmpireId = message.getToId();

                    // Each key gets a list on first use, and every message is inserted at index 0,
                    // so the newest come first; messages A then B in one report end up as B, A,
                    // followed by older ones.
                    if (!archive.containsKey(relatedEmpireId))
                        archive.put(relatedEmpireId, new ArrayList<Message>());

                    //add at first index always
                    archive.get(relatedEmpireId).add(0, message);
                }
            }
        }
    }

    /**
     * Starts terrain improvement for each of the player's non-outpost settlements that has
     * auto-improve on and no terrain project running.
     */
    private void updateTerrainProjects() {
        Log.d(TAG, "Updating automated settlement terrain projects");

        for (Settlement settlement : MainActivity.AppWorldMemory.empire.getSettlements()) {
            if (!SettlementMethods.isOutpost(settlement)) {
                // Settlements that already have a terrain project are left alone, so a running
                // project is never replaced.
                if (settlement.getAutoImprove() && !settlement.hasTerrainProject()) {
                    GeneralMethods.updateImproveSector(settlement);
                }
            }
        }
    }

    /**
     * The override does not call super, so pressing back does nothing and the user cannot leave
     * while a worker thread is changing the world.
     */
    public void onBackPressed() {
        //back button is disabled while working
    }

}
