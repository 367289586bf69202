package com.obmero.utils.tools;

/** Checks of text values. */
public class ValidateUtils {

	/**
	 * Whether an SNMP value given as colon-separated hex bytes ("65:74:68:30:00") holds a name:
	 * every byte is printable ASCII or 0, and at least one is not 0. A MAC address or other binary
	 * value is not.
	 */
	public static boolean isHexNetworkName(String value) {
		if (value == null || value.length() == 0)
			return false;
		boolean text = false;
		for (String hex : value.split(":")) {
			if (!hex.matches("[0-9a-fA-F]{2}"))
				return false;
			int b = Integer.parseInt(hex, 16);
			if (b == 0)
				continue;
			if (b < 0x20 || b > 0x7e)
				return false;
			text = true;
		}
		return text;
	}
}
