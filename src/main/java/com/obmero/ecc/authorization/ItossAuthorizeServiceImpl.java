/*
 * A single shared instance that looks up the rights afresh on every check and keeps nothing
 * between calls. It asks the connection broker for the API, allows the super-admin role at once,
 * and otherwise reads all permission strings of the current user's security group in one query.
 * Each string is tested in turn with Shiro's wildcard implication. A SiteviewException is printed
 * and the check ends as denied.
 */
package com.obmero.ecc.authorization;

import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.permission.WildcardPermission;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.User;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

/**
 * Rights of the logged-in user: the administrators' group may do everything; any other group
 * what the permissions granted to it in table SecurityPermission (GroupId, Permission, a
 * wildcard "type:operation:instance" such as "process:add,edit:*") imply. No user, no rights.
 */
public class ItossAuthorizeServiceImpl {

	/**
	 * The group is matched by its Name, passed as the query parameter, and joined to its
	 * permissions through its DefRecID.
	 */
	private static final String PERMISSION_SQL = "SELECT sp.Permission FROM SecurityPermission sp, SiteviewAsd g"
			+ " WHERE sp.GroupId = g.DefRecID AND g.Name = ?";

	private static final ItossAuthorizeServiceImpl INSTANCE = new ItossAuthorizeServiceImpl();

	private ItossAuthorizeServiceImpl() {
	}

	public static ItossAuthorizeServiceImpl getInstance() {
		return INSTANCE;
	}

	public boolean isPermitted(String resourceType, String operation, String instance) {
		return isPermitted(PermissionFactory.createPermission(resourceType, operation, instance));
	}

	public boolean isPermitted(Permission permission) {
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		if (api == null) {
			return false;
		}
		try {
			if (api.isSuperAdminRole()) {
				return true;
			}
			User user = api.get_AuthenticationService().getCurrentUser();
			// Without a group name the answer is no, and the query is not run.
			if (user.get_SecurityGroupName() == null || user.get_SecurityGroupName().length() == 0) {
				return false;
			}
			DataTable granted = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(PERMISSION_SQL, user.get_SecurityGroupName());
			for (DataRow row : granted.get_Rows()) {
				Object text = row.get_Item(0);
				// Null or blank cells are skipped, since a WildcardPermission cannot be built from
				// empty text. For example, "process:add,edit:*" implies "process:edit:7" but not
				// "process:delete:7".
				if (text != null && text.toString().trim().length() > 0
						&& new WildcardPermission(text.toString().trim()).implies(permission)) {
					return true;
				}
			}
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
		return false;
	}
}
