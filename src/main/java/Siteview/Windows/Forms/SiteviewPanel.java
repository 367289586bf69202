package Siteview.Windows.Forms;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

import Siteview.Api.ISiteviewApi;
import Siteview.Api.PanelDef;

/**
 * A display target built from one PanelDef.
 */
public class SiteviewPanel extends SiteviewDisplayTarget
{
	private static final long serialVersionUID = 1L;

	private final PanelDef m_Def;

	protected SiteviewPanel(Composite parent, ISiteviewApi api, PanelDef def)
	{
		super(parent, api);
		m_Def = def;
		// BuildControls lays out each field as a caption and a box, which needs these two columns.
		setLayout(new GridLayout(2, false));
		BuildControls(this, def);
	}

	public static SiteviewPanel CreateFromDef(ISiteviewApi api, PanelDef def, Composite parent)
	{
		return new SiteviewPanel(parent, api, def);
	}

	public PanelDef get_Def()
	{
		return m_Def;
	}

	/**
	 * A panel based on another object than the one shown reaches it through the relationship
	 * named after that object.
	 */
	public String get_AssociatedRelationshipName()
	{
		// The panel's base object name serves as the relationship name.
		return m_Def.get_BaseObject();
	}
}
