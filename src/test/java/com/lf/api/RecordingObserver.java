/*
 * Records each EquipmentObserver callback as a string in calls and keeps errors, streams and
 * results as objects too. It returns presets when the manager asks. Tests read these lists through
 * saw and Await while callbacks arrive on other threads, so those four lists are synchronized.
 * presets is filled by the test before the manager reads it.
 */
package com.lf.api;

import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.models.WorkoutStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An observer as an app writes one: hands over its presets and records every callback, as
 * "name" or "name:value".
 */
class RecordingObserver implements EquipmentObserver {

	final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	final List<Exception> errors = Collections.synchronizedList(new ArrayList<Exception>());
	final List<WorkoutStream> streams = Collections.synchronizedList(new ArrayList<WorkoutStream>());
	final List<WorkoutResult> results = Collections.synchronizedList(new ArrayList<WorkoutResult>());
	final List<WorkoutPreset> presets = new ArrayList<WorkoutPreset>();

	/**
	 * Exact string match, so the value part must be written as the callback formats it, e.g. 15.0
	 * for a double.
	 */
	boolean saw(String call) {
		return calls.contains(call);
	}

	public void onInit() { calls.add("onInit"); }
	public void onConnection() { calls.add("onConnection"); }
	public void onConnected() { calls.add("onConnected"); }
	public List<WorkoutPreset> onSendingWorkoutPreset() { return presets; }
	public void onWorkoutPresetSent() { calls.add("onWorkoutPresetSent"); }
	/**
	 * The result, like an error, is stored before the call is recorded, so once saw finds the call
	 * the object is already in its list.
	 */
	public void onWorkoutResultReceived(WorkoutResult result) { results.add(result); calls.add("onWorkoutResultReceived"); }
	/**
	 * Streams are not added to calls; tests count the streams list instead.
	 */
	public void onStreamReceived(WorkoutStream stream) { streams.add(stream); }
	public void onDisconnected() { calls.add("onDisconnected"); }
	public void onError(Exception error) { errors.add(error); calls.add("onError"); }
	public void onConsoleUnitsReceived(byte units) { calls.add("onConsoleUnitsReceived:" + units); }
	public void onConsoleMaxTimeReceived(int second) { calls.add("onConsoleMaxTimeReceived:" + second); }
	public void onConsoleMaxInclineReceived(double maxIncline) { calls.add("onConsoleMaxInclineReceived:" + maxIncline); }
	public void onSetWorkoutInclineAckReceived(boolean acknowledged) { calls.add("onSetWorkoutInclineAckReceived:" + acknowledged); }
	public void onSetWorkoutWattsAckReceived(boolean acknowledged) { calls.add("onSetWorkoutWattsAckReceived:" + acknowledged); }
	public void onSetWorkoutLevelAckReceived(boolean acknowledged) { calls.add("onSetWorkoutLevelAckReceived:" + acknowledged); }
	public void onSetWorkoutThrAckReceived(boolean acknowledged) { calls.add("onSetWorkoutThrAckReceived:" + acknowledged); }
	public void onShowConsoleMessageAckReceived(boolean acknowledged) { calls.add("onShowConsoleMessageAckReceived:" + acknowledged); }
	public void onAutoLoginRequest() { calls.add("onAutoLoginRequest"); }
	public void onWorkoutPaused() { calls.add("onWorkoutPaused"); }
	public void onWorkoutResume() { calls.add("onWorkoutResume"); }
}
