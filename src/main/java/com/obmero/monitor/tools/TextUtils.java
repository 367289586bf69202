package com.obmero.monitor.tools;

/** Number formatting and parsing of command output for the monitors. */
public class TextUtils {

	/**
	 * The value with exactly scale decimals, rounded half up, e.g. 8192.0 and 2 give "8192.00"; NaN
	 * and the infinities as Java writes them ("NaN").
	 */
	public static String format(double value, int scale) {
		// Hands its arguments unchanged to com.obmero.utils.text.TextUtils, as every method here
		// does.
		return com.obmero.utils.text.TextUtils.format(value, scale);
	}

	public static String floatToString(float value, int scale) {
		return com.obmero.utils.text.TextUtils.floatToString(value, scale);
	}

	/**
	 * The whole number written between the first startMarker and the last endMarker of the line (only its digits
	 * are read), e.g. "3 packets transmitted, 2 received" with " transmitted, " and " received"
	 * gives 2; -1 when the markers or the digits are missing.
	 */
	public static int findInteger(String line, String startMarker, String endMarker) {
		return com.obmero.utils.text.TextUtils.findInteger(line, startMarker, endMarker);
	}

	/** The value without exponent and without trailing zeros: 37.0 gives "37", 0.5 gives "0.5". */
	public static String doubleToString(double value) {
		return com.obmero.utils.text.TextUtils.doubleToString(value);
	}

	/** Hex text, two digits a byte ("4142" gives {0x41, 0x42}). */
	public static byte[] hexStringToBytes(String hex) {
		return com.obmero.utils.text.TextUtils.hexStringToBytes(hex);
	}

	/** A name sent as colon-separated hex bytes, decoded ("65:74:68:30" gives "eth0"); other values unchanged. */
	public static String getHexNetworkName(String value) {
		return com.obmero.utils.text.TextUtils.getHexNetworkName(value);
	}
}
