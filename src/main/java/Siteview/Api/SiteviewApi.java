/*
 * Holds one session's JDBC settings, locale and logged-in user, and builds each service once,
 * handing it this object so that it opens its own connections through openConnection.
 * Business-object table layouts are cached by lower-cased name after the first read, so later
 * getTable calls need no database round trip.
 */
package Siteview.Api;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import Siteview.SiteviewException;

/**
 * The store over one JDBC database: every call opens a connection to the database given by URL,
 * user and password, and closes it again. The tables' layouts are read once and kept.
 */
public class SiteviewApi implements ISiteviewApi {

	private final String url;
	private final String user;
	private final String password;
	private final Locale locale;

	/**
	 * Field initializers run before the constructor body, so these services receive an object
	 * whose url, user and password are still unset; they must not connect while being built.
	 */
	private final BusinessObjectService busObService = new BusinessObjectService(this);
	private final NativeSQLSupportService nativeSQLSupportService = new NativeSQLSupportService(this);
	private final AuthenticationService authenticationService;
	private final SecurityService securityService = new SecurityService(this);
	private final DefinitionLibrary definitionLibrary = new DefinitionLibrary(this);
	/**
	 * Must stay below definitionLibrary: initializers run in textual order, and in the reverse
	 * order it would receive null.
	 */
	private final PresentationService presentation = new PresentationService(definitionLibrary);

	/**
	 * Keys are lower-cased under Locale.ROOT, so "Ticket" and "TICKET" share one entry.
	 */
	private final Map<String, BusObTable> tables = new ConcurrentHashMap<String, BusObTable>();

	/**
	 * @param loginId the logged-in user (Profile.LoginID)
	 */
	public SiteviewApi(String url, String user, String password, String loginId, Locale locale) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.locale = locale;
		this.authenticationService = new AuthenticationService(this, loginId);
	}

	public Connection openConnection() throws SiteviewException {
		try {
			return DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			throw new SiteviewException("Cannot connect to the database " + url + ": " + e.getMessage(), e);
		}
	}

	/** The table that holds the business object of that name (names in any case). */
	public BusObTable getTable(String busObName) throws SiteviewException {
		if (busObName == null || busObName.trim().length() == 0) {
			throw new SiteviewException("No business object name given.");
		}
		String key = busObName.toLowerCase(Locale.ROOT);
		BusObTable table = tables.get(key);
		if (table == null) {
			// On a miss the layout is read over a fresh connection, which is closed even when the
			// read fails. A failed read caches nothing, so the next call tries again.
			Connection conn = openConnection();
			try {
				table = BusObTable.read(conn, busObName);
			} finally {
				JdbcUtils.close(conn);
			}
			tables.put(key, table);
		}
		return table;
	}

	@Override
	public BusinessObjectService get_BusObService() {
		return busObService;
	}

	@Override
	public NativeSQLSupportService get_NativeSQLSupportService() {
		return nativeSQLSupportService;
	}

	@Override
	public AuthenticationService get_AuthenticationService() {
		return authenticationService;
	}

	@Override
	public SecurityService get_SecurityService() {
		return securityService;
	}

	@Override
	public Locale get_Locale() {
		return locale;
	}

	@Override
	public DefinitionLibrary get_LiveDefinitionLibrary() {
		return definitionLibrary;
	}

	@Override
	public DefinitionLibrary get_BusObDefinitions() {
		return definitionLibrary;
	}

	@Override
	public PresentationService get_Presentation() {
		return presentation;
	}

	@Override
	public boolean isSuperAdminRole() throws SiteviewException {
		// Admin status rests only on an exact, case-sensitive match of the current user's group
		// name with "Administrators".
		return SecurityService.ADMINISTRATORS.equals(authenticationService.getCurrentUser().get_SecurityGroupName());
	}
}
