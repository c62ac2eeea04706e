package com.lf.api;

import com.lf.api.models.WorkoutPreset;
import com.lf.api.models.WorkoutResult;
import com.lf.api.models.WorkoutStream;

import java.util.List;

public interface EquipmentObserver {

	/**
	 * Notifies the init process.
	 */
	public void onInit();
	
	/**
	 * Called when connecting starts.
	 */
	public void onConnection();
	
	/**
	 * Called once the equipment is connected.
	 */
	public void onConnected();
	
	/**
	 * Asks the application for the workout presets to send to the equipment.
	 * @return the workout presets to send
	 */
	public List<WorkoutPreset> onSendingWorkoutPreset();
	
	
	/*! \brief Workout preset has been sent to the Equipment
	 */

	public void onWorkoutPresetSent();
	
	/*! \brief Workout Result callback. 
	 * 
	 * Workout Result reported by the Equipment.
	 */
	
	public void onWorkoutResultReceived(WorkoutResult result);
	
	/*! \brief On each streaming update from the Equipment.
	 */

	public void onStreamReceived(WorkoutStream stream);

	/**
	 * Indicates that the equipment is disconnected.
	 */
	public void onDisconnected();

	/**
	 * Notifies an error from the connection process.
	 * @param error
	 */
	public void onError(Exception error);

	public void onConsoleUnitsReceived(byte units);

	public void onConsoleMaxTimeReceived(int second);

	public void onConsoleMaxInclineReceived(double maxIncline);

	public void onSetWorkoutInclineAckReceived(boolean acknowledged);

	public void onSetWorkoutWattsAckReceived(boolean acknowledged);

	public void onSetWorkoutLevelAckReceived(boolean acknowledged);

	public void onSetWorkoutThrAckReceived(boolean acknowledged);

	public void onShowConsoleMessageAckReceived(boolean acknowledged);

	public void onAutoLoginRequest();

	public void onWorkoutPaused();

	public void onWorkoutResume();
}
