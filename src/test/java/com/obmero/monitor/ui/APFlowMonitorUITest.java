/*
 * Tests the AP flow monitor against snmpd serving an AP table built from this host's network
 * interfaces. APFlowMonitorUI's OBTAIN button opens a table dialog of APs; the test checks rows
 * and presses OK, and the picks become EccMonitor.APFlow records. The first test compares the
 * listed MACs with /sys/class/net and runs APFlowMonitor on the two records made. The second test
 * sets flow OIDs for the "SNMP" vendor and checks the saved apOid. The third runs
 * APFlowMonitorBundle directly on a record whose base fields name the OIDs and the AP. The
 * TestContext rule provides the RWT context for each Display.
 */
package com.obmero.monitor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.Rule;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.custom.ui.control.FieldBinding;
import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi;
import com.obmero.equipment.ui.EquipmentStore;
import com.obmero.monitor.APFlowMonitor;
import com.obmero.monitor.bundle.APFlowMonitorBundle;
import com.obmero.monitor.nls.APFlowMessage;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.snmp.SnmpUtil;

/**
 * AP flow: APs picked in SnmpAPInfoDialog from the AP table that stubs/snmpd/ap-flow.sh serves
 * (each network interface of this host is an AP), then the monitors run against snmpd.
 */
public class APFlowMonitorUITest {

	@Rule
	public TestContext context = new TestContext();

	@Test
	public void twoApsPickedGiveTwoMonitorsThatReadTheirFlows() throws Exception {
		Display display = new Display();
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject eq = apController(api, "AUTELAN");
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.APFlow", "EquipmentId", eq.get_RecId(), "Title",
				"APFlow", "Frequency", "10");
		List<String> macs = new ArrayList<String>();
		// Reads each interface's MAC from its sysfs "address" file, trimmed and upper-cased to
		// match the dialog's text.
		for (File dev : new File("/sys/class/net").listFiles())
			macs.add(new String(Files.readAllBytes(new File(dev, "address").toPath())).trim().toUpperCase());

		Shell shell = new Shell(display);
		APFlowMonitorUI ui = new APFlowMonitorUI(api, monitor);
		EquipmentStore.open(ui, shell, false);
		final List<String> listed = new ArrayList<String>();
		// Registered before the click that opens the dialog; column 1 holds the MAC, and the
		// handler checks the row 00:00:00:00:00:00 and the last row before pressing OK.
		PickerTestUi.Answer answer = PickerTestUi.answerDialog(display, Table.class, dialog -> {
			Table table = PickerTestUi.find(dialog, Table.class).get(0);
			for (TableItem item : table.getItems()) {
				listed.add(item.getText(1));
				PickerTestUi.check(table, item, item.getText(1).equals("00:00:00:00:00:00")
						|| table.indexOf(item) == table.getItemCount() - 1);
			}
			PickerTestUi.click(PickerTestUi.okButton(dialog));
		});
		PickerTestUi.click(PickerTestUi.button(shell, APFlowMessage.get().OBTAIN));
		answer.check();

		// The two lists must match both ways, ignoring order.
		assertTrue(listed + " / " + macs, listed.containsAll(macs) && macs.containsAll(listed));
		// One record per checked row; each run must store integer upside and downside flows.
		List<BusinessObject> monitors = DBUtils.getBusinessBos("EquipmentId", eq.get_RecId(), "EccMonitor.APFlow", api);
		assertEquals(2, monitors.size());
		for (BusinessObject m : monitors) {
			new APFlowMonitor().run(false, m, api, null);
			String value = KernelTestStore.text(KernelTestStore.reload(api, m), "MonitorValue");
			assertTrue(value, value.matches("AP_UPSIDE_FLOW=\\d+,AP_DOWNSIDE_FLOW=\\d+"));
		}
		// The original record ends up holding the all-zero AP, with the MAC as both apOid and
		// apName for this vendor.
		String first = KernelTestStore.text(KernelTestStore.reload(api, monitor), "SpecialProperties");
		assertTrue(first, first.contains("apOid=00:00:00:00:00:00") && first.contains("apName=00:00:00:00:00:00"));
		shell.dispose();
	}

	@Test
	public void anApOfAnotherVendorKeepsItsOid() throws Exception {
		String upside = ".1.3.6.1.4.1.31656.6.1.1.3.1.1.13";
		Display display = new Display();
		ISiteviewApi api = KernelTestStore.open();
		BusinessObject eq = apController(api, "SNMP");
		BusinessObject monitor = KernelTestStore.create(api, "EccMonitor.APFlow", "EquipmentId", eq.get_RecId(), "Title",
				"APFlow", "Frequency", "10");
		Shell shell = new Shell(display);
		APFlowMonitorUI ui = new APFlowMonitorUI(api, monitor);
		EquipmentStore.open(ui, shell, false);
		// The OIDs are typed into the panel's controls before OBTAIN, so the picked AP's apOid is
		// built from them.
		ui.text_apUpsideFlowOID.getControl().setText(upside);
		ui.text_apDownsideFlowOID.getControl().setText(".1.3.6.1.4.1.31656.6.1.1.3.1.1.14");
		// the loopback interface's row, its OID ending in the MAC 0.0.0.0.0.0 and 1
		PickerTestUi.Answer answer = PickerTestUi.answerDialog(display, Table.class, dialog -> {
			Table table = PickerTestUi.find(dialog, Table.class).get(0);
			for (TableItem item : table.getItems())
				PickerTestUi.check(table, item, item.getText(1).equals("00:00:00:00:00:01"));
			PickerTestUi.click(PickerTestUi.okButton(dialog));
		});
		PickerTestUi.click(PickerTestUi.button(shell, APFlowMessage.get().OBTAIN));
		answer.check();

		String apOid = FieldBinding.parse(KernelTestStore.text(KernelTestStore.reload(api, monitor), "SpecialProperties"))
				.get("apOid");
		// Traced here: the upside OID without its leading dot, followed by ".0.0.0.0.0.0.1".
		assertEquals(upside.substring(1) + ".0.0.0.0.0.0.1", apOid);
		APFlowMonitor task = new APFlowMonitor();
		// Given that apOid, the task must find an all-digit value in a walk of the upside OID.
		task.setApOid(apOid);
		assertTrue(task.getOidData(SnmpUtil.getSnmpWalkFromMachineBo(eq, upside)).matches("\\d+"));
		shell.dispose();
	}

	/** An AP controller of the vendor: snmpd with stubs/snmpd/ap-flow.sh. */
	private static BusinessObject apController(ISiteviewApi api, String vendor) throws Exception {
		// Uses the snmpd port from PickerTestUi.snmpPort, community "public" and v2c; the vendor
		// goes in connectiontype.
		return KernelTestStore.create(api, "Equipment", "EquipmentType", "AP", "connectiontype", vendor, "ServerAddress",
				KernelTestStore.HOST, "SnmpPort", PickerTestUi.snmpPort(), "Community", "public", "SnmpVersion", "v2c");
	}

	@Test
	public void theTaskReadsTheApAndOidsFromTheRecordsBaseFields() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		// No community or version is set here, unlike in apController.
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "AP", "connectiontype", "AUTELAN",
				"ServerAddress", KernelTestStore.HOST, "SnmpPort", PickerTestUi.snmpPort());
		// the loopback interface is the AP 00:00:00:00:00:00 of stubs/snmpd/ap-flow.sh
		BusinessObject task = KernelTestStore.create(api, "EccMonitor.APFlow", "machine", eq.get_RecId(), "base1",
				".1.3.6.1.4.1.31656.6.1.1.3.1.1.13", "base2", ".1.3.6.1.4.1.31656.6.1.1.3.1.1.14", "base3", "lo",
				"base4", "00:00:00:00:00:00");
		// The bundle takes its record and API from the "_CUROBJ_" and "_CURAPI_" keys; the record
		// links the equipment through "machine", base1 and base2 hold the upside and downside
		// OIDs, and base3 "lo" with base4 name the AP.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("_CUROBJ_", task);
		params.put("_CURAPI_", api);
		// run returns null here, and both flows must be positive, which is stricter than the \d+
		// used in the other tests.
		assertNull(new APFlowMonitorBundle().run(params));
		String value = KernelTestStore.text(KernelTestStore.reload(api, task), "MonitorValue");
		assertTrue(value, value.matches("AP_UPSIDE_FLOW=[1-9]\\d*,AP_DOWNSIDE_FLOW=[1-9]\\d*"));
	}
}
