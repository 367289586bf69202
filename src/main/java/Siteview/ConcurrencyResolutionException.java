package Siteview;

/**
 * A save refused because the record was changed by someone else since it was read: its
 * LastModDateTime in the database no longer equals the version the business object was loaded
 * with. Held by {@link UpdateResult#get_HeldConcurrencyViolationException()}.
 */
public class ConcurrencyResolutionException extends SiteviewException {

	private static final long serialVersionUID = 1L;

	/**
	 * UpdateResult.AddError keeps an instance of this type as the held concurrency violation.
	 */
	public ConcurrencyResolutionException(String message) {
		super(message);
	}
}
