/*
 * Editor input that carries one inspection record to SingleInspectionEditor, which casts its input
 * to this type in init. It returns fixed name and tooltip text, and returns no persistable
 * element.
 */
package com.obmero.workorder.inspection;

import com.obmero.workorder.inspection.entities.InspectionItemObject;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SingleInspectionInput implements IEditorInput {
	
	/**
	 * Must be set through setBo before the editor opens, since init reads it.
	 */
	private InspectionItemObject bo;
	

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return "巡检报表";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return "巡检报表";
	}

	public InspectionItemObject getBo() {
		return bo;
	}

	public void setBo(InspectionItemObject bo) {
		this.bo = bo;
	}
}
