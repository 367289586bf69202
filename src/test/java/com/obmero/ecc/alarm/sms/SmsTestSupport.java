package com.obmero.ecc.alarm.sms;

import com.obmero.ecc.kernel.PickerTestUi;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import Siteview.Api.BusinessObject;
import Siteview.Api.CustomControlDef;
import Siteview.Api.ISiteviewApi;
import siteview.CustomPanelExtension;

/** The editor's way to a business object's panel, and helpers to look at and answer the forms. */
class SmsTestSupport {

	/** The panel that the editor builds for bo: the class its CUSTOM_ PanelDef names. */
	static CustomPanelExtension panel(ISiteviewApi api, BusinessObject bo) throws Exception {
		// Takes the first control of the panel definition "CUSTOM_<bo name>"; it must be a
		// CustomControlDef naming the UI class.
		CustomControlDef def = (CustomControlDef) api.get_Presentation().GetPanelDef("CUSTOM_" + bo.get_Name())
				.get_ControlDefs().iterator().next();
		// The named class must declare a constructor taking exactly (ISiteviewApi,
		// BusinessObject).
		CustomPanelExtension panel = (CustomPanelExtension) Class.forName(def.get_CustomUIClass())
				.getDeclaredConstructor(ISiteviewApi.class, BusinessObject.class).newInstance(api, bo);
		// Called before createCustomUI, with whether bo has never been saved.
		panel.initRelationBO(bo.get_IsNew());
		return panel;
	}

	/** The controls of that class under parent, depth first. */
	static <T extends Control> List<T> all(Composite parent, Class<T> type) {
		return PickerTestUi.find(parent, type);
	}

	/**
	 * Answers the next dialog that opens: its labels' texts are added to seen, then the button
	 * with that text is pressed (none: the dialog is closed).
	 */
	static void answer(final Display display, final List<String> seen, final String button) {
		// Runs later, from the event loop of the blocking open() that shows the dialog.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				// The newest shell is taken to be the dialog.
				Shell dialog = shells[shells.length - 1];
				for (Label l : all(dialog, Label.class))
					seen.add(l.getText());
				for (Button b : all(dialog, Button.class)) {
					if (b.getText().equals(button)) {
						b.notifyListeners(SWT.Selection, new Event());
						// Pressed, so the dialog is not also closed.
						return;
					}
				}
				// No button with that text: closing still ends the blocking open().
				dialog.close();
			}
		});
	}
}
