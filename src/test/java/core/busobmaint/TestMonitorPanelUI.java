/*
 * A test panel with one Title text box bound to the main business object, plus a button. Each edit
 * writes the value back and marks the panel dirty. It records the flag of its last initRelationBO
 * call.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import siteview.CustomPanelExtension;

/** A monitor panel as the parts write them: a title box that marks the panel dirty, and a save button. */
public class TestMonitorPanelUI extends CustomPanelExtension {

	/**
	 * Static, so it holds the ifCreate flag of the last call on any instance until the next call
	 * overwrites it.
	 */
	static boolean lastIfCreate;

	public TestMonitorPanelUI(ISiteviewApi api, BusinessObject bo) throws SiteviewException {
		super(api, bo);
	}

	@Override
	public void createCustomUI(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new org.eclipse.swt.layout.GridLayout());
		final Text title = new Text(c, SWT.BORDER);
		// Tags the box with field name "Title" under the key "field".
		title.setData("field", "Title");
		try {
			// Filled before the modify listener is added, so the initial value neither writes back
			// nor marks the panel dirty.
			title.setText(getMainBusinessObject().GetField("Title").get_Value().toString());
		} catch (SiteviewException e) {
			throw new IllegalStateException(e);
		}
		title.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				try {
					getMainBusinessObject().GetField("Title").SetValue(new SiteviewValue(title.getText()));
				} catch (SiteviewException ex) {
					throw new IllegalStateException(ex);
				}
				// Every keystroke marks the panel dirty, even one that restores the old text.
				setDirty(true);
			}
		});
		Button save = new Button(c, SWT.PUSH);
		save.setData("SaveButton");
	}

	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		lastIfCreate = ifCreate;
	}
}
