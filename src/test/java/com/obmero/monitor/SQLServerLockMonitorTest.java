/*
 * Checks the SQL Server lock monitor against an in-process stub that serves performance counters
 * through the real JDBC driver. The stub starts once with one login and one database, and it is
 * closed after all tests. Each test builds equipment with the chosen password and a keepalive
 * monitor, runs the monitor, and reads the reloaded MonitorValue and MonitorStatus.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.stubs.sqlserver.SQLServerStub;

/** Lock counters read through mssql-jdbc from the SQL Server stand-in on 127.0.0.1. */
public class SQLServerLockMonitorTest {

	private static ISiteviewApi api;
	private static SQLServerStub server;

	@BeforeClass
	public static void start() throws Exception {
		api = KernelTestStore.open();
		// Port 0 lets the stub pick a free port, which getPort reports when the equipment is
		// built.
		server = new SQLServerStub(0, "monitor", "monitor-pw", "itoss");
		// The Key instance carries a different deadlock figure from _Total, so the expected 2
		// shows that only the _Total instance is read.
		server.addCounter("SQLServer:Locks", "Number of Deadlocks/sec", "Key", 1, 272696576);
		server.addCounter("SQLServer:Locks", "Number of Deadlocks/sec", "_Total", 2, 272696576);
		server.addCounter("SQLServer:Locks", "Average Wait Time (ms)", "_Total", 1530, 1073874176);
		server.addCounter("SQLServer:Locks", "Lock Requests/sec", "_Total", 8843021, 272696576);
		// This Databases counter is not reported by the lock monitor; the expected value holds
		// only the three lock keys.
		server.addCounter("SQLServer:Databases", "Active Transactions", "_Total", 3, 65792);
	}

	@AfterClass
	public static void stop() {
		server.close();
	}

	private BusinessObject monitorOn(String password) throws Exception {
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SQLServer", "ServerAddress",
				KernelTestStore.HOST, "Port", String.valueOf(server.getPort()), "username", "monitor", "passwd",
				password, "DataBaseName", "itoss");
		return KernelTestStore.create(api, "EccMonitor.SQLServerLock", "EquipmentId", eq.get_RecId(), "IsKeepalive",
				"1");
	}

	@Test
	public void threeLockCountersOfTheTotalInstance() throws Exception {
		BusinessObject monitor = monitorOn("monitor-pw");
		assertTrue(new SQLServerLockMonitor().run(false, monitor, api, null));
		monitor = KernelTestStore.reload(api, monitor);
		assertEquals("NUMBER_OF_DEADLOCKS=2,AVERAGE_WAIT_TIME=1530,LOCK_REQUESTS=8843021",
				KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void refusedLoginGivesTheErrorWithEveryKey() throws Exception {
		// On a refused login, run returns false. Every key is still written, left empty after '=',
		// behind a STATUS that names the host.
		BusinessObject monitor = monitorOn("wrong-password");
		assertFalse(new SQLServerLockMonitor().run(false, monitor, api, null));
		monitor = KernelTestStore.reload(api, monitor);
		String value = KernelTestStore.text(monitor, "MonitorValue");
		assertTrue(value, value.matches(
				"STATUS=Cannot connect to equipment 127\\.0\\.0\\.1[^,]*,NUMBER_OF_DEADLOCKS=,AVERAGE_WAIT_TIME=,LOCK_REQUESTS="));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}
}
