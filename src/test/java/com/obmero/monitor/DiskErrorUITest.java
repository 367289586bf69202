/*
 * Drives the DiskErrorUI panel in a RAP test context: the disk button opens a dialog listing the
 * equipment's disks, and the test accepts it unchanged. It then reads back every Monitor row of
 * that equipment. The WMI server is filled with four logical disks in start, but it is only
 * started inside the test, so its port can go into the equipment record. EccTreeData.load runs
 * after the group is created, so the loaded tree data includes that group.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static com.obmero.ecc.kernel.PickerTestUi.answerDialog;
import static com.obmero.ecc.kernel.PickerTestUi.button;
import static com.obmero.ecc.kernel.PickerTestUi.click;
import static com.obmero.ecc.kernel.PickerTestUi.okButton;

import java.util.TreeSet;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import Siteview.DataRow;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi.Answer;
import com.obmero.equipment.ui.EquipmentStore;
import com.obmero.monitor.nls.DiskErrorMessage;
import com.obmero.stubs.wmi.WmiStub;
import com.obmero.utils.tree.EccTreeData;

/** The disk button of the disk error panel on a Windows equipment (WMI stand-in): disks picked in the dialog. */
public class DiskErrorUITest {

	@Rule
	public TestContext context = new TestContext();

	private Display display;
	private ISiteviewApi api;
	private WmiStub windows;

	@Before
	public void start() throws Exception {
		display = new Display();
		api = KernelTestStore.open();
		windows = new WmiStub("administrator", "win-pw");
		windows.add("Win32_OperatingSystem", "Caption", "Microsoft Windows Server 2012 R2");
		windows.add("Win32_LogicalDisk", "DriveType", "3", "Name", "C:");
		// D: has DriveType 5 and is left out of the result. C:, E: and F: have type 3, and each
		// ends up with a monitor.
		windows.add("Win32_LogicalDisk", "DriveType", "5", "Name", "D:");
		windows.add("Win32_LogicalDisk", "DriveType", "3", "Name", "E:");
		windows.add("Win32_LogicalDisk", "DriveType", "3", "Name", "F:");
	}

	@After
	public void stop() {
		windows.stop();
	}

	@Test
	public void firstPickedDiskIsThisMonitorsAndEachOtherGetsItsOwn() throws Exception {
		int port = windows.start(0);
		String group = KernelTestStore.create(api, "EccGroup", "GroupName", "servers").get_RecId();
		EccTreeData.load(api);
		BusinessObject eq = KernelTestStore.windowsEquipment(api, port, "administrator", "win-pw");
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.DiskError", "EquipmentId", eq.get_RecId(),
				"GroupId", group, "Frequency", "10");

		Shell shell = new Shell(display);
		DiskErrorUI ui = new DiskErrorUI(api, monitor);
		EquipmentStore.open(ui, shell, false);
		// The handler is registered before the button is clicked, because the dialog opens during
		// the click.
		Answer answer = answerDialog(display, Table.class, dialog -> {
			click(okButton(dialog));
		});
		click(button(shell, DiskErrorMessage.get().INPUT_HARD_DISK_NAME));
		answer.check();

		// Each row becomes one "type|title|properties|frequency" string. TreeSet sorts them, so
		// the comparison does not depend on query order.
		TreeSet<String> monitors = new TreeSet<String>();
		for (DataRow row : api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"select MonitorType, Title, SpecialProperties, Frequency from Monitor where EquipmentId = ?",
				new Object[] { eq.get_RecId() }).get_Rows())
			monitors.add(row.get_Item("MonitorType") + "|" + row.get_Item("Title") + "|"
					+ row.get_Item("SpecialProperties") + "|" + row.get_Item("Frequency"));
		String name = DiskErrorMessage.get().DiskError;
		// With C:, E: and F: all checked, the existing monitor takes C: and two new monitors are
		// created for E: and F:. Each is titled with the DiskError name plus ":" and the disk,
		// carries diskName, and copies Frequency 10.
		assertEquals("[DiskError|" + name + ":C:|diskName=C:|10, DiskError|" + name + ":E:|diskName=E:|10, DiskError|"
				+ name + ":F:|diskName=F:|10]", monitors.toString());
	}
}
