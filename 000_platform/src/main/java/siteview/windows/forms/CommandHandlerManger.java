package siteview.windows.forms;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import Siteview.SiteviewException;

/**
 * Routes a command ("Prefix.rest") to the handler registered for its prefix.
 */
public class CommandHandlerManger
{
	private static final ConcurrentHashMap<String, ICommandHandler> handlers = new ConcurrentHashMap<String, ICommandHandler>();

	public static void RegisterHandler(String prefix, ICommandHandler handler)
	{
		handlers.put(prefix.toLowerCase(), handler);
	}

	public static Object ProcessCommand(String action, Collection actionParameters) throws SiteviewException
	{
		if (action == null)
			return null;
		int dot = action.indexOf('.');
		String prefix = (dot < 0 ? action : action.substring(0, dot)).toLowerCase();
		ICommandHandler handler = handlers.get(prefix);
		if (handler == null)
			throw new SiteviewException("No handler for command " + action);
		return handler.ProcessCommand(action, actionParameters);
	}
}
