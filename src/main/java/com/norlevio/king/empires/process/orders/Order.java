package com.norlevio.king.empires.process.orders;

import java.io.Serializable;

/**
 * Base of every order an empire gives for the next turn. Orders are kept in the saved World under
 * an OrderKey and grouped by class when the turn is processed.
 */
public abstract class Order implements Serializable {
	private static final long serialVersionUID = 4460293147758310941L;

	private final int empireId;

	/** Creates an order given by the empire with this id. */
	protected Order(int empireId) {
		this.empireId = empireId;
	}

	/** Id of the empire that gave the order. */
	public int getEmpireId() {
		return empireId;
	}
}
