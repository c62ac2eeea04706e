package com.lf.api.events;

/**
 * An event dispatched to the EventListeners registered for its type.
 */
public class Event {

	private String eventType;

	public Event(String pType) {
		eventType = pType;
	}

	public String getEventType() {
		return eventType;
	}

	@Override
	public String toString() {
		return "Event";
	}
}
