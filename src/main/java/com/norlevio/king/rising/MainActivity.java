package com.norlevio.king.rising;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norlevio.king.R;
import com.norlevio.king.empires.ai.AI;
import com.norlevio.king.empires.ai.Simulation;
import com.norlevio.king.empires.app.ImageInfo;
import com.norlevio.king.empires.app.SaveGameData;
import com.norlevio.king.empires.app.Settings;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.map.Sector;
import com.norlevio.king.empires.world.memory.MemoryLocation;
import com.norlevio.king.empires.world.settlement.Settlement;
import com.norlevio.king.empires.world.settlement.SettlementData;
import com.norlevio.king.empires.world.settlement.SettlementMethods;
import com.norlevio.king.rising.app.dialogs.CreditsDialog;
import com.norlevio.king.rising.app.dialogs.ListDialog;
import com.norlevio.king.rising.app.dialogs.OptionsDialog;
import com.norlevio.king.rising.app.dialogs.TextDialog;
import com.norlevio.king.rising.app.methods.FileMethods;
import com.norlevio.king.rising.app.methods.GeneralMethods;
import com.norlevio.king.rising.app.methods.ImageMethods;
import com.norlevio.king.rising.app.methods.MapViewMethods;
import com.norlevio.king.rising.app.methods.TextMethods;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "MainActivity";

	/** Class to store static information relating to the Android application. */
	public static class AppLayoutMemory {
		/** Minimum heap size for zoom levels to work */
		public static final int MIN_HEAP_SIZE_ZOOM = 32;

		/** Heap size in MB */
		public static int heapSize;
		/** Status bar height */
		public static int statusBarHeight;
		/** Pixel values for each map zoom level */
		public static int zoomLevels[];
		/** Minimum zoom index where heap memory is too small */
		public static int minHeapZoom;

		/** Current locale, change as necessary eg using {@link Locale#GERMANY} */
		public static Locale locale = Locale.UK;
		/** Header font */
		public static Typeface headerFont;

		/** Graphics with width and height information */
		public static SparseArray<ImageInfo> graphics;
		/** Map graphics */
		public static SparseArray<Bitmap> mapGraphics;

		/** Package name of the application */
		public static String packageName;

		/** Settings for the game */
		public static Settings settings;

		/** True if an error occurred during loading progress */
		public static boolean errorLoading;

		/**
		 * Initialize variables for application, including settings, fonts and zoom levels
		 *
		 * @param context application context
		 */
		public static void initialize(final Context context) {
			packageName = context.getString(R.string.package_name);

			// maxMemory() is in bytes, so dividing by 1048576 (1024 * 1024) gives whole megabytes,
			// rounded down; 268435456 bytes gives 256.
			heapSize = (int) ((Runtime.getRuntime().maxMemory()) / 1048576);
			Log.d("MainActivity", String.format("Maximum heap size: %d MB", heapSize));

			if (FileMethods.existsFile(context, "settings.dat", false)) {
				FileMethods.loadSettings(context);
			}

			// Settings is still null here when no settings file existed or loading it did not set
			// one, so defaults are created and written at once.
			if (settings == null) {
				Log.d("MainActivity", "Creating settings.dat");

				settings = new Settings();
				FileMethods.saveSettings(context);
			}

			// If the package lookup fails, versionCode stays 0 and the settings upgrade below is
			// skipped.
			int versionCode = 0;
			try {
				versionCode = context.getPackageManager()
						.getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException nameNotFoundException) {
		  }

			//If the settings.dat version is older than the application, add any new settings.
			if (settings.getVersionCode() < versionCode) {
				Log.d("MainActivity", "Updating settings.dat with any new options");

				// The upgraded settings are saved straight away so the same upgrade does not run
				// again on the next launch.
				GeneralMethods.updateSettingsFile();
				FileMethods.saveSettings(context);
			}

			Resources resources = context.getResources();
			headerFont = Typeface.createFromAsset(resources.getAssets(), "Northwood High.ttf");
			// Zoom sizes are reread from resources on every call and replace any earlier array.
			zoomLevels = resources.getIntArray(R.array.zoomLevelSizes);
		}
	}

	/** Class to store static information relating to the current game world */
	public static class AppWorldMemory {
		/** True if using custom data */
		public static boolean customData;
		/** Identifier for leader */
		public static int idLeader;

		/** Index of specific settlement */
		public static int indexSettlement;
		/** Index of specific fleet */
		public static int indexFleet;
		/** Index of specific army */
		public static int indexArmy;

		/** Maps for each empire */
		public static SparseArray<Map<Sector, MemoryLocation>> maps;
		/** Empire graphics textures */
		public static SparseArray<SparseArray<Bitmap>> empireGraphics;

		/** Observe mode flag */
		public static boolean observeMode;

		/** Game autosave counter */
		public static int autosaveCounter;

		/** Current player empire */
		public static Empire empire;
		/** Game data */
		public static Data data;

		/** World instance for routines and algorithms */
		public static World world;
		/** Simulation holding a separate world */
		public static Simulation simulation;

		/** Central sector */
		public static Sector centerSector;
		/** AI processing thread */
		public static AiThread aiThread;

		/** Reset AppWorldMemory values back to null */
		public static void reset() {
			world = null;
			empire = null;
			centerSector = null;
			simulation = null;

			indexSettlement = 0;
			indexFleet = 0;
			indexArmy = 0;

			observeMode = false;
			customData = false;

			// Empire graphics are cleared only when some exist, so a reset before any game has
			// been loaded is harmless.
			if ((empireGraphics != null) && (empireGraphics.size() > 0)) {
				ImageMethods.clearEmpireGraphics();
			}

			// A reset also puts the autosave countdown back to its starting value of 5.
			resetAutosaveCounter();
		}

		/** Reset counter to autosave game (default is 5 turns) */
		public static void resetAutosaveCounter() {
			autosaveCounter = 5;
		}

		/** Initialize the world, including creating empire graphics */
		public static void initialize(final Context context) {
			// An existing simulation supplies the world. Otherwise a Simulation with an empty name
			// wraps the current world, and isSimulation() treats that as not a simulation.
			if (simulation != null) {
				world = MainActivity.AppWorldMemory.simulation.getWorld();
			} else {
				MainActivity.AppWorldMemory.simulation = new Simulation("", false, world);
			}

			ImageMethods.createEmpireGraphics(context);
			TextMethods.logMemoryUsageGraphics();

			initializePlayer();
		}

		/** Initialize player empire and select center sector */
		public static void initializePlayer() {
			empire = world.getPlayerEmpire();

			if (empire.getOrders() == null) {
				empire.setOrders(new HashMap<>());
			}

			// A type 4 settlement always wins and ends the search. Otherwise the first non-outpost
			// settlement is kept. centerSector is not cleared here, only by reset(), so a leftover
			// sector blocks the non-outpost choice but not the type 4 one.
			for (Settlement settlement : empire.getSettlements()) {
				//Prefer a settlement of type 4
				if (settlement.getTypeInt() == SettlementData.typeCapital) {
					centerSector = settlement.getSector();
					break;
					//Otherwise select the first settlement that is not an outpost
				} else if ((centerSector == null) && (!SettlementMethods.isOutpost(settlement))) {
					centerSector = settlement.getSector();
				}
			}

			//Fall back to the origin
			if (centerSector == null) {
				centerSector = new Sector(0, 0);
			}

			// updatePlayer() may take this back off when option 2 is true. In that case the
			// counter ends unchanged; otherwise it rises by one.
			autosaveCounter++;
			updatePlayer();
		}

		/**
		 * Get whether this activity is a simulation
		 *
		 * @return true if simulation
		 */
		public static boolean isSimulation() {
			// A null simulation and one with an empty world name both count as not a simulation.
			return !(simulation == null || simulation.getWorldName().equals(""));
		}

		/**
		 * Update player data such as maps and the autosave counter
		 */
		public static void updatePlayer() {
			MapViewMethods.prepareMaps();

			if (GeneralMethods.isOptionTrue(2))
				autosaveCounter--;
		}
	}

	/** Class to run AI processing on actions for all AI empires */
	public static class AiThread extends Thread {
		/** Debug tag */
		private static final String TAG = "AiThread";

		/** Whether to run calculations */
		private volatile boolean run;
		/** Interrupt signal */
		private volatile boolean stop;

		public AiThread() {
		}

		@Override
		@SuppressWarnings({"MethodCallInLoopCondition", "BusyWait", "InfiniteLoopStatement"})
		public void run() {
			// This loop never ends. The thread is made a daemon in onCreate so it does not keep
			// the process alive. It checks the run flag once a second.
			while (true) {
				if (run) {
					Log.d(TAG, "Started running AI.");
					Date start = new Date();

					// Stop is checked before each empire, so a pause takes effect between empires,
					// never in the middle of one update.
					for (AI ai : AppWorldMemory.world.getAiEmpires()) {
						//Processing has been paused
						if (stop)
							break;

						Empire empire = ai.getEmpire();
						// Inactive empires and empires whose orders are already complete are
						// skipped.
						if (empire.isActive() && (!ai.getOrdersComplete())) {
							ai.update(AppWorldMemory.world, AppWorldMemory.data);
							Log.d(TAG, String.format("Completed AI for empire %s (%d).", empire.getName(),
								empire.getId()));
						}
					}

					Date end = new Date();
					if (stop)
						Log.d(TAG, "Paused running AI");
					else
						Log.d(TAG, "Completed running AI");
					// Elapsed milliseconds are divided by 1000; 2500 ms logs as 2.500 seconds.
					Log.d(TAG, String.format("Processing time: %.3f seconds",
						(end.getTime() - start.getTime()) / (double) 1000));

					// Both flags are cleared after every pass, whether it finished or was paused.
					// Another pass needs setRun(true).
					stop = false;
					run = false;
				}

				try {
					// An interrupt only cuts this sleep short; the loop carries on.
					sleep(1000);
				} catch (InterruptedException ignored) {
				}
			}
		}

		/**
		 * Get run status
		 *
		 * @return true if calculating
		 */
		public boolean getRun() {
			return run;
		}

		/**
		 * Get stop status
		 *
		 * @return true if stop thread
		 */
		public boolean getStop() {
			return stop;
		}

		/**
		 * Set run status
		 *
		 * @param value thread running
		 */
		public void setRun(boolean value) {
			run = value;
		}

		/** Set stop status */
		public void setStop(boolean value) {
			stop = value;
		}
	}

	/** Function called when activity is created by system */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so it applies to the window.
        setTheme(R.style.theme);
        super.onCreate(savedInstanceState);

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			Log.d(TAG, String.format("Starting Rising Empires 2 version %s (build %d)",
				packageInfo.versionName, packageInfo.versionCode));
		} catch (PackageManager.NameNotFoundException ignored) {
		}

        setContentView(R.layout.activity_main);

		// This loads the package name, settings and header font, which later steps here and the
		// click handlers rely on.
		AppLayoutMemory.initialize(this);

		FileMethods.loadScenarios(this);

		final Resources resources = getResources();
		ImageMethods.prepareGraphics(resources);
		if (GeneralMethods.isOptionTrue(7)) {
			ImageMethods.preloadGraphics(resources);
		}

		ImageMethods.loadMapGraphics(resources);

		// The AI thread is started once per process, at the lowest priority.
		if (AppWorldMemory.aiThread == null) {
			AppWorldMemory.aiThread = new AiThread();
			AppWorldMemory.aiThread.setDaemon(true);
			AppWorldMemory.aiThread.setPriority(Thread.MIN_PRIORITY);
			AppWorldMemory.aiThread.start();
		}

		((TextView) findViewById(R.id.textHeader)).setTypeface(AppLayoutMemory.headerFont);
		findViewById(R.id.layout1).setOnClickListener(this);
		// The second layout appears after one second, or sooner if layout1 is tapped.
		findViewById(R.id.layout2).postDelayed(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.layout2).setVisibility(View.VISIBLE);
			}
		}, 1000);

		((TextView) findViewById(R.id.text1)).setText(getString(R.string.copyright));
		((TextView) findViewById(R.id.text2)).setText(TextMethods.getVersionText(this));

		findViewById(R.id.btnExit).setOnClickListener(this);
		findViewById(R.id.btnOpenContact).setOnClickListener(this);
		findViewById(R.id.btnOpenCreateGame).setOnClickListener(this);
		findViewById(R.id.btnOpenCredits).setOnClickListener(this);
		findViewById(R.id.btnOpenLoadGame).setOnClickListener(this);
		findViewById(R.id.btnOpenMap).setOnClickListener(this);
		findViewById(R.id.btnOpenOptions).setOnClickListener(this);
    }

	/**
	 * Handle clicks on the main menu buttons
	 */
	@Override
	@SuppressWarnings("deprecation")
    public void onClick(final View view) {
        if (view.getId() == R.id.layout1) {
			findViewById(R.id.layout2).setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.btnExit) {
			Log.d(TAG, "Quitting Rising Empires 2");

			this.finish();
        } else if (view.getId() == R.id.btnOpenContact) {
            final Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://www.studio-home.example/welcome/"));
			startActivity(i);
        } else if (view.getId() == R.id.btnOpenCreateGame) {
            final Intent intent = new Intent();
            // The class name is built from the package_name string resource, not from the
            // context's package name.
            intent.setClassName(AppLayoutMemory.packageName,
                    AppLayoutMemory.packageName + ".rising.app.activities.CreateGameActivity");
			startActivity(intent);
        } else if (view.getId() == R.id.btnOpenCredits) {
			final CreditsDialog creditsDialog = new CreditsDialog(this);
			creditsDialog.show();
			creditsDialog.setCanceledOnTouchOutside(true);
        } else if (view.getId() == R.id.btnOpenLoadGame) {
            final List<Object> objectList = new ArrayList<>();

            // With option 1 set and external storage write permission not granted, an error is
            // shown instead of the save list.
            if (GeneralMethods.isOptionTrue(1) &&
                    (ContextCompat.checkSelfPermission(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE") !=
                            PackageManager.PERMISSION_GRANTED)) {
                final TextDialog textDialog = new TextDialog(this,
                        R.string.dText_error_headerError,
                        R.string.dText_error_textLoadExternallyTrueNoPermission, 1651, true);
				textDialog.show();
				textDialog.setCanceledOnTouchOutside(true);
            } else {
                objectList.addAll(FileMethods.getAllSaveGameInfo(this));

                final ListDialog listDialog = new ListDialog(this, 10, objectList);
				listDialog.show();
				listDialog.setCanceledOnTouchOutside(true);
            }
        } else if (view.getId() == R.id.btnOpenMap) {
            final SaveGameData saveGameData = AppLayoutMemory.settings.getCurrentSaveGameInfo();
            // A save is loaded only when no world is in memory, current save info exists and its
            // file is present. In every other case, including when a world is already loaded, the
            // create game screen opens instead.
            if ((AppWorldMemory.world == null) && (saveGameData != null) &&
                    (FileMethods.existsFile(getBaseContext(),
                            String.format("%s.sav", saveGameData.getSaveGameName()), true))) {
                // Saves with a version code below 62 are refused before any loading starts.
                if (saveGameData.getVersionCode() < 62) {
                    new TextDialog(this, R.string.dText_error_headerError,
                            R.string.dText_error_textLoadSave, 1651, true).show();
                    return;
                }

                final Bundle bundle = new Bundle();
                bundle.putString("fileName", saveGameData.getSaveGameName());
                bundle.putInt("race", saveGameData.getRace());

                final Intent intent = new Intent();
                // The extras key is derived from packageName, so it changes along with that
                // resource.
                intent.putExtra(AppLayoutMemory.packageName + ".Bundle", bundle);
                intent.setAction("3");
                intent.setClassName(AppLayoutMemory.packageName,
                        AppLayoutMemory.packageName + ".rising.app.activities.ProgressActivity");
				startActivity(intent);
            } else {
                // This reuses the create game branch by calling onClick with that button's view.
                this.onClick(this.findViewById(R.id.btnOpenCreateGame));
            }
        } else if (view.getId() == R.id.btnOpenOptions) {
            final OptionsDialog optionsDialog = new OptionsDialog(this);
			optionsDialog.show();
			optionsDialog.setCanceledOnTouchOutside(true);
        }
    }

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Returning true consumes the menu key so the system does not handle it as well.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			new OptionsDialog(MainActivity.this).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Show error dialog if loading failed
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (AppLayoutMemory.errorLoading) {
			new TextDialog(this, R.string.dText_error_headerError,
					R.string.dText_error_textLoad, 1651, true).show();

			// The flag is cleared so the error dialog appears once for each failed load.
			AppLayoutMemory.errorLoading = false;
		}
	}

	/**
	 * Back is ignored on the main menu; leaving goes through btnExit.
	 */
	@Override
	public void onBackPressed() {
		// Do nothing
	}
}
