package Siteview.Windows.Forms;

import org.eclipse.rap.rwt.SingletonUtil;

import Siteview.SiteviewException;

/**
 * Per-UI-session data of the dynamic navigator. An editor reports the business-object type it
 * works on; the program has no dynamic navigator view, so the last reported type is only kept.
 */
public class DynNavigatorDataContainer
{
	private String currentBusObName;

	public static DynNavigatorDataContainer getInstance()
	{
		// One instance per UI session. This must run on a thread that has a UI session context.
		return SingletonUtil.getSessionInstance(DynNavigatorDataContainer.class);
	}

	public void action(String busObName) throws SiteviewException
	{
		currentBusObName = busObName;
	}
}
