/*
 * Runs a ping on a remote device over SSH and parses its output into a summed reply time and a
 * reply count. pingCommand checks the host and builds an OS-specific command line; proxyPing runs
 * it in an SSH session, collects every output line, then scans each one for a per-reply time in
 * several languages or, for Linux and FortiGate, the "transmitted" summary line. initOs maps the
 * OS name to the numeric code both methods switch on.
 */
package com.obmero.monitor.proxyping;

import Siteview.SiteviewException;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.Session;
import ch.ethz.ssh2.StreamGobbler;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.SSHConnection;
import com.obmero.monitor.tools.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;

import jgl.Array;

public class ProxyPingPlatform {
	
	/**
	 * Builds the ping command line for the target's OS, or returns null for an OS with no case
	 * here (Mac OS, Mac OS X).
	 */
	public static String pingCommand(String ServerName, int timeout,int packet,int size,String OS) {
		String pingString = null;
		// Characters outside the host-name set are rejected before the name is joined into a
		// remote command line.
		if (ServerName != null && !isHostName(ServerName))
			throw new IllegalArgumentException("invalid host name: " + ServerName);
		
		switch(initOs(OS))
		{
		case 1: //Windows
			// Windows takes the timeout in milliseconds with -w and the payload size with -l.
			pingString = "ping -n " + packet + " -w " + timeout + " -l "+size+" "+ ServerName;
			break;
		case 2: //Solaris
			pingString = "/usr/sbin/ping -sn " + ServerName+" "+size+" "+ packet;
			break;
		case 3: //Irix
			pingString = "/usr/etc/ping -c " + packet  + " -s " +size+ " " + ServerName;
			break;
		case 5: //hpux
			pingString = "/usr/sbin/ping " + ServerName+" "+size+" "+"-n"+ " " + packet;
			break;
		case 6: //Linux
			// Linux -w takes seconds, so 5000 ms becomes 5.
			pingString = "/bin/ping -c " + packet +" -w "+timeout/1000+ " " + "-s "+size+" " + ServerName;
			break;
		case 8: //FORTGATE
			// Only the host is used here; ProxyPingMonitor assumes FortiGate sends 5 packets.
			pingString = "execute ping " + ServerName;
			break;
		default:
			break;
		}
		
		return pingString;
	}
	
	public static float findFloat(String streamLineRead, String startMarker, String endMarker)
    {
        float value = findFloatStr(streamLineRead, startMarker, endMarker);
        // A value above Integer.MAX_VALUE is returned as -1, the same as "not found", so callers
        // treat it as no match.
        if(value <= Integer.MAX_VALUE)
            return value;
        else
            return -1F;
    }

	// Extracts the number found between the first startMarker and the last endMarker of the line
	public static float findFloatStr(String streamLineRead, String startMarker, String endMarker)
    {
        if(streamLineRead.contains(startMarker) && streamLineRead.contains(endMarker))
        {
            // Example: " time<1ms" with markers " time" and "ms" leaves "<1"; the loop keeps
            // digits and dots only, giving 1.
            String between = streamLineRead.substring(streamLineRead.indexOf(startMarker) + startMarker.length(), streamLineRead.lastIndexOf(endMarker));
            String digits = "";
            for(int i = 0; i < between.length(); i++)
            {
                char c = between.charAt(i);
                if(!Character.isDigit(c))
                {
                    if(c == '.')
                        digits += c;
                } else
                {
                    digits += c;
                }
            }

            // If the markers are present but no digit lies between them, parsing the empty string
            // throws NumberFormatException out of proxyPing.
            return Float.parseFloat(digits);
        }
        return -1F;
    }
	
	public static float[] proxyPing(EquipmentConnection equipmentconn,String hostName,int timeout,int packet,int size,String OS) throws SiteviewException,IOException{
	
		Array lines = new Array();
		
		// The connection must be an SSHConnection; any other type fails here with
		// ClassCastException.
		SSHConnection sshconn =(SSHConnection)equipmentconn; 
		Connection conn =sshconn.getConn(); 
		InputStream stdout = null;
		Session sess = null;
		BufferedReader stdoutReader = null;
		String currentCommand = pingCommand(hostName,timeout,packet,size,OS);
		try {
			sess = conn.openSession();
			sess.execCommand(currentCommand);

			// StreamGobbler drains the remote stdout into a buffer so the session does not block
			// while output is read.
			stdout = new StreamGobbler(sess.getStdout());

			stdoutReader = new BufferedReader(new InputStreamReader(stdout));

			// Reads until end of stream, that is until the remote ping finishes, so the call lasts
			// as long as the ping.
			for (String inputStreamLine = stdoutReader.readLine(); inputStreamLine != null; inputStreamLine = stdoutReader
					.readLine())
				lines.add(inputStreamLine);


		} finally {
			if (stdoutReader != null)
				stdoutReader.close();
			if (stdout != null)
				stdout.close();
			if (sess != null)
				sess.close();
		}
		
		 float totalTime = 0.0F;
	        int summaryReceived = 0;
	        float summaryTime = 0.0F;
	        int replyCount = 0;
	        String line;
	        float time;
	        for(Enumeration enumeration = lines.elements(); enumeration.hasMoreElements(); )
	        {
	        	line = (String)enumeration.nextElement();
	        	time = -1F;
				// On Linux the summary line ("3 packets transmitted, 3 received, ... time 2003ms")
				// also matches " time"/"ms", so it is excluded here and parsed below instead of
				// counting as a reply.
				if ((line.indexOf("transmitted") < 0)
						|| (initOs(OS).intValue() != 6)) {//Linux
					switch (initOs(OS)) {
					case 1: //Windows
					case 2: //Solaris
					case 3: //Irix
					case 5: //hpux
					case 6: //Linux
					case 8: //FORTGATE
						// Localized words for "time" are tried in turn and the first match wins; a
						// value found in microseconds is divided by 1000 to give milliseconds.
						time = findFloat(line, " time", "ms");
						if (time == -1F)
							time = findFloat(line, " Zeit", "ms");
						if (time == -1F)
							time = findFloat(line, " temps", "ms");
						if (time == -1F)
							time = findFloat(line, " tiempo", "ms");
						if (time == -1F)
							time = findFloat(line, " durata", "ms");
						if (time == -1F)
							time = findFloat(line, " tempo", "ms");
						if (time == -1F)
							time = findFloat(line, " aika", "ms");
						if (time == -1F) {
							time = findFloat(line, " time", "usec");
							if (time != -1F)
								time /= 1000F;
						}
						if (time == -1F)
							time = findFloat(line, " \u65F6\u95F4", "ms");
						if (time == -1F)
							time = findFloat(line, " Zeit", "ms");
						if (time == -1F)
							time = findFloat(line, " temps", "ms");
						if (time == -1F)
							time = findFloat(line, " tiempo", "ms");
						if (time == -1F)
							time = findFloat(line, " durata", "ms");
						if (time == -1F)
							time = findFloat(line, " tempo", "ms");
						if (time == -1F)
							time = findFloat(line, " aika", "ms");
						if (time == -1F) {
							time = findFloat(line, " time", "usec");
							if (time != -1F)
								time /= 1000F;
						}
						break;

					default:
						time = -1F;
					}
					if (time != -1F) {
						replyCount++;
						totalTime += time;
					}
				}
				// For Linux and FortiGate the summary gives the received count between "
				// transmitted, " and " received"; its time is divided by 1000, so "time 2003ms"
				// adds 2.003.
				if ((line.indexOf("transmitted") >= 0)
						&& ((initOs(OS).intValue() == 6) || (initOs(OS).intValue() == 8))) {
					switch (initOs(OS)) {
					case 1: //Windows
					case 2: //Solaris
					case 3: //Irix
					case 5: //hpux
					case 6: //Linux
					case 8: //FORTGATE
						time = findFloat(line, " time", "ms");
						summaryReceived = TextUtils.findInteger(line, " transmitted, ", " received");
						break;

					default:
						break;
					}
					if (time != -1F) {
						summaryTime += time / 1000F;
					}
				}
	        }
			float result[] = new float[2];
			// When no per-reply time was found, the summary values are returned instead;
			// pingResult[0] is the time and pingResult[1] the count.
			if (totalTime == 0.0F) {
				result[0] = summaryTime;
				result[1] = summaryReceived;
			} else {
				result[0] = totalTime;
				result[1] = replyCount;
			}
			return result;
		
	}
	// Host names and IPv4/IPv6 addresses consist of letters, digits, '.', '-', '_', ':' and '%'
	private static boolean isHostName(String host) {
		// A leading '-' is refused so the name cannot be read as a ping option.
		if (host.startsWith("-"))
			return false;
		for (int i = 0; i < host.length(); i++) {
			char c = host.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '.' && c != '-'
					&& c != '_' && c != ':' && c != '%')
				return false;
		}
		return true;
	}

	private static Integer initOs(String OS){
		// Any unrecognized name falls back to code 1 (Windows); codes 4 and 7 have no case in
		// pingCommand, which then returns null.
		int osCode = 1;
		String osName = OS.toUpperCase();
		if (osName.startsWith("WINDOWS")) osCode = 1; else //1  Windows
		if (osName.equals("IRIX")) osCode =3; else //3  IRIX
		if (osName.equals("SOLARIS") || osName.equals("SUN SOLARIS") || osName.equals("SUNOS")) osCode = 2;else //2  Solaris
		if (osName.equals("HP-UX")) osCode = 5;else //5  HP-UX
		if (osName.equals("LINUX") || osName.equals("CENTOS")) osCode = 6;else // 6  Linux
		if (osName.equals("MAC OS") || osName.equals("MACOS")) osCode = 4;// 4  Mac OS (Classic)
		else
		if (osName.equals("MACOSX") || osName.equals("MAC OS X")) osCode = 7;// 7  Mac OS X
		else
		if (osName.equals("FORTGATE")) osCode = 8;// 8  FortiGate OS
		return Integer.valueOf(osCode);
	}

}
