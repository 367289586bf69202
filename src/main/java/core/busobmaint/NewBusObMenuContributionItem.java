package core.busobmaint;

import java.util.ArrayList;
import java.util.List;

import Siteview.Api.BusinessObjectDef;
import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.swt.widgets.Menu;

import siteview.forms.common.SiteviewNewBusObMenuProp;

/**
 * The "new" menu of the program: one item per business object that has a form definition
 * (a PanelDef named like it, or its "CUSTOM_" panel), made by a BzSiteviewNewBusObMenu.
 */
public class NewBusObMenuContributionItem extends ContributionItem {

	/**
	 * A panel named with this prefix stands for the business object named by the rest of the name.
	 */
	private static final String CUSTOM_PREFIX = "CUSTOM_";

	/** The concrete menu filler of the program. */
	public static class NewBusObMenu extends BzSiteviewNewBusObMenu {
	}

	public NewBusObMenuContributionItem() {
	}

	public NewBusObMenuContributionItem(String id) {
		super(id);
	}

	public boolean isDynamic() {
		return true;
	}

	public void fill(Menu menu, int index) {
		NewBusObMenu filler = new NewBusObMenu();
		// A negative index appends after the menu's current items; each entry then takes the next
		// slot, so items keep the query's order.
		int position = index < 0 ? menu.getItemCount() : index;
		try {
			for (SiteviewNewBusObMenuProp prop : getMenuProps(ConnectionBroker.get_SiteviewApi())) {
				filler.fill(prop, menu, position++);
			}
		} catch (SiteviewException e) {
			// The list is built before any filling, so a failed query adds no items at all.
			e.printStackTrace();
		}
	}

	/**
	 * The creatable business objects, by name, from the PanelDef rows of SiteviewDefs.
	 */
	static List<SiteviewNewBusObMenuProp> getMenuProps(ISiteviewApi api) throws SiteviewException {
		List<SiteviewNewBusObMenuProp> props = new ArrayList<SiteviewNewBusObMenuProp>();
		List<String> seen = new ArrayList<String>();
		for (DataRow row : api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT FDName FROM SiteviewDefs WHERE FDObType = ? ORDER BY FDName", "PanelDef").get_Rows()) {
			String name = String.valueOf(row.get_Item(0));
			if (name.startsWith(CUSTOM_PREFIX)) {
				name = name.substring(CUSTOM_PREFIX.length());
			}
			// Names are compared ignoring case, so a panel and its "CUSTOM_" twin give one item,
			// and the first row in FDName order wins.
			if (seen.contains(name.toLowerCase())) {
				continue;
			}
			BusinessObjectDef def = api.get_LiveDefinitionLibrary().GetBusinessObjectDef(name);
			// A name with no live definition is not marked as seen, so a later row with the same
			// name is still tried.
			if (def != null) {
				seen.add(name.toLowerCase());
				props.add(new SiteviewNewBusObMenuProp(name, def.get_Alias()));
			}
		}
		return props;
	}
}
