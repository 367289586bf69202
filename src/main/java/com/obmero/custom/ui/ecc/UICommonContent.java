package com.obmero.custom.ui.ecc;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;

import com.obmero.custom.ui.control.CustomComboHolder;
import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.control.FieldBinding;
import com.obmero.ecc.monitor.nls.UIMessage;

/**
 * The fields of the monitor edit forms, each a caption and a control in a two-column grid,
 * bound to a field of the monitor record of the form (UILayoutComposite) they are made in; with
 * a key, bound to that key inside the field ("SpecialProperties": key=value pairs joined by
 * "::::").
 */
public class UICommonContent {

	/** Minutes between two runs when the record has none. */
	public static final String DEFAULT_FREQUENCY = "10";

	/**
	 * Walks up from the parent to the enclosing form. Outside any UILayoutComposite the record is
	 * null, and that null goes into the FieldBinding.
	 */
	private static BusinessObject boOf(Composite parent) {
		UILayoutComposite form = UILayoutComposite.of(parent);
		return form == null ? null : form.getBo();
	}

	/**
	 * Fills the second column's width and grows with the form, but keeps its natural height.
	 */
	private static GridData fill() {
		return new GridData(SWT.FILL, SWT.CENTER, true, false);
	}

	/** The monitor's title (field Title), required. */
	public static CustomTextHolder createTitleComposite(Composite parent) {
		// With no key, the title binds to the whole Title field; with no default, an empty title
		// is never filled in.
		return createLabelAndTextComposite(parent, true, UIMessage.get().TITLE, "Title", null, null, null);
	}

	/** The minutes between two runs of the monitor (field Frequency), required. */
	public static void createRefreshFrequencyComposite(Composite parent, BusinessObject bo) {
		// Unlike the other helpers, this binds to the record it is given, not the one of the
		// enclosing form. An empty value gets DEFAULT_FREQUENCY.
		UILabel label = new UILabel(parent, UIMessage.get().REFRESH_FREQUENCY, true);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(fill());
		new CustomTextHolder(label, text, new FieldBinding(bo, "Frequency", null), true, null, DEFAULT_FREQUENCY);
	}

	/** The closing line of a section: an empty row and a separator across both columns. */
	public static void createComposite(Composite parent) {
		// The empty label takes a whole row, so the separator sits one row below the last field.
		Label empty = new Label(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Spans both columns; without this the label would fill only the caption cell and shift
		// every later widget by one cell.
		data.horizontalSpan = 2;
		empty.setLayoutData(data);
		Label line = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// A fresh GridData, since SWT layout data must not be shared between two controls.
		data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = 2;
		line.setLayoutData(data);
	}

	/**
	 * A caption and a one-line text box.
	 *
	 * @param notEmpty the value is required
	 * @param key the key inside the field, or null for the whole field
	 * @param defaultValue put in when the value is empty, or null
	 */
	public static CustomTextHolder createLabelAndTextComposite(Composite parent, boolean notEmpty, String label,
			String field, String key, String tooltip, Object defaultValue) {
		UILabel uiLabel = new UILabel(parent, label, notEmpty);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(fill());
		return new CustomTextHolder(uiLabel, text, new FieldBinding(boOf(parent), field, key), notEmpty, tooltip,
				defaultValue);
	}

	/**
	 * A caption and a read-only combo box listing the items (text shown to the value stored).
	 */
	public static CustomComboHolder createLabelAndComboComposite(Composite parent, boolean notEmpty, String label,
			String field, String key, String tooltip, LinkedHashMap<String, SiteviewValue> items, String defaultKey) {
		UILabel uiLabel = new UILabel(parent, label, notEmpty);
		// Read-only, so the user can only pick one of the listed items and cannot type another
		// value.
		Combo combo = new Combo(parent, SWT.READ_ONLY | SWT.BORDER);
		combo.setLayoutData(fill());
		return new CustomComboHolder(uiLabel, combo, new FieldBinding(boOf(parent), field, key), notEmpty, tooltip,
				items, defaultKey);
	}

	/**
	 * A caption, a text box and a button beside it. multi: a read-only text of several lines
	 * that the button's dialog fills. Returns the parts under "CustomTextHolder", "Button" and
	 * "UILabel".
	 */
	public static Map<String, Object> createLabelAndTextAndButtonComposite(Composite parent, boolean notEmpty,
			String label, String field, String key, boolean multi, String buttonText, int buttonWidth, String tooltip,
			Object defaultValue) {
		// With multi, the box wraps, scrolls and is read-only, so only the button's dialog fills
		// it. Otherwise it is a plain editable one-line box.
		int style = multi ? SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.READ_ONLY : SWT.BORDER;
		return createLabelAndTextAndButtonComposite(parent, style, notEmpty, label, field, key, multi, buttonText,
				buttonWidth, tooltip, defaultValue);
	}

	/** As above, with the text box's style given. */
	public static Map<String, Object> createLabelAndTextAndButtonComposite(Composite parent, int textStyle,
			boolean notEmpty, String label, String field, String key, boolean multi, String buttonText,
			int buttonWidth, String tooltip, Object defaultValue) {
		UILabel uiLabel = new UILabel(parent, label, notEmpty);
		// A multi-line box is taller than one line, so its caption moves to the top of the row
		// instead of the middle.
		if (multi)
			uiLabel.getLabel().setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		// The text and the button share a nested row so that together they take the form's second
		// column.
		Composite row = new Composite(parent, SWT.NONE);
		row.setLayoutData(fill());
		// 5 pixels between text and button, no vertical spacing, and no margins, so the row lines
		// up with single controls.
		GridLayout layout = UILayoutUtil.createGridLayout(2, false, 5, 0);
		row.setLayout(layout);
		Text text = new Text(row, textStyle);
		// A multi box also grows vertically to fill the row's height.
		text.setLayoutData(new GridData(SWT.FILL, multi ? SWT.FILL : SWT.CENTER, true, multi));
		Button button = new Button(row, SWT.PUSH);
		// Button.setText refuses null, hence the empty caption.
		button.setText(buttonText == null ? "" : buttonText);
		GridData buttonData = new GridData(SWT.LEFT, multi ? SWT.TOP : SWT.CENTER, false, false);
		buttonData.widthHint = buttonWidth;
		button.setLayoutData(buttonData);
		CustomTextHolder holder = new CustomTextHolder(uiLabel, text, new FieldBinding(boOf(parent), field, key),
				notEmpty, tooltip, defaultValue instanceof Boolean ? null : defaultValue);
		// Callers look the parts up by these simple class names, so renaming one of the classes
		// changes its key.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(CustomTextHolder.class.getSimpleName(), holder);
		map.put(Button.class.getSimpleName(), button);
		map.put(UILabel.class.getSimpleName(), uiLabel);
		return map;
	}
}
