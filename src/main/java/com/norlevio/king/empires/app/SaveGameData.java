package com.norlevio.king.empires.app;

import java.io.Serializable;

/**
 * Header of one saved game (file &lt;saveGameName&gt;.sav): what the load list shows and what is
 * needed to start loading it.
 */
public class SaveGameData implements Serializable {
	/** Changing this value makes previously saved headers fail to deserialize. */
	private static final long serialVersionUID = 1L;

	/** Name of the save, without the .sav extension */
	private String saveGameName;
	/** Race of the player empire */
	private int race;
	/** Turn of the saved world */
	private int turn;
	/** Score (ranking value) of the player empire */
	private int score;
	/** True if the game is played in observe mode */
	private boolean observeMode;
	/** True if the game uses custom data */
	private boolean customData;
	/** Version code of the application that wrote the save */
	private int versionCode;

	/** Creates an empty header, filled through the setters. */
	public SaveGameData() {
	}

	/** Creates a filled header. */
	public SaveGameData(String saveGameName, int race, int turn, int score, boolean observeMode,
			boolean customData, int versionCode) {
		this.saveGameName = saveGameName;
		this.race = race;
		this.turn = turn;
		this.score = score;
		this.observeMode = observeMode;
		this.customData = customData;
		this.versionCode = versionCode;
	}

	/** @return name of the save without extension */
	public String getSaveGameName() {
		return saveGameName;
	}

	/** @return race of the player empire */
	public int getRace() {
		return race;
	}

	/** @param race race of the player empire */
	public void setRace(int race) {
		this.race = race;
	}

	/** @return turn of the saved world */
	public int getTurn() {
		return turn;
	}

	/** @param turn turn of the saved world */
	public void setTurn(int turn) {
		this.turn = turn;
	}

	/** @return score of the player empire */
	public int getScore() {
		return score;
	}

	/** @return true if the game is in observe mode */
	public boolean isObserveMode() {
		return observeMode;
	}

	/** @return true if the game uses custom data */
	public boolean isCustomData() {
		return customData;
	}

	/** @return version code of the application that wrote the save */
	public int getVersionCode() {
		return versionCode;
	}

	/** @param versionCode version code of the application that wrote the save */
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
}
