/*
 * Builds the configuration panel for the agent memory monitor and ties its saving to the panel
 * container. initRelationBO stores the create flag that createCustomUI passes to a
 * CommonMonitorUIComposite; if it has not run by then, false is passed. The composite's save
 * action calls back into saveBOContainerAllBO, which writes the related objects first and the
 * container only if that succeeds. The save button stays enabled only when the container save
 * fails.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

import com.obmero.custom.ui.ecc.CommonMonitorUIComposite;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.monitor.nls.AgentMemoryMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import siteview.CustomPanelExtension;

public class AgentMemoryMonitorUI extends CustomPanelExtension
{

	public AgentMemoryMonitorUI(ISiteviewApi siteviewapi, BusinessObject main_businessobject) throws SiteviewException
	{
		super(siteviewapi, main_businessobject);
	}
	
	@Override
	public void createCustomUI(Composite parent)
	{
		uiLayoutComposite = new CommonMonitorUIComposite(parent,
				SWT.NONE, AgentMemoryMessage.get().MEMORYNAME,
				super.getMainBusinessObject(), null, null, super.getSiteviewApi(), ifcreate)
		{
			public boolean sava() throws SiteviewException
			{
				return AgentMemoryMonitorUI.this.saveBOContainerAllBO();
			}
		};
	}
	
	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException
	{
		ifcreate = ifCreate;
	}
	
	@Override
	public void setDirty(boolean isDirty)
	{
		// Before createCustomUI runs the composite is null, so only the inherited dirty flag is
		// updated.
		if (uiLayoutComposite != null) {
			uiLayoutComposite.setsavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}
	
	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException
	{
		boolean saved = uiLayoutComposite.savaRelbo();
		if (saved) {
			saved = super.saveBOContainerAllBO();
			uiLayoutComposite.setsavaButton(!saved);
		}
		
		return saved;
	}
	
	private UILayoutComposite uiLayoutComposite;
	private boolean ifcreate;

}
