package com.obmero.utils.control;

import org.eclipse.swt.layout.GridData;

/**
 * Grid layout data of the forms.
 */
public class LayoutUtils {

	/** Layout data of a control that is that many pixels wide. */
	public static GridData getGridDataWidth(int width) {
		GridData data = new GridData();
		data.widthHint = width;
		return data;
	}
}
