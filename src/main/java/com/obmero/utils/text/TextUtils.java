package com.obmero.utils.text;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number and text conversions shared by the reports and the monitors.
 */
public class TextUtils {

	/**
	 * The value with the given number of decimals, rounded half up, with "." as separator; e.g.
	 * format(66.666, 2) gives "66.67". Infinities and NaN give "Infinity", "-Infinity", "NaN".
	 */
	public static String format(double value, int decimals) {
		// Locale.ROOT keeps "." as the separator whatever the default locale is.
		return String.format(Locale.ROOT, "%." + decimals + "f", value);
	}

	/** As format, for a float. */
	public static String floatToString(float value, int decimals) {
		return format(value, decimals);
	}

	/** The value without exponent and without trailing zeros: 37.0 gives "37", 0.5 gives "0.5". */
	public static String doubleToString(double value) {
		// Ten optional digits: at most ten decimals are kept, and large values are written out in
		// full, without an exponent.
		return new DecimalFormat("0.##########", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(value);
	}

	/**
	 * The integer formed by the digits between the first startMarker and the last endMarker of the line, e.g.
	 * findInteger("3 packets transmitted, 2 received", " transmitted, ", " received") gives 2; -1
	 * when a marker or the digits are missing.
	 */
	public static int findInteger(String line, String startMarker, String endMarker) {
		int from = line.indexOf(startMarker);
		int to = line.lastIndexOf(endMarker);
		// The end marker is searched from the back and must lie after the whole start marker;
		// otherwise the result is -1.
		if (from < 0 || to < 0 || to < from + startMarker.length()) {
			return -1;
		}
		// Every non-digit between the markers is dropped, so "-5" gives 5 and "1,024" gives 1024.
		// More digits than an int holds throw NumberFormatException.
		String digits = line.substring(from + startMarker.length(), to).replaceAll("[^0-9]", "");
		if (digits.length() == 0) {
			return -1;
		}
		return Integer.parseInt(digits);
	}

	/** Hex text, two digits a byte ("4142" gives {0x41, 0x42}). */
	public static byte[] hexStringToBytes(String hex) {
		// An odd last character is ignored. A non-hex pair throws NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * An SNMP value that came as colon-separated hex bytes but holds a name ("65:74:68:30:00"
	 * gives "eth0"): "00" bytes are dropped and the rest decoded when they are all printable
	 * ASCII; any other value (e.g. a MAC address) is returned unchanged.
	 */
	public static String getHexNetworkName(String value) {
		StringBuilder sb = new StringBuilder();
		for (String hex : value.split(":")) {
			if (!hex.matches("[0-9a-fA-F]{2}")) {
				return value;
			}
			int b = Integer.parseInt(hex, 16);
			if (b == 0) {
				continue;
			}
			if (b < 0x20 || b > 0x7e) {
				return value;
			}
			sb.append((char) b);
		}
		// When all bytes are "00" nothing is left to decode, so the input is returned.
		return sb.length() == 0 ? value : sb.toString();
	}

	/**
	 * A MAC address from the dotted decimal form of an SNMP index: "0.26.169.1.2.3" gives
	 * "00:1A:A9:01:02:03". Of a longer OID (a table column's OID with the index) the last six
	 * numbers are the MAC.
	 */
	public static String stringToMac(String dotted) {
		StringBuilder sb = new StringBuilder();
		String[] parts = dotted.split("\\.");
		// Only the last six numbers are used. A shorter input gives fewer bytes, and a number
		// above 255 gives more than two hex digits.
		for (String part : java.util.Arrays.copyOfRange(parts, Math.max(0, parts.length - 6), parts.length)) {
			if (sb.length() > 0) {
				sb.append(':');
			}
			sb.append(String.format("%02X", Integer.parseInt(part.trim())));
		}
		return sb.toString();
	}
}
