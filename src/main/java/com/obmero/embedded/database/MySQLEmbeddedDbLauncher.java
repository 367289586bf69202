/*
 * Runs an embedded MySQL server through the mysql-management library, either from a plain working
 * directory or inside the Eclipse runtime, as one eagerly created instance. The constructor picks
 * the database directory from a system property or the working directory, then copies missing
 * client tools into its bin folder. startup prepares the data directory, builds server options
 * from a properties file and launches the server. Only on a first run, meaning an empty data
 * directory, does it grant root privileges, create every database queued by addCreateDatabase and
 * import the default SQL script into the master database. addCreateDatabase and setPort must
 * therefore be called before startup.
 */
package com.obmero.embedded.database;

import Siteview.Database.IEmbeddedDbLauncher;

import com.mysql.management.MysqldResource;
import com.mysql.management.util.QueryUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

public class MySQLEmbeddedDbLauncher implements IEmbeddedDbLauncher{
	
	private final String CONFIG_PLUGIN_NAME = "com.obmero.embedded.database.config";
	private final String SCRIPT_PLUGIN_NAME="com.obmero.embedded.database.script";
	
	/**
	 * Working directory of the JVM; throughout the class, a path containing "eclipse" is treated
	 * as running inside the IDE.
	 */
	private final  String ROOT_DIR = System.getProperty("user.dir");
	private final  String MYSQL_CONFIG_PATH="config/mysql.properties";
	private final  String SCRIPT_PATH="script";
	
	private MysqldResource mysqldResource;
	
	/**
	 * Base directory taken from the embedded.database.path property; the constructor strips one
	 * trailing slash and falls back to ROOT_DIR when the property is null or blank.
	 */
	public String DATA_DIR = System.getProperty("embedded.database.path");
	
	/**
	 * Database that receives the default SQL script; the last database added with the master flag
	 * set replaces it.
	 */
	private String MASTER_DB_NAME = "itoss";
   
    /**
     * Databases to create on a first run, kept in insertion order; duplicates are not filtered.
     */
    private List< CreateDbProp > createDbLists=new ArrayList<CreateDbProp>();
    
    /**
     * Port used both for the server and for the JDBC URLs; setPort changes it only for all-digit
     * values.
     */
    private String PORT="3308";
    
    /**
     * Root of the MySQL installation holding bin and data: DATA_DIR/mysql-mxj outside Eclipse, or
     * the parent of the bundle's data folder inside it. It stays null if that lookup throws.
     */
    public  String DATABASE_DIR;


	private MySQLEmbeddedDbLauncher(){
		//假如参数embedded.database.path为null,则未通过双击jar文件方式运行
		if(DATA_DIR!=null && DATA_DIR.trim().length()!=0){
			if(DATA_DIR.trim().endsWith("/")){
				DATA_DIR = DATA_DIR.substring(0,DATA_DIR.length()-1);
			}
		}else{
			DATA_DIR=ROOT_DIR;		
		}
		// Example: a DATA_DIR of /opt/app gives a DATABASE_DIR of /opt/app/mysql-mxj.
		if(DATA_DIR.indexOf("eclipse")==-1)//通过java -jar itoss.jar数据库mysql运行方式
		 DATABASE_DIR=DATA_DIR+"/mysql-mxj";
		else{ //通过eclipse方式运行
			try {
				String path = FileLocator.toFileURL(Platform.getBundle("com.obmero.embedded.database").getResource("data"))
						.getPath();
				// The parent of the bundle's data folder is used, so bin and data sit side by
				// side, as they do outside Eclipse.
				DATABASE_DIR =new File(path).getParent();
						
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
		}
		// Failures are only printed, so building the singleton does not fail because of missing
		// tools.
		try {
			//缺少mysql客户端工具时从插件中复制
			 createMysqlDumpFile(DATABASE_DIR);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Created when the class loads; because the constructor copies files, loading the class
	 * already touches the file system.
	 */
	private static MySQLEmbeddedDbLauncher instance =new MySQLEmbeddedDbLauncher();
	
	public static MySQLEmbeddedDbLauncher getInstance(){
		return instance;
	}

	@Override
	public String getDatabaseDir() {
		return DATABASE_DIR;
	}
	
    @Override
	public void setPort(String port) {
    	if(port!=null && port.trim().length()>0 && port.matches("\\d+"))
    		PORT=port;
	}

	@Override
	public void addCreateDatabase(String databaseName, String character,
			String collation,boolean masterdb) throws Exception {
		// A null or blank name throws before anything is queued. A valid master entry also becomes
		// the script target, and the last such call wins.
		if(databaseName!=null && databaseName.trim().length()>0)
		createDbLists.add(new CreateDbProp(databaseName,character,collation,masterdb));
		else{
			throw new Exception("create database name is empty ");
		}
		if(masterdb){
			MASTER_DB_NAME = databaseName;
		}
	}

	@Override
	public void startup() throws Exception {
		// Order matters: the data directory must exist before the first-run flag is known, and the
		// properties, whose socket line may be rewritten, must be read before launching.
		boolean isInit = initMySqlDataDir();	
		Map<String,String> paramMap = initLauncherParams();
		launcherDatabase(isInit,PORT,paramMap);
	}

	@Override
	public void shutdown() throws Exception {
		if(mysqldResource!=null){
			mysqldResource.shutdown();
		}
	}

	/**
	 * 初始化参数,主要是mysql运行时的一些启动参数，其余的通过properties文件进行设置
	 * @return
	 */
	public Map<String,String> initLauncherParams() throws Exception{
		// Copies the properties into a mutable string map, so launcherDatabase can remove the keys
		// it consumes.
		Map<String,String> paramMap =new HashMap<String,String>();
		paramMap.putAll((Map)getMySqlConfigProp());
		return paramMap;
	}
	
	/**
	 * 初始化mysql存放数据的目录
	 * @throws Exception
	 */
	public boolean initMySqlDataDir() throws Exception {
		// Only in the plain working-directory case outside Eclipse is the bundled data folder
		// seeded into DATABASE_DIR/data when it is absent; an existing folder is left untouched.
		if(DATA_DIR.equals(ROOT_DIR) && ROOT_DIR.indexOf("eclipse")==-1){
			File datadir =new File(DATABASE_DIR,"data");
			if(!datadir.exists()){
				File sourceFile;
				sourceFile = new File(FileLocator.toFileURL(Platform.getBundle("com.obmero.embedded.database").getResource("data"))
								.getPath());
				File pointFile = new File(DATABASE_DIR,"data");
				FileUtils.copyDirectory(sourceFile, pointFile);	
			}				
		}
		File database_data_dir = new File(DATABASE_DIR,"data");
		// A missing or empty data folder marks a first run, which later triggers user
		// initialization, database creation and the script import.
		boolean isInit = true;
		if(database_data_dir.exists() && database_data_dir.list().length!=0){
			isInit =false;
		}
		return isInit;
	
	}
	
	/**
	 * 缺少mysql、mysqldump等命令时从插件中复制到bin目录
	 * @throws Exception 
	 */
	public void createMysqlDumpFile(String databaseDir) throws Exception {
		try{
		File dumpFile=null,dumpslow=null,mysqlFile =null;
		File binDir=new File(databaseDir+"/bin/");
		String dir=null;
		String osname = System.getProperty("os.name");
		// Only Windows and Linux names are mapped; on any other OS all three files stay null and
		// nothing is copied.
		if(osname.toLowerCase().startsWith("win")){
			dumpFile=new File(binDir,"mysqldump.exe");
			mysqlFile = new File(binDir,"mysql.exe");
			dumpslow=new File(binDir,"mysqldumpslow.pl");
			dir="tools/windows/";
		}else if(osname.toLowerCase().startsWith("linux")){
			dumpFile=new File(binDir,"mysqldump");
			mysqlFile =new File(binDir,"mysql");
			dumpslow=new File(binDir,"mysqldumpslow");
			dir="tools/linux-x86_64/";
		}
		// Copying happens when either mysqldump or mysql is missing; all three tools are then
		// copied, replacing any that are already present.
		if((dumpFile!=null && !dumpFile.exists()) || (mysqlFile!=null && !mysqlFile.exists())){
			File sourceDir = new File(FileLocator.toFileURL(Platform.getBundle("com.obmero.embedded.database").getResource(dir)).getPath());
			
				if(!binDir.exists()){
					binDir.mkdir();
				}			
				boolean isWin = osname.toLowerCase().startsWith("win");
				FileUtils.copyFile(new File(sourceDir,isWin?"mysql.exe":"mysql"),  mysqlFile);
				FileUtils.copyFile(new File(sourceDir,isWin?"mysqldump.exe":"mysqldump"),  dumpFile);
				FileUtils.copyFile(new File(sourceDir,isWin?"mysqldumpslow.pl":"mysqldumpslow"),  dumpslow);
				
				if(!osname.toLowerCase().startsWith("win")){
					// Makes the copied tools executable; the command runs through a shell and is
					// waited for, and its failures are only printed.
					String[] chmodCommand ={"/bin/sh","-c","chmod -R 777 "+databaseDir+"/bin"};
					try {
						Process chmod=Runtime.getRuntime().exec(chmodCommand);
						chmod.waitFor();
						chmod.destroy();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}	
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * 读取配置文件根据参数来启动MySQL数据库
	 * 
	 * 
	 * @param isInit
	 *            是否是第一次初始化
	 * @param port
	 *            端口号
	 * @return MysqlResource实例
	 * @throws Exception
	 */
	public MysqldResource launcherDatabase(boolean isInit,String port,Map<String,String> paramMap) throws Exception {
		// The server is managed from DATABASE_DIR, which holds bin and data.
		mysqldResource = new MysqldResource(new File(DATABASE_DIR));
	
		
		/*
		 * 数据库基本参数: 参数 说明 port MySQL 服务器的端口 (默认 = 3306), 如果不含,则使用默认 socket
		 * MySQL 服务器的 socket (如果 port 非空) pid-file 带路径信息的 pid 文件名称 password 设置
		 * root 用户的密码 bind-address 要绑定的服务器的 ip 地址,可以是 ip4 或 ip6 地址或主机名
		 */
		Map<String, String> database_options = new HashMap<String, String>();
		/*
		 * 必需初始化目录
		 */
		
		String default_root_passwd = paramMap.remove("default_root_passwd");
		
		// The password key is taken out of paramMap so it is not passed on as a server option; a
		// blank or missing value falls back to a built-in default.
		default_root_passwd = (default_root_passwd!=null && default_root_passwd.trim().length()>0)?default_root_passwd.trim():"root";
		
		// These options have the library create the root account with this password, and only on a
		// first run.
		if (isInit) {
			database_options.put("initialize-user", "true");
			database_options.put("initialize-user.user", "root");
			database_options.put("initialize-user.password", default_root_passwd);
		}
		// Entries from the properties file are copied after the init options, so a key of the same
		// name in the file overrides them.
		for (Map.Entry<String, String> entry : paramMap
				.entrySet()) {
			database_options.put(entry.getKey(), entry.getValue());
		}

		/*
		 * 非Windows系统下用user参数指定运行用户
		 */
		if (!System.getProperty("os.name").toLowerCase().contains("windows")) {
			database_options.put("user", "root");
		}
		// If isRunning already reports true, start is skipped and the check below still passes.
		if (!mysqldResource.isRunning()) {
			mysqldResource.start("test-mysqld-thread", database_options);
		} else {
			System.out.println("MySQL is running.");
		}
		if (!mysqldResource.isRunning()) {
			throw new RuntimeException("MySQL did not start.");
		} else {
			// 第一次初始化时要创建database
			if (isInit) {	
				// First-run steps run in this order: grant privileges, create each queued
				// database, then import the default script into MASTER_DB_NAME.
				grantRootCompetence(default_root_passwd);
				// 创建database
				createDatabases(createDbLists,default_root_passwd);
               //导入默认的sql语句
				MysqlSQLFileUtils.getInstance().importSqlScript("localhost",MASTER_DB_NAME,"root",default_root_passwd,port,DATABASE_DIR,getDefaultScriptSql());
			}
		}
		return mysqldResource;
	}
	
	

	public void grantRootCompetence(String default_root_passwd)
			throws Exception {
		String dbName = "mysql";
		/*
		 * 指定mysql连接的各参数
		 */
		String url = "jdbc:mysql://localhost:" + PORT + "/" + dbName
				+ "?" + "createDatabaseIfNotExist=true";
		Connection conn = null;
		try {
			String grant_sql="GRANT ALL PRIVILEGES ON *.* TO root@localhost IDENTIFIED BY ?;";
			
			String grant_flush_sql="FLUSH PRIVILEGES;";
			
			conn = DriverManager.getConnection(url,
							 "root",default_root_passwd);
			QueryUtil queryUtil = new QueryUtil(conn);

			// The password is bound as a statement parameter, and it is the same one used to
			// connect.
			queryUtil.executeUpdate(grant_sql, new Object[] { default_root_passwd });
			
			queryUtil.executeUpdate(grant_flush_sql);
			
		}finally{
			if (conn != null)
				conn.close();
		}
	}
	
	private void createDatabases(List<CreateDbProp> createDbProps,String default_root_passwd) throws Exception {
		// Databases are created in the order they were added, each over its own connection; the
		// first failure ends the loop and propagates.
		for(CreateDbProp prop:createDbProps){
			executeCreateDatabase(
					prop.getDBName(),
					prop.getCharacter(),
					prop.getCollation(),
					default_root_passwd
					);
		}
	}

	public void executeCreateDatabase(
			String databaseName,
			String character,
			String collation,
			String default_root_passwd)
			throws Exception {
		
		/*
		 * 指定mysql连接的各参数
		 */
		String url = "jdbc:mysql://localhost:" + PORT + "/%s?"
				+ "createDatabaseIfNotExist=true";
		String dbName = "mysql";
		Connection conn = null;
		try {
			// The %s in the URL is filled with the mysql schema.
			conn = DriverManager.getConnection(String.format(url, dbName),"root",default_root_passwd);
			QueryUtil queryUtil = new QueryUtil(conn);
			
			StringBuffer create_database_sql=new StringBuffer();
			create_database_sql.append("create database ").append(databaseName);
			
			// Character set and collation are added only when both are non-blank; otherwise the
			// server defaults apply. Example: x with utf8 and utf8_general_ci gives "create
			// database x DEFAULT CHARACTER SET utf8 COLLATE utf8_general_ci ;".
			if(character!=null && collation !=null && character.trim().length() >0 && collation.trim().length() > 0){
				create_database_sql.append(" DEFAULT CHARACTER SET ").append(character).append(" COLLATE ").append(collation);
			}
			create_database_sql.append(" ;");
			queryUtil.executeUpdate(create_database_sql.toString());
			
		}finally{
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * Returns the first file whose name ends in sql, in listing order. Outside Eclipse it prefers
	 * ROOT_DIR/script; otherwise it takes a file from the script bundle and, outside Eclipse,
	 * copies it into ROOT_DIR/script so later runs find it there. Returns null when neither source
	 * has one.
	 */
	public String getDefaultScriptSql() throws Exception{
		
		boolean ifDefaultDir=false;
		
		String default_script_dir_path=ROOT_DIR+"/"+SCRIPT_PATH;
		
		File default_script_dir = new File(default_script_dir_path);
		
		if(ROOT_DIR.indexOf("eclipse")==-1){
			ifDefaultDir = true;
			if(!default_script_dir.exists()){
				// A newly made folder holds no scripts, so the bundle is consulted next.
				default_script_dir.mkdirs();
			}else{
				//目录存在,该目录有sql脚本文件
				File[] default_script_sql = default_script_dir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if(name.endsWith("sql")){
							return true;
						}
						return false;
					}
				});
				if(default_script_sql.length!=0)
					return default_script_sql[0].getPath();
			}
			
		}
		
		if(Platform.getBundle(SCRIPT_PLUGIN_NAME)!=null){
			String eclipse_script_dir_path = FileLocator.toFileURL(Platform.getBundle(SCRIPT_PLUGIN_NAME).getEntry(
					SCRIPT_PATH)).getPath();
			File eclipse_script_dir = new File(eclipse_script_dir_path);
			File[] eclipse_script_sql = eclipse_script_dir.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if(name.endsWith("sql")){
						return true;
					}
					return false;
				}
			});
			
			if(eclipse_script_sql.length>0){
				if(ifDefaultDir){
					FileUtils.copyFileToDirectory(eclipse_script_sql[0], default_script_dir);
					return default_script_dir+"/"+eclipse_script_sql[0].getName();
				}else{
					return eclipse_script_sql[0].getPath();
				}
			}
		}
		return null;
	}

	
	/**
	 * Outside Eclipse the editable copy is ROOT_DIR/config/mysql.properties. It is created from
	 * the config bundle on first use, or rewritten when its socket value differs from
	 * DATABASE_DIR/data/mysql.sock. Inside Eclipse the bundle file is read directly and never
	 * rewritten.
	 */
	public Properties getMySqlConfigProp() throws Exception {
		Properties prop = new Properties();
		File configFile = null;
		if(ROOT_DIR.indexOf("eclipse")==-1){
			String default_config_path=ROOT_DIR+"/"+MYSQL_CONFIG_PATH;
			configFile = new File(default_config_path);
			File configDir = new File(configFile.getParent());
			if(!configDir.exists()){
				configDir.mkdirs();
			}
			if(!configFile.exists()){
				String path = FileLocator.toFileURL(Platform.getBundle(CONFIG_PLUGIN_NAME).getEntry(
												"config/mysql.properties")).getPath();
				List<String> readLines = FileUtils.readLines(new File(path));
				List<String> writeLines = new ArrayList<String>();

				for (String line : readLines) {
					// Only lines beginning exactly with socket= are replaced, and backslashes
					// become slashes; for example, C:\app\mysql-mxj gives
					// socket=C:/app/mysql-mxj/data/mysql.sock.
					if (line.startsWith("socket=")) {
						line = ("socket=" + DATABASE_DIR + "/data/mysql.sock")
								.replaceAll("\\\\", "/");
					}
					writeLines.add(line);
				}
				FileUtils.writeLines(configFile, writeLines);
			}else{
				InputStream input = new FileInputStream(new File(default_config_path));
				Properties mysqlprop = new Properties();
				mysqlprop.load(input);
				input.close();
				String socketpath= mysqlprop.getProperty("socket");			
				if(socketpath ==null	
						|| socketpath.trim().length()==0
						|| !socketpath.trim().equals(DATABASE_DIR + "/data/mysql.sock")){	
					List<String> readLines = FileUtils.readLines(configFile);
					List<String> writeLines = new ArrayList<String>();
					for (String line : readLines) {
						if (line.startsWith("socket=")) {
							line = ("socket=" + DATABASE_DIR + "/data/mysql.sock")
									.replaceAll("\\\\", "/");
						}
						writeLines.add(line);
					}
					FileUtils.writeLines(configFile, writeLines);	
				}

				}			
		}else{
			//通过eclipse方式运行
			String config_path = FileLocator.toFileURL(Platform.getBundle(CONFIG_PLUGIN_NAME).getEntry(
							"config/mysql.properties")).getPath();
			configFile = new File(config_path);
		}
		FileInputStream ins = new FileInputStream(configFile);
		prop.load(ins);
		ins.close();
		prop.setProperty("port", PORT);
		if(!prop.containsKey("bind-address")){
			prop.put("bind-address", "127.0.0.1");
		}
		
		// Drops keys that must not reach the server as options, including datadir and the [mysqld]
		// section header, which Properties reads as a key.
		prop.remove("CONFIG_TITLE");
		
		prop.remove("datadir");
		
		prop.remove("[mysqld]");
		
		return prop;
	}


	/*
	 * 获取文件夹的大小
	 */
	public double getDirSize(File file) {
		// 判断文件是否存在
		if (file.exists()) {
			// 如果是目录则递归计算其内容的总大小
			if (file.isDirectory()) {
				// Recurses through the children and sums their sizes in megabytes; a missing path
				// prints a message and counts as 0.
				File[] children = file.listFiles();
				double size = 0;
				for (File f : children)
					size += getDirSize(f);
				return size;
			} else {// 如果是文件则直接返回其大小,以“兆”为单位
				// Example: a 1048576-byte file gives 1048576 / 1024 / 1024 = 1.0.
				return (double) file.length() / 1024 / 1024;
			}
		} else {
			System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
			return 0.0;
		}
	}

}
