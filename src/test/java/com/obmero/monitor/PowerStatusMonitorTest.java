/*
 * Runs the power status monitor over SNMP v1 against a local agent and checks the value and status
 * it stores. Class setup stores one equipment model with a power OID. Each test then creates
 * equipment of a given model and a monitor pointing at it, runs the monitor once and reads the
 * reloaded record.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;

/** Power status over SNMP v1 against snmpd on 127.0.0.1:1161 (stubs/snmpd serves the supply OID). */
public class PowerStatusMonitorTest {

	private static ISiteviewApi api;

	@BeforeClass
	public static void store() throws Exception {
		api = KernelTestStore.open();
		// stored without its instance suffix: the GET fails (noSuchName) and the GET-NEXT finds .1
		KernelTestStore.create(api, "EquipmentModel", "ModelName", "Cisco-Test", "PowerOID", ".1.3.6.1.4.1.9.9.13.1.5.1.3");
	}

	/**
	 * Creates the equipment and its monitor, then runs the monitor synchronously. It reloads the
	 * monitor so the fields written by the run can be read. The model name decides which OID, if
	 * any, is polled.
	 */
	private BusinessObject runOn(String model) throws Exception {
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentModel", model, "ServerAddress",
				KernelTestStore.HOST, "SnmpPort", KernelTestStore.SNMP_PORT, "Community", "public", "SnmpVersion", "v1");
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "PowerStatus", "EquipmentId",
				eq.get_RecId());
		new PowerStatusMonitor().run(false, monitor, api, null);
		return KernelTestStore.reload(api, monitor);
	}

	@Test
	public void getNextFindsTheSupplyStateBelowTheModelsOid() throws Exception {
		BusinessObject monitor = runOn("Cisco-Test");
		assertEquals("POWER_STATUS=1", KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void modelWithoutOidsGivesOidIsNull() throws Exception {
		// No EquipmentModel record has this name, so the monitor has no OID to poll and reports
		// the error.
		BusinessObject monitor = runOn("Unknown-Model");
		assertEquals("STATUS=OID IS NULL", KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}
}
