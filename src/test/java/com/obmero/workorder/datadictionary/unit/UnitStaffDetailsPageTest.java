/*
 * Tests the unit staff entry (entry 3) with two units, First (number 1) and Second (number 2).
 * Their tree items read "number-name", e.g. "1-First". Staff are added and edited through name,
 * phone, unit tree and principal checkbox, and the edit and delete cells are columns 6 and 7. The
 * tests check that Unit.Principal follows the staff member's principal flag and ticked unit, and
 * that edits and deletes clear it. They also check the refusals for an empty name, a long phone
 * number and a unit that already has a principal, and paging and filtering of the list.
 */
package com.obmero.workorder.datadictionary.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Test;

import Siteview.DataRow;

public class UnitStaffDetailsPageTest extends PageTestSupport {

	@Before
	public void data() throws Exception {
		openDatabase();
		sql("INSERT INTO Unit (RecId, Name, UnitNumber) VALUES ('U1', 'First', 1)");
		sql("INSERT INTO Unit (RecId, Name, UnitNumber) VALUES ('U2', 'Second', 2)");
	}

	/**
	 * Every item in every tree is set, so the named unit becomes the only one ticked.
	 */
	private void checkUnit(String text) {
		for (Control c : controls()) {
			if (c instanceof Tree) {
				for (TreeItem item : ((Tree) c).getItems()) {
					item.setChecked(item.getText().equals(text));
				}
			}
		}
	}

	private void fill(String name, String phone, String unit, boolean principal) {
		text("人员名称").setText(name);
		text("联系电话").setText(phone);
		checkUnit(unit);
		button("是否负责人").setSelection(principal);
	}

	@Test
	public void addEditAndDeleteStaffMember() {
		openEntry(3);
		fill("Zhang", "123", "1-First", true);
		press(button("添加"));
		// The row reads name, blank, phone, unit label, blank, "是" for principal, and two empty
		// action cells.
		assertEquals(Arrays.asList("Zhang", "", "123", "1-First", "", "是", "", ""), row(0));
		String id = rows("SELECT RecId FROM UnitStaff").get(0).get("RecId").toString();
		// Marking the member principal stores their RecId in the unit's Principal column.
		assertEquals(id, rows("SELECT Principal FROM Unit WHERE RecId='U1'").get(0).get("Principal"));

		clickCell(0, 6);
		assertEquals("Zhang", text("人员名称").getText());
		assertTrue(button("是否负责人").getSelection());
		text("联系电话").setText("456");
		press(button("修改"));
		assertEquals(Arrays.asList("Zhang", "", "456", "1-First", "", "是", "", ""), row(0));
		assertEquals(1, rows("SELECT * FROM UnitStaff").size());

		clickCell(0, 7);
		assertEquals(Collections.singletonList("确定要删除吗?"), dialogs);
		assertEquals(0, pageTable().getItemCount());
		// Deleting the principal resets the unit's Principal to an empty string.
		assertEquals("", rows("SELECT Principal FROM Unit WHERE RecId='U1'").get(0).get("Principal"));
	}

	@Test
	public void principalOfTheTickedUnitsOnly() {
		openEntry(3);
		fill("Zhang", "1", "1-First", true);
		press(button("添加"));
		clickCell(0, 6);
		checkUnit("2-Second");
		press(button("修改"));
		// Moving the member from First to Second moves the principal with them; First is left
		// without one.
		assertEquals(Arrays.asList("", "Zhang"), principals());
		clickCell(0, 6);
		button("是否负责人").setSelection(false);
		press(button("修改"));
		// Clearing the checkbox clears the principal of the ticked unit too.
		assertEquals(Arrays.asList("", ""), principals());
	}

	private List<String> principals() {
		List<String> names = new ArrayList<String>();
		// One entry per unit, ordered by UnitNumber, First then Second. A unit without a principal
		// yields null from the LEFT JOIN, mapped to "".
		for (DataRow r : rows("SELECT s.Name FROM Unit u LEFT JOIN UnitStaff s ON s.RecId = u.Principal ORDER BY u.UnitNumber")) {
			names.add(r.get("Name") == null ? "" : r.get("Name").toString());
		}
		return names;
	}

	@Test
	public void refusals() {
		sql("INSERT INTO UnitStaff (RecId, Name, UnitIds, isMain) VALUES ('S1', 'Wang', 'U1', 1)");
		// Wang is made principal of First beforehand, so the third add below conflicts.
		sql("UPDATE Unit SET Principal='S1' WHERE RecId='U1'");
		openEntry(3);
		fill("", "1", "1-First", false);
		press(button("添加"));
		// A 26-digit phone number is refused.
		fill("Li", "12345678901234567890123456", "2-Second", false);
		press(button("添加"));
		fill("Li", "1", "1-First", true);
		press(button("添加"));
		// The three refusals arrive in order, the last naming the unit that already has a
		// principal.
		assertEquals(Arrays.asList("单位人员名称不能为空", "联系电话输入有误,请重新输入!", "'First'已有负责人"), dialogs);
		// Only the preset Wang row exists.
		assertEquals(1, rows("SELECT * FROM UnitStaff").size());
	}

	@Test
	public void listPagesAndFilters() {
		for (int i = 1; i <= 12; i++) {
			// Zero-padded names, "Staff 01" to "Staff 12", all in Second.
			sql("INSERT INTO UnitStaff (RecId, Name, UnitIds, isMain) VALUES ('S" + i + "', 'Staff " + (i < 10 ? "0" : "") + i + "', 'U2', 0)");
		}
		openEntry(3);
		assertEquals(10, pageTable().getItemCount());
		assertEquals(Arrays.asList("Staff 01", "", "", "2-Second", "", "否", "", ""), row(0));
		press(button(">"));
		assertEquals(Arrays.asList("Staff 11", "Staff 12"), firstColumn());

		text("单位人员名称").setText("Staff 1");
		press(button("查询"));
		// Without a header click the filtered list stays ascending: 10, 11, 12.
		assertEquals(Arrays.asList("Staff 10", "Staff 11", "Staff 12"), firstColumn());
	}
}
