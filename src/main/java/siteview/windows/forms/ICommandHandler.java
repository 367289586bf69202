package siteview.windows.forms;

import java.util.Collection;

import Siteview.SiteviewException;

/**
 * Handles the commands of one prefix ("NavTarget.", "AutoTask.", ...).
 */
public interface ICommandHandler
{
	/**
	 * Action is the whole command, prefix included, as given to the manager.
	 */
	Object ProcessCommand(String action, Collection actionParameters) throws SiteviewException;
}
