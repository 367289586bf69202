/*
 * Eclipse editor that shows one inspection plan. It builds a header of plan details, then one row
 * per inspected hardware asset, loaded from InspectionAsset joined to HardwareAssets, with a
 * normal/abnormal choice and a fault note. While the plan's flag is unset, the rows are editable
 * and a save/cancel bar sits under them; saving writes each row back through saveInspction and
 * then marks the plan submitted. Once the flag is set, the rows are disabled and setWorkScore adds
 * a rating tab with the same bar, whose save creates a Satisfaction record from the score array
 * and the comment text. init must read the SingleInspectionInput before createPartControl runs.
 */
package com.obmero.workorder.inspection;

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
import com.obmero.utils.date.DateUtils;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.workorder.inspection.entities.InspectionItemObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.EditorPart;

/**
 * 巡检编辑器（应该有两个分类：巡检人编辑、查看）
 *
 */
public class SingleInspectionEditor extends EditorPart{
	public static String ID = "SingleInspectionEditor";
	/**
	 * Inspection plan being shown, taken from the editor input in init; its isFlag value chooses
	 * between the editable layout and the rating layout.
	 */
	private InspectionItemObject bo;
	private FormToolkit formToolkit;
	/**
	 * Siteview connection fetched at the start of createPartControl and used by the queries and
	 * saves that follow, so nothing that queries can run before the part control is built.
	 */
	private ISiteviewApi api;
	// 巡检组件
	private Composite inspectionContent;
	/**
	 * Workbench save does nothing and isDirty is always false, because data is written only by the
	 * save button's listener built in createCompositeTop.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setInput(input);
		setSite(site);
		// A non-SingleInspectionInput input fails this cast with a ClassCastException, so the
		// editor can only be opened with that input type.
		bo = ((SingleInspectionInput) input).getBo();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parents) {
		api = ConnectionBroker.get_SiteviewApi();
		// 显示两个界面选项卡，工单信息 ，工单评价
		parents.setLayout(new GridLayout());
		// The folder starts with only the details tab at index 0; setWorkScore may add the rating
		// tab as index 1, which the save listener checks.
		tabfold = new TabFolder(parents, SWT.NONE);
		tabfold.setLayoutData(new GridData(GridData.FILL_BOTH));
		tabfold.setLayout(new GridLayout());
		TabItem tabitem = new TabItem(tabfold, SWT.NONE);
		tabitem.setText("工单详细");
		Composite parent = new Composite(tabfold, SWT.NONE);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout());
		tabitem.setControl(parent);
		//标题栏 工单基本信息
		formToolkit = new FormToolkit(Display.getDefault());
		Section sctnNewSection_work= formToolkit.createSection(parent, Section.TITLE_BAR);
		sctnNewSection_work.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		sctnNewSection_work.setText("巡检基本信息");

		Composite composite = new Composite(sctnNewSection_work, SWT.NONE);
		// Ten columns place the five label/text pairs on a single line.
		composite.setLayout(new GridLayout(10, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		sctnNewSection_work.setClient(composite);

		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("巡检名称:");
		// 巡检名称
		Text nameText = new Text(composite, SWT.READ_ONLY);
		
		Label customerLabel = new Label(composite, SWT.NONE);
		customerLabel.setText("客户名称:");
		Text customerText = new Text(composite, SWT.READ_ONLY);
		
		Label creatorLabel = new Label(composite, SWT.NONE);
		creatorLabel.setText("创建人:");
		Text creatorText = new Text(composite, SWT.READ_ONLY);
		
		Label inspectorLabel = new Label(composite, SWT.NONE);
		inspectorLabel.setText("巡检人:");
		Text inspectorText = new Text(composite, SWT.READ_ONLY);
		
		Label timeLabel = new Label(composite, SWT.NONE);
		timeLabel.setText("巡检时间:");
		Text timeText = new Text(composite, SWT.NONE);
		
		// 初始化标题。
		nameText.setText(bo.getItemName());
		customerText.setText(bo.getSafeGroup());
		creatorText.setText(bo.getCreater());
		inspectorText.setText(bo.getInspectionDisplay());
		timeText.setText(bo.getPlanTime());
		
		//工单内容
		Section sctnasswork = formToolkit.createSection(parent, Section.TITLE_BAR);
		sctnasswork.setLayoutData(new GridData(GridData.FILL_BOTH));
		sctnasswork.setText("巡检内容");
		sctnasswork.setLayout(new GridLayout());
		// The scrolled form body holds the asset rows, so a long asset list scrolls inside the
		// section.
		ScrolledForm form = formToolkit.createScrolledForm(sctnasswork);
		inspectionContent = form.getBody();
		inspectionContent.setLayout(new GridLayout(5, false));
		// applyTo replaces the layout set on the line above with a five-column grid with 10-pixel
		// spacing; the five columns match the five controls each asset row adds, an order
		// saveInspction relies on.
		GridLayoutFactory.fillDefaults().numColumns(5).spacing(10, 10).applyTo(inspectionContent);
		inspectionContent.setLayoutData(new GridData(GridData.FILL_BOTH));
		sctnasswork.setClient(form);
		
		/*处理巡检内容*/
		String sql = "select ins.RunState,ins.FaultHandlerContent,ins.RecId,h.AssetsCode,h.AssetsName,h.IPAddress from InspectionAsset ins,HardwareAssets h where InspectionId='%s' and ins.AssetId=h.RecId";
		// done is the plan's submitted flag: when true, editing is disabled and the rating tab
		// replaces the save bar on the details tab.
		boolean done = bo.isFlag();
		// Selects this plan's InspectionAsset rows with their hardware data; the plan RecId is
		// quote-escaped before being formatted into the SQL literal.
		DataTable dt = DBQueryUtils.Select(String.format(sql, escapeSql(bo.getRecId())),api);
		for (Iterator iterator = dt.get_Rows().iterator(); iterator.hasNext();) {// 遍历巡检资产
			DataRow dr = (DataRow) iterator.next();
			Map<String, String> map = new HashMap<String, String>();
			// A null RunState defaults to 正常 so new rows start on the normal button; the other
			// null columns become empty strings so the later setText calls get non-null text.
			map.put("RunState", dr.get("RunState") == null ? "正常" : dr.get("RunState").toString());
			map.put("FaultHandlerContent", dr.get("FaultHandlerContent") == null ? "" : dr.get("FaultHandlerContent").toString());
			map.put("AssetsCode",dr.get("AssetsCode") == null ? "" : dr.get("AssetsCode").toString());
			map.put("AssetsName",dr.get("AssetsName") == null ? "" : dr.get("AssetsName").toString());
			map.put("IPAddress",dr.get("IPAddress") == null ? "" : dr.get("IPAddress").toString());
			map.put("RecId",dr.get("RecId") == null ? "" : dr.get("RecId").toString());
			//第一列
			Label ipLabel = new Label(inspectionContent, SWT.NONE);
			ipLabel.setText("ip地址:" + map.get("IPAddress"));
			 ipLabel.setLayoutData(LayoutUtils.getGridDataWidth(150));
			//第二列
			Label assetNameLabel = new Label(inspectionContent, SWT.NONE);
			assetNameLabel.setText("资产名称:" + map.get("AssetsName"));
			//第三列
			Label assetCodeLabel = new Label(inspectionContent, SWT.NONE);
			assetCodeLabel.setText("资产编码:" + map.get("AssetsCode"));
			// 第四列
			Composite stateComposite = new Composite(inspectionContent, SWT.NONE);
			// The row's map, including the InspectionAsset RecId, is attached to the state
			// composite so saveInspction can find which record to update.
			stateComposite.setData(map);
			stateComposite.setLayout(new GridLayout(2, true));
			Button normalButton = new Button(stateComposite, SWT.RADIO);
			normalButton.setText("正常");
			Button abnormalButton = new Button(stateComposite, SWT.RADIO);
			abnormalButton.setText("异常");
			// An empty RunState also counts as normal; any other stored value selects the abnormal
			// button.
			if (map.get("RunState").equals("正常") || map.get("RunState").length() == 0) {
				normalButton.setSelection(true);
			} else {
				abnormalButton.setSelection(true);
			}
			// Fifth control of the row; saveInspction reads it as the control right after the
			// state composite.
			Text faultText = new Text(inspectionContent, SWT.BORDER);
			faultText.setText(map.get("FaultHandlerContent"));
			faultText.setMessage("填写异常原因,如果正常择不用填写");
			if(done){
				//已提交不允许编辑
				faultText.setEnabled(false);
				normalButton.setEnabled(false);
				abnormalButton.setEnabled(false);
			}
		
		}
		// Submitted plans get the rating tab, which carries its own save bar; open plans get the
		// save bar directly under the asset rows.
		if(done){
			setWorkScore(tabfold,bo.getRecId(),api);//工单评分
		}else{
			createCompositeTop(parent);//保存按钮
		}
	}
	private TabFolder tabfold;
	@Override
	public void setFocus() {
	}
	/**
	 * Current rating per criterion, in the order ServicesAging, TechnologicalLevel,
	 * FailureDescription, ServiceAttribute, ProductQuality; each starts at 5 to match the
	 * preselected 很满意 button, and the radio listeners overwrite an entry with a value from 1 to 5.
	 */
	String[] score = {"5","5","5","5","5"};
	/**
	 * Builds a bar of four info labels plus save and cancel, once per editor, on whichever tab
	 * createPartControl chose; refreshTop then fills the labels and decides whether save is
	 * enabled.
	 */
	private void createCompositeTop(Composite parent) {
		Composite composite_top = new Composite(parent, SWT.NONE);
		composite_top.setLayout(new GridLayout(8, false));
		composite_top.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label  createLabel  = new Label(composite_top, SWT.CENTER | SWT.WRAP);
		Label  createTimeLabel  = new Label(composite_top, SWT.CENTER | SWT.WRAP);
		Label  updateLabel = new Label(composite_top, SWT.CENTER | SWT.WRAP);
		Label  updateTimeLabel  = new Label(composite_top, SWT.CENTER | SWT.WRAP);
		GridData layoutData_but = new GridData();
		layoutData_but.widthHint = 100;
		Button button_save = new Button(composite_top, SWT.CENTER);
		button_save.setText("保  存");
		button_save.setLayoutData(layoutData_but);
		button_save.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
					// 保存信息
					try {
						// Index 0 means the bar is on the details tab of an open plan; on a
						// submitted plan the bar lives on the rating tab, index 1, so a click
						// there takes the else branch.
						if(tabfold.getSelectionIndex()==0){
							//填写巡检信息
							if(!saveInspction()){//保存巡检信息
								// Throwing sends a partial save to the same error dialog as a
								// Siteview failure and skips the Flag update below, so the plan
								// stays open for editing.
								throw new SiteviewException("An inspected asset was not saved.");
							}
							// Setting Flag to '1' only after every row saved marks the plan
							// submitted in InspectionPlan.
							api.get_NativeSQLSupportService().ExecuteNativeSQL("UPDATE InspectionPlan SET Flag = '1' WHERE RecId = '"+escapeSql(bo.getRecId())+"'", null);
						}else{
							//填写评价
							BusinessObject satisfaction = api.get_BusObService().Create("Satisfaction");
							// Scores are the strings '1' to '5' held in score, in the criterion
							// order of the radio rows.
							satisfaction.GetField("ServicesAging").SetValue(new SiteviewValue(score[0]));
							satisfaction.GetField("TechnologicalLevel").SetValue(new SiteviewValue(score[1]));
							satisfaction.GetField("FailureDescription").SetValue(new SiteviewValue(score[2]));
							satisfaction.GetField("ServiceAttribute").SetValue(new SiteviewValue(score[3]));
							satisfaction.GetField("ProductQuality").SetValue(new SiteviewValue(score[4]));
							satisfaction.GetField("WorkOrderId").SetValue(new SiteviewValue(bo.getRecId()));
							// evaluationText is only assigned in setWorkScore, so this branch relies on
							// the rating tab having been built first.
							satisfaction.GetField("ReturnContent").SetValue(new SiteviewValue(evaluationText.getText()));
							satisfaction.SaveObject(api, true,true);
						}
					} catch (SiteviewException e1) {
						e1.printStackTrace();
						// the editor stays open with what was entered
						MessageDialog.openError(tabfold.getShell(), "提示", "保存失败,请重试!");
						return;
					}
				// 回收编辑器
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor(), true);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button cancel = new Button(composite_top, SWT.CENTER);
		cancel.setText("取  消");
		cancel.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// 回收编辑器
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor(), true);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		cancel.setLayoutData(layoutData_but);
		// The labels and the save button's enabled state are set only after both buttons exist.
		refreshTop(createLabel,createTimeLabel,updateLabel, updateTimeLabel, button_save);
	}
	/**
	 *   如果bo为null应用于新增模式
	 * 不为null应用于编辑模式 在该模式的时候需保持各种信息
	 */
	private void refreshTop(Label  createLabel,Label createTimeLabel,Label updateLabel,Label updateTimeLabel,Button savebutton){
		// With no plan, the current login and the present time are shown as creator and creation
		// time, and the update fields stay blank.
		if(bo==null){
			 createLabel.setText("创建人:"+DBQueryUtils.getUser(api).get_LoginId());
			createTimeLabel.setText("创建时间:"+DateUtils.formatDefaultDate(new  Date()));
			updateLabel.setText("更新人:");
			updateTimeLabel.setText("更新时间:");
		}else{
			createLabel.setText("创建人:"+bo.getCreatedBy());
			try {
				boolean done = bo.isFlag();
				// userid is the plan's inspector and loginid the current user; the queries below
				// compare the two.
				String userid = bo.getInspectionUser();
				String loginid = api.get_AuthenticationService().get_CurrentLoginId();
				// The save button is enabled for an inspection not yet submitted; for a submitted
				// one it is enabled only when this user has not yet rated it, and only when the
				// user is the inspector's manager or may view all work orders.
				savebutton.setEnabled(!done);
				if(done){
					//工单有评价 不在评价 判断是否是巡检人 或则 超管可以再次评价
					String sql = "select * from Satisfaction where WorkOrderId='"+escapeSql(bo.getRecId())+"' and CreatedBy='%s'";
					DataTable dt = DBQueryUtils.Select(String.format(sql, escapeSql(loginid)), api);
					if(dt.get_Rows().size()==0){
						 sql = "SELECT * from UsersBetweenRel WHERE LoginID='%s' and ManagerLoginID='%s'";
						 dt = DBQueryUtils.Select(String.format(sql, escapeSql(userid),escapeSql(loginid)), api);
						 // Either a UsersBetweenRel row naming the current login as the
						 // inspector's manager, or the WORKORDER_SELECT_ALL permission on any
						 // resource ('*'), turns the save button back on.
						 if(dt.get_Rows().size()>0||ItossAuthorizeServiceImpl.getInstance().isPermitted(Resource.WORKORDER_SELECT_ALL.getType(), Operation.WORKORDER_SELECT_ALL.getOperationString(), "*")){
							 savebutton.setEnabled(true);//有下级权限可以超管
						 }
					}
				}
				createTimeLabel.setText("创建时间:"+bo.getCreatedDateTime());
				updateLabel.setText("更新人:"+bo.getLastModBy());
				updateTimeLabel.setText("更新时间:"+bo.getLastModDateTime());
			} catch (SiteviewException e) {
				// The exception is only printed; labels not yet set when it was thrown stay
				// without values.
				e.printStackTrace();
			}
		}
		// Relayout so the labels' new texts get their full width.
		createLabel.getParent().layout();
		createTimeLabel.getParent().layout();
		updateLabel.getParent().layout();
		updateTimeLabel.getParent().layout();
	}
	
	// 保存巡检信息; false when a row was not saved
	public boolean saveInspction(){
		// Starts true and is ANDed with each save result, so one failed or thrown save makes the
		// result false while the loop still tries the remaining rows.
		boolean saved = true;
		Control[] control = inspectionContent.getChildren();
		Map<String,String> map; 
		// Walks the body's children in groups of five (ip, name, code, state composite, fault
		// text): i jumps by 3 to the composite, by 1 to the text, and the loop step moves to the
		// next group. With two assets (10 children) it visits 3/4 and 8/9, then i=10 exceeds 10-5
		// and it stops; with no assets 0 <= -5 fails and true is returned.
		for (int i=0;i <= control.length-5 ;i++ ) {
			i = i+3;
			Control c=control[i];
			if(c instanceof Composite&&c.getData() instanceof Map){
				map = (Map<String, String>) c.getData();
				Control[] buttons = ((Composite) c).getChildren();
				if(buttons.length==2&&buttons[0] instanceof Button){
					// The first radio is 正常, so its selection decides the stored RunState.
					boolean normal = ((Button) buttons[0]).getSelection();
					i++;
					if(control[i] instanceof Text){
						Text text = (Text) control[i];
						// 修改数据
						try {
							// Reloads the InspectionAsset by the RecId kept in the row's map; a
							// record that is not found is skipped and leaves the result unchanged.
							BusinessObject asset = DBQueryUtils.queryOnlyBo("RecId", map.get("RecId"), "InspectionAsset", api);
							if(asset!=null){
								asset.GetField("RunState").SetValue(new SiteviewValue(normal ? "正常" : "异常"));
								asset.GetField("FaultHandlerContent").SetValue(new SiteviewValue(text.getText()));
								saved &= asset.SaveObject(api, true, true).get_Success();
							}
						} catch (SiteviewException e) {
							e.printStackTrace();
							saved = false;
						}
					}
				}
			}

		}
		return saved;
	}
	/**
	 * Comment box on the rating tab, assigned only in setWorkScore.
	 */
	private Text evaluationText;
	// 服务评分与评价
	public void setWorkScore(final TabFolder tabfold,String id,ISiteviewApi api){
		// Adds the rating tab at index 1, the index the save listener uses to choose the
		// Satisfaction branch.
		final TabItem tabitem = new TabItem(tabfold,SWT.NONE);
		tabitem.setText("工单评价");
		final Composite c = new Composite(tabfold,SWT.NONE);
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		c.setLayout(new GridLayout());
		tabitem.setControl(c);
		FormToolkit formToolkit = new FormToolkit(c.getDisplay());
		Section scoreSection = formToolkit.createSection(c, ExpandableComposite.TITLE_BAR|ExpandableComposite.EXPANDED); 
		scoreSection.setText("服务评分");
		// 添加单选框进行评分
		scoreSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite tableComposite = new Composite(scoreSection, SWT.NONE);
		tableComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(20, 15).extendedMargins(0, 0, 0, 0).applyTo(tableComposite);
		scoreSection.setClient(tableComposite);
		// The criteria order matches the score array and the Satisfaction fields written by the
		// save listener.
		String[] criteria = new String[]{"服务时效","技术水平","故障说明","服务态度","产品质量"};
		String[] ratings = new String[]{"很满意","满意","一般","不满意","很不满意"};
		for (int i = 0; i < criteria.length; i++) {
			Label l = new Label(tableComposite, SWT.NONE);
			l.setText(criteria[i]);
			final GridData gd = new GridData();
			gd.widthHint = 60;
			l.setLayoutData(gd);
			Composite buttoncom = new Composite(tableComposite, SWT.NONE);
			buttoncom.setLayout(new GridLayout(5, false));
			buttoncom.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			for (int j = 0; j < ratings.length; j++) {
				Button radio = new Button(buttoncom, SWT.RADIO);
				radio.setText(ratings[j]);
				// The stored value is 5 - j: 很满意 (j=0) gives '5' and 很不满意 (j=4) gives '1'.
				radio.setData(5-j+"");
				// The first button of each row is preselected to match the default '5' in score.
				if(j==0){
					radio.setSelection(true);	
				}
				// n captures the row index so that the listener updates this criterion's entry.
				final int n = i;
				radio.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						score[n] = radio.getData().toString();
					}
				});
			}
		}
		//服务评价（文本）
		Section serviceEvaluation = formToolkit.createSection(c, ExpandableComposite.TITLE_BAR|ExpandableComposite.EXPANDED);
		serviceEvaluation.setText("服务评价");
		GridData gdtext = new GridData(GridData.FILL_HORIZONTAL);
		gdtext.heightHint = 50;
		serviceEvaluation.setLayout(new GridLayout());
		serviceEvaluation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Composite evaluation = new Composite(serviceEvaluation, SWT.NONE);
		evaluation.setLayoutData(gdtext);
		evaluation.setLayout(new GridLayout());
		evaluationText = new Text(evaluation, SWT.BORDER);
		evaluationText.setLayoutData(gdtext);
		serviceEvaluation.setClient(evaluation);
		// 表格  评分
		Section tableEvaluation = formToolkit.createSection(c, ExpandableComposite.TITLE_BAR|ExpandableComposite.EXPANDED);
		tableEvaluation.setText("已有评价");
		tableEvaluation.setLayout(new GridLayout());
		tableEvaluation.setLayoutData(new GridData(GridData.FILL_BOTH));
		Table table = new Table(tableEvaluation, SWT.NONE);
		table.setLayoutData(new GridData(GridData.FILL_BOTH));
		table.setHeaderVisible(true);
		TableColumn t1 = new TableColumn(table, SWT.NONE);
		t1.setText("评论人");
		t1.setWidth(100);
		TableColumn t2 = new TableColumn(table, SWT.NONE);
		t2.setText("评论时间");
		t2.setWidth(200);
		TableColumn t3 = new TableColumn(table, SWT.NONE);
		t3.setText("服务时效");
		t3.setWidth(100);
		TableColumn t4 = new TableColumn(table, SWT.NONE);
		t4.setText("技术水平");
		t4.setWidth(100);
		TableColumn t5 = new TableColumn(table, SWT.NONE);
		t5.setText("故障说明");
		t5.setWidth(100);
		TableColumn t6 = new TableColumn(table, SWT.NONE);
		t6.setText("服务态度");
		t6.setWidth(100);
		TableColumn t7 = new TableColumn(table, SWT.NONE);
		t7.setText("产品质量");
		t7.setWidth(100);
		TableColumn t8 = new TableColumn(table, SWT.NONE);
		t8.setText("服务评价");
		t8.setWidth(300);
		tableEvaluation.setClient(table);
		// 保存、取消按钮
		createCompositeTop(c);
		// 导入以有评价 人员姓名，时间，5个单选框,服务评价
		DataTable dt = DBQueryUtils.Select("select * from Satisfaction where WorkOrderId='"+escapeSql(bo.getRecId())+"'", api);
		for (DataRow dr : dt.get_Rows()) {
			TableItem tableitem = new TableItem(table, SWT.NONE);
			String[] cells={
			dr.get("CreatedBy") == null ? "" : dr.get("CreatedBy").toString(),
			dr.get("CreatedDateTime") == null ? "" : dr.get("CreatedDateTime").toString(),
			dr.get("ServicesAging") == null ? "" : dr.get("ServicesAging").toString(),
			dr.get("TechnologicalLevel") == null ? "" : dr.get("TechnologicalLevel").toString(),
			dr.get("FailureDescription") == null ? "" : dr.get("FailureDescription").toString(),
			dr.get("ServiceAttribute") == null ? "" : dr.get("ServiceAttribute").toString(),
			dr.get("ProductQuality") == null ? "" : dr.get("ProductQuality").toString(),
			dr.get("ReturnContent") == null ? "" : dr.get("ReturnContent").toString()
			};
			// Turns a stored score back into its label: '5' gives ratings[0] 很满意 and '1' gives
			// ratings[4] 很不满意, so each stored score must parse to a number from 1 to 5.
			cells[2]=ratings[5-Integer.parseInt(cells[2])];
			cells[3]=ratings[5-Integer.parseInt(cells[3])];
			cells[4]=ratings[5-Integer.parseInt(cells[4])];
			cells[5]=ratings[5-Integer.parseInt(cells[5])];
			cells[6]=ratings[5-Integer.parseInt(cells[6])];
			tableitem.setText(cells);
		}
		
		
	}
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles single quotes so that a value like O'Neil becomes O''Neil inside a quoted SQL
		// literal; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
