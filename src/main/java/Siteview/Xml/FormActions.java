package Siteview.Xml;

/**
 * Form actions: a navigation action is written "Navigation.<name>" (for example
 * "Navigation.GotoAssociatedBusinessObject"); every other action is a command.
 */
public class FormActions
{
	private static final String NAVIGATION_PREFIX = "Navigation.";

	public static boolean IsFormNavigation(String action, String[] navigation)
	{
		// The prefix is matched in any case, so "navigation.X" also counts.
		if (action == null || !action.regionMatches(true, 0, NAVIGATION_PREFIX, 0, NAVIGATION_PREFIX.length()))
			return false;
		if (navigation != null && navigation.length > 0)
			navigation[0] = action.substring(NAVIGATION_PREFIX.length());
		return true;
	}
}
