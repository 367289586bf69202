/*
 * Checks that a task-schedule equipment saves its dependency on other equipment. An IIS row
 * inserted by SQL is offered in the dependency choice by its title, and saving stores that row's
 * RecId in DependsOn. Clearing the choice on edit stores an empty string.
 */
package com.obmero.equipment.taskscheduling;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import Siteview.Api.BusinessObject;

import com.obmero.equipment.ui.EquipmentPanelFixture;
import com.obmero.equipment.ui.EquipmentStore;

public class TaskScheduleEquipmentUITest extends EquipmentPanelFixture {

	/** The advanced section's dependency lists the other equipment; the choice is saved. */
	@Test
	public void createThenEditWithDependency() throws Exception {
		// The dependency is chosen by the title web1, but what must be stored is its RecId E1.
		store.exec("insert into Equipment (RecId, EquipmentType, Title) values ('E1', 'IIS', 'web1')");
		BusinessObject bo = store.api.get_BusObService().Create("Equipment.TaskSchedule");
		EquipmentStore.open(new TaskScheduleEquipmentUI(store.api, bo), shell, true);
		EquipmentStore.type(shell, "标题", "nightly jobs");
		EquipmentStore.type(shell, "依赖", "web1");
		EquipmentStore.click(shell, "保存");
		assertEquals(Arrays.asList("nightly jobs|E1"),
				store.column("select concat_ws('|', Title, DependsOn) from Equipment where EquipmentType='TaskSchedule'"));

		Shell editShell = new Shell(shell.getDisplay());
		EquipmentStore.open(new TaskScheduleEquipmentUI(store.api,
				store.api.get_BusObService().GetBusinessObject("Equipment.TaskSchedule", bo.get_RecId())), editShell, false);
		EquipmentStore.type(editShell, "依赖", "");
		EquipmentStore.click(editShell, "保存");
		// The plain column is read rather than concat_ws, so the assertion tells an empty string
		// from SQL NULL, which column would return as null.
		assertEquals(Arrays.asList(""), store.column("select DependsOn from Equipment where RecId='" + bo.get_RecId() + "'"));
	}
}
