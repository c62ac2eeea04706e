/*
 * A listener base class whose execute does nothing until a subclass overrides it. Each instance is
 * identified by a key made from a random int at construction.
 */
package com.lf.api.models;

import com.lf.api.events.Event;

import java.util.Random;

public class EventListener {

	private String key = "";

	public EventListener() {
		Random rand = new Random();
		key = rand.nextInt() + "";
	}

	public String key() {
		return key;
	}

	public void execute(Event event) {

	}

}
