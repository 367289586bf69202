package com.obmero.utils.control;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/** Tables of the dialogs. */
public class TableUtils {

	/**
	 * A check-box table whose first column (column 0, narrow) is the check column: clicking its
	 * header checks all rows, clicking it again unchecks them. The caller adds its own columns
	 * after it.
	 *
	 * @param linesVisible whether grid lines are drawn
	 */
	public static CheckboxTableViewer getHeaderCheckCheckboxTableViewer(Composite parent, boolean linesVisible) {
		final CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(parent,
				SWT.CHECK | SWT.FULL_SELECTION | SWT.BORDER);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(linesVisible);
		final TableColumn check = new TableColumn(table, SWT.NONE);
		check.setWidth(20);
		check.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean all = !allItemsChecked(viewer.getTable());
				for (org.eclipse.swt.widgets.TableItem item : viewer.getTable().getItems())
					item.setChecked(all);
			}
		});
		return viewer;
	}

	private static boolean allItemsChecked(Table table) {
		for (org.eclipse.swt.widgets.TableItem item : table.getItems()) {
			if (!item.getChecked())
				return false;
		}
		return true;
	}
}
