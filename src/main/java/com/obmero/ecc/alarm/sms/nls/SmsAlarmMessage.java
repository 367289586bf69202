/*
 * Resolves SMS alarm message text from one resource bundle, by the branding locale or a given one,
 * and exposes an RWT NLS accessor on that same bundle.
 */
package com.obmero.ecc.alarm.sms.nls;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.rap.rwt.RWT;

import siteview.windows.forms.Branding;

public class SmsAlarmMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/SmsAlarmMessage";

	public static String getvalue(String key) {
		return getvalue(key, Branding.getLocale());
	}

	public static String getvalue(String key, Locale locale) {
		// A missing key is returned unchanged, so getString is only reached for keys the bundle
		// holds.
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).containsKey(
				key) ? ResourceBundle.getBundle(MESSAGE_BUNDLE, locale)
				.getString(key) : key;
	}

	/**
	 * 一定要设置成private 防止被实例化
	 */
	private SmsAlarmMessage() {
	}

	public static SmsAlarmMessage get() {
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE,
				SmsAlarmMessage.class);
	}

}
