/*
 * Exposes localized label fields loaded through RWT NLS from the bundle path, plus static methods
 * returning fixed key strings that the monitor uses as returnValuemap keys.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class SQLServerLockMessage {

	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/SQLServerLockMessage";//$NON-NLS-1$

	private SQLServerLockMessage(){}
	   /**
	    * Returns an instance whose public String fields are filled from the ISO-8859-1 encoded
	    * bundle for the current locale.
	    */
	   public static SQLServerLockMessage get(){
		   return RWT.NLS.getISO8859_1Encoded(
				   SQLServerLockMessage.MESSAGE_BUNDLE,SQLServerLockMessage.class
				   );
	   }
    public String SQLSERVER_LOCK;
	/**
	 * Returns a constant key, not a translated label.
	 */
	public static String getNUMBER_OF_DEADLOCKS(){
		return "NUMBER_OF_DEADLOCKS";
	}
	public static String getAVERAGE_WAIT_TIME(){
		return "AVERAGE_WAIT_TIME";
	}
	public static String getLOCK_REQUESTS(){
		return "LOCK_REQUESTS";
	}
	public  String NUMBER_OF_DEADLOCKS;
	public  String AVERAGE_WAIT_TIME;
	public  String LOCK_REQUESTS;
	
}
