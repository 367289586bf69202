package siteview.forms.common;

/**
 * One tab of the custom business-object editor: either another business object shown through
 * its CUSTOM_ panel (busob type) or a panel class of its own (ui type).
 */
public class SiteviewBusObRelationTabProp
{
	private String id;
	private String aliasId;
	private String label;
	private String type;
	private String busObName;
	private String bundleName;
	private String dependRelationClass;
	private String customUIClass;

	public SiteviewBusObRelationTabProp(String id, String aliasId, String label, String type, String busObName,
			String bundleName, String dependRelationClass, String customUIClass)
	{
		this.id = id;
		this.aliasId = aliasId;
		this.label = label;
		this.type = type;
		// The tabBusObName attribute: the business object shown in the tab, not the one the editor
		// edits.
		this.busObName = busObName;
		// Bundle that loads dependRelationClass and customUIClass.
		this.bundleName = bundleName;
		this.dependRelationClass = dependRelationClass;
		this.customUIClass = customUIClass;
	}

	public String getId()
	{
		return id;
	}

	public String getAliasId()
	{
		return aliasId;
	}

	public String getLabel()
	{
		return label;
	}

	public boolean isBusObType()
	{
		// Compared ignoring case. A missing or other type makes both isBusObType and isUIType
		// false.
		return "busob".equalsIgnoreCase(type);
	}

	public boolean isUIType()
	{
		return "ui".equalsIgnoreCase(type);
	}

	public String getBusObName()
	{
		return busObName;
	}

	public String getBundleName()
	{
		return bundleName;
	}

	public String getDependRelationClass()
	{
		return dependRelationClass;
	}

	public String getCustomUIClass()
	{
		return customUIClass;
	}
}
