package com.obmero.workorder.datadictionary.unit;

import com.obmero.workorder.entities.NamedObject;

/**
 * A unit as an entry of the unit tree: its id, name and number.
 */
public class UnitVO extends NamedObject {

	/**
	 * Stays 0 until setUnitNumber is called. The no-argument constructor also leaves the id and
	 * the name null.
	 */
	private int unitNumber;

	public UnitVO() {
	}

	public UnitVO(String name) {
		super(name);
	}

	public int getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(int unitNumber) {
		this.unitNumber = unitNumber;
	}
}
