package com.obmero.utils.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the monitoring tree (groups, equipment, the monitoring nodes): its record id, name
 * and children.
 */
public class TreeObject {

	private final String id;
	private final String name;
	private TreeObject parent;
	private final List<TreeObject> children = new ArrayList<TreeObject>();

	public TreeObject(String id, String name) {
		// The id is kept as given and may be null; only the name is replaced by "".
		this.id = id;
		this.name = name == null ? "" : name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public TreeObject getParent() {
		return parent;
	}

	/**
	 * addChild is the only place parent is set; a child added to two nodes keeps the later node as
	 * its parent.
	 */
	public void addChild(TreeObject child) {
		child.parent = this;
		children.add(child);
	}

	public List<TreeObject> getChildren() {
		return children;
	}
}
