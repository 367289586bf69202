/*
 * Supplies localized text for a proxy ping monitor. get() returns an instance whose public String
 * fields RWT fills from the ISO-8859-1 encoded bundle by matching field names to keys, while
 * getNls looks a single key up in the same bundle for a locale. The static getters return bare key
 * strings meant to be passed to getNls.
 */
package com.obmero.monitor.proxyping.nls;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.rap.rwt.RWT;

import siteview.windows.forms.Branding;

public class ProxyPingMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/ProxyPingMessage"; //$NON-NLS-1$
	public String HOSTNAME;
	public String HOSTNAME_TOOLTIP;
	public String PACKEG;
	public String PACKEG_TOOLTIP;
	public String TIMEOUT;
	public String TIMEOUT_TOOLTIP;
	public String PACKET_COUNT;
	public String PACKET_COUNT_TOOLTIP;
	public String IP;
	
	public String TITLE;
	/**
	 * Private, so callers obtain instances only through get().
	 */
	private ProxyPingMessage(){
		
	}
	
	public static ProxyPingMessage get() {
        return RWT.NLS.getISO8859_1Encoded(
        		MESSAGE_BUNDLE, ProxyPingMessage.class);
    }
	
	/**
	 * 获取指定消息属性的本地化消息。
	 */
	public static String getNls(String key) {
		return getNls(key, Branding.getLocale());
	}
	
	/**
	 * 根据区域信息，获取指定消息属性的本地化消息。
	 */
	public static String getNls(String key, Locale locale) {
		// A key missing from the bundle comes back unchanged, e.g. getNls("STATUS") yields
		// "STATUS" when the bundle lacks that key.
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).containsKey(key) ? ResourceBundle.getBundle(
				MESSAGE_BUNDLE, locale).getString(key)
				: key;
	}
	
	/**
	 * Returns the key name, not localized text; pass it to getNls for display.
	 */
	public static String getPERCENT_GOOD() {
		return "PERCENT_GOOD";
	}
	
	public static String getROUND_TRIP_TIME() {
		return "ROUND_TRIP_TIME";
	}
	
	public static String getStatus() {
		return "STATUS";
	}
	
	public static String getStateInfo() {
		return "STATE_INFO";
	}

	public static String getTITLE() {
		return "TITLE";
	}
}
