/*
 * Checked exception; VTManager calls throw it for unissued or logged-out tokens.
 */
package com.lf.api.exceptions;

public class InvalidCredentialException extends Exception {

	public InvalidCredentialException(String message) {
		super(message);
	}
}
