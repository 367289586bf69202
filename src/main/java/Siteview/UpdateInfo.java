package Siteview;

import java.util.ArrayList;
import java.util.List;

/** What a save changed besides the saved record: the records it was found a duplicate of. */
public class UpdateInfo {

	private final List<String> dedupeRecIds = new ArrayList<String>();

	/**
	 * The live list; callers add ids to it directly.
	 */
	public List<String> get_DedupeRecIds() {
		return dedupeRecIds;
	}
}
