/*
 * Exercises the SNMP disk monitor end to end against the local snmpd. It covers picking disks in
 * the info dialog, scheduled runs and growth between runs, a storage index that no longer exists,
 * and a Windows drive that moved to another index. Monitors are created in the kernel test store
 * and run either directly or by the scheduler started on that store. They are read back by polling
 * MonitorStatusTimes. The @After step stops the scheduler and deletes the file grown under
 * /dev/shm.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.quartz.JobKey;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.custom.ui.control.FieldBinding;
import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi;
import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.ecc.kernel.scheduler.EccSchedulerBuilder;
import com.obmero.equipment.ui.EquipmentStore;
import com.obmero.monitor.nls.SnmpDiskMessage;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.snmp.SnmpUtil;
import com.obmero.utils.tree.EccTreeData;

/**
 * SNMP disk: the host's storage (hrStorage of snmpd) listed in SnmpDiskInfoDialog, two disks
 * picked (one into this monitor, one added as a new monitor), then the scheduler runs them twice.
 */
public class SnmpDiskMonitorUITest {

	@Rule
	public TestContext context = new TestContext();

	/**
	 * Writing into this file on the /dev/shm mount raises that disk's used space, which the growth
	 * check relies on.
	 */
	private final File grown = new File("/dev/shm/ecc-snmpdisk-test");

	@After
	public void stop() throws Exception {
		EccSchedulerManager.stopScheduler();
		grown.delete();
	}

	@Test
	public void twoDisksPickedAreMonitoredWithTheirGrowthBetweenRuns() throws Exception {
		final Display display = new Display();
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject group = KernelTestStore.create(api, "EccGroup", "GroupName", "local");
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SNMPUnix", "GroupId",
				group.get_RecId(), "ServerAddress", KernelTestStore.HOST, "SnmpPort", PickerTestUi.snmpPort(),
				"Community", "public", "SnmpVersion", "v2c");
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.SnmpDisk", "EquipmentId", eq.get_RecId(),
				"GroupId", group.get_RecId(), "Title", "SnmpDisk", "Frequency", "60");
		BusinessObject sentry = KernelTestStore.create(api, "Equipment", "EquipmentType", "ASGSentry", "GroupId",
				group.get_RecId(), "ServerAddress", KernelTestStore.HOST, "SnmpPort", PickerTestUi.snmpPort());
		EccTreeData.load(api);

		// the disks of an ASGSentry device are asked for first (its own OID, none here)
		Shell shell = new Shell(display);
		// This first form belongs to the ASGSentry equipment. Its dialog is answered with Cancel
		// before the SNMPUnix form is opened.
		EquipmentStore.open(new SnmpDiskMonitorUI(api, KernelTestStore.create(api, "EccMonitor.SnmpDisk",
				"EquipmentId", sentry.get_RecId(), "GroupId", group.get_RecId())), shell, false);
		PickerTestUi.Answer none = PickerTestUi.answerDialog(display, Table.class,
				dialog -> PickerTestUi.click(PickerTestUi.button(dialog, IDialogConstants.get().CANCEL_LABEL)));
		PickerTestUi.click(PickerTestUi.button(shell, SnmpDiskMessage.get().OBTAIN));
		none.check();
		shell.dispose();

		shell = new Shell(display);
		SnmpDiskMonitorUI ui = new SnmpDiskMonitorUI(api, monitor);
		EquipmentStore.open(ui, shell, false);
		final List<String> listed = new ArrayList<String>();
		// The answer runs while the dialog is open. It records every disk name from column 1,
		// checks only / and /dev/shm, and confirms with OK.
		PickerTestUi.Answer answer = PickerTestUi.answerDialog(display, Table.class, dialog -> {
			Table table = PickerTestUi.find(dialog, Table.class).get(0);
			for (TableItem item : table.getItems()) {
				listed.add(item.getText(1));
				PickerTestUi.check(table, item, item.getText(1).equals("/") || item.getText(1).equals("/dev/shm"));
			}
			assertTrue(listed.toString(), listed.contains("/") && listed.contains("/dev/shm"));
			PickerTestUi.click(PickerTestUi.okButton(dialog));
		});
		PickerTestUi.click(PickerTestUi.button(shell, SnmpDiskMessage.get().OBTAIN));
		answer.check();

		for (String name : listed)
			assertTrue(name, name.startsWith("/"));
		Map<String, BusinessObject> byDisk = new LinkedHashMap<String, BusinessObject>();
		// Both picked disks end up as SnmpDisk monitors of this equipment: one is the monitor that
		// was opened, the other is newly added. They are keyed by the diskName in their
		// SpecialProperties.
		for (BusinessObject m : DBUtils.getBusinessBos("EquipmentId", eq.get_RecId(), "EccMonitor.SnmpDisk", api))
			byDisk.put(FieldBinding.parse(KernelTestStore.text(m, "SpecialProperties")).get("diskName"), m);
		assertEquals(new ArrayList<String>(List.of("/", "/dev/shm")), sorted(byDisk.keySet()));
		// The added monitor's title is the DISK_NOTBLANK message, a colon, and the disk name.
		assertEquals(SnmpDiskMessage.get().DISK_NOTBLANK + ":/dev/shm", KernelTestStore.text(byDisk.get("/dev/shm"), "Title"));

		// the scheduler's first runs, then a second run of /dev/shm after 64 MB were written there
		EccSchedulerManager.startScheduler(api);
		BusinessObject shm = byDisk.get("/dev/shm");
		// A first run has no earlier reading, so both increase figures are 0.
		Map<String, String> first = values(waitForRun(api, shm, 1));
		assertEquals("0", first.get("DISK_INCREASE_VALUE"));
		assertEquals("0", first.get("DISK_INCREASE_RATE"));
		double total = Double.parseDouble(first.get("DISK_TOTAL_SPACE"));
		double free = Double.parseDouble(first.get("DISK_FREE_SPACE"));
		assertTrue(first.toString(), total > 0 && free <= total);
		Map<String, String> root = values(waitForRun(api, byDisk.get("/"), 1));
		assertTrue(root.toString(), Double.parseDouble(root.get("DISK_UTILIZATION")) > 0);

		String oid = FieldBinding.parse(KernelTestStore.text(shm, "SpecialProperties")).get("oid");
		// Takes the disk's index, the part of its stored OID from the last dot, and appends it to
		// the used-space column so the agent's reading can be polled directly.
		String used = "1.3.6.1.2.1.25.2.3.1.6" + oid.substring(oid.lastIndexOf('.'));
		String before = SnmpUtil.getSnmpGet(eq, used).snmpGet();
		try (RandomAccessFile f = new RandomAccessFile(grown, "rw")) {
			// 64 << 20 = 67108864 bytes, which is 64 MB.
			f.write(new byte[64 << 20]);
		}
		// snmpd keeps its storage figures for a few seconds
		for (int i = 0; i < 150 && before.equals(SnmpUtil.getSnmpGet(eq, used).snmpGet()); i++)
			Thread.sleep(100);
		// Fires the monitor's job at once instead of waiting for its schedule; the job key is the
		// monitor's RecId in group SnmpDisk. The wait above gives up after at most 150 × 100 ms =
		// 15 s, even if the used value never changed.
		EccSchedulerBuilder.getSchedulerData().getScheduler()
				.triggerJob(JobKey.jobKey(shm.get_RecId(), "SnmpDisk"));
		Map<String, String> second = values(waitForRun(api, shm, 2));
		double growth = Double.parseDouble(second.get("DISK_INCREASE_VALUE"));
		// About 64 is expected after writing 64 MB. The upper bound rejects a figure counted in
		// kilobytes, such as 65536.
		assertTrue(second.toString(), growth >= 63 && growth < 1024);
		shell.dispose();
	}

	@Test
	public void aDiskNoLongerInTheAgentsStorageIsNotFound() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SNMPUnix", "ServerAddress",
				KernelTestStore.HOST, "SnmpPort", PickerTestUi.snmpPort(), "Community", "public", "SnmpVersion", "v2c");
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.SnmpDisk", "EquipmentId", eq.get_RecId(),
				"SpecialProperties", "oid=1.3.6.1.2.1.25.2.3.1.3.999::::diskName=/gone");
		new SnmpDiskMonitor().run(false, monitor, api, null);
		assertEquals("STATUS=Disk is not found,DISK_UTILIZATION=n/a,DISK_FREE_SPACE=n/a,DISK_TOTAL_SPACE=n/a,"
				+ "DISK_INCREASE_VALUE=n/a,DISK_INCREASE_RATE=n/a",
				KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorValue"));
		assertEquals("error", KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorStatus"));
	}

	@Test
	public void aWindowsDiskAtAnotherIndexIsFoundByItsDrive() throws Exception {
		// snmpd without its own storage table: a pass script gives drive C of a Windows host at index 5
		File dir = Files.createTempDirectory("snmpd").toFile();
		File script = new File(dir, "storage.sh");
		// The pass script answers GETs of columns 3 to 6 at index 5 only. A GET-NEXT from the
		// table or from columns 1 to 3 lands on column 3 at index 5, and from each of columns 3 to
		// 5 it lands on the next column. Column 3 gives the drive text, 4 the unit size 4096, 5
		// the size 262144 units, and 6 the used 65536 units.
		Files.write(script.toPath(), ("#!/bin/sh\nB=.1.3.6.1.2.1.25.2.3.1\ncase \"$1$2\" in\n-g$B.[3456].5) o=$2 ;;\n"
				+ "-n$B|-n$B.[123]) o=$B.3.5 ;;\n-n$B.3.*) o=$B.4.5 ;;\n-n$B.4.*) o=$B.5.5 ;;\n-n$B.5.*) o=$B.6.5 ;;\n"
				+ "*) exit 0 ;;\nesac\necho $o\ncase $o in\n*.3.5) echo string; echo 'C:\\ Label:Sys  Serial Number 1a2b' ;;\n"
				+ "*.4.5) echo integer; echo 4096 ;;\n*.5.5) echo integer; echo 262144 ;;\n*) echo integer; echo 65536 ;;\nesac\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		script.setExecutable(true);
		File conf = new File(dir, "snmpd.conf");
		Files.write(conf.toPath(), ("rocommunity public 127.0.0.1\npass .1.3.6.1.2.1.25.2.3.1 " + script + "\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		int port;
		// Binding port 0 and closing the socket yields a UDP port that was free at that moment,
		// which snmpd then uses.
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		// -I -hrh_storage leaves out snmpd's own storage module so the pass script alone serves
		// the table. -C skips the default configuration files and -f keeps snmpd in the
		// foreground.
		Process snmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-C", "-c", conf.getPath(), "-I", "-hrh_storage",
				"-Lf", new File(dir, "snmpd.log").getPath(), "udp:127.0.0.1:" + port).start();
		try {
			// snmpd gets one second to bind before the scheduler polls it.
			Thread.sleep(1000);
			ISiteviewApi api = KernelTestStore.open();
			BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SNMPWindows", "ServerAddress",
					KernelTestStore.HOST, "SnmpPort", String.valueOf(port), "Community", "public", "SnmpVersion", "v2c");
			// saved when the drive was at index 2
			BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.SnmpDisk", "EquipmentId", eq.get_RecId(),
					"Title", "C", "Frequency", "60", "SpecialProperties", "oid=1.3.6.1.2.1.25.2.3.1.3.2::::diskName=C");
			EccSchedulerManager.startScheduler(api);
			// The total is 262144 × 4096 bytes = 1 GB and the used space is 65536 × 4096 = 0.25
			// GB, so free is 0.75 and utilization is 25. Drive C is found at index 5 although its
			// stored OID ends in .2.
			assertEquals("DISK_UTILIZATION=25,DISK_FREE_SPACE=0.75,DISK_TOTAL_SPACE=1,DISK_INCREASE_VALUE=0,"
					+ "DISK_INCREASE_RATE=0", KernelTestStore.text(waitForRun(api, monitor, 1), "MonitorValue"));
		} finally {
			snmpd.destroy();
		}
	}

	/**
	 * Copies the names into a list and sorts it, so neither the map's order nor the query order
	 * affects the comparison.
	 */
	private static List<String> sorted(java.util.Collection<String> names) {
		List<String> list = new ArrayList<String>(names);
		Collections.sort(list);
		return list;
	}

	/** The monitor once the scheduler has run it that many times (MonitorStatusTimes), within 20 s. */
	private static BusinessObject waitForRun(ISiteviewApi api, BusinessObject monitor, int runs) throws Exception {
		// Rereads the monitor every 100 ms, up to 200 times. A missing or empty count means no run
		// has finished yet. On timeout, the error carries the last MonitorValue.
		for (int i = 0; i < 200; i++) {
			BusinessObject now = KernelTestStore.reload(api, monitor);
			String times = KernelTestStore.text(now, "MonitorStatusTimes");
			if (times != null && times.length() > 0 && Integer.parseInt(times) >= runs)
				return now;
			Thread.sleep(100);
		}
		throw new AssertionError("monitor not run " + runs + " times: "
				+ KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorValue"));
	}

	/**
	 * Splits MonitorValue into keys and values at the first '=' of each comma-separated pair,
	 * keeping their order. A STATUS key marks a failed run, so its presence fails the test here.
	 */
	private static Map<String, String> values(BusinessObject monitor) throws Exception {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String pair : KernelTestStore.text(monitor, "MonitorValue").split(","))
			values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		assertTrue(values.toString(), !values.containsKey("STATUS"));
		return values;
	}
}
