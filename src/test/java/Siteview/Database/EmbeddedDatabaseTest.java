/*
 * Starts the embedded MySQL server through EmbeddedDatabase in a temporary working folder and
 * checks what it serves. The class setup copies the launcher's config and script bundles into that
 * folder, points user.dir at it and reserves a free port in itoss.db.port, all before any test
 * starts the server. The class teardown stops the server and undoes those settings. Both tests
 * share the one server and data folder: one checks that the first start builds the schema and that
 * data survives a stop and restart, the other that root logs in only from localhost and that a LAN
 * address is refused.
 */
package Siteview.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obmero.embedded.database.MySQLEmbeddedDbLauncher;

import Siteview.DataTable;
import Siteview.DatabaseEngine;
import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

/**
 * Starts the program's database as the program does: Connector/MXJ's MySQL 5.5.9, which runs on
 * x86_64 Linux only (the test is skipped elsewhere), and whose mysql client needs Debian's
 * libncurses5.
 */
public class EmbeddedDatabaseTest {

	private static String userDir;
	private static File root;

	@BeforeClass
	public static void workingFolder() throws Exception {
		// Skips the whole class on JVMs that are not x86_64; root then stays null, which restore
		// checks before it stops anything.
		Assume.assumeTrue("Connector/MXJ's MySQL server is x86_64 only", System.getProperty("os.arch").matches("amd64|x86_64"));
		userDir = System.getProperty("user.dir");
		File bundles = new File(userDir, "bundles");
		// A fresh temporary folder each run, so the first start never finds an existing data
		// directory.
		root = Files.createTempDirectory("itoss").toFile();
		// The config and SQL script are copied from the bundles folder under the original working
		// directory, and the copies live inside root so that teardown removes them too.
		FileUtils.copyDirectory(new File(bundles, "com.obmero.embedded.database.config/config"), new File(root, "config"));
		FileUtils.copyDirectory(new File(bundles, "com.obmero.embedded.database.script/script"), new File(root, "script"));
		// the launcher keeps its folders under user.dir, read when its class loads
		System.setProperty("user.dir", root.getPath());
		// Binding port 0 lets the operating system choose a free port; its number goes into
		// itoss.db.port, and the socket is closed at once so the database server can bind that
		// port.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("itoss.db.port", String.valueOf(s.getLocalPort()));
		}
	}

	@AfterClass
	public static void restore() throws Exception {
		// root is null when the assumption skipped the class, so there is no server to stop and no
		// property to restore.
		if (root != null) {
			// The server is stopped before user.dir is reset and the folder deleted, because it
			// keeps its files under root.
			EmbeddedDatabase.stop();
			System.setProperty("user.dir", userDir);
			System.clearProperty("itoss.db.port");
			FileUtils.deleteQuietly(root);
		}
	}

	@Test
	public void firstStartCreatesItossFromTheScriptAndLaterStartsKeepTheData() throws Exception {
		// start returns the API and also registers it with ConnectionBroker, which the next
		// assertion checks.
		ISiteviewApi api = EmbeddedDatabase.start();
		assertSame(api, ConnectionBroker.get_SiteviewApi());
		assertEquals(DatabaseEngine.MySql, api.get_NativeSQLSupportService().get_CurrentDatabaseEngine());
		// A monitor table with zero rows shows that the schema exists on this first start and
		// holds no data yet.
		assertEquals(0, ((Number) api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("select count(*) from monitor", null)
				.get_Rows().get(0).get_Item(0)).intValue());
		// Inserted with native SQL so that the second start can show the row was kept.
		api.get_NativeSQLSupportService().ExecuteNativeSQL("insert into Area (RecId, Name) values ('A', 'kept')", null);
		// the store on MySQL: a monitor kind kept in table Monitor, its boolean as TINYINT(1)
		BusinessObject ping = api.get_BusObService().Create("EccMonitor.Ping");
		ping.GetField("IsKeepalive").SetValue(new SiteviewValue(true));
		assertTrue(ping.SaveObject(api, true, true).get_Success());
		// The object is read back by its RecId under the name Monitor, with the field looked up in
		// lower case; its native value must be Boolean.TRUE, not a number.
		BusinessObject read = api.get_BusObService().GetBusinessObject("Monitor", ping.get_RecId());
		assertEquals(Boolean.TRUE, read.GetField("iskeepalive").get_NativeValue());
		assertEquals("Ping", read.GetField("MonitorType").get_Value().toString());
		// Once the data folder exists, the test expects initMySqlDataDir to return false.
		EmbeddedDatabase.stop();
		assertFalse(MySQLEmbeddedDbLauncher.getInstance().initMySqlDataDir());

		// The second start must reuse the data folder: the Area row inserted above must be the
		// only row, with its Name read under the key name.
		api = EmbeddedDatabase.start();
		DataTable t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("select Name from AREA", null);
		assertEquals(1, t.get_Rows().size());
		assertEquals("kept", t.get_Rows().get(0).get("name"));
		// The itoss database lives under mysql-mxj/data inside root, the user.dir that setup set.
		assertTrue(new File(root, "mysql-mxj/data/itoss").isDirectory());
	}

	@Test
	public void rootLogsInFromThisHostOnly() throws Exception {
		ISiteviewApi api = EmbeddedDatabase.start();
		// Every mysql.user row must have host localhost, so no account exists for other hosts.
		assertEquals(0, ((Number) api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("select count(*) from mysql.user where host <> 'localhost'", null)
				.get_Rows().get(0).get_Item(0)).intValue());
		// The first non-loopback IPv4 address of any interface is taken as the machine's LAN
		// address; if there is none, the rest of the test is skipped.
		InetAddress lan = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).findFirst().orElse(null);
		Assume.assumeNotNull(lan);
		// Connecting there on the database port must be refused; a connection that succeeds fails
		// the test.
		try (Socket s = new Socket(lan, Integer.getInteger("itoss.db.port"))) {
			fail("the server takes connections at " + lan);
		} catch (ConnectException expected) {
		}
	}
}
