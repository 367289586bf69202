package Siteview;

import Siteview.Api.VirtualKey;

/**
 * An ordered list of record keys (business-object name and record id) with a cursor.
 */
public interface IVirtualKeyList
{
	int get_Count();

	boolean get_HasItems();

	VirtualKey get_Current();

	/**
	 * Takes the record id first and the business-object name second.
	 */
	int AddKey(String id, String name);

	void Jump(int position);

	void First();

	void Previous();

	void Next();

	void Last();

	void RemoveCurrentKey();

	void RemoveCachedDataForRow(String recId);
}
