/*
 * Serializable leader carrying an id, name, type data, experience, named skill values, a status
 * and its creation turn. Leaders are held by armies, companies, fleets, squadrons and settlements,
 * and EmpireMethods.getNewLeaderId scans all of these to keep ids unique.
 */
package com.norlevio.king.empires.world.empire;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Leader implements Serializable {

	/**
	 * Values for the status field. The constructor and setStatus accept any int without checking
	 * it.
	 */
	public static final int STATUS_CAPTURED = 2;
	public static final int STATUS_DAMAGED = 1;
	public static final int STATUS_UNDAMAGED = 0;

	private static final long serialVersionUID = 2051196228484947072L;

	private int createdTurn;

	private LeaderData data;

	private int id;

	/**
	 * The constructor does not set this field, so it stays null until setMagicEffects is called.
	 */
	private List<MagicEffect> magicEffects;

	private String name;

	private Map<String, Integer> skills;

	private int status;

	private int xp;

	public Leader(int id, String name, LeaderData data, int xp, Map<String, Integer> skills, int status, int created) {
		this.id = id;
		this.name = name;
		this.data = data;
		this.xp = xp;
		this.skills = skills;
		this.status = status;
		createdTurn = created;
	}

	public int getCreatedTurn() {
		return createdTurn;
	}

	public LeaderData getData() {
		return data;
	}

	public int getId() {
		return id;
	}

	public List<MagicEffect> getMagicEffects() {
		return magicEffects;
	}

	public String getName() {
		return name;
	}

	public Map<String, Integer> getSkills() {
		return skills;
	}

	public int getStatus() {
		return status;
	}

	public int getXP() {
		return xp;
	}

	/**
	 * Treats a null list and an empty list alike, so callers can test this before iterating.
	 */
	public boolean hasMagicEffects() {
		if (magicEffects != null && !magicEffects.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	public void setCreatedTurn(int createdTurn) {
		this.createdTurn = createdTurn;
	}

	public void setData(LeaderData data) {
		this.data = data;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMagicEffects(List<MagicEffect> magicEffects) {
		this.magicEffects = magicEffects;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSkills(Map<String, Integer> skills) {
		this.skills = skills;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setXP(int xp) {
		this.xp = xp;
	}

	@Override
	public String toString() {
		// Only id and name are shown.
		return String.format("id=%d;name=%s", id, name);
	}
}
