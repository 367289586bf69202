package Siteview;

import java.util.Date;

/** .NET-style conversions. */
public class Convert {

	private Convert() {
	}

	/** The date the text gives (yyyy-MM-dd HH:mm:ss, ISO yyyy-MM-ddTHH:mm:ss or yyyy-MM-dd). */
	public static Date ToDateTime(String text) throws SiteviewException {
		// Null or blank text also fails here, because StringToDateTime gives null for both.
		Date d = ConversionUtils.StringToDateTime(text);
		if (d == null) {
			throw new SiteviewException("String was not recognized as a valid DateTime: " + text);
		}
		return d;
	}
}
