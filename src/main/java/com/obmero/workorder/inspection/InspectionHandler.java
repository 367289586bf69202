/*
 * Eclipse command handler for the inspection editor: each execution passes the handler's one input
 * object and the editor ID to CommandHandlerUtils.openOrActiveEditor, then returns null.
 */
package com.obmero.workorder.inspection;

import com.obmero.utils.plugin.CommandHandlerUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class InspectionHandler extends AbstractHandler {

	/**
	 * Created once per handler instance, so every execution hands the same input object to the
	 * editor.
	 */
	InspectionInput input = new InspectionInput();
	public static final String ID = "com.obmero.workorder.inspection.editor";
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		CommandHandlerUtils.openOrActiveEditor(input, ID);
		return null;
	}
	
}
