/*
 * Provides the configuration panel for the host CPU monitor. createCustomUI builds a common
 * monitor layout whose basic section holds a title and a refresh-frequency control, and every save
 * path goes through saveBOContainerAllBO, which saves related objects before the container.
 */
package com.obmero.monitor.vmware.hostcpu;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.custom.ui.ecc.CommonMonitorUIComposite;
import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class VMwareHostCpuUI extends CustomPanelExtension {
	private UILayoutComposite uilayout;
	/**
	 * Handed to the layout when it is constructed, so initRelationBO must run before
	 * createCustomUI for the value to take effect.
	 */
	private boolean ifCreate;
	public VMwareHostCpuUI(ISiteviewApi siteviewapi,
			BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject);
	}

	@Override
	public void createCustomUI(Composite parent) {

		uilayout = new CommonMonitorUIComposite(parent, SWT.NONE, "VMware Cpu",
				super.getMainBusinessObject(), null, null,
				super.getSiteviewApi(), ifCreate) {
			@Override
			public Composite createBasicComposite(Section basicSection)
					throws SiteviewException {
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false,10, 10));

				BusinessObject bo = super.getBo();
				// Forces IsKeepalive to true on the monitor's business object each time the basic
				// section is built.
				bo.GetField("IsKeepalive").SetValue(new SiteviewValue(true));
				
				UICommonContent.createTitleComposite(composite);
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				return composite;
			}

			@Override
			public boolean sava() throws SiteviewException {
				return VMwareHostCpuUI.this.saveBOContainerAllBO();
			}
		};

	}

	public void initRelationBO(boolean ifCreate) throws SiteviewException {

		this.ifCreate = ifCreate;
	}

	@Override
	public void setDirty(boolean isDirty) {
		// The layout exists only after createCustomUI has run, so the save button is updated only
		// from then on.
		if (uilayout != null) {
			uilayout.setsavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// Requires createCustomUI to have run; the container is saved only after the related
		// objects save, and the save button stays enabled only when the container save fails.
		boolean flag = uilayout.savaRelbo();
		if (flag) {
			flag = super.saveBOContainerAllBO();
			uilayout.setsavaButton(!flag);
		}
		return flag;
	}

}
