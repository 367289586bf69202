/*
 * Builds the editing panel for an Oracle database equipment record. createCustomUI first sets the
 * record's Drivers field to the Oracle JDBC driver class. It then builds a layout whose basic
 * section collects host, connection type, database name, keepalive, port and credentials, and
 * whose advanced section holds the dependency controls. initRelationBO must run before
 * createCustomUI, because the ifCreate flag is handed to the layout when it is built. Saving and
 * the dirty state pass between the layout's save button and the superclass.
 */
package com.obmero.equipment.database.oracle.ui;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.equipment.nls.EquipmentMessage;
import com.obmero.equipment.ui.EquipmentLayoutComposite;
import com.obmero.equipment.ui.common.EquipmentCommonContent;

import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class OracleEquipmentUi extends CustomPanelExtension {

	private EquipmentLayoutComposite equipmentLayoutComposite;
	/**
	 * Passed by value into the layout constructor, so a later initRelationBO call does not change
	 * an already built layout.
	 */
	private boolean ifCreate;
	private CustomTextHolder hostCustomTextHolder;
	public OracleEquipmentUi(ISiteviewApi siteviewapi,
			BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject);
	}

	
	/**
	 * Shared by every instance; insertion order puts sid before servicename, and sid is the combo
	 * default set in createBasicComposite.
	 */
	static LinkedHashMap<String, SiteviewValue> connectionTypeMap = new LinkedHashMap<String, SiteviewValue>();
	static{
		connectionTypeMap.put("sid", new SiteviewValue("sid"));
		connectionTypeMap.put("servicename",new SiteviewValue("servicename"));
		
	}
	private BusinessObject bo;
	public void createCustomUI(Composite parent) {
		bo = super.getMainBusinessObject();
		try {
			// A failure here is only printed, and the panel is still built with whatever Drivers
			// value the record already had.
			bo.GetField("Drivers").SetValue(new SiteviewValue("oracle.jdbc.driver.OracleDriver"));
		} catch (SiteviewException e1) {
			e1.printStackTrace();
		}
		equipmentLayoutComposite = new EquipmentLayoutComposite(parent, SWT.NONE, "Oracle", super.getMainBusinessObject(), null,null,super.getSiteviewApi(),ifCreate,null) {

			@Override
			public Composite createBasicComposite(Section basicSection) throws SiteviewException {
				Composite composite = new Composite(basicSection, SWT.NONE);
				GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, 0).spacing(10, 5).applyTo(composite);
				hostCustomTextHolder = EquipmentCommonContent.createServerAddressComposite(composite, true, EquipmentMessage.get().DATA_SERVER_ADDRESS, EquipmentMessage.get().DATA_SERVER_ADDRESS_TIP);
				// Runs after host input and keeps the title in step with it; for example, host db1
				// gives the title db1(Oracle).
				hostCustomTextHolder.addAfterAction(new Callable<CustomUIValue<?>>() {

					@Override
					public CustomUIValue<?> call() throws Exception {
						titleText.getControl().setText(hostCustomTextHolder.getControl().getText() + "(Oracle)");
						return null;
					}
				});
				EquipmentCommonContent.createCommonLabelAndComboComposite(composite, true, EquipmentMessage.get().CONNECTION_TYPE, "Connectiontype", EquipmentMessage.get().CONNECTIONTYPE_TOOLTIP, connectionTypeMap, "sid");
				EquipmentCommonContent.createDbDriverComposite(composite, true, EquipmentMessage.get().DATA_NAME, EquipmentMessage.get().DATA_NAME_TIP,"orcl");
				EquipmentCommonContent.createKeepalivesComposite(composite, true, "3");
				EquipmentCommonContent.createPortComposite(composite, true, EquipmentMessage.get().DATA_PORT_INFO, "1521");
				EquipmentCommonContent.createUserAndPwdComposite(composite, true,true,true,EquipmentMessage.get().DATA_USER_INFO,EquipmentMessage.get().DATA_PWD_INFO,"system");
				return composite;
			}

			@Override
			public Composite createadvancedComposite(Section advancedSection) throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				GridLayoutFactory.fillDefaults().numColumns(2).extendedMargins(0, 0, 0, 0).spacing(10, 5).applyTo(composite);
				EquipmentCommonContent commonContent = new EquipmentCommonContent(bo);
				commonContent.createDependComposite(composite);
				return composite;
			}

			@Override
			public boolean save() throws SiteviewException {
				// Saves through the outer panel, so the layout's save covers every business object
				// in the container, not just its own record.
				return OracleEquipmentUi.this.saveBOContainerAllBO();
			}
		};
	}
	
	public void initRelationBO(boolean ifCreate)throws SiteviewException{
		this.ifCreate = ifCreate;		
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		return super.saveBOContainerAllBO();
	}

	@Override
	public void setDirty(boolean isDirty) {
		// setDirty can be called before createCustomUI has built the layout, so the save button is
		// only updated once the layout exists.
		if(equipmentLayoutComposite!=null){
			equipmentLayoutComposite.setSavaButton(isDirty);
		}
		super.setDirty(isDirty);

	}
}
