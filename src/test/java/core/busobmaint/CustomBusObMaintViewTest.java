/*
 * Checks the editor that hosts a custom panel class named by a PanelDef row. The test store seeds
 * one Monitor row and a PanelDef named CUSTOM_ plus the business object name, which points at
 * TestMonitorPanelUI. The tests open existing and new records and check the dirty state and the
 * save button. They also retype the monitor so that its definition brings related-object tabs and
 * a contributed toolbar action. Some tests read static counters or flags on the test panel and
 * action classes, so those checks depend on the most recently built instance.
 */
package core.busobmaint;

import static org.junit.Assert.*;

import Siteview.Api.BusinessObject;
import Siteview.DataTable;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class CustomBusObMaintViewTest {

	/**
	 * This is the RecId of the seeded Monitor row. BO is the business object name that the custom
	 * PanelDef row is keyed on.
	 */
	static final String ID = "AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA";
	static final String BO = "EccMonitor.TestMon";

	@Rule
	public TestContext context = new TestContext();

	private FormsTestSupport db;
	private Shell shell;

	@Before
	public void setUp() throws Exception {
		OsgiHarness.start();
		db = new FormsTestSupport("custom");
		db.exec("INSERT INTO Monitor (RecId, Title, MonitorType, LastModDateTime) VALUES ('" + ID
				+ "', 'ping gateway', 'TestMon', '2020-01-01 10:00:00')");
		// The PanelDef has a single CUSTOM control whose details name the bundle, the extension
		// and the panel class. The editor is expected to build its form from this class.
		db.exec("INSERT INTO SiteviewDefs (FDRecID, FDObType, FDName, Scope, ScopeOwner, LinkedTo, FDDetails) VALUES ("
				+ "'T1', 'PanelDef', 'CUSTOM_" + BO + "', 'GLOBAL', 'GLOBAL', 'Monitor', '<PanelDef Name=\"CUSTOM_" + BO
				+ "\" BaseObject=\"Monitor\"><ControlDefList><ControlDef ID=\"C1\" Category=\"CUSTOM\"><FieldRef Field=\"\"/>"
				+ "<ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>TestMon</ExtensionName>"
				+ "<CustomUIClass>core.busobmaint.TestMonitorPanelUI</CustomUIClass></ControlDetails></ControlDef>"
				+ "</ControlDefList></PanelDef>')");
		shell = new Shell(new Display());
	}

	@After
	public void tearDown() throws Exception {
		db.close();
	}

	private Text title() {
		return (Text) FormsTestSupport.fieldControl(shell, "Title");
	}

	private Button saveButton() {
		for (Control c : FormsTestSupport.controls(shell)) {
			// The save button is found by its widget data, not its label. The method returns null
			// if the panel has no such button.
			if (c instanceof Button && "SaveButton".equals(c.getData())) {
				return (Button) c;
			}
		}
		return null;
	}

	@Test
	public void opensARecordInThePanelClassItsDefinitionNames() throws Exception {
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject(BO, ID);
		// This precondition checks that the business object definition marks a default panel,
		// before the editor resolves the custom one.
		assertTrue(bo.get_Definition().get_DefaultPanel());
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, BO, false));
		view.createPartControl(shell);

		assertEquals("ping gateway", title().getText());
		// The test expects the part name to be shortened to its first seven characters followed by
		// "...".
		assertEquals("EccMoni...", view.getPartName());
		assertFalse(view.isDirty());
		assertFalse(saveButton().getEnabled());
		// This static flag records how the most recently built test panel was created. It is false
		// here because the record already exists, and it is true in the new-record test.
		assertFalse(TestMonitorPanelUI.lastIfCreate);
	}

	@Test
	public void opensAMonitorInThePanelClassOfItsPart() throws Exception {
		String id = "BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB";
		db.exec("INSERT INTO Monitor (RecId, Title, MonitorType, LastModDateTime) VALUES ('" + id
				+ "', 'ups power', 'PowerStatus', '2020-01-01 10:00:00')");
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject("EccMonitor.PowerStatus", id);
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, "EccMonitor.PowerStatus", false));
		view.createPartControl(shell);

		boolean shown = false;
		for (Control c : FormsTestSupport.controls(shell)) {
			// Scans every Text for the title, since the PowerStatus panel is not keyed by a
			// "field" data value.
			shown |= c instanceof Text && "ups power".equals(((Text) c).getText());
		}
		assertTrue("PowerStatusMonitorUI shows the record's title", shown);
		assertFalse(view.isDirty());
	}

	@Test
	public void anEditInThePanelMakesTheEditorDirtyAndSaveStoresIt() throws Exception {
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject(BO, ID);
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, BO, false));
		view.createPartControl(shell);

		title().setText("ping router");
		assertTrue(view.isDirty());
		// The edit enables the save button as well as making the editor dirty. After saving, both
		// are reset.
		assertTrue(saveButton().getEnabled());

		view.doSave(null);

		DataTable t = db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT Title FROM Monitor WHERE RecId = ?", ID);
		assertEquals("ping router", t.get_Rows().get(0).get_Item(0));
		assertFalse(view.isDirty());
		assertFalse(saveButton().getEnabled());
	}

	@Test
	public void aNewRecordIsCreatedThroughThePanel() throws Exception {
		BusinessObject bo = db.api.get_BusObService().Create(BO);
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObNewInput(db.api, BO, bo));
		view.createPartControl(shell);
		assertTrue(TestMonitorPanelUI.lastIfCreate);

		title().setText("new ping");
		view.doSave(null);

		DataTable t = db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT Title, MonitorType FROM Monitor WHERE RecId = ?", bo.get_RecId());
		assertEquals("new ping", t.get_Rows().get(0).get_Item(0));
		// MonitorType is never typed into the panel. It must come from the object's type name,
		// "TestMon" from "EccMonitor.TestMon".
		assertEquals("TestMon", t.get_Rows().get(0).get_Item(1));
	}

	/** Opens the monitor as type renamed, whose tabs (plugin-contributions.xml) show its equipment too. */
	private void openTabbed(String renamed) throws Exception {
		db.exec("INSERT INTO Equipment (RecId, title, EquipmentType) VALUES ('BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB', 'gateway box', 'TestEq')");
		db.exec("UPDATE Monitor SET EquipmentId = 'BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB'");
		db.exec("INSERT INTO SiteviewDefs (FDRecID, FDObType, FDName, FDDetails) VALUES ('T2', 'PanelDef', 'CUSTOM_Equipment.TestEq',"
				+ " '<PanelDef Name=\"CUSTOM_Equipment.TestEq\"><ControlDefList><ControlDef Category=\"CUSTOM\"><ControlDetails>"
				+ "<BundleName>com.obmero.monitor</BundleName><CustomUIClass>core.busobmaint.TestMonitorPanelUI</CustomUIClass>"
				+ "</ControlDetails></ControlDef></ControlDefList></PanelDef>')");
		// Strips the "EccMonitor." prefix, so "EccMonitor.TabMon" stores MonitorType "TabMon". The
		// PanelDef row T1 is then renamed to match.
		db.exec("UPDATE Monitor SET MonitorType = '" + renamed.substring("EccMonitor.".length()) + "'");
		db.exec("UPDATE SiteviewDefs SET FDName = 'CUSTOM_" + renamed + "' WHERE FDRecID = 'T1'");
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject(renamed, ID);
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, renamed, false));
		view.createPartControl(shell);
	}

	@Test
	public void theOwnObjectsTabIsBuiltAndShownWhenAnotherTabComesFirst() throws Exception {
		// With this type name the equipment tab comes first, but the monitor's own tab must still
		// be built and selected.
		openTabbed("EccMonitor.TabMonLast");

		CTabFolder folder = com.obmero.ecc.kernel.PickerTestUi.find(shell, CTabFolder.class).get(0);
		assertEquals("设备", folder.getItem(0).getText());
		assertSame(folder.getItem(1), folder.getSelection());
		assertEquals("ping gateway", ((Text) FormsTestSupport.fieldControl((Composite) folder.getItem(1).getControl(), "Title")).getText());

		folder.setSelection(0);
		// setSelection on its own sends no Selection event, so the event is fired by hand to make
		// the folder build the equipment tab's contents.
		folder.notifyListeners(SWT.Selection, new Event());
		assertEquals("gateway box", ((Text) FormsTestSupport.fieldControl((Composite) folder.getItem(0).getControl(), "Title")).getText());
	}

	@Test
	public void relatedObjectsShowInTabsAndContributedActionsInTheToolbar() throws Exception {
		String renamed = "EccMonitor.TabMon";
		openTabbed(renamed);

		CTabFolder folder = null;
		ScrolledForm form = null;
		for (Control c : FormsTestSupport.controls(shell)) {
			if (c instanceof CTabFolder) {
				folder = (CTabFolder) c;
			} else if (c instanceof ScrolledForm) {
				form = (ScrolledForm) c;
			}
		}
		assertEquals(2, folder.getItemCount());
		// With this type name the monitor's own tab comes first, labelled with the full business
		// object name.
		assertEquals(renamed, folder.getItem(0).getText());
		assertEquals("设备", folder.getItem(1).getText());
		assertEquals("ping gateway", title().getText());

		folder.setSelection(1);
		folder.notifyListeners(SWT.Selection, new Event());
		Text equipmentTitle = (Text) FormsTestSupport.fieldControl((Composite) folder.getItem(1).getControl(), "Title");
		assertEquals("gateway box", equipmentTitle.getText());

		ActionContributionItem ping = null;
		for (IContributionItem item : form.getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem && "Ping".equals(((ActionContributionItem) item).getAction().getText())) {
				ping = (ActionContributionItem) item;
			}
		}
		assertEquals("ping now", ping.getAction().getToolTipText());
		// The run counter is static, so the test compares it before and after the action instead
		// of against a fixed number.
		int runs = TestPingAction.runs;
		ping.getAction().run();
		assertEquals(runs + 1, TestPingAction.runs);
	}

	@Test
	public void theEditorsSaveOfAnEquipmentFormRefusesAnEmptyTitle() throws Exception {
		// A new Equipment.TaskSchedule object is saved with an empty title. The test expects
		// exactly one refusal dialog and no inserted row.
		BusinessObject bo = db.api.get_BusObService().Create("Equipment.TaskSchedule");
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObNewInput(db.api, "Equipment.TaskSchedule", bo));
		view.createPartControl(shell);
		java.util.List<String> dialogs = new java.util.ArrayList<String>();

		FormsTestSupport.answer(shell.getDisplay(), dialogs, org.eclipse.jface.dialogs.IDialogConstants.get().OK_LABEL);
		view.doSave(null);

		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0), dialogs.get(0).contains("标题不能为空"));
		assertTrue(db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT * FROM Equipment WHERE RecId = ?", bo.get_RecId()).get_Rows().isEmpty());
	}

	@Test
	public void aSaveThatLosesTheConcurrencyCheckIsShownAndKeepsTheEditorDirty() throws Exception {
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject(BO, ID);
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, BO, false));
		view.createPartControl(shell);
		// The row changes in the store after the editor loads it, so the save fails its
		// concurrency check. The custom editor reports the failure and offers no merge choices.
		db.exec("UPDATE Monitor SET Title = 'other', LastModDateTime = '2020-03-03 10:00:00' WHERE RecId = '" + ID + "'");
		title().setText("mine");
		java.util.List<String> dialogs = new java.util.ArrayList<String>();

		FormsTestSupport.answer(shell.getDisplay(), dialogs, org.eclipse.jface.dialogs.IDialogConstants.get().OK_LABEL);
		view.doSave(null);

		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0), dialogs.get(0).contains("changed by another user"));
		// The failed save keeps the editor dirty and leaves the other user's title in the store.
		assertTrue(view.isDirty());
		DataTable t = db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT Title FROM Monitor WHERE RecId = ?", ID);
		assertEquals("other", t.get_Rows().get(0).get_Item(0));
	}
}
