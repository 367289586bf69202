package com.obmero.ecc.monitor.nls;

import org.eclipse.rap.rwt.RWT;

/**
 * Texts of the monitor edit panels (UILayoutComposite and its content) and their dialogs.
 */
public class UIMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/UIMessage"; //$NON-NLS-1$
	public String CANCEL;
	public String CONFIRM;
	public String ERROR;
	public String GET_FAILD;
	public String HINT;
	public String BASIC_SETTINGS;
	public String ADVANCED_SETTINGS;
	public String SAVE;
	public String TITLE;
	public String REFRESH_FREQUENCY;
	public String NOT_EMPTY;

	private UIMessage() {
	}

	public static UIMessage get() {
		// Each public field is filled from the bundle key of the same name in the session locale,
		// so a new text needs both.
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, UIMessage.class);
	}
}
