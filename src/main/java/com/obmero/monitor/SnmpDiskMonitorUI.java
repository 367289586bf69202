/*
 * Builds the settings panel for an SNMP disk monitor and lets the user pick its disks. The basic
 * section's disk button gathers a map of disks, either by an SNMP walk or from a remote node. It
 * shows the map in a selection dialog, stores the first chosen disk in the current monitor and
 * adds one further monitor per extra disk. initRelationBO must run before createCustomUI, because
 * the create flag is passed to the layout when the layout is built.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.MsgBox;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.ecc.agentservice.ReceiveMessageContainer;
import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.util.DataMap;
import com.obmero.ecc.monitor.nls.UIMessage;
import com.obmero.ecf.rservice.utils.ECFOperatingServer;
import com.obmero.monitor.nls.SnmpDiskMessage;
import com.obmero.monitor.tools.SnmpTools;
import com.obmero.sam.message.SamProto;
import com.obmero.security.SiteviewSecurityMgr;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.db.DBUtils;
import com.obmero.utils.entities.TreeGroupObject;
import com.obmero.utils.entities.TreeRootObject;
import com.obmero.utils.snmp.SnmpUtil;
import com.obmero.utils.snmp.SnmpWalk;
import com.obmero.utils.tree.EccTreeData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class SnmpDiskMonitorUI extends CustomPanelExtension{
	/**
	 * Default walk root for disks, replaced per walk for one equipment type.
	 */
	static String DISK_OID = "1.3.6.1.2.1.25.2.3.1.3";
	/**
	 * Set on each button press from the equipment record, then passed to the dialog and to every
	 * permission check.
	 */
	String equipmentType ;
	private UILayoutComposite uilayout;
	/**
	 * Read only when createCustomUI builds the layout, so later changes do not reach an existing
	 * layout.
	 */
	private boolean ifCreate;
	/**
	 * Assigned near the end of createBasicComposite; the disk field's after-action writes through
	 * it.
	 */
	CustomTextHolder titleText;
	private BusinessObject bo;
	ISiteviewApi api;
	public SnmpDiskMonitorUI(ISiteviewApi siteviewapi,
			BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject);
		
	}
	
	public void createCustomUI(Composite parent) {

		bo = super.getMainBusinessObject();
		api=super.getSiteviewApi();
		uilayout=new UILayoutComposite(parent,SWT.NONE,"SnmpDisk",bo,null,null,api,ifCreate){

			@Override
			public Composite createBasicComposite(Section basicSection)
					throws SiteviewException {
				Composite composite = new Composite(basicSection,SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
				
				
				// The returned map holds the created text holder under "CustomTextHolder" and the
				// button under "Button".
				Map<String, Object> map=UICommonContent.createLabelAndTextAndButtonComposite(composite, true, SnmpDiskMessage.get().DISK, "SpecialProperties", "diskName", false, SnmpDiskMessage.get().OBTAIN, 80, SnmpDiskMessage.get().CHOOSE_DISK_INFO, null);
				final CustomTextHolder diskText=(CustomTextHolder)map.get("CustomTextHolder");
				diskText.addAfterAction(new Callable<CustomUIValue<?>>(){

					@Override
					public CustomUIValue<?> call() throws Exception {
						
						// Keeps the title in step with the disk field, as the DISK_NOTBLANK text,
						// a colon, then the disk name.
						titleText.getControl().setText(SnmpDiskMessage.get().DISK_NOTBLANK+":"+diskText.getControl().getText().toString());
					
						return null;
					}
					
				});
				Button diskButton=(Button)map.get("Button");
				diskButton.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						try {
							String machineId = bo.GetField("EquipmentId").get_Value().toString();
							BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId", machineId,
					                "Equipment", api);
							// Looked up afresh on every click, so a changed equipment id on the
							// monitor is picked up.
							equipmentType = machineBo.GetField("EquipmentType").get_NativeValue().toString();
							SnmpWalk snmpWalk = null;
							Map<String, String> map = null;
							String groupId = bo.GetField("GroupId").get_Value().toString();
							// The monitor's group leads to a tree node; that node decides whether
							// disks are read locally or through a remote node.
							TreeGroupObject group =  (TreeGroupObject) EccTreeData.treemodles.get(groupId); 
							String nodeId = group.getNodeid();
							
							// A node id of "se", or one with no tree entry, means a direct SNMP
							// walk; otherwise the map comes from the remote node.
							if (!nodeId.equals("se") && EccTreeData.treemodles.get(nodeId) != null) {
								TreeRootObject treeroot =(TreeRootObject) EccTreeData.treemodles.get(nodeId);
								
								// With no MAC on the tree root, map stays null and the error
								// dialog below is shown.
								if (treeroot.getMac() != null
										&& treeroot.getMac().length() > 0) {
									// Without the ECF bundle the request goes out as a message and
									// the reply is polled; with it, the ECF server returns the
									// names directly.
									if (Platform.getBundle("com.obmero.ecf.rservice") == null) {
										//proxy机
										String id = Operating.getNeedMonitoringInfo(treeroot.getMac(), bo, 5);
										// Polls once a second for up to ten tries and stops at the
										// first reply; if none arrives, map stays null.
										for (int i = 0; i < 10; i++) {
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e1) {
												e1.printStackTrace();
											}
											byte[] message = ReceiveMessageContainer.getInstance().removeMessage(id);
								
											if (message != null) {
												
												SamProto.Sam sam = SamProto.Sam.parseFrom(message);
											    List<SamProto.GetInfo> getinfos =  sam.getOperationMonitor().getGetInfoList();
											    // Each GetInfo entry becomes one map entry, its id
											    // as key and its name as value.
											    if(map ==null){
											    	map = new HashMap<String,String>();
											    }
											    for(SamProto.GetInfo getInfo : getinfos){
											    	map.put(getInfo.getId(), getInfo.getName());
											    }
												break;
											}
										}
									} else {
										//分布式下，代理的代理
										 map = ECFOperatingServer
												.getNeedMonitoringNameInfos(nodeId, machineId, bo.GetField("MonitorType").get_Value().toString(), 5);
									}
								}
								
							} else {
								// This equipment type lists its disks under its own OID, for this walk only.
								String diskOid = DISK_OID;
								if ("ASGSentry".equalsIgnoreCase(equipmentType))
									diskOid = "1.3.6.1.4.1.948.20.3.20.1.3";

								// While the scheduler runs, the walk uses the equipment's stored
								// connection data; otherwise it is built from the monitor record.
								if (EccSchedulerManager.isStartScheduler()) {
									DataMap datamap = EquipmentConnectionManager
											.getEquipmentDataMap(machineId);
									snmpWalk = SnmpTools.getSnmpWalkFromDataMap(datamap,
											diskOid);
								} else
									snmpWalk = SnmpUtil.getSnmpWalkFromMonitorBo(
											bo, diskOid,
											EccSchedulerManager.getCurrentSiteviewApi());
								
								
								map = snmpWalk.snmpWalkMap();
							}
							// An "error" key in the map marks a failed lookup; its text is shown,
							// or GET_FAILD when map itself is null.
							if (map == null || map.get("error")!= null ) {
								MsgBox.ShowError(UIMessage.get().ERROR,map == null || map.get("error") ==null ? UIMessage.get().GET_FAILD:map.get("error"));
								return;
							}

							SnmpDiskInfoDialog diskInfoDialog = new SnmpDiskInfoDialog(
									Display.getCurrent().getActiveShell(), map,
									bo, equipmentType);
							// Only OK applies a selection; the name and OID lists are read index
							// by index as matching pairs.
							int returncode = diskInfoDialog.open();
							if (returncode == Window.OK) {
								List<String> diskNames = diskInfoDialog.getDiskName();
								List<String> diskOids = diskInfoDialog.getDiskOid();
								// A refused permission check returns before the current monitor is
								// changed.
								if (!SiteviewSecurityMgr.getInstance().validateAddMonitor(api, equipmentType,machineBo.get_RecId())) {
									return;
								}
								// Either branch gives the first disk to this monitor as
								// "oid=<oid>" and saves it; only the second branch goes on to add
								// more.
								if(diskNames.size()==1){
									bo.GetField("SpecialProperties").SetValue(new SiteviewValue(
											"oid=" + diskOids.get(0)));
								
								diskText.getControl().setText(diskNames.get(0));
								saveBOContainerAllBO();
								}else{
									bo.GetField("SpecialProperties").SetValue(new SiteviewValue(
											"oid=" + diskOids.get(0)));
								
								diskText.getControl().setText(diskNames.get(0));
								saveBOContainerAllBO();
								
								List<String> fieldNames=new ArrayList<String>();
								fieldNames.add("SpecialProperties");
								List<String> values=new ArrayList<String>();
								
								// The current monitor's alarms are fetched once and reused for
								// every added monitor.
								List<String> alarms=getAlarms();
								
								// Starts at index 1 because index 0 already went to the current
								// monitor; each added monitor is checked again, and a refusal
								// stops further additions while keeping those already made.
								for(int i=1;i<diskNames.size();i++){
									if (!SiteviewSecurityMgr.getInstance().validateAddMonitor(api, equipmentType,machineBo.get_RecId())) {
										return;
									}
									values.clear();
									// For example, name C and OID 5 give "diskName=C::::oid=5";
									// the list is cleared first, so each batch call adds one
									// monitor.
									values.add("diskName="+diskNames.get(i)+"::::"+"oid="+diskOids.get(i));
									DBUtils.addBatchMonitor(values, api, "SnmpDisk", fieldNames, alarms, bo, SnmpDiskMessage.get().DISK_NOTBLANK);
								}
								
								}
							}
						} catch (SiteviewException e1) {
							e1.printStackTrace();
						} catch (InvalidProtocolBufferException e1) {
							e1.printStackTrace();
						}
					}
				});
				
				// Created after the disk field's callback is registered but before the user can
				// trigger it.
				titleText=UICommonContent.createTitleComposite(composite);
				
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				return composite;
			}

			@Override
			public Composite createadvancedComposite(Section advancedSection)
					throws SiteviewException {
				Composite composite = new Composite(advancedSection,SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 20, 10));
				UICommonContent.createComposite(composite);
				return composite;
			}

			@Override
			public boolean sava() throws SiteviewException {
				return saveBOContainerAllBO();
			}
			
		};
	}

	/**
	 * Only stores the flag; it must be set before createCustomUI to affect the layout.
	 */
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate = ifCreate;
		
	}
	/**
	 * The layout exists only after createCustomUI, so earlier calls skip the save-button update.
	 */
	public void setDirty(boolean isDirty) {
		if(uilayout!=null){
			uilayout.setsavaButton(isDirty);
		}
		
		super.setDirty(isDirty);
	}
	/**
	 * The layout's related objects are saved first; the container is saved only if that step
	 * succeeds.
	 */
	public boolean saveBOContainerAllBO() throws SiteviewException {
		boolean saved=uilayout.savaRelbo();
		if(saved){
			saved=super.saveBOContainerAllBO();
			// The save button stays enabled when the container save fails, so the user can retry.
			uilayout.setsavaButton(!saved);
			
		}
		
		return saved;
	}
}
