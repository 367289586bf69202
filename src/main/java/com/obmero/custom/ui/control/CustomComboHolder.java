package com.obmero.custom.ui.control;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Combo;

import Siteview.SiteviewValue;

import com.obmero.custom.ui.ecc.UILabel;

/**
 * A read-only combo box bound to a business-object field or to one key of it: it lists the
 * items' display texts and writes the chosen item's value (see CustomControlHolder).
 */
public class CustomComboHolder extends CustomControlHolder {

	private final Combo combo;
	private final LinkedHashMap<String, SiteviewValue> items = new LinkedHashMap<String, SiteviewValue>();
	/**
	 * The last text acted on. A modify event repeating it is ignored, so programmatic selection is
	 * not taken for an edit.
	 */
	private String handled;

	public CustomComboHolder(UILabel label, Combo combo, FieldBinding binding, boolean notEmpty, String tooltip,
			LinkedHashMap<String, SiteviewValue> items, String defaultKey) {
		super(label, binding, notEmpty);
		this.combo = combo;
		if (items != null)
			this.items.putAll(items);
		// The combo lists the display texts in the map's order.
		for (String key : this.items.keySet())
			combo.add(key);
		SiteviewValue dflt = defaultKey == null ? null : this.items.get(defaultKey);
		// The default is given as a key and turned into that item's value. A key that is no item
		// is used as the value itself.
		bind(tooltip, dflt == null ? defaultKey : dflt.toString());
		combo.addModifyListener(new ModifyListener() {
			private static final long serialVersionUID = 1L;

			public void modifyText(ModifyEvent e) {
				if (!combo.getText().equals(handled)) {
					handled = combo.getText();
					edited();
				}
			}
		});
	}

	public Combo getControl() {
		return combo;
	}


	/** The value of the chosen item (its text when it is not one of the items). */
	protected String shownText() {
		// Maps the display text back to the item's value. Typed text that matches no item passes
		// through unchanged.
		SiteviewValue value = items.get(combo.getText());
		return value == null ? combo.getText() : value.toString();
	}

	/** Chooses the item whose value is the stored one; a value that is no item is added. */
	protected void showText(String value) {
		String display = null;
		for (Map.Entry<String, SiteviewValue> e : items.entrySet()) {
			if (e.getValue() != null && e.getValue().toString().equals(value)) {
				display = e.getKey();
				break;
			}
		}
		// A stored value that matches no item is added, with itself as both text and value, so it
		// can still be shown. An empty value selects nothing.
		if (display == null && value.length() > 0) {
			display = value;
			items.put(value, new SiteviewValue(value));
			combo.add(value);
		}
		// Set before select, so a modify event raised by select matches it and is not taken for an
		// edit.
		handled = display == null ? "" : display;
		if (display == null)
			combo.deselectAll();
		else
			combo.select(combo.indexOf(display));
	}
}
