package core.busobmaint;

import static org.junit.Assert.*;

import Siteview.Api.BusinessObject;
import Siteview.DataTable;

import org.eclipse.rap.rwt.testfixture.TestContext;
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
			if (c instanceof Button && "SaveButton".equals(c.getData())) {
				return (Button) c;
			}
		}
		return null;
	}

	@Test
	public void opensARecordInThePanelClassItsDefinitionNames() throws Exception {
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject(BO, ID);
		assertTrue(bo.get_Definition().get_DefaultPanel());
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, BO, false));
		view.createPartControl(shell);

		assertEquals("ping gateway", title().getText());
		assertEquals("EccMoni...", view.getPartName());
		assertFalse(view.isDirty());
		assertFalse(saveButton().getEnabled());
		assertFalse(TestMonitorPanelUI.lastIfCreate);
	}

	@Test
	public void anEditInThePanelMakesTheEditorDirtyAndSaveStoresIt() throws Exception {
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject(BO, ID);
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, BO, false));
		view.createPartControl(shell);

		title().setText("ping router");
		assertTrue(view.isDirty());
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
		assertEquals("TestMon", t.get_Rows().get(0).get_Item(1));
	}
}
