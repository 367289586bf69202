package com.obmero.utils.control;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;

/**
 * Grid layout data used by the forms.
 */
public class LayoutUtils {

	/** A cell of that width. */
	public static GridData getGridDataWidth(int widthHint) {
		// Neither direction grabs space, so widthHint is the width the cell gets.
		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		data.widthHint = widthHint;
		return data;
	}

	/** A cell filling the space both ways. */
	public static GridData getGridDataBothFill() {
		return new GridData(SWT.FILL, SWT.FILL, true, true);
	}

	/** A cell of that height, filling the width, over span columns. */
	public static GridData getGridDataFillHeight(int heightHint, int horizontalSpan) {
		// Vertical grab is off, so heightHint fixes the height while the width stretches.
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.heightHint = heightHint;
		data.horizontalSpan = horizontalSpan;
		return data;
	}

	/** A cell filling the width over span columns. */
	public static GridData getGridDataHSpan(int horizontalSpan) {
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.horizontalSpan = horizontalSpan;
		return data;
	}
}
