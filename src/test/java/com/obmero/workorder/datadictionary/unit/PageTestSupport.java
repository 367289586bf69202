package com.obmero.workorder.datadictionary.unit;

import com.obmero.ecc.kernel.PickerTestUi;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.ManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.h2.tools.RunScript;
import org.junit.Rule;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.SiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

/**
 * The data dictionary editor's block in a shell, on the program's schema in H2 (MySQL mode), and
 * what a user does with it: choose an entry, type, click cells and buttons, answer dialogs.
 */
public abstract class PageTestSupport {

	@Rule
	public TestContext context = new TestContext();

	protected ISiteviewApi api;
	protected String url;
	protected Display display;
	protected Shell shell;
	/** Messages of the dialogs answered so far. */
	protected final List<String> dialogs = new ArrayList<String>();
	/**
	 * Each openDatabase uses the next name. Because DB_CLOSE_DELAY=-1 keeps every in-memory
	 * database for the whole run, reusing a name would bring back earlier tests' rows.
	 */
	private static int databases;

	/**
	 * What FilteredTree asks the workbench for outside OSGi: an (empty) extension registry, the
	 * workbench plug-in and a preference store.
	 */
	private static boolean ownRegistry;

	@org.junit.BeforeClass
	public static void extensionRegistry() throws Exception {
		// A registry is created only when none exists. ownRegistry records that, so that
		// releaseExtensionRegistry releases only this one.
		if (org.eclipse.core.runtime.RegistryFactory.getRegistry() == null) {
			final org.eclipse.core.runtime.IExtensionRegistry registry = org.eclipse.core.runtime.RegistryFactory.createRegistry(null,
					new Object(), new Object());
			org.eclipse.core.runtime.RegistryFactory.setDefaultRegistryProvider(() -> registry);
			ownRegistry = true;
		}
		if (org.eclipse.ui.internal.WorkbenchPlugin.getDefault() == null) {
			new org.eclipse.ui.internal.WorkbenchPlugin();
			// The preference store lives in memory only: savePreferences does nothing, so nothing
			// is written to disk.
			final org.eclipse.jface.preference.IPreferenceStore store = new org.eclipse.jface.preference.PreferenceStore();
			org.eclipse.ui.internal.util.PrefUtil.setUICallback(new org.eclipse.ui.internal.util.PrefUtil.ICallback() {
				@Override
				public org.eclipse.jface.preference.IPreferenceStore getPreferenceStore() {
					return store;
				}

				@Override
				public void savePreferences() {
				}
			});
		}
	}

	/** Other tests of the run may set their own registry. */
	@org.junit.AfterClass
	public static void releaseExtensionRegistry() {
		if (ownRegistry) {
			org.eclipse.core.internal.registry.RegistryProviderFactory.releaseDefault();
			// Reset, so a later class in the same run creates and releases its own registry again.
			ownRegistry = false;
		}
	}

	/**
	 * A fresh database; its user "admin" is in the administrators' group, the added user "oper"
	 * in "Operators".
	 */
	protected void openDatabase() throws Exception {
		// The names run workorder1, workorder2, and so on.
		url = "jdbc:h2:mem:workorder" + (++databases) + ";MODE=MySQL;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url, "sa", "")) {
			RunScript.execute(c, new FileReader(new File("bundles/com.obmero.embedded.database.script/script/itoss.sql"),
					StandardCharsets.UTF_8));
			try (Statement s = c.createStatement()) {
				// Profile.SecurityGroupId points at the group's DefRecID, not its RecId.
				s.execute("INSERT INTO SiteviewAsd (RecId, DefRecID, Name) VALUES ('g2', 'G-OPER', 'Operators')");
				s.execute("INSERT INTO Profile (RecId, LoginID, DisplayName, SecurityGroupId) VALUES ('p2', 'oper', 'Oper', 'G-OPER')");
			}
		}
		// "admin" comes from the script itself.
		login(url, "admin");
	}

	protected void login(String url, String loginId) {
		api = new SiteviewApi(url, "sa", "", loginId, Locale.CHINA);
		// Code that reaches the database through ConnectionBroker uses the same database as api.
		ConnectionBroker.set_SiteviewApi(api);
	}

	protected void sql(String sql) {
		com.obmero.utils.db.DBUtils.updateOrDelete(sql, api);
	}

	protected List<DataRow> rows(String sql) {
		DataTable t = com.obmero.utils.db.DBUtils.select(sql, api);
		return t.get_Rows();
	}

	/** Opens the data dictionary and chooses entry i of its list (0 areas ... 3 unit staff). */
	protected void openEntry(int i) {
		display = new Display();
		shell = new Shell(display);
		// A large shell gives every column real bounds, which clickCell needs to aim its clicks.
		shell.setBounds(0, 0, 2400, 1600);
		shell.setLayout(new FillLayout());
		FormToolkit toolkit = new FormToolkit(display);
		ScrolledForm form = toolkit.createScrolledForm(shell);
		new DataDictionaryUnitBlock().createContent(new ManagedForm(toolkit, form));
		chooseEntry(i);
	}

	/** Chooses the entry of the list on the left, as a click does. */
	protected void chooseEntry(int i) {
		Table master = tables().get(0);
		// select() on its own sends no Selection event, so the event is sent by hand with its item
		// set.
		master.select(i);
		Event e = new Event();
		e.item = master.getItem(i);
		master.notifyListeners(SWT.Selection, e);
		// The chosen entry's page appears only after a layout.
		layout();
	}

	protected void layout() {
		shell.layout(true, true);
	}

	protected List<Control> controls() {
		return PickerTestUi.find(shell, Control.class);
	}

	protected List<Table> tables() {
		List<Table> tables = new ArrayList<Table>();
		for (Control c : controls()) {
			if (c instanceof Table) {
				tables.add((Table) c);
			}
		}
		return tables;
	}

	/** The page's table (the one shown after the master list). */
	protected Table pageTable() {
		List<Table> tables = tables();
		// Index 0 is the master list. The first other table that is shown is used, falling back to
		// the second table when none is shown.
		for (Table t : tables.subList(1, tables.size())) {
			if (shown(t)) {
				return t;
			}
		}
		return tables.get(1);
	}

	/** The control right after the label with that text. */
	@SuppressWarnings("unchecked")
	protected <T extends Control> T field(String label) {
		List<Control> all = controls();
		// The search relies on find() giving controls in an order where a field follows its label.
		// The last control cannot be a label that has a field after it.
		for (int i = 0; i < all.size() - 1; i++) {
			if (all.get(i) instanceof Label && label.equals(((Label) all.get(i)).getText())) {
				for (int j = i + 1; j < all.size(); j++) {
					// Controls that are not inputs, such as buttons, are skipped until the first
					// Text, CCombo or Table.
					if (all.get(j) instanceof Text || all.get(j) instanceof CCombo || all.get(j) instanceof Table) {
						return (T) all.get(j);
					}
				}
			}
		}
		throw new AssertionError("no field " + label);
	}

	protected Text text(String label) {
		return field(label);
	}

	/** The button with that text on the page shown (the last one, when no other page is hidden). */
	protected Button button(String text) {
		Button found = null;
		for (Control c : controls()) {
			// When several visible buttons have the same text, the last one wins.
			if (c instanceof Button && text.equals(((Button) c).getText()) && shown(c)) {
				found = (Button) c;
			}
		}
		if (found == null) {
			throw new AssertionError("no button " + text);
		}
		return found;
	}

	private boolean shown(Control control) {
		// A control counts as shown only if it and every parent up to the shell are visible.
		for (Control c = control; c != shell; c = c.getParent()) {
			if (!c.getVisible())
				return false;
		}
		return true;
	}

	/** Presses the button; a dialog it opens is answered with its first button (OK). */
	protected void press(Button button) {
		// The answer is queued before the event. A dialog opened by the click runs its own event
		// loop, which runs the queued answer and closes the dialog.
		answerDialog();
		button.notifyListeners(SWT.Selection, new Event());
		// If no dialog opened, the queued answer runs here, finds no other shell and does nothing.
		flush();
	}

	/** Clicks the cell of the page's table; a dialog it opens is answered with OK. */
	protected void clickCell(int row, int column) {
		Table table = pageTable();
		TableItem item = table.getItem(row);
		Rectangle b = item.getBounds(column);
		Event e = new Event();
		// One pixel inside the cell, so the table's hit test lands on that row and column.
		e.x = b.x + 1;
		e.y = b.y + 1;
		e.button = 1;
		answerDialog();
		table.notifyListeners(SWT.MouseDown, e);
		flush();
	}

	/** The texts of the page table's row. */
	protected List<String> row(int row) {
		List<String> texts = new ArrayList<String>();
		TableItem item = pageTable().getItem(row);
		for (int i = 0; i < pageTable().getColumnCount(); i++) {
			texts.add(item.getText(i));
		}
		return texts;
	}

	/** Column 0 of every row of the page's table. */
	protected List<String> firstColumn() {
		List<String> texts = new ArrayList<String>();
		for (TableItem item : pageTable().getItems()) {
			texts.add(item.getText(0));
		}
		return texts;
	}

	private void answerDialog() {
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				for (Shell s : display.getShells()) {
					// Only the first visible shell other than the main one is answered.
					if (s != shell && !s.isDisposed() && s.isVisible()) {
						List<Control> all = PickerTestUi.find(s, Control.class);
						Button first = null;
						StringBuilder message = new StringBuilder();
						for (Control c : all) {
							// The texts of all non-empty labels are joined without a separator to
							// form the recorded message.
							if (c instanceof Label && ((Label) c).getText().length() > 0) {
								message.append(((Label) c).getText());
							}
							// The first button is taken to be OK.
							if (first == null && c instanceof Button) {
								first = (Button) c;
							}
						}
						dialogs.add(message.toString());
						first.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
			}
		});
	}

	private void flush() {
		// readAndDispatch returns false once nothing is left to process.
		while (display.readAndDispatch()) {
			// run what is left
		}
	}
}
