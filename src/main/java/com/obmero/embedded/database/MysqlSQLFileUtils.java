/*
 * Runs the mysql and mysqldump command-line clients as child processes, either to import a SQL
 * file into a database or to dump one to a file. It also searches common install locations for an
 * existing client. The import and export methods build an OS-specific argument list from the
 * server directory and pass the password through the environment. A non-zero exit or any exception
 * is reported as CommandFailedException. The singleton holds no state.
 */
package com.obmero.embedded.database;

import java.io.File;
import java.io.FilenameFilter;
import java.nio.file.Paths;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.FileFilterUtils;

public class MysqlSQLFileUtils {
	
	private static MysqlSQLFileUtils instance = new MysqlSQLFileUtils();
	
	private MysqlSQLFileUtils(){
		
	}
	public static MysqlSQLFileUtils getInstance(){
		return instance;
	}

	/*
	 * 执行sql脚本文件
	 */
	public void importSqlScript(
			String address, 
			String dbname,
			String username, 
			String passwd, 
			String port,
			String mysqlserverpath, 
			String scriptsql) {
		// Label used in every failure message from this method.
		String command = String.format(
				"import %s database",
				dbname);
		try {
			String[] execute_command = null;
			File scriptFile = new File(scriptsql);
			// On Windows the client connects by host and port; elsewhere it is also given the
			// server's socket under data/mysql.sock.
			if(System.getProperty("os.name").toLowerCase().startsWith("win")){
				execute_command = new String[] {
						Paths.get(
								mysqlserverpath,
								"bin","mysql.exe").toString(),
						"-h" + address,
						"-u" + username,
						"-P" + port,
							"--default-character-set=utf8", dbname };
			}else{
				execute_command = new String[]{
						Paths.get(mysqlserverpath,"bin","mysql").toString(),
						"-h"+address,
						"-u"+username,
						"-S", Paths.get(mysqlserverpath,"data","mysql.sock").toString(),
						"-P"+port,
						"--default-character-set=utf8",
						dbname};
			}
			
			// The script file becomes the client's standard input.
			ProcessBuilder pb = new ProcessBuilder(execute_command)
					.redirectInput(scriptFile);
			// the client reads the password from its environment, not from its command line
			pb.environment().put("MYSQL_PWD", passwd);
			Process p = pb.start();

			// read while it runs: a full pipe would stop the client
			String out = IOUtils.toString(p.getInputStream());
			String err = IOUtils.toString(p.getErrorStream());
			// On failure, the message is stdout when it is non-empty, and stderr otherwise.
			if (p.waitFor() != 0) {

				if (out != null && !out.isEmpty()) {
				
					p.destroy();
					throw new CommandFailedException(command, dbname, p.waitFor(),
							out);
				} else {
					p.destroy();
					throw new CommandFailedException(command, dbname, p.waitFor(),
							err);
				}
			} else {
				System.out.println(" import success");
				p.destroy();
			}
		} catch (Exception e) {
			// Exceptions from starting or waiting on the process are reported through
			// CommandFailedException with their message.
			throw new CommandFailedException(command, dbname, e.getMessage(), e);
		}
	}
	/*
	 * 导出数据库
	 */

	public void exportSqlScript(String serveraddress, String dbname,
			String username, String passwd, String port,
			String mysqlserverpath, String scriptsql) {
		String command = String.format(
				"export %s database",
				dbname);
		try {
			String[] execute_command =null; 
			File scriptFile = new File(scriptsql);
			if(System.getProperty("os.name").toLowerCase().startsWith("win")){
				execute_command= new String[] {
						Paths.get(mysqlserverpath, "bin", "mysqldump").toString(),
						"-h" + serveraddress,
						"--ignore-table=" + dbname + ".MonitorLog",
						"-u" + username, 
						 "-P" + port,
						 "-R",
						 "--skip-lock-tables",
						 dbname };
			}else{
				execute_command = new String[]{
						Paths.get(mysqlserverpath,"bin","mysqldump").toString(),
						"-h"+serveraddress,
						"--ignore-table="+dbname + ".MonitorLog",
						"-u"+username,
						"-S"+Paths.get(mysqlserverpath,"data","mysql.sock").toString(),
						"-P"+port,
						"-R",
						"--skip-lock-tables",
						dbname};
			}
			ProcessBuilder pb = new ProcessBuilder(execute_command)
					.redirectOutput(scriptFile);
			pb.environment().put("MYSQL_PWD", passwd);
			Process p = pb.start();

			if (p.waitFor() != 0) {

				String out = IOUtils.toString(p.getInputStream());
				String err = IOUtils.toString(p.getErrorStream());
				if (out != null && !out.isEmpty()) {
					throw new CommandFailedException(command, dbname, p.waitFor(),
							out);
				} else {
					throw new CommandFailedException(command, dbname, p.waitFor(),
							err);
				}
			} else {
				System.out.println(" export success");
				p.destroy();
			}
		} catch (Exception e) {
			throw new CommandFailedException(command, dbname, e.getMessage(), e);
		}
	}

	/**
	 * Lookup order is MYSQL_HOME, then mysql_home, then a search for mysqldump.exe under the MySQL
	 * folders in Program Files on Windows, or /usr/bin/mysqldump elsewhere. Returns an install
	 * root with forward slashes, or an empty string when nothing is found.
	 */
	public String searchExistsMysqlClient() {

		String mysql_home = null;

		if (System.getenv("MYSQL_HOME") != null
				&& System.getenv("MYSQL_HOME").trim().length() > 0) {
			mysql_home = System.getenv("MYSQL_HOME").trim();
		} else if (System.getenv("mysql_home") != null
				&& System.getenv("mysql_home").trim().length() > 0) {
			mysql_home = System.getenv("mysql_home").trim();
		}
		if (mysql_home == null || mysql_home.length() <= 0) {
			String os = System.getProperty("os.name").trim();
			boolean x86 = System.getProperty("os.arch").trim().endsWith("86");
			if (os.toLowerCase().startsWith("win")) {
				String path = null;
				final String filename = "mysqldump.exe";
				// When os.arch does not end in 86, for example amd64, the (x86) folder is tried
				// first and then the plain one.
				if (!x86) {
					path = getMysqlDumpFilePath("C:\\Program Files (x86)\\MySQL\\",filename);
				}
				if (path == null) {
					path = getMysqlDumpFilePath("C:\\Program Files\\MySQL\\",filename);
				}
				if (path != null) {
					return path.replaceAll("\\\\", "/");
				}
			} else { // 非windows系统
				File file = new File("/usr/bin/mysqldump");
				if (file.exists()) {
					return "/usr/";
				}
			}
		} else {
			return mysql_home.replaceAll("\\\\", "/");
		}
		return "";

	}

	public String getMysqlDumpFilePath(String dir,
			final String filename) {
		
		File file = new File(dir);
		
		
		// Searches all subdirectories recursively, comparing each lowercased file name with the
		// given name.
		Collection<File> mysqlDumpFileList = FileUtils.listFiles(file,
				FileFilterUtils.asFileFilter(new FilenameFilter() {

					@Override
					public boolean accept(File dir, String name) {
						return name.toLowerCase().equals(filename);
					}

				}), DirectoryFileFilter.INSTANCE);

		if (mysqlDumpFileList.size() > 0) {
			File mysqlFile = mysqlDumpFileList.iterator().next();

			// Only the first match is used, and its grandparent is returned with a slash appended:
			// C:\Program Files\MySQL\S\bin\mysqldump.exe yields C:\Program Files\MySQL\S/, which
			// the caller turns into C:/Program Files/MySQL/S/.
			return mysqlFile.getParentFile().getParentFile().getPath() + "/";
		}
		return null;
	}

}
