/*
 * Menu command handler with no state.
 */
package com.obmero.workorder.inspection.dialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;

/**
 * Opens the monitoring work-order configuration (监控工单配置) from its menu item.
 */
public class AutomaticWOConfigHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Display.getCurrent is null off the UI thread, so this needs the UI thread; the active
		// shell parents the dialog.
		new AutomaticWOConfig(Display.getCurrent().getActiveShell()).open();
		return null;
	}
}
