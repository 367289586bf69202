/*
 * Drives the domain management panel the way a user would. A new business object is created and
 * the panel is built in the fixture's shell in create mode. Fields are filled by caption and the
 * save button is clicked, and the Equipment rows are then read back with SQL. The edit case
 * reloads the stored record by its RecId into a second shell on the same display, opened with
 * create set to false.
 */
package com.obmero.equipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import Siteview.Api.BusinessObject;

import com.obmero.equipment.ui.EquipmentPanelFixture;
import com.obmero.equipment.ui.EquipmentStore;

public class DomainManagementUITest extends EquipmentPanelFixture {

	@Test
	public void createThenEditDomain() throws Exception {
		BusinessObject bo = store.api.get_BusObService().Create("Equipment.DomainManagement");
		DomainManagementUI panel = new DomainManagementUI(store.api, bo);
		EquipmentStore.open(panel, shell, true);
		EquipmentStore.type(shell, "标题", "corp.example");
		EquipmentStore.click(shell, "保存");
		assertEquals(Arrays.asList("corp.example"),
				store.column("select Title from Equipment where EquipmentType='DomainManagement'"));

		// Reloading by the new object's RecId only works if the first save wrote the row under
		// that same key.
		BusinessObject stored = store.api.get_BusObService().GetBusinessObject("Equipment.DomainManagement", bo.get_RecId());
		Shell editShell = new Shell(shell.getDisplay());
		DomainManagementUI edit = new DomainManagementUI(store.api, stored);
		EquipmentStore.open(edit, editShell, false);
		assertEquals("corp.example", ((org.eclipse.swt.widgets.Text) EquipmentStore.holder(editShell, "标题").getControl()).getText());
		EquipmentStore.type(editShell, "标题", "ad.example");
		EquipmentStore.click(editShell, "保存");
		// The query has no filter, so the single-element list also proves the edit updated the row
		// rather than inserting a second one.
		assertEquals(Arrays.asList("ad.example"), store.column("select Title from Equipment"));
	}

	@Test
	public void emptyTitleIsRefused() throws Exception {
		BusinessObject bo = store.api.get_BusObService().Create("Equipment.DomainManagement");
		DomainManagementUI panel = new DomainManagementUI(store.api, bo);
		EquipmentStore.open(panel, shell, true);
		String dialog = EquipmentStore.clickForDialog(shell, "保存");
		// The dialog text is the shell title and each label, every piece followed by '|', so the
		// bars on both sides require a label that is exactly this message.
		assertTrue(dialog, dialog.contains("|标题不能为空|"));
		assertTrue(store.column("select Title from Equipment").equals(Collections.emptyList()));
	}
}
