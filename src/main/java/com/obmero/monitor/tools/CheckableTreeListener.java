package com.obmero.monitor.tools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TreeItem;

/**
 * For a tree with check boxes: checking or unchecking an item does the same to all items below
 * it, and an item above is checked while any item below it is.
 */
public class CheckableTreeListener extends SelectionAdapter {

	private static final long serialVersionUID = 1L;

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Plain row selection is ignored; only a click on a check box has detail SWT.CHECK.
		if (e.detail != SWT.CHECK || !(e.item instanceof TreeItem))
			return;
		TreeItem item = (TreeItem) e.item;
		checkBelow(item, item.getChecked());
		// Each ancestor is recomputed from its direct children, nearest first. Unchecking the last
		// checked child therefore unchecks the parent, and then that parent's parent in turn.
		for (TreeItem parent = item.getParentItem(); parent != null; parent = parent.getParentItem())
			parent.setChecked(anyChecked(parent));
	}

	private static void checkBelow(TreeItem item, boolean checked) {
		for (TreeItem child : item.getItems()) {
			child.setChecked(checked);
			checkBelow(child, checked);
		}
	}

	private static boolean anyChecked(TreeItem item) {
		for (TreeItem child : item.getItems()) {
			if (child.getChecked())
				return true;
		}
		return false;
	}
}
