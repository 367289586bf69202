package com.obmero.utils.control;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * Tables with check boxes.
 */
public class TableUtils {

	/**
	 * A check-box table whose first column holds the check boxes; clicking that column's header
	 * checks or unchecks all rows. The caller adds its own columns after it.
	 *
	 * @param linesVisible whether grid lines are drawn
	 */
	public static CheckboxTableViewer getHeaderCheckCheckboxTableViewer(Composite parent, boolean linesVisible) {
		// newCheckList creates the table with SWT.CHECK, which puts the check boxes in column 0.
		// addCheckAllColumn creates that column, so any columns the caller adds come after it.
		final CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(parent,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(linesVisible);
		ControlUtils.addCheckAllColumn(table);
		return viewer;
	}

}
