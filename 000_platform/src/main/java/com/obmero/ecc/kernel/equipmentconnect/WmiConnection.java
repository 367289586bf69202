package com.obmero.ecc.kernel.equipmentconnect;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.obmero.ecc.kernel.util.DataMap;

/**
 * A Windows equipment reached over WMI (DCOM), with the record's address, user name and password
 * (getConfigMap()) for the WMI queries of com.obmero.monitor.machine.wmi. connect() checks that
 * the host's RPC endpoint mapper (TCP 135), through which WMI is reached, answers.
 */
public class WmiConnection extends EquipmentConnection {

	private static final int RPC_PORT = 135;

	private boolean connected;

	public WmiConnection(DataMap configMap) {
		super(configMap);
	}

	public boolean connect() {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(getServerAddress(), RPC_PORT), (int) getTimeout());
			connected = true;
		} catch (IOException e) {
			connected = false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return connected;
	}

	public boolean isConnected() {
		return connected;
	}

	public void close() {
		connected = false;
	}
}
