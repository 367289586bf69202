/*
 * JFace dialog that creates a new inspection plan or renames an existing one, using the plan name
 * as its only key. A null plan object selects create mode; a non-null one selects edit mode, where
 * its name is prefilled and later used to find the row to update. createDialogArea must run before
 * OK is handled, because it fetches the API connection and builds the name field that
 * buttonPressed reads. On OK the name is validated, checked for uniqueness only if it changed,
 * then saved either as a new business object or by an SQL UPDATE. Any failure returns early so the
 * dialog stays open.
 */
package com.obmero.workorder.inspection.dialog;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.utils.control.ControlUtils;
import com.obmero.utils.date.DateUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.tools.ValidateUtils;
import com.obmero.workorder.inspection.entities.InspectionPlanObject;

import java.util.Date;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * 新建/修改计划弹出框
 * 
 */
public class InspectionPlanDialog extends Dialog{

	private static final long serialVersionUID = 1L;
	private Text nameText;
	
	private ISiteviewApi api;
	/**
	 * Null means create mode. In edit mode only its name is read, and the dialog never writes the
	 * new name back into this object.
	 */
	private InspectionPlanObject bo;
	
	public InspectionPlanDialog(Shell parentShell,InspectionPlanObject bo) {
		super(parentShell);
		this.bo=bo;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("任务计划");
		super.configureShell(newShell);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(500, 150);
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "确定", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "取消", false);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The connection is fetched here rather than in the constructor, so buttonPressed depends
		// on the dialog area having been built first.
		api=ConnectionBroker.get_SiteviewApi();
		Composite composite=new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(10, 10).extendedMargins(10, 10, 10, 0).applyTo(composite);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		//计划名称
		nameText=ControlUtils.createLabelAndText(composite, "计划名称:");
		if(bo==null){
			nameText.setFocus();
		}
		initData();
		return composite;
	}

	/**
	 * 初始化计划名称
	 */
	private void initData() {
		// Fills the field only in edit mode; in create mode it stays empty.
		if(bo!=null){
			nameText.setText(bo.getName());
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId==IDialogConstants.OK_ID){
			try{
				String name=nameText.getText().trim();
				// A false result returns before super.buttonPressed, so the dialog stays open for
				// correction.
				if(!ValidateUtils.validate(new String[]{"计划名称"}, new String[]{name})){
					return;
				}
				// An empty starting name in create mode means any validated name differs from it,
				// so new plans always go through the duplicate check.
				String beforeName="";
				if(bo!=null){
					beforeName=bo.getName();
				}
				String message="";
				// For example, editing plan "A" and leaving it as "A" skips the query. Renaming it
				// to "B" counts rows named "B" and blocks the save if there is at least one.
				if(!beforeName.equals(name)){
					// Each single quote is doubled before being placed in the SQL literal, so the
					// name a'b is sent as a''b.
					DataRow row=DBUtils.getDataRow(api, "SELECT COUNT(*) c FROM InspectionPlan WHERE Name='"+name.replace("'", "''")+"'");
					// A null row is treated as a count of zero, and the save continues.
					if(row!=null&&Integer.parseInt(row.get("c").toString())>0){
						MessageDialog.openWarning(getShell(), "提示", "巡检计划名称已经存在,请重新输入!");
						return;
					}
				}
				if(bo==null){
					//新建
					BusinessObject plan=DBUtils.createBusinessObject("InspectionPlan", api);
					plan.GetField("Name").SetValue(new SiteviewValue(name));
					// If the save is not reported as successful, an error is shown and the dialog
					// is kept open.
					if(!plan.SaveObject(api, true, true).get_Success()){
						MessageDialog.openError(getShell(), "提示", "巡检计划保存失败!");
						return;
					}else{
						message="保存成功!";
					}
				}else{
					//修改
					String updateSql="UPDATE InspectionPlan SET LastModDateTime='%s',LastModBy='%s',Name='%s' WHERE Name = '%s'";
					String dateStr=DateUtils.formatDefaultDate(new Date());
					DBUtils.updateOrDelete(String.format(updateSql, dateStr,api.get_AuthenticationService().get_CurrentLoginId(),name.replace("'", "''"),beforeName.replace("'", "''")), api);
					message="修改成功!";
				}
				MessageDialog.openInformation(getShell(), "提示", message);
			}catch (Exception e) {
				MessageDialog.openError(getShell(), "提示", "保存异常:"+e.getMessage());
				return;
			}
		}
		// Reached only for Cancel or a successful OK. The default JFace handling then closes the
		// dialog.
		super.buttonPressed(buttonId);
	}
	
}
