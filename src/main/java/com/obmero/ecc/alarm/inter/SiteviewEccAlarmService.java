package com.obmero.ecc.alarm.inter;

import java.util.Map;

import Siteview.SiteviewException;

/**
 * One alarm channel (SMS, ...): sends the alarm that the map describes.
 */
public interface SiteviewEccAlarmService {

	/**
	 * @return true when the alarm was handed over, false when it could not be sent
	 */
	boolean sendAlarm(Map<String, Object> map) throws SiteviewException;
}
