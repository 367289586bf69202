/*
 * Holds localized texts for an SNMP MIB screen, read from an ISO-8859-1 encoded RAP message
 * bundle, while the static getters return bare key names.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class SnmpMIBMessage
{
	private static final String	MESSAGE_BUNDLE	= "OSGI-INF/I18N/SnmpMIBMessage";


	private SnmpMIBMessage(){
		
		}
	
	public String COUNTER;
	public String GET_COUNTER;
	public String FILE;
	public String MIBFILE_TOOLTIP;
	public String OID_TOOLTIP;
	public String COUNTER_TOOLTIP;
	public String CANT_MORE_THAN_FIVE;
	public String TIPS;
	
	public String STATUS;
	public String STATE_INFO;
	
	
	/**
	 * RAP fills each public field from the bundle entry whose key matches its name, for the
	 * current session's locale.
	 */
	public static SnmpMIBMessage get()
	{
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE,
				SnmpMIBMessage.class);
	}
	
	
	/**
	 * Returns the literal key, not its translation.
	 */
	public static String getSTATUS(){
		return "STATUS";
	}
	
	public static String getSTATE_INFO(){
		return "STATE_INFO";
	}
	
	public static String getCOUNTER(){
		return "COUNTER";
	}
	
	public static String getGET_COUNTER(){
		return "GET_COUNTER";
	}
}
