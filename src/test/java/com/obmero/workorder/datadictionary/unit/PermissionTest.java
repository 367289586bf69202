/*
 * Logs in as the seeded user "oper", whose group G-OPER gets rights only through
 * SecurityPermission rows inserted by each test. The tests then check which add and edit actions
 * the entries allow: with no rights, with a right string naming edit only, and with one naming add
 * and edit.
 */
package com.obmero.workorder.datadictionary.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PermissionTest extends PageTestSupport {

	@Test
	public void withoutRightsNothingIsAddedOrEdited() throws Exception {
		openDatabase();
		sql("INSERT INTO Area (RecId, Name, Code, ParentGroupId) VALUES ('A1', 'North', 'N', '')");
		login(url, "oper");
		openEntry(0);
		assertFalse(button("添加").getEnabled());
		// The area is still listed although adding is disabled.
		assertEquals(1, pageTable().getItemCount());

		// the edit cell without the edit right goes down into the area instead
		clickCell(0, 3);
		assertEquals("", text("区域名称").getText());
		// The form stays empty and the table now lists North's sub-areas, of which there are none.
		assertEquals(0, pageTable().getItemCount());
	}

	@Test
	public void leavingAnEditNeedsTheAddRightToAdd() throws Exception {
		openDatabase();
		sql("INSERT INTO Area (RecId, Name, Code, ParentGroupId) VALUES ('A1', 'North', 'N', '')");
		// The Unit and UnitStaff rows give entries 2 and 3 a row to edit.
		sql("INSERT INTO Unit (RecId, Name, UnitNumber) VALUES ('U1', 'First', 1)");
		sql("INSERT INTO UnitStaff (RecId, Name, UnitIds, isMain) VALUES ('S1', 'Wang', 'U1', 0)");
		// The right string names edit but not add.
		sql("INSERT INTO SecurityPermission (RecId, GroupId, Permission) VALUES ('P1', 'G-OPER', 'process:edit:*')");
		login(url, "oper");
		openEntry(0);
		clickCell(0, 3);
		// Inside the edit the modify button is enabled by the edit right.
		assertTrue(button("修改").getEnabled());
		press(button("取消"));
		// Leaving the edit by cancel, or by going down into the area, must not re-enable add.
		assertFalse(button("添加").getEnabled());
		clickCell(0, 3);
		clickCell(0, 0);
		assertFalse(button("添加").getEnabled());

		chooseEntry(2);
		// Column 8 on the unit page and column 6 on the unit staff page are the edit cells used in
		// the other tests.
		clickCell(0, 8);
		press(button("取消"));
		assertFalse(button("添加").getEnabled());

		chooseEntry(3);
		clickCell(0, 6);
		press(button("取消"));
		assertFalse(button("添加").getEnabled());
	}

	@Test
	public void grantedRightsAreHonoured() throws Exception {
		openDatabase();
		sql("INSERT INTO UnitType (RecId, Name) VALUES ('T1', 'School')");
		// The right string names add and edit.
		sql("INSERT INTO SecurityPermission (RecId, GroupId, Permission) VALUES ('P1', 'G-OPER', 'process:add,edit:*')");
		login(url, "oper");
		openEntry(1);
		assertTrue(button("添加").getEnabled());
		// Entry 1 lists unit types; column 2 loads School into the form.
		clickCell(0, 2);
		assertEquals("School", text("单位类型名称").getText());
		clickCell(0, 3);
		// Column 3 must open no dialog and leave the single UnitType row in place.
		assertTrue(dialogs.isEmpty());
		assertEquals(1, rows("SELECT * FROM UnitType").size());
	}
}
