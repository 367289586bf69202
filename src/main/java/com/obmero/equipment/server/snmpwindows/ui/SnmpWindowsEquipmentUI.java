/*
 * Builds the editing panel for a Windows server monitored over SNMP. createCustomUI reads the
 * current model and connection type from the main business object and loads the Windows server
 * models. It then adds an assets business object to the container and builds an
 * EquipmentLayoutComposite whose overrides lay out the basic, remark and advanced sections and
 * handle save and connection testing. ifCreate is set only by initRelationBO, so its value when
 * createCustomUI runs decides between create and edit behavior. Every save forces the connection
 * type to SNMP and syncs the assets object before delegating to the superclass.
 */
package com.obmero.equipment.server.snmpwindows.ui;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.asset.data.DataDictionary;
import com.obmero.custom.ui.control.CustomComboHolder;
import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.ecf.rservice.utils.ECFOperatingServer;
import com.obmero.equipment.server.snmpwindows.nls.SnmpWindowsMessage;
import com.obmero.equipment.ui.EquipmentLayoutComposite;
import com.obmero.equipment.ui.common.EquipmentCommonContent;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.mib.EquipmentType;
import com.obmero.utils.snmp.SnmpGet;
import com.obmero.utils.snmp.SnmpUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class SnmpWindowsEquipmentUI extends CustomPanelExtension {

	private EquipmentLayoutComposite equipmentLayoutComposite;
	/**
	 * True when a new equipment record is being created; stays false unless initRelationBO sets
	 * it.
	 */
	private boolean ifCreate;
	private BusinessObject bo;

	private CustomComboHolder equipmentModelsCombo; // 设备型号下拉列表
	/**
	 * Starts as the stored equipmentModel value and is replaced by the combo text after each model
	 * selection.
	 */
	private String deviceType = "";// 用户选择型号
	private ISiteviewApi siteviewapi;

	private String connectionType = "";
	/**
	 * Maps each model name to the value offered by the model combo, kept in the order the lookup
	 * returned them.
	 */
	private LinkedHashMap<String, SiteviewValue> equipmentModels = new LinkedHashMap<String, SiteviewValue>();
	private String firstTitle = null;
	private CustomTextHolder hostText; // 主机名称
	/**
	 * Controls returned by createSnmpEquipmentComposite; null until createBasicComposite has run.
	 */
	private Map<String, Object> map;

	public SnmpWindowsEquipmentUI(ISiteviewApi siteviewapi,
			BusinessObject mainBusinessObject) throws SiteviewException {
		super(siteviewapi, mainBusinessObject);
		this.siteviewapi = siteviewapi;
	}

	@Override
	public void createCustomUI(Composite parent) {
		bo = super.getMainBusinessObject();
		// If a field read or the model lookup throws, the trace is printed and the panel is still
		// built from whatever was set before the failure, for example with an empty model map.
		try {
			deviceType = bo.GetField("equipmentModel").get_NativeValue()
					.toString();
			connectionType = bo.GetField("connectiontype").get_Value().toString();
			List<String> models = EquipmentType.getEquipmentType()
					.getEquipmentTypesFromSubtype(siteviewapi, "服务器", "Windows");
			for (String model : models) {
				equipmentModels.put(model, new SiteviewValue(model));
			}
		} catch (SiteviewException e1) {
			e1.printStackTrace();
		}
		// The assets object is registered in the container so that saveBOContainerAllBO saves it
		// together with the main object.
		BusinessObject assetsBo = EquipmentCommonContent.createAssetsBo(
				ifCreate, siteviewapi, bo);
		this.addBusinessObject2Container(DataDictionary.hardwareAssets_bo_Name,
				assetsBo, true, true);
		equipmentLayoutComposite = new EquipmentLayoutComposite(parent,
				SWT.NONE, "Snmp Windows", this.getMainBusinessObject(), null,
				null, this.getSiteviewApi(), ifCreate, assetsBo){

			@Override
			public Composite createBasicComposite(Section section) throws SiteviewException {
				Composite control = new Composite(section,
						SWT.NONE);
				GridLayoutFactory.fillDefaults().numColumns(2)
						.extendedMargins(0, 0, 0, 0).spacing(10, 5)
						.applyTo(control);

				equipmentModelsCombo = EquipmentCommonContent
						.createEquipmentModelComposite(SnmpWindowsEquipmentUI.this.siteviewapi,
								control, bo, equipmentModels, ifCreate,connectionType);
				// 选择型号后更新标题
				equipmentModelsCombo
						.addAfterAction(new Callable<CustomUIValue<?>>() {

							@Override
							public CustomUIValue<?> call() throws Exception {
								// Only in create mode is the title rebuilt as host plus suffix;
								// for host "srv01", firstTitle "CPU" and model "M1" it becomes
								// "srv01(CPU-M1)". In edit mode, or with an empty model, the title
								// is left unchanged.
								deviceType = equipmentModelsCombo.getControl()
										.getText();
								// firstTitle is reread from map on every call; when map has no
								// entry, the current title text is used instead, so the else
								// branch applies only if that text is null.
								firstTitle = map.get("firstTitle") != null ? (String) map
										.get("firstTitle") : null;
								if (deviceType != null
										&& !"".equals(deviceType)) {
									if (ifCreate) {
										if (firstTitle == null) {
											firstTitle = titleText.getControl()
													.getText();
										}
										if (firstTitle != null) {
											titleText
													.getControl()
													.setText(
															hostText
																	.getControl()
																	.getText()
																	+ "("
																	+ firstTitle
																	+ "-"
																	+ deviceType
																	+ ")");
										} else {
											titleText
													.getControl()
													.setText(
															hostText
																	.getControl()
																	.getText()
																	+ "("
																	+ deviceType
																	+ ")");
										}
									}
								}
								return null;
							}
						});

				// The callback above is registered before map is assigned, but it only
				// dereferences map when it runs, after this line has filled it.
				map = EquipmentCommonContent.createSnmpEquipmentComposite(
						control, ifCreate, titleText, deviceType, true);
				// 获取主机名称
				hostText = (CustomTextHolder) map.get("HostCustomText");
				EquipmentCommonContent.createKeepalivesComposite(control, true,"3");
				EquipmentCommonContent.createSnmpEquipmentVersionComposite(control, false);
				return control;
			}

			@Override
			public Composite createRemarkComposite(Composite parent,
					FormToolkit toolkit) {
				Section remarkSection = toolkit.createSection(parent,
						Section.TITLE_BAR | Section.EXPANDED);
				remarkSection.setText(SnmpWindowsMessage.get().WINDOWS_CONFIG_TITLE);
				remarkSection.setLayoutData(new GridData(GridData.FILL,
						GridData.BEGINNING, true, false));

				Composite remarksComposite = new Composite(remarkSection,
						SWT.NONE);
				GridLayoutFactory.fillDefaults().numColumns(1)
						.extendedMargins(0, 0, 10, 0).spacing(10, 5)
						.applyTo(remarksComposite);

				Label label = new Label(remarksComposite, SWT.NONE);
				// Markup is enabled so the localized description can carry RWT markup.
				label.setData(RWT.MARKUP_ENABLED,Boolean.valueOf(true));
				label.setText(SnmpWindowsMessage.get().WINDOWS_CONFIG_DESC);

				remarkSection.setClient(remarksComposite);
				// Returns the parent composite, not the new section.
				return parent;
			}

			@Override
			public Composite createadvancedComposite(Section advancedSection) throws SiteviewException {
				Composite control = new Composite(advancedSection, SWT.NONE);
				GridLayoutFactory.fillDefaults().numColumns(2)
						.extendedMargins(0, 0, 0, 0).spacing(10, 5)
						.applyTo(control);
				EquipmentCommonContent commonContent = new EquipmentCommonContent(bo);
				commonContent.createDependComposite(control);
				return control;
			}

			@Override
			public boolean save() throws SiteviewException {
				// saveBOContainerAllBO calls setAssetsBo again and also sets the connection type,
				// so the assets sync runs twice on this path.
				if (equipmentLayoutComposite != null) {
					equipmentLayoutComposite.setAssetsBo();
				}
				return SnmpWindowsEquipmentUI.this.saveBOContainerAllBO();
			}

			@Override
			public String testconnection(BusinessObject bo) {
				try {
					String groupid = bo.GetField("GroupId").get_Value()
							.toString();
					String nodeid = getNodeid(groupid);
					if (nodeid == null || "".equals(nodeid)) {
						SnmpGet snmpGet = SnmpUtil.getSnmpGet(bo,
								"1.3.6.1.2.1.1.1.0", 3500L);
						return snmpGet.snmpGet();
					} else {
						if (ECFOperatingServer.OperateEquipment(
								nodeid, bo, ECFOperatingServer.TEST_CONNECTION)) {
							return "true";
						} else {
							return "false";
						}
					}
				} catch (SiteviewException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return "false";
			}

			// Walks up EccGroup parents recursively until a row with an empty parentGroupid is
			// found, then returns that root's nodeid. For group C under B under root A with nodeid
			// N1, the result is N1. An unknown group yields "", and when several rows match, the
			// last one wins.
			private String getNodeid(String groupid) {
				String nodeid = "";
				String sql = "select   parentGroupid,nodeid from  EccGroup where RecId='"
						+ groupid.replace("'", "''") + "'";
				DataTable dbData = DBQueryUtils.Select(sql, SnmpWindowsEquipmentUI.this.siteviewapi);
				if (dbData != null && !dbData.get_Rows().isEmpty()) {
					for (DataRow row : dbData.get_Rows()) {
						String parentGroupid = row.get("parentGroupid") == null ? ""
								: row.get("parentGroupid").toString();
						if ("".equals(parentGroupid)) {// 根组,获取根组的nodeid
							nodeid = row.get("nodeid") == null ? "" : row.get(
									"nodeid").toString();
						} else {
							nodeid = getNodeid(parentGroupid);
						}
					}
				} else {
					nodeid = "";
				}
				return nodeid;
			}
		};
	}

	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate = ifCreate;
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// The connection type is overwritten with "SNMP" on every save, whatever value was loaded.
		bo.GetField("connectiontype").SetValue(new SiteviewValue("SNMP"));
		if (equipmentLayoutComposite != null) {
			equipmentLayoutComposite.setAssetsBo();
		}
		return super.saveBOContainerAllBO();
	}

	@Override
	public void setDirty(boolean dirty) {
		// The dirty flag is passed to the layout's save button before the superclass records it;
		// before the layout exists, only the superclass is updated.
		if (equipmentLayoutComposite != null) {
			equipmentLayoutComposite.setSavaButton(dirty);
		}
		super.setDirty(dirty);
	}
}
