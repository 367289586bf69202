/*
 * Localized strings: get returns an instance whose public fields RAP fills from the
 * OSGI-INF/I18N/Message bundle for the current session, while getNls looks up one key by locale,
 * defaulting to the branding locale.
 */
package core.busobmaint.nls;

import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.rap.rwt.RWT;

import siteview.windows.forms.Branding;

public class Message
{
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/Message";

	// Commands
	public String SAVE;
	public String EXIT;
	
	//Events
	public String HOT_DEV;
	
	//Text
	public String DISPLAY_HELP;


	private Message(){}

	public static Message get()
	{
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, Message.class);
	}
	
	public static String getNls(String key) {
		return getNls(key, Branding.getLocale());
	}
	
	public static String getNls(String key, Locale locale) {
		// A key missing from the bundle is returned unchanged as its own text; the bundle is
		// fetched twice, once for the check and once for the value.
		return ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).containsKey(key) ? ResourceBundle.getBundle(MESSAGE_BUNDLE, locale).getString(key) : key;
	}
	
}
