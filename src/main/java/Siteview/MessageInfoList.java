package Siteview;

import java.util.ArrayList;

/** The messages of an {@link UpdateResult}. */
public class MessageInfoList extends ArrayList<MessageInfo> {

	private static final long serialVersionUID = 1L;

	/**
	 * index must be 0 to size; outside that range it throws IndexOutOfBoundsException.
	 */
	public void Insert(int index, MessageInfo info) {
		add(index, info);
	}

	/** The texts of the messages of that category, one a line. */
	public String GetMessagesAsString(MessageCategory category) {
		StringBuilder sb = new StringBuilder();
		for (MessageInfo info : this) {
			// Null messages are skipped. No match gives empty text, not null.
			if (info.get_Category() == category && info.get_Message() != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(info.get_Message());
			}
		}
		return sb.toString();
	}
}
