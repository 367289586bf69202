package Siteview.Windows.Forms;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ControlDef;

/**
 * A control of a display target together with the ControlDef it was built from.
 */
public abstract class ControlHolder
{
	protected final ControlDef m_Def;
	protected final SiteviewDisplayTarget m_Target;

	/**
	 * The target and the def are fixed for the holder's life.
	 */
	protected ControlHolder(SiteviewDisplayTarget target, ControlDef def)
	{
		m_Target = target;
		m_Def = def;
	}

	public ControlDef get_Def()
	{
		return m_Def;
	}

	/**
	 * The value the control shows now.
	 */
	public abstract Object get_Value();

	public abstract void SetFocus();

	/**
	 * Shows the value of the bound field of the object.
	 */
	abstract void LoadFrom(BusinessObject bo) throws SiteviewException;

	/**
	 * Writes the shown value into the bound field when it differs.
	 */
	abstract void CommitTo(BusinessObject bo) throws SiteviewException;

	/**
	 * Marks the control as differing from the previous object (value given) or clears the mark
	 * (null).
	 */
	abstract void ShowDiff(String previousValue);

	/**
	 * Package-private like LoadFrom, CommitTo and ShowDiff, so a subclass must be in this package
	 * to implement them. true shows the error and false hides it.
	 */
	abstract void ShowRequiredError(boolean show);
}
