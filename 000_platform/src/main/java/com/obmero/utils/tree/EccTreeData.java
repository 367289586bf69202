package com.obmero.utils.tree;

import com.obmero.utils.entities.TreeObject;

/**
 * The monitoring tree held in memory: cnfroot's children are the top groups.
 */
public class EccTreeData {
	public static TreeObject cnfroot = new TreeObject();
}
