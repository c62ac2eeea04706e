/*
 * Keeps one shared logger that appends lines to a text field. Any thread posts text to a Handler,
 * which appends it with a newline on the thread that created the logger.
 */
package com.lf.api.controller.usb;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

public class LogWriter {
	private Handler myHandler;
	private EditText log;
	
	private static LogWriter instance = null; 
	
	private LogWriter(EditText tx){
		log = tx;
		myHandler = new Handler() { 
            public void handleMessage(Message msg){ 
            	if (log != null)
            		log.append(msg.obj + "\n");
           };
        };
	}
	
	public void addToLog(final String data){
				Message msg = myHandler.obtainMessage();
				msg.obj = data;
				msg.sendToTarget();
	}
	public void addToLog(final String data, final Boolean b){
				Message msg = myHandler.obtainMessage();
				msg.obj = data;
				msg.sendToTarget();
	}
	/**
	 * Only the first call's EditText counts; a null one makes later lines drop silently.
	 */
	public static LogWriter getInstance(EditText tx){
		if(instance == null)
			instance = new LogWriter(tx);
		
		return instance;
	}
}
