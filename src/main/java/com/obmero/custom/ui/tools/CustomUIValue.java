package com.obmero.custom.ui.tools;

/**
 * The answer of an action run on a control's value: whether the value is accepted, a value, and
 * the message shown to the user when it is not.
 */
public class CustomUIValue<T> {

	/**
	 * All three fields are set once in the constructor. Value and message may be null.
	 */
	private final boolean ok;
	private final T value;
	private final String message;

	public CustomUIValue(boolean ok, T value, String message) {
		this.ok = ok;
		this.value = value;
		this.message = message;
	}

	public boolean isOk() {
		return ok;
	}

	public T getValue() {
		return value;
	}

	public String getMessage() {
		return message;
	}
}
