package com.obmero.ecc.kernel.equipmentconnect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.obmero.ecc.kernel.util.DataMap;

/** A database equipment reached over JDBC with the record's user name and password. */
public abstract class JdbcConnection extends EquipmentConnection {

	private Connection connection;

	protected JdbcConnection(DataMap configMap) {
		super(configMap);
	}

	/** The JDBC URL for the record's address, port and database (field "DataBaseName"). */
	protected abstract String getUrl();

	public boolean connect() {
		// Closing first keeps a second connect() from leaving the earlier JDBC connection open.
		close();
		try {
			// setLoginTimeout is global to DriverManager, so it applies to every JDBC login in the
			// process. It takes seconds: Timeout 10000 gives 10.
			DriverManager.setLoginTimeout((int) (getTimeout() / 1000));
			connection = DriverManager.getConnection(getUrl(), configMap.getString("username"),
					configMap.getString("passwd"));
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isConnected() {
		try {
			// isValid waits at most that many seconds. A thrown SQLException counts as not
			// connected.
			return connection != null && connection.isValid((int) (getTimeout() / 1000));
		} catch (SQLException e) {
			return false;
		}
	}

	public Connection getSQLConnection() {
		return connection;
	}

	public void close() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Nulled so that isConnected() turns false and a second close() does nothing.
			connection = null;
		}
	}
}
