/*
 * Displays monitor states from the database in a sortable markup table. Ten radio tool items
 * filter the table: five cover Ping monitors, five cover all monitors, and each shows a count.
 * Selecting an item, pressing refresh or the repeating display timer calls runChangeData. That
 * starts a background Job (getHdData or getMonitors) that builds engine-specific SQL, turns rows
 * into MonitorStatus objects and hands them to the viewer in batches through Display.asyncExec. It
 * then calls refreshCountLabel to recount and relabel the tool items. The count fields and the two
 * alarm caches are shared between those job threads and the UI thread, and the label provider,
 * comparator and listeners all depend on the nine-column order set up in createPartControl.
 */
package com.obmero.ecc.view.monitorbrowser;

import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataRowCollection;
import Siteview.DataTable;
import Siteview.DatabaseEngine;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.view.monitorbrowser.nls.MonitorBrowserMessage;
import com.obmero.utils.control.ControlUtils;
import com.obmero.utils.date.DateUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.entities.ImageKeys;
import com.obmero.utils.entities.TreeEquipmentObject;
import com.obmero.utils.entities.TreeGroupObject;
import com.obmero.utils.entities.TreeObject;
import com.obmero.utils.html.HtmlUtils;
import com.obmero.utils.international.InternationalUtils;
import com.obmero.utils.path.PathUtils;
import com.obmero.utils.plugin.CommandHandlerUtils;
import com.obmero.utils.tree.EccTreeData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

public class MonitorBrowserEditor extends EditorPart{

	public static final String ID = "com.obmero.ecc.view.monitorbrowsereditor";
	public static MonitorBrowserInput browserInput;
	/**
	 * Counts Ping monitors joined to their equipment, by state. A row counts as good, error or
	 * warning only while its IsDisabled flag is 0. disabledcount takes rows whose flag is 1 or
	 * whose status is 'disabled', so each monitor lands in at most one bucket, and monitors with
	 * any other status land in none. Used for MySQL and for any engine other than PostgreSQL,
	 * where the flag is compared with 0 and 1.
	 */
	public static final String SUMMARIZE_PING_SQL = "select "
			+ "sum(case when e.IsDisabled=0 and e.Monitorstatus = 'good' then 1 else 0 end) as goodcount,"
			+ "sum(case when e.IsDisabled=0 and e.monitorstatus = 'error' then 1 else 0 end) as errorcount,"
			+ "sum(case when e.IsDisabled=0 and e.monitorstatus = 'warning' then 1 else 0 end) as warningcount,"
			+ "sum(case when e.IsDisabled=1 or e.monitorstatus = 'disabled' then 1 else 0 end) as disabledcount "
			+ "from Monitor e,Equipment m where  e.equipmentid = m.RecId and  e.MonitorType = 'Ping'";
	
	/**
	 * Same counts as SUMMARIZE_PING_SQL for PostgreSQL, where IsDisabled is compared with boolean
	 * literals instead of 0 and 1.
	 */
	public static final String SUMMARIZE_PING_PG_SQL = "select "
			+ "sum(case when e.IsDisabled=false and e.Monitorstatus = 'good' then 1 else 0 end) as goodcount,"
			+ "sum(case when e.IsDisabled=false and e.monitorstatus = 'error' then 1 else 0 end) as errorcount,"
			+ "sum(case when e.IsDisabled=false and e.monitorstatus = 'warning' then 1 else 0 end) as warningcount,"
			+ "sum(case when e.IsDisabled=true or e.monitorstatus = 'disabled' then 1 else 0 end) as disabledcount "
			+ "from Monitor e,Equipment m where  e.equipmentid = m.RecId and  e.MonitorType = 'Ping'";
	
	/**
	 * Same buckets as the Ping summary but over every monitor type; the inner join with Equipment
	 * still leaves out monitors whose equipmentid matches no Equipment row.
	 */
	public static final String SUMMARIZE_OTHER_SQL = "select "
			+ "sum(case when e.IsDisabled=0 and e.monitorstatus = 'good' then 1 else 0 end) as goodcount,"
			+ "sum(case when e.IsDisabled=0 and e.Monitorstatus = 'error' then 1 else 0 end) as errorcount,"
			+ "sum(case when e.IsDisabled=0 and e.Monitorstatus = 'warning' then 1 else 0 end) as warningcount,"
			+ "sum(case when e.IsDisabled=1 or e.monitorstatus = 'disabled' then 1 else 0 end) as disabledcount "
			+ "from Monitor e,Equipment m where  e.equipmentid = m.RecId";
	
	/**
	 * PostgreSQL form of SUMMARIZE_OTHER_SQL, with boolean literals for IsDisabled.
	 */
	public static final String SUMMARIZE_OTHER_PG_SQL = "select "
			+ "sum(case when e.IsDisabled=false and e.monitorstatus = 'good' then 1 else 0 end) as goodcount,"
			+ "sum(case when e.IsDisabled=false and e.Monitorstatus = 'error' then 1 else 0 end) as errorcount,"
			+ "sum(case when e.IsDisabled=false and e.Monitorstatus = 'warning' then 1 else 0 end) as warningcount,"
			+ "sum(case when e.IsDisabled=true or e.monitorstatus = 'disabled' then 1 else 0 end) as disabledcount "
			+ "from Monitor e,Equipment m where  e.equipmentid = m.RecId";
	
	//SQL语句id
	public static String PING_MONITOR_SQL = "SELECT RecId,Title,MonitorStatus,MonitorValue,MonitorType,GroupId,EquipmentId FROM Monitor WHERE MonitorType = 'Ping' AND EquipmentId = '";
	
	
	/**
	 * Alarm condition text per monitor id, filled by the label provider the first time column 6 is
	 * drawn for a monitor. Entries are only ever added, so a monitor's condition text is built
	 * once and reused for the life of the editor.
	 */
	private Map<String,String> alarmMap = new HashMap<String, String>();
	/**
	 * Alarm rows per monitor id, used by getMonitorStatus. The key ignores the alarm status the
	 * rows were queried with, so a cached table keeps the status the monitor had when it was first
	 * stored.
	 */
	private Map<String,DataTable> alarmDataMap = new HashMap<String, DataTable>();
	/**
	 * Sort state shared by the header click listeners and the initial sort at the end of
	 * createPartControl.
	 */
	private MonitorViewerComparator comparator;
	private TableViewer tableViewer;
	/**
	 * Header of column 1 (group), stored by createTableColunm and used to show the initial sort
	 * indicator.
	 */
	private TableColumn lastColumn;
	/**
	 * Refresh interval in minutes; the default of 1 matches the combo's first entry, which is
	 * selected at start.
	 */
	private int timer = 1;
	/**
	 * Shows the time of the last count refresh; written from refreshCountLabel through asyncExec.
	 */
	private Label refreshTime;
	/**
	 * Re-laid out after the tool item texts change, since their widths grow with the counts.
	 */
	private Composite topComposite;
	/**
	 * Ping monitor tool items. All ten tool items are SWT.RADIO items in one toolbar, so at most
	 * one is selected, and runChangeData picks the query from whichever one is.
	 */
	private ToolItem totalHdButton;
	private ToolItem runHdButton;
	private ToolItem downHdButton;
	private ToolItem warnHdButton;
	private ToolItem disHdButton;
	
	/**
	 * Tool items for monitors of every type; downMonitorButton starts selected, so the first load
	 * lists monitors in error.
	 */
	private ToolItem totalMonitorButton;
	private ToolItem runMonitorButton;
	private ToolItem downMonitorButton;
	private ToolItem warnMonitorButton;
	private ToolItem disMonitorButton;

	/**
	 * Ping monitor counts, written by refreshCountLabel on a job thread and read by the asyncExec
	 * runnable that relabels the Ping tool items.
	 */
	private int goodHd;
	private int errorHd;
	private int warnHd;
	private int disHd;
	
	/**
	 * Counts over all monitor types, handled the same way as the Ping counts.
	 */
	private int goodMonitor;
	private int errorMonitor;
	private int warnMonitor;
	private int disMonitor;
	
	/**
	 * Set in createPartControl before the first timer run; every query in the editor goes through
	 * it.
	 */
	private ISiteviewApi api;
	
	/**
	 * Kept so job threads can post widget updates with asyncExec and so the timer can be
	 * rescheduled.
	 */
	private Display display ;
	/**
	 * The current self-rescheduling refresh task. The combo listener cancels it and replaces it,
	 * so this field must hold the instance that is actually scheduled, or the cancel would miss
	 * it.
	 */
	private Runnable timerRunnable;
	
	/**
	 * @return the timer
	 */
	public int getTimer() {
		// Read by the refresh runnable each time it reschedules, so a new value applies from the
		// next run.
		return timer;
	}

	/**
	 * @param timer
	 *            the timer to set
	 */
	public void setTimer(int timer) {
		// No range check. The refresh runnable turns the value into milliseconds by multiplying by
		// 60 000, so 5 gives 300 000 ms.
		this.timer = timer;
	}

	/**
	 * Save does nothing, and isDirty always returns false, so the workbench never offers to save
	 * this editor.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		
	}

	@Override
	public void doSaveAs() {
		
	}

	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// Any input is accepted without a type check; no method here reads it back.
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Builds the section, the top tool area and the nine-column table, and wires the click and
	 * resize listeners. It then starts the refresh timer with no delay, so the first load happens
	 * right after the controls exist.
	 */
	@Override
	public void createPartControl(Composite parent) {
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).spacing(10, 5).applyTo(parent);
		// Must be set before the timer runs below, because the jobs and count queries all call it.
		api = ConnectionBroker.get_SiteviewApi();
		display = parent.getDisplay();

		// 表单工具
		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());

		// 显示区分成2行
		Section descSection = ControlUtils.createSectionContainsDesc(formToolkit, parent,
				Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED,
				MonitorBrowserMessage.get().MONITOR_STATUS, MonitorBrowserMessage.get().MONITOR_STATUS_DESC);

		descSection.setLayoutData(new GridData(GridData.FILL_BOTH));

		// 内容显示区
		Composite contentComposite = new Composite(descSection, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).spacing(10, 5)
				.applyTo(contentComposite);

		// The section shows nothing until its client is set.
		descSection.setClient(contentComposite);

		// 顶部区域
		topComposite = new Composite(contentComposite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).spacing(5, 10)
				.applyTo(topComposite);
		topComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// 设置顶部按钮区域
		createTop(topComposite);

		// 设置中间表格
		Composite tableComposite = new Composite(contentComposite, SWT.BORDER);

		tableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableComposite.setLayout(new GridLayout());
		// FULL_SELECTION highlights whole rows, matching the row selection set on mouse down.
		tableViewer = new TableViewer(tableComposite, SWT.FULL_SELECTION);
		final Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(GridData.FILL_BOTH));

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// 效率
		tableViewer.setUseHashlookup(true);
		// Input is the List<MonitorStatus> that the jobs pass to setInput; each list element
		// becomes one row.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		// This same instance is also set on every column in createTableColunm, and its update
		// method switches on the column index.
		MonitorBrowserElementsLabelProvider labelProvider = new MonitorBrowserElementsLabelProvider();
		tableViewer.setLabelProvider(labelProvider);
		ColumnViewerToolTipSupport.enableFor(tableViewer);
		comparator = new MonitorViewerComparator();
		// Elements are re-sorted by this comparator on every refresh.
		tableViewer.setComparator(comparator);
		// The label provider writes HTML into cells, which RAP renders only with markup enabled.
		// The flag has to be set while the table is still empty, which holds here because rows
		// only arrive later from the jobs.
		table.setData(RWT.MARKUP_ENABLED, Boolean.TRUE);

		// Header order fixes the column indexes used everywhere else: 0 status, 1 group, 2
		// equipment, 3 IP address, 4 monitor name, 5 return value, 6 alarm condition, 7 last
		// update, 8 duration in seconds. Changing the order means changing the resize widths, the
		// click handlers, the label provider and the comparator together.
		String[] texts = new String[] { MonitorBrowserMessage.get().STATUS,
				MonitorBrowserMessage.get().BELONG_GROUP, MonitorBrowserMessage.get().EQUIPMENT_NAME,
				MonitorBrowserMessage.get().IPADDRESS,
				MonitorBrowserMessage.get().MONITOR_NAME,
				MonitorBrowserMessage.get().RETURN_VALUE, MonitorBrowserMessage.get().ALARM_CONDITION,
				MonitorBrowserMessage.get().LAST_UPDATE_TIME,
				MonitorBrowserMessage.get().LAST_TIME };
		createTableColunm(tableViewer, texts, labelProvider);

		// Recomputes column widths whenever the table is resized.
		table.addControlListener(new ControlAdapter() {

			private static final long serialVersionUID = 1L;

			@Override
			public void controlResized(ControlEvent e) {
				int size = ((Table) e.getSource()).getSize().x;

				// 274 is the sum of the fixed widths 32, 142 and 100 of columns 0, 7 and 8. The
				// rest of the width is shared 10, 15, 0, 20, 40 and 15 percent among columns 1 to
				// 6, and columns 1 and 2 give up 10 pixels each. For a 1274-pixel table the
				// remainder is 1000, giving 90, 140, 0, 200, 400 and 150.
				int fixSize = 274;
				table.getColumn(0).setWidth(32);
				table.getColumn(1).setWidth((int) (((size - fixSize) * 0.1)) - 10);
				table.getColumn(2).setWidth((int) (((size - fixSize) * 0.15)) - 10);
				// The IP address column is kept at zero width, so it is hidden though still
				// filled.
				table.getColumn(3).setWidth(0);
				table.getColumn(4).setWidth((int) (((size - fixSize) * 0.2)));
				table.getColumn(5).setWidth((int) (((size - fixSize) * 0.4)));
				table.getColumn(6).setWidth((int) (((size - fixSize) * 0.15)));
				table.getColumn(7).setWidth(142);
				table.getColumn(8).setWidth(100);
			}
		});
		// A click on the group, equipment or monitor name column opens the matching editor;
		// getStyleStrAndClick draws those columns with a pointer cursor.
		table.addListener(SWT.MouseDown, new Listener() {
			private static final long serialVersionUID = 1L;

			public void handleEvent(Event event) {
				final Point point = new Point(event.x, event.y);
				final TableItem tableItem = table.getItem(point);
				// getItem returns null for a point below the last row, so such clicks do nothing.
				if (tableItem == null)
					return;
				table.setSelection(tableItem);
				// The code treats -1 as a point outside every column.
				int column = ControlUtils.getTableColumnNum(point, table);
				try {
					if (column != -1) {
						// The viewer stores each row's MonitorStatus as the item's data.
						MonitorStatus monitorStatus = (MonitorStatus) tableItem.getData();
						if (column == 1) // 点击所属分组，打开分组
						{
							CommandHandlerUtils.openOrActiveEccMainEditor(monitorStatus.getGroupId());
						} else if (column == 2) // 点击打开机器
						{
							CommandHandlerUtils.openOrActiveMachineMainEditor(monitorStatus.getEquipmentId());
						} else if (column == 4) // 点击打开监测器
						{
							CommandHandlerUtils.openOrActiveMonitorMainEditor(monitorStatus.getMonitorId());
						}
					}
				} catch (Exception e) {
					// Failures while opening an editor are printed and swallowed, so the listener
					// keeps working for later clicks.
					e.printStackTrace();
				}
			}
		});
		// Double-clicks on columns 1, 2 and 4 are left out because the mouse-down handler already
		// opens an editor for them; any other column opens the detail dialog for the row.
		table.addListener(SWT.MouseDoubleClick, new Listener() {
			private static final long serialVersionUID = 1L;

			public void handleEvent(Event event) {
				final Point point = new Point(event.x, event.y);
				final TableItem tableItem = table.getItem(point);
				if (tableItem == null)
					return;
				// 双击其他列，显示监测器详情
				int column = ControlUtils.getTableColumnNum(point, table);
				if (column != 1 && column != 2 && column != 4)
					new MonitorBrowserDialog(table.getShell(), (MonitorStatus) tableItem.getData()).open();
			}
		});

		// Runs one refresh and then schedules itself again. Once totalHdButton is disposed it
		// neither refreshes nor reschedules, which stops the chain after the editor closes.
		timerRunnable = new Runnable() {
			@Override
			public void run() {
				if (!totalHdButton.isDisposed()) {
					runChangeData(true);
					// The interval is read on each run, so a getTimer() of 2 schedules the next
					// run 120 000 ms later.
					display.timerExec(getTimer() * 60 * 1000, this);
				}
			}
		};

		// Zero delay makes the first load run as soon as the display processes timers; with
		// downMonitorButton selected, it calls getMonitors with filter 1.
		display.timerExec(0, timerRunnable);

		// createTableColunm always stores the header of column 1, so this sets the initial sort.
		// setColumn(1) moves away from the default column 0 and chooses descending, and the table
		// shows the matching indicator.
		if (this.lastColumn != null) {
			this.comparator.setColumn(1);
			tableViewer.getTable().setSortDirection(this.comparator.getDirection());
			tableViewer.getTable().setSortColumn(this.lastColumn);
			tableViewer.refresh();
		}
	}

	/**
	 * Equipment collected by getdata. getdata does not reset the list, so each call adds the
	 * tree's equipment again.
	 */
	public List<TreeEquipmentObject> all = new ArrayList<TreeEquipmentObject>();

	/**
	 * Fills a plain table with one item per equipment found under the root of EccTreeData. Each
	 * item gets the display name in column 0 and the status in column 1, and the first item is
	 * selected when there is one.
	 */
	public void getdata(Table table) {
		List<TreeObject> groups = EccTreeData.cnfroot.getChildren();
		for (TreeObject child : groups) {
			getdata(child, all);
		}

		for (TreeEquipmentObject machine : all) {
			TableItem tableitem = new TableItem(table, SWT.NONE);
			tableitem.setData(machine);
			try {
				tableitem.setText(1, machine.getStatus());
				// An empty title falls back to the name; only the empty string triggers this, so a
				// null title is passed on.
				tableitem.setText(0, "".equals(machine.getTitle()) ? machine.getName() : machine.getTitle());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (table.getItems().length > 0)
			table.select(0);
	}

	/**
	 * Depth-first walk that recurses into groups and collects equipment in tree order; children of
	 * any other type are ignored.
	 */
	public static void getdata(TreeObject group, List<TreeEquipmentObject> list) {
		for (TreeObject child : group.getChildren()) {
			if (child instanceof TreeGroupObject)
				getdata(child, list);
			else if (child instanceof TreeEquipmentObject)
				list.add((TreeEquipmentObject) child);
		}

	}

	/**
	 * Maps the selected tool item to a filter code: 0 all, 1 error, 2 warning, 3 good, 4 disabled.
	 * The first five items start the Ping query and the other five start the all-monitors query,
	 * and with nothing selected no query runs. The disposed check keeps a late timer call from
	 * touching widgets that are gone.
	 */
	private void runChangeData(boolean isAuto) {
		if (!this.totalHdButton.isDisposed()) {

			if (totalHdButton.getSelection())
				getHdData(tableViewer, 0, false, isAuto);
			else if (downHdButton.getSelection())
				getHdData(tableViewer, 1, false, isAuto);
			else if (warnHdButton.getSelection())
				getHdData(tableViewer, 2, false, isAuto);
			else if (runHdButton.getSelection())
				getHdData(tableViewer, 3, false, isAuto);
			else if (disHdButton.getSelection())
				getHdData(tableViewer, 4, false, isAuto);
			else if (totalMonitorButton.getSelection())
				getMonitors(tableViewer, 0, false);
			else if (downMonitorButton.getSelection())
				getMonitors(tableViewer, 1, false);
			else if (warnMonitorButton.getSelection())
				getMonitors(tableViewer, 2, false);
			else if (runMonitorButton.getSelection())
				getMonitors(tableViewer, 3, false);
			else if (disMonitorButton.getSelection())
				getMonitors(tableViewer, 4, false);
		}
	}

	/**
	 * Runs on the job thread after each load. It executes the two summary queries chosen by
	 * database engine and stores the four counts of each. It then posts two runnables to the UI
	 * thread that write the counts into the tool item labels. The loops match column names without
	 * regard to case, since engines may return them in different case.
	 */
	private void refreshCountLabel() {
		goodHd = 0;
		errorHd = 0;
		warnHd = 0;
		disHd = 0;
		DataTable dataTable = null;
		try {
			// PostgreSQL needs the boolean form; MySQL and every other engine use the 0/1 form.
			if (this.api.get_NativeSQLSupportService().get_CurrentDatabaseEngine() == DatabaseEngine.PostgreSql)
				dataTable = DBUtils.select(SUMMARIZE_PING_PG_SQL, this.api);
			else if (this.api.get_NativeSQLSupportService().get_CurrentDatabaseEngine() == DatabaseEngine.MySql)
				dataTable = DBUtils.select(SUMMARIZE_PING_SQL, this.api);
			else
				dataTable = DBUtils.select(SUMMARIZE_PING_SQL, this.api);
			DataRowCollection rows = dataTable.get_Rows();
			for (DataRow row : rows) {
				for (Map.Entry<String, Object> entry : row.entrySet()) {
					String key = entry.getKey();
					// A null sum, which an aggregate over no rows returns, is read as 0.
					int value = Integer.valueOf(entry.getValue() == null ? "0" : entry.getValue().toString());

					if ("goodcount".equalsIgnoreCase(key)) {
						goodHd = value;
					}
					if ("warningcount".equalsIgnoreCase(key)) {
						warnHd = value;
					}
					if ("errorcount".equalsIgnoreCase(key)) {
						errorHd = value;
					}
					if ("disabledcount".equalsIgnoreCase(key)) {
						disHd = value;
					}
				}
			}

			// Reset here rather than with the Ping counts. If the Ping query throws, the
			// all-monitor counts keep their earlier values and are shown again.
			goodMonitor = 0;
			errorMonitor = 0;
			warnMonitor = 0;
			disMonitor = 0;
			if (this.api.get_NativeSQLSupportService().get_CurrentDatabaseEngine() == DatabaseEngine.PostgreSql)
				dataTable = DBUtils.select(SUMMARIZE_OTHER_PG_SQL, this.api);
			else if (this.api.get_NativeSQLSupportService().get_CurrentDatabaseEngine() == DatabaseEngine.MySql)
				dataTable = DBUtils.select(SUMMARIZE_OTHER_SQL, this.api);
			else
				dataTable = DBUtils.select(SUMMARIZE_OTHER_SQL, this.api);
			rows = dataTable.get_Rows();

			for (DataRow row : rows) {
				for (Map.Entry<String, Object> entry : row.entrySet()) {
					String key = entry.getKey();
					String valueText = entry.getValue() == null ? null : entry.getValue().toString();
					if (valueText == null) {
						valueText = "0";
					}
					int value = Integer.valueOf(valueText);
					if ("goodcount".equalsIgnoreCase(key)) {
						goodMonitor = value;
					}
					if ("warningcount".equalsIgnoreCase(key)) {
						warnMonitor = value;
					}
					if ("errorcount".equalsIgnoreCase(key)) {
						errorMonitor = value;
					}
					if ("disabledcount".equalsIgnoreCase(key)) {
						disMonitor = value;
					}
				}
			}

		} catch (SiteviewException e) {

			// The error is only printed; the labels below are still rewritten with whatever counts
			// are held.
			e.printStackTrace();
		}

		// Widgets may only be touched on the UI thread, so the update is queued there. The total
		// is the sum of the four buckets, so 5 good, 2 error, 1 warning and 0 disabled give 8;
		// monitors whose status fits no bucket add to no count.
		display.asyncExec(new Runnable() {
			public void run() {
				totalHdButton.setText(MonitorBrowserMessage.get().PING_MONITOR_SUM + "(" + (goodHd + errorHd + warnHd + disHd) + ")");
				runHdButton.setText(MonitorBrowserMessage.get().RUNNING + "(" + goodHd + ")");
				downHdButton.setText(MonitorBrowserMessage.get().DOWNTIME + "(" + errorHd + ")");
				warnHdButton.setText(MonitorBrowserMessage.get().WARNING + "(" + warnHd + ")");
				disHdButton.setText(MonitorBrowserMessage.get().DISABLE + "(" + disHd + ")");
				refreshTime.setText(MonitorBrowserMessage.get().LAST_REFRESH_TIME + ":" + DateUtils.formatDefaultDate(new Date()));
				topComposite.layout();
			}
		});

		display.asyncExec(new Runnable() {
			public void run() {
				totalMonitorButton.setText(MonitorBrowserMessage.get().MONITOR_SUM + "(" + (goodMonitor + errorMonitor + warnMonitor + disMonitor) + ")");
				runMonitorButton.setText(MonitorBrowserMessage.get().RUNNING + "(" + goodMonitor + ")");
				downMonitorButton.setText(MonitorBrowserMessage.get().ERROR + "(" + errorMonitor + ")");
				warnMonitorButton.setText(MonitorBrowserMessage.get().WARNING + "(" + warnMonitor + ")");
				disMonitorButton.setText(MonitorBrowserMessage.get().DISABLE + "(" + disMonitor + ")");
				topComposite.layout();
				// Both runnables write this label; this later one sets the final value shortly
				// after the first.
				refreshTime.setText(MonitorBrowserMessage.get().LAST_REFRESH_TIME + ":" + DateUtils.formatDefaultDate(new Date()));
			}
		});

	}

	/**
	 * Starts a Job that loads Ping monitors joined to their equipment and hands the rows to the
	 * viewer. select filters the rows, and 0 or any value outside 1 to 4 means no filter. The
	 * synchronized lock is held only while scheduling, since the work runs later on a worker
	 * thread, so two loads can run at the same time.
	 */
	private synchronized void getHdData(final TableViewer tableViewer, final int select, final boolean isInit, boolean isAuto) {
		Job job = new Job("Get Hd Data") {
			protected IStatus run(IProgressMonitor monitor) {
				List<MonitorStatus> msList = new ArrayList<MonitorStatus>();
				// 新数据

				String equipmentSql = "SELECT m.CreatedDateTime,m.StatusCreateTime,m.RecId AS MRecId,m.MonitorStatus AS MStatus,m.Title MTitle,m.MonitorValue,m.IsDisabled,e.RecId AS ERecId,e.title,e.GroupId,e.ServerAddress,m.LastModDateTime from Equipment e,Monitor m WHERE e.RecId = m.equipmentId AND m.MonitorType = 'Ping'";

				try {
					// Same filters for each engine, with boolean literals for PostgreSQL and 0/1
					// for the rest.
					if (MonitorBrowserEditor.this.api.get_NativeSQLSupportService().get_CurrentDatabaseEngine() == DatabaseEngine.PostgreSql)
						switch (select) {
						case 1:
							equipmentSql += " AND m.MonitorStatus = 'error' AND m.IsDisabled = false";
							break;
						case 2:
							equipmentSql += " AND m.MonitorStatus = 'warning' AND m.IsDisabled = false";
							break;
						case 3:
							equipmentSql += " AND m.MonitorStatus = 'good' AND m.IsDisabled = false";
							break;
						case 4:
							equipmentSql += " AND (m.MonitorStatus = 'disabled' OR m.IsDisabled = true)";
							break;
						}
					else if (MonitorBrowserEditor.this.api.get_NativeSQLSupportService().get_CurrentDatabaseEngine() == DatabaseEngine.MySql)
						switch (select) {
						case 1:
							equipmentSql += " AND m.MonitorStatus = 'error' AND m.IsDisabled = 0";
							break;
						case 2:
							equipmentSql += " AND m.MonitorStatus = 'warning' AND m.IsDisabled = 0";
							break;
						case 3:
							equipmentSql += " AND m.MonitorStatus = 'good' AND m.IsDisabled = 0";
							break;
						case 4:
							equipmentSql += " AND (m.MonitorStatus = 'disabled' OR m.IsDisabled = 1)";
							break;
						}
					else {
						switch (select) {
						case 1:
							equipmentSql += " AND m.MonitorStatus = 'error' AND m.IsDisabled = 0";
							break;
						case 2:
							equipmentSql += " AND m.MonitorStatus = 'warning' AND m.IsDisabled = 0";
							break;
						case 3:
							equipmentSql += " AND m.MonitorStatus = 'good' AND m.IsDisabled = 0";
							break;
						case 4:
							equipmentSql += " AND (m.MonitorStatus = 'disabled' OR m.IsDisabled = 1)";
							break;
						}
					}
				} catch (SiteviewException e1) {
					// If the engine lookup throws, no filter is appended and every Ping monitor is
					// loaded.
					e1.printStackTrace();
				}

				int i = 0;
				DataTable dt = DBUtils.select(equipmentSql, api);

				String monitorStatus;
				for (DataRow dataRow : dt.get_Rows()) {
					i++;
					monitorStatus = (String) dataRow.get("MStatus");
					if (select == 4) // 如果监测器被禁用
					{
						// Rows under filter 4 may match only through the flag, so their status
						// text is replaced for display and for the alarm lookup.
						monitorStatus = "disabled";
					}
					try {
						// createMonitorStatus throws on a bad row; that row is printed and skipped
						// while the rest still load.
						msList.add(createMonitorStatus(monitorStatus, dataRow));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Rows are published to the table in about three batches: after a third, after
					// two thirds and after the last row. For example, 10 rows give third = 3 and
					// publish at rows 3, 6 and 10. With fewer than 3 rows third is 0, so only the last
					// row publishes.
					int third = dt.get_Rows().size() / 3;
					// 分批次显示
					if (i != third && i != 2 * third && i != dt.get_Rows().size())
						continue;
					// Every batch passes the same growing list, so each publish shows all rows
					// collected so far.
					display.asyncExec(new Runnable() {
						public void run() {
							tableViewer.setInput(msList);
							tableViewer.refresh();
						}
					});
				}

				// With no rows the loop never publishes, so this empties the table instead of
				// leaving the previous result.
				if (dt.get_Rows().size() == 0) {
					display.asyncExec(new Runnable() {
						public void run() {
							tableViewer.setInput(msList);
							tableViewer.refresh();
						}
					});
				}

				// Counts are recomputed after every load, on this worker thread.
				refreshCountLabel();
				return Status.OK_STATUS;
			}
		};

		// schedule returns at once; the query runs on a Jobs worker thread.
		job.schedule();
	}

	/**
	 * Builds a row object from one result row of the Ping query. A disabled flag, read as text "1"
	 * or "true" to cover numeric and boolean columns, overrides the given status with "disabled".
	 * Alarm rows are queried fresh for each row, without the alarmDataMap cache.
	 */
	private MonitorStatus createMonitorStatus(String monitorStatus, DataRow dataRow) throws Exception {
		MonitorStatus ms = new MonitorStatus();
		ms.setMonitorId((String) dataRow.get_Item("MRecId"));
		String disabled = dataRow.get("IsDisabled").toString();
		ms.setDisable("1".equals(disabled) || "true".equals(disabled));
		if ("1".equals(disabled) || "true".equals(disabled)) {
			ms.setStatus("disabled");
		} else {
			ms.setStatus(monitorStatus);
		}

		ms.setMonitorType("Ping");
		ms.setEquipmentName(dataRow.get("title") == null ? "" : dataRow.get("title").toString());
		ms.setMonitorName(dataRow.get("MTitle") == null ? "" : dataRow.get("MTitle").toString());
		ms.setReturnValue((String) dataRow.get_Item("MonitorValue"));
		String groupId = (String) dataRow.get_Item("GroupId");
		String equipmentId = (String) dataRow.get_Item("ERecId");
		ms.setEquipmentId(equipmentId);
		String groupPath = PathUtils.getGroupFullPath(api, groupId);
		// When the full group path comes back empty, the GroupName column of the row is used
		// instead.
		if (groupPath.length() == 0)
			groupPath = (String) dataRow.get_Item("GroupName");
		ms.setGroup(groupPath);
		ms.setGroupId(groupId);
		ms.setIpAddress(dataRow.get_Item("ServerAddress") == null ? "" : (String) dataRow.get_Item("ServerAddress"));
		// Queried with the status passed in, which may differ from the stored status when the
		// disabled flag overrode it.
		ms.setAlarmDt(getAlarmData((String) dataRow.get_Item("MRecId"), monitorStatus));

		String dateTime = dataRow.get_Item("LastModDateTime").toString();
		// Drops the fraction after the last dot, so a time ending 10:15:30.0 becomes 10:15:30.
		if (dateTime.contains(".")) {
			dateTime = dateTime.substring(0, dateTime.lastIndexOf("."));
		}
		ms.setStartTime(dateTime);
		// Adds the number of seconds the monitor has been in its current status.
		setLastTime(ms, dataRow);

		return ms;
	}

	/**
	 * Adds one row object for a result row of the all-monitors query. The last modification time,
	 * trimmed as in the Ping variant, becomes the start time, and the current time becomes the end
	 * time.
	 */
	private void createMonitorStatus(List<MonitorStatus> list, String status, DataRow mDataRow) throws Exception {

		String dateTime = mDataRow.get_Item("LastModDateTime").toString();
		if (dateTime.contains(".")) {
			dateTime = dateTime.substring(0, dateTime.lastIndexOf("."));
		}

		String time = getHoursAgoTime(24);
		// Only the text before the first "*" is kept, which is the current time, so the 24-hour
		// offset has no effect on the result.
		String endTime = time.substring(0, time.indexOf("*"));

		// An empty alarm message makes getMonitorStatus use MonitorValue as the return value, and
		// a count of 0 leaves the times text empty.
		addListData(list, mDataRow, dateTime, endTime, "", status, 0);

	}

	/**
	 * Builds the row of ten radio tool items and the refresh controls. The items get images but no
	 * text; refreshCountLabel writes their labels with counts after the first load.
	 */
	private void createTop(Composite composite) {
		Composite btComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(11).extendedMargins(0, 0, 0, 0).spacing(10, 5).applyTo(btComposite);

		// WRAP lets the items flow onto more rows when the editor is narrow.
		ToolBarManager hdBarManager = new ToolBarManager(SWT.FLAT | SWT.RIGHT | SWT.WRAP);
		 ToolBar toolBar = hdBarManager.createControl(btComposite);
		totalHdButton = new ToolItem(toolBar, SWT.RADIO);
		totalHdButton.setToolTipText(MonitorBrowserMessage.get().PING_MONITOR_SUM);
		totalHdButton.setImage(ImageKeys.getImage("icons/ico/Monitor.png"));
		
		runHdButton = new ToolItem(toolBar, SWT.RADIO);
		runHdButton.setImage(ImageKeys.getImage("icons/monitor/good.png"));
		// The custom variant selects a theme style for the item in RAP.
		runHdButton.setData(RWT.CUSTOM_VARIANT, "goodtoolitem");

		warnHdButton = new ToolItem(toolBar, SWT.RADIO);
		warnHdButton.setImage(ImageKeys.getImage("icons/monitor/warning.png"));
		warnHdButton.setData(RWT.CUSTOM_VARIANT, "warntoolitem");

		downHdButton = new ToolItem(toolBar, SWT.RADIO);
		downHdButton.setImage(ImageKeys.getImage("icons/monitor/error.png"));
		downHdButton.setData(RWT.CUSTOM_VARIANT, "errortoolitem");

		disHdButton = new ToolItem(toolBar, SWT.RADIO);
		disHdButton.setImage(ImageKeys.getImage("icons/monitor/disable.png"));
		disHdButton.setData(RWT.CUSTOM_VARIANT, "disabletoolitem");
		
		totalMonitorButton = new ToolItem(toolBar, SWT.RADIO);
		totalMonitorButton.setImage(ImageKeys.getImage("icons/ico/Monitor.png"));
		
		runMonitorButton = new ToolItem(toolBar, SWT.RADIO);
		runMonitorButton.setImage(ImageKeys.getImage("icons/monitor/good.png"));
		runMonitorButton.setData(RWT.CUSTOM_VARIANT, "goodtoolitem");
		
		warnMonitorButton = new ToolItem(toolBar, SWT.RADIO);
		warnMonitorButton.setImage(ImageKeys.getImage("icons/monitor/warning.png"));
		warnMonitorButton.setData(RWT.CUSTOM_VARIANT, "warntoolitem");
		
		downMonitorButton = new ToolItem(toolBar, SWT.RADIO);
		downMonitorButton.setImage(ImageKeys.getImage("icons/monitor/error.png"));
		// The only initial selection; it decides what the first timer run loads.
		downMonitorButton.setSelection(true);
		downMonitorButton.setData(RWT.CUSTOM_VARIANT, "errortoolitem");
		
		disMonitorButton = new ToolItem(toolBar, SWT.RADIO);
		disMonitorButton.setImage(ImageKeys.getImage("icons/monitor/disable.png"));
		disMonitorButton.setData(RWT.CUSTOM_VARIANT, "disabletoolitem");
		
		// runChangeData reads which item is selected, so it relies on the newly clicked item
		// already being selected when the previous item reports its deselection. Clicking the item
		// that is already selected raises no deselection, so it does not reload.
		totalHdButton.addSelectionListener(new ButtonSelectionListener());
		runHdButton.addSelectionListener(new ButtonSelectionListener());
		downHdButton.addSelectionListener(new ButtonSelectionListener());
		warnHdButton.addSelectionListener(new ButtonSelectionListener());
		disHdButton.addSelectionListener(new ButtonSelectionListener());
		totalMonitorButton.addSelectionListener(new ButtonSelectionListener());
		runMonitorButton.addSelectionListener(new ButtonSelectionListener());
		downMonitorButton.addSelectionListener(new ButtonSelectionListener());
		warnMonitorButton.addSelectionListener(new ButtonSelectionListener());
		disMonitorButton.addSelectionListener(new ButtonSelectionListener());

		Composite refreshComposite = new Composite(composite, SWT.NONE);
		// Five columns leave room on one row for the label, combo, time label and refresh button.
		GridLayoutFactory.fillDefaults().equalWidth(false).numColumns(5).extendedMargins(0, 0, 0, 0).spacing(10, 5).applyTo(refreshComposite);

		Label refreshLabel = new Label(refreshComposite, SWT.NONE);
		refreshLabel.setText(MonitorBrowserMessage.get().REFRESH_FREQUENCY + "(" + MonitorBrowserMessage.get().MINUTES + ")");
		// Read-only, so only the listed minute values can be chosen. select(0) runs before the
		// listener is added, so it does not trigger a refresh.
		CCombo combo = new CCombo(refreshComposite, SWT.READ_ONLY | SWT.BORDER);
		combo.add("1");
		combo.add("2");
		combo.add("3");
		combo.add("4");
		combo.add("5");
		combo.add("10");
		combo.add("15");
		combo.add("20");
		combo.select(0);
		combo.addModifyListener(new ModifyListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void modifyText(ModifyEvent event) {
				CCombo cCombo = (CCombo) event.getSource();
				// Every entry in the combo is a number, so parseInt does not fail here.
				setTimer(Integer.parseInt(cCombo.getText()));

				// 取消原有的定时刷新
				if (timerRunnable != null) {
					// A negative delay cancels the pending run of that runnable, so the old chain
					// stops before a new one starts.
					display.timerExec(-1, timerRunnable);
				}
				// A new instance is created rather than reusing the old one; the next cancel finds
				// it through timerRunnable.
				timerRunnable = new Runnable() {
					@Override
					public void run() {
						if (!totalHdButton.isDisposed()) {
							runChangeData(true);
							display.timerExec(getTimer() * 60 * 1000, this);
						}
					}
				};

				// Zero delay means picking a new interval also reloads at once.
				display.timerExec(0, timerRunnable);
			}
		});
		refreshTime = new Label(refreshComposite, SWT.NONE);

		Button refreshButton = ControlUtils.createHighlightButton(refreshComposite, MonitorBrowserMessage.get().REFRESH);
		// Manual reload with the current tool item selection; the timer schedule is not changed.
		refreshButton.addSelectionListener(new SelectionAdapter() {

			private static final long serialVersionUID = 1L;

			public void widgetSelected(SelectionEvent e) {

				runChangeData(true);
			}
		});

	}

	/**
	 * Shared listener type for the ten tool items; each reload is triggered by an item losing its
	 * selection, not by an item gaining it.
	 */
	class ButtonSelectionListener extends SelectionAdapter {
		private static final long serialVersionUID = 1L;

		@Override
		public void widgetSelected(SelectionEvent e) {
			ToolItem button = (ToolItem) e.widget;
			if (!button.getSelection()) {
				runChangeData(false);
			}
			super.widgetSelected(e);
		}
	}

	/**
	 * Creates one viewer column per header text, all with the same label provider. Each column
	 * gets a header listener that sorts by its index, and the header at index 1 is stored in
	 * lastColumn.
	 */
	private void createTableColunm(TableViewer tableViewer, String[] texts, MonitorBrowserElementsLabelProvider labelProvider) {
		for (int i = 0; i < texts.length; i++) {
			final String text = texts[i];
			final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			viewerColumn.setLabelProvider(labelProvider);
			final TableColumn column = viewerColumn.getColumn();
			column.setText(text);
			column.addSelectionListener(getSelectionAdapter(column, i));

			if (i == 1)
				this.lastColumn = column;
		}
	}

	/**
	 * Starts a Job that loads every monitor, left-joined to its equipment and that equipment's
	 * group, so monitors without equipment or group still appear with empty fields. The filter
	 * codes are those of getHdData, appended as a WHERE clause because the base query has none.
	 */
	private synchronized void getMonitors(final TableViewer tableViewer, final int select, final boolean isInit) {
		Job job = new Job("Get Monitors Data") {
			protected IStatus run(IProgressMonitor monitor) {
				List<MonitorStatus> msList = new ArrayList<MonitorStatus>();

				String monitorSql = "SELECT m.CreatedDateTime,m.StatusCreateTime,m.EquipmentId,m.RecId,m.MonitorStatus,m.Title,m.MonitorValue,m.MonitorType,m.LastModDateTime,m.IsDisabled,a.ETitle,a.ServerAddress,a.GroupName,a.gId FROM Monitor m LEFT JOIN (SELECT e.RecId AS ERecId,e.title AS ETitle,e.ServerAddress,g.GroupName,g.RecId gId FROM Equipment e LEFT JOIN EccGroup g ON e.GroupId = g.RecId) a ON m.equipmentid = a.ERecId";

				try {
					if (MonitorBrowserEditor.this.api.get_NativeSQLSupportService().get_CurrentDatabaseEngine() == DatabaseEngine.MySql)
						switch (select) {
						case 1:
							monitorSql += " WHERE m.MonitorStatus = 'error' AND m.IsDisabled = 0";
							break;
						case 2:
							monitorSql += " WHERE m.MonitorStatus = 'warning' AND m.IsDisabled = 0";
							break;
						case 3:
							monitorSql += " WHERE m.MonitorStatus = 'good' AND m.IsDisabled = 0";
							break;
						case 4:
							monitorSql += " WHERE (m.MonitorStatus = 'disabled' OR m.IsDisabled = 1)";
							break;
						}
					else if (MonitorBrowserEditor.this.api.get_NativeSQLSupportService().get_CurrentDatabaseEngine() == DatabaseEngine.PostgreSql)
						switch (select) {
						case 1:
							monitorSql += " WHERE m.MonitorStatus = 'error' AND m.IsDisabled = false";
							break;
						case 2:
							monitorSql += " WHERE m.MonitorStatus = 'warning' AND m.IsDisabled = false";
							break;
						case 3:
							monitorSql += " WHERE m.MonitorStatus = 'good' AND m.IsDisabled = false";
							break;
						case 4:
							monitorSql += " WHERE (m.MonitorStatus = 'disabled' OR m.IsDisabled = true)";
							break;
						}
					else
						switch (select) {
						case 1:
							monitorSql += " WHERE m.MonitorStatus = 'error' AND m.IsDisabled = 0";
							break;
						case 2:
							monitorSql += " WHERE m.MonitorStatus = 'warning' AND m.IsDisabled = 0";
							break;
						case 3:
							monitorSql += " WHERE m.MonitorStatus = 'good' AND m.IsDisabled = 0";
							break;
						case 4:
							monitorSql += " WHERE (m.MonitorStatus = 'disabled' OR m.IsDisabled = 1)";
							break;
						}
				} catch (SiteviewException e1) {
					// If the engine lookup throws, the query runs without a filter.
					e1.printStackTrace();
				}

				DataTable dt = DBUtils.select(monitorSql, api);
				// Rows are collected and shown from this list; msList only receives a copy at the
				// end.
				List<MonitorStatus> list = new ArrayList<MonitorStatus>();
				int i = 0;
				for (DataRow dr : dt.get_Rows()) {
					try {
						i++;
						String status = (String) dr.get_Item("MonitorStatus");
						if (select == 4) // 如果监测器被禁用
						{
							// Forced for filter 4 because rows there may match only through the
							// disabled flag.
							status = "disabled";
						}
						createMonitorStatus(list, status, dr);
						// Same batching as getHdData: 7 rows give third = 2 and publish at rows 2,
						// 4 and 7.
						int third = dt.get_Rows().size() / 3;
						// 分批次显示
						if (i != third && i != 2 * third && i != dt.get_Rows().size())
							continue;
						display.asyncExec(new Runnable() {
							public void run() {
								tableViewer.setInput(list);
								tableViewer.refresh();
							}
						});

					} catch (Exception e) {
						// A row that throws is printed and skipped. The publish sits in the same
						// try block, so a failing row at a batch boundary also skips that batch's
						// publish.
						e.printStackTrace();
					}
				}
				msList.addAll(list);
				// An empty result publishes the empty list so the previous rows disappear.
				if (dt.get_Rows().size() == 0) {
					display.asyncExec(new Runnable() {
						public void run() {
							tableViewer.setInput(list);
							tableViewer.refresh();
						}
					});
				}
				refreshCountLabel();
				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}

	/**
	 * Returns the current time and the time the given number of hours earlier, both formatted by
	 * DateUtils and joined by "*" with the current time first. Callers split at the first "*",
	 * which relies on the formatted dates containing no "*".
	 */
	private String getHoursAgoTime(int hours) {
		String endTime;
		String startTime;
		Calendar cal = Calendar.getInstance();
		endTime = DateUtils.formatDefaultDate(cal.getTime());

		// Calendar.HOUR moves back by the given hours. A negative count would move forward.
		cal.add(Calendar.HOUR, -hours);
		startTime = DateUtils.formatDefaultDate(cal.getTime());

		return (endTime + "*" + startTime);
	}

	/**
	 * Builds the row object and appends it; any exception from getMonitorStatus passes to the
	 * caller.
	 */
	private void addListData(List<MonitorStatus> list, DataRow monitorDr, String startTime, String logTime, String alarmMessage, String status, int num) throws Exception {
		list.add(getMonitorStatus(monitorDr, startTime, logTime, alarmMessage, status, num));
	}

	/**
	 * Loads the alarm rules stored for one monitor and alarm status, ordered by the relation
	 * column that getAlarmStr then uses to join them. Both values go through escapeSql, so an id
	 * O'x is sent as 'O''x'. A null value becomes the text null inside the quotes.
	 */
	private DataTable getAlarmData(String id, String status) throws SiteviewException {
		String alarmSql = "SELECT * FROM Alarm WHERE MonitorId = '" + escapeSql(id) + "' AND AlarmStatus = '" + escapeSql(status) + "' ORDER BY relation";
		return DBUtils.select(alarmSql, api);
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside its SQL string literal; null is
		// returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Builds a row object from an all-monitors result row, with the group path and disabled
	 * override handled as in the Ping variant. Alarm rows come from alarmDataMap when present;
	 * otherwise they are queried and stored.
	 */
	private MonitorStatus getMonitorStatus(DataRow monitorDr, String startTime, String endTime, String alarmMessage, String status, int num) throws Exception {
		MonitorStatus monitorStatus = new MonitorStatus();
		monitorStatus.setMonitorId((String) monitorDr.get_Item("RecId"));
		// groupId comes from the LEFT JOIN, so it is null for a monitor without equipment or group.
		String groupId = (String) monitorDr.get_Item("gId");

		String equipmentId = (String) monitorDr.get_Item("equipmentid");
		monitorStatus.setEquipmentId(equipmentId);
		String groupPath = PathUtils.getGroupFullPath(api, groupId);
		if (groupPath.length() == 0)
			groupPath = (String) monitorDr.get_Item("GroupName");
		monitorStatus.setGroup(groupPath);
		monitorStatus.setGroupId(groupId);
		monitorStatus.setEquipmentName((String) monitorDr.get_Item("ETitle"));
		monitorStatus.setMonitorName((String) monitorDr.get_Item("Title"));
		monitorStatus.setIpAddress(monitorDr.get_Item("ServerAddress") == null ? "" : (String) monitorDr.get_Item("ServerAddress"));
		String message = "";
		// An empty alarm message means the stored MonitorValue is shown; addListData, the only
		// caller, receives the empty string from createMonitorStatus.
		if ("".equals(alarmMessage)) {
			message = (String) monitorDr.get_Item("MonitorValue");
		} else
			message = alarmMessage;
		monitorStatus.setReturnValue(message);
		DataTable alarmTable = null;
		if (alarmDataMap.get(monitorStatus.getMonitorId()) != null) // 缓存有数据情况下
		{
			alarmTable = alarmDataMap.get(monitorStatus.getMonitorId());
			// Each cached alarm row changed within the last timer minutes triggers a new query.
			// The loop keeps walking the cached rows because the row collection was taken before
			// alarmTable was reassigned. The fresh table is used for this row only, while the
			// cache keeps the old one.
			for (DataRow alarmRow : alarmTable.get_Rows()) {
				Date date = (Date) alarmRow.get_Item("LastModDateTime");
				// formatLongToTimeStr returns whole minutes. With timer 1, a rule changed 30
				// seconds ago gives 0, which is not above 1, so it is reloaded; one changed 5
				// minutes ago gives 5 and the cached rows stay.
				if (Integer.parseInt(formatLongToTimeStr((System.currentTimeMillis() - date.getTime()))) <= getTimer()) // 如果缓存数据有更新，则重新取警告信息
				{
					alarmTable = getAlarmData((String) monitorDr.get_Item("RecId"), status);
				}
			}
		} else {
			alarmTable = getAlarmData((String) monitorDr.get_Item("RecId"), status);
			alarmDataMap.put(monitorStatus.getMonitorId(), alarmTable);
		}
		monitorStatus.setAlarmDt(alarmTable);
		// Read as text so a numeric "1" and a boolean "true" both count as disabled.
		String disabled = monitorDr.get("IsDisabled").toString();
		monitorStatus.setDisable("1".equals(disabled) || "true".equals(disabled));
		if ("1".equals(disabled) || "true".equals(disabled)) {
			monitorStatus.setStatus("disabled");
		} else {
			monitorStatus.setStatus(status);
		}
		monitorStatus.setStartTime(startTime);
		monitorStatus.setEndTime(endTime);
		setLastTime(monitorStatus, monitorDr);
		monitorStatus.setMonitorType((String) monitorDr.get_Item("MonitorType"));
		// The times text is left empty for 0 so no count is shown.
		if (num == 0)
			monitorStatus.setTimes("");
		else {
			monitorStatus.setTimes(num + "");
		}
		return monitorStatus;
	}

	/**
	 * Stores how long the monitor has been in its status, in whole seconds since StatusCreateTime,
	 * or since CreatedDateTime when that is null. A status created 90 seconds ago gives "90".
	 */
	private void setLastTime(MonitorStatus ms, DataRow monitorDr) throws Exception {
		Date statusDate = null;
		if (monitorDr.get_Item("StatusCreateTime") != null) // 如果状态创建时间不为空，则取状态创建时间；如果为空，则取创建时间
			statusDate = (Date) monitorDr.get_Item("StatusCreateTime");
		else
			statusDate = (Date) monitorDr.get_Item("CreatedDateTime");
		long lastTime = (new Date().getTime() - statusDate.getTime()) / 1000;
		ms.setLastTime(String.valueOf(lastTime));
	}

	/**
	 * Joins the alarm rules of a monitor into bracketed text of value, operator and limit. Each
	 * later rule is preceded by AND when its relation is "0" and by OR otherwise. strLength tracks
	 * the end of the text built before the current rule, so the joint lands just in front of that
	 * rule. Two rules whose names resolve to Status==error and Time>5, the second with relation
	 * "0", give [Status==error] AND [Time>5].
	 */
	protected String getAlarmStr(String monitorId, DataTable alarmTable) {
		StringBuilder text = new StringBuilder();
		// 条件
		int strLength = 0;
		for (int i = 0; i < alarmTable.get_Rows().size(); i++) {
			DataRow row = alarmTable.get_Rows().get(i);
			String returnValue = (String) row.get_Item("ReturnValue");
			String operator = (String) row.get_Item("Operator");
			String alarmValue = (String) row.get_Item("AlramValue");
			String monitorType = (String) row.get_Item("MonitorType");
			// The type prefix is removed before the localized name is looked up.
			if (monitorType.startsWith("EccMonitor.")) {
				monitorType = monitorType.replace("EccMonitor.", "");
			}
			String relation = (String) row.get_Item("relation");
			text.append("[");

			String value = InternationalUtils.getReturnValue(api, monitorId, monitorType, returnValue);
			text.append(value);
			text.append(operator);
			text.append(alarmValue);
			text.append("]");
			// 给条件前加上连接运算符号 AND/OR
			if (i > 0) {
				String joint = relation.equals("0") ? (" " + MonitorBrowserMessage.get().AND + " ") : (" " + MonitorBrowserMessage.get().OR + " ");
				text.insert(strLength, joint);
				strLength += joint.length();
			}
			// Length of the bracketed rule: its three parts plus the two brackets.
			strLength += (value.length() + operator.length() + alarmValue.length() + 2);
		}
		return text.toString();
	}

	/**
	 * Converts milliseconds to whole minutes as text, dropping leftover seconds. 3 725 000 ms is 0
	 * days, 1 hour and 2 minutes, giving "62", the same as dividing by 60 000.
	 */
	public String formatLongToTimeStr(long mss) {
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		return ((days * 24 * 60) + hours * 60 + minutes) + "";
	}

	@Override
	public void setFocus() {

	}
	
	/**
	 * Draws each cell from a MonitorStatus. Texts are HTML-escaped before being wrapped in markup,
	 * since markup is enabled on the table.
	 */
	@SuppressWarnings("rawtypes")
	class MonitorBrowserElementsLabelProvider extends CellLabelProvider {

		private static final long serialVersionUID = 1L;

		@SuppressWarnings("unchecked")
		@Override
		public void update(ViewerCell cell) {
			MonitorStatus monitorStatus = (MonitorStatus) cell.getElement();
			String monitorType = monitorStatus.getMonitorType();
			int columnIndex = cell.getColumnIndex();

			switch (columnIndex) {
			case 0:
				// Column 0 shows only an icon. An empty status is drawn as error, and the disabled
				// icon is used for status "disabled" or a disabled flag only after the other three
				// states are checked.
				String status = monitorStatus.getStatus();
				String imageKey = "";
				if ("".equals(status) || "error".equalsIgnoreCase(status)) {
					status = MonitorBrowserMessage.get().ERROR;
					imageKey = "icons/monitor/error.png";
				} else if ("warning".equalsIgnoreCase(status)) {
					status = MonitorBrowserMessage.get().WARNING;
					imageKey = "icons/monitor/warning.png";
				} else if ("good".equalsIgnoreCase(status)) {
					status = MonitorBrowserMessage.get().GOOD;
					imageKey = "icons/monitor/good.png";
				} else if ("disabled".equalsIgnoreCase(status) || (monitorStatus != null && monitorStatus.isDisable())) {
					status = MonitorBrowserMessage.get().DISABLE;
					imageKey = "icons/monitor/disable.png";
				}
				cell.setImage(ImageKeys.getImage(imageKey));
				break;
			case 1:
				// Columns 1 to 4 use the pointer-cursor style; clicks on 1, 2 and 4 open editors
				// in the mouse-down handler.
				cell.setText(getStyleStrAndClick(HtmlUtils.htmlEscape(monitorStatus.getGroup()), HtmlUtils.htmlEscape(monitorStatus.getGroup())));
				break;
			case 2:
				cell.setText(getStyleStrAndClick(HtmlUtils.htmlEscape(monitorStatus.getEquipmentName()), HtmlUtils.htmlEscape(monitorStatus.getEquipmentName())));
				break;
			case 3:
				cell.setText(getStyleStrAndClick(HtmlUtils.htmlEscape(monitorStatus.getIpAddress()), HtmlUtils.htmlEscape(monitorStatus.getIpAddress())));
				break;
			case 4:
				cell.setText(getStyleStrAndClick(HtmlUtils.htmlEscape(monitorStatus.getMonitorName()),
						HtmlUtils.htmlEscape(monitorStatus.getMonitorName())));
				break;
			case 5:
				String message = monitorStatus.getReturnValue();
				StringBuilder messageSb = new StringBuilder();
				// Writes the localized return value text for the monitor type into messageSb.
				InternationalUtils.getReturnValueMessage(api, monitorStatus.getMonitorId(), message, monitorType, messageSb, null, false);

				try {
					String htmlmessage = HtmlUtils.htmlEscape(messageSb.toString());
					cell.setText(getStyleStr(htmlmessage, htmlmessage));
				} catch (Exception e) {
					cell.setText(getStyleStr(message, message));
				}
				break;

			case 6:
				String alarmCondition = "";
				// The condition text is built once per monitor id and then served from alarmMap,
				// so later rule changes for an already shown monitor are not reflected.
				if (alarmMap.get(monitorStatus.getMonitorId()) == null) {
					alarmCondition = getAlarmStr(monitorStatus.getMonitorId(), monitorStatus.getAlarmDt());
					alarmMap.put(monitorStatus.getMonitorId(), alarmCondition);
				}
				else
					alarmCondition = alarmMap.get(monitorStatus.getMonitorId());
				cell.setText(getStyleStr(HtmlUtils.htmlEscape(alarmCondition), HtmlUtils.htmlEscape(alarmCondition)));
				break;
			case 7:
				// The start time is the trimmed last modification time of the monitor.
				cell.setText(getStyleStr(monitorStatus.getStartTime(), monitorStatus.getStartTime()));
				break;
			case 8:
				// Duration in seconds, as stored by setLastTime.
				cell.setText(getStyleStr(monitorStatus.getLastTime(), monitorStatus.getLastTime()));
				break;
			case 9:
				cell.setText(getStyleStr(monitorStatus.getLastTime(), monitorStatus.getLastTime()));
				break;
			case 10:
				cell.setText(getStyleStr(monitorStatus.getTimes(), monitorStatus.getTimes()));
				break;
			}
		}

	}

	/**
	 * Header listener for one column index. It updates the comparator and the sort indicator, then
	 * refreshes so the viewer re-sorts.
	 */
	private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
		return new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(index);
				tableViewer.getTable().setSortDirection(comparator.getDirection());
				tableViewer.getTable().setSortColumn(column);
				tableViewer.refresh();

			}
		};
	}

	/**
	 * Sorts rows by the column index last set; direction 1 means descending and 0 ascending.
	 */
	class MonitorViewerComparator extends ViewerComparator {

		private static final long serialVersionUID = 1L;

		private int propertyIndex;

		private static final int DESCENDING = 1;

		private int direction = DESCENDING;

		public MonitorViewerComparator() {
			this.propertyIndex = 0;
			direction = DESCENDING;
		}

		public int getDirection() {
			// Maps the direction to the SWT sort indicator, down for descending.
			return direction == DESCENDING ? SWT.DOWN : SWT.UP;
		}

		/**
		 * Clicking column 2 three times gives descending, ascending, then descending again, since
		 * 1 - direction flips between 1 and 0.
		 */
		public void setColumn(int column) {
			if (column == this.propertyIndex) {
				// Same column as last sort; toggle the direction
				direction = 1 - direction;
			} else {
				// New column; start with a descending sort
				this.propertyIndex = column;
				direction = DESCENDING;
			}
		}

		public int compare(Viewer viewer, Object e1, Object e2) {
			MonitorStatus p1 = (MonitorStatus) e1;
			MonitorStatus p2 = (MonitorStatus) e2;
			int rc = 0;
			// The property index is the clicked column index, and each case compares the field
			// that column shows. Indexes 8 and above compare equal.
			switch (propertyIndex) {
			case 0:
				rc = p1.getStatus().compareTo(p2.getStatus());
				break;
			case 1:
				rc = p1.getGroup().compareTo(p2.getGroup());
				break;
			case 2:
				rc = p1.getEquipmentName().compareTo(p2.getEquipmentName());
				break;
			case 3:
				rc = p1.getIpAddress().compareTo(p2.getIpAddress());
				break;
			case 4:
				rc = p1.getMonitorName().compareTo(p2.getMonitorName());
				break;
			case 5:
				// Builds the localized return texts for both rows on every comparison, so sorting
				// this column calls getReturnValueMessage twice per comparison.
				String monitorType = p1.getMonitorType();
				String message = p1.getReturnValue();
				StringBuilder messageSb = new StringBuilder();
				InternationalUtils.getReturnValueMessage(api, p1.getMonitorId(), message, monitorType, messageSb, null, false);
				message = messageSb.toString();
				String monitorType2 = p2.getMonitorType();
				String message2 = p2.getReturnValue();
				StringBuilder messageSb2 = new StringBuilder();
				InternationalUtils.getReturnValueMessage(api, p2.getMonitorId(), message2, monitorType2, messageSb2, null, false);
				message2 = messageSb2.toString();
				rc = message.compareTo(message2);
				break;
			case 6:
				rc = p1.getAlarmCondition().compareTo(p2.getAlarmCondition());
				break;
			case 7:
				rc = p1.getStartTime().compareTo(p2.getStartTime());
				break;
			default:
				rc = 0;
			}
			// If descending order, flip the direction
			if (direction == DESCENDING) {
				rc = -rc;
			}
			return rc;
		}
	}

	/**
	 * Wraps already-escaped text in a span, with the tooltip in a title attribute; callers escape
	 * both.
	 */
	private String getStyleStr(String string, String tooltip) {
		return "<span><a title='" + tooltip + "'>" + string + "</a></span>";
	}

	/**
	 * Same markup with an underline and a pointer cursor, used for the columns that react to
	 * clicks.
	 */
	private String getStyleStrAndClick(String string, String tooltip) {
		return "<ins style='cursor:pointer;'><a title='" + tooltip + "'>" + string + "</a></ins>";
	}

	@Override
	public void dispose() {
		// disposeExec registers the runnable to run when the display itself is disposed. The timer
		// chain ends through the runnable's own check of totalHdButton, which is disposed with the
		// editor's controls.
		if (display != null && !display.isDisposed() && timerRunnable != null) {
			display.disposeExec(timerRunnable);
		}
		super.dispose();
	}
}
