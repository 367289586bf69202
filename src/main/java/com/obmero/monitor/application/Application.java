/*
 * Starts the database and monitor scheduler, then creates a display and runs a workbench on it
 * until the workbench closes.
 */
package com.obmero.monitor.application;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The program's start: one workbench per browser session.
 */
public class Application implements IApplication {

	public Object start(IApplicationContext context) throws Exception {
		// This method is synchronized, so this call waits while the bundle's starter thread is
		// still inside it.
		Activator.startServices();
		Display display = PlatformUI.createDisplay();
		return PlatformUI.createAndRunWorkbench(display, new ApplicationWorkbenchAdvisor());
	}

	public void stop() {
	}
}
