/*
 * Runs MysqlMonitor once on MySQL equipment at the test host whose counters are saved as
 * EccMonitorCount rows. It then reads back the stored MonitorValue and MonitorStatus. Each test
 * creates its own equipment and monitor, so saved counters never carry over between tests.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;

/** MySQL status counters against MariaDB on 127.0.0.1:3306 (user ecctest). */
public class MysqlMonitorTest {

	private static ISiteviewApi api;

	@BeforeClass
	public static void store() throws Exception {
		api = KernelTestStore.open();
	}

	/**
	 * Each counter name becomes an EccMonitorCount row linked by monitorid, with savename and
	 * showname both set to that name.
	 */
	private BusinessObject monitorOn(String password, String... counters) throws Exception {
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "MySQL", "ServerAddress",
				KernelTestStore.HOST, "Port", "3306", "username", KernelTestStore.TEST_USER, "passwd", password);
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "Mysql", "EquipmentId",
				eq.get_RecId(), "IsKeepalive", "1");
		for (String counter : counters)
			KernelTestStore.create(api, "EccMonitorCount", "savename", counter, "showname", counter, "monitortype",
					"EccMonitor.Mysql", "monitorid", monitor.get_RecId());
		return monitor;
	}

	@Test
	public void savedCountersGetTheirValuesAndUnknownOnesStayEmpty() throws Exception {
		BusinessObject monitor = monitorOn(KernelTestStore.TEST_PASSWORD, "Uptime", "No_such_counter");
		new MysqlMonitor().run(false, monitor, api, null);
		monitor = KernelTestStore.reload(api, monitor);
		String value = KernelTestStore.text(monitor, "MonitorValue");
		// For example, "Uptime=1234,No_such_counter=" matches. Counters appear in the order they
		// were saved, and an unknown one is left blank rather than failing the run.
		assertTrue(value, value.matches("Uptime=\\d+,No_such_counter="));
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void refusedLoginIsTheRunsError() throws Exception {
		BusinessObject monitor = monitorOn("wrong-password", "Uptime");
		new MysqlMonitor().run(false, monitor, api, null);
		monitor = KernelTestStore.reload(api, monitor);
		// A refused login stores a STATUS entry naming the host and sets the status to error.
		assertTrue(KernelTestStore.text(monitor, "MonitorValue").startsWith("STATUS=Cannot connect to equipment 127.0.0.1"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}
}
