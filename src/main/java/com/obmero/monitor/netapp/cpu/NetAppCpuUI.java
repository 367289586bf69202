/*
 * Supplies the SWT settings panel for the NetApp CPU monitor by building a UILayoutComposite
 * titled "CPU". Its basic section holds a title and a refresh-frequency field, and its advanced
 * section holds the common controls. Saving first stores the composite's related objects and then
 * the container's business objects, and the dirty flag drives the composite's save button.
 * initRelationBO must run before createCustomUI, because ifcreate is read only when the composite
 * is constructed.
 */
package com.obmero.monitor.netapp.cpu;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class NetAppCpuUI extends CustomPanelExtension {
	private UILayoutComposite uiLayoutComposite;
	/**
	 * Set by initRelationBO and passed to the composite as its create-mode flag.
	 */
	private boolean ifcreate;
	
	public NetAppCpuUI(ISiteviewApi siteviewapi, BusinessObject businessobject) throws SiteviewException {
		super(siteviewapi, businessobject);
	}
	
	public void createCustomUI(Composite parent) {
		uiLayoutComposite = new UILayoutComposite(parent, SWT.NONE, "CPU",
				super.getMainBusinessObject(), null, null, super.getSiteviewApi(), ifcreate) {
			public Composite createBasicComposite(Section basicSection) throws SiteviewException {
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
				// Title
				UICommonContent.createTitleComposite(composite);
				// 更新频率
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				return composite;
			}
			public Composite createadvancedComposite(Section advancedSection) throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 20, 10));
				UICommonContent.createComposite(composite);
				return composite;
			}
			// The layout calls this hook on save, and it routes back to this panel's
			// saveBOContainerAllBO.
			public boolean sava() throws SiteviewException {
				return NetAppCpuUI.this.saveBOContainerAllBO();
			}
		};
	}
	
	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifcreate = ifCreate;
	}
	
	public void setDirty(boolean isDirty) {
		// Before createCustomUI the composite does not exist yet, so only the superclass flag is
		// updated.
		if (uiLayoutComposite != null) {
			uiLayoutComposite.setsavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}
	
	/**
	 * Requires createCustomUI to have run. If saving the related objects fails, the main objects
	 * are not saved and the method returns false.
	 */
	public boolean saveBOContainerAllBO() throws SiteviewException {
		boolean saved = uiLayoutComposite.savaRelbo();
		if (saved) {
			saved = super.saveBOContainerAllBO();
			// A successful save passes false here, the same value setDirty would pass for a clean
			// form.
			uiLayoutComposite.setsavaButton(!saved);
		}
		return saved;
	}
}
