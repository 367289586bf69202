package Siteview.Database;

import java.io.File;
import java.util.Locale;

import com.obmero.embedded.database.MySQLEmbeddedDbLauncher;

import Siteview.Api.ISiteviewApi;
import Siteview.Api.SiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

/**
 * The program's database: {@link #start()} starts the embedded MySQL server (Connector/MXJ, x86_64
 * Linux) through {@link MySQLEmbeddedDbLauncher} and binds the store's api for
 * {@link ConnectionBroker}; the program's start calls it before the workbench opens.
 * <p>
 * Settings (system properties): {@code itoss.db.port} (default 3308), {@code itoss.login} (the
 * user the api works for, default "admin"). Files under {@code user.dir}: {@code config/mysql.properties}
 * and {@code script/*.sql} (copied from the bundles com.obmero.embedded.database.config and .script
 * when missing), {@code mysql-mxj/} (server and data).
 */
public class EmbeddedDatabase {

	public static final String DATABASE_NAME = "itoss";

	private static ISiteviewApi api;
	/**
	 * Survives stop(), so a restart does not add the database to the launcher a second time.
	 */
	private static boolean configured;

	private EmbeddedDatabase() {
	}

	/**
	 * Starts the database once (the first time over an empty data folder: creates itoss and
	 * imports the script) and gives the store's api; later calls give the same api.
	 */
	public static synchronized ISiteviewApi start() throws Exception {
		// Later calls return the running api without touching the launcher again.
		if (api != null) {
			return api;
		}
		// registers Connector/J with DriverManager also where its service file is not seen (under OSGi)
		Class.forName("com.mysql.jdbc.Driver");
		MySQLEmbeddedDbLauncher launcher = MySQLEmbeddedDbLauncher.getInstance();
		// The same port goes to the launcher and into the JDBC URL below.
		String port = System.getProperty("itoss.db.port", "3308");
		launcher.setPort(port);
		if (!configured) {
			launcher.addCreateDatabase(DATABASE_NAME, "utf8", "utf8_general_ci", true);
			configured = true;
		}
		if (launcher.getDatabaseDir() != null) {
			// an empty data folder: the server starts over it and the first-run steps run
			new File(launcher.getDatabaseDir(), "data").mkdirs();
		}
		launcher.startup();
		// A blank or missing default_root_passwd falls back to the literal set below.
		String password = launcher.getMySqlConfigProp().getProperty("default_root_passwd", "").trim();
		if (password.length() == 0) {
			password = "root";
		}
		// Connects as root to the itoss database over loopback, with UTF-8 text to match the
		// charset the database is created with.
		api = new SiteviewApi("jdbc:mysql://127.0.0.1:" + port + "/" + DATABASE_NAME + "?useUnicode=true&characterEncoding=utf8",
				"root", password, System.getProperty("itoss.login", "admin"), Locale.getDefault());
		ConnectionBroker.set_SiteviewApi(api);
		return api;
	}

	/** Stops the database server. */
	public static synchronized void stop() throws Exception {
		// The api is cleared first, so the next start() launches the server again even if shutdown
		// throws.
		api = null;
		ConnectionBroker.set_SiteviewApi(null);
		MySQLEmbeddedDbLauncher.getInstance().shutdown();
	}
}
