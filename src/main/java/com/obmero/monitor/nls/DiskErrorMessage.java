/*
 * Holds localized disk-error UI strings loaded from an ISO-8859-1 bundle, plus static getters
 * returning fixed key strings.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class DiskErrorMessage {
	
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/DiskErrorMessage";
	
	public String DiskError;
	
	public String HardDisk;
	
	public String CHOOSE_DISK;
	
	public String HARD_DISK_TITLE;
	
	public String INPUT_HARD_DISK_NAME;
	
	private DiskErrorMessage() {
			// prevent instantiation
	}
	
	public static DiskErrorMessage get() {
	// RAP's NLS support fills each public String field from the bundle entry with the same name,
	// so renaming a field changes its key.
	return RWT.NLS.getISO8859_1Encoded( MESSAGE_BUNDLE, DiskErrorMessage.class );
	}
	
	
	public static String getSTATUS(){
		return "STATUS";
	}
	
	public static String getDiskerrorInfo(){
		return "DISK_ERROR";
	}
	
	public static String getDiskErrorCount(){
		return "DISK_ERROR_COUNT";
	}

}
