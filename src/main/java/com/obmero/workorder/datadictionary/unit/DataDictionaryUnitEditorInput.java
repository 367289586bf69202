package com.obmero.workorder.datadictionary.unit;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the work-order data dictionary editor; all are equal, so the menu brings the open
 * editor forward instead of opening a second one.
 */
public class DataDictionaryUnitEditorInput implements IEditorInput {

	public static final String NAME = "工单数据字典";

	@Override
	public boolean exists() {
		// Returning false keeps this input out of the recently-opened list, and the null
		// persistable means the editor is not restored when the workbench restarts.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return NAME;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/**
	 * Any two inputs are equal, which lets openEditor find the open editor and activate it.
	 */
	@Override
	public boolean equals(Object obj) {
		return obj instanceof DataDictionaryUnitEditorInput;
	}

	@Override
	public int hashCode() {
		// Every instance shares one hash code, so hashCode agrees with equals.
		return DataDictionaryUnitEditorInput.class.hashCode();
	}
}
