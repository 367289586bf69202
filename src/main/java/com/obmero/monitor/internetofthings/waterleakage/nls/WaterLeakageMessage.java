/*
 * Holds the localized texts for the water-leakage monitor. get() fills the public fields from the
 * bundle for the current RWT session, getNls looks up a single key with a fallback to the key
 * itself, and the getX methods return the fixed key strings.
 */
package com.obmero.monitor.internetofthings.waterleakage.nls;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.rap.rwt.RWT;

import siteview.windows.forms.Branding;

public class WaterLeakageMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/WaterLeakageMessage";


	/* Monitor.WaterLeakage */
	
	public String ISNOTLEAK;
	
	public String STATUS;
	
	public String GOOD;

	public String ERROR;

	
	public String SN;
	
	public String NAME;
	
	public String StatusPrompt;

	private WaterLeakageMessage() {
		// prevent instantiation
	}

	/**
	 * RWT.NLS fills each public field from the bundle entry of the same name.
	 */
	public static WaterLeakageMessage get() {
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE,
				WaterLeakageMessage.class);
	}

	// 传统获取
	public static String getNls(String key) {
		return getNls(key, Branding.getLocale());
	}

	/**
	 * Returns the key itself when the bundle has no such entry, so a missing translation shows its
	 * key instead of throwing.
	 */
	public static String getNls(String key, Locale locale) {
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).containsKey(key) ? ResourceBundle
				.getBundle(MESSAGE_BUNDLE, locale).getString(key) : key;

	}

	/**
	 * Each of these returns its literal key and does not consult the bundle; getGOOD and getERROR
	 * supply the values stored in MonitorStatus.
	 */
	public static String getISNOTLEAK() {
		return "ISNOTLEAK";
	}

	public static String getSTATUS() {
		return "STATUS";
	}


	public static String getGOOD() {
		return "GOOD";
	}
	
	public static String getERROR() {
		return "ERROR";
	}
	
	public static String getSN() {
		return "SN";
	}
	
	public static String getNAME() {
		return "NAME";
	}
	

}
