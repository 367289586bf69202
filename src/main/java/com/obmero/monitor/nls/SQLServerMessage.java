/*
 * Holds the localized strings for the SQL Server monitor UI. get() asks RAP's NLS support for an
 * instance whose public String fields are filled from the bundle by field name. Each static getter
 * returns its field's key as a literal.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class SQLServerMessage {

    private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/SQLServerMessage"; //$NON-NLS-1$

    private SQLServerMessage() {
    }

    public static SQLServerMessage get() {
        return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE,
                SQLServerMessage.class);
    }
    
	public static String getCOUNT(){
		return "COUNT";
	}
	public String COUNT;
	
	public static String getCOUNT_INFO(){
		return "COUNT_INFO";
	}
	public String COUNT_INFO;

	public static String getTIPS(){
		return "TIPS";
	}
	public String TIPS;
	
	public static String getCANT_MORE_THAN_FIVE(){
		return "CANT_MORE_THAN_FIVE";
	}
	public String CANT_MORE_THAN_FIVE;
    
}
