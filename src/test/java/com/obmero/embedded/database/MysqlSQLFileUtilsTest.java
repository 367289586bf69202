/*
 * startServer runs once for the class. It loads the program's server options and keeps only real
 * server options, points port and socket into a temporary folder and starts the server with
 * root/root. It then copies the bundled client tools into bin and creates the itoss and restored
 * databases. run() sends SQL through bin/mysql over that socket and fails on a nonzero exit. The
 * tests call MysqlSQLFileUtils with the temporary folder as its database folder, and they share
 * one server and its databases, so tables a test creates remain for later tests.
 */
package com.obmero.embedded.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.mysql.management.MysqldResource;

/**
 * Import and export through the client programs of the embedded database's folder (bin/mysql,
 * bin/mysqldump: the database bundle's tools, over Debian's mariadb-client) against the program's
 * database server, Connector/MXJ's MySQL 5.5.9 with the program's settings (x86_64 only: skipped
 * elsewhere), whose socket is the folder's data/mysql.sock.
 */
public class MysqlSQLFileUtilsTest {

	private static File dir;
	private static MysqldResource server;
	private static String port;

	@BeforeClass
	public static void startServer() throws Exception {
		// An assumption in @BeforeClass skips every test of the class on other architectures.
		Assume.assumeTrue("Connector/MXJ's MySQL server is x86_64 only", System.getProperty("os.arch").matches("amd64|x86_64"));
		dir = Files.createTempDirectory("mysqlfiles").toFile();
		Properties options = new Properties();
		try (FileInputStream in = new FileInputStream("bundles/com.obmero.embedded.database.config/config/mysql.properties")) {
			options.load(in);
		}
		try (ServerSocket s = new ServerSocket(0)) {
			port = String.valueOf(s.getLocalPort());
		}
		// Drops the section header and keys that are not server options before the options reach
		// the server.
		options.keySet().removeAll(Arrays.asList("[mysqld]", "CONFIG_TITLE", "default_root_passwd"));
		options.put("port", port);
		// The same socket path run() passes with -S, so the clients reach this server.
		options.put("socket", new File(dir, "data/mysql.sock").getPath());
		// The user created here is root/root, matching the -uroot -proot in run().
		options.put("initialize-user", "true");
		options.put("initialize-user.user", "root");
		options.put("initialize-user.password", "root");
		options.put("user", "root");
		server = new MysqldResource(dir);
		server.start("mysqlfiles", options);
		// over MXJ's own client, as the launcher's copy leaves bin/
		FileUtils.copyDirectory(new File("bundles/com.obmero.embedded.database/tools/linux-x86_64"), new File(dir, "bin"));
		// Copied files may lack the execute permission, so it is set on each one.
		for (File f : new File(dir, "bin").listFiles()) {
			f.setExecutable(true);
		}
		// itoss receives the scripts; restored receives the exported dump for comparison.
		run("create database itoss default character set utf8; create database restored default character set utf8");
	}

	private static String run(String sql) throws Exception {
		// Stderr is merged into stdout, so a failing statement's error text ends up in the
		// returned output.
		Process p = new ProcessBuilder(new File(dir, "bin/mysql").getPath(), "-uroot", "-proot", "-S", new File(dir, "data/mysql.sock").getPath(),
				"--default-character-set=utf8", "-e", sql).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A nonzero exit fails the assertion, with the client's output as the message.
		assertEquals(out, 0, p.waitFor());
		return out;
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// server is still null when the assumption skipped the class before the start.
		if (server != null) {
			server.shutdown();
		}
		FileUtils.deleteQuietly(dir);
	}

	@Test
	public void exportReadBackGivesTheSameRows() throws Exception {
		File script = new File(dir, "in.sql");
		// The script covers Chinese text, NULLs, a doubled quote, a backslash and a newline
		// escape. It also creates a MonitorLog table that the export must leave out.
		FileUtils.writeStringToFile(script, "CREATE TABLE Area (RecId VARCHAR(32) NOT NULL PRIMARY KEY, Name VARCHAR(255), Num INT, At DATETIME, Notes TEXT);\n"
				+ "CREATE TABLE MonitorLog (RecId VARCHAR(32));\n"
				+ "INSERT INTO Area VALUES ('A1', '北区', 3, '2026-01-02 03:04:05', 'it''s\\\\a\\nb'), ('A2', NULL, NULL, NULL, NULL);\n", StandardCharsets.UTF_8);
		MysqlSQLFileUtils.getInstance().importSqlScript("localhost", "itoss", "root", "root", port, dir.getPath(), script.getPath());

		File export = new File(dir, "out.sql");
		MysqlSQLFileUtils.getInstance().exportSqlScript("localhost", "itoss", "root", "root", port, dir.getPath(), export.getPath());
		MysqlSQLFileUtils.getInstance().importSqlScript("localhost", "restored", "root", "root", port, dir.getPath(), export.getPath());
		String rows = "select * from %s.Area order by RecId";
		// Identical query output from both databases shows the export and re-import kept every row
		// and value.
		assertEquals(run(String.format(rows, "itoss")), run(String.format(rows, "restored")));
		assertTrue(run(String.format(rows, "restored")).contains("北区"));
		// Only area is listed, in the lower case the server reports, so MonitorLog was not
		// exported.
		assertEquals("MonitorLog is left out", "Tables_in_restored\narea\n", run("show tables from restored"));
	}

	@Test
	public void failingScriptGivesTheClientsExitAndMessage() throws Exception {
		File script = new File(dir, "bad.sql");
		FileUtils.writeStringToFile(script, "SELECT * FROM NoSuchTable;\n", StandardCharsets.UTF_8);
		try {
			MysqlSQLFileUtils.getInstance().importSqlScript("localhost", "itoss", "root", "root", port, dir.getPath(), script.getPath());
			fail("the import of a failing script succeeded");
		} catch (CommandFailedException e) {
			// The exception message names the operation and the database; its cause carries the
			// client's output with the error.
			assertTrue(e.getMessage(), e.getMessage().contains("import itoss database"));
			assertTrue(e.getMessage(), e.getCause().getMessage().contains("NoSuchTable"));
		}
	}

	@Test
	public void importAndExportLogInAsTheUserGiven() throws Exception {
		// A second user with rights only on itoss, so success shows the given user and password
		// were used.
		run("grant all on itoss.* to 'filer'@'localhost' identified by 'filer-pw'");
		File script = new File(dir, "filer.sql");
		FileUtils.writeStringToFile(script, "CREATE TABLE ByFiler (RecId VARCHAR(32));\n", StandardCharsets.UTF_8);
		MysqlSQLFileUtils.getInstance().importSqlScript("localhost", "itoss", "filer", "filer-pw", port, dir.getPath(), script.getPath());
		File export = new File(dir, "filer-out.sql");
		MysqlSQLFileUtils.getInstance().exportSqlScript("localhost", "itoss", "filer", "filer-pw", port, dir.getPath(), export.getPath());
		assertTrue(FileUtils.readFileToString(export, StandardCharsets.UTF_8).contains("CREATE TABLE `byfiler`"));
	}

	@Test
	public void passwordIsNotOnTheClientsCommandLine() throws Exception {
		// a client that writes down its arguments
		File client = new File(dir, "args/bin/mysql");
		// A shell script in place of mysql that writes its arguments to mysql.args beside itself.
		// Passing the args folder as the database folder makes importSqlScript run it.
		FileUtils.writeStringToFile(client, "#!/bin/sh\necho \"$@\" > \"$0.args\"\n", StandardCharsets.UTF_8);
		client.setExecutable(true);
		File script = new File(dir, "empty.sql");
		FileUtils.writeStringToFile(script, "", StandardCharsets.UTF_8);
		MysqlSQLFileUtils.getInstance().importSqlScript("localhost", "itoss", "root", "root-pw", port, new File(dir, "args").getPath(), script.getPath());
		String args = FileUtils.readFileToString(new File(dir, "args/bin/mysql.args"), StandardCharsets.UTF_8);
		assertTrue(args, args.contains("-uroot"));
		// The user name is on the command line, but the password root-pw must not be.
		assertFalse(args, args.contains("root-pw"));
	}

	@Test(timeout = 60000)
	public void importOfAScriptWithMuchOutputEnds() throws Exception {
		File script = new File(dir, "output.sql");
		FileUtils.writeStringToFile(script, "SELECT REPEAT('x', 1000000);\n", StandardCharsets.UTF_8);
		MysqlSQLFileUtils.getInstance().importSqlScript("localhost", "itoss", "root", "root", port, dir.getPath(), script.getPath());
	}

	@Test
	public void windowsWithoutAMysqlClientFindsNone() throws Exception {
		// both MySQL folders, without mysqldump (here, folders of the working directory)
		File[] folders = { new File("C:\\Program Files (x86)\\MySQL\\"), new File("C:\\Program Files\\MySQL\\") };
		// Skips when MYSQL_HOME or either folder already exists. os.name is then set to Windows 10
		// so the Windows search runs, and an empty result means no client was found. Both the
		// property and the folders are restored afterwards.
		Assume.assumeTrue(System.getenv("MYSQL_HOME") == null && System.getenv("mysql_home") == null && !folders[0].exists() && !folders[1].exists());
		String os = System.getProperty("os.name");
		System.setProperty("os.name", "Windows 10");
		try {
			for (File f : folders) {
				f.mkdirs();
			}
			assertEquals("", MysqlSQLFileUtils.getInstance().searchExistsMysqlClient());
		} finally {
			System.setProperty("os.name", os);
			for (File f : folders) {
				f.delete();
			}
		}
	}
}
