package com.obmero.equipment.ui;

import java.text.MessageFormat;
import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.Field;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.MsgBox;
import siteview.CustomPanelExtension;
import siteview.windows.forms.Branding;

import com.obmero.custom.ui.control.CustomControlHolder;
import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.control.FieldBinding;
import com.obmero.custom.ui.ecc.UILabel;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.equipment.nls.EquipmentMessage;

/**
 * The edit form of an equipment: its type as heading, the required title ({@link #titleText},
 * field Title), a basic section, an optional remark part, an advanced section (all built here in
 * the constructor by the subclass's methods), a Save button that checks the required fields and
 * calls {@link #save()}, and, when the subclass tests connections, a "test connection" button.
 *
 * Subclasses are anonymous classes inside the equipment's CustomPanelExtension, which call the
 * panel's saveBOContainerAllBO(), getMainBusinessObject(), getSiteviewApi() and its fields bo and
 * ifCreate unqualified: this class must not declare members of those names.
 */
public abstract class EquipmentLayoutComposite extends Composite {

	private static final long serialVersionUID = 1L;

	/** The equipment's title (field Title). */
	protected CustomTextHolder titleText;

	private final BusinessObject equipment;
	private final BusinessObject assets;
	private final ISiteviewApi siteviewApi;
	private final String heading;
	private final FormToolkit toolkit;
	private Button saveButton;

	/**
	 * @param title the equipment type's caption
	 * @param p5 unused
	 * @param p6 unused
	 * @param create true for a new equipment: the Save button starts enabled
	 * @param assetsBo the hardware asset of the equipment that {@link #setAssetsBo()} fills, or
	 *            null
	 */
	public EquipmentLayoutComposite(Composite parent, int style, String title, BusinessObject bo, Object p5,
			Object p6, ISiteviewApi api, boolean create, BusinessObject assetsBo) {
		super(parent, style);
		this.equipment = bo;
		this.assets = assetsBo;
		this.siteviewApi = api;
		// A null title becomes "" so getHeading never returns null; createSnmpEquipmentComposite
		// treats "" as no prefix.
		this.heading = title == null ? "" : title;
		// GridData is set only when the parent uses a GridLayout, the layout this data belongs to.
		if (parent.getLayout() instanceof GridLayout)
			setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		setLayout(new GridLayout(1, false));
		toolkit = new FormToolkit(getDisplay());

		Label headingLabel = new Label(this, SWT.NONE);
		headingLabel.setText(heading);
		headingLabel.setFont(org.eclipse.jface.resource.JFaceResources.getBannerFont());

		Composite titleRow = new Composite(this, SWT.NONE);
		titleRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout titleLayout = new GridLayout(2, false);
		titleLayout.marginWidth = 0;
		titleLayout.horizontalSpacing = 10;
		titleRow.setLayout(titleLayout);
		UILabel titleLabel = new UILabel(titleRow, EquipmentMessage.get().TITLE, true);
		Text text = new Text(titleRow, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The title is required (true), so Save refuses while it is empty.
		titleText = new CustomTextHolder(titleLabel, text, new FieldBinding(bo, "Title", null), true, null, null);

		Section basicSection = UILayoutUtil.createSection(toolkit, this, EquipmentMessage.get().BASIC_SETTINGS,
				Section.EXPANDED);
		// Subclass methods run here, during construction. Fields the outer panel assigns from this
		// object's constructor result are not set yet.
		try {
			UILayoutUtil.setClient(basicSection, createBasicComposite(basicSection));
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}
		// The return value is ignored; the remark part must attach itself under this.
		createRemarkComposite(this, toolkit);
		Section advancedSection = UILayoutUtil.createSection(toolkit, this, EquipmentMessage.get().ADVANCED_SETTINGS, 0);
		try {
			UILayoutUtil.setClient(advancedSection, createadvancedComposite(advancedSection));
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}

		Composite buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new GridLayout(2, false));
		saveButton = new Button(buttons, SWT.PUSH);
		saveButton.setText(EquipmentMessage.get().SAVE);
		saveButton.setLayoutData(new GridData(80, SWT.DEFAULT));
		saveButton.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			public void widgetSelected(SelectionEvent e) {
				saveForm();
			}
		});
		// Adds the test button only for subclasses that override testconnection.
		if (testsConnection()) {
			Button testButton = new Button(buttons, SWT.PUSH);
			testButton.setText(EquipmentMessage.get().TEST_CONNECTION);
			testButton.addSelectionListener(new SelectionAdapter() {
				private static final long serialVersionUID = 1L;

				public void widgetSelected(SelectionEvent e) {
					testForm();
				}
			});
		}
		// Only holders present now get the listener. A holder added after construction does not
		// enable Save or mark the panel dirty.
		for (CustomControlHolder holder : CustomControlHolder.findHolders(this)) {
			holder.addAfterAction(new Callable<CustomUIValue<?>>() {
				public CustomUIValue<?> call() {
					setSavaButton(true);
					CustomPanelExtension.setDirtyOf(EquipmentLayoutComposite.this);
					return null;
				}
			});
		}
		// Runs after the listeners are added, so a new equipment starts savable and an existing
		// one waits for an edit.
		setSavaButton(create);
		CustomPanelExtension.checkOnSave(this);
	}

	/**
	 * True only when a subclass declares its own public testconnection(BusinessObject); getMethod
	 * sees public methods only.
	 */
	private boolean testsConnection() {
		try {
			return getClass().getMethod("testconnection", BusinessObject.class)
					.getDeclaringClass() != EquipmentLayoutComposite.class;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/**
	 * The Save button: refuses (telling the user) while a required field is empty or a field
	 * shows a refused value, else saves. Returns whether it saved.
	 */
	private boolean saveForm() {
		if (!CustomControlHolder.checkAll(this))
			return false;
		try {
			boolean saved = save();
			// A successful save disables the button until the next edit; a failed one leaves it
			// enabled.
			setSavaButton(!saved);
			return saved;
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
			return false;
		}
	}

	/**
	 * The test button: tells the user the answer of {@link #testconnection(BusinessObject)};
	 * "false", nothing, or an "error..." text is a failure.
	 */
	private void testForm() {
		String answer = testconnection(equipment);
		// Null, empty and "false" are checked before the "error" prefix.
		if (answer == null || answer.length() == 0 || "false".equals(answer)) {
			MsgBox.ShowError(Branding.getMessageBoxCaption(), EquipmentMessage.get().TEST_FAILED);
		} else if (answer.startsWith("error")) {
			MsgBox.ShowError(Branding.getMessageBoxCaption(), EquipmentMessage.get().TEST_FAILED + ": " + answer);
		} else {
			// The answer fills {0} of TEST_SUCCESS; MessageFormat treats single quotes in that
			// text as quoting.
			MsgBox.ShowMessage(MessageFormat.format(EquipmentMessage.get().TEST_SUCCESS, answer));
		}
	}

	/** The content of the basic section, a composite made in it. */
	public abstract Composite createBasicComposite(Section basicSection) throws SiteviewException;

	/** The content of the advanced section, a composite made in it. */
	public abstract Composite createadvancedComposite(Section advancedSection) throws SiteviewException;

	/**
	 * A part between the basic and the advanced section (e.g. a section of notes); none by
	 * default. Returns the composite it was made in.
	 */
	public Composite createRemarkComposite(Composite parent, FormToolkit toolkit) {
		return parent;
	}

	/** Saves the equipment (the panel's container); called by the Save button. */
	public abstract boolean save() throws SiteviewException;

	/**
	 * Tests the connection to the equipment: a description of what answered, "true", or "false"
	 * when it cannot be reached. Equipment that cannot be tested does not override it.
	 */
	public String testconnection(BusinessObject bo) {
		return "false";
	}

	/**
	 * Does nothing before the button exists (while the constructor builds the sections) or after
	 * it is disposed.
	 */
	public void setSavaButton(boolean enabled) {
		if (saveButton != null && !saveButton.isDisposed())
			saveButton.setEnabled(enabled);
	}

	/**
	 * Copies the equipment into its hardware asset: GBCode = the equipment's RecId, AssetsName =
	 * its title, IPAddress = its address.
	 */
	public void setAssetsBo() {
		// Copies nothing when there is no asset or no equipment.
		if (assets == null || equipment == null)
			return;
		try {
			copy(equipment.get_RecId(), "GBCode");
			copy(text(equipment.GetAnnotatedField("Title")), "AssetsName");
			copy(text(equipment.GetAnnotatedField("ServerAddress")), "IPAddress");
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	private void copy(String value, String assetField) throws SiteviewException {
		Field f = assets.GetAnnotatedField(assetField);
		// Skips a missing asset field, a null value and a value equal to the current one.
		if (f != null && value != null && !value.equals(text(f)))
			f.SetValue(new SiteviewValue(value));
	}

	private static String text(Field f) {
		// Checks the native value for null but returns the display value; a null field or value
		// gives "".
		return f == null || f.get_NativeValue() == null ? "" : f.get_Value().toString();
	}

	/** The caption given to the form (the equipment type). */
	public String getHeading() {
		return heading;
	}

	/** The equipment record the form edits. */
	public BusinessObject getEquipment() {
		return equipment;
	}

	public ISiteviewApi getApi() {
		return siteviewApi;
	}

	/** The form the control is in, or null. */
	public static EquipmentLayoutComposite of(Composite control) {
		// Starts at the control itself, so a form passed in returns itself.
		for (Composite c = control; c != null; c = c.getParent()) {
			if (c instanceof EquipmentLayoutComposite)
				return (EquipmentLayoutComposite) c;
		}
		return null;
	}
}
