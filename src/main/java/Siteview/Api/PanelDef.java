/*
 * Parses a stored PanelDef XML into the form's header attributes and its Alias text, plus one
 * ControlDef per ControlDef element, in document order. ControlDef.FromElement picks the subclass
 * from each element's Category. Missing attributes and a missing Alias come back as "", and a
 * panel without a ControlDefList has no controls.
 */
package Siteview.Api;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import Siteview.SiteviewException;

/**
 * A form definition: &lt;PanelDef Name ID LinkedTo BaseObject&gt;&lt;Alias/&gt;&lt;ControlDefList&gt;...
 */
public class PanelDef
{
	private String m_Name;
	private String m_Id;
	private String m_Alias;
	private String m_LinkedTo;
	private String m_BaseObject;
	private final List<ControlDef> m_ControlDefs = new ArrayList<ControlDef>();

	public static PanelDef FromXml(String xml) throws SiteviewException
	{
		Element root = DefXml.parse(xml);
		PanelDef def = new PanelDef();
		def.m_Name = root.getAttribute("Name");
		def.m_Id = root.getAttribute("ID");
		def.m_LinkedTo = root.getAttribute("LinkedTo");
		def.m_BaseObject = root.getAttribute("BaseObject");
		def.m_Alias = DefXml.childText(root, "Alias");
		// Only the first ControlDefList is read, and only its direct ControlDef children; other
		// elements in it are skipped.
		Element list = DefXml.child(root, "ControlDefList");
		if (list != null)
		{
			for (Node n = list.getFirstChild(); n != null; n = n.getNextSibling())
			{
				if (n instanceof Element && ((Element) n).getTagName().equals("ControlDef"))
					def.m_ControlDefs.add(ControlDef.FromElement((Element) n));
			}
		}
		return def;
	}

	public String get_Name()
	{
		return m_Name;
	}

	public String get_Id()
	{
		return m_Id;
	}

	public String get_Alias()
	{
		return m_Alias;
	}

	public String get_LinkedTo()
	{
		return m_LinkedTo;
	}

	public String get_BaseObject()
	{
		return m_BaseObject;
	}

	public List<ControlDef> get_ControlDefs()
	{
		return m_ControlDefs;
	}
}
