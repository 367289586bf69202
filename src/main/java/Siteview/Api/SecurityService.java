package Siteview.Api;

import java.util.Locale;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.ISecurityGroup;
import Siteview.SiteviewException;

/**
 * Security groups (table SiteviewAsd: DefRecID, Name) and the rights of a group on a business
 * object (table SecurityRight: GroupId, BusObName, Rights; Rights adds 2 create, 4 update,
 * 8 delete). The administrators' group has every right.
 */
public class SecurityService {

	public static final String ADMINISTRATORS = "Administrators";

	private final SiteviewApi api;

	SecurityService(SiteviewApi api) {
		this.api = api;
	}

	/**
	 * Gives every name, sorted. A null Name becomes the text "null" through String.valueOf.
	 */
	public String[] GetSecurityGroupNames() throws SiteviewException {
		DataTable t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT Name FROM SiteviewAsd ORDER BY Name", null);
		String[] names = new String[t.get_Rows().size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = String.valueOf(t.get_Rows().get(i).get_Item(0));
		}
		return names;
	}

	/** The group's name, or null for an unknown id. */
	public String GetSecurityGroupNameById(String groupId) throws SiteviewException {
		DataTable t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT Name FROM SiteviewAsd WHERE DefRecID = ?", groupId);
		return t.get_Rows().isEmpty() ? null : (String) t.get_Rows().get(0).get_Item(0);
	}

	/** A copy of the group of that name, or null. */
	public ISecurityGroup GetSecurityGroupCopyByName(String name) throws SiteviewException {
		// Name is compared the way the database compares it, unlike the lower-cased
		// business-object match in HasBusObRight.
		DataTable t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT DefRecID, Name FROM SiteviewAsd WHERE Name = ?", name);
		if (t.get_Rows().isEmpty()) {
			return null;
		}
		final DataRow r = t.get_Rows().get(0);
		final String id = (String) r.get_Item(0);
		final String groupName = (String) r.get_Item(1);
		return new ISecurityGroup() {
			@Override
			public String get_Id() {
				return id;
			}

			@Override
			public String get_Name() {
				return groupName;
			}
		};
	}

	/**
	 * Whether the logged-in user may do that to records of the business object.
	 *
	 * @param right 2 create, 4 update, 8 delete
	 */
	public boolean HasBusObRight(String busObName, int right) throws SiteviewException {
		// Administrators pass every check without any query.
		if (api.isSuperAdminRole()) {
			return true;
		}
		String group = api.get_AuthenticationService().getCurrentUser().get_SecurityGroupName();
		DataTable t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT r.Rights FROM SecurityRight r, SiteviewAsd g WHERE r.GroupId = g.DefRecID AND g.Name = ? AND LOWER(r.BusObName) = ?",
				new Object[] { group, busObName == null ? null : busObName.toLowerCase(Locale.ROOT) });
		for (DataRow r : t.get_Rows()) {
			Object rights = r.get_Item(0);
			// Every requested bit must be set, and one matching row is enough. Rights 6 grants 4
			// (update) but not 8 (delete). Non-numeric Rights grant nothing.
			if (rights instanceof Number && (((Number) rights).intValue() & right) == right) {
				return true;
			}
		}
		return false;
	}
}
