/*
 * The payload a form passes to each FormEventHandler when one of its actions fires. Every field is
 * set once, in the constructor.
 */
package Siteview.Windows.Forms;

import java.util.Collection;

import Siteview.EventArgs;

/**
 * A form action: the action string, its parameters, the display target raising it and whether
 * Shift was held.
 */
public class FormEventArgs extends EventArgs
{
	private static final long serialVersionUID = 1L;

	private final String action;
	/**
	 * An untyped Collection, stored as passed, so handlers must cast its items; the getter returns
	 * that same object.
	 */
	private final Collection actionParameters;
	private final SiteviewDisplayTarget displayTarget;
	private final boolean shiftDown;

	public FormEventArgs(String action, Collection actionParameters, SiteviewDisplayTarget displayTarget,
			boolean shiftDown)
	{
		this.action = action;
		this.actionParameters = actionParameters;
		this.displayTarget = displayTarget;
		this.shiftDown = shiftDown;
	}

	public String get_Action()
	{
		return action;
	}

	public Collection get_ActionParameters()
	{
		return actionParameters;
	}

	public SiteviewDisplayTarget get_DisplayTarget()
	{
		return displayTarget;
	}

	public boolean get_ShiftDown()
	{
		return shiftDown;
	}
}
