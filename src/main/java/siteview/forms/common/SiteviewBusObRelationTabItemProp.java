/*
 * Holds one toolbar action contributed for a business object, built by SiteviewBusObRelationExtMgr
 * from an "action" element: its id, its alias id, its name, its description, the contributing
 * bundle's name and the action class.
 */
package siteview.forms.common;

/**
 * One toolbar action of the custom business-object editor (a SiteviewCustomBusObTabAction class).
 */
public class SiteviewBusObRelationTabItemProp
{
	private String id;
	private String aliasId;
	private String itemName;
	private String descript;
	/**
	 * This is the name of the contributing bundle, the bundle from which actionClass is loaded.
	 */
	private String bundleName;
	private String actionClass;

	public SiteviewBusObRelationTabItemProp(String id, String aliasId, String itemName, String descript,
			String bundleName, String actionClass)
	{
		this.id = id;
		this.aliasId = aliasId;
		this.itemName = itemName;
		this.descript = descript;
		this.bundleName = bundleName;
		this.actionClass = actionClass;
	}

	public String getID()
	{
		return id;
	}

	public String getAliasId()
	{
		return aliasId;
	}

	public String getItemName()
	{
		return itemName;
	}

	public String getDescript()
	{
		return descript;
	}

	public String getBundleName()
	{
		return bundleName;
	}

	public String getActionClass()
	{
		return actionClass;
	}
}
