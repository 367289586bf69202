package com.obmero.custom.ui.control;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.custom.ui.ecc.UILabel;

/**
 * A text box bound to a business-object field or to one key of it (see CustomControlHolder).
 */
public class CustomTextHolder extends CustomControlHolder {

	private final Text text;
	private SiteviewValue defaultValue;

	public CustomTextHolder(UILabel label, Text text, FieldBinding binding, boolean notEmpty, String tooltip,
			Object defaultValue) {
		super(label, binding, notEmpty);
		this.text = text;
		// The listener is added after bind, so neither the initial load nor the default write runs
		// edited.
		bind(tooltip, defaultValue);
		text.addModifyListener(new ModifyListener() {
			private static final long serialVersionUID = 1L;

			public void modifyText(ModifyEvent e) {
				edited();
			}
		});
	}

	public Text getControl() {
		return text;
	}

	/** The value the text box shows. */
	public SiteviewValue getText() throws SiteviewException {
		return new SiteviewValue(text.getText());
	}

	/** Shows the value; as an edit, it is written into the object and the actions run. */
	public void setText(SiteviewValue value) throws SiteviewException {
		// setText raises a modify event, so this runs edited: the before actions, the write and
		// the after actions. Null, or a null value, shows as "".
		text.setText(value == null || value.get_IsNull() ? "" : value.toString());
	}

	/** The value shown (and so written) when the text box is empty. */
	public void setDefaultValue(SiteviewValue value) {
		this.defaultValue = value;
		// The default is shown only in an empty box. Setting it counts as an edit, so it is also
		// written into the object.
		if (value != null && !value.get_IsNull() && text.getText().length() == 0)
			text.setText(value.toString());
	}

	public SiteviewValue getDefaultValue() {
		return defaultValue;
	}


	protected String shownText() {
		return text.getText();
	}

	protected void showText(String value) {
		// Called by load while the loading guard is set.
		text.setText(value);
	}
}
