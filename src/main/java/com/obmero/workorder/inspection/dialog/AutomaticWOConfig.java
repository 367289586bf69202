/*
 * Edits the single AutomaticWorkOrderConfig record that holds the default submitter and
 * reported-by person with their department and unit. createDialogArea builds six label and text
 * pairs and makes the two person fields open ChoolseUserAndOrgDialog on mouse up. It then calls
 * getBackData, which loads the first stored record (or creates a new one) into bo and fills the
 * fields. On OK, buttonPressed calls saveBo, which checks the fields, writes them to bo, saves it
 * and copies the values into SiteViewSystemConfig; if saveBo fails the dialog stays open with a
 * warning. Person fields show display names as text and keep login ids as widget data, and saveBo
 * reads that data.
 */
package com.obmero.workorder.inspection.dialog;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.ConnectionBroker;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.entities.OrganizationObject;
import com.obmero.utils.entities.UserObject;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import siteview.forms.common.SiteViewSystemConfig;

public class AutomaticWOConfig  extends Dialog{
	
	/**
	 * Taken from ConnectionBroker in createDialogArea; getBackData and saveBo both use it, so
	 * neither may run before the dialog area is built.
	 */
	private ISiteviewApi api;
	/**
	 * Record being edited, assigned by getBackData either to the first stored object or to a
	 * freshly created one; saveBo writes fields into it and saves it.
	 */
	private BusinessObject bo;
	
	/**
	 * Text holds the reporter's display name; widget data holds the login id that saveBo stores.
	 */
	private Text reportedImpairedPople_text;
	private Text reportedImpairedDepartment_text;//被报修人部门
	private Text reportedImpairedTissue_text;//被报修人单位
	private Text createPeople_text;//提交人
	private Text createdDepartment_text;//提交人部门
	private Text createdTissue_text;//提交人单位
	public AutomaticWOConfig(Shell parentShell) {
		super(parentShell);
	}
   @Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("监控工单配置");
	}
   
   @Override
 	protected Point getInitialSize() {
   	// Width is fixed at 500 pixels while the height stays whatever the default layout computes.
   	return new Point(500, super.getInitialSize().y);
   }

   @Override
 	protected Control createDialogArea(Composite parent) {
	   // Must be assigned before getBackData runs at the end of this method.
	   api=ConnectionBroker.get_SiteviewApi();
 		Composite composite=(Composite) super.createDialogArea(parent);
 		composite.setLayout(new GridLayout(2, false));
 		
 		
 		//提交人单位
 		Label createdTissue_lb=new Label(composite, SWT.NONE);
 		createdTissue_lb.setText("提交人单位:");
 		createdTissue_text=new Text(composite, SWT.BORDER);
 		createdTissue_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 		// Unit and department fields are disabled, so they change only through a picker or a
 		// loaded record.
 		createdTissue_text.setEnabled(false);
 		
 		//提交人部门
 		Label createdDepartment_lb=new Label(composite, SWT.NONE);
 		createdDepartment_lb.setText("提交人部门:");
 		createdDepartment_text=new Text(composite, SWT.BORDER);
 		createdDepartment_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 		createdDepartment_text.setEnabled(false);
 		
 		//提交人
 		Label createPeople_lb=new Label(composite, SWT.NONE);
 		createPeople_lb.setText("提交人:");
 		createPeople_text=new Text(composite, SWT.BORDER);
 		createPeople_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 		// Only mouseUp acts; the picker blocks until it is closed, and its getters are read
 		// afterwards.
 		createPeople_text.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
				ChoolseUserAndOrgDialog picker=new ChoolseUserAndOrgDialog(Display.getDefault().getActiveShell(),"提交人选择");
				picker.open();
				OrganizationObject organization=picker.getOrganization();
				UserObject user=picker.getUser();
				// Both values are null when the picker is cancelled or closed, so the fields keep
				// their earlier contents.
				if(organization!=null && user!=null){
					createdDepartment_text.setText(organization.getOrganizationName());
					// The login id goes into widget data, and saveBo reads that instead of the
					// visible name.
					createPeople_text.setData(user.getLoginId());
					createPeople_text.setText(user.getName());
					// The unit comes from the system config key "o_name", not from the picked
					// organization, and becomes empty when that key is unset.
					createdTissue_text.setText(SiteViewSystemConfig.getConfig("o_name")==null?"":SiteViewSystemConfig.getConfig("o_name").toString());
				}
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
		});
 		
 		Label reportedImpairedTissue_lb=new Label(composite, SWT.NONE);
 		reportedImpairedTissue_lb.setText("报障人单位:");
 		reportedImpairedTissue_text=new Text(composite, SWT.BORDER);
 		reportedImpairedTissue_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 		reportedImpairedTissue_text.setEnabled(false);
 		
 		Label reportedImpairedDepartment_lb=new Label(composite, SWT.NONE);
 		reportedImpairedDepartment_lb.setText("报障人部门:");
 		reportedImpairedDepartment_text=new Text(composite, SWT.BORDER);
 		reportedImpairedDepartment_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 		reportedImpairedDepartment_text.setEnabled(false);
 		
 		Label reportedImpairedPople_lb=new Label(composite, SWT.NONE);
 		reportedImpairedPople_lb.setText("报障人:");
 		reportedImpairedPople_text=new Text(composite, SWT.BORDER);
 		reportedImpairedPople_text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
 		reportedImpairedPople_text.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {
				ChoolseUserAndOrgDialog picker=new ChoolseUserAndOrgDialog(Display.getDefault().getActiveShell(),"报障人选择");
				picker.open();
				OrganizationObject organization=picker.getOrganization();
				UserObject user=picker.getUser();
				if(organization!=null && user!=null){
					reportedImpairedPople_text.setData(user.getLoginId());//放入的是loginid
					reportedImpairedPople_text.setText(user.getName());
					reportedImpairedDepartment_text.setText(organization.getOrganizationName());
					// The reporter department carries the organization's safety group id as data,
					// saved as ReportedImpairedDepartmentID; the submitter department keeps no id.
					reportedImpairedDepartment_text.setData(organization.getSafetyGroupId());
					reportedImpairedTissue_text.setText(SiteViewSystemConfig.getConfig("o_name")==null?"":SiteViewSystemConfig.getConfig("o_name").toString());
				}
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
		});
 		
 		// Runs last because getBackData writes into every text field created above.
 		getBackData();
 		return composite;
   }
   
   /**
    * Uses only the first AutomaticWorkOrderConfig object returned. Stored login ids are turned
    * back into display names with one Profile query that matches either id. When no record exists,
    * a new business object is created and the fields stay empty. A SiteviewException is printed
    * and the fields keep what they had.
    */
   public void getBackData(){
	   try {
			Collection<BusinessObject> col = DBQueryUtils.getBussCollection("AutomaticWorkOrderConfig", api);
			if(col.size()>0){
				bo=col.iterator().next();
				String reportedDepartment=bo.GetField("reportedImpairedDepartment").get_NativeValue()==null?"":
					bo.GetField("reportedImpairedDepartment").get_NativeValue().toString();
				reportedImpairedDepartment_text.setText(reportedDepartment);
				reportedImpairedDepartment_text.setData(bo.GetField("ReportedImpairedDepartmentID").get_NativeValue());
				reportedImpairedTissue_text.setText(bo.GetField("ReportedImpairedTissue").get_NativeValue()==null?"":
					bo.GetField("ReportedImpairedTissue").get_NativeValue().toString());
				String reporterId=bo.GetField("ReportedImpairedPople").get_NativeValue()==null?"":
					bo.GetField("ReportedImpairedPople").get_NativeValue().toString();
				String submitterId=bo.GetField("CreatePeople").get_NativeValue()==null?"":bo.GetField("CreatePeople").get_NativeValue().toString();
				String sql="select DisplayName,LoginID from Profile where LoginID='%s' or LoginID='%s' ";
				// Single quotes are doubled before formatting, so a login o'neil becomes 'o''neil'
				// in the SQL literal.
				DataTable dt = DBQueryUtils.Select(String.format(sql, submitterId.replace("'", "''"),reporterId.replace("'", "''")), api);
				// Both checks run on every row, because submitter and reporter may be the same
				// login and one row must then fill both fields.
				for (DataRow dr : dt.get_Rows()) {
					if(submitterId.equals(dr.get("LoginID").toString())){
						createPeople_text.setText(dr.get("DisplayName").toString());
					}
					if(reporterId.equals(dr.get("LoginID"))){
						reportedImpairedPople_text.setText(dr.get("DisplayName").toString());
					}
				}
				// Data is set to the stored ids even when no Profile row matched, so a later save
				// keeps the id while the text stays empty.
				createPeople_text.setData(submitterId);
				reportedImpairedPople_text.setData(reporterId);
				createdDepartment_text.setText(bo.GetField("CreatedDepartment").get_NativeValue()==null?"":bo.GetField("CreatedDepartment").get_NativeValue().toString());
				createdTissue_text.setText(bo.GetField("CreatedTissue").get_NativeValue()==null?"":bo.GetField("CreatedTissue").get_NativeValue().toString());
				// Returning here skips the creation of a new record below.
				return;
			}
			bo = api.get_BusObService().Create("AutomaticWorkOrderConfig");
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
   }
   
   /**
    * Returns true only when all six values are non-empty and no SiteviewException was thrown. For
    * example, if no reporter was picked, reporter is "" and it returns false. A thrown exception
    * is printed and also returns false, which shows the same warning.
    */
   public boolean saveBo(){
	   String reporter=reportedImpairedPople_text.getData()==null?"":reportedImpairedPople_text.getData().toString();//被报修人
	   String reporterDepartment=reportedImpairedDepartment_text.getText();//被报修人部门
	   // This one is not part of the non-empty check.
	   String reporterDepartmentId=reportedImpairedDepartment_text.getData()==null?"":reportedImpairedDepartment_text.getData().toString();//被报修人部门ID
	   String reporterUnit=reportedImpairedTissue_text.getText();//被报修人单位
	   String submitter=createPeople_text.getData()==null?"":createPeople_text.getData().toString();//提交人
	   String submitterDepartment=createdDepartment_text.getText();//提交人部门
	   String submitterUnit=createdTissue_text.getText();//提交人单位
	   try {
		if(reporter.length()>0 && reporterDepartment.length()>0 && reporterUnit.length()>0 && submitter.length()>0 && submitterDepartment.length()>0 && submitterUnit.length()>0){
			   bo.GetField("ReportedImpairedPople").SetValue(new SiteviewValue(reporter));
			   bo.GetField("ReportedImpairedDepartment").SetValue(new SiteviewValue(reporterDepartment));
			   // May be an empty string, since the department id is not checked above.
			   bo.GetField("ReportedImpairedDepartmentID").SetValue(new SiteviewValue(reporterDepartmentId));//被报修人部门id
			   bo.GetField("ReportedImpairedTissue").SetValue(new SiteviewValue(reporterUnit));
			   bo.GetField("CreatePeople").SetValue(new SiteviewValue(submitter));//提交人
			   bo.GetField("CreatedDepartment").SetValue(new SiteviewValue(submitterDepartment));
			   bo.GetField("CreatedTissue").SetValue(new SiteviewValue(submitterUnit));
			   bo.SaveObject(api, true, true);
			   
			   // These config values are read back from bo after the save, not from the widgets.
			   SiteViewSystemConfig.setConfig("ReportedImpairedPople", bo.GetField("ReportedImpairedPople").get_NativeValue().toString());
			   SiteViewSystemConfig.setConfig("ReportedImpairedDepartmentID", bo.GetField("ReportedImpairedDepartmentID").get_NativeValue().toString());
			   SiteViewSystemConfig.setConfig("CreatedTissue", bo.GetField("CreatedTissue").get_NativeValue().toString());
			   SiteViewSystemConfig.setConfig("CreatedDepartment", bo.GetField("CreatedDepartment").get_NativeValue().toString());	
			   // Display names come straight from the text fields, because bo stores only login
			   // ids.
			   SiteViewSystemConfig.setConfig("CreateByName", createPeople_text.getText());	
			   
			   SiteViewSystemConfig.setConfig("ProtectPeoPle", reportedImpairedPople_text.getText());	
			   SiteViewSystemConfig.setConfig("ReportedImpairedTissue", bo.GetField("ReportedImpairedTissue").get_NativeValue().toString());	
			   SiteViewSystemConfig.setConfig("createPeople", bo.GetField("createPeople").get_NativeValue().toString());	
			   return true;
		}
	} catch (SiteviewException e) {
		e.printStackTrace();
	}
	   return false;
   }

   
   @Override
 	protected void buttonPressed(int buttonId) {
	   // Only OK saves; any other button closes the dialog without writing.
	   if (buttonId == OK) {
		if(!saveBo()){
			MsgBox.ShowWarning("必须配置提交人和报障人");
			return;
		}
	}
	   super.buttonPressed(buttonId);
   }
}
