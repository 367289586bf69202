package siteview.forms.common;

import org.eclipse.rap.rwt.SingletonUtil;

/**
 * Per-UI-session manager of the custom navigator panel. The program contributes no custom
 * navigator items, so a refresh has nothing to redraw.
 */
public class SiteviewCustomNavigatorItemMgr
{
	/**
	 * One instance per UI session, made on first use. Must be called within a UI session's
	 * context.
	 */
	public static SiteviewCustomNavigatorItemMgr getInstance()
	{
		return SingletonUtil.getSessionInstance(SiteviewCustomNavigatorItemMgr.class);
	}

	public void refreshSiteviewCustomNavigatorItemPanel()
	{
	}
}
