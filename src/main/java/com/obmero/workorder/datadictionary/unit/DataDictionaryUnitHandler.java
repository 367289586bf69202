/*
 * Command handler that keeps no state.
 */
package com.obmero.workorder.datadictionary.unit;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the work-order data dictionary editor, or brings it forward if it is open.
 */
public class DataDictionaryUnitHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		try {
			// openEditor matches inputs with equals, which holds for every
			// DataDictionaryUnitEditorInput, so a second run reactivates the open editor; the
			// Checked lookup throws when no window is active.
			HandlerUtil.getActiveWorkbenchWindowChecked(event).getActivePage()
					.openEditor(new DataDictionaryUnitEditorInput(), DataDictionaryUnitEditor.ID);
		} catch (PartInitException e) {
			// The command framework sees a failed open as this exception.
			throw new ExecutionException(e.getMessage(), e);
		}
		return null;
	}
}
