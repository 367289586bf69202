package Siteview;

/**
 * An auto task (quick action) offered on the business-object editor.
 */
public class AutoTaskDef extends DefinitionBase
{
	/**
	 * Static and constant; it matches the simple name of this class.
	 */
	public static String get_ClassName()
	{
		return "AutoTaskDef";
	}
}
