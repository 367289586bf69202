/*
 * A JFace dialog to create or edit one inspection item of an inspection plan: its name, customer
 * organization, creator, inspector, planned date and linked assets. createDialogArea builds the
 * controls first, then wires the organization listener, fills the fields and locks them, so each
 * step finds the controls it needs. An item passed in means edit mode, and its values fill the
 * form. On OK, buttonPressed checks the input, saves a new InspectionPlan row or updates the
 * existing one by SQL, and then writes the chosen assets as InspectionAsset rows. The chosen
 * organization travels as an OrgVO in orgText's data, where the asset button reads it.
 */
package com.obmero.workorder.inspection.dialog;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.utils.control.ControlUtils;
import com.obmero.utils.control.LayoutUtils;
import com.obmero.utils.date.DateUtils;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.dialog.AssetTableComposite;
import com.obmero.utils.dialog.AssetsDialog;
import com.obmero.utils.entities.AssetObject;
import com.obmero.utils.entities.ImageKeys;
import com.obmero.utils.nls.UtilsMessage;
import com.obmero.utils.tools.ValidateUtils;
import com.obmero.workorder.inspection.entities.InspectionItemObject;
import com.obmero.workorder.inspection.entities.InspectionPlanObject;
import com.obmero.workorder.inspection.entities.OrgVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import siteview.forms.common.SiteViewSystemConfig;

public class InspectionItemDialog extends Dialog {

	private static final long serialVersionUID = 1L;
	private Text nameText;
	private Text orgText;
	private List<OrgVO> orgVos;
	private Text createrText;
	private CCombo inspectionUserCombo;//巡检人
	private DateTime dateTime;
	private ISiteviewApi api;
	/**
	 * Null means a new item is being created; non-null means that item is being edited, and most
	 * init and save branches switch on this.
	 */
	private InspectionItemObject itemOb;
	private DataTable orgDt;
	private CheckboxTableViewer assetViewer;
	private List<AssetObject> assets;
	private Button addButton;
	/**
	 * Name of the organization chosen last in the picker, so choosing the same one again leaves
	 * orgText untouched.
	 */
	private String beforGroup = "";
	/**
	 * Its name is read when saving in both modes, as the Name column and as the key for finding a
	 * reusable plan row.
	 */
	private InspectionPlanObject planObject;
	public InspectionItemDialog(Shell parentShell,DataTable orgDt,InspectionItemObject itemBo,InspectionPlanObject planObject) {
		super(parentShell);
		this.orgDt = orgDt;
		this.itemOb = itemBo;
		this.planObject = planObject;
	}

	protected void configureShell(Shell newShell) {
		newShell.setText("巡检项");
		super.configureShell(newShell);
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed start size of 700 by 300 pixels.
		return new Point(700, 300);
	}
	
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, "确定", true);
		createButton(parent, CANCEL, "取消", false);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The API is fetched before any init step, because the listeners, data loading and saving
		// all query through it.
		api = ConnectionBroker.get_SiteviewApi();
		
		Composite composite = new Composite(parent, SWT.BORDER);
		GridLayoutFactory.fillDefaults().numColumns(1).spacing(10, 10).extendedMargins(0, 0, 5, 0).applyTo(composite);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		createInspectionSetup(composite);
		initListener();
		initData();
		// Runs after initData so a completed item's fields are filled first and only then
		// disabled.
		setControlEnable();
		return composite;
	}
	
	private void createInspectionSetup(Composite composite){
		Composite baseComposite = new Composite(composite, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(4).extendedMargins(10, 10, 0, 0).applyTo(baseComposite);
		baseComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		nameText = ControlUtils.createLabelAndText(baseComposite, "巡检名称");
		orgText = ControlUtils.createLabelAndText(baseComposite, "客户组织");
		orgText.setEditable(false);
		createrText = ControlUtils.createLabelAndText(baseComposite, "创建人");
		createrText.setEditable(false);
		inspectionUserCombo = ControlUtils.createLabelAndCombo(baseComposite, "巡检人");
		// The date row and asset row go into the same four-column grid as the text fields above.
		createTimeComposite(baseComposite);
		createAssetComposite(baseComposite);
	}
	
	private void setControlEnable(){
		// A flagged item counts as completed: its inputs are disabled here, and buttonPressed
		// refuses OK with the matching warning.
		if (this.itemOb != null && this.itemOb.isFlag()) {
			ControlUtils.setControlEnable(new Control[] { this.nameText, this.orgText, this.createrText, this.inspectionUserCombo, this.dateTime, this.addButton }, false);
		}
	}
	
	private void createAssetComposite(Composite composite) {
		Label label = new Label(composite, SWT.WRAP);
		label.setText("添加资产");
		// The three arrays are index-aligned: column n shows property n at width n. The same
		// arrays go to both the picker dialog and the table, so their columns match.
		String[] colunmNames = { UtilsMessage.getNls("ASSET_CODE"),
				UtilsMessage.getNls("ASSET_NAME"), "品牌规格型号",
				"运维负责人", "业主负责人" };
		int[] colunmsSize = { 200, 200, 80, 80, 80 };
		String[] propertyNames = { "assetCode", "assetName",
				"brandsSpecification", "operationsLeader", "ownersLeader" };
		addButton = new Button(composite, SWT.PUSH);
		addButton.setImage(ImageKeys.getImage("icons/Image/add.png"));
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String groupId = "";
				// The OrgVO is set by the orgText picker or by initOrgData; if it is absent, a
				// warning asks the user to choose an organization first.
				OrgVO org = (OrgVO)InspectionItemDialog.this.orgText.getData();
				if(org != null ){
					groupId = org.getSafetyGroupId();
					String odesc=org.getOrgDesc();
					String url=org.getIn_host();
					AssetsDialog dialog = null;
					// The picker that takes a URL is used only when config o_code is set,
					// o_code_parent_url is absent, and the organization description is a substring
					// of "23" (an empty description also counts). In every other case the plain
					// picker is used.
					if(SiteViewSystemConfig.getConfig("o_code") != null &&
							SiteViewSystemConfig.getConfig("o_code_parent_url") == null &&
							"23".contains(odesc)
							){
						// An empty in_host is filled from the Organization record with the same
						// maplv. If that lookup throws, the error is printed and the empty URL is
						// passed on.
						if(url.length() == 0){
							String mapLv=org.getMapLv();
							if(mapLv.length()>0){
								try {
									BusinessObject organization = DBQueryUtils.queryOnlyBo("maplv", mapLv, "Organization", api);
									url=organization.GetField("in_host").get_NativeValue().toString();
								} catch (SiteviewException e1) {
									e1.printStackTrace();
								}
							}
						}
						dialog = new AssetsDialog(getShell(),api,groupId,colunmNames,colunmsSize,propertyNames,url);
					}else{
						dialog = new AssetsDialog(getShell(),api,groupId,colunmNames,colunmsSize,propertyNames);
					}
					// The picker result replaces the table input rather than adding to it, and
					// buttonPressed saves exactly this input.
					if(dialog.open()==Dialog.OK){
						assetViewer.setInput(dialog.getAssets());
					}
				}else{
					MessageDialog.openWarning(getShell(), "提示", "请选择客户组织!");
				}
			}
		});
		
		AssetTableComposite assetTableComposite = new AssetTableComposite(composite,
				SWT.NONE, colunmNames, colunmsSize, propertyNames);
		assetTableComposite.setLayoutData(LayoutUtils.getGridDataFillHeight(100, 4));
		
		assetViewer = assetTableComposite.getViewer();
	}
	
	/**
	 * Collects the safegroup_id of every UserAndOrganizeRel row for the login and keys the list
	 * under OrganizeAndSafeGroupRel.safegroup_id. Returns null rather than an empty map when the
	 * user has no rows.
	 */
	private Map<String,List<String>> getSearchOrgConditon(String loginId) throws SiteviewException{
		String sql = "SELECT * FROM UserAndOrganizeRel WHERE loginId = '%s'";
		DataTable dt = DBUtils.select(String.format(sql, escapeSql(loginId)),api);
		List<String> list = new ArrayList<String>();
		for(DataRow row : dt.get_Rows()){
			list.add(row.get("safegroup_id").toString());
		}
		Map<String,List<String>> conditionMap = new HashMap<String, List<String>>();
		if(list.size()>0){
			conditionMap.put("OrganizeAndSafeGroupRel.safegroup_id", list);
			return conditionMap;
		}else{
			return null;
		}
	}
	
	private void initListener(){
		
		// A click on the read-only org field opens the organization chooser. It is scoped to the
		// current user when creating or to the item's creator when editing, together with the
		// current role.
		orgText.addListener(SWT.MouseDown, new Listener() {
			public void handleEvent(Event event) {
				String loginId = "";
					try {
						if (itemOb == null) {
							loginId = api.get_AuthenticationService().get_CurrentLoginId();
						} else {
							loginId = itemOb.getCreatedBy();
						}
						CustomersOrgDialog dialog = new CustomersOrgDialog(Display
								.getCurrent().getActiveShell(), loginId, api
								.get_AuthenticationService().get_CurrentRoleId());
						if (dialog.open() == Dialog.OK) {
							orgVos = dialog.getInputList();
							OrgVO vo = dialog.getSelection();
							if (vo != null) {
								String nowGroup = vo.getOrganizationName();
								// The text and data change only for a different name, but
								// beforGroup is always updated. Picking "A" twice rewrites the
								// field once.
								if (!InspectionItemDialog.this.beforGroup
										.equals(nowGroup)) {
									orgText.setText(nowGroup);
									orgText.setData(vo);
								}
								beforGroup = nowGroup;
							}
						}
					} catch (SiteviewException e) {
						e.printStackTrace();
					}
			}
		});
		
	}
	
	/**
	 * Fills the inspector combo. Each entry's LoginID is stored under its index as a string key,
	 * and buttonPressed reads it back by the selected index.
	 */
	private void initUserComboData(){
		inspectionUserCombo.removeAll();
		String managerId = "";
		try {
			if (itemOb != null) {
				managerId = itemOb.getCreatedBy();
			} else {
				managerId = api.get_AuthenticationService()
						.get_CurrentLoginId();
			}
			String sql = "SELECT ub.LoginID,p.DisplayName FROM UsersBetweenRel ub," +
					"Profile p WHERE ub.ManagerLoginID = '%s' AND ub.LoginID = p.LoginID ORDER BY p.DisplayName";
			String insUserSql = "";
			// The service desk role sees every Profile row. That query has no %s, so String.format
			// ignores the login argument. Other roles see only users managed by the creator or
			// current user, sorted by display name.
			if(("服务台").equals(api.get_AuthenticationService().get_CurrentRoleId())){
				insUserSql = "SELECT * FROM Profile";
			}else{
				insUserSql = sql;
			}
			DataTable dt = DBUtils.select(String.format(insUserSql, escapeSql(managerId)),api);
			int i = 0;
			// Defaults to the first entry. When editing, the row whose LoginID matches the saved
			// inspector wins, and the last match wins if several match.
			int select = 0;
			for (DataRow row : dt.get_Rows()) {
				Integer inspectorIndex = addInspectionUserComboData(row, i);	
				if(inspectorIndex != null)
					select = inspectorIndex;
				i++;
			}
			inspectionUserCombo.select(select);
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the row index when its LoginID equals the edited item's inspector, otherwise null.
	 * It also stores the LoginID and adds the display name.
	 */
	private Integer addInspectionUserComboData(DataRow row,int i){
		inspectionUserCombo.setData(i+"", row.get("LoginID"));
		inspectionUserCombo.add(row.get("DisplayName").toString());
		if(itemOb != null && itemOb.getInspectionUser().equals(row.get("LoginID").toString())){
			return i;
		}
		return null;
	}
	
	/**
	 * Edit mode only. It shows the saved group name, then looks for an OrgVO with that name among
	 * the creator's organizations and their direct children. The inner break leaves only the child
	 * loop, so the scan goes on over later top-level entries.
	 */
	private void initOrgData() throws SiteviewException{
		if(null != this.itemOb){
			orgText.setText(itemOb.getSafeGroup());
			orgVos = CustomersOrgDialog.getOrgVoData(api, itemOb.getCreatedBy(), api.get_AuthenticationService().get_CurrentRoleId());
			for(OrgVO vo : orgVos){
				if(vo.getOrganizationName().equals(itemOb.getSafeGroup())){
					orgText.setData(vo);
					break;
				}else if(vo.getChildren().size()>0){
					for(OrgVO v : vo.getChildren()){
						if(v.getOrganizationName().equals(itemOb.getSafeGroup())){
							orgText.setData(v);
							break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * The order is name and date, creator, organization, inspector. Any exception skips the
	 * remaining steps and is only printed.
	 */
	private void initData() {
		try {
			if(null != itemOb){
				nameText.setText(itemOb.getItemName());
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(DateUtils.parseYMDDate(itemOb.getPlanTime()));
				// Calendar.MONTH is zero-based, as DateTime.setDate expects, so the month passes
				// through unchanged.
				dateTime.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
			}
			initCreater();
			initOrgData();
			initUserComboData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initCreater(){
		try {
			if(null == itemOb){
				// A new item shows the current user's display name; an edited one keeps its stored
				// creator name.
				createrText.setText(api.get_AuthenticationService().get_CurrentUserDisplayName());
			}else{
				createrText.setText(itemOb.getCreater());
			}
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}
	
	private void createTimeComposite(Composite composite){
		Label label = new Label(composite, SWT.WRAP);
		label.setText("巡检计划时间");
		label.setLayoutData(LayoutUtils.getGridDataHSpan(1));
		// Date-only picker, which starts at today unless initData sets the saved plan date.
		dateTime = new DateTime(composite, SWT.DATE | SWT.BORDER);
	}

	// Doubles single quotes so the value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Cancel goes straight to the superclass. On OK, every failed check or caught exception
	 * returns early and keeps the dialog open; only a finished save reaches super and closes it.
	 */
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.OK_ID){
			try {
				if (itemOb != null && itemOb.isFlag()) {
					MessageDialog.openWarning(getShell(), "提示", "完成过的巡检单不能编辑!");
					return;
				}
				
				String beforeName = "";
				if(itemOb != null){
					beforeName = itemOb.getItemName();
				}
				
				String name = nameText.getText().trim();
				String org = orgText.getText().trim();
				
				if(!ValidateUtils.validate(new String[]{"巡检名称","客户组织"}, new String[]{name,org}))
					return;
				if (!ValidateUtils.validateCombo(new CCombo[] { inspectionUserCombo }, new String[] { "巡检人"}))
					return;
				
				Calendar nowCalendar = Calendar.getInstance();
				// set(year, month, day) keeps the current time of day, and the picked calendar is
				// a clone, so both share it and before() compares only dates. Today passes;
				// yesterday is rejected.
				nowCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DATE));
				Calendar selectCalendar = (Calendar)nowCalendar.clone();
				selectCalendar.set(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay());
				Date date = selectCalendar.getTime();
				
				if(selectCalendar.before(nowCalendar)){
					MessageDialog.openWarning(getShell(), "提示", "时间不能小于当前时间");
					return;
				}
				
				// The key is the selected index as a string, matching how
				// addInspectionUserComboData stored the LoginIDs.
				String loginId = (String)inspectionUserCombo.getData(inspectionUserCombo.getSelectionIndex()+"");
				
				boolean isEdit = true;
				String message = "";
				// The name is checked for uniqueness across all InspectionPlan ItemName values
				// only when it changed. A new item starts with an empty previous name, so its name
				// is always checked.
				if(!beforeName.equals(name)){
					String countSql = "SELECT COUNT(*) c FROM InspectionPlan WHERE ItemName='" + escapeSql(name) + "'";
					DataRow row = DBUtils.getDataRow(api, countSql);
					if(null != row && Integer.parseInt(row.get("c").toString())>0){
						MessageDialog.openWarning(getShell(), "提示", "巡检项名称已经存在,请重新输入!");
						return;
					}
				}
				String inspectionId = "";
				if(null == itemOb){
					BusinessObject bo = null;
					// A new item first reuses a row of the same plan whose SafeGroupId is null or
					// empty, loading the first such row by RecId. A fresh InspectionPlan object is
					// created only when none exists.
					String querySql = "SELECT * FROM InspectionPlan WHERE Name = '"+escapeSql(planObject.getName())+"' AND (SafeGroupId IS NULL OR SafeGroupId = '')";
					DataTable dt = DBUtils.select(querySql, api);
					
					if(dt != null){
						for(DataRow row : dt.get_Rows()){
							if(bo == null){
								bo = DBUtils.createBo("RecId", row.get("RecId").toString(), "InspectionPlan", api);
							}
						}
					}
					
					if(bo == null){
						bo = DBUtils.createBusinessObject("InspectionPlan", api);
					}
					
					// SafeGroupId is set to the organization text shown in orgText.
					bo.GetField("SafeGroupId").SetValue(new SiteviewValue(org));
					bo.GetField("InspectionUser").SetValue(new SiteviewValue(loginId));
					bo.GetField("ItemName").SetValue(new SiteviewValue(name));
					bo.GetField("PlanTime").SetValue(new SiteviewValue(date));
					bo.GetField("Name").SetValue(new SiteviewValue(planObject.getName()));
					bo.GetField("ItemCreater").SetValue(new SiteviewValue(createrText.getText().trim()));
					bo.GetField("ItemCreatedBy").SetValue(new SiteviewValue(api.get_AuthenticationService().get_CurrentLoginId()));
					if(!bo.SaveObject(api, true, true).get_Success()){
						MessageDialog.openError(getShell(), "提示", "巡检项保存失败!");
						return;
					}else{
						message = "保存成功!";
						isEdit = false;
						// isEdit false skips deleting asset links, since the freshly saved record
						// has none yet.
						inspectionId = bo.get_RecId();
					}
				}else{
					String updateSql = "UPDATE InspectionPlan SET LastModDateTime='%s',LastModBy='%s',SafeGroupId='%s',InspectionUser='%s',ItemName='%s',PlanTime='%s',Name='%s' WHERE RecId = '%s'";
					String dateStr = DateUtils.formatDefaultDate(date);
					inspectionId = itemOb.getRecId();
					// PlanTime gets the picked plan date and LastModDateTime the current time, both
					// formatted by DateUtils.formatDefaultDate. Every value is passed through
					// escapeSql, because it is spliced into a quoted literal.
					DBUtils.updateOrDelete(String.format(updateSql, 
												   DateUtils.formatDefaultDate(new Date()),escapeSql(api.get_AuthenticationService().get_CurrentLoginId()),
												   escapeSql(org),escapeSql(loginId),escapeSql(name),dateStr,escapeSql(planObject.getName()),escapeSql(inspectionId)),api);
					// isEdit stays true here, so the old asset links may be replaced below.
					message = "编辑成功!";
				}
				
				// Asset links are only replaced on edit, and only when the asset picker filled the
				// table: the old InspectionAsset rows for this item are deleted first, then the
				// table contents are inserted again. A new item has none to delete, so isEdit is
				// false for it.
				if(isEdit && !"".equals(inspectionId) && assetViewer.getInput() != null){
					//先把原有数据删除
					String deleteSql = "DELETE FROM InspectionAsset WHERE InspectionId='"+escapeSql(inspectionId)+"'";
					DBUtils.delete(deleteSql,api);
				}
				// The table input is either what the asset picker returned or null if the picker
				// was not used. With null, no links are written, and on edit the old ones stay.
				assets =  (List<AssetObject>)assetViewer.getInput();
				// Collects the names of assets whose save failed, comma-joined. One failure does
				// not stop the remaining inserts.
				StringBuffer failedAssets = new StringBuffer();
				if(assets != null && !"".equals(inspectionId)){
					for(AssetObject assetObject : assets){
						BusinessObject assetBo = DBUtils.createBusinessObject("InspectionAsset", api);
						assetBo.GetField("InspectionId").SetValue(new SiteviewValue(inspectionId));
						assetBo.GetField("AssetId").SetValue(new SiteviewValue(assetObject.getId()));
						assetBo.GetField("AssetCode").SetValue(new SiteviewValue(assetObject.getAssetCode()));
						assetBo.GetField("AssetBrand").SetValue(new SiteviewValue(assetObject.getBrands()));
						assetBo.GetField("AssetName").SetValue(new SiteviewValue(assetObject.getAssetName()));
						assetBo.GetField("AssetOperationsLeader").SetValue(new SiteviewValue(assetObject.getOperationsLeader()));
						assetBo.GetField("AssetOwnersLeader").SetValue(new SiteviewValue(assetObject.getOwnersLeader()));
						assetBo.GetField("AssetSpecification").SetValue(new SiteviewValue(assetObject.getSpecification()));
						if(!assetBo.SaveObject(api, true, true).get_Success()){
							if(failedAssets.length() > 0){
								failedAssets.append(",");
							}
							failedAssets.append(assetObject.getAssetName());
						}
					}
				}
				
				// Any failed asset turns the success text into an error listing them, for example
				// "[A,B]". The dialog still closes afterwards.
				if(failedAssets.length() >0){
					message = "["+failedAssets.toString()+"]关联资产保存失败";
					MessageDialog.openError(getShell(), "提示", message);
				}else{
					MessageDialog.openInformation(getShell(), "提示", message);
				}
			} catch (Exception e) {
				// Any exception from queries or saves is shown with its message and keeps the
				// dialog open.
				MessageDialog.openError(getShell(), "提示", "保存异常:"+e.getMessage());
				return;
			}
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Returns the assets last saved on OK: null before OK, or when the asset picker was never
	 * used.
	 */
	public List<AssetObject> getAsstes() {
		return assets;
	}
}
