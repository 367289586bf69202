package com.obmero.workorder.inspection.entities;

import java.util.List;

/**
 * 巡检计划: a plan is known by its name (all InspectionPlan rows of that Name), with the items
 * of those rows. Plans with the same name are equal and are ordered by name.
 */
public class InspectionPlanObject implements Comparable<InspectionPlanObject> {
	//计划名称
	private String name;
	//巡检项, null while the plan has none
	private List<InspectionItemObject> items;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<InspectionItemObject> getItems() {
		return items;
	}

	public void setItems(List<InspectionItemObject> items) {
		this.items = items;
	}

	@Override
	public int compareTo(InspectionPlanObject other) {
		// A null name sorts as the empty string, before any non-empty name; a null other throws
		// NullPointerException.
		String a = name == null ? "" : name;
		String b = other.name == null ? "" : other.name;
		return a.compareTo(b);
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(obj instanceof InspectionPlanObject)) {
			return false;
		}
		String other = ((InspectionPlanObject) obj).name;
		return name == null ? other == null : name.equals(other);
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0, which keeps this consistent with equals treating two null names
		// as equal.
		return name == null ? 0 : name.hashCode();
	}
}
