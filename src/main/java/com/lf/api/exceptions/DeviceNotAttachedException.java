/*
 * A checked exception without a message; its type alone carries meaning.
 */
package com.lf.api.exceptions;

public class DeviceNotAttachedException extends Exception {

	public DeviceNotAttachedException() {
		super();
	}
}
