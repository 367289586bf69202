/*
 * Builds a three-pane workbench editor for inspection work orders: a plan table, a table of the
 * selected plan's items, and a table of the hardware assets linked to the selected item. Plans and
 * items come from one joined SQL query whose rows are grouped by plan name, and each item's assets
 * are loaded by a second query when that item is selected. The shared field selectTableItemInsPlan
 * ties the panes together, so refreshes run plans first, then items, then assets. Buttons open
 * add, edit and delete flows, each ending in a refresh, and the item search filters the loaded
 * rows in memory without querying again.
 */
package com.obmero.workorder.inspection;

import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.authorization.ItossAuthorizeServiceImpl;
import com.obmero.ecc.constants.Operation;
import com.obmero.ecc.constants.Resource;
import com.obmero.ecc.foundation.AbsOrganization4MySQLService;
import com.obmero.utils.control.CommonViewerComparator;
import com.obmero.utils.control.ControlUtils;
import com.obmero.utils.control.LayoutUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.dialog.AssetTableComposite;
import com.obmero.utils.dropdown.CustomDropDown;
import com.obmero.utils.entities.AssetObject;
import com.obmero.utils.html.StringUtils;
import com.obmero.utils.nls.UtilsMessage;
import com.obmero.utils.organization.Organization4MySQLService;
import com.obmero.utils.plugin.CommandHandlerUtils;
import com.obmero.workorder.inspection.dialog.InsAssetFaultTypeDialog;
import com.obmero.workorder.inspection.dialog.InspectionItemDialog;
import com.obmero.workorder.inspection.dialog.InspectionPlanDialog;
import com.obmero.workorder.inspection.entities.InspectionItemObject;
import com.obmero.workorder.inspection.entities.InspectionPlanObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

import siteview.forms.common.SiteViewSystemConfig;

/**
 * 工单--巡检编辑器
 *
 */
public class InspectionEditor extends EditorPart {
	
	//巡检项列表
	private TableViewer viewerInsItem;

	//巡检计划列表
	private TableViewer viewerInsPlan;
	
	/**
	 * Row of the plan table treated as the current plan; item refreshes and the add or edit item
	 * buttons read its data, and a table refresh can leave it disposed, which refershInsItemTable
	 * checks.
	 */
	private TableItem selectTableItemInsPlan;
		
	//查询字段
	private CustomDropDown orgNameCombo;
	/**
	 * Free-text customer organization filter; its text is copied into filterInsItem when the
	 * search button is pressed.
	 */
	private Text orgText;
	private Text inspectUserText;
	private Text inspectCreaterText;
	/**
	 * Applies the three search fields to the item filter and re-filters the rows already loaded.
	 */
	private Button searchButton;
	
	//巡检项表按钮
	private Button addButtonInsItem;
	/**
	 * Enabled only when the user holds the edit permission for inspection work orders.
	 */
	private Button editButtonInsItem;
	/**
	 * Deletes every checked item, not just the selected one.
	 */
	private Button delButtonInsItem;
	/**
	 * Reloads items and assets for the current plan without querying plans again.
	 */
	private Button refreshButtonInsItem;
	
	//巡检计划表按钮
	private Button addButtonInsPlan;
	/**
	 * Edits the plan in selectTableItemInsPlan; it warns instead when no plan has been chosen.
	 */
	private Button editButtonInsPlan;
	/**
	 * Deletes every checked plan together with the asset links of its items.
	 */
	private Button delButtonInsPlan;
	/**
	 * Re-queries plans and keeps the current plan selection.
	 */
	private Button refreshButtonInsPlan;
	
	/**
	 * Connection handle from ConnectionBroker, set in createPartControl and used by every query,
	 * delete and dialog.
	 */
	private ISiteviewApi api;
	
	//巡检项表过滤器
	private InspectionItemFilter filterInsItem;
	//巡检计划表过滤器
	private InspectionPlanFilter filterInsPlan;
	//客户组织表
	private DataTable orgDt;
	
	//资产设备表格
    private CheckboxTableViewer assetViewer;
	
	/**
	 * 存储客户组织map,键值对形式
	 */
	private LinkedHashMap<String, Object> keyValueMap;
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
		//巡检编辑器不支持该操作！	
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
		//巡检编辑器不支持该操作！
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// The editor only stores its input and site; it reads nothing from the input.
		setInput(input);
		setSite(site);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		// Always clean, so the workbench never prompts to save; every change is written to the
		// database as it happens.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		// Save As is not offered, matching the empty doSave and doSaveAs.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		// The API must exist before the filters and the organization query that use it.
		api = ConnectionBroker.get_SiteviewApi();
		
		// Both filters must exist before the table builders below call addFilter with them.
		filterInsItem = new InspectionItemFilter(api);
		filterInsPlan = new InspectionPlanFilter();
		
		// One column so the sash form below can fill the whole editor.
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).applyTo(parent);
	
		// Vertical sash stacking plans, items and assets in that order, each in a collapsible
		// section.
		final SashForm form = new SashForm(parent,SWT.VERTICAL);
		form.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		
		//组装巡检计划列表
       	createInsPlanTableSectionComposite(form);
       	
        //组装巡检项列表
       	createInsItemTableSectionComposite(form);
       	
       	//添加关联硬件资产列表展示
       	createAssetComposite(form);
       	
       	// Equal weights give each of the three panes a third of the height.
       	form.setWeights(new int[] {1,1,1});
       	
		//初始化事件
		initListener();
		
		initData();
	}
	
	/**
	 * Passing true selects the first plan on open, so items and assets are filled at once.
	 */
	private void initData(){
		// Equivalent to the plan refresh button, except it forces the first row to be selected.
		refreshComposite(true);
	}
	
	/**
	 * 查询所有组织
	 */
	private void initOrgData(){
		// Maps organization display name to safegroup id for the dropdown; insertion order is
		// kept, and a duplicate name keeps its first position but takes the last id.
		keyValueMap = new LinkedHashMap<String, Object>();
		
		// A fresh service per call, bound to the editor's API connection.
		AbsOrganization4MySQLService service = new Organization4MySQLService(api); 
		try {
			// Filled by one of two queries; if either throws, orgDt keeps its previous value (null
			// on first use) and the map may be empty or partial.
			DataTable dataTable;
			
			//客户组织显示控制
			if(SiteViewSystemConfig.getConfig("o_code") != null
					&& SiteViewSystemConfig.getConfig("o_code_parent_url") == null){
				// Only used when o_code is configured and o_code_parent_url is not: organizations
				// whose o_desc is "2" or "3" are kept, the two values joined with OR.
				Map<String, List<String>> conditionMap = new HashMap<String, List<String>>();
				List<String> list = new ArrayList<String>();
				list.add("2");
				list.add("3");
				conditionMap.put("o_desc", list);
				
				// The null first argument is passed straight to the service; its meaning is
				// defined there.
				dataTable = service.getOrganizationsBySafegroupIdFromMapList(null, conditionMap, "OR");
			}else{
				dataTable = service.getOrganizationsBySafegroupId(null);
			}
			
			// Kept whole so InspectionItemDialog can offer these organizations when an item is
			// added or edited.
			orgDt = dataTable;
			
			for(DataRow dr :  dataTable.get_Rows()){				
				// getNotNullStr is used so a missing name or id does not put a null key or value
				// into the map.
				String ogName = StringUtils.getNotNullStr(dr.get("o_name"));
				
				String gid = StringUtils.getNotNullStr(dr.get("safegroup_id"));
				
				keyValueMap.put(ogName, gid);
			}
		} catch (Exception e) {
			// Failures are only printed; the search bar is still built, with whatever entries were
			// collected.
			e.printStackTrace();
		}
	}
	
	/**
	 * 转义SQL字符串字面量中的反斜杠与单引号
	 */
	private static String escapeSql(String value){
		// Null passes through unchanged rather than becoming an empty literal.
		if(value == null){
			return null;
		}
		// Backslashes are doubled and single quotes doubled, so for example a'b\c becomes a''b\\c
		// and stays one literal inside the quoted SQL string.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 查询巡检计划列表
	 * @param selectFirst 是否选中列表第一项
	 */
	private void refreshInsPlanTable(boolean selectFirst){
		// Each InspectionPlan row is one item carrying its plan's Name; the join adds the
		// inspector's display name from Profile.
		String sql = "SELECT *,p.DisplayName FROM InspectionPlan i LEFT JOIN Profile p ON i.InspectionUser=p.LoginID ORDER BY i.Name";
		// Groups rows into plans; a lookup key is a new object holding only the name, so grouping
		// relies on InspectionPlanObject equality.
		Map<InspectionPlanObject,List<InspectionItemObject>> planMap = new HashMap<InspectionPlanObject,List<InspectionItemObject>>();
		
		// A null result leaves the map empty, and the plan table is then cleared.
		DataTable dt = DBUtils.select(sql, api);
		if(dt != null){
			for(DataRow row: dt.get_Rows()){
				InspectionPlanObject planOb = new InspectionPlanObject();
				String name = StringUtils.getNotNullStr(row.get("Name"));
				planOb.setName(name);
				
				String itemName = StringUtils.getNotNullStr(row.get("ItemName"));
				
				// When an equal plan is already mapped, its existing list is taken, so later rows
				// append to the same list.
				List<InspectionItemObject> itemList = planMap.get(planOb);
				if(itemList == null){
					itemList = new ArrayList<InspectionItemObject>();
				}
				
				// A row without ItemName still creates or keeps its plan, which gives a plan that
				// has no items.
				if(!"".equals(itemName)){
					InspectionItemObject itemOb = new InspectionItemObject();
					itemOb.setItemName(itemName);
					// Flag counts as done for "1" or any case of "true", for example "TRUE"; "0"
					// or "false" give not done.
					String flagStr = row.get("Flag").toString();
					boolean flag = false;
					if("1".equals(flagStr) || "true".equalsIgnoreCase(flagStr)){
						flag = true;
					}
					itemOb.setFlag(flag);
					itemOb.setRecId(row.get("RecId").toString());
					itemOb.setInspectionUser(StringUtils.getNotNullStr(row.get("InspectionUser")));
					itemOb.setInspectionDisplay(StringUtils.getNotNullStr(row.get("DisplayName")));
					// Safe group id; the item table shows this value in its customer organization
					// column.
					itemOb.setSafeGroup(StringUtils.getNotNullStr(row.get("SafeGroupId").toString()));
					itemOb.setPlanTime(StringUtils.getNotNullStr(row.get("PlanTime").toString()));
					itemOb.setCreatedBy(StringUtils.getNotNullStr(row.get("ItemCreatedBy")));
					itemOb.setCreater(StringUtils.getNotNullStr(row.get("ItemCreater")));
					itemOb.setCreatedDateTime(row.get("CreatedDateTime").toString());
					itemOb.setLastModBy(row.get("LastModBy").toString());
					itemOb.setLastModDateTime(row.get("LastModDateTime").toString());
					// The item is appended to the shared list, and that list is also attached to
					// this plan object.
					itemList.add(itemOb);
					
					planOb.setItems(itemList);
				}
				
				// HashMap.put keeps an existing equal key, so the first plan object for a name
				// stays the one shown in the table.
				planMap.put(planOb, itemList);
			}
		}
		
		List<InspectionPlanObject> list = new ArrayList<InspectionPlanObject>();
		list.addAll(planMap.keySet());
		// Ordered by InspectionPlanObject's natural ordering before display; the viewer's
		// comparator may reorder it again.
		Collections.sort(list);
		
		// Replacing the input rebuilds the table rows, which is why the stored TableItem may
		// become disposed.
		viewerInsPlan.setInput(list);
		// First row is chosen when nothing was selected and rows exist, or always when selectFirst
		// is true; with zero rows the index stays -1 and the old reference is kept.
		if((selectTableItemInsPlan == null && list.size() > 0) || selectFirst){
			viewerInsPlan.getTable().setSelection(0);
			int index = viewerInsPlan.getTable().getSelectionIndex();
			if(index != -1){
				selectTableItemInsPlan = viewerInsPlan.getTable().getItem(index);
			}
		}

	}

	/**
	 * 刷新巡检项表，根据点击的巡检计划进行显示
	 */
	private void refershInsItemTable(){
		// Without a current plan nothing is refreshed, so the item table keeps its previous rows.
		if(selectTableItemInsPlan != null){
			List list = null;
			InspectionPlanObject planOb = null;
			
			if(!selectTableItemInsPlan.isDisposed()){
				// The row's data is the InspectionPlanObject set by the content provider.
				planOb = (InspectionPlanObject) selectTableItemInsPlan.getData();
				if(planOb != null){
					// The plan's own item list is shown, so items always reflect the last plan
					// query.
					list = planOb.getItems();
					
					viewerInsItem.setInput(list);
					// Selecting row 0 here is what lets refreshAssetTable, called next, load the
					// first item's assets.
					viewerInsItem.getTable().setSelection(0);
					viewerInsItem.refresh();
				}
			}else{
				// The stored row was disposed by a plan refresh, so both the items and the stale
				// reference are cleared.
				viewerInsItem.getTable().removeAll();
				
				selectTableItemInsPlan = null;
			}
		}
	}

	/**
	 * 查询设备关联资产信息，根据所选的巡检项刷新到列表
	 */
	private void refreshAssetTable(){
		// Reads the current item selection directly from the table rather than from any stored
		// field.
		TableItem item = null;
		int index = viewerInsItem.getTable().getSelectionIndex();
		if(index != -1){
			item = viewerInsItem.getTable().getItem(index);
		}
		
		// Stays empty when no item is selected, which clears the asset table.
		List<AssetObject> iaObjs = new ArrayList<AssetObject>();
		if(item != null){
			AssetObject obj = null;
			InspectionItemObject bo = (InspectionItemObject) item.getData();
			// Links InspectionAsset rows to HardwareAssets by AssetId, and left-joins
			// EquipmentBrand so an asset without a matching brand is still listed.
			String sql = new StringBuilder("SELECT ia.RecId,ia.InspectionId,ia.FaultHandlerContent,ia.RunState,ia.BigFaultId,ia.SmallFaultId,ia.FaultTypeId,ha.AssetsCode,ha.AssetsName,ha.IPAddress,ha.AssetsBrand,ha.AssetsSpecification,ha.PartyA,ha.UnitPeople,ha.BrandName ")
											.append(" FROM InspectionAsset ia," +
													"(SELECT h.*,eb.BrandName FROM " +
													"(SELECT RecId,AssetsCode,AssetsName,UnitName,IPAddress,AssetsBrand,AssetsSpecification,PartyA,UnitPeople FROM HardwareAssets )h " +
													" LEFT JOIN EquipmentBrand eb ON h.AssetsBrand = eb.RecId) ha " +
													"WHERE ia.InspectionId = '")
											.append(escapeSql(bo.getRecId()))
											.append("' AND ia.AssetId = ha.RecId ")
											.toString();
			// The result is iterated directly; unlike the plan query, no null result is checked
			// here.
			DataTable dataTable = DBUtils.select(sql, api);
			
			for(DataRow row :dataTable.get_Rows()){
				obj = new AssetObject();
				// RecId here is the InspectionAsset row id, not the hardware asset id; the fault
				// dialog receives this object.
				obj.setId(StringUtils.getNotNullStr(row.get("RecId")));
				obj.setAssetCode(StringUtils.getNotNullStr(row.get("AssetsCode")));
				obj.setAssetName(StringUtils.getNotNullStr(row.get("AssetsName")));
				String brand = StringUtils.getNotNullStr(row.get("BrandName"));
				String assetsSpecification = StringUtils.getNotNullStr(row.get("AssetsSpecification"));
				obj.setBrands(brand);
				obj.setSpecification(assetsSpecification);
				// Brand and specification are joined with no separator, so "X" and "Y" show as
				// "XY".
				obj.setBrandsSpecification(brand+assetsSpecification);
				obj.setOperationsLeader(StringUtils.getNotNullStr(row.get("UnitPeople")));
				obj.setOwnersLeader(StringUtils.getNotNullStr(row.get("PartyA")));
				obj.setFaultHandlerContent(StringUtils.getNotNullStr(row.get("FaultHandlerContent")));
				obj.setAssetIp(StringUtils.getNotNullStr(row.get("IPAddress")));
				obj.setRunState(StringUtils.getNotNullStr(row.get("RunState")));
				obj.setBigFaultId(StringUtils.getNotNullStr(row.get("BigFaultId")));
				obj.setSmallFaultId(StringUtils.getNotNullStr(row.get("SmallFaultId")));
				obj.setFaultTypeId(StringUtils.getNotNullStr(row.get("FaultTypeId")));
				
				iaObjs.add(obj);
			}
		}
		
		// The asset table is reset on every call, including when no item is selected.
		assetViewer.setInput(iaObjs);
	}
	
	/**
	 * 初始化事件监听
	 */
	private void initListener(){
		//查询巡检项按钮
		searchButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Values are trimmed before they are handed to the filter, so surrounding spaces
				// do not affect matching.
				filterInsItem.setCreater(inspectCreaterText.getText().trim());
				filterInsItem.setInspectionUser(inspectUserText.getText().trim());
				filterInsItem.setSafeGroup(orgText.getText().trim());
				
				// refresh only re-runs the filter over loaded rows; it does not query the
				// database.
				viewerInsItem.refresh();
			}			
		});
		
		//添加巡检计划
		addButtonInsPlan.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Null tells the plan dialog to create a new plan.
				addOrEditInspectionPlanEvent(null);
			}		
		});
		
		//添加巡检项
		addButtonInsItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Items are created under the current plan, so one must be chosen first.
				if(selectTableItemInsPlan != null){
					addOrEditInspectionItemEvent(null,(InspectionPlanObject) selectTableItemInsPlan.getData());
				}else{
					MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "提示", "请先选择一个巡检计划!");
				}
			}		
		});
		
		//刷新巡检计划列表
		refreshButtonInsPlan.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// False keeps the current plan selected instead of jumping to the first row.
				refreshComposite(false);
			}			
		});
		
		//刷新巡检项列表
		refreshButtonInsItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Uses the already loaded plan data, so items changed elsewhere appear only after
				// a plan refresh.
				refreshInsItemComposite();
			}			
		});
		
		//编辑巡检计划
		editButtonInsPlan.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Edits the current plan, which may differ from the rows that are checked.
				if(selectTableItemInsPlan != null){
					addOrEditInspectionPlanEvent((InspectionPlanObject) selectTableItemInsPlan.getData());
				}else{
					MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "提示", "请先选择一个巡检计划!");
				}
			}			
		});
		
		//编辑巡检项
		editButtonInsItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				if(selectTableItemInsPlan != null){
					// Edits the selected item row; nothing happens when no row is selected.
					TableItem item = ControlUtils.getSelectTableItem(viewerInsItem.getTable());
					if(item!=null){
						addOrEditInspectionItemEvent((InspectionItemObject) item.getData(),(InspectionPlanObject) selectTableItemInsPlan.getData());
					}
				}else{
					MessageDialog.openWarning(Display.getCurrent().getActiveShell(), "提示", "请先选择一个巡检计划!");
				}
			}			
		});
		
		//删除巡检计划
		delButtonInsPlan.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Works on checked rows, not on the selection; with none checked it returns
				// without asking.
				List<TableItem> items = ControlUtils.getCheckedTableItems(viewerInsPlan.getTable());
				if(items.size() == 0){
					return;
				}
				
				// Plans are deleted by Name, which removes every item row of that plan at once.
				if(MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "提示", "删除计划将删除计划下的巡检项,是否确认批量删除?")){
					InspectionPlanObject checkBo = null;
					for(TableItem item : items){
						checkBo = (InspectionPlanObject) item.getData();
						
						//删除巡检计划表
						DBUtils.delete("DELETE FROM InspectionPlan WHERE Name = '"+escapeSql(checkBo.getName())+"'", api);
						
						//删除关联资产表
						List<InspectionItemObject> itemObjs = checkBo.getItems();
						// Builds a quoted, comma-separated id list such as 'a','b' for one IN
						// clause.
						StringBuffer itemIds = new StringBuffer();
						if(itemObjs != null){
							for(InspectionItemObject itemOb :itemObjs){
								if(itemIds.length()>0){
									itemIds.append(",");
								}
								itemIds.append("'");
								itemIds.append(escapeSql(itemOb.getRecId()));
								itemIds.append("'");
							}
						}
						// Plans without items skip the asset delete, since an empty IN list would
						// be invalid SQL.
						if(itemIds.length()>0){
							DBUtils.delete("DELETE FROM InspectionAsset WHERE InspectionId IN ("+itemIds.toString()+")", api);
						}
					}
					
					//刷新巡检计划与巡检项列表
					refreshComposite(true);
				}
			}			
		});
		
		//删除巡检项
		delButtonInsItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Same rule as plan deletion: only checked rows, and nothing happens when none are
				// checked.
				List<TableItem> items = ControlUtils.getCheckedTableItems(viewerInsItem.getTable());
				if(items.size() == 0){
					return;
				}
				
				// Each item is one InspectionPlan row, so it is deleted by RecId, followed by its
				// asset links.
				if(MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), "提示", "是否确认批量删除?")){
					InspectionItemObject checkBo = null;
					for(TableItem item : items){
						checkBo = (InspectionItemObject) item.getData();
						
						//删除巡检计划表
						DBUtils.delete("DELETE FROM InspectionPlan WHERE RecId = '"+escapeSql(checkBo.getRecId())+"'", api);
						
						//删除关联资产表
						DBUtils.delete("DELETE FROM InspectionAsset WHERE InspectionId = '"+escapeSql(checkBo.getRecId())+"'", api);
					}
					
					//刷新巡检计划与巡检项列表
					refreshComposite(false);
				}
			}			
		});
		
		//巡检计划列表点击事件
		viewerInsPlan.getTable().addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Ignores clicks on the checkbox, so checking a row for deletion does not change
				// the current plan.
				if(e.detail!=SWT.CHECK){
					int index = viewerInsPlan.getTable().getSelectionIndex();
					if(index != -1){
						// Stored before the refresh so refreshInsPlanTable(false) keeps this
						// choice and does not reset it to row 0.
						selectTableItemInsPlan = viewerInsPlan.getTable().getItem(index);
						
						refreshComposite(false);
						
						// The refresh rebuilt the rows, so the plan object is selected again and
						// revealed.
						viewerInsPlan.setSelection(new StructuredSelection(selectTableItemInsPlan.getData()), true);
					}
				}
			}		
		});
		
		//巡检项列表点击事件
		viewerInsItem.getTable().addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Checkbox clicks do not reload assets; only a real row selection does.
				if(e.detail!=SWT.CHECK){
					refreshAssetTable();
				}
			}		
		});
		
		//巡检项列表双击事件
		viewerInsItem.getTable().addListener(SWT.MouseDoubleClick, new Listener(){
			public void handleEvent(Event event) {				
				TableItem item = null;
				int index = viewerInsItem.getTable().getSelectionIndex();
				if(index != -1){
					item = viewerInsItem.getTable().getItem(index);
				}
				
				if(item == null){
					return;
				}
				
				// Opens or activates a separate editor for the double-clicked item.
				SingleInspectionInput input = new SingleInspectionInput();
				InspectionItemObject bo = (InspectionItemObject) item.getData();
				input.setBo(bo);
				CommandHandlerUtils.openOrActiveEditor(input, SingleInspectionEditor.ID);
			}	
		});
		
		//巡检项关联资产表格双击事件
		assetViewer.getTable().addSelectionListener(new SelectionAdapter(){
			// widgetDefaultSelected fires on double-click or Enter in the asset table.
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				TableItem item = ControlUtils.getSelectTableItem(assetViewer.getTable());
                if(item != null){
                	InsAssetFaultTypeDialog dialog = new InsAssetFaultTypeDialog(Display.getCurrent().getActiveShell(), api, (AssetObject) item.getData());
        			// The asset list is reloaded only when the dialog closes with OK.
        			if(dialog.open() == Window.OK){
        				refreshAssetTable();
        			}
                }
			}
		});
	}

	/**
	 * 巡检项的添加，编辑
	 * @param itemBo 巡检项对象
	 * @param planObject 巡检计划对象
	 */
	private void addOrEditInspectionItemEvent(InspectionItemObject itemBo,InspectionPlanObject planObject){
		// A null itemBo means add; orgDt supplies the organizations, and planObject is the plan
		// that will own the item.
		InspectionItemDialog dialog = new InspectionItemDialog(Display.getCurrent().getActiveShell(), orgDt, itemBo,planObject);
		if(dialog.open() == Window.OK){
			// False keeps the current plan so the changed item shows under it.
			refreshComposite(false);
		}
	}
	
	/**
	 * 巡检计划的添加，编辑
	 * @param planBo 巡检计划对象
	 */
	private void addOrEditInspectionPlanEvent(InspectionPlanObject planBo){		
		// A null planBo means add, otherwise the given plan is edited.
		InspectionPlanDialog dialog = new InspectionPlanDialog(Display.getCurrent().getActiveShell(), planBo);
		if(dialog.open() == Window.OK){
			// Plans are re-queried so a new or renamed plan appears.
			refreshComposite(false);
		}
	}
	
	/**
	 * 刷新所有列表-巡检项、巡检计划、及关联资产列表
	 * @param createPlanInput 是否选中第一个巡检计划
	 */
	private void refreshComposite(boolean createPlanInput){
		//查询巡检计划列表
		refreshInsPlanTable(createPlanInput);
		//刷新巡检项与及资产列表
		refreshInsItemComposite();
	}
	
	/**
	 * 刷新巡检项与及资产列表
	 */
	private void refreshInsItemComposite(){
		//查询巡检项列表
		refershInsItemTable();
		//查询巡检项下关联资产列表
		refreshAssetTable();
	}
	
	/**
	 * 巡检计划列表组装
	 * @param parent
	 */
	private void createInsPlanTableSectionComposite(Composite parent){
		// Each section uses its own toolkit on the parent's display.
		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
		 
		Section section = ControlUtils.createSection(formToolkit, parent, null, "巡检计划列表", 
				GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).create());
		
		// The table goes in the section body, and the buttons below go in the header area.
		Composite sectionComposite = new Composite(section,SWT.NONE);
		section.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).applyTo(sectionComposite);
        
        // Five columns are set up for the four buttons created below.
        Composite buttonComposite = new Composite (section,SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(5).extendedMargins(10, 0, 0, 0).applyTo(buttonComposite);		
        
        //巡检计划操作按钮
        createInsPlanTableButtonComposite(buttonComposite);
        
        //巡检计划列表
        createInsPlanTableComposite(sectionComposite);
        
        // Body and header are attached only after both composites are filled.
        section.setClient(sectionComposite);
        section.setTextClient(buttonComposite);
	}
	
	/**
	 * 巡检项列表组装
	 * @param parent
	 */
	private void createInsItemTableSectionComposite(Composite parent){
		// Same layout as the plan section, with the search bar placed above the item table.
		FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
		
		Section section = ControlUtils.createSection(formToolkit, parent, null, "巡检项列表", 
				GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).create());
		
		Composite sectionComposite = new Composite(section,SWT.NONE);
		section.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).applyTo(sectionComposite);
		
        //查询栏
		createSearchComposite(sectionComposite);	
        
		// Item buttons sit in the section header, next to the title.
		Composite buttonCom = new Composite(section,SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(5).extendedMargins(10, 0, 0, 0).applyTo(buttonCom);		
        
        //巡检项操作按钮
		createInsItemTableButtonComposite(buttonCom);
        
        //巡检项列表
		createInsItemTableComposite(sectionComposite);

		// The search bar and the item table share this body composite.
		section.setClient(sectionComposite);
        section.setTextClient(buttonCom);
	}

	/**
	 * 资产列表组装
	 * @param composite
	 */
	private void createAssetComposite (Composite composite) {
		// The asset table fills the third pane of the sash.
		FormToolkit formToolkit = new FormToolkit(composite.getDisplay());
		
		Section section = ControlUtils.createSection(formToolkit, composite,
				null, "巡检项下资产列表", GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).create());
		
		// The names, widths and property names below are parallel arrays and must keep the same
		// length and order.
		String[] colunmNames = { 
				UtilsMessage.getNls("ASSET_CODE"),
				UtilsMessage.getNls("ASSET_NAME"),
				"品牌规格型号",
				"运维负责人",
				"业主负责人",
				"运行状况",
				"故障处理内容" };
		// Width in pixels for each of the seven columns.
		int[] colunmsSize = { 
				200,
				200,
				150,
				80,
				80,
				150,
				150 };
		// Property names read from AssetObject for each column, in column order.
		String[] propertyNames = {
				"assetCode", 
				"assetName", 
				"brandsSpecification",
				"operationsLeader",
				"ownersLeader",
				"runState",
				"faultHandlerContent"
				};
		AssetTableComposite assetTableComposite = new AssetTableComposite(
				section, SWT.NONE, colunmNames, colunmsSize, propertyNames);
		assetTableComposite.setLayoutData(LayoutUtils.getGridDataBothFill());
		// Stored so refreshAssetTable and the double-click listener can use the table.
		assetViewer = assetTableComposite.getViewer();
		
		// The table becomes the section body; this section has no header buttons.
		section.setClient(assetTableComposite);
	}
	
	/**
	 * 巡检项按钮组装
	 * @param buttonComposite
	 */
	private void createInsItemTableButtonComposite(Composite buttonComposite){
		// Item buttons fill the header width.
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));        
       
        addButtonInsItem = ControlUtils.createButton(buttonComposite, "添加");
        // Each button is enabled or disabled once, when it is built, according to the matching
        // permission.
        addButtonInsItem.setEnabled(ItossAuthorizeServiceImpl.getInstance().
    			isPermitted(Resource.INSPECTION_WORKORDER_ADD.getType(),
    					Operation.INSPECTION_WORKORDER_ADD.getOperationString(), "*"));
        
        editButtonInsItem = ControlUtils.createButton(buttonComposite, "编辑");
        editButtonInsItem.setEnabled(ItossAuthorizeServiceImpl.getInstance().
    			isPermitted(Resource.INSPECTION_WORKORDER_EDIT.getType(),
    					Operation.INSPECTION_WORKORDER_EDIT.getOperationString(), "*"));
        
        // Needs the delete permission.
        delButtonInsItem = ControlUtils.createButton(buttonComposite, "批量删除");
        delButtonInsItem.setEnabled(ItossAuthorizeServiceImpl.getInstance().
    			isPermitted(Resource.INSPECTION_WORKORDER_DELETE.getType(),
    					Operation.INSPECTION_WORKORDER_DELETE.getOperationString(), "*"));
        
        // Refresh needs only the base inspection work order permission.
        refreshButtonInsItem = ControlUtils.createButton(buttonComposite, "刷新");
        refreshButtonInsItem.setEnabled(ItossAuthorizeServiceImpl.getInstance().
    			isPermitted(Resource.INSPECTION_WORKORDER.getType(),
    					Operation.INSPECTION_WORKORDER.getOperationString(), "*"));
	}
	
	/**
	 * 巡检计划按钮组装
	 * @param buttonComposite
	 */
	private void createInsPlanTableButtonComposite(Composite buttonComposite){
		// Same permission rules as the item buttons, applied to the plan pane.
		buttonComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));        
		
        // Needs the add permission.
        addButtonInsPlan = ControlUtils.createButton(buttonComposite, "添加");
        addButtonInsPlan.setEnabled(ItossAuthorizeServiceImpl.getInstance().
    			isPermitted(Resource.INSPECTION_WORKORDER_ADD.getType(),
    					Operation.INSPECTION_WORKORDER_ADD.getOperationString(), "*"));
        
        editButtonInsPlan = ControlUtils.createButton(buttonComposite, "编辑");
        editButtonInsPlan.setEnabled(ItossAuthorizeServiceImpl.getInstance().
    			isPermitted(Resource.INSPECTION_WORKORDER_EDIT.getType(),
    					Operation.INSPECTION_WORKORDER_EDIT.getOperationString(), "*"));
        
        // Needs the delete permission.
        delButtonInsPlan = ControlUtils.createButton(buttonComposite, "批量删除");
        delButtonInsPlan.setEnabled(ItossAuthorizeServiceImpl.getInstance().
    			isPermitted(Resource.INSPECTION_WORKORDER_DELETE.getType(),
    					Operation.INSPECTION_WORKORDER_DELETE.getOperationString(), "*"));
        
        // Needs only the base inspection work order permission.
        refreshButtonInsPlan = ControlUtils.createButton(buttonComposite, "刷新");
        refreshButtonInsPlan.setEnabled(ItossAuthorizeServiceImpl.getInstance().
    			isPermitted(Resource.INSPECTION_WORKORDER.getType(),
    					Operation.INSPECTION_WORKORDER.getOperationString(), "*"));
	}
	
	/**
	 * 创建巡检项列表
	 * @param sectionComposite
	 */
	private void createInsItemTableComposite(Composite sectionComposite){
		// Column 0 is the checkbox column with an empty header; the six titles after it match the
		// label provider's cases 1 to 6.
		Composite tableComposite = new Composite(sectionComposite,SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).applyTo(tableComposite);
		viewerInsItem = ControlUtils.createCheckHeaderTableViewer(tableComposite,true,true,new String[] {
	                "",
	                "客户组织",
	                "巡检名称",
	                "巡检人员",
	                "巡检创建人", 
	                "巡检计划日期",
	                "是否完成", 
	        }, new int[] { 35, 180, 180, 180, 180, 90 ,60});
		
		// Column order must match the property names passed to the comparator.
		TableColumn[] columns = viewerInsItem.getTable().getColumns();
		List list = Arrays.asList(columns);
		// Empty name for the checkbox column; the others are sort properties, index for index.
		CommonViewerComparator comparator = new CommonViewerComparator(viewerInsItem,list, new String[]{
				"", "safeGroup","itemName", "inspectionUser", "creater", "planTime", "flag"
		});
		// The list starts sorted by column 1, the customer organization.
		comparator.setDefaultSort(1);
		
        tableComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        viewerInsItem.getTable().setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        viewerInsItem.setContentProvider(ArrayContentProvider.getInstance());
        viewerInsItem.setLabelProvider(new InspectionItemLabelProvider());
        // filterInsItem must already exist, which createPartControl ensures by building it before
        // this method runs.
        viewerInsItem.addFilter(filterInsItem);
        viewerInsItem.setComparator(comparator);
	}
	
	/**
	 * 创建巡检计划列表
	 * @param sectionComposite
	 */
	private void createInsPlanTableComposite(Composite sectionComposite){
		// Plan table: a checkbox column followed by the plan name.
		Composite tableComposite = new Composite(sectionComposite,SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(0, 0, 0, 0).applyTo(tableComposite);
		viewerInsPlan = ControlUtils.createCheckHeaderTableViewer(tableComposite,true,true,new String[] {
	                "",
	                "计划名称"
	        }, new int[] { 35, 180 });
		
		TableColumn[] columns = viewerInsPlan.getTable().getColumns();
		List list = Arrays.asList(columns);
		// Column 1 sorts by the name property.
		CommonViewerComparator comparator = new CommonViewerComparator(viewerInsPlan,list, new String[]{
				"","name"
		});
		// Starts sorted by plan name.
		comparator.setDefaultSort(1);
		
        tableComposite.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        viewerInsPlan.getTable().setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
        viewerInsPlan.setContentProvider(ArrayContentProvider.getInstance());
        viewerInsPlan.setLabelProvider(new InspectionPlanLabelProvider());
        // filterInsPlan was created in createPartControl before this method runs.
        viewerInsPlan.addFilter(filterInsPlan);
        viewerInsPlan.setComparator(comparator);
	}
	
    /**
     * 查询栏组装
     */
    private void createSearchComposite(Composite parent){
    	// Seven-column row holding the search fields and the query button.
    	Composite searchComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(7).extendedMargins(10, 0, 10, 0).applyTo(searchComposite);
        searchComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        Label label = new Label(searchComposite,SWT.WRAP);
		label.setText("客户组织");
		orgText = new Text(searchComposite, SWT.BORDER);
		orgText.setLayoutData(LayoutUtils.getGridDataWidth(100));
		// Must run before CustomDropDown is built, since the dropdown reads keyValueMap.
		initOrgData();
		// Adds a name dropdown to orgText, fed by the name-to-safegroup map.
		orgNameCombo = new CustomDropDown(orgText, keyValueMap);
        
        inspectUserText = ControlUtils.createLabelAndText(searchComposite, "巡检人员", null,null, 100);
        
        inspectCreaterText = ControlUtils.createLabelAndText(searchComposite, "巡检创建人员", null, null, 100);
        
        // Its listener is attached later, in initListener.
        searchButton = ControlUtils.createButton(searchComposite, "查询");
    }
    
	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {

	}
	
	/**
	 * 巡检项内容
	 */
	class InspectionItemLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Column 0, the checkbox column, falls through the switch and shows "".
		 */
		private static final long serialVersionUID = 1L;

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		
		/**
		 * Rows that are not items get null; items map columns 1 to 6 to organization, name,
		 * inspector, creator, plan time and done state.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof InspectionItemObject){
				InspectionItemObject bo = (InspectionItemObject) element;
				String str = "";
				switch (columnIndex) {
				case 1:
					str = bo.getSafeGroup();
					break;
				case 2:
					str = bo.getItemName();
					break;
				case 3:
					str = bo.getInspectionDisplay();
					break;
				case 4:
					str = bo.getCreater();
					break;
				case 5:
					// Plan time is passed through StringUtils.removeLastPoint before it is shown.
					str = StringUtils.removeLastPoint(bo.getPlanTime());
					break;
				case 6:
					// The done flag is shown as 是 or 否.
					str = bo.isFlag()?"是":"否";
					break;
				}
				return str;
			}
			return null;
		}
	}
	
	/**
	 * 巡检计划内容
	 */
	class InspectionPlanLabelProvider extends LabelProvider implements ITableLabelProvider {

		/**
		 * Same pattern as the item provider, with only column 1 set.
		 */
		private static final long serialVersionUID = 1L;

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Only column 1 has text, the plan name; every other column gets "".
		 */
		public String getColumnText(Object element, int columnIndex) {
			if(element instanceof InspectionPlanObject){
				InspectionPlanObject bo = (InspectionPlanObject) element;
				String str = "";
				switch (columnIndex) {
				case 1:
					str = bo.getName();
					break;
				}
				return str;
			}
			return null;
		}
	}

}
