/*
 * Named value object for an area, adding only constructors to NamedObject.
 */
package com.obmero.workorder.datadictionary.unit;

import com.obmero.workorder.entities.NamedObject;

public class AreaVO extends NamedObject {

	public AreaVO(){}
	public AreaVO(String name) {
		super(name);
	}

}
