package com.obmero.workorder.datadictionary.unit.data;

/**
 * Search of the unit list: units whose name contains it; empty: all.
 */
public class UnitFilter {

	/**
	 * Starts as an empty string, not null, so a new filter adds no WHERE clause and lists every
	 * unit.
	 */
	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
