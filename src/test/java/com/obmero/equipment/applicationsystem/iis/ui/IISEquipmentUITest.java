/*
 * Exercises the IIS equipment panel: saving a new record, editing it, refusing an empty password,
 * and its connection test against a local WmiStub server. openNew creates an Equipment.IIS object,
 * opens the panel in create mode and fills address and password, leaving each test to click save
 * or the connection-test button. openOnStandIn starts the WmiStub with one Win32_OperatingSystem
 * row and puts the stub's port into the object's Port before the click. tearDown stops the stub
 * only in tests that started one.
 */
package com.obmero.equipment.applicationsystem.iis.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;

import com.obmero.equipment.ui.EquipmentPanelFixture;
import com.obmero.equipment.ui.EquipmentStore;
import com.obmero.stubs.wmi.WmiStub;

/**
 * The IIS panel; its connection test against the WMI stand-in (stubs/wmi) on 127.0.0.1.
 */
public class IISEquipmentUITest extends EquipmentPanelFixture {

	private WmiStub wmi;

	@After
	public void tearDown() throws Exception {
		if (wmi != null)
			wmi.stop();
	}

	private BusinessObject openNew(String host, String password) throws Exception {
		BusinessObject bo = store.api.get_BusObService().Create("Equipment.IIS");
		EquipmentStore.open(new IISEquipmentUI(store.api, bo), shell, true);
		EquipmentStore.type(shell, "设备IP地址", host);
		EquipmentStore.type(shell, "密码", password);
		return bo;
	}

	@Test
	public void createThenEditIIS() throws Exception {
		BusinessObject bo = openNew("10.1.2.3", "secret");
		EquipmentStore.click(shell, "保存");
		// Everything past the address and password is a default the panel fills in: a title of the
		// address plus '(WindowsIIS)', os Windows, connection type WMI, Keepalives 3 and user
		// administrator.
		assertEquals(Arrays.asList("10.1.2.3(WindowsIIS)|10.1.2.3|Windows|WMI|3|administrator|secret"),
				store.column("select concat_ws('|', Title, ServerAddress, os, connectiontype, Keepalives, username, passwd)"
						+ " from Equipment where EquipmentType='IIS'"));
		// Saving also writes one HardwareAssets row whose GBCode is the equipment's RecId.
		assertEquals(Arrays.asList(bo.get_RecId()), store.column("select GBCode from HardwareAssets"));

		Shell editShell = new Shell(shell.getDisplay());
		EquipmentStore.open(new IISEquipmentUI(store.api,
				store.api.get_BusObService().GetBusinessObject("Equipment.IIS", bo.get_RecId())), editShell, false);
		EquipmentStore.type(editShell, "操作系统", "Windows 2008");
		EquipmentStore.click(editShell, "保存");
		// an edited record keeps its title, and its asset is the stored one
		assertEquals(Arrays.asList("10.1.2.3(WindowsIIS)|Windows 2008"), store.column("select concat_ws('|', Title, os) from Equipment"));
		assertEquals(Arrays.asList(bo.get_RecId()), store.column("select GBCode from HardwareAssets"));
	}

	@Test
	public void emptyPasswordIsRefused() throws Exception {
		openNew("10.1.2.3", "");
		String dialog = EquipmentStore.clickForDialog(shell, "保存");
		assertTrue(dialog, dialog.contains("|密码不能为空|"));
		assertTrue(store.column("select RecId from Equipment").isEmpty());
	}

	/** A new IIS record on the stand-in's port (the record's Port; the form has no field for it). */
	private void openOnStandIn(String password) throws Exception {
		wmi = new WmiStub("administrator", "secret");
		wmi.add("Win32_OperatingSystem", "Caption", "Microsoft Windows Server 2008 R2 Enterprise", "CSDVersion",
				"Service Pack 1", "OSArchitecture", "64-bit", "MUILanguages", "en-US");
		// start returns the port the stub actually listens on, and that port is what the record is
		// given below.
		int port = wmi.start(0);
		BusinessObject bo = openNew("127.0.0.1", password);
		bo.GetField("Port").SetValue(new SiteviewValue(String.valueOf(port)));
	}

	@Test
	public void connectionTestReadsTheOperatingSystemOverWmi() throws Exception {
		openOnStandIn("secret");
		String dialog = EquipmentStore.clickForDialog(shell, "测试连接");
		assertTrue(dialog, dialog.contains("连接成功：Microsoft Windows Server 2008 R2 Enterprise Service Pack 1 64-bit en-US"));
		// The last query the stub received must be a four-column select on Win32_OperatingSystem
		// naming MUILanguages and CSDVersion. The success text joins caption, service pack,
		// architecture and languages with single spaces.
		String query = wmi.queries().get(wmi.queries().size() - 1);
		assertTrue(query, query.matches("(?i)select (\\w+,){3}\\w+ from Win32_OperatingSystem")
				&& query.contains("MUILanguages") && query.contains("CSDVersion"));
	}

	@Test
	public void connectionTestFailsWhenTheLoginIsRefused() throws Exception {
		// The stub accepts only the password secret, so 'wrong' makes it refuse the login and the
		// dialog must report failure.
		openOnStandIn("wrong");
		String dialog = EquipmentStore.clickForDialog(shell, "测试连接");
		assertTrue(dialog, dialog.contains("连接失败"));
	}
}
