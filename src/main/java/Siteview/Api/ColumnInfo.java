package Siteview.Api;

import java.sql.Types;

/** One column of a business object's table: name, kind of value, default. */
public class ColumnInfo {

	public enum Kind {
		TEXT, BOOLEAN, NUMBER, DATETIME, BINARY
	}

	private final String name;
	private final Kind kind;
	private final String defaultValue;

	/**
	 * The kind is fixed here from the SQL type. The default is kept as the database's text and is
	 * not parsed.
	 */
	public ColumnInfo(String name, int sqlType, String typeName, String defaultValue) {
		this.name = name;
		this.kind = kindOf(sqlType, typeName);
		this.defaultValue = defaultValue;
	}

	/**
	 * Maps a JDBC type code to a Kind. Any code not listed here, such as CHAR, VARCHAR or CLOB,
	 * gives TEXT.
	 */
	static Kind kindOf(int sqlType, String typeName) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return Kind.BOOLEAN;
		// A TINYINT is BOOLEAN only when the driver's type name is BOOLEAN or BIT; every other
		// tiny integer stays NUMBER.
		case Types.TINYINT:
			// MySQL's BOOLEAN is TINYINT(1)
			return "BOOLEAN".equalsIgnoreCase(typeName) || "BIT".equalsIgnoreCase(typeName) ? Kind.BOOLEAN : Kind.NUMBER;
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return Kind.NUMBER;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return Kind.DATETIME;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return Kind.BINARY;
		default:
			return Kind.TEXT;
		}
	}

	public String getName() {
		return name;
	}

	public Kind getKind() {
		return kind;
	}

	/** The column's default as the database gives it (e.g. "0", "'abc'"), or null. */
	public String getDefaultValue() {
		return defaultValue;
	}
}
