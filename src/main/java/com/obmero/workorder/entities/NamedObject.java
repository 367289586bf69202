package com.obmero.workorder.entities;

/**
 * A named entry of the work-order data dictionary, with the record id it stands for.
 */
public class NamedObject {

	/**
	 * The id of the record this entry stands for. It stays null unless setId is called.
	 */
	private String id;
	private String name;

	public NamedObject() {
	}

	public NamedObject(String name) {
		this.name = name;
	}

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

	@Override
	public String toString() {
		// Viewers that show the object as text show its name. This is null when no name was set.
		return name;
	}
}
