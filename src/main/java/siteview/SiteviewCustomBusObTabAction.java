package siteview;

import java.util.Map;

import Siteview.Api.ISiteviewApi;
import siteview.forms.common.VarEventRunnbaleContainer;

/**
 * A toolbar action of the custom business-object editor. The editor builds it with the api and
 * the shared container map, then calls init, show, setID, getTitle, setReferenceEventId,
 * setVarRunnableMap, enabled and finish; action runs on click.
 */
public abstract class SiteviewCustomBusObTabAction
{
	protected final ISiteviewApi siteviewApi;
	/**
	 * This is the editor's shared map itself, held as given.
	 */
	protected final Map containerMap;
	protected boolean ifCreate;
	protected String id;
	protected String referenceEventId;
	protected VarEventRunnbaleContainer varRunnableMap;

	public SiteviewCustomBusObTabAction(ISiteviewApi api, Map containerMap)
	{
		this.siteviewApi = api;
		this.containerMap = containerMap;
	}

	public void init(boolean ifCreate)
	{
		this.ifCreate = ifCreate;
	}

	/**
	 * Whether the action is put on the toolbar.
	 */
	public boolean show()
	{
		return true;
	}

	public void setID(String id)
	{
		this.id = id;
	}

	/**
	 * The toolbar text; null takes the contribution's name.
	 */
	public String getTitle()
	{
		return null;
	}

	public abstract void action();

	/**
	 * Makes the action's event reachable under a second id too.
	 */
	public void setReferenceEventId(String aliasId)
	{
		this.referenceEventId = aliasId;
		// The alias is sent only once the event map is set. Otherwise setVarRunnableMap sends the
		// stored alias later, so either call order works.
		if (varRunnableMap != null && varRunnableMap.containsKey("REFERENCE_ID") && aliasId != null)
			varRunnableMap.get("REFERENCE_ID").run("REFERENCE_ID", id, aliasId);
	}

	public void setVarRunnableMap(VarEventRunnbaleContainer map)
	{
		this.varRunnableMap = map;
		// map must not be null. setID should come first, because id is sent as the event's own id.
		if (referenceEventId != null && map.containsKey("REFERENCE_ID"))
			map.get("REFERENCE_ID").run("REFERENCE_ID", id, referenceEventId);
	}

	public boolean enabled()
	{
		return true;
	}

	public void finish()
	{
	}
}
