package com.lf.api.models.interfaces;

import com.lf.api.controller.usb.ProtocolCommand;

/**
 * Listener that DeviceConnector notifies of the console's commands and of the end of the session.
 */
public interface ServiceListener {

	void onDataReceived(ProtocolCommand command);

	void onDeviceDisconnected();
}
