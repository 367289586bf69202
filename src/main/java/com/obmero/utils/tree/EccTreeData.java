package com.obmero.utils.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;

import com.obmero.utils.entities.TreeEquipmentObject;
import com.obmero.utils.entities.TreeGroupObject;
import com.obmero.utils.entities.TreeObject;
import com.obmero.utils.entities.TreeRootObject;

/**
 * The monitoring tree in memory: cnfroot holds the top groups, treemodles every group by its
 * RecId and every monitoring node's root by the node id. {@link #load(ISiteviewApi)} builds it
 * from EccGroup and Equipment, when the scheduler starts and after each save or delete of a group
 * or equipment record (BusinessObject).
 */
public class EccTreeData {

	public static volatile Map<String, TreeObject> treemodles = new ConcurrentHashMap<String, TreeObject>();

	public static volatile TreeObject cnfroot = new TreeRootObject("se", "se", null);

	/** Rebuilds the tree from the store's groups (parentGroupid, nodeid) and equipment (GroupId). */
	public static synchronized void load(ISiteviewApi api) throws SiteviewException {
		// Built in new maps and published at the end, so readers keep the old tree until it is
		// complete.
		Map<String, TreeObject> models = new ConcurrentHashMap<String, TreeObject>();
		TreeObject root = new TreeRootObject("se", "se", null);
		models.put("se", root);
		DataTable groups = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"select RecId, GroupName, parentGroupid, nodeid from EccGroup order by GroupName", null);
		// The parents are linked in a second pass because rows are sorted by name and a child can
		// come before its parent.
		Map<String, String> parents = new HashMap<String, String>();
		for (DataRow row : groups.get_Rows()) {
			String id = text(row, "RecId");
			models.put(id, new TreeGroupObject(id, text(row, "GroupName"), text(row, "nodeid")));
			parents.put(id, text(row, "parentGroupid"));
		}
		// The order of children under one parent follows this HashMap's iteration order, not the
		// GroupName sort.
		for (Map.Entry<String, String> e : parents.entrySet()) {
			TreeObject parent = models.get(e.getValue());
			TreeObject group = models.get(e.getKey());
			// A missing, empty or unknown parent, "se" included, places the group at the top
			// level.
			if (parent instanceof TreeGroupObject)
				parent.addChild(group);
			else
				root.addChild(group);
		}
		DataTable equipment = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"select RecId, ServerAddress, Title, GroupId from Equipment order by Title", null);
		for (DataRow row : equipment.get_Rows()) {
			TreeObject group = models.get(text(row, "GroupId"));
			// Equipment whose GroupId names no group is left out of the tree.
			if (group instanceof TreeGroupObject)
				group.addChild(new TreeEquipmentObject(text(row, "RecId"), text(row, "ServerAddress"), text(row, "Title"), ""));
		}
		treemodles = models;
		cnfroot = root;
	}

	private static String text(DataRow row, String column) {
		Object v = row.get(column);
		// A null column becomes "", which puts a group without a parent at the top.
		return v == null ? "" : v.toString();
	}

}
