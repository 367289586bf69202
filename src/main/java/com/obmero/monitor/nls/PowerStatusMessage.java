/*
 * Holds the power-status monitor's message keys and labels. get fills the public fields from the
 * bundle through RAP's NLS, while the static getters return fixed result-map keys.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class PowerStatusMessage {

	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/PowerStatusMessage"; //$NON-NLS-1$

	private PowerStatusMessage() {
	}

	public static PowerStatusMessage get() {
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE,PowerStatusMessage.class);
	}

	public static String getSTATUS() {
		return "STATUS";
	}
	public static String getPOWER_STATUS() {
		return "POWER_STATUS";
	}
	public String STATUS;
	public String POWER_STATUS;
	public String MONITOR_OBJECT;
}
