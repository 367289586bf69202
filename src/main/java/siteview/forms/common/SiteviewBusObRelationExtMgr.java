package siteview.forms.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Tabs and toolbar actions of the custom business-object editor, contributed through the
 * extension point "com.obmero.monitor.busObRelation":
 * <pre>
 * &lt;tab busObName="Equipment.IIS" id="..." aliasId="..." label="..." type="busob|ui"
 *      tabBusObName="..." dependRelationClass="..." customUIClass="..."/&gt;
 * &lt;action busObName="Equipment.IIS" id="..." aliasId="..." name="..." description="..." class="..."/&gt;
 * </pre>
 * The bundle of each class is the contributing bundle.
 */
public class SiteviewBusObRelationExtMgr
{
	/**
	 * Contributions are read from the registry on every call. Nothing is cached.
	 */
	public static final String EXTENSION_POINT = "com.obmero.monitor.busObRelation";

	/**
	 * The tabs of a business object in contribution order, or null when it has none (the editor
	 * then shows its single panel).
	 */
	public static List<SiteviewBusObRelationTabProp> getAllTabBusObPropByBusObName(String busObName)
	{
		List<SiteviewBusObRelationTabProp> tabs = new ArrayList<SiteviewBusObRelationTabProp>();
		for (IConfigurationElement e : getElements("tab", busObName))
		{
			// The contributor's name is the bundle that loads dependRelationClass and
			// customUIClass.
			tabs.add(new SiteviewBusObRelationTabProp(e.getAttribute("id"), e.getAttribute("aliasId"),
					e.getAttribute("label"), e.getAttribute("type"), e.getAttribute("tabBusObName"),
					e.getContributor().getName(), e.getAttribute("dependRelationClass"),
					e.getAttribute("customUIClass")));
		}
		// Null rather than an empty list: callers take null as "no tabs".
		return tabs.isEmpty() ? null : tabs;
	}

	/**
	 * The toolbar actions of a business object; empty when it has none.
	 */
	public static List<SiteviewBusObRelationTabItemProp> getSiteviewBusObRelationTabItemPropList(String busObName)
	{
		List<SiteviewBusObRelationTabItemProp> items = new ArrayList<SiteviewBusObRelationTabItemProp>();
		for (IConfigurationElement e : getElements("action", busObName))
		{
			// The contributor's name is the bundle that loads the action class.
			items.add(new SiteviewBusObRelationTabItemProp(e.getAttribute("id"), e.getAttribute("aliasId"),
					e.getAttribute("name"), e.getAttribute("description"), e.getContributor().getName(),
					e.getAttribute("class")));
		}
		// Unlike the tabs, no actions gives an empty list, never null.
		return items;
	}

	/**
	 * Elements of one kind (tab or action) for the business object, in registry order. Empty with
	 * no registry (outside OSGi) or a null name.
	 */
	private static List<IConfigurationElement> getElements(String kind, String busObName)
	{
		List<IConfigurationElement> found = new ArrayList<IConfigurationElement>();
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		if (registry == null || busObName == null)
			return found;
		for (IConfigurationElement e : registry.getConfigurationElementsFor(EXTENSION_POINT))
		{
			// The name matches ignoring case. An element without busObName gives null here, and
			// equalsIgnoreCase(null) is false, so it is skipped.
			if (kind.equals(e.getName()) && busObName.equalsIgnoreCase(e.getAttribute("busObName")))
				found.add(e);
		}
		return found;
	}
}
