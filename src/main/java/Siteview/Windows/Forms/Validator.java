package Siteview.Windows.Forms;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

import Siteview.SiteviewException;
import Siteview.Api.Field;
import siteview.windows.forms.Branding;

/**
 * Field validation for the form: tells whether the value shown in the control is the field's
 * stored value.
 */
public class Validator
{
	public void DisplayValidationDialog(Field field, Boolean isCombo, Object shownValue) throws SiteviewException
	{
		// An unset stored value compares as "", the same way the controls show it.
		String stored = field.get_NativeValue() == null ? "" : field.get_Value().toString();
		String shown = shownValue == null ? "" : shownValue.toString();
		// One message shows the value when the shown and stored values match. Another names both
		// the shown value and the stored one.
		String text = stored.equals(shown) ? "\u503c\u6709\u6548\uff1a" + shown
				: "\u503c\u201c" + shown + "\u201d\u5c1a\u672a\u4fdd\u5b58\uff0c\u5f53\u524d\u503c\uff1a" + stored;
		MessageDialog.openInformation(Display.getCurrent().getActiveShell(), Branding.getMessageBoxCaption(), text);
	}
}
