package com.obmero.custom.ui.ecc;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;

/**
 * Layouts of the monitor edit panels.
 */
public class UILayoutUtil {

	/**
	 * A grid layout with the given columns, horizontal spacing and vertical spacing, and no
	 * margins.
	 */
	public static GridLayout createGridLayout(int numColumns, boolean makeColumnsEqualWidth, int horizontalSpacing,
			int verticalSpacing) {
		GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = horizontalSpacing;
		layout.verticalSpacing = verticalSpacing;
		return layout;
	}

	/** Fills the row's width, with the given height. */
	public static GridData createHeightGridData(int heightHint) {
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.heightHint = heightHint;
		return data;
	}
}
