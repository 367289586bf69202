package com.obmero.ecc.kernel.equipmentconnect;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import ch.ethz.ssh2.Connection;
import ch.ethz.ssh2.ConnectionMonitor;

import com.obmero.ecc.kernel.util.DataMap;

/** SSH (ganymed-ssh2) login with the record's user name and password. */
public class SSHConnection extends EquipmentConnection {

	private Connection conn;
	/** Set by ganymed when the link of conn goes down. */
	private AtomicBoolean lost;

	public SSHConnection(DataMap configMap) {
		super(configMap);
	}

	public boolean connect() {
		close();
		Connection connection = new Connection(getServerAddress(), getPort(22));
		// A fresh flag for each attempt, so a late connectionLost from an earlier connection
		// cannot mark this one down.
		final AtomicBoolean down = new AtomicBoolean();
		connection.addConnectionMonitor(new ConnectionMonitor() {
			public void connectionLost(Throwable reason) {
				down.set(true);
			}
		});
		try {
			// The same value in ms serves as both the connect timeout and the key exchange
			// timeout.
			int timeout = (int) getTimeout();
			connection.connect(null, timeout, timeout);
			if (connection.authenticateWithPassword(configMap.getString("username"),
					configMap.getString("passwd"))) {
				// conn and lost are set only after the login succeeds, so isConnected() never
				// reports a connection that is not yet authenticated.
				conn = connection;
				lost = down;
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A refused login or an IOException closes this attempt's connection. conn stays null from
		// the close() above.
		connection.close();
		return false;
	}

	public boolean isConnected() {
		return conn != null && !lost.get() && conn.isAuthenticationComplete();
	}

	/** The authenticated ganymed connection; null until connect() succeeded. */
	public Connection getConn() {
		return conn;
	}

	public void close() {
		if (conn != null) {
			conn.close();
			conn = null;
		}
	}
}
