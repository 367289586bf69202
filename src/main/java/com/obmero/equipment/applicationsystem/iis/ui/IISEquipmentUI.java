/*
 * Builds the editing panel for an IIS equipment record hosted on Windows and tests its WMI
 * connection. createCustomUI registers a hardware-asset business object alongside the main one,
 * then an anonymous EquipmentLayoutComposite lays out the basic fields (address, OS, connection
 * type, keepalives, credentials) and the advanced dependency fields. While creating, changes to
 * the address or OS regenerate the title until the user types in the title field. ifCreate is read
 * by createCustomUI and stays false unless initRelationBO sets it first.
 */
package com.obmero.equipment.applicationsystem.iis.ui;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.asset.data.DataDictionary;
import com.obmero.custom.ui.control.CustomComboHolder;
import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnectionFactory;
import com.obmero.ecc.kernel.equipmentconnect.WmiConnection;
import com.obmero.ecc.kernel.util.CommUtils;
import com.obmero.ecc.kernel.util.DataMap;
import com.obmero.equipment.nls.EquipmentMessage;
import com.obmero.equipment.ui.EquipmentLayoutComposite;
import com.obmero.equipment.ui.common.EquipmentCommonContent;
import com.obmero.monitor.machine.wmi.Win32_OperatingSystem;
import com.obmero.monitor.machine.wmi.WmiService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class IISEquipmentUI extends CustomPanelExtension {

	private EquipmentLayoutComposite equipmentLayoutComposite;

	private BusinessObject bo;

	/**
	 * True when a new record is being created; it is passed to the asset and layout builders and
	 * gates the automatic title updates.
	 */
	private boolean ifCreate;

	private CustomTextHolder hostText;
	private CustomComboHolder osCombo;
	/**
	 * Static and shared by every instance; LinkedHashMap keeps the insertion order used in the
	 * static block below.
	 */
	private static LinkedHashMap<String, SiteviewValue> osMap = new LinkedHashMap<String, SiteviewValue>();
	
	/**
	 * Holds a single WMI entry, which is what testconnection's cast to WmiConnection relies on.
	 */
	private static LinkedHashMap<String, SiteviewValue> connectionTypeMap = new LinkedHashMap<String, SiteviewValue>();
	
	
	static {

		osMap.put("Windows", new SiteviewValue("Windows"));
		osMap.put("Windows 2012", new SiteviewValue("Windows 2012"));
		osMap.put("Windows 2003", new SiteviewValue("Windows 2003"));
		osMap.put("Windows 2008", new SiteviewValue("Windows 2008"));
		osMap.put("Windows 7", new SiteviewValue("Windows 7"));
		osMap.put("Windows 8", new SiteviewValue("Windows 8"));
		osMap.put("Windows 9", new SiteviewValue("Windows 9"));
		osMap.put("Windows XP", new SiteviewValue("Windows XP"));
		
		connectionTypeMap.put("WMI", new SiteviewValue("WMI"));
	}

	public IISEquipmentUI(ISiteviewApi siteviewapi, BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject);
	}

	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate = ifCreate;
	}

	@Override
	public void createCustomUI(Composite parent) {
		bo = super.getMainBusinessObject();
		// The asset object goes into the container, so saveBOContainerAllBO saves it together with
		// the main object.
		BusinessObject assetsBo = EquipmentCommonContent.createAssetsBo(ifCreate, super.getSiteviewApi(), bo);
		super.addBusinessObject2Container(DataDictionary.hardwareAssets_bo_Name, assetsBo, true, true);
		equipmentLayoutComposite = new EquipmentLayoutComposite(parent, SWT.NONE, "IIS", bo, null, null,
				super.getSiteviewApi(), ifCreate,null) {
			public Composite createBasicComposite(Section basicSection) throws SiteviewException {
				// set once the user edits the title manually, so it is no longer generated
				final boolean[] titleisdirty = new boolean[1];
				// A one-element array is used because the anonymous listener can only capture an
				// effectively final local, yet must change the flag.
				titleText.getControl().addKeyListener(new KeyAdapter() {

					private static final long serialVersionUID = 8709716271753633170L;

					public void keyPressed(KeyEvent e) {
						titleisdirty[0] = true;
					}
				});
				Composite composite = new Composite(basicSection, SWT.NONE);
				GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, 0).spacing(10, 5).applyTo(composite);
				hostText = EquipmentCommonContent.createServerAddressComposite(composite, true,
						EquipmentMessage.get().EQUIPMENT_IP, EquipmentMessage.get().EQUIPMENT_IP_TOOLTIP);
				hostText.addAfterAction(new Callable<CustomUIValue<?>>() {

					@Override
					public CustomUIValue<?> call() throws Exception {
						if (ifCreate && !titleisdirty[0]) {
							titleText.getControl()
							.setText(hostText.getControl().getText().trim() + "(" +osCombo.getControl().getText().trim() + "IIS" + ")");
						}
						return null;
					}
				});
				osCombo = EquipmentCommonContent.createCommonLabelAndComboComposite(composite, true, EquipmentMessage
						.get().OS, "os", EquipmentMessage.get().OS_TOOLTIP, osMap, "Windows");
				osCombo.addAfterAction(new Callable<CustomUIValue<?>>() {
					@Override
					public CustomUIValue<?> call() throws Exception {
						
						if (ifCreate && !titleisdirty[0]) {
							String os = osCombo.getControl().getText().trim();
							titleText.getControl()
							.setText(hostText.getControl().getText().trim() + "(" + os  + ")");
						}
						return null;
					}
				});
				EquipmentCommonContent.createCommonLabelAndComboComposite(composite, true, EquipmentMessage
						.get().CONNECTION_TYPE,"connectiontype", EquipmentMessage.get().CONNECTIONTYPE_TOOLTIP, connectionTypeMap, "WMI");
				 EquipmentCommonContent.createKeepalivesComposite(composite, true,"3");
				EquipmentCommonContent.createUserAndPwdComposite(composite, true, true, true,
						EquipmentMessage.get().WINDOWS_USER_TOOLTIP, EquipmentMessage.get().WINDOWS_PASSWORD_TOOLTIP,
						"administrator");
				return composite;
			}

			@Override
			public Composite createadvancedComposite(Section advancedSection) throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, 0).spacing(10, 5).applyTo(composite);
				// The dependency fields are bound to the main business object.
				EquipmentCommonContent commonContent = new EquipmentCommonContent(bo);
				commonContent.createDependComposite(composite);
				return composite;
			}

			@Override
			public boolean save() throws SiteviewException {
				// Delegates to the outer panel so the main and asset objects are saved together.
				return IISEquipmentUI.this.saveBOContainerAllBO();
			}

			@Override
			public String testconnection(BusinessObject bo) {
				// The factory picks the connection from the record's field values; a null result
				// or a failed connect returns "false".
				DataMap datamap = CommUtils.convertDataRow2Map(bo);
				EquipmentConnection eqconn = null;
				try {
					eqconn = EquipmentConnectionFactory.createCconnection(datamap);
					if (eqconn == null || !eqconn.connect())
						return "false";
					// Any exception from here on, including a failed cast or an empty result, is
					// caught below and yields "false".
					WmiConnection  wmi  = (WmiConnection) eqconn;
					WmiService wmiService = new WmiService(wmi);
					// Only these four properties are requested from the operating system class.
					List<Win32_OperatingSystem> operatingSystems = wmiService.queryForList(
							"Select * from Win32_OperatingSystem", Win32_OperatingSystem.class,
							new HashSet<String>(Arrays.asList("Caption", "CSDVersion", "OSArchitecture", "MUILanguages")));
					Win32_OperatingSystem operatingSystem = operatingSystems.get(0);
					StringBuffer sb = new StringBuffer();
					sb.append(operatingSystem.getCaption());
					sb.append(" ");
					// A CSDVersion of "0" is left out, e.g. caption "Microsoft Windows 7", CSD
					// "Service Pack 1", architecture "64-bit" and languages ["en-US"] give
					// "Microsoft Windows 7 Service Pack 1 64-bit en-US".
					if (!operatingSystem.getCSDVersion().equals("0")) {
						sb.append(operatingSystem.getCSDVersion());
						sb.append(" ");
					}
					if (operatingSystem.getOSArchitecture() != null) {
						sb.append(operatingSystem.getOSArchitecture());
						sb.append(" ");
					}
					if (operatingSystem.getMUILanguages() != null) {
						// Only the first language is appended.
						sb.append(operatingSystem.getMUILanguages()[0]);
					}
					return sb.toString();
				} catch (Exception ex) {
					ex.printStackTrace();
					return "false";
				} finally {
					// Runs on every path, including the early "false" after a failed connect, so
					// an opened connection is closed.
					if (eqconn != null) {
						eqconn.close();
					}
				}
			}
		};
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		return super.saveBOContainerAllBO();
	}

	@Override
	public void setDirty(boolean isDirty) {
		if (equipmentLayoutComposite != null) {
			// The null check covers calls that arrive before createCustomUI has built the layout;
			// the save button follows the dirty state.
			equipmentLayoutComposite.setSavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}
}
