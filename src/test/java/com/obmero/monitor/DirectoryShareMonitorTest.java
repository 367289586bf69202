package com.obmero.monitor;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.stubs.wmi.WmiStub;

/**
 * Directory share of a Windows equipment (reached through the WMI stand-in) on Samba at
 * 127.0.0.1:445, share "eccshare" (/srv/eccshare with dir1) for user ecctest, as .ci/run sets up.
 */
public class DirectoryShareMonitorTest {

	private static ISiteviewApi api;
	private WmiStub windows;

	@BeforeClass
	public static void store() throws Exception {
		api = KernelTestStore.open();
	}

	@After
	public void stopWindows() {
		// The stub is created inside each test, so it is null when a test stops before
		// shareStatus; it is stopped after every test.
		if (windows != null)
			windows.stop();
	}

	/** The share status that a run on the path gives, the WMI host taking the same login. */
	private String shareStatus(String password, String path) throws Exception {
		// The stub accepts exactly the password the equipment carries, so the WMI login always
		// succeeds and only the Samba login can be refused.
		windows = new WmiStub(KernelTestStore.TEST_USER, password);
		windows.add("Win32_OperatingSystem", "Caption", "Microsoft Windows Server 2012 R2");
		int port = windows.start(0);
		BusinessObject eq = KernelTestStore.windowsEquipment(api, port, KernelTestStore.TEST_USER, password);
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "DirectoryShare", "EquipmentId",
				eq.get_RecId(), "IsKeepalive", "1", "SpecialProperties", "directoryPath=" + path);
		// The run's result is ignored; only the stored MonitorValue is compared.
		KernelTestStore.monitorOfType(api, "DirectoryShare").run(false, monitor, api, null);
		return KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorValue");
	}

	@Test
	public void existingShareDirectoryIsShared() throws Exception {
		assertEquals("ShareStatus=Share", shareStatus(KernelTestStore.TEST_PASSWORD, "\\\\127.0.0.1\\eccshare\\dir1"));
	}

	@Test
	public void missingDirectoryIsNotShared() throws Exception {
		assertEquals("ShareStatus=Not Share", shareStatus(KernelTestStore.TEST_PASSWORD, "\\\\127.0.0.1\\eccshare\\nodir"));
	}

	@Test
	public void refusedShareLoginIsNotShared() throws Exception {
		assertEquals("ShareStatus=Not Share", shareStatus("wrong-password", "\\\\127.0.0.1\\eccshare\\dir1"));
	}

	@Test
	public void pathWithoutBackslashIsAPathError() throws Exception {
		// A path without leading backslashes is rejected before any share access; the value
		// carries the text after the comma verbatim.
		assertEquals("ShareStatus=path error,e.\\path", shareStatus(KernelTestStore.TEST_PASSWORD, "127.0.0.1/eccshare"));
	}
}
