/*
 * Starts the simulator once per class. It builds it with stubs/vcsim/build.sh, launches
 * target/vcsim/vcsim on a free port of the test host with the test credentials, and reads that
 * port from the first line it prints. One test runs VMwareHostCpuMonitor on an equipment at that
 * port and compares the stored value with figures fetched directly through the vim25
 * ServiceInstance API. The other test checks a wrong password and a host name that cannot resolve.
 * @AfterClass closes pooled equipment connections and ends the process.
 */
package com.obmero.monitor.vmware.hostcpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.vmware.vim25.PerfCounterInfo;
import com.vmware.vim25.PerfEntityMetric;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfMetricIntSeries;
import com.vmware.vim25.PerfMetricSeries;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.PerformanceManager;
import com.vmware.vim25.mo.ServiceInstance;

/**
 * Host CPU of a vCenter: the govmomi simulator (stubs/vcsim, built by its build.sh) on a free port
 * of 127.0.0.1, which lets only ecctest / ecctest-pw log in.
 */
public class VMwareHostCpuMonitorTest {

	private static ISiteviewApi api;
	private static Process vcsim;
	private static String port;

	@BeforeClass
	public static void start() throws Exception {
		// inheritIO shows the build output in the test log; a non-zero exit fails the class before
		// the simulator starts.
		Process build = new ProcessBuilder("sh", "stubs/vcsim/build.sh").inheritIO().start();
		assertEquals("stubs/vcsim/build.sh", 0, build.waitFor());
		// ":0" lets the simulator pick its port; stderr is inherited, while stdout stays piped so
		// the URL can be read from it.
		vcsim = new ProcessBuilder(new File("target/vcsim/vcsim").getAbsolutePath(), "-l", KernelTestStore.HOST + ":0",
				"-username", KernelTestStore.TEST_USER, "-password", KernelTestStore.TEST_PASSWORD)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(vcsim.getInputStream(), StandardCharsets.UTF_8))
				.readLine();
		assertTrue(String.valueOf(line), line != null && line.startsWith("VCSIM https://"));
		port = String.valueOf(new URL(line.substring(6)).getPort());
		api = KernelTestStore.open();
	}

	@AfterClass
	public static void stop() {
		EquipmentConnectionManager.closeAll();
		// Null when @BeforeClass failed before launching the process.
		if (vcsim != null)
			vcsim.destroy();
	}

	/**
	 * A new Equipment and Monitor pair per call, with the address and password varied for the
	 * failure cases.
	 */
	private BusinessObject monitorOn(String address, String password) throws Exception {
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "VMware", "ServerAddress",
				address, "Port", port, "username", KernelTestStore.TEST_USER, "passwd", password);
		return KernelTestStore.create(api, "EccMonitor.VMwareHostCpu", "EquipmentId", eq.get_RecId(), "IsKeepalive",
				"1");
	}

	@Test
	public void cpuOfTheLastHostAsTheSimulatorReportsIt() throws Exception {
		BusinessObject monitor = monitorOn(KernelTestStore.HOST, KernelTestStore.TEST_PASSWORD);
		assertTrue(new VMwareHostCpuMonitor().run(false, monitor, api, null));
		monitor = KernelTestStore.reload(api, monitor);

		// the same host and samples, asked of the simulator's vSphere API directly
		ServiceInstance si = new ServiceInstance(new URL("https://" + KernelTestStore.HOST + ":" + port + "/sdk"),
				KernelTestStore.TEST_USER, KernelTestStore.TEST_PASSWORD, true);
		// The session is logged out in finally, even if an assertion fails.
		try {
			// Takes the last HostSystem the inventory search returns, which must be the host the
			// monitor reported on.
			ManagedEntity[] hosts = new InventoryNavigator(si.getRootFolder()).searchManagedEntities("HostSystem");
			HostSystem host = (HostSystem) hosts[hosts.length - 1];
			PerformanceManager perf = si.getPerformanceManager();
			// Picks the counter keys in the "cpu" group with the average rollup; each match fills
			// the id at the same index, and the empty instance asks for the whole-host figure.
			String[] names = { "usage", "usagemhz", "totalCapacity" };
			PerfMetricId[] ids = new PerfMetricId[names.length];
			for (PerfCounterInfo c : perf.getPerfCounter()) {
				for (int i = 0; i < names.length; i++) {
					if ("cpu".equals(c.getGroupInfo().getKey()) && names[i].equals(c.getNameInfo().getKey())
							&& "average".equals(c.getRollupType().toString())) {
						ids[i] = new PerfMetricId();
						ids[i].setCounterId(c.getKey());
						ids[i].setInstance("");
					}
				}
			}
			// Asks for one latest sample at the 20-second real-time interval.
			PerfQuerySpec spec = new PerfQuerySpec();
			spec.setEntity(host.getMOR());
			spec.setMetricId(ids);
			spec.setMaxSample(1);
			spec.setIntervalId(20);
			PerfMetricSeries[] series = ((PerfEntityMetric) perf.queryPerf(new PerfQuerySpec[] { spec })[0])
					.getValue();
			// The series are read by index in the order of names: usage, usagemhz, totalCapacity.
			long usage = ((PerfMetricIntSeries) series[0]).getValue()[0];
			long usedMhz = ((PerfMetricIntSeries) series[1]).getValue()[0];
			long capacityMhz = ((PerfMetricIntSeries) series[2]).getValue()[0];

			// usage is divided by 100.0 to give the percentage, so a raw 1234 becomes 12.34; the
			// expected value is core count, that percentage, used MHz and capacity MHz.
			assertEquals("CPU_TOTAL_NUMBER=" + host.getSummary().getHardware().getNumCpuCores() + ",CPU_UTILIZATION="
					+ (usage / 100.0) + ",CPU_USED_CAPACITY=" + usedMhz + ",CPU_TOTAL_CAPACITY=" + capacityMhz,
					KernelTestStore.text(monitor, "MonitorValue"));
			assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
		} finally {
			si.getServerConnection().logout();
		}
	}

	@Test
	public void refusedLoginOrUnknownHostGivesTheError() throws Exception {
		// Both cases, a wrong password on the running simulator and a reserved .invalid name, must
		// give the same message naming the address; run returns false and the status is error.
		for (String[] target : new String[][] { { KernelTestStore.HOST, "wrong-password" },
				{ "no-such-vcenter.invalid", KernelTestStore.TEST_PASSWORD } }) {
			BusinessObject monitor = monitorOn(target[0], target[1]);
			assertFalse(new VMwareHostCpuMonitor().run(false, monitor, api, null));
			monitor = KernelTestStore.reload(api, monitor);
			assertEquals("STATUS=Cannot connect to equipment " + target[0] + " (VMwareConnection).",
					KernelTestStore.text(monitor, "MonitorValue"));
			assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
		}
	}
}
