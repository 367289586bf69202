package com.obmero.custom.ui.tools;

/**
 * The state a form control shows: NORMAL (no mark) or ERROR (marked, with a message as tooltip).
 */
public enum CustomUIStatus {
	NORMAL, ERROR
}
