/*
 * Ties an RWT DropDown to a text box. Each edit filters the item names by substring and shows the
 * matches; choosing one writes the name into the text box and the item's value into its "value"
 * data. The shown field keeps the names last offered, so event indexes map back to names. The
 * choosing flag keeps the text change made by a choice from reopening the list.
 */
package com.obmero.utils.dropdown;

import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.rap.rwt.widgets.DropDown;

/**
 * A drop-down under a text box offering the item names that contain what is typed; choosing one
 * puts it into the text box, whose data (key "value") is then the item's value.
 */
public class CustomDropDown {

	private final Text text;
	private final LinkedHashMap<String, Object> items;
	private final DropDown dropDown;
	/**
	 * Holds the names last given to the drop-down, in the map's insertion order; an event's index
	 * points into this array.
	 */
	private String[] shown = new String[0];
	/**
	 * True only while choose sets the text, so the modify event fired by that setText does not
	 * offer the list again.
	 */
	private boolean choosing;

	public CustomDropDown(Text text, LinkedHashMap<String, Object> items) {
		this.text = text;
		this.items = items;
		this.dropDown = new DropDown(text);
		text.addModifyListener(new ModifyListener() {
			private static final long serialVersionUID = 1L;

			public void modifyText(ModifyEvent e) {
				if (!choosing)
					offer();
			}
		});
		// Both DefaultSelection and Selection lead to choose, so either event picks the item.
		dropDown.addListener(SWT.DefaultSelection, new Listener() {
			private static final long serialVersionUID = 1L;

			public void handleEvent(Event event) {
				choose(event.index);
			}
		});
		dropDown.addListener(SWT.Selection, new Listener() {
			private static final long serialVersionUID = 1L;

			public void handleEvent(Event event) {
				choose(event.index);
			}
		});
	}

	private void offer() {
		String typed = text.getText().trim();
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (String name : items.keySet()) {
			// Blank text matches every name, but the list then stays hidden; matching is
			// case-sensitive, so typing "ab" offers "xaby" but not "AB".
			if (typed.length() == 0 || name.contains(typed))
				names.add(name);
		}
		shown = names.toArray(new String[0]);
		dropDown.setItems(shown);
		dropDown.setVisible(shown.length > 0 && typed.length() > 0);
	}

	private void choose(int index) {
		// An index outside the last offered names, such as -1, is ignored.
		if (index < 0 || index >= shown.length)
			return;
		choosing = true;
		try {
			text.setText(shown[index]);
			text.setData("value", items.get(shown[index]));
		} finally {
			choosing = false;
		}
		dropDown.setVisible(false);
	}

}
