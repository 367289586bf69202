package com.obmero.utils.entities;

/** An equipment of the monitoring tree: its name (address), title and status. */
public class TreeEquipmentObject extends TreeObject {

	private final String title;
	private String status;

	/**
	 * A null title or status becomes "", so the getters never return null.
	 */
	public TreeEquipmentObject(String id, String name, String title, String status) {
		super(id, name);
		this.title = title == null ? "" : title;
		this.status = status == null ? "" : status;
	}

	public String getTitle() {
		return title;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The only field that can change after construction; null is stored as "".
	 */
	public void setStatus(String status) {
		this.status = status == null ? "" : status;
	}
}
