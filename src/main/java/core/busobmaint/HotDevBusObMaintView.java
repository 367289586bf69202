/*
 * Edits one new business object in a BusObMaintUC form inside a workbench editor. init accepts
 * only a HotDevBusObNewInput and takes the object and the tab title from it. createPartControl
 * builds the form and turns each of its update triggers into a dirty-property event. The workbench
 * then asks isDirty, which reads the business object's own dirty flag. doSave hands the save to
 * the form and fires the event again, so the editor's marker follows the object's state.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.MsgBox;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

import core.busobmaint.nls.Message;

/**
 * Editor "core.busobmaint.hotdevelopment": a new business object that has no custom panel,
 * shown in the plain form of its PanelDef and saved from the workbench's Save.
 */
public class HotDevBusObMaintView extends EditorPart {

	public static final String ID = "core.busobmaint.hotdevelopment";

	private HotDevBusObNewInput input;

	private BusinessObject m_BusOb;

	private BusObMaintUC busObMaint;

	public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
		if (!(editorInput instanceof HotDevBusObNewInput)) {
			// Any other input is refused before the site and input are set, so the casts below
			// always hold.
			throw new PartInitException("Unexpected input " + editorInput);
		}
		setSite(site);
		setInput(editorInput);
		input = (HotDevBusObNewInput) editorInput;
		m_BusOb = input.getBusob();
		String name = input.getEditorPartName();
		// A null or empty name falls back to the HOT_DEV text, a full-width colon and the object's
		// name.
		setPartName(name != null && name.length() > 0 ? name : Message.get().HOT_DEV + "\uff1a" + input.getBusobName());
	}

	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout());
		try {
			busObMaint = new BusObMaintUC(parent, input.getApi(), m_BusOb);
			busObMaint.UpdateTrigger.add(new TriggerEventHandler() {
				public void Handler(Object sender, TriggerEventArgs e) {
					// This makes the workbench call isDirty again and redraw the "*" marker.
					firePropertyChange(IEditorPart.PROP_DIRTY);
				}
			});
		} catch (SiteviewException e) {
			// When building fails, busObMaint stays null, so doSave and setFocus do nothing.
			MsgBox.ShowException(e);
		}
	}

	public boolean isDirty() {
		try {
			// A missing object, or a failure reading the flag, counts as clean.
			return m_BusOb != null && m_BusOb.get_IsDirty();
		} catch (SiteviewException e) {
			return false;
		}
	}

	public void doSave(IProgressMonitor monitor) {
		try {
			if (busObMaint != null && !busObMaint.SaveBusOb() && monitor != null) {
				// A refused save marks the monitor as cancelled, so the caller can tell that
				// nothing was saved.
				monitor.setCanceled(true);
			}
			// This fires even after a refused save, so the marker keeps matching isDirty.
			firePropertyChange(IEditorPart.PROP_DIRTY);
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}
	}

	public void doSaveAs() {
	}

	public boolean isSaveAsAllowed() {
		// Save As is never offered, which is why doSaveAs is empty.
		return false;
	}

	public void setFocus() {
		if (busObMaint != null) {
			busObMaint.setFocus();
		}
	}
}
