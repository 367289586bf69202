package com.obmero.monitor;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "Windows", "connectiontype", "WMI",
				"os", "Windows", "ServerAddress", KernelTestStore.HOST, "Port", String.valueOf(port), "username",
				"administrator", "passwd", "win-pw");
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.DiskError", "EquipmentId", eq.get_RecId(),
				"GroupId", group, "Frequency", "10");

		Shell shell = new Shell(display);
		DiskErrorUI ui = new DiskErrorUI(api, monitor);
		ui.initRelationBO(false);
		ui.createCustomUI(shell);
		final Throwable[] failed = new Throwable[1];
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = shellWith(Table.class);
				try {
					okButton(dialog).notifyListeners(SWT.Selection, new Event());
				} catch (Throwable e) {
					failed[0] = e;
					if (dialog != null)
						dialog.dispose();
				}
			}
		});
		button(shell, DiskErrorMessage.get().INPUT_HARD_DISK_NAME).notifyListeners(SWT.Selection, new Event());
		if (failed[0] != null)
			throw new AssertionError(failed[0]);

		TreeSet<String> monitors = new TreeSet<String>();
		for (DataRow row : api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"select MonitorType, Title, SpecialProperties, Frequency from Monitor where EquipmentId = ?",
				new Object[] { eq.get_RecId() }).get_Rows())
			monitors.add(row.get_Item("MonitorType") + "|" + row.get_Item("Title") + "|"
					+ row.get_Item("SpecialProperties") + "|" + row.get_Item("Frequency"));
		String name = DiskErrorMessage.get().DiskError;
		assertEquals("[DiskError|" + name + ":C:|diskName=C:|10, DiskError|" + name + ":E:|diskName=E:|10, DiskError|"
				+ name + ":F:|diskName=F:|10]", monitors.toString());
	}

	private Shell shellWith(Class<? extends Control> type) {
		Shell found = null;
		for (Shell s : display.getShells()) {
			if (!s.isDisposed() && !find(s, type).isEmpty())
				found = s;
		}
		return found;
	}

	private static Button okButton(Shell dialog) {
		for (Button b : find(dialog, Button.class)) {
			if (Integer.valueOf(IDialogConstants.OK_ID).equals(b.getData()))
				return b;
		}
		throw new AssertionError("no OK button");
	}

	private static Button button(Composite parent, String text) {
		for (Button b : find(parent, Button.class)) {
			if (text.equals(b.getText()))
				return b;
		}
		throw new AssertionError("no button " + text);
	}

	private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}
}
