/*
 * Builds a ProxyPing monitor the way the editor does. It creates an "EccMonitor.ProxyPing" object
 * linked to an SSH equipment and builds ProxyPingMonitorUI through its (ISiteviewApi,
 * BusinessObject) constructor by reflection. It opens the panel in a shell through EquipmentStore,
 * fills in the IP and packet count fields, and presses Save. It then checks the saved type,
 * SpecialProperties and Title, and starts the scheduler to see the saved record ping successfully.
 * The TestContext rule supplies the RWT context that Display needs, and @After stops the
 * scheduler.
 */
package com.obmero.monitor.proxyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.custom.ui.control.CustomControlHolder;
import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi;
import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.equipment.ui.EquipmentStore;
import com.obmero.monitor.proxyping.nls.ProxyPingMessage;

import siteview.CustomPanelExtension;

/**
 * A proxy ping monitor made on an equipment record (SSH on 127.0.0.1:22, user ecctest) in its
 * panel as the editor makes it, saved, and run by the scheduler with what the panel saved.
 */
public class ProxyPingMonitorUITest {

	@Rule
	public TestContext context = new TestContext();

	@After
	public void stop() throws Exception {
		EccSchedulerManager.stopScheduler();
	}

	@Test
	public void panelSavesItsFieldsAndTheScheduledRunPingsWithThem() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject equipment = KernelTestStore.create(api, "Equipment", "ServerAddress", KernelTestStore.HOST,
				"Port", "22", "connectiontype", "SSH", "os", "Linux", "username", KernelTestStore.TEST_USER, "passwd",
				KernelTestStore.TEST_PASSWORD);
		BusinessObject monitor = api.get_BusObService().Create("EccMonitor.ProxyPing");
		// Only the equipment link is set by hand; every other field comes from the panel.
		monitor.GetField("EquipmentId").SetValue(new SiteviewValue(equipment.get_RecId()));

		Shell shell = new Shell(new Display());
		shell.setLayout(new GridLayout());
		// as the editor makes the panel that the type's CUSTOM_ definition names
		CustomPanelExtension panel = ProxyPingMonitorUI.class
				.getDeclaredConstructor(ISiteviewApi.class, BusinessObject.class).newInstance(api, monitor);
		EquipmentStore.open(panel, shell, true);
		// Fields are found by their label text from ProxyPingMessage, not by their position.
		holder(shell, ProxyPingMessage.get().IP).setText(new SiteviewValue("127.0.0.1"));
		holder(shell, ProxyPingMessage.get().PACKET_COUNT).setText(new SiteviewValue("2"));
		PickerTestUi.click(PickerTestUi.button(shell, UIMessage.get().SAVE));

		monitor = KernelTestStore.reload(api, monitor);
		assertEquals("ProxyPing", KernelTestStore.text(monitor, "MonitorType"));
		// The untouched fields keep their defaults, size=32 and timeout=5000, and the saved order
		// puts the entered IP last.
		assertEquals("kInitialPacketCount=2::::size=32::::timeout=5000::::IP=127.0.0.1",
				KernelTestStore.text(monitor, "SpecialProperties"));
		// Title is the type's localized title, then ":", then the IP.
		assertEquals(ProxyPingMessage.getNls(ProxyPingMessage.getTITLE()) + ":127.0.0.1",
				KernelTestStore.text(monitor, "Title"));

		EccSchedulerManager.startScheduler(api);
		// Up to 150 polls of 100 ms, about 15 s, waiting for the scheduled run to store
		// MonitorStatusTimes.
		for (int i = 0; i < 150 && KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorStatusTimes") == null; i++)
			Thread.sleep(100);
		monitor = KernelTestStore.reload(api, monitor);
		String value = KernelTestStore.text(monitor, "MonitorValue");
		assertTrue(value, value.matches("PERCENT_GOOD=100,ROUND_TRIP_TIME=\\d+\\.\\d\\d"));
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	/**
	 * Walks every control holder under the form and returns the first whose label matches exactly;
	 * an unknown label fails with an AssertionError naming it, and the cast fails if the field is
	 * not a text holder.
	 */
	private static CustomTextHolder holder(Composite form, String label) {
		for (CustomControlHolder holder : CustomControlHolder.findHolders(form)) {
			if (holder.getLabelText().equals(label))
				return (CustomTextHolder) holder;
		}
		throw new AssertionError("no field " + label);
	}
}
