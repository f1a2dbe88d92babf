package com.norlevio.king.empires.app;

import java.util.List;

/**
 * One turn event shown as a button on the map. It is used as a HashMap key and changed while
 * in the map, so equality stays identity (equals and hashCode are not overridden).
 */
public class MapEvent {
	/** Event type (1000..1019, see MapActivity.onClickEventButton) */
	private int eventType;
	/** Icon id of the button */
	private final int imageId;
	/** Id of the subject (e.g. an eliminated empire), -1 for none */
	private final int eventId;
	/** Queue of report objects of the event, or null */
	private final List<Object> eventList;

	/** Creates an event without subject or queue. */
	public MapEvent(int eventType, int imageId) {
		this(eventType, imageId, -1, null);
	}

	/** Creates an event with subject id and queue (which may be null). */
	public MapEvent(int eventType, int imageId, int eventId, List<Object> eventList) {
		this.eventType = eventType;
		this.imageId = imageId;
		this.eventId = eventId;
		this.eventList = eventList;
	}

	/** @return the event type */
	public int getEventType() {
		return eventType;
	}

	/** @param eventType the new event type */
	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	/** @return the subject id, -1 for none */
	public int getEventId() {
		return eventId;
	}

	/** @return the icon id of the button */
	public int getImageId() {
		return imageId;
	}

	/** @return true if the queue holds at least one item */
	public boolean hasEventList() {
		return eventList != null && !eventList.isEmpty();
	}

	/** @return the mutable queue, or null */
	public List<Object> getEventList() {
		return eventList;
	}
}
