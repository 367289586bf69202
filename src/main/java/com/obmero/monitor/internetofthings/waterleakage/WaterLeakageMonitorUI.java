/*
 * Builds the edit panel for a water-leakage monitor on top of UILayoutComposite. The basic section
 * shows only a title, and the advanced section holds a status combo bound to the MonitorStatus
 * field. Saving goes through saveBOContainerAllBO, which stores the related objects first, then
 * the monitor, and updates the save button to match.
 */
package com.obmero.monitor.internetofthings.waterleakage;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.monitor.internetofthings.waterleakage.nls.WaterLeakageMessage;

import java.util.LinkedHashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class WaterLeakageMonitorUI extends CustomPanelExtension {
	private UILayoutComposite uiLayoutComposite;
	
	private boolean ifcreate; //是否新建
	/**
	 * Maps each shown label to the value stored in MonitorStatus: localized GOOD/ERROR text to the
	 * literal "GOOD"/"ERROR" that WaterLeakageMonitor compares against. It is filled once, when
	 * the class loads.
	 */
	static LinkedHashMap<String, SiteviewValue>  keyValueMap = new LinkedHashMap<String, SiteviewValue>();
	static {
		
		keyValueMap.put(WaterLeakageMessage.get().GOOD, new SiteviewValue(WaterLeakageMessage.getGOOD()));
		keyValueMap.put(WaterLeakageMessage.get().ERROR, new SiteviewValue(WaterLeakageMessage.getERROR()));
	}
	

	public WaterLeakageMonitorUI(ISiteviewApi siteviewapi,
			BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject);
	}
	

	
	/**
	 * ifcreate is passed as it stands at this call, so it holds whatever initRelationBO last set,
	 * or false if that has not yet run.
	 */
	public void createCustomUI(Composite parent) {
		uiLayoutComposite = new UILayoutComposite(parent, SWT.NONE, "waterLeakage",
				super.getMainBusinessObject(), null, null,
				super.getSiteviewApi(), ifcreate) {
			
			public Composite createBasicComposite(Section basicSection) throws SiteviewException {
			
				//主面板
				Composite composite = new Composite(basicSection, SWT.NONE);
			
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
				UICommonContent.createTitleComposite(composite);
			
				return composite;
			}
			
			
			public Composite createadvancedComposite(Section advancedSection) throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
				// The last argument selects the GOOD entry as the combo's default choice.
				UICommonContent.createLabelAndComboComposite(composite, 
						true, 
						WaterLeakageMessage.get().STATUS, 
						"MonitorStatus", 
						null, 
						WaterLeakageMessage.get().STATUS, 
						keyValueMap, 
						WaterLeakageMessage.get().GOOD);
				UICommonContent.createComposite(composite);
				
				
				return composite;
			}

			public boolean sava() throws SiteviewException {
				
				//保存数据
				return WaterLeakageMonitorUI.this.saveBOContainerAllBO();
			}

		};


	}
	
	
	/**
	 * Only records the create flag; it affects the panel only if it is set before createCustomUI
	 * builds uiLayoutComposite.
	 */
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifcreate = ifCreate;
	}

	
	@Override
	public void setDirty(boolean isDirty) {
		// uiLayoutComposite exists only after createCustomUI, so an earlier dirty change just
		// reaches the superclass.
		if (this.uiLayoutComposite != null)
			uiLayoutComposite.setsavaButton(isDirty);
		super.setDirty(isDirty);
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// The monitor itself is saved only if the related objects saved first; the save button
		// then stays enabled only if that second save failed, and is left as it was if the first
		// one failed.
		boolean flag = uiLayoutComposite.savaRelbo();
		if (flag) {
			flag = super.saveBOContainerAllBO();
			uiLayoutComposite.setsavaButton(!flag);
		}
		return flag;
	}

}
