package Siteview.Api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Siteview.GuidUtils;
import Siteview.SiteviewException;
import Siteview.SiteviewQuery;

/** Creates business objects and reads them from their tables. */
public class BusinessObjectService {

	private final SiteviewApi api;

	BusinessObjectService(SiteviewApi api) {
		this.api = api;
	}

	/** A new, unsaved record with a new RecId, the columns' defaults and its definition's DefaultValues. */
	public BusinessObject Create(String busObName) throws SiteviewException {
		// The steps run in this order: column defaults, RecId, type value, then DefaultValues. A
		// later step wins, so a DefaultValue overrides a column default.
		BusObTable table = api.getTable(busObName);
		BusinessObject bo = new BusinessObject(api, table, true);
		for (Field f : bo.getFields()) {
			Object def = defaultOf(f.getColumn());
			if (def != null) {
				f.setLoaded(def);
			}
		}
		// A fresh RecId replaces any column default of RecId.
		bo.setLoadedValue(BusinessObject.REC_ID, GuidUtils.CreateGuid());
		if (table.getTypeColumn() != null) {
			bo.setLoadedValue(table.getTypeColumn(), table.getTypeValue());
		}
		bo.get_Definition().SetDefaultValues(bo);
		return bo;
	}

	private static Object defaultOf(ColumnInfo column) {
		String d = column.getDefaultValue();
		if (d == null) {
			return null;
		}
		d = d.trim();
		// For example, "(('WMI'))" becomes 'WMI' and then WMI, and "((0))" becomes 0.
		while (d.startsWith("(") && d.endsWith(")")) {
			d = d.substring(1, d.length() - 1).trim();
		}
		if (d.length() >= 2 && d.startsWith("'") && d.endsWith("'")) {
			// Doubled quotes are unescaped, so 'it''s' becomes it's.
			d = d.substring(1, d.length() - 1).replace("''", "'");
		} else if (d.equalsIgnoreCase("NULL") || d.toUpperCase().startsWith("CURRENT_") || d.contains("(")) {
			// NULL or a function such as CURRENT_TIMESTAMP: no fixed value
			return null;
		}
		try {
			return Field.toColumnValue(column, d);
		} catch (SiteviewException e) {
			// A default that does not convert leaves the field unset instead of failing Create.
			return null;
		}
	}

	/** The record with that RecId, or null if there is none. */
	public BusinessObject GetBusinessObject(String busObName, String recId) throws SiteviewException {
		return GetBusinessObject(busObName, BusinessObject.REC_ID, recId);
	}

	/** The first record whose field has that value, or null if there is none. */
	public BusinessObject GetBusinessObject(String busObName, String fieldName, String value) throws SiteviewException {
		// At most one row is read. With no ORDER BY, which record comes first depends on the
		// database.
		List<BusinessObject> list = GetBusinessObjects(new SiteviewQuery(busObName).AddCondition(fieldName, value), 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/** All records that meet the query (a null value matches a null or empty field). */
	public List<BusinessObject> GetBusinessObjects(SiteviewQuery query) throws SiteviewException {
		return GetBusinessObjects(query, 0);
	}

	private List<BusinessObject> GetBusinessObjects(SiteviewQuery query, int max) throws SiteviewException {
		BusObTable table = api.getTable(query.get_BusObName());
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.getTableName());
		List<Object> values = new ArrayList<Object>();
		String and = " WHERE ";
		// For a group member, the type condition always comes first, so only that member's records
		// are read.
		if (table.getTypeColumn() != null) {
			sql.append(and).append(table.getTypeColumn()).append("=?");
			values.add(table.getTypeValue());
			and = " AND ";
		}
		for (Map.Entry<String, Object> c : query.get_Conditions().entrySet()) {
			ColumnInfo column = table.getColumn(c.getKey());
			if (column == null) {
				// An unknown condition field fails before any connection is opened.
				throw new SiteviewException("Field " + c.getKey() + " not found in business object " + query.get_BusObName() + ".");
			}
			sql.append(and);
			if (c.getValue() == null) {
				sql.append("(").append(column.getName()).append(" IS NULL");
				// In text columns, null also matches ''.
				if (column.getKind() == ColumnInfo.Kind.TEXT) {
					sql.append(" OR ").append(column.getName()).append("=''");
				}
				sql.append(")");
			} else {
				sql.append(column.getName()).append("=?");
				// The value is converted to the column's type before it is bound.
				values.add(Field.toColumnValue(column, c.getValue()));
			}
			and = " AND ";
		}
		List<BusinessObject> result = new ArrayList<BusinessObject>();
		Connection conn = api.openConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql.toString());
			try {
				if (max > 0) {
					// Zero means no row limit.
					ps.setMaxRows(max);
				}
				JdbcUtils.bind(ps, values);
				ResultSet rs = ps.executeQuery();
				try {
					while (rs.next()) {
						// Each row becomes its own object, so two calls never share a record.
						BusinessObject bo = new BusinessObject(api, table, false);
						bo.load(rs);
						result.add(bo);
					}
				} finally {
					JdbcUtils.close(rs);
				}
			} finally {
				JdbcUtils.close(ps);
			}
		} catch (SQLException e) {
			throw new SiteviewException("Cannot read " + query.get_BusObName() + ": " + e.getMessage(), e);
		} finally {
			JdbcUtils.close(conn);
		}
		return result;
	}

	/**
	 * Takes the database copy's values into the edited object for each field the user has not
	 * changed, and the database copy's LastModDateTime as the version, so that the edited object
	 * can be saved over the newer record.
	 */
	public static void MergeBusinessObjectsWithDB(HashMap<?, ?> alreadyMerged, BusinessObject edited, BusinessObject fromDB)
			throws SiteviewException {
		if (edited == null || fromDB == null) {
			return;
		}
		for (Field f : fromDB.getFields()) {
			Field mine = edited.GetAnnotatedField(f.get_Name());
			// Fields the user changed keep the user's values. Fields missing from the edited
			// object are skipped.
			if (mine != null && !mine.get_IsDirty()) {
				mine.setLoaded(f.get_NativeValue());
			}
		}
		// The next checked save compares against the database's current LastModDateTime, so the
		// user's changes overwrite the newer record in their fields.
		edited.set_Version(fromDB.get_Version());
	}
}
