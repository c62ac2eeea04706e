/*
 * Declares ten handlers, each given one protocol message as a raw byte array, so an implementer
 * can react to each message kind.
 */
package com.lf.api.controller.usb;

public interface ProtocolCallbacks{
	void onGetNumberOfPresets(byte[] message);
	void onGetPresetList(byte[] message);
	void onGetPresetData(byte[] message);
	void onGetPlayList(byte[] message);
	void onSendResultsFileName(byte[] message);
	void onSendResultsFileData(byte[] message);
	void onGetVersion(byte[] message);
	void onGetConsoleVersion(byte[] message);
	void onGetMaxPacketSize(byte[] message);
	void onSendStreamData(byte[] message);
}
