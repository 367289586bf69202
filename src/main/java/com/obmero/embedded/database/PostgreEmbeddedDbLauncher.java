/*
 * Sets up and runs an embedded MySQL server through MysqldResource inside an Eclipse/OSGi runtime,
 * exposed as a single eagerly created instance. Building that instance picks the data and database
 * directories and copies the mysql client tools into the database bin directory. startup then
 * checks whether this is a first start, loads server options from a properties file and launches
 * the server. On a first start it also grants root privileges, creates the databases queued by
 * addCreateDatabase and imports a default SQL script into the master database. setPort and
 * addCreateDatabase only take effect if called before startup.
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
import java.util.Map.Entry;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;

public class PostgreEmbeddedDbLauncher implements IEmbeddedDbLauncher {

	
	/**
	 * Symbolic name of the bundle whose config/mysql.properties supplies the default server
	 * options.
	 */
	private final String CONFIG_PLUGIN_NAME = "com.obmero.embedded.database.config";
	
	/**
	 * Symbolic name of the optional bundle whose script directory holds the fallback default SQL
	 * script.
	 */
	private final String SCRIPT_PLUGIN_NAME = "com.obmero.embedded.database.script";
	
	private final String ROOT_DIR = System.getProperty("user.dir");
	
	private final String MYSQL_CONFIG_PATH = "config/mysql.properties";
	
	private final String SCRIPT_PATH = "script";
	
	private MysqldResource mysqldResource;
	
	
	/**
	 * Base directory from the embedded.database.path system property; the initializer block
	 * replaces it with the working directory when unset or blank.
	 */
	public String DATA_DIR = System.getProperty("embedded.database.path");
	
	/**
	 * Database that receives the default script on first start; addCreateDatabase replaces it when
	 * called with masterdb set.
	 */
	private   String MASTER_DB_NAME = "itoss";
	
	/**
	 * Databases queued by addCreateDatabase, created in insertion order on first start only.
	 */
	private List<CreateDbProp> createDbLists = new ArrayList<CreateDbProp>();
	
	/**
	 * Server port, written into the server options and every JDBC URL; changed only through
	 * setPort.
	 */
	private String PORT = "5432";
	
	
	 // init DATA_DIR and DATABASE_DIR
    {
    	// A missing or blank property falls back to the working directory, and one trailing slash
    	// is dropped, so "/opt/db/" becomes "/opt/db" before "/mysql-mxj" is appended.
    	if (DATA_DIR == null || DATA_DIR.trim().length() == 0)
    		DATA_DIR = ROOT_DIR;	
    	else {
    		if(DATA_DIR.trim().endsWith("/"))	
    			DATA_DIR = DATA_DIR.substring(0, DATA_DIR.length() -1);
    	}
    		
    	
    	// Paths containing "eclipse" use the parent of the bundle's data resource as the database
    	// directory; if that lookup throws, DATABASE_DIR stays null.
    	if(DATA_DIR.indexOf("eclipse") == -1)
			DATABASE_DIR = DATA_DIR +"/mysql-mxj";
		else {
			try {
				String path = FileLocator.toFileURL(Platform.getBundle("com.obmero.embedded.database").getResource("data")).getPath();
				DATABASE_DIR = new File(path).getParent();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
    	
    	// Tool copying runs at construction time; its failures are printed and construction
    	// continues.
    	try {
    		createMysqlDumpFile(this.DATABASE_DIR);
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    /* (non Javadoc)
     * 构造方法需顶一个成私有的，只允许外界通过getInstance()方法获得凡实例
     * <p>methodName : PostgreEmbeddedDbLauncher</p>
     */
    private PostgreEmbeddedDbLauncher(){
    	super();
    }
    
    /**
     * Created during class initialization, so the directory setup and tool copying above run once
     * when the class is first used.
     */
    private static PostgreEmbeddedDbLauncher instance = new PostgreEmbeddedDbLauncher();
    
    
    public static PostgreEmbeddedDbLauncher getInstance()
    {
    	return instance;
    }
    
    
	
	
	/**
	 * Declared without an initializer, so the value assigned in the initializer block is kept.
	 */
	public String DATABASE_DIR;
	
 	/** 
     * <p>methodName : getDatabaseDir</p>
     * <p>introduction : 返回字符串目录路径</p>
     * @return
     */
    public String getDatabaseDir() {
    	return DATABASE_DIR;
    }
    
       
    public void setPort(String port) {
		// Only all-digit values are accepted: "3307" is stored, while null, blank or " 3307" are
		// ignored and the previous port stays.
		if(port != null && port.trim().length() > 0 && port.matches("\\d+")){
			PORT = port;
		}
	}

   /** 
    * <p>methodName : addCreateDatabase</p>
    * <p>introduction : 加入一个要创建的数据库</p>
    * @param databaseName 数据库名
    * @param character   编码
    * @param collation 排序规则
    * @param masterdb  是否是主数据操作
    * @throws Exception
    */
	public void addCreateDatabase(String databaseName,String character,String collation,boolean masterdb) throws Exception {
    	if(databaseName == null || databaseName.trim().length() <= 0)
    	{
    		throw new Exception("create database name is empty ");
    	}
    	// Duplicates are not filtered, so each entry issues its own create statement on first
    	// start.
    	createDbLists.add(new CreateDbProp(databaseName,character,collation,masterdb));
    	// When several calls pass masterdb true, the last one decides the master database.
    	if(masterdb)
    		MASTER_DB_NAME = databaseName;
    }
   
    /* (non Javadoc)
     * <p>methodName : startup</p>
     * <p>introduction : 根据配置文件的信息启动数据库</p>
     * 1.首先判断数据目录是否存在
     * 2.如果存在，按默认方式启动数据库
     * 3.如果不存在，首先创建数据库目录结构，然后初始化表结构，并启动数据库
     * @throws Exception
     */

    public void startup() throws Exception {
    	
    	// Must run before launching, since it may copy the template data directory whose contents
    	// decide whether first-start steps are needed.
    	boolean isInit = initMySqlDataDir();
    	
    	//获取配置参数
    	Map<String ,String> paramMap = initLauncherParams();
    	
    	//启动数据库
    	launcherDatabase(isInit,PORT,paramMap);
		
	}
    
    /** 
     * <p>methodName : shutdown</p>
     * <p>introduction : 关闭数据库</p>
     * @throws Exception
     */
    public void shutdown() throws Exception {
		// Does nothing if the server was never launched.
		if(mysqldResource != null)
			mysqldResource.shutdown();
	}
    
    /** 
     * <p>methodName : initLauncherParams</p>
     * <p>introduction : 初始化启动数据库的参数</p>
     * @return
     * @throws Exception Map
     */
    public Map<String ,String> initLauncherParams() throws Exception{
    	Map<String ,String> paramMap = new HashMap<String ,String> ();
    	
    	//加入配置文件参数
    	paramMap.putAll((Map) getMySqlConfigProp());
    	
    	return paramMap;
    }
    
    /** 
     * <p>methodName : initMySqlDataDir</p>
     * <p>introduction : 初始化数据库目录结构，并且初始化数据结构</p>
     * @return 是否为数据库首次启动
     * @throws Exception
     */
    public boolean initMySqlDataDir() throws Exception{
    	
    	/**
    	 * 首先检查默认数据目录是否存在，如果它存在，并且有文件存在，说明不是数据库首次启动
    	 * 否则，就认为是数据库首次启动，需要新建一个默认的数据结构
    	 * 	1. 从jar包中的/data目录下，把数据结构拷到默认的数据目录下
    	 *  2. 新建数据库
    	 *  3. 导入默认的数据
    	 */
    	
    	
    	//检查目录结构是否存在
    	if(DATA_DIR.equals(ROOT_DIR) && ROOT_DIR.indexOf("eclipse") == -1) {
	    	// The template data directory is copied from the bundle only when the base directory
	    	// defaulted to the working directory and that path does not contain "eclipse".
	    	File datadir = new File(DATABASE_DIR,"data");
			if(!datadir.exists())
			{
				//从jar包中copy data结构目录下
				File sourceFile = new File(FileLocator.toFileURL(Platform.getBundle("com.obmero.embedded.database").getResource("data")).getPath());
				File pointFile = new File(DATABASE_DIR,"data");
	
				FileUtils.copyDirectory(sourceFile,pointFile);
			}	
    	}
		
 	   	File database_data_dir = new File(DATABASE_DIR,"data");
 	   	// First start means a missing or empty data directory; after a non-empty template has just
 	   	// been copied, this returns false and the first-start steps are skipped.
 	   	if(!database_data_dir.exists() || database_data_dir.list().length == 0)
 	   		return true;
		
 	   	return false;
    }
    

    /** 
     * <p>methodName : createMysqlDumpFile</p>
     * <p>introduction : 将mysql、mysqldump等工具拷贝到数据库bin目录下</p>
     * @param databaseDir
     * @throws Exception void
     */
    public void createMysqlDumpFile(String databaseDir) throws Exception
    {
    	// Every exception inside is printed rather than thrown, so callers never see a failure
    	// from here.
    	try{
    	File dumpFile = null;
    	File dumpslow = null;
    	File mysqlFile = null;
    	File binDir = new File(databaseDir+"/bin/");
    	
    	String dir = null;
		String osname = System.getProperty("os.name");
    	// Operating systems other than Windows and Linux leave all three files null, so the check
    	// below returns without copying anything.
    	if(osname.toLowerCase().startsWith("win"))
    	{
    		dumpFile = new File(binDir,"mysqldump.exe");
    		mysqlFile = new File(binDir,"mysql.exe");
    		dumpslow = new File(binDir,"mysqldumpslow.pl");
    		dir = "tools/windows/";
    	}else if(osname.toLowerCase().startsWith("linux"))
    	{
    		dumpFile = new File(binDir,"mysqldump");
    		mysqlFile = new File(binDir,"mysql");
    		dumpslow = new File(binDir,"mysqldumpslow");
    		dir = "tools/linux-x86_64/";
    		
    	}
    	// Copying is skipped once both mysql and mysqldump exist; mysqldumpslow is not checked.
    	if((dumpFile == null || dumpFile.exists()) && (mysqlFile == null ||   mysqlFile.exists()))
    		return;
    	
    	File sourceDir = new File(FileLocator.toFileURL(Platform.getBundle("com.obmero.embedded.database").getResource(dir)).getPath());
    	if(!binDir.exists())
    	{
    		// mkdir creates only the last directory level, so databaseDir itself must already
    		// exist.
    		binDir.mkdir();
    	}
    	boolean isWin = osname.toLowerCase().startsWith("win");
    	FileUtils.copyFile(new File(sourceDir,isWin?"mysql.exe":"mysql"), mysqlFile);
    	FileUtils.copyFile(new File(sourceDir,isWin?"mysqldump.exe":"mysqldump"), dumpFile);
    	FileUtils.copyFile(new File(sourceDir,isWin?"mysqldumpslow.pl":"mysqldumpslow"), dumpslow);
    	
		// On non-Windows systems the copied tools are made executable, and waitFor blocks until
		// chmod finishes.
		if(!osname.toLowerCase().startsWith("win")){
	    	String[] chmodCommand = new String[] { "chmod", "-R", "755", databaseDir+"/bin"}; 
	    	 try { 
				Process chmod = Runtime.getRuntime().exec(chmodCommand);
	
				chmod.waitFor();
				chmod.destroy();
			  }
			  catch (IOException ioe) { 
				  ioe.printStackTrace();
			  }catch (InterruptedException e) {
				e.printStackTrace();
			} 
		}
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
    
    
    
    /** 
     * <p>methodName : launcherDatabase</p>
     * <p>introduction : 开始启动数据库</p>
     * @param isInit 是否需要初始化数据库
     * @param port 数据库端口
     * @param paramMap 数据库参数
     * @return
     * @throws Exception MysqldResource
     */
    public MysqldResource launcherDatabase(boolean isInit,String port,Map<String,String> paramMap) throws Exception{
    	
    	// A new resource is created on every call and replaces any earlier reference used by
    	// shutdown.
    	mysqldResource = new MysqldResource(
    			new File(DATABASE_DIR));
    	
    	Map<String, String> database_options	= new HashMap<String, String>();
        
    	// The password entry is removed so it is not passed to the server as an option; a missing
    	// or blank value becomes "root".
    	String default_root_passwd = paramMap.remove("default_root_passwd");
    	default_root_passwd = (default_root_passwd != null && default_root_passwd.trim().length() > 0) ? default_root_passwd.trim() : "root";
    
    	if(isInit){
	    	database_options.put("initialize-user", "true");
	    	database_options.put("initialize-user.user", "root");
	    	database_options.put("initialize-user.password", default_root_passwd);
    	}
    	// Options from the configuration file are added after the initialize-user entries, so a
    	// config key with the same name overrides them.
    	for(Entry<String,String> entry : paramMap.entrySet()){
    		database_options.put(entry.getKey(), entry.getValue());
    	}
    	
    	// On non-Windows systems the server is told to run as the root user.
    	if(!System.getProperty("os.name").toLowerCase().contains("windows"))
    	{
    		database_options.put("user", "root");
    	}
    					
    	// A server already running on this directory is reused rather than started again.
    	if (!mysqldResource.isRunning()) {
			mysqldResource.start("test-mysqld-thread", database_options);
    	} else {
    		System.out.println("MySQL is running.");
    	}

    					// Confirms the server is running after start, so a failed start stops here
    					// before any JDBC work.
    					if (!mysqldResource.isRunning()) {
    						throw new RuntimeException("MySQL did not start.");
    					}
    
    					// First-start order matters: privileges are granted first, the queued
    					// databases must exist before the script is imported into MASTER_DB_NAME,
    					// and the script path may be null when no script was found.
    					if (isInit) {
    
    						grantRootCompetence(default_root_passwd);
    
    						// 执行创建数据库操作 
    						createDatabases(createDbLists,default_root_passwd);
    						
    						MysqlSQLFileUtils.getInstance().importSqlScript("localhost",MASTER_DB_NAME,"root",default_root_passwd,port,DATABASE_DIR,getDefaultScriptSql());
    						
    					}
    
		return mysqldResource;
	}
    
    /** 
     * <p>methodName : grantRootCompetence</p>
     * <p>introduction : 对数据库赋予root权限</p>
     * @param default_root_passwd root密码
     * @throws Exception void
     */
    public void grantRootCompetence(String default_root_passwd) throws Exception{
    	
    	//授权
    	String dbName = "mysql";
		// Connects to the mysql system database as root with the password that was just
		// initialized.
		String url = "jdbc:mysql://localhost:"+ PORT + "/" + dbName + "?"
				+ "createDatabaseIfNotExist=true";
		Connection conn = null;
		try{
	    	String grant_sql = "GRANT ALL PRIVILEGES ON *.* TO root@localhost IDENTIFIED BY ?;";
	    	String grant_flush_sql = "FLUSH PRIVILEGES;";
	    	
	    	conn = DriverManager
					.getConnection(url, "root", default_root_passwd);
			QueryUtil queryUtil = new QueryUtil(conn);
			// The password is bound as a statement parameter rather than concatenated into the
			// SQL.
			queryUtil.executeUpdate(grant_sql, new Object[] { default_root_passwd });
			queryUtil.executeUpdate(grant_flush_sql);
		} finally {
			if (conn != null)
				conn.close();
		}
    }
    
     
    /** 
     * <p>methodName : createDatabases</p>
     * <p>introduction : 创建数据库</p>
     * @param createDbProps
     * @param default_root_passwd
     * @throws Exception void
     */
     private void createDatabases(List<CreateDbProp> createDbProps,
			String default_root_passwd) throws Exception {

		for (CreateDbProp prop : createDbProps) {
			executeCreateDatabase(prop.getDBName(), prop.getCharacter(), prop
					.getCollation(), default_root_passwd);
		}
	}

	/** 
     * <p>methodName : executeCreateDatabase</p>
     * <p>introduction : 创建数据库</p>
     * @param databaseName 数据库名称
     * @param character 字符集
     * @param collation
     * @param default_root_passwd
     * @throws Exception void
     */
    public void executeCreateDatabase(String databaseName,String character,String collation,String default_root_passwd) throws Exception{
    	// The format call fills %s with "mysql", so this connects to the system database like the
    	// grant step.
    	String url = String.format("jdbc:mysql://localhost:"+ PORT + "/%s?"
				+ "createDatabaseIfNotExist=true", "mysql");
		
		Connection conn = null;
		try{
			
			conn = DriverManager
					.getConnection(url, "root", default_root_passwd);
			QueryUtil queryUtil = new QueryUtil(conn);
		
			StringBuffer create_database_sql = new StringBuffer();
			create_database_sql.append("create database ").append(databaseName);
			// Character set and collation are added only when both are non-blank; for example
			// ("app", "utf8", "utf8_general_ci") produces "create database app DEFAULT CHARACTER
			// SET utf8 COLLATE utf8_general_ci ;", otherwise just "create database app ;".
			if ((character != null && collation != null)
					&& (character.trim().length() > 0
							&& collation.trim().length() > 0)) {
				create_database_sql.append(" DEFAULT CHARACTER SET ").append(character).append(" COLLATE ").append(collation);
			}
			create_database_sql.append(" ;");
			queryUtil.executeUpdate(create_database_sql.toString());
	
		} finally {
			if (conn != null)
				conn.close();
		}
    }	
	
    /** 
     * <p>methodName : getDefaultScriptSql</p>
     * <p>introduction : 获取默认的数据库数据</p>
     * @return 默认数据文件路径
     * @throws Exception String
     */
    public String getDefaultScriptSql() throws Exception{
    	
    	boolean ifDefaultDir = false;
    	//默认数据文件目录
    	String default_script_dir_path = ROOT_DIR + "/"+SCRIPT_PATH ;
    	File default_script_dir = new File(default_script_dir_path);

    	// Outside an "eclipse" path the working directory's script folder is checked first; it is
    	// created when missing, otherwise the first file whose name ends in "sql" is used.
    	if(ROOT_DIR.indexOf("eclipse") == -1)  //直接先取用户定义目录的
    	{
    		ifDefaultDir = true;
	    	if(!default_script_dir.exists()){
	    		default_script_dir.mkdirs();
	    	}else{
	    		File[] default_script_sql = default_script_dir.listFiles(new FilenameFilter(){
	    			@Override
	    			public boolean accept(File dir, String name) {
	    				if (name.endsWith("sql")) {
	    					return true;
	    				}
	    				return false;	
	    			}
	    		});
	    		
	    		if(default_script_sql.length != 0)
	    			return default_script_sql[0].getPath();
	    	}
    	
    	}
    	
    	//再找SCRIPT_PLUGIN_NAME插件/script目录
    	//注意，另外用mysqldump,mysql命令导出导入创建的默认数据库必须存在script目录下才成
    	if(Platform.getBundle(SCRIPT_PLUGIN_NAME)!=null){
	    	// Fallback: look in the script bundle's script directory.
	    	String eclipse_script_dir_path = FileLocator.toFileURL(Platform.getBundle(SCRIPT_PLUGIN_NAME).getEntry("script")).getPath();
	    	File eclipse_script_dir = new File(eclipse_script_dir_path);
			File[] eclipse_script_sql = eclipse_script_dir.listFiles(new FilenameFilter(){
	
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith("sql")) {
						return true;
					}
					return false;	
				}
	    	});
	
	    	
	    	if(eclipse_script_sql.length > 0){
		    	// Outside an "eclipse" path the bundle script is copied into the local script
		    	// folder, so later calls find it there first.
		    	if(ifDefaultDir){
		        	FileUtils.copyFileToDirectory(eclipse_script_sql[0], default_script_dir);
		        	
		        	return default_script_dir+"/"+eclipse_script_sql[0].getName();
		    	}else{
		    		return eclipse_script_sql[0].getPath();
		    	}
			}
    	}
		
		// Null means no script was found in either place.
		return null;
    }
    
    /**
     * <p>methodName : getMySqlConfigProp</p>
     * <p>introduction : 获取MYSQL启动配置文件</p>
     * @return
     * @throws Exception
     * Properties
     */
    public Properties getMySqlConfigProp() throws Exception{
    	Properties prop = new Properties();
    	File configFile = null;
    	//优先检查用户自定义目录如果没有则加载插件
    	if(ROOT_DIR.indexOf("eclipse") == -1)
    	{
	    	// Outside an "eclipse" path the options come from config/mysql.properties under the
	    	// working directory, created on first use.
	    	String default_config_path = ROOT_DIR + "/"+MYSQL_CONFIG_PATH;
	 
	    	configFile = new File(default_config_path);
	    	File configDir = new File(configFile.getParent());
	    	if(!configDir.exists()){
	    		configDir.mkdirs();
	    	}
	    	// The first copy comes from the config bundle with its socket line rewritten; for a
	    	// database directory "C:\app\mysql-mxj" it becomes
	    	// "socket=C:/app/mysql-mxj/data/mysql.sock".
	    	if(!configFile.exists()){
	    		String path = FileLocator.toFileURL(Platform.getBundle(CONFIG_PLUGIN_NAME).getEntry(MYSQL_CONFIG_PATH)).getPath();
	    		List<String> readLines = FileUtils.readLines(new File(path));
	    		List<String> writeLines = new ArrayList<String>();
	    		for(String line : readLines){
	    				if(line.startsWith("socket=")){
	    					line = "socket=" + DATABASE_DIR + "/data/mysql.sock";
	    					line = line.replaceAll("\\\\", "/");
	    				}
	    				writeLines.add(line);
	    		}
	    		FileUtils.writeLines(configFile,writeLines);
	    	}else{
	    		InputStream input = new FileInputStream(new File(default_config_path));
	    		Properties mysqlprop = new Properties();
	    		mysqlprop.load(input);
	    		input.close();
	    		
	    		// An existing file is rewritten whenever its socket value is blank or differs from
	    		// the expected path under DATABASE_DIR.
	    		String socketpath = mysqlprop.getProperty("socket");
	    		if(socketpath==null || socketpath.trim().length() == 0
	    				|| !socketpath.trim().equals(DATABASE_DIR + "/data/mysql.sock"))
	    		{
	    			List<String> readLines = FileUtils.readLines(configFile);
		    		List<String> writeLines = new ArrayList<String>();
		    		for(String line : readLines){
		    				if(line.startsWith("socket=")){
		    					line = "socket=" + DATABASE_DIR + "/data/mysql.sock";
		    					line = line.replaceAll("\\\\", "/");
		    				}
		    				writeLines.add(line);
		    		}
		    		FileUtils.writeLines(configFile,writeLines);
	    		}
	    		
	    	}
    	}else{
    		// Inside an "eclipse" path the bundle file is read in place and never modified.
    		String config_path = FileLocator.toFileURL(Platform.getBundle(CONFIG_PLUGIN_NAME).getEntry(MYSQL_CONFIG_PATH)).getPath();
    		
    		configFile = new File(config_path);
    	}
    	
    	FileInputStream ins = new FileInputStream(configFile);
    	prop.load(ins);
    	ins.close();
    	
    	//更改默认的端口号
    	prop.setProperty("port", PORT);
    	// Without an explicit bind address the server listens on the loopback interface only.
    	if( !prop.containsKey("bind-address") )
    	    prop.put("bind-address", "127.0.0.1");
    	
    	// These keys are dropped because they are not server options; "[mysqld]" can appear as a
    	// key when a section header line is read as a property.
    	prop.remove("CONFIG_TITLE");
    	//流启动时，这个属性不允许存在
    	prop.remove("datadir");
    	prop.remove("[mysqld]");
    	    		
    	return prop;
    	    	
    }
    

    /**
     * Recursively sums file sizes in megabytes; a 1048576-byte file counts as 1.0, and a missing
     * path prints a message and returns 0.0.
     */
    public double getDirSize(File file) {  
    	//判断文件是否存在  
    	if (file.exists()) {  
    	//如果是目录则递归计算其内容的总大小  
    	if (file.isDirectory()) {  
    	File[] children = file.listFiles();  
    	double size = 0;  
    	for (File f : children)  
    	size += getDirSize(f);  
    	return size;  
    	} else {//如果是文件则直接返回其大小,以“兆”为单位  
    	return (double) file.length() / 1024 / 1024;  
    	}  
    	} else {  
    	System.out.println("文件或者文件夹不存在，请检查路径是否正确！");  
    	return 0.0;  
    	}  
   } 
    
}
