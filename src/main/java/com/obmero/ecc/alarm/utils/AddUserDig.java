/*
 * A JFace dialog that edits one User's stored record. It shows three labelled fields in a
 * two-column grid, with only the display name filled in beforehand. OK re-reads the user's
 * business object by its BusObId, sets LoginID, DisplayName and Phone on it, and saves it. The
 * dialog closes only after that save succeeds. Cancel deletes the same business object and then
 * closes, whether or not the delete worked.
 */
package com.obmero.ecc.alarm.utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.User;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.alarm.sms.nls.SmsAlarmMessage;
import com.obmero.utils.db.DBUtils;

/**
 * Edits a user just created for the alarms (its Profile record): login id, display name and the
 * mobile phone number that the SMS alarms go to. OK stores them; Cancel removes the new user
 * again.
 */
public class AddUserDig extends Dialog {
	private static final long serialVersionUID = 1L;

	private final User user;
	private Text loginIdText;
	private Text displayNameText;
	private Text phoneText;

	public AddUserDig(Shell parentShell, User user) {
		super(parentShell);
		this.user = user;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(SmsAlarmMessage.getvalue("ADD_USER"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout(2, false));
		loginIdText = text(composite, "LOGIN_ID");
		displayNameText = text(composite, "DISPLAY_NAME");
		// A null display name is shown as an empty field, because SWT's Text.setText throws on
		// null.
		displayNameText.setText(user.get_DisplayName() == null ? "" : user.get_DisplayName());
		phoneText = text(composite, "PHONE");
		return composite;
	}

	/**
	 * Each call adds a label and then a text field, so in the two-column layout it fills one row.
	 * The label text comes from the message key, and the field fills its cell with a preferred
	 * width of 200.
	 */
	private static Text text(Composite composite, String key) {
		new Label(composite, SWT.NONE).setText(SmsAlarmMessage.getvalue(key));
		Text text = new Text(composite, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = 200;
		text.setLayoutData(data);
		return text;
	}

	@Override
	protected void okPressed() {
		// A login id that is empty or only spaces keeps the dialog open and nothing is written.
		if (loginIdText.getText().trim().length() == 0) {
			MessageDialog.openInformation(getShell(), SmsAlarmMessage.getvalue("TIPS"),
					SmsAlarmMessage.getvalue("LOGIN_ID_CANNOT_EMPTY"));
			return;
		}
		try {
			ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
			BusinessObject bo = DBUtils.getUserBusinessObject(api, user.get_BusObId());
			// The login id and phone are saved trimmed; the display name is saved exactly as
			// typed.
			bo.GetField("LoginID").SetValue(new SiteviewValue(loginIdText.getText().trim()));
			bo.GetField("DisplayName").SetValue(new SiteviewValue(displayNameText.getText()));
			bo.GetField("Phone").SetValue(new SiteviewValue(phoneText.getText().trim()));
			// If the save is refused or throws, the error is shown and the method returns before
			// super.okPressed, so the dialog stays open with the user's entries.
			if (!bo.SaveObject(api, true, true).get_Success()) {
				MessageDialog.openError(getShell(), "Error", "Cannot save " + displayNameText.getText());
				return;
			}
		} catch (SiteviewException e) {
			MessageDialog.openError(getShell(), "Error", e.getMessage());
			return;
		}
		super.okPressed();
	}

	@Override
	protected void cancelPressed() {
		try {
			ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
			// A failed delete is only printed; the dialog still closes.
			DBUtils.getUserBusinessObject(api, user.get_BusObId()).DeleteObject(api);
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
		super.cancelPressed();
	}
}
