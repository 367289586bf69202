package Siteview.Api;

import java.sql.Timestamp;
import java.util.Date;

import Siteview.SiteviewException;
import Siteview.SiteviewValue;

/** One field (column) of a business object and its value. */
public class Field {

	private final BusinessObject owner;
	private final ColumnInfo column;
	private Object value;
	/** The value in the database when the record was last read or saved: what a save is checked against. */
	private Object stored;
	private boolean dirty;

	Field(BusinessObject owner, ColumnInfo column, Object value) {
		this.owner = owner;
		this.column = column;
		this.value = value;
	}

	public String get_Name() {
		return column.getName();
	}

	public ColumnInfo getColumn() {
		return column;
	}

	/** The Java value: String, Boolean, Date, Number, byte[] or null. */
	public Object get_NativeValue() {
		return value;
	}

	public SiteviewValue get_Value() {
		return new SiteviewValue(value);
	}

	/** Sets the value, converted to the kind of the column, and marks the field changed. */
	public void SetValue(SiteviewValue newValue) throws SiteviewException {
		// The value is converted before anything changes. A failed conversion leaves the value and
		// dirty flag as they were and does not notify the owner.
		value = toColumnValue(column, newValue == null ? null : newValue.get_NativeValue());
		dirty = true;
		owner.fieldChanged(this);
	}

	public boolean get_IsDirty() {
		return dirty;
	}

	/**
	 * After a read or save, value and stored agree and the field is clean.
	 */
	void setLoaded(Object loaded) {
		value = loaded;
		stored = loaded;
		dirty = false;
	}

	Object getStored() {
		return stored;
	}

	void setStored(Object stored) {
		this.stored = stored;
	}

	void clearDirty() {
		dirty = false;
	}

	/** The value as the column of that kind holds it; empty text is no value except for text. */
	static Object toColumnValue(ColumnInfo column, Object v) throws SiteviewException {
		if (v == null) {
			return null;
		}
		// Blank text such as "  " on a non-text column becomes null instead of being converted. On
		// a TEXT column it is kept as it is.
		if (column.getKind() != ColumnInfo.Kind.TEXT && v instanceof String && ((String) v).trim().length() == 0) {
			return null;
		}
		SiteviewValue sv = new SiteviewValue(v);
		switch (column.getKind()) {
		case BOOLEAN:
			return sv.ToBoolean();
		case NUMBER:
			return sv.ToNumber();
		case DATETIME:
			Date d = sv.ToDateTime();
			// DATETIME values are held as Timestamp, so a plain Date is wrapped with the same
			// milliseconds.
			return d == null || d instanceof Timestamp ? d : new Timestamp(d.getTime());
		case BINARY:
			// Anything that is not a byte[] is stored as its text in UTF-8; "ab" gives 2 bytes.
			return v instanceof byte[] ? v : sv.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
		default:
			return sv.toString();
		}
	}

	@Override
	public String toString() {
		return get_Name() + "=" + get_Value();
	}
}
