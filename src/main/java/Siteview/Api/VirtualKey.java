package Siteview.Api;

/**
 * One record key: business-object name and record id.
 */
public class VirtualKey
{
	private final String name;
	private final String id;

	/**
	 * The name comes first and the id second; AddKey takes them in the reverse order.
	 */
	public VirtualKey(String name, String id)
	{
		this.name = name;
		this.id = id;
	}

	public String get_Name()
	{
		return name;
	}

	public String get_Id()
	{
		return id;
	}
}
