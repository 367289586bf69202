/*
 * Runs the automatic work-order configuration dialog from start to finish against the inspection
 * test database. Each dialog step is registered with then before openConfig runs the handler that
 * opens the dialog, so the steps run while the modal dialog is open. The first round presses OK
 * while empty, fills the submitter and the reporter through their pickers, and saves. The second
 * round reopens the dialog and saves it unchanged, then checks that one row remains and still
 * holds the reporter's department id.
 */
package com.obmero.workorder.inspection.dialog;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Before;
import org.junit.Test;

import com.obmero.workorder.inspection.InspectionTestSupport;

import siteview.forms.common.SiteViewSystemConfig;

public class AutomaticWOConfigTest extends InspectionTestSupport {

	@Before
	public void open() throws Exception {
		openDatabase();
	}

	private void openConfig() {
		// Any exception from the handler is rethrown as an AssertionError, so a failing command
		// fails the test and the lambda needs no throws clause.
		act(() -> {
			try {
				new AutomaticWOConfigHandler().execute(null);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** Opens the person picker of that field and chooses Oper of Acme (after trying OK with nothing chosen). */
	private void pickOper(Shell d, String label) {
		// These steps are registered before the MouseUp below opens the picker. Pressing OK with
		// nothing selected is what produces each of the two user-required messages the test
		// expects.
		then(u -> {
			click(u, "OK");
			Tree tree = (Tree) controls(u).stream().filter(c -> c instanceof Tree).findFirst().get();
			tree.setSelection(tree.getItem(0).getItem(0));
			click(u, "OK");
		});
		Control person = field(d, label);
		act(() -> person.notifyListeners(SWT.MouseUp, new Event()));
	}

	@Test
	public void submitterAndReporterAreChosenAndSaved() {
		then(d -> {
			click(d, "OK");
			pickOper(d, "提交人:");
			pickOper(d, "报障人:");
			assertEquals("Acme", ((Text) field(d, "提交人部门:")).getText());
			// the unit is the shipped setting o_name
			assertEquals("本单位", ((Text) field(d, "报障人单位:")).getText());
			click(d, "OK");
		});
		openConfig();
		// The messages come in order: one from pressing OK on the empty dialog, then one from each
		// picker's empty OK.
		assertEquals(Arrays.asList("必须配置提交人和报障人", "必须选择用户", "必须选择用户"), dialogs);
		// Seven columns are checked. The reporter half holds one extra value, the department id,
		// which the submitter half does not store.
		assertEquals(Arrays.asList("oper", "Acme", "本单位", "oper", "Acme", "G-ACME", "本单位"), values("SELECT CreatePeople,"
				+ " CreatedDepartment, CreatedTissue, ReportedImpairedPople, ReportedImpairedDepartment,"
				+ " ReportedImpairedDepartmentID, ReportedImpairedTissue FROM AutomaticWorkOrderConfig"));
		assertEquals("oper", SiteViewSystemConfig.getConfig("createPeople"));
		assertEquals("Oper", SiteViewSystemConfig.getConfig("ProtectPeoPle"));

		then(d -> {
			assertEquals("Oper", ((Text) field(d, "提交人:")).getText());
			click(d, "OK");
		});
		openConfig();
		// saved again without picking anew: the same record keeps the reporter's department id
		assertEquals(1, rows("SELECT * FROM AutomaticWorkOrderConfig").size());
		assertEquals(Arrays.asList("G-ACME"), values("SELECT ReportedImpairedDepartmentID FROM AutomaticWorkOrderConfig"));
		assertEquals("G-ACME", SiteViewSystemConfig.getConfig("ReportedImpairedDepartmentID"));
	}
}
