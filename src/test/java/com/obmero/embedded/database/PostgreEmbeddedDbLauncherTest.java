package com.obmero.embedded.database;

import static org.junit.Assert.assertEquals;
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
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Test;

/**
 * PostgreEmbeddedDbLauncher is, in its code, the MySQL launcher on another port: it starts
 * Connector/MXJ's MySQL 5.5.9 (x86_64 Linux only; the test is skipped elsewhere; its mysql
 * client needs Debian's libncurses5) under mysql-mxj of the folder embedded.database.path (else
 * user.dir), creates the databases added and imports user.dir's script/*.sql into the master database.
 */
public class PostgreEmbeddedDbLauncherTest {

	@Test
	public void startsMxjMySqlCreatesTheMasterDatabaseAndImportsTheScript() throws Exception {
		// Other architectures skip the test.
		Assume.assumeTrue("Connector/MXJ's MySQL server is x86_64 only", System.getProperty("os.arch").matches("amd64|x86_64"));
		String userDir = System.getProperty("user.dir");
		File bundles = new File(userDir, "bundles");
		File root = Files.createTempDirectory("postgre").toFile();
		// The launcher reads config/ and script/ under user.dir, so both bundles are copied into
		// the new root.
		FileUtils.copyDirectory(new File(bundles, "com.obmero.embedded.database.config/config"), new File(root, "config"));
		FileUtils.copyDirectory(new File(bundles, "com.obmero.embedded.database.script/script"), new File(root, "script"));
		File data = new File(root, "db");
		// mysql-mxj/data is made beforehand under the folder given by embedded.database.path.
		new File(data, "mysql-mxj/data").mkdirs();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// the launcher keeps its folders under user.dir, read when its class loads
		System.setProperty("user.dir", root.getPath());
		System.setProperty("embedded.database.path", data.getPath());
		// Both properties must be set before this call.
		PostgreEmbeddedDbLauncher launcher = PostgreEmbeddedDbLauncher.getInstance();
		try {
			// The database folder is embedded.database.path followed by /mysql-mxj.
			assertEquals(data.getPath() + "/mysql-mxj", launcher.getDatabaseDir());
			launcher.setPort(String.valueOf(port));
			launcher.addCreateDatabase("itoss", "utf8", "utf8_general_ci", true);
			launcher.startup();
			try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/itoss", "root", "root")) {
				ResultSet rs = c.createStatement().executeQuery("select count(*) from information_schema.tables where table_schema='itoss'");
				rs.next();
				// More than 30 tables in itoss show that the script import ran.
				assertTrue(rs.getInt(1) > 30);
				// root must have no entry for any host but localhost.
				rs = c.createStatement().executeQuery("select count(*) from mysql.user where host <> 'localhost'");
				rs.next();
				assertEquals("root is granted to this host only", 0, rs.getInt(1));
			}
			assertTrue(new File(data, "mysql-mxj/data/itoss").isDirectory());
			// the server listens on the loopback address only
			InetAddress lan = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
					.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress()).findFirst().orElse(null);
			// Without a non-loopback IPv4 address this check is skipped.
			if (lan != null) {
				try (Socket s = new Socket(lan, port)) {
					fail("the server takes connections at " + lan);
				} catch (ConnectException expected) {
				}
			}
		} finally {
			launcher.shutdown();
			// Both properties are restored so later tests see the real working directory.
			System.clearProperty("embedded.database.path");
			System.setProperty("user.dir", userDir);
			FileUtils.deleteQuietly(root);
		}
	}
}
