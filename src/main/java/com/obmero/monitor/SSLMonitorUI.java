/*
 * Builds the SWT configuration panel for the SSL monitor. The basic section holds URL,
 * content-match text, title and refresh frequency; the advanced section holds proxy address, proxy
 * user, proxy password and timeout. The property names passed to each text helper are the
 * SSLMonitor field names. initRelationBO must run before createCustomUI, because the creation flag
 * is handed to the layout's constructor. Saving stores the layout's related objects first and then
 * runs the superclass save, and the dirty flag drives the layout's save button.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.monitor.nls.SSLMessage;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class SSLMonitorUI extends CustomPanelExtension {

	/**
	 * Stays null until createCustomUI runs; setDirty guards against calling it before then.
	 */
	private UILayoutComposite uilayout;
	private CustomTextHolder urlText;
	private CustomTextHolder titleText;
	/**
	 * Set in initRelationBO and read only when createCustomUI builds the layout.
	 */
	private boolean ifCreate;

	public SSLMonitorUI(ISiteviewApi siteviewapi,
			BusinessObject main_businessobject) throws SiteviewException {
		super(siteviewapi, main_businessobject);
	}

	public void createCustomUI(Composite parent) {
		uilayout = new UILayoutComposite(parent, SWT.NONE,
				"SSL", getMainBusinessObject(), null, null, getSiteviewApi(),
				ifCreate) {

			public Composite createBasicComposite(Section basicSection)
					throws SiteviewException {
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false,
						10, 10));

				// URL
				urlText = UICommonContent.createLabelAndTextComposite(
						composite, true, "U  R  L",
						"SpecialProperties", "urlStr", SSLMessage.get().URL_TOOLTIP,
						null);

				// 提交校验
				urlText.addBeforeAction(new Callable<CustomUIValue<?>>() {
					@Override
					public CustomUIValue<Object> call() throws Exception {
						String regex = "(https):\\/\\/[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?"
								+ "|[\\w\\-_]+(\\.[\\w\\-_]+)+([\\w\\-\\.,@?^=%&amp;:/~\\+#]*[\\w\\-\\@?^=%&amp;/~\\+#])?";
						Pattern pat = Pattern
								.compile(
										regex,
										Pattern.CASE_INSENSITIVE);
						Matcher mat = pat.matcher(urlText.getText()
								.toString());
						
						String hint = SSLMessage.get().LINE_FORMAT + "https://www.alipay.com/";
						if (!mat.find()){
							// A non-match yields a value built with false and the format hint; a
							// match yields null.
							return new CustomUIValue<Object>(false, "", hint);
						}else{
							return null;
						}
					}
				});
				
				//控制标题
				urlText.getControl().addModifyListener(new ModifyListener(){

					@Override
					public void modifyText(ModifyEvent event) {
						// Rewrites the title as the fixed prefix plus the current URL text on
						// every URL edit, replacing any title typed by hand.
						titleText.getControl().setText("SSL(HTTPS):" + urlText.getControl().getText().toString());
					}
					
				});
				
				// 内容匹配，
				UICommonContent.createLabelAndTextComposite(composite,
						false, SSLMessage.get().CONTENTS_MATCH, "SpecialProperties",
						"matchContent", SSLMessage.get().CONTENTS_MATCH_TOOLTIP, null);

				// 标题
				titleText = UICommonContent.createTitleComposite(composite);

				// 刷新频率
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				

				return composite;
			}

			public Composite createadvancedComposite(Section advancedSection)
					throws SiteviewException {

				Composite composite = new Composite(advancedSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false,
						20, 10));

				UICommonContent.createLabelAndTextComposite(composite, false,
						SSLMessage.get().AGENT, "SpecialProperties",
						"httpProxyServerAddress", SSLMessage.get().AGENT_TOOLTIP,
						null);
				UICommonContent.createLabelAndTextComposite(composite, false,
						SSLMessage.get().AGENT_USER, "SpecialProperties",
						"proxyServerUser", SSLMessage.get().AGENT_USER_TOOLTIP,
						null);
				UICommonContent.createLabelAndTextComposite(composite, false,
						SSLMessage.get().AGENT_PWD, "SpecialProperties",
						"proxyServerPassword", SSLMessage.get().AGENT_PWD_TOOLTIP,
						null);
				
				// Unlike the other fields, passes 5000 as the final argument; SSLMonitor reads
				// this field as milliseconds for both of its timeouts.
				UICommonContent.createLabelAndTextComposite(composite, false,
						SSLMessage.get().TIMEOUT, "SpecialProperties",
						"timeOut", SSLMessage.get().TIMEOUT_TOOLTIP,
						5000);

				//每个advance后都要有这个label,保持界面的整洁
				// 最后有一条线分隔
				UICommonContent.createComposite(composite);

				return composite;
			}

			// Delegates to the outer saveBOContainerAllBO, so the layout's save runs the same
			// two-step save.
			public boolean sava() throws SiteviewException {
				return SSLMonitorUI.this.saveBOContainerAllBO();
			}

		};

	}

	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate = ifCreate;
	}

	/**
	 * Mirrors the dirty state onto the layout's save button once the layout exists, then lets the
	 * superclass record it.
	 */
	@Override
	public void setDirty(boolean isDirty) {
		// 设置 save按钮启用
		if (uilayout != null) {
			uilayout.setsavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}

	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// Related objects are saved first; if that fails, the main save is skipped and false is
		// returned. The button receives !saved, so a successful save turns it off just as
		// setDirty(false) would.
		boolean saved = uilayout.savaRelbo();
		if (saved) {
			saved = super.saveBOContainerAllBO();
			uilayout.setsavaButton(!saved);
		}

		return saved;
	}
}
