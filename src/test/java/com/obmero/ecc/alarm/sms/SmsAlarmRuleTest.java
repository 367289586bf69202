/*
 * Drives the SMS alarm rule form the way the editor does. Each test opens a fresh kernel test
 * store, builds the panel for an AlarmRule business object into a new shell, fills the form's
 * texts and combos by their position, and calls saveBOContainerAllBO. Results are read back from
 * table AlarmRule with native SQL. Tests that expect a refusal queue an answer for the message
 * dialog before saving, record its label texts in seen and look for the expected message there.
 */
package com.obmero.ecc.alarm.sms;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import Siteview.DataRow;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import siteview.CustomPanelExtension;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.monitor.nls.EccMessage;

/** The SMS alarm rule form (SmsActionImpl) in the editor's panel of business object AlarmRule. */
public class SmsAlarmRuleTest {

	/**
	 * TestContext provides the RAP UI context that each test needs before any Display or Shell is
	 * created.
	 */
	@Rule
	public TestContext context = new TestContext();

	private ISiteviewApi api;
	private Shell shell;
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		api = KernelTestStore.open();
		shell = new Shell(new Display());
	}

	/**
	 * The panel is built the way the editor builds it and then draws its controls into shell,
	 * where the lookups below find them.
	 */
	private CustomPanelExtension open(BusinessObject rule) throws Exception {
		CustomPanelExtension panel = SmsTestSupport.panel(api, rule);
		panel.createCustomUI(shell);
		return panel;
	}

	/** name, escalation count, stop count */
	private Text text(int i) {
		// The index depends on the depth-first order of Text controls in the shell, so any change
		// to the form's layout shifts it.
		return SmsTestSupport.all(shell, Text.class).get(i);
	}

	private DataRow stored(String name) throws Exception {
		// Returns the first row stored under that alarm name, or null when there is none, which
		// the missing-receiver test relies on.
		List<DataRow> rows = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT AlarmType, Address, PromotionCount, PromotionAddress, StopCount, Other FROM AlarmRule WHERE AlarmName = ?",
				name).get_Rows();
		return rows.isEmpty() ? null : rows.get(0);
	}

	@Test
	public void createsAnSmsAlarmRuleForAUserWhoIsNoAdministrator() throws Exception {
		BusinessObject zhang = KernelTestStore.create(api, "Profile", "LoginID", "zhang", "DisplayName", "Zhang San");
		CustomPanelExtension panel = open(api.get_BusObService().Create("AlarmRule"));
		Combo receiver = SmsTestSupport.all(shell, Combo.class).get(0);
		// The receiver combo lists users by display name, and the new profile is the only one
		// offered.
		assertArrayEquals(new String[] { "Zhang San" }, receiver.getItems());
		text(0).setText("cpu high");
		text(1).setText("2");
		// Typing a non-number into the stop count field leaves 0 there, as the next line checks.
		text(2).setText("x");
		assertEquals("0", text(2).getText());
		text(2).setText("3");
		// Index 1 of the second combo is chosen, and the Other column is then expected to read en.
		SmsTestSupport.all(shell, Combo.class).get(1).select(1);

		assertTrue(panel.saveBOContainerAllBO());

		DataRow row = stored("cpu high");
		assertEquals("SMS", row.get("AlarmType"));
		// Address and PromotionAddress both hold the chosen user's RecId, not the display name
		// shown in the combo.
		assertEquals(zhang.get_RecId(), row.get("Address"));
		assertEquals(zhang.get_RecId(), row.get("PromotionAddress"));
		assertEquals(2, ((Number) row.get("PromotionCount")).intValue());
		assertEquals(3, ((Number) row.get("StopCount")).intValue());
		assertEquals("en", row.get("Other"));
	}

	@Test
	public void aRuleWithoutNameIsRefused() throws Exception {
		KernelTestStore.create(api, "Profile", "LoginID", "zhang", "DisplayName", "Zhang San");
		CustomPanelExtension panel = open(api.get_BusObService().Create("AlarmRule"));

		// The answer has to be queued before saving, because the message dialog blocks inside
		// saveBOContainerAllBO; the queued runnable runs in that dialog's event loop, records its
		// labels and presses OK.
		SmsTestSupport.answer(shell.getDisplay(), seen, IDialogConstants.get().OK_LABEL);
		assertFalse(panel.saveBOContainerAllBO());

		assertTrue(seen.toString(), seen.contains(EccMessage.get().ALARM_NAME_CANNOT_EMPTY));
		// An empty AlarmRule table shows that nothing was written.
		assertTrue(api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT RecId FROM AlarmRule", null).get_Rows().isEmpty());
	}

	@Test
	public void aNewRuleMayNotTakeAnExistingNameButAStoredRuleKeepsItsOwn() throws Exception {
		BusinessObject zhang = KernelTestStore.create(api, "Profile", "LoginID", "zhang", "DisplayName", "Zhang San");
		BusinessObject old = KernelTestStore.create(api, "AlarmRule", "AlarmName", "cpu high", "AlarmType", "SMS", "Address",
				zhang.get_RecId(), "PromotionAddress", "", "PromotionCount", "1", "StopCount", "4", "Other", "zh");
		CustomPanelExtension panel = open(api.get_BusObService().Create("AlarmRule"));
		text(0).setText("cpu high");

		SmsTestSupport.answer(shell.getDisplay(), seen, IDialogConstants.get().OK_LABEL);
		assertFalse(panel.saveBOContainerAllBO());
		assertTrue(seen.toString(), seen.contains(EccMessage.get().ALARM_NAME_ALREAGY_EXISTS));
		assertEquals(1, api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT RecId FROM AlarmRule", null).get_Rows().size());

		// A new shell on the same display, so the stored rule is drawn on its own and the Text
		// indexes again count only its controls.
		shell.dispose();
		shell = new Shell(Display.getCurrent());
		// The stored rule must pass the duplicate-name check under its own name, and the stop
		// count changed from 4 to 5 must be saved.
		panel = open(api.get_BusObService().GetBusinessObject("AlarmRule", old.get_RecId()));
		assertEquals("cpu high", text(0).getText());
		assertEquals("Zhang San", SmsTestSupport.all(shell, Combo.class).get(0).getText());
		assertEquals("4", text(2).getText());
		text(2).setText("5");
		assertTrue(panel.saveBOContainerAllBO());
		assertEquals(5, ((Number) stored("cpu high").get("StopCount")).intValue());
	}

	@Test
	public void aRuleWithoutReceiverIsRefused() throws Exception {
		// only the administrator (of group Administrators) is a user: no one to choose
		CustomPanelExtension panel = open(api.get_BusObService().Create("AlarmRule"));
		assertEquals(0, SmsTestSupport.all(shell, Combo.class).get(0).getItemCount());
		text(0).setText("cpu high");

		SmsTestSupport.answer(shell.getDisplay(), seen, IDialogConstants.get().OK_LABEL);
		assertFalse(panel.saveBOContainerAllBO());

		// The refusal must carry the missing-receiver message, and no row may exist under the
		// name.
		assertTrue(seen.toString(), seen.contains(EccMessage.get().RECEVIE_PERSONAL_CANNOT_EMPTY));
		assertNull(stored("cpu high"));
	}

	@Test
	public void addPersonStoresTheNewUserWithHisNumberAndOffersHimAsReceiver() throws Exception {
		open(api.get_BusObService().Create("AlarmRule"));
		Label add = null;
		for (Label l : SmsTestSupport.all(shell, Label.class))
			if (EccMessage.get().ADD_PEOPLE.equals(l.getText()))
				add = l;
		// The runnable queued here fills the add-person dialog once it is open: it takes the last
		// shell as the dialog, puts login, display name and phone into its first three texts, and
		// fires its OK button.
		final Display display = shell.getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = display.getShells()[display.getShells().length - 1];
				List<Text> texts = SmsTestSupport.all(dialog, Text.class);
				texts.get(0).setText("li");
				texts.get(1).setText("Li Si");
				texts.get(2).setText("13900139000");
				for (Button b : SmsTestSupport.all(dialog, Button.class))
					if (IDialogConstants.get().OK_LABEL.equals(b.getText())) {
						b.notifyListeners(SWT.Selection, new Event());
						return;
					}
			}
		});
		// A MouseUp on the label opens the dialog, which blocks until the queued runnable presses
		// OK.
		add.notifyListeners(SWT.MouseUp, new Event());

		// The new user must then be offered both in the receiver Combo and in the first CCombo of
		// the form.
		assertArrayEquals(new String[] { "Li Si" }, SmsTestSupport.all(shell, Combo.class).get(0).getItems());
		assertArrayEquals(new String[] { "Li Si" }, SmsTestSupport.all(shell, CCombo.class).get(0).getItems());
		DataRow row = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT DisplayName, Phone FROM Profile WHERE LoginID = ?", "li").get_Rows().get(0);
		assertEquals("Li Si", row.get("DisplayName"));
		assertEquals("13900139000", row.get("Phone"));
	}

	@Test
	public void aCancelledAddPersonLeavesNoUserBehind() throws Exception {
		open(api.get_BusObService().Create("AlarmRule"));
		Label add = null;
		for (Label l : SmsTestSupport.all(shell, Label.class))
			if (EccMessage.get().ADD_PEOPLE.equals(l.getText()))
				add = l;
		// Cancel is pressed in the dialog; afterwards only the administrator's Profile row may
		// remain, so the typed user was not saved.
		SmsTestSupport.answer(shell.getDisplay(), seen, IDialogConstants.get().CANCEL_LABEL);
		add.notifyListeners(SWT.MouseUp, new Event());

		assertEquals(0, SmsTestSupport.all(shell, Combo.class).get(0).getItemCount());
		assertEquals(1, api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT RecId FROM Profile", null).get_Rows().size());
	}
}
