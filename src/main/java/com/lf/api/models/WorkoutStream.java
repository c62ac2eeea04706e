/*
 * Mutable, serializable snapshot of a running workout: current or accumulated readings paired with
 * their targets, plus RPM, resistance, level and an int state. It holds no logic; callers fill it
 * through the setters and read it back through the getters, and toString renders every field for
 * logging. Every field is primitive, so a fresh instance reads 0 everywhere and default Java
 * serialization writes all eighteen values.
 */
package com.lf.api.models;

import java.io.Serializable;

public class WorkoutStream implements Serializable{

	/**
	 * Each reading below sits next to its target, but nothing ties the two together, so an
	 * accumulated value may exceed its target or a target may stay 0.
	 */
	private double _workoutElapseSeconds;
	private double _targetWorkoutSeconds;
	
	private double _accumulatedCalories;
	private double _targetCalories;
	
	private double _accumulatedDistance;
	private double _targetDistance;
	
	private double _accumulatedDistanceClimbed;
	private double _targetDistanceClibmed;
	
	private double _currentSpeed;
	private double _targetSpeed;
	
	private double _currentIncline;
	private double _targetIncline;
	
	private double _currentHeartRate;
	private double _targetHeartRate;
	
	/**
	 * These three readings and the state below have no target counterpart.
	 */
	private double _currentSpeedRPM;
	private double _currentResistance;
	private double _currentLevel;
	
	/**
	 * Plain int; the meaning of its values is not defined in this class.
	 */
	private int _workoutState;
	
	public double getWorkoutElapseSeconds() {
		return _workoutElapseSeconds;
	}
	/**
	 * Setters store the value as given, with no range check, so negative values or NaN pass
	 * straight through to the getters and toString.
	 */
	public void setWorkoutElapseSeconds(double workoutElapseSeconds) {
		this._workoutElapseSeconds = workoutElapseSeconds;
	}
	public double getTargetWorkoutSeconds() {
		return _targetWorkoutSeconds;
	}
	public void setTargetWorkoutSeconds(double targetWorkoutSeconds) {
		this._targetWorkoutSeconds = targetWorkoutSeconds;
	}	
	public double getAccumulatedCalories() {
		return _accumulatedCalories;
	}
	public void setAccumulatedCalories(double accumulatedCalories) {
		this._accumulatedCalories = accumulatedCalories;
	}
	public double getTargetCalories() {
		return _targetCalories;
	}
	public void setTargetCalories(double targetCalories) {
		this._targetCalories = targetCalories;
	}
	public double getAccumulatedDistance() {
		return _accumulatedDistance;
	}
	public void setAccumulatedDistance(double accumulatedDistance) {
		this._accumulatedDistance = accumulatedDistance;
	}
	public double getTargetDistance() {
		return _targetDistance;
	}
	public void setTargetDistance(double targetDistance) {
		this._targetDistance = targetDistance;
	}
	public double getAccumulatedDistanceClimbed() {
		return _accumulatedDistanceClimbed;
	}
	public void setAccumulatedDistanceClimbed(double accumulatedDistanceClimbed) {
		this._accumulatedDistanceClimbed = accumulatedDistanceClimbed;
	}
	public double getTargetDistanceClibmed() {
		return _targetDistanceClibmed;
	}
	public void setTargetDistanceClibmed(double targetDistanceClibmed) {
		this._targetDistanceClibmed = targetDistanceClibmed;
	}	
	public double getCurrentSpeed() {
		return _currentSpeed;
	}
	public void setCurrentSpeed(double currentSpeed) {
		this._currentSpeed = currentSpeed;
	}
	public double getTargetSpeed() {
		return _targetSpeed;
	}
	public void setTargetSpeed(double targetSpeed) {
		this._targetSpeed = targetSpeed;
	}
	public double getCurrentIncline() {
		return _currentIncline;
	}
	public void setCurrentIncline(double currentIncline) {
		this._currentIncline = currentIncline;
	}
	public double getTargetIncline() {
		return _targetIncline;
	}
	public void setTargetIncline(double targetIncline) {
		this._targetIncline = targetIncline;
	}
	public double getCurrentHeartRate() {
		return _currentHeartRate;
	}
	public void setCurrentHeartRate(double currentHeartRate) {
		this._currentHeartRate = currentHeartRate;
	}
	public double getTargetHeartRate() {
		return _targetHeartRate;
	}
	public void setTargetHeartRate(double targetHeartRate) {
		this._targetHeartRate = targetHeartRate;
	}
	 
	 
	 
	 /**
	  * Builds one line per field between "Stream data[" and a closing "]" followed by three line
	  * breaks; doubles print through Double.toString, so a speed of 12.5 shows as
	  * "currentSpeed:12.5" and an unset field as "0.0", while the int state prints as "0".
	  */
	 @Override
	 public String toString(){
		 // A single StringBuilder collects the many appends instead of building a new String at
		 // each step.
		 StringBuilder sb = new StringBuilder();
		 
		 sb.append("Stream data[");
		 sb.append("\nworkoutElapseSeconds:").append(this._workoutElapseSeconds);
		 sb.append("\nworkoutElapseSeconds:").append(this._workoutElapseSeconds);
		 sb.append("\ncurrentSpeed:").append(this._currentSpeed);
		 sb.append("\ntargetSpeed:").append(this._targetSpeed);
		 sb.append("\ncurrentIncline:").append(this._currentIncline);
		 sb.append("\ntargetWorkoutSeconds:").append(this._targetWorkoutSeconds);
		 sb.append("\naccumulatedCalories:").append(this._accumulatedCalories);
		 sb.append("\ntargetCalories:").append(this._targetCalories);
		 sb.append("\naccumulatedDistance:").append(this._accumulatedDistance);
		 sb.append("\ntargetDistance:").append(this._targetDistance);
		 sb.append("\naccumulatedDistanceClimbed:").append(this._accumulatedDistanceClimbed);
		 sb.append("\ntargetDistanceClibmed:").append(this._targetDistanceClibmed);
		 sb.append("\ncurrentHeartRate:").append(this._currentHeartRate);
		 sb.append("\ntargetHeartRate:").append(this._targetHeartRate);
		 sb.append("\ncurrentSpeedRPM:").append(this._currentSpeedRPM);
		 sb.append("\ncurrentResistance:").append(this._currentResistance);
		 sb.append("\ncurrentLevel:").append(this._currentLevel);
		 sb.append("\n:workoutState").append(this._workoutState);
		 
		
		 sb.append("]\n\n\n");
		 
		 return sb.toString();
	
	}
	public double getCurrentSpeedRPM() {
		return _currentSpeedRPM;
	}
	public void setCurrentSpeedRPM(double currentSpeedRPM) {
		_currentSpeedRPM = currentSpeedRPM;
	}
	public double getCurrentResistance() {
		return _currentResistance;
	}
	public void setCurrentResistance(double currentResistance) {
		_currentResistance = currentResistance;
	}
	public double getCurrentLevel() {
		return _currentLevel;
	}
	public void setCurrentLevel(double currentLevel) {
		_currentLevel = currentLevel;
	}
	public int getWorkoutState() {
		return _workoutState;
	}
	public void setWorkoutState(int workoutState) {
		_workoutState = workoutState;
	}
	 
	 
	 
	 
	
}
