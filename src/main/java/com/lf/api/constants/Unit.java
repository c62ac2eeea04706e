package com.lf.api.constants;

/**
 * Unit of measure as the service names it: 0 imperial ("I"), 1 metric ("M").
 */
public class Unit {

	private int unit;

	public Unit(int punit) {
		unit = punit;
	}

	@Override
	public String toString() {
		return unit == 1 ? "M" : "I";
	}
}
