package com.obmero.ecc;

import java.awt.FlowLayout;
import java.awt.Robot;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.obmero.ecc.control.ProgressDialog;
import com.obmero.ecc.control.ProgressMonitor;

/**
 * Example for the ecc controls: a frame with a YearMonthSelect, a step back of one month through
 * setCalendar, then a ProgressDialog stepped to its end by a worker thread. Prints each onChange
 * and progress step, and saves a screenshot (taken mid-progress) to target/ecc-example.png.
 * Needs a display, e.g. xvfb-run.
 */
public class EccExample {

	public static void main(String[] args) throws Exception {
		final JFrame frame = new JFrame("ecc controls");
		// Prints every change. STRING_TO_DATE is inherited from YearMonthSelect.
		final YearMonthSelect select = new YearMonthSelect(Calendar.getInstance()) {
			private static final long serialVersionUID = 1L;

			public void onChange(Calendar cal) {
				System.out.println("onChange " + STRING_TO_DATE.format(cal.getTime()));
			}
		};
		// Swing widgets are built on the event thread. InvokeAndWait makes the frame visible
		// before the next step.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.add(select);
				frame.getContentPane().setLayout(new FlowLayout());
				frame.setSize(420, 250);
				frame.setLocation(0, 0);
				frame.setVisible(true);
			}
		});
		final Calendar lastMonth = Calendar.getInstance();
		lastMonth.add(Calendar.MONTH, -1);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// One month back, also on the event thread.
				select.setCalendar(lastMonth, true);
			}
		});

		// The main thread acts as the worker and steps the monitor from off the event thread.
		ProgressMonitor monitor = new ProgressDialog(frame).getProgressMonitor();
		// 41 steps of 50 ms each, about 2 s in all.
		for (int i = 1; i <= 41; i++) {
			Thread.sleep(50);
			monitor.incCurrent("step " + i);
			if (i == 20) {
				// The pause lets the dialog repaint, so the capture shows it mid-progress. The
				// target folder must exist.
				Thread.sleep(200);
				File shot = new File("target/ecc-example.png");
				ImageIO.write(new Robot().createScreenCapture(frame.getBounds()), "png", shot);
				System.out.println("screenshot " + shot);
			}
		}
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Disposing the last frame lets the JVM exit.
				frame.dispose();
			}
		});
	}
}
