package Siteview;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A typed value as the business objects hold it: text, boolean, date, number or nothing.
 * {@link #toString()} gives its text form ("" for nothing).
 */
public class SiteviewValue {

	private final Object value;

	public SiteviewValue(String value) {
		this.value = value;
	}

	public SiteviewValue(boolean value) {
		this.value = Boolean.valueOf(value);
	}

	public SiteviewValue(Date value) {
		this.value = value;
	}

	public SiteviewValue(Object value) {
		this.value = value instanceof SiteviewValue ? ((SiteviewValue) value).value : value;
	}

	/** The Java value: String, Boolean, Date, Number or null. */
	public Object get_NativeValue() {
		return value;
	}

	public boolean get_IsNull() {
		return value == null;
	}

	/** The date: a Date as it is, a text read as a date; null for nothing or empty text. */
	public Date ToDateTime() throws SiteviewException {
		if (value == null) {
			return null;
		}
		if (value instanceof Date) {
			return (Date) value;
		}
		// A value that is neither a Date nor text is read through its text form. Text that no
		// pattern matches throws SiteviewException.
		String s = value.toString().trim();
		if (s.length() == 0) {
			return null;
		}
		return Convert.ToDateTime(s);
	}

	/** The number: a Number as it is, a text or boolean (1/0) read as a number; null for nothing. */
	public Number ToNumber() throws SiteviewException {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			// A Boolean gives Integer 1 or 0, not a BigDecimal.
			return ((Boolean) value).booleanValue() ? 1 : 0;
		}
		String s = value.toString().trim();
		if (s.length() == 0) {
			return null;
		}
		try {
			// Text becomes a BigDecimal after trimming, e.g. " 12.50 " gives 12.50 with its scale
			// of 2 kept.
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			throw new SiteviewException("Input string was not in a correct format: " + s, e);
		}
	}

	/** True for Boolean true, "true"/"1" (any case), a non-zero number. */
	public boolean ToBoolean() {
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// Compared as a double, so 0 and 0.0 give false and any other value gives true.
			return ((Number) value).doubleValue() != 0;
		}
		if (value == null) {
			return false;
		}
		String s = value.toString().trim();
		// Any other text, such as "yes" or "2", gives false.
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	@Override
	public String toString() {
		if (value == null) {
			return "";
		}
		if (value instanceof Date) {
			return ConversionUtils.DateTimeToString((Date) value, ConversionUtils.DateTimeFormat.DefaultFormat);
		}
		if (value instanceof BigDecimal) {
			// For example, 12.500 prints as 12.5 and 1E+3 prints as 1000.
			return ((BigDecimal) value).stripTrailingZeros().toPlainString();
		}
		return value.toString();
	}
}
