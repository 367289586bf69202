/*
 * Reads every organization in the constructor, links each one to its parent by code, attaches
 * users by security group, and records the groups of the logged-in user. A RecId repeated over
 * several rows builds only one object, but the organization is listed under each row's group. User
 * rows are then matched to organizations through that group map. A SiteviewException stops the
 * build, keeps whatever was read so far, and is only printed.
 */
package com.obmero.utils.entities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.obmero.utils.html.StringUtils;
import com.obmero.utils.organization.Organization4MySQLService;

import Siteview.DataRow;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;

/**
 * The organizations with their users, read once: an organization's parent is the one whose code
 * is its parentId; its users are those linked to its security group (UserAndOrganizeRel).
 */
public class OrganizationTreeModel {

	/**
	 * Returns one row per user-group link, so a user linked to several groups appears once for
	 * each; the LEFT JOIN keeps links without a profile, whose DisplayName is then null.
	 */
	private static final String USERS_SQL = "SELECT uo.loginId, uo.safegroup_id, p.DisplayName FROM UserAndOrganizeRel uo"
			+ " LEFT JOIN Profile p ON p.LoginID = uo.loginId ORDER BY p.DisplayName, uo.loginId";

	private final List<OrganizationObject> organizations = new ArrayList<OrganizationObject>();
	private final Set<String> currentUserGroups = new HashSet<String>();

	public OrganizationTreeModel(ISiteviewApi api) {
		try {
			Map<String, List<OrganizationObject>> byGroup = new LinkedHashMap<String, List<OrganizationObject>>();
			Map<String, OrganizationObject> byId = new LinkedHashMap<String, OrganizationObject>();
			for (DataRow row : new Organization4MySQLService(api).getOrganizationsBySafegroupId(null).get_Rows()) {
				String id = StringUtils.getNotNullStr(row.get("RecId"));
				String group = StringUtils.getNotNullStr(row.get("safegroup_id"));
				OrganizationObject org = byId.get(id);
				// Only the first row of an id builds the object, so its name, code, parent code,
				// group and columns all come from that row.
				if (org == null) {
					org = new OrganizationObject(StringUtils.getNotNullStr(row.get("o_name")), StringUtils.getNotNullStr(row.get("o_code")),
							StringUtils.getNotNullStr(row.get("parentId")), group);
					for (Map.Entry<String, Object> column : row.entrySet()) {
						org.setColumn(column.getKey(), StringUtils.getNotNullStr(column.getValue()));
					}
					byId.put(id, org);
					organizations.add(org);
				}
				// Every row, first or repeated, lists the organization under that row's group, so
				// one organization can be reached from several groups.
				List<OrganizationObject> orgs = byGroup.get(group);
				if (orgs == null) {
					orgs = new ArrayList<OrganizationObject>();
					byGroup.put(group, orgs);
				}
				orgs.add(org);
			}
			// Codes are mapped only after all rows are read, so a child read before its parent
			// still finds it; when codes repeat, the later organization wins.
			Map<String, OrganizationObject> byCode = new LinkedHashMap<String, OrganizationObject>();
			for (OrganizationObject org : organizations) {
				byCode.put(org.getCode(), org);
			}
			for (OrganizationObject org : organizations) {
				// An empty parent code, or one matching no code, gives no parent; an organization
				// whose parent code is its own code, such as "A" under "A", is also made
				// top-level.
				OrganizationObject parent = org.getParentCode().length() == 0 ? null : byCode.get(org.getParentCode());
				org.setParent(parent == org ? null : parent);
			}
			String login = api.get_AuthenticationService().get_CurrentLoginId();
			for (DataRow row : api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(USERS_SQL, null).get_Rows()) {
				String loginId = StringUtils.getNotNullStr(row.get("loginId"));
				String group = StringUtils.getNotNullStr(row.get("safegroup_id"));
				String name = StringUtils.getNotNullStr(row.get("DisplayName"));
				// Every row of the current login adds its group, so that user counts as a member
				// of each linked group.
				if (loginId.equals(login)) {
					currentUserGroups.add(group);
				}
				List<OrganizationObject> orgs = byGroup.get(group);
				if (orgs != null) {
					for (OrganizationObject org : orgs) {
						// An empty display name falls back to the login id; the user is added to
						// every organization listed under that group.
						org.getUsers().add(new UserObject(loginId, name.length() == 0 ? loginId : name));
					}
				}
			}
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	/** Every organization, in code order. */
	public List<OrganizationObject> getOrganizations() {
		return organizations;
	}

	/** Whether the logged-in user is linked to the organization's security group. */
	public boolean isCurrentUserOrganization(OrganizationObject org) {
		// Checks only the group taken from the organization's first row; this is false for every
		// organization if the user query failed.
		return currentUserGroups.contains(org.getSafetyGroupId());
	}
}
