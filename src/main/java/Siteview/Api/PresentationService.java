/*
 * Fetches a form definition's XML by name through the library, which matches FDName
 * case-insensitively, then parses it. A name with no row gives null, while malformed XML throws
 * SiteviewException.
 */
package Siteview.Api;

import Siteview.SiteviewException;

/**
 * The form definitions (PanelDef, LayoutDef) by name; null when absent.
 */
public class PresentationService
{
	private final DefinitionLibrary m_Library;

	PresentationService(DefinitionLibrary library)
	{
		m_Library = library;
	}

	public PanelDef GetPanelDef(String name) throws SiteviewException
	{
		String xml = m_Library.GetDetails("PanelDef", name);
		return xml == null ? null : PanelDef.FromXml(xml);
	}

	public LayoutDef GetLayoutDef(String name) throws SiteviewException
	{
		String xml = m_Library.GetDetails("LayoutDef", name);
		return xml == null ? null : LayoutDef.FromXml(xml);
	}
}
