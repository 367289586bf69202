/*
 * SWT configuration panel for the power-status monitor. initRelationBO must run before
 * createCustomUI, because the composite only receives the stored create flag when it is
 * constructed. Saving from the composite routes into saveBOContainerAllBO.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

import com.obmero.custom.ui.ecc.CommonMonitorUIComposite;
import com.obmero.custom.ui.ecc.UILayoutComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import siteview.CustomPanelExtension;

public class PowerStatusMonitorUI extends CustomPanelExtension {

	private UILayoutComposite uilayout ;
	private boolean ifCreate ;
	
	public PowerStatusMonitorUI(ISiteviewApi siteviewapi,
			BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject);
	}
	
	@Override
	public void createCustomUI(Composite parent) {
		uilayout = new CommonMonitorUIComposite(parent, SWT.NULL,"PowerStatus",super.getMainBusinessObject(),null,null,super.getSiteviewApi(),ifCreate){
			public boolean sava() throws SiteviewException{
				return PowerStatusMonitorUI.this.saveBOContainerAllBO();
			}
		};
	}
	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate=ifCreate;
	}
	public void setDirty(boolean isDirty){
		// uilayout is null until createCustomUI runs, so before then only the superclass dirty
		// flag is set.
		if(uilayout!=null)
		uilayout.setsavaButton(isDirty);
		super.setDirty(isDirty);
	}
	public boolean saveBOContainerAllBO() throws SiteviewException{
		
		// Related objects are saved first. If that fails, the container is left unsaved and the
		// button untouched. The button stays enabled only when the container save fails.
		boolean saved =uilayout.savaRelbo();
		if(saved){
			saved = super.saveBOContainerAllBO();
			uilayout.setsavaButton(!saved);
		}
		return saved;
	}
}
