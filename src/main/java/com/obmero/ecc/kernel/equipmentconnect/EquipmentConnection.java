package com.obmero.ecc.kernel.equipmentconnect;

import com.obmero.ecc.kernel.util.DataMap;

/**
 * A connection to one equipment, opened with the settings of its record (getConfigMap()). The
 * monitors that need one are given it by EquipmentConnectionManager, which keeps it open between
 * runs.
 */
public abstract class EquipmentConnection {

	/** Timeout in ms when the equipment record gives none. */
	public static final int DEFAULT_TIMEOUT = 10000;

	/**
	 * This is the record as read when the connection was made. Edits to the record reach only
	 * connections opened later.
	 */
	protected final DataMap configMap;

	protected EquipmentConnection(DataMap configMap) {
		this.configMap = configMap;
	}

	public DataMap getConfigMap() {
		return configMap;
	}

	/** The operating system that the equipment record names (field "os"), e.g. "Linux". */
	public String getOs() {
		return configMap.getString("os");
	}

	protected String getServerAddress() {
		// Trimmed so that spaces around the address in the record do not end up in the host name
		// or URL.
		return configMap.getString("ServerAddress").trim();
	}

	/** The port of the record, or defaultPort when it has none. */
	protected int getPort(int defaultPort) {
		return configMap.getInt("Port", defaultPort);
	}

	/** Timeout in ms (field "Timeout"). */
	public long getTimeout() {
		// For example, "Timeout" 5000 gives 5000 ms. JdbcConnection turns it into whole seconds,
		// so 2500 gives 2 there.
		return configMap.getInt("Timeout", DEFAULT_TIMEOUT);
	}

	/** Opens the connection; false when the equipment cannot be reached or refuses the login. */
	public abstract boolean connect();

	public abstract boolean isConnected();

	public abstract void close();
}
