/*
 * Keeps listeners per event type string and calls the registered ones when an event of that type
 * is dispatched.
 */
package com.lf.api.utils;

import android.util.Log;

import com.lf.api.events.Event;
import com.lf.api.models.EventListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class EventDispatcher {

	
	 Map<String, HashSet<EventListener>> map = new HashMap<String, HashSet<EventListener>>();
	
	 private static final String TAG = "EventDispatcher"; 
	 
	/**
	 * Listeners are held in a HashSet, so adding the same listener twice for one type registers it
	 * only once.
	 */
	public void addEventListener(String eventType,EventListener listener){
		HashSet<EventListener> tempListeners = map.get(eventType);
		if(tempListeners==null) tempListeners = new HashSet<EventListener>();
		
		tempListeners.add(listener);
		map.put(eventType, tempListeners);
	}
	
	
	/**
	 * Drops every listener of that type at once.
	 */
	public void removeEventListener(String eventType){
		map.remove(eventType);
	}
	
	
	public void removeEventListener(String eventType,EventListener listener){
		HashSet<EventListener> tempListeners = map.get(eventType);
		if(tempListeners!=null){
			tempListeners.remove(listener);
			map.remove(eventType);
			map.put(eventType, tempListeners);
		}
	}
	
	/**
	 * Looks listeners up by event.getEventType(); an event whose type has no entry is ignored, and
	 * the call order follows HashSet iteration, not registration order.
	 */
	public void dispatchEvent(Event event){
		HashSet<EventListener> tempListeners = map.get(event.getEventType());
		if(tempListeners!=null){
			Log.i(TAG, "notnull");
			// a copy, so that a listener may add or remove listeners while it runs
			for (EventListener listener : new HashSet<EventListener>(tempListeners)) {		
				listener.execute(event);
			}
		}
	}
	
}
