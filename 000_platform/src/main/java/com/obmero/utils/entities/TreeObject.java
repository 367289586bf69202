package com.obmero.utils.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the monitoring tree (groups and their equipment).
 */
public class TreeObject {
	private final List<TreeObject> children = new ArrayList<TreeObject>();

	public List<TreeObject> getChildren() {
		return children;
	}
}
