package com.obmero.workorder.inspection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the inspection editor; it carries nothing, and the handler keeps one instance so
 * that running the command again brings the open editor forward.
 */
public class InspectionInput implements IEditorInput {

	/**
	 * No adapters are offered; every adapter lookup on this input gets null.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		// Returning false keeps this input out of the workbench's recently opened list.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return "巡检管理";
	}

	@Override
	public IPersistableElement getPersistable() {
		// With no persistable element the editor is not restored when the workbench restarts.
		return null;
	}

	@Override
	public String getToolTipText() {
		return "巡检管理";
	}
}
