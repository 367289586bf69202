/*
 * Configures every workbench window: it opens on Perspective.ID, shows only the menu bar (no cool
 * bar or status line), is titled "IT Monitor" and is maximized once created.
 */
package com.obmero.monitor.application;

import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	@Override
	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		// Each window gets its own anonymous advisor. The workbench calls preWindowOpen before the
		// shell exists and postWindowCreate after, which is why maximizing waits until then.
		return new WorkbenchWindowAdvisor(configurer) {
			@Override
			public void preWindowOpen() {
				getWindowConfigurer().setShowMenuBar(true);
				getWindowConfigurer().setShowCoolBar(false);
				getWindowConfigurer().setShowStatusLine(false);
				getWindowConfigurer().setTitle("IT Monitor");
			}

			@Override
			public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer actionBarConfigurer) {
				return new ApplicationActionBarAdvisor(actionBarConfigurer);
			}

			@Override
			public void postWindowCreate() {
				getWindowConfigurer().getWindow().getShell().setMaximized(true);
			}
		};
	}
}
