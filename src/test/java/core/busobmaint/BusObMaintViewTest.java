/*
 * Checks the generic record editor on an in-memory store holding one Area row. The editor is
 * opened from a loaded record, from a list of virtual keys, or from a newly created object, and
 * the tests cover dirty tracking, save, delete, refresh, navigation and the three ways to resolve
 * a save conflict. Every dialog answer is queued with FormsTestSupport.answer before the call that
 * opens the dialog, because the answer runs later through asyncExec on the topmost shell. The
 * shared dialogs list collects each dialog's texts in order, which lets a test count the dialogs
 * and check their wording.
 */
package core.busobmaint;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.obmero.ecc.kernel.PickerTestUi;

import Siteview.Api.BusinessObject;
import Siteview.Api.SiteviewApi;
import Siteview.DataTable;
import Siteview.Windows.Forms.SiteviewDisplayTarget;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class BusObMaintViewTest {

	/**
	 * This is the 32-character RecId of the Area row that setUp seeds. Row lookups and conflict
	 * updates use it as their key.
	 */
	private static final String ID = "0123456789ABCDEF0123456789ABCDEF";

	@Rule
	public TestContext context = new TestContext();

	private FormsTestSupport db;
	private Display display;
	private Shell shell;
	private final List<String> dialogs = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		// Each test gets its own schema and seed row, and the shell is recreated for it as well.
		// Because of this, the field lookups see only the current editor's controls.
		db = new FormsTestSupport("busobmaint");
		db.exec("INSERT INTO Area (RecId, Name, Code, AreaDesc, LastModDateTime, LastModBy) VALUES ('" + ID
				+ "', 'North', 'N1', 'north side', '2020-01-01 10:00:00', 'admin')");
		display = new Display();
		shell = new Shell(display);
	}

	@After
	public void tearDown() throws Exception {
		db.close();
	}

	/**
	 * Loads the Area business object by RecId through the API and builds the editor on the fresh
	 * shell. The false flag is passed to BusObMaintInput unchanged.
	 */
	private BusObMaintView open(String recId) throws Exception {
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject("Area", recId);
		BusObMaintView view = new BusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, "Area", false));
		view.createPartControl(shell);
		return view;
	}

	/**
	 * Reads one column straight from the store, bypassing the editor. It returns null when the row
	 * is gone, which is how the delete test detects removal.
	 */
	private String stored(String column) throws Exception {
		DataTable t = db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT " + column + " FROM Area WHERE RecId = ?", ID);
		return t.get_Rows().isEmpty() ? null : String.valueOf(t.get_Rows().get(0).get_Item(0));
	}

	private Text box(String field) {
		return (Text) FormsTestSupport.fieldControl(shell, field);
	}

	@Test
	public void opensAnExistingRecordInItsPanelDef() throws Exception {
		BusObMaintView view = open(ID);

		assertEquals("North", box("Name").getText());
		assertEquals("N1", box("Code").getText());
		assertEquals("业务对象：区域", view.getPartName());
		assertFalse(view.isDirty());
	}

	@Test
	public void editingAFieldMakesTheEditorDirty() throws Exception {
		BusObMaintView view = open(ID);
		final List<Integer> fired = new ArrayList<Integer>();
		view.addPropertyListener(new IPropertyListener() {
			public void propertyChanged(Object source, int propId) {
				fired.add(propId);
			}
		});

		// Calling setText on the box is enough to make the editor dirty, with no save or focus
		// change in between.
		box("Name").setText("South");

		assertTrue(view.isDirty());
		assertTrue(fired.contains(IEditorPart.PROP_DIRTY));
		assertEquals("South", view.getCurrentObject().GetField("Name").get_Value().toString());
	}

	@Test
	public void saveRowAsksAndSaves() throws Exception {
		BusObMaintView view = open(ID);
		box("Name").setText("South");
		Table actions = null;
		// Finds the actions table by the "action" data of its first item. If several tables
		// qualify, the last one found wins.
		for (Control c : FormsTestSupport.controls(shell)) {
			if (c instanceof Table && ((Table) c).getItemCount() > 0 && "save".equals(((Table) c).getItem(0).getData("action"))) {
				actions = (Table) c;
			}
		}
		Event click = new Event();
		click.item = actions.getItem(0);

		FormsTestSupport.answer(display, dialogs, IDialogConstants.get().OK_LABEL);
		actions.notifyListeners(SWT.Selection, click);

		assertTrue(dialogs.get(0).contains("保存？"));
		assertEquals("South", stored("Name"));
		assertFalse(view.isDirty());
	}

	@Test
	public void saveOverAChangedRecordShowsTheConflictAndTakesTheirs() throws Exception {
		BusObMaintView view = open(ID);
		db.exec("UPDATE Area SET Name = 'West', LastModDateTime = '2020-02-02 10:00:00' WHERE RecId = '" + ID + "'");
		box("Name").setText("South");

		// The answers are given in order: first the radio option that discards the user's own
		// edits, then OK. The other conflict tests pick the other two options.
		FormsTestSupport.answer(display, dialogs, "放弃我的修改，采用已存储的值", IDialogConstants.get().OK_LABEL);
		view.doSave(null);

		// Exactly one dialog opens, and it is the conflict dialog. Accepting the stored values
		// shows no save confirmation, and the box reloads to "West".
		assertEquals(1, dialogs.size());
		assertTrue(dialogs.get(0).contains("记录已被其他用户修改"));
		assertEquals("West", stored("Name"));
		assertEquals("West", box("Name").getText());
		assertFalse(view.isDirty());
	}

	@Test
	public void deleteRemovesTheRecordAfterConfirmation() throws Exception {
		open(ID);
		BusObMaintUC uc = null;
		for (Control c : FormsTestSupport.controls(shell)) {
			if (c instanceof BusObMaintUC) {
				uc = (BusObMaintUC) c;
			}
		}

		FormsTestSupport.answer(display, dialogs, IDialogConstants.get().OK_LABEL);
		assertTrue(uc.Delete());

		assertTrue(dialogs.get(0).contains("您确定要删除’区域'?"));
		assertNull(stored("Name"));
	}

	@Test
	public void aUserWithoutTheDeleteRightIsToldAndTheRecordStays() throws Exception {
		// Sets up a second security group, a user named "op" in that group, and an Area rights row
		// for the group. The editor is then opened as that user instead of admin.
		db.exec("INSERT INTO SiteviewAsd (RecId, DefRecID, Name) VALUES ('G2', 'G2', 'Operators')");
		db.exec("INSERT INTO Profile (RecId, LoginID, DisplayName, SecurityGroupId) VALUES ('P2', 'op', 'Op', 'G2')");
		db.exec("INSERT INTO SecurityRight (RecId, GroupId, BusObName, Rights) VALUES ('R1', 'G2', 'Area', 6)");
		SiteviewApi op = new SiteviewApi(db.url, "sa", "", "op", Locale.CHINA);
		BusObMaintView view = new BusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(op, op.get_BusObService().GetBusinessObject("Area", ID), "Area", false));
		view.createPartControl(shell);

		FormsTestSupport.answer(display, dialogs, IDialogConstants.get().OK_LABEL);
		// Delete returns false after the notice is shown. The seeded row must still read North
		// afterwards.
		assertFalse(uc().Delete());

		assertTrue(dialogs.get(0), dialogs.get(0).contains("没有删除"));
		assertEquals("North", stored("Name"));
	}

	private BusObMaintUC uc() {
		return PickerTestUi.find(shell, BusObMaintUC.class).get(0);
	}

	/**
	 * Takes its arguments as pairs of RecId and business object name. An odd count throws
	 * ArrayIndexOutOfBoundsException at keys[i + 1].
	 */
	private void openKeys(String... keys) throws Exception {
		Siteview.IVirtualKeyList list = new Siteview.Api.VirtualKeyList(db.api);
		for (int i = 0; i < keys.length; i += 2) {
			list.AddKey(keys[i], keys[i + 1]);
		}
		BusObMaintView view = new BusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, "Area", list));
		view.createPartControl(shell);
	}

	@Test
	public void nextAfterAMissingRecordShowsTheNextOneAndATypeChangeKeepsOneForm() throws Exception {
		db.exec("INSERT INTO EccGroup (RecId, GroupName) VALUES ('G1', 'Servers')");
		// The list is built from three pairs: a RecId with no row, the seeded Area row, and an
		// EccGroup row. The editor opens on the missing record.
		openKeys("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", "Area", ID, "Area", "G1", "EccGroup");

		// One NEXT passes from the missing record to the Area row, so the Area fields are shown.
		uc().ExecuteCommand("NEXT", null);
		assertEquals("North", box("Name").getText());

		uc().ExecuteCommand("NEXT", null);
		// After moving from Area to EccGroup, exactly one display target must remain. The old form
		// is replaced, not stacked.
		List<SiteviewDisplayTarget> forms = PickerTestUi.find(shell, SiteviewDisplayTarget.class);
		assertEquals(1, forms.size());
		assertEquals("Servers", forms.get(0).get_BusinessObject().GetField("GroupName").get_Value().toString());
	}

	@Test
	public void aFailedSaveOnNextKeepsTheRecordAndItsEdits() throws Exception {
		db.exec("INSERT INTO Area (RecId, Name) VALUES ('FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF', 'South')");
		openKeys(ID, "Area", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", "Area");
		// Builds a 300-character string of 'x', which the test expects the save on NEXT to reject.
		// The editor then stays on this record with the text kept.
		String tooLong = new String(new char[300]).replace('\0', 'x');
		box("Name").setText(tooLong);
		FormsTestSupport.answer(display, dialogs, IDialogConstants.get().OK_LABEL);
		FormsTestSupport.answer(display, dialogs, IDialogConstants.get().OK_LABEL);
		uc().ExecuteCommand("NEXT", null);
		assertEquals(tooLong, box("Name").getText());

		box("Name").setText("West");
		// The row is changed in the store behind the editor, with a newer LastModDateTime, so the
		// second NEXT hits a save conflict.
		db.exec("UPDATE Area SET Code = 'N2', LastModDateTime = '2020-02-02 10:00:00' WHERE RecId = '" + ID + "'");
		FormsTestSupport.answer(display, dialogs, IDialogConstants.get().OK_LABEL);
		FormsTestSupport.answer(display, dialogs, IDialogConstants.get().OK_LABEL);
		uc().ExecuteCommand("NEXT", null);

		// Two answers are queued for each NEXT, so four dialogs appear in all. The last one is the
		// conflict report, and the edit "West" stays in the box.
		assertEquals(4, dialogs.size());
		assertTrue(dialogs.get(3), dialogs.get(3).contains("changed by another user"));
		assertEquals("West", box("Name").getText());
	}

	@Test
	public void refreshShowsTheStoredValues() throws Exception {
		BusObMaintView view = open(ID);
		db.exec("UPDATE Area SET Code = 'N2' WHERE RecId = '" + ID + "'");

		view.Refresh();

		assertEquals("N2", box("Code").getText());
		// Refresh reloads the stored values without asking, so no dialog is recorded.
		assertTrue(dialogs.isEmpty());
	}

	@Test
	public void aMissingRecordShowsTheNoRecordForm() throws Exception {
		BusObMaintView view = new BusObMaintView();
		Siteview.IVirtualKeyList keys = new Siteview.Api.VirtualKeyList(db.api);
		// A single key with no matching row makes the editor show the no-record form, so no Name
		// box exists.
		keys.AddKey("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", "Area");
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, "Area", keys));
		view.createPartControl(shell);

		List<String> labels = new ArrayList<String>();
		for (Control c : FormsTestSupport.controls(shell)) {
			if (c instanceof Label) {
				labels.add(((Label) c).getText());
			}
		}
		assertTrue(labels.toString(), labels.contains("记录丢失"));
		assertNull(box("Name"));
	}

	@Test
	public void aNewRecordIsInsertedOnSave() throws Exception {
		// A new, unsaved object is passed through BusObNewInput. After saving, CreatedBy is
		// expected to be the logged-in admin.
		BusinessObject bo = db.api.get_BusObService().Create("Area");
		BusObMaintView view = new BusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObNewInput(db.api, "Area", bo));
		view.createPartControl(shell);
		box("Name").setText("East");

		view.doSave(null);

		DataTable t = db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT Name, CreatedBy FROM Area WHERE RecId = ?", bo.get_RecId());
		assertEquals("East", t.get_Rows().get(0).get_Item(0));
		assertEquals("admin", t.get_Rows().get(0).get_Item(1));
		assertFalse(view.isDirty());
	}

	@Test
	public void keepingOwnValuesInAConflictSavesThemOverTheOtherChange() throws Exception {
		BusObMaintView view = open(ID);
		db.exec("UPDATE Area SET Code = 'W9', LastModDateTime = '2020-02-02 10:00:00' WHERE RecId = '" + ID + "'");
		box("Name").setText("South");

		// Picking "keep my own values" saves "South" over the concurrent Code change. Only the
		// conflict dialog appears.
		FormsTestSupport.answer(display, dialogs, "保存我的修改，覆盖已存储的值", IDialogConstants.get().OK_LABEL);
		view.doSave(null);

		assertEquals(1, dialogs.size());
		assertEquals("South", stored("Name"));
		assertFalse(view.isDirty());
	}

	@Test
	public void theHotDevelopmentEditorSavesANewObjectWithoutCustomPanel() throws Exception {
		BusinessObject bo = db.api.get_BusObService().Create("Area");
		HotDevBusObMaintView view = new HotDevBusObMaintView();
		view.init(FormsTestSupport.editorSite(), new HotDevBusObNewInput(db.api, "Area", bo));
		view.createPartControl(shell);
		// The hot-development editor names its part from the object name as given, here "Area".
		assertEquals("新建：Area", view.getPartName());

		box("Name").setText("East");
		assertTrue(view.isDirty());
		view.doSave(null);

		DataTable t = db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT Name FROM Area WHERE RecId = ?", bo.get_RecId());
		assertEquals("East", t.get_Rows().get(0).get_Item(0));
		assertFalse(view.isDirty());
	}

	@Test
	public void manualMergeShowsTheStoredValuesWithOwnOnesMarkedAndAsksBeforeSaving() throws Exception {
		BusObMaintView view = open(ID);
		db.exec("UPDATE Area SET Name = 'West', LastModDateTime = '2020-02-02 10:00:00' WHERE RecId = '" + ID + "'");
		box("Name").setText("South");

		// Manual merge loads the stored values into the boxes. Each box the user had edited shows
		// the user's own value as its tooltip, and unedited boxes get no tooltip.
		FormsTestSupport.answer(display, dialogs, "手工合并（显示差异）", IDialogConstants.get().OK_LABEL);
		view.doSave(null);

		assertEquals("West", box("Name").getText());
		assertEquals("South", box("Name").getToolTipText());
		assertNull(box("Code").getToolTipText());

		box("Name").setText("South-West");
		// The second save warns that the merge is not finished, which is the second dialog. After
		// OK it stores the new value and clears the merge tooltips.
		FormsTestSupport.answer(display, dialogs, IDialogConstants.get().OK_LABEL);
		view.doSave(null);

		assertEquals(2, dialogs.size());
		assertTrue(dialogs.get(1), dialogs.get(1).contains("尚未处理完"));
		assertEquals("South-West", stored("Name"));
		assertNull(box("Name").getToolTipText());
	}
}
