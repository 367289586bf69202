package com.obmero.utils.entities;

/**
 * A user in the organization tree: login id and display name.
 */
public class UserObject {

	private final String loginId;
	private final String name;

	/**
	 * Both values are kept as given; OrganizationTreeModel uses the login id as the name when
	 * there is no display name.
	 */
	public UserObject(String loginId, String name) {
		this.loginId = loginId;
		this.name = name;
	}

	public String getLoginId() {
		return loginId;
	}

	public String getName() {
		return name;
	}
}
