/*
 * Tests the units entry (entry 2) on a database seeded with three areas and one unit type. North
 * has sub-area North-1, and South has none and a NULL parent. The unit type School is linked to
 * the Operators group, so the form's tree lists that group with the type beneath. Tests add, edit
 * and delete units through the form and the table's edit and delete cells (columns 8 and 9). They
 * also page the list ten rows at a time, sort it by clicking column headers, filter it by name,
 * and check the refusal messages for bad numbers and a missing sub-area.
 */
package com.obmero.workorder.datadictionary.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Before;
import org.junit.Test;

public class UnitDetailsPageTest extends PageTestSupport {

	@Before
	public void data() throws Exception {
		openDatabase();
		sql("INSERT INTO Area (RecId, Name, Code, ParentGroupId) VALUES ('A1', 'North', 'N', '')");
		sql("INSERT INTO Area (RecId, Name, Code, ParentGroupId) VALUES ('A11', 'North-1', 'N1', 'A1')");
		// South's parent is NULL rather than '' so both forms of a top-level area are present.
		sql("INSERT INTO Area (RecId, Name, Code, ParentGroupId) VALUES ('A2', 'South', 'S', NULL)");
		sql("INSERT INTO UnitType (RecId, Name) VALUES ('T1', 'School')");
		sql("INSERT INTO UnitTypeGroup (RecId, UnitTypeId, GroupId) VALUES ('TG1', 'T1', 'G-OPER')");
	}

	/**
	 * Selects the area by its item text and fires Selection, as the listener that refills the
	 * sub-area combo expects.
	 */
	private void chooseArea(String name) {
		CCombo area = field("区域");
		area.select(Arrays.asList(area.getItems()).indexOf(name));
		area.notifyListeners(SWT.Selection, new Event());
	}

	private void fill(String number, String name) {
		text("编号").setText(number);
		text("名称").setText(name);
	}

	@Test
	public void addEditAndDeleteUnit() {
		openEntry(2);
		chooseArea("North");
		// Choosing North fills the sub-area combo and preselects North-1, its only sub-area.
		assertEquals("North-1", ((CCombo) field("子区域")).getText());
		Tree tree = null;
		for (Control c : controls()) {
			if (c instanceof Tree) {
				tree = (Tree) c;
			}
		}
		// The top tree item is the group linked to School; checking it and its first child ties
		// the new unit to that unit type.
		TreeItem group = tree.getItem(0);
		assertEquals("Operators", group.getText());
		group.setChecked(true);
		group.getItem(0).setChecked(true);
		fill("1", "First school");
		text("地址").setText("1 Main St");
		press(button("添加"));
		// The stored AreaID is the sub-area A11, not North, while the row shows both area and
		// sub-area names.
		assertEquals(Arrays.asList("1", "First school", "", "", "North", "North-1", "School", "1 Main St", "", ""), row(0));
		assertEquals("A11", rows("SELECT AreaID FROM Unit").get(0).get("AreaID"));

		clickCell(0, 8);
		assertEquals("First school", text("名称").getText());
		// Opening the edit restores the unit type tick from the stored link.
		assertTrue(tree.getItem(0).getItem(0).getChecked());
		text("名称").setText("Second school");
		press(button("修改"));
		assertEquals("Second school", row(0).get(1));
		assertEquals(1, rows("SELECT * FROM Unit").size());
		// The edit keeps a single unit-type link instead of adding another.
		assertEquals(1, rows("SELECT * FROM UnitTypeUnit").size());

		clickCell(0, 9);
		assertEquals(Collections.singletonList("确定要删除吗?"), dialogs);
		assertEquals(0, pageTable().getItemCount());
		// Deleting the unit also removes its UnitTypeUnit rows.
		assertTrue(rows("SELECT * FROM UnitTypeUnit").isEmpty());
	}

	@Test
	public void listPagesSortsAndFilters() {
		for (int i = 1; i <= 12; i++) {
			// Names are zero-padded, "Unit 01" to "Unit 12", so "Unit 1" later matches only Unit
			// 10 to Unit 12.
			sql("INSERT INTO Unit (RecId, Name, UnitNumber, AreaID) VALUES ('U" + i + "', 'Unit " + (i < 10 ? "0" : "") + i + "', " + i + ", 'A11')");
		}
		openEntry(2);
		// The list shows ten rows a page; the ">" button moves to the remaining two.
		assertEquals(10, pageTable().getItemCount());
		assertEquals(Arrays.asList("1", "Unit 01", "", "", "North", "North-1", "", "", "", ""), row(0));
		press(button(">"));
		assertEquals(Arrays.asList("11", "12"), firstColumn());

		pageTable().getColumn(0).notifyListeners(SWT.Selection, new Event());
		// Two clicks on the number header leave the list descending, so 12 comes first.
		pageTable().getColumn(0).notifyListeners(SWT.Selection, new Event());
		assertEquals("12", row(0).get(0));

		text("单位名称").setText("Unit 1");
		press(button("查询"));
		// The filter keeps the descending sort: 12, 11, 10.
		assertEquals(Arrays.asList("12", "11", "10"), firstColumn());
	}

	@Test
	public void sortsByAreaAndSubArea() {
		sql("INSERT INTO Area (RecId, Name, Code, ParentGroupId) VALUES ('A21', 'South-1', 'S1', 'A2')");
		sql("INSERT INTO Area (RecId, Name, Code, ParentGroupId) VALUES ('A12', 'North-0', 'N0', 'A1')");
		sql("INSERT INTO Unit (RecId, Name, UnitNumber, AreaID) VALUES ('U1', 'One', 1, 'A21')");
		sql("INSERT INTO Unit (RecId, Name, UnitNumber, AreaID) VALUES ('U2', 'Two', 2, 'A11')");
		sql("INSERT INTO Unit (RecId, Name, UnitNumber, AreaID) VALUES ('U3', 'Three', 3, 'A12')");
		openEntry(2);
		pageTable().getColumn(4).notifyListeners(SWT.Selection, new Event());
		// By area: the two North units (Two, Three) come before South's One.
		assertEquals(Arrays.asList("Two", "Three", "One"), names());
		pageTable().getColumn(5).notifyListeners(SWT.Selection, new Event());
		// By sub-area ascending: North-0 (Three), North-1 (Two), South-1 (One).
		assertEquals(Arrays.asList("Three", "Two", "One"), names());
	}

	/**
	 * Column 1, the unit name, of every row on the current page.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < pageTable().getItemCount(); i++) {
			names.add(row(i).get(1));
		}
		return names;
	}

	@Test
	public void aRefusedEditGoesOnEditing() {
		sql("INSERT INTO Unit (RecId, Name, UnitNumber) VALUES ('U1', 'First', 1)");
		openEntry(2);
		clickCell(0, 8);
		text("名称").setText("");
		press(button("修改"));
		// The empty name is refused and the form stays in edit mode, so the next modify renames
		// the same unit instead of adding one.
		assertEquals(Collections.singletonList("名称不能为空"), dialogs);
		text("名称").setText("Renamed");
		press(button("修改"));
		assertEquals(Collections.singletonList("Renamed"), names());
	}

	@Test
	public void refusals() {
		openEntry(2);
		fill("", "Nameless");
		press(button("添加"));
		fill("x1", "Bad number");
		press(button("添加"));
		chooseArea("South");
		fill("3", "No sub-area");
		press(button("添加"));
		// "x1" is refused as not an integer, and South has no sub-area to fill, so all three adds
		// fail in that order.
		assertEquals(Arrays.asList("编号不能为空", "编号必须为整数!", "请填写子区域"), dialogs);
		assertTrue(rows("SELECT * FROM Unit").isEmpty());
	}
}
