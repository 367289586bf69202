package siteview;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import Siteview.SiteviewException;
import Siteview.UpdateResult;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.MsgBox;
import siteview.forms.common.BusinessObjectWithState;
import siteview.forms.common.VarEventRunnbaleContainer;
import siteview.windows.forms.Branding;

import com.obmero.custom.ui.control.CustomControlHolder;

/**
 * Base of the custom edit panels of monitors and equipment. The panel keeps its business objects
 * in a container (the main object first), draws itself in createCustomUI, saves its container in
 * saveBOContainerAllBO and tells the editor about its dirty state through the shared event map
 * ("CUSTOM_PANEL_EDITOR" / "CUSTOM_PANEL_EDITOR_DIRTY").
 */
public abstract class CustomPanelExtension
{
	private final ISiteviewApi siteviewApi;
	private final BusinessObject mainBusinessObject;
	/**
	 * Insertion order is the save order. Keys are upper-cased names, so names that differ only in
	 * case replace each other.
	 */
	private final Map<String, BusinessObjectWithState> container = new LinkedHashMap<String, BusinessObjectWithState>();
	private VarEventRunnbaleContainer eventMap;
	private String id;
	private boolean dirty;
	private Composite form;

	public CustomPanelExtension(ISiteviewApi siteviewApi, BusinessObject mainBusinessObject) throws SiteviewException
	{
		this.siteviewApi = siteviewApi;
		this.mainBusinessObject = mainBusinessObject;
		// With a null main object the container starts empty.
		if (mainBusinessObject != null)
			addBusinessObject2Container(mainBusinessObject.get_Name(), mainBusinessObject, true, false);
	}

	public abstract void createCustomUI(Composite parent);

	public abstract void initRelationBO(boolean ifCreate) throws SiteviewException;

	/**
	 * The controls take their values from the container's objects when the panels' composites
	 * are built; nothing is left to fill afterwards.
	 */
	public void fillCustomUIContainerAllValue()
	{
	}

	public ISiteviewApi getSiteviewApi()
	{
		return siteviewApi;
	}

	public BusinessObject getMainBusinessObject()
	{
		return mainBusinessObject;
	}

	/**
	 * Puts an object into the container (replacing one of the same name); see
	 * BusinessObjectWithState for the flags.
	 */
	public void addBusinessObject2Container(String busObName, BusinessObject busOb, boolean ifSave,
			boolean ifOnlyWhenChanged)
	{
		// busObName must not be null. Re-adding a name keeps its original position in the save
		// order.
		container.put(busObName.toUpperCase(), new BusinessObjectWithState(busOb, ifSave, ifOnlyWhenChanged));
	}

	/**
	 * Saves the container's objects in the order they were added, once the fields of the form
	 * given to checkOnSave are accepted; the first failure is shown and stops the save. A full
	 * save leaves the panel clean.
	 */
	public boolean saveBOContainerAllBO() throws SiteviewException
	{
		// With no form registered through checkOnSave, the field check is skipped.
		if (form != null && !CustomControlHolder.checkAll(form))
			return false;
		// The loop walks over a copy of the values, so the container can change during a save
		// without disturbing this pass.
		for (BusinessObjectWithState state : new ArrayList<BusinessObjectWithState>(container.values()))
		{
			BusinessObject bo = state.getBusOb();
			if (bo == null || !state.isSave())
				continue;
			if (state.isOnlyWhenChanged() && !bo.get_IsNew() && !bo.get_IsDirty())
				continue;
			// Objects saved before a failure stay saved, and the panel stays dirty.
			UpdateResult result = bo.SaveObject(siteviewApi, true, true);
			if (!result.get_Success())
			{
				MsgBox.ShowError(Branding.getMessageBoxCaption(), result.get_ErrorMessages());
				return false;
			}
		}
		setDirty(false);
		return true;
	}

	public void setDirty(boolean isDirty)
	{
		this.dirty = isDirty;
		// Without an event map, or without the editor's entry in it, only the local flag changes.
		if (eventMap != null && eventMap.containsKey("CUSTOM_PANEL_EDITOR"))
			eventMap.get("CUSTOM_PANEL_EDITOR").run("CUSTOM_PANEL_EDITOR_DIRTY", Boolean.valueOf(isDirty));
	}

	/**
	 * An edit in the control: the panel that the editor made it in (a parent composite's data
	 * "CustomPanelExtension") becomes dirty, so that the editor shows "*" and saves and asks on exit.
	 */
	public static void setDirtyOf(Control control)
	{
		CustomPanelExtension panel = of(control);
		if (panel != null)
			panel.setDirty(true);
	}

	/**
	 * A form drawn in the panel that the editor made (found as in setDirtyOf): every save of the
	 * panel, whichever way the user asks for it, first checks the form's fields.
	 */
	public static void checkOnSave(Composite form)
	{
		CustomPanelExtension panel = of(form);
		if (panel != null)
			panel.form = form;
	}

	private static CustomPanelExtension of(Control control)
	{
		// The search starts at the control itself and stops at the first ancestor that carries a
		// panel. If none carries one, the result is null.
		for (Control c = control; c != null; c = c.getParent())
		{
			if (c.getData("CustomPanelExtension") instanceof CustomPanelExtension)
				return (CustomPanelExtension) c.getData("CustomPanelExtension");
		}
		return null;
	}

	public boolean getDirty()
	{
		return dirty;
	}

	/**
	 * Called when the editor gets the focus, after the shared dirty state was pushed; panels that
	 * must refresh on focus override it.
	 */
	public void callBackFocus()
	{
	}

	public void setID(String id)
	{
		this.id = id;
	}

	/**
	 * Shares this panel's container with the editor and the other panels under the id.
	 */
	public void registerToContainerMap(String id, Map<String, Map<String, BusinessObjectWithState>> containerMap)
	{
		// The map receives the live container rather than a copy, so later additions are visible
		// through it.
		containerMap.put(id, container);
	}

	public void registerToEventMap(VarEventRunnbaleContainer eventMap)
	{
		this.eventMap = eventMap;
	}
}
