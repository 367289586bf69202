/*
 * Tests ChangeDashboradDialog opened without blocking on a 3-row, 4-column board. Each test edits
 * the dialog's four text fields, found in creation order, and fires the "保存" button by hand. The
 * tests check the bounds it returns, how it trims spaces, and which input it rejects. A rejection
 * opens a blocking message, so each such test first queues a task that closes the message and
 * records its title.
 */
package core.dashboards.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.eclipse.jface.window.Window;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ChangeDashboradDialogTest {

	@Rule
	public TestContext context = new TestContext();

	/**
	 * Kept so closeNextMessage can queue work on the event loop and list its shells.
	 */
	private Display display;
	private ChangeDashboradDialog dialog;
	/**
	 * Title of the message closed by closeNextMessage; stays null when no message opened.
	 */
	private String message;

	@Before
	public void openDialog() {
		display = new Display();
		Shell parent = new Shell(display);
		// a 3-row, 4-column board, with the panel at rows 0..1, columns 1..2
		dialog = new ChangeDashboradDialog(parent, 1, 2, 0, 1, 3, 4);
		// Without blocking, open returns at once and the test drives the open dialog.
		dialog.setBlockOnOpen(false);
		dialog.open();
	}

	@Test
	public void saveGivesBackTheBoundsTypedIn() {
		// Start column shows x start (1) and end row shows y end (1).
		assertEquals("1", startColumn().getText());
		assertEquals("1", endRow().getText());
		endRow().setText("2");
		startColumn().setText("3");
		endColumn().setText("3");

		// Fired with a null event. The start row was never edited, so y start stays 0.
		button("保存").notifyListeners(SWT.Selection, null);

		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals(0, dialog.getY_start());
		assertEquals(2, dialog.getY_end());
		assertEquals(3, dialog.getX_start());
		assertEquals(3, dialog.getX_end());
	}

	@Test
	public void digitsWithSpacesAroundThemAreTakenAsTheNumber() {
		// Leading and trailing spaces are dropped, so both fields parse as 3.
		startColumn().setText(" 3");
		endColumn().setText("3 ");

		button("保存").notifyListeners(SWT.Selection, null);

		assertEquals(Window.OK, dialog.getReturnCode());
		assertEquals(3, dialog.getX_start());
		assertEquals(3, dialog.getX_end());
	}

	@Test
	public void rowOutsideTheBoardIsReset() {
		// Queued first because the message opens blocking while setText runs, and its loop then
		// runs the queued close.
		closeNextMessage();
		// Rows on a 3-row board are 0..2, so 3 is rejected and the field is reset to "0".
		endRow().setText("3");

		assertEquals("提示", message);
		assertEquals("0", endRow().getText());
	}

	@Test
	public void saveIsRefusedWhileStartColumnIsAfterEnd() {
		startColumn().setText("2");
		endColumn().setText("1");
		// Queued after the edits because here the message opens only on save.
		closeNextMessage();

		button("保存").notifyListeners(SWT.Selection, null);

		assertEquals("提示", message);
		assertFalse(dialog.getShell().isDisposed());
		// The refused save leaves the shell open and the end column showing "2".
		assertEquals("2", endColumn().getText());
	}

	// MessageDialog opens blocking; its event loop runs this and ends when the message closes.
	private void closeNextMessage() {
		// Captured before queuing so the task can compare each shell's parent with it.
		final Shell dialogShell = dialog.getShell();
		display.asyncExec(new Runnable() {
			public void run() {
				// Closes every shell whose parent is the dialog; the last one closed sets message.
				for (Shell shell : display.getShells()) {
					if (shell.getParent() == dialogShell) {
						message = shell.getText();
						shell.close();
					}
				}
			}
		});
	}

	// Fields in creation order: start column, start row, end row, end column.
	private Text startColumn() {
		return texts()[0];
	}

	private Text endRow() {
		return texts()[2];
	}

	private Text endColumn() {
		return texts()[3];
	}

	private Text[] texts() {
		java.util.List<Text> texts = new java.util.ArrayList<Text>();
		collect(dialog.getShell(), Text.class, texts);
		// Exactly four fields are expected; a change in the dialog fails every test here.
		assertEquals(4, texts.size());
		return texts.toArray(new Text[4]);
	}

	private Button button(String text) {
		java.util.List<Button> buttons = new java.util.ArrayList<Button>();
		collect(dialog.getShell(), Button.class, buttons);
		for (Button button : buttons) {
			if (text.equals(button.getText()))
				return button;
		}
		// Fails the test when no button has the given text.
		throw new AssertionError("no button " + text);
	}

	/**
	 * Depth-first, with each control added before its children, so the order follows the order of
	 * creation.
	 */
	private static <T> void collect(Composite parent, Class<T> type, java.util.List<T> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Composite)
				collect((Composite) child, type, found);
		}
	}
}
