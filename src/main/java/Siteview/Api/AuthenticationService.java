package Siteview.Api;

import Siteview.DataRow;
import Siteview.DataSet;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.User;

/**
 * The logged-in user and the user accounts: table Profile (RecId, LoginID, DisplayName,
 * SecurityGroupId) with the security groups of SiteviewAsd (DefRecID, Name).
 */
public class AuthenticationService {

	/**
	 * The LEFT JOIN keeps a profile whose SecurityGroupId matches no group. Its group name is then
	 * null, which str turns into "".
	 */
	private static final String USER_SQL = "SELECT p.RecId, p.LoginID, p.DisplayName, g.Name FROM Profile p"
			+ " LEFT JOIN SiteviewAsd g ON g.DefRecID = p.SecurityGroupId WHERE p.LoginID = ?";

	private final SiteviewApi api;
	private final String loginId;

	AuthenticationService(SiteviewApi api, String loginId) {
		this.api = api;
		this.loginId = loginId;
	}

	public String get_CurrentLoginId() throws SiteviewException {
		return loginId;
	}

	/** The id the user's own definitions are kept under: the login id. */
	public String get_CurrentAuthenticationId() {
		return loginId;
	}

	/** The logged-in user's role: the name of the security group. */
	public String get_CurrentRoleId() throws SiteviewException {
		return getCurrentUser().get_SecurityGroupName();
	}

	public String get_CurrentUserDisplayName() throws SiteviewException {
		return getCurrentUser().get_DisplayName();
	}

	/** The logged-in user; one without a Profile record has no group and the login id as name. */
	public User getCurrentUser() throws SiteviewException {
		User user = GetUser("User", loginId);
		// A login without a Profile row still gets a user: no RecId, the login id as both login
		// and display name, and an empty group name.
		return user != null ? user : new User(null, loginId, loginId, "");
	}

	/**
	 * The user with that login id, or null.
	 *
	 * @param type the kind of account ("User")
	 */
	public User GetUser(String type, String login) throws SiteviewException {
		DataTable t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(USER_SQL, login);
		if (t.get_Rows().isEmpty()) {
			return null;
		}
		// Only the first row is used. The query has no ORDER BY, so if several profiles share a
		// login id, the database's row order decides which one is returned.
		DataRow r = t.get_Rows().get(0);
		return new User(str(r.get_Item(0)), str(r.get_Item(1)), str(r.get_Item(2)), str(r.get_Item(3)));
	}

	private static String str(Object o) {
		// Null columns become "", so a user read from a row never holds null.
		return o == null ? "" : o.toString();
	}

	/** Table 0, column 0: the login ids of the group's users; of all users for an empty group id. */
	public DataSet GetLoginIdsByGroupId(String groupId) throws SiteviewException {
		DataTable t;
		// Null and "" both mean all users.
		if (groupId == null || groupId.length() == 0) {
			t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT LoginID FROM Profile ORDER BY LoginID", null);
		} else {
			t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
					"SELECT LoginID FROM Profile WHERE SecurityGroupId = ? ORDER BY LoginID", groupId);
		}
		DataSet ds = new DataSet();
		ds.get_Tables().add(t);
		return ds;
	}

	/** Creates and stores a new user account with that display name. */
	public User CreateUser(String type, String displayName) throws SiteviewException {
		BusinessObject profile = api.get_BusObService().Create("Profile");
		profile.GetField("DisplayName").SetValue(new SiteviewValue(displayName));
		// A failed save throws, so the caller never gets a user that was not stored.
		if (!profile.SaveObject(api, true, true).get_Success()) {
			throw new SiteviewException("Cannot create user " + displayName);
		}
		// Only DisplayName is set before saving. The new user has the stored RecId, no login id
		// and no group.
		return new User(profile.get_RecId(), null, displayName, "");
	}
}
