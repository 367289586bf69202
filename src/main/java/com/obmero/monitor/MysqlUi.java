/*
 * Builds the settings panel for a MySQL monitor: a counter text box with a button, title and
 * refresh frequency controls, and an advanced section. countlist holds the counter records linked
 * to the monitor. initRelationBO loads them for an existing monitor, the button passes the list to
 * GetMysqlCounterBundle.getcount, which edits it in place, and the text box is then redrawn from
 * the list. Saving writes the related records, then each counter, then the main container.
 * Building the panel also sets IsKeepalive to true on the main record.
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
import com.obmero.custom.ui.tools.CustomUIStatus;
import com.obmero.monitor.nls.MysqlMessage;
import com.obmero.utils.db.DBQueryUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class MysqlUi extends CustomPanelExtension {

	public UILayoutComposite uilayout;
	/**
	 * Set by initRelationBO and read when createCustomUI builds the layout, so the layout receives
	 * whatever value it holds at that moment.
	 */
	private boolean ifcreate;
	CustomTextHolder text;
	/**
	 * Counter records for this monitor: loaded by initRelationBO, edited in place by the counter
	 * button, and saved in saveBOContainerAllBO.
	 */
	List<BusinessObject> countlist = new ArrayList<BusinessObject>();
	private Button countbutton;
	String sql ="show status";
	ISiteviewApi api=null;
	public MysqlUi(ISiteviewApi siteviewapi,
			BusinessObject mainBusinessObject) throws SiteviewException {
		super(siteviewapi, mainBusinessObject);
		this.api=siteviewapi;
	}

	@Override
	public void createCustomUI(final Composite parent) {
		//获取bo去取数据
		final BusinessObject bo = super.getMainBusinessObject();
		try {
			// A failure to set the flag is ignored, and the panel is still built.
			bo.GetField("IsKeepalive").SetValue(new SiteviewValue(true));
		} catch (SiteviewException e2) {
		}
		uilayout=new UILayoutComposite(parent, SWT.NONE,MysqlMessage.get().MYSQL,bo,null,null,super.getSiteviewApi(),ifcreate){
			@Override
			public Composite createBasicComposite(Section basicSection) throws SiteviewException {
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
				//创建添加计数器
				Map<String,Object> map=UICommonContent.createLabelAndTextAndButtonComposite(composite, true, MysqlMessage.get().COUNT, null, null, true,"...", 50,MysqlMessage.get().COUNT_INFO,false);
				text=(CustomTextHolder) map.get("CustomTextHolder");
				text.getControl().setLayoutData(UILayoutUtil.createHeightGridData(70));
				text.getControl().setText(getCountText());
				countbutton=(Button) map.get("Button");
				UICommonContent.createTitleComposite(composite);
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				return composite;
			}
			@Override
			public Composite createadvancedComposite(Section advancedSection)
					throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 20, 10));
				UICommonContent.createComposite(composite);
				return composite;
			}
			public boolean sava() throws SiteviewException{
				return saveBOContainerAllBO();
			}
		};
		// countbutton is only assigned inside createBasicComposite, so the listener is added only
		// if that method ran while the layout was being constructed.
		if(countbutton != null && !countbutton.isDisposed()){
			countbutton.addSelectionListener(new SelectionAdapter(){
				private static final long serialVersionUID = 1L;
				public void widgetSelected(SelectionEvent e){
					GetMysqlCounterBundle.getcount(bo, sql,api,countlist);
					// getcount has already added or deleted records in countlist, so the text is
					// rebuilt from the list.
					text.getControl().setText(getCountText());
					try {
						text.showControlStatus(CustomUIStatus.NORMAL,"");
					} catch (SiteviewException e1) {
						e1.printStackTrace();
					}
				}
			});
		}
	}

	public void initRelationBO(boolean ifCreate)throws SiteviewException{
		this.ifcreate=ifCreate;
		// Only an existing monitor loads its EccMonitorCount records, matched on monitorid; for a
		// new one countlist stays empty.
		if(!this.ifcreate){
			Collection<?> col =DBQueryUtils.getBussCollection("monitorid",super.getMainBusinessObject().get_RecId(),"EccMonitorCount",api);
			Iterator<?> ite=col.iterator();
			while(ite.hasNext()){
				BusinessObject counter=(BusinessObject) ite.next();
				countlist.add(counter);
				}
			}
		}
	public void setDirty(boolean isDirty) {
				if(uilayout != null)
					uilayout.setsavaButton(isDirty);
				super.setDirty(isDirty);
			}
	/**
	 * Saves the related records, then each counter, then the main container, and each step runs
	 * only if the previous one succeeded; a counter that fails stops the counters after it.
	 */
	public boolean saveBOContainerAllBO() throws SiteviewException {
		boolean saved=uilayout.savaRelbo();
		if(saved){
			for(BusinessObject bo :countlist){
				saved=saved&&bo.SaveObject(super.getSiteviewApi(), true, true).get_Success();
			}
		}
		if(saved){
			saved=super.saveBOContainerAllBO();
			// After a successful container save the button is passed false, the same value
			// setDirty passes for a clean panel.
			uilayout.setsavaButton(!saved);
		}
		return saved;
	}
	
	/**
	 * Joins the trimmed savename of each counter with newlines; for example, counters A and B give
	 * A, a newline, then B, and an empty list gives an empty string.
	 */
	public String getCountText(){
		String count="";
		for(BusinessObject bo : countlist){
			if(count.length()>0){
				count+="\n";
			}
			try {
				count+=bo.GetField("savename").get_NativeValue().toString().trim();
			} catch (SiteviewException e) {
				e.printStackTrace();
			}
		}
		return count;
	}
}
