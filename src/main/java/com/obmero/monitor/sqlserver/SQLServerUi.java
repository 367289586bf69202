/*
 * Builds the monitor's configuration panel for SQL Server: a text box listing the saved counter
 * names with a '...' button, plus title and refresh-frequency controls. initRelationBO is expected
 * to run before createCustomUI, since the layout receives ifcreate and the text is filled from
 * countlist. The button hands countlist to GetSQLServerCounterBundle.getcount, which edits it in
 * place. Saving goes through the layout's related objects, then every counter record, then the
 * base container save.
 */
package com.obmero.monitor.sqlserver;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.custom.ui.tools.CustomUIStatus;
import com.obmero.monitor.nls.SQLServerMessage;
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

public class SQLServerUi extends CustomPanelExtension{

	public UILayoutComposite uilayout;
	
	private boolean ifcreate;

	CustomTextHolder text;

	public SQLServerUi(ISiteviewApi siteviewapi, BusinessObject mainBusinessObject) throws SiteviewException {
		super(siteviewapi,mainBusinessObject);
	}

	List<BusinessObject> countlist=new ArrayList<BusinessObject>();
	
	private Button countbutton;
	
	ISiteviewApi api=null;

	@Override
	public void createCustomUI(Composite parent) {
		final BusinessObject bo=super.getMainBusinessObject();
		api=super.getSiteviewApi();
		
		try {
			// Sets IsKeepalive to true on the monitor each time the panel is built; a failure here
			// is ignored.
			super.getMainBusinessObject().GetField("IsKeepalive").SetValue(new SiteviewValue(true));
		} catch (SiteviewException e2) {
		}

		uilayout=new UILayoutComposite(parent,SWT.NULL,"SQLServer",bo,null,null,api,ifcreate){

			@Override
			public Composite createBasicComposite(Section basicSection)
					throws SiteviewException {
				
				Composite composite=new Composite(basicSection, SWT.NULL);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 10, 10));
				
				Map<String, Object> map=UICommonContent.createLabelAndTextAndButtonComposite(composite, true,
						SQLServerMessage.get().COUNT, null, null,true,"...",50,SQLServerMessage.get().COUNT_INFO,false);
				text = (CustomTextHolder) map.get("CustomTextHolder");
				text.getControl().setLayoutData(UILayoutUtil.createHeightGridData(70));
				text.getControl().setText(getCountText());
				countbutton=(Button)map.get("Button");
				
	    		text.getControl().setLayoutData(UILayoutUtil.createHeightGridData(70));
				text.getControl().setText(getCountText());

				UICommonContent.createTitleComposite(composite);
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				return composite;
			}

			@Override
			public Composite createadvancedComposite(Section advancedSection)
					throws SiteviewException {
				Composite composite=new Composite(advancedSection, SWT.NULL);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 20, 10));
				UICommonContent.createComposite(composite);
				return composite;
			}
			@Override
			public boolean sava()throws SiteviewException {
				return saveBOContainerAllBO();
			}

		};
		
		// countbutton is assigned only inside createBasicComposite. If the layout has not called
		// that method during construction, it is still null here and no listener is attached.
		if(countbutton!=null&&!countbutton.isDisposed())
			countbutton.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					// getcount may delete or create counter records and edits countlist in place.
					// The text is therefore rebuilt from the list afterwards, and any status shown
					// on the text is reset to normal.
					GetSQLServerCounterBundle.getcount(bo,SQLServerUi.this.api,SQLServerUi.this.countlist);
					text.getControl().setText(getCountText());
				    try {
				    	text.showControlStatus(CustomUIStatus.NORMAL, "");
					} catch (SiteviewException e1) {
						e1.printStackTrace();
					}
				}
			});
		}

	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifcreate=ifCreate;
		// For a new monitor there are no linked counters yet, so countlist stays empty.
		if(!ifcreate){
			// Counters are linked to the monitor through their monitorid field, which holds its
			// RecId.
			Collection<?> col = DBQueryUtils.getBussCollection("monitorid", super.getMainBusinessObject().get_RecId(), "EccMonitorCount", ConnectionBroker.get_SiteviewApi());
	        Iterator<?> ite = col.iterator();
		    while(ite.hasNext()){
		    	 BusinessObject counter=(BusinessObject)ite.next();
		    	 countlist.add(counter);
		    }
		}
	}
	
	@Override
	public void setDirty(boolean isDirty) {
		if(uilayout!=null){
			// Keeps the layout's save button enabled whenever the panel has unsaved changes.
			uilayout.setsavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}
	
	
	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// Related objects are saved first; if that fails, no counter or main object is saved.
		boolean saved=uilayout.savaRelbo();
		if(saved){
			for(BusinessObject bo:countlist){
				// saved ends up holding only the result of the last counter save, so an earlier
				// failure can be masked. With an empty list, saved keeps the result of savaRelbo.
				saved=bo.SaveObject(super.getSiteviewApi(),true,true).get_Success();
			}
		}
		if(saved){
			saved = super.saveBOContainerAllBO();
			// After a successful save the save button is disabled.
			uilayout.setsavaButton(!saved);
		}
		return saved;
	}

	/**
	 * Joins the trimmed savename of each counter with newlines. Example: savenames ' A ' and 'B'
	 * give 'A\nB', and an empty list gives an empty string.
	 */
	public String getCountText(){
		String count="";
		for(BusinessObject bo:countlist){
			if(count.length()>0)
				count+="\n";
			try {
				count+=bo.GetField("savename").get_NativeValue().toString().trim();
			} catch (SiteviewException e) {
				e.printStackTrace();
			}
		}
		return count;
	}

}
