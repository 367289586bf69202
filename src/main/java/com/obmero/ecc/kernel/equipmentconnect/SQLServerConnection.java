package com.obmero.ecc.kernel.equipmentconnect;

import com.obmero.ecc.kernel.util.DataMap;

/** Microsoft SQL Server (mssql-jdbc); the server's certificate is not checked. */
public class SQLServerConnection extends JdbcConnection {

	public SQLServerConnection(DataMap configMap) {
		super(configMap);
	}

	protected String getUrl() {
		String url = "jdbc:sqlserver://" + getServerAddress() + ":" + getPort(1433)
				+ ";encrypt=false;trustServerCertificate=true";
		String database = configMap.getString("DataBaseName");
		// An empty DataBaseName leaves databaseName out of the URL, so the login's default
		// database is used.
		return "".equals(database) ? url : url + ";databaseName=" + database;
	}
}
