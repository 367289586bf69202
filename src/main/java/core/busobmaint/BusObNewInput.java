/*
 * Editor input for a business object that the caller has already created. The object is held
 * directly and identified by its name and id. toString and equals compare the resulting strings,
 * so two inputs are treated as one editor when the object name and id match.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.MsgBox;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class BusObNewInput implements IEditorInput
{
	private ISiteviewApi siteviewApi = null;
	private BusinessObject m_BusOb = null;
	private String busobName;
	private String editorPartName;

	public BusObNewInput(ISiteviewApi api, String strName, BusinessObject busOb)
	{
		siteviewApi = api;
		m_BusOb = busOb;
		busobName = strName;
	}

	public BusObNewInput(ISiteviewApi api, String strName,
			BusinessObject busOb, String editorPartName)
	{
		this(api, strName, busOb);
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
			// Builds the identity string "BusOb：" + name + ":" + id. A SiteviewException is shown
			// in a message box and null is returned, and toString and equals then receive that
			// null.
			return "BusOb：" + busobName + ":"
					+ m_BusOb.get_Id();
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
	public boolean equals(Object obj)
	{
		// Equality depends only on the name strings, not on object identity.
		return toString().equals(obj.toString());
	}

	@Override
	public String toString()
	{
		return getName();
	}

	public ISiteviewApi getApi()
	{
		return siteviewApi;
	}

	public BusinessObject getBusob()
	{
		return m_BusOb;
	}

	public String getBusobName()
	{
		return busobName;
	}

	public String getEditorPartName() 
	{
		return editorPartName;
	}
}
