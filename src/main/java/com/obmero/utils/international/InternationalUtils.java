package com.obmero.utils.international;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import Siteview.Api.ISiteviewApi;

/**
 * Names of a monitor's return values in the user's language. The names come from the monitor
 * type's message bundle "OSGI-INF/I18N/&lt;type&gt;Message" (the type without "EccMonitor.",
 * e.g. ProxyPing gives ProxyPingMessage), keyed by the return value's key; a key that is not
 * there stays as it is.
 */
public class InternationalUtils {
	private static final String BUNDLE_PREFIX = "OSGI-INF/I18N/";
	private static final String MONITOR_TYPE_PREFIX = "EccMonitor.";

	/** The name of one return value (e.g. "ROUND_TRIP_TIME") of a monitor of that type. */
	public static String getReturnValue(ISiteviewApi api, String monitorId, String monitorType, String returnValue) {
		// A null api leaves the locale null, which getName replaces with the JVM default locale.
		return getName(monitorType, returnValue, api == null ? null : api.get_Locale());
	}

	/**
	 * Appends the monitor's value text "KEY=value,KEY2=value2" with each key replaced by its name
	 * to sb; parts without "=" are kept as they are.
	 *
	 * @param locale the language, or null for the api's
	 * @param newLine true to put each part on its own line instead of joining them with ","
	 */
	public static void getReturnValueMessage(ISiteviewApi api, String monitorId, String value, String monitorType,
			StringBuilder sb, Locale locale, boolean newLine) {
		if (value == null) {
			return;
		}
		if (locale == null && api != null) {
			locale = api.get_Locale();
		}
		// A comma always starts a new part, so a value cannot contain one. Only the first "="
		// separates key and value: "A=b=c" keeps "=b=c".
		String[] parts = value.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(newLine ? "\n" : ",");
			}
			int eq = parts[i].indexOf('=');
			if (eq < 0) {
				sb.append(parts[i]);
			} else {
				sb.append(getName(monitorType, parts[i].substring(0, eq), locale)).append(parts[i].substring(eq));
			}
		}
	}

	private static String getName(String monitorType, String key, Locale locale) {
		if (monitorType == null || key == null) {
			return key;
		}
		// "EccMonitor.ProxyPing" and "ProxyPing" both use the bundle
		// OSGI-INF/I18N/ProxyPingMessage.
		String type = monitorType.startsWith(MONITOR_TYPE_PREFIX) ? monitorType.substring(MONITOR_TYPE_PREFIX.length()) : monitorType;
		try {
			// A type without a bundle is not an error; the key is shown as it is.
			ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_PREFIX + type + "Message",
					locale == null ? Locale.getDefault() : locale);
			return bundle.containsKey(key) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
