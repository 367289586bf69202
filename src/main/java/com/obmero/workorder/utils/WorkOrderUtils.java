package com.obmero.workorder.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import com.obmero.utils.db.DBUtils;
import com.obmero.utils.tools.ValidateUtils;

import Siteview.SiteviewException;
import Siteview.SiteviewQuery;
import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

/**
 * Building blocks of the work-order data dictionary pages: a list section with its table, an
 * operation section with labelled fields and buttons, the required-field check, saving a record
 * and reloading a table of records.
 */
public class WorkOrderUtils {

	/**
	 * Width hint shared by single-line texts and drop-downs, so the fields line up in the grid.
	 */
	private static final int FIELD_WIDTH = 200;

	private WorkOrderUtils() {
	}

	/** A titled section whose client is a one-column composite. */
	public static Section createTableSection(FormToolkit toolkit, Composite parent, String text) {
		Section section = toolkit.createSection(parent, Section.TITLE_BAR);
		section.setText(text);
		Composite client = new Composite(section, SWT.NONE);
		// fillDefaults gives zero margins, so the table sits flush with the section edges.
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(client);
		section.setClient(client);
		return section;
	}

	/** A table with header, lines and one column per name; its content is a list or array. */
	public static TableViewer createTableViewer(Composite parent, String[] columnNames, int[] widths) {
		TableViewer viewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnNames[i]);
			// Columns beyond the widths array get 100 pixels, so widths may be shorter than the
			// names.
			column.setWidth(i < widths.length ? widths[i] : 100);
		}
		// This provider accepts both arrays and collections, which is why refreshTableViewer can
		// pass it a list.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		return viewer;
	}

	/** The operation section: a titled section whose client is a bordered four-column grid. */
	public static Section createOpSection(FormToolkit toolkit, Composite parent, String text) {
		// Four columns fit two label-and-field pairs on each row.
		return createOpSection(toolkit, parent, text, 4);
	}

	/** The operation section with that many columns in its client's grid. */
	public static Section createOpSection(FormToolkit toolkit, Composite parent, String text, int numColumns) {
		Section opSection = toolkit.createSection(parent, Section.TITLE_BAR);
		opSection.setText(text);
		// The margins are 20 on the left, right and top and 0 at the bottom, for both the section
		// and its client.
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(20, 20, 20, 0).applyTo(opSection);
		Composite opComposite = new Composite(opSection, SWT.BORDER);
		GridLayoutFactory.fillDefaults().numColumns(numColumns).extendedMargins(20, 20, 20, 0).applyTo(opComposite);
		opSection.setClient(opComposite);
		return opSection;
	}

	/** A label and a one-line text after it. */
	public static Text createLabelAndText(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		// The field does not grab extra space, so it keeps the fixed width hint.
		GridData data = new GridData();
		data.widthHint = FIELD_WIDTH;
		text.setLayoutData(data);
		return text;
	}

	/**
	 * A label and a multi-line text after it.
	 *
	 * @param width the text's width
	 * @param style more style bits, e.g. the scroll bars
	 */
	public static Text createLabelAndText(Composite parent, String label, int width, int style) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | style);
		GridData data = new GridData();
		data.widthHint = width;
		// A fixed height of 60 pixels shows a few lines; longer text needs the scroll bars passed
		// in style.
		data.heightHint = 60;
		text.setLayoutData(data);
		return text;
	}

	/** A label and a read-only drop-down list after it. */
	public static CCombo createLabelAndCCombo(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		// READ_ONLY means the user can only pick one of the items, not type a value.
		CCombo combo = new CCombo(parent, SWT.BORDER | SWT.READ_ONLY);
		GridData data = new GridData();
		data.widthHint = FIELD_WIDTH;
		combo.setLayoutData(data);
		return combo;
	}

	/**
	 * A row of push buttons across the whole grid of the parent.
	 *
	 * @param buttons not used; the buttons made are returned, in the order of the texts
	 */
	public static Button[] createButtonComposite(Composite parent, Button[] buttons, String[] texts, int[] widths) {
		Composite composite = new Composite(parent, SWT.NONE);
		// One grid column per button keeps all the buttons on one row.
		composite.setLayout(new GridLayout(texts.length, false));
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_END);
		Layout layout = parent.getLayout();
		if (layout instanceof GridLayout) {
			// Spanning every parent column puts the row on its own line, aligned to the end. If
			// the parent has no GridLayout, the span stays 1.
			data.horizontalSpan = ((GridLayout) layout).numColumns;
		}
		composite.setLayoutData(data);
		Button[] made = new Button[texts.length];
		for (int i = 0; i < texts.length; i++) {
			made[i] = new Button(composite, SWT.PUSH);
			made[i].setText(texts[i]);
			GridData buttonData = new GridData();
			// Buttons beyond the widths array get 80 pixels.
			buttonData.widthHint = i < widths.length ? widths[i] : 80;
			made[i].setLayoutData(buttonData);
		}
		return made;
	}

	/**
	 * Whether every value is filled in; for the first empty one a warning names its label and
	 * false is returned.
	 */
	public static boolean validate(String[] labels, String[] values) {
		return ValidateUtils.validate(labels, values);
	}

	/** Sets the fields to the values and saves the record; whether that succeeded. */
	public static boolean saveBo(ISiteviewApi api, BusinessObject bo, String[] fields, String[] values) throws SiteviewException {
		// Fields and values pair by index, so values must be at least as long as fields or an
		// ArrayIndexOutOfBoundsException is thrown.
		for (int i = 0; i < fields.length; i++) {
			bo.GetField(fields[i]).SetValue(new SiteviewValue(values[i]));
		}
		return bo.SaveObject(api, true, true).get_Success();
	}

	public static void clearText(Text[] texts) {
		for (Text text : texts) {
			text.setText("");
		}
	}

	/** Leaves the lists as they are with nothing chosen. */
	public static void clearCCombo(CCombo[] combos) {
		for (CCombo combo : combos) {
			combo.deselectAll();
			combo.setText("");
		}
	}

	/** Shows every record of the business object. */
	public static void refreshTableViewer(ISiteviewApi api, TableViewer viewer, String boName) {
		try {
			// On a query failure the stack trace is printed and the viewer keeps its previous
			// input.
			viewer.setInput(new ArrayList<BusinessObject>(api.get_BusObService().GetBusinessObjects(new SiteviewQuery(boName))));
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	/** Shows the records whose field has that value; "" also matches an empty field. */
	public static void refreshTableViewer(ISiteviewApi api, TableViewer viewer, String boName, String fieldName, String value) {
		try {
			Collection<BusinessObject> bos;
			// Null and "" both use the empty-field query, so neither is sent as a value to match.
			if (value == null || value.length() == 0) {
				bos = DBUtils.getBussCollectionNull(fieldName, boName, api);
			} else {
				bos = DBUtils.getBusinessBos(fieldName, value, boName, api);
			}
			List<BusinessObject> list = new ArrayList<BusinessObject>(bos);
			viewer.setInput(list);
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}
}
