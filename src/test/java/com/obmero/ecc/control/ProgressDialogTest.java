/*
 * Checks that a ProgressDialog stays visible through its steps and hides at the last one. Each
 * test steps the dialog's monitor from the test thread and reads the dialog's state on the Swing
 * event thread. After 40 steps the dialog must show value 40 and the last status, and step 41 must
 * hide it.
 */
package com.obmero.ecc.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

// Needs a display: run the tests under xvfb-run (Debian package xvfb).
public class ProgressDialogTest {

	@Test
	public void dialogShowsUntilTheLastStep() throws Exception {
		// Fails rather than skips without a display, so a headless run cannot pass unseen.
		assertFalse("no display; run under xvfb-run", GraphicsEnvironment.isHeadless());
		final JFrame owner = new JFrame();
		final ProgressDialog dialog = new ProgressDialog(owner);
		final ProgressMonitor monitor = dialog.getProgressMonitor();
		for (int i = 1; i <= 40; i++)
			monitor.incCurrent("step " + i);
		final boolean[] shown = new boolean[1];
		final int[] value = new int[1];
		final String[] status = new String[1];
		// Visibility, bar value and status are read inside invokeAndWait, which also lets any
		// updates queued earlier on the event thread run first.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				shown[0] = dialog.isVisible();
				value[0] = dialog.progressBar.getValue();
				status[0] = dialog.statusLabel.getText();
			}
		});
		assertTrue(shown[0]);
		assertEquals(40, value[0]);
		assertEquals("step 40", status[0]);

		monitor.incCurrent("step 41");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				shown[0] = dialog.isVisible();
			}
		});
		assertFalse(shown[0]);
		owner.dispose();
	}

	@Test
	public void anIndeterminateDialogHidesAtTheLastStepToo() throws Exception {
		final JFrame owner = new JFrame();
		final ProgressDialog dialog = new ProgressDialog(owner);
		// Set before the monitor is taken; even with no definite bar value, the dialog must hide
		// after step 41.
		dialog.isIndeterminate = true;
		final ProgressMonitor monitor = dialog.getProgressMonitor();
		for (int i = 1; i <= 41; i++)
			monitor.incCurrent("step " + i);
		final boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				shown[0] = dialog.isVisible();
			}
		});
		assertFalse(shown[0]);
		owner.dispose();
	}
}
