/*
 * Holds localized strings: get() fills the public String fields, matched by field name, from the
 * ISO-8859-1 encoded properties bundle for the current RWT locale.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class MysqlMessage {

	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/MysqlMessage";
	
	public String MYSQL;
	
	public String COUNT;
	public String COUNT_INFO;
	public String TIPS;
	public String CANT_MORE_THAN_FIVE;

	public static MysqlMessage get() {
		return RWT.NLS.getISO8859_1Encoded( MESSAGE_BUNDLE, MysqlMessage.class );
	}

	/**
	 * Returns the field's key name, not its localized value; the translated text comes from
	 * get().TIPS.
	 */
	public static String getTIPS() {
		return "TIPS";
	}
	
	public static String getCANT_MORE_THAN_FIVE() {
		return "CANT_MORE_THAN_FIVE";
	}

}
