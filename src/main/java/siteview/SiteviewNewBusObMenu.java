package siteview;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import siteview.forms.common.SiteviewNewBusObMenuProp;

/**
 * Contributes the "new business object" entries of a menu: one item per entry, placed after the
 * menu's own items.
 */
public abstract class SiteviewNewBusObMenu
{
	/**
	 * systemMenuItemCount is the index the item is inserted at. The caller raises it by one for
	 * each entry.
	 */
	public abstract MenuItem fill(SiteviewNewBusObMenuProp prop, Menu menu, int systemMenuItemCount);
}
