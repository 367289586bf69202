/*
 * Checks the SQL Server transactions monitor against the JDBC stub, starting a fresh stub in each
 * test so the second test can use a port with nothing listening. A successful run reports four
 * keys. A failed run writes STATUS first and then every key as n/a, with DATA_FILE_SIZE leading.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.stubs.sqlserver.SQLServerStub;

/** Transaction and log counters read through mssql-jdbc from the SQL Server stand-in on 127.0.0.1. */
public class SQLServerTransactionsMonitorTest {

	private static ISiteviewApi api;

	@BeforeClass
	public static void store() throws Exception {
		api = KernelTestStore.open();
	}

	private BusinessObject monitorOn(int port) throws Exception {
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SQL Server", "ServerAddress",
				KernelTestStore.HOST, "Port", String.valueOf(port), "username", "monitor", "passwd", "monitor-pw");
		return KernelTestStore.create(api, "EccMonitor.SQLServerTransactions", "EquipmentId", eq.get_RecId(),
				"IsKeepalive", "1");
	}

	@Test
	public void fourValuesWithTheDataFilesInMegabytes() throws Exception {
		// The stub gets a null database name here, and the equipment carries no DataBaseName.
		SQLServerStub server = new SQLServerStub(0, "monitor", "monitor-pw", null);
		try {
			server.addCounter("SQLServer:Databases", "Active Transactions", "_Total", 3, 65792);
			server.addCounter("SQLServer:Databases", "Transactions/sec", "_Total", 1204577, 272696576);
			server.addCounter("SQLServer:Databases", "Percent Log Used", "_Total", 41, 65792);
			// The master instance is ignored and only _Total is reported: 2049536 KB / 1024 =
			// 2001.50, printed with two decimals.
			server.addCounter("SQLServer:Databases", "Data File(s) Size (KB)", "master", 5120, 65792);
			server.addCounter("SQLServer:Databases", "Data File(s) Size (KB)", "_Total", 2049536, 65792);
			BusinessObject monitor = monitorOn(server.getPort());
			assertTrue(new SQLServerTransactionsMonitor().run(false, monitor, api, null));
			monitor = KernelTestStore.reload(api, monitor);
			assertEquals("ACTIVE_TRANSACTIONS=3,TRANSACTIONS_SEC=1204577,PERCENT_LOG_USED=41,DATA_FILE_SIZE=2001.50",
					KernelTestStore.text(monitor, "MonitorValue"));
			assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
		} finally {
			server.close();
		}
	}

	@Test
	public void serverNotRunningGivesTheErrorWithEveryKey() throws Exception {
		// Opening and closing the stub yields a local port that was free a moment ago and now
		// refuses connections.
		SQLServerStub server = new SQLServerStub(0, "monitor", "monitor-pw", null);
		int port = server.getPort();
		server.close();
		BusinessObject monitor = monitorOn(port);
		assertFalse(new SQLServerTransactionsMonitor().run(false, monitor, api, null));
		monitor = KernelTestStore.reload(api, monitor);
		String value = KernelTestStore.text(monitor, "MonitorValue");
		assertTrue(value, value.matches("STATUS=Cannot connect to equipment 127\\.0\\.0\\.1[^,]*,DATA_FILE_SIZE=n/a,"
				+ "ACTIVE_TRANSACTIONS=n/a,TRANSACTIONS_SEC=n/a,PERCENT_LOG_USED=n/a"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}
}
