package com.lf.api.controller.usb;

import android.content.ContentResolver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The DataRecorder is a looper thread that receives the data sent to/from the console
 * through its handler.
 */
public class DataRecorder extends Thread{

	/**
	 * Only stored here; the handler below never reads it.
	 */
	private ContentResolver resolver;
	
	private volatile Handler callback;
	
	public static final int TYPE_PROCESS = 0;
	public static final int TYPE_QUIT = 1;
	

	
	public DataRecorder(ContentResolver cr)
	{
		resolver = cr;
	}
	
	public void run()
	{
		// The Handler below binds to this thread's looper, so prepare() has to run first.
		Looper.prepare();
		
		callback = new Handler(){
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case TYPE_PROCESS:{
					ProtocolCommand data = (ProtocolCommand)msg.obj;
					if(data == null)
						return;
				
					break;}
				case TYPE_QUIT:
					// Ends Looper.loop(), so run() returns and the thread finishes.
					Looper.myLooper().quit();
					break;
				}
			}
		};
		
		Looper.loop();
	}
	

	/**
	 * Waits until run() has created the handler on this thread, so callers must have started the
	 * thread first.
	 */
	public Handler getHandler()
	{
		while(callback == null)
			Thread.yield();
		return callback;
	}
}
