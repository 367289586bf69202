package Siteview;

/** A wrong argument given to the framework (built by {@link ExceptionUtils#BuildArgumentException}). */
public class ArgumentException extends SiteviewException {

	private static final long serialVersionUID = 1L;

	private final String paramName;

	public ArgumentException(String message, String paramName) {
		super(message);
		this.paramName = paramName;
	}

	public String get_ParamName() {
		return paramName;
	}
}
