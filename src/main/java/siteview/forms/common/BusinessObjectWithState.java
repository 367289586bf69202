package siteview.forms.common;

import Siteview.Api.BusinessObject;

/**
 * A business object kept in a custom panel's container, with how the container treats it.
 */
public class BusinessObjectWithState
{
	/**
	 * A null busOb is accepted here, and the container's save skips it.
	 */
	private final BusinessObject busOb;
	private final boolean ifSave;
	/**
	 * This flag only matters when ifSave is true.
	 */
	private final boolean ifOnlyWhenChanged;

	/**
	 * @param ifSave the container's save saves it
	 * @param ifOnlyWhenChanged it is saved only when new or dirty
	 */
	public BusinessObjectWithState(BusinessObject busOb, boolean ifSave, boolean ifOnlyWhenChanged)
	{
		this.busOb = busOb;
		this.ifSave = ifSave;
		this.ifOnlyWhenChanged = ifOnlyWhenChanged;
	}

	public BusinessObject getBusOb()
	{
		return busOb;
	}

	public boolean isSave()
	{
		return ifSave;
	}

	public boolean isOnlyWhenChanged()
	{
		return ifOnlyWhenChanged;
	}
}
