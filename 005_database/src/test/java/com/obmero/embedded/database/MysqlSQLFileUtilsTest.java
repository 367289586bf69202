package com.obmero.embedded.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Import and export through the client programs of the embedded database's folder (bin/mysql,
 * bin/mysqldump: the database bundle's tools, running Debian's mariadb-client) against a MariaDB
 * server (Debian mariadb-server-core) whose socket is the folder's data/mysql.sock.
 */
public class MysqlSQLFileUtilsTest {

	private static File dir;
	private static Process server;
	private static String port;

	@BeforeClass
	public static void startServer() throws Exception {
		dir = Files.createTempDirectory("mysqlfiles").toFile();
		FileUtils.copyDirectory(new File("000_platform/bundles/com.obmero.embedded.database/tools/linux-x86_64"), new File(dir, "bin"));
		for (File f : new File(dir, "bin").listFiles()) {
			f.setExecutable(true);
		}
		File data = new File(dir, "data");
		run("mariadb-install-db", "--no-defaults", "--datadir=" + data, "--auth-root-authentication-method=normal", "--user=root");
		try (ServerSocket s = new ServerSocket(0)) {
			port = String.valueOf(s.getLocalPort());
		}
		server = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--datadir=" + data, "--socket=" + new File(data, "mysql.sock"),
				"--port=" + port, "--bind-address=127.0.0.1", "--user=root", "--skip-grant-tables")
				.redirectErrorStream(true).redirectOutput(new File(dir, "server.log")).start();
		for (int i = 0; i < 300 && !new File(data, "mysql.sock").exists(); i++) {
			Thread.sleep(100);
		}
		run(new File(dir, "bin/mysql").getPath(), "-uroot", "-S", new File(data, "mysql.sock").getPath(), "-e", "create database itoss default character set utf8");
	}

	private static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
		FileUtils.deleteQuietly(dir);
	}

	@Test
	public void importedScriptComesBackInTheExport() throws Exception {
		File script = new File(dir, "in.sql");
		FileUtils.writeStringToFile(script, "CREATE TABLE Area (RecId VARCHAR(32) NOT NULL PRIMARY KEY, Name VARCHAR(255));\n"
				+ "CREATE TABLE MonitorLog (RecId VARCHAR(32));\n"
				+ "INSERT INTO Area VALUES ('A1', '北区');\n", StandardCharsets.UTF_8);
		MysqlSQLFileUtils.getInstance().importSqlScript("localhost", "itoss", "root", "root", port, dir.getPath(), script.getPath());

		File export = new File(dir, "out.sql");
		MysqlSQLFileUtils.getInstance().exportSqlScript("localhost", "itoss", "root", "root", port, dir.getPath(), export.getPath());
		String dump = FileUtils.readFileToString(export, StandardCharsets.UTF_8);
		assertTrue(dump.contains("CREATE TABLE `Area`"));
		assertTrue(dump.contains("'A1','北区'"));
		assertTrue("MonitorLog is left out", !dump.contains("MonitorLog"));
	}

	@Test
	public void failingScriptGivesTheClientsExitAndMessage() throws Exception {
		File script = new File(dir, "bad.sql");
		FileUtils.writeStringToFile(script, "SELECT * FROM NoSuchTable;\n", StandardCharsets.UTF_8);
		try {
			MysqlSQLFileUtils.getInstance().importSqlScript("localhost", "itoss", "root", "root", port, dir.getPath(), script.getPath());
			fail("the import of a failing script succeeded");
		} catch (CommandFailedException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("import itoss database"));
			assertTrue(e.getMessage(), e.getCause().getMessage().contains("NoSuchTable"));
		}
	}
}
