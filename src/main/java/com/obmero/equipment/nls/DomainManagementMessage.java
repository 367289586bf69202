/*
 * Loads localized UI strings from the DomainManagementMessage bundle through RAP's NLS support,
 * filling the public fields whose names match the bundle keys.
 */
package com.obmero.equipment.nls;

import org.eclipse.rap.rwt.RWT;

public class DomainManagementMessage {
    private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/DomainManagementMessage";
    public String DomainManagement;
    public String Storage;

    private DomainManagementMessage() {}

    public static DomainManagementMessage get() {
        return RWT.NLS
                .getISO8859_1Encoded(
                        MESSAGE_BUNDLE,
                        DomainManagementMessage.class);
    }
}
