package core.busobmaint;

import com.obmero.ecc.kernel.PickerTestUi;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;

import org.h2.tools.RunScript;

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
 * An H2 store (MySQL mode) with the program's schema script and its definition rows, logged in as admin, and
 * helpers to drive the editors without a workbench.
 */
class FormsTestSupport {

	static final String SCHEMA_SCRIPT = "bundles/com.obmero.embedded.database.script/script/itoss.sql";

	final String url;
	final SiteviewApi api;

	FormsTestSupport(String dbName) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so each exec
		// sees the same data until SHUTDOWN; the name keeps test classes apart.
		url = "jdbc:h2:mem:" + dbName + ";MODE=MySQL;DB_CLOSE_DELAY=-1";
		Connection c = DriverManager.getConnection(url, "sa", "");
		try {
			// The script path is relative to the working directory and read as UTF-8.
			RunScript.execute(c, new InputStreamReader(new FileInputStream(SCHEMA_SCRIPT), StandardCharsets.UTF_8));
		} finally {
			c.close();
		}
		// Logged in as "admin"; rows with USER scope are that user's.
		api = new SiteviewApi(url, "sa", "", "admin", Locale.CHINA);
		// The forms reach the API through the broker, so it must be set before a view is built;
		// the last store made wins.
		ConnectionBroker.set_SiteviewApi(api);
	}

	/**
	 * A new connection per statement, closed even when the statement fails.
	 */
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
		// SHUTDOWN drops the in-memory database, so the next constructor starts again from the
		// script.
		exec("SHUTDOWN");
	}

	/** An editor site whose action bars take any global handler. */
	static IEditorSite editorSite() {
		// Every call returns null, so a method of a primitive return type throws when called.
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
						// getId is "test"; every other site method returns null.
						if (method.getName().equals("getId")) {
							return "test";
						}
						return null;
					}
				});
	}

	/** All controls under the composite, depth first. */
	static List<Control> controls(Composite parent) {
		return PickerTestUi.find(parent, Control.class);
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
		// Runs on the UI thread once the blocking dialog spins its event loop; the newest shell is
		// taken as the dialog.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell[] shells = display.getShells();
				Shell dialog = shells[shells.length - 1];
				// Collected as the shell text, then each Label's text after '|'.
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
							// Notifying Selection does not select a radio button, so it and its
							// siblings are set by hand first.
							if ((b.getStyle() & SWT.RADIO) != 0) {
								for (Control o : b.getParent().getChildren()) {
									if (o instanceof Button && (o.getStyle() & SWT.RADIO) != 0) {
										((Button) o).setSelection(o == b);
									}
								}
							}
							b.notifyListeners(SWT.Selection, new Event());
							// Only the first button with that text is pressed.
							break;
						}
					}
				}
			}
		});
	}
}
