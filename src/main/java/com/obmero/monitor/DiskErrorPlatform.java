/*
 * Queries monitored machines for their disk names and for SMART error logs, and turns the raw
 * output into string lists. Windows disks come from a WMI query. Unix data comes from an
 * OS-specific command, looked up by the key "harddiskname" or "diskerror" through
 * EquipmentCommandManager and run over an SSH session or a Telnet connection. Output lines are
 * collected into a jgl Array and passed to formatting helpers that skip everything up to a header
 * line and keep the relevant entries. Each SSH method closes its reader, stream and session in a
 * finally block, even when reading fails.
 */
package com.obmero.monitor;

import Siteview.SiteviewException;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.obmero.ecc.kernel.core.EquipmentCommandManager;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.SSHConnection;
import com.obmero.ecc.kernel.equipmentconnect.TelnetConnection;
import com.obmero.ecc.kernel.pojo.CommandInfo;
import com.obmero.monitor.machine.wmi.Win32_LogicalDisk;
import com.obmero.monitor.tools.Platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import jgl.Array;

public class DiskErrorPlatform {
	
	/**
	 * 获取Windows机器所有的磁盘名称
	 * 
	 * @param equipmentconn
	 * @return
	 * @throws Exception
	 */
	public static List<String> getWindowsAllDiskName(
			EquipmentConnection equipmentconn) throws Exception {
		List<String> list = new ArrayList<String>();
		HashSet<String> attributeSet = new HashSet<String>(Arrays.asList(
				"DriveType", "Name"));
		List<Win32_LogicalDisk> disks = Platform.getWmiReturnValue(
				equipmentconn,// 机器连接
				"disk", null, Win32_LogicalDisk.class, // wmi类名
				attributeSet);
		// A null result is passed on unchanged, so the caller can tell a failed WMI query from a
		// machine with no local disks.
		if (disks == null) {
			return null;
		}
		for (int i = 0; i < disks.size(); i++) {
			// WMI DriveType 3 is a local disk, so a drive such as "C:" is kept while removable and
			// network drives are dropped.
			if (disks.get(i).getDriveType() == 3) {
				String name = disks.get(i).getName();
				list.add(name);
			}
		}
		return list;
	}
	
	/**
	 * 获取磁盘smart错误信息
	 * 
	 * @param equipmentconn
	 * @param diskName
	 * @param errorMessages
	 * @return
	 * @throws SiteviewException
	 * @throws IOException
	 */
	public static String[] getUnixDiskSmartctlErrorInfo(
			EquipmentConnection equipmentconn, String diskName,
			Array errorMessages) throws SiteviewException, IOException {
		String disk = "";
		// Strips a "(mount)" suffix produced by the Telnet listing, so "/dev/sda1(/boot)" becomes
		// "/dev/sda1".
		if (diskName.contains("(") && diskName.contains(")")) {
			disk = diskName.substring(0, diskName.indexOf("("));
		} else {
			disk = diskName;
		}
		Array lines = new Array();
		SSHConnection sshconn = null;
		InputStream in = null;
		Session session = null;
		BufferedReader bf = null;
		try {
			sshconn = (SSHConnection) equipmentconn;
			Connection conn = sshconn.getConn();
			CommandInfo commandInfo = EquipmentCommandManager
					.getEquipmentCommandByOS(sshconn.getOs(), "diskerror");
			String command = commandInfo.getCommand();
			// The quoted name is appended directly after the stored command text, so any
			// separating space has to come from that text.
			if (!"".equals(disk)) {
				// 磁盘名称作为单个参数传给shell
				command += "'" + disk.replace("'", "'\\''") + "'";
			}
			session = conn.openSession();
			// The PTY has to be requested before execCommand, because the session accepts it only
			// before a command starts.
			session.requestPTY("vt100", 800, 240, 640, 480, null);
			session.execCommand(command);
			in = new StreamGobbler(session.getStdout());
			bf = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = bf.readLine();
			while (line != null) {
				lines.add(line);
				line = bf.readLine();
			}
		} finally {
			if (bf != null) {
				bf.close();
			}
			if (in != null) {
				in.close();
			}
			if (session != null) {
				session.close();
			}
		}
		// A first line containing "syntax error" means the shell rejected the device argument.
		if (lines.at(0).toString().contains("syntax error")) {
			errorMessages.add("Device format is not correct");
			return null;
		}
		// When the second-to-last line contains "usage summary", the output is a usage listing
		// rather than a log, and the disk is reported as missing.
		if (lines.at(lines.size() - 2).toString().contains("usage summary")) {
			errorMessages.add(diskName + " is not exit");
			return null;
		}
		List<String> list = new ArrayList<String>();
		Array formatted = formattingArraySmartctlInfo(lines);
		
		// An empty formatted result, such as output with no SMART data header, is returned as
		// null, so the monitor treats it as an error.
		if (formatted.size()!=0){
			for (int i = 0; i < formatted.size(); i++) {
				list.add(formatted.at(i).toString());
			}
			return list.toArray(new String[list.size()]);
		}else{
			return null;
		}
	}
	
	/**
	 * 格式化Array
	 * 
	 * @param lines
	 * @return
	 */
	public static Array formattingArraySmartctlInfo(Array lines) {
		// Keeps each non-empty line after the first "=== START OF READ SMART DATA SECTION ==="
		// line. For example, the lines ["x", header, "", "Log v1", "No Errors Logged"] give start
		// 2 and return the two last lines. Emptiness is tested on the untrimmed line, so a line
		// holding only spaces is kept.
		Array result = new Array();
		int start = 0;
		for (int j = 0; j < lines.size(); j++) {
			String str = ((String) lines.at(j)).trim();
			if (str.trim().startsWith("=== START OF READ SMART DATA SECTION ===")) {
				start = j + 1;
				break;
			}
		}
		// A found header always sets start to at least 1, so 0 means the header was not found and
		// an empty Array is returned.
		if (start == 0) {
			return result;
		}
		for (int i = start; i < lines.size(); i++) {
			if (!"".equals(lines.at(i).toString())){
				result.add(lines.at(i).toString());
			}
		}
		return result;
	}

	/**
	 * 获取所有的硬盘名称
	 * @param equipmentconn
	 * @return
	 * @throws SiteviewException
	 * @throws IOException
	 */
	public static List<String> getUnixAllHardDiskName(
			EquipmentConnection equipmentconn) throws SiteviewException,
			IOException {
		Array lines = new Array();
		SSHConnection sshconn = null;
		InputStream in = null;
		Session session = null;
		BufferedReader bf = null;
		try {
			sshconn = (SSHConnection) equipmentconn;
			if (sshconn == null) {
				return null;
			}
			Connection conn = sshconn.getConn();
			CommandInfo commandInfo = EquipmentCommandManager
					.getEquipmentCommandByOS(sshconn.getOs(), "harddiskname");
			String command = commandInfo.getCommand();
			session = conn.openSession();
			session.requestPTY("vt100", 800, 240, 640, 480, null);
			session.execCommand(command);
			in = new StreamGobbler(session.getStdout());
			bf = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = bf.readLine();
			while (line != null) {
				lines.add(line);
				line = bf.readLine();
			}
		} finally {
			if (bf != null) {
				bf.close();
			}
			if (in != null) {
				in.close();
			}
			if (session != null) {
				session.close();
			}
		}
		return formattingHardDiskName(lines);
	}

	/**
	 *格式化shell返回的磁盘名称 
	 * @param lines
	 * @return
	 */
	private static List<String> formattingHardDiskName(Array lines) {
		// Takes the last space-separated token of each line that contains "disk", for example
		// "sda" from "disk sda", and skips duplicates.
		List<String> listName = new ArrayList<String>();
		for (int i = 0; i < lines.size(); i++) {
			String key = lines.at(i).toString();
			if (key.contains("disk")){
				String hardName = key.substring(key.lastIndexOf(" ")).trim();
				if (!listName.contains(hardName)){
					listName.add(hardName);
				}
			}
		}
		// Drops every name that contains another listed name, so with "sda" and "sda1" only "sda"
		// remains. Removals are collected first, so the list is not changed while it is being
		// scanned.
		List<String> remove_name = new ArrayList<String>();
		for (int i = 0; i < listName.size(); i++){
			for (int j = 0; j < listName.size();j++){
				if (i != j){
					if (listName.get(j).contains(listName.get(i))){
						remove_name.add(listName.get(j));
					}
				}
			}
		}
		for (int i = 0; i <remove_name.size();i++){
			listName.remove(remove_name.get(i));
		}
		return listName;
	}
	
	/**
	 * telnet方式实现shell语句获取所有的磁盘名称
	 * @param equipmentconn
	 * @return
	 * @throws SiteviewException
	 */
	public static List<String> getTelnetUnixAllDiskName(
			EquipmentConnection equipmentconn) throws SiteviewException {
		Array lines = new Array();
		TelnetConnection telnetconn = (TelnetConnection) equipmentconn;
		CommandInfo commandInfo = EquipmentCommandManager
				.getEquipmentCommandByOS(telnetconn.getOs(), "harddiskname");
		String command = commandInfo.getCommand();
		String returnvalue = telnetconn.sendCommand(command);
		// CRLF pairs are turned into ";" and the text is split on them. The last segment is
		// skipped, and output with no CRLF gives no lines.
		if (returnvalue.contains("\r\n")) {
			returnvalue = returnvalue.replaceAll("\r\n", ";");
			String[] returns = returnvalue.split(";");
			for (int i = 0; i < returns.length - 1; i++) {
				String line = returns[i];
				if (returns[i].contains("\r\n")) {
					line = returns[i].substring(0, returns[i].indexOf("\r\n"));
				}
				lines.add(line);
			}
		}
		List<String> list = new ArrayList<String>();
		// Rows have six df-style columns. Only rows whose first column is a path are listed, as
		// "name(mount)", for example "/dev/sda1(/boot)".
		Array rows = formattingArrayInfo(lines, 6);
		for (int i = 0; i < rows.size(); i++) {
			List<String> diskinfo = rowAt(rows, i);
			String diskName = diskinfo.get(0);
			String mountPoint = diskinfo.get(5);
			if (diskName.startsWith("/")){
				list.add(diskName + "(" + mountPoint + ")");
			}
		}
		return list;

	}
	
	private static List<String> rowAt(Array rows, int i) {
		// Rows are stored in the jgl Array as raw objects, so this unchecked cast restores their
		// element type.
		return (List) rows.at(i);
	}
	
	/**
	 * 格式化Array
	 * @param lines
	 * @param columnCount
	 * @return
	 */
	public static Array formattingArrayInfo(Array lines, int columnCount) {
		// Skips lines up to and including the first one that starts with "filesystem", ignoring
		// case; with no such line, every line is parsed. Tokens gather across lines until a row
		// holds columnCount entries, so a wrapped entry such as "/dev/mapper/vg-root" followed by
		// "20G 5G 15G 25% /" makes one row. A full row is kept only when its last token starts
		// with "/", and a row left incomplete at the end is dropped.
		Array result = new Array();
		List<String> row = new ArrayList<String>();
		int k = 0;
		for (int j = 0; j < lines.size(); j++) {
			String str = ((String) lines.at(j)).trim();
			if (str.toLowerCase().startsWith("filesystem")) {
				k = j + 1;
				break;
			}
		}
		for (; k < lines.size(); k++) {
			String str = ((String) lines.at(k)).trim();
			String[] tokens = str.split(" ");
			for (int j = 0; j < tokens.length; j++) {
				if (!"".equals(tokens[j].trim())) {
					if (row.size() != columnCount) {
						row.add(tokens[j].trim());
					}
					if (row.size() == columnCount) {
						if (tokens[j].trim().startsWith("/")) {
							result.add(row);
						}
						row = new ArrayList<String>();
					}
				}
			}
		}
		return result;
	}
}
