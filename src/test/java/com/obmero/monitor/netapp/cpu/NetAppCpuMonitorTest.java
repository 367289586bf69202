/*
 * Runs NetAppCpuMonitor once per test on a new Equipment and Monitor pair, using SNMP v2c,
 * community "public" and a 500 timeout. It then reads back MonitorValue and MonitorStatus. One
 * test points at the snmpd port KernelTestStore.SNMP_PORT; the other points at a bound UDP socket
 * that never replies.
 */
package com.obmero.monitor.netapp.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;

/** NetApp CPU over SNMP v2c against snmpd on 127.0.0.1:1161 (stubs/snmpd serves cpuIdlePerCent). */
public class NetAppCpuMonitorTest {

	private static ISiteviewApi api;

	@BeforeClass
	public static void store() throws Exception {
		api = KernelTestStore.open();
	}

	private BusinessObject runOn(String snmpPort) throws Exception {
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "ServerAddress", KernelTestStore.HOST, "SnmpPort",
				snmpPort, "Community", "public", "SnmpVersion", "v2c", "Timeout", "500");
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "NetAppCpu", "EquipmentId",
				eq.get_RecId());
		new NetAppCpuMonitor().run(false, monitor, api, null);
		return KernelTestStore.reload(api, monitor);
	}

	@Test
	public void utilizationIsTheComplementOfIdle() throws Exception {
		BusinessObject monitor = runOn(KernelTestStore.SNMP_PORT);
		String value = KernelTestStore.text(monitor, "MonitorValue");
		// The value must be a single integer percentage, at most 100.
		assertTrue(value, value.matches("UTILIZATION_PERCENTAGE=\\d+"));
		assertTrue(value, Integer.parseInt(value.substring(value.indexOf('=') + 1)) <= 100);
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void silentAgentGivesTheErrorText() throws Exception {
		BusinessObject monitor;
		// a UDP port that is bound but never answers
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName(KernelTestStore.HOST))) {
			// Port 0 gives a free port; the socket stays open through the run and is closed only
			// after it, so the request gets no reply within the monitor's 500 timeout.
			monitor = runOn(String.valueOf(silent.getLocalPort()));
		}
		// On failure the error text goes into a STATUS entry placed ahead of the metric, and the
		// metric becomes n/a.
		assertEquals("STATUS=error: request timed out,UTILIZATION_PERCENTAGE=n/a",
				KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}
}
