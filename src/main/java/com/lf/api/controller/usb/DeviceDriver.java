package com.lf.api.controller.usb;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lf.api.exceptions.InvalidStartByteException;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The DeviceDriver thread provides a means for reading and writing data to an
 * Android Host connected to a USB device. It scans the device for new data as
 * it becomes available, and passes the information along to a Callback handler
 * set up while instantiating this object.
 * 
 * 
 */

public class DeviceDriver extends Thread {
	public static final String TAG = "DeviceDriver";

	// The number of attempts to read a command from the device.
	private static final int RETRIES = 4;

	public static final int MESSAGE_DATA = 0;
	public static final int MESSAGE_DISCONNECTED = 1;
	
	private DeviceReaderWriter mDeviceConns;

	private Handler mCallback;

	private Sender mSender;

	/**
	 * Initialize the DeviceDriver
	 * 
	 * @param deviceInterface
	 *            - the interface through which we'll communicate with the USB
	 *            device.
	 * @param commandHandler
	 *            - the command to pass any data received from the device.
	 */
	public DeviceDriver(DeviceReaderWriter deviceInterface,
			Handler commandHandler) {
		
		mDeviceConns = deviceInterface;
		
		mCallback = commandHandler;

		// made here, so that a command issued before run() waits for the sender, not a null
		mSender = new Sender(mDeviceConns);
	}

	/**
	 * The background thread that reads/writes data to the interface.
	 */
	public void run() {
		// start the sender
		// The sender's handler only exists once its run() has prepared the looper, so sendCommand
		// waits for this thread to have started it.
		mSender.start();
		
		//read in the value of the max packet size for the device
		determinePacketSize();
		
		//set up the return message
		LogWriter.getInstance(null).addToLog("Sender started.");
		Message msg;

		// Start the driver
		boolean moreData = true;
		while (moreData) {
			ProtocolCommand data = null;

			// A bad start byte adds one here and the decrement below removes it again, so it costs
			// no retry. A null result or an IOException costs one. EOF ends the loop at once.
			int retries = RETRIES;

			// read the command from the device
			while (data == null && retries > 0) {
				try {
					data = mDeviceConns.readNextCommand();
					
				} catch (EOFException e) {
					e.printStackTrace();
					retries = 0;
					data = null;
					continue;
				} catch (InvalidStartByteException e) {
					retries++;
					data = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
				//decrement the retries
				retries--;
			}

			// Only four fruitless reads in a row or EOF end the loop. A packet read on the last
			// attempt also leaves retries at 0; it is delivered and the loop goes on.
			if (retries == 0 && data == null)
				moreData = false;

			if (data != null) {
				msg = mCallback.obtainMessage();
				msg.what = MESSAGE_DATA;
				msg.obj = data;
				msg.sendToTarget();
			}
		}
		
		LogWriter.getInstance(null).addToLog("Reader loop finished.");

		//shutdown the sender
		msg = mSender.getHandler().obtainMessage();
		msg.what = Sender.STOP;

		msg.sendToTarget();

		//inform the callback that the read/write session has ended
		msg = mCallback.obtainMessage();
		msg.what = MESSAGE_DISCONNECTED;
		msg.sendToTarget();

		mDeviceConns.closeStreams();
	}

	private boolean initComplete = false;
	
	/**
	 * Sets the max packet size this driver can handle
	 * from the device
	 */

	private void determinePacketSize(){
		//request the max packet size from the device
		ProtocolCommand getPacketSize = new ProtocolCommand(ProtocolCommand.GET_MAX_PACKET_SIZE, new int[0]);
		
		try {
			mDeviceConns.writeCommand(getPacketSize);
		} catch (IOException e) {
		}
		
		ProtocolCommand maxPacketSize = null;
		int count = 0;

		//only wait here for so long
		while(count < 30 && !initComplete)
		{
			try {
				try {
					maxPacketSize = mDeviceConns.readNextCommand();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (InvalidStartByteException e) {
				e.printStackTrace();
			}
			
			//increment the loop counter
			count++;
			
			//if we got a response
			if(maxPacketSize != null)
			{
				if(maxPacketSize.mProtocolId == ProtocolCommand.RETURN_MAX_PACKET_SIZE && maxPacketSize.mProtocolMessage != null
						&& maxPacketSize.mProtocolMessage.length >= 2)
				{
					initComplete = true;
					
					//convert the two bytes to the packet size
					ByteBuffer composer = ByteBuffer.allocate(2);
					composer.put((byte)maxPacketSize.mProtocolMessage[0]);
					composer.put((byte)maxPacketSize.mProtocolMessage[1]);
					
					mDeviceConns.setMaxPacketSize(composer.getShort(0));
					LogWriter.getInstance(null).addToLog("Set max packet size to: " + composer.getShort(0));
				}
				else
				LogWriter.getInstance(null).addToLog("Command response incorrect.");
			}
		}		
	}
	
	/**
	 * Issue a command to the device
	 * 
	 * @param command
	 *            The command to issue
	 */
	public void sendCommand(ProtocolCommand command) {
		LogWriter.getInstance(null).addToLog("Received request to issue command.");
		// Writes run on the Sender thread, so the caller does not block on USB I/O.
		Message msg = mSender.getHandler().obtainMessage();

		msg.what = Sender.ISSUE_COMMAND;
		msg.obj = command;

		msg.sendToTarget();

	}

	/**
	 * Looper thread that performs all writes after startup; the packet-size request is written
	 * directly by the driver thread.
	 */
	static class Sender extends Thread {
		DeviceReaderWriter mToDevice;

		public static final int ISSUE_COMMAND = 0;
		public static final int STOP = 1;
		
		private volatile Handler myHandler;
		
		/**
		 * This defines the max packet size we can deal with
		 * 
		 */
		public int maxPacketSize = -1;

		public Sender(DeviceReaderWriter out) {
			mToDevice = out;
		}

		@Override
		public void run() {
			Looper.prepare();
			myHandler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case ISSUE_COMMAND:
						ProtocolCommand command = (ProtocolCommand) msg.obj;
						try {
							mToDevice.writeCommand(command);
						} catch (IOException e) {
							LogWriter.getInstance(null).addToLog("Writing command failed.");
							e.printStackTrace();
						}
						
						break;
					case STOP:
						Looper.myLooper().quit();
						break;
					}
				}
			};

			Looper.loop();
		}

		public Handler getHandler() {
			// run() creates the handler once the thread is going
			while (myHandler == null)
				Thread.yield();
			return myHandler;
		}

	}
}
