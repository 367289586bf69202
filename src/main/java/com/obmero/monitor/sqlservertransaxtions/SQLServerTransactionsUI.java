/*
 * Provides the settings panel for the SQL Server transactions monitor, forcing IsKeepalive to true
 * and hosting a CommonMonitorUIComposite titled with the localized TRANSACTIONS_LOG text. The
 * ifcreate flag stored by initRelationBO is passed when createCustomUI constructs the composite,
 * so it has to be set before then. A save goes from the composite's sava to saveBOContainerAllBO,
 * which writes the related objects before the container. The save button shows whether changes are
 * still pending.
 */
package com.obmero.monitor.sqlservertransaxtions;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.custom.ui.ecc.CommonMonitorUIComposite;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.monitor.nls.SQLServerTransactionsMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import siteview.CustomPanelExtension;

public class SQLServerTransactionsUI extends CustomPanelExtension {
	private UILayoutComposite uiLayoutComposite;
	private boolean ifcreate;

	public SQLServerTransactionsUI(final ISiteviewApi siteviewapi,
			final BusinessObject mainBusinessObject) throws SiteviewException {
		super(siteviewapi, mainBusinessObject);
	}

	@Override
	public void createCustomUI(Composite parent) {
		try {
			// A SiteviewException here is ignored, so the composite is created even when the flag
			// could not be set.
			super.getMainBusinessObject().GetField("IsKeepalive")
					.SetValue(new SiteviewValue(true));
		} catch (SiteviewException e) {
		}
		uiLayoutComposite = new CommonMonitorUIComposite(parent,
				SWT.NONE,
				SQLServerTransactionsMessage.get().TRANSACTIONS_LOG,
				super.getMainBusinessObject(), null, null, super.getSiteviewApi(),
				ifcreate) {
			@Override
			public boolean sava() throws SiteviewException {
				// Routes the composite's save back to the enclosing panel so the two-step save
				// order is kept.
				return SQLServerTransactionsUI.this.saveBOContainerAllBO();
			}

		};
	}

	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		ifcreate = ifCreate;
	}

	@Override
	public void setDirty(boolean isDirty) {
		// Calls can arrive before createCustomUI has made the composite, which is why the null
		// check is needed.
		if (uiLayoutComposite != null)
			uiLayoutComposite.setsavaButton(isDirty);
		super.setDirty(isDirty);
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// A failed related-object save stops here: the container is left unsaved and false is
		// returned.
		boolean saved = uiLayoutComposite.savaRelbo();
		if (saved) {
			saved = super.saveBOContainerAllBO();
			// Clears the button after a complete save and leaves it enabled when the container
			// save reports failure.
			uiLayoutComposite.setsavaButton(!saved);
		}
		return saved;
	}

}
