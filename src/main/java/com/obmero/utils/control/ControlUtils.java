package com.obmero.utils.control;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

/**
 * Controls of the forms: buttons, captioned text and combo boxes in a two-column grid,
 * sections, and tables.
 */
public class ControlUtils {

	public static Button createButton(Composite parent, String text) {
		Button button = new Button(parent, SWT.PUSH);
		button.setText(text);
		return button;
	}

	/** A button that stands out (bold). */
	public static Button createHighlightButton(Composite parent, String text) {
		Button button = createButton(parent, text);
		// The bold font comes from the shared JFace font registry, which manages it, so the button
		// does not dispose it.
		button.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		return button;
	}

	/**
	 * Every captioned control begins with this label, so in a two-column grid the caption takes
	 * the first cell and the control the second. A null caption shows as empty.
	 */
	private static Label caption(Composite parent, String label) {
		Label l = new Label(parent, SWT.NONE);
		l.setText(label == null ? "" : label);
		return l;
	}

	/** A caption and a one-line text box filling the row. */
	public static Text createLabelAndText(Composite parent, String label) {
		caption(parent, label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	/** A caption and a text box of that width, showing the text with the tooltip. */
	public static Text createLabelAndText(Composite parent, String label, String text, String tooltip, int width) {
		caption(parent, label);
		Text t = new Text(parent, SWT.BORDER);
		if (text != null)
			t.setText(text);
		t.setToolTipText(tooltip);
		t.setLayoutData(LayoutUtils.getGridDataWidth(width));
		return t;
	}

	/** A caption and a read-only combo box filling the row. */
	public static CCombo createLabelAndCombo(Composite parent, String label) {
		caption(parent, label);
		CCombo combo = new CCombo(parent, SWT.BORDER | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return combo;
	}

	/**
	 * A caption and a text box of several lines.
	 *
	 * @param editable whether the user may type in it
	 * @param height its height
	 * @param span the columns it spans
	 */
	public static Text createLabelAndNoteText(Composite parent, String label, boolean editable, String text,
			int height, int span, String tooltip) {
		// Aligned to the top, so the caption sits beside the first line of a tall box rather than
		// its middle.
		Label l = caption(parent, label);
		l.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		Text t = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		t.setEditable(editable);
		if (text != null)
			t.setText(text);
		t.setToolTipText(tooltip);
		t.setLayoutData(LayoutUtils.getGridDataFillHeight(height, span));
		return t;
	}

	/** A titled section filling the width; the caller makes its client (laid out by layout). */
	public static Section createSection(FormToolkit toolkit, Composite parent, String description, String title,
			GridLayout layout) {
		// The DESCRIPTION style is asked for only when there is a description, so a section
		// without one reserves no room for it.
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED
				| (description == null ? 0 : Section.DESCRIPTION));
		section.setText(title);
		if (description != null)
			section.setDescription(description);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (layout != null)
			section.setLayout(layout);
		return section;
	}

	/**
	 * Unlike createSection, the style is the caller's and no layout data or layout is set; the
	 * description is always set, whatever it is.
	 */
	public static Section createSectionContainsDesc(FormToolkit toolkit, Composite parent, int style, String title,
			String description) {
		Section section = toolkit.createSection(parent, style);
		section.setText(title);
		section.setDescription(description);
		return section;
	}

	/**
	 * A table whose first column holds check boxes (checking its header checks all rows), with
	 * the columns named.
	 */
	public static TableViewer createCheckHeaderTableViewer(Composite parent, boolean headerVisible,
			boolean linesVisible, String[] headers, int[] widths) {
		TableViewer viewer = new TableViewer(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI
				| SWT.V_SCROLL | SWT.H_SCROLL);
		Table table = viewer.getTable();
		table.setHeaderVisible(headerVisible);
		table.setLinesVisible(linesVisible);
		// headers decides the column count; widths may be shorter or null, and the remaining
		// columns keep their default width.
		for (int i = 0; i < headers.length; i++) {
			// Column 0 is always the check-all column, so headers[0] becomes its caption.
			TableColumn column = i == 0 ? addCheckAllColumn(table) : new TableColumn(table, SWT.NONE);
			column.setText(headers[i]);
			if (widths != null && i < widths.length)
				column.setWidth(widths[i]);
		}
		return viewer;
	}

	/** Adds the check-box column: clicking its header checks all rows, or unchecks them all. */
	static TableColumn addCheckAllColumn(final Table table) {
		final TableColumn column = new TableColumn(table, SWT.CENTER);
		// A fixed width, enough for the check boxes alone.
		column.setWidth(35);
		column.addSelectionListener(new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			public void widgetSelected(SelectionEvent e) {
				// Checks all rows unless every row is already checked. With 3 rows and 2 checked,
				// a click checks all; with 3 of 3, it unchecks all. With no rows, 0 < 0 is false
				// and nothing changes.
				boolean all = getCheckedTableItems(table).size() < table.getItemCount();
				for (TableItem item : table.getItems())
					item.setChecked(all);
			}
		});
		return column;
	}

	/** One column per name, of that width. */
	public static void createTableColunms(Table table, String[] names, int[] widths) {
		for (int i = 0; i < names.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(names[i]);
			if (widths != null && i < widths.length)
				column.setWidth(widths[i]);
		}
	}

	/** One row per key, with the key and its value. */
	public static void createTableItems(Table table, String[] keys, String[] values) {
		// The row count follows keys; values may be shorter or null, which leaves the second cell
		// empty.
		for (int i = 0; i < keys.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, keys[i] == null ? "" : keys[i]);
			item.setText(1, values == null || i >= values.length || values[i] == null ? "" : values[i]);
		}
	}

	public static List<TableItem> getCheckedTableItems(Table table) {
		List<TableItem> items = new ArrayList<TableItem>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked())
				items.add(item);
		}
		return items;
	}

	/** The first selected row, or null. */
	public static TableItem getSelectTableItem(Table table) {
		TableItem[] selection = table.getSelection();
		return selection.length == 0 ? null : selection[0];
	}

	/** The index of the column at the point (table coordinates) in its row, or -1. */
	public static int getTableColumnNum(Point point, Table table) {
		// The point must be in table coordinates, as from a mouse event on the table. The loop
		// then finds which cell's bounds hold it.
		TableItem item = table.getItem(point);
		if (item == null)
			return -1;
		for (int i = 0; i < table.getColumnCount(); i++) {
			Rectangle bounds = item.getBounds(i);
			if (bounds.contains(point))
				return i;
		}
		return -1;
	}

	public static void setControlEnable(Control[] controls, boolean enabled) {
		for (Control control : controls) {
			// Null and disposed controls are skipped, so the array may hold controls that are
			// already gone.
			if (control != null && !control.isDisposed())
				control.setEnabled(enabled);
		}
	}

	/**
	 * Fills the combo with the displayField of the records of boName whose parentField is
	 * parentValue ("": empty or not set); each record is kept as the combo's data under its
	 * index ("0", "1", ...).
	 */
	public static void addItemToControl(CCombo combo, String boName, String parentField, String parentValue,
			String displayField, ISiteviewApi api) {
		addItemToControl(combo, boName, parentField, parentValue, displayField, null, api);
	}

	/** As above, choosing the record whose RecId is selectedRecId. */
	public static void addItemToControl(CCombo combo, String boName, String parentField, String parentValue,
			String displayField, String selectedRecId, ISiteviewApi api) {
		combo.removeAll();
		try {
			String table = api.get_BusObService().Create(boName).getTable().getTableName();
			// A null or empty parentValue means top-level records: those whose parentField is null
			// or ''.
			boolean top = parentValue == null || parentValue.length() == 0;
			// parentValue is bound as the single ? parameter; the top-level query has no
			// parameter.
			Siteview.DataTable ids = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
					"select RecId from " + table + " where "
							+ (top ? "(" + parentField + " is null or " + parentField + " = '')" : parentField + " = ?")
							+ " order by " + displayField, top ? null : parentValue);
			// index counts only the items added, so data key "0" stays matched to the combo's
			// first item even when a record is skipped.
			int index = 0;
			for (Siteview.DataRow row : ids.get_Rows()) {
				BusinessObject bo = api.get_BusObService().GetBusinessObject(boName, row.get("RecId").toString());
				// A RecId whose record can no longer be read is skipped.
				if (bo == null)
					continue;
				Object shown = bo.GetField(displayField).get_NativeValue();
				combo.add(shown == null ? "" : shown.toString());
				combo.setData(index + "", bo);
				// If no record matches selectedRecId, nothing is selected.
				if (selectedRecId != null && selectedRecId.equals(bo.get_RecId()))
					combo.select(index);
				index++;
			}
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}
}
