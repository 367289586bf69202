package Siteview;

/**
 * The framework's checked exception: every data access of the business-object store reports its
 * failures with it.
 */
public class SiteviewException extends Exception {

	private static final long serialVersionUID = 1L;

	public SiteviewException() {
		super();
	}

	public SiteviewException(String message) {
		super(message);
	}

	/**
	 * cause is an Exception, not a Throwable, so an Error cannot be wrapped here.
	 */
	public SiteviewException(String message, Exception cause) {
		super(message, cause);
	}
}
