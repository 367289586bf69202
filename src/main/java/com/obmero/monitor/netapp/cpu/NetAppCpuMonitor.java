/*
 * Computes NetApp CPU utilization for one piece of equipment by looking up its Equipment record,
 * reading an idle-percentage value over SNMP and storing 100 minus that value in the inherited
 * result map. On an SNMP error the raw error text goes under the status key and the method stops
 * with false. A successful read defers to the base class update.
 */
package com.obmero.monitor.netapp.cpu;

import Siteview.Api.BusinessObject;

import com.obmero.monitor.Monitor;
import com.obmero.monitor.netapp.cpu.nls.NetAppCpuMessage;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.snmp.SnmpGet;
import com.obmero.utils.snmp.SnmpUtil;

import java.util.UUID;

public class NetAppCpuMonitor extends Monitor {
	private static String CPU_IDLE_OID = "1.3.6.1.4.1.789.1.2.1.5.0";
	
	public boolean update() throws Exception {
		// The SNMP target settings come from the Equipment record whose RecId equals the inherited
		// equipmentRecid.
		BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId", equipmentRecid, "Equipment", api);
		SnmpGet snmpGet = SnmpUtil.getSnmpGet(machineBo, CPU_IDLE_OID);
		String snmpResult = snmpGet.snmpGet();
		// Any reply containing the substring "error" counts as a failure, so the parse below is
		// skipped.
		if (snmpResult.indexOf("error") != -1) {
			returnValuemap.put(NetAppCpuMessage.getStatus(), snmpResult);
			// The utilization key is initialized so it exists even though no reading was taken.
			returnValuemap.initItemsKey(new String[] { NetAppCpuMessage.getUtilization() });
			return false;
		}
		// the OID reports idle percentage; utilization is its complement
		returnValuemap.put(NetAppCpuMessage.getUtilization(), (100 - Integer.parseInt(snmpResult)) + "");
		return super.update();
	}
	
	/**
	 * Prints eight random 32-character uppercase hex strings, the UUID text with its dashes
	 * removed.
	 */
	public static void main(String[] args) {
		for (int i = 0; i < 8; i++) {
			System.out.println(UUID.randomUUID().toString().replace("-", "").toUpperCase());
		}
	}
}
