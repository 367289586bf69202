/*
 * Sorts table rows by column: each column's header click calls sortBy, which records the column
 * and direction shared with compare and shows the sort arrow on the table. compare reads that
 * column's bean property as text through its getter and orders it with a Chinese-locale collator,
 * reversed for SWT.DOWN. The viewer re-sorts at once only when this object is already its
 * comparator, so install it before relying on header clicks.
 */
package com.obmero.utils.control;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts a table's rows (beans) by the property named for the column whose header was clicked;
 * a second click on the same header reverses the order. Columns named "" do not sort.
 */
public class CommonViewerComparator extends ViewerComparator {

	private static final long serialVersionUID = 1L;

	private final TableViewer viewer;
	private final String[] propertyNames;
	/**
	 * -1 until a valid column is chosen; compare treats every pair as equal meanwhile.
	 */
	private int column = -1;
	private int direction = SWT.UP;

	@SuppressWarnings("rawtypes")
	public CommonViewerComparator(TableViewer viewer, List columns, String[] propertyNames) {
		this.viewer = viewer;
		this.propertyNames = propertyNames;
		for (int i = 0; i < columns.size(); i++) {
			final int index = i;
			((TableColumn) columns.get(i)).addSelectionListener(new SelectionAdapter() {
				private static final long serialVersionUID = 1L;

				public void widgetSelected(SelectionEvent e) {
					// Clicking the ascending sorted column switches to descending; any other
					// click, or a descending column, gives ascending.
					sortBy(index, index == column && direction == SWT.UP ? SWT.DOWN : SWT.UP);
				}
			});
		}
	}

	/** Sorts ascending by that column. */
	public void setDefaultSort(int columnIndex) {
		sortBy(columnIndex, SWT.UP);
	}

	private void sortBy(int index, int dir) {
		// Out-of-range, null or empty property names leave column and direction unchanged, so
		// compare never indexes past propertyNames.
		if (index < 0 || index >= propertyNames.length || propertyNames[index] == null
				|| propertyNames[index].length() == 0)
			return;
		column = index;
		direction = dir;
		TableColumn tc = viewer.getTable().getColumn(index);
		viewer.getTable().setSortColumn(tc);
		viewer.getTable().setSortDirection(dir);
		if (viewer.getComparator() == this)
			viewer.refresh();
	}

	@Override
	public int compare(Viewer v, Object e1, Object e2) {
		if (column < 0)
			return 0;
		String a = property(e1, propertyNames[column]);
		String b = property(e2, propertyNames[column]);
		// A property that cannot be read compares as "", so such rows sort together.
		int rc = Collator.getInstance(Locale.CHINA).compare(a, b);
		return direction == SWT.DOWN ? -rc : rc;
	}

	private static String property(Object bean, String name) {
		if (bean == null)
			return "";
		// For "status" this tries getStatus(), then isStatus().
		String getter = Character.toUpperCase(name.charAt(0)) + name.substring(1);
		for (String prefix : new String[] { "get", "is" }) {
			try {
				Method m = bean.getClass().getMethod(prefix + getter);
				Object value = m.invoke(bean);
				return value == null ? "" : value.toString();
			} catch (NoSuchMethodException e) {
				// try the next prefix
			} catch (Exception e) {
				// A getter that exists but fails (e.g. it throws) yields "" without trying "is".
				return "";
			}
		}
		return "";
	}
}
