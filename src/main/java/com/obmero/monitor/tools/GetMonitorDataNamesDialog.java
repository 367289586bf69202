package com.obmero.monitor.tools;

import Siteview.Api.BusinessObject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Lets the user check the names (e.g. hard disks) that monitors should watch. Names that already
 * have a monitor of the kind on the equipment (filterNames) are not offered. getNames() gives the
 * checked names after OK, an empty list after Cancel.
 */
public class GetMonitorDataNamesDialog extends Dialog {
	private static final long serialVersionUID = 1L;

	private final List<String> allNames;
	private final List<String> filterNames;
	private final String title;
	private final String kind;
	private Table table;
	/**
	 * Replaced in okPressed rather than cleared, so a list handed out earlier is not changed. It
	 * stays empty until OK.
	 */
	private List<String> names = new ArrayList<String>();

	/**
	 * @param kind what the names are (e.g. "HardDisk"), the heading of the list
	 */
	public GetMonitorDataNamesDialog(Shell parentShell, List<String> names, BusinessObject bo, String title,
			List<String> filterNames, String kind) {
		super(parentShell);
		// A null list counts as empty: no names to offer, or none to filter out.
		this.allNames = names == null ? new ArrayList<String>() : names;
		this.filterNames = filterNames == null ? new ArrayList<String>() : filterNames;
		this.title = title;
		this.kind = kind;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(title);
		super.configureShell(newShell);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(355, 400);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FillLayout());
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		table = new Table(composite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
		table.setHeaderVisible(true);
		TableColumn column = new TableColumn(table, SWT.NONE);
		column.setWidth(320);
		column.setText(kind);
		for (String name : allNames) {
			// Names are filtered by exact, case-sensitive equality.
			if (filterNames.contains(name))
				continue;
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, name);
			// Every name offered starts checked, so OK without changes takes them all.
			item.setChecked(true);
		}
		return composite;
	}

	@Override
	protected void okPressed() {
		// The names are read before super.okPressed, which closes the dialog and disposes the
		// table.
		names = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			if (item.getChecked())
				names.add(item.getText(0));
		}
		super.okPressed();
	}

	/** The checked names (after OK); empty when cancelled. */
	public List<String> getNames() {
		return names;
	}
}
