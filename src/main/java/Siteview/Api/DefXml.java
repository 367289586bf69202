/*
 * Parses the definition XML kept in SiteviewDefs into a DOM root element, and finds direct
 * children by tag name, so PanelDef, LayoutDef and ControlDef can read their parts. Lookups give
 * null or "" instead of failing, so callers can chain them over elements that are absent.
 */
package Siteview.Api;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import Siteview.SiteviewException;

/**
 * XML helpers for the definitions kept in SiteviewDefs.FDDetails.
 */
class DefXml
{
	static Element parse(String xml) throws SiteviewException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			// A document that carries a DOCTYPE fails here and is reported like any other parse
			// failure.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new SiteviewException("Bad definition XML: " + e.getMessage(), e);
		}
	}

	static Element child(Element parent, String name)
	{
		// A null parent gives null, so childText on a missing element gives "".
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// Only direct children are searched, tag names compare case-sensitively, and the first
			// match wins.
			if (n instanceof Element && ((Element) n).getTagName().equals(name))
				return (Element) n;
		}
		return null;
	}

	static String childText(Element parent, String name)
	{
		Element e = child(parent, name);
		return e == null ? "" : e.getTextContent();
	}
}
