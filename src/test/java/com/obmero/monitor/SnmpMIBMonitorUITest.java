/*
 * Tests the SNMP MIB monitor and its form against the local snmpd and the system MIB files. The
 * form's "..." button opens a tree dialog, and a callback acts on it while it is open: checking
 * nodes, reading the tree, or closing it. Saving the form stores one EccMonitorCount for each
 * chosen leaf. A run reads those OIDs, or a single OID given in SpecialProperties, into
 * MonitorValue.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi;
import com.obmero.equipment.ui.EquipmentStore;
import com.obmero.mib.service.LoadMibService;
import com.obmero.utils.db.DBQueryUtils;

/**
 * SNMP MIB: counters chosen in MibTreeBuilderDialog from UCD-SNMP-MIB (Debian's libsnmp-base,
 * /usr/share/snmp/mibs), or one OID, read from snmpd.
 */
public class SnmpMIBMonitorUITest {

	@Rule
	public TestContext context = new TestContext();

	private ISiteviewApi api;
	private BusinessObject eq;

	@Before
	public void store() throws Exception {
		api = KernelTestStore.open();
		eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "SNMPUnix", "ServerAddress", KernelTestStore.HOST,
				"SnmpPort", PickerTestUi.snmpPort(), "Community", "public", "SnmpVersion", "v2c");
	}

	@Test
	public void countersPickedInTheMibTreeAreReadFromTheAgent() throws Exception {
		final Display display = new Display();
		// path names the MIB file that is loaded into the tree when the button is clicked.
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.SnmpMIB", "EquipmentId", eq.get_RecId(),
				"Title", "memory", "Frequency", "10", "SpecialProperties", "path=UCD-SNMP-MIB.txt");
		Shell shell = new Shell(display);
		SnmpMIBMonitorUI ui = new SnmpMIBMonitorUI(api, monitor);
		EquipmentStore.open(ui, shell, false);
		final List<String> checked = new ArrayList<String>();
		PickerTestUi.Answer answer = PickerTestUi.answerDialog(display, Tree.class, dialog -> {
			Tree tree = PickerTestUi.find(dialog, Tree.class).get(0);
			// item searches the whole tree, so the leaves are found at any depth.
			for (String name : new String[] { "memTotalReal (5)", "memAvailReal (6)" })
				PickerTestUi.check(tree, item(tree.getItems(), name), true);
			// Collects checked items among the descendants of the first top item, after the two
			// leaves were checked.
			for (TreeItem item : tree.getItems()[0].getItems())
				collectChecked(item, checked);
			PickerTestUi.click(PickerTestUi.okButton(dialog));
		});
		PickerTestUi.click(PickerTestUi.button(shell, "..."));
		answer.check();
		// the parents were checked along, down to the MIB's root ucdavis
		assertTrue(checked.toString(), checked.contains("ucdavis (2021)") && checked.contains("memory (4)"));
		// Saving writes the counter rows. Each row's savename is the leaf's OID and its showname
		// is the node name.
		assertTrue(ui.saveBOContainerAllBO());

		List<String> counters = new ArrayList<String>();
		for (Object o : DBQueryUtils.getBussCollection("monitorid", monitor.get_RecId(), "EccMonitorCount", api)) {
			BusinessObject count = (BusinessObject) o;
			counters.add(KernelTestStore.text(count, "savename") + " " + KernelTestStore.text(count, "showname"));
		}
		Collections.sort(counters);
		assertEquals(List.of("1.3.6.1.4.1.2021.4.5 memTotalReal", "1.3.6.1.4.1.2021.4.6 memAvailReal"), counters);

		new SnmpMIBMonitor().run(false, KernelTestStore.reload(api, monitor), api, null);
		String value = KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorValue");
		// The first line of /proc/meminfo is MemTotal in kB; stripping the non-digits leaves the
		// figure memTotalReal must report. memAvailReal changes between reads, so it matches any
		// digits, and the pattern accepts the two keys in either order.
		String memTotal = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("[^0-9]", "");
		assertTrue(value, value.matches("(memTotalReal=" + memTotal + "|memAvailReal=\\d+)(,(memTotalReal="
				+ memTotal + "|memAvailReal=\\d+))"));
		shell.dispose();
	}

	@Test
	public void aMibWhoseImportsAreMissingShowsTheLoaderLog() throws Exception {
		final Display display = new Display();
		// NET-SNMP-PASS-MIB imports SNMP-FRAMEWORK-MIB, which Debian does not ship
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.SnmpMIB", "EquipmentId", eq.get_RecId(),
				"SpecialProperties", "path=NET-SNMP-PASS-MIB.txt");
		Shell shell = new Shell(display);
		SnmpMIBMonitorUI ui = new SnmpMIBMonitorUI(api, monitor);
		EquipmentStore.open(ui, shell, false);
		final String[] shown = new String[2];
		// Queued before the click, so it runs once the click has opened the dialog and its event
		// loop dispatches. At that point the newest shell is the error dialog; its title and first
		// text field are kept, then it is closed.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = display.getShells()[display.getShells().length - 1];
				shown[0] = dialog.getText();
				shown[1] = PickerTestUi.find(dialog, org.eclipse.swt.widgets.Text.class).get(0).getText();
				dialog.close();
			}
		});
		PickerTestUi.click(PickerTestUi.button(shell, "..."));
		assertEquals("Mib Loader Error", shown[0]);
		assertTrue(shown[1], shown[1].contains("SNMP-FRAMEWORK-MIB"));
		shell.dispose();
	}

	@Test
	public void aMibInASubfolderOpensWithEachNodeUnderItsParent() throws Exception {
		final Display display = new Display();
		// LM-SENSORS-MIB defines lmSensorsMIB { lmSensors 1 } before lmSensors itself
		File sub = new File(Files.createTempDirectory("mibs").toFile(), "sub");
		sub.mkdir();
		for (String name : new String[] { "LM-SENSORS-MIB.txt", "UCD-SNMP-MIB.txt" })
			Files.copy(Paths.get("/usr/share/snmp/mibs", name), new File(sub, name).toPath());
		// Points the MIB directory at the temporary parent so the files are found in its
		// subfolder. The finally block clears the property so later tests use the default
		// directory.
		System.setProperty(LoadMibService.MIB_DIR_PROPERTY, sub.getParent());
		try {
			BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.SnmpMIB", "EquipmentId", eq.get_RecId());
			Shell shell = new Shell(display);
			EquipmentStore.open(new SnmpMIBMonitorUI(api, monitor), shell, false);
			final List<String> tree = new ArrayList<String>();
			PickerTestUi.Answer answer = PickerTestUi.answerDialog(display, Tree.class, dialog -> {
				for (TreeItem top : PickerTestUi.find(dialog, Tree.class).get(0).getItems()[0].getItems()) {
					tree.add(top.getText());
					for (TreeItem child : top.getItems())
						tree.add(" " + child.getText());
				}
				dialog.close();
			});
			PickerTestUi.click(PickerTestUi.button(shell, "..."));
			answer.check();
			// lmSensorsMIB appears under lmSensors even though the file defines it first, and the
			// children follow in order of sub-identifier.
			assertEquals(List.of("lmSensors (16)", " lmSensorsMIB (1)", " lmTempSensorsTable (2)", " lmFanSensorsTable (3)",
					" lmVoltSensorsTable (4)", " lmMiscSensorsTable (5)"), tree);
			shell.dispose();
		} finally {
			System.clearProperty(LoadMibService.MIB_DIR_PROPERTY);
		}
	}

	@Test
	public void oneOidWithoutInstanceIsWalked() throws Exception {
		// laNames: the GET of the column answers noSuchInstance, the walk gives its three rows
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.SnmpMIB", "EquipmentId", eq.get_RecId(),
				"SpecialProperties", "oid=1.3.6.1.4.1.2021.10.1.2");
		new SnmpMIBMonitor().run(false, monitor, api, null);
		// Each of the three rows returned by the walk is followed by a space in the value.
		assertEquals("1.3.6.1.4.1.2021.10.1.2=Load-1 Load-5 Load-15 ",
				KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorValue"));
		assertEquals("good", KernelTestStore.text(KernelTestStore.reload(api, monitor), "MonitorStatus"));
	}

	/**
	 * Depth-first search that returns the first item with exactly that text, or null when none
	 * matches.
	 */
	private static TreeItem item(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().equals(text))
				return item;
			TreeItem found = item(item.getItems(), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Adds checked items in pre-order. A checked child is collected even when its parent is
	 * unchecked.
	 */
	private static void collectChecked(TreeItem item, List<String> checked) {
		if (item.getChecked())
			checked.add(item.getText());
		for (TreeItem child : item.getItems())
			collectChecked(child, checked);
	}
}
