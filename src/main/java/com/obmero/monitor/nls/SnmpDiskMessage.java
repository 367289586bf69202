/*
 * Holds localized labels for SNMP disk monitoring: get() asks RAP's RWT.NLS to read the ISO-8859-1
 * properties bundle at MESSAGE_BUNDLE and fill in the public String fields whose names match its
 * keys. The static getters return key names as literal strings, not translated text.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class SnmpDiskMessage
{
    /**
     * Base name of the properties bundle; the locale to load is chosen by NLS, not here.
     */
    private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/SnmpDiskMessage";
    /**
     * Fields are filled by name from bundle keys, so renaming one breaks its lookup.
     */
    public String DISK_UTILIZATION;
    public String DISK_FREE_SPACE;
    public String DISK_TOTAL_SPACE;
    public String HOST;
    public String HOST_TOOLTIP;
    public String DISK;
    public String DISK_NOTBLANK;
    public String OBTAIN;
    public String CHOOSE_DISK_INFO;
    public String STATUS;
    public String STATE_INFO;
    public String OID_IS_DISKNAME;
	public String DISK_INCREASE_VALUE;
	public String DISK_INCREASE_RATE;
	public String DISK_LIST;
    
    /**
     * Private so that instances come from get() rather than being built with empty fields.
     */
    private SnmpDiskMessage()
    {
    }
    
    public static SnmpDiskMessage get()
    {
        return RWT.NLS.getISO8859_1Encoded( MESSAGE_BUNDLE,
        		SnmpDiskMessage.class );
    }

	/**
	 * Returns the key, which matches the field name, not its translation; keep the field, the
	 * bundle key and this literal in step.
	 */
	public static String getSTATUS() {
		return "STATUS";
	}

	public static String getDISK_UTILIZATION() {
		return "DISK_UTILIZATION";
	}

	public static String getDISK_FREE_SPACE() {
		return "DISK_FREE_SPACE";
	}
	
	public static String getDISK_TOTAL_SPACE() {
		return "DISK_TOTAL_SPACE";
	}

	public static String getSTATE_INFO() {
		return "STATE_INFO";
	}
    
	public static String getHOST() {
		return "HOST";
	}
	
	public static String getHOST_TOOLTIP() {
		return "HOST_TOOLTIP";
	}
	
	public static String getDISK() {
		return "DISK";
	}
	public static String getDISK_NOTBLANK() {
		return "DISK_NOTBLANK";
	}

	public static String getOBTAIN() {
		return "OBTAIN";
	}
	
	public static String getCHOOSE_DISK_INFO() {
		return "CHOOSE_DISK_INFO";
	}
	
	public static String getDISK_INCREASE_RATE() {
		return "DISK_INCREASE_RATE";
	}
	
	public static String getDISK_INCREASE_VALUE() {
		return "DISK_INCREASE_VALUE";
	}
}
