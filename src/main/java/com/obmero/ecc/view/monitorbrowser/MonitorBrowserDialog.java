/*
 * Shows a resizable details dialog for one monitor status. It has two tables. The upper table
 * lists the monitor's logged return values over the last two hours. The lower table lists the
 * monitor's status fields, its alarm and update details, and the hardware asset record found for
 * its equipment id. createDialogArea first fetches the Siteview API into a field, because every
 * table-filling method reads it. It then builds each table and fills it in order. The default
 * button bar is suppressed, and a single OK button is added later in initializeBounds.
 */
package com.obmero.ecc.view.monitorbrowser;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.datamanage.impl.MonitorLogImpl;
import com.obmero.ecc.view.monitorbrowser.nls.MonitorBrowserMessage;
import com.obmero.equipment.nls.EquipmentMessage;
import com.obmero.utils.control.ControlUtils;
import com.obmero.utils.date.DateUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.international.InternationalUtils;
import com.obmero.utils.time.TimeUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * 浏览器对话框
 */
public class MonitorBrowserDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	private Button okButton;
	/**
	 * Supplies the monitor id, equipment id, return value and display texts read while building
	 * both tables; only the two-argument constructor sets it.
	 */
	private MonitorStatus monitorStatus;
	/**
	 * Set at the start of createDialogArea and read by every data-filling method below, so those
	 * methods must not run before it.
	 */
	private ISiteviewApi api;

	protected MonitorBrowserDialog(Shell parentShell) {
		super(parentShell);
	}

	protected MonitorBrowserDialog(Shell parentShell, MonitorStatus monitorStatus) {
		super(parentShell);
		this.monitorStatus = monitorStatus;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(900, 600);
	}

	@Override
	protected int getShellStyle() {
		// Adds maximise and resize to the default dialog style, so the fill layouts of the tables
		// can grow with the window.
		return super.getShellStyle() | SWT.MAX | SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(MonitorBrowserMessage.get().DETAILS);
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// Must be fetched before any table is filled, since the log query, the asset lookup and
		// the message translation all take it.
		api = ConnectionBroker.get_SiteviewApi();
		Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new GridLayout());
		// 1.设置最近两个小时开始结束时间
		final String time = TimeUtils.getHoursAgoTime(2);
		// The helper's string holds the end time before "*" and the start time after it, so "B*A"
		// gives start "A" and end "B"; the string must contain "*" for both cuts to work.
		final String startTime = time.substring(time.indexOf("*") + 1);
		final String endTime = time.substring(0, time.indexOf("*"));
		// 创建时间标签
		final Label label = new Label(composite, SWT.SHADOW_NONE);
		label.setAlignment(SWT.CENTER);
		label.setText(MonitorBrowserMessage.get().START_TIME + ":" + startTime + " ~~ " + MonitorBrowserMessage.get().END_TIME + ":" + endTime);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		try {
			TableViewer tableViewer = createReturnTable(composite);
			// Fetches the monitor's log rows between the two times, narrowed by its return value;
			// any exception here or below is only printed, and the dialog still opens with
			// whatever rows were already added.
			List<Map<String, String>> list = MonitorLogImpl.getRealtimeMonitorLog(this.monitorStatus.getMonitorId(), startTime, endTime, this.monitorStatus.getReturnValue(), api);
			setReturnTableData(tableViewer.getTable(), list);

			TableViewer assetTableViewer = createAssetTable(composite);
			// When no HardwareAssets record comes back, the lower table keeps only its headers,
			// because setAssetTableData also adds the monitor status rows.
			BusinessObject assetBo = DBUtils.createBo("GBCode", this.monitorStatus.getEquipmentId(), "HardwareAssets", api);
			if (assetBo != null) {
				setAssetTableData(assetTableViewer.getTable(), assetBo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return composite;
	}

	/**创建硬件资产表格
	 * 
	 * */
	private TableViewer createAssetTable(final Composite composite) {
		TableViewer tableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		final Table assetTable = tableViewer.getTable();
		assetTable.setLinesVisible(true);
		assetTable.setHeaderVisible(true);
		assetTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		// 创建表头
		TableColumn attributeColumn = new TableColumn(assetTable, SWT.NONE);
		attributeColumn.setText(MonitorBrowserMessage.get().ATTRIBUTES);

		TableColumn valueColumn = new TableColumn(assetTable, SWT.NONE);
		valueColumn.setText(MonitorBrowserMessage.get().VALUE);
		// 设置属性列和值列的比例
		assetTable.addControlListener(new ControlAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void controlResized(ControlEvent e) {
				assetTable.getColumn(0).setWidth(240);
				// Column 0 stays 240 pixels wide and column 1 takes the rest less 11, e.g. a
				// 900-pixel table gives 240 and 649.
				assetTable.getColumn(1).setWidth(assetTable.getSize().x - 240 - 11);

			}
		});

		return tableViewer;
	}

	/**填充硬件资产表格数据
	 * @param table 表格 ,assetBo 资产业务对象
	 * 
	 * */
	private void setAssetTableData(Table table, BusinessObject assetBo) {

		// 构建表格
		try {
			String[] keys = new String[] { MonitorBrowserMessage.get().STATUS, MonitorBrowserMessage.get().BELONG_GROUP, MonitorBrowserMessage.get().EQUIPMENT_NAME, MonitorBrowserMessage.get().IPADDRESS,
					MonitorBrowserMessage.get().MONITOR_NAME };
			// Parallel to keys: the n-th value fills the row labelled by the n-th key, so both
			// arrays must keep the same order and length.
			String[] values = new String[] { this.monitorStatus.getStatus(), this.monitorStatus.getGroup(), this.monitorStatus.getEquipmentName(), this.monitorStatus.getIpAddress(), this.monitorStatus.getMonitorName() };
			ControlUtils.createTableItems(table, keys, values);

			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// The alarm condition row appears only while the monitor browser editor is open, since
			// its text comes from that editor.
			IEditorPart editor = page.findEditor(MonitorBrowserEditor.browserInput);
			if (editor != null) {
				String alarmCondition = ((MonitorBrowserEditor) editor).getAlarmStr(this.monitorStatus.getMonitorId(), this.monitorStatus.getAlarmDt());
				createAssetTableItem(table, MonitorBrowserMessage.get().ALARM_CONDITION, alarmCondition);
			}
			StringBuilder messageSb = new StringBuilder();

			// The call writes the translated message into messageSb, which is then read back for
			// the next row.
			InternationalUtils.getReturnValueMessage(api, this.monitorStatus.getMonitorId(), this.monitorStatus.getReturnValue(), this.monitorStatus.getMonitorType(), messageSb, null, false);
			createAssetTableItem(table, MonitorBrowserMessage.get().LAST_UPDATE_MESSAGE, messageSb.toString());
			createAssetTableItem(table, MonitorBrowserMessage.get().LAST_UPDATE_TIME, this.monitorStatus.getStartTime());

			// 填充硬件资产数据
			String assetStatus = "";
			// An empty AssetStates value skips the lookup and leaves the status cell blank; single
			// quotes are doubled so the id stays inside the SQL string literal.
			String assetStates = DBUtils.getFieldValueStr(assetBo, "AssetStates");
			if (!"".equals(assetStates)) {
				DataRow row = DBUtils.getDataRow(api, "SELECT StatusName FROM AssetsStatus WHERE RecId = " + "'" + assetStates.replace("'", "''") + "'");
				if (row != null) {
					assetStatus = row.get("StatusName").toString();
				}
			}
			Date endDate = assetBo.GetField("WarrantyPeriod").get_Value().ToDateTime();
			// The asset counts as under maintenance only while the current time is before the
			// warranty end, e.g. a warranty ending tomorrow gives MAINTENANCESTATE.
			String maintenanceState = new Date().before(endDate) ? EquipmentMessage.get().MAINTENANCESTATE : EquipmentMessage.get().NOT_MAINTENANCESTATE;
			// Seven asset rows follow the monitor rows; only SiteviewException is caught here, so
			// other failures reach the catch in createDialogArea.
			keys = new String[] { EquipmentMessage.get().ASSETS_STATUS, EquipmentMessage.get().PRINCIPAL, EquipmentMessage.get().PURCHASE_DATE,
					EquipmentMessage.get().WARRANTY_ENDDATE, EquipmentMessage.get().MAINTENANCE_STATE, EquipmentMessage.get().MAINTENANCE_PERSONNEL, EquipmentMessage.get().CONTACT };
			values = new String[] {
					assetStatus,
					DBUtils.getFieldValueStr(assetBo, "UnitPeople"),
					DateUtils.formatDefaultDate(assetBo.GetField("AssetsYear").get_Value().ToDateTime()),
					DateUtils.formatDefaultDate(assetBo.GetField("WarrantyPeriod").get_Value().ToDateTime()), maintenanceState,
					DBUtils.getFieldValueStr(assetBo, "PartyA"), DBUtils.getFieldValueStr(assetBo, "UnitPhone") };
			ControlUtils.createTableItems(table, keys, values);

		} catch (SiteviewException e) {
			e.printStackTrace();
		}

	}

	/**填充硬件资产表格数据的单项行
	 * 
	 * */
	private void createAssetTableItem(Table table, String text, String value) {
		// Assumes a two-column table, with the label in column 0 and the value in column 1.
		TableItem item = new TableItem(table, SWT.NONE);
		item.setText(0, text);
		item.setText(1, value);
	}

	/**创建历史返回值表格
	 * 
	 * */
	private TableViewer createReturnTable(final Composite composite) {
		TableViewer tableViewer = new TableViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		final Table returnTable = tableViewer.getTable();
		returnTable.setLinesVisible(true);
		returnTable.setHeaderVisible(true);
		// Fills only horizontally, so extra height goes to the asset table, which uses FILL_BOTH.
		returnTable.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// 创建表头
		ControlUtils.createTableColunms(returnTable, new String[] { MonitorBrowserMessage.get().RETURN_VALUE, MonitorBrowserMessage.get().MAX, MonitorBrowserMessage.get().AVGE,
				MonitorBrowserMessage.get().MIN, MonitorBrowserMessage.get().NEW }, new int[5]);
		// 设置指标名列和其他4列的比例
		returnTable.addControlListener(new ControlAdapter() {
			private static final long serialVersionUID = 1L;

			@Override
			public void controlResized(ControlEvent e) {
				final int fixWidth = 240;
				returnTable.getColumn(0).setWidth(fixWidth);
				// After the fixed 240-pixel column, each of the other four columns gets a quarter
				// of the remaining width less 2, e.g. a 900-pixel table gives (660 × 0.25) − 2 =
				// 163 each.
				returnTable.getColumn(1).setWidth((int) ((returnTable.getSize().x - fixWidth) * 0.25) - 2);
				returnTable.getColumn(2).setWidth((int) ((returnTable.getSize().x - fixWidth) * 0.25) - 2);
				returnTable.getColumn(3).setWidth((int) ((returnTable.getSize().x - fixWidth) * 0.25) - 2);
				returnTable.getColumn(4).setWidth((int) ((returnTable.getSize().x - fixWidth) * 0.25) - 2);

			}
		});

		return tableViewer;
	}

	/**填充历史返回值表格中的数据
	 *@param table 历史返回值表格，返回值列表
	 * 
	 * */
	private void setReturnTableData(Table table, List<Map<String, String>> list) {
		// Adds one row per log map; the return value name is translated for the monitor type, and
		// a missing "monitorentry" becomes the text "null" through the string concatenation.
		for (Map<String, String> map : list) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, InternationalUtils.getReturnValue(api, this.monitorStatus.getMonitorId(), this.monitorStatus.getMonitorType(), map.get("monitorentry") + ""));
			item.setText(1, map.get("max"));
			item.setText(2, map.get("avg"));
			item.setText(3, map.get("min"));
			item.setText(4, map.get("new"));
		}

	}

	/**不创建默认按钮
	 * 
	 * */
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null stops the default OK and Cancel buttons of Dialog from being created;
		// initializeBounds calls super.createButton to get past this override.
		return null;
	}

	/**创建确定按钮
	 * 
	 * */
	@Override
	protected void initializeBounds() {
		// The null check keeps repeated calls from adding a second OK button, and the button
		// exists before super.initializeBounds sizes the shell.
		if (okButton == null)
			okButton = super.createButton((Composite) getButtonBar(), IDialogConstants.OK_ID, "OK", true);

		super.initializeBounds();
	}

}
