package com.lf.api.models;

/**
 * One set of a strength workout: repetitions at a weight.
 */
public class WorkoutStrengthSet {

	private int reps;
	private double weight;

	public WorkoutStrengthSet(int preps, double pweight) {
		reps = preps;
		weight = pweight;
	}

	public int getReps() {
		return reps;
	}

	public double getWeight() {
		return weight;
	}
}
