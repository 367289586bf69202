/*
 * Message holder for the equipment texts. get() has RWT NLS create an instance and fill each
 * public String field from the bundle entry whose key equals the field name. The private
 * constructor leaves that call as the only way to get an instance.
 */
package com.obmero.equipment.nls;

import org.eclipse.rap.rwt.RWT;

/**
 * Texts of the equipment edit panels (EquipmentLayoutComposite and its content) and of the
 * equipment's asset data.
 */
public class EquipmentMessage {
	/**
	 * Base name of the bundle; files for each locale sit under this path and are read as
	 * ISO-8859-1.
	 */
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/EquipmentMessage"; //$NON-NLS-1$
	public String ASSETS_STATUS;
	public String CONNECTIONTYPE_TOOLTIP;
	public String CONNECTION_TYPE;
	public String CONTACT;
	public String DATA_NAME;
	public String DATA_NAME_TIP;
	public String DATA_PORT_INFO;
	public String DATA_PWD_INFO;
	public String DATA_SERVER_ADDRESS;
	public String DATA_SERVER_ADDRESS_TIP;
	public String DATA_USER_INFO;
	public String EQUIPMENT_IP;
	public String EQUIPMENT_IP_TOOLTIP;
	public String MAINTENANCESTATE;
	public String MAINTENANCE_PERSONNEL;
	public String MAINTENANCE_STATE;
	public String NOT_MAINTENANCESTATE;
	public String OS;
	public String OS_TOOLTIP;
	public String PRINCIPAL;
	public String PURCHASE_DATE;
	/**
	 * Keys are matched to field names as written, so this mixed-case name needs an identical key.
	 */
	public String TaskSchedule;
	public String WARRANTY_ENDDATE;
	public String WINDOWS_PASSWORD_TOOLTIP;
	public String WINDOWS_USER_TOOLTIP;
	public String TITLE;
	public String BASIC_SETTINGS;
	public String ADVANCED_SETTINGS;
	public String SAVE;
	public String TEST_CONNECTION;
	public String TEST_SUCCESS;
	public String TEST_FAILED;
	public String KEEPALIVES;
	public String KEEPALIVES_TOOLTIP;
	public String USER;
	public String PASSWORD;
	public String PORT;
	public String EQUIPMENT_MODEL;
	public String HOST_NAME;
	public String HOST_NAME_TOOLTIP;
	public String SNMP_VERSION;
	public String COMMUNITY;
	public String SNMP_PORT;
	public String DEPEND;
	public String DEPEND_TOOLTIP;

	private EquipmentMessage() {
	}

	/**
	 * Loads the texts for the current session's locale each time it is called.
	 */
	public static EquipmentMessage get() {
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, EquipmentMessage.class);
	}
}
