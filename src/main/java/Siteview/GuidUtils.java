package Siteview;

import java.util.Locale;
import java.util.UUID;

public class GuidUtils {

	private GuidUtils() {
	}

	/** A new record id: 32 upper-case hex digits, e.g. 942B653D982947F495EA293B3335BA36. */
	public static String CreateGuid() {
		// Locale.ROOT keeps upper-casing the same under any default locale.
		return UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
	}
}
