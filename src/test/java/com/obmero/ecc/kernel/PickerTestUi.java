package com.obmero.ecc.kernel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Widget look-ups and clicks for the tests of the monitor panels' pickers (SQL Server counters, SNMP MIB, MySQL,
 * SNMP disk, AP flow, disk error), and the SNMP agent they use: snmpd on 127.0.0.1 at KernelTestStore.SNMP_PORT,
 * or at the port of the system property ecc.test.snmpPort.
 */
public class PickerTestUi {

	public static String snmpPort() {
		// The system property, when set, overrides the default port.
		return System.getProperty("ecc.test.snmpPort", KernelTestStore.SNMP_PORT);
	}

	/** The last open shell holding a control of the type, or null. */
	public static Shell shellWith(Display display, Class<? extends Control> type) {
		// Later shells overwrite earlier matches, so the newest open one wins; disposed shells are
		// skipped.
		Shell found = null;
		for (Shell shell : display.getShells()) {
			if (!shell.isDisposed() && !find(shell, type).isEmpty())
				found = shell;
		}
		return found;
	}

	/** What a test does in a dialog that a blocking call opens. */
	public interface DialogAnswer {
		void answer(Shell dialog) throws Exception;
	}

	/** Whether the dialog's answer failed. */
	public static class Answer {
		/**
		 * Set on the UI thread inside the queued runnable; read by check() on the same thread once
		 * the blocking call has returned.
		 */
		private Throwable failed;

		/** Throws what failed in the dialog, if anything did; called once the blocking call is back. */
		public void check() {
			// Wrapped in AssertionError so JUnit reports it as a failure with the dialog's
			// exception as its cause.
			if (failed != null)
				throw new AssertionError(failed);
		}
	}

	/**
	 * Answers the dialog that the next blocking call opens, from inside its event loop: the answer runs on the
	 * last open shell holding a control of the type. A failure disposes the dialog, which ends the blocking call,
	 * and is kept for Answer.check().
	 */
	public static Answer answerDialog(final Display display, final Class<? extends Control> type,
			final DialogAnswer answer) {
		final Answer result = new Answer();
		// Only queued here; it runs when the blocking call's own event loop dispatches it.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = shellWith(display, type);
				try {
					// dialog is null when no shell holds a control of the type; the answer gets
					// that null.
					answer.answer(dialog);
				} catch (Throwable e) {
					result.failed = e;
					// Disposing ends the blocking call; otherwise a failed answer would leave the
					// test hanging in its event loop.
					if (dialog != null)
						dialog.dispose();
				}
			}
		});
		return result;
	}

	/**
	 * Closes the next message box, adding its title and its texts to messages. MessageDialog opens blocking;
	 * its event loop runs this and ends when the message closes.
	 */
	public static void closeNextMessage(final Display display, final List<String> messages) {
		display.asyncExec(new Runnable() {
			public void run() {
				// The newest shell with any Label is taken as the message box; with none, box is
				// null and this throws.
				Shell box = shellWith(display, Label.class);
				messages.add(box.getText());
				for (Label label : find(box, Label.class)) {
					// Labels with empty text are skipped.
					if (label.getText().length() > 0)
						messages.add(label.getText());
				}
				// Closing ends MessageDialog's loop, so the blocking call returns.
				box.close();
			}
		});
	}

	/**
	 * Presses OK in the dialog with one item too many checked, closing the refusal's message box into
	 * messages; then unchecks that item and presses OK again. Whether the first OK left the dialog open.
	 */
	public static boolean okRefusedThenUncheck(Shell dialog, Control control, Widget extra, List<String> messages) {
		// Queued before the click, because the refusal's message box blocks inside that click.
		closeNextMessage(dialog.getDisplay(), messages);
		click(okButton(dialog));
		// Read between the two clicks: if the first OK had closed the dialog it would already be
		// disposed.
		boolean stayedOpen = !dialog.isDisposed();
		// Unticks the extra item and fires the control's listeners, as a user's click would.
		check(control, extra, false);
		click(okButton(dialog));
		return stayedOpen;
	}

	/**
	 * Depth first, each control before its children; a Composite of the type is itself included.
	 */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}

	public static Button button(Composite parent, String text) {
		for (Button button : find(parent, Button.class)) {
			if (text.equals(button.getText()))
				return button;
		}
		// Fails the test with the text instead of returning null.
		throw new AssertionError("no button " + text);
	}

	public static Button okButton(Shell dialog) {
		for (Button button : find(dialog, Button.class)) {
			// Matched by the id JFace stores as the button's data, not by its label, so the
			// label's language does not matter; Integer.equals also copes with null data.
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
				return button;
		}
		throw new AssertionError("no OK button");
	}

	/** A click: the widget's selection listeners run. */
	public static void click(Widget widget) {
		// notifyListeners runs the listeners only; the widget's own selection state is not
		// changed.
		widget.notifyListeners(SWT.Selection, new Event());
	}

	/** A click on the check box of a tree or table item (the control's listeners run). */
	public static void check(Control control, Widget item, boolean checked) {
		// setChecked fires no event, so the Selection event is sent by hand with the item and
		// SWT.CHECK, as a click would. An item that is not a TreeItem is cast to TableItem.
		if (item instanceof org.eclipse.swt.widgets.TreeItem)
			((org.eclipse.swt.widgets.TreeItem) item).setChecked(checked);
		else
			((org.eclipse.swt.widgets.TableItem) item).setChecked(checked);
		Event event = new Event();
		event.item = item;
		event.detail = SWT.CHECK;
		control.notifyListeners(SWT.Selection, event);
	}
}
