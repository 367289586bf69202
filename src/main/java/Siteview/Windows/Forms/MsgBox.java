/*
 * Static wrappers over JFace MessageDialog. All but Show take the parent shell from the current
 * thread's Display, and those without a caption argument use Branding's caption.
 */
package Siteview.Windows.Forms;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import Siteview.SiteviewException;
import siteview.windows.forms.Branding;

/**
 * Message dialogs over the active shell of the current UI session.
 */
public class MsgBox
{
	private static Shell activeShell()
	{
		Display display = Display.getCurrent();
		// Display.getCurrent is null off the UI thread, so the dialog then gets a null parent
		// shell.
		return display == null ? null : display.getActiveShell();
	}

	public static void Show(Shell shell, String text, String caption)
	{
		MessageDialog.openInformation(shell, caption, text);
	}

	public static void ShowMessage(String text)
	{
		MessageDialog.openInformation(activeShell(), Branding.getMessageBoxCaption(), text);
	}

	public static boolean ShowConfirm(String text)
	{
		// True when the user presses OK; false for Cancel or for closing the dialog.
		return MessageDialog.openConfirm(activeShell(), Branding.getMessageBoxCaption(), text);
	}

	public static void ShowError(String caption, String text)
	{
		MessageDialog.openError(activeShell(), caption, text);
	}

	public static void ShowWarning(String text)
	{
		MessageDialog.openWarning(activeShell(), Branding.getMessageBoxCaption(), text);
	}

	public static void ShowWarning(String caption, String text)
	{
		MessageDialog.openWarning(activeShell(), caption, text);
	}

	public static void ShowException(SiteviewException e)
	{
		// Prints the stack trace to standard error, then shows the user only the message.
		e.printStackTrace();
		MessageDialog.openError(activeShell(), Branding.getMessageBoxCaption(), e.getMessage());
	}
}
