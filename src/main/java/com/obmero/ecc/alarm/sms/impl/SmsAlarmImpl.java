/*
 * Sends an SMS alarm by passing the alarm data map to SiteviewEccAlarmMgr.sendSmsAlarm with type
 * "SMS", returning its result.
 */
package com.obmero.ecc.alarm.sms.impl;

import Siteview.SiteviewException;

import com.obmero.ecc.alarm.inter.SiteviewEccAlarmMgr;
import com.obmero.ecc.alarm.inter.SiteviewEccAlarmService;

import java.util.Map;

public class SmsAlarmImpl implements SiteviewEccAlarmService {
	@Override
	public boolean sendAlarm(Map<String, Object> map) throws SiteviewException {
		return SiteviewEccAlarmMgr.sendSmsAlarm("SMS",map);
	}
}
