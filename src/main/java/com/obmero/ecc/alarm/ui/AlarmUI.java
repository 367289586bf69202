package com.obmero.ecc.alarm.ui;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import Siteview.Api.BusinessObject;

/**
 * One alarm channel's block of an alarm form: it draws its controls, writes them into the alarm
 * record on save and shows a stored record again.
 */
public interface AlarmUI {

	/**
	 * Writes the controls into bo; false (after telling the user why) when they may not be saved.
	 *
	 * @param isCreate true for a record that is being created
	 */
	boolean save(BusinessObject bo, boolean isCreate);

	/** Shows the stored record in the controls. */
	void dataBackfill(BusinessObject bo);

	/** Reloads the choices the controls offer. */
	void refreshData();

	/**
	 * Builds the controls under composite. AlarmUIPanel calls this before dataBackfill, which
	 * relies on the controls existing.
	 */
	void createComposite(Composite composite);

	/** The block's controls by name, or null. */
	Map<String, Control> getUIControls();
}
