package com.norlevio.king.empires.world.memory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What an empire remembers of an army: owner, id, name and the number of companies per race and
 * type. Equal by owner and id.
 */
public class MemoryArmy implements Serializable {
	private static final long serialVersionUID = 5530170956263871402L;
	private final int empireId;
	private final int id;
	private final String name;
	private final Map<MemoryRaceType, Integer> companies;
	private MemoryLevelSector levelSector;

	/** A null companies map is replaced by an empty one. */
	public MemoryArmy(int empireId, int id, String name, Map<MemoryRaceType, Integer> companies) {
		this.empireId = empireId;
		this.id = id;
		this.name = name;
		this.companies = companies == null ? new HashMap<MemoryRaceType, Integer>() : companies;
	}

	public int getEmpireId() {
		return empireId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/** Number of companies per race and type; never null. */
	public Map<MemoryRaceType, Integer> getCompanies() {
		return companies;
	}

	public boolean hasCompanies() {
		return !companies.isEmpty();
	}

	public MemoryLevelSector getLevelSector() {
		return levelSector;
	}

	public void setLevelSector(MemoryLevelSector levelSector) {
		this.levelSector = levelSector;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof MemoryArmy)) {
			return false;
		}
		MemoryArmy other = (MemoryArmy) object;
		return empireId == other.empireId && id == other.id;
	}

	@Override
	public int hashCode() {
		return 31 * empireId + id;
	}
}
