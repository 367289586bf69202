package com.obmero.mib.service;

import java.io.File;

/**
 * Where the MIB monitor finds its MIB files: the folder named by the setting "ecc.mib.dir",
 * by default the MIB folder of Debian's libsnmp-base (/usr/share/snmp/mibs).
 */
public class LoadMibService {

	public static final String MIB_DIR_PROPERTY = "ecc.mib.dir";
	public static final String DEFAULT_MIB_DIR = "/usr/share/snmp/mibs";

	/** The MIB folder, ending with a separator (callers append a file name). */
	public static String getMibDir() {
		String dir = System.getProperty(MIB_DIR_PROPERTY, DEFAULT_MIB_DIR);
		// With "/" as the separator, "/opt/mibs" becomes "/opt/mibs/", and "/opt/mibs/" is kept as
		// is.
		return dir.endsWith(File.separator) ? dir : dir + File.separator;
	}
}
