/*
 * Holds one public String per text key, filled per UI session by RWT's NLS support.
 */
package com.obmero.workorder.nls;

import org.eclipse.rap.rwt.RWT;

/**
 * Texts of the work-order pages, in the UI session's language.
 */
public class WorkOrderMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/WorkOrderMessage";

	/**
	 * Instances come only from RWT.NLS in get().
	 */
	private WorkOrderMessage() {
		super();
	}

	public static WorkOrderMessage get() {
		// Loads the ISO-8859-1 encoded bundle for the current session's locale and sets each
		// public field from the key of the same name.
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, WorkOrderMessage.class);
	}

	/**
	 * Field names are the bundle keys, so renaming a field also needs the key renamed.
	 */
	public String ADD;
	public String ADDRESS;
	public String AREA;
	public String BELONG_UNIT;
	public String CANCEL;
	public String DELETE;
	public String DESCRIBE;
	public String EDIT;
	public String HAVE_PRINCIPAL;
	public String IS_PERSON_CHARGE;
	public String LIST;
	public String MANUFACTURER;
	public String MODIFY;
	public String NAME;
	public String NO;
	public String PHONE;
	public String PRINCIPAL;
	public String PROMPT;
	public String PROMPT_DELETE;
	public String PROMPT_NUMBER;
	public String SCHOOL_INFO;
	public String SERIAL_NUMBER;
	public String SHORTHAND;
	public String SUB_AREA;
	public String UNIT;
	public String UNIT_STAFF;
	public String UNIT_TYPE;
	public String YES;
}
