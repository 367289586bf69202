package Siteview;

/**
 * A saved query group offered on the business-object editor.
 */
public class QueryGroupDef extends DefinitionBase
{
	/**
	 * Static and constant; it matches the simple name of this class.
	 */
	public static String get_ClassName()
	{
		return "QueryGroupDef";
	}
}
