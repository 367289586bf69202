package com.obmero.security;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.utils.db.DBQueryUtils;

/** Checks made before a user changes what is monitored. */
public class SiteviewSecurityMgr {

	/**
	 * Created eagerly and shared; it keeps no state between calls.
	 */
	private static final SiteviewSecurityMgr instance = new SiteviewSecurityMgr();

	public static SiteviewSecurityMgr getInstance() {
		return instance;
	}

	/**
	 * Whether a monitor may be added to the equipment: it must exist and be of that type. When not,
	 * the user is told why and false returned.
	 */
	public boolean validateAddMonitor(ISiteviewApi api, String equipmentType, String equipmentRecId)
			throws SiteviewException {
		BusinessObject equipment = DBQueryUtils.queryOnlyBo("RecId", equipmentRecId, "Equipment", api);
		String message = null;
		// A null equipmentType skips the type check, so only existence is verified.
		if (equipment == null)
			message = "The equipment " + equipmentRecId + " does not exist.";
		else if (equipmentType != null
				&& !equipmentType.equals(String.valueOf(equipment.GetField("EquipmentType").get_NativeValue())))
			message = "The equipment " + equipmentRecId + " is not of type " + equipmentType + ".";
		if (message != null) {
			// The warning is shown here, so callers only need to return on false.
			MsgBox.ShowWarning(message);
			return false;
		}
		return true;
	}
}
