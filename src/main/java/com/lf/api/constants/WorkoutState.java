package com.lf.api.constants;

/**
 * Constants class listing the workout states of the device
 */
public class WorkoutState{

	/**
	 * The device is idle.
	 */
	public static final int IDLE = 0;
	
	/**
	 * The device is in an active state
	 */
	public static final int ACTIVE = 1;
	
	/**
	 * The device is paused
	 */
	public static final int PAUSED = 2;
	
	/**
	 * The device is cooling down
	 */
	public static final int COOLDOWN = 3;
	
	/**
	 * The workout summary state
	 */
	public static final int WORKOUTSUMMARY = 4;
}
