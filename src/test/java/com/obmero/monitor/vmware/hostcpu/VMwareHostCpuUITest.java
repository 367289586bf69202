/*
 * Drives the panel of a new VMware host CPU monitor in a RAP test context: the panel opens on a
 * freshly created business object, the test types a title into the first text field and presses
 * the save button, then checks on the reloaded object that Title and the IsKeepalive flag were
 * stored.
 */
package com.obmero.monitor.vmware.hostcpu;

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

/** The panel of a new VMware host CPU monitor: title, run frequency, and the save that keeps it alive. */
public class VMwareHostCpuUITest {

	@Rule
	public TestContext context = new TestContext();

	@Test
	public void savesTheNewMonitorAsKeptAlive() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject monitor = api.get_BusObService().Create("EccMonitor.VMwareHostCpu");
		Shell shell = new Shell(new Display());
		EquipmentStore.open(new VMwareHostCpuUI(api, monitor), shell, true);

		// Index 0 depends on the title being the first Text control in PickerTestUi's traversal
		// order of the shell.
		PickerTestUi.find(shell, Text.class).get(0).setText("esx cpu");
		PickerTestUi.click(PickerTestUi.button(shell, UIMessage.get().SAVE));

		// The checks run on the object returned by reload. IsKeepalive is compared as the text
		// "true", not as a boolean.
		monitor = KernelTestStore.reload(api, monitor);
		assertEquals("esx cpu", KernelTestStore.text(monitor, "Title"));
		assertEquals("true", KernelTestStore.text(monitor, "IsKeepalive"));
	}
}
