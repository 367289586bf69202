package com.obmero.workorder.datadictionary.unit.data;

/**
 * Search of the unit staff list: staff whose name contains it; empty: all.
 */
public class UnitStaffFilter {

	private String name = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
