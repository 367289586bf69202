/*
 * Checks the Oracle equipment panel. A record is saved with only the server address and password
 * typed, then reopened in edit mode with port and connection type changed. A save with no password
 * is refused before anything is written. Every step is verified by reading the Equipment table
 * back through EquipmentStore.column.
 */
package com.obmero.equipment.database.oracle.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

import Siteview.Api.BusinessObject;

import com.obmero.equipment.ui.EquipmentPanelFixture;
import com.obmero.equipment.ui.EquipmentStore;

public class OracleEquipmentUiTest extends EquipmentPanelFixture {

	@Test
	public void createThenEditOracle() throws Exception {
		BusinessObject bo = store.api.get_BusObService().Create("Equipment.Oracle");
		EquipmentStore.open(new OracleEquipmentUi(store.api, bo), shell, true);
		EquipmentStore.type(shell, "数据库服务器地址", "db1.example");
		EquipmentStore.type(shell, "密码", "secret");
		EquipmentStore.click(shell, "保存");
		// Besides the typed values the panel supplies connection type sid, database orcl, port
		// 1521, user system and the Oracle JDBC driver class, and it titles the record with the
		// address followed by '(Oracle)'.
		assertEquals(Arrays.asList("db1.example(Oracle)|db1.example|sid|orcl|1521|system|secret|oracle.jdbc.driver.OracleDriver"),
				store.column("select concat_ws('|', Title, ServerAddress, connectiontype, DataBaseName, Port, username, passwd, Drivers)"
						+ " from Equipment where EquipmentType='Oracle'"));

		Shell editShell = new Shell(shell.getDisplay());
		EquipmentStore.open(new OracleEquipmentUi(store.api,
				store.api.get_BusObService().GetBusinessObject("Equipment.Oracle", bo.get_RecId())), editShell, false);
		EquipmentStore.type(editShell, "端口", "1522");
		// EquipmentStore.type sets the text of a Text or a Combo alike, so this line works
		// whichever control holds the connection type.
		EquipmentStore.type(editShell, "连接方式", "servicename");
		EquipmentStore.click(editShell, "保存");
		assertEquals(Arrays.asList("1522|servicename"), store.column("select concat_ws('|', Port, connectiontype) from Equipment"));
	}

	@Test
	public void emptyPasswordIsRefused() throws Exception {
		BusinessObject bo = store.api.get_BusObService().Create("Equipment.Oracle");
		EquipmentStore.open(new OracleEquipmentUi(store.api, bo), shell, true);
		EquipmentStore.type(shell, "数据库服务器地址", "db1.example");
		String dialog = EquipmentStore.clickForDialog(shell, "保存");
		assertTrue(dialog, dialog.contains("|密码不能为空|"));
		// An empty table shows validation stopped the save entirely instead of writing a partial
		// record.
		assertTrue(store.column("select RecId from Equipment").isEmpty());
	}
}
