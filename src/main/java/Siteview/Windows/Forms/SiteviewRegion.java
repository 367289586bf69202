/*
 * CreateFromDef builds the region with a one-column grid, then looks up each named panel through
 * the API's presentation and builds its controls into its own two-column group. Every panel's
 * holders go into the region's single holder list, so loading, committing and diff marking cover
 * all panels at once.
 */
package Siteview.Windows.Forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

import Siteview.SiteviewException;
import Siteview.Api.DefinitionLibrary;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.LayoutDef;
import Siteview.Api.PanelDef;

/**
 * A display target built from a LayoutDef: the panels it names, one group each, stacked.
 */
public class SiteviewRegion extends SiteviewDisplayTarget
{
	private static final long serialVersionUID = 1L;

	private final LayoutDef m_Def;

	protected SiteviewRegion(Composite parent, ISiteviewApi api, LayoutDef def)
	{
		super(parent, api);
		m_Def = def;
		// One column, so each panel group takes a full row and the groups stack top to bottom.
		setLayout(new GridLayout(1, false));
	}

	public static SiteviewRegion CreateFromDef(ISiteviewApi api, LayoutDef def, Composite parent,
			DefinitionLibrary library, String perspective) throws SiteviewException
	{
		SiteviewRegion region = new SiteviewRegion(parent, api, def);
		for (String panelName : def.get_PanelNames())
		{
			PanelDef panel = api.get_Presentation().GetPanelDef(panelName);
			// A name with no definition gets no group and is skipped without an error.
			if (panel == null)
				continue;
			Group group = new Group(region, SWT.NONE);
			// The caption falls back to the panel name when the alias is null or empty.
			group.setText(panel.get_Alias() != null && panel.get_Alias().length() > 0 ? panel.get_Alias() : panelName);
			group.setLayout(new GridLayout(2, false));
			group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			region.BuildControls(group, panel);
		}
		return region;
	}

	public LayoutDef get_Def()
	{
		return m_Def;
	}
}
