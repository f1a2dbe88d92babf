package com.norlevio.king.empires.world.memory;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What an empire remembers of a settlement: owner, ids, name, type and population per race. The
 * level and sector are optional and set by the caller.
 */
public class MemorySettlement implements Serializable, Cloneable {
	private static final long serialVersionUID = -7310257783021693354L;
	private int empireId;
	private final int id;
	private final int uniqueId;
	private final String name;
	private final String type;
	private final int typeInt;
	private Map<Integer, Integer> populations;
	private MemoryLevelSector levelSector;

	/**
	 * @param id per-empire settlement id
	 * @param uniqueId world-wide settlement id
	 * @param populations race to population; may be null
	 */
	public MemorySettlement(int empireId, int id, int uniqueId, String name, String type, int typeInt, Map<Integer, Integer> populations) {
		this.empireId = empireId;
		this.id = id;
		this.uniqueId = uniqueId;
		this.name = name;
		this.type = type;
		this.typeInt = typeInt;
		this.populations = populations;
	}

	public int getEmpireId() {
		return empireId;
	}

	public void setEmpireId(int empireId) {
		this.empireId = empireId;
	}

	public int getId() {
		return id;
	}

	public int getUniqueId() {
		return uniqueId;
	}

	public String getName() {
		return name;
	}

	/** The type name, SettlementData.typeNames[typeInt]. */
	public String getType() {
		return type;
	}

	public int getTypeInt() {
		return typeInt;
	}

	/** Race to population. */
	public Map<Integer, Integer> getPopulations() {
		return populations;
	}

	public boolean hasPopulations() {
		return populations != null && !populations.isEmpty();
	}

	public MemoryLevelSector getLevelSector() {
		return levelSector;
	}

	public void setLevelSector(MemoryLevelSector levelSector) {
		this.levelSector = levelSector;
	}

	public boolean hasLevelSector() {
		return levelSector != null;
	}

	/** A copy with its own population map; the level sector (immutable) is shared. */
	@Override
	public Object clone() {
		try {
			MemorySettlement copy = (MemorySettlement) super.clone();
			if (populations != null) {
				copy.populations = new HashMap<>(populations);
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
