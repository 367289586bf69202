package siteview.forms.common;

import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

/**
 * The program's settings by name (e.g. o_code, o_name, the automatic work-order people), kept in
 * table SiteViewSystemConfig (ConfigName, ConfigValue) of the store.
 */
public class SiteViewSystemConfig {

	private SiteViewSystemConfig() {
	}

	/** The setting's value, or null if it is not set. */
	public static Object getConfig(String name) {
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		if (api == null) {
			return null;
		}
		try {
			DataTable t = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
					"SELECT ConfigValue FROM SiteViewSystemConfig WHERE ConfigName = ?", name);
			return t.get_Rows().isEmpty() ? null : t.get_Rows().get(0).get_Item(0);
		} catch (SiteviewException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Sets the setting; null removes it. */
	public static void setConfig(String name, String value) throws SiteviewException {
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		if (api == null) {
			throw new SiteviewException("No database to keep the setting " + name + " in.");
		}
		api.get_NativeSQLSupportService().ExecuteNativeSQL("DELETE FROM SiteViewSystemConfig WHERE ConfigName = ?", name);
		if (value != null) {
			api.get_NativeSQLSupportService().ExecuteNativeSQL(
					"INSERT INTO SiteViewSystemConfig (RecId, ConfigName, ConfigValue) VALUES (?, ?, ?)",
					new Object[] { java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase(), name, value });
		}
	}
}
