/*
 * Drives CustomBusObMaintView against a fresh database and checks what its saves store, read back
 * with native SQL. The tests cover a new AlarmRule, an existing PowerStatus monitor and a new one.
 * The first two tests save through view.doSave(null). The third saves through the form's own
 * button, then checks that the view stays clean until its alarm tab is changed. Each test starts
 * the shared harness and gets its own database, closed afterwards.
 */
package core.busobmaint;

import static org.junit.Assert.*;

import com.obmero.ecc.kernel.PickerTestUi;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import Siteview.DataRow;
import Siteview.Api.BusinessObject;
import siteview.forms.common.SiteviewNewBusObMenuProp;

/**
 * An SMS alarm rule made as the program makes it: "短信警报设置" of the "new" menu opens the
 * custom editor on a new AlarmRule, which shows the panel of its CUSTOM_AlarmRule definition
 * (SmsActionImpl's form); the editor's save stores the rule. A monitor's editor shows its alarm
 * tab (plugin.xml) with the SMS part, stored on the monitor's Alarm record.
 */
public class SmsAlarmRuleEditorTest {

	@Rule
	public TestContext context = new TestContext();

	/**
	 * Created per test in setUp and closed in tearDown.
	 */
	private FormsTestSupport db;

	@Before
	public void setUp() throws Exception {
		OsgiHarness.start();
		db = new FormsTestSupport("smsrule");
	}

	@After
	public void tearDown() throws Exception {
		db.close();
	}

	@Test
	public void anSmsAlarmRuleIsCreatedInTheEditorOfTheNewMenu() throws Exception {
		// The only Profile row, so the receiver combo must default to its DisplayName and the rule
		// must store its RecId as the address.
		db.exec("INSERT INTO Profile (RecId, LoginID, DisplayName) VALUES ('BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB', 'zhang', 'Zhang San')");
		String alias = null;
		// Keeps the alias of the last AlarmRule entry; if none exists, alias stays null and the
		// assertion fails.
		for (SiteviewNewBusObMenuProp prop : NewBusObMenuContributionItem.getMenuProps(db.api))
			if (prop.getBusObName().equals("AlarmRule"))
				alias = prop.getAlias();
		assertEquals("短信警报设置", alias);

		// A new, unsaved object; its RecId is what the query after the save looks up.
		BusinessObject bo = db.api.get_BusObService().Create("AlarmRule");
		assertTrue(bo.get_Definition().get_DefaultPanel());
		Shell shell = new Shell(new Display());
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObNewInput(db.api, "AlarmRule", bo));
		view.createPartControl(shell);
		Text name = null;
		Combo receiver = null;
		// Takes the first Text and the first Combo in traversal order; the test treats them as the
		// name box and the receiver.
		for (Control c : FormsTestSupport.controls(shell)) {
			if (c instanceof Text && name == null)
				name = (Text) c;
			if (c instanceof Combo && receiver == null)
				receiver = (Combo) c;
		}
		assertEquals("Zhang San", receiver.getText());
		name.setText("cpu high");
		// Typing the name alone has to make the editor dirty, before any save.
		assertTrue(view.isDirty());

		// Saves with a null progress monitor.
		view.doSave(null);

		// get(0) throws when the save stored no row, so a missing row fails here.
		DataRow row = db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT AlarmName, AlarmType, Address FROM AlarmRule WHERE RecId = ?", bo.get_RecId()).get_Rows().get(0);
		assertEquals("cpu high", row.get("AlarmName"));
		assertEquals("SMS", row.get("AlarmType"));
		assertEquals("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB", row.get("Address"));
		// A successful save clears the dirty state.
		assertFalse(view.isDirty());
	}

	@Test
	public void aMonitorsEditorShowsItsAlarmTabAndSavesTheSmsSettingOnItsAlarm() throws Exception {
		String id = "CCCCCCCCCCCCCCCCCCCCCCCCCCCCCCCC";
		db.exec("INSERT INTO Monitor (RecId, Title, MonitorType, LastModDateTime) VALUES ('" + id
				+ "', 'ups power', 'PowerStatus', '2020-01-01 10:00:00')");
		// The type name EccMonitor.PowerStatus is looked up by the RecId of the Monitor row just
		// inserted, whose MonitorType is PowerStatus.
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject("EccMonitor.PowerStatus", id);
		Shell shell = new Shell(new Display());
		// Counts calls to the overridden closeCurrentEditor; the list is final so the anonymous
		// subclass can add to it.
		final List<String> closed = new ArrayList<String>();
		// a saved editor of several tabs closes itself in the workbench
		CustomBusObMaintView view = new CustomBusObMaintView() {
			public void closeCurrentEditor() {
				closed.add("closed");
			}
		};
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, "EccMonitor.PowerStatus", false));
		view.createPartControl(shell);
		// The first CTabFolder in the shell; its tab at index 1 must be the alarm tab.
		CTabFolder folder = PickerTestUi.find(shell, CTabFolder.class).get(0);
		assertEquals("警报", folder.getItem(1).getText());
		// saved before the alarm tab is chosen: the monitor alone
		view.doSave(null);
		// With the alarm tab never opened, the save writes no Alarm row for this monitor.
		assertTrue(alarms(id).isEmpty());

		// setSelection fires no Selection event in SWT, so the test notifies the listeners itself,
		// as a user's tab change would.
		folder.setSelection(1);
		folder.notifyListeners(SWT.Selection, new Event());
		Composite alarm = (Composite) folder.getItem(1).getControl();
		// The defaults before any change: the first check box is on and the first CCombo shows
		// "默认短信模板".
		assertTrue(PickerTestUi.find(alarm, Button.class).get(0).getSelection());
		assertEquals("默认短信模板", PickerTestUi.find(alarm, CCombo.class).get(0).getText());
		view.doSave(null);

		// One close for each of the two saves.
		assertEquals(2, closed.size());
		DataRow row = alarms(id).get(0);
		assertEquals(Boolean.TRUE, row.get("SMSAlarm"));
		// The template is stored by its 32-character record id.
		assertEquals("75EAF1684ECE4991BF7F11A19C485D15", row.get("SMSTemplates"));
		// The MonitorType column is stored on the Alarm row too.
		assertEquals("PowerStatus", row.get("MonitorType"));
	}

	@Test
	public void aNewMonitorSavedByItsFormIsCleanUntilItsAlarmTabIsChanged() throws Exception {
		BusinessObject bo = db.api.get_BusObService().Create("EccMonitor.PowerStatus");
		Shell shell = new Shell(new Display());
		CustomBusObMaintView view = new CustomBusObMaintView() {
			public void closeCurrentEditor() {
			}
		};
		view.init(FormsTestSupport.editorSite(), new BusObNewInput(db.api, "EccMonitor.PowerStatus", bo));
		view.createPartControl(shell);
		// The dirty state is read right after focusing the view, both before and after the form's
		// save.
		view.setFocus();
		// A new object counts as dirty before anything is typed.
		assertTrue(view.isDirty());
		PickerTestUi.find(shell, Text.class).get(0).setText("ups power");
		// Saves with the form's "保存" button, not view.doSave; the one Monitor row counted next
		// proves that button stored the monitor.
		PickerTestUi.click(PickerTestUi.button(shell, "保存"));
		assertEquals(1, db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT Title FROM Monitor WHERE RecId = ?", bo.get_RecId()).get_Rows().size());
		view.setFocus();
		// After a save made only by the form, the view reports clean.
		assertFalse(view.isDirty());

		CTabFolder folder = PickerTestUi.find(shell, CTabFolder.class).get(0);
		folder.setSelection(1);
		folder.notifyListeners(SWT.Selection, new Event());
		// Clicking the first button of the alarm tab is the change that makes the view dirty
		// again, and the next doSave stores exactly one Alarm row.
		PickerTestUi.click(PickerTestUi.find((Composite) folder.getItem(1).getControl(), Button.class).get(0));
		assertTrue(view.isDirty());
		view.doSave(null);
		assertEquals(1, alarms(bo.get_RecId()).size());
	}

	/**
	 * The Alarm rows of one monitor; an empty list when there are none.
	 */
	private List<DataRow> alarms(String monitorId) throws Exception {
		return db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT SMSAlarm, SMSTemplates, MonitorType FROM Alarm WHERE MonitorId = ?", monitorId).get_Rows();
	}
}
