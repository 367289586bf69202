/*
 * Sends a command text to the handler registered for the part before its first dot. Handlers are
 * created lazily from the extension registry the first time their prefix is used. They are then
 * kept in a static map keyed by the lower-cased prefix, so later commands with that prefix skip
 * the registry.
 */
package siteview.windows.forms;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

import Siteview.SiteviewException;

/**
 * Routes a command ("Prefix.rest") to the handler of its prefix. Handlers are contributed through
 * the extension point "com.obmero.monitor.commandHandlers":
 * &lt;handler prefix="NavTarget" class="core.busobmaint.NavTargetCommandHandler"/&gt;
 */
public class CommandHandlerManger
{
	public static final String EXTENSION_POINT = "com.obmero.monitor.commandHandlers";

	/**
	 * The key is always the lower-cased prefix, so "NavTarget.Open" and "navtarget.Open" share one
	 * cached handler.
	 */
	private static final ConcurrentHashMap<String, ICommandHandler> handlers = new ConcurrentHashMap<String, ICommandHandler>();

	public static Object ProcessCommand(String action, Collection actionParameters) throws SiteviewException
	{
		if (action == null)
			return null;
		// For example, "NavTarget.Open" gives the prefix "navtarget"; an action with no dot uses
		// its whole text as the prefix.
		int dot = action.indexOf('.');
		String prefix = (dot < 0 ? action : action.substring(0, dot)).toLowerCase();
		ICommandHandler handler = handlers.get(prefix);
		if (handler == null)
			handler = FromRegistry(prefix);
		if (handler == null)
			throw new SiteviewException("No handler for command " + action);
		// The handler receives the full action, prefix included.
		return handler.ProcessCommand(action, actionParameters);
	}

	private static ICommandHandler FromRegistry(String prefix) throws SiteviewException
	{
		IExtensionRegistry registry = RegistryFactory.getRegistry();
		// Outside OSGi there is no registry, so ProcessCommand reports that no handler exists.
		if (registry == null)
			return null;
		for (IConfigurationElement e : registry.getConfigurationElementsFor(EXTENSION_POINT))
		{
			// The match ignores case because the prefix here is already lower-cased while the
			// attribute keeps its own case; the first matching element wins.
			if (prefix.equalsIgnoreCase(e.getAttribute("prefix")))
			{
				try
				{
					ICommandHandler handler = (ICommandHandler) e.createExecutableExtension("class");
					handlers.put(prefix, handler);
					return handler;
				}
				catch (CoreException ex)
				{
					// A class that cannot be created is reported as a SiteviewException and is not
					// cached, so the next command tries again.
					throw new SiteviewException("Cannot create the handler of " + prefix + ": " + ex.getMessage(), ex);
				}
			}
		}
		return null;
	}
}
