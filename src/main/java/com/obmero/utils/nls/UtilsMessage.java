package com.obmero.utils.nls;

import java.util.Locale;
import java.util.ResourceBundle;

import siteview.windows.forms.Branding;

/**
 * Texts of the shared utilities, looked up by key.
 */
public class UtilsMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/UtilsMessage"; //$NON-NLS-1$

	private UtilsMessage() {
	}

	/**
	 * The text of the key in the user's language; the key itself when the bundle lacks it.
	 */
	public static String getNls(String key) {
		return getNls(key, Branding.getLocale());
	}

	public static String getNls(String key, Locale locale) {
		// The bundle is looked up on every call; a missing bundle throws MissingResourceException,
		// while a missing key gives the key.
		ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, locale);
		return bundle.containsKey(key) ? bundle.getString(key) : key;
	}
}
