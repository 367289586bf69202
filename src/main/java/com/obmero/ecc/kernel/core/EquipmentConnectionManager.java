package com.obmero.ecc.kernel.core;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnectionFactory;
import com.obmero.ecc.kernel.util.CommUtils;
import com.obmero.ecc.kernel.util.DataMap;
import com.obmero.utils.db.DBQueryUtils;

/**
 * Connections to the equipments, kept open between monitor runs: a released connection that is
 * still open is handed to the next monitor of the same equipment.
 */
public class EquipmentConnectionManager {

	/**
	 * Equipment RecId to its open connections that no monitor is using. Every access locks on the
	 * map itself.
	 */
	private static final Map<String, LinkedList<EquipmentConnection>> idle = new HashMap<String, LinkedList<EquipmentConnection>>();

	/**
	 * An open connection to the equipment; null when its record names no kind of connection.
	 *
	 * @throws SiteviewException when the record is missing or the equipment cannot be reached
	 */
	public static EquipmentConnection getEquipmentConnction(String equipRecid) throws SiteviewException {
		synchronized (idle) {
			LinkedList<EquipmentConnection> kept = idle.get(equipRecid);
			// A kept connection that has gone down is closed and dropped, and the next one is
			// tried. A new connection is opened only when none is left.
			while (kept != null && !kept.isEmpty()) {
				EquipmentConnection conn = kept.removeFirst();
				if (conn.isConnected())
					return conn;
				conn.close();
			}
		}
		// This runs outside the lock, so a slow record read or connect holds up only this caller,
		// not the other monitors.
		DataMap datamap = readEquipment(equipRecid);
		EquipmentConnection conn = EquipmentConnectionFactory.createCconnection(datamap);
		if (conn == null)
			return null;
		if (!conn.connect())
			throw new SiteviewException("Cannot connect to equipment " + datamap.getString("ServerAddress") + " ("
					+ conn.getClass().getSimpleName() + ").");
		return conn;
	}

	/** Gives the connection back for the next run; a closed one is dropped. */
	public static void releaseEquipmentConnction(String equipRecid, EquipmentConnection conn) throws SiteviewException {
		if (conn == null)
			return;
		// Only connections that were open when given back are kept, so the list never fills with
		// dead ones.
		if (!conn.isConnected()) {
			conn.close();
			return;
		}
		synchronized (idle) {
			LinkedList<EquipmentConnection> kept = idle.get(equipRecid);
			if (kept == null) {
				kept = new LinkedList<EquipmentConnection>();
				idle.put(equipRecid, kept);
			}
			kept.add(conn);
		}
	}

	/** Closes every kept connection. */
	public static void closeAll() {
		synchronized (idle) {
			for (LinkedList<EquipmentConnection> kept : idle.values()) {
				for (EquipmentConnection conn : kept)
					conn.close();
			}
			idle.clear();
		}
	}

	/** The fields of the equipment record. */
	public static DataMap getEquipmentDataMap(String equipRecid) {
		try {
			return readEquipment(equipRecid);
		} catch (SiteviewException e) {
			// Rewrapped unchecked so that callers need not declare SiteviewException. The message
			// and cause are kept.
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static DataMap readEquipment(String equipRecid) throws SiteviewException {
		ISiteviewApi api = EccSchedulerManager.getCurrentSiteviewApi();
		BusinessObject bo = DBQueryUtils.queryOnlyBo("RecId", equipRecid, "Equipment", api);
		if (bo == null)
			throw new SiteviewException("Equipment " + equipRecid + " not found.");
		return CommUtils.convertDataRow2Map(bo);
	}
}
