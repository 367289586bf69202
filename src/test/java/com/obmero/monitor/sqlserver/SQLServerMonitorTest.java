/*
 * Runs SQLServerMonitor on an SQLServer equipment that points at a SQLServerStub server. The
 * counters to read are given as EccMonitorCount rows linked to the monitor. Each test gets a new
 * store, and a new server with four counters loaded, from @Before; @After closes the server.
 */
package com.obmero.monitor.sqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.stubs.sqlserver.SQLServerStub;

/** Chosen performance counters read through mssql-jdbc from the SQL Server stand-in on 127.0.0.1. */
public class SQLServerMonitorTest {

	private ISiteviewApi api;
	private SQLServerStub server;

	@Before
	public void start() throws Exception {
		api = KernelTestStore.open();
		server = new SQLServerStub(0, "monitor", "monitor-pw", null);
		// Lock Requests/sec has two instances, "Key" with 5 and "_Total" with 8843021; the monitor
		// must report the _Total one.
		server.addCounter("SQLServer:Locks", "Lock Requests/sec", "Key", 5, 272696576);
		server.addCounter("SQLServer:Locks", "Lock Requests/sec", "_Total", 8843021, 272696576);
		server.addCounter("SQLServer:Locks", "Lock Timeouts/sec", "_Total", 12, 272696576);
		server.addCounter("SQLServer:Databases", "Percent Log Used", "_Total", 41, 65792);
	}

	@After
	public void stop() {
		server.close();
	}

	/**
	 * Writes one EccMonitorCount row per name, in the order given; a name need not exist on the
	 * server.
	 */
	private BusinessObject monitorWith(String... counters) throws Exception {
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SQLServer", "ServerAddress",
				KernelTestStore.HOST, "Port", String.valueOf(server.getPort()), "username", "monitor", "passwd",
				"monitor-pw");
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.SQLServer", "EquipmentId", eq.get_RecId(),
				"IsKeepalive", "1");
		for (String counter : counters)
			KernelTestStore.create(api, "EccMonitorCount", "savename", counter, "showname", counter, "monitortype",
					"EccMonitor.SQLServer", "monitorid", monitor.get_RecId());
		return monitor;
	}

	@Test
	public void chosenCountersGetTheTotalValueAndAMissingOneStaysEmpty() throws Exception {
		// Chosen in the order Percent Log Used, No such counter, Lock Requests/sec, yet the value
		// lists Lock Requests/sec first and the missing counter last with an empty value; run
		// still returns true and the status is good.
		BusinessObject monitor = monitorWith("Percent Log Used", "No such counter", "Lock Requests/sec");
		assertTrue(new SQLServerMonitor().run(false, monitor, api, null));
		monitor = KernelTestStore.reload(api, monitor);
		assertEquals("Lock Requests/sec=8843021,Percent Log Used=41,No such counter=",
				KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void failedQueryGivesTheErrorWithEveryChosenCounter() throws Exception {
		BusinessObject monitor = monitorWith("Percent Log Used", "Lock Requests/sec");
		// Dropping the counters table makes the monitor's query fail: the error goes first in
		// STATUS, then each chosen counter with an empty value in chosen order; run returns false
		// and the status is error.
		server.execute("DROP TABLE sys.dm_os_performance_counters");
		assertFalse(new SQLServerMonitor().run(false, monitor, api, null));
		monitor = KernelTestStore.reload(api, monitor);
		assertEquals("STATUS=Table \"dm_os_performance_counters\" not found,Percent Log Used=,Lock Requests/sec=",
				KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}
}
