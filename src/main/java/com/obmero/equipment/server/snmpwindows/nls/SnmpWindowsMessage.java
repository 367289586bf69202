/*
 * Declares a localized message holder for the Windows SNMP panel, whose public String fields are
 * filled from the ISO-8859-1 encoded message bundle.
 */
package com.obmero.equipment.server.snmpwindows.nls;

import org.eclipse.rap.rwt.RWT;

public class SnmpWindowsMessage {
    private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/SnmpWindowsMessage"; //$NON-NLS-1$

    public static SnmpWindowsMessage get() {
      return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, SnmpWindowsMessage.class);
    }

    public String WINDOWS_CONFIG_TITLE;
    public String WINDOWS_CONFIG_DESC;
}
