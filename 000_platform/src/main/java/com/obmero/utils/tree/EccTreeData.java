package com.obmero.utils.tree;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.Api.ISiteviewApi;

import com.obmero.utils.db.DBUtils;
import com.obmero.utils.entities.TreeGroupObject;
import com.obmero.utils.entities.TreeObject;

/**
 * The monitoring tree in memory: group RecId to its TreeGroupObject, monitoring node id to its
 * TreeRootObject; cnfroot's children are the top groups.
 */
public class EccTreeData {

	public static TreeObject cnfroot = new TreeObject();

	public static final Map<String, TreeObject> treemodles = new ConcurrentHashMap<String, TreeObject>();

	/** Puts the groups of the store (EccGroup) into treemodles; a group without node is the program's own ("se"). */
	public static void load(ISiteviewApi api) {
		DataTable groups = DBUtils.select("select RecId, nodeid from EccGroup", api);
		if (groups == null)
			return;
		for (DataRow row : groups.get_Rows()) {
			Object nodeid = row.get("nodeid");
			String node = nodeid == null || nodeid.toString().length() == 0 ? "se" : nodeid.toString();
			String recId = row.get("RecId").toString();
			treemodles.put(recId, new TreeGroupObject(recId, node));
		}
	}
}
