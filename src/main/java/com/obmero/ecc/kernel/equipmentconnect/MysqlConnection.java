package com.obmero.ecc.kernel.equipmentconnect;

import com.obmero.ecc.kernel.util.DataMap;

/** MySQL or MariaDB server (MariaDB Connector/J). */
public class MysqlConnection extends JdbcConnection {

	public MysqlConnection(DataMap configMap) {
		super(configMap);
	}

	protected String getUrl() {
		return "jdbc:mariadb://" + getServerAddress() + ":" + getPort(3306) + "/"
				+ configMap.getString("DataBaseName");
	}
}
