package com.obmero.utils.entities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An organization in the organization tree: its name, code, parent's code, the security group
 * it is linked to, the users of that group and the row's other columns.
 */
public class OrganizationObject {

	private final String organizationName;
	private final String code;
	private final String parentCode;
	private final String safetyGroupId;
	/**
	 * Names are stored lower-cased, so a lookup by "O_Name" or "o_name" finds the same value.
	 */
	private final Map<String, String> columns = new HashMap<String, String>();
	/**
	 * Filled by OrganizationTreeModel; getUsers returns this list itself, so additions through it
	 * change the organization.
	 */
	private final List<UserObject> users = new ArrayList<UserObject>();
	/**
	 * Set by OrganizationTreeModel; it stays null when parentCode is empty, matches no
	 * organization's code, or is the organization's own code.
	 */
	private OrganizationObject parent;

	public OrganizationObject(String organizationName, String code, String parentCode, String safetyGroupId) {
		this.organizationName = organizationName;
		this.code = code;
		this.parentCode = parentCode;
		this.safetyGroupId = safetyGroupId;
	}

	public String getOrganizationName() {
		return organizationName;
	}

	public String getCode() {
		return code;
	}

	public String getParentCode() {
		return parentCode;
	}

	public String getSafetyGroupId() {
		return safetyGroupId;
	}

	/** The value of a column of the organization's row (names in lower case), "" if none. */
	public String getColumn(String column) {
		// A null column name throws NullPointerException.
		String value = columns.get(column.toLowerCase());
		return value == null ? "" : value;
	}

	void setColumn(String column, String value) {
		columns.put(column.toLowerCase(), value);
	}

	public List<UserObject> getUsers() {
		return users;
	}

	/** The parent organization, null for a top-level one. */
	public OrganizationObject getParent() {
		return parent;
	}

	void setParent(OrganizationObject parent) {
		this.parent = parent;
	}
}
