/*
 * Edits unit type records: a table lists each unit type with the security group names linked to
 * it, and a form below holds a name field and a checkbox tree of security groups for adding or
 * modifying one. Clicks on the table's edit column load a row into the form and keep its object in
 * selectBo, which the OK handler saves before rewriting that record's UnitTypeGroup link rows from
 * the checked tree items. update runs refreshGroup before reloading the table because the label
 * provider turns group ids into names through groupMap, which refreshGroup fills.
 */
package com.obmero.workorder.datadictionary.unit;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.ISecurityGroup;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.ecc.authorization.ItossAuthorizeServiceImpl;
import com.obmero.ecc.authorization.PermissionFactory;
import com.obmero.ecc.constants.Operation;
import com.obmero.ecc.constants.Resource;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.entities.ImageKeys;
import com.obmero.workorder.nls.WorkOrderMessage;
import com.obmero.workorder.utils.WorkOrderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class UnitTypeDetailsPage implements IDetailsPage   {

	private IManagedForm mform;
	private TableViewer viewer;
	private Table table;
	private ISiteviewApi api;
	private Text unitTypeText;
	private Button okButton;
	private Button cancelButton;
	/**
	 * The unit type being edited, or null while the form is in add mode; the OK handler creates a
	 * new UnitType object when this is null and sets it back to null after a successful save.
	 */
	private BusinessObject selectBo;
	private Tree groupTree;
	/**
	 * Security group id to group name, filled by refreshGroup and read by the label provider to
	 * build the text of column 1.
	 */
	private Map<String,String> groupMap = new HashMap<String,String>();
	
	public UnitTypeDetailsPage() {
		// One API handle taken at construction serves every query, save and delete on this page.
		api = ConnectionBroker.get_SiteviewApi();
	}
	
	@Override
	public void initialize(IManagedForm form) {
		mform = form;
	}

	@Override
	public void createContents(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		FormToolkit toolkit = mform.getToolkit();
		// Column order fixes the indexes used below: 0 is the name, 1 the linked groups, 2 the
		// edit icon and 3 the delete icon, and both the mouse handler and the label provider
		// depend on these positions.
		String[] names = {WorkOrderMessage.get().UNIT_TYPE+WorkOrderMessage.get().NAME,WorkOrderMessage.get().MANUFACTURER,WorkOrderMessage.get().EDIT,WorkOrderMessage.get().DELETE};
		int[] widths = {150,250,60,60};
		Section tableSection = WorkOrderUtils.createTableSection(toolkit, parent, WorkOrderMessage.get().UNIT_TYPE+WorkOrderMessage.get().LIST);
		tableSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		viewer = WorkOrderUtils.createTableViewer((Composite)tableSection.getClient(), names, widths);
		table = viewer.getTable();	
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 300;
		table.setLayoutData(data);
		viewer.setLabelProvider(new UnitTypeLabelProvider());
		Section opSection = WorkOrderUtils.createOpSection(toolkit, parent ,WorkOrderMessage.get().ADD+WorkOrderMessage.get().UNIT_TYPE);
		final Composite opComposite = (Composite)opSection.getClient();
		unitTypeText = WorkOrderUtils.createLabelAndText(opComposite, WorkOrderMessage.get().UNIT_TYPE+WorkOrderMessage.get().NAME);
		opSection.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL |GridData.FILL_BOTH));
		
		Label roleLabel = new Label(opComposite,SWT.NULL);
		roleLabel.setText(WorkOrderMessage.get().MANUFACTURER);
		Composite roleComposite = new Composite(opComposite,SWT.BORDER);
		roleComposite.setLayout(new GridLayout(1,false));
		GridData roleData = new GridData();
		roleData.widthHint = 310;
		roleData.heightHint = 200;
		roleComposite.setLayoutData(roleData);
		groupTree = new Tree(roleComposite,SWT.CHECK);
		groupTree.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL |GridData.FILL_BOTH));
		// The created buttons come back in the returned array in the order of the labels, so index
		// 0 is the add/modify button and index 1 is cancel.
		Button[] buttons = WorkOrderUtils.createButtonComposite(opComposite, new Button[]{okButton,cancelButton}, new String[]{WorkOrderMessage.get().ADD,WorkOrderMessage.get().CANCEL},new int[]{80,80} );
		okButton = buttons[0];
		cancelButton = buttons[1];
		// clicks on the edit (2) and delete (3) columns act on the row's object
		table.addListener(SWT.MouseDown, new Listener() {
				public void handleEvent(Event event) {
					Point point = new Point(event.x, event.y);
					TableItem tableItem = table.getItem(point);
					if (tableItem==null||tableItem.isDisposed()) return;
					// Stays -1 when the click falls inside the row but outside every cell's
					// bounds, and then neither branch below runs.
					int column = -1;
					for (int i = 0; i < table.getColumnCount(); i++) {
						Rectangle rec = tableItem.getBounds(i);
						if (rec.contains(point)){
							column = i;
						}
					}
					// Permissions are looked up again on each click, with "*" as the instance, so
					// the edit and delete columns respond only for a user who holds them at that
					// moment.
					boolean editflag = ItossAuthorizeServiceImpl.getInstance().isPermitted(
							PermissionFactory.createPermission(Resource.PROCESS_EDIT.getType(),
									Operation.PROCESS_EDIT.getOperationString(),"*"));
					boolean deleteflag = ItossAuthorizeServiceImpl.getInstance().isPermitted(
							PermissionFactory.createPermission(Resource.PROCESS_DELETE.getType(),
									Operation.PROCESS_DELETE.getOperationString(),"*"));
					if (column==2&&editflag) {
						selectBo = (BusinessObject) tableItem.getData();
						unitTypeText.setText(DBUtils.getFieldValueStr(selectBo, "Name"));
						try {
							// Checks exactly the groups that are already linked to this record and
							// unchecks all others.
							fillBackTree(selectBo.get_RecId());
						} catch (SiteviewException e) {
							e.printStackTrace();
						}
						opSection.setText(WorkOrderMessage.get().MODIFY+WorkOrderMessage.get().UNIT_TYPE);
						okButton.setText(WorkOrderMessage.get().MODIFY);
						// editflag is true inside this branch, so the button is enabled for
						// modifying even if the add permission disabled it at creation.
						okButton.setEnabled(editflag);
					}else if(column==3&&deleteflag){ 
				        if(MessageDialog.openConfirm(Display.getCurrent().getActiveShell(),
								WorkOrderMessage.get().PROMPT, WorkOrderMessage.get().PROMPT_DELETE)){
								BusinessObject bo = (BusinessObject) tableItem.getData();
								try {
									// The link rows are removed only when the object delete
									// reports success, while refresh and the reset to add mode run
									// in either case.
									if(bo.DeleteObject(api).get_Success()){//need the nested delete
										DBUtils.delete("DELETE FROM UnitTypeGroup WHERE UnitTypeId = '"+bo.get_RecId()+"'",api);	
									}
									refresh();
									opSection.setText(WorkOrderMessage.get().ADD+WorkOrderMessage.get().UNIT_TYPE);
									okButton.setText(WorkOrderMessage.get().ADD);
									selectBo = null;
								} catch (SiteviewException e) {
									e.printStackTrace();
								}
				        }
					}
				}
		});
		
		boolean addflag = ItossAuthorizeServiceImpl.getInstance().isPermitted(
				PermissionFactory.createPermission(Resource.PROCESS_ADD.getType(),
						Operation.PROCESS_ADD.getOperationString(),"*"));
		// The add permission is read once when the contents are built, and the OK handler reuses
		// this value to restore the button state after each save.
		okButton.setEnabled(addflag);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String name = unitTypeText.getText().trim();
				// Nothing is saved unless validate accepts the trimmed name.
				if (WorkOrderUtils.validate(new String[]{WorkOrderMessage.get().UNIT_TYPE+"1"+WorkOrderMessage.get().NAME}, new String[]{name})){					
					try {
						if (selectBo==null) {
							selectBo = DBUtils.createBusinessObject("UnitType", api);
						}
						// After a successful save the links are rebuilt from scratch: every
						// existing UnitTypeGroup row for the record is deleted, then one row is
						// written for each checked tree item, holding the record id and the item's
						// group id. If saveBo returns false, selectBo keeps its value, so the next
						// click saves the same object again.
						if(WorkOrderUtils.saveBo(api, selectBo, new String[]{"Name"}, new String[]{name})){
							DBUtils.delete("DELETE FROM UnitTypeGroup WHERE UnitTypeId = '"+selectBo.get_RecId()+"'",api);
							for(TreeItem item:groupTree.getItems()){
								if(item.getChecked()){
									BusinessObject linkBo = DBUtils.createBusinessObject("UnitTypeGroup", api);
									WorkOrderUtils.saveBo(api, linkBo, new String[]{"UnitTypeId","GroupId"}, new String[]{selectBo.get_RecId(),item.getData().toString()});
								}
							}
							refresh();
							selectBo = null;
						}
						// After every attempt the form returns to add mode, and the button's
						// enabled state follows addflag again.
						opSection.setText(WorkOrderMessage.get().ADD+WorkOrderMessage.get().UNIT_TYPE);
						okButton.setText(WorkOrderMessage.get().ADD);
						okButton.setEnabled(addflag);
					} catch (SiteviewException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel clears only the name and the selection; the tree's check marks stay as
				// they were.
				WorkOrderUtils.clearText(new Text[]{unitTypeText});
				selectBo = null;
				opSection.setText(WorkOrderMessage.get().ADD+WorkOrderMessage.get().UNIT_TYPE);
				okButton.setText(WorkOrderMessage.get().ADD);
			}
		});
	}

	/**
	 * Reads the link rows for the given id and sets each tree item's check mark according to
	 * whether its data, the group id, is among their GroupId values. An id with no link rows
	 * leaves every item unchecked.
	 */
	protected void fillBackTree(String unitTypeId) {
		String sql = "SELECT * FROM UnitTypeGroup WHERE UnitTypeId = '"+unitTypeId+"'";
		DataTable table = DBUtils.select(sql, api);
		List<String> groupIds = new ArrayList<String>();
		for(DataRow row:table.get_Rows()){
			groupIds.add(row.get("GroupId").toString());
		}
		for(TreeItem item:groupTree.getItems()){
			if(groupIds.contains(item.getData())){
				item.setChecked(true);
			}else{
				item.setChecked(false);
			}
		}
	}
	/**
	 * Renders a BusinessObject row: text in columns 0 and 1, icons in columns 2 and 3, and an
	 * empty string or no image anywhere else.
	 */
	class UnitTypeLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			switch (columnIndex) {
			case 2:
				return ImageKeys.getImage("icons/ico/edit.png");
			case 3:
				return ImageKeys.getImage("icons/ico/DeleteMonitor.png");
			default:
				break;
			}
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			BusinessObject bo = (BusinessObject) element;
			String str = "";
			switch (columnIndex) {
			case 0:
				str = DBUtils.getFieldValueStr(bo, "Name");
				break;
			case 1:
				// Joins the names of the linked groups with commas in query row order, for example
				// links to groups named Ops and Net give "Ops,Net"; an id with no groupMap entry
				// is appended as the text null.
				StringBuilder sb = new StringBuilder();
				try {
					// A separate query runs for every row each time this column's label is
					// requested.
					String sql = "SELECT * FROM UnitTypeGroup WHERE UnitTypeId = '"+bo.get_RecId()+"'";
					DataTable table = DBUtils.select(sql, api);
					for(DataRow row:table.get_Rows()){
						String groupId = (String)row.get("GroupId");
						String text = groupMap.get(groupId);
						if(sb.length()>0){
							sb.append(",");
						}
						sb.append(text);
					}
					str = sb.toString();
				} catch (SiteviewException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			return str;
		}
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public void commit(boolean onSave) {
		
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
		// Reloads the tree and the table, then empties the name field; the form's title and button
		// text are left to the caller.
		update();
		WorkOrderUtils.clearText(new Text[]{unitTypeText});
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		// Any selection in the master part reloads the whole page, whatever the selection holds.
		update();
	}
	private void update () {
		refreshGroup();
		WorkOrderUtils.refreshTableViewer(api, viewer, "UnitType");
	}
	
	/**
	 * Disposes the current tree items, then adds one unchecked item for each group name returned
	 * by the security service, storing the group id as item data and recording the id-to-name pair
	 * in groupMap. A SiteviewException partway through leaves the tree holding only the groups
	 * added so far.
	 */
	private void refreshGroup() {
		try {
			for(TreeItem item:groupTree.getItems()){
				item.dispose();
			}
			String[] groupNames = api.get_SecurityService().GetSecurityGroupNames();
			for(String name:groupNames){
				ISecurityGroup group = api.get_SecurityService().GetSecurityGroupCopyByName(name);
				TreeItem item = new TreeItem(groupTree,SWT.NULL);
				item.setText(name);
				item.setData(group.get_Id());
				groupMap.put(group.get_Id(), name);
			}
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}
}
