package core.busobmaint;

import static org.junit.Assert.*;

import org.eclipse.rap.rwt.testfixture.TestContext;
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
 * (SmsActionImpl's form); the editor's save stores the rule.
 */
public class SmsAlarmRuleEditorTest {

	@Rule
	public TestContext context = new TestContext();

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
		db.exec("INSERT INTO Profile (RecId, LoginID, DisplayName) VALUES ('BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB', 'zhang', 'Zhang San')");
		String alias = null;
		for (SiteviewNewBusObMenuProp prop : NewBusObMenuContributionItem.getMenuProps(db.api))
			if (prop.getBusObName().equals("AlarmRule"))
				alias = prop.getAlias();
		assertEquals("短信警报设置", alias);

		BusinessObject bo = db.api.get_BusObService().Create("AlarmRule");
		assertTrue(bo.get_Definition().get_DefaultPanel());
		Shell shell = new Shell(new Display());
		CustomBusObMaintView view = new CustomBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObNewInput(db.api, "AlarmRule", bo));
		view.createPartControl(shell);
		Text name = null;
		Combo receiver = null;
		for (Control c : FormsTestSupport.controls(shell)) {
			if (c instanceof Text && name == null)
				name = (Text) c;
			if (c instanceof Combo && receiver == null)
				receiver = (Combo) c;
		}
		assertEquals("Zhang San", receiver.getText());
		name.setText("cpu high");
		assertTrue(view.isDirty());

		view.doSave(null);

		DataRow row = db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT AlarmName, AlarmType, Address FROM AlarmRule WHERE RecId = ?", bo.get_RecId()).get_Rows().get(0);
		assertEquals("cpu high", row.get("AlarmName"));
		assertEquals("SMS", row.get("AlarmType"));
		assertEquals("BBBBBBBBBBBBBBBBBBBBBBBBBBBBBBBB", row.get("Address"));
		assertFalse(view.isDirty());
	}
}
