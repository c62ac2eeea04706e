package com.lf.api.controller.usb;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.android.future.usb.UsbAccessory;
import com.android.future.usb.UsbManager;
import com.lf.api.EquipmentManager;
import com.lf.api.models.interfaces.ServiceListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The DeviceConnector is a service that controls all interaction with the USB
 * device. Any application wishing to connect to the USB device must utilize this
 * service.
 * 
 * They should make the appropriate call to connect to this service, and bind to
 * it to be notified of updates to the user statistics.  They should also register
 * a listener with this service for notifications.
 *
 */
@SuppressLint("NewApi")
public class DeviceConnector extends Service {
	private boolean mockMode = false;
	
	private boolean started = false;
	
	private DataRecorder mRecorder;
	
 	private HashMap<Integer, ServiceListener> listeners;
 	
 	private static final String MOCK_DATA_PATH = "mock_data.txt";
 	
	public DeviceConnector()
	{
		
		// Keys are the ids handed out by registerListener; every access is synchronized on this
		// map.
		listeners = new HashMap<Integer, ServiceListener>();
		
	}
	
 	DeviceDriver mDriver;

	private ServiceBinder mBinder = new ServiceBinder();

	private ParcelFileDescriptor mFileDesc;
	
	private Object initLock = new Object();
	
	public IBinder onBind(Intent command)
	{
		// Only the first bind that starts a driver initializes the accessory; later binds get the
		// same binder. started is reset on disconnect, so a bind after that runs init again.
		synchronized(initLock)
		{
			if(!started)
			{
				init(command.getStringExtra(EquipmentManager.KEY_ACCESSORY_SERIAL));
				started = mDriver != null;
			}
		}
		
		return mBinder;
	}

	/**
	 * The service binder allows other applications to connect to this service
	 * and issue commands to it.
	 */
	public class ServiceBinder extends Binder{

		/**
		 * This allows other applications to register a ServiceListener with this
		 * service.
		 * @param listener - The listener to register for callbacks
		 * @return the id of the listener on this service
		 */
		public int registerListener(ServiceListener listener)
		{
			int idx = -1;
			boolean added = false;
			
			while(added == false)
			{
				// Ids fall in 0..9,999,999. The check and the put happen under one lock, so two
				// concurrent registrations cannot get the same id; a taken id just draws again.
				idx = new Double(Math.random() * 10000000).intValue();
				
				synchronized(listeners)
				{
					if(listeners.containsKey(idx) == false)
					{
						listeners.put(idx, listener);
						added = true;
					}
				}
			}
			
			return idx;
		}
		
		/**
		 * Unregister a listener, based on its id.
		 * 
		 * @param listenerId
		 */
		public void unregisterListener(int listenerId)
		{
			synchronized(listeners)
			{
				listeners.remove(listenerId);
			}
		}
		
		/**
		 * Issues a command to the USB device.
		 * 
		 * @param command
		 */
		public void issueCommand(ProtocolCommand command)
		{
			// The command is handed to the driver before the listener checks. With no listener
			// registered, or a null one, EquipmentManager is stopped and the service stops itself.
			mDriver.sendCommand(command);
			
				if(listeners == null)
					{
					Log.e("console", "errorforce stop service");
					if(EquipmentManager.getInstance() != null)
					{
					EquipmentManager.getInstance().stop();
					}
					stopSelf();
					return;
					}
				if(listeners.isEmpty())
					{
					Log.e("console", "errorforce stop service");
					if(EquipmentManager.getInstance() != null)
					{
					EquipmentManager.getInstance().stop();
					}
					stopSelf();
					return;
					}
				try
				{
				ArrayList<ServiceListener> tempList;
				synchronized(listeners)
				{
				tempList = new ArrayList<ServiceListener>(listeners.values());
				}
				int len = tempList.size();
				for(int ctr=0; ctr < len; ctr++)
				{
					if(tempList.get(ctr) == null)
						{
						Log.e("console", "errorforce stop service");
						if(EquipmentManager.getInstance() != null)
						{
						EquipmentManager.getInstance().stop();
						}
						stopSelf();
						return;
						}
				}
				}catch(Exception e)
				{
					Log.e("console", "errorforce stop service");
					if(EquipmentManager.getInstance() != null)
					{
					EquipmentManager.getInstance().stop();
					}
					stopSelf();
					
				}
					
		}

	}

	
	/**
	 * Two hex digits per byte, high digit first: "0aFF" gives {10, -1}. A string of odd length
	 * throws on the last charAt(i+1).
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStart(android.content.Intent, int)
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		throw new RuntimeException("This method is deprecated, its about time to stop using it.");
	}
	
	/* (non-Javadoc)
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A service already started through onBind keeps running; the default would call onStart,
		// which throws.
		if(started)
			return Service.START_STICKY;
		
		started = true;
		init(null);
		
		// started was set to true just above, so a first start through this path always runs
		// init(null) and then throws.
		if(started == true)
			throw new RuntimeException("Shouldb't be coming through onStartCommand.");
		return Service.START_STICKY;
	}
	

	
	
	/**
	 * Initialize the USB accessory, and the thread responsible for dealing with the device.
	 * @param serialNumber
	 */
	private void init(String serialNumber)
	{
		//initialize a thread to handle recording data
		mRecorder = new DataRecorder(getContentResolver());
		// Started before the driver so that processData and the disconnect path below have a
		// recorder to post to.
		mRecorder.start();

		// Created on the thread that calls init, so data handling and listener callbacks run on
		// that thread's looper, not on the driver thread.
		Handler readerCallback = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DeviceDriver.MESSAGE_DATA:
					processData((ProtocolCommand) msg.obj);
					break;

				case DeviceDriver.MESSAGE_DISCONNECTED:
					// shutdown current session
					Message dataMsg = mRecorder.getHandler().obtainMessage();
					dataMsg.what = DataRecorder.TYPE_QUIT;
					dataMsg.sendToTarget();

					// send disconnect event to the listeners
					notifyOfDisconnect();
					
					try {
						mFileDesc.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mFileDesc = null;
					
					//stop the service
					stopSelf();
					
					//effectivly set this to false to leave the same state as when started.
					started = false;
					
					break;
				}
			}};
			
		// Below API level 12 the com.android.future.usb compatibility classes are used; from 12
		// on, the platform android.hardware.usb classes are used.
		if(Build.VERSION.SDK_INT < 12)
		{
		UsbManager usbMan = UsbManager.getInstance(DeviceConnector.this);
		UsbAccessory[] accessories = usbMan.getAccessoryList();
		UsbAccessory ours = null;

		// with no accessory attached the list is null, and opening the null accessory fails below
		if(accessories != null)
		for(UsbAccessory candidate : accessories)
		{
			//the serial is compared, but the last listed accessory is used either way
			if(candidate.getSerial().equals(serialNumber)) {}
			ours = candidate;
		}
		//set up the driver that uses the accessory
		LogWriter.getInstance(null).addToLog("Starting driver.");
		try {
				mDriver = new DeviceDriver(openDeviceConnection(ours),
				readerCallback);
				mDriver.start();
			} catch (Exception e) {
			// Failures opening the accessory or starting the driver are reported to observers and
			// not thrown; the recorder is stopped and mDriver cleared, so the next bind runs init
			// again.
			mDriver = null;
			mRecorder.getHandler().sendEmptyMessage(DataRecorder.TYPE_QUIT);
			EquipmentManager.getInstance().notifyObserversOnError(e);
			}
		}else
		{
			android.hardware.usb.UsbManager usbMan = (android.hardware.usb.UsbManager) getSystemService(Context.USB_SERVICE);
			
			android.hardware.usb.UsbAccessory[] accessories = usbMan.getAccessoryList();
			android.hardware.usb.UsbAccessory ours = null;

			if(accessories != null)
			for(android.hardware.usb.UsbAccessory candidate : accessories)
			{
				//the serial is compared, but the last listed accessory is used either way
				if(candidate.getSerial().equals(serialNumber)) {}
				ours = candidate;
			}
			//set up the driver that uses the accessory
			LogWriter.getInstance(null).addToLog("Starting driver.");
			try {
					mDriver = new DeviceDriver(openDeviceConnection(ours),
					readerCallback);
					mDriver.start();
				} catch (Exception e) {
				mDriver = null;
				mRecorder.getHandler().sendEmptyMessage(DataRecorder.TYPE_QUIT);
				EquipmentManager.getInstance().notifyObserversOnError(e);
				}			
		}
	}
	
	/**
	 * Open the device for I/O
	 * 
	 * @param accessory
	 */
	private DeviceReaderWriter openDeviceConnection(UsbAccessory accessory) {
		DeviceReaderWriter data = null;

		// Mock mode reads from the asset file, never sets mFileDesc, and returns null if the asset
		// cannot be opened.
		if (mockMode) {
			try {
				data = new MockDataReader((FileInputStream) getAssets().open(
						MOCK_DATA_PATH), null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;

		} else {
			UsbManager usbMan = UsbManager.getInstance(DeviceConnector.this);

			LogWriter.getInstance(null).addToLog("Opening accessory: " + accessory.getDescription());
			// Kept in a field so the disconnect handler can close it.
			mFileDesc = usbMan.openAccessory(accessory);

			if (mFileDesc != null && mFileDesc.getFileDescriptor() != null) {
				FileInputStream in;
				FileOutputStream out;

				in = new FileInputStream(mFileDesc.getFileDescriptor());
				out = new FileOutputStream(mFileDesc.getFileDescriptor());
				data = new DeviceReaderWriter(in, out);
			} else {
				// Caught in init and reported to the EquipmentManager observers.
				throw new RuntimeException("File descriptor is null");
			}

			return data;
		}
	
	}
	
	/**
	 * Open the accessory for input and output
	 * 
	 * @param accessory
	 */
	private DeviceReaderWriter openDeviceConnection(android.hardware.usb.UsbAccessory accessory) {
		DeviceReaderWriter data = null;

		if (mockMode) {
			try {
				data = new MockDataReader((FileInputStream) getAssets().open(
						MOCK_DATA_PATH), null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;

		} else {
			android.hardware.usb.UsbManager usbMan = (android.hardware.usb.UsbManager) getSystemService(Context.USB_SERVICE);
			
			LogWriter.getInstance(null).addToLog("Opening accessory: " + accessory.getDescription());
			mFileDesc = usbMan.openAccessory(accessory);

			if (mFileDesc != null && mFileDesc.getFileDescriptor() != null) {
				FileInputStream in;
				FileOutputStream out;

				in = new FileInputStream(mFileDesc.getFileDescriptor());
				out = new FileOutputStream(mFileDesc.getFileDescriptor());
				data = new DeviceReaderWriter(in, out);
			} else {
				throw new RuntimeException("File descriptor is null");
			}

			return data;
		}
	}

	/**
	 * Handle any special processing associated with the data.
	 * 
	 * @param data
	 *            - The data to process
	 */
	private void processData(ProtocolCommand data) {
		//hand all data off to the recorder
		Handler recorder = mRecorder.getHandler();
		// The recorder gets each command before the listeners do.
		Message msg = recorder.obtainMessage();
		msg.obj = data;
		msg.what = DataRecorder.TYPE_PROCESS;
		msg.sendToTarget();

		// Iterating while holding the lock blocks registration from other threads. A listener must
		// not register or unregister from inside onDataReceived, because the map would change
		// during iteration.
		synchronized(listeners)
		{
			Collection<ServiceListener> attached = listeners.values();
			
			for(ServiceListener listener : attached)
			{
				listener.onDataReceived(data);
			}
		}
	}
	
	/**
	 * Notify all attached listeners that the interface with the device has
	 * closed.
	 */
	private void notifyOfDisconnect()
	{
		// The same rule as in processData applies: listeners must not change the map from inside
		// onDeviceDisconnected.
		synchronized(listeners)
		{
			Collection<ServiceListener> attached = listeners.values();
			
			for(ServiceListener listener : attached)
			{
				listener.onDeviceDisconnected();
			}
		}
	}
	

}
