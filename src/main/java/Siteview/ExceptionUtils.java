/*
 * Factory for framework exceptions; an argument error carries only its message.
 */
package Siteview;

public class ExceptionUtils {

	private ExceptionUtils() {
	}

	public static ArgumentException BuildArgumentException(String message, String paramName) {
		return new ArgumentException(message);
	}
}
