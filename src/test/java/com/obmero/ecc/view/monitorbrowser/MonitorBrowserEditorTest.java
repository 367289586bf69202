/*
 * Before each test, setUp loads the H2 store with the group pair, the equipment and five monitors,
 * creates a RAP display and a sized shell, and puts a mocked Workbench into the session. Each test
 * then opens the editor into that shell and drives it with synthetic SWT events: toolbar picks,
 * header selections and cell clicks. Because rows load in jobs, tests pump the event loop through
 * waitFor until shown() matches the expected set. The expected set is built by rows() in the same
 * "id:status" form. The workbench mock must be in place before any command or editor runs, which
 * is why setUp installs it last, after the shell exists.
 */
package com.obmero.ecc.view.monitorbrowser;

import com.obmero.ecc.kernel.PickerTestUi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.same;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.internal.SingletonManager;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.elasticsearch.action.admin.indices.refresh.RefreshRequest;
import org.elasticsearch.client.RequestOptions;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.ArgumentCaptor;

import Siteview.Api.ISiteviewApi;
import core.busobmaint.CustomBusObMaintView;

import com.obmero.ecc.datamanage.impl.MonitorLogImpl;
import com.obmero.ecc.elasticsearchutil.ElasticSearchIndexerImpl;
import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.equipment.nls.EquipmentMessage;
import com.obmero.stubs.elasticsearch.EmbeddedElasticsearch;

/**
 * The monitor browser over the program's schema in H2: group "Servers" under "Data centre",
 * equipment web01 with a Ping monitor (good) and Cpu monitors that are warning, error, disabled
 * by status and disabled by flag (status good). The workbench window and page the browser opens
 * its editors on are mocks (a RAP workbench does not run in the test fixture).
 */
public class MonitorBrowserEditorTest {

	/**
	 * Fixed 32-character RecIds; shown() and rows() render table rows as "id:status", so
	 * expectations are written with these constants.
	 */
	private static final String GOOD = "A0000000000000000000000000000001";
	private static final String WARN = "A0000000000000000000000000000002";
	private static final String ERROR = "A0000000000000000000000000000003";
	private static final String DISABLED = "A0000000000000000000000000000004";
	/**
	 * Status good but IsDisabled true; the filters count and list it as disabled (see the
	 * Disabled(2) and SWITCHED_OFF:disabled expectations).
	 */
	private static final String SWITCHED_OFF = "A0000000000000000000000000000005";
	/**
	 * The one equipment that every monitor row references.
	 */
	private static final String EQUIPMENT = "E0000000000000000000000000000001";

	/**
	 * Gives each test its own RAP UI session, which workbenchPage reaches through
	 * RWT.getUISession().
	 */
	@Rule
	public TestContext context = new TestContext();

	private ISiteviewApi api;
	private Display display;
	private Shell shell;
	/**
	 * Kept as a field so tests can verify the openEditor calls and stub findEditor.
	 */
	private IWorkbenchPage page;

	@Before
	public void setUp() throws Exception {
		// The store must be open first: every insert below goes through its native SQL service.
		api = KernelTestStore.open();
		sql("INSERT INTO EccGroup (RecId, GroupName, parentGroupid) VALUES ('G0000000000000000000000000000000', 'Data centre', NULL),"
				+ " ('G0000000000000000000000000000001', 'Servers', 'G0000000000000000000000000000000')");
		sql("INSERT INTO Equipment (RecId, title, EquipmentType, GroupId, ServerAddress) VALUES ('" + EQUIPMENT
				+ "', 'web01', 'Server', 'G0000000000000000000000000000001', '10.0.0.1')");
		monitor(GOOD, "ping web01", "Ping", "good", false, "PACKETS_GOOD=100");
		monitor(WARN, "memory", "Cpu", "warning", false, "MEMORY=85");
		monitor(ERROR, "cpu load", "Cpu", "error", false, "CPU=95,STATUS=overload");
		monitor(DISABLED, "disk", "Cpu", "disabled", false, "DISK=10");
		monitor(SWITCHED_OFF, "swap", "Cpu", "good", true, "SWAP=1");
		// The 1400x800 size gives the table columns real bounds, which click() needs to aim its
		// events.
		display = new Display();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(1400, 800);
		page = workbenchPage();
	}

	private void sql(String sql) throws Exception {
		api.get_NativeSQLSupportService().ExecuteNativeSQL(sql, null);
	}

	/**
	 * Builds the INSERT by concatenation; the boolean becomes a bare true/false literal. Every
	 * monitor joins the Servers group with NOW() timestamps.
	 */
	private void monitor(String id, String title, String type, String status, boolean disabled, String value) throws Exception {
		sql("INSERT INTO Monitor (RecId, Title, MonitorType, MonitorStatus, IsDisabled, MonitorValue, EquipmentId, GroupId,"
				+ " CreatedDateTime, StatusCreateTime, LastModDateTime) VALUES ('" + id + "', '" + title + "', '" + type + "', '"
				+ status + "', " + disabled + ", '" + value + "', '" + EQUIPMENT
				+ "', 'G0000000000000000000000000000001', NOW(), NOW(), NOW())");
	}

	/** The session's workbench, a mock whose active window shows the returned page mock. */
	@SuppressWarnings("unchecked")
	private static IWorkbenchPage workbenchPage() throws Exception {
		IWorkbenchPage page = mock(IWorkbenchPage.class);
		IWorkbenchWindow window = mock(IWorkbenchWindow.class);
		when(window.getActivePage()).thenReturn(page);
		Workbench workbench = mock(Workbench.class);
		when(workbench.getActiveWorkbenchWindow()).thenReturn(window);
		// getSingletonHolder is private, so it is called by reflection. The returned
		// AtomicReference is the session's slot for Workbench, and setting it makes the mock the
		// session's Workbench singleton.
		Method holder = SingletonManager.class.getDeclaredMethod("getSingletonHolder", Class.class);
		holder.setAccessible(true);
		((AtomicReference<Object>) holder.invoke(SingletonManager.getInstance(RWT.getUISession()), Workbench.class)).set(workbench);
		return page;
	}

	/** The editor as the page makes it: init with its site and input, then its controls. */
	private MonitorBrowserEditor openEditor(IEditorInput input) throws Exception {
		MonitorBrowserEditor editor = new MonitorBrowserEditor();
		editor.init(mock(IEditorSite.class), input);
		editor.createPartControl(shell);
		// Laying out the shell at once gives the table and its columns bounds before any test
		// clicks a cell.
		shell.layout(true, true);
		return editor;
	}

	private static List<Control> controls(Composite parent) {
		return PickerTestUi.find(parent, Control.class);
	}

	/**
	 * Returns the first control of the given type in the order PickerTestUi.find yields them, or
	 * null if there is none.
	 */
	private static <T> T first(Composite parent, Class<T> type) {
		for (Control c : controls(parent)) {
			if (type.isInstance(c))
				return type.cast(c);
		}
		return null;
	}

	/** The rows of the browser's table as "monitor id:status". */
	private String shown() {
		// A TreeSet sorts the entries and drops duplicates, so the check ignores table order. Its
		// toString gives "[a, b]", the same form rows() builds.
		TreeSet<String> rows = new TreeSet<String>();
		for (TableItem item : first(shell, Table.class).getItems()) {
			MonitorStatus ms = (MonitorStatus) item.getData();
			rows.add(ms.getMonitorId() + ":" + ms.getStatus());
		}
		return rows.toString();
	}

	private static String rows(String... rows) {
		return new TreeSet<String>(List.of(rows)).toString();
	}

	/** Runs the UI's event loop (the browser loads its rows in jobs) until the condition holds. */
	private void waitFor(String what, BooleanSupplier condition) throws Exception {
		// A 20-second deadline; on timeout the failure message includes what the table shows at
		// that moment.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("waited in vain for " + what + "; table shows " + shown());
			// readAndDispatch returns false when no event is pending; sleeping 10 ms then avoids a
			// busy spin while the jobs work.
			if (!display.readAndDispatch())
				Thread.sleep(10);
		}
	}

	private void waitForRows(String expected) throws Exception {
		waitFor(expected, () -> expected.equals(shown()));
	}

	/** Picks a radio item of the toolbar as a click does: the item left gets its event too. */
	private static void pick(ToolBar bar, int index) {
		// One item must already be selected; otherwise left stays null and the setSelection call
		// below throws.
		ToolItem left = null;
		for (ToolItem item : bar.getItems()) {
			if (item.getSelection())
				left = item;
		}
		left.setSelection(false);
		bar.getItem(index).setSelection(true);
		// Both the deselected and the newly selected item get a Selection event, as real radio
		// items do, so listeners reacting to either side run.
		left.notifyListeners(SWT.Selection, new Event());
		bar.getItem(index).notifyListeners(SWT.Selection, new Event());
	}

	private TableItem row(String monitorId) {
		for (TableItem item : first(shell, Table.class).getItems()) {
			if (monitorId.equals(((MonitorStatus) item.getData()).getMonitorId()))
				return item;
		}
		return null;
	}

	private static void click(TableItem item, int column, int eventType) {
		// The event point is one pixel inside the cell's top-left corner and is sent to the Table
		// itself, so its listener must locate row and column from x and y.
		Rectangle cell = item.getBounds(column);
		Event event = new Event();
		event.x = cell.x + 1;
		event.y = cell.y + 1;
		item.getParent().notifyListeners(eventType, event);
	}

	@Test
	public void theCommandOpensTheBrowserOnItsOneInput() throws Exception {
		MonitorBrowserCommands command = new MonitorBrowserCommands();
		// Two executions: the verify below expects two openEditor calls with the same input, the
		// editor id and activation true.
		command.execute(null);
		command.execute(null);

		verify(page, times(2)).openEditor(same(command.input), eq("com.obmero.ecc.view.monitorbrowsereditor"), eq(true));
		assertSame(command.input, MonitorBrowserEditor.browserInput);

		MonitorBrowserEditor editor = openEditor(command.input);
		assertSame(command.input, editor.getEditorInput());
		// it starts on the error monitors
		waitForRows(rows(ERROR + ":error"));
	}

	@Test
	public void eachStatusFilterShowsTheMonitorsInThatStatus() throws Exception {
		openEditor(new MonitorBrowserInput());
		ToolBar bar = first(shell, ToolBar.class);
		waitForRows(rows(ERROR + ":error"));
		// The counts arrive asynchronously; item 5 reads All Monitors(5) once all five monitors
		// are counted.
		waitFor("the counts", () -> bar.getItem(5).getText().equals("All Monitors(5)"));
		// Items 6 to 9 are the status filters. Disabled is 2 because it holds DISABLED (by status)
		// and SWITCHED_OFF (by flag, status good).
		assertEquals("Running(1)|Warning(1)|Error(1)|Disabled(2)", bar.getItem(6).getText() + "|" + bar.getItem(7).getText()
				+ "|" + bar.getItem(8).getText() + "|" + bar.getItem(9).getText());
		assertEquals("All Ping Monitors(1)", bar.getItem(0).getText());

		pick(bar, 6);
		waitForRows(rows(GOOD + ":good"));
		pick(bar, 7);
		waitForRows(rows(WARN + ":warning"));
		pick(bar, 9);
		waitForRows(rows(DISABLED + ":disabled", SWITCHED_OFF + ":disabled"));
		pick(bar, 5);
		waitForRows(rows(GOOD + ":good", WARN + ":warning", ERROR + ":error", DISABLED + ":disabled", SWITCHED_OFF + ":disabled"));
		// the equipment's Ping monitors
		pick(bar, 0);
		waitForRows(rows(GOOD + ":good"));
		// Column 1 holds the group path wrapped in markup; stripping the tags leaves parent/child.
		assertEquals("Data centre/Servers", row(GOOD).getText(1).replaceAll("<[^>]*>", ""));
	}

	@Test
	public void aColumnHeaderSortsByWhatThatColumnShows() throws Exception {
		// The rename makes the ERROR monitor's name sort first in the expected order.
		sql("UPDATE Monitor SET Title = 'zz load' WHERE RecId = '" + ERROR + "'");
		openEditor(new MonitorBrowserInput());
		ToolBar bar = first(shell, ToolBar.class);
		waitForRows(rows(ERROR + ":error"));
		pick(bar, 5);
		waitFor("all monitors", () -> first(shell, Table.class).getItemCount() == 5);

		// The expected names run in descending order: zz load, swap, ping web01, memory, disk. So
		// one Selection on the column 4 header yields a descending sort by monitor name.
		first(shell, Table.class).getColumn(4).notifyListeners(SWT.Selection, new Event());

		List<String> names = new ArrayList<String>();
		for (TableItem item : first(shell, Table.class).getItems())
			names.add(((MonitorStatus) item.getData()).getMonitorName());
		assertEquals(List.of("zz load", "swap", "ping web01", "memory", "disk"), names);
	}

	@Test
	public void clickingAMonitorOpensItsRecord() throws Exception {
		// a type whose panel the program ships (CUSTOM_EccMonitor.SQLServerLock in the schema script)
		sql("UPDATE Monitor SET MonitorType = 'SQLServerLock' WHERE RecId = '" + ERROR + "'");
		openEditor(new MonitorBrowserInput());
		waitForRows(rows(ERROR + ":error"));

		// A single MouseDown on column 4 of the row is enough to open the monitor's record editor.
		click(row(ERROR), 4, SWT.MouseDown);

		ArgumentCaptor<IEditorInput> input = ArgumentCaptor.forClass(IEditorInput.class);
		verify(page).openEditor(input.capture(), eq(CustomBusObMaintView.ID));
		// The captured input's name is the monitor type prefixed with EccMonitor., then a colon
		// and the RecId.
		assertEquals("BusOb：EccMonitor.SQLServerLock:" + ERROR, input.getValue().getName());
	}

	@Test
	public void doubleClickShowsTheMonitorWithItsRecentLog() throws Exception {
		// Two log entries go to ERROR (CPU 80 and 95) and one to WARN, whose values must not mix
		// into ERROR's figures.
		EmbeddedElasticsearch.startShared();
		MonitorLogImpl.writeMonitorLog(ERROR, "error", Map.of("CPU", "80", "STATUS", "busy"));
		MonitorLogImpl.writeMonitorLog(ERROR, "error", Map.of("CPU", "95", "STATUS", "overload"));
		MonitorLogImpl.writeMonitorLog(WARN, "warning", Map.of("CPU", "5"));
		// Refreshing the itoss index makes the three writes searchable before the dialog queries
		// them.
		ElasticSearchIndexerImpl.getIndexImpl().getClient().indices().refresh(new RefreshRequest("itoss"), RequestOptions.DEFAULT);
		// An alarm with Operator > and value 90 on return value CPU; the details show it as
		// [CPU>90].
		sql("INSERT INTO Alarm (RecId, MonitorId, MonitorType, AlarmStatus, relation, Operator, AlramValue, ReturnValue, LastModDateTime)"
				+ " VALUES ('AL000000000000000000000000000001', '" + ERROR + "', 'EccMonitor.Cpu', 'error', '0', '>', '90', 'CPU', NOW())");
		sql("INSERT INTO AssetsStatus (RecId, StatusName) VALUES ('S0000000000000000000000000000001', 'In use')");
		// The asset row links to the equipment through GBCode = EQUIPMENT and to the status row
		// "In use" through AssetStates.
		sql("INSERT INTO HardwareAssets (RecId, GBCode, AssetStates, WarrantyPeriod, AssetsYear, UnitPeople, UnitPhone, PartyA)"
				+ " VALUES ('H0000000000000000000000000000001', '" + EQUIPMENT + "', 'S0000000000000000000000000000001',"
				+ " '2999-01-01 00:00:00', '2020-05-01 00:00:00', 'Li Lei', '555-0100', 'Han Meimei')");

		MonitorBrowserEditor editor = openEditor(new MonitorBrowserInput());
		// Stubs the page so that a findEditor lookup for the browser input finds this editor.
		when(page.findEditor(MonitorBrowserEditor.browserInput)).thenReturn(editor);
		waitForRows(rows(ERROR + ":error"));

		List<List<String>> tables = new ArrayList<List<String>>();
		// Queued before the double-click, this runnable must run while the dialog is open, since
		// tables is already filled when click returns. It reads the newest shell's title and each
		// table's rows joined by "|", then presses OK to close the dialog.
		display.asyncExec(() -> {
			Shell[] shells = display.getShells();
			Shell dialog = shells[shells.length - 1];
			tables.add(List.of(dialog.getText()));
			for (Control c : controls(dialog)) {
				if (c instanceof Table) {
					List<String> lines = new ArrayList<String>();
					for (TableItem item : ((Table) c).getItems()) {
						StringBuilder line = new StringBuilder();
						for (int i = 0; i < ((Table) c).getColumnCount(); i++)
							line.append(i > 0 ? "|" : "").append(item.getText(i));
						lines.add(line.toString());
					}
					tables.add(lines);
				}
			}
			for (Control c : controls(dialog)) {
				if (c instanceof Button && "OK".equals(((Button) c).getText()))
					c.notifyListeners(SWT.Selection, new Event());
			}
		});
		click(row(ERROR), 5, SWT.MouseDoubleClick);

		// One title entry and two tables. In the first, CPU's average is (80 + 95) / 2 = 87.50,
		// with max 95.00 and min 80.00; WARN's entry is not counted.
		assertEquals(3, tables.size());
		assertEquals(List.of("详情"), tables.get(0));
		// the last two hours of the monitor log: max, average, min, and the monitor's own last value
		assertEquals(List.of("CPU|95.00|87.50|80.00|95", "STATUS||||overload"), tables.get(1));
		// Splits each detail row at its first "|" into label and value; a value that contains "|"
		// stays whole.
		Map<String, String> details = new LinkedHashMap<String, String>();
		for (String line : tables.get(2))
			details.put(line.substring(0, line.indexOf('|')), line.substring(line.indexOf('|') + 1));
		assertEquals("error", details.get("Status"));
		assertEquals("Data centre/Servers", details.get("Group"));
		assertEquals("web01", details.get("Equipment"));
		assertEquals("cpu load", details.get("Monitor"));
		assertEquals("[CPU>90]", details.get("Alarm Condition"));
		assertEquals("CPU=95,STATUS=overload", details.get("Last Update Message"));
		// These labels come from EquipmentMessage, so they are looked up through it, not as
		// literals.
		assertEquals("In use", details.get(EquipmentMessage.get().ASSETS_STATUS));
		assertEquals("Han Meimei", details.get(EquipmentMessage.get().MAINTENANCE_PERSONNEL));
		assertTrue(details.toString(), details.get(EquipmentMessage.get().MAINTENANCE_STATE).equals(EquipmentMessage.get().MAINTENANCESTATE));
	}
}
