/*
 * Forwards status updates to a ProgressDialog by queuing each on the Swing event thread with
 * invokeLater, so callers on other threads can report progress.
 */
package com.obmero.ecc.control;

import javax.swing.SwingUtilities;

public class ProgressMonitor {
	private ProgressDialog dialog = null;
	public ProgressMonitor(ProgressDialog dlg, String status) {
		this.dialog = dlg;
		initCurrent(status);
	}
	public void incCurrent(final String status) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
		    	dialog.incValue(status);
			}
		});
		
	}

	public void initCurrent(final String status) {
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
		    	dialog.initValue(status);
			}
		});
	}
}
