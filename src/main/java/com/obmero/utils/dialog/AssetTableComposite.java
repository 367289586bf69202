/*
 * Builds a check-box table for a list of beans and fills each cell by calling the bean's getter
 * for that column's property through reflection. The constructor creates the viewer and one column
 * per name, then installs an array content provider and the property label provider. After that,
 * the caller only has to give a list as the viewer's input. The label provider leaves column 0
 * blank and fills column i from property i-1.
 */
package com.obmero.utils.dialog;

import java.lang.reflect.Method;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

import com.obmero.utils.control.TableUtils;

/**
 * A check-box table of assets (beans): one column per name, showing the bean property named for
 * it. The caller gives the list of beans as the viewer's input.
 */
public class AssetTableComposite extends Composite {

	private static final long serialVersionUID = 1L;

	private final CheckboxTableViewer viewer;

	public AssetTableComposite(Composite parent, int style, String[] columnNames, int[] widths,
			final String[] propertyNames) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		viewer = TableUtils.getHeaderCheckCheckboxTableViewer(this, true);
		viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = new TableColumn(viewer.getTable(), SWT.NONE);
			column.setText(columnNames[i]);
			// A missing or short widths array gives 100 to each column past its end; for example,
			// widths {80} with three names gives 80, 100, 100.
			column.setWidth(widths != null && i < widths.length ? widths[i] : 100);
		}
		// ArrayContentProvider accepts a List or an array as input, so each bean of the caller's
		// list becomes one row.
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new PropertyLabelProvider(propertyNames));
	}

	public CheckboxTableViewer getViewer() {
		return viewer;
	}

	/** Column 0 is the check box; column i shows property i-1. */
	private static class PropertyLabelProvider extends LabelProvider implements ITableLabelProvider {

		private static final long serialVersionUID = 1L;
		private final String[] propertyNames;

		PropertyLabelProvider(String[] propertyNames) {
			this.propertyNames = propertyNames;
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Column 0 and any column past the last property get empty text; for example, with
			// propertyNames {"assetCode", "assetName"}, column 1 shows assetCode, column 2 shows
			// assetName and column 3 shows nothing.
			if (columnIndex == 0 || columnIndex > propertyNames.length)
				return "";
			String name = propertyNames[columnIndex - 1];
			try {
				// The getter is "get" plus the property with its first letter upper-cased, so
				// assetCode becomes getAssetCode; a null or empty name throws here and ends in the
				// catch below.
				Method getter = element.getClass().getMethod(
						"get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
				Object value = getter.invoke(element);
				return value == null ? "" : value.toString();
			} catch (Exception e) {
				return "";
			}
		}
	}
}
