package siteview.forms.common;

/**
 * One "new business object" menu entry: the type to create and its label.
 */
public class SiteviewNewBusObMenuProp
{
	/**
	 * Both values are fixed at construction and cannot change.
	 */
	private final String busObName;
	private final String alias;

	public SiteviewNewBusObMenuProp(String busObName, String alias)
	{
		this.busObName = busObName;
		this.alias = alias;
	}

	public String getBusObName()
	{
		return busObName;
	}

	public String getAlias()
	{
		return alias;
	}
}
