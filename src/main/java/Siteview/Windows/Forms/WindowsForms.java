package Siteview.Windows.Forms;

import org.eclipse.rap.rwt.SingletonUtil;

/**
 * UI-session globals of the forms: the business object being edited and the field validator.
 */
public class WindowsForms
{
	private String currentObName;
	private final Validator validator = new Validator();

	private static WindowsForms get()
	{
		// RAP keeps one instance per UI session, so these values are not shared between sessions.
		return SingletonUtil.getSessionInstance(WindowsForms.class);
	}

	public static void setCurrentObName(String name)
	{
		get().currentObName = name;
	}

	public static Validator get_Validator()
	{
		return get().validator;
	}
}
