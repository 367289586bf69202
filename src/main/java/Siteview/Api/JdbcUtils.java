package Siteview.Api;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Collection;
import java.util.Date;

import Siteview.DataRow;
import Siteview.DataTable;

/** Small JDBC helpers of the store. */
final class JdbcUtils {

	private JdbcUtils() {
	}

	/**
	 * Close errors are swallowed so that cleanup in finally never hides the first exception. Null
	 * is ignored.
	 */
	static void close(AutoCloseable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				// closing only
			}
		}
	}

	/** Sets the parameters: null, one value, an Object[] or a Collection of values. */
	static void bind(PreparedStatement ps, Object params) throws SQLException {
		if (params == null) {
			return;
		}
		Object[] values;
		// A byte[] is not an Object[], so binary data binds as a single value.
		if (params instanceof Object[]) {
			values = (Object[]) params;
		} else if (params instanceof Collection) {
			values = ((Collection<?>) params).toArray();
		} else {
			values = new Object[] { params };
		}
		for (int i = 0; i < values.length; i++) {
			Object v = values[i];
			// A plain java.util.Date is sent as a Timestamp with the same milliseconds.
			// java.sql.Date and Timestamp pass through unchanged.
			if (v instanceof Date && !(v instanceof Timestamp) && !(v instanceof java.sql.Date)) {
				v = new Timestamp(((Date) v).getTime());
			}
			// JDBC parameter indexes start at 1.
			ps.setObject(i + 1, v);
		}
	}

	/** All rows of the result, column labels as the query names them. */
	static DataTable toDataTable(ResultSet rs) throws SQLException {
		DataTable table = new DataTable();
		ResultSetMetaData md = rs.getMetaData();
		int n = md.getColumnCount();
		for (int i = 1; i <= n; i++) {
			table.get_Columns().add(md.getColumnLabel(i));
		}
		while (rs.next()) {
			DataRow row = new DataRow();
			// a label that comes twice (SELECT * over a join) keeps its first column's value, as a
			// JDBC lookup by label does
			java.util.Set<String> labels = new java.util.TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			for (int i = 1; i <= n; i++) {
				// Labels compare ignoring case, so "ID" and "id" count as the same label.
				if (labels.add(table.get_Columns().get(i - 1))) {
					row.put(table.get_Columns().get(i - 1), readValue(rs, i, md.getColumnType(i)));
				}
			}
			table.get_Rows().add(row);
		}
		return table;
	}

	/** The column's value as String, Boolean, Timestamp, Number, byte[] or null. */
	static Object readValue(ResultSet rs, int i, int sqlType) throws SQLException {
		switch (sqlType) {
		case Types.CLOB:
		case Types.NCLOB:
		case Types.LONGVARCHAR:
		case Types.LONGNVARCHAR:
			// Large text is read as a String now, so rows never hold a Clob.
			return rs.getString(i);
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			// getTimestamp makes these columns come back as java.sql.Timestamp.
			return rs.getTimestamp(i);
		default:
			Object v = rs.getObject(i);
			// A Clob reported under another type code is also read as a String.
			if (v instanceof Clob) {
				return rs.getString(i);
			}
			return v;
		}
	}
}
