/*
 * Editor input that identifies one business object for a maintenance editor. It holds either the
 * object itself, when it is cached or new, or a one-entry virtual key list positioned on it.
 * getName builds an identity string from the object name and an id. toString and equals both reuse
 * that string, so two inputs count as the same editor when the strings match. getName may lazily
 * build the key list for an object that is held directly.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.Api.VirtualKeyList;
import Siteview.IVirtualKeyList;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.MsgBox;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BusObMaintInput implements IEditorInput
{
	private ISiteviewApi siteviewApi = null;
	// 一个BusOb列表
	private IVirtualKeyList busobList = null;
	// BusOb名称
	private String busobName;
	private BusinessObject busOb;
	// 为true时直接保存BusOb对象，不使用键列表
	private boolean ifCache;
	/**
	 * Stored for callers through getEditorPartName; not used in naming.
	 */
	private String editorPartName;

	public BusObMaintInput(ISiteviewApi api, String strName,
			IVirtualKeyList keyList)
	{
		siteviewApi = api;
		busobList = keyList;
		busobName = strName;
	}

	public BusObMaintInput(ISiteviewApi api, BusinessObject busOb, String boname, boolean ifCache)
	{
		this.siteviewApi = api;
		this.ifCache = ifCache;
		try
		{
			busobName = boname;
			// A new object has no stored record to look up, so it is kept as is, as is any object
			// when ifCache is set. Otherwise only a key list pointing at it is kept, and
			// this.busOb stays null.
			if (ifCache || (busOb != null && busOb.get_IsNew()))
				this.busOb = busOb;
			else
			{
				IVirtualKeyList keyList = new VirtualKeyList(api);
				int nPos = keyList.AddKey(busOb.get_Id(), busOb.get_Name());
				keyList.Jump(nPos);
				this.busobList = keyList;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public BusObMaintInput(ISiteviewApi api, BusinessObject busOb, String boname, boolean ifCache, String editorPartName) {
		this(api, busOb, boname, ifCache);
		this.editorPartName = editorPartName;
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	@Override
	public boolean exists()
	{
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	@Override
	public String getName()
	{
		try
		{
			// For a cached object that is already stored, the first call creates the key list so
			// later lookups can use it.
			if (	busOb != null && !busOb.get_IsNew()
					&& busobList == null
			)
			{
				IVirtualKeyList keyList = new VirtualKeyList(siteviewApi);
				int nPos = keyList.AddKey(busOb.get_Id(), busOb.get_Name());
				keyList.Jump(nPos);
				this.busobList = keyList;
			}
			// Uses the key list's current id unless the input is cached or the object is new, in
			// which case the object's RecId is used. For example, a stored, uncached "Incident"
			// yields "BusOb：Incident:" plus the id at the list's current position.
			return "BusOb：" + busobName + ":"
					+ (!ifCache && (busOb == null || !busOb.get_IsNew()) ? busobList.get_Current().get_Id() : busOb.get_RecId());
		}
		catch (SiteviewException e)
		{
			MsgBox.ShowException(e);
		}

		return null;
	}

	@Override
	public IPersistableElement getPersistable()
	{
		return null;
	}

	@Override
	public String getToolTipText()
	{
		return "";
	}
	
	@Override
	public boolean equals(Object obj) {
		// Two inputs are equal when their getName strings match.
		return toString().equals(obj.toString());
	}
	
	@Override
	public String toString() {
		return getName();
	}

	public ISiteviewApi getApi()
	{
		return siteviewApi;
	}

	public IVirtualKeyList getBusobList()
	{
		return busobList;
	}

	public String getBusobName()
	{
		return busobName;
	}

	public BusinessObject getBusOb()
	{
		return busOb;
	}
	
	public boolean getIfCache() {
		return ifCache;
	}
	
	public String getEditorPartName() {
		return editorPartName;
	}
}
