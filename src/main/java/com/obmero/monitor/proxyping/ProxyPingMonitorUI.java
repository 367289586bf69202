/*
 * Builds the SWT settings panel for the ping monitor: a basic tab with the IP, a generated title
 * and the refresh frequency, and an advanced tab with packet count, size and timeout. Each field
 * is bound to a SpecialProperties entry whose name matches a ProxyPingMonitor property, and the
 * advanced defaults equal that class's initial values. initRelationBO must run before
 * createCustomUI, because the create flag it stores is passed to the layout composite's
 * constructor. The composite's save action and setDirty both go through this class, so the save
 * button's state follows the dirty flag and the save result.
 */
package com.obmero.monitor.proxyping;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.monitor.proxyping.nls.ProxyPingMessage;

import java.util.concurrent.Callable;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class ProxyPingMonitorUI extends CustomPanelExtension {
	private UILayoutComposite uiLayoutComposite;
	public ProxyPingMonitorUI(ISiteviewApi siteviewapi,
			BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject);
	}
	private CustomTextHolder hostText;
	private CustomTextHolder titleText;
	/**
	 * Set by initRelationBO and read only when createCustomUI builds the composite.
	 */
	private boolean ifcreate;
	public void createCustomUI(Composite parent){
		uiLayoutComposite = new UILayoutComposite(parent, SWT.NONE, "proxyPing", super
				.getMainBusinessObject(), null, null, super.getSiteviewApi(),ifcreate) {

			// 创建基本选项卡
			public Composite createBasicComposite(Section basicSection)
					throws SiteviewException {
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2,
						false, 10, 10));
				// Bound to the "IP" property that ProxyPingMonitor exposes through setIP.
				hostText = UICommonContent.createLabelAndTextComposite(composite,true,
						ProxyPingMessage.get().IP,
						"SpecialProperties","IP",ProxyPingMessage.get().IP,null);
				// Each change to the host rewrites the title as the localized title, a colon and
				// the host; titleText is assigned below, before any edit can trigger this.
				hostText.addAfterAction(new Callable<CustomUIValue<?>>(){

					@Override
					public CustomUIValue<?> call() throws Exception {
						titleText.getControl().setText(ProxyPingMessage.getNls(ProxyPingMessage.getTITLE())+":"+hostText.getControl().getText());
						return null;
					}});
				titleText=UICommonContent.createTitleComposite(composite);
				
				 UICommonContent.createRefreshFrequencyComposite(composite,bo);
				return composite;
			}

			// 创建高级选项卡
			public Composite createadvancedComposite(Section advancedSection)
					throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2,
						false, 10, 10));
				// Defaults 3, 32 and 5000 match the initial packet count, size and timeout in
				// ProxyPingMonitor.
				UICommonContent.createLabelAndTextComposite(composite,true,
						ProxyPingMessage.get().PACKET_COUNT,
						"SpecialProperties","kInitialPacketCount",ProxyPingMessage.get().PACKET_COUNT_TOOLTIP,3);
				UICommonContent.createLabelAndTextComposite(composite,true,
						ProxyPingMessage.get().PACKEG,
						"SpecialProperties","size",ProxyPingMessage.get().PACKEG_TOOLTIP,32);
				UICommonContent.createLabelAndTextComposite(composite,true,
						ProxyPingMessage.get().TIMEOUT,
						"SpecialProperties","timeout",ProxyPingMessage.get().TIMEOUT_TOOLTIP,5000);
				UICommonContent.createComposite(composite);
				return composite;
			}

			@Override
			public boolean sava() throws SiteviewException {
				// Routes the composite's save to the override below so related objects are saved
				// first.
				return ProxyPingMonitorUI.this.saveBOContainerAllBO();
			}
		};
	
		
	}

	public void initRelationBO(boolean ifCreate) throws SiteviewException 
	{
		
		this.ifcreate = ifCreate;
		
	}
	@Override
	public void setDirty(boolean isDirty)
	{
		// setDirty can be called before createCustomUI has built the composite, hence the null
		// check.
		if(uiLayoutComposite!=null)
		{
			uiLayoutComposite.setsavaButton(isDirty);
			
		}
		super.setDirty(isDirty);
	}
	
	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException
	{
		// Only when the related objects pass their checks is the container saved; after a
		// successful save the save button is disabled.
		boolean saved = uiLayoutComposite.savaRelbo();
		if(saved)
		{
			saved = super.saveBOContainerAllBO();
			// The button stays enabled when the container save fails.
			uiLayoutComposite.setsavaButton(!saved);
			
		}
		return saved;
	}
}
