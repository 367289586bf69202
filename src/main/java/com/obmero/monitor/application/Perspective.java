/*
 * Lays out the perspective the workbench opens first: the editor area is shown and no views are
 * added here.
 */
package com.obmero.monitor.application;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	public static final String ID = "com.obmero.monitor.perspective";

	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
	}
}
