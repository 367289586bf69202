package com.obmero.monitor.tools;

import com.obmero.ecc.kernel.util.DataMap;
import com.obmero.utils.snmp.SnmpWalk;

/** SNMP requests built from the equipment data the kernel holds. */
public class SnmpTools {

	/**
	 * Each call builds a new SnmpWalk for the one OID.
	 */
	public static SnmpWalk getSnmpWalkFromDataMap(DataMap datamap, String oid) {
		return new SnmpWalk(datamap, oid);
	}
}
