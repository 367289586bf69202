/*
 * Exercises the inspection editor's two halves: plans in the first table, their inspection items
 * in the second, and the selected item's assets in a third. Each test builds the editor on the
 * shell and queues what to do in each dialog with then before pressing a button. It then compares
 * the messages answered and the database rows. Buttons with the same text exist once per half, so
 * index 0 picks the plan side and index 1 the item side.
 */
package com.obmero.workorder.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Before;
import org.junit.Test;

import com.obmero.workorder.inspection.dialog.CustomersOrgDialog;
import com.obmero.workorder.inspection.entities.OrgVO;

public class InspectionEditorTest extends InspectionTestSupport {

	/**
	 * The composite holding the editor built last, replaced each time the editor is opened.
	 */
	private Composite parent;

	@Before
	public void open() throws Exception {
		openDatabase();
		openEditor();
	}

	/**
	 * The previous editor is disposed first. Otherwise controls(shell) would also see its buttons
	 * and tables, and index-based lookups such as button(text, 1) or tables().get(1) would hit the
	 * old editor.
	 */
	private void openEditor() {
		if (parent != null) {
			parent.dispose();
		}
		parent = new Composite(shell, SWT.NONE);
		new InspectionEditor().createPartControl(parent);
		shell.layout(true, true);
	}

	@Test
	public void buttonsFollowTheUsersRights() {
		// Logging in swaps the api for oper, so the editor is built again under that user. With no
		// permission row for G-OPER, every add, edit, batch delete and refresh button is disabled.
		login("oper");
		openEditor();
		for (String text : Arrays.asList("添加", "编辑", "批量删除", "刷新")) {
			assertTrue(text, !button(text, 0).isEnabled() && !button(text, 1).isEnabled());
		}
		// After view and add are granted, the rebuilt editor enables add and refresh on both
		// halves, while edit and batch delete stay disabled. The expected list gives the plan
		// button, then the item button, for each text.
		sql("INSERT INTO SecurityPermission (RecId, GroupId, Permission) VALUES ('P1', 'G-OPER', 'inspection_workorder:view,add:*')");
		openEditor();
		assertEquals(Arrays.asList(true, true, false, false, false, false, true, true), Arrays.asList(button("添加", 0).isEnabled(),
				button("添加", 1).isEnabled(), button("编辑", 0).isEnabled(), button("编辑", 1).isEnabled(),
				button("批量删除", 0).isEnabled(), button("批量删除", 1).isEnabled(), button("刷新", 0).isEnabled(),
				button("刷新", 1).isEnabled()));
	}

	/**
	 * Tables come in the order controls(shell) yields them: 0 is plans, 1 items, 2 the selected
	 * item's assets.
	 */
	private List<Table> tables() {
		List<Table> tables = new ArrayList<Table>();
		for (Control c : controls(shell)) {
			if (c instanceof Table) {
				tables.add((Table) c);
			}
		}
		return tables;
	}

	/** Button i (0: plans, 1: items) with that text. */
	private Button button(String text, int i) {
		List<Button> found = new ArrayList<Button>();
		for (Control c : controls(shell)) {
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				found.add((Button) c);
			}
		}
		return found.get(i);
	}

	private List<String> column(Table table, int column) {
		List<String> texts = new ArrayList<String>();
		for (TableItem item : table.getItems()) {
			texts.add(item.getText(column));
		}
		return texts;
	}

	/**
	 * The action is queued before the press because the plan dialog opens during it. The action
	 * fills the name and confirms; the message box that follows, with nothing queued, is answered
	 * with its first button and recorded.
	 */
	private void addPlan(final String name) {
		then(d -> {
			((Text) field(d, "计划名称:")).setText(name);
			click(d, "确定");
		});
		press(button("添加", 0));
	}

	@Test
	public void createRenameAndDeletePlans() {
		addPlan("Weekly");
		addPlan("Daily");
		assertEquals(Arrays.asList("保存成功!", "保存成功!"), dialogs);
		assertEquals(Arrays.asList("Daily", "Weekly"), column(tables().get(0), 1));

		// the first plan is the current one: rename it
		then(d -> {
			assertEquals("确定", d.getDefaultButton().getText());
			((Text) field(d, "计划名称:")).setText("Morning");
			click(d, "确定");
		});
		press(button("编辑", 0));
		assertEquals("修改成功!", dialogs.get(2));
		assertEquals(Arrays.asList("Morning", "Weekly"), column(tables().get(0), 1));

		Table plans = tables().get(0);
		// Checking row 1 marks Weekly alone for batch deletion. The confirmation is the fourth
		// message and is answered with its first button, after which only Morning is left in the
		// table and the database.
		plans.getItem(1).setChecked(true);
		press(button("批量删除", 0));
		assertEquals("删除计划将删除计划下的巡检项,是否确认批量删除?", dialogs.get(3));
		assertEquals(Arrays.asList("Morning"), column(tables().get(0), 1));
		assertEquals(1, rows("SELECT * FROM InspectionPlan").size());
	}

	@Test
	public void emptyAndDuplicatePlanNamesAreRefused() {
		addPlan("Weekly");
		// The repeated name is refused as a duplicate and a name of only spaces as empty, so only
		// the first of the three attempts is saved.
		addPlan("Weekly");
		addPlan("  ");
		assertEquals(Arrays.asList("保存成功!", "巡检计划名称已经存在,请重新输入!", "计划名称不能为空"), dialogs);
		assertEquals(1, rows("SELECT * FROM InspectionPlan").size());
	}

	/** Fills the item dialog: name, organisation Acme (picked), inspector Oper, the Acme asset. */
	private void fillItem(Shell d, String name) {
		((Text) field(d, "巡检名称")).setText(name);
		// Queued for the organisation picker that the mouse-down below opens from inside the item
		// dialog; it selects the picker tree's first root and confirms.
		then(o -> {
			Tree tree = (Tree) controls(o).stream().filter(c -> c instanceof Tree).findFirst().get();
			tree.select(tree.getItem(0));
			click(o, "OK");
		});
		// act runs even inside a queued action, so the nested picker is dealt with before the
		// inspector is chosen.
		act(() -> field(d, "客户组织").notifyListeners(SWT.MouseDown, new Event()));
		CCombo inspector = field(d, "巡检人");
		inspector.select(Arrays.asList(inspector.getItems()).indexOf("Oper"));
		Button add = buttonAfter(d, "添加资产");
		// Queued for the asset picker opened by that button; it checks the first asset row, the
		// one seeded asset, and confirms.
		then(a -> {
			Table assets = (Table) controls(a).stream().filter(c -> c instanceof Table).findFirst().get();
			assets.getItem(0).setChecked(true);
			click(a, "OK");
		});
		act(() -> add.notifyListeners(SWT.Selection, new Event()));
	}

	@Test
	public void addItemWithAssetsRateTheAssetEditAndDeleteIt() {
		addPlan("Weekly");
		then(d -> {
			fillItem(d, "Check core");
			click(d, "确定");
		});
		press(button("添加", 1));
		assertEquals(Arrays.asList("保存成功!", "保存成功!"), dialogs);
		Table items = tables().get(1);
		// Columns 0 to 4 and 6 of the new row are compared; column 5 is not.
		assertEquals(Arrays.asList("", "Acme", "Check core", "Oper", "Administrator", "否"),
				Arrays.asList(items.getItem(0).getText(0), items.getItem(0).getText(1), items.getItem(0).getText(2),
						items.getItem(0).getText(3), items.getItem(0).getText(4), items.getItem(0).getText(6)));
		// There is still one InspectionPlan row, so the item is stored on the plan's own row. Its
		// asset link holds the asset's RecId.
		assertEquals(1, rows("SELECT * FROM InspectionPlan").size());
		assertEquals("h1", rows("SELECT AssetId FROM InspectionAsset").get(0).get("AssetId"));

		items.select(0);
		// A select from code fires no event, so Selection is sent by hand to load the item's
		// assets into the third table. Its column 3 joins the brand name to the specification.
		act(() -> items.notifyListeners(SWT.Selection, new Event()));
		Table assets = tables().get(2);
		assertEquals(Arrays.asList("ZC-1"), column(assets, 1));
		assertEquals(Arrays.asList("HuaweiS5700"), column(assets, 3));

		// the asset is abnormal: a fault class, sub-class and type, and what was done
		sql("INSERT INTO FaultClassification (RecId, ParentID, FaultName) VALUES ('f1', '', 'Network')");
		sql("INSERT INTO FaultClassification (RecId, ParentID, FaultName) VALUES ('f2', 'f1', 'Link')");
		sql("INSERT INTO FaultType (RecId, FaultClassificationId, TypeName) VALUES ('t1', 'f2', 'Cable cut')");
		sql("INSERT INTO FaultClassification (RecId, ParentID, FaultName) VALUES ('f3', '', 'Power')");
		then(d -> {
			Button abnormal = button(d, "异常");
			// Radios set from code neither clear each other nor notify, so the normal one is
			// cleared and the abnormal one's listener is called by hand.
			button(d, "正常").setSelection(false);
			abnormal.setSelection(true);
			abnormal.notifyListeners(SWT.Selection, new Event());
			choose(field(d, "故障大类"), "Network");
			choose(field(d, "故障细类"), "Link");
			// another class: no types of Link are offered
			choose(field(d, "故障大类"), "Power");
			assertEquals(0, ((CCombo) field(d, "故障类型")).getItemCount());
			choose(field(d, "故障大类"), "Network");
			choose(field(d, "故障细类"), "Link");
			choose(field(d, "故障类型"), "Cable cut");
			((Text) field(d, "故障详细内容")).setText("replaced the cable");
			click(d, "OK");
		});
		assets.select(0);
		// DefaultSelection on the asset row opens the dialog queued above. What gets stored are
		// the classification and type RecIds, not their names.
		act(() -> assets.notifyListeners(SWT.DefaultSelection, new Event()));
		assertEquals(Arrays.asList("异常", "f1", "f2", "t1", "replaced the cable"), values(
				"SELECT RunState, BigFaultId, SmallFaultId, FaultTypeId, FaultHandlerContent FROM InspectionAsset"));

		// rename the item; its assets are picked again
		tables().get(1).select(0);
		then(d -> {
			assertEquals("Check core", ((Text) field(d, "巡检名称")).getText());
			assertEquals("Acme", ((Text) field(d, "客户组织")).getText());
			fillItem(d, "Check edge");
			click(d, "确定");
		});
		press(button("编辑", 1));
		assertEquals("编辑成功!", dialogs.get(2));
		assertEquals(Arrays.asList("Check edge"), column(tables().get(1), 2));
		assertEquals(1, rows("SELECT * FROM InspectionAsset").size());

		// edited again without the asset picker: the asset stays linked; the edit time is now
		then(d -> {
			assertEquals("确定", d.getDefaultButton().getText());
			// The date fields are moved far into the future, yet LastModDateTime sorts as text
			// before that year. So it holds the edit time, not the chosen date.
			controls(d).stream().filter(c -> c instanceof org.eclipse.swt.widgets.DateTime)
					.forEach(c -> ((org.eclipse.swt.widgets.DateTime) c).setDate(2099, 0, 1));
			click(d, "确定");
		});
		press(button("编辑", 1));
		assertEquals("编辑成功!", dialogs.get(3));
		assertEquals(1, rows("SELECT * FROM InspectionAsset").size());
		assertTrue(values("SELECT LastModDateTime FROM InspectionPlan").get(0).compareTo("2099") < 0);

		// After the confirmation, no plan row keeps an item name and no asset link remains.
		tables().get(1).getItem(0).setChecked(true);
		press(button("批量删除", 1));
		assertEquals("是否确认批量删除?", dialogs.get(4));
		assertEquals(0, tables().get(1).getItemCount());
		assertTrue(rows("SELECT * FROM InspectionPlan WHERE ItemName IS NOT NULL AND ItemName <> ''").isEmpty());
		assertTrue(rows("SELECT * FROM InspectionAsset").isEmpty());
	}

	@Test
	public void itemDialogRefusesMissingOrganisationPastDateDuplicateNameAndDoneItems() {
		// One dialog is pushed through each check in turn: no name, no organisation, the asset
		// picker without an organisation, no inspector, a past date, then a future date that
		// saves. Each refusal is answered while this action runs, because the queue is empty by
		// then.
		addPlan("Weekly");
		then(d -> {
			click(d, "确定");
			((Text) field(d, "巡检名称")).setText("Check core");
			click(d, "确定");
			act(() -> buttonAfter(d, "添加资产").notifyListeners(SWT.Selection, new Event()));
			fillItem(d, "Check core");
			CCombo inspector = field(d, "巡检人");
			int oper = inspector.getSelectionIndex();
			// The index is kept so the same inspector can be selected again once the
			// missing-inspector check has been seen.
			inspector.deselectAll();
			click(d, "确定");
			inspector.select(oper);
			controls(d).stream().filter(c -> c instanceof org.eclipse.swt.widgets.DateTime)
					.forEach(c -> ((org.eclipse.swt.widgets.DateTime) c).setDate(2020, 0, 1));
			click(d, "确定");
			controls(d).stream().filter(c -> c instanceof org.eclipse.swt.widgets.DateTime)
					.forEach(c -> ((org.eclipse.swt.widgets.DateTime) c).setDate(2099, 0, 1));
			click(d, "确定");
		});
		press(button("添加", 1));
		then(d -> {
			fillItem(d, "Check core");
			click(d, "确定");
		});
		press(button("添加", 1));
		assertEquals(Arrays.asList("保存成功!", "巡检名称不能为空", "客户组织不能为空", "请选择客户组织!", "巡检人不能为空", "时间不能小于当前时间", "保存成功!",
				"巡检项名称已经存在,请重新输入!"), dialogs);

		// With Flag 1 the item counts as done. The plan is clicked again to reload the items; the
		// edit dialog then has its name disabled and refuses to confirm.
		sql("UPDATE InspectionPlan SET Flag = 1");
		choosePlan(0);
		tables().get(1).select(0);
		then(d -> {
			assertTrue(!field(d, "巡检名称").isEnabled());
			click(d, "确定");
		});
		press(button("编辑", 1));
		assertEquals("完成过的巡检单不能编辑!", dialogs.get(8));
		assertEquals(1, rows("SELECT * FROM InspectionPlan").size());
	}

	@Test
	public void itemsAreFilteredByOrganisationInspectorAndCreator() {
		press(button("添加", 1));
		assertEquals(Arrays.asList("请先选择一个巡检计划!"), dialogs);
		// Two items of Weekly: i2, inspected by oper in Acme and created by Administrator; and i3,
		// inspected by admin in Beta and created by Oper.
		sql("INSERT INTO InspectionPlan (RecId, Name, ItemName, InspectionUser, PlanTime, SafeGroupId, ItemCreater, ItemCreatedBy, Flag,"
				+ " CreatedBy, CreatedDateTime, LastModBy, LastModDateTime) VALUES ('i2', 'Weekly', 'Check edge', 'oper', '2099-01-01 00:00:00',"
				+ " 'Acme', 'Administrator', 'admin', 0, 'admin', '2026-12-12 10:00:00', 'admin', '2026-12-12 10:00:00')");
		sql("INSERT INTO InspectionPlan (RecId, Name, ItemName, InspectionUser, PlanTime, SafeGroupId, ItemCreater, ItemCreatedBy, Flag,"
				+ " CreatedBy, CreatedDateTime, LastModBy, LastModDateTime) VALUES ('i3', 'Weekly', 'Check dc', 'admin', '2099-01-01 00:00:00',"
				+ " 'Beta', 'Oper', 'oper', 0, 'oper', '2026-12-12 10:00:00', 'oper', '2026-12-12 10:00:00')");
		press(button("刷新", 0));
		choosePlan(0);
		Table items = tables().get(1);
		assertEquals(Arrays.asList("Check dc", "Check edge"), sorted(column(items, 2)));

		// Each field narrows the list. Beta keeps i3, inspector Oper (oper's display name) keeps
		// i2, and creator Oper keeps i3. All three together match nothing, and blank fields bring
		// both back.
		search("Beta", "", "");
		assertEquals(Arrays.asList("Check dc"), column(tables().get(1), 2));
		search("", "Oper", "");
		assertEquals(Arrays.asList("Check edge"), column(tables().get(1), 2));
		search("", "", "Oper");
		assertEquals(Arrays.asList("Check dc"), column(tables().get(1), 2));
		search("Acme", "Oper", "Oper");
		assertEquals(0, tables().get(1).getItemCount());
		search("", "", "");
		assertEquals(2, tables().get(1).getItemCount());
	}

	@Test
	public void anItemWithoutInspectorProfileIsListedAndDeletedAloneOfItsNamesakes() {
		sql("INSERT INTO InspectionPlan (RecId, Name, ItemName, InspectionUser, PlanTime, SafeGroupId, ItemCreater, ItemCreatedBy, Flag,"
				+ " CreatedBy, CreatedDateTime, LastModBy, LastModDateTime) VALUES ('i2', 'Weekly', 'Check edge', 'gone', '2099-01-01 00:00:00',"
				+ " 'Acme', 'Administrator', 'admin', 0, 'admin', '2026-12-12 10:00:00', 'admin', '2026-12-12 10:00:00'), ('i3', 'Yearly',"
				+ " 'Check edge', 'oper', '2099-01-01 00:00:00', 'Acme', 'Administrator', 'admin', 0, 'admin', '2026-12-12 10:00:00', 'admin',"
				+ " '2026-12-12 10:00:00')");
		press(button("刷新", 0));
		Table items = tables().get(1);
		// The first row has an empty inspector, so it is i2, whose inspector has no Profile row.
		// Deleting it leaves only i3 of the same name, so deletion goes by record.
		assertEquals(Arrays.asList("Check edge", ""), Arrays.asList(items.getItem(0).getText(2), items.getItem(0).getText(3)));
		items.getItem(0).setChecked(true);
		press(button("批量删除", 1));
		assertEquals(Arrays.asList("1", "i3"), values("SELECT COUNT(*), MAX(RecId) FROM InspectionPlan"));
	}

	@Test
	public void theOrganisationPickerShowsASubOrganisationWhoseParentIsNotListed() {
		// Acme East names a parent id that no Organization row has, yet the picker data for oper
		// still lists it as a root after Acme.
		sql("INSERT INTO Organization (RecId, o_name, parentId, o_desc, maplv, o_code, in_host) VALUES ('o2', 'Acme East', 'Z', '2', '', 'E', '')");
		sql("INSERT INTO OrganizeAndSafeGroupRel (RecId, organize_id, safegroup_id) VALUES ('r2', 'o2', 'G-ACME')");
		List<String> roots = new ArrayList<String>();
		for (OrgVO vo : CustomersOrgDialog.getOrgVoData(api, "oper", "")) {
			roots.add(vo.getOrganizationName());
		}
		assertEquals(Arrays.asList("Acme", "Acme East"), roots);
	}

	private void search(String org, String inspector, String creator) {
		((Text) field(shell, "客户组织")).setText(org);
		((Text) field(shell, "巡检人员")).setText(inspector);
		((Text) field(shell, "巡检创建人员")).setText(creator);
		press(button("查询", 0));
	}

	/** Clicks the plan's row (not its check box). */
	private void choosePlan(int row) {
		Table plans = tables().get(0);
		plans.select(row);
		act(() -> plans.notifyListeners(SWT.Selection, new Event()));
	}

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private static List<String> sorted(List<String> list) {
		java.util.Collections.sort(list);
		return list;
	}

	/**
	 * An unknown text gives index -1. The Selection event lets the dialog's listener refill the
	 * dependent combos, as a user's choice would.
	 */
	private void choose(CCombo combo, String text) {
		combo.select(Arrays.asList(combo.getItems()).indexOf(text));
		combo.notifyListeners(SWT.Selection, new Event());
	}
}
