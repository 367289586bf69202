package com.obmero.utils.alarm;

import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;

/**
 * Lookups on the alarm rules (table AlarmRule).
 */
public class AlarmUtils {

	/** True if an alarm rule of that name exists; a failing query counts as not found. */
	public static boolean isExistAlarmName(String name, ISiteviewApi api) {
		try {
			// The name is bound as a parameter. Any number of matching rows counts as found.
			return !api.get_NativeSQLSupportService()
					.ExecuteNativeSQLQuery("SELECT RecId FROM AlarmRule WHERE AlarmName = ?", name).get_Rows().isEmpty();
		} catch (SiteviewException e) {
			e.printStackTrace();
			return false;
		}
	}
}
