package core.busobmaint;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import Siteview.Api.SiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;

/**
 * An H2 store (MySQL mode) with the program's definition rows, a logged-in administrator, and
 * helpers to drive the editors without a workbench.
 */
class FormsTestSupport {

	static final String DEFS_SCRIPT = "000_platform/bundles/com.obmero.embedded.database.script/script/siteviewdefs.sql";

	final String url;
	final SiteviewApi api;

	FormsTestSupport(String dbName) throws Exception {
		url = "jdbc:h2:mem:" + dbName + ";MODE=MySQL;DB_CLOSE_DELAY=-1";
		exec("CREATE TABLE SiteviewDefs (FDRecID VARCHAR(32) PRIMARY KEY, FDObType VARCHAR(40), FDCategory VARCHAR(40),"
				+ " FDName VARCHAR(250), FDAlias VARCHAR(250), FDDesc VARCHAR(250), FDFolder VARCHAR(250), FDVersion VARCHAR(20),"
				+ " LastModDateTime TIMESTAMP, CultureName VARCHAR(20), DefRecID VARCHAR(32), Scope VARCHAR(20), ScopeOwner VARCHAR(250),"
				+ " Perspective VARCHAR(50), LinkedTo VARCHAR(250), Flags VARCHAR(250), AssociatedImage VARCHAR(250), FDDetails LONGTEXT)");
		exec("CREATE TABLE SiteviewAsd (DefRecID VARCHAR(32) PRIMARY KEY, Name VARCHAR(100))");
		exec("CREATE TABLE Profile (RecId VARCHAR(32) PRIMARY KEY, LoginID VARCHAR(100), DisplayName VARCHAR(100), SecurityGroupId VARCHAR(32))");
		exec("CREATE TABLE Area (RecId VARCHAR(32) PRIMARY KEY, Name VARCHAR(100), Code VARCHAR(50), AreaDesc VARCHAR(250),"
				+ " ParentGroupId VARCHAR(32), CreatedDateTime TIMESTAMP, CreatedBy VARCHAR(100), LastModDateTime TIMESTAMP, LastModBy VARCHAR(100))");
		exec("INSERT INTO SiteviewAsd VALUES ('G1', 'Administrators')");
		exec("INSERT INTO Profile VALUES ('P1', 'admin', 'Admin', 'G1')");
		String script = new String(Files.readAllBytes(Paths.get(DEFS_SCRIPT)), StandardCharsets.UTF_8);
		for (String sql : script.split(";\n")) {
			StringBuilder stmt = new StringBuilder();
			for (String line : sql.split("\n")) {
				if (!line.startsWith("--")) {
					stmt.append(line).append('\n');
				}
			}
			if (stmt.toString().trim().length() > 0) {
				exec(stmt.toString());
			}
		}
		api = new SiteviewApi(url, "sa", "", "admin", Locale.CHINA);
		ConnectionBroker.set_SiteviewApi(api);
	}

	void exec(String sql) throws SQLException {
		Connection c = DriverManager.getConnection(url, "sa", "");
		try {
			Statement s = c.createStatement();
			s.execute(sql);
			s.close();
		} finally {
			c.close();
		}
	}

	void close() throws SQLException {
		exec("SHUTDOWN");
	}

	/** An editor site whose action bars take any global handler. */
	static IEditorSite editorSite() {
		final IActionBars bars = (IActionBars) Proxy.newProxyInstance(FormsTestSupport.class.getClassLoader(),
				new Class<?>[] { IActionBars.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});
		return (IEditorSite) Proxy.newProxyInstance(FormsTestSupport.class.getClassLoader(),
				new Class<?>[] { IEditorSite.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getActionBars")) {
							return bars;
						}
						if (method.getName().equals("getId")) {
							return "test";
						}
						return null;
					}
				});
	}

	/** All controls under the composite, depth first. */
	static List<Control> controls(Composite parent) {
		List<Control> all = new ArrayList<Control>();
		for (Control c : parent.getChildren()) {
			all.add(c);
			if (c instanceof Composite) {
				all.addAll(controls((Composite) c));
			}
		}
		return all;
	}

	/** The control bound to that field (by the "field" data of the form's boxes). */
	static Control fieldControl(Composite parent, String field) {
		for (Control c : controls(parent)) {
			if (field.equals(c.getData("field"))) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Answers the next dialog that opens by pressing its button with that text (a radio button
	 * label is pressed first when given); the dialog's shell texts are collected.
	 */
	static void answer(final Display display, final List<String> seen, final String... buttonTexts) {
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				Shell dialog = shells[shells.length - 1];
				StringBuilder text = new StringBuilder(dialog.getText());
				for (Control c : controls(dialog)) {
					if (c instanceof org.eclipse.swt.widgets.Label) {
						text.append('|').append(((org.eclipse.swt.widgets.Label) c).getText());
					}
				}
				seen.add(text.toString());
				for (String buttonText : buttonTexts) {
					for (Control c : controls(dialog)) {
						if (c instanceof Button && buttonText.equals(((Button) c).getText())) {
							Button b = (Button) c;
							if ((b.getStyle() & SWT.RADIO) != 0) {
								for (Control o : b.getParent().getChildren()) {
									if (o instanceof Button && (o.getStyle() & SWT.RADIO) != 0) {
										((Button) o).setSelection(o == b);
									}
								}
							}
							b.notifyListeners(SWT.Selection, new Event());
							break;
						}
					}
				}
			}
		});
	}
}
