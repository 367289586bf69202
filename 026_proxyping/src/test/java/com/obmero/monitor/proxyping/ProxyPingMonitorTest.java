package com.obmero.monitor.proxyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;

/** Ping of 127.0.0.1 run over SSH on 127.0.0.1:22 (user ecctest, sshd with ganymed's algorithms). */
public class ProxyPingMonitorTest {

	private static ISiteviewApi api;
	private static BusinessObject equipment;

	@BeforeClass
	public static void store() throws Exception {
		api = KernelTestStore.open();
		equipment = KernelTestStore.create(api, "Equipment", "ServerAddress", KernelTestStore.HOST, "Port", "22",
				"connectiontype", "SSH", "os", "Linux", "username", KernelTestStore.TEST_USER, "passwd",
				KernelTestStore.TEST_PASSWORD);
	}

	@AfterClass
	public static void close() {
		EquipmentConnectionManager.closeAll();
	}

	private BusinessObject run(String special) throws Exception {
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "ProxyPing", "EquipmentId",
				equipment.get_RecId(), "SpecialProperties", special);
		new ProxyPingMonitor().run(false, monitor, api, null);
		return KernelTestStore.reload(api, monitor);
	}

	@Test
	public void pingThroughSshGivesAnswersAndTime() throws Exception {
		BusinessObject monitor = run("IP=127.0.0.1::::kInitialPacketCount=2::::size=32::::timeout=5000");
		String value = KernelTestStore.text(monitor, "MonitorValue");
		assertTrue(value, value.matches("PERCENT_GOOD=100,ROUND_TRIP_TIME=\\d+\\.\\d\\d"));
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void optionLikeHostIsRefused() throws Exception {
		BusinessObject monitor = run("IP=-f::::kInitialPacketCount=2");
		assertEquals("PERCENT_GOOD=n/a,ROUND_TRIP_TIME=n/a,STATUS=invalid host name: -f",
				KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}
}
