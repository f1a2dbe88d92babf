package com.norlevio.king.rising.app.methods;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.norlevio.king.empires.ai.Behavior;
import com.norlevio.king.empires.ai.settlement.Governor;
import com.norlevio.king.empires.app.SaveGameData;
import com.norlevio.king.empires.app.Settings;
import com.norlevio.king.empires.world.Data;
import com.norlevio.king.empires.world.World;
import com.norlevio.king.empires.world.WorldData;
import com.norlevio.king.empires.world.empire.Empire;
import com.norlevio.king.empires.world.empire.LeaderData;
import com.norlevio.king.empires.world.empire.RaceData;
import com.norlevio.king.empires.world.empire.ReligionData;
import com.norlevio.king.empires.world.empire.TechnologyData;
import com.norlevio.king.empires.world.map.TerrainData;
import com.norlevio.king.empires.world.military.CompanyData;
import com.norlevio.king.empires.world.military.SquadronData;
import com.norlevio.king.empires.world.settlement.BuildingData;
import com.norlevio.king.rising.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static file handling: the settings file, saved games (internal or external storage, option 1),
 * the external save and custom data directories, and the loader of the game data tables.
 */
public class FileMethods {
	/** Debug tag. */
	private static final String TAG = "FileMethods";
	/** Name of the settings file in internal storage. */
	private static final String SETTINGS_FILE = "settings.dat";
	/** Extension of saved games. */
	private static final String SAVE_EXTENSION = ".sav";
	/** Folder of the shipped data tables inside the assets. */
	private static final String ASSET_DATA_FOLDER = "data";
	/** Folder on the external storage holding saved games (shown as @string/pathExternalStorage). */
	private static final String EXTERNAL_SAVE_FOLDER = "KingRising/Saves";
	/** Folder on the external storage holding custom data tables (shown as @string/pathExternalDataStorage). */
	private static final String EXTERNAL_DATA_FOLDER = "KingRising/Data";
	/** Every data table file, as shipped under assets/data and read from the custom data directory. */
	private static final String[] DATA_FILES = { "terrains.csv", "races.csv", "religions.csv", "leaders.csv",
		"governors.csv", "personalities.csv", "technologies.csv", "buildings.csv", "companies.csv",
		"squadrons.csv", "names.csv" };

	/** Builds one record from the fields of one data table line. */
	private interface RowReader {
		/**
		 * Reads one line.
		 *
		 * @param f trimmed fields of the line
		 */
		void read(String[] f);
	}

	/**
	 * Checks whether a file exists.
	 *
	 * @param context context
	 * @param fileName file name
	 * @param saveLocation true for the save game location chosen by option 1, false for internal storage
	 * @return true if the file exists
	 */
	public static boolean existsFile(final Context context, final String fileName, final boolean saveLocation) {
		File directory = saveLocation ? getSaveDirectory(context) : context.getFilesDir();
		return new File(directory, fileName).isFile();
	}

	/**
	 * Reads settings.dat into {@link MainActivity.AppLayoutMemory#settings}; leaves null if it cannot be read.
	 *
	 * @param context context
	 */
	public static void loadSettings(final Context context) {
		Object settings = readFirstObject(new File(context.getFilesDir(), SETTINGS_FILE));
		MainActivity.AppLayoutMemory.settings = (settings instanceof Settings) ? (Settings) settings : null;
	}

	/**
	 * Writes {@link MainActivity.AppLayoutMemory#settings} to settings.dat.
	 *
	 * @param context context
	 * @return true on success
	 */
	public static boolean saveSettings(final Context context) {
		return writeObjects(new File(context.getFilesDir(), SETTINGS_FILE), MainActivity.AppLayoutMemory.settings);
	}

	/**
	 * Loads the game data into {@link MainActivity.AppWorldMemory#data}: the custom data directory when
	 * option 9 is on (files missing there come from the assets), else the tables shipped in assets/data.
	 *
	 * @param context context
	 */
	public static void loadScenarios(final Context context) {
		TextMethods.logInternalFiles(context);

		File customDirectory = getExternalDataDirectory();
		if (GeneralMethods.isOptionTrue(9) && customDirectory.isDirectory()) {
			try {
				MainActivity.AppWorldMemory.data = loadData(context, customDirectory);
				Log.d(TAG, "Loaded custom data from " + customDirectory.getPath());
				return;
			} catch (IOException e) {
				Log.e(TAG, "Custom data could not be loaded, using the standard data instead", e);
			}
		}

		try {
			MainActivity.AppWorldMemory.data = loadData(context, null);
			Log.d(TAG, "Loaded standard data");
		} catch (IOException e) {
			throw new IllegalStateException("The game data shipped with the application could not be loaded", e);
		}
	}

	/**
	 * Lists the headers of all saved games in the current save location, newest first.
	 *
	 * @param context context
	 * @return save game headers
	 */
	public static List<SaveGameData> getAllSaveGameInfo(final Context context) {
		List<SaveGameData> saveGames = new ArrayList<>();
		File[] files = getSaveDirectory(context).listFiles();
		if (files == null) {
			return saveGames;
		}

		Arrays.sort(files, (file1, file2) -> Long.compare(file2.lastModified(), file1.lastModified()));
		for (File file : files) {
			if (file.getName().endsWith(SAVE_EXTENSION)) {
				Object header = readFirstObject(file);
				if (header instanceof SaveGameData) {
					saveGames.add((SaveGameData) header);
				}
			}
		}
		return saveGames;
	}

	/**
	 * Checks whether the external save directory exists.
	 *
	 * @param context context
	 * @return true if it exists
	 */
	public static boolean existsExternalDirectory(final Context context) {
		return getExternalDirectory().isDirectory();
	}

	/**
	 * Creates the external save directory.
	 *
	 * @param context context
	 * @return true if it exists afterwards
	 */
	public static boolean createExternalDirectory(final Context context) {
		File directory = getExternalDirectory();
		return directory.isDirectory() || directory.mkdirs();
	}

	/**
	 * Checks whether the external custom data directory exists.
	 *
	 * @param context context
	 * @return true if it exists
	 */
	public static boolean existsExternalDataDirectory(final Context context) {
		return getExternalDataDirectory().isDirectory();
	}

	/**
	 * Creates the external custom data directory and puts a copy of every standard data table in it
	 * as a template for editing (existing files are kept).
	 *
	 * @param context context
	 * @return true if the directory exists afterwards
	 */
	public static boolean createExternalDataDirectory(final Context context) {
		File directory = getExternalDataDirectory();
		if (!(directory.isDirectory() || directory.mkdirs())) {
			return false;
		}

		for (String name : DATA_FILES) {
			File file = new File(directory, name);
			if (!file.exists()) {
				try (InputStream in = context.getAssets().open(ASSET_DATA_FOLDER + "/" + name)) {
					if (!copyStream(in, file)) {
						Log.e(TAG, "Could not copy data file " + name);
					}
				} catch (IOException e) {
					Log.e(TAG, "Could not copy data file " + name, e);
				}
			}
		}
		return true;
	}

	/**
	 * Copies a saved game from internal storage to the external save directory.
	 *
	 * @param context context
	 * @param saveName save game name without extension
	 * @return true on success
	 */
	public static boolean transferGameToExternal(final Context context, final String saveName) {
		return copyFile(new File(context.getFilesDir(), saveName + SAVE_EXTENSION),
			new File(getExternalDirectory(), saveName + SAVE_EXTENSION));
	}

	/**
	 * Copies a saved game from the external save directory to internal storage.
	 *
	 * @param context context
	 * @param saveName save game name without extension
	 * @return true on success
	 */
	public static boolean transferGameToInternal(final Context context, final String saveName) {
		return copyFile(new File(getExternalDirectory(), saveName + SAVE_EXTENSION),
			new File(context.getFilesDir(), saveName + SAVE_EXTENSION));
	}

	/**
	 * Deletes a file in the current save location (option 1).
	 *
	 * @param context context
	 * @param fileName file name with extension
	 * @return true if the file was deleted
	 */
	public static boolean deleteFile(final Context context, final String fileName) {
		return new File(getSaveDirectory(context), fileName).delete();
	}

	/**
	 * Gets the name of the autosave of the current game, one per player empire.
	 *
	 * @return autosave name
	 */
	public static String getAutoSaveName() {
		World world = MainActivity.AppWorldMemory.world;
		Empire empire = (world == null) ? null : world.getPlayerEmpire();
		if ((empire == null) || (empire.getName() == null)) {
			return "Autosave";
		}
		return "Autosave - " + empire.getName().replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/**
	 * Saves the current game as a header, the world and the game data, and records it as the current
	 * save game in the settings.
	 *
	 * @param context context
	 * @param saveName save game name without extension
	 * @return true on success
	 */
	public static boolean saveGame(final Context context, final String saveName) {
		World world = MainActivity.AppWorldMemory.world;
		File directory = getSaveDirectory(context);
		if ((world == null) || !(directory.isDirectory() || directory.mkdirs())) {
			Log.e(TAG, "Game could not be saved: no world or save directory");
			return false;
		}

		Empire empire = world.getPlayerEmpire();
		int score = (empire.getReport() == null) ? 0 : empire.getReport().getRankingValue();
		SaveGameData header = new SaveGameData(saveName, empire.getRace().race, world.getTurn(), score,
			MainActivity.AppWorldMemory.observeMode, MainActivity.AppWorldMemory.customData, getVersionCode(context));

		if (!writeObjects(new File(directory, saveName + SAVE_EXTENSION), header, world, MainActivity.AppWorldMemory.data)) {
			return false;
		}

		MainActivity.AppLayoutMemory.settings.setCurrentSaveGameInfo(header);
		saveSettings(context);
		return true;
	}

	/**
	 * Loads a saved game from the current save location into {@link MainActivity.AppWorldMemory} (world,
	 * game data, observe mode and custom data flag) and records it as the current save game.
	 *
	 * @param context context
	 * @param saveName save game name without extension
	 * @return true on success
	 */
	public static boolean loadGame(final Context context, final String saveName) {
		File file = new File(getSaveDirectory(context), saveName + SAVE_EXTENSION);
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			SaveGameData header = (SaveGameData) in.readObject();
			World world = (World) in.readObject();
			Data data = (Data) in.readObject();

			MainActivity.AppWorldMemory.world = world;
			MainActivity.AppWorldMemory.data = data;
			MainActivity.AppWorldMemory.observeMode = header.isObserveMode();
			MainActivity.AppWorldMemory.customData = header.isCustomData();

			MainActivity.AppLayoutMemory.settings.setCurrentSaveGameInfo(header);
			saveSettings(context);
			return true;
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			Log.e(TAG, "Could not load save game " + file.getPath(), e);
			return false;
		}
	}

	/** External save directory. */
	@SuppressWarnings("deprecation")
	private static File getExternalDirectory() {
		return new File(Environment.getExternalStorageDirectory(), EXTERNAL_SAVE_FOLDER);
	}

	/** External custom data directory. */
	@SuppressWarnings("deprecation")
	private static File getExternalDataDirectory() {
		return new File(Environment.getExternalStorageDirectory(), EXTERNAL_DATA_FOLDER);
	}

	/** Save game directory chosen by option 1: external when on, internal otherwise. */
	private static File getSaveDirectory(final Context context) {
		return GeneralMethods.isOptionTrue(1) ? getExternalDirectory() : context.getFilesDir();
	}

	/** Version code of the installed application, 0 if unknown. */
	@SuppressWarnings("deprecation")
	private static int getVersionCode(final Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** Reads the first serialized object of a file, null if it cannot be read. */
	private static Object readFirstObject(final File file) {
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			Log.e(TAG, "Could not read " + file.getPath(), e);
			return null;
		}
	}

	/** Serializes objects into a file through a temporary file, so a failed write keeps the old file. */
	private static boolean writeObjects(final File file, final Object... objects) {
		File temp = new File(file.getPath() + ".tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
			for (Object object : objects) {
				out.writeObject(object);
			}
		} catch (IOException e) {
			Log.e(TAG, "Could not write " + file.getPath(), e);
			temp.delete();
			return false;
		}
		if (!temp.renameTo(file)) {
			Log.e(TAG, "Could not replace " + file.getPath());
			temp.delete();
			return false;
		}
		return true;
	}

	/** Copies a file, false if the source is missing or copying fails. */
	private static boolean copyFile(final File source, final File target) {
		if (!source.isFile()) {
			return false;
		}
		try (InputStream in = new FileInputStream(source)) {
			return copyStream(in, target);
		} catch (IOException e) {
			Log.e(TAG, "Could not copy " + source.getPath(), e);
			return false;
		}
	}

	/** Writes a stream into a file. */
	private static boolean copyStream(final InputStream in, final File target) {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Could not write " + target.getPath(), e);
			target.delete();
			return false;
		}
	}

	/**
	 * Builds the game data from the data tables.
	 *
	 * @param context context (for the assets)
	 * @param directory custom data directory, or null for the shipped tables only
	 * @return game data
	 * @throws IOException if a table is missing or malformed
	 */
	private static Data loadData(final Context context, final File directory) throws IOException {
		final Map<Integer, TerrainData> terrains = new LinkedHashMap<>();
		readTable(context, directory, "terrains.csv", 7, f -> {
			TerrainData t = new TerrainData(toInt(f[0]), f[1], toInt(f[2]), toInt(f[3]), toInt(f[4]), toInt(f[5]),
				toDouble(f[6]));
			terrains.put(t.id, t);
		});

		final Map<String, RaceData> races = new LinkedHashMap<>();
		readTable(context, directory, "races.csv", 14, f -> {
			RaceData r = new RaceData(toInt(f[0]), toInt(f[1]), toDouble(f[2]), toDouble(f[3]), toDouble(f[4]),
				toDouble(f[5]), toDouble(f[6]), toDouble(f[7]), toDouble(f[8]), toDouble(f[9]), toDouble(f[10]),
				toInt(f[11]), toInt(f[12]), toInt(f[13]));
			races.put(WorldData.race[r.race], r);
		});

		final Map<String, ReligionData> religions = new LinkedHashMap<>();
		readTable(context, directory, "religions.csv", 8, f -> {
			ReligionData r = new ReligionData(f[0], toDouble(f[1]), toDouble(f[2]), toDouble(f[3]), toDouble(f[4]),
				toDouble(f[5]), toDouble(f[6]), toDouble(f[7]));
			religions.put(r.type, r);
		});

		final Map<String, LeaderData> leaders = new LinkedHashMap<>();
		readTable(context, directory, "leaders.csv", 3, f -> {
			Map<Integer, String> skills = new LinkedHashMap<>();
			for (Map.Entry<String, String> entry : toPairs(f[2]).entrySet()) {
				skills.put(toInt(entry.getKey()), entry.getValue());
			}
			leaders.put(f[0], new LeaderData(f[0], toInt(f[1]), skills));
		});

		final Map<String, Governor> governors = new LinkedHashMap<>();
		readTable(context, directory, "governors.csv", 11, f -> {
			Governor g = new Governor(f[0], f[1], toDouble(f[2]), toDouble(f[3]), toDouble(f[4]), toDouble(f[5]),
				toDouble(f[6]), toDouble(f[7]), toDouble(f[8]), toDouble(f[9]), toDouble(f[10]));
			governors.put(g.race + "," + g.name, g);
		});

		final Map<String, Behavior> personalities = new LinkedHashMap<>();
		readTable(context, directory, "personalities.csv", 23, f -> {
			List<String> requests = toList(f[13]);
			double[] requestValues = new double[requests.size()];
			for (int i = 0; i < requestValues.length; i++) {
				requestValues[i] = toDouble(requests.get(i));
			}
			personalities.put(f[0] + "," + f[1], new Behavior(toDouble(f[2]), toInt(f[3]), toInt(f[4]), toInt(f[5]),
				toDouble(f[6]), toInt(f[7]), toInt(f[8]), toDouble(f[9]), toInt(f[10]), toDouble(f[11]), toInt(f[12]),
				requestValues, toInt(f[14]), toInt(f[15]), toDouble(f[16]), toInt(f[17]), toInt(f[18]), toInt(f[19]),
				toInt(f[20]), toInt(f[21]), toInt(f[22])));
		});

		final Map<String, TechnologyData> technologies = new LinkedHashMap<>();
		readTable(context, directory, "technologies.csv", 8, f -> {
			TechnologyData t = new TechnologyData(f[0], f[1], f[2], toInt(f[3]), toInt(f[4]), f[5], f[6], f[7]);
			technologies.put(t.code, t);
		});

		final Map<Integer, BuildingData> buildings = new LinkedHashMap<>();
		readTable(context, directory, "buildings.csv", 11, f -> {
			Map<String, Double> abilities = new LinkedHashMap<>();
			for (Map.Entry<String, String> entry : toPairs(f[4]).entrySet()) {
				abilities.put(entry.getKey(), toDouble(entry.getValue()));
			}
			BuildingData b = new BuildingData(toInt(f[0]), f[1], toInt(f[2]), toInt(f[3]), abilities, toInt(f[5]),
				toInt(f[6]), toInt(f[7]), Boolean.parseBoolean(f[8]), toList(f[9]), toInt(f[10]));
			buildings.put(b.id, b);
		});

		final Map<String, CompanyData> companies = new LinkedHashMap<>();
		readTable(context, directory, "companies.csv", 21, f -> {
			CompanyData c = new CompanyData(toInt(f[0]), f[1], toInt(f[2]), toInt(f[3]), toInt(f[4]), toInt(f[5]),
				toInt(f[6]), toInt(f[7]), toInt(f[8]), toInt(f[9]), toInt(f[10]), toInt(f[11]), toInt(f[12]),
				toInt(f[13]), toInt(f[14]), f[15], toInt(f[16]), toInt(f[17]), toInt(f[18]), toInt(f[19]), toList(f[20]));
			companies.put(WorldData.race[c.race] + "," + c.type, c);
		});

		final Map<String, SquadronData> squadrons = new LinkedHashMap<>();
		readTable(context, directory, "squadrons.csv", 13, f -> {
			SquadronData s = new SquadronData(f[0], toInt(f[1]), toList(f[2]), toList(f[3]), toInt(f[4]), toInt(f[5]),
				toInt(f[6]), toInt(f[7]), toInt(f[8]), toInt(f[9]), toInt(f[10]), toInt(f[11]), toInt(f[12]));
			squadrons.put("All," + s.type, s);
		});

		final Map<String, List<String>> empireNames = new LinkedHashMap<>();
		final Map<String, List<String>> leaderNames = new LinkedHashMap<>();
		final Map<String, List<String>> settlementNames = new LinkedHashMap<>();
		readTable(context, directory, "names.csv", 3, f -> {
			Map<String, List<String>> names = f[0].equals("empire") ? empireNames
				: f[0].equals("leader") ? leaderNames : f[0].equals("settlement") ? settlementNames : null;
			if (names == null) {
				throw new IllegalArgumentException("unknown name list " + f[0]);
			}
			names.put(f[1], toList(f[2]));
		});

		Data data = new Data(buildings, companies, governors, leaders, personalities, races, religions, squadrons,
			technologies, terrains);
		data.setEmpireNames(empireNames);
		data.setLeaderNames(leaderNames);
		data.setSettlementNames(settlementNames);
		return data;
	}

	/**
	 * Reads one data table: a header line, then one record per line with comma-separated fields.
	 * Blank lines and lines starting with '#' are skipped.
	 */
	private static void readTable(final Context context, final File directory, final String name, final int columns,
			final RowReader reader) throws IOException {
		File custom = (directory == null) ? null : new File(directory, name);
		InputStream stream = ((custom != null) && custom.isFile()) ? new FileInputStream(custom)
			: context.getAssets().open(ASSET_DATA_FOLDER + "/" + name);

		try (BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			in.readLine();
			String line;
			int lineNumber = 1;
			while ((line = in.readLine()) != null) {
				lineNumber++;
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split(",", -1);
				if (fields.length != columns) {
					throw new IOException(String.format("%s line %d: %d fields instead of %d", name, lineNumber,
						fields.length, columns));
				}
				for (int i = 0; i < fields.length; i++) {
					fields[i] = fields[i].trim();
				}
				try {
					reader.read(fields);
				} catch (RuntimeException e) {
					throw new IOException(String.format("%s line %d: %s", name, lineNumber, e), e);
				}
			}
		}
	}

	/** Parses an integer field. */
	private static int toInt(final String text) {
		return Integer.parseInt(text.trim());
	}

	/** Parses a decimal field. */
	private static double toDouble(final String text) {
		return Double.parseDouble(text.trim());
	}

	/** Splits a list field "a;b;c" (empty field = empty list). */
	private static List<String> toList(final String text) {
		List<String> list = new ArrayList<>();
		for (String item : text.split(";")) {
			if (!item.trim().isEmpty()) {
				list.add(item.trim());
			}
		}
		return list;
	}

	/** Splits a map field "key=value;key=value" in its order. */
	private static Map<String, String> toPairs(final String text) {
		Map<String, String> pairs = new LinkedHashMap<>();
		for (String item : toList(text)) {
			int split = item.indexOf('=');
			if (split < 1) {
				throw new IllegalArgumentException("not a key=value pair: " + item);
			}
			pairs.put(item.substring(0, split).trim(), item.substring(split + 1).trim());
		}
		return pairs;
	}
}
