/*
 * Holds one unit list row as plain strings read and written through bean accessors; there is no
 * validation and no equals, so every field starts null and two rows with the same id are still
 * different objects.
 */
package com.obmero.workorder.datadictionary.unit;

/**
 * A row of the unit list: the unit with its principal, area, sub-area and unit types as text.
 */
public class UnitObject {

	/**
	 * Record id of the unit; nothing here checks it for null or uniqueness.
	 */
	private String id;
	/**
	 * Kept as text, whereas UnitVO holds the unit number as an int, so moving a value between them
	 * needs parsing or formatting.
	 */
	private String unitNumber;
	private String name;
	private String principalName;
	private String principal;
	private String phone;
	private String area;
	private String subArea;
	private String areaId;
	private String subAreaId;
	/**
	 * A single string even when a unit has several types; the code that fills the row decides how
	 * they are joined.
	 */
	private String unitType;
	private String address;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(String unitNumber) {
		this.unitNumber = unitNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrincipalName() {
		return principalName;
	}

	public void setPrincipalName(String principalName) {
		this.principalName = principalName;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getSubArea() {
		return subArea;
	}

	public void setSubArea(String subArea) {
		this.subArea = subArea;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getSubAreaId() {
		return subAreaId;
	}

	public void setSubAreaId(String subAreaId) {
		this.subAreaId = subAreaId;
	}

	public String getUnitType() {
		return unitType;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
