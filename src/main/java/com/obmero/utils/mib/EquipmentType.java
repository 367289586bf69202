package com.obmero.utils.mib;

import java.util.ArrayList;
import java.util.List;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;

/** Equipment models and their OIDs, from table EquipmentModel (ModelName, PowerOID). */
public class EquipmentType {

	/**
	 * There is no state; the single instance queries the database again on every call.
	 */
	private static final EquipmentType INSTANCE = new EquipmentType();

	private EquipmentType() {
	}

	public static EquipmentType getEquipmentType() {
		return INSTANCE;
	}

	/** The OIDs of the model, or null for a model with no row. */
	public NetWorkOid getEquipmentOids(ISiteviewApi api, String equipmentModel) throws SiteviewException {
		DataTable dt = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"select PowerOID from EquipmentModel where ModelName = ?", equipmentModel);
		if (dt.get_Rows().isEmpty())
			return null;
		// Only the first row counts when a model name appears more than once.
		Object power = dt.get_Rows().get(0).get_Item("PowerOID");
		// A null PowerOID becomes "", so a model that has a row always gives a NetWorkOid.
		return new NetWorkOid(power == null ? "" : power.toString());
	}

	/** The names of the models of that type and subtype (e.g. "服务器", "Windows"), by name. */
	public List<String> getEquipmentTypesFromSubtype(ISiteviewApi api, String type, String subtype)
			throws SiteviewException {
		DataTable dt = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"select ModelName from EquipmentModel where EquipmentType = ? and SubType = ? order by ModelName",
				new Object[] { type, subtype });
		List<String> names = new ArrayList<String>();
		for (DataRow row : dt.get_Rows()) {
			Object name = row.get_Item("ModelName");
			// Rows with a null ModelName are skipped.
			if (name != null)
				names.add(name.toString());
		}
		return names;
	}
}
