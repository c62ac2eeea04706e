/*
 * A checked exception for calls that use the API incorrectly. It holds two ready-made texts that
 * callers pass to the string constructor: one for a missing activity context and one for a
 * strength workout result that has no sets.
 */
package com.lf.api.exceptions;

/**
 * Invalid use of the api exception
 */

public class InvalidUsageException extends Exception {
	private static final long serialVersionUID = -3483477402842892424L;
	public static final String MSG_CONTEXT_NOT_PASSED = "The accessed method requires a reference of the activty context. "
			+ "Please pass the context through the setContext or in the getInstance. If in case you want to manage the storing of the access token, please use the other method which accepts  a string parameter ";
	public static final String MSG_INVALID_STRENGTHWORKOUT_REPS = "The workout result doesnt containt any WorkoutStrengthSet";

	/**
	 * Without a message, getMessage returns null.
	 */
	public InvalidUsageException() {
		super();
	}

	public InvalidUsageException(String perrorMessage) {
		super(perrorMessage);
	}

}
