/*
 * Lists Area records in a table and edits them in a form below it, as the details half of a
 * master/details form. A click on the edit column loads a row into the form, a click on the delete
 * column deletes it after a confirm, and a click elsewhere makes the row the parent whose children
 * are listed and under which new areas go. The fields selectBo, parentBo and isEdit, shared by all
 * handlers, decide whether OK creates or modifies and which ParentGroupId is written. initialize
 * must run before createContents, which takes its toolkit from the stored form.
 */
package com.obmero.workorder.datadictionary.unit;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class AreaDetailsPage implements IDetailsPage {
	private IManagedForm mform;
	private TableViewer viewer;
	private Table table;

	/**
	 * Taken once when the page is built and used for every create, save, delete and query.
	 */
	private ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
	private Text nameText;
	private Text codeText;
	private Text descText;
	private Button okButton;
	private Button cancelButton;
	/**
	 * Record being edited; null means the OK button creates a new Area.
	 */
	private BusinessObject selectBo;
	/**
	 * Area whose children the table shows; null means top-level areas, queried with an empty
	 * ParentGroupId.
	 */
	private BusinessObject parentBo;
	/**
	 * True after an edit-column click, so saving keeps the record's own parent.
	 */
	private boolean isEdit;
	/**
	 * Add permission, read once in createContents; every return to add mode enables OK from this
	 * flag alone.
	 */
	private boolean addflag;
	Section opSection;

	@Override
	public void initialize(IManagedForm form) {
		this.mform = form;
	}

	@Override
	public void createContents(Composite parent) {

		parent.setLayout(new FillLayout(SWT.VERTICAL));

		FormToolkit toolkit = mform.getToolkit();

		// 表格显示区
		String[] names = new String[] {
				WorkOrderMessage.get().AREA + WorkOrderMessage.get().NAME,
				WorkOrderMessage.get().SHORTHAND, WorkOrderMessage.get().DESCRIBE, WorkOrderMessage.get().EDIT, WorkOrderMessage.get().DELETE };
		// Column order is fixed: indices 3 and 4 are the edit and delete icon columns that the
		// mouse handler and label provider test for.
		int[] widths = new int[] { 200,120,200, 100, 100};
		Section tableSec = WorkOrderUtils.createTableSection(toolkit, parent, WorkOrderMessage.get().AREA + WorkOrderMessage.get().LIST);
		viewer = WorkOrderUtils.createTableViewer((Composite) tableSec.getClient(), names, widths);
		table = viewer.getTable();
		viewer.setLabelProvider(new AreaLabelProvider());

		// 操作区
		opSection = WorkOrderUtils.createOpSection(toolkit, parent, WorkOrderMessage.get().ADD + WorkOrderMessage.get().AREA);
		Composite opComposite = (Composite) opSection.getClient();

		nameText = WorkOrderUtils.createLabelAndText(opComposite, WorkOrderMessage.get().AREA + WorkOrderMessage.get().NAME);
		codeText = WorkOrderUtils.createLabelAndText(opComposite, WorkOrderMessage.get().SHORTHAND);
		descText = WorkOrderUtils.createLabelAndText(opComposite, WorkOrderMessage.get().DESCRIBE, 200, SWT.V_SCROLL | SWT.H_SCROLL);

		// The buttons used from here on are the ones in the returned array, in the same order as
		// the labels.
		Button[] buttons = WorkOrderUtils.createButtonComposite(opComposite, new Button[] { okButton, cancelButton },
				new String[] { WorkOrderMessage.get().ADD, WorkOrderMessage.get().CANCEL }, new int[] { 80, 80 });
		okButton = buttons[0];
		cancelButton = buttons[1];

		table.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {

				Point pt = new Point(event.x, event.y);
				TableItem item = table.getItem(pt);
				if (item == null || item.isDisposed())
					return;
				// Stays -1 when the click lies in no cell's bounds, which sends it to the last
				// branch and makes the row the parent.
				int index = -1;
				for (int i = 0; i < table.getColumnCount(); i++) {
					Rectangle rec = item.getBounds(i);
					if (rec.contains(pt))
						index = i;
				}

				// Edit and delete permissions are read again on each click.
				boolean editflag = ItossAuthorizeServiceImpl.getInstance().isPermitted(PermissionFactory.createPermission(Resource.PROCESS_EDIT.getType(),
						Operation.PROCESS_EDIT.getOperationString(), "*"));
				boolean deleteflag = ItossAuthorizeServiceImpl.getInstance().isPermitted(PermissionFactory.createPermission(Resource.PROCESS_DELETE.getType(),
						Operation.PROCESS_DELETE.getOperationString(), "*"));
				// Without edit or delete permission, a click on that icon column falls to the last
				// branch and drills into the row instead.
				if (index == 3 && editflag) {
					selectBo = (BusinessObject) item.getData();
					nameText.setText(DBUtils.getFieldValueStr(selectBo, "Name"));
					codeText.setText(DBUtils.getFieldValueStr(selectBo, "Code"));
					descText.setText(DBUtils.getFieldValueStr(selectBo, "AreaDesc"));
					isEdit = true;
					opSection.setText(WorkOrderMessage.get().EDIT + WorkOrderMessage.get().AREA);
					okButton.setText(WorkOrderMessage.get().MODIFY);
					okButton.setEnabled(editflag);
				} else if (index == 4&& deleteflag) {
					if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), WorkOrderMessage.get().PROMPT,
							WorkOrderMessage.get().PROMPT_DELETE)) {
						BusinessObject bo = (BusinessObject) item.getData();
						try {
							bo.DeleteObject(api);
							// Lists the current parent's children again and clears the form
							// fields.
							refresh(parentBo);
						} catch (SiteviewException e) {
							e.printStackTrace();
						}
						// Add mode is restored even when the delete throws.
						isEdit = false;
						selectBo = null;
						opSection.setText(WorkOrderMessage.get().ADD + WorkOrderMessage.get().AREA);
						okButton.setText(WorkOrderMessage.get().ADD);
						okButton.setEnabled(addflag);
					}
				} else {
					// The table then shows this row's children, so the clicked row itself drops
					// out of the list.
					parentBo = (BusinessObject) item.getData();
					String name = DBUtils.getFieldValueStr(parentBo, "Name");
					// The title names the chosen row so the user sees where new areas will be
					// created.
					opSection.setText("在 " + name + " 下创建子区域");
					opSection.layout();
					refresh(parentBo);
					isEdit = false;
					selectBo = null;
					okButton.setText(WorkOrderMessage.get().ADD);
					okButton.setEnabled(addflag);
				}

			}
		});
		addflag = ItossAuthorizeServiceImpl.getInstance().isPermitted(PermissionFactory.createPermission(Resource.PROCESS_ADD.getType(),
				Operation.PROCESS_ADD.getOperationString(), "*"));
		
		okButton.setEnabled(addflag);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only name and shorthand are passed to validate, so the description may be empty.
				String name = nameText.getText().trim();
				String code = codeText.getText().trim();
				String desc = descText.getText().trim();
				// Left empty for a new top-level area, the same value update queries for the top
				// level.
				String parent = "";
				if (!WorkOrderUtils.validate(new String[] { WorkOrderMessage.get().AREA + WorkOrderMessage.get().NAME, WorkOrderMessage.get().SHORTHAND },
						new String[] { name, code }))
					return;
				try {
					if (selectBo == null)
						selectBo = DBUtils.createBusinessObject("Area", api);

					// Editing keeps the record's existing parent so a modify never moves it.
					if (isEdit)
						parent = DBUtils.getFieldValueStr(selectBo, "ParentGroupId");
					else if (parentBo != null)
						parent = parentBo.get_RecId();

					// Field names pair with values by position: Name, Code, AreaDesc,
					// ParentGroupId.
					boolean result = WorkOrderUtils.saveBo(api, selectBo, new String[] { "Name", "Code", "AreaDesc", "ParentGroupId" }, new String[] { name,
							code, desc, parent });
					if (result) {
						refresh(parentBo);
						// Cleared, and the section title and button back to add mode, only on a
						// successful save; on failure the same object is reused on the next click.
						selectBo = null;// 下次编辑应该从编辑按钮开始。
						isEdit = false;
						opSection.setText(WorkOrderMessage.get().ADD + WorkOrderMessage.get().AREA);
						okButton.setText(WorkOrderMessage.get().ADD);
						okButton.setEnabled(addflag);
					}
				} catch (SiteviewException e1) {
					e1.printStackTrace();
				}
			}
		});
		cancelButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Parent stays as it was, so a later add still goes under the currently listed
				// area.
				WorkOrderUtils.clearText(new Text[] { nameText, codeText, descText });
				selectBo = null;
				isEdit = false;
				opSection.setText(WorkOrderMessage.get().ADD + WorkOrderMessage.get().AREA);
				okButton.setText(WorkOrderMessage.get().ADD);
				okButton.setEnabled(addflag);
			}

		});
	}

	/**
	 * Columns 0 to 2 show the Name, Code and AreaDesc fields as text; columns 3 and 4 show only an
	 * icon, and any other index gives a null image and empty text.
	 */
	class AreaLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public Image getColumnImage(Object element, int columnIndex) {

			Image image = null;
			switch (columnIndex) {

			case 3:
				image = ImageKeys.getImage("icons/ico/edit.png");
				break;
			case 4:
				image = ImageKeys.getImage("icons/ico/DeleteMonitor.png");
				break;
			}
			return image;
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
				str = DBUtils.getFieldValueStr(bo, "Code");
				break;
			case 2:
				str = DBUtils.getFieldValueStr(bo, "AreaDesc");
				break;
			}

			return str;
		}

	}

	/**
	 * Fills the table with the Area records whose ParentGroupId matches the parent's RecId, or an
	 * empty string for the top level; if reading the RecId fails, the table keeps its old rows.
	 */
	private void update(BusinessObject parentBo) {

		if (parentBo == null) {
			WorkOrderUtils.refreshTableViewer(api, viewer, "Area", "ParentGroupId", "");
		} else {
			try {
				WorkOrderUtils.refreshTableViewer(api, viewer, "Area", "ParentGroupId", parentBo.get_RecId());
			} catch (SiteviewException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void selectionChanged(IFormPart part, ISelection selection) {
		// Any selection in the master part resets the list, and the level new areas go to, to the top.
		parentBo = null;
		opSection.setText(WorkOrderMessage.get().ADD + WorkOrderMessage.get().AREA);
		update(null);
	}

	/**
	 * Commit does nothing; records are written only by the OK and delete handlers.
	 */
	@Override
	public void commit(boolean onSave) {
	}

	@Override
	public void setFocus() {
	}

	@Override
	public boolean setFormInput(Object input) {
		return false;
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
	 * Does nothing; the overload below does the reload.
	 */
	@Override
	public void refresh() {
	}

	/**
	 * Reloads the children of the given parent and clears the three fields, but does not change
	 * the parentBo field, so where new areas go is unchanged.
	 */
	public void refresh(BusinessObject parentBo) {

		update(parentBo);
		WorkOrderUtils.clearText(new Text[] { nameText, codeText, descText });
	}

}
