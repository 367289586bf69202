/*
 * Builds the configuration panel for a directory share monitor. It places a path field, a title
 * and a refresh frequency in the basic section and common controls in the advanced section, and it
 * forces keep-alive checking on the business object. Saving stores the related objects first and
 * then the container objects, and the save button follows the dirty state.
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
import com.obmero.monitor.nls.DirectoryShareMessage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

/***
 * 用于生成实例的界面
 * 
 * 
 */
public class DirectoryShareUI extends CustomPanelExtension {

	private UILayoutComposite uilayout;
	private CustomTextHolder pathText;
	private CustomTextHolder titleText;
	/**
	 * This is passed to the layout when it is constructed, so initRelationBO must run before
	 * createCustomUI for it to take effect.
	 */
	private boolean ifCreate;

	public DirectoryShareUI(ISiteviewApi api, BusinessObject businessobject)
			throws SiteviewException {
		super(api, businessobject);
	}

	@Override
	public void createCustomUI(Composite parent) {
		uilayout = new UILayoutComposite(parent, SWT.NONE,
				DirectoryShareMessage.get().DIRECTORY, super.getMainBusinessObject(), null,
				null, super.getSiteviewApi(), ifCreate) {

			@Override
			public Composite createBasicComposite(Section basicSection)
					throws SiteviewException {
				// 制作布局。
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
				
				// Keep-alive mode is set every time the basic section is built, whatever was
				// stored before.
				BusinessObject bo = this.getBo();
				//设置检测模式为keepAlive
				bo.GetField("IsKeepalive").SetValue(new SiteviewValue(true));
				// 路径
				
				pathText = UICommonContent.createLabelAndTextComposite(composite, true,
						DirectoryShareMessage.get().PATH, "SpecialProperties", "directoryPath",
						DirectoryShareMessage.get().PATH_TOOLTIP, null);

				// Each edit to the path rewrites the title as the directory label, a colon and the
				// path. For example, \\host\share gives "<DIRECTORY>:\\host\share".
				pathText.getControl().addModifyListener(new ModifyListener() {
					@Override
					public void modifyText(ModifyEvent event) {

						titleText.getControl().setText(DirectoryShareMessage.get().DIRECTORY + ":"+pathText.getControl().getText().toString());
					}
				});
				// 标题
				titleText = UICommonContent.createTitleComposite(composite);
				// 检测频率
				UICommonContent.createRefreshFrequencyComposite(composite, bo);

				return composite;
			}

			@Override
			public Composite createadvancedComposite(Section advancedSection)
					throws SiteviewException {

				Composite composite = new Composite(advancedSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 20, 10));
				// 高级
				UICommonContent.createComposite(composite);
				return composite;
			}

			// The layout's save action goes through the panel's own two-stage save below.
			public boolean sava() throws SiteviewException {
				return saveBOContainerAllBO();
			};
		};
	}

	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate = ifCreate;
	}

	@Override
	public void setDirty(boolean isDirty) {
		// Before createCustomUI runs there is no layout, so only the base dirty flag changes.
		if (uilayout != null) {
			uilayout.setsavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// The container is saved only if the related objects were saved. After a container save
		// the button stays enabled only if that save failed.
		boolean flag = uilayout.savaRelbo();
		if (flag) {
			flag = super.saveBOContainerAllBO();
			uilayout.setsavaButton(!flag);
		}
		return flag;
	}

}
