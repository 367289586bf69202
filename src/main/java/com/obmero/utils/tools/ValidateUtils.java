package com.obmero.utils.tools;

import java.text.MessageFormat;

import org.eclipse.swt.custom.CCombo;

import Siteview.Windows.Forms.MsgBox;

import com.obmero.ecc.monitor.nls.UIMessage;

/**
 * Checks of what the user typed.
 */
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

	/** Digits only. */
	public static boolean isWholeNumber(String value) {
		// Empty text, signs and spaces fail. There is no length limit, so a passing value may
		// still overflow an int.
		return value != null && value.matches("[0-9]+");
	}

	/** False, after telling the user which one, when a value is empty. */
	public static boolean validate(String[] labels, String[] values) {
		// values must be at least as long as labels. Only the first empty value is reported.
		for (int i = 0; i < labels.length; i++) {
			if (values[i] == null || values[i].trim().length() == 0) {
				MsgBox.ShowWarning(MessageFormat.format(UIMessage.get().NOT_EMPTY, labels[i]));
				return false;
			}
		}
		return true;
	}

	/** False, after telling the user which one, when a combo box has nothing chosen. */
	public static boolean validateCombo(CCombo[] combos, String[] labels) {
		for (int i = 0; i < combos.length; i++) {
			// Only the first combo with nothing chosen is reported.
			if (combos[i].getSelectionIndex() < 0) {
				MsgBox.ShowWarning(MessageFormat.format(UIMessage.get().NOT_EMPTY, labels[i]));
				return false;
			}
		}
		return true;
	}
}
