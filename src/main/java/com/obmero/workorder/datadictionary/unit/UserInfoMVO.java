/*
 * Value object for a user that only carries a user name through NamedObject.
 */
package com.obmero.workorder.datadictionary.unit;

import com.obmero.workorder.entities.NamedObject;

public class UserInfoMVO extends NamedObject {
	public UserInfoMVO() {
		super();
	}

	public UserInfoMVO(String userName) {
		super(userName);
	}


}
