/*
 * Opens the single inspection editor on one seeded item through a stub site and checks who may
 * rate or submit it. The done item is read-only and its rating saves only once. Only the
 * inspector's manager, or a user allowed to see all work orders, gets an enabled save. An open
 * item stays open when saving fails. Check constraints added with ALTER TABLE force the failing
 * saves.
 */
package com.obmero.workorder.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.junit.Before;
import org.junit.Test;

import com.obmero.workorder.inspection.entities.InspectionItemObject;

public class SingleInspectionEditorTest extends InspectionTestSupport {

	private Composite parent;
	/**
	 * Passed to the item object's flag; set false before open to get an open inspection.
	 */
	private boolean done = true;

	@Before
	public void item() throws Exception {
		openDatabase();
		// Item i1 is done with Flag 1 and inspected by oper, with one abnormal asset link carrying
		// a description.
		sql("INSERT INTO InspectionPlan (RecId, Name, ItemName, InspectionUser, PlanTime, SafeGroupId, ItemCreater, ItemCreatedBy, Flag,"
				+ " CreatedBy, CreatedDateTime) VALUES ('i1', 'Weekly', 'Check core', 'oper', '2026-12-20 00:00:00', 'Acme',"
				+ " 'Administrator', 'admin', 1, 'admin', '2026-12-12 10:00:00')");
		sql("INSERT INTO InspectionAsset (RecId, InspectionId, AssetId, RunState, FaultHandlerContent) VALUES ('a1', 'i1', 'h1',"
				+ " '异常', 'fan is noisy')");
	}

	/** Opens the item (done unless told) as the inspection editor's double click does. */
	private void open() throws Exception {
		InspectionItemObject item = new InspectionItemObject();
		item.setRecId("i1");
		item.setItemName("Check core");
		item.setSafeGroup("Acme");
		item.setCreater("Administrator");
		item.setCreatedBy("admin");
		item.setInspectionUser("oper");
		item.setInspectionDisplay("Oper");
		item.setPlanTime("2026-12-20");
		item.setFlag(done);
		SingleInspectionInput input = new SingleInspectionInput();
		input.setBo(item);
		SingleInspectionEditor editor = new SingleInspectionEditor();
		// The site is a proxy that returns null from every method, since no workbench runs in the
		// test.
		editor.init((IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IEditorSite.class },
				(proxy, method, args) -> null), input);
		if (parent != null) {
			parent.dispose();
		}
		parent = new Composite(shell, SWT.NONE);
		editor.createPartControl(parent);
		shell.layout(true, true);
	}

	private List<Button> buttons(String text) {
		List<Button> found = new ArrayList<Button>();
		for (Control c : controls(parent)) {
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				found.add((Button) c);
			}
		}
		return found;
	}

	/**
	 * Setting a radio from code neither clears its partner nor notifies, so both are set and the
	 * listener is called by hand.
	 */
	private void choose(Button radio, Button other) {
		other.setSelection(false);
		radio.setSelection(true);
		radio.notifyListeners(SWT.Selection, new Event());
	}

	/** Saves; the editor then closes itself through the workbench, which a test has not. */
	private void save() {
		// A RuntimeException with a PlatformUI frame comes from the editor closing itself and is
		// ignored; any other is rethrown.
		try {
			press(button(parent, "保  存"));
		} catch (RuntimeException e) {
			boolean workbench = false;
			for (StackTraceElement frame : e.getStackTrace()) {
				workbench |= frame.getClassName().equals("org.eclipse.ui.PlatformUI");
			}
			if (!workbench) {
				throw e;
			}
		}
	}

	@Test
	public void theInspectorsManagerRatesTheDoneInspectionOnce() throws Exception {
		// done: the report is read-only, and admin (oper's manager) rates it once
		open();
		assertEquals("Check core", ((Text) field(parent, "巡检名称:")).getText());
		assertEquals("fan is noisy", ((Text) controls(parent).stream().filter(c -> c instanceof Text
				&& "填写异常原因,如果正常择不用填写".equals(((Text) c).getMessage())).findFirst().get()).getText());
		assertFalse(buttons("异常").get(0).isEnabled());
		assertTrue(buttons(("异常")).get(0).getSelection());
		((TabFolder) controls(parent).stream().filter(c -> c instanceof TabFolder).findFirst().get()).setSelection(1);
		assertTrue(button(parent, "保  存").isEnabled());
		// Rows of rating radios follow the stored columns. Row 0 set to 满意 stores 4 for
		// ServicesAging, row 4 set to 一般 stores 3 for ProductQuality, and rows left at 很满意 store
		// 5.
		choose(buttons("满意").get(0), buttons("很满意").get(0));
		choose(buttons("一般").get(4), buttons("很满意").get(4));
		// The comment box is the last editable, enabled Text under the editor.
		Text comment = (Text) controls(parent).stream().filter(c -> c instanceof Text && ((Text) c).getEditable() && c.isEnabled()).reduce((a, b) -> b).get();
		comment.setText("quick and clean");
		// The constraint makes the rating insert fail, so the first save shows the failure
		// message. Once the constraint is dropped, the second save stores the row.
		sql("ALTER TABLE Satisfaction ADD CONSTRAINT ck_rate CHECK (ReturnContent <> 'quick and clean')");
		save();
		assertEquals(Arrays.asList("保存失败,请重试!"), dialogs);
		sql("ALTER TABLE Satisfaction DROP CONSTRAINT ck_rate");
		save();
		assertEquals(Arrays.asList("4", "5", "5", "5", "3", "i1", "quick and clean", "admin"), values("SELECT ServicesAging,"
				+ " TechnologicalLevel, FailureDescription, ServiceAttribute, ProductQuality, WorkOrderId, ReturnContent, CreatedBy FROM Satisfaction"));

		// Reopened, the editor shows the rating in its table and the save button is disabled, so
		// the item is rated only once.
		open();
		Table rated = (Table) controls(parent).stream().filter(c -> c instanceof Table).findFirst().get();
		assertEquals(Arrays.asList("admin", "满意", "很满意", "一般", "quick and clean"), Arrays.asList(rated.getItem(0).getText(0),
				rated.getItem(0).getText(2), rated.getItem(0).getText(3), rated.getItem(0).getText(6), rated.getItem(0).getText(7)));
		assertFalse(button(parent, "保  存").isEnabled());
	}

	@Test
	public void onlyTheInspectorsManagerOrWhoSeesAllWorkOrdersRates() throws Exception {
		// oper is the inspector, not a manager, so save stays off until G-OPER gets the select-all
		// work-order permission.
		login("oper");
		open();
		assertFalse(button(parent, "保  存").isEnabled());
		sql("INSERT INTO SecurityPermission (RecId, GroupId, Permission) VALUES ('P1', 'G-OPER', 'workorder:select_all:*')");
		open();
		assertTrue(button(parent, "保  存").isEnabled());
	}

	@Test
	public void theInspectorSubmitsAnOpenInspectionOnlyOnceAllIsSaved() throws Exception {
		sql("UPDATE InspectionPlan SET Flag = 0");
		done = false;
		login("oper");
		open();
		assertTrue(button(parent, "保  存").isEnabled());
		choose(buttons("正常").get(0), buttons("异常").get(0));
		// The first save is refused at the asset row. The second writes the normal state, but its
		// flag update is refused, so the item stays open with Flag 0 and both saves report
		// failure.
		sql("ALTER TABLE InspectionAsset ADD CONSTRAINT ck_run CHECK (RunState <> '正常')");
		save();
		sql("ALTER TABLE InspectionAsset DROP CONSTRAINT ck_run");
		sql("ALTER TABLE InspectionPlan ADD CONSTRAINT ck_flag CHECK (Flag = 0)");
		save();
		assertEquals(Arrays.asList("保存失败,请重试!", "保存失败,请重试!"), dialogs);
		assertEquals(Arrays.asList("正常", "0"), values("SELECT a.RunState, p.Flag FROM InspectionAsset a, InspectionPlan p"));
	}
}
