/*
 * Monitor settings panel that builds a CommonMonitorUIComposite and routes its save action back
 * through saveBOContainerAllBO. initRelationBO must run before createCustomUI, because ifcreate is
 * read only when the composite is built and is false otherwise. setDirty keeps the composite's
 * save button in step with the dirty state.
 */
package com.obmero.monitor.sqlserverlock;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.custom.ui.ecc.CommonMonitorUIComposite;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.monitor.nls.SQLServerLockMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import siteview.CustomPanelExtension;

public class SQLServerLockUI extends CustomPanelExtension {

	private UILayoutComposite uiLayoutComposite;
	
	

	private boolean ifcreate;
	public SQLServerLockUI(ISiteviewApi siteviewapi,
			BusinessObject mainBusinessObject) throws SiteviewException {
		super(siteviewapi, mainBusinessObject);
	}

	@Override
	public void createCustomUI(Composite parent) {
		try {
			// Marks the business object as keep-alive; a failure here is ignored and the panel is
			// still built.
			super.getMainBusinessObject().GetField("IsKeepalive").SetValue(new SiteviewValue(true));
		} catch (SiteviewException e1) {
		}
		uiLayoutComposite= new CommonMonitorUIComposite(parent, SWT.NULL,
				SQLServerLockMessage.get().SQLSERVER_LOCK,super.getMainBusinessObject(),null,null,super.getSiteviewApi(),ifcreate){

			@Override
			public boolean sava() throws SiteviewException {

				// Delegates to the outer saveBOContainerAllBO so relation objects are saved before
				// the main container.
				return	SQLServerLockUI.this.saveBOContainerAllBO();

			}
			
		};

		

	}
	
	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		ifcreate=ifCreate;
	}
	
	

	@Override
	public void setDirty(boolean isDirty) {
		// uiLayoutComposite stays null until createCustomUI runs, so an earlier call only updates
		// the superclass.
		if(uiLayoutComposite!=null){
			uiLayoutComposite.setsavaButton(isDirty);
		}
		
		super.setDirty(isDirty);
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {

		// The main container is saved only if the relation objects saved first; on success the
		// save button is disabled.
		boolean saved = uiLayoutComposite.savaRelbo();
		if (saved) {
			saved = super.saveBOContainerAllBO();
			uiLayoutComposite.setsavaButton(!saved);
		}
		return saved;
	}
	
	
}
