package com.norlevio.king.empires.world.memory;

import com.norlevio.king.empires.world.military.CompanyData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What an empire knows of another empire it has met, and the company types of it seen in battle.
 * Equal by id.
 */
public class MemoryEmpire implements Serializable {
	private static final long serialVersionUID = 3389126470195727515L;
	private final int id;
	private String name;
	private int type;
	private int race;
	private int religion;
	private final List<CompanyData> companyData = new ArrayList<>();

	/** An empire known only by id, e.g. for a contains check. */
	public MemoryEmpire(int id) {
		this.id = id;
	}

	/**
	 * @param type 1 empire, 2 neutral
	 * @param race index into WorldData.race
	 * @param religion index into WorldData.religions
	 */
	public MemoryEmpire(int id, String name, int type, int race, int religion) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.race = race;
		this.religion = religion;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getRace() {
		return race;
	}

	public int getReligion() {
		return religion;
	}

	/** Company types of this empire seen in battle. */
	public List<CompanyData> getCompanyData() {
		return companyData;
	}

	@Override
	public boolean equals(Object object) {
		return object instanceof MemoryEmpire && id == ((MemoryEmpire) object).id;
	}

	@Override
	public int hashCode() {
		return id;
	}
}
