/*
 * Starts H2EmbeddedDbLauncher on two free ports and checks it over TCP and HTTP. In the first
 * test, the later invalid setPort and setWebPort calls must leave the earlier digit values in
 * force. A client then creates a database file in a temporary folder, reads it back on a new
 * connection and gets the web console, and after shutdown the TCP port must refuse. The second
 * test connects through a non-loopback address of this host and expects the TCP server to refuse
 * and the web server to answer with its refusal page.
 */
package com.obmero.embedded.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.h2.api.ErrorCode;
import org.junit.Assume;
import org.junit.Test;

public class H2EmbeddedDbLauncherTest {

	/**
	 * Binding port 0 yields a free port, which is released when the socket closes; the launcher
	 * binds it afterwards.
	 */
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
		// "90a2" has non-digits, so for the connection below to work the launcher must keep the
		// port set just before.
		launcher.setPort("90a2");
		launcher.setWebPort(String.valueOf(webPort));
		launcher.setWebPort("");
		launcher.startup();
		// An absolute file path under the temporary folder; H2 creates the database on the first
		// connection.
		String url = "jdbc:h2:tcp://127.0.0.1:" + port + "/" + new File(dir, "itoss").getAbsolutePath();
		try {
			try (Connection c = DriverManager.getConnection(url, "sa", "")) {
				c.createStatement().execute("CREATE TABLE Area (RecId VARCHAR(32) PRIMARY KEY, Name VARCHAR(255))");
				c.createStatement().execute("INSERT INTO Area VALUES ('A', 'north')");
			}
			// A fresh connection, so the row is read from what the server kept, not from the first
			// session.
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
		// After shutdown, getConnection must throw SQLException; reaching fail means the server
		// still listened.
		try {
			DriverManager.getConnection(url, "sa", "").close();
			fail("the TCP server still answers after shutdown");
		} catch (SQLException expected) {
		}
	}

	@Test
	public void serversRefuseClientsOfOtherHosts() throws Exception {
		// an address of this host that H2 takes for another host's: neither loopback nor the host name's
		List<InetAddress> named = Arrays.asList(InetAddress.getAllByName(InetAddress.getLocalHost().getHostAddress()));
		// Takes the first IPv4 address that is neither loopback nor among the host name's
		// addresses; the assumption below skips the test when there is none.
		InetAddress other = NetworkInterface.networkInterfaces().flatMap(NetworkInterface::inetAddresses)
				.filter(a -> a instanceof Inet4Address && !a.isLoopbackAddress() && !named.contains(a)).findFirst().orElse(null);
		Assume.assumeNotNull(other);
		int port = freePort();
		int webPort = freePort();
		File dir = Files.createTempDirectory("h2launcher").toFile();
		H2EmbeddedDbLauncher launcher = new H2EmbeddedDbLauncher();
		launcher.setPort(String.valueOf(port));
		launcher.setWebPort(String.valueOf(webPort));
		launcher.startup();
		try {
			try {
				DriverManager.getConnection("jdbc:h2:tcp://" + other.getHostAddress() + ":" + port + "/" + new File(dir, "itoss").getAbsolutePath(), "sa", "").close();
				fail("the TCP server takes a client of another host");
			} catch (SQLException expected) {
				assertEquals(ErrorCode.REMOTE_CONNECTION_NOT_ALLOWED, expected.getErrorCode());
			}
			String page = IOUtils.toString(new URL("http://" + other.getHostAddress() + ":" + webPort + "/").openStream(), StandardCharsets.UTF_8);
			// The web server still answers another host, but with a page naming webAllowOthers
			// instead of the console.
			assertTrue(page, page.contains("webAllowOthers"));
		} finally {
			launcher.shutdown();
			FileUtils.deleteQuietly(dir);
		}
	}
}
