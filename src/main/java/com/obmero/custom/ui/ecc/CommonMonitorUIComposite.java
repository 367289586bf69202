package com.obmero.custom.ui.ecc;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

/**
 * The edit form of a monitor that has only the common settings: title and run frequency in the
 * basic section, nothing but the closing line in the advanced one.
 */
public abstract class CommonMonitorUIComposite extends UILayoutComposite {

	private static final long serialVersionUID = 1L;

	public CommonMonitorUIComposite(Composite parent, int style, String title, BusinessObject bo, Object p5,
			Object p6, ISiteviewApi api, boolean ifCreate) {
		super(parent, style, title, bo, p5, p6, api, ifCreate);
	}

	@Override
	public Composite createBasicComposite(Section basicSection) throws SiteviewException {
		Composite composite = new Composite(basicSection, SWT.NONE);
		// Two columns, because every UICommonContent field adds a caption and then a control, and
		// the two must share a row.
		composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
		// This runs inside the UILayoutComposite constructor after bo is set, so the title finds
		// its record through this composite's parents.
		UICommonContent.createTitleComposite(composite);
		UICommonContent.createRefreshFrequencyComposite(composite, getBo());
		return composite;
	}
}
