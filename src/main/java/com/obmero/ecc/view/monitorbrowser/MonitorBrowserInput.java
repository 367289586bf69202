package com.obmero.ecc.view.monitorbrowser;

import com.obmero.ecc.view.monitorbrowser.nls.MonitorBrowserMessage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Input of the monitor browser editor. The command keeps one instance, so the page finds the open
 * browser by it; the instance is also kept in MonitorBrowserEditor.browserInput, where the details
 * dialog looks the open browser up.
 */
public class MonitorBrowserInput implements IEditorInput {

	/**
	 * Each new input replaces MonitorBrowserEditor.browserInput, so the details dialog sees the
	 * most recently created one.
	 */
	public MonitorBrowserInput() {
		MonitorBrowserEditor.browserInput = this;
	}

	/**
	 * No file or resource backs this input; false keeps it out of the workbench's recent-files
	 * list.
	 */
	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return MonitorBrowserMessage.get().MONITOR_BROWSER;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return MonitorBrowserMessage.get().MONITOR_BROWSER;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}
}
