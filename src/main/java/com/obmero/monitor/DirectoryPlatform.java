/*
 * Static helpers that gather directory data for DirectoryMonitor. On Windows they build WQL
 * queries from the OS command template plus drive, path or name filters, and run them through
 * Platform. On other systems they run commands over an SSH connection and return their stdout
 * lines. Most remote helpers open a session, read stdout line by line as UTF-8, and close the
 * reader, stream and session in a finally block. Some run OS-specific templates looked up by key
 * through parsingReturnValue; others build commands from a caller-supplied prefix. Paths and match
 * patterns go through shellQuote so that they reach the shell as single literal arguments.
 */
package com.obmero.monitor;

import Siteview.SiteviewException;

import ch.ethz.ssh2.ChannelCondition;
import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.obmero.ecc.kernel.core.EquipmentCommandManager;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.SSHConnection;
import com.obmero.ecc.kernel.pojo.CommandInfo;
import com.obmero.monitor.machine.wmi.Win32Tools;
import com.obmero.monitor.tools.Platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

import jgl.Array;

public class DirectoryPlatform {
	/**
	 * Wraps the value in single quotes and turns each embedded quote into quote, backslash-quote,
	 * quote. Example: it's becomes 'it'\''s', which the shell reads back as it's.
	 */
	private static String shellQuote(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

	public static <T> List<T> getDirectoryInfo(EquipmentConnection equipmentconn,String directoryPath,Class<T> classtype,Set<String> queryFields) throws Exception{
		String monitorType="directory";
		

		// The "directory" template is looked up per OS, and Win32Tools narrows it to the requested
		// fields before the WHERE clause is appended.
		CommandInfo commandinfo = EquipmentCommandManager.getEquipmentCommandByOS(equipmentconn.getOs(), monitorType);
		 
		String command = Win32Tools.convertCommandByQueryFields(commandinfo.getCommand(),  queryFields);
		
			if(directoryPath!=null){
			// Expects a drive letter and colon first; a path shorter than two characters makes
			// substring throw StringIndexOutOfBoundsException.
			String strDrive=directoryPath.substring(0, 2);
			
			
			String strPath = directoryPath.substring(2, directoryPath.length());
			// WQL needs doubled backslashes. Example: C:\logs gives strPath \logs, and the regex
			// replacement turns each single backslash into two, giving \\logs.
			if(strPath.contains("\\") && !strPath.contains("\\\\") && !strPath.equals("\\\\"))
				{
					strPath = strPath.replaceAll("\\\\","\\\\\\\\");
				}
				// A bare root (C:\) has already been doubled to \\ here. Clearing it lets the
				// appended suffix produce path='\\', the root folder.
				if (strPath.equals("\\\\"))
				{
					strPath = "";
				}
			
			// The path filter always ends with an escaped backslash, so C:\logs queries
			// path='\\logs\\', matching entries directly inside that folder.
			command =command+" Where drive='"+strDrive+"' "+"and path='"+strPath+"\\\\'";
			
		}
			
		// Null from Platform is passed back unchanged; DirectoryMonitor treats null or empty as a
		// missing directory.
		List<T> results = Platform.getDirectoryWmiReturnValue(equipmentconn, command,  classtype, queryFields);

		if (results == null) {
			return null;
		}
		
		return results;
	}
	
	/**
	 * Unlike getDirectoryInfo, this one filters on the full Name, so it returns the directory
	 * object itself rather than its contents.
	 */
	public static <T> List<T> getDirectoryInfoByName(EquipmentConnection equipmentconn,String directoryPath,Class<T> classtype,Set<String> queryFields) throws Exception{
		String monitorType="directory";
		

		CommandInfo commandinfo = EquipmentCommandManager.getEquipmentCommandByOS(equipmentconn.getOs(), monitorType);
		 
		String command = Win32Tools.convertCommandByQueryFields(commandinfo.getCommand(),  queryFields);
		
		if(directoryPath!=null){
			
		
			String strPath = directoryPath.substring(2, directoryPath.length());
			// A drive alone (C:) becomes C: followed by two backslashes, the escaped root. Because
			// it now contains a double backslash, the doubling step below leaves it alone.
			if(strPath.equals("")||strPath==""){
				directoryPath+="\\\\";
			}
			// Example: C:\logs becomes C:\\logs, and the query ends Where Name = 'C:\\logs'.
			if(directoryPath.contains("\\") && !directoryPath.contains("\\\\") && !directoryPath.equals("\\\\"))
				{
				directoryPath = directoryPath.replaceAll("\\\\","\\\\\\\\");
				}
			
			
			
			command=command+" Where Name = '"+directoryPath+"'";
			
			
			
		}
			
		List<T> results = Platform.getDirectoryWmiReturnValue(equipmentconn, command,  classtype, queryFields);

		if (results == null) {
			return null;
		}
		
		return results;
	}
	
	
	/**
	 * Joins every output line of the "directoryexists" template with no separator, so the caller
	 * compares the whole output with "exist" or "Not exist".
	 */
	public static String getLinuxIsExistDirectory(EquipmentConnection equipmentconn,String directoryPath) throws SiteviewException, IOException{
		
		StringBuffer sb = new StringBuffer();
		
		Array lines = parsingReturnValue(equipmentconn, directoryPath, null, "directoryexists");
		if(lines==null){
			return null;
		}
		
		Enumeration<?> enumeration = lines.elements();
		while (enumeration.hasMoreElements()) {
			String str = (String) enumeration.nextElement();
			sb.append(str);
		}

		return sb.toString();
	}
	
	/**
	 * Only the last output line survives the loop; it is split on single spaces, so runs of spaces
	 * yield empty tokens. Null comes back when there is no output.
	 */
	public static String[] getLinuxDirectoryInfo(EquipmentConnection equipmentconn,String directoryPath) throws SiteviewException, IOException{
		
			String[] parts = null;
			
			Array lines =parsingReturnValue(equipmentconn, directoryPath, null, "directoryattr");
			Enumeration<?> enumeration = lines.elements();
			while (enumeration.hasMoreElements()) {
				String str = (String) enumeration.nextElement();
				parts = str.split(" ");
			}
			
		return  parts;
	}
	
	
	
	
	public static String getLinuxFilesInDirectory(EquipmentConnection equipmentconn,String directoryPath,String commandPrefix) throws SiteviewException, IOException{

		String count = "";
		Array lines = new Array();
		SSHConnection sshconn = null;
		InputStream in = null;
		Session session = null;
		BufferedReader reader = null;

		try {
			sshconn = (SSHConnection) equipmentconn;
			Connection conn = sshconn.getConn();

			// The quoted path keeps spaces and shell characters in the name from splitting or
			// altering the command.
			String command=commandPrefix+ shellQuote(directoryPath)+" | wc -l"; 
			
			
			session = conn.openSession();
			session.execCommand(command);

			in = new StreamGobbler(session.getStdout());
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = reader.readLine();
			while (line != null) {
				lines.add(line);
				line = reader.readLine();
			}
			
			String str = "";
			Enumeration<?> enumeration = lines.elements();
			// Only the first line, the wc -l total, is read. Example: a folder with two entries
			// lists a total line, ".", ".." and the two entries, so wc prints 5 and the count is
			// 2. Empty output leaves "", and parseInt throws NumberFormatException.
			if (enumeration.hasMoreElements()) {
			str = (String) enumeration.nextElement();
				
			}
			// ls -al also prints the "total" line and the "." and ".." entries
			count=(Integer.parseInt(str.trim())-3) + "";


		} finally {
			if (reader != null)
				reader.close();
			if (in != null)
				in.close();
			if (session != null)
				session.close();
		}

		return count;
	
	}
	
	/**
	 * Same counting as getLinuxFilesInDirectory, except on AIX, where the command is typed into a
	 * shell instead of being executed directly.
	 */
	public static String getAIXFilesInDirectory(EquipmentConnection equipmentconn,String directoryPath,String commandPrefix) throws SiteviewException, IOException{

		String count = "";
		Array lines = new Array();
		SSHConnection sshconn = null;
		InputStream in = null;
		Session session = null;
		BufferedReader reader = null;

		try {
			sshconn = (SSHConnection) equipmentconn;
			Connection conn = sshconn.getConn();

			String command=commandPrefix+ shellQuote(directoryPath)+" | wc -l"; 
			
			
			session = conn.openSession();
			// The command is written to the shell's stdin followed by exit, and closing the writer
			// sends EOF, so the shell ends once the command has run.
			if (sshconn.getOs().equalsIgnoreCase("aix")){
		        session.startShell(); 
		        PrintWriter out = new PrintWriter(session.getStdin()); 
		        out.println(command); 
		        out.println("exit"); 
		        out.close(); 
		        // Blocks until the channel closes, reaches EOF or reports an exit status, up to
		        // the connection's timeout, before stdout is read.
		        session.waitForCondition(ChannelCondition.CLOSED | ChannelCondition.EOF | ChannelCondition.EXIT_STATUS, sshconn.getTimeout()); 
			}
			else{
				session.execCommand(command);
			}

			in = new StreamGobbler(session.getStdout());
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = reader.readLine();
			while (line != null) {
				lines.add(line);
				line = reader.readLine();
			}
			
			String str = "";
			Enumeration<?> enumeration = lines.elements();
			if (enumeration.hasMoreElements()) {
			str = (String) enumeration.nextElement();
				
			}
			// ls -al also prints the "total" line and the "." and ".." entries
			count=(Integer.parseInt(str.trim())-3) + "";


		} finally {
			if (reader != null)
				reader.close();
			if (in != null)
				in.close();
			if (session != null)
				session.close();
		}

		return count;
	
	}
	
	
	/**
	 * Converts a size with a unit letter to kilobytes. The letters are tested in the order M, K,
	 * G, B, and the first match wins. Examples: "1.5M" gives 1536, "2G" gives 2097152, "300K"
	 * gives 300 and "512B" gives 0.5. Text with none of these letters returns the value argument,
	 * only rounded.
	 */
	public static double getUnitConversion(String sizeText,double value){
	     if(sizeText.toUpperCase().contains("M")){
	    	 sizeText=sizeText.replace("M", "");
	    	 value= Double.parseDouble(sizeText)*1024;
	     }else if(sizeText.toUpperCase().contains("K")){
	    	 sizeText=sizeText.replace("K", "");
	    	 value= Double.parseDouble(sizeText);
	     }else if(sizeText.toUpperCase().contains("G")){
	    	 sizeText=sizeText.replace("G", "");
	    	 value= Double.parseDouble(sizeText)*1024*1024;
	     }else if(sizeText.toUpperCase().contains("B")){
	    	 sizeText=sizeText.replace("B", "");
	    	 value=Double.parseDouble(sizeText)/1024;
	     }
	     // Rounds to one decimal by formatting with '.' as the separator and parsing back.
	     // Example: 1.26 becomes "1.3" and then 1.3.
	     DecimalFormat df = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
	     return Double.parseDouble(df.format(value));
	}	
	
	
	/**
	 * Output lines of the "directorysizeNotContainsSubdir" template are joined with a comma after
	 * each, trailing one included. Example: lines a and b give "a,b,".
	 */
	public static String getLinuxFilesInNoSubDirectory(EquipmentConnection equipmentconn,String directoryPath) throws SiteviewException, IOException{
		
			
			StringBuffer sb = new StringBuffer();
			Array lines = parsingReturnValue(equipmentconn, directoryPath, null, "directorysizeNotContainsSubdir");
			
			Enumeration<?> enumeration = lines.elements();
			while (enumeration.hasMoreElements()) {
				String str = (String) enumeration.nextElement();
				sb.append(str);
				sb.append(",");
			}

			return sb.toString();
	}
	
	
	/**
	 * Same comma-joined output as the other listing helpers, from the "directoryfileMatch"
	 * template, with matchFile quoted into the command.
	 */
	public static String getLinuxMatchFileNameInDirectory(EquipmentConnection equipmentconn,String matchFile,String directoryPath) throws SiteviewException, IOException{
		
			StringBuffer sb = new StringBuffer();

			Array lines=parsingReturnValue(equipmentconn, directoryPath, matchFile, "directoryfileMatch");
			
			Enumeration<?> enumeration = lines.elements();
			while (enumeration.hasMoreElements()) {
				String str = (String) enumeration.nextElement();
				sb.append(str);
				sb.append(",");
			}

			return sb.toString();
	}
	
	
	/**
	 * Uses the "directoryfileMatchNotContainsSubdir" template; the lines are joined with a
	 * trailing comma after each, as in the sibling helpers.
	 */
	public static String getLinuxMatchFileNameInNoSubDirectory(EquipmentConnection equipmentconn,String matchFile,String directoryPath,Array array) throws SiteviewException, IOException{
		
			
			StringBuffer sb = new StringBuffer();
				
			Array lines=parsingReturnValue(equipmentconn, directoryPath, matchFile, "directoryfileMatchNotContainsSubdir");
					
			Enumeration<?> enumeration = lines.elements();
			while (enumeration.hasMoreElements()) {
				String str = (String) enumeration.nextElement();
				sb.append(str);
				sb.append(",");
			}
			
			
			return sb.toString();
	}
	
	
	/**
	 * Shared runner for template commands: it looks up the command by OS and key, substitutes the
	 * quoted directory and optional file pattern, executes it with a pseudo-terminal, and returns
	 * every stdout line in order. A connection that is not an SSHConnection fails with
	 * ClassCastException at the cast.
	 */
	private static Array parsingReturnValue(EquipmentConnection equipmentconn,String directoryPath,String matchFile,String commandmatch) throws SiteviewException, IOException{
		Array lines = new Array();
		SSHConnection sshconn = null;
		InputStream in = null;
		Session session = null;
		BufferedReader reader = null;

		try {
			sshconn = (SSHConnection) equipmentconn;
			Connection conn = sshconn.getConn();
			
			CommandInfo commandInfo = EquipmentCommandManager.getEquipmentCommandByOS(sshconn.getOs(), commandmatch);
						
			String command="";
			if(matchFile!=null){
				// The <directory> token is replaced through a regex, and quoteReplacement keeps
				// any $ or backslash in the quoted path literal. The file token is matched as the
				// exact text "< file>", including its double quotes and space, so a template must
				// spell it that way for the pattern to be inserted.
				command =commandInfo.getCommand().replaceAll("<directory>", Matcher.quoteReplacement(shellQuote(directoryPath))).replace("\"< file>\"", shellQuote(matchFile));
			}else{
				command =commandInfo.getCommand().replaceAll("<directory>", Matcher.quoteReplacement(shellQuote(directoryPath)));
			}
			

			session = conn.openSession();
			
			// Requests a vt100 pseudo-terminal of 800 columns by 240 rows (640 by 480 pixels)
			// before the command runs.
			session.requestPTY("vt100", 800, 240, 640, 480, null);
			// Encodes with the platform default charset and decodes as UTF-8; this leaves the
			// command unchanged when the default charset is UTF-8 or the command is plain ASCII.
			session.execCommand(new String(command.getBytes(), "UTF-8"));

			in = new StreamGobbler(session.getStdout());
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = reader.readLine();
			while (line != null) {
				lines.add(line);
				line = reader.readLine();
			}
			
			return lines;

		} finally {
			// Closed in reverse order of opening, and each only if it was created, so a failure
			// partway through still releases what was opened.
			if (reader != null)
				reader.close();
			if (in != null)
				in.close();
			if (session != null)
				session.close();
		}
		
		
		
	}
	
	/**
	 * Like getLinuxDirectoryInfo, but it first replaces each pair of spaces with one. Runs of
	 * three or more spaces still leave empty tokens; "a   b" becomes "a  b" and splits to a, "",
	 * b.
	 */
	public static String[] getFreeBSDDirectoryInfo(EquipmentConnection equipmentconn,String directoryPath) throws SiteviewException, IOException{
		
		String[] parts = null;
		
		
			Array lines=parsingReturnValue(equipmentconn, directoryPath, null, "directoryattr");
			Enumeration<?> enumeration = lines.elements();
			while (enumeration.hasMoreElements()) {
				String str = (String) enumeration.nextElement();
				parts = str.replaceAll("  ", " ").split(" ");
			}

		return  parts;
	}
	
	
    public static String getLinuxDirectorySize(EquipmentConnection equipmentconn,String directoryPath,String commandPrefix) throws Exception{
    	Array lines = new Array();
		SSHConnection sshconn = null;
		InputStream in = null;
		Session session = null;
		BufferedReader reader = null;
        String[] parts = null;

		try {
			sshconn = (SSHConnection) equipmentconn;
			Connection conn = sshconn.getConn();
			
			// The prefix already ends in a space, so the command has two spaces before the quoted
			// path; the shell ignores the extra one.
			String command=commandPrefix+" "+shellQuote(directoryPath);
			
			
			session = conn.openSession();
			session.execCommand(command);

			in = new StreamGobbler(session.getStdout());
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = reader.readLine();
			while (line != null) {
				lines.add(line);
				line = reader.readLine();
			}
			
			String str = "";
			Enumeration<?> enumeration = lines.elements();
			// Only the last du line is kept, which for du -s is the summary line holding the size
			// and the path.
			while (enumeration.hasMoreElements()) {
				str = (String) enumeration.nextElement();
				parts = str.replaceAll("  ", " ").split(" ");
			}
			
			
		} finally {
			if (reader != null)
				reader.close();
			if (in != null)
				in.close();
			if (session != null)
				session.close();
		}
        // du separates size and path with a tab. Example: the line "1234<TAB>/data" stays in
        // parts[0], and splitting on the tab yields "1234". If du printed nothing, parts is still
        // null and this line throws NullPointerException.
        return parts[0].split("\t")[0];
    }
   
	
}
