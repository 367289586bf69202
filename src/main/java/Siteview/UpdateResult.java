package Siteview;

/** Result of saving or deleting a business object. */
public class UpdateResult {

	private boolean success = true;
	/**
	 * success can be set back by SetErrorResult. saveSuccess only ever goes false, through
	 * AddError.
	 */
	private boolean saveSuccess = true;
	private final MessageInfoList messageList = new MessageInfoList();
	private final UpdateInfo updates = new UpdateInfo();
	private Exception heldConcurrencyViolationException;

	public boolean get_Success() {
		return success;
	}

	public boolean get_SaveSuccess() {
		return saveSuccess;
	}

	/** Marks the result failed ({@code true}) or successful ({@code false}); whether the record was stored stays. */
	public void SetErrorResult(boolean error) {
		success = !error;
	}

	public MessageInfoList get_MessageList() {
		return messageList;
	}

	public String get_ErrorMessages() {
		return messageList.GetMessagesAsString(MessageCategory.Error);
	}

	public UpdateInfo get_Updates() {
		return updates;
	}

	public Exception get_HeldConcurrencyViolationException() {
		return heldConcurrencyViolationException;
	}

	/** Fails the result (the record was not stored), carrying the error's message. */
	public void AddError(Exception e) {
		success = false;
		saveSuccess = false;
		// When e.getMessage() is null, GetMessagesAsString skips this entry.
		messageList.add(new MessageInfo(MessageCategory.Error, e.getMessage()));
		// Only a concurrency violation is held. A later one replaces an earlier one, and other
		// errors leave it unchanged.
		if (e instanceof ConcurrencyResolutionException) {
			heldConcurrencyViolationException = e;
		}
	}
}
