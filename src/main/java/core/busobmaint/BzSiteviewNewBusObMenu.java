/*
 * Abstract new-object menu whose fill adds a push item for one business object type. The item is
 * labelled with the prop's alias and placed after the system entries. Choosing it opens a new
 * object of that type through BusObMaintView using the shared API from ConnectionBroker, and a
 * SiteviewException is printed rather than shown to the user.
 */
package core.busobmaint;

import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import siteview.SiteviewNewBusObMenu;
import siteview.forms.common.SiteviewNewBusObMenuProp;

public abstract class BzSiteviewNewBusObMenu extends SiteviewNewBusObMenu {

	@Override
	public MenuItem fill(final SiteviewNewBusObMenuProp prop, Menu menu,
			int systemMenuItemCount) {
		// Inserting at systemMenuItemCount keeps the system items ahead of this item.
		MenuItem menuItem = new MenuItem(menu, SWT.PUSH, systemMenuItemCount);
		menuItem.setText(prop.getAlias());
		menuItem.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			public void widgetSelected(SelectionEvent e) {
				try {
					BusObMaintView.newBusOb(ConnectionBroker.get_SiteviewApi(), prop.getBusObName());
				} catch (SiteviewException e1) {
					e1.printStackTrace();
				}
			}
		});
		return menuItem;
	}

}
