/*
 * Exercises the areas entry (entry 0) of the data dictionary through PageTestSupport on a fresh
 * database per test. Tests type into the area name and short name fields and press add, modify or
 * cancel. They click the table cells: column 0 goes down into an area, column 3 edits it, column 4
 * deletes it. Each step is checked against both the table rows and the Area table. Confirmation
 * and error dialogs are answered with their first button, and their texts are collected in
 * dialogs, so tests assert the exact message sequence.
 */
package com.obmero.workorder.datadictionary.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.ui.forms.widgets.Section;
import org.junit.Before;
import org.junit.Test;

public class AreaDetailsPageTest extends PageTestSupport {

	@Before
	public void open() throws Exception {
		openDatabase();
		openEntry(0);
	}

	/**
	 * Fills both required fields and presses the add button. Any refusal message lands in dialogs,
	 * not in an exception.
	 */
	private void addArea(String name, String code) {
		text("区域名称").setText(name);
		text("简称").setText(code);
		press(button("添加"));
	}

	@Test
	public void addEditDrillDownAndDeleteAreas() {
		addArea("North", "N");
		// A new row has five columns: name, short name, description and two empty action cells.
		assertEquals(Arrays.asList("North", "N", "", "", ""), row(0));

		clickCell(0, 3);
		assertEquals("North", text("区域名称").getText());
		text("描述").setText("northern schools");
		press(button("修改"));
		assertEquals(Arrays.asList("North", "N", "northern schools", "", ""), row(0));
		// The modify updated the existing row rather than inserting a second one.
		assertEquals(1, rows("SELECT * FROM Area").size());

		// Going down into North shows its sub-areas, none yet. A later add is then filed under
		// North.
		clickCell(0, 0);
		assertEquals(0, pageTable().getItemCount());
		addArea("North-1", "N1");
		assertEquals(Collections.singletonList("North-1"), firstColumn());
		String parentId = rows("SELECT RecId FROM Area WHERE Name='North'").get(0).get("RecId").toString();
		// The child's ParentGroupId holds the parent's RecId.
		assertEquals(parentId, rows("SELECT ParentGroupId FROM Area WHERE Name='North-1'").get(0).get("ParentGroupId"));

		// The confirmation is answered OK, so North-1 is removed and only North stays.
		clickCell(0, 4);
		assertEquals(Collections.singletonList("确定要删除吗?"), dialogs);
		assertEquals(0, pageTable().getItemCount());
		assertEquals(1, rows("SELECT * FROM Area").size());

		// another entry and back: the top level, where a new area goes
		chooseEntry(1);
		chooseEntry(0);
		assertEquals(Collections.singletonList("North"), firstColumn());
		// The Section is reached as the field's grandparent, so this lookup depends on that widget
		// nesting. Its title is back to the add title.
		assertEquals("添加区域", ((Section) text("区域名称").getParent().getParent()).getText());
		addArea("West", "W");
		assertEquals(Arrays.asList("North", "West"), firstColumn());
		// Top-level areas added here store an empty string, not NULL, as parent.
		assertEquals("", rows("SELECT ParentGroupId FROM Area WHERE Name='West'").get(0).get("ParentGroupId"));
	}

	/**
	 * The LEFT JOIN yields a null Name for a top-level area; appending "" turns that null into the
	 * string "null".
	 */
	private String parentOf(String name) {
		return rows("SELECT p.Name FROM Area a LEFT JOIN Area p ON p.RecId = a.ParentGroupId WHERE a.Name='" + name + "'").get(0).get("Name") + "";
	}

	@Test
	public void anEditEndsOnCancelDeleteOrDrillingDown() {
		addArea("North", "N");
		addArea("South", "S");
		// edit North, then go down into South: a new area under South, North kept
		clickCell(firstColumn().indexOf("North"), 3);
		clickCell(firstColumn().indexOf("South"), 0);
		addArea("South-1", "S1");
		assertEquals("South", parentOf("South-1"));
		// North was being edited when the drill-down happened; it stays top level and unchanged.
		assertEquals("null", parentOf("North"));

		// edit South-1, cancel: the next area still goes under South
		clickCell(0, 3);
		press(button("取消"));
		addArea("South-2", "S2");
		assertEquals("South", parentOf("South-2"));

		// edit South-1, delete it: the next area is a new one
		clickCell(firstColumn().indexOf("South-1"), 3);
		// Deleting the row under edit must also end that edit.
		clickCell(firstColumn().indexOf("South-1"), 4);
		addArea("South-3", "S3");
		// South-3 is a new row beside South-2, not an overwrite of the deleted South-1.
		assertEquals(Arrays.asList("South-2", "South-3"), firstColumn());
	}

	@Test
	public void aRefusedSaveKeepsEditing() {
		addArea("North", "N");
		clickCell(0, 3);
		// another user changes the area meanwhile
		sql("UPDATE Area SET Code='NN', LastModDateTime=TIMESTAMP '2030-01-01 00:00:00'");
		text("区域名称").setText("Nord");
		press(button("修改"));
		// The section still shows the edit title, and the stored Code keeps the other user's
		// value.
		assertEquals("编辑区域", ((Section) text("区域名称").getParent().getParent()).getText());
		assertEquals("NN", rows("SELECT Code FROM Area").get(0).get("Code"));
	}

	@Test
	public void emptyRequiredFieldsAreRefused() {
		// Each call misses one required field. Both are refused in order, and nothing reaches the
		// Area table.
		addArea("", "S");
		addArea("South", "");
		assertEquals(Arrays.asList("区域名称不能为空", "简称不能为空"), dialogs);
		assertTrue(rows("SELECT * FROM Area").isEmpty());
	}
}
