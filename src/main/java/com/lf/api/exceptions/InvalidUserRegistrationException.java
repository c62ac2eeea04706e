/*
 * A checked exception for a rejected user registration that collects one line per field problem.
 * Callers build it with a message, add lines through addErrorLine, and toString then prints the
 * message followed by those lines.
 */
package com.lf.api.exceptions;

import java.util.ArrayList;

public class InvalidUserRegistrationException extends Exception {

	public static final String MSG_MISSINGFIELD = "Missing the Required fields. please see the documentation for the required fields.";
	public static final String MSG_Malformed = "Please adhere to the requirment of each field";

	/**
	 * Created empty in both constructors, so addErrorLine and toString never meet a null list.
	 */
	private ArrayList<String> fieldErrors;
	private String _message;

	public InvalidUserRegistrationException() {
		super();
		this.fieldErrors = new ArrayList<String>();
	}

	public InvalidUserRegistrationException(String pErrorMessage) {
		super(pErrorMessage);
		_message = pErrorMessage;
		this.fieldErrors = new ArrayList<String>();
	}

	public void addErrorLine(String errorString) {
		fieldErrors.add(errorString);
	}

	@Override
	public String toString() {
		String errorstring = _message;

		// Lines appear in the order they were added, each preceded by a newline.
		for (int ctr = 0; ctr < fieldErrors.size(); ctr++) {
			errorstring += "\n" + fieldErrors.get(ctr);
		}

		return errorstring;
	}

}
