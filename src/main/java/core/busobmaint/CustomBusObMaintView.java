/*
 * Hosts an Eclipse editor that shows a business object through custom panels loaded from plug-in
 * bundles, either as one panel or as one tab per related object, with toolbar actions supplied by
 * extensions. init reads the editor input to get the API handle, the business object, the part
 * title and the title image. createPartControl then builds the form and two shared structures: a
 * VarEventRunnbaleContainer of keyed callbacks, through which panels and actions drive save, exit,
 * enablement and titles, and a container map that panels and actions register into. Panels go into
 * panelExtensionList, which drives dirty state and saving; tabs other than the edited object's own
 * are built only on first selection.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.CustomControlDef;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.PanelDef;
import Siteview.IVirtualKeyList;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;
import Siteview.Windows.Forms.CookieManager;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.utils.tools.ImageUtils;

import core.busobmaint.nls.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.rap.rwt.RWT;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.part.EditorPart;

import siteview.CustomPanelExtension;
import siteview.ISiteviewCustomBusObTabRelationHandle;
import siteview.SiteviewCustomBusObTabAction;
import siteview.forms.common.BusinessObjectWithState;
import siteview.forms.common.SiteviewBusObRelationExtMgr;
import siteview.forms.common.SiteviewBusObRelationTabItemProp;
import siteview.forms.common.SiteviewBusObRelationTabProp;
import siteview.forms.common.VarEventRunnbaleContainer;
import siteview.forms.common.VariableRunnable;

public class CustomBusObMaintView extends EditorPart {

	public static final String ID = "core.busobmaint.CustomBusObMaintView";

	/**
	 * API handle taken from the editor input in init; used for definition aliases, panel
	 * definitions, relation handles and toolbar actions.
	 */
	private ISiteviewApi siteviewApi;
	
	private String busObName;
	
	/**
	 * The object being edited. Its name is compared case-insensitively to decide which tab is the
	 * object's own and which panel also registers as MAIN_CONTAINER.
	 */
	private BusinessObject m_BusOb;
	
	/**
	 * Every panel created by createPartControl, in creation order; doSave, isDirty and setFocus
	 * all iterate it.
	 */
	private List<CustomPanelExtension> panelExtensionList = new ArrayList<CustomPanelExtension>();
	
	/**
	 * Save toolbar action, created in createPartControl; setDirty and the SAVE callback
	 * dereference it, so they need the part control to exist first.
	 */
	private Action save;
	
	/**
	 * Full, untruncated title from the input, used for the form heading; stays null when the input
	 * gives none, so the heading falls back to the definition alias.
	 */
	private String editorPartName;
	
	/**
	 * Form body; BusObViewUtils looks up the save, cancel and help-controlled widgets under it.
	 */
	private Composite body;
	
	public CustomBusObMaintView() {
		super();
	}

	/**
	 * Saves panels in list order and stops at the first whose saveBOContainerAllBO returns false,
	 * marking the monitor canceled when one is given; later panels are not saved.
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			boolean allSaved = true;
			for (CustomPanelExtension panelExtension : panelExtensionList) {
				if(!panelExtension.saveBOContainerAllBO()){
					if (null != monitor) {
						monitor.setCanceled(true);
					}
					allSaved = false;
					break;
				}
			}
			//全部保存成功且自定义面板数量不为1时，关闭当前编辑器
			if(panelExtensionList.size() != 1 & allSaved){
				closeCurrentEditor();
			}
			// Fired whether or not the editor closed, so the workbench re-reads isDirty.
			firePropertyChange(IEditorPart.PROP_DIRTY);
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}
	}

	public void doSaveAs() {
		// disabled
	}
	
	/**
	 * Input and site are set first; the fields are then read from one of two input kinds, and any
	 * other kind leaves siteviewApi, busObName and m_BusOb null, so only the title image is set.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setInput(input);
		setSite(site);

		if (input instanceof BusObMaintInput) {
			BusObMaintInput busObInput = (BusObMaintInput) input;
			try {
				siteviewApi = busObInput.getApi();
				busObName = busObInput.getBusobName();
				// A cached object is used as is; otherwise the object is reloaded from the service
				// by the name and id of the list's current entry.
				if (busObInput.getIfCache()) {
					m_BusOb = busObInput.getBusOb();
				} else {
					IVirtualKeyList busObList = busObInput.getBusobList();
					m_BusOb = siteviewApi.get_BusObService().GetBusinessObject(busObList.get_Current().get_Name(), busObList.get_Current().get_Id());
				}
				
			} catch (SiteviewException e) {
				// Failures are only printed and init carries on.
				e.printStackTrace();
			}
			
			//如果传入的编辑窗口标题属性为空，则使用业务对象的alias作为编辑窗口标题
			if(busObInput.getEditorPartName() != null){
				String name = busObInput.getEditorPartName();
				// Titles longer than ten characters are cut to their first seven plus "...", so a
				// 12-character name shows as 10 characters; the full text is kept in
				// editorPartName for the form heading.
				if (name != null && name.length() > 10) {
					name = name.substring(0, 7) + "...";
				}
				setPartName(name);
				editorPartName = busObInput.getEditorPartName();
			} else {
				String name = m_BusOb.get_Alias();
				if (name != null && name.length() > 10) {
					name = name.substring(0, 7) + "...";
				}
				setPartName(name);
			}
		} else if (input instanceof BusObNewInput) {
			BusObNewInput busObInput = (BusObNewInput) input;
			siteviewApi = busObInput.getApi();
			busObName = busObInput.getBusobName();
			// A new-object input supplies the object directly, with no reload.
			m_BusOb = busObInput.getBusob();
			
			//如果传入的编辑窗口标题属性为空，则使用业务对象的alias作为编辑窗口标题
			if(busObInput.getEditorPartName() != null){
				String name = busObInput.getEditorPartName();
				if (name != null && name.length() > 10) {
					name = name.substring(0, 7) + "...";
				}
				setPartName(name);
				editorPartName = busObInput.getEditorPartName();
			} else {
				String name = m_BusOb.get_Alias();
				if (name != null && name.length() > 10) {
					name = name.substring(0, 7) + "...";
				}
				setPartName(name);
			}
		}
		//初始化编辑窗口的icon图片
		if(busObName != null && busObName.contains("EccMonitor.")) {
			setTitleImage(ImageUtils.getEditorTitleImageFromMonitorType(busObName));
		} else if(busObName != null && busObName.contains("Equipment.")) {
			String eqType = busObName;
			eqType = eqType.substring(eqType.indexOf(".")+1);
			setTitleImage(ImageUtils.getSmallImageFromEquipmentType(eqType, null));
		} else {
			setTitleImage(ImageUtils.getEditorTitleImageFromMonitorType(""));
		}
	}

	/**
	 * True as soon as one panel reports dirty; with no panels it is false.
	 */
	public boolean isDirty() {
		boolean dirty = false;
		
		for (CustomPanelExtension panelExtension : panelExtensionList) {
			if(panelExtension.getDirty()){
				dirty = true;
				break;
			}
		}
		return dirty;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void createPartControl(final Composite parent) {
		// Everything is built inside one try block; any exception is printed and shown in a
		// message box, leaving the editor only partly built.
		try {
			// Shared by every panel and every toolbar action; each panel registers its object
			// container here under its own id.
			Map<String, Map<String, BusinessObjectWithState>> containerMap = new ConcurrentHashMap<String, Map<String, BusinessObjectWithState>>();
			// True only for a new-object input; passed to relation handles and toolbar actions.
			boolean ifcreate = (getEditorInput() instanceof BusObNewInput);
			
			GridLayoutFactory.fillDefaults().numColumns(1).applyTo(parent);
			
			FormToolkit formToolkit = new FormToolkit(parent.getDisplay());
			
			final ScrolledForm form = formToolkit.createScrolledForm(parent);
			if(editorPartName != null && !"".equals(editorPartName)){
				form.setText(editorPartName);
			} else {
				form.setText(m_BusOb.get_Definition().get_Alias());
			}
			
			body = form.getBody();
			body.setLayout(new FillLayout());
			
			form.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			// Maps string ids to callbacks; in each callback the first parameter names the
			// operation and the following ones carry its arguments.
			final VarEventRunnbaleContainer eventContainer = new VarEventRunnbaleContainer();
			
			//获取ID跟其别名ID的映射,其别名为:REFERENCE_ID
			VariableRunnable referenceToAliasIdEventRunnable = new VariableRunnable(){
				public void run(Object... params) {
					String type = params[0].toString();
					if(type.trim().toUpperCase().equals("REFERENCE_ID")){
						String id = params[1].toString().trim().toUpperCase();
						String aliasId = params[2].toString().trim().toUpperCase();
						if(eventContainer.containsKey(id) && aliasId.length() > 0)
							eventContainer.put(aliasId, eventContainer.get(id));
					}
				}
			};
			eventContainer.put("REFERENCE_ID", referenceToAliasIdEventRunnable);
			
			save = new Action(Message.get().SAVE) {
				private static final long serialVersionUID = 1L;

				public void run() {
					doSave(null);
				}
			};
			
			final Action exit = new Action(Message.get().EXIT) {
				private static final long serialVersionUID = 1L;

				public void run() {
					closeCurrentEditor();
				}
			};
						
			// "RUN" saves; "ENABLED" with a Boolean second parameter sets both the toolbar action
			// and the save button in body. Other types are ignored.
			final VariableRunnable saveRunnable = new VariableRunnable(){
				public void run(Object... params) {
					String type = params[0].toString();
					if(type.equals("RUN")){
						doSave(null);
					} else if(type.equals("ENABLED")){
						boolean enabled = (Boolean)params[1];
						save.setEnabled(enabled);
						BusObViewUtils.setSaveButtonStatus(body, enabled);
					}
				}
				
			};
			//获取控制对保存按钮的执行和使能事件绑定
			eventContainer.put("SAVE", saveRunnable);
			
			// "RUN" closes the editor; "ENABLED" only toggles the toolbar exit action.
			final VariableRunnable exitRunnable = new VariableRunnable(){
				public void run(Object... params) {
					String type = params[0].toString();
					if(type.equals("RUN")){
						closeCurrentEditor();
					} else if(type.equals("ENABLED")){
						boolean enabled = (Boolean)params[1];
						exit.setEnabled(enabled);
					}
				}
				
			};
			//系统表单视图中，获取取消操作绑定关键字为EXIT的
			eventContainer.put("EXIT", exitRunnable);
			
			
			//自定义表单视图中，面板编辑器事件绑定关键字为CUSTOM_PANEL_EDITOR
			final VariableRunnable panelRunnable = new VariableRunnable(){
				public void run(Object... params) {
					String type = params[0].toString();
					if(type.equals("CUSTOM_PANEL_EDITOR_TITLE")){
						form.setText((String) params[1]);
					}
					if(type.equals("CUSTOM_PANEL_EDITOR_IMAGE")){
						form.setImage((Image) params[1]);
					} else if(type.equals("CUSTOM_PANEL_EDITOR_PART_TITLE")){
						setPartName((String) params[1]);
					} else if(type.equals("CUSTOM_PANEL_EDITOR_DIRTY")){
						setDirty();
					} else if(type.equals("CUSTOM_PANEL_EDITOR_CLOSE")){
						closeCurrentEditor();
					}
				}
				
			};
			eventContainer.put("CUSTOM_PANEL_EDITOR", panelRunnable);
			
			// A null list means a single panel fills body; otherwise one tab is built per entry.
			List<SiteviewBusObRelationTabProp> props = SiteviewBusObRelationExtMgr.getAllTabBusObPropByBusObName(m_BusOb.get_Name());
			Composite topComposite = null;
			//判断自定义界面是否需要展示多个业务对象。
			if(null != props){
				CTabFolder folder = new CTabFolder(body, SWT.NONE);
				
				for (final SiteviewBusObRelationTabProp prop : props) {  
					final CTabItem tab = new CTabItem(folder, SWT.NONE);
					
					final Composite tabComposite = new Composite(folder, SWT.NULL);
					tabComposite.setLayout(new FillLayout());
					tab.setControl(tabComposite);
					
					String label = prop.getLabel();
					// A blank label falls back to the definition alias for object tabs.
					if(null == label || label.trim().length() == 0){
						if(prop.isBusObType()){
							label = siteviewApi.get_BusObDefinitions().GetBusinessObjectDef(prop.getBusObName()).get_Alias();
						} else {
							label = "unkown label";
						}
					}
					tab.setText(label);
					
					if(prop.isBusObType()){
						// The panel definition is looked up by "CUSTOM_" plus the object name, and
						// its first control definition supplies the bundle and class of the panel.
						StringBuffer custompanelname = new StringBuffer("CUSTOM_");
						custompanelname.append(prop.getBusObName());
						BusinessObject currentBo = null;
						// A case-insensitive name match marks this tab as the object's own, and
						// its composite becomes topComposite.
						if(prop.getBusObName().toLowerCase().equals(m_BusOb.get_Name().toLowerCase())){
							currentBo = m_BusOb;
							topComposite = tabComposite;
						} else {
							//动态装载ISiteviewCustomBusObTabRelationHandle接口的实例，获取相应的关联业务对象
							ISiteviewCustomBusObTabRelationHandle relationHandle = 
										(ISiteviewCustomBusObTabRelationHandle)
												Platform.getBundle(prop.getBundleName())
												.loadClass(prop.getDependRelationClass())
												.newInstance();
							currentBo = relationHandle.getRelationBo(siteviewApi, ifcreate, m_BusOb);
						}
						PanelDef paneldef = siteviewApi.get_Presentation().GetPanelDef(custompanelname.toString());
						
						custompanelname.delete(0, custompanelname.length());
						CustomControlDef customControlDef = (CustomControlDef) paneldef.get_ControlDefs().iterator().next();
						
						CustomPanelExtension panelExtension = dynCreaterCustomPanelExtension(containerMap, eventContainer, prop.getId(), prop.getAliasId(), form, tabComposite, customControlDef.get_BundleName(), customControlDef.get_CustomUIClass(), currentBo);
						panelExtensionList.add(panelExtension);
					} else if(prop.isUIType()){
						// UI-only tabs get a panel with no business object, so they register as
						// not yet loaded.
						CustomPanelExtension panelExtension = dynCreaterCustomPanelExtension(containerMap, eventContainer, prop.getId(), prop.getAliasId(), form, tabComposite,prop.getBundleName(), prop.getCustomUIClass(), null);
						panelExtensionList.add(panelExtension);
					}
				} 
				//添加选项卡切换事件监听器
				folder.addSelectionListener(new SelectionAdapter() { 
					private static final long serialVersionUID = 1L;
					
					public void widgetSelected(SelectionEvent e) { 
						final Composite parent = (Composite)folder.getItem(folder.getSelectionIndex()).getControl();
						final CustomPanelExtension extension = (CustomPanelExtension)parent.getData("CustomPanelExtension");
						
						// On the first selection of an unloaded tab, isLoad is set before
						// building, so a build that fails is not retried on later selections; the
						// build inits relation objects, creates the UI, fills values and
						// relayouts.
						if(! (Boolean)parent.getData("isLoad")){
							parent.setData("isLoad", true);
							try {
								extension.initRelationBO(getEditorInput() instanceof BusObNewInput);
								extension.createCustomUI(parent);
								extension.fillCustomUIContainerAllValue();
								parent.layout();
							} catch (SiteviewException e1) {
								e1.printStackTrace();
							}
						}
					} 
				}); 
				// The tab of the editor's own object is selected without building it here; its panel
				// is built explicitly further down, against topComposite.
				for (CTabItem item : folder.getItems()) {
					if (item.getControl() == topComposite)
						folder.setSelection(item);
				}
				
			} else {
				// Single-panel path; with no "CUSTOM_" panel definition it returns silently,
				// leaving body empty with no toolbar.
				StringBuffer custompanelname = new StringBuffer("CUSTOM_");
				custompanelname.append(busObName);
	
				PanelDef paneldef = siteviewApi.get_Presentation().GetPanelDef(custompanelname.toString());
				if(null == paneldef) return;
	
				custompanelname.delete(0, custompanelname.length());
				CustomControlDef customControlDef = (CustomControlDef) paneldef.get_ControlDefs().iterator().next();
				
				// Registered under the fixed id MAIN_CONTAINER with no alias id.
				CustomPanelExtension panelExtension = dynCreaterCustomPanelExtension(containerMap, eventContainer, "MAIN_CONTAINER", null, form, body, customControlDef.get_BundleName(), customControlDef.get_CustomUIClass(), m_BusOb);
				panelExtensionList.add(panelExtension);
				topComposite = body;
			}
			
			// Toolbar actions are declared per object name; each class must offer a constructor
			// taking (ISiteviewApi, Map) and receives the shared containerMap.
			List<SiteviewBusObRelationTabItemProp> propList = SiteviewBusObRelationExtMgr.getSiteviewBusObRelationTabItemPropList(m_BusOb.get_Name());
			for (Iterator iterator = propList.iterator(); iterator.hasNext();) {
				final SiteviewBusObRelationTabItemProp relationProp = (SiteviewBusObRelationTabItemProp) iterator.next();
				
				final SiteviewCustomBusObTabAction tabAct = (SiteviewCustomBusObTabAction) 
						Platform.getBundle(relationProp.getBundleName())
						.loadClass(relationProp.getActionClass())
						.getConstructor(ISiteviewApi.class, Map.class).newInstance(siteviewApi, containerMap); 
				
				//初始化视图表单中右上角toolbar的按钮
				tabAct.init(ifcreate);
				
				//判断是否展示到右上角toolbar面板中
				if(tabAct.show()){
					//设置按钮执行相关的绑定ID
					tabAct.setID(relationProp.getID());
					
					String title = tabAct.getTitle();
					// Title order: the action's own title, then the item name, then a fixed
					// default label.
					if(title == null){
						title = relationProp.getItemName();
						if(title == null) title ="自定义标签";
					}
					
					final Action action = new Action(title) {
						private static final long serialVersionUID = 1L;

						public void run() {
							tabAct.action();
						}
					};
					
					String tooltip = relationProp.getDescript();
					if(tooltip != null && tooltip.trim().length() > 0)
						action.setToolTipText(tooltip);
					
					// "RUN" runs the action, "ENABLED" sets enablement, "TOOLTIP" replaces the
					// tooltip text.
					final VariableRunnable actionVarRunnable = new VariableRunnable(){
						public void run(Object... params) {
							String type = params[0].toString();
							if(type.equals("RUN")){
								tabAct.action();
							} else if(type.equals("ENABLED")){
								boolean enabled = (Boolean)params[1];
								action.setEnabled(enabled);
							} else if(type.equals("TOOLTIP")){
								String tooltip = params[1].toString();
								action.setToolTipText(tooltip);
							}
						}
						
					};
					//按大写ID注册该按钮的事件
					eventContainer.put(relationProp.getID().toUpperCase(), actionVarRunnable);
					// The alias id lets the action map this callback under a second key through
					// the REFERENCE_ID callback.
					tabAct.setReferenceEventId(relationProp.getAliasId());
									
					// A separator goes only between buttons, never before the first.
					if(form.getToolBarManager().getItems().length > 0)
						form.getToolBarManager().add(new Separator());
					form.getToolBarManager().add(action);
					// Handed over after this action's own callback is registered, so the map
					// already holds it.
					tabAct.setVarRunnableMap(eventContainer);
					action.setEnabled(tabAct.enabled());
					
					//结束初始化
					tabAct.finish();
				}			
			}
			
			//创建保存和取消按钮
			form.getToolBarManager().add(new Separator()); 
			// Save and exit always come last on the toolbar, after every extension action.
			form.getToolBarManager().add(save);
			form.getToolBarManager().add(new Separator());
			form.getToolBarManager().add(exit); 
			form.getToolBarManager().update(true);
			formToolkit.decorateFormHeading(form.getForm());
			
			// Builds the own object's panel eagerly. It assumes that topComposite was set, which
			// holds only when some tab names the editor's own object or the single-panel path ran.
			CustomPanelExtension topPanel = (CustomPanelExtension) topComposite.getData("CustomPanelExtension");
			topPanel.initRelationBO(getEditorInput() instanceof BusObNewInput);
			topPanel.createCustomUI(topComposite);
			topPanel.fillCustomUIContainerAllValue();
			
			//初始化按钮的状态，保存按钮为disEnabled，取消按钮为Enabled
			BusObViewUtils.setSaveButtonStatus(body, false);
			// Save starts disabled until a panel reports a change; cancel is wired to the own
			// panel.
			BusObViewUtils.setCancelButtonEvent(body, topPanel);
			
			// Monitor and equipment editors get a check box that shows or hides help controls in
			// body.
			if(busObName != null && (busObName.contains("EccMonitor.") || busObName.contains("Equipment."))) {
				Composite composite = new Composite(parent, SWT.BORDER);
				GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
				composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				
				final Button button = new Button(composite, SWT.CHECK);
				button.setData(RWT.MARKUP_ENABLED, true);
				button.setText("<b style='font-size:18px;cursor:pointer'>" + Message.get().DISPLAY_HELP + "</b>");
				button.addSelectionListener(new SelectionAdapter() {
					private static final long serialVersionUID = 1L;

					public void widgetSelected(SelectionEvent e) {
						BusObViewUtils.showOrHideControl(body, button.getSelection());
						form.reflow(true);
					}
				});
				
				// The cookie counts opened editors. When absent or empty, help stays checked and
				// the count starts at "0"; otherwise help is hidden from a count of 8 on and the
				// count is incremented, e.g. "7" shows help and stores "8", and the next open
				// hides it.
				String edMoCount = CookieManager.getCookieValue("EditrMonitorCount");
				if(edMoCount == null || "".equals(edMoCount)) {
					button.setSelection(true);
					CookieManager.setCookie("EditrMonitorCount", "0");
				} else {
					// A non-numeric cookie throws here and lands in the outer catch.
					int count = Integer.parseInt(edMoCount);
					if(count >= 8) {
						button.setSelection(false);
						BusObViewUtils.showOrHideControl(body, button.getSelection());
					} else {
						button.setSelection(true);
						BusObViewUtils.showOrHideControl(body, button.getSelection());
					}
					CookieManager.setCookie("EditrMonitorCount", ++count + "");
				}					
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			MsgBox.ShowException(new SiteviewException(e.getMessage(), e));
		}
	}
	
	/**
	 * Registers a callback under id before loading the class, so the id is taken even if loading
	 * fails; "CUSTOM_PANEL_EDITOR_ENABLED" enables or disables the parent. The panel class needs a
	 * constructor taking (ISiteviewApi, BusinessObject) and gets the connection broker's API, not
	 * siteviewApi.
	 */
	public CustomPanelExtension dynCreaterCustomPanelExtension(Map<String, Map<String, BusinessObjectWithState>> containerMap, 
			VarEventRunnbaleContainer varEventRunnbaleMap, String id, String aliasId, final ScrolledForm form, final Composite parent, 
			String bundleName, String classPath, BusinessObject bo) throws Exception{
		
		VariableRunnable panelContentRunnable = new VariableRunnable(){
			public void run(Object... params) {
				String type = params[0].toString();
				if(type.equals("CUSTOM_PANEL_EDITOR_ENABLED")){
					parent.setEnabled((Boolean)params[1]);
				}
			}			
		};
		varEventRunnbaleMap.put(id, panelContentRunnable);
		
		Class<?> custompanelclass = Platform.getBundle(bundleName)
				.loadClass(classPath);
		CustomPanelExtension panelExtension = (CustomPanelExtension) custompanelclass
				.getDeclaredConstructor(ISiteviewApi.class, BusinessObject.class).newInstance(
						ConnectionBroker.get_SiteviewApi(), bo);
		
		// The tab listener and the eager build read the panel back from the parent under this key.
		parent.setData("CustomPanelExtension", panelExtension);
		
		panelExtension.setID(id);
		panelExtension.registerToContainerMap(id, containerMap);
		panelExtension.registerToEventMap(varEventRunnbaleMap);
		// A panel bound to an object with the editor object's name also registers as
		// MAIN_CONTAINER and counts as loaded; a null object or any other object waits for tab
		// selection.
		if(null != bo && bo.get_Name().toLowerCase().equals(m_BusOb.get_Name().toLowerCase())){
			panelExtension.registerToContainerMap("MAIN_CONTAINER", containerMap);
			parent.setData("isLoad", true);
		} else {
			parent.setData("isLoad", false);
		}
		
		return panelExtension;
	}

	/**
	 * The dirty flag is true if any panel is dirty; otherwise it is the object's IsNew flag, so an
	 * unsaved new object counts as dirty. The flag is pushed to every panel before each
	 * callBackFocus; a SiteviewException is silently dropped.
	 */
	public void setFocus() {
		boolean dirty = false;
		try {
			boolean anyDirty = false;
			for (CustomPanelExtension panelExtension : panelExtensionList) {
				if(panelExtension.getDirty()){
					anyDirty = true;
					break;
				}
			}
			if(!anyDirty){
				dirty = m_BusOb.get_IsNew();
			} else {
				dirty = anyDirty;
			}
			for (CustomPanelExtension panelExtension : panelExtensionList) {
				panelExtension.setDirty(dirty);
				panelExtension.callBackFocus();
			}
		} catch (SiteviewException e) {
			
		}
	}
	
	/**
	 * Needs createPartControl to have run, since save is created there.
	 */
	public void setDirty() {
		save.setEnabled(isDirty());
		firePropertyChange(IEditorPart.PROP_DIRTY);
		BusObViewUtils.setSaveButtonStatus(body, isDirty());
	}
	
	/**
	 * Closes through the active page with save set to true, so a dirty editor prompts before
	 * closing.
	 */
	public void closeCurrentEditor(){
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(this, true);
	}
}
