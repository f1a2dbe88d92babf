package com.norlevio.king.empires.app;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Application settings kept in settings.dat: the options chosen by the player, the version of
 * the application that wrote the file and the last saved game.
 */
public class Settings implements Serializable {
	/** Changing this value makes previously saved settings fail to deserialize. */
	private static final long serialVersionUID = 1L;

	/** Version code of the application that last wrote the settings */
	private int versionCode;
	/** True once the player has created a game (the welcome dialog is then no longer shown) */
	private boolean createdGame;
	/**
	 * Options by key: 1 saves on external storage, 2 autosave every 5 turns, 4 spare option of
	 * the options dialog, 5 auto-improve new settlements, 6 confirm end of turn, 7 preload all
	 * icons, 8 hide terrain-only production reports of auto-improving settlements, 9 load custom
	 * data from external storage.
	 */
	private Map<Integer, Boolean> options;
	/** Information on the last saved game, or null when none */
	private SaveGameData currentSaveGameInfo;

	/** Creates settings with the default options. */
	public Settings() {
		options = new HashMap<Integer, Boolean>();
		options.put(1, false);
		options.put(2, true);
		options.put(4, false);
		options.put(5, false);
		options.put(6, false);
		options.put(7, false);
		options.put(8, false);
		options.put(9, false);
	}

	/** @return version code of the application that last wrote the settings */
	public int getVersionCode() {
		return versionCode;
	}

	/** @param versionCode version code of the running application */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	/** @return true once a game has been created */
	public boolean getCreatedGame() {
		return createdGame;
	}

	/** @param createdGame true once a game has been created */
	public void setCreatedGame(boolean createdGame) {
		this.createdGame = createdGame;
	}

	/** @return the mutable map of options by key */
	public Map<Integer, Boolean> getOptions() {
		return options;
	}

	/** @return information on the last saved game, or null */
	public SaveGameData getCurrentSaveGameInfo() {
		return currentSaveGameInfo;
	}

	/** @param currentSaveGameInfo information on the last saved game */
	public void setCurrentSaveGameInfo(SaveGameData currentSaveGameInfo) {
		this.currentSaveGameInfo = currentSaveGameInfo;
	}
}
