package com.obmero.utils.path;

import java.util.HashSet;
import java.util.Set;

import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;

/**
 * Paths in the monitoring tree.
 */
public class PathUtils {

	private PathUtils() {
	}

	/**
	 * The names of the group and of the groups above it (EccGroup.parentGroupid), from the top
	 * group down, joined with "/"; "" when the group is unknown (or null).
	 */
	public static String getGroupFullPath(ISiteviewApi api, String groupId) {
		StringBuilder path = new StringBuilder();
		// A group id that was already visited stops the walk, so a cycle in parentGroupid ends
		// rather than looping.
		Set<String> seen = new HashSet<String>();
		String id = groupId;
		try {
			while (id != null && id.length() > 0 && seen.add(id)) {
				DataTable t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
						"SELECT GroupName, parentGroupid FROM EccGroup WHERE RecId = ?", id);
				// An id with no row ends the walk; the names found so far are kept.
				if (t.get_Rows().isEmpty())
					break;
				Object name = t.get_Rows().get(0).get("GroupName");
				Object parent = t.get_Rows().get(0).get("parentGroupid");
				// Each name is inserted in front, so the top group comes first, as in
				// "Root/Sub/Leaf".
				if (path.length() > 0)
					path.insert(0, "/");
				path.insert(0, name == null ? "" : name.toString());
				id = parent == null ? null : parent.toString();
			}
		} catch (SiteviewException e) {
			// On a query failure the part of the path read so far is returned.
			e.printStackTrace();
		}
		return path.toString();
	}
}
