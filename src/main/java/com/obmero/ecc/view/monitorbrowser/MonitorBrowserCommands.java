/*
 * Opens the monitor browser editor when the command runs. It reuses one input object per handler
 * instance, so every execution passes the same input to the editor-opening helper.
 */
package com.obmero.ecc.view.monitorbrowser;

import com.obmero.utils.plugin.CommandHandlerUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class MonitorBrowserCommands extends AbstractHandler {
	/**
	 * Created once with the handler and handed over unchanged on each execute call.
	 */
	public MonitorBrowserInput input = new MonitorBrowserInput();

	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		CommandHandlerUtils.openOrActiveEditor(input, "com.obmero.ecc.view.monitorbrowsereditor");
		return null;
	}
}
