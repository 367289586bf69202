/*
 * Shows a status line and a progress bar in an undecorated dialog, modal when owned by a Frame.
 * getProgressMonitor sets the bar's range and window settings and returns one cached
 * ProgressMonitor. Status updates set the label and bar value, show the dialog when the value is 0
 * and hide it near the maximum.
 */
package com.obmero.ecc.control;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;

public class ProgressDialog extends JDialog {

	private static final long serialVersionUID = 6896066349173333042L;
	public JLabel statusLabel = new JLabel();
	public JProgressBar progressBar = new JProgressBar();

	public ProgressDialog(Frame owner) throws HeadlessException {

		super(owner,"Progress",true);
		initGUI();
	}

	public ProgressDialog(Dialog owner) throws HeadlessException {
		super(owner);
		initGUI();
	}

	public boolean isIndeterminate = false;

	private ProgressMonitor monitor = null;

	public ProgressMonitor getProgressMonitor() {
		progressBar.setMinimum(0);
		// With maximum 42, changeDialogData hides the dialog once the value reaches 41, that is
		// after initValue and 41 incValue calls.
		progressBar.setMaximum(42);
		if (isIndeterminate)
			progressBar.setIndeterminate(true);
		else
			progressBar.setValue(0);
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.setTitle("调入数据中，请等待");
		this.setResizable(false);
		this.setSize(300, 90);
		this.setLocationRelativeTo(this.getParent());
		// Built once per dialog; its constructor queues the reset to 0 that shows the dialog, so
		// later calls return the same monitor without that reset.
		if (monitor == null)
			monitor = new ProgressMonitor(this, "数据调入准备中...");
		return monitor;
	}

	private void initGUI() {
		JPanel contents = (JPanel) getContentPane();
		contents.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10,
				10, 10));
		contents.add(statusLabel, java.awt.BorderLayout.NORTH);
		contents.add(progressBar);
		setUndecorated(true);
		getRootPane().setBorder(
				BorderFactory.createBevelBorder(BevelBorder.RAISED));
	}

	public void incValue(String status) {
		// The value counts the steps in indeterminate mode too, where the bar does not show it.
		changeDialogData(status, progressBar.getValue()+1);
	}

	public void initValue(String status) {
		changeDialogData(status, 0);
	}

	private void changeDialogData(String status, int current) {
		statusLabel.setText(status);
		progressBar.setValue(current);
		System.out.println("Status=" + status + ",Current=" + current
				+ ",Total=" + progressBar.getMaximum());
		if (current==0)
			setVisible(true);
		else
			if (progressBar.getMaximum()<=current+1){
				setVisible(false);
			}
	}
}
