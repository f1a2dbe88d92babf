package com.norlevio.king.empires.process.orders;

import java.io.Serializable;

/**
 * Key of an empire's order list: the empire, the kind of object ordered ("Empire", "Army" or
 * "Fleet") and that object's id. Equal by value so it can be rebuilt for lookups.
 */
public class OrderKey implements Serializable {
	private static final long serialVersionUID = -6311802437925128844L;

	private final int empireId;
	private final String type;
	private final int id;

	/** Creates the key for object type and id of the given empire. */
	public OrderKey(int empireId, String type, int id) {
		this.empireId = empireId;
		this.type = type;
		this.id = id;
	}

	/** Id of the empire owning the orders. */
	public int getEmpireId() {
		return empireId;
	}

	/** Kind of object ordered: "Empire", "Army" or "Fleet". */
	public String getType() {
		return type;
	}

	/** Id of the ordered object. */
	public int getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof OrderKey)) {
			return false;
		}
		OrderKey key = (OrderKey) o;
		return empireId == key.empireId && id == key.id && (type == null ? key.type == null : type.equals(key.type));
	}

	@Override
	public int hashCode() {
		return (empireId * 31 + id) * 31 + (type == null ? 0 : type.hashCode());
	}
}
