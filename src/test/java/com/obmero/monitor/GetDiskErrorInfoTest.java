/*
 * Calls GetDiskErrorInfo.runHardDisk for DiskError monitors on SSH, Telnet and WMI equipment. It
 * compares what the checkbox dialog offers, and what the call returns, with disks the test works
 * out itself. For SSH and Telnet the expected lists come from running lsblk or df locally, because
 * that equipment points at 127.0.0.1. pick registers a dialog handler before the call that records
 * each offered name in offered, unchecks the requested ones and presses OK. The returned list is
 * therefore the names left checked.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static com.obmero.ecc.kernel.PickerTestUi.answerDialog;
import static com.obmero.ecc.kernel.PickerTestUi.click;
import static com.obmero.ecc.kernel.PickerTestUi.find;
import static com.obmero.ecc.kernel.PickerTestUi.okButton;
import static com.obmero.ecc.kernel.PickerTestUi.shellWith;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi.Answer;
import com.obmero.stubs.wmi.WmiStub;
import com.obmero.utils.tree.EccTreeData;

/**
 * The disk button of the disk error panel: the disks of the equipment (SSH and Telnet on
 * 127.0.0.1 as user ecctest, Windows through the WMI stand-in) offered in the dialog.
 */
public class GetDiskErrorInfoTest {

	@Rule
	public TestContext context = new TestContext();

	private Display display;
	private ISiteviewApi api;
	/**
	 * Record id of the group created in start; every monitor made by monitorOn is put in this
	 * group.
	 */
	private String group;
	/** The names the dialog offered. */
	private final List<String> offered = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		display = new Display();
		api = KernelTestStore.open();
		group = KernelTestStore.create(api, "EccGroup", "GroupName", "servers").get_RecId();
		EccTreeData.load(api);
	}

	/**
	 * Creates equipment at the test host with the given connection type and login, then a
	 * DiskError monitor on it that has no diskName set.
	 */
	private BusinessObject monitorOn(String equipmentType, String connectiontype, String os, String port, String user,
			String password) throws Exception {
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", equipmentType, "connectiontype",
				connectiontype, "os", os, "ServerAddress", KernelTestStore.HOST, "Port", port, "username", user,
				"passwd", password);
		return KernelTestStore.create(api, "Monitor", "MonitorType", "DiskError", "EquipmentId", eq.get_RecId(),
				"GroupId", group, "IsKeepalive", "1");
	}

	/** Runs the button's lookup; the dialog records what it offers, unchecks uncheck and presses OK. */
	private List<String> pick(BusinessObject monitor, final String... uncheck) throws Exception {
		// Registered before runHardDisk, because the dialog opens inside that call.
		Answer answer = answerDialog(display, Table.class, dialog -> {
			for (TableItem item : find(dialog, Table.class).get(0).getItems()) {
				offered.add(item.getText());
				// Matched by exact item text, so a name in uncheck that is not offered has no
				// effect.
				if (Arrays.asList(uncheck).contains(item.getText()))
					item.setChecked(false);
			}
			click(okButton(dialog));
		});
		// Returns the names still checked when OK is pressed, in the order the dialog listed them.
		List<String> names = GetDiskErrorInfo.runHardDisk(monitor);
		answer.check();
		return names;
	}

	/**
	 * Runs command through sh -c so pipes work, and returns its stdout lines trimmed; the exit
	 * status and stderr are not read.
	 */
	private static List<String> localLines(String command) throws Exception {
		Process p = new ProcessBuilder("sh", "-c", command).start();
		List<String> lines = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line = r.readLine(); line != null; line = r.readLine())
				lines.add(line.trim());
		}
		return lines;
	}

	@Test
	public void sshOffersTheDisksWithoutAMonitorAndGivesTheCheckedOnes() throws Exception {
		List<String> disks = new ArrayList<String>();
		// lsblk -dn prints one line per whole device with no header. For example "disk sda"
		// becomes /dev/sda, while loop or rom lines are skipped.
		for (String line : localLines("lsblk -dn -o TYPE,NAME"))
			if (line.startsWith("disk "))
				disks.add("/dev/" + line.substring(5).trim());
		BusinessObject monitor = monitorOn("Unix", "SSH", "Linux", "22", KernelTestStore.TEST_USER,
				KernelTestStore.TEST_PASSWORD);
		// A second monitor already holds the first disk, so that disk must be left out of both the
		// offer and the result.
		KernelTestStore.create(api, "Monitor", "MonitorType", "DiskError", "EquipmentId",
				KernelTestStore.text(monitor, "EquipmentId"), "SpecialProperties", "diskName=" + disks.get(0));
		// For example, disks [/dev/sda, /dev/sdb] gives expected [/dev/sdb]. disks.get(0) above
		// throws if lsblk listed no disk.
		List<String> expected = new ArrayList<String>(disks.subList(1, disks.size()));

		List<String> names = pick(monitor);
		assertEquals(expected, offered);
		assertEquals(expected, names);
	}

	@Test
	public void telnetOffersTheMountedDevices() throws Exception {
		List<String> mounted = new ArrayList<String>();
		for (String line : localLines("df -k | tail -n +2")) {
			String[] cols = line.split("\\s+");
			// A df line "/dev/sda1 1000 500 500 50% /" has six columns and both ends start with
			// "/", so it gives "/dev/sda1(/)". tmpfs lines are dropped because their first column
			// does not start with "/".
			if (cols.length == 6 && cols[0].startsWith("/") && cols[5].startsWith("/"))
				mounted.add(cols[0] + "(" + cols[5] + ")");
		}
		assertFalse(mounted.isEmpty());
		BusinessObject monitor = monitorOn("Unix", "Telnet", "Linux", "23", KernelTestStore.TEST_USER,
				KernelTestStore.TEST_PASSWORD);

		// Unchecking the first mount means the result must be every other mount, in the order they
		// were offered.
		List<String> names = pick(monitor, mounted.get(0));
		assertEquals(mounted, offered);
		assertEquals(mounted.subList(1, mounted.size()), names);
	}

	@Test
	public void telnetOffersTheDisksAgainOverTheKeptConnectionAfterAnIdleLongerThanItsTimeout() throws Exception {
		BusinessObject monitor = monitorOn("Unix", "Telnet", "Linux", "23", KernelTestStore.TEST_USER,
				KernelTestStore.TEST_PASSWORD);
		BusinessObject eq = api.get_BusObService().GetBusinessObject("Equipment", KernelTestStore.text(monitor, "EquipmentId"));
		// A 2000 timeout, so the 3000 ms sleep below outlasts it before the second lookup on the
		// kept connection.
		eq.GetField("Timeout").SetValue(new SiteviewValue("2000"));
		eq.SaveObject(api, true, true);

		List<String> first = pick(monitor);
		Thread.sleep(3000);
		assertFalse(first.isEmpty());
		// After the idle period the lookup must return the same disks as the first one.
		assertEquals(first, pick(monitor));
	}

	@Test
	public void windowsOffersTheLocalDisksThroughWmi() throws Exception {
		WmiStub windows = new WmiStub("administrator", "win-pw");
		windows.add("Win32_OperatingSystem", "Caption", "Microsoft Windows Server 2012 R2");
		windows.add("Win32_LogicalDisk", "DeviceID", "C:", "DriveType", "3", "Name", "C:");
		// D: has DriveType 5 and is excluded; C: and E: are offered in that order.
		windows.add("Win32_LogicalDisk", "DeviceID", "D:", "DriveType", "5", "Name", "D:");
		windows.add("Win32_LogicalDisk", "DeviceID", "E:", "DriveType", "3", "Name", "E:");
		int port = windows.start(0);
		try {
			BusinessObject monitor = monitorOn("Windows", "WMI", "Windows", String.valueOf(port), "administrator",
					"win-pw");
			List<String> names = pick(monitor);
			assertEquals(Arrays.asList("C:", "E:"), offered);
			assertEquals(Arrays.asList("C:", "E:"), names);
		} finally {
			windows.stop();
		}
	}

	@Test
	public void failedLookupGivesNullWithoutADialog() throws Exception {
		BusinessObject monitor = monitorOn("Unix", "SSH", "Linux", "22", KernelTestStore.TEST_USER, "wrong-password");
		// A refused SSH login makes runHardDisk return null, and no Table dialog is left open
		// afterwards.
		assertEquals(null, GetDiskErrorInfo.runHardDisk(monitor));
		assertEquals(null, shellWith(display, Table.class));
	}
}
