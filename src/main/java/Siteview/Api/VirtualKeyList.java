package Siteview.Api;

import java.util.ArrayList;
import java.util.List;

import Siteview.IVirtualKeyList;

/**
 * Record keys held in memory with a cursor; the cursor is -1 while the list is empty.
 */
public class VirtualKeyList implements IVirtualKeyList
{
	private final ISiteviewApi api;
	private final List<VirtualKey> keys = new ArrayList<VirtualKey>();
	private int current = -1;

	public VirtualKeyList(ISiteviewApi api)
	{
		this.api = api;
	}

	public int get_Count()
	{
		return keys.size();
	}

	public boolean get_HasItems()
	{
		return !keys.isEmpty();
	}

	public VirtualKey get_Current()
	{
		return current < 0 ? null : keys.get(current);
	}

	/**
	 * Appends a key and returns its position; the cursor moves to it when the list was empty.
	 */
	public int AddKey(String id, String name)
	{
		keys.add(new VirtualKey(name, id));
		// Only the first key moves the cursor; later keys leave it where it is.
		if (current < 0)
			current = 0;
		return keys.size() - 1;
	}

	public void Jump(int position)
	{
		// Out-of-range positions are ignored, so Previous at 0 and Next at the end stay put.
		if (position >= 0 && position < keys.size())
			current = position;
	}

	public void First()
	{
		Jump(0);
	}

	public void Previous()
	{
		Jump(current - 1);
	}

	public void Next()
	{
		Jump(current + 1);
	}

	public void Last()
	{
		Jump(keys.size() - 1);
	}

	/**
	 * Removes the current key; the cursor stays at the same position, or moves to the new last
	 * key, or to -1 when the list becomes empty.
	 */
	public void RemoveCurrentKey()
	{
		if (current < 0)
			return;
		keys.remove(current);
		// Removing index 2 of 3 keys moves the cursor to 1, and removing the only key gives -1.
		if (current >= keys.size())
			current = keys.size() - 1;
	}

	/**
	 * The keys carry no record data, so there is nothing cached to drop.
	 */
	public void RemoveCachedDataForRow(String recId)
	{
	}
}
