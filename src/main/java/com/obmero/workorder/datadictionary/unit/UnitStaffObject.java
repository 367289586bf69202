/*
 * Holds one unit staff list row as plain strings with bean accessors and no logic; every field
 * starts null.
 */
package com.obmero.workorder.datadictionary.unit;

/**
 * A row of the unit staff list; units is the "number-name" text of the units whose ids unitsIds holds, isMain is shown as yes/no.
 */
public class UnitStaffObject {

	private String id;
	private String name;
	private String acronym;
	private String phone;
	/**
	 * A single string of ids; nothing here ties it to units, so the code filling the row must
	 * build both from the same ids for the shown text to match.
	 */
	private String unitsIds;
	private String units;
	private String homeAddress;
	/**
	 * Holds display text, not a boolean, so any test on it compares strings.
	 */
	private String isMain;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAcronym() {
		return acronym;
	}

	public void setAcronym(String acronym) {
		this.acronym = acronym;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUnitsIds() {
		return unitsIds;
	}

	public void setUnitsIds(String unitsIds) {
		this.unitsIds = unitsIds;
	}

	public String getUnits() {
		return units;
	}

	public void setUnits(String units) {
		this.units = units;
	}

	public String getHomeAddress() {
		return homeAddress;
	}

	public void setHomeAddress(String homeAddress) {
		this.homeAddress = homeAddress;
	}

	public String getIsMain() {
		return isMain;
	}

	public void setIsMain(String isMain) {
		this.isMain = isMain;
	}
}
