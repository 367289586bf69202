/*
 * Editor input for creating a business object, holding the API handle, the object name, the object
 * itself and an optional editor title. Its name, its string form and its equality all come from
 * "BusOb：" plus name, ":" and the object's id, so two inputs for the same object compare equal.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.MsgBox;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class HotDevBusObNewInput implements IEditorInput{
	private ISiteviewApi siteviewApi = null;

	private BusinessObject m_BusOb = null;
	
	private String busobName;
	
	//自定义视图表单的标签题目
	private String editorPartName;

	public HotDevBusObNewInput(ISiteviewApi api, String strName, BusinessObject busOb) {
		siteviewApi = api;
		m_BusOb = busOb;
		busobName = strName;
	}
	/**
	 * The three-argument constructor leaves editorPartName null, so the editor falls back to the
	 * object's alias.
	 */
	public HotDevBusObNewInput(ISiteviewApi api, String strName, BusinessObject busOb, String editorPartName) {
		this(api, strName, busOb);
		this.editorPartName = editorPartName;
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		try {
			// If the id cannot be read, the error is shown and null is returned.
			return new StringBuilder("BusOb：").append( busobName).append(":").append( m_BusOb.get_Id()).toString();
		} catch (SiteviewException e) {
			MsgBox.ShowException(e);
		}
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return "";
	}

	@Override
	public boolean equals(Object obj) {
		// Compares string forms only, so any object with the same toString counts as equal.
		return this.toString().equals(obj.toString());
	}

	@Override
	public String toString() {
		return getName();
	}

	public ISiteviewApi getApi() {
		return siteviewApi;
	}

	public BusinessObject getBusob() {
		return m_BusOb;
	}

	public String getBusobName() {
		return busobName;
	}
	
	public String getEditorPartName(){
		return editorPartName;
	}
}
