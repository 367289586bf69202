package Siteview.Api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import Siteview.AutoTaskDef;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.DefRequest;
import Siteview.DefinitionBase;
import Siteview.PlaceHolder;
import Siteview.QueryGroupDef;
import Siteview.SiteviewException;

/**
 * The definitions stored in the SiteviewDefs table: one row per definition, FDObType its class
 * ("PanelDef", "LayoutDef", "BusObDef", "AutoTaskDef", "QueryGroupDef"), FDName its name (any
 * case), the XML in FDDetails.
 */
public class DefinitionLibrary
{
	private static final String HEADER_COLUMNS = "FDRecID, FDObType, FDName, FDAlias, FDFolder, Scope, ScopeOwner, LinkedTo, Perspective";

	private final ISiteviewApi m_Api;

	public DefinitionLibrary(ISiteviewApi api)
	{
		m_Api = api;
	}

	/**
	 * The definition of a business object, or null when the store has no such business object.
	 */
	public BusinessObjectDef GetBusinessObjectDef(String busObName) throws SiteviewException
	{
		if (busObName == null || busObName.length() == 0)
			return null;
		// With the JDBC store, a business object that has no table counts as absent. getTable
		// throws, and null is returned before any definition is read.
		if (m_Api instanceof SiteviewApi)
		{
			try
			{
				((SiteviewApi) m_Api).getTable(busObName);
			}
			catch (SiteviewException e)
			{
				return null;
			}
		}
		// There is a custom form when a PanelDef named CUSTOM_<name> exists. For example,
		// "Incident" looks for "CUSTOM_Incident" in any case.
		boolean customPanel = GetDetails("PanelDef", "CUSTOM_" + busObName) != null;
		String xml = GetDetails("BusObDef", busObName);
		// A missing BusObDef row still yields a definition, built from the name alone.
		return xml == null ? BusinessObjectDef.Plain(busObName, customPanel)
				: BusinessObjectDef.FromXml(busObName, xml, customPanel);
	}

	/**
	 * The headers of the definitions of one class in a scope, linked to a business object.
	 */
	public Collection<?> GetPlaceHolderList(DefRequest request) throws SiteviewException
	{
		// Scope is compared upper-cased against the request's value as given, so that value must
		// be upper case. Owner and LinkedTo ignore case.
		DataTable t = m_Api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT " + HEADER_COLUMNS + " FROM SiteviewDefs WHERE FDObType = ? AND UPPER(Scope) = ?"
						+ " AND LOWER(ScopeOwner) = LOWER(?) AND LOWER(LinkedTo) = LOWER(?) ORDER BY FDName",
				new Object[] { request.get_ClassName(), request.get_Scope(), request.get_ScopeOwner(), request.get_LinkedTo() });
		List<PlaceHolder> list = new ArrayList<PlaceHolder>();
		for (DataRow r : t.get_Rows())
		{
			// Columns are read by position in HEADER_COLUMNS order, and a null becomes "".
			list.add(new PlaceHolder(Str(r.get_Item(0)), Str(r.get_Item(1)), Str(r.get_Item(2)), Str(r.get_Item(3)),
					Str(r.get_Item(4)), Str(r.get_Item(5)), Str(r.get_Item(6)), Str(r.get_Item(7)), Str(r.get_Item(8))));
		}
		return list;
	}

	/**
	 * The definition a header names (AutoTaskDef, QueryGroupDef, PanelDef or LayoutDef), or null
	 * when it is gone or of another class.
	 */
	public Object GetDefinition(DefRequest request) throws SiteviewException
	{
		PlaceHolder holder = request.get_Holder();
		if (holder == null)
			return null;
		DataTable t = m_Api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT FDDetails FROM SiteviewDefs WHERE FDRecID = ?", holder.get_Id());
		// A header whose row has been deleted gives null.
		if (t.get_Rows().isEmpty())
			return null;
		String details = Str(t.get_Rows().get(0).get_Item(0));
		String cls = holder.get_ClassName();
		DefinitionBase def = null;
		// AutoTaskDef and QueryGroupDef get their header and XML through InitHeader. PanelDef and
		// LayoutDef are parsed from the XML alone. Any other class gives null.
		if (AutoTaskDef.get_ClassName().equals(cls))
			def = new AutoTaskDef();
		else if (QueryGroupDef.get_ClassName().equals(cls))
			def = new QueryGroupDef();
		else if ("PanelDef".equals(cls))
			return PanelDef.FromXml(details);
		else if ("LayoutDef".equals(cls))
			return LayoutDef.FromXml(details);
		if (def != null)
			def.InitHeader(holder, details);
		return def;
	}

	/**
	 * The FDDetails of the definition of that class and name, or null.
	 */
	String GetDetails(String obType, String name) throws SiteviewException
	{
		// The name ignores case. There is no ORDER BY, so if several rows match, the database
		// decides which one comes first.
		DataTable t = m_Api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT FDDetails FROM SiteviewDefs WHERE FDObType = ? AND LOWER(FDName) = LOWER(?)",
				new Object[] { obType, name });
		if (t.get_Rows().isEmpty())
			return null;
		return Str(t.get_Rows().get(0).get_Item(0));
	}

	/**
	 * Null becomes "", so callers never get a null column value.
	 */
	private static String Str(Object o)
	{
		return o == null ? "" : o.toString();
	}
}
