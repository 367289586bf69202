package Siteview;

/** A wrong argument given to the framework (built by {@link ExceptionUtils#BuildArgumentException}). */
public class ArgumentException extends SiteviewException {

	private static final long serialVersionUID = 1L;

	/**
	 * Carries only the message; no parameter name is kept.
	 */
	public ArgumentException(String message) {
		super(message);
	}
}
