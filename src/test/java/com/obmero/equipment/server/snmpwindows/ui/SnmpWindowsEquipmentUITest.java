/*
 * Tests the SNMP Windows equipment panel against a real snmpd process started once for the class
 * on the loopback address at PORT. startSnmpd writes a config with read-only community public and
 * a fixed sysdescr, launches snmpd and gives it a second to come up, and stopSnmpd ends it. Before
 * each test a Win2012 model row is inserted, and that name ends up in the saved model and title.
 * openNew creates the object and types the host, after which the tests save, edit, or run the
 * connection test on the listening port or on one where nothing answers.
 */
package com.obmero.equipment.server.snmpwindows.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.eclipse.swt.widgets.Shell;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;

import com.obmero.equipment.ui.EquipmentPanelFixture;
import com.obmero.equipment.ui.EquipmentStore;

/**
 * The SNMP Windows panel against Debian's snmpd, started here on 127.0.0.1:11161.
 */
public class SnmpWindowsEquipmentUITest extends EquipmentPanelFixture {

	private static final int PORT = 11161;
	private static Process snmpd;
	private static File dir;

	@BeforeClass
	public static void startSnmpd() throws Exception {
		dir = Files.createTempDirectory("snmpd").toFile();
		File conf = new File(dir, "snmpd.conf");
		Files.write(conf.toPath(), ("rocommunity public 127.0.0.1\nsysdescr ECC test agent\n")
				.getBytes(StandardCharsets.ISO_8859_1));
		// -f keeps snmpd in the foreground so this Process handle is the daemon itself, -C skips
		// the default config files so only conf applies, and -Lf sends its log to a file in the
		// temp directory.
		snmpd = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-C", "-c", conf.getPath(), "-Lf",
				new File(dir, "snmpd.log").getPath(), "udp:127.0.0.1:" + PORT).redirectErrorStream(true).start();
		// isAlive after the one-second wait catches an snmpd that exited at start, for example
		// when the binary is missing or the config is rejected.
		Thread.sleep(1000);
		assertTrue("snmpd (Debian package snmpd) did not start", snmpd.isAlive());
	}

	@AfterClass
	public static void stopSnmpd() throws Exception {
		if (snmpd != null) {
			snmpd.destroy();
			// destroy only requests termination, and the bounded waitFor keeps teardown from
			// hanging if the process is slow to exit.
			snmpd.waitFor(5, TimeUnit.SECONDS);
		}
	}

	@Before
	public void setUp() throws Exception {
		// The store is rebuilt for every test, so the model has to be inserted per test. Its
		// ModelName Win2012 is what the save puts into equipmentModel and into the title.
		store.exec("insert into EquipmentModel (RecId, ModelName, EquipmentType, SubType) values ('M1', 'Win2012', '服务器', 'Windows')");
	}

	private BusinessObject openNew() throws Exception {
		BusinessObject bo = store.api.get_BusObService().Create("Equipment.SnmpWindows");
		EquipmentStore.open(new SnmpWindowsEquipmentUI(store.api, bo), shell, true);
		EquipmentStore.type(shell, "主机名称", "127.0.0.1");
		return bo;
	}

	@Test
	public void createThenEditSavesEquipmentAndAsset() throws Exception {
		BusinessObject bo = openNew();
		EquipmentStore.click(shell, "保存");
		// Defaults are SNMP v2c, community public and port 161, and the title is the host followed
		// by '(Snmp Windows-' and the model name.
		assertEquals(Arrays.asList("127.0.0.1(Snmp Windows-Win2012)|127.0.0.1|SNMP|Win2012|v2c|public|161"),
				store.column("select concat_ws('|', Title, ServerAddress, connectiontype, equipmentModel, SnmpVersion,"
						+ " Community, SnmpPort) from Equipment where EquipmentType='SnmpWindows'"));
		assertEquals(Arrays.asList(bo.get_RecId() + "|127.0.0.1(Snmp Windows-Win2012)|127.0.0.1"),
				store.column("select concat_ws('|', GBCode, AssetsName, IPAddress) from HardwareAssets"));

		Shell editShell = new Shell(shell.getDisplay());
		EquipmentStore.open(new SnmpWindowsEquipmentUI(store.api,
				store.api.get_BusObService().GetBusinessObject("Equipment.SnmpWindows", bo.get_RecId())), editShell, false);
		EquipmentStore.type(editShell, "标题", "dc1");
		EquipmentStore.click(editShell, "保存");
		assertEquals(Arrays.asList("dc1"), store.column("select Title from Equipment"));
		// Renaming the equipment carries the new title over to the asset's AssetsName as well.
		assertEquals(Arrays.asList("dc1"), store.column("select AssetsName from HardwareAssets"));
	}

	@Test
	public void connectionTestGetsSysDescr() throws Exception {
		openNew();
		// The default port 161 is not where the test snmpd listens, so PORT is typed into the SNMP
		// port field.
		EquipmentStore.type(shell, "SNMP端口", String.valueOf(PORT));
		String dialog = EquipmentStore.clickForDialog(shell, "测试连接");
		assertTrue(dialog, dialog.contains("连接成功：ECC test agent"));
	}

	@Test
	public void connectionTestFailsWhereNothingAnswers() throws Exception {
		openNew();
		// Nothing listens on PORT + 7, so no reply arrives and the connection test must report
		// failure.
		EquipmentStore.type(shell, "SNMP端口", String.valueOf(PORT + 7));
		String dialog = EquipmentStore.clickForDialog(shell, "测试连接");
		assertTrue(dialog, dialog.contains("连接失败"));
	}
}
