package com.obmero.ecc.alarm.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import siteview.CustomPanelExtension;

/**
 * The editor panel of an alarm record: one channel's AlarmUI block. A stored record is shown in
 * it; a change marks the editor dirty; the editor's save first lets the block check and write the
 * record (isCreate while the record is new), then stores it.
 */
public abstract class AlarmUIPanel extends CustomPanelExtension {

	private final AlarmUI alarmUI;

	// false until the block is drawn: the alarm tab of a monitor's editor is drawn when first chosen
	private boolean drawn;

	protected AlarmUIPanel(ISiteviewApi siteviewApi, BusinessObject bo, AlarmUI alarmUI) throws SiteviewException {
		super(siteviewApi, bo);
		this.alarmUI = alarmUI;
	}

	/**
	 * The panel works only on the main business object, so there is no related record to prepare.
	 */
	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
	}

	@Override
	public void createCustomUI(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		alarmUI.createComposite(composite);
		// Set before backfill, so a save still goes through the block even when backfill throws.
		drawn = true;
		try {
			// A new record has nothing stored, so the block's own defaults stay.
			if (!getMainBusinessObject().get_IsNew())
				alarmUI.dataBackfill(getMainBusinessObject());
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
		// Listeners are added after backfill, so filling the controls does not mark the editor
		// dirty.
		watch(composite);
	}

	private void watch(Composite composite) {
		Listener changed = new Listener() {
			private static final long serialVersionUID = 1L;

			public void handleEvent(Event event) {
				setDirty(true);
			}
		};
		// Recurses into nested composites such as groups. Labels are not watched, so changes to
		// them never dirty the editor.
		for (Control c : composite.getChildren()) {
			if (c instanceof Text || c instanceof Combo || c instanceof CCombo)
				c.addListener(SWT.Modify, changed);
			if (c instanceof Button || c instanceof Combo || c instanceof CCombo)
				c.addListener(SWT.Selection, changed);
			if (c instanceof Composite)
				watch((Composite) c);
		}
	}

	/** An undrawn block has nothing to save: the editor's dirty state of a new record leaves it clean. */
	@Override
	public void setDirty(boolean isDirty) {
		super.setDirty(isDirty && drawn);
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// An undrawn block leaves the record untouched and reports success.
		if (!drawn)
			return true;
		// A record that is still new counts as a create, so only then is the name checked for
		// uniqueness.
		if (!alarmUI.save(getMainBusinessObject(), getMainBusinessObject().get_IsNew()))
			return false;
		return super.saveBOContainerAllBO();
	}
}
