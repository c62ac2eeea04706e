package com.lf.api.controller.usb;

/**
 * A result file being received from the console: its name and its chunks by index.
 */
public class WorkoutResultData {
	public String mFileName;
	public int[][] chunks;
	public int chunksReceived;
}
