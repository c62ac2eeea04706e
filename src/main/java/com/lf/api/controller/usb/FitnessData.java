package com.lf.api.controller.usb;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class holds data information from the device.
 */
public class FitnessData implements Parcelable{
	
	//heart rate
	private int mHeartRate;
	
	//rpm data collected from the cycle
	private int mRPM;
	
	//resistance data collected from the cycle
	private int mResistance;
	
	//time the cycle has been running
	private int mDurationMin;
	/**
	 * Unlike readLine's five input fields, the constructor takes heart rate first and the two
	 * duration fields last.
	 */
	private int mDurationSec;

	/**
	 * Construct a FitnessData
	 * @param heartRate
	 * @param rpm
	 * @param resistance
	 * @param durationMins
	 * @param durationSec
	 */
	public FitnessData(int heartRate, int rpm, int resistance, int durationMins, int durationSec)
	{
		mHeartRate = heartRate;
		mRPM = rpm;
		mResistance = resistance;
		
		mDurationMin = durationMins;
		mDurationSec = durationSec;
	}
	
	public int getHeartRate()
	{
		return mHeartRate;
	}
	
	public int getRPM()
	{
		return mRPM;
	}
		
	public int getResistance()
	{
		return mResistance;
	}
	
	public int getDurationMin()
	{
		return mDurationMin;
	}
	
	public int getDurationSec()
	{
		return mDurationSec;
	}
	
	@Override
	public int describeContents() {
		// No file descriptors are written to the parcel, so no flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match readFromParcel exactly: heart rate, rpm, resistance,
		// minutes, seconds.
		dest.writeInt(mHeartRate);
		dest.writeInt(mRPM);
		dest.writeInt(mResistance);
		dest.writeInt(mDurationMin);
		dest.writeInt(mDurationSec);
	}
	
	
	public void readFromParcel(Parcel source)
	{
		mHeartRate = source.readInt();
		mRPM = source.readInt();
		mResistance = source.readInt();
		mDurationMin = source.readInt();
		mDurationSec = source.readInt();
	}
	public static final Parcelable.Creator<FitnessData> CREATOR
			= new Parcelable.Creator<FitnessData>() {
		public FitnessData createFromParcel(Parcel source) {
			return new FitnessData(source); 
		}
		
		public FitnessData[] newArray(int size) {
			return new FitnessData[size];
		}
	};

	/**
	 * Used only by CREATOR; the fields are filled in the order writeToParcel wrote them.
	 */
	private FitnessData(Parcel source){
		readFromParcel(source);
 	}
 }
