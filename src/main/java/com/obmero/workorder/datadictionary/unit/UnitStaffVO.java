/*
 * Named value object for unit staff, adding only constructors to NamedObject.
 */
package com.obmero.workorder.datadictionary.unit;

import com.obmero.workorder.entities.NamedObject;

public class UnitStaffVO extends NamedObject {

	public UnitStaffVO() {
	}

	public UnitStaffVO(String name) {
		super(name);
	}
}
