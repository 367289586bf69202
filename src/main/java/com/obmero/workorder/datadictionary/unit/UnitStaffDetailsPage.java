/*
 * Provides a forms details page for keeping unit staff records: a paged, searchable table lists
 * staff, and a form beside a checkable list of units adds, edits or deletes one record. The table
 * is filled by a UnitStaffListService page loader that shares unitMap, the unit lookup map that
 * refreshTree rebuilds from the Unit table. Clicking the edit column loads a row into the form and
 * sets selectBo, which makes the OK button save that record instead of creating a new UnitStaff
 * object. The delete column removes the row and blanks the Principal of any unit that pointed at
 * it. Saving with the charge box set rewrites Unit.Principal so the person leads the ticked units,
 * after checking that none of them already has another principal. initialize must run before
 * createContents, which takes its toolkit from the managed form.
 */
package com.obmero.workorder.datadictionary.unit;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.authorization.ItossAuthorizeServiceImpl;
import com.obmero.ecc.constants.Operation;
import com.obmero.ecc.constants.Resource;
import com.obmero.utils.control.LayoutUtils;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.entities.ImageKeys;
import com.obmero.utils.pagination.PageableTable;
import com.obmero.workorder.datadictionary.unit.data.UnitStaffFilter;
import com.obmero.workorder.datadictionary.unit.data.UnitStaffListService;
import com.obmero.workorder.datadictionary.unit.nls.DataDictionaryUnitMessage;
import com.obmero.workorder.nls.WorkOrderMessage;
import com.obmero.workorder.utils.WorkOrderUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class UnitStaffDetailsPage implements IDetailsPage {
	/** Takes the person, by RecId, off every unit it is the principal of. */
	private static final String CLEAR_PRINCIPAL_SQL = "UPDATE Unit SET Principal = '' WHERE Principal = ?";
	/**
	 * Set by initialize and read by createContents for its FormToolkit, so createContents fails if
	 * called first.
	 */
	private IManagedForm mform;
	private TableViewer viewer;
	private Table table;
	private ISiteviewApi api;
	private Text unitStaffText, phoneText;
	private ContainerCheckedTreeViewer checkedTreeViewer;
	private Tree unitTree;
	private Button isMainButton;
	private Button okButton, cancelButton;
	/**
	 * Null means the form is in add mode; when set by the edit column it holds the row being
	 * edited, and the OK handler looks up that record by its id.
	 */
	private UnitStaffObject selectBo;
	/**
	 * Holds two kinds of entry per unit: RecId to name, and RecId + "num" to the unit number as
	 * text, e.g. unit "A1" named X with number 3 gives "A1" -> X and "A1num" -> "3". The same map
	 * object is handed to the list service.
	 */
	private Map<String, String> unitMap = new HashMap<>();
	private Text addressText;
	private Text acronymText;
	/**
	 * Tracks the sort column and direction used by the header click handler from
	 * getSelectionAdapter.
	 */
	private UnitStaffListComparator comparator = new UnitStaffListComparator();
	private PageableTable pageableTable;
	private UnitStaffFilter filter;
	private UnitStaffListService listService;
	/**
	 * Add permission, read once in createContents; OK is re-enabled with it whenever the form
	 * returns to add mode.
	 */
	private boolean addflag;

	public UnitStaffDetailsPage() {
		// The Siteview API from the connection broker serves every query and update on this page.
		api = ConnectionBroker.get_SiteviewApi();
	}

	@Override
	public void initialize(IManagedForm mform) {
		this.mform = mform;
	}

	@Override
	public void createContents(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		FormToolkit toolkit = mform.getToolkit();
		String[] names = { WorkOrderMessage.get().UNIT_STAFF + WorkOrderMessage.get().NAME, DataDictionaryUnitMessage.get().NAME_ABBR,
				WorkOrderMessage.get().PHONE, WorkOrderMessage.get().BELONG_UNIT, DataDictionaryUnitMessage.get().ADDRESS,
				WorkOrderMessage.get().IS_PERSON_CHARGE, WorkOrderMessage.get().EDIT, WorkOrderMessage.get().DELETE };
		// Pixel widths in the same order as names; index 6 is the edit column and 7 the delete
		// column, which the mouse handler and label provider test by number.
		int[] widths = { 100, 100, 145, 200, 300, 110, 60, 60 };
		Section tableSection = WorkOrderUtils.createTableSection(toolkit, parent, WorkOrderMessage.get().UNIT_STAFF + WorkOrderMessage.get().LIST);
		Composite composite = (Composite) tableSection.getClient();
		{
			Composite searchComposite = new Composite(composite, SWT.NONE);
			GridLayoutFactory.fillDefaults().numColumns(3).applyTo(searchComposite);
			Label label = new Label(searchComposite, SWT.WRAP);
			label.setText("单位人员名称");
			Text searchText = new Text(searchComposite, SWT.BORDER);
			searchText.setLayoutData(LayoutUtils.getGridDataWidth(100));
			Button searchButton = new Button(searchComposite, SWT.WRAP);
			searchButton.setText("查询");
			searchButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// The filter object is shared with the list service; refreshing the pageable
					// table reloads with the new name.
					filter.setName(searchText.getText().trim());
					listService.setFilter(filter);
					pageableTable.refresh();
				}

			});
		}
		// Only six property names for eight columns: the edit and delete columns show icons and
		// take no data.
		String[] propertyNames = { "name", "acronym", "phone", "units", "homeAddress", "isMain" };
		String[] queryPropertyNames = { "Name", "Acronym", "Phone", "UnitIds", "HomeAddress", "isMain" };
		pageableTable = new PageableTable(composite, SWT.NONE, SWT.NONE, names, widths, propertyNames, queryPropertyNames);
		pageableTable.setLayoutData(new GridData(GridData.FILL_BOTH));
		viewer = pageableTable.getViewer();
		GridData tableData = new GridData(GridData.FILL_HORIZONTAL);
		tableData.heightHint = 300;
		tableSection.setLayoutData(tableData);
		table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(tableData);
		tableSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new UnitStaffLabelProvider());
		filter = new UnitStaffFilter();
		// Created after the filter so the service starts with an empty filter; it receives unitMap
		// before refreshTree fills it and sees later refills because the map object is kept.
		listService = new UnitStaffListService(api, unitMap, filter);
		pageableTable.setPageLoader(listService);
		pageableTable.setPagingQuery(true);
		Section opSection = WorkOrderUtils.createOpSection(toolkit, parent, WorkOrderMessage.get().ADD + WorkOrderMessage.get().UNIT_STAFF, 2);
		opSection.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite opComposite = (Composite) opSection.getClient();
		Composite treeComposite = new Composite(opComposite, SWT.NONE);
		treeComposite.setLayout(new GridLayout());
		Composite fieldComposite = new Composite(opComposite, SWT.NONE);
		fieldComposite.setLayout(new GridLayout(2, false));
		Label label = new Label(treeComposite, SWT.WRAP);
		label.setText(WorkOrderMessage.get().BELONG_UNIT);
		PatternFilter patternFilter = new PatternFilter();
		// Replaces the default viewer with a ContainerCheckedTreeViewer so the unit list has check
		// boxes that can be read and set as elements.
		FilteredTree filteredTree = new FilteredTree(treeComposite, SWT.CHECK | SWT.BORDER, patternFilter, true) {
			@Override
			protected TreeViewer doCreateTreeViewer(Composite parent, int style) {
				return new ContainerCheckedTreeViewer(parent, style);
			}

		};
		checkedTreeViewer = (ContainerCheckedTreeViewer) filteredTree.getViewer();
		unitTree = checkedTreeViewer.getTree();
		GridData data = new GridData();
		data.widthHint = 308;
		data.heightHint = 190;
		// Spans the six rows of fields to the right so the unit list sits beside all of them.
		data.verticalSpan = 6;
		filteredTree.setLayoutData(data);
		checkedTreeViewer.setContentProvider(new UnitTreeContentProvider());
		checkedTreeViewer.setLabelProvider(new UnitTreeLabelProvider());

		data = new GridData();
		data.widthHint = 300;
		Label nameLabel = new Label(fieldComposite, SWT.WRAP);
		nameLabel.setText("人员名称");
		unitStaffText = new Text(fieldComposite, SWT.BORDER);
		unitStaffText.setLayoutData(data);
		Label acronymLabel = new Label(fieldComposite, SWT.WRAP);
		acronymLabel.setText("名称简写");
		acronymText = new Text(fieldComposite, SWT.BORDER);
		acronymText.setLayoutData(data);

		Label phoneLabel = new Label(fieldComposite, SWT.WRAP);
		phoneLabel.setText("联系电话");
		phoneText = new Text(fieldComposite, SWT.BORDER);
		phoneText.setLayoutData(data);
		data = new GridData();
		data.horizontalSpan = 2;
		Label addressLabel = new Label(fieldComposite, SWT.WRAP);
		addressLabel.setText("详细地址");
		addressLabel.setLayoutData(data);
		addressText = new Text(fieldComposite, SWT.BORDER);
		data = new GridData();
		data.horizontalSpan = 2;
		data.widthHint = 360;
		addressText.setLayoutData(data);
		isMainButton = new Button(fieldComposite, SWT.CHECK);
		isMainButton.setText(WorkOrderMessage.get().IS_PERSON_CHARGE);
		isMainButton.setLayoutData(data);
		// Needs checkedTreeViewer to exist, so it must stay after the tree is built; it also fills
		// unitMap for the first page load.
		refreshTree();

		// The returned array supplies the real buttons; okButton and cancelButton are only
		// assigned from it afterwards.
		Button[] buttons = WorkOrderUtils.createButtonComposite(opComposite, new Button[] { okButton, cancelButton },
				new String[] { WorkOrderMessage.get().ADD, WorkOrderMessage.get().CANCEL }, new int[] { 80, 80 });
		okButton = buttons[0];
		cancelButton = buttons[1];
		// Finds which cell was clicked by hit-testing, since the edit and delete icons are plain
		// table cells, not buttons.
		table.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				Point point = new Point(event.x, event.y);
				TableItem tableItem = table.getItem(point);
				if (tableItem != null && !tableItem.isDisposed()) {
					// Stays -1 when the point falls in no cell bounds, so neither branch runs.
					int column = -1;
					for (int i = 0; i < table.getColumnCount(); i++) {
						Rectangle rec = tableItem.getBounds(i);
						if (rec.contains(point)) {
							column = i;
						}
					}
					// Rights are checked on every click, so a changed permission takes effect
					// without reopening the page.
					boolean editflag = ItossAuthorizeServiceImpl.getInstance().isPermitted(Resource.PROCESS_EDIT.getType(),
							Operation.PROCESS_EDIT.getOperationString(), "*");
					boolean deleteflag = ItossAuthorizeServiceImpl.getInstance().isPermitted(Resource.PROCESS_DELETE.getType(),
							Operation.PROCESS_DELETE.getOperationString(), "*");
					if (column == 6 && editflag) {
						selectBo = (UnitStaffObject) tableItem.getData();
						unitStaffText.setText(selectBo.getName());
						acronymText.setText(selectBo.getAcronym());
						phoneText.setText(selectBo.getPhone());
						fillBackTree(selectBo.getUnitsIds());
						addressText.setText(selectBo.getHomeAddress());
						// The row shows isMain as text, so the box is ticked only when it equals
						// the YES message; a null value leaves it clear.
						isMainButton.setSelection(selectBo.getIsMain() == null ? false : selectBo.getIsMain()
								.equals(WorkOrderMessage.get().YES));
						opSection.setText(WorkOrderMessage.get().EDIT + WorkOrderMessage.get().SCHOOL_INFO);
						okButton.setText(WorkOrderMessage.get().MODIFY);
						okButton.setEnabled(editflag);
					} else if (column == 7 && deleteflag) {
						if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), WorkOrderMessage.get().PROMPT,
								WorkOrderMessage.get().PROMPT_DELETE)) {
							UnitStaffObject bo = (UnitStaffObject) tableItem.getData();
							String sql = "DELETE FROM UnitStaff WHERE RecId = '" + bo.getId() + "'";
							DBUtils.delete(sql, api);
							String updateSql = "UPDATE Unit SET Principal = '' WHERE Principal='" + bo.getId() + "'";
							DBUtils.updateOrDelete(updateSql, api);
							refresh();
						}
						// This reset to add mode runs whether or not the delete was confirmed.
						opSection.setText(WorkOrderMessage.get().ADD + WorkOrderMessage.get().SCHOOL_INFO);
						okButton.setText(WorkOrderMessage.get().ADD);
						okButton.setEnabled(addflag);
						selectBo = null;
					}
				}
			}
		});
		addflag = ItossAuthorizeServiceImpl.getInstance().isPermitted(Resource.PROCESS_ADD.getType(),
				Operation.PROCESS_ADD.getOperationString(), "*");
		okButton.setEnabled(addflag);
		okButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Name is the only required field; validate checks it before anything touches the
				// database.
				String name = unitStaffText.getText().trim();
				String phone = phoneText.getText().trim();
				String homeAddress = addressText.getText().trim();
				String acronym = acronymText.getText().trim();
				String[] fields = new String[] { WorkOrderMessage.get().UNIT_STAFF + WorkOrderMessage.get().NAME };
				String[] values = new String[] { name };
				if (WorkOrderUtils.validate(fields, values)) {
					try {
						// Phones longer than 25 characters are refused before any query runs.
						if (phone.length() > 25) {
							MessageDialog.openWarning(Display.getCurrent().getActiveShell(), WorkOrderMessage.get().PROMPT, "联系电话输入有误,请重新输入!");
							return;
						}
						String unitIds = getCheckedUnitIds();
						BusinessObject bo = null;
						// In edit mode the record is reloaded by RecId; if it is gone, a new one
						// is created, so the save then adds a record.
						if (selectBo != null) {
							bo = DBQueryUtils.queryOnlyBo("RecId", selectBo.getId(), "UnitStaff", api);
						}
						if (bo == null) {
							bo = DBUtils.createBusinessObject("UnitStaff", api);
						}
						// With the charge box set, each ticked unit is checked first; a unit
						// counts as taken when its Principal is non-empty and is not this person's
						// RecId, and the first such unit stops the save with its name from
						// unitMap.
						if (isMainButton.getSelection()) {
							if (unitIds.length() > 0) {
								String[] idArr = unitIds.split(",", -1);
								boolean hasMain = false;
								String takenUnitId = "";
								for (String id : idArr) {
									String sql = "SELECT * FROM Unit WHERE RecId = '" + id + "'";
									DataRow row = DBUtils.getDataRow(api, sql);
									if (row != null && row.get("Principal") != null && !"".equals(row.get("Principal"))
											&& !bo.get_RecId().equals(row.get("Principal").toString())) {
										hasMain = row.get("Principal") != null;
										takenUnitId = id;
										break;
									}
								}
								if (hasMain) {
									MessageDialog.openWarning(Display.getCurrent().getActiveShell(), WorkOrderMessage.get().PROMPT, "'" + unitMap.get(takenUnitId)
											+ "'" + WorkOrderMessage.get().HAVE_PRINCIPAL);
									return;
								}
							}
							// this person is the principal of the ticked units only
							api.get_NativeSQLSupportService().ExecuteNativeSQL(CLEAR_PRINCIPAL_SQL, bo.get_RecId());
							// With no unit ticked, splitting "" yields one empty id, so the IN
							// list becomes '' and no RecId of that value is expected to match.
							String[] idArr = unitIds.split(",", -1);
							StringBuilder idSb = new StringBuilder();
							for (String unitId : idArr) {
								if (idSb.length() > 0) {
									idSb.append(",");
								}
								idSb.append("'" + unitId + "'");
							}
							// Sets this person as principal of all ticked units in one statement,
							// e.g. ids a,b give RecId IN ('a','b').
							if (idSb.length() > 0) {
								String updateSql = "UPDATE Unit SET Principal = '" + bo.get_RecId() + "' WHERE RecId IN (" + idSb.toString() + ")";
								DBUtils.updateOrDelete(updateSql, api);
							}
						} else {
							// Without the charge box the person is removed as principal of every
							// unit.
							api.get_NativeSQLSupportService().ExecuteNativeSQL(CLEAR_PRINCIPAL_SQL, bo.get_RecId());
						}
						// Stored as a boolean, while the table shows isMain as the YES text.
						bo.GetField("isMain").SetValue(new SiteviewValue(isMainButton.getSelection()));
						// The form is reset only when saveBo reports success; on failure the
						// entered values stay for another try.
						if (WorkOrderUtils.saveBo(api, bo, new String[] { "Name", "Phone", "UnitIds", "HomeAddress", "Acronym" }, new String[] {
								name, phone, unitIds, homeAddress, acronym })) {
							refresh();
							selectBo = null;
							okButton.setEnabled(addflag);
							WorkOrderUtils.clearText(new Text[] { unitStaffText, phoneText, acronymText, addressText });
							isMainButton.setSelection(false);
							opSection.setText(WorkOrderMessage.get().ADD + WorkOrderMessage.get().SCHOOL_INFO);
							okButton.setText(WorkOrderMessage.get().ADD);
						}
					} catch (SiteviewException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		// Returns the form to add mode, clearing fields, ticks and the edited row.
		cancelButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				WorkOrderUtils.clearText(new Text[] { unitStaffText, phoneText, acronymText, addressText });
				isMainButton.setSelection(false);
				selectBo = null;
				checkedTreeViewer.setCheckedElements(new Object[0]);
				opSection.setText(WorkOrderMessage.get().ADD + WorkOrderMessage.get().SCHOOL_INFO);
				okButton.setText(WorkOrderMessage.get().ADD);
				okButton.setEnabled(addflag);
			}

		});

	}

	/**
	 * Header click handler: clicking the same column flips the direction, a new column starts
	 * descending, and the table's sort arrow follows the comparator.
	 */
	private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comparator.setColumn(index);
				int dir = comparator.getDirection();
				viewer.getTable().setSortDirection(dir);
				viewer.getTable().setSortColumn(column);
				viewer.refresh();
			}
		};
	}

	public class UnitTreeLabelProvider extends LabelProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public Image getImage(Object element) {
			return null;
		}

		@Override
		public String getText(Object element) {
			// Shows each unit as number-name, e.g. 3-X.
			return ((UnitVO) element).getUnitNumber() + "-" + ((UnitVO) element).getName();
		}

	}

	/**
	 * Serves a flat list: the input list or array is the top level and no element has children.
	 */
	public static class UnitTreeContentProvider implements ITreeContentProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public Object[] getElements(Object parent) {
			if (parent instanceof Object[]) {
				return (Object[]) parent;
			} else if (parent instanceof Collection) {
				return ((Collection<?>) parent).toArray();
			} else {
				return new Object[0];
			}
		}

		@Override
		public Object getParent(Object child) {
			return child;
		}

		@Override
		public Object[] getChildren(Object parent) {
			return new Object[0];
		}

		@Override
		public boolean hasChildren(Object parent) {
			return false;
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}

		@Override
		public void dispose() {
		}
	}

	/**
	 * Ticks each top-level unit whose id is in the comma-separated ids, e.g. "a,b" ticks units a
	 * and b; all ticks are cleared first so none from an earlier row remain.
	 */
	protected void fillBackTree(String ids) {
		checkedTreeViewer.setCheckedElements(new Object[0]);
		if (ids != null && !ids.isEmpty()) {
			List<String> idList = Arrays.asList(ids.split(",", -1));
			for (TreeItem item : unitTree.getItems()) {
				// Only top-level items are searched, which covers every unit because the tree is
				// flat.
				if (idList.contains(((UnitVO) item.getData()).getId())) {
					item.setChecked(true);
				}
			}
		} else {
			for (TreeItem item : unitTree.getItems()) {
				item.setChecked(false);
			}
		}
	}

	/**
	 * Joins the ticked units' RecIds with commas in viewer order; returns "" when none is ticked.
	 */
	private String getCheckedUnitIds() {
		StringBuilder sb = new StringBuilder();
		for (Object obj : checkedTreeViewer.getCheckedElements()) {
			UnitVO unitVO = (UnitVO) obj;
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(unitVO.getId());
		}
		return sb.toString();
	}

	/**
	 * Reloads every unit in UnitNumber order, rebuilding both the tree input and the shared
	 * unitMap.
	 */
	private void refreshTree() {
		List<UnitVO> units = new ArrayList<>();
		unitMap.clear();
		String sql = "SELECT * FROM Unit ORDER BY UnitNumber";
		DataTable dataTable = DBUtils.select(sql, api);
		for (DataRow row : dataTable.get_Rows()) {
			String name = row.get("Name").toString();
			String id = row.get("RecId").toString();
			unitMap.put(id, name);
			UnitVO unitVO = new UnitVO(name);
			unitVO.setId(id);
			// A null UnitNumber becomes 0, so such units show as 0-name.
			int number = row.get("UnitNumber") == null ? 0 : (int) row.get("UnitNumber");
			unitMap.put(id + "num", number + "");
			unitVO.setUnitNumber(number);
			units.add(unitVO);
		}
		checkedTreeViewer.setInput(units);
	}

	/**
	 * Maps a UnitStaffObject to table cells: text for columns 0 to 5, icons only for the edit and
	 * delete columns.
	 */
	class UnitStaffLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			switch (columnIndex) {
				case 6:
					return ImageKeys.getImage("icons/ico/edit.png");// 图标
				case 7:
					return ImageKeys.getImage("icons/ico/DeleteMonitor.png");// 图标
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			UnitStaffObject bo = (UnitStaffObject) element;
			String str = "";
			// Any other index leaves the text empty.
			switch (columnIndex) {
				case 0:
					str = bo.getName();
					break;
				case 1:
					str = bo.getAcronym();
					break;
				case 2:
					str = bo.getPhone();
					break;
				case 3:
					str = bo.getUnits();
					break;
				case 4:
					str = bo.getHomeAddress();
					break;
				case 5:
					str = bo.getIsMain();
					break;
			}
			return str;
		}
	}

	/**
	 * Reloads units and sends the table back to its first page, which triggers a fresh load
	 * through the page loader.
	 */
	private void update() {
		refreshTree();
		pageableTable.setCurrentPage(0);
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		update();
	}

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

	/**
	 * Reloads data, then clears the form inputs and unit ticks; it is called after a delete and
	 * after a save.
	 */
	public void refresh() {
		update();
		WorkOrderUtils.clearText(new Text[] { unitStaffText, phoneText, acronymText, addressText });
		isMainButton.setSelection(false);
		checkedTreeViewer.setCheckedElements(new Object[0]);
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	// 列收尾的比较器
	class UnitStaffListComparator extends ViewerComparator {
		private static final long serialVersionUID = 1L;
		/**
		 * Index of the column sorted on; 0 sorts by name.
		 */
		private int propertyIndex;
		private static final int DESCENDING = 1;
		/**
		 * Flips between 1 (descending) and 0 via 1 - direction.
		 */
		private int direction = DESCENDING;

		public UnitStaffListComparator() {
			this.propertyIndex = 0;
			direction = DESCENDING;
		}

		public int getDirection() {
			// Translates the internal flag to the SWT sort arrow constant.
			return direction == DESCENDING ? SWT.DOWN : SWT.UP;
		}

		public void setColumn(int column) {
			if (column == this.propertyIndex) {
				// 如果是同一列，切换升序还是降序
				direction = 1 - direction;
			} else {
				this.propertyIndex = column;
				direction = DESCENDING;
			}
		}

		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			BusinessObject p1 = (BusinessObject) e1;
			BusinessObject p2 = (BusinessObject) e2;
			int rc = 0;
			Collator collator = Collator.getInstance(Locale.CHINA);
			switch (propertyIndex) {
				case 0:
					rc = collator.getCollationKey(DBUtils.getFieldValueStr(p1, "Name")).compareTo(collator.getCollationKey(DBUtils.getFieldValueStr(p2, "Name")));
					break;
				case 1:
					rc = DBUtils.getFieldValueStr(p1, "Acronym").compareTo(DBUtils.getFieldValueStr(p2, "Acronym"));
					break;
				case 2:
					rc = DBUtils.getFieldValueStr(p1, "Phone").compareTo(DBUtils.getFieldValueStr(p2, "Phone"));
					break;
				case 3:
					// Sorts by the number of each row's first unit, found through the id + "num"
					// entries of unitMap.
					StringBuilder sb = new StringBuilder();
					String ids = DBUtils.getFieldValueStr(p1, "UnitIds");
					String num1 = "";
					String num2 = "";
					if (ids != null && !ids.isEmpty()) {
						String[] idArr = ids.split(",", -1);
						for (String id : idArr) {
							if (sb.length() > 0) {
								sb.append(",");
							}
							sb.append(unitMap.get(id + "num") + "-" + unitMap.get(id));
							if (num1.length() == 0) {
								num1 = unitMap.get(id + "num");
							}
						}
					}
					StringBuilder sb1 = new StringBuilder();
					String ids1 = DBUtils.getFieldValueStr(p2, "UnitIds");
					if (ids1 != null && !ids1.isEmpty()) {
						String[] idArr = ids1.split(",", -1);
						for (String id : idArr) {
							if (sb1.length() > 0) {
								sb1.append(",");
							}
							sb1.append(unitMap.get(id + "num") + "-" + unitMap.get(id));
							if (num2.length() == 0) {
								num2 = unitMap.get(id + "num");
							}
						}
					}
					// A missing number on the left gives -1, on the right 1, because parseInt then
					// throws and rc keeps that value; e.g. first units numbered 3 and 7 give -4,
					// which the descending flip turns into 4.
					try {
						if (num1 == null) {
							rc = -1;
						} else if (num2 == null) {
							rc = 1;
						}
						rc = Integer.parseInt(num1) - Integer.parseInt(num2);
					} catch (Exception e) {
					}
					break;
				case 4:
					rc = collator.getCollationKey(DBUtils.getFieldValueStr(p1, "HomeAddress")).compareTo(
							collator.getCollationKey(DBUtils.getFieldValueStr(p2, "HomeAddress")));
					break;
				default:
					rc = 0;
			}
			// If descending order, flip the direction
			if (direction == DESCENDING) {
				// Reverses the ascending result when the direction flag is DESCENDING.
				rc = -rc;
			}
			return rc;
		}
	}
}
