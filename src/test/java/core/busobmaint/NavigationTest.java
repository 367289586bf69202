/*
 * Tests the generic editor, BusObMaintView, against a fresh database that holds one Area row. They
 * check that a save command sent by name reaches the editor's form control and writes the row, and
 * that a command the target cannot run surfaces as an exception. They also check how quick actions
 * are grouped and what the "new" menu lists. Each test starts the shared OSGi harness, gets its
 * own database and shell, and closes the database afterwards. Rows a test needs on screen must be
 * inserted before open(), because open() builds the view from the database.
 */
package core.busobmaint;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import Siteview.Api.BusinessObject;
import Siteview.DataTable;
import Siteview.SiteviewException;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import siteview.windows.forms.CommandHandlerManger;

/** Commands, quick actions and the "new" menu around the generic editor. */
public class NavigationTest {

	/**
	 * 32-character record id of the seeded Area row, shared by setUp's insert, open() and the save
	 * test's query.
	 */
	private static final String ID = "0123456789ABCDEF0123456789ABCDEF";

	@Rule
	public TestContext context = new TestContext();

	/**
	 * A new instance for every test, built in setUp and closed in tearDown, so rows never leak
	 * between tests.
	 */
	private FormsTestSupport db;
	private Shell shell;

	@Before
	public void setUp() throws Exception {
		// OsgiHarness.start returns at once once the framework exists, so calling it in every
		// setUp starts it only once per JVM.
		OsgiHarness.start();
		db = new FormsTestSupport("navigation");
		db.exec("INSERT INTO Area (RecId, Name, Code) VALUES ('" + ID + "', 'North', 'N1')");
		// A new Display per test; this shell is the parent every view is built into and the root
		// searched by FormsTestSupport.controls.
		shell = new Shell(new Display());
	}

	@After
	public void tearDown() throws Exception {
		db.close();
	}

	/**
	 * Loads the Area row through the API, initialises the view on an editor site with a
	 * BusObMaintInput for it, then creates its controls inside the shell.
	 */
	private BusObMaintView open() throws Exception {
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject("Area", ID);
		BusObMaintView view = new BusObMaintView();
		view.init(FormsTestSupport.editorSite(), new BusObMaintInput(db.api, bo, "Area", false));
		view.createPartControl(shell);
		return view;
	}

	@Test
	public void saveCommandReachesTheNavTargetHandler() throws Exception {
		open();
		((Text) FormsTestSupport.fieldControl(shell, "Name")).setText("South");
		// Ends with the last BusObMaintUC found in the tree; if there is none, uc stays null and
		// the command gets a list holding null.
		BusObMaintUC uc = null;
		for (Control c : FormsTestSupport.controls(shell)) {
			if (c instanceof BusObMaintUC) {
				uc = (BusObMaintUC) c;
			}
		}

		// The command name gives the target class and the SAVE action, and the list gives the
		// object it runs on; the check below reads the table with native SQL, so it proves the
		// edit reached the database.
		CommandHandlerManger.ProcessCommand("NavTarget.BusObMaintUC.SAVE", Arrays.asList(uc));

		DataTable t = db.api.get_NativeSQLSupportService().ExecuteNativeSQLQuery("SELECT Name FROM Area WHERE RecId = ?", ID);
		assertEquals("South", t.get_Rows().get(0).get_Item(0));
	}

	/** A form control of its own kind, which declares no save of its own. */
	static class OwnBusObMaintUC extends BusObMaintUC {
		/**
		 * Only passes its arguments on, so the class differs from BusObMaintUC and adds nothing.
		 */
		OwnBusObMaintUC(Composite parent, Siteview.Api.ISiteviewApi api, BusinessObject bo) throws SiteviewException {
			super(parent, api, bo);
		}
	}

	@Test
	public void aSaveCommandThatCannotRunReachesTheCaller() throws Exception {
		BusinessObject bo = db.api.get_BusObService().GetBusinessObject("Area", ID);
		try {
			// The test holds that this dispatch throws a SiteviewException caused by
			// NoSuchMethodException, so it reaches the caller instead of being swallowed.
			CommandHandlerManger.ProcessCommand("NavTarget.BusObMaintUC.SAVE", Arrays.asList(new OwnBusObMaintUC(shell, db.api, bo)));
			fail("no exception");
		} catch (SiteviewException e) {
			assertTrue(e.getCause() instanceof NoSuchMethodException);
		}
	}

	@Test
	public void quickActionsAreGroupedByFolderWithTemplatesFirst() throws Exception {
		// Three global tasks linked to Area: one in folder "Zeta", one in "模板" and one with an
		// empty folder; the expected group list below places them as 模板, Zeta and 其他 after 操作.
		String[][] tasks = { { "A1", "Zeta", "Z" }, { "A2", "模板", "T" }, { "A3", "", "O" } };
		for (String[] t : tasks) {
			db.exec("INSERT INTO SiteviewDefs (FDRecID, FDObType, FDName, FDAlias, FDFolder, Scope, ScopeOwner, LinkedTo, Perspective, FDDetails)"
					+ " VALUES ('" + t[0] + "', 'AutoTaskDef', '" + t[2] + "', 'task " + t[2] + "', '" + t[1]
					+ "', 'GLOBAL', 'GLOBAL', 'Area', '(Base)', '<AutoTaskDef/>')");
		}
		// A user-scoped task owned by admin in "Zeta"; it is one of the two Zeta rows counted
		// below, together with A1.
		db.exec("INSERT INTO SiteviewDefs (FDRecID, FDObType, FDName, FDAlias, FDFolder, Scope, ScopeOwner, LinkedTo, FDDetails)"
				+ " VALUES ('A4', 'AutoTaskDef', 'U', 'mine', 'Zeta', 'USER', 'admin', 'Area', '<AutoTaskDef/>')");
		// Global and in "Zeta", but linked to Unit, not Area; a Zeta count of 2 proves it is left
		// out.
		db.exec("INSERT INTO SiteviewDefs (FDRecID, FDObType, FDName, FDAlias, FDFolder, Scope, ScopeOwner, LinkedTo, FDDetails)"
				+ " VALUES ('A5', 'AutoTaskDef', 'X', 'other', 'Zeta', 'GLOBAL', 'GLOBAL', 'Unit', '<AutoTaskDef/>')");
		open();

		List<String> groups = new ArrayList<String>();
		int zetaRows = 0;
		for (Control c : FormsTestSupport.controls(shell)) {
			// Each ExpandBar item is one group; its text is the group name and its control is a
			// Table with one item per task.
			if (c instanceof org.eclipse.swt.widgets.ExpandBar) {
				for (ExpandItem item : ((org.eclipse.swt.widgets.ExpandBar) c).getItems()) {
					groups.add(item.getText());
					if (item.getText().equals("Zeta")) {
						zetaRows = ((org.eclipse.swt.widgets.Table) item.getControl()).getItemCount();
					}
				}
			}
		}
		// The exact list fixes both the order of the groups and that no other group appears.
		assertEquals(Arrays.asList("操作", "模板", "Zeta", "其他"), groups);
		assertEquals(2, zetaRows);
	}

	@Test
	public void newMenuOffersEveryTypeWithAForm() throws Exception {
		// The menu already holds one item, so the contribution must add its entries after it.
		Menu menu = new Menu(shell, SWT.DROP_DOWN);
		new MenuItem(menu, SWT.PUSH).setText("system");

		// Fills from index 1, after the existing "system" item, which the first assertion requires
		// to stay first.
		new NewBusObMenuContributionItem().fill(menu, 1);

		List<String> texts = new ArrayList<String>();
		for (MenuItem item : menu.getItems()) {
			texts.add(item.getText());
		}
		assertEquals("system", texts.get(0));
		// contains ignores order and other entries; the message prints the whole list when an
		// entry is missing.
		assertTrue(texts.toString(), texts.contains("区域"));
		assertTrue(texts.toString(), texts.contains("EccMonitor.PowerStatus"));
		assertTrue(texts.toString(), texts.contains("Equipment.IIS"));
	}
}
