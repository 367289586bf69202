package com.obmero.utils.tools;

import java.text.MessageFormat;

import org.eclipse.swt.custom.CCombo;

import Siteview.Windows.Forms.MsgBox;

import com.obmero.ecc.monitor.nls.UIMessage;

/**
 * Checks of what the user typed.
 */
public class ValidateUtils {

	/** Octets in hex joined by ":" (e.g. "41:00:42"), as SNMP shows a text it cannot print. */
	public static boolean isHexNetworkName(String value) {
		return value != null && value.matches("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2})+");
	}

	/** Digits only. */
	public static boolean isWholeNumber(String value) {
		return value != null && value.matches("[0-9]+");
	}

	/** False, after telling the user which one, when a value is empty. */
	public static boolean validate(String[] labels, String[] values) {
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
			if (combos[i].getSelectionIndex() < 0) {
				MsgBox.ShowWarning(MessageFormat.format(UIMessage.get().NOT_EMPTY, labels[i]));
				return false;
			}
		}
		return true;
	}
}
