package Siteview.Api;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import Siteview.SiteviewException;

/**
 * Where a business object lives: its table and columns. A name "Group.Member" whose own table
 * does not exist is a member of a group object: the records of table "Group" (or "Group" without
 * a leading "Ecc": EccMonitor.Ping is a Monitor) whose column "&lt;table&gt;Type" is "Member".
 */
public class BusObTable {

	private final String busObName;
	private final String tableName;
	private final String typeColumn;
	private final String typeValue;
	private final Map<String, ColumnInfo> columns;

	BusObTable(String busObName, String tableName, String typeColumn, String typeValue, Map<String, ColumnInfo> columns) {
		this.busObName = busObName;
		this.tableName = tableName;
		this.typeColumn = typeColumn;
		this.typeValue = typeValue;
		this.columns = columns;
	}

	/**
	 * Lookups run in this order: the whole name as a table, then the part before the dot, then
	 * that part without "Ecc". For "EccMonitor.Ping" with no table of either full name, the result
	 * is table Monitor with MonitorType = "Ping".
	 */
	static BusObTable read(Connection conn, String busObName) throws SiteviewException {
		try {
			DatabaseMetaData md = conn.getMetaData();
			String table = findTable(md, conn.getCatalog(), busObName);
			if (table != null) {
				return new BusObTable(busObName, table, null, null, readColumns(md, conn.getCatalog(), table));
			}
			int dot = busObName.indexOf('.');
			// A name without a dot, or one starting with a dot, cannot be a member and ends in
			// "not defined".
			if (dot > 0) {
				String group = busObName.substring(0, dot);
				table = findTable(md, conn.getCatalog(), group);
				if (table == null && group.toLowerCase(Locale.ROOT).startsWith("ecc")) {
					table = findTable(md, conn.getCatalog(), group.substring(3));
				}
				if (table != null) {
					Map<String, ColumnInfo> cols = readColumns(md, conn.getCatalog(), table);
					// The type column is named after the table that was found, so
					// "EccMonitor.Ping" looks for MonitorType, not EccMonitorType.
					ColumnInfo type = cols.get((table + "Type").toLowerCase(Locale.ROOT));
					// A group table without that column cannot hold members, so the name falls
					// through to the "not defined" exception.
					if (type != null) {
						return new BusObTable(busObName, table, type.getName(), busObName.substring(dot + 1), cols);
					}
				}
			}
		} catch (SQLException e) {
			throw new SiteviewException("Cannot read the table of business object " + busObName + ": " + e.getMessage(), e);
		}
		throw new SiteviewException("Business object " + busObName + " is not defined.");
	}

	private static String findTable(DatabaseMetaData md, String catalog, String name) throws SQLException {
		// All tables and views of the catalog are listed and matched here, so the name matches in
		// any case the driver stores. "BASE TABLE" covers drivers that report that type name.
		ResultSet rs = md.getTables(catalog, null, "%", new String[] { "TABLE", "VIEW", "BASE TABLE" });
		try {
			while (rs.next()) {
				String schema = rs.getString("TABLE_SCHEM");
				String t = rs.getString("TABLE_NAME");
				// The first match wins. System tables of the same name under INFORMATION_SCHEMA
				// are passed over.
				if (t.equalsIgnoreCase(name) && (schema == null || !schema.equalsIgnoreCase("INFORMATION_SCHEMA"))) {
					return t;
				}
			}
			return null;
		} finally {
			JdbcUtils.close(rs);
		}
	}

	private static Map<String, ColumnInfo> readColumns(DatabaseMetaData md, String catalog, String table) throws SQLException {
		Map<String, ColumnInfo> cols = new LinkedHashMap<String, ColumnInfo>();
		// The table name is used as a JDBC name pattern. Keys are the lower-case column names, so
		// a same-named column of another schema's table replaces an earlier one.
		ResultSet rs = md.getColumns(catalog, null, table, "%");
		try {
			while (rs.next()) {
				String schema = rs.getString("TABLE_SCHEM");
				if (schema != null && schema.equalsIgnoreCase("INFORMATION_SCHEMA")) {
					continue;
				}
				String name = rs.getString("COLUMN_NAME");
				cols.put(name.toLowerCase(Locale.ROOT), new ColumnInfo(name, rs.getInt("DATA_TYPE"), rs.getString("TYPE_NAME"), rs.getString("COLUMN_DEF")));
			}
		} finally {
			JdbcUtils.close(rs);
		}
		return cols;
	}

	/** The business object's name as it was asked for. */
	public String getBusObName() {
		return busObName;
	}

	public String getTableName() {
		return tableName;
	}

	/** The column telling the members of a group apart (e.g. MonitorType), or null. */
	public String getTypeColumn() {
		return typeColumn;
	}

	/** This member's value of the type column (e.g. "Ping"), or null. */
	public String getTypeValue() {
		return typeValue;
	}

	/** The column of that name (any case), or null. */
	public ColumnInfo getColumn(String name) {
		// A null name gives null rather than failing.
		return name == null ? null : columns.get(name.toLowerCase(Locale.ROOT));
	}

	public Collection<ColumnInfo> getColumns() {
		return columns.values();
	}
}
