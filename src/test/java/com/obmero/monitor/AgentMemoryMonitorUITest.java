/*
 * Builds the agent memory monitor panel in a fresh shell through EquipmentStore.open in create
 * mode. It types a title into the first Text widget and clicks the button labelled with the
 * localized SAVE message. It then reloads the record from the KernelTestStore and checks that both
 * the title and the monitor type AgentMemory were stored.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi;
import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.equipment.ui.EquipmentStore;

/** The panel of a new agent memory monitor: its title saved with the panel's save button. */
public class AgentMemoryMonitorUITest {

	@Rule
	public TestContext context = new TestContext();

	@Test
	public void savesTheNewMonitor() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject monitor = api.get_BusObService().Create("EccMonitor.AgentMemory");
		Shell shell = new Shell(new Display());
		EquipmentStore.open(new AgentMemoryMonitorUI(api, monitor), shell, true);

		// The title field is found as the first Text widget in the shell, so this depends on the
		// order in which the panel creates its widgets.
		PickerTestUi.find(shell, Text.class).get(0).setText("host memory");
		PickerTestUi.click(PickerTestUi.button(shell, UIMessage.get().SAVE));

		monitor = KernelTestStore.reload(api, monitor);
		assertEquals("host memory", KernelTestStore.text(monitor, "Title"));
		assertEquals("AgentMemory", KernelTestStore.text(monitor, "MonitorType"));
	}
}
