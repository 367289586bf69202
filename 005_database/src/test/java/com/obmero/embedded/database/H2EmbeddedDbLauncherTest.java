package com.obmero.embedded.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class H2EmbeddedDbLauncherTest {

	private static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void serversRunOnTheDigitPortsSetAndAClientCreatesADatabaseThroughThem() throws Exception {
		int port = freePort();
		int webPort = freePort();
		File dir = Files.createTempDirectory("h2launcher").toFile();
		H2EmbeddedDbLauncher launcher = new H2EmbeddedDbLauncher();
		launcher.setPort(String.valueOf(port));
		launcher.setPort("90a2");
		launcher.setWebPort(String.valueOf(webPort));
		launcher.setWebPort("");
		launcher.startup();
		String url = "jdbc:h2:tcp://127.0.0.1:" + port + "/" + new File(dir, "itoss").getAbsolutePath();
		try {
			try (Connection c = DriverManager.getConnection(url, "sa", "")) {
				c.createStatement().execute("CREATE TABLE Area (RecId VARCHAR(32) PRIMARY KEY, Name VARCHAR(255))");
				c.createStatement().execute("INSERT INTO Area VALUES ('A', 'north')");
			}
			try (Connection c = DriverManager.getConnection(url, "sa", "")) {
				ResultSet rs = c.createStatement().executeQuery("SELECT Name FROM Area");
				rs.next();
				assertEquals("north", rs.getString(1));
			}
			HttpURLConnection web = (HttpURLConnection) new URL("http://127.0.0.1:" + webPort + "/").openConnection();
			assertEquals(200, web.getResponseCode());
		} finally {
			launcher.shutdown();
			FileUtils.deleteQuietly(dir);
		}
		try {
			DriverManager.getConnection(url, "sa", "").close();
			fail("the TCP server still answers after shutdown");
		} catch (SQLException expected) {
		}
	}
}
