package com.obmero.utils.control;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Widgets the screens build the same way: sections, table columns and rows, buttons.
 */
public class ControlUtils {

	private ControlUtils() {
	}

	/** A forms section with that title and the description under it. */
	public static Section createSectionContainsDesc(FormToolkit toolkit, Composite parent, int style, String title, String desc) {
		Section section = toolkit.createSection(parent, style);
		section.setText(title);
		section.setDescription(desc);
		return section;
	}

	/** One column per title, each as wide as the width at the same place. */
	public static void createTableColunms(Table table, String[] titles, int[] widths) {
		for (int i = 0; i < titles.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(titles[i]);
			column.setWidth(widths[i]);
		}
	}

	/** One two-column row per key: the key, then the value at the same place (null shows empty). */
	public static void createTableItems(Table table, String[] keys, String[] values) {
		for (int i = 0; i < keys.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, keys[i] == null ? "" : keys[i]);
			item.setText(1, values[i] == null ? "" : values[i]);
		}
	}

	/** The index of the column under the point, or -1 when no row or cell is there. */
	public static int getTableColumnNum(Point point, Table table) {
		TableItem item = table.getItem(point);
		if (item == null)
			return -1;
		for (int i = 0; i < table.getColumnCount(); i++) {
			if (item.getBounds(i).contains(point))
				return i;
		}
		return -1;
	}

	/** A push button whose text stands out (bold). */
	public static Button createHighlightButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		button.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		return button;
	}
}
