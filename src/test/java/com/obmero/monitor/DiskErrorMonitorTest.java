/*
 * Runs the DiskError monitor against SSH and WMI equipment and checks the MonitorValue and
 * MonitorStatus it stores. Each test builds equipment and a monitor record in the kernel test
 * store, runs the monitor once, and reloads the record to read what the run saved. For the
 * ecctest-smart account the smartctl text is whatever the test writes to a local file, so that
 * write has to happen before the run. The file is deleted after every test so no later run reads
 * old output.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.stubs.wmi.WmiStub;

/**
 * SMART error log of a disk over SSH on 127.0.0.1. Account ecctest runs the real smartctl; for
 * account ecctest-smart sshd prints what the test puts in /tmp/ecctest-smartctl.out instead
 * (stubs/smartctl/smartctl-replay.sh, set up by .ci/run), as a host with a SMART disk would.
 */
public class DiskErrorMonitorTest {

	/**
	 * Printed as smartctl output when the ecctest-smart account is used. It is written by
	 * valueWithSmartctlOutput and removed after each test.
	 */
	private static final Path SMARTCTL_OUTPUT = Paths.get("/tmp/ecctest-smartctl.out");
	/**
	 * These are the opening lines of smartctl output that come before the error log section. Each
	 * test appends its own log after them, keeping the same \r\n line endings.
	 */
	private static final String HEADER = "smartctl 7.3 2022-02-28 r5338 [x86_64-linux-6.1.0-13-amd64] (local build)\r\n"
			+ "Copyright (C) 2002-22, Bruce Allen, Christian Franke, www.smartmontools.org\r\n\r\n"
			+ "=== START OF READ SMART DATA SECTION ===\r\n";

	private static ISiteviewApi api;

	@BeforeClass
	public static void store() throws Exception {
		api = KernelTestStore.open();
	}

	/**
	 * This runs even when the test failed, and deleteIfExists does nothing for tests that never
	 * wrote the file.
	 */
	@After
	public void removeOutput() throws Exception {
		Files.deleteIfExists(SMARTCTL_OUTPUT);
	}

	/**
	 * Creates a DiskError monitor for one disk and asserts that run returns expected. It returns
	 * the record reloaded, so the fields saved by the run are visible; expected is false only for
	 * the unreadable device.
	 */
	private BusinessObject run(BusinessObject eq, String disk, boolean expected) throws Exception {
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "DiskError", "EquipmentId",
				eq.get_RecId(), "IsKeepalive", "1", "SpecialProperties", "diskName=" + disk);
		assertEquals(expected, KernelTestStore.monitorOfType(api, "DiskError").run(false, monitor, api, null));
		return KernelTestStore.reload(api, monitor);
	}

	private BusinessObject sshEquipment(String user) throws Exception {
		return KernelTestStore.create(api, "Equipment", "EquipmentType", "Unix", "connectiontype", "SSH", "os", "Linux",
				"ServerAddress", KernelTestStore.HOST, "Port", "22", "username", user, "passwd",
				KernelTestStore.TEST_PASSWORD);
	}

	private String valueWithSmartctlOutput(String output) throws Exception {
		// The file must be in place before the run, because the remote side prints its content in
		// place of real smartctl output.
		Files.write(SMARTCTL_OUTPUT, output.getBytes(StandardCharsets.UTF_8));
		return KernelTestStore.text(run(sshEquipment("ecctest-smart"), "/dev/sda", true), "MonitorValue");
	}

	@Test
	public void errorLogCountsItsLinesAndReportsTheLast() throws Exception {
		// The expected count is 4, not the ATA Error Count of 1. Four non-blank lines follow the
		// section header: the version, the ATA count, the CR legend and the Error 1 line.
		// DISK_ERROR is the last of them.
		assertEquals("DISK_ERROR_COUNT=4,DISK_ERROR=Error 1 occurred at disk power-on lifetime: 1673 hours (69 days + 17 hours)",
				valueWithSmartctlOutput(HEADER + "SMART Error Log Version: 1\r\nATA Error Count: 1\r\n\r\n"
						+ "  CR = Command Register [HEX]\r\n\r\n"
						+ "Error 1 occurred at disk power-on lifetime: 1673 hours (69 days + 17 hours)\r\n\r\n"));
	}

	@Test
	public void noErrorsLoggedCountsNone() throws Exception {
		// The count is 0 even though two non-blank lines follow the header, so "No Errors Logged"
		// is handled as its own case rather than counted.
		assertEquals("DISK_ERROR_COUNT=0,DISK_ERROR=No Errors Logged",
				valueWithSmartctlOutput(HEADER + "SMART Error Log Version: 1\r\nNo Errors Logged\r\n\r\n"));
	}

	@Test
	public void deviceThatSmartctlCannotReadIsNotThere() throws Exception {
		// A device smartctl cannot read makes run return false and sets the status to error. The
		// value names the device exactly as given, including its (ext4) suffix.
		BusinessObject monitor = run(sshEquipment(KernelTestStore.TEST_USER), "/dev/ecc-no-disk(ext4)", false);
		assertEquals("STATUS=/dev/ecc-no-disk(ext4) is not exit,DISK_ERROR=n/a", KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void windowsEquipmentIsNotChecked() throws Exception {
		WmiStub windows = new WmiStub("administrator", "win-pw");
		windows.add("Win32_OperatingSystem", "Caption", "Microsoft Windows Server 2012 R2");
		int port = windows.start(0);
		try {
			BusinessObject eq = KernelTestStore.windowsEquipment(api, port, "administrator", "win-pw");
			// On Windows equipment the run still returns true, but it stores an empty value with
			// status good.
			BusinessObject monitor = run(eq, "C:", true);
			assertEquals("", KernelTestStore.text(monitor, "MonitorValue"));
			assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
		} finally {
			// Stopped in finally so the WMI server is shut down even when an assertion fails.
			windows.stop();
		}
	}
}
