/*
 * Hosts the dictionary form in a workbench editor: init records site and input, createPartControl
 * makes a form toolkit and managed form and lets DataDictionaryUnitBlock fill it, and dispose
 * releases both in reverse order. The editor tab and the form title both show the input's name.
 */
package com.obmero.workorder.datadictionary.unit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor holding the work-order data dictionary ({@link DataDictionaryUnitBlock}); the pages
 * save their own records, so the editor is never dirty.
 */
public class DataDictionaryUnitEditor extends EditorPart {

	public static final String ID = "com.obmero.workorder.datadictionary.unit.editor";

	private FormToolkit toolkit;
	private ManagedForm managedForm;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
	}

	@Override
	public void createPartControl(Composite parent) {
		toolkit = new FormToolkit(parent.getDisplay());
		ScrolledForm form = toolkit.createScrolledForm(parent);
		form.setText(getEditorInput().getName());
		// The managed form wraps the scrolled form and must exist before the block adds its parts
		// to it.
		managedForm = new ManagedForm(toolkit, form);
		new DataDictionaryUnitBlock().createContent(managedForm);
	}

	@Override
	public void setFocus() {
		managedForm.setFocus();
	}

	@Override
	public void dispose() {
		// Both fields stay null if createPartControl never ran, so each is checked; the form goes
		// before the toolkit that made its widgets.
		if (managedForm != null) {
			managedForm.dispose();
		}
		if (toolkit != null) {
			toolkit.dispose();
		}
		super.dispose();
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
