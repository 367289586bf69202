package Siteview;

/** A security group (a row of SiteviewAsd). */
public interface ISecurityGroup {

	/** The group id (SiteviewAsd.DefRecID). */
	String get_Id();

	/**
	 * The shown name; get_Id is the key that identifies the group.
	 */
	String get_Name();
}
