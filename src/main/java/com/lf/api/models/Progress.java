/*
 * Holds progress totals as fifteen doubles: calories, distance, duration, workout days and weight
 * lifted, each for the current week, month and year. Values arrive through the setters or from a
 * JSON object through initByJsonObject, which the JSON constructor calls. A key missing from the
 * JSON leaves its field at the previous value, which is 0.0 on a new instance. toString lists all
 * fifteen in a fixed order.
 */
package com.lf.api.models;

import org.json.JSONObject;

public class Progress
{
	/**
	 * Every total is a double, workout days included, so a count of three days reads back as 3.0.
	 */
	private double _caloriesThisMonth;
	private double _caloriesThisWeek;
	private double _caloriesThisYear;
	private double _distanceThisMonth;
	private double _distanceThisWeek;
	private double _distanceThisYear;
	private double _durationThisMonth;
	private double _durationThisWeek;
	private double _durationThisYear;
	private double _workoutDaysThisMonth;
	private double _workoutDaysThisWeek;
	private double _workoutDaysThisYear;
	private double _weightLiftedThisMonth;
	private double _weightLiftedThisWeek;
	private double _weightLiftedThisYear;
	
	/**
	 * Leaves every total at 0.0 until the setters or initByJsonObject fill them.
	 */
	public Progress()
	{}
	
	/**
	 * Always produces an instance, because initByJsonObject absorbs every error. A malformed or
	 * null object therefore gives a partly filled or all-zero result, not an exception.
	 */
	public Progress(JSONObject jsonObject)
	{
		this.initByJsonObject(jsonObject);
	}
	
	public double getCaloriesThisMonth() {
		return _caloriesThisMonth;
	}
	
	public void setCaloriesThisMonth(double caloriesThisMonth) {
		this._caloriesThisMonth = caloriesThisMonth;
	}
	
	public double getCaloriesThisWeek() {
		return _caloriesThisWeek;
	}
	
	public void setCaloriesThisWeek(double caloriesThisWeek) {
		this._caloriesThisWeek = caloriesThisWeek;
	}
	
	public double getCaloriesThisYear() {
		return _caloriesThisYear;
	}
	
	public void setCaloriesThisYear(double caloriesThisYear) {
		this._caloriesThisYear = caloriesThisYear;
	}
	
	public double getDistanceThisMonth() {
		return _distanceThisMonth;
	}
	
	public void setDistanceThisMonth(double distanceThisMonth) {
		this._distanceThisMonth = distanceThisMonth;
	}
	
	public double getDistanceThisWeek() {
		return _distanceThisWeek;
	}
	
	public void setDistanceThisWeek(double distanceThisWeek) {
		this._distanceThisWeek = distanceThisWeek;
	}
	
	public double getDistanceThisYear() {
		return _distanceThisYear;
	}
	
	public void setDistanceThisYear(double distanceThisYear) {
		this._distanceThisYear = distanceThisYear;
	}
	
	public double getDurationThisMonth() {
		return _durationThisMonth;
	}
	
	public void setDurationThisMonth(double durationThisMonth) {
		this._durationThisMonth = durationThisMonth;
	}
	
	public double getDurationThisWeek() {
		return _durationThisWeek;
	}
	
	public void setDurationThisWeek(double durationThisWeek) {
		this._durationThisWeek = durationThisWeek;
	}
	
	public double getDurationThisYear() {
		return _durationThisYear;
	}
	
	public void setDurationThisYear(double durationThisYear) {
		this._durationThisYear = durationThisYear;
	}
	
	public double getWorkoutDaysThisMonth() {
		return _workoutDaysThisMonth;
	}
	
	public void setWorkoutDaysThisMonth(double workoutDaysThisMonth) {
		this._workoutDaysThisMonth = workoutDaysThisMonth;
	}
	
	public double getWorkoutDaysThisWeek() {
		return _workoutDaysThisWeek;
	}
	
	public void setWorkoutDaysThisWeek(double workoutDaysThisWeek) {
		this._workoutDaysThisWeek = workoutDaysThisWeek;
	}
	
	public double getWorkoutDaysThisYear() {
		return _workoutDaysThisYear;
	}
	
	public void setWorkoutDaysThisYear(double workoutDaysThisYear) {
		this._workoutDaysThisYear = workoutDaysThisYear;
	}
	
	public double getWeightLiftedThisMonth() {
		return _weightLiftedThisMonth;
	}
	
	public void setWeightLiftedThisMonth(double weightLiftedThisMonth) {
		this._weightLiftedThisMonth = weightLiftedThisMonth;
	}
	
	public double getWeightLiftedThisWeek() {
		return _weightLiftedThisWeek;
	}
	
	public void setWeightLiftedThisWeek(double weightLiftedThisWeek) {
		this._weightLiftedThisWeek = weightLiftedThisWeek;
	}
	
	public double getWeightLiftedThisYear() {
		return _weightLiftedThisYear;
	}
	
	public void setWeightLiftedThisYear(double weightLiftedThisYear) {
		this._weightLiftedThisYear = weightLiftedThisYear;
	}
	
	/**
	 * Copies each known key into its field. The keys are the field names without the leading
	 * underscore. Calling it again on an existing instance overwrites only the keys present, so it
	 * can merge partial updates.
	 */
	public void initByJsonObject(JSONObject jsonObject)
	{
		// One try covers all fifteen reads. The first value that getDouble cannot convert stops
		// the copying at that point: fields read earlier stay set, later fields keep their old
		// values, and the caller is not told. For example, with "caloriesThisYear" set to "abc",
		// the two earlier calorie fields are updated and every distance, duration, day and weight
		// field is skipped. A numeric string such as "12.5" is accepted by getDouble.
		try
		{
			// Checking has() first means an absent key is skipped quietly instead of throwing and
			// ending the whole copy.
			if(jsonObject.has("caloriesThisMonth"))
			{
				this.setCaloriesThisMonth(jsonObject.getDouble("caloriesThisMonth"));
			}
			
			if(jsonObject.has("caloriesThisWeek"))
			{
				this.setCaloriesThisWeek(jsonObject.getDouble("caloriesThisWeek"));
			}
			
			if(jsonObject.has("caloriesThisYear"))
			{
				this.setCaloriesThisYear(jsonObject.getDouble("caloriesThisYear"));
			}
			
			// The distance keys are read only after all three calorie keys were either absent or
			// converted.
			if(jsonObject.has("distanceThisMonth"))
			{
				this.setDistanceThisMonth(jsonObject.getDouble("distanceThisMonth"));
			}
			
			if(jsonObject.has("distanceThisWeek"))
			{
				this.setDistanceThisWeek(jsonObject.getDouble("distanceThisWeek"));
			}
			
			if(jsonObject.has("distanceThisYear"))
			{
				this.setDistanceThisYear(jsonObject.getDouble("distanceThisYear"));
			}
			
			// The duration totals are copied in the same week, month and year pattern.
			if(jsonObject.has("durationThisMonth"))
			{
				this.setDurationThisMonth(jsonObject.getDouble("durationThisMonth"));
			}
			
			if(jsonObject.has("durationThisWeek"))
			{
				this.setDurationThisWeek(jsonObject.getDouble("durationThisWeek"));
			}
			
			if(jsonObject.has("durationThisYear"))
			{
				this.setDurationThisYear(jsonObject.getDouble("durationThisYear"));
			}
			
			// Workout days are read with getDouble as well, so a fractional value such as 2.5 is
			// kept as it is.
			if(jsonObject.has("workoutDaysThisMonth"))
			{
				this.setWorkoutDaysThisMonth(jsonObject.getDouble("workoutDaysThisMonth"));
			}
			
			if(jsonObject.has("workoutDaysThisWeek"))
			{
				this.setWorkoutDaysThisWeek(jsonObject.getDouble("workoutDaysThisWeek"));
			}
			
			if(jsonObject.has("workoutDaysThisYear"))
			{
				this.setWorkoutDaysThisYear(jsonObject.getDouble("workoutDaysThisYear"));
			}
			
			// The weight totals are copied last, so any earlier conversion error leaves all three
			// untouched.
			if(jsonObject.has("weightLiftedThisMonth"))
			{
				this.setWeightLiftedThisMonth(jsonObject.getDouble("weightLiftedThisMonth"));
			}
			
			if(jsonObject.has("weightLiftedThisWeek"))
			{
				this.setWeightLiftedThisWeek(jsonObject.getDouble("weightLiftedThisWeek"));
			}
			
			if(jsonObject.has("weightLiftedThisYear"))
			{
				this.setWeightLiftedThisYear(jsonObject.getDouble("weightLiftedThisYear"));
			}
			
		}
		catch(Exception e) {}
	}
	
	@Override
	public String toString()
	{
		// The labels use the underscore field names, not the JSON keys, and values print in Java's
		// double format, so zero shows as 0.0. The last entry has no newline before the closing
		// bracket.
		return new StringBuilder()
				.append("progress data[\n")
				.append("_caloriesThisMonth:").append(this._caloriesThisMonth).append("\n")
				.append("_caloriesThisWeek:").append(this._caloriesThisWeek).append("\n")
				.append("_caloriesThisYear:").append(this._caloriesThisYear).append("\n")
				.append("_distanceThisMonth:").append(this._distanceThisMonth).append("\n")
				.append("_distanceThisWeek:").append(this._distanceThisWeek).append("\n")
				.append("_distanceThisYear:").append(this._distanceThisYear).append("\n")
				.append("_durationThisMonth:").append(this._durationThisMonth).append("\n")
				.append("_durationThisWeek:").append(this._durationThisWeek).append("\n")
				.append("_durationThisYear:").append(this._durationThisYear).append("\n")
				.append("_workoutDaysThisMonth:").append(this._workoutDaysThisMonth).append("\n")
				.append("_workoutDaysThisWeek:").append(this._workoutDaysThisWeek).append("\n")
				.append("_workoutDaysThisYear:").append(this._workoutDaysThisYear).append("\n")
				.append("_weightLiftedThisMonth:").append(this._weightLiftedThisMonth).append("\n")
				.append("_weightLiftedThisWeek:").append(this._weightLiftedThisWeek).append("\n")
				.append("_weightLiftedThisYear:").append(this._weightLiftedThisYear)
				.append("]")
				.toString();
	}
	
}
