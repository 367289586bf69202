package Siteview.BusinessLogic;

import Siteview.EventArgs;

/**
 * Delegate-like listener: a sender and its event arguments.
 */
public interface EventHandler
{
	/**
	 * Called with the object raising the event; e may be a subclass.
	 */
	void Handler(Object sender, EventArgs e);
}
