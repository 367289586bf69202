package Siteview;

/** A user account: a row of the Profile table and the security group it belongs to. */
public class User {

	private final String busObId;
	private final String loginId;
	private final String displayName;
	private final String securityGroupName;

	/**
	 * All four values are fixed at construction.
	 */
	public User(String busObId, String loginId, String displayName, String securityGroupName) {
		this.busObId = busObId;
		this.loginId = loginId;
		this.displayName = displayName;
		this.securityGroupName = securityGroupName;
	}

	/** RecId of the user's Profile record. */
	public String get_BusObId() {
		return busObId;
	}

	public String get_LoginId() {
		return loginId;
	}

	public String get_DisplayName() {
		return displayName;
	}

	/**
	 * The group's name, not its id.
	 */
	public String get_SecurityGroupName() {
		return securityGroupName;
	}
}
