/*
 * Holds the localized labels and constant result keys for the SQL Server transactions monitor.
 * get() fills the public String fields from the ISO-8859-1 encoded bundle through RWT NLS, while
 * the static getters return fixed key strings that the monitor writes its readings under.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class SQLServerTransactionsMessage  {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/SQLServerTransactionsMessage"; //$NON-NLS-1$
	public String TRANSACTIONS_LOG;	
	public String ACTIVE_TRANSACTIONS;
	public String TRANSACTIONS_SEC;
	public String DATA_FILE_SIZE;
	public String PERCENT_LOG_USED;
	
	private SQLServerTransactionsMessage() {
		
	}
	
	/**
	 * Bundle entries are matched to the public fields by name.
	 */
	public static SQLServerTransactionsMessage get() {
        return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, SQLServerTransactionsMessage.class);
    }

	/**
	 * Each key string equals the name of the matching label field.
	 */
	public static String getACTIVE_TRANSACTIONS() {
		return "ACTIVE_TRANSACTIONS";
	}
	public static String getTRANSACTIONS_SEC(){
		return "TRANSACTIONS_SEC";
	}
	public static String getDATA_FILE_SIZE(){
		return "DATA_FILE_SIZE";
	}
	public static String getPERCENT_LOG_USED(){
		return "PERCENT_LOG_USED";
	}
}
