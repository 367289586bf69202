/*
 * Supplies localized UI strings by having RAP's NLS load the ISO-8859-1 properties bundle into
 * this class's public String fields.
 */
package com.obmero.workorder.datadictionary.unit.nls;

import org.eclipse.rap.rwt.RWT;

public class DataDictionaryUnitMessage {
    private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/DataDictionaryUnitMessage";
    
	private DataDictionaryUnitMessage( ) {
		super( );
	}

    public static DataDictionaryUnitMessage get() {
        return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, DataDictionaryUnitMessage.class);
    }
	
	/**
	 * Each field name must match a key in the bundle, because RWT fills fields by name.
	 */
	public String CONFIRM;
	public String CANCEL;
	public String NAME_ABBR;
	public String ADDRESS;
}
