/*
 * Drives the SSL monitor form through the equipment panel fixture and checks what reaches the
 * Monitor table. Fields are written into SpecialProperties in the order they were first set, so
 * the default timeout leads. Editing reopens the stored record in a new shell and rewrites the
 * changed value in its place.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

import Siteview.Api.BusinessObject;

import com.obmero.equipment.ui.EquipmentPanelFixture;
import com.obmero.equipment.ui.EquipmentStore;

/**
 * The monitor form composites through the SSL monitor's panel: its fields are keys of
 * SpecialProperties ("key=value" joined by "::::").
 */
public class SSLMonitorUITest extends EquipmentPanelFixture {

	@Before
	public void setUp() throws Exception {
		// Each test gets its own Monitor table in the fixture's store, with the columns that the
		// save writes.
		store.exec("CREATE TABLE Monitor (RecId VARCHAR(32) PRIMARY KEY, MonitorType VARCHAR(50), Title VARCHAR(200),"
				+ " Frequency INT, SpecialProperties VARCHAR(2000), CreatedDateTime TIMESTAMP, CreatedBy VARCHAR(100),"
				+ " LastModDateTime TIMESTAMP, LastModBy VARCHAR(100))");
	}

	@Test
	public void fieldsAreKeysOfSpecialProperties() throws Exception {
		BusinessObject bo = store.api.get_BusObService().Create("EccMonitor.SSL");
		EquipmentStore.open(new SSLMonitorUI(store.api, bo), shell, true);
		EquipmentStore.type(shell, "U  R  L", "https://a.example/x");
		EquipmentStore.type(shell, "Proxy user", "bob");
		EquipmentStore.click(shell, "保存");
		// Title is "SSL(HTTPS):" plus the URL, and Frequency defaults to 10. timeOut=5000 was
		// present before either field was typed.
		assertEquals(Arrays.asList("SSL(HTTPS):https://a.example/x|10|timeOut=5000::::urlStr=https://a.example/x::::proxyServerUser=bob"),
				store.column("select concat_ws('|', Title, Frequency, SpecialProperties) from Monitor where MonitorType='SSL'"));

		Shell editShell = new Shell(shell.getDisplay());
		EquipmentStore.open(new SSLMonitorUI(store.api,
				store.api.get_BusObService().GetBusinessObject("EccMonitor.SSL", bo.get_RecId())), editShell, false);
		assertEquals("bob", ((Text) EquipmentStore.holder(editShell, "Proxy user").getControl()).getText());
		// Replacing 5000 with 800 keeps timeOut in first place rather than moving it to the end.
		EquipmentStore.type(editShell, "Timeout", "800");
		EquipmentStore.click(editShell, "保存");
		assertEquals(Arrays.asList("timeOut=800::::urlStr=https://a.example/x::::proxyServerUser=bob"),
				store.column("select SpecialProperties from Monitor"));
	}

	/** A URL the panel's check refuses is not written, and the form is not saved while it shows. */
	@Test
	public void refusedUrlIsNotSaved() throws Exception {
		BusinessObject bo = store.api.get_BusObService().Create("EccMonitor.SSL");
		EquipmentStore.open(new SSLMonitorUI(store.api, bo), shell, true);
		EquipmentStore.type(shell, "U  R  L", "localhost");
		// The refused URL is never written, so SpecialProperties still holds only the default
		// timeout.
		assertEquals("timeOut=5000", bo.GetField("SpecialProperties").get_NativeValue());
		String dialog = EquipmentStore.clickForDialog(shell, "保存");
		assertTrue(dialog, dialog.contains("Enter a URL such as https://www.alipay.com/"));
		assertTrue(store.column("select RecId from Monitor").isEmpty());
	}
}
