/*
 * Stand-in for the platform's USB accessory add-on (com.android.future.usb), which no package
 * registry serves: only the members the library calls, handing on to android.hardware.usb.
 * Compiled beside the library and left out of its jar.
 */
package com.android.future.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelFileDescriptor;

public class UsbManager {

	private final android.hardware.usb.UsbManager manager;

	private UsbManager(android.hardware.usb.UsbManager pmanager) {
		manager = pmanager;
	}

	public static UsbManager getInstance(Context context) {
		return new UsbManager((android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE));
	}

	/** The accessory an attach, detach or permission broadcast names, or null. */
	public static UsbAccessory getAccessory(Intent intent) {
		android.hardware.usb.UsbAccessory accessory = intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_ACCESSORY);
		return accessory == null ? null : new UsbAccessory(accessory);
	}

	public UsbAccessory[] getAccessoryList() {
		android.hardware.usb.UsbAccessory[] list = manager.getAccessoryList();
		if (list == null) {
			return null;
		}
		UsbAccessory[] accessories = new UsbAccessory[list.length];
		for (int i = 0; i < list.length; i++) {
			accessories[i] = new UsbAccessory(list[i]);
		}
		return accessories;
	}

	public ParcelFileDescriptor openAccessory(UsbAccessory accessory) {
		return manager.openAccessory(accessory.accessory);
	}

	public boolean hasPermission(UsbAccessory accessory) {
		return manager.hasPermission(accessory.accessory);
	}

	public void requestPermission(UsbAccessory accessory, PendingIntent pi) {
		manager.requestPermission(accessory.accessory, pi);
	}
}
