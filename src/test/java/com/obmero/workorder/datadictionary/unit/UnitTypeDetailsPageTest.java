/*
 * Drives the unit-type page through its form and table: the name text and the group tree feed the
 * add and modify buttons, clicks on table cells load or delete a row, and each step is checked
 * both in the table and in the UnitType and UnitTypeGroup rows.
 */
package com.obmero.workorder.datadictionary.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Test;

public class UnitTypeDetailsPageTest extends PageTestSupport {

	@Before
	public void open() throws Exception {
		openDatabase();
		openEntry(1);
	}

	/**
	 * Looks only at the top-level items of every tree on the page and returns the first whose text
	 * matches exactly; the test fails when none does.
	 */
	private TreeItem group(String name) {
		for (Control c : controls()) {
			if (c instanceof Tree) {
				for (TreeItem item : ((Tree) c).getItems()) {
					if (item.getText().equals(name)) {
						return item;
					}
				}
			}
		}
		throw new AssertionError("no group " + name);
	}

	@Test
	public void addEditAndDeleteUnitTypeWithItsGroups() {
		text("单位类型名称").setText("School");
		group("Operators").setChecked(true);
		press(button("添加"));
		assertEquals(Arrays.asList("School", "Operators", "", ""), row(0));
		assertEquals("G-OPER", rows("SELECT GroupId FROM UnitTypeGroup").get(0).get("GroupId"));

		// Cell 2 of a row loads it back into the form. Cell 3 asks for confirmation, then deletes
		// the row together with its group links.
		clickCell(0, 2);
		assertEquals("School", text("单位类型名称").getText());
		assertTrue(group("Operators").getChecked());
		text("单位类型名称").setText("Middle school");
		group("Administrators").setChecked(true);
		press(button("修改"));
		assertEquals(Arrays.asList("Middle school", "Administrators,Operators", "", ""), row(0));
		assertEquals(1, rows("SELECT * FROM UnitType").size());

		clickCell(0, 3);
		assertEquals(Collections.singletonList("确定要删除吗?"), dialogs);
		assertEquals(0, pageTable().getItemCount());
		assertTrue(rows("SELECT * FROM UnitTypeGroup").isEmpty());
	}

	@Test
	public void emptyNameIsRefused() {
		press(button("添加"));
		assertEquals(Collections.singletonList("单位类型1名称不能为空"), dialogs);
		assertTrue(rows("SELECT * FROM UnitType").isEmpty());
	}
}
