package Siteview.Api;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import Siteview.DataTable;
import Siteview.DatabaseEngine;
import Siteview.SiteviewException;

/** SQL as written, on the store's database. */
public class NativeSQLSupportService {

	private final SiteviewApi api;
	private volatile DatabaseEngine engine;

	NativeSQLSupportService(SiteviewApi api) {
		this.api = api;
	}

	/**
	 * Runs a query.
	 *
	 * @param params null, one value, an Object[] or a Collection: the values of the ?s in order
	 */
	public DataTable ExecuteNativeSQLQuery(String sql, Object params) throws SiteviewException {
		// Each call opens and closes its own connection, so no two calls share a transaction.
		Connection conn = api.openConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				JdbcUtils.bind(ps, params);
				ResultSet rs = ps.executeQuery();
				try {
					return JdbcUtils.toDataTable(rs);
				} finally {
					// Every row is copied into the DataTable before the result set, statement and
					// connection close.
					JdbcUtils.close(rs);
				}
			} finally {
				JdbcUtils.close(ps);
			}
		} catch (SQLException e) {
			// The message carries the SQL text but not the parameter values.
			throw new SiteviewException("SQL failed: " + sql + ": " + e.getMessage(), e);
		} finally {
			JdbcUtils.close(conn);
		}
	}

	/** Runs a statement (INSERT, UPDATE, DELETE, DDL) and gives the number of rows it changed. */
	public int ExecuteNativeSQL(String sql, Object params) throws SiteviewException {
		Connection conn = api.openConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				JdbcUtils.bind(ps, params);
				return ps.executeUpdate();
			} finally {
				JdbcUtils.close(ps);
			}
		} catch (SQLException e) {
			throw new SiteviewException("SQL failed: " + sql + ": " + e.getMessage(), e);
		} finally {
			JdbcUtils.close(conn);
		}
	}

	/** The database product the store runs on. */
	public DatabaseEngine get_CurrentDatabaseEngine() throws SiteviewException {
		// The engine is read once and then cached. Two threads may both read it at first, which
		// only repeats the same lookup.
		if (engine == null) {
			Connection conn = api.openConnection();
			try {
				engine = DatabaseEngine.FromProductName(conn.getMetaData().getDatabaseProductName());
			} catch (SQLException e) {
				throw new SiteviewException("Cannot read the database product: " + e.getMessage(), e);
			} finally {
				JdbcUtils.close(conn);
			}
		}
		return engine;
	}
}
