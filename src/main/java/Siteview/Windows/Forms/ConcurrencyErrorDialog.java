/*
 * A modal JFace dialog for a save that hit a concurrency conflict. It shows who last changed the
 * stored record and when, and it offers three radio choices. The caller passes the record as
 * stored in the database, opens the dialog, then reads get_ResolutionMethod. Only OK records the
 * selected choice.
 */
package Siteview.Windows.Forms;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import Siteview.Api.BusinessObject;
import Siteview.Api.Field;
import siteview.windows.forms.Branding;

/**
 * Shown when a save finds that someone else changed the record meanwhile: the user keeps his
 * own values, merges by hand, or takes the stored ones. open() gives OK (0) or CANCEL (1).
 */
public class ConcurrencyErrorDialog extends Dialog
{
	private static final long serialVersionUID = 1L;

	public enum ResolutionMethodType
	{
		ACCEPT_OWN, MANUAL, ACCEPT_THIERS
	}

	private final BusinessObject m_DbValues;
	/**
	 * The default that remains when the dialog is cancelled or closed without OK.
	 */
	private ResolutionMethodType m_Method = ResolutionMethodType.ACCEPT_THIERS;
	private Button m_Own;
	private Button m_Manual;
	private Button m_Theirs;

	public ConcurrencyErrorDialog(Shell shell, BusinessObject dbValues)
	{
		super(shell);
		m_DbValues = dbValues;
	}

	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		// Uses the same caption as the MsgBox dialogs, taken from Branding.
		shell.setText(Branding.getMessageBoxCaption());
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(1, false));
		Label message = new Label(area, SWT.WRAP);
		// The message embeds StoredChangeInfo, so the database record's fields are read while the
		// area is built.
		message.setText("\u8bb0\u5f55\u5df2\u88ab\u5176\u4ed6\u7528\u6237\u4fee\u6539\uff08" + StoredChangeInfo()
				+ "\uff09\u3002\u8bf7\u9009\u62e9\u5904\u7406\u65b9\u5f0f\uff1a");
		message.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		m_Own = new Button(area, SWT.RADIO);
		m_Own.setText("\u4fdd\u5b58\u6211\u7684\u4fee\u6539\uff0c\u8986\u76d6\u5df2\u5b58\u50a8\u7684\u503c");
		m_Manual = new Button(area, SWT.RADIO);
		m_Manual.setText("\u624b\u5de5\u5408\u5e76\uff08\u663e\u793a\u5dee\u5f02\uff09");
		m_Theirs = new Button(area, SWT.RADIO);
		m_Theirs.setText("\u653e\u5f03\u6211\u7684\u4fee\u6539\uff0c\u91c7\u7528\u5df2\u5b58\u50a8\u7684\u503c");
		// Preselects the same choice as the field default, so OK with no change and cancel give
		// the same method.
		m_Theirs.setSelection(true);
		return area;
	}

	private String StoredChangeInfo()
	{
		// Either field may be missing or hold null, and then its part is left out. For example, a
		// modifier with no time gives the name followed by a trailing space.
		Field by = m_DbValues.GetAnnotatedField("LastModBy");
		Field at = m_DbValues.GetAnnotatedField("LastModDateTime");
		return (by == null || by.get_NativeValue() == null ? "" : by.get_Value().toString() + " ")
				+ (at == null || at.get_NativeValue() == null ? "" : at.get_Value().toString());
	}

	protected void okPressed()
	{
		// The buttons are read before super.okPressed, which closes the dialog and disposes them;
		// reading them afterwards would fail.
		if (m_Own.getSelection())
			m_Method = ResolutionMethodType.ACCEPT_OWN;
		else if (m_Manual.getSelection())
			m_Method = ResolutionMethodType.MANUAL;
		else
			m_Method = ResolutionMethodType.ACCEPT_THIERS;
		super.okPressed();
	}

	public ResolutionMethodType get_ResolutionMethod()
	{
		return m_Method;
	}
}
