/*
 * Builds the SWT settings panel for an SNMP MIB monitor and keeps its counter records in step with
 * what the user picks. The advanced section lists the MIB files under the MIB directory in a
 * combo. Its button loads the chosen file with Mibble and opens MibTreeBuilderDialog; the OIDs
 * picked there are stored in oidsMap, and their values fill the read-only counter text. On save,
 * saveBOContainerAllBO deletes EccMonitorCount records whose savename is no longer a key of
 * oidsMap and creates records for new keys. It then saves the related objects and finally the main
 * object. The OID field decides whether the counter field is required, both after each edit and on
 * save.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;

import com.obmero.custom.ui.control.CustomComboHolder;
import com.obmero.custom.ui.control.CustomTextHolder;
import com.obmero.custom.ui.ecc.UICommonContent;
import com.obmero.custom.ui.ecc.UILabel;
import com.obmero.custom.ui.ecc.UILayoutComposite;
import com.obmero.custom.ui.ecc.UILayoutUtil;
import com.obmero.custom.ui.tools.CustomUIStatus;
import com.obmero.custom.ui.tools.CustomUIValue;
import com.obmero.mib.service.LoadMibService;
import com.obmero.monitor.nls.SnmpMIBMessage;
import com.obmero.utils.db.DBQueryUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;

import org.apache.commons.io.FileUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;

import siteview.CustomPanelExtension;

public class SnmpMIBMonitorUI extends CustomPanelExtension{

	private UILayoutComposite uilayout;
	/**
	 * Set by initRelationBO and read only when createCustomUI builds the layout, so its value at
	 * that moment is what the layout receives.
	 */
	private boolean ifCreate;
	private String path;
	private ISiteviewApi api;
	private BusinessObject bo;
	/**
	 * The same list instance is handed to MibTreeBuilderDialog; getCountText joins the savename
	 * fields of whatever entries it holds.
	 */
	private List<BusinessObject> countlist = new ArrayList<BusinessObject>();
	/**
	 * Stays null until the dialog closes with OK, and while it is null saving leaves counter
	 * records untouched; keys are stored as savename and values as showname.
	 */
	private Map<String, String> oidsMap;
	private CustomTextHolder countText;
	private CustomTextHolder oidText;
	private UILabel countLabel;

	public SnmpMIBMonitorUI(ISiteviewApi siteviewapi,BusinessObject mainBusinessObject) throws SiteviewException {
		super(siteviewapi, mainBusinessObject);
	}

	@Override
	public void createCustomUI(Composite parent) {
		// The main object and API are taken here rather than in the constructor, and the save and
		// button code below relies on these fields.
		bo = super.getMainBusinessObject();
		api = super.getSiteviewApi();
		uilayout = new UILayoutComposite(parent, SWT.NONE, "Snmp MIB",
				bo, null, null, api, ifCreate) {

			@Override
			public Composite createBasicComposite(Section basicSection)
					throws SiteviewException {
				Composite composite = new Composite(basicSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false,
						10, 10));
				UICommonContent.createTitleComposite(composite);
				UICommonContent.createRefreshFrequencyComposite(composite, bo);
				return composite;
			}

			@Override
			public boolean sava() throws SiteviewException {
				// The layout's save action runs the full sync and save in saveBOContainerAllBO.
				return SnmpMIBMonitorUI.this.saveBOContainerAllBO();
			}

			@Override
			public Composite createadvancedComposite(Section advancedSection)
					throws SiteviewException {
				Composite composite = new Composite(advancedSection, SWT.NONE);
				composite.setLayout(UILayoutUtil.createGridLayout(2, false, 20,
						10));
				LinkedHashMap<String, SiteviewValue> keyValueMap = new LinkedHashMap<>();
				// Kept in a field because the button handler later builds the file path from it.
				path = LoadMibService.getMibDir();
				String defaultKey = "";
				// The search is recursive over .txt and .mib files, and sorting compares bare file
				// names only, so "b/A.txt" sorts before "a/B.txt".
				List<File> mibFileCol=new ArrayList<>(FileUtils.listFiles(new File(path), new String[]{"txt","mib"}, true));
				Collections.sort(mibFileCol, new Comparator<File>() {
					@Override
					public int compare(File file1, File file2) {
						return file1.getName().compareTo(file2.getName());
					}
				});
				int i=0;
				for (File subFile : mibFileCol) {
					// Keys are the paths below the MIB directory, e.g. "sub/A-MIB.txt"; a file
					// right in it keeps its bare name.
					String name = new File(path).toPath().relativize(subFile.toPath()).toString();
					// The first file after sorting becomes the combo default; an empty directory
					// leaves the default as "" and the combo with no entries.
					if (i == 0) {
						defaultKey = name;
					}
					// LinkedHashMap keeps the sorted order, and no two files can share a relative
					// path, so no entry is overwritten.
					keyValueMap.put(name, new SiteviewValue(name));
					i++;
				}

				
				final CustomComboHolder mibFileNameHolder = UICommonContent.createLabelAndComboComposite(composite, false, "MIB"+
						 SnmpMIBMessage.get().FILE, "SpecialProperties", "path", 
						SnmpMIBMessage.get().MIBFILE_TOOLTIP, keyValueMap, defaultKey);
				// The counter text is multi-line and read-only, so it only changes through the
				// "..." button.
				Map<String, Object> map = UICommonContent.createLabelAndTextAndButtonComposite(composite,
						SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI,
						true, SnmpMIBMessage.get().COUNTER, "SpecialProperties", "counts",true,
						"...",50, SnmpMIBMessage.get().COUNTER_TOOLTIP, null);
				countLabel=(UILabel) map.get(UILabel.class.getSimpleName());
				countText = (CustomTextHolder) map.get(CustomTextHolder.class.getSimpleName());
				countText.getControl().setLayoutData(UILayoutUtil.createHeightGridData(50));
				Button button = (Button) map.get(Button.class.getSimpleName());
				
				button.addSelectionListener(new SelectionAdapter() {
					private static final long serialVersionUID = 1L;
					
					@Override
					public void widgetSelected(SelectionEvent e) {					
					
						try {
							// With no file chosen, the click does nothing.
							if (mibFileNameHolder.getControl().getText().equals("")){
								return;
							}
							MibLoader loader = new MibLoader();
							// path is used as a prefix with no separator added, so the MIB
							// directory must end with a separator.
							Mib mib = loader.load(new File(path
									+ mibFileNameHolder.getControl()
											.getText()));
							// The counter text's current lines, split on "\n", go to the dialog
							// along with the shared countlist.
							MibTreeBuilderDialog builderDialog = new MibTreeBuilderDialog(
									Display.getCurrent().getActiveShell(), mib,countlist,bo,api,countText.getText().toString().split("\n"));
							if (builderDialog.open() == Dialog.OK) {
								// oidsMap is replaced only on OK; cancelling keeps the previous
								// selection and the counter text as they were.
								oidsMap = builderDialog.getMapOids();
								StringBuilder sb = new StringBuilder();
								int num = 0;
								// Values are joined in the map's iteration order with "\n" between
								// them and no trailing newline, so values "a" and "b" give "a\nb".
								for (Iterator<String> namesIt = oidsMap
										.keySet().iterator(); namesIt.hasNext();) {
									if (num != 0)
										sb.append("\n");
									String name = namesIt.next();
									sb.append(oidsMap.get(name));
									num++;
								}
								countText.setText(new SiteviewValue(sb.toString()));
							}
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (MibLoaderException e1) {
							e1.printStackTrace();
							// The loader's error log is printed into a memory buffer so that its
							// text can be shown in a dialog.
							final ByteArrayOutputStream output=new ByteArrayOutputStream();
							PrintStream ps =new PrintStream(output);
							e1.getLog().printTo(ps);
							// Declared final so the anonymous dialog below can read it.
							final String loaderLog=output.toString();
							ps.close();
							try {
								output.close();
							} catch (IOException eo) {
								eo.printStackTrace();
							}
							Dialog msgDialog=new Dialog(Display.getCurrent().getActiveShell()) {
								
								@Override
								protected void configureShell(Shell newShell) {
									super.configureShell(newShell);
									newShell.setText("Mib Loader Error");
								}
								
								@Override
								protected Point getInitialSize() {
									// The error dialog always opens at a fixed 850 by 600 pixels.
									return new Point(850, 600);
								}
								
								@Override
								protected Control createDialogArea(Composite parent) {
									Composite composite=(Composite) super.createDialogArea(parent);
									composite.setLayout(new FillLayout());
									Text logText=new Text(composite, SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
									logText.setText(loaderLog);
									return composite;
								}
							};
							msgDialog.open();
						} catch (SiteviewException e1) {
							e1.printStackTrace();
						}
					}

				});

				oidText = UICommonContent.createLabelAndTextComposite(
						composite, false, "O　I　D", "SpecialProperties", "oid", 
						SnmpMIBMessage.get().OID_TOOLTIP, null);
				
				oidText.addAfterAction(new Callable<CustomUIValue<?>>() {

					@Override
					public CustomUIValue<?> call() throws Exception {
						// A blank OID makes the counter field and its label required; otherwise
						// both become optional and any error status on the counter field is reset
						// to normal.
						if (oidText.getControl().getText().trim().length()==0){
							countText.setNotEmpty(true);
							countLabel.setNotEmpty(true);
						}else{
							countText.setNotEmpty(false);
							try {
								countText.showControlStatus(CustomUIStatus.NORMAL, "");
								countLabel.setNotEmpty(false);
							} catch (SiteviewException e) {
								e.printStackTrace();
							}
						}
						return null;
					}
				});

				UICommonContent.createComposite(composite);
				return composite;
			}
		};

	}

	@Override
	public void initRelationBO(boolean ifCreate) throws SiteviewException {
		this.ifCreate = ifCreate;
	}
	
	public void setDirty(boolean isDirty) {
		// uilayout is null until createCustomUI has run, so only the superclass gets the flag
		// before that.
		if (uilayout != null) {
			uilayout.setsavaButton(isDirty);
		}
		super.setDirty(isDirty);
	}
	/**
	 * Joins the trimmed savename of each countlist entry with "\n"; a field read that throws is
	 * printed and skipped.
	 */
	public String getCountText(){
		String count="";
		for (BusinessObject bo:countlist){
			if (count.length()>0){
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
	
	@Override
	public boolean saveBOContainerAllBO() throws SiteviewException {
		// The same rule as the OID after-action runs again here, so the requirement is correct
		// even if the OID field was never edited.
		if (oidText.getControl().getText().trim().length()==0){
			countText.setNotEmpty(true);
			countLabel.setNotEmpty(true);
		}else{
			countText.setNotEmpty(false);
			try {
				countText.showControlStatus(CustomUIStatus.NORMAL, "");
				countLabel.setNotEmpty(false);
			} catch (SiteviewException e) {
				e.printStackTrace();
			}
		}
		List<String> savedOid=new ArrayList<String>();
		if(oidsMap!=null){
			// Loads the EccMonitorCount records whose monitorid equals the main object's RecId.
			Collection<?> col=DBQueryUtils.getBussCollection("monitorid", super.getMainBusinessObject().get_RecId(),"EccMonitorCount", api);
			if (col!=null){
				Iterator<?> ite=col.iterator();
				while(ite.hasNext()){
					BusinessObject counter=(BusinessObject)ite.next();
					String savedShowName=counter.GetField("savename").get_NativeValue().toString().trim();
					// A record is kept when its savename is still a key of oidsMap; any other
					// record is deleted at once.
					if (oidsMap.get(savedShowName)!=null){
						savedOid.add(savedShowName);
					}else{
						counter.DeleteObject(api);
					}
				}
			}
			for(Map.Entry<String, String> entry:oidsMap.entrySet()){
				// Only keys with no stored record are created, so a kept record keeps its old
				// showname even if the map now holds a different value for it.
				if(!savedOid.contains(entry.getKey())){
					BusinessObject  counterBo = api.get_BusObService().Create("EccMonitorCount");
					counterBo.GetField("monitorid").SetValue(new SiteviewValue(bo.get_RecId()));
					counterBo.GetField("savename").SetValue(new SiteviewValue(entry.getKey()));
					counterBo.GetField("showname").SetValue(new SiteviewValue(entry.getValue()));
					counterBo.GetField("MonitorType").SetValue(new SiteviewValue(bo.get_Definition().get_Name()));
					// Returns false at the first failed create, and deletions and creations
					// already made before it stay in place.
					final boolean saved=counterBo.SaveObject(api, true, true).get_Success();
					if(!saved){
						return saved;
					}
				}
			}
		}
		// Related objects are saved first, and the main object only if that succeeds.
		boolean saved=uilayout.savaRelbo();
		if (saved) {
			saved = super.saveBOContainerAllBO();

			// The save button stays enabled only when saving the main object failed.
			uilayout.setsavaButton(!saved);
		}
		return saved;
	}

}
