/*
 * A checked exception without a message; its type alone carries meaning.
 */
package com.lf.api.exceptions;

public class InvalidStartByteException extends Exception {

	public InvalidStartByteException() {
		super();
	}
}
