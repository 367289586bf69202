/*
 * Holds the AP flow monitor's localized UI strings and the fixed item keys used in the monitor's
 * result map.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class APFlowMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/APFlowMessage";
	public static APFlowMessage get() { 
		// RWT.NLS fills the public String fields by name from the bundle for the current locale.
		return RWT.NLS.getISO8859_1Encoded( MESSAGE_BUNDLE , APFlowMessage.class);
	}

	public String APFlow;

	public String ApUpsideFlowOID;
	public String ApDownsideFlowOID;
	public String OBTAIN;
	public String APList;
	public String APName;
	public String CHOOSE_AP_INFO;
	
	/**
	 * These keys are constants and not localized, so they stay the same in every locale.
	 */
	public static String getStatus(){
		return "STATUS";
	}
	public static String getApUpsideFlow(){
		return "AP_UPSIDE_FLOW";
		
	}
	public static String getApDownsideFlow(){
		return "AP_DOWNSIDE_FLOW";
	}
	
	/**
	 * Private, so instances come only from get.
	 */
	private APFlowMessage(){
    	
    }
}
