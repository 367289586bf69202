/*
 * Tests the SMS settings on a monitor's alarm page. Setup stores a Cpu monitor and a second SMS
 * template named Another SMS, and each test builds the panel for the monitor's Alarm relation
 * object into a fresh shell. Saves go through saveBOContainerAllBO and are checked in table Alarm
 * by the monitor's RecId.
 */
package com.obmero.ecc.alarm.sms;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import Siteview.DataRow;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import siteview.CustomPanelExtension;

import com.obmero.ecc.alarm.ui.MonitorAlarmRelationHandle;
import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.monitor.nls.EccMessage;

/** The SMS part of a monitor's alarm page (SmsActionUIImpl) in the editor's panel of its Alarm record. */
public class SmsAlarmSettingTest {

	@Rule
	public TestContext context = new TestContext();

	private ISiteviewApi api;
	private Shell shell;
	private BusinessObject monitor;
	private CustomPanelExtension panel;

	@Before
	public void setUp() throws Exception {
		api = KernelTestStore.open();
		shell = new Shell(new Display());
		monitor = KernelTestStore.create(api, "Monitor", "Title", "cpu of web1", "MonitorType", "Cpu");
		// With this template next to the default one, the template combo has a second item to
		// switch to.
		KernelTestStore.create(api, "EccMailModle", "MailModle", "Another SMS", "ModleType", "SMS");
	}

	private void open() throws Exception {
		// The Alarm object comes from MonitorAlarmRelationHandle; on the second open it must be
		// the stored record, since after the second save there is still only one row.
		panel = SmsTestSupport.panel(api, new MonitorAlarmRelationHandle().getRelationBo(api, false, monitor));
		panel.createCustomUI(shell);
	}

	private List<DataRow> stored() throws Exception {
		return api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT SMSAlarm, SMSTemplates FROM Alarm WHERE MonitorId = ?", monitor.get_RecId()).get_Rows();
	}

	@Test
	public void smsWithTheDefaultTemplateIsSetOnTheMonitorsAlarm() throws Exception {
		open();
		CCombo templates = SmsTestSupport.all(shell, CCombo.class).get(0);
		// A new alarm preselects the template named 默认短信模板 and ticks the first button, the SMS
		// choice.
		assertEquals("默认短信模板", templates.getText());
		assertTrue(SmsTestSupport.all(shell, Button.class).get(0).getSelection());

		assertTrue(panel.saveBOContainerAllBO());

		// SMSTemplates must hold the default template's RecId, not its name.
		String defaultId = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT RecId FROM EccMailModle WHERE MailModle = ?", "默认短信模板").get_Rows().get(0).get_Item(0).toString();
		assertEquals(1, stored().size());
		assertEquals(Boolean.TRUE, stored().get(0).get("SMSAlarm"));
		assertEquals(defaultId, stored().get(0).get("SMSTemplates"));

		// opened again: the stored setting, and a change of template is stored on the same record
		shell.dispose();
		shell = new Shell(Display.getCurrent());
		open();
		templates = SmsTestSupport.all(shell, CCombo.class).get(0);
		assertEquals("默认短信模板", templates.getText());
		// Item 1 is taken as the other template; the test only checks that the stored id is no
		// longer the default's.
		templates.select(1);
		assertTrue(panel.saveBOContainerAllBO());
		assertEquals(1, stored().size());
		assertFalse(defaultId.equals(stored().get(0).get("SMSTemplates")));
	}

	@Test
	public void smsTickedWithoutTemplateIsRefused() throws Exception {
		// With every template deleted, the combo is empty while SMS stays ticked, so the save must
		// be refused before any Alarm row is written.
		api.get_NativeSQLSupportService().ExecuteNativeSQL("DELETE FROM EccMailModle", null);
		open();
		List<String> seen = new ArrayList<String>();

		SmsTestSupport.answer(shell.getDisplay(), seen, IDialogConstants.get().OK_LABEL);
		assertFalse(panel.saveBOContainerAllBO());

		assertTrue(seen.toString(), seen.contains(EccMessage.get().SMS_PATTERN_CANNOT_EMPTY));
		assertTrue(stored().isEmpty());
	}
}
