/*
 * Gives panel tests an in-memory H2 database in MySQL mode, named per test class, holding the
 * tables the panels read and write. It also provides static helpers that drive SWT panels. The
 * constructor creates the tables, then builds a SiteviewApi on the same URL and hands it to
 * ConnectionBroker, so the panels and the assertions see one database. exec and column open a
 * fresh JDBC connection per call, and drop removes every object. open, holder, type, click and
 * clickForDialog find fields by caption and buttons by text in the widget tree and fire listeners
 * directly.
 */
package com.obmero.equipment.ui;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import Siteview.Api.BusinessObject;
import Siteview.Api.SiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;
import siteview.CustomPanelExtension;

import com.obmero.custom.ui.control.CustomControlHolder;

/**
 * Test support: an H2 store (MySQL mode) with the equipment tables, and helpers that drive an
 * equipment panel the way the editor and the user do.
 */
public class EquipmentStore {

	public final String url;
	public final SiteviewApi api;

	public EquipmentStore(String name) throws SQLException {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections; without it,
		// closing the connection in exec would discard the tables just created.
		url = "jdbc:h2:mem:" + name + ";MODE=MySQL;DB_CLOSE_DELAY=-1";
		// A shared tail of audit columns that also closes each CREATE TABLE's column list.
		String audit = ", CreatedDateTime TIMESTAMP, CreatedBy VARCHAR(100), LastModDateTime TIMESTAMP, LastModBy VARCHAR(100))";
		exec("CREATE TABLE Equipment (RecId VARCHAR(32) PRIMARY KEY, EquipmentType VARCHAR(50), Title VARCHAR(200),"
				+ " GroupId VARCHAR(32), ServerAddress VARCHAR(100), os VARCHAR(50), connectiontype VARCHAR(50),"
				+ " Keepalives VARCHAR(10), username VARCHAR(100), passwd VARCHAR(100), domain VARCHAR(100),"
				+ " DataBaseName VARCHAR(100), Port VARCHAR(10), Drivers VARCHAR(200), equipmentModel VARCHAR(100) DEFAULT '',"
				+ " SnmpVersion VARCHAR(10), Community VARCHAR(100), SnmpPort VARCHAR(10), Timeout VARCHAR(10),"
				+ " DependsOn VARCHAR(32)" + audit);
		exec("CREATE TABLE HardwareAssets (RecId VARCHAR(32) PRIMARY KEY, GBCode VARCHAR(32), AssetsName VARCHAR(200),"
				+ " IPAddress VARCHAR(100)" + audit);
		exec("CREATE TABLE EccGroup (RecId VARCHAR(32) PRIMARY KEY, GroupName VARCHAR(100), parentGroupid VARCHAR(32),"
				+ " nodeid VARCHAR(50)" + audit);
		exec("CREATE TABLE EquipmentModel (RecId VARCHAR(32) PRIMARY KEY, ModelName VARCHAR(100), EquipmentType VARCHAR(100),"
				+ " SubType VARCHAR(100), PowerOID VARCHAR(100)" + audit);
		exec("CREATE TABLE SiteviewDefs (FDRecID VARCHAR(32) PRIMARY KEY, FDObType VARCHAR(50), FDName VARCHAR(255), FDDetails CLOB)");
		// The API uses the same URL and the sa account with an empty password, so whatever it
		// writes is visible to column().
		api = new SiteviewApi(url, "sa", "", "admin", Locale.CHINA);
		ConnectionBroker.set_SiteviewApi(api);
	}

	public void exec(String sql) throws SQLException {
		// Each statement gets its own connection, closed in finally even when the SQL fails; the
		// database outlives it because of DB_CLOSE_DELAY.
		Connection c = DriverManager.getConnection(url, "sa", "");
		try {
			Statement s = c.createStatement();
			s.execute(sql);
			s.close();
		} finally {
			c.close();
		}
	}

	/** The values of the column in the rows the query gives. */
	public List<String> column(String sql) throws SQLException {
		List<String> values = new ArrayList<String>();
		Connection c = DriverManager.getConnection(url, "sa", "");
		try {
			// Only the first column is read. Each row adds one string, null for SQL NULL, and a
			// query with no rows gives an empty list.
			ResultSet rs = c.createStatement().executeQuery(sql);
			while (rs.next())
				values.add(rs.getString(1));
		} finally {
			c.close();
		}
		return values;
	}

	public void drop() throws SQLException {
		// H2's DROP ALL OBJECTS removes every table, so the next test can recreate them in a
		// database of the same name.
		exec("DROP ALL OBJECTS");
	}

	/** Builds the panel in the shell as the editor does: initRelationBO, then createCustomUI. */
	public static void open(CustomPanelExtension panel, Shell shell, boolean create) throws Exception {
		// create is true for a new business object and false when reopening a stored one, as the
		// tests pass it.
		panel.initRelationBO(create);
		panel.createCustomUI(shell);
	}

	/** The holder whose caption starts with the text. */
	public static CustomControlHolder holder(Composite root, String caption) {
		for (CustomControlHolder h : CustomControlHolder.findHolders(root)) {
			// The first holder in findHolders' order whose label begins with the caption is
			// returned, so a short caption can match a longer label listed earlier.
			if (h.getLabelText().startsWith(caption))
				return h;
		}
		throw new AssertionError("no field " + caption);
	}

	/** Types the text into the holder's control. */
	public static void type(Composite root, String caption, String text) {
		Control c = holder(root, caption).getControl();
		// Only Text and Combo are handled; any other control makes the cast throw
		// ClassCastException.
		if (c instanceof org.eclipse.swt.widgets.Text)
			((org.eclipse.swt.widgets.Text) c).setText(text);
		else
			((org.eclipse.swt.widgets.Combo) c).setText(text);
	}

	/** Clicks the button with that text. */
	public static void click(Composite root, String text) {
		Button b = find(root, text);
		if (b == null)
			throw new AssertionError("no button " + text);
		// notifyListeners runs the Selection listeners synchronously with an empty Event, so the
		// button's work, a save included, is finished when click returns.
		b.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Clicks the button with that text, which opens a message dialog (a blocking dialog stops the
	 * test fixture's event loop, which the exception handler ends, the dialog staying open), and
	 * returns the dialog's texts, which it then closes.
	 */
	public static String clickForDialog(Composite root, String text) {
		// Shells that exist before the click are remembered, so only shells opened by the click
		// are read and disposed.
		java.util.Set<Shell> before = new java.util.HashSet<Shell>(java.util.Arrays.asList(root.getDisplay().getShells()));
		// The handler is set on JFace's static Window and stays installed after this method
		// returns; it rethrows whatever the dialog reports, wrapped in an IllegalStateException.
		org.eclipse.jface.window.Window.setExceptionHandler(new org.eclipse.jface.window.Window.IExceptionHandler() {
			public void handleException(Throwable t) {
				throw new IllegalStateException("dialog open", t);
			}
		});
		try {
			// If the click opens nothing, nothing is thrown, no new shell is found and the method
			// returns "".
			click(root, text);
		} catch (IllegalStateException blockingDialog) {
			// the dialog is open
		}
		StringBuilder texts = new StringBuilder();
		for (Shell shell : root.getDisplay().getShells()) {
			if (!before.contains(shell)) {
				// The text built is the title followed by each Label's text in tree order, every
				// piece ending in '|', as in 'title|first label|second label|'.
				texts.append(shell.getText()).append('|');
				labels(shell, texts);
				// The dialog is disposed after being read, so the next click starts with no
				// leftover shell.
				shell.dispose();
			}
		}
		return texts.toString();
	}

	private static void labels(Control control, StringBuilder texts) {
		// This walks the tree depth first, adding a Label's text before descending; controls that
		// are neither Labels nor Composites add nothing.
		if (control instanceof org.eclipse.swt.widgets.Label)
			texts.append(((org.eclipse.swt.widgets.Label) control).getText()).append('|');
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				labels(child, texts);
	}

	/**
	 * A depth-first search returns the first Button whose text equals the argument exactly, or
	 * null when none does, which click turns into an AssertionError.
	 */
	public static Button find(Control control, String text) {
		if (control instanceof Button && text.equals(((Button) control).getText()))
			return (Button) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Button b = find(child, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	public static String text(BusinessObject bo, String field) throws Exception {
		// A null native value is returned as null rather than the string "null".
		Object v = bo.GetField(field).get_NativeValue();
		return v == null ? null : v.toString();
	}
}
