package Siteview;

public class StringUtils {

	private StringUtils() {
	}

	public static boolean IsNullOrEmpty(String value) {
		// Whitespace-only text does not count as empty here.
		return value == null || value.length() == 0;
	}
}
