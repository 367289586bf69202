package com.obmero.embedded.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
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
 * client needs Debian's libncurses5) under user.dir/mysql-mxj, creates the databases added and
 * imports script/*.sql into the master database.
 */
public class PostgreEmbeddedDbLauncherTest {

	@Test
	public void startsMxjMySqlCreatesTheMasterDatabaseAndImportsTheScript() throws Exception {
		Assume.assumeTrue("Connector/MXJ's MySQL server is x86_64 only", System.getProperty("os.arch").matches("amd64|x86_64"));
		String userDir = System.getProperty("user.dir");
		File bundles = new File(userDir, "000_platform/bundles");
		File root = Files.createTempDirectory("postgre").toFile();
		FileUtils.copyDirectory(new File(bundles, "com.obmero.embedded.database.config/config"), new File(root, "config"));
		FileUtils.copyDirectory(new File(bundles, "com.obmero.embedded.database.script/script"), new File(root, "script"));
		new File(root, "mysql-mxj/data").mkdirs();
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// the launcher keeps its folders under user.dir, read when its class loads
		System.setProperty("user.dir", root.getPath());
		PostgreEmbeddedDbLauncher launcher = PostgreEmbeddedDbLauncher.getInstance();
		try {
			assertEquals(root.getPath() + "/mysql-mxj", launcher.getDatabaseDir());
			launcher.setPort(String.valueOf(port));
			launcher.addCreateDatabase("itoss", "utf8", "utf8_general_ci", true);
			launcher.startup();
			try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:" + port + "/itoss", "root", "root")) {
				ResultSet rs = c.createStatement().executeQuery("select count(*) from information_schema.tables where table_schema='itoss'");
				rs.next();
				assertTrue(rs.getInt(1) > 30);
			}
		} finally {
			launcher.shutdown();
			System.setProperty("user.dir", userDir);
			FileUtils.deleteQuietly(root);
		}
	}
}
