package com.obmero.ecc.alarm.ui;

import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import siteview.ISiteviewCustomBusObTabRelationHandle;

/**
 * The alarm record of a monitor (table Alarm, MonitorId) for the monitor editor's alarm tab; a
 * new one (stored with the editor's save) when the monitor has none yet.
 */
public class MonitorAlarmRelationHandle implements ISiteviewCustomBusObTabRelationHandle {

	public BusinessObject getRelationBo(ISiteviewApi api, boolean ifCreate, BusinessObject mainBo) throws SiteviewException {
		// A monitor being created has no alarm record yet, so the lookup is skipped.
		BusinessObject alarm = ifCreate ? null : api.get_BusObService().GetBusinessObject("Alarm", "MonitorId", mainBo.get_RecId());
		if (alarm == null) {
			// The new record is only prepared here; the editor's save stores it.
			alarm = api.get_BusObService().Create("Alarm");
			alarm.GetField("MonitorId").SetValue(new SiteviewValue(mainBo.get_RecId()));
			alarm.GetField("MonitorType").SetValue(mainBo.GetField("MonitorType").get_Value());
		}
		return alarm;
	}
}
