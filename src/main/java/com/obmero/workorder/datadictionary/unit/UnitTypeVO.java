/*
 * Value object for a unit type that only carries a name through NamedObject.
 */
package com.obmero.workorder.datadictionary.unit;

import com.obmero.workorder.entities.NamedObject;

public class UnitTypeVO extends NamedObject {
	public UnitTypeVO() {
		super();
	}

	public UnitTypeVO(String name) {
		super(name);
	}


}
