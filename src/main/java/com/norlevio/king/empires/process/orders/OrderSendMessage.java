package com.norlevio.king.empires.process.orders;

/**
 * Orders a message to another empire. Type 0 is a plain message, 1 accepts a non-aggression pact,
 * 2 rejects one, 3 proposes one and 4 breaks one. An empty text means the stock text of the type.
 * Equal when sender and recipient match, so a new message replaces the earlier one.
 */
public class OrderSendMessage extends Order {
	private static final long serialVersionUID = -2049316532870318817L;

	private final int toEmpireId;
	private final String message;
	private final int type;
	private final int parameter;

	/** Creates a plain message (type 0). */
	public OrderSendMessage(int fromEmpireId, int toEmpireId, String message) {
		this(fromEmpireId, toEmpireId, message, 0, 0);
	}

	/** Creates a message of the given negotiation type with an extra numeric parameter (0 when unused). */
	public OrderSendMessage(int fromEmpireId, int toEmpireId, String message, int type, int parameter) {
		super(fromEmpireId);
		this.toEmpireId = toEmpireId;
		this.message = message;
		this.type = type;
		this.parameter = parameter;
	}

	/** Id of the receiving empire. */
	public int getToEmpireId() {
		return toEmpireId;
	}

	/** Message text; "" means the stock text of the type. */
	public String getMessage() {
		return message;
	}

	/** Negotiation type, 0 to 4. */
	public int getType() {
		return type;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof OrderSendMessage && ((OrderSendMessage) o).getEmpireId() == getEmpireId() && ((OrderSendMessage) o).toEmpireId == toEmpireId;
	}

	@Override
	public int hashCode() {
		return getEmpireId() * 1009 + toEmpireId;
	}
}
