/*
 * Builds the editing panel for a directory monitor inside an SWT form, using an anonymous
 * UILayoutComposite for the basic and advanced sections. The basic section binds the path text to
 * the business object's directoryPath property and mirrors it into the title. It also marks the
 * object as keep-alive. The framework must call initRelationBO before createCustomUI so that
 * ifCreate is set when the layout is built. Saving runs the layout's related-object save first and
 * the business-object save second, and the save button tracks the result.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.monitor.nls.DirectoryMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class DirectoryMonitorUI extends CustomPanelExtension {
	private UILayoutComposite uilayout;
	
	private CustomTextHolder pathText;
	private CustomTextHolder titleText;
	/**
	 * Set by initRelationBO and read once, when createCustomUI passes it to the UILayoutComposite
	 * constructor; later changes do not reach an existing layout.
	 */
	private boolean ifCreate;
	public DirectoryMonitorUI(ISiteviewApi siteviewapi, BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject);
	}

	@Override
	public void createCustomUI(Composite parent) {
		
		uilayout =new  UILayoutComposite(parent, SWT.NONE,
				DirectoryMessage.get().DIRECTORY, super.getMainBusinessObject(), null, null,
				super.getSiteviewApi(),ifCreate){
			@Override
			public Composite createBasicComposite(Section basicSection) throws SiteviewException{
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
				BusinessObject bo = getBo();
				// Forces IsKeepalive to true whenever the basic section is built, whatever value
				// the object held.
				bo.GetField("IsKeepalive").SetValue(new SiteviewValue(true));
				
				// The "SpecialProperties" and "directoryPath" arguments tie this text to the
				// property that DirectoryMonitor reads as its path.
				pathText=UICommonContent.createLabelAndTextComposite(composite, true, DirectoryMessage.get().PATH, "SpecialProperties", "directoryPath", DirectoryMessage.get().PATH_TOOLTIP, null);
				
				// The listener reads the titleText field when it fires, not when it is registered,
				// so it relies on createTitleComposite below having run before the path is edited.
				// Example: typing "/var/log" sets the title to the DIRECTORY label followed by
				// ":/var/log".
				pathText.getControl().addModifyListener(new ModifyListener() {
					
					@Override
					public void modifyText(ModifyEvent event) {
						titleText.getControl().setText(DirectoryMessage.get().DIRECTORY+":"+pathText.getControl().getText().toString());
					}
				});
				titleText=UICommonContent.createTitleComposite(composite);
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				return composite;
			}
			
			@Override
			public Composite createadvancedComposite(Section advancedSection) throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 20, 10));
				UICommonContent.createComposite(composite);
				return composite;
			}
			
			@Override
			public boolean sava() throws SiteviewException {
				// Routes the layout's save action to the outer saveBOContainerAllBO, so both save
				// paths share one order of steps.
				return DirectoryMonitorUI.this.saveBOContainerAllBO();
			}
		};
	}

	/**
	 * Only stores the flag; the layout is built later in createCustomUI.
	 */
	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate=ifCreate;
	}

	@Override
	public void setDirty(boolean isDirty) {
		// setDirty can be called before createCustomUI has built the layout, hence the null check
		// before touching the save button.
		if(uilayout!=null){
			uilayout.setsavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// The business object is saved only if the related objects saved first. After a successful
		// save the button is disabled, and after a failure it stays enabled so the user can retry.
		boolean flag =  uilayout.savaRelbo();
		if(flag){
			flag = super.saveBOContainerAllBO();
			uilayout.setsavaButton(!flag);
		}
		return flag;
	}
	
	

}
