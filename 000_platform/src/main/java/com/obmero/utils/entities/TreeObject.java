package com.obmero.utils.entities;

import java.util.ArrayList;
import java.util.List;

/** A node of the monitoring tree (monitoring nodes, groups, equipment). */
public class TreeObject {

	private final String id;
	private final List<TreeObject> children = new ArrayList<TreeObject>();

	public TreeObject() {
		this(null);
	}

	public TreeObject(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public List<TreeObject> getChildren() {
		return children;
	}
}
