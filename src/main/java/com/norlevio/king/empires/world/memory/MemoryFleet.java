package com.norlevio.king.empires.world.memory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an empire remembers of a fleet: owner, id, name, squadrons per race and type, and the
 * armies seen aboard. Equal by owner and id.
 */
public class MemoryFleet implements Serializable {
	private static final long serialVersionUID = -1846320559702467131L;
	private final int empireId;
	private final int id;
	private final String name;
	private final Map<MemoryRaceType, Integer> squadrons;
	private List<MemoryArmy> embarkedArmies;
	private MemoryLevelSector levelSector;

	/** A null squadrons map is replaced by an empty one. */
	public MemoryFleet(int empireId, int id, String name, Map<MemoryRaceType, Integer> squadrons) {
		this.empireId = empireId;
		this.id = id;
		this.name = name;
		this.squadrons = squadrons == null ? new HashMap<MemoryRaceType, Integer>() : squadrons;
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

	/** Number of squadrons per race and type; never null. */
	public Map<MemoryRaceType, Integer> getSquadrons() {
		return squadrons;
	}

	public boolean hasSquadrons() {
		return !squadrons.isEmpty();
	}

	public void setEmbarkedArmies(List<MemoryArmy> embarkedArmies) {
		this.embarkedArmies = embarkedArmies;
	}

	public MemoryLevelSector getLevelSector() {
		return levelSector;
	}

	public void setLevelSector(MemoryLevelSector levelSector) {
		this.levelSector = levelSector;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof MemoryFleet)) {
			return false;
		}
		MemoryFleet other = (MemoryFleet) object;
		return empireId == other.empireId && id == other.id;
	}

	@Override
	public int hashCode() {
		return 31 * empireId + id;
	}
}
