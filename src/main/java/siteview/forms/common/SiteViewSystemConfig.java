package siteview.forms.common;

import Siteview.DataTable;
import Siteview.GuidUtils;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

/**
 * The program's key/value settings, kept as rows of SiteviewDefs (FDObType "SystemConfig", FDName
 * the key, FDDetails the value).
 */
public class SiteViewSystemConfig
{
	/**
	 * FDObType value that marks a SiteviewDefs row as a setting. All three statements filter on
	 * it, so rows of other types never clash with a key.
	 */
	private static final String TYPE = "SystemConfig";

	/**
	 * The value of the key, or null when it is not set (or cannot be read).
	 */
	public static String getConfig(String key)
	{
		try
		{
			DataTable t = api().get_NativeSQLSupportService().ExecuteNativeSQLQuery(
					"SELECT FDDetails FROM SiteviewDefs WHERE FDObType = ? AND FDName = ?", new Object[] { TYPE, key });
			// No row means the key was never set.
			if (t.get_Rows().isEmpty())
				return null;
			// Only the first row is read. A stored SQL NULL comes back as null, the same as an
			// unset key.
			Object value = t.get_Rows().get(0).get_Item(0);
			return value == null ? null : value.toString();
		}
		catch (SiteviewException e)
		{
			// A read failure is printed and returned as null, so callers cannot tell it from a
			// missing key.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Updates the key's row. When no row was updated, it inserts one with a new record id and
	 * GLOBAL scope.
	 */
	public static void setConfig(String key, String value) throws SiteviewException
	{
		ISiteviewApi api = api();
		int n = api.get_NativeSQLSupportService().ExecuteNativeSQL(
				"UPDATE SiteviewDefs SET FDDetails = ? WHERE FDObType = ? AND FDName = ?", new Object[] { value, TYPE, key });
		if (n == 0)
		{
			api.get_NativeSQLSupportService().ExecuteNativeSQL(
					"INSERT INTO SiteviewDefs (FDRecID, FDObType, FDName, Scope, ScopeOwner, FDDetails) VALUES (?, ?, ?, 'GLOBAL', 'GLOBAL', ?)",
					new Object[] { GuidUtils.CreateGuid(), TYPE, key, value });
		}
	}

	/**
	 * Throws rather than returning null when the broker has no api.
	 */
	private static ISiteviewApi api() throws SiteviewException
	{
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		if (api == null)
			throw new SiteviewException("The business-object store is not started.");
		return api;
	}
}
