/*
 * Stand-in for the platform's USB accessory add-on (com.android.future.usb), which no package
 * registry serves: only the members the library calls, handing on to android.hardware.usb.
 * Compiled beside the library and left out of its jar.
 */
package com.android.future.usb;

public class UsbAccessory {

	final android.hardware.usb.UsbAccessory accessory;

	UsbAccessory(android.hardware.usb.UsbAccessory paccessory) {
		accessory = paccessory;
	}

	public String getDescription() {
		return accessory.getDescription();
	}

	public String getVersion() {
		return accessory.getVersion();
	}

	public String getSerial() {
		return accessory.getSerial();
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof UsbAccessory && accessory.equals(((UsbAccessory) other).accessory);
	}

	@Override
	public int hashCode() {
		return accessory.hashCode();
	}
}
