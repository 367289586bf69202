/*
 * Builds the edit panel for an AP flow monitor. The basic section holds upside and downside OID
 * fields, prefilled for one connection type, and an AP name field. That field's button walks the
 * upside OID and lets the user pick APs in SnmpAPInfoDialog. It writes the first pick into this
 * monitor and adds one more APFlow monitor for each further pick. initRelationBO must run before
 * createCustomUI so ifCreate reaches the layout, and saving goes through saveBOContainerAllBO,
 * which needs the layout to exist.
 */
package com.obmero.monitor.ui;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.util.DataMap;
import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.monitor.nls.APFlowMessage;
import com.obmero.monitor.tools.SnmpTools;
import com.obmero.security.SiteviewSecurityMgr;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.snmp.SnmpUtil;
import com.obmero.utils.snmp.SnmpWalk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class APFlowMonitorUI extends CustomPanelExtension{

	private UILayoutComposite uilayout;
	/**
	 * Set by initRelationBO and read only when the layout is built; true means a new monitor,
	 * false an edit.
	 */
	private boolean ifCreate;
	
	CustomTextHolder text_apUpsideFlowOID;
	CustomTextHolder text_apDownsideFlowOID;
	CustomTextHolder text_ApName;
	
	private BusinessObject bo;

	ISiteviewApi api;
	/**
	 * bo is replaced in createCustomUI with the panel's current main object.
	 */
	public APFlowMonitorUI(ISiteviewApi siteviewapi, BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject); 
		bo = main_businessobject;
		api = siteviewapi;
		
	}

	@Override
	public void createCustomUI(Composite parent) {
		bo = super.getMainBusinessObject();

		uilayout = new UILayoutComposite(parent, SWT.NONE, APFlowMessage.get().APFlow,
				super.getMainBusinessObject(), null, null, super.getSiteviewApi(),
				ifCreate) {

			public Composite createBasicComposite(Section basicSection)
					throws SiteviewException {
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10,
						10));
				
				// The monitor's EquipmentId leads to the equipment record, whose connection type
				// picks the default OIDs and is passed to the AP dialog.
				String machineId = bo.GetField("EquipmentId").get_Value().toString();
				final BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId", machineId, "Equipment", api);
				String connectionType = machineBo.GetField("connectiontype").get_Value().toString();
				
				text_apUpsideFlowOID = UICommonContent.createLabelAndTextComposite(composite, true,
						APFlowMessage.get().ApUpsideFlowOID, "SpecialProperties",
						"upsideOid", APFlowMessage.get().ApUpsideFlowOID, null);
				
				text_apDownsideFlowOID = UICommonContent.createLabelAndTextComposite(composite, true,
						APFlowMessage.get().ApDownsideFlowOID, "SpecialProperties",
						"downsideOid", APFlowMessage.get().ApDownsideFlowOID, null);
				
				// Only this connection type gets default OIDs; for others both fields start with
				// no preset.
				if("AUTELAN".equalsIgnoreCase(connectionType)){
					text_apUpsideFlowOID.setDefaultValue(new SiteviewValue(".1.3.6.1.4.1.31656.6.1.1.3.1.1.13"));
					text_apDownsideFlowOID.setDefaultValue(new SiteviewValue(".1.3.6.1.4.1.31656.6.1.1.3.1.1.14"));
				}
					
				// The helper returns its text holder and button under the keys "CustomTextHolder"
				// and "Button".
				Map<String, Object> map = UICommonContent
						.createLabelAndTextAndButtonComposite(composite, true,
								APFlowMessage.get().APName, "SpecialProperties", "apName",
								false, APFlowMessage.get().OBTAIN, 80,
								APFlowMessage.get().CHOOSE_AP_INFO, null);
				text_ApName = (CustomTextHolder) map
						.get("CustomTextHolder");

				Button apButton = (Button) map.get("Button");
				
				
				apButton.addSelectionListener(new SelectionAdapter() {

					private static final long serialVersionUID = 1L;

					public void widgetSelected(SelectionEvent e) {
						try {
							String apUpsideFlowOID = text_apUpsideFlowOID
									.getControl().getText();
							String apDownsideFlowOID = text_apDownsideFlowOID
									.getControl().getText();
							
							// Both OID fields must hold text before any walk; otherwise a message
							// is shown and nothing changes.
							if (apUpsideFlowOID == null
									|| apUpsideFlowOID.length() == 0
									|| apDownsideFlowOID == null
									|| apDownsideFlowOID.length() == 0) {
								MsgBox
										.ShowMessage("OID\u6d93\u5d88\u5158\u6d93\u8679\u2516");
								return;
							}
		                    String equipmentType = machineBo.GetField("EquipmentType").get_NativeValue().toString();
		                    
							SnmpWalk snmpWalk = null;
							Map<String, String> map = null;
							// A running scheduler supplies the walk from the equipment's
							// connection data map; without it the walk is built from the monitor
							// object and the current API. Only the upside OID is walked to list
							// APs.
							if (EccSchedulerManager.isStartScheduler()) {
								DataMap datamap = EquipmentConnectionManager
										.getEquipmentDataMap(machineId);
								snmpWalk = SnmpTools.getSnmpWalkFromDataMap(
										datamap, apUpsideFlowOID.toString());
								
							} else {
								snmpWalk = SnmpUtil.getSnmpWalkFromMonitorBo(
										bo, apUpsideFlowOID.toString(),
										EccSchedulerManager.getCurrentSiteviewApi());
								
							}
							map = snmpWalk.snmpWalkMap();
							// The dialog opens only for a non-null result without an "error"
							// entry.
							if (map != null && (map.get("error") == null)) {
								
								SnmpAPInfoDialog apInfoDialog = new SnmpAPInfoDialog(
										Display.getCurrent().getActiveShell(),
										map ,connectionType);
								int returnCode = apInfoDialog.open();
								if (returnCode == Window.OK) {
									List<String> apNames = apInfoDialog
											.getAPName();
									List<String> apOids = apInfoDialog.getApOid();

									// Permission to add a monitor is checked before the monitor
									// object is changed, and a refusal leaves it untouched.
									if (!SiteviewSecurityMgr.getInstance()
											.validateAddMonitor(api,
													equipmentType,machineBo.get_RecId())) {
										return;
									}

									// With one AP picked, only this monitor changes: for OIDs .1.2
									// and .1.3 and AP OID X, SpecialProperties becomes
									// "upsideOid=.1.2::::downsideOid=.1.3::::apOid=X", and the AP
									// name goes into its text field.
									if (apNames.size() == 1) {
										bo.GetField("SpecialProperties").SetValue(
												new SiteviewValue("upsideOid="+apUpsideFlowOID+"::::downsideOid="+apDownsideFlowOID+"::::apOid="+apOids.get(0)));
										text_ApName.getControl()
												.setText(apNames.get(0));
										saveBOContainerAllBO();
									}else{
										bo.GetField("SpecialProperties").SetValue(
												new SiteviewValue("upsideOid="+apUpsideFlowOID+"::::downsideOid="+apDownsideFlowOID+"::::apOid="+apOids.get(0)));
										text_ApName.getControl()
												.setText(apNames.get(0));
										// a refused save adds no monitors: the next OK would add them again
										if (!saveBOContainerAllBO())
											return;
										
										// fieldNames holds one field, and values is cleared each
										// pass so every addBatchMonitor call gets exactly one
										// SpecialProperties string; the alarms are read once and
										// shared by all new monitors.
										List<String> fieldNames = new ArrayList<String>();
										fieldNames.add("SpecialProperties");
										List<String> values = new ArrayList<String>();
										List<String> alarms = getAlarms();
										
										// Index 0 went to this monitor, so the loop starts at 1;
										// with three picks it adds two EccMonitor.APFlow monitors.
										// Names and OIDs are paired by index, and unlike the first
										// pick, each new monitor's string also carries apName.
										for (int i = 1; i < apNames.size(); i++) {
											
											 // Permission is checked again for every added
											 // monitor; a refusal stops the loop, and monitors
											 // already added stay.
											 if (!SiteviewSecurityMgr.getInstance().validateAddMonitor(api,equipmentType,
													machineBo.get_RecId())) {
												return;
											}
											values.clear();
											values.add("upsideOid="+apUpsideFlowOID.toString()+"::::downsideOid="+apDownsideFlowOID.toString()+"::::apName="+apNames.get(i)+"::::apOid="+apOids.get(i));
											DBUtils
												.addBatchMonitor(values,
														api, "EccMonitor.APFlow", fieldNames,
														alarms, bo, APFlowMessage.get().APFlow);
										
										}
									}
								}
							} else {
								// Reached also when map is null, which shows the generic failure.
								MsgBox.ShowError(UIMessage.get().ERROR,
										map == null || map.get("error") == null ? UIMessage
												.get().GET_FAILD : map
												.get("error"));
							}
						}catch(SiteviewException e1){
							// Only SiteviewException is caught here; it is printed and the handler
							// ends.
							e1.printStackTrace();
						}
					}
				});
				// Title and refresh-frequency rows follow the AP row in the same two-column grid.
				UICommonContent.createTitleComposite(composite);
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				return composite;
			}

			public Composite createadvancedComposite(Section advancedSection)
					throws SiteviewException {

				Composite composite = new Composite(advancedSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false,
						10, 10));
				// The advanced section holds only what UICommonContent.createComposite adds.
				UICommonContent.createComposite(composite);

				return composite;
			}

			@Override
			public boolean sava() throws SiteviewException {
				
				// The layout's save goes through the same two-step save that the AP button uses.
				return saveBOContainerAllBO();
			}

		};
		
	}

	/**
	 * 初始化关联BO
	 * 
	 * @param ifCreate	true时新建，false时修改
	 * 
	 */
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate = ifCreate;
	}

	/**
	 * 设置未保存提示
	 */
	public void setDirty(boolean isDirty) { 
		// uilayout is null until createCustomUI runs, so before then only the base dirty flag is
		// set.
		if(uilayout != null)
			uilayout.setsavaButton(isDirty);
		super.setDirty(isDirty);
	}
	
	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// The related object is saved first, and the container is saved only if that succeeds.
		// After a container save, the save button is enabled again only if it failed; if savaRelbo
		// fails, the button is left as it was. uilayout must exist, so this cannot run before
		// createCustomUI.
		boolean saved = uilayout.savaRelbo();
		if(saved){
			saved = super.saveBOContainerAllBO();
			uilayout.setsavaButton(!saved);
		}
		
		return saved;
	}
}
