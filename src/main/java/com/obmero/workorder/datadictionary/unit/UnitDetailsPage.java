/*
 * Manages units on an Eclipse Forms details page: a searchable paged table of units sits above an
 * add/edit form with area and sub-area combos, a checkable tree of unit types grouped by security
 * group, and number, name and address fields. createContents builds every widget and wires the
 * listeners. update reloads the area combo, rebuilds the type tree and puts the table back on its
 * first page; both refresh and selectionChanged call it. Clicking the edit icon column loads that
 * row into the form and keeps it in selectBo, so the OK button updates that record instead of
 * creating a new one. Clicking the delete icon column removes the unit and its UnitTypeUnit links,
 * and saving replaces all of the unit's UnitTypeUnit rows with the checked leaf types.
 */
package com.obmero.workorder.datadictionary.unit;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.authorization.ItossAuthorizeServiceImpl;
import com.obmero.ecc.constants.Operation;
import com.obmero.ecc.constants.Resource;
import com.obmero.utils.control.LayoutUtils;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.entities.ImageKeys;
import com.obmero.utils.pagination.PageableTable;
import com.obmero.utils.tools.ValidateUtils;
import com.obmero.workorder.datadictionary.unit.data.UnitFilter;
import com.obmero.workorder.datadictionary.unit.data.UnitListService;
import com.obmero.workorder.nls.WorkOrderMessage;
import com.obmero.workorder.utils.WorkOrderUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class UnitDetailsPage implements IDetailsPage {
	
	private IManagedForm mform;
	
	private TableViewer viewer;
	
	private Table table;
	
	private ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
	
	private Text numberText;
	
	private Text nameText;
	
	private Text addressText;
	
	private CCombo areaCombo;
	
	private CCombo subAreaCombo;
	
	private Button cancelButton;
	
	private Button okButton;
	
	/**
	 * The row being edited; null means the form is in add mode. The edit icon click sets it, and a
	 * save, delete or cancel clears it.
	 */
	private UnitObject selectBo;
	
	private Section opSection;
	
	/**
	 * Two-level check tree of security-group items, each with unit type leaves whose data is the
	 * UnitType RecId.
	 */
	private Tree unitTypeTree;
	
	private PageableTable pageableTable;
	
	/**
	 * One filter instance shared with listService; the search button changes its name and hands it
	 * back to the service before refreshing.
	 */
	private UnitFilter filter;
	
	private UnitListService listService;
	
	/**
	 * Add permission, read once in createContents; every return to add mode enables the OK button
	 * from it.
	 */
	private boolean addflag;

	@Override
	public void initialize(IManagedForm mform) {
		this.mform = mform;
	}

	@Override
	public void createContents(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		FormToolkit toolkit = mform.getToolkit();
		
		String[] names = new String[] {
				WorkOrderMessage.get().SERIAL_NUMBER,
				WorkOrderMessage.get().NAME,
				WorkOrderMessage.get().PRINCIPAL,
				WorkOrderMessage.get().PHONE,
				WorkOrderMessage.get().AREA,
				WorkOrderMessage.get().SUB_AREA,
				WorkOrderMessage.get().UNIT_TYPE,
				WorkOrderMessage.get().ADDRESS,
				WorkOrderMessage.get().EDIT,
				WorkOrderMessage.get().DELETE
		};
		int[] widths = new int[] {60, 220, 60, 120, 100, 130, 120, 220, 60, 60};
		Section tableSection = WorkOrderUtils.createTableSection(toolkit, parent, WorkOrderMessage.get().UNIT+WorkOrderMessage.get().NAME+WorkOrderMessage.get().LIST);
		Composite composite = (Composite) tableSection.getClient();
		Composite searchComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(3).applyTo(searchComposite);
		Label label = new Label(searchComposite, SWT.WRAP);
		label.setText("单位名称");
		final Text searchText = new Text(searchComposite, SWT.BORDER);
		searchText.setLayoutData(LayoutUtils.getGridDataWidth(100));
		Button searchButton = new Button(searchComposite, SWT.WRAP);
		searchButton.setText("查询");
		searchButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				filter.setName(searchText.getText().trim());
				listService.setFilter(filter);
				pageableTable.refresh();
			}
		});
		// Both arrays run parallel to names and widths, ten entries each; the last two are blank
		// because columns 8 and 9 show only icons.
		String[] propertyNames = new String[]{"unitNumber", "name", 
				"principalName", "phone", "area", "subArea", "unitType", "address", "", ""};
		String[] queryPropertyNames = new String[]{"unitNumber", "name", 
				"principal", "principalPhone", "area", "subArea", "unitType", "UnitAddress","",""};
		pageableTable = new PageableTable(parent, 
				SWT.NONE, SWT.NONE, names, widths, propertyNames, queryPropertyNames);
		pageableTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer = pageableTable.getViewer();
		
		// The 300-pixel height hint ends up only on the table, because the section's layout data
		// is replaced a few lines below with a plain horizontal fill.
		GridData tableData = new GridData(GridData.FILL_HORIZONTAL);
		tableData.heightHint = 300;
		tableSection.setLayoutData(tableData);
        table = viewer.getTable();
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        table.setLayoutData(tableData);
        tableSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setLabelProvider(new UnitLabelProvider());
        
        filter = new UnitFilter();
        listService = new UnitListService(api,filter);
        // The list service is the page loader, so each page the table shows comes from
        // UnitListService using the current filter.
        pageableTable.setPageLoader(listService);
        pageableTable.setPagingQuery(true);
        
		opSection = createOpSection(toolkit, parent, WorkOrderMessage.get().ADD+WorkOrderMessage.get().UNIT);
		opSection.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite opComposite = (Composite) opSection.getClient();
		
		areaCombo = WorkOrderUtils.createLabelAndCCombo(opComposite, WorkOrderMessage.get().AREA);
		subAreaCombo = WorkOrderUtils.createLabelAndCCombo(opComposite, WorkOrderMessage.get().SUB_AREA);
		Label unitTypeLabel = new Label(opComposite, SWT.NONE);
		unitTypeLabel.setText(WorkOrderMessage.get().UNIT_TYPE);
		Composite groupComposite = new Composite(opComposite, SWT.BORDER);
		groupComposite.setLayout(new GridLayout(1, false));
		unitTypeTree = new Tree(groupComposite, SWT.CHECK);
		GridData treeData = new GridData();
		treeData.widthHint = 656;
		treeData.heightHint = 150;
		treeData.horizontalSpan = 3;
		groupComposite.setLayoutData(treeData);
		unitTypeTree.setLayoutData(new GridData(GridData.FILL_BOTH));
		numberText = WorkOrderUtils.createLabelAndText(opComposite, WorkOrderMessage.get().SERIAL_NUMBER);
		nameText = WorkOrderUtils.createLabelAndText(opComposite, WorkOrderMessage.get().NAME);
		addressText = WorkOrderUtils.createLabelAndText(opComposite, WorkOrderMessage.get().ADDRESS);
		// Empty label that fills one cell of the four-column form grid before the button row.
		new Label(opComposite, SWT.NONE);
		// Fills the area combo when the page is built; a load failure leaves it empty and page
		// creation goes on.
		try {
			this.createParentAreaData();
		} catch (SiteviewException e1) {
		}
		Button[] buttons = WorkOrderUtils.createButtonComposite(
				opComposite, new Button[] {okButton, cancelButton}, new String[] {WorkOrderMessage.get().ADD, WorkOrderMessage.get().CANCEL}, new int[] {80, 80});
		okButton = buttons[0];
		cancelButton = buttons[1];
		
		// Choosing an area reloads the sub-area combo with that area's children.
		areaCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					refreshSubAreaData();
				} catch (SiteviewException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		table.addListener(SWT.MouseDown, new Listener() {
			
			@Override
			public void handleEvent(Event event) {
				try {
					Point point = new Point(event.x, event.y);
					TableItem tableItem = table.getItem(point);
					if (tableItem == null || tableItem.isDisposed()) {
						return;// 如果未选中表格项，则直接返回
					}
					// The last column whose cell bounds contain the click wins; -1 means the click
					// hit no cell, so neither branch below runs.
					int column = -1;
					for (int i = 0; i < table.getColumnCount(); i++) {
						Rectangle rec = tableItem.getBounds(i);
						if (rec.contains(point)) {
							column = i;
						}
					}
					// Permissions are checked again on every click instead of being cached like
					// addflag.
					boolean editflag =ItossAuthorizeServiceImpl.getInstance().isPermitted(Resource.PROCESS_EDIT.getType(), Operation.PROCESS_EDIT.getOperationString(),"*");
					boolean deleteflag =ItossAuthorizeServiceImpl.getInstance().isPermitted(Resource.PROCESS_DELETE.getType(), Operation.PROCESS_DELETE.getOperationString(),"*");
					// Column 8 is the edit icon and column 9 the delete icon, matching
					// UnitLabelProvider and the last two entries of names; reordering the
					// columns means changing these indexes too.
					if (column == 8 && editflag) {
						selectBo = (UnitObject) tableItem.getData();
						numberText.setText(selectBo.getUnitNumber());
						nameText.setText(selectBo.getName());
						selectBo.getSubAreaId();
						String areaID = selectBo.getAreaId();
						// CCombo.setText selects the list entry with the same text, so
						// refreshSubAreaData sees a selection and loads this area's sub-areas
						// before the sub-area text is set.
						areaCombo.setText(selectBo.getArea());
						if ("".equals(areaID)){
							refreshSubAreaData();
						}else
							refreshSubAreaData();
						subAreaCombo.setText(selectBo.getSubArea());
						addressText.setText(selectBo.getAddress());
						// Ticks the unit type leaves already linked to this unit.
						fillBackTree(selectBo.getId());
						opSection.setText(WorkOrderMessage.get().EDIT+WorkOrderMessage.get().SCHOOL_INFO);
						okButton.setText(WorkOrderMessage.get().MODIFY);
						okButton.setEnabled(editflag);
					} else if (column == 9 && deleteflag) {
						if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), WorkOrderMessage.get().PROMPT, WorkOrderMessage.get().PROMPT_DELETE)) {
							UnitObject obj = (UnitObject) tableItem.getData();
							// Link rows are deleted first, then the Unit row itself; refresh then
							// reloads the lists and clears the form.
							DBUtils.delete("DELETE FROM UnitTypeUnit WHERE UnitId = '"+obj.getId()+"'", api);
							DBUtils.delete("DELETE FROM Unit WHERE RecId = '"+obj.getId()+"'", api);
							refresh();
							opSection.setText(WorkOrderMessage.get().ADD+WorkOrderMessage.get().SCHOOL_INFO);
							okButton.setText(WorkOrderMessage.get().ADD);
							okButton.setEnabled(addflag);
							selectBo = null;
						}
					}
				} catch (SiteviewException e) {
					e.printStackTrace();
				}
			}
		});
		
		addflag =ItossAuthorizeServiceImpl.getInstance().isPermitted(Resource.PROCESS_ADD.getType(), Operation.PROCESS_ADD.getOperationString(),"*");
		okButton.setEnabled(addflag);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					String number = numberText.getText().trim();
					String name = nameText.getText().trim();
					String areaId = "";
					String subAreaId = "";
					if (areaCombo.getSelectionIndex() != -1) {
						// Combo data is keyed by the item index as a string, so with the third
						// area selected this reads key "2" and takes its BusinessObject's RecId.
						areaId = ((BusinessObject)areaCombo.getData(areaCombo.getSelectionIndex() + "" )).get_RecId();
					}
					if (subAreaCombo.getSelectionIndex() != -1) {
						subAreaId = ((BusinessObject)subAreaCombo.getData(subAreaCombo.getSelectionIndex()		+ "")).get_RecId();
					}
					// An area without a sub-area is refused; either no area at all, or an area
					// together with a sub-area, passes this check.
					if(!"".equals(areaId)&&"".equals(subAreaId)){
						MessageDialog.openWarning(Display.getCurrent().getActiveShell(), WorkOrderMessage.get().PROMPT, "请填写子区域");
						return;
					}
					String address = addressText.getText().trim();
					// Number and name must be filled in, and the number must then be a whole
					// number.
					if (WorkOrderUtils.validate(new String[]{
							WorkOrderMessage.get().SERIAL_NUMBER,WorkOrderMessage.get().NAME}, new String[]{number,name})) {
						if (!ValidateUtils.isWholeNumber(number)) {
							MessageDialog.openWarning(Display.getCurrent().getActiveShell(), WorkOrderMessage.get().PROMPT, WorkOrderMessage.get().PROMPT_NUMBER);
							return;
						}
						BusinessObject bo = null;
						// In edit mode the record is loaded again by RecId; if it no longer
						// exists, a new Unit is created instead.
						if (selectBo != null) {
							bo = DBQueryUtils.queryOnlyBo("RecId", selectBo.getId(), "Unit", api);
						}
						if (bo == null) {
							bo = DBUtils.createBusinessObject("Unit", api);
						}
						// The Unit's AreaID column receives the sub-area id, not the top-level
						// area id; with no area chosen it is saved as an empty string.
						if (WorkOrderUtils.saveBo(api, bo, new String[]{
								"UnitNumber","Name","AreaID","UnitAddress"}, 
								new String[]{number, name, subAreaId, address})) {
							// 删除相关的单位类型
							DBUtils.delete("DELETE FROM UnitTypeUnit WHERE UnitId = '"+bo.get_RecId()+"'", api);
							// Collects type ids already linked in this save, so that saveData
							// writes each type at most once.
							List<String> types = new ArrayList<String>();
							for (TreeItem item : unitTypeTree.getItems()) {
								saveData(item, bo, types);
							}
							refresh();
							selectBo = null;
							// Only a save takes the form back to add mode; when refused, it keeps
							// editing the same record.
							opSection.setText(WorkOrderMessage.get().ADD+WorkOrderMessage.get().SCHOOL_INFO);
							okButton.setText(WorkOrderMessage.get().ADD);
							okButton.setEnabled(addflag);
						}
					}
				} catch (SiteviewException e1) {
					e1.printStackTrace();
				}
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				WorkOrderUtils.clearText(new Text[]{
						numberText,nameText,addressText});
				WorkOrderUtils.clearCCombo(new CCombo[]{areaCombo,subAreaCombo});
				selectBo = null;
				opSection.setText(WorkOrderMessage.get().ADD+WorkOrderMessage.get().SCHOOL_INFO);
				okButton.setText(WorkOrderMessage.get().ADD);
				okButton.setEnabled(addflag);
			}
		});
	}
	
	/**
	 * Reads the unit's UnitTypeUnit rows and sets the leaf checkboxes of the type tree to match
	 * their UnitTypeId values.
	 */
	protected void fillBackTree(String unitId) {
		String sql = "SELECT * FROM UnitTypeUnit WHERE UnitId = '"+unitId+"'";
		DataTable table = DBUtils.select(sql, api);
		List<String> unitTypeIds = new ArrayList<String>();
		for (DataRow row : table.get_Rows()) {
			unitTypeIds.add(row.get("UnitTypeId").toString());
		}
		for (TreeItem item : unitTypeTree.getItems()) {
			fillBackTreeItem(item, unitTypeIds);
		}
	}
	
	/**
	 * For the two-level tree built by refreshUnitTypeTree, ticks each leaf under treeItem whose
	 * data is in unitTypeIds and unticks the rest; the group item's own check state is left as it
	 * was.
	 */
	private void fillBackTreeItem(TreeItem treeItem, List<String> unitTypeIds) {
		for (TreeItem item : treeItem.getItems()) {
			if (item.getItems().length > 0) {
				fillBackTreeItem(treeItem, unitTypeIds);
			} else {
				if (unitTypeIds.contains(item.getData())) {
					item.setChecked(true);
				} else {
					item.setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Walks the children of treeItem; for each checked leaf not yet in types it inserts a
	 * UnitTypeUnit row linking bo to the leaf's type id, then adds that id to types. Checked items
	 * with children are descended into, and unchecked ones are skipped with their whole subtree.
	 * Example: if type T sits under two groups and is checked in both, the first group adds T to
	 * types and the second finds it there, so only one link row is written.
	 */
	public void saveData(TreeItem treeItem, BusinessObject bo, List<String> types) throws SiteviewException {
		for (TreeItem item : treeItem.getItems()) {
			if (item.getChecked()) {
				if (item.getItems().length == 0) {
					if (!types.contains(item.getData().toString())) {
						BusinessObject linkBo = DBUtils.createBusinessObject("UnitTypeUnit", api);
						WorkOrderUtils.saveBo(api, linkBo, 
								new String[]{
									"UnitId","UnitTypeId"}, 
									new String[]{bo.get_RecId(), item.getData().toString()});
						types.add(item.getData().toString());
					}
				} else {
					saveData(item, bo, types);
				}
			}
		}
	}
	
	/**
	 * Builds a title-bar section whose client is a bordered four-column composite with 20-pixel
	 * left, right and top margins; callers add their form controls to that client.
	 */
	public static Section createOpSection(FormToolkit toolkit, Composite parent, String text) {
		Section opSection = toolkit.createSection(parent, Section.TITLE_BAR);
		opSection.setText(text);
		GridLayoutFactory.fillDefaults().numColumns(1).extendedMargins(20, 20, 20, 0).applyTo(opSection);
		Composite opComposite = new Composite(opSection, SWT.BORDER);
		GridLayoutFactory.fillDefaults().numColumns(4).extendedMargins(20, 20, 20, 0).applyTo(opComposite);
		opSection.setClient(opComposite);
		return opSection;
	}
	
	/**
	 * Reloads the area combo from Area records fetched by getBussCollectionNull on ParentGroupId,
	 * and does nothing while the combo does not exist yet. Each entry gets two data keys: its
	 * index as a string maps to the BusinessObject, which the OK handler reads, and its name maps
	 * to the RecId, which refreshSubAreaData reads. Two areas with the same name share one name
	 * key, and the later one wins.
	 */
	private void createParentAreaData() throws SiteviewException {
		if (areaCombo != null) {
			areaCombo.removeAll();
			Collection<?> parentAreas = DBUtils.getBussCollectionNull("ParentGroupId", "Area", api);
			Iterator<?> areaIterator = parentAreas.iterator();
			BusinessObject areaBo = null;
			int i=0;
			while (areaIterator.hasNext()) {
				areaBo = (BusinessObject) areaIterator.next();
				areaCombo.setData(i++ + "", areaBo);
				String areaName = DBUtils.getFieldValueStr(areaBo, "Name");
				areaCombo.setData(areaName,areaBo.get_RecId());
				areaCombo.add(areaName);
			}
		}
	}
	
	/**
	 * Runs only while an area is selected; otherwise the sub-area combo keeps its current items.
	 * Its entries use the same two data keys as the area combo.
	 */
	private void refreshSubAreaData() throws SiteviewException {
		int index = areaCombo.getSelectionIndex();
		if (index != -1) {
			subAreaCombo.removeAll();
			// The parent id is found through the displayed name, not through the selection index.
			String parentId = (String) areaCombo.getData(areaCombo.getText());
			List<BusinessObject> bos = DBUtils.getBusinessBos("ParentGroupId", parentId, "Area", api);
			int i = 0;
			for (BusinessObject bo : bos) {
				subAreaCombo.setData(i++ + "", bo);
				String subAreaName = DBUtils.getFieldValueStr(bo, "Name");
				subAreaCombo.setData(subAreaName,bo.get_RecId());
				subAreaCombo.add(subAreaName);
			}
			// Selecting the first child means that choosing an area that has sub-areas always
			// fills in a sub-area, which the OK handler's check depends on.
			if (bos.size() > 0) {
				subAreaCombo.select(0);
			}
		}
	}

	/**
	 * Saving happens directly in the OK handler, so these form lifecycle hooks do nothing and the
	 * page never reports itself dirty or stale.
	 */
	@Override
	public void commit(boolean onSave) {
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isStale() {
		return false;
	}

	@Override
	public void refresh() {
		update();
		WorkOrderUtils.clearText(new Text[]{numberText,nameText,addressText});
		WorkOrderUtils.clearCCombo(new CCombo[]{areaCombo, subAreaCombo});
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		update();
	}
	
	/**
	 * Supplies the table cells: text for columns 0 to 7 and the edit and delete icons for columns
	 * 8 and 9.
	 */
	class UnitLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// Only the two action columns get an image; every other column returns null.
			switch (columnIndex) {
			case 8:
				return ImageKeys.getImage("icons/ico/edit.png");
			case 9:
				return ImageKeys.getImage("icons/ico/DeleteMonitor.png");
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			// Columns 8 and 9 fall through the switch and keep the empty string, so they show only
			// their icons.
			String str = "";
			UnitObject obj = (UnitObject) element;
			switch (columnIndex) {
			case 0:
				str = obj.getUnitNumber();
				break;
			case 1:
				str = obj.getName();
				break;
			case 2:
				str = obj.getPrincipalName();
				break;
			case 3:
				str = obj.getPhone();
				break;
			case 4:
				str = obj.getArea();
				break;
			case 5:
				str = obj.getSubArea();
				break;
			case 6:
				str = obj.getUnitType();
				break;
			case 7:
				str = obj.getAddress();
				break;
			}
			return str;
		}
		
	}
	
	/**
	 * Runs the reloads in this order: areas, then the unit type tree, then the paged table back on
	 * page 0. An area load failure is ignored so the other two still run.
	 */
	private void update() {
		try {
			this.createParentAreaData();
		} catch (SiteviewException e1) {
		}
		this.refreshUnitTypeTree();
		pageableTable.setCurrentPage(0);
	}
	
	/**
	 * Rebuilds the unit type tree from the join of UnitTypeGroup, UnitType and SiteviewAsd, with
	 * one top-level item for each GroupId and one child for each of its unit types.
	 */
	private void refreshUnitTypeTree() {
		// Disposing a group item also disposes its type children, so the loop only has to cover
		// top-level items.
		for (TreeItem item : unitTypeTree.getItems()) {
			item.dispose();
		}
		String sql = "SELECT tg.GroupId,tg.UnitTypeId,u.Name FROM UnitTypeGroup tg,"
				+ "UnitType u,SiteviewAsd asd "
				+ "WHERE tg.UnitTypeId = u.RecId AND asd.DefRecID = tg.GroupId";
		DataTable dataTable = DBUtils.select(sql, api);
		Map<String, List<String>> groupMap = new HashMap<String, List<String>>();
		Map<String, String> groupNames = new HashMap<String, String>();
		Map<String, String> typeNames = new HashMap<String, String>();
		for (DataRow row : dataTable.get_Rows()) {
			String groupId = row.get("GroupId").toString();
			String unitTypeId = row.get("UnitTypeId").toString();
			// Groups type ids by GroupId; a type listed under two groups appears under both.
			List<String> types = groupMap.get(groupId);
			if (types == null) {
				types = new ArrayList<String>();
			}
			types.add(unitTypeId);
			groupMap.put(groupId, types);
			// The group name lookup and the type name share one try, so if the lookup throws, both
			// names are missing for that row and its items show blank text.
			try {
				groupNames.put(groupId, this.api.get_SecurityService().GetSecurityGroupNameById(groupId));
				typeNames.put(unitTypeId, row.get("Name").toString());
			} catch (SiteviewException e) {
			}
		}
		// HashMap iteration decides the order of the groups, so it is not fixed.
		for (Map.Entry<String, List<String>> entry : groupMap.entrySet()) {
			TreeItem item = new TreeItem(unitTypeTree, SWT.CHECK);
			item.setText(groupNames.get(entry.getKey()) == null ? "" : groupNames.get(entry.getKey()));
			for (String type : entry.getValue()) {
				TreeItem typeItem = new TreeItem(item, SWT.CHECK);
				typeItem.setText(typeNames.get(type) == null ? "" : typeNames.get(type));
				// This type id is what fillBackTree compares against and what saveData writes as
				// UnitTypeId.
				typeItem.setData(type);
				typeItem.setExpanded(true);
			}
			item.setExpanded(true);
		}
	}

}
