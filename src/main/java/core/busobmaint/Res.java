package core.busobmaint;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import siteview.windows.forms.Branding;

/**
 * The texts of the business-object form (core/busobmaint/Res.properties); a missing key gives the
 * key itself.
 */
public class Res
{
	private static final Res instance = new Res();

	public static Res get_Default()
	{
		return instance;
	}

	public String GetString(String key)
	{
		try
		{
			// The bundle is looked up on every call with the current branding locale, so a locale
			// change takes effect at once.
			return ResourceBundle.getBundle("core.busobmaint.Res", Branding.getLocale(), Res.class.getClassLoader())
					.getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}
}
