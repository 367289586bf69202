package com.obmero.ecc.kernel;

import java.io.FileReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Locale;

import org.h2.tools.RunScript;

import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.SiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

/**
 * The store of the monitor tests: an H2 database in memory with the program's schema script,
 * bound as the program's api. Equipment records point at the servers
 * .ci/run starts on this machine (127.0.0.1).
 */
public class KernelTestStore {

	public static final String HOST = "127.0.0.1";
	public static final String SNMP_PORT = "1161";
	public static final String TEST_USER = "ecctest";
	public static final String TEST_PASSWORD = "ecctest-pw";

	private static final String SCHEMA = "bundles/com.obmero.embedded.database.script/script/itoss.sql";

	/**
	 * Each open() gets a new number, so every test starts on an empty database of its own.
	 */
	private static int databases;

	public static ISiteviewApi open() throws Exception {
		// MODE=MySQL lets H2 run the schema script's MySQL syntax; DB_CLOSE_DELAY=-1 keeps the
		// in-memory database alive after the script's connection closes, otherwise it would be
		// gone before SiteviewApi connects.
		String url = "jdbc:h2:mem:kernel" + (++databases) + ";MODE=MySQL;DB_CLOSE_DELAY=-1";
		try (Connection conn = DriverManager.getConnection(url, "sa", "");
				Reader schema = new FileReader(SCHEMA, StandardCharsets.UTF_8)) {
			RunScript.execute(conn, schema);
		}
		ISiteviewApi api = new SiteviewApi(url, "sa", "", "admin", Locale.ENGLISH);
		// Global binding: code calling ConnectionBroker.get_SiteviewApi() gets the store opened
		// last.
		ConnectionBroker.set_SiteviewApi(api);
		return api;
	}

	/** Saves a new record with the fields given as name, value, name, value, ... */
	public static BusinessObject create(ISiteviewApi api, String busObName, String... fields) throws Exception {
		BusinessObject bo = api.get_BusObService().Create(busObName);
		// Fields come in pairs; an odd count makes fields[i + 1] throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2)
			bo.GetField(fields[i]).SetValue(new SiteviewValue(fields[i + 1]));
		bo.SaveObject(api, true, true);
		return bo;
	}

	/** Saves a new Windows equipment record reached through WMI (the stand-in, stubs/wmi) on 127.0.0.1 at the port. */
	public static BusinessObject windowsEquipment(ISiteviewApi api, int port, String user, String password)
			throws Exception {
		// The port is stored as text, like every field create() writes.
		return create(api, "Equipment", "EquipmentType", "Windows", "connectiontype", "WMI", "os", "Windows",
				"ServerAddress", HOST, "Port", String.valueOf(port), "username", user, "passwd", password);
	}

	/** The monitor record as it is now in the database. */
	public static BusinessObject reload(ISiteviewApi api, BusinessObject monitor) throws Exception {
		return api.get_BusObService().GetBusinessObject("Monitor", monitor.get_RecId());
	}

	public static String text(BusinessObject bo, String field) throws Exception {
		Object v = bo.GetField(field).get_NativeValue();
		// An empty field gives null, not the text "null".
		return v == null ? null : v.toString();
	}

	/** A new monitor of the type, of the class that its EccMonitorList row names, as the scheduler makes it. */
	public static com.obmero.monitor.Monitor monitorOfType(ISiteviewApi api, String monitorType) throws Exception {
		// The description column holds the monitor's class name.
		Siteview.DataTable dt = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"select description from EccMonitorList where MonitorName = ?", new Object[] { monitorType });
		// The name is trimmed before loading; get(0) throws when the type has no row, and the
		// class needs a no-argument constructor.
		return (com.obmero.monitor.Monitor) Class.forName(dt.get_Rows().get(0).get_Item("description").toString().trim())
				.getDeclaredConstructor().newInstance();
	}
}
