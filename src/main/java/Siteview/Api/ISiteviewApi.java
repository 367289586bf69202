package Siteview.Api;

import java.util.Locale;

import Siteview.SiteviewException;

/**
 * A session on the business-object store: the services that read and write the records, and the
 * logged-in user.
 */
public interface ISiteviewApi {

	/**
	 * The services act for the session's logged-in user, for example when rights are checked.
	 */
	BusinessObjectService get_BusObService();

	NativeSQLSupportService get_NativeSQLSupportService();

	/**
	 * Gives the session's user, who decides the security group and the rights.
	 */
	AuthenticationService get_AuthenticationService();

	SecurityService get_SecurityService();

	Locale get_Locale();

	/** The definitions (business objects, stored form definitions, auto tasks, query groups). */
	DefinitionLibrary get_LiveDefinitionLibrary();

	/** The business objects' definitions (the same library). */
	DefinitionLibrary get_BusObDefinitions();

	/** The form definitions by name. */
	PresentationService get_Presentation();

	/** True when the logged-in user is in the administrators' security group. */
	boolean isSuperAdminRole() throws SiteviewException;
}
