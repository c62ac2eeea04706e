/*
 * Stand-in for the USB accessory port: Robolectric's UsbManager, whose openAccessory hands the
 * library its end of the attached ConsoleStandIn's cable instead of a plain file.
 */
package com.lf.api.stubs;

import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowAccessoryUsbManager extends ShadowUsbManager {

	@Implementation
	@Override
	protected ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
		ConsoleStandIn console = ConsoleStandIn.attached();
		if (console == null || !console.accessory().equals(accessory)) {
			return null;
		}
		try {
			return new ParcelFileDescriptor(console.libraryDescriptor());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
