/*
 * Resolves display text for the NetApp CPU monitor from the OSGI-INF/I18N/NetAppCpuMessage
 * resource bundle. It also supplies the fixed result-map keys that the monitor writes to.
 */
package com.obmero.monitor.netapp.cpu.nls;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.rap.rwt.RWT;

import siteview.windows.forms.Branding;

public class NetAppCpuMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/NetAppCpuMessage";

	public static NetAppCpuMessage getNls() {
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, NetAppCpuMessage.class);
	}

	public static String getNls(String key) {
		// Uses the locale reported by Branding.
		return getNls(key, Branding.getLocale());
	}

	public static String getNls(String key, Locale locale) {
		// When a key is missing from the bundle, the key itself comes back, so an untranslated
		// "STATUS" yields "STATUS".
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).containsKey(key) ? ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).getString(key) : key;
	}

	/**
	 * Returns the untranslated key, which NetAppCpuMonitor uses as a result-map key.
	 */
	public static String getStatus() {
		return "STATUS";
	}

	public static String getUtilization() {
		return "UTILIZATION_PERCENTAGE";
	}
}
