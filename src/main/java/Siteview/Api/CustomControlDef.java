package Siteview.Api;

/**
 * A CUSTOM control: the bundle and CustomPanelExtension class that draw the form.
 */
public class CustomControlDef extends ControlDef
{
	/**
	 * Both details are read from ControlDetails and are "" when missing.
	 */
	public String get_BundleName()
	{
		return get_Detail("BundleName");
	}

	public String get_CustomUIClass()
	{
		return get_Detail("CustomUIClass");
	}
}
