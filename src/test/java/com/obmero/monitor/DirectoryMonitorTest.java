/*
 * Runs the Directory monitor against real directories over SSH and against a WmiStub serving
 * CIM_LogicalFile rows. runOn creates a Monitor record whose SpecialProperties carry
 * directoryPath, looks up the monitor implementation by type and runs it. It asserts the run's
 * result and returns the reloaded record for its MonitorValue and MonitorStatus. sshEquipment
 * builds a Unix SSH equipment with the KernelTestStore test account and a chosen os; the Windows
 * tests build equipment on the stub's port through windowsEquipment.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.stubs.wmi.WmiStub;

/**
 * Directory file count and size: over SSH on 127.0.0.1 (user ecctest) and on a Windows equipment
 * through the WMI stand-in.
 */
public class DirectoryMonitorTest {

	private static ISiteviewApi api;

	@BeforeClass
	public static void store() throws Exception {
		api = KernelTestStore.open();
	}

	private BusinessObject runOn(BusinessObject eq, String path, boolean expected) throws Exception {
		// The path is placed into SpecialProperties as is, after 'directoryPath=', and IsKeepalive
		// is set to 1.
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "Directory", "EquipmentId",
				eq.get_RecId(), "IsKeepalive", "1", "SpecialProperties", "directoryPath=" + path);
		assertEquals(expected, KernelTestStore.monitorOfType(api, "Directory").run(false, monitor, api, null));
		return KernelTestStore.reload(api, monitor);
	}

	private BusinessObject sshEquipment() throws Exception {
		return sshEquipment("Linux");
	}

	private BusinessObject sshEquipment(String os) throws Exception {
		return KernelTestStore.create(api, "Equipment", "EquipmentType", "Unix", "connectiontype", "SSH", "os", os,
				"ServerAddress", KernelTestStore.HOST, "Port", "22", "username", KernelTestStore.TEST_USER, "passwd",
				KernelTestStore.TEST_PASSWORD);
	}

	@Test
	public void sshCountsTheEntriesAndSizesTheDirectory() throws Exception {
		// The directory name contains a space and a single quote, and the run is still expected to
		// succeed on it.
		Path dir = Files.createTempDirectory("ecc dir 'directory");
		Files.write(dir.resolve("a.txt"), new byte[3000]);
		Files.createDirectory(dir.resolve("sub"));
		Files.write(dir.resolve("sub").resolve("b.log"), new byte[5000]);
		// Both directories are opened to read and enter for everyone so the SSH test account can
		// list them.
		for (Path p : new Path[] { dir, dir.resolve("sub") })
			Files.setPosixFilePermissions(p, PosixFilePermissions.fromString("rwxr-xr-x"));
		// du -sb gives the apparent size in bytes of the whole tree; the expected SIZE is that
		// number divided by 1024.
		Process du = new ProcessBuilder("du", "-sb", dir.toString()).start();
		String bytes = new String(du.getInputStream().readAllBytes()).split("\t")[0];
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		try {
			BusinessObject monitor = runOn(sshEquipment(), dir.toString(), true);
			// DecimalFormat with ROOT symbols prints a dot whatever the default locale, so SIZE
			// must not follow the GERMANY default set above. For example, 12800 bytes give 12.5
			// and 12288 give 12.
			assertEquals("FILE_COUNT=2,SIZE=" + new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT))
					.format(Double.parseDouble(bytes) / 1024), KernelTestStore.text(monitor, "MonitorValue"));
			assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
			// '1.5M' converts to KB as 1.5 × 1024 = 1536.
			assertEquals(1536.0, DirectoryPlatform.getUnitConversion("1.5M", 0), 0);
		} finally {
			Locale.setDefault(locale);
		}
		// Solaris reads the size in KB, as the others give it
		Process duK = new ProcessBuilder("du", "-sk", dir.toString()).start();
		String kb = new String(duK.getInputStream().readAllBytes()).split("\t")[0];
		BusinessObject monitor = runOn(sshEquipment("Sun Solaris"), dir.toString(), true);
		assertEquals("FILE_COUNT=2,SIZE=" + kb, KernelTestStore.text(monitor, "MonitorValue"));
		// The '$' in the file name and the pattern must reach the match literally; the result
		// lists each full path followed by a comma.
		Files.write(dir.resolve("cost$1.txt"), new byte[1]);
		// The connection is looked up by the equipment's RecId and closed in finally even if the
		// assertion fails.
		EquipmentConnection conn = EquipmentConnectionManager.getEquipmentConnction(sshEquipment().get_RecId());
		try {
			assertEquals(dir.resolve("cost$1.txt") + ",",
					DirectoryPlatform.getLinuxMatchFileNameInDirectory(conn, "cost$*", dir.toString()));
		} finally {
			conn.close();
		}
		// Reverse path order puts every file before its directory, so each directory is already
		// empty when deleted.
		try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
			files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void sshMissingDirectoryIsNotFound() throws Exception {
		// A missing directory makes the run return false, with n/a for both values.
		BusinessObject monitor = runOn(sshEquipment(), "/no/such/dir", false);
		assertEquals("STATUS=directory not found,FILE_COUNT=n/a,SIZE=n/a", KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void windowsSumsTheFilesOfTheFolderTreeThroughWmi() throws Exception {
		WmiStub windows = new WmiStub("administrator", "win-pw");
		windows.add("Win32_OperatingSystem", "Caption", "Microsoft Windows Server 2012 R2");
		windows.add("CIM_LogicalFile", "Drive", "c:", "Path", "\\data\\", "Name", "c:\\data\\a.txt", "FileType",
				"Text Document", "FileSize", "2048");
		windows.add("CIM_LogicalFile", "Drive", "c:", "Path", "\\data\\", "Name", "c:\\data\\logs", "FileType",
				"File Folder", "FileSize", null);
		windows.add("CIM_LogicalFile", "Drive", "c:", "Path", "\\data\\logs\\", "Name", "c:\\data\\logs\\b.log",
				"FileType", "Text Document", "FileSize", "1536");
		// This d: row shares the path but not the drive, so it must stay out of the result.
		windows.add("CIM_LogicalFile", "Drive", "d:", "Path", "\\data\\", "Name", "d:\\data\\other.txt", "FileType",
				"Text Document", "FileSize", "999999");
		// start returns the port the stub listens on, and windowsEquipment points the equipment at
		// it.
		int port = windows.start(0);
		try {
			BusinessObject eq = KernelTestStore.windowsEquipment(api, port, "administrator", "win-pw");
			BusinessObject monitor = runOn(eq, "C:\\data", true);
			// SIZE 3.5 is (2048 + 1536) / 1024 KB, so the file inside the sub-folder counts and
			// the d: file does not.
			assertEquals("FILE_COUNT=2,SIZE=3.5", KernelTestStore.text(monitor, "MonitorValue"));
			// the sub-folder is read with its own query: drive and path, backslashes doubled in WQL
			String last = windows.queries().get(windows.queries().size() - 1);
			assertTrue(last, last.endsWith(" from CIM_LogicalFile Where drive='c:' and path='\\\\data\\\\logs\\\\'"));

			// A path with no rows gives the same not-found status as over SSH and a run that
			// returns false.
			monitor = runOn(eq, "C:\\missing", false);
			assertEquals("STATUS=directory not found,FILE_COUNT=n/a,SIZE=n/a", KernelTestStore.text(monitor, "MonitorValue"));
		} finally {
			windows.stop();
		}
	}

	@Test
	public void refusedWmiLoginFailsTheRun() throws Exception {
		WmiStub windows = new WmiStub("administrator", "win-pw");
		windows.add("Win32_OperatingSystem", "Caption", "Microsoft Windows Server 2012 R2");
		int port = windows.start(0);
		try {
			// The stub accepts only win-pw, so this login is refused.
			BusinessObject eq = KernelTestStore.windowsEquipment(api, port, "administrator", "wrong");
			BusinessObject monitor = runOn(eq, "C:\\data", false);
			assertTrue(KernelTestStore.text(monitor, "MonitorValue").startsWith("STATUS=Cannot connect to equipment 127.0.0.1"));
			// After the refused login not a single query reaches the stub.
			assertTrue(windows.queries().isEmpty());
		} finally {
			windows.stop();
		}
	}
}
