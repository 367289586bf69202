/*
 * Exercises the business-object store against an in-memory H2 database loaded once with the
 * program's schema script. Every test shares one api and one database, so each one uses its own
 * names, areas or types to keep its counts apart from the others. The tests cover field queries,
 * refused saves over concurrent changes, storage of monitor subtypes, security rights, and saves
 * that interleave with monitor runs.
 */
package Siteview.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collection;
import java.util.Locale;

import org.h2.tools.RunScript;
import org.junit.BeforeClass;
import org.junit.Test;

import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.db.DBUtils;

import Siteview.ConcurrencyResolutionException;
import Siteview.DataRow;
import Siteview.SiteviewValue;
import Siteview.UpdateResult;

/** The store on H2 in memory (MySQL mode) with the program's schema script. */
public class BusinessObjectStoreTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the named database alive after the setup connection closes, so the
	 * api's own connection sees the schema. MySQL mode lets H2 run the MySQL-style script.
	 */
	private static final String URL = "jdbc:h2:mem:store;MODE=MySQL;DB_CLOSE_DELAY=-1";
	private static ISiteviewApi api;

	@BeforeClass
	public static void createSchema() throws Exception {
		try (Connection c = DriverManager.getConnection(URL, "sa", "")) {
			// The script path is relative to the working directory, so the tests must run from the
			// repository root.
			RunScript.execute(c, new java.io.FileReader(
					new File("bundles/com.obmero.embedded.database.script/script/itoss.sql"), java.nio.charset.StandardCharsets.UTF_8));
		}
		api = new SiteviewApi(URL, "sa", "", "admin", Locale.ENGLISH);
	}

	/**
	 * Saves a Unit with a fixed UnitNumber and fails the test at once if the save is refused;
	 * areaId may be empty or null.
	 */
	private static BusinessObject newUnit(String name, String areaId) throws Exception {
		BusinessObject bo = DBUtils.createBusinessObject("Unit", api);
		bo.GetField("Name").SetValue(new SiteviewValue(name));
		bo.GetField("UnitNumber").SetValue(new SiteviewValue("7"));
		bo.GetField("AreaID").SetValue(new SiteviewValue(areaId));
		assertTrue(bo.SaveObject(api, true, true).get_Success());
		return bo;
	}

	@Test
	public void queryFindsRecordsByFieldValueAndByEmptyField() throws Exception {
		newUnit("Q1", "AREA-Q");
		newUnit("Q2", "AREA-Q");
		newUnit("Q3", "");
		newUnit("Q4", null);

		// Only Q1 and Q2 carry AREA-Q, so the count is exactly 2.
		assertEquals(2, DBQueryUtils.getBussCollection("AreaID", "AREA-Q", "Unit", api).size());
		// Both the empty string (Q3) and null (Q4) count as an empty field.
		Collection<BusinessObject> noArea = DBUtils.getBussCollectionNull("AreaID", "Unit", api);
		assertTrue(noArea.stream().anyMatch(b -> DBUtils.getFieldValueStr(b, "Name").equals("Q3")));
		assertTrue(noArea.stream().anyMatch(b -> DBUtils.getFieldValueStr(b, "Name").equals("Q4")));

		DataRow row = DBUtils.getDataRow(api, "SELECT COUNT(*) c FROM Unit WHERE AreaID='AREA-Q'");
		assertEquals("2", row.get("c").toString());
	}

	@Test
	public void saveOverARecordChangedSinceItWasReadIsRefused() throws Exception {
		BusinessObject mine = newUnit("Shared", "A4");
		// This reads the same record a second time, standing for another user.
		BusinessObject theirs = api.get_BusObService().GetBusinessObject("Unit", mine.get_RecId());
		theirs.GetField("Name").SetValue(new SiteviewValue("Theirs"));
		assertTrue(theirs.SaveObject(api, true, true).get_Success());

		mine.GetField("Name").SetValue(new SiteviewValue("Mine"));
		// mine still holds the version read before theirs was saved, so this save must fail.
		UpdateResult result = mine.SaveObject(api, true, true);
		assertFalse(result.get_Success());
		assertTrue(result.get_HeldConcurrencyViolationException() instanceof ConcurrencyResolutionException);
		// The refused save left the other user's value in place.
		assertEquals("Theirs", DBUtils.getFieldValueStr(api.get_BusObService().GetBusinessObject("Unit", mine.get_RecId()), "Name"));
	}

	@Test
	public void groupMemberIsStoredInTheGroupTableUnderItsType() throws Exception {
		BusinessObject ping = api.get_BusObService().Create("EccMonitor.Ping");
		// A newly created Ping starts out enabled.
		assertFalse((Boolean) ping.GetField("IsDisabled").get_NativeValue());
		ping.GetField("IsKeepalive").SetValue(new SiteviewValue(true));
		assertTrue(ping.SaveObject(api, true, true).get_Success());
		BusinessObject other = api.get_BusObService().Create("EccMonitor.SnmpDisk");
		assertTrue(other.SaveObject(api, true, true).get_Success());

		// Only the Ping is counted: the SnmpDisk saved alongside it is a different subtype.
		assertEquals(1, api.get_BusObService().GetBusinessObjects(new Siteview.SiteviewQuery("EccMonitor.Ping")).size());
		// Read through the "monitor" table, the same record carries its subtype in MonitorType and
		// keeps the field set above.
		BusinessObject asMonitor = DBUtils.getBusinessBos("RecId", ping.get_RecId(), "monitor", api).get(0);
		assertEquals("Ping", DBUtils.getFieldValueStr(asMonitor, "MonitorType"));
		assertTrue((Boolean) asMonitor.GetField("IsKeepalive").get_NativeValue());
	}

	@Test
	public void rightsComeFromTheUsersGroupAndAdministratorsHaveAll() throws Exception {
		NativeSQLSupportService sql = api.get_NativeSQLSupportService();
		sql.ExecuteNativeSQL("INSERT INTO SiteviewAsd (RecId, DefRecID, Name) VALUES ('G2', 'G2', 'Operators')", null);
		sql.ExecuteNativeSQL("INSERT INTO Profile (RecId, LoginID, DisplayName, SecurityGroupId) VALUES ('P2', 'op', 'Op', 'G2')", null);
		// Rights 6 is 2 + 4, so the operator group has right 4 on Unit but not right 8.
		sql.ExecuteNativeSQL("INSERT INTO SecurityRight (RecId, GroupId, BusObName, Rights) VALUES ('R1', 'G2', 'Unit', 6)", null);
		ISiteviewApi operator = new SiteviewApi(URL, "sa", "", "op", Locale.ENGLISH);

		// The name is matched regardless of case.
		assertTrue(operator.get_SecurityService().HasBusObRight("unit", 4));
		assertFalse(operator.get_SecurityService().HasBusObRight("Unit", 8));
		// There is no SecurityRight row for Area, so the operator has no right on it, while the
		// administrator checked below has every right.
		assertFalse(operator.get_SecurityService().HasBusObRight("Area", 2));
		assertFalse(operator.isSuperAdminRole());
		assertTrue(api.isSuperAdminRole());
		assertTrue(api.get_SecurityService().HasBusObRight("Area", 8));
		// The current role id is the group's name, not its id.
		assertEquals("Operators", operator.get_AuthenticationService().get_CurrentRoleId());
	}

	@Test
	public void aMonitorsRunsDoNotRefuseTheEditorsSaveAnotherUsersEditDoes() throws Exception {
		BusinessObject monitor = DBUtils.createBusinessObject("Monitor", api);
		monitor.GetField("Title").SetValue(new SiteviewValue("ping"));
		assertTrue(monitor.SaveObject(api, true, true).get_Success());
		String id = monitor.get_RecId();
		BusinessObject editor = api.get_BusObService().GetBusinessObject("Monitor", id);

		// a run between the editor's read and save; the next pass, read before that save, still saves
		new com.obmero.monitor.Monitor() {
		}.run(false, api.get_BusObService().GetBusinessObject("Monitor", id), api, null);
		// This read comes after the first run but before the editor's save below.
		BusinessObject nextPass = api.get_BusObService().GetBusinessObject("Monitor", id);
		// the run moves LastModDateTime on: the monitor browser's last update time
		assertNotEquals(editor.get_Version(), nextPass.get_Version());
		editor.GetField("Title").SetValue(new SiteviewValue("ping router"));
		// The editor's save succeeds even though its version predates the run.
		assertTrue(editor.SaveObject(api, true, true).get_Success());
		new com.obmero.monitor.Monitor() {
		}.run(false, nextPass, api, null);
		BusinessObject read = api.get_BusObService().GetBusinessObject("Monitor", id);
		// The second run, working from a copy read before the editor saved, does not overwrite the
		// new Title.
		assertEquals("ping router", DBUtils.getFieldValueStr(read, "Title"));
		// Two runs have been counted.
		assertEquals("2", DBUtils.getFieldValueStr(read, "MonitorStatusTimes"));

		read.GetField("Title").SetValue(new SiteviewValue("theirs"));
		assertTrue(read.SaveObject(api, true, true).get_Success());
		editor.GetField("Title").SetValue(new SiteviewValue("mine"));
		// A real edit by another user does refuse the editor's stale save.
		assertFalse(editor.SaveObject(api, true, true).get_Success());
	}
}
