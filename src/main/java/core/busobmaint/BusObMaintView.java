/*
 * An Eclipse editor that shows one business object record and acts on it. init must run first: it
 * reads the editor input into the api, the object name, and either a new business object or a key
 * list. createPartControl then builds a horizontal sash. The left side holds a BusObMaintUC. The
 * right side holds two tabs of clickable tables: fixed save/delete rows plus automation tasks
 * grouped by folder, and query groups grouped the same way. Form actions raised by the UC are
 * routed to CommandHandlerManger, and its trigger events make the workbench re-read isDirty. The
 * static open and newBusOb helpers choose which editor id to open from the definition's flags and
 * from isExist.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.BusinessObjectDef;
import Siteview.Api.CustomControlDef;
import Siteview.Api.DefinitionLibrary;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.PanelDef;
import Siteview.AutoTaskDef;
import Siteview.DefRequest;
import Siteview.IVirtualKeyList;
import Siteview.PlaceHolder;
import Siteview.QueryGroupDef;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.DynNavigatorDataContainer;
import Siteview.Windows.Forms.FormEventArgs;
import Siteview.Windows.Forms.FormEventHandler;
import Siteview.Windows.Forms.MsgBox;
import Siteview.Windows.Forms.SiteviewPanel;
import Siteview.Windows.Forms.WindowsForms;
import Siteview.Xml.FormActions;
import Siteview.Xml.XmlScope;

import com.obmero.utils.tools.ImageUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;

import siteview.forms.common.SiteviewCustomNavigatorItemMgr;
import siteview.windows.forms.Branding;
import siteview.windows.forms.CommandHandlerManger;
import siteview.windows.forms.ImageResolver;
import siteview.windows.forms.SwtImageConverter;

/**
 * Editor part whose fields are filled by init and read by createPartControl, the selection
 * listeners, save, refresh and delete.
 */
public class BusObMaintView extends EditorPart {
	
	/**
	 * Editor id opened by the open and newBusOb helpers when the definition's get_DefaultPanel
	 * returns false.
	 */
	public static final String ID = "core.busobmaint.BusObMaintView";

	private ISiteviewApi siteviewApi;

	private String busObName;

	/**
	 * Key list used to build the UC. init leaves it unset when the input carries a new business
	 * object, and BusObNewInput inputs always clear it.
	 */
	private IVirtualKeyList busObList;

	/**
	 * Object being edited. It starts as the input's new object, then is replaced by the UC's
	 * current object after construction and on Refresh. isDirty and the automation-task command
	 * read it.
	 */
	private BusinessObject m_BusOb;

	/**
	 * Stays null when init found neither a key list nor a business object; Refresh and Delete then
	 * do nothing.
	 */
	private BusObMaintUC busObMaint;

	public BusObMaintView()
	{
	}

	/**
	 * Create contents of the editor part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// The sash gets exactly two children, the UC container first and the tab folder second,
		// matching the two weights set below.
		SashForm sashFrom = new SashForm(parent, SWT.NONE);
		sashFrom.setOrientation(SWT.HORIZONTAL);

		Composite container = new Composite(sashFrom, SWT.NONE);
		container.setLayout(new FillLayout());
		try {
			// A key list takes precedence over a single object; init sets at most one of the two.
			if (busObList != null) {
				busObMaint = new BusObMaintUC(container, siteviewApi, busObName, busObList);
			} else if (m_BusOb != null) {
				busObMaint = new BusObMaintUC(container, siteviewApi, m_BusOb);
			}

			if(busObMaint != null)
			{
				// Re-read the object from the UC so m_BusOb is the record actually shown, e.g. the
				// one loaded from the key list.
				m_BusOb = busObMaint.GetCurrentBusOb();
				if(m_BusOb != null)
					WindowsForms.setCurrentObName(m_BusOb.get_Name());
				
				// Handler cannot throw the checked SiteviewException, so failures are shown in a
				// message box instead.
				busObMaint.FormAction.add(new FormEventHandler()
				{

					public void Handler(Object sender, FormEventArgs e) {
						try {
							SiteviewDisplayTarget_FormAction(sender, e);
						} catch (SiteviewException e1) {
							MsgBox.ShowException(e1);
						}
					}
				});
				
				// Any trigger from the UC fires PROP_DIRTY, so the workbench asks isDirty again
				// and updates the save marker.
				busObMaint.UpdateTrigger.add(new TriggerEventHandler()
				{

					public void Handler(Object sender, TriggerEventArgs e) {
							SiteviewDisplayTarget_TriggerEvent(sender, e);
					}					
				});
			}

			// The part title uses the object's alias when an object is known, else the alias
			// reported by the UC.
			if(m_BusOb != null)
				this.setPartName("业务对象：" + m_BusOb.get_Alias());
			else
				this.setPartName("业务对象：" + busObMaint.get_CurrentBusObAlias());

			createActions(sashFrom);

			// Set only after createActions has added the second sash child; SashForm.setWeights
			// rejects an array whose length differs from the number of children. The UC side gets
			// 75 parts and the tab folder 25.
			sashFrom.setWeights(new int[] { 75,25 });

		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}

	}

	/**
	 * Create the actions.
	 */
	private void createActions(SashForm sashFrom) throws SiteviewException {

		// The tab folder becomes the sash's second child, holding the quick-operation and
		// quick-query tabs.
		TabFolder tablefolder = new TabFolder(sashFrom, SWT.NULL);
		TabItem tableItemOper = new TabItem(tablefolder, SWT.TOP);
		tableItemOper.setText("快速操作");

		Composite leftCompostie = new Composite(tablefolder, SWT.NONE);
		leftCompostie.setLayout(new GridLayout());
		leftCompostie.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableItemOper.setControl(leftCompostie);
		createTableOper(leftCompostie);
		
		TabItem tableItemQuery = new TabItem(tablefolder, SWT.TOP);
		tableItemQuery.setText("快速查询");

		Composite rightCompostie = new Composite(tablefolder, SWT.NONE);
		rightCompostie.setLayout(new GridLayout());
		rightCompostie.setLayoutData(new GridData(GridData.FILL_BOTH));
		tableItemQuery.setControl(rightCompostie);
		createTableQuery(rightCompostie);
	}
	
	/**
	 * Builds the operations tab as an expand bar. The first item is a fixed table with save and
	 * delete; one table per automation-task folder follows. Every table is collected so a single
	 * shared listener can be attached at the end.
	 */
	private void createTableOper(Composite leftCompostie) throws SiteviewException {
		List<Table> tables = new ArrayList<Table>();
		
		ExpandBar expandBar = new ExpandBar(leftCompostie, SWT.V_SCROLL);
		expandBar.setLayout(new GridLayout());
		expandBar.setLayoutData(new GridData(GridData.FILL_BOTH));

		ExpandItem eiAction = new ExpandItem(expandBar, SWT.NONE);
		eiAction.setText("操作");
		// A ScrolledComposite wraps the fixed table, and its parent is the expand bar, because an
		// ExpandItem's control must be a child of its ExpandBar.
		ScrolledComposite compAction = new ScrolledComposite(expandBar, SWT.NONE);
		eiAction.setControl(compAction);
		compAction.setLayout(new FillLayout());
		Table actBar = new Table(compAction, SWT.FULL_SELECTION);
		actBar.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		TableColumn tc = new TableColumn(actBar, SWT.NONE);
		tc.setWidth(4000);
		tables.add(actBar);

		compAction.setContent(actBar);
		
		TableItem saveItem = new TableItem(actBar, SWT.NONE);
        saveItem.setImage(SwtImageConverter.ConvertToSwtImage(ImageResolver.get_Resolver().ResolveImage("[image]Siteview#Images.Icons.Common.SaveDisk.png"), 16, 16));
        saveItem.setText("保存");
        saveItem.setForeground(new org.eclipse.swt.graphics.Color(Display.getCurrent(), 0, 0, 225));
        // Fixed rows are marked with the "action" key; the listener checks this key before looking
        // for a "_def" definition.
        saveItem.setData("action", "save");

		TableItem deleteItem = new TableItem(actBar, SWT.NONE);
        deleteItem.setImage(SwtImageConverter.ConvertToSwtImage(ImageResolver.get_Resolver().ResolveImage("[image]Core#Images.Icons.Delete.png"), 16, 16));
        deleteItem.setText("删除");
        deleteItem.setForeground(new org.eclipse.swt.graphics.Color(Display.getCurrent(), 0, 0, 225));
        deleteItem.setData("action", "delete");
        
        actBar.pack();        
        // The item height comes from the packed table, so both fixed rows are visible without
        // scrolling inside the item.
        eiAction.setHeight(actBar.getSize().y);
        eiAction.setExpanded(true);    

		// 构建自动化动作
        
        Map<String, List<AutoTaskDef>> folderDefMap = new TreeMap<String, List<AutoTaskDef>>((left, right) -> left.compareTo(right));
		ArrayList<AutoTaskDef> aDefs = getActions(siteviewApi, busObName);
		for (AutoTaskDef adef : aDefs) {
			// Blank or whitespace-only folder names fall into the "其他" group.
			String folderName = adef.get_Folder().trim();
            if (folderName.length() == 0)
                folderName = "其他";

            if (!folderDefMap.containsKey(folderName))
                folderDefMap.put(folderName, new ArrayList<AutoTaskDef>());
            
            folderDefMap.get(folderName).add(adef);
		}
		
		// "模板" and "其他" are taken out so the loop below yields only the other folders. For folders
		// "B", "模板", "A" and "", the items appear as 模板, A, B, 其他.
		List<AutoTaskDef> list_template = folderDefMap.remove("模板");
		List<AutoTaskDef> list_other = folderDefMap.remove("其他");
		if (null != list_template)
		{
			tables.add(addExpandItem(expandBar, "模板", list_template));
		}
		for (Entry<String, List<AutoTaskDef>> entry : folderDefMap.entrySet())
		{
			tables.add(addExpandItem(expandBar, entry.getKey(), entry.getValue()));
		}
		if (null != list_other)
		{
			tables.add(addExpandItem(expandBar, "其他", list_other));
		}
		
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			public void widgetSelected(SelectionEvent e) {
				// single click
				String sFlag = (String) e.item.getData("action");
				if (sFlag != null) {
					if (sFlag.equals("save")){
						// Save prompts only when the object is dirty. It passes a null monitor, so
						// a failed save cannot cancel anything here.
						if (BusObMaintView.this.isDirty())
						{
							if(MsgBox.ShowConfirm("保存？"))
							{
								BusObMaintView.this.doSave(null);
							}
						}
					}
					else if(sFlag.equals("delete"))
						BusObMaintView.this.Delete();

					return;
				}

				// Automation rows carry their AutoTaskDef under "_def"; rows without one are
				// ignored.
				AutoTaskDef autoTask = (AutoTaskDef) e.item.getData("_def");
				if (autoTask == null)
					return;

				try {

					// Builds a single comma-joined descriptor with eight fields in this order:
					// scope category, scope owner, linked-to, an empty field, id, name, alias,
					// perspective. It is sent as a one-element list.
					ArrayList<String> al = new ArrayList<String>();
					StringBuffer sb = new StringBuffer();
					sb.append(XmlScope.CategoryToXmlCategory(autoTask.get_Scope().intValue())).append(",");
					sb.append(autoTask.get_ScopeOwner()).append(",");
					sb.append(autoTask.get_LinkedTo()).append(",");
					sb.append("").append(",");
					sb.append(autoTask.get_Id()).append(",");
					sb.append(autoTask.get_Name()).append(",");
					sb.append(autoTask.get_Alias()).append(",");
					sb.append(autoTask.get_Perspective());
					al.add(sb.toString());

					// The descriptor is wrapped with the current m_BusOb and dispatched as the
					// "AutoTask.RUN" command.
					ScopedParameterList spl = new ScopedParameterList(al, BusObMaintView.this.m_BusOb);
					CommandHandlerManger.ProcessCommand("AutoTask.RUN", spl);

				} catch (SiteviewException e1) {
					MsgBox.ShowException(e1);
				}

			}

		};

		for (Table table : tables) {
			table.addSelectionListener(selectionAdapter);
		}
	}
	/**
	 * Builds the query tab the same way as the operations tab: grouped by folder, with 模板 first,
	 * other folders sorted, and 其他 last. There are no fixed rows. A click runs the query group
	 * through a class looked up at run time.
	 */
	private void createTableQuery(Composite rightCompostie) throws SiteviewException {
		List<Table> tables = new ArrayList<Table>();
		
		ExpandBar expandBar = new ExpandBar(rightCompostie, SWT.V_SCROLL);
		expandBar.setLayout(new GridLayout());
		expandBar.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		Map<String, List<QueryGroupDef>> folderDefMap = new TreeMap<String, List<QueryGroupDef>>((left, right) -> left.compareTo(right));
		ArrayList<QueryGroupDef> aDefs = getQueryActions(siteviewApi, busObName);
		for (QueryGroupDef adef : aDefs) {
			String folderName = adef.get_Folder().trim();
			if (folderName.length() == 0)
				folderName = "其他";

			if (!folderDefMap.containsKey(folderName))
				folderDefMap.put(folderName, new ArrayList<QueryGroupDef>());
			
			folderDefMap.get(folderName).add(adef);
		}
		
		List<QueryGroupDef> list_template = folderDefMap.remove("模板");
		List<QueryGroupDef> list_other = folderDefMap.remove("其他");
		if (null != list_template)
		{
			tables.add(addQueryExpandItem(expandBar, "模板", list_template));
		}
		for (Entry<String, List<QueryGroupDef>> entry : folderDefMap.entrySet())
		{
			tables.add(addQueryExpandItem(expandBar, entry.getKey(), entry.getValue()));
		}
		if (null != list_other)
		{
			tables.add(addQueryExpandItem(expandBar, "其他", list_other));
		}
		
		// One-element arrays let the anonymous listener read values assigned inside the try block
		// below. If the lookup fails, both stay null.
		final Method[] searchRunMethod = new Method[1];
		final Object[] instance = new Object[1];
		
		try {
			// The class is resolved through the core.search.form bundle's class loader at run
			// time, so this code has no compile-time reference to it. Any failure, including a
			// missing bundle, is only printed.
			Class cls = Platform.getBundle("core.search.form").loadClass("core.search.form.QueryGroupDefSelListener");
			searchRunMethod[0] = cls.getDeclaredMethod("run", QueryGroupDef.class, ISiteviewApi.class, DefinitionLibrary.class);
			// Class.newInstance requires an accessible no-argument constructor.
			instance[0] = cls.newInstance();			
		} catch (Exception e2) {
			e2.printStackTrace();
		}	

		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			private static final long serialVersionUID = 1L;

			public void widgetSelected(SelectionEvent e) {

				QueryGroupDef queryGroup = (QueryGroupDef) e.item.getData("_def");
				if (queryGroup == null)
					return;

				try {
					// Calls run(queryGroup, api, live definition library) reflectively. Any
					// failure, including a null method left by a failed lookup or an exception
					// thrown inside run, is wrapped in a SiteviewException and shown.
					searchRunMethod[0].invoke(instance[0], queryGroup, siteviewApi, siteviewApi.get_LiveDefinitionLibrary());
				} catch (Exception e1) {
					MsgBox.ShowException(new SiteviewException(e1.getMessage(), e1));
				}

			}

		};

		for (Table table : tables) {
			table.addSelectionListener(selectionAdapter);
		}
	}	
	/**
	 * Adds one expanded item titled with the folder name. Its table has one row per definition,
	 * showing the alias, with the definition stored under "_def". The table is returned so the
	 * caller can attach the shared selection listener.
	 */
	public Table addExpandItem(ExpandBar expandBar, String key, List<AutoTaskDef> values) throws SiteviewException {
		
		ExpandItem _eiAction = new ExpandItem(expandBar, SWT.NONE);
		// The table's parent is the expand bar itself, as ExpandItem.setControl requires.
		Table _actBar = new Table(expandBar, SWT.FULL_SELECTION);
		_eiAction.setText(key);
		_eiAction.setControl(_actBar);
		_actBar.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		TableColumn _tc = new TableColumn(_actBar, SWT.NONE);
		_tc.setWidth(300);
		
		for (AutoTaskDef def : values) {
			TableItem ti = new TableItem(_actBar, SWT.NONE);
            ti.setImage(SwtImageConverter.ConvertToSwtImage(ImageResolver.get_Resolver().ResolveImage("[image]Core#Images.Icons.QuickAction.png"), 16, 16));
            ti.setText(def.get_Alias());
            ti.setForeground(new org.eclipse.swt.graphics.Color(Display.getCurrent(), 0, 0, 225));
            ti.setData("_def", def);
		}
		
		_actBar.pack();        
        // Packing first gives the table its natural size, so the item is tall enough to show every
        // row.
        _eiAction.setHeight(_actBar.getSize().y);
        _eiAction.setExpanded(true);  
        
		return _actBar;
	}
	
	/**
	 * Query-group counterpart of addExpandItem. It differs only in the element type and the row
	 * icon, and it stores a QueryGroupDef under "_def".
	 */
	public Table addQueryExpandItem(ExpandBar expandBar, String key, List<QueryGroupDef> values) throws SiteviewException {
		
		ExpandItem _eiAction = new ExpandItem(expandBar, SWT.NONE);
		Table _actBar = new Table(expandBar, SWT.FULL_SELECTION);
		_eiAction.setText(key);
		_eiAction.setControl(_actBar);
		_actBar.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_HAND));
		TableColumn _tc = new TableColumn(_actBar, SWT.NONE);
		_tc.setWidth(300);
		
		for (QueryGroupDef def : values) {
			TableItem ti = new TableItem(_actBar, SWT.NONE);
            ti.setImage(SwtImageConverter.ConvertToSwtImage(ImageResolver.get_Resolver().ResolveImage("[IMAGE]Core#Images.Icons.SearchGroup.png"), 16, 16));
            ti.setText(def.get_Alias());
            ti.setForeground(new org.eclipse.swt.graphics.Color(Display.getCurrent(), 0, 0, 225));
            ti.setData("_def", def);
		}
		
		_actBar.pack();        
        _eiAction.setHeight(_actBar.getSize().y);
        _eiAction.setExpanded(true);  
        
		return _actBar;
	}
	/**
	 * Collects AutoTaskDefs linked to LinkTo in two passes: first the global scope, then the
	 * current user's scope. Holders whose definition resolves to null are skipped, and duplicates
	 * across the two scopes are kept. If a lookup throws, the error is printed and the definitions
	 * gathered so far are returned.
	 */
	private ArrayList<AutoTaskDef> getActions(ISiteviewApi api, String LinkTo) {
		ArrayList<AutoTaskDef> atDefs = new ArrayList<AutoTaskDef>();

		try {
			Collection<?> lstAct = api.get_LiveDefinitionLibrary()
					.GetPlaceHolderList(DefRequest.ForList(XmlScope.Global, "Global", LinkTo, AutoTaskDef.get_ClassName()));

			for (Object obj : lstAct) {
				PlaceHolder ph = (PlaceHolder) obj;
				AutoTaskDef def = (AutoTaskDef) api.get_LiveDefinitionLibrary().GetDefinition(DefRequest.ByHolder(ph));
				if (def != null) {
					atDefs.add(def);
				}
			}

			// The current authentication id is the scope owner for the user-scope lookup.
			String user = api.get_AuthenticationService().get_CurrentAuthenticationId();
			lstAct = api.get_LiveDefinitionLibrary()
					.GetPlaceHolderList(DefRequest.ForList(XmlScope.User, user, LinkTo, AutoTaskDef.get_ClassName()));
			for (Object obj : lstAct) {
				PlaceHolder ph = (PlaceHolder) obj;
				AutoTaskDef def = (AutoTaskDef) api.get_LiveDefinitionLibrary().GetDefinition(DefRequest.ByHolder(ph));
				if (def != null) {
					atDefs.add(def);
				}
			}
			return atDefs;
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
		return atDefs;
	}

	/**
	 * Same two-pass global-then-user collection as getActions, but for QueryGroupDef. It returns a
	 * partial list on error in the same way.
	 */
	private ArrayList<QueryGroupDef> getQueryActions(ISiteviewApi api, String LinkTo) {
		ArrayList<QueryGroupDef> atDefs = new ArrayList<QueryGroupDef>();

		try {
			Collection<?> lstAct = api.get_LiveDefinitionLibrary()
					.GetPlaceHolderList(DefRequest.ForList(XmlScope.Global, "Global", LinkTo, QueryGroupDef.get_ClassName()));

			for (Object obj : lstAct) {
				PlaceHolder ph = (PlaceHolder) obj;
				QueryGroupDef def = (QueryGroupDef) api.get_LiveDefinitionLibrary().GetDefinition(DefRequest.ByHolder(ph));
				if (def != null) {
					atDefs.add(def);
				}
			}

			String user = api.get_AuthenticationService().get_CurrentAuthenticationId();
			lstAct = api.get_LiveDefinitionLibrary()
					.GetPlaceHolderList(DefRequest.ForList(XmlScope.User, user, LinkTo, QueryGroupDef.get_ClassName()));
			for (Object obj : lstAct) {
				PlaceHolder ph = (PlaceHolder) obj;
				QueryGroupDef def = (QueryGroupDef) api.get_LiveDefinitionLibrary().GetDefinition(DefRequest.ByHolder(ph));
				if (def != null) {
					atDefs.add(def);
				}
			}

			return atDefs;
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
		return atDefs;
	}
	
	@Override
	public void setFocus() {
	}

	/**
	 * When SaveBusOb returns false and a monitor was given, the monitor is marked cancelled.
	 * PROP_DIRTY is fired after every save attempt that does not throw, so the dirty marker is
	 * refreshed.
	 */
	public void doSave(IProgressMonitor monitor)
	{
		try {
			if (!busObMaint.SaveBusOb() && monitor != null) {
				monitor.setCanceled(true);
			}
			this.firePropertyChange(IEditorPart.PROP_DIRTY);
			refreshDashboard();
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}
	}

	private void refreshDashboard() {
	}
	
	public void doSaveAs() {
	}

	/**
	 * Site and input must be set before getEditorSite is used to register handlers. The
	 * workbench's global Refresh and Delete actions are bound to this editor's Refresh and Delete.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		
		setInput(input);
		setSite(site);

		Action refreshAction = new Action() {
			private static final long serialVersionUID = 1L;

			public void run() {
				try {
					BusObMaintView.this.Refresh();
				} catch (SiteviewException e) {
					MsgBox.ShowException(e);
				}
			}
		};

		this.getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.REFRESH.getId(), refreshAction);

		Action deleteAction = new Action() {
			private static final long serialVersionUID = 1L;

			public void run() {
				BusObMaintView.this.Delete();
			}
		};

		this.getEditorSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteAction);
		
		if (input instanceof BusObMaintInput) {
			BusObMaintInput busObInput = (BusObMaintInput) input;
			siteviewApi = busObInput.getApi();
			busObName = busObInput.getBusobName();
			try {
				// Only an input object that is still new is edited directly. Otherwise, including
				// when the input has no object, the key list from the input is used.
				if (busObInput.getBusOb() != null && busObInput.getBusOb().get_IsNew()) {
					m_BusOb = busObInput.getBusOb();
				} else {
					busObList = busObInput.getBusobList();
				}
			} catch (SiteviewException e) {
				e.printStackTrace();
			}
		} else if (input instanceof BusObNewInput) {
			BusObNewInput busObInput = (BusObNewInput) input;
			siteviewApi = busObInput.getApi();
			busObName = busObInput.getBusobName();
			busObList = null;
			m_BusOb = busObInput.getBusob();
		}
		// Names containing "EccMonitor." get a type-specific title image; all others use the image
		// returned for an empty type name.
		if (busObName != null && busObName.contains("EccMonitor."))
			this.setTitleImage(ImageUtils.getEditorTitleImageFromMonitorType(busObName));
		else
			this.setTitleImage(ImageUtils.getEditorTitleImageFromMonitorType(""));

		try {
			// Failures while updating the navigator containers are only printed, so opening the
			// editor still succeeds.
			DynNavigatorDataContainer.getInstance().action(busObName);
			SiteviewCustomNavigatorItemMgr.getInstance().refreshSiteviewCustomNavigatorItemPanel();
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports false when there is no object or when reading the flag throws; the error is shown in
	 * that case.
	 */
	public boolean isDirty() {
		try {
			if (m_BusOb == null) {
				return false;
			}
			return m_BusOb.get_IsDirty();
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}
		return false;
	}

	/**
	 * Returning false keeps the workbench from offering Save As, so doSaveAs is not reached
	 * through it.
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * 处理uc中的formAction事件
	 */

	public void SiteviewDisplayTarget_FormAction(Object sender, FormEventArgs e) throws SiteviewException {
		// Routes a UC form action. It first scopes the action parameters to the display target's
		// business object. It then either handles the GotoAssociatedBusinessObject navigation or
		// passes any non-navigation action to the command manager.
		Collection actionParameters = e.get_ActionParameters();

		// Without a display target, the raw action parameters are used unchanged.
		if (e.get_DisplayTarget() != null) {
			
				actionParameters = new ScopedParameterList(e.get_ActionParameters(),
						e.get_DisplayTarget().get_BusinessObject());

				try {
					// When the target is a SiteviewPanel whose definition's base object differs
					// from the target object's name, parameters are scoped to the current object
					// of the panel's associated relationship. If that lookup fails, the scoping
					// from the step above is kept.
					if (e.get_DisplayTarget() instanceof SiteviewPanel && !((SiteviewPanel) e.get_DisplayTarget())
							.get_Def().get_BaseObject().equals(e.get_DisplayTarget().get_BusinessObject().get_Name())) {						
						actionParameters = new ScopedParameterList(e.get_ActionParameters(), e.get_DisplayTarget().get_BusinessObject().GetRelationship(((SiteviewPanel)e.get_DisplayTarget()).get_AssociatedRelationshipName()).get_CurrentBusinessObject());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
		}
		// One-element array used as an out parameter for the navigation name.
		String[] navigationOut = new String[1];

		if (FormActions.IsFormNavigation(e.get_Action(), navigationOut)) {
			String navigation = navigationOut[0];

			// Only this navigation name is handled; other navigations fall through with no effect.
			// Shift-click takes the new-window path with the unscoped parameters.
			if (navigation.equalsIgnoreCase("GotoAssociatedBusinessObject")) {
				if (e.get_ShiftDown()) {
					OpenNewWindow("BusinessObjectServices.ShowSingleBusOb", e.get_ActionParameters());
				} else {
					ProcessCommand("BusinessObjectServices.ShowSingleBusOb", actionParameters);
				}
			}
		} else {
			// Any action that is not a navigation goes to CommandHandlerManger with the scoped
			// parameters.
			ProcessCommand(e.get_Action(), actionParameters);
		}
	}

	/**
	 * 处理uc中的trigger事件
	 */
	public void SiteviewDisplayTarget_TriggerEvent(Object sender, TriggerEventArgs e) {
		// Only the dirty state is refreshed; the sender and event data are not used.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	private void OpenNewWindow(String name, Collection actionParameters) {
		System.out.println("BusObMaintView.OpenNewWindow");
	}

	private void ProcessCommand(String action, Collection actionParameters) throws SiteviewException {

		CommandHandlerManger.ProcessCommand(action, actionParameters);
	}

	/**
	 * Opens a key-list editor for the named object type. The editor id depends on the definition's
	 * get_DefaultPanel flag. Any exception, including a definition lookup failure, is shown in an
	 * error dialog and printed.
	 */
	public static void open(ISiteviewApi api, String strName, IVirtualKeyList keyList)
	{
		try {
			BusinessObjectDef busObdef = api.get_LiveDefinitionLibrary().GetBusinessObjectDef(strName);
			if(busObdef.get_DefaultPanel())
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObMaintInput(api, strName, keyList),
						"core.busobmaint.CustomBusObMaintView");
			}
			else
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObMaintInput(api, strName, keyList),
						BusObMaintView.ID);
			}
		} catch (Exception e) {
			MessageDialog.openError(null, Branding.getMessageBoxCaption(), e.getMessage());
			e.printStackTrace();
		} 
	}

	/**
	 * Uses the object's definition name as the type name, with caching off and no editor name.
	 */
	public static void open(ISiteviewApi api, BusinessObject BusOb) throws SiteviewException
	{
		open(api, BusOb, BusOb.get_Definition().get_Name(), false, null);
	}

	public static void open(ISiteviewApi api, BusinessObject BusOb, String editorName) throws SiteviewException
	{
		open(api, BusOb, BusOb.get_Definition().get_Name(), false, editorName);
	}

	public static void open(ISiteviewApi api, BusinessObject BusOb, String boname, String editorName) throws SiteviewException
	{
		open(api, BusOb, boname, false, editorName);
	}	
	/**
	 * 打开业务对象界面
	 * @param api
	 * @param BusOb
	 * @param boname
	 * @param ifCache
	 * @param editorName
	 * @throws SiteviewException
	 */
	public static void open(ISiteviewApi api, BusinessObject BusOb, String boname, boolean ifCache, String editorName) throws SiteviewException
	{
		try {
			// Only the custom editor's input receives editorName; the standard editor's input is
			// built without it.
			if(BusOb.get_Definition().get_DefaultPanel())
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObMaintInput(api, BusOb, boname, ifCache, editorName),
						"core.busobmaint.CustomBusObMaintView");
			}
			else
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObMaintInput(api, BusOb, boname, ifCache),
						BusObMaintView.ID);
			}
		} catch (PartInitException e) {
			MessageDialog.openError(null, Branding.getMessageBoxCaption(), e.getMessage());
			e.printStackTrace();
		} 
	}

	/**
	 * Asks EquipmentChooserDialog for a new object. A null result means nothing was chosen, and no
	 * editor opens. Otherwise the editor id is chosen by get_DefaultPanel as in open.
	 */
	public static void newBusOb(ISiteviewApi api, String strName) throws SiteviewException
	{
		// a monitor is made on an equipment, an equipment in a group: no choice, no record
		BusinessObject busOb = EquipmentChooserDialog.create(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), api, strName);
		if (busOb == null)
			return;
		try {
			if(busOb.get_Definition().get_DefaultPanel())
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObNewInput(api, strName, busOb),
						"core.busobmaint.CustomBusObMaintView");
			}
			else
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObNewInput(api, strName, busOb),
						BusObMaintView.ID);
			}
		} catch (PartInitException e) {
			MessageDialog.openError(null, Branding.getMessageBoxCaption(), e.getMessage());
			e.printStackTrace();
		} 
	}

	/**
	 * Three-way editor choice. When isExist is false, the "core.busobmaint.hotdevelopment" editor
	 * is used. Otherwise get_DefaultPanel picks the custom editor or this one. The object's own
	 * name is used as the type name.
	 */
	public static void newBusOb(ISiteviewApi api, BusinessObject busOb) throws SiteviewException
	{
		try {
			if(!isExist(api, busOb.get_Name()))
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new HotDevBusObNewInput(api, busOb.get_Name(), busOb),
						"core.busobmaint.hotdevelopment");
			}
			else if(busOb.get_Definition().get_DefaultPanel())
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObNewInput(api, busOb.get_Name(), busOb),
						"core.busobmaint.CustomBusObMaintView");
			}
			else				
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObNewInput(api, busOb.get_Name(), busOb),
						BusObMaintView.ID);
			}
		} catch (PartInitException e) {
			MessageDialog.openError(null, Branding.getMessageBoxCaption(), e.getMessage());
			e.printStackTrace();
		} 
	}
	/**
	 * Same choice as the overload above, but keyed on the given busobName rather than the object's
	 * name.
	 */
	public static void newBusOb(ISiteviewApi api, BusinessObject busOb, String busobName) throws SiteviewException
	{
		try {
			if(!isExist(api, busobName))
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new HotDevBusObNewInput(api, busobName, busOb),
						"core.busobmaint.hotdevelopment");
			}
			else if(busOb.get_Definition().get_DefaultPanel())
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObNewInput(api, busobName, busOb),
						"core.busobmaint.CustomBusObMaintView");
			}
			else				
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObNewInput(api, busobName, busOb),
						BusObMaintView.ID);
			}
		} catch (PartInitException e) {
			MessageDialog.openError(null, Branding.getMessageBoxCaption(), e.getMessage());
			e.printStackTrace();
		} 
	}
	

	/**
	 * editorPartName is passed to the hot-development and custom editors' inputs only; the
	 * standard editor's input does not receive it.
	 */
	public static void newBusOb(ISiteviewApi api, BusinessObject busOb, String busobName, String editorPartName) throws SiteviewException
	{
		try {
			if(!isExist(api, busobName))
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new HotDevBusObNewInput(api, busobName, busOb, editorPartName),
						"core.busobmaint.hotdevelopment");
			}
			else if(busOb.get_Definition().get_DefaultPanel())
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObNewInput(api, busobName, busOb, editorPartName),
						"core.busobmaint.CustomBusObMaintView");
			}
			else				
			{
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().openEditor(new BusObNewInput(api, busobName, busOb),
						BusObMaintView.ID);
			}
		} catch (PartInitException e) {
			MessageDialog.openError(null, Branding.getMessageBoxCaption(), e.getMessage());
			e.printStackTrace();
		} 
	}

	/**
	 * Returns true only when a panel named "CUSTOM_" plus the name exists and the class named by
	 * its first control definition loads from that control's bundle; e.g. "Foo" looks up
	 * "CUSTOM_Foo". A null panel or a ClassNotFoundException gives false. Other failures, such as
	 * a first control that is not a CustomControlDef, propagate to the caller.
	 */
	private static boolean isExist(ISiteviewApi api, String busobName) throws SiteviewException
	{
		StringBuffer custompanelname = new StringBuffer("CUSTOM_");
		custompanelname.append(busobName);
		PanelDef paneldef;
		try {
			paneldef = api.get_Presentation().GetPanelDef(custompanelname.toString());
			if(paneldef == null)
				return false;
			else
			{
				custompanelname.delete(0, custompanelname.length());
				CustomControlDef customControlDef = (CustomControlDef)paneldef.get_ControlDefs().iterator().next();
				Platform.getBundle(customControlDef.get_BundleName()).loadClass(customControlDef.get_CustomUIClass());
				return true;				
			}		
		} catch (ClassNotFoundException e) {
			return false;
		}	
	}
	
	public BusinessObject getCurrentObject() {
		return m_BusOb;
	}

	/**
	 * Reloads the UC, re-reads its current object so isDirty and later commands see the reloaded
	 * record, then refreshes the dirty marker.
	 */
	public void Refresh() throws SiteviewException

	{
		if (busObMaint != null) {
			busObMaint.Refresh();
			m_BusOb = busObMaint.GetCurrentBusOb();
			firePropertyChange(IEditorPart.PROP_DIRTY);
		}
	}

	/**
	 * The editor is closed without a save prompt only when the UC reports a successful delete. Any
	 * exception is shown as an error message.
	 */
	public void Delete() 
	{
		if (busObMaint != null) {
			try {
				
				if (busObMaint.Delete())
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(this, false);
				refreshDashboard();
			} catch (Exception e) {
				MsgBox.ShowError("错误", e.getMessage());
			}
		}
	}
}
