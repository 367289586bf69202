/*
 * Turns a stored LayoutDef XML into its Name and BaseObject attributes and the ordered list of
 * panel names it refers to. The panels themselves are not looked up here.
 */
package Siteview.Api;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import Siteview.SiteviewException;

/**
 * A layout of several panels: &lt;LayoutDef Name BaseObject&gt;&lt;PanelRef Name="..."/&gt;...
 */
public class LayoutDef
{
	private String m_Name;
	private String m_BaseObject;
	private final List<String> m_PanelNames = new ArrayList<String>();

	public static LayoutDef FromXml(String xml) throws SiteviewException
	{
		Element root = DefXml.parse(xml);
		LayoutDef def = new LayoutDef();
		def.m_Name = root.getAttribute("Name");
		def.m_BaseObject = root.getAttribute("BaseObject");
		// Only direct PanelRef children are read, in document order. A PanelRef with no Name
		// attribute adds "", because DOM getAttribute gives "" for an attribute that is missing.
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && ((Element) n).getTagName().equals("PanelRef"))
				def.m_PanelNames.add(((Element) n).getAttribute("Name"));
		}
		return def;
	}

	public String get_Name()
	{
		return m_Name;
	}

	public String get_BaseObject()
	{
		return m_BaseObject;
	}

	public List<String> get_PanelNames()
	{
		return m_PanelNames;
	}
}
