/*
 * Builds an editor for one business object whose body is a custom panel loaded from a plug-in
 * bundle, with a titled scrolled form, a Save toolbar action and a help toggle checkbox. The
 * constructor wires string-keyed callbacks into a shared event container, and the panel uses them
 * to report dirty state, ask for a save or toggle enablement. dynCreaterCustomPanelExtension
 * instantiates the panel reflectively and registers it in that container and a container map.
 * doSave asks each registered panel to save its business objects.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.CustomControlDef;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.PanelDef;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;
import Siteview.Windows.Forms.CookieManager;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.utils.tools.ImageUtils;

import core.busobmaint.nls.Message;

import java.util.ArrayList;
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

import siteview.CustomPanelExtension;
import siteview.forms.common.BusinessObjectWithState;
import siteview.forms.common.VarEventRunnbaleContainer;
import siteview.forms.common.VariableRunnable;

public class CustomBusObMainUI extends Composite {

	private static final long serialVersionUID = 1L;

	private ISiteviewApi siteviewApi;
	private String busObName;

	/**
	 * Panels created for this editor; the constructor adds exactly one, and index 0 is treated as
	 * the main panel.
	 */
	private List<CustomPanelExtension> panelExtensionList = new ArrayList<CustomPanelExtension>();

	private BusinessObject m_BusOb;
	
	/**
	 * Starts disabled and is enabled only through the SAVE or CUSTOM_PANEL_EDITOR callbacks.
	 */
	public Action save; 

	private Composite body;

	public CustomBusObMainUI(Composite parent, int style, BusinessObject m_BusOb, String busObName,
			ISiteviewApi siteviewApi) {
		super(parent, style);
		this.busObName = busObName;
		this.siteviewApi = siteviewApi;
		this.m_BusOb = m_BusOb;

		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(this);

		FormToolkit formToolkit = new FormToolkit(getDisplay());
		final ScrolledForm form = formToolkit.createScrolledForm(this);
		form.setLayoutData(new GridData(GridData.FILL_BOTH));
		form.setLayout(new FillLayout());
		try {
			// If reading the Title field throws, the trace is printed and the form keeps no title.
			form.setText(m_BusOb.GetField("Title").get_NativeValue().toString());
		} catch (SiteviewException e1) {

			e1.printStackTrace();
		}

		if (busObName != null && busObName.contains("EccMonitor.")) {
			form.setImage(ImageUtils.getEditorTitleImageFromMonitorType(busObName));
		} else if (busObName != null && busObName.contains("Equipment.")) {
			String eqType = busObName;
			// Keeps the part after the first dot, so "Equipment.Router" gives the type "Router".
			eqType = eqType.substring(eqType.indexOf(".") + 1);
			form.setImage(ImageUtils.getSmallImageFromEquipmentType(eqType, null));
		} else {
			form.setImage(ImageUtils.getEditorTitleImageFromMonitorType(""));
		}

		save = new Action(Message.get().SAVE) { @Override public void run() { doSave(null);}};
		save.setEnabled(false);

		final VarEventRunnbaleContainer eventContainer = new VarEventRunnbaleContainer();

		// Expects params of type, id and alias; for ("REFERENCE_ID", "main_container", "m1") the
		// callback already under "MAIN_CONTAINER" is also stored under "M1". Empty aliases and
		// unknown ids are ignored.
		VariableRunnable referenceToAliasIdEventRunnable = new VariableRunnable() {

			public void run(Object... params) {
				String type = params[0].toString();
				if (type.trim().toUpperCase().equals("REFERENCE_ID")) {
					String id = params[1].toString().trim().toUpperCase();
					String aliasId = params[2].toString().trim().toUpperCase();
					if (eventContainer.containsKey(id) && aliasId.length() > 0) {
						eventContainer.put(aliasId, eventContainer.get(id));
					}
				}
			}
		};
		eventContainer.put("REFERENCE_ID", referenceToAliasIdEventRunnable);

		// "RUN" triggers a save; "ENABLED" requires a Boolean second param and syncs both the
		// toolbar action and the save button inside the panel body.
		VariableRunnable saveRunnable = new VariableRunnable() {

			public void run(Object... params) {

				String type = params[0].toString();
				if (type.equals("RUN")) {
					doSave(null);
				} else if (type.equals("ENABLED")) {
					boolean enabled = (Boolean) params[1];
					save.setEnabled(enabled);
					BusObViewUtils.setSaveButtonStatus(body, enabled);
				}
			}

		};
		eventContainer.put("SAVE", saveRunnable);

		// A dirty notice carrying a Boolean sets the save state to that value; any other dirty
		// notice, with no flag or a non-Boolean one, just enables saving.
		VariableRunnable panelRunnable = new VariableRunnable() {

			public void run(Object... params) {
				String type = params[0].toString();
				if (params.length == 2 && type.equals("CUSTOM_PANEL_EDITOR_DIRTY")
						&& params[1] instanceof Boolean) {
					save.setEnabled((Boolean) params[1]);
					BusObViewUtils.setSaveButtonStatus(body, (Boolean) params[1]);
				} else if (type.equals("CUSTOM_PANEL_EDITOR_DIRTY")) {
					save.setEnabled(true);
					BusObViewUtils.setSaveButtonStatus(body, true);
				}
			}

		};
		eventContainer.put("CUSTOM_PANEL_EDITOR", panelRunnable);

		body = form.getBody();
		body.setLayout(new FillLayout());
		form.setLayoutData(new GridData(GridData.FILL_BOTH));

		Map<String, Map<String, BusinessObjectWithState>> containerMap = new ConcurrentHashMap<String, Map<String, BusinessObjectWithState>>();

		StringBuffer custompanelname = new StringBuffer("CUSTOM_");
		// A null busObName is appended as the text "null", giving "CUSTOM_null".
		custompanelname.append(busObName);

		try {
			PanelDef paneldef = this.siteviewApi.get_Presentation().GetPanelDef(custompanelname.toString());
			if (paneldef == null) {
				// Without a custom panel definition the constructor stops here, leaving no Save
				// action in the toolbar and no help checkbox.
				return;
			} else {
				custompanelname.delete(0, custompanelname.length());
			}
			// Only the first control definition is used, and it must be a CustomControlDef or the
			// cast throws into the catch below.
			CustomControlDef customControlDef = (CustomControlDef) paneldef.get_ControlDefs().iterator().next();

			CustomPanelExtension panelExtension = dynCreaterCustomPanelExtension(containerMap, eventContainer,
					"MAIN_CONTAINER", null, form, body, customControlDef.get_BundleName(),
					customControlDef.get_CustomUIClass(), m_BusOb);
			panelExtensionList.add(panelExtension);

			form.getToolBarManager().add(new Separator());
			form.getToolBarManager().add(new Separator());
			form.getToolBarManager().add(save);
			form.getToolBarManager().update(true);
			formToolkit.decorateFormHeading(form.getForm());
			
			// Relations are initialised before the UI is built, and values are filled only once
			// the controls exist.
			panelExtensionList.get(0).initRelationBO(false);
			panelExtensionList.get(0).createCustomUI(body);
			panelExtensionList.get(0).fillCustomUIContainerAllValue();
			
			// Freshly loaded values are not dirty, so the panel's own save button starts disabled.
			BusObViewUtils.setSaveButtonStatus(body, false);
			BusObViewUtils.setCancelButtonEvent(body,panelExtensionList.get(0));
			
			// The help checkbox sits in a sibling composite on the parent, below this editor
			// rather than inside the form.
			Composite composite = new Composite(parent, SWT.BORDER);
			GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			final Button button = new Button(composite, SWT.CHECK);
			//add style:that help can display as html.
			button.setData(RWT.MARKUP_ENABLED, true);
			button.setText(new StringBuilder("<b style='font-size:18px;cursor:pointer'>").append(Message.get().DISPLAY_HELP).append("</b>").toString());
			button.addSelectionListener(new SelectionAdapter(){
				private static final long serialVersionUID = 1L;

				@Override
				public void widgetSelected(SelectionEvent e) {
					
					BusObViewUtils.showOrHideControl(body, button.getSelection());
					form.reflow(true);
				}
				
			});

			// The cookie counts editor openings and decides whether help starts shown. A value of
			// "7" shows help and stores "8"; "8" or more hides it. With no cookie the box is only
			// ticked and the count is set to "0", without calling showOrHideControl.
			String edMoCount = CookieManager.getCookieValue("EditrMonitorCount");
			if (edMoCount != null && !"".equals(edMoCount)) {
				int count = Integer.parseInt(edMoCount);
				if (count >= 8) {
					button.setSelection(false);
					BusObViewUtils.showOrHideControl(body, button.getSelection());
				} else {
					button.setSelection(true);
					BusObViewUtils.showOrHideControl(body, button.getSelection());
				}
				count++;
				CookieManager.setCookie("EditrMonitorCount", count + "");
			} else {
				button.setSelection(true);
				CookieManager.setCookie("EditrMonitorCount", "0");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CustomPanelExtension dynCreaterCustomPanelExtension(
			Map<String, Map<String, BusinessObjectWithState>> containerMap, VarEventRunnbaleContainer varEventRunnbaleMap,
			String id, String aliasId, ScrolledForm form, Composite parent, String bundleName, String classPath,
			BusinessObject bo) throws Exception {

		// Lets the panel enable or disable its whole parent composite through the callback stored
		// under this panel's id.
		VariableRunnable panelContentRunnable = new VariableRunnable() {

			public void run(Object... params) {
				String type = params[0].toString();
				if (type.equals("CUSTOM_PANEL_EDITOR_ENABLED")) {
					parent.setEnabled((Boolean) params[1]);
				}
			}
		};
		varEventRunnbaleMap.put(id, panelContentRunnable);

		// Loads the class from the named OSGi bundle; it must offer a public (ISiteviewApi,
		// BusinessObject) constructor. The API passed in comes from ConnectionBroker, not the
		// field.
		Class<?> custompanelclass = Platform.getBundle(bundleName).loadClass(classPath);
		CustomPanelExtension panelExtension = (CustomPanelExtension) custompanelclass
				.getDeclaredConstructor(ISiteviewApi.class, BusinessObject.class)
				.newInstance(ConnectionBroker.get_SiteviewApi(), bo);
		parent.setData("CustomPanelExtension", panelExtension);
		panelExtension.setID(id);
		panelExtension.registerToContainerMap(id, containerMap);
		panelExtension.registerToEventMap(varEventRunnbaleMap);
		// A panel whose business object has the editor's object name, compared case-insensitively,
		// is also registered as MAIN_CONTAINER, and its parent is marked as loaded.
		if (bo != null && bo.get_Name().toLowerCase().equals(this.m_BusOb.get_Name().toLowerCase())) {
			panelExtension.registerToContainerMap("MAIN_CONTAINER", containerMap);
			parent.setData("isLoad", true);
		} else {
			parent.setData("isLoad", false);
		}
		return panelExtension;
	}

	/**
	 * Saving stops at the first panel that reports failure and cancels the monitor when one is
	 * given; a SiteviewException is shown in a message box rather than thrown.
	 */
	public void doSave(IProgressMonitor monitor) {
		try {
			boolean allSaved = true;
			for (CustomPanelExtension panelExtension : panelExtensionList) {

				if (!panelExtension.saveBOContainerAllBO()) {
					if (monitor != null)
						monitor.setCanceled(true);
					allSaved = false;
					break;
				}
			}
			if (panelExtensionList.size() == 1 | !allSaved) {
				;
			} else {
				save.setEnabled(false);
				BusObViewUtils.setSaveButtonStatus(body, false);
			}
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}

	}

}
