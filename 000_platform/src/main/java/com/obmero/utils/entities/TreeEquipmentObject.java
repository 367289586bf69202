package com.obmero.utils.entities;

/**
 * An equipment of the monitoring tree: its name, its title ("" when it has none) and its status.
 */
public class TreeEquipmentObject extends TreeObject {
	private final String name;
	private final String title;
	private final String status;

	public TreeEquipmentObject(String name, String title, String status) {
		this.name = name;
		this.title = title;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}
}
