/*
 * One message of a save result, together with its severity.
 */
package Siteview;

public class MessageInfo {

	private String message;
	/**
	 * A message built with the no-argument constructor counts as an error.
	 */
	private MessageCategory category = MessageCategory.Error;

	public MessageInfo() {
	}

	public MessageInfo(MessageCategory category, String message) {
		this.category = category;
		this.message = message;
	}

	public String get_Message() {
		return message;
	}

	public void set_Message(String message) {
		this.message = message;
	}

	public MessageCategory get_Category() {
		return category;
	}
}
