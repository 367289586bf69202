/*
 * Maps the integer scope constants to upper-case text and back.
 */
package Siteview.Xml;

/**
 * Scope categories of stored definitions and their text form in the SiteviewDefs.Scope column.
 */
public class XmlScope
{
	public static final int User = 1;
	public static final int Role = 2;
	public static final int Team = 4;
	public static final int Global = 16;

	public static String CategoryToXmlCategory(int category)
	{
		switch (category)
		{
		case User:
			return "USER";
		case Role:
			return "ROLE";
		case Team:
			return "TEAM";
		case Global:
			return "GLOBAL";
		default:
			return "GLOBAL";
		}
	}

	/**
	 * The match ignores case; null or unknown text yields Global, just as unknown integers yield
	 * "GLOBAL".
	 */
	public static int XmlCategoryToCategory(String category)
	{
		if ("USER".equalsIgnoreCase(category))
			return User;
		if ("ROLE".equalsIgnoreCase(category))
			return Role;
		if ("TEAM".equalsIgnoreCase(category))
			return Team;
		return Global;
	}
}
