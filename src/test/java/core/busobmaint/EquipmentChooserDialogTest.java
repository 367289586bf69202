/*
 * Creates a MySQL monitor through the equipment chooser and then opens that monitor's counter
 * picker. Both dialogs are modal, so each is answered by a handler registered with answerDialog
 * before the blocking call, and the handler is checked after the call returns. The test seeds a
 * group and an equipment row, lets the chooser pick the equipment, and checks the ids written onto
 * the monitor. It then lists the counters returned by a "show status" query against the chosen
 * server.
 */
package core.busobmaint;

import static com.obmero.ecc.kernel.PickerTestUi.answerDialog;
import static com.obmero.ecc.kernel.PickerTestUi.click;
import static com.obmero.ecc.kernel.PickerTestUi.find;
import static com.obmero.ecc.kernel.PickerTestUi.okButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.PickerTestUi.Answer;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.monitor.GetMysqlCounterBundle;

/** 新建 → EccMonitor.Mysql: the monitor is made on the equipment chosen, and its counter picker lists that MariaDB's counters. */
public class EquipmentChooserDialogTest {

	@Rule
	public TestContext context = new TestContext();

	/**
	 * Closes every equipment connection the counter query opened, so none outlives the test.
	 */
	@After
	public void stop() {
		EquipmentConnectionManager.closeAll();
	}

	@Test
	public void aNewMonitorIsOnTheChosenEquipmentAndItsPickerListsFromIt() throws Exception {
		Display display = new Display();
		ISiteviewApi api = KernelTestStore.open();
		// saved as the program saves them: the tree of the chooser follows without a reload
		BusinessObject group = KernelTestStore.create(api, "EccGroup", "GroupName", "机房");
		BusinessObject eq = KernelTestStore.create(api, "Equipment", "EquipmentType", "MySQL", "title", "db", "GroupId",
				group.get_RecId(), "ServerAddress", KernelTestStore.HOST, "Port", "3306", "username",
				KernelTestStore.TEST_USER, "passwd", KernelTestStore.TEST_PASSWORD);
		Answer chosen = answerDialog(display, Tree.class, dialog -> {
			// The first root is the group and its first child is the equipment. The Selection
			// event carries the item because the chooser reads event.item.
			TreeItem item = find(dialog, Tree.class).get(0).getItem(0).getItem(0);
			assertEquals("db", item.getText());
			Event select = new Event();
			select.item = item;
			item.getParent().notifyListeners(SWT.Selection, select);
			click(okButton(dialog));
		});
		BusinessObject monitor = EquipmentChooserDialog.create(new Shell(display), api, "EccMonitor.Mysql");
		chosen.check();

		// The chosen equipment's RecId is written to both EquipmentId and machine. GroupId is
		// copied from the equipment's group.
		assertEquals(eq.get_RecId(), KernelTestStore.text(monitor, "EquipmentId"));
		assertEquals(eq.get_RecId(), KernelTestStore.text(monitor, "machine"));
		assertEquals(group.get_RecId(), KernelTestStore.text(monitor, "GroupId"));
		final List<String> counters = new ArrayList<String>();
		// Collects the picker's top-level items and closes the dialog, so getcount returns without
		// a selection.
		Answer listed = answerDialog(display, Tree.class, dialog -> {
			for (TreeItem counter : find(dialog, Tree.class).get(0).getItems())
				counters.add(counter.getText());
			dialog.close();
		});
		GetMysqlCounterBundle.getcount(monitor, "show status", api, new ArrayList<BusinessObject>());
		listed.check();
		assertTrue(counters.toString(), counters.contains("Uptime"));
	}
}
