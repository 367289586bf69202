/*
 * Tests the agent memory monitor end to end over MQTT. The class opens a KernelTestStore and
 * creates an MqttAgentService on the default broker. It puts that service into
 * SiteviewServiceMgr's non-public local map under AgentService and removes it again at the end.
 * runWithAgent starts a StandInAgent answering for one MAC from a given meminfo file, creates an
 * equipment and its monitor, runs the monitor once, and polls the stored record until the fetching
 * status is replaced. Expected values are recomputed from the same file. An XMPP payload, an agent
 * error and an unreachable broker are checked too.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.agentservice.AgentType;
import com.obmero.ecc.agentservice.MqttAgentService;
import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.stubs.agent.StandInAgent;

import siteview.forms.common.SiteviewServiceMgr;

/**
 * Memory of a host through its agent: the program's agent service over the mosquitto broker that
 * .ci/run starts on 127.0.0.1:1883, and the stand-in agent (stubs/agent) answering for the host's MAC.
 * The first run sends the request and shows "fetching data"; the reply runs the monitor again.
 */
public class AgentMemoryMonitorTest {

	private static ISiteviewApi api;
	private static MqttAgentService service;

	@BeforeClass
	public static void start() throws Exception {
		api = KernelTestStore.open();
		service = new MqttAgentService(MqttAgentService.DEFAULT_BROKER);
		services().put("AgentService", service);
	}

	@AfterClass
	public static void stop() throws Exception {
		services().remove("AgentService");
		service.close();
	}

	/** The services that SiteviewServiceMgr answers with outside OSGi. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> services() throws Exception {
		// Reflection reaches the manager's local field so tests can swap the service by name. The
		// unchecked cast relies on that field being a Map keyed by service name.
		Field local = SiteviewServiceMgr.class.getDeclaredField("local");
		local.setAccessible(true);
		return (Map<String, Object>) local.get(SiteviewServiceMgr.getInstance());
	}

	/** Runs a new monitor of a host whose agent reads that meminfo file; returns its record after the reply. */
	private BusinessObject runWithAgent(String mac, Path meminfo) throws Exception {
		StandInAgent agent = new StandInAgent(MqttAgentService.DEFAULT_BROKER, mac, meminfo);
		agent.start();
		try {
			BusinessObject eq = KernelTestStore.create(api, "Equipment", "title", "agent host", "mac", mac);
			BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.AgentMemory", "EquipmentId",
					eq.get_RecId());
			// The run with true and a null last argument must report success even though no memory
			// data has arrived yet.
			assertTrue(new AgentMemoryMonitor().run(true, monitor, api, null));
			assertEquals("STATUS=fetching data,please wait",
					KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorValue"));
			// The record is polled every 100 ms at most 100 times, about 10 s in all, and reloaded
			// from the store on each pass because the reply's run writes there.
			for (int i = 0; i < 100; i++) {
				monitor = KernelTestStore.reload(api, monitor);
				if (!KernelTestStore.text(monitor, "MonitorValue").startsWith("STATUS=fetching data"))
					return monitor;
				Thread.sleep(100);
			}
			throw new AssertionError("no reply of the agent " + mac + " within 10 s");
		} finally {
			// The agent is stopped whether the reply came, the wait ran out or an assertion
			// failed.
			agent.stop();
		}
	}

	private static Path meminfo(String text) throws Exception {
		Path file = Files.createTempFile("meminfo", "");
		Files.write(file, text.getBytes(StandardCharsets.US_ASCII));
		// deleteOnExit removes the temporary file when the JVM ends, not when the test does.
		file.toFile().deleteOnExit();
		return file;
	}

	@Test
	public void fetchingDataThenTheHostsMemory() throws Exception {
		// the agent reads a copy of this machine's /proc/meminfo, so that the values stay still
		Path snapshot = meminfo(new String(Files.readAllBytes(Paths.get("/proc/meminfo")), StandardCharsets.US_ASCII));
		Map<String, Long> kb = new HashMap<String, Long>();
		for (String line : Files.readAllLines(snapshot)) {
			// A line such as 'MemTotal:       16318480 kB' splits on the colon with its spaces and
			// on later whitespace, giving the key in parts[0] and the kB number in parts[1].
			String[] parts = line.split(":\\s*|\\s+");
			kb.put(parts[0], Long.parseLong(parts[1]));
		}
		BusinessObject monitor = runWithAgent("02:00:00:00:20:01", snapshot);

		// free counts buffers and cache; sizes in MB; swap percent from the rounded MB values
		long total = kb.get("MemTotal");
		long free = kb.get("MemFree") + kb.get("Buffers") + kb.get("Cached");
		BigDecimal swapTotal = mb(kb.get("SwapTotal"));
		BigDecimal swapUsed = mb(kb.get("SwapTotal") - kb.get("SwapFree"));
		// With no swap the expected percent is the literal '0.00', which also avoids dividing by a
		// zero total.
		String swapPercent = swapTotal.signum() == 0 ? "0.00"
				: swapUsed.multiply(BigDecimal.valueOf(100)).divide(swapTotal, 2, RoundingMode.HALF_UP).toPlainString();
		// Percent full comes from the kB values, to two decimals with HALF_UP. For example,
		// MemTotal 8000000 with free 2000000 gives 6000000 × 100 / 8000000 = 75.00.
		assertEquals("MEMORY_PERCENTFULL="
				+ BigDecimal.valueOf(total - free).multiply(BigDecimal.valueOf(100))
						.divide(BigDecimal.valueOf(total), 2, RoundingMode.HALF_UP)
				+ ",MEMORY_FREE_SPACE=" + mb(free) + ",MEMORY_TOTAL=" + mb(total) + ",MEMORY_VIRTUAL_PERCENTFULL="
				+ swapPercent + ",MEMORY_VIRTUAL_FREE_SPACE=" + mb(kb.get("SwapFree")) + ",MEMORY_VIRTUAL_TOTAL="
				+ swapTotal, KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	/**
	 * Converts kB to MB at two decimals with HALF_UP; 1536 kB gives 1.50 and 1000 kB gives 0.98.
	 */
	private static BigDecimal mb(long kb) {
		return BigDecimal.valueOf(kb).divide(BigDecimal.valueOf(1024), 2, RoundingMode.HALF_UP);
	}

	@Test
	public void xmppAgentWithoutSwapGivesZeroSwapPercent() throws Exception {
		// Here free 1048576 and total 4194304 come out as 1.00 and 4.00, that is divided by 1024
		// twice, and used_percent 25 as 25.00. The first element is null and all four swap-related
		// values are 0.00.
		String xml = "<agent><sigar><memory><used_percent>25</used_percent><free>1048576</free><total>4194304</total>"
				+ "<swp_total>0</swp_total><swp_free>0</swp_free><swp_used>0</swp_used></memory></sigar></agent>";
		assertEquals("[null, 25.00, 1.00, 4.00, 0.00, 0.00, 0.00, 0.00]",
				CreateOrParseMemoryInfo.ParsingAgentReceiveInfo(xml.getBytes("UTF-8"), AgentType.XMPP).toString());
	}

	@Test
	public void agentErrorGivesTheErrorWithAllSixKeys() throws Exception {
		// This relative path does not exist, so the agent's read error comes back as the STATUS
		// text, with n/a for all six value keys.
		Path missing = Paths.get("target", "no-such-meminfo");
		BusinessObject monitor = runWithAgent("02:00:00:00:20:02", missing);

		assertEquals("STATUS=cannot read " + missing + ": java.nio.file.NoSuchFileException: " + missing
				+ ",MEMORY_PERCENTFULL=n/a,MEMORY_FREE_SPACE=n/a,MEMORY_TOTAL=n/a,MEMORY_VIRTUAL_PERCENTFULL=n/a"
				+ ",MEMORY_VIRTUAL_FREE_SPACE=n/a,MEMORY_VIRTUAL_TOTAL=n/a", KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void unreachableBrokerGivesTheErrorWithAllSixKeys() throws Exception {
		// Nothing listens on tcp port 1, so the service cannot reach a broker.
		MqttAgentService closed = new MqttAgentService("tcp://127.0.0.1:1");
		services().put("AgentService", closed);
		try {
			BusinessObject eq = KernelTestStore.create(api, "Equipment", "mac", "02:00:00:00:20:04");
			BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.AgentMemory", "EquipmentId",
					eq.get_RecId());
			// When the request cannot be sent, the run returns false and the error is already in
			// the stored record without any polling.
			assertFalse(new AgentMemoryMonitor().run(false, monitor, api, null));
			String value = KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorValue");
			assertTrue(value, value.startsWith("STATUS=The agent broker tcp://127.0.0.1:1 cannot be reached: "));
			assertTrue(value, value.endsWith(",MEMORY_PERCENTFULL=n/a,MEMORY_FREE_SPACE=n/a,MEMORY_TOTAL=n/a,"
					+ "MEMORY_VIRTUAL_PERCENTFULL=n/a,MEMORY_VIRTUAL_FREE_SPACE=n/a,MEMORY_VIRTUAL_TOTAL=n/a"));
		} finally {
			// The shared service is put back even when an assertion fails, because the map belongs
			// to the singleton that the later tests use.
			services().put("AgentService", service);
		}
	}
}
