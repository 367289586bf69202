package com.obmero.ecc.monitor.nls;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.rap.rwt.RWT;

/**
 * Texts of the alarm settings and of the alarm log, from OSGI-INF/I18N/EccMessage.
 */
public class EccMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/EccMessage"; //$NON-NLS-1$
	public String ADD_PEOPLE;
	public String ALARMNAME;
	public String ALARM_LANGUAGE;
	public String ALARM_NAME_ALREAGY_EXISTS;
	public String ALARM_NAME_CANNOT_EMPTY;
	public String NEW_USER;
	public String RECEVIE_PERSONAL_CANNOT_EMPTY;
	public String SET_SMS_ALARM;
	public String SMS_ALARM;
	public String SMS_PATTERN;
	public String SMS_PATTERN_CANNOT_EMPTY;
	public String SMS_RECEVIE_PERSONAL;
	public String STOP_TIMES;
	public String TIPS;
	public String UPDATE_COUNT;
	public String UPDATE_RECEVIE_PERSONAL;

	private EccMessage() {
	}

	public static EccMessage get() {
		// Each public field is filled from the bundle key of the same name, in the current RWT
		// session's locale, so field names must match the bundle keys.
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, EccMessage.class);
	}

	/**
	 * The text of a stored alarm-log value (e.g. the result "true" or "false" of an alarm channel)
	 * in the locale; the value itself when the bundle has no such key.
	 */
	public static String getReturnValue(String value, Locale locale) {
		// Unlike get(), this reads the bundle through plain ResourceBundle in the given locale,
		// and falls back to the JVM default locale when locale is null.
		ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, locale == null ? Locale.getDefault() : locale);
		return bundle.containsKey(value) ? bundle.getString(value) : value;
	}
}
