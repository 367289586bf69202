package com.obmero.workorder.inspection;

import com.obmero.ecc.kernel.PickerTestUi;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.h2.tools.RunScript;
import org.junit.Rule;

import Siteview.DataRow;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.SiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

/**
 * The inspection screens in a shell, on the program's schema in H2 (MySQL mode), and what a user
 * does with them: type, press buttons, and deal with the dialogs they open, in turn.
 */
public abstract class InspectionTestSupport {

	@Rule
	public TestContext context = new TestContext();

	protected ISiteviewApi api;
	protected Display display;
	protected Shell shell;
	/** Messages of the message boxes answered so far. */
	protected final List<String> dialogs = new ArrayList<String>();
	/** What to do with the next dialogs that open; a message box with nothing queued gets OK. */
	private final Deque<Consumer<Shell>> actions = new ArrayDeque<Consumer<Shell>>();
	/**
	 * Shells already handled once. One that is still on top after its answer is closed the next
	 * time instead of being answered again.
	 */
	private final Set<Shell> seen = new HashSet<Shell>();
	/**
	 * Static, because JUnit builds a new instance per test. Each database gets a new in-memory
	 * name, so tests in one JVM never share rows.
	 */
	private static int databases;
	private String url;

	/**
	 * A fresh database (without its shipped unit): "admin" (administrators), "oper" (Operators) who is the inspector of
	 * customer organisation "Acme" (security group G-ACME), and one asset of Acme.
	 */
	protected void openDatabase() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
		// the API's later connections see the script's data.
		url = "jdbc:h2:mem:inspection" + (++databases) + ";MODE=MySQL;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			RunScript.execute(c, new FileReader(new File("bundles/com.obmero.embedded.database.script/script/itoss.sql"),
					StandardCharsets.UTF_8));
			try (Statement s = c.createStatement()) {
				s.execute("INSERT INTO SiteviewAsd (RecId, DefRecID, Name) VALUES ('g2', 'G-OPER', 'Operators')");
				s.execute("INSERT INTO Profile (RecId, LoginID, DisplayName, SecurityGroupId) VALUES ('p2', 'oper', 'Oper', 'G-OPER')");
				// The shipped organisation is removed, so Acme is the only one and comes first in
				// any organisation tree.
				s.execute("DELETE FROM Organization");
				s.execute("INSERT INTO Organization (RecId, o_name, parentId, o_desc, maplv, o_code, in_host) VALUES ('o1', 'Acme', '', '1', '', 'A', '')");
				s.execute("INSERT INTO OrganizeAndSafeGroupRel (RecId, organize_id, safegroup_id) VALUES ('r1', 'o1', 'G-ACME')");
				s.execute("INSERT INTO UserAndOrganizeRel (RecId, loginId, safegroup_id) VALUES ('u1', 'oper', 'G-ACME')");
				s.execute("INSERT INTO UsersBetweenRel (RecId, LoginID, ManagerLoginID) VALUES ('m1', 'oper', 'admin')");
				s.execute("INSERT INTO EquipmentBrand (RecId, BrandName) VALUES ('b1', 'Huawei')");
				s.execute("INSERT INTO HardwareAssets (RecId, AssetsCode, AssetsName, IPAddress, AssetsBrand, AssetsSpecification,"
						+ " PartyA, UnitPeople, SafeGroupId) VALUES ('h1', 'ZC-1', 'Core switch', '10.0.0.1', 'b1', 'S5700', 'Owen', 'Opal', 'G-ACME')");
			}
		}
		// The API is registered with ConnectionBroker before any screen is built.
		login("admin");
		display = new Display();
		shell = new Shell(display);
		shell.setBounds(0, 0, 2400, 1600);
		shell.setLayout(new FillLayout());
	}

	protected void login(String loginId) {
		api = new SiteviewApi(url, "sa", "", loginId, Locale.CHINA);
		ConnectionBroker.set_SiteviewApi(api);
	}

	protected void sql(String sql) {
		com.obmero.utils.db.DBUtils.updateOrDelete(sql, api);
	}

	protected List<DataRow> rows(String sql) {
		return com.obmero.utils.db.DBUtils.select(sql, api).get_Rows();
	}

	/** The first row's values, as text. */
	protected List<String> values(String sql) {
		List<String> values = new ArrayList<String>();
		DataRow row = rows(sql).get(0);
		// The query runs a second time only to learn the column count. An empty result fails at
		// get(0) above.
		for (int i = 0; i < com.obmero.utils.db.DBUtils.select(sql, api).get_Columns().size(); i++) {
			values.add(String.valueOf(row.get_Item(i)));
		}
		return values;
	}

	/** Queues what to do with the next dialog that opens (after those queued before). */
	protected void then(Consumer<Shell> action) {
		actions.add(action);
	}

	/** Runs the user's action, dealing with the dialogs it opens as queued. */
	protected void act(Runnable action) {
		// Armed before the action, because a dialog opened by it blocks in its own event loop. The
		// queued runnable runs in that loop and finds the dialog.
		watchDialogs();
		action.run();
		// Runs whatever is still queued, including a watch that found no dialog.
		flush();
		// Cleared before throwing, so the next act starts without an old failure.
		if (failure != null) {
			Throwable f = failure;
			failure = null;
			throw new AssertionError("in a dialog: " + f, f);
		}
	}

	protected void press(final Button button) {
		act(() -> button.notifyListeners(SWT.Selection, new Event()));
	}

	/** The newest visible shell other than the main one, or null. */
	private Shell topDialog() {
		Shell top = null;
		for (Shell s : display.getShells()) {
			// The last match wins.
			if (s != shell && !s.isDisposed() && s.isVisible()) {
				top = s;
			}
		}
		return top;
	}

	/** Dialogs a queued action is working on (their nested dialogs are still dealt with). */
	private final Set<Shell> busy = new HashSet<Shell>();
	private boolean pending;
	/** What went wrong in a queued action; thrown when the user's action returns. */
	private Throwable failure;

	private void watchDialogs() {
		// At most one watch is queued at a time. Calls while one waits add nothing.
		if (pending) {
			return;
		}
		pending = true;
		display.asyncExec(() -> {
			pending = false;
			Shell s = topDialog();
			// A shell a queued action is still working on is left to that action. Its nested
			// dialogs are watched through click.
			if (s == null || busy.contains(s)) {
				return;
			}
			boolean again = seen.contains(s);
			seen.add(s);
			// Re-armed before handling this shell, so a dialog the handling opens gets its own
			// watch inside the nested loop.
			watchDialogs();
			// Queued actions go, in order, to whichever dialog is on top when they run.
			if (!actions.isEmpty()) {
				busy.add(s);
				try {
					actions.poll().accept(s);
				} catch (RuntimeException | AssertionError e) {
					if (failure == null) {
						failure = e;
					}
					s.close();
				} finally {
					busy.remove(s);
				}
			} else if (!again) {
				answer(s);
			} else {
				s.close();
			}
		});
	}

	/** Records a message box's text and presses its first button. */
	protected void answer(Shell s) {
		StringBuilder message = new StringBuilder();
		Button first = null;
		for (Control c : controls(s)) {
			// Empty labels are skipped. The texts of several labels are joined with no separator.
			if (c instanceof Label && ((Label) c).getText().length() > 0) {
				message.append(((Label) c).getText());
			}
			if (first == null && c instanceof Button) {
				first = (Button) c;
			}
		}
		dialogs.add(message.toString());
		first.notifyListeners(SWT.Selection, new Event());
	}

	protected void flush() {
		// Returns once the queue is empty and never sleeps, so work posted later is not waited
		// for.
		while (display.readAndDispatch()) {
			// run what is left
		}
	}

	protected static List<Control> controls(Composite parent) {
		return PickerTestUi.find(parent, Control.class);
	}

	/** The text or combo right after the label with that text. */
	@SuppressWarnings("unchecked")
	protected static <T extends Control> T field(Composite in, String label) {
		List<Control> all = controls(in);
		// A label in last place has nothing after it. A matching label with no text or combo after
		// it lets the search go on to the next matching label.
		for (int i = 0; i < all.size() - 1; i++) {
			if (all.get(i) instanceof Label && label.equals(((Label) all.get(i)).getText())) {
				for (int j = i + 1; j < all.size(); j++) {
					if (all.get(j) instanceof Text || all.get(j) instanceof CCombo) {
						return (T) all.get(j);
					}
				}
			}
		}
		throw new AssertionError("no field " + label);
	}

	/** The first button after the label with that text. */
	protected static Button buttonAfter(Composite in, String label) {
		List<Control> all = controls(in);
		for (int i = 0; i < all.size() - 1; i++) {
			if (all.get(i) instanceof Label && label.equals(((Label) all.get(i)).getText())) {
				for (int j = i + 1; j < all.size(); j++) {
					if (all.get(j) instanceof Button) {
						return (Button) all.get(j);
					}
				}
			}
		}
		throw new AssertionError("no button after " + label);
	}

	/** The button with that text (the last one when there are several). */
	protected static Button button(Composite in, String text) {
		Button found = null;
		for (Control c : controls(in)) {
			if (c instanceof Button && text.equals(((Button) c).getText())) {
				found = (Button) c;
			}
		}
		if (found == null) {
			throw new AssertionError("no button " + text);
		}
		return found;
	}

	/** Presses a button of a dialog (from inside a queued action). */
	protected void click(Composite in, String text) {
		// Re-arms for each press, because a nested dialog's watch is spent once it has run.
		watchDialogs();
		button(in, text).notifyListeners(SWT.Selection, new Event());
	}
}
