package siteview.windows.forms;

import java.util.Locale;

import org.eclipse.rap.rwt.RWT;

/**
 * Product branding shared by the dialogs: the message-box caption and the user's locale.
 */
public class Branding
{
	/**
	 * Fixed caption, the same for every locale.
	 */
	private static final String MESSAGE_BOX_CAPTION = "IT\u8fd0\u7ef4\u76d1\u63a7";

	public static String getMessageBoxCaption()
	{
		return MESSAGE_BOX_CAPTION;
	}

	/**
	 * The locale of the current UI session; outside a UI session the JVM default.
	 */
	public static Locale getLocale()
	{
		try
		{
			// Throws IllegalStateException outside a UI session's context, for example on a
			// background thread.
			return RWT.getLocale();
		}
		catch (IllegalStateException e)
		{
			return Locale.getDefault();
		}
	}
}
