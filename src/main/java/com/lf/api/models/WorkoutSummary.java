/*
 * Workout result for a period summary, tagged with one of the four TYPE_ constants given to the
 * constructor and carrying two Calendar values set by callers.
 */
package com.lf.api.models;

import java.util.Calendar;

public class WorkoutSummary extends WorkoutResult {

	public static final int TYPE_WEEK = 0;
	public static final int TYPE_MONTH = 1;
	public static final int TYPE_YEAR = 2;
	public static final int TYPE_RANGE = 3;
	private int _type;
	
	
	/**
	 * The type is stored without checking it against the constants, and getType returns it exactly
	 * as given.
	 */
	public WorkoutSummary(int ptype) {
		_type = ptype;
	}
	@Override
	public int getType() {
		
		return _type;
	}
	
	private Calendar _firstDate;
	private Calendar _secondDate;
	public Calendar getFirstDate() {
		return _firstDate;
	}
	public void setFirstDate(Calendar pfirstDate) {
		this._firstDate = pfirstDate;
	}
	public Calendar getSecondDate() {
		return _secondDate;
	}
	public void setSecondDate(Calendar psecondDate) {
		this._secondDate = psecondDate;
	}
	
	
	
	
}
