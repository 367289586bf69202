package com.obmero.custom.ui.ecc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.MsgBox;
import siteview.CustomPanelExtension;

import com.obmero.custom.ui.control.CustomControlHolder;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.ecc.monitor.nls.UIMessage;

/**
 * The edit form of a monitor: its type as heading, a basic and an advanced section whose content
 * the subclass builds (both built here in the constructor), and a Save button that calls
 * {@link #sava()}. The form's fields are CustomControlHolders bound to the monitor record
 * {@link #bo}; an edit enables the Save button and makes the editor dirty.
 *
 * Subclasses are anonymous classes inside the monitor's CustomPanelExtension, which call the
 * panel's saveBOContainerAllBO(), getMainBusinessObject() and getSiteviewApi() unqualified: this
 * class must not declare members of those names.
 */
public abstract class UILayoutComposite extends Composite {

	private static final long serialVersionUID = 1L;

	/** The monitor record the form edits. */
	protected BusinessObject bo;
	private final List<String> alarms = new ArrayList<String>();
	private final FormToolkit toolkit;
	private Section basicSection;
	private Section advancedSection;
	private Button saveButton;

	/**
	 * @param title the monitor type's caption
	 * @param p5 unused
	 * @param p6 unused
	 * @param api unused
	 * @param ifCreate true for a new monitor: the Save button starts enabled
	 */
	public UILayoutComposite(Composite parent, int style, String title, BusinessObject bo, Object p5, Object p6,
			ISiteviewApi api, boolean ifCreate) {
		super(parent, style);
		// Set before the sections are built, because createBasicComposite and the field helpers
		// read getBo() during this constructor.
		this.bo = bo;
		// GridData only has meaning under a GridLayout parent, so it is set only then.
		if (parent.getLayout() instanceof GridLayout)
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setLayout(new GridLayout(1, false));
		toolkit = new FormToolkit(getDisplay());

		Label heading = new Label(this, SWT.NONE);
		heading.setText(title == null ? "" : title);
		heading.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());

		basicSection = UILayoutUtil.createSection(toolkit, this, UIMessage.get().BASIC_SETTINGS, Section.EXPANDED);
		// A failing section is reported and the form still builds. That section is then left
		// without a client.
		try {
			UILayoutUtil.setClient(basicSection, createBasicComposite(basicSection));
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}
		advancedSection = UILayoutUtil.createSection(toolkit, this, UIMessage.get().ADVANCED_SETTINGS, 0);
		try {
			UILayoutUtil.setClient(advancedSection, createadvancedComposite(advancedSection));
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(1, false));
		saveButton = new Button(buttons, SWT.PUSH);
		saveButton.setText(UIMessage.get().SAVE);
		saveButton.setLayoutData(new GridData(80, SWT.DEFAULT));
		saveButton.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			public void widgetSelected(SelectionEvent e) {
				try {
					sava();
				} catch (SiteviewException ex) {
					MsgBox.ShowException(ex);
				}
			}
		});
		// This runs after both sections are built, so every holder already exists. Holders made
		// later get no listener unless followEdits is called on them.
		followEdits(this);
		// A new monitor can be saved as it is; an existing one only after an edit.
		setsavaButton(ifCreate);
	}

	/** Every edit of a field of the form enables the Save button and makes the editor dirty. */
	void followEdits(Composite composite) {
		for (CustomControlHolder holder : CustomControlHolder.findHolders(composite)) {
			// Returns no CustomUIValue, since the action only records that an edit happened.
			holder.addAfterAction(new Callable<CustomUIValue<?>>() {
				public CustomUIValue<?> call() {
					setsavaButton(true);
					CustomPanelExtension.setDirtyOf(UILayoutComposite.this);
					return null;
				}
			});
		}
	}

	/** The content of the basic section, a composite made in it; empty by default. */
	public Composite createBasicComposite(Section basicSection) throws SiteviewException {
		Composite composite = new Composite(basicSection, SWT.NONE);
		// The two-column grid the field helpers expect, with 10 pixels between cells each way.
		composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
		return composite;
	}

	/** The content of the advanced section, a composite made in it; a closing line by default. */
	public Composite createadvancedComposite(Section advancedSection) throws SiteviewException {
		Composite composite = new Composite(advancedSection, SWT.NONE);
		// The columns are 20 pixels apart here, wider than the basic section's 10.
		composite.setLayout(UILayoutUtil.createGridLayout(2, false, 20, 10));
		UICommonContent.createComposite(composite);
		return composite;
	}

	/** Saves the monitor (the panel's container); called by the Save button. */
	public abstract boolean sava() throws SiteviewException;

	/**
	 * Checks the form before the panel saves its container: false (after telling the user) while
	 * a required field is empty or a field shows a refused value.
	 */
	public boolean savaRelbo() throws SiteviewException {
		return CustomControlHolder.checkAll(this);
	}

	public void setsavaButton(boolean enabled) {
		// Skips the call once the button is disposed, because SWT throws on a disposed widget.
		if (saveButton != null && !saveButton.isDisposed())
			saveButton.setEnabled(enabled);
	}

	public BusinessObject getBo() {
		return bo;
	}

	/** The ids of the alarms of this monitor, given to the monitors added from it. */
	public List<String> getAlarms() {
		// This is the live list, not a copy: whatever the caller adds, the form holds.
		return alarms;
	}

	/** The form the control is in, or null. */
	static UILayoutComposite of(Composite control) {
		// Starts at the control itself, so a form passed in is its own form.
		for (Composite c = control; c != null; c = c.getParent()) {
			if (c instanceof UILayoutComposite)
				return (UILayoutComposite) c;
		}
		return null;
	}
}
