/*
 * Checked exception reported through onError when the console sends an unknown command.
 */
package com.lf.api.exceptions;

public class InvalidProtocolException extends Exception {

	public InvalidProtocolException() {
		super();
	}
}
