package com.norlevio.king.empires.process.report;

import java.io.Serializable;

/**
 * A diplomatic message between two empires, shared by both turn reports and archived. Type 0 is a
 * plain message, 1 to 4 the negotiation types of OrderSendMessage.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 8630279136455190372L;

	private final int turn;
	private final int fromId;
	private final int toId;
	private final String message;
	private int type;

	/** Creates a plain message; a null text is kept as "" (stock text). */
	public Message(int turn, int fromId, int toId, String message) {
		this.turn = turn;
		this.fromId = fromId;
		this.toId = toId;
		this.message = message == null ? "" : message;
	}

	/** Turn the message was sent. */
	public int getTurn() {
		return turn;
	}

	/** Id of the sending empire. */
	public int getFromId() {
		return fromId;
	}

	/** Id of the receiving empire. */
	public int getToId() {
		return toId;
	}

	/** Text of the message; "" means the stock text of the type. */
	public String getMessage() {
		return message;
	}

	/** Negotiation type, 0 for a plain message. */
	public int getType() {
		return type;
	}

	/** Sets the negotiation type. */
	public void setType(int type) {
		this.type = type;
	}
}
