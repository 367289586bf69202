/*
 * Holds the localized texts used by the monitor browser views. Each public field is filled from
 * the bundle entry whose key matches its name. get() returns an instance populated for the current
 * RWT session's locale.
 */
package com.obmero.ecc.view.monitorbrowser.nls;

import org.eclipse.rap.rwt.RWT;

public class MonitorBrowserMessage {
	/**
	 * Base name of the properties bundle whose keys must match the field names below.
	 */
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/MonitorBrowserMessage";
	// 标题
	public String MONITOR_BROWSER;
	public String MONITOR_STATUS;
	public String CURRENT_STATUS;
	public String RECENT_TWO_HOURS;
	public String RECENT_FOUR_HOURS;
	public String RECENT_EIGHT_HOURS;
	public String RECENT_TWENTYFOUR_HOURS;
	// 部件
	public String BELONG_GROUP;
	public String EQUIPMENT_NAME;
	public String MONITOR_NAME;
	public String IPADDRESS;
	public String RETURN_VALUE;
	public String ALARM_CONDITION;
	public String STATUS;

	public String START_TIME;
	public String END_TIME;
	public String LAST_TIME;

	public String LAST_UPDATE_TIME;
	public String LAST_UPDATE_MESSAGE;

	public String AND;
	public String OR;
	public String DAY;
	public String HOURS;
	public String MINUTES;
	public String SECONDS;

	public String ERROR;
	public String WARNING;
	public String GOOD;

	public String DISABLE;

	public String TIMES;

	public String MAX;
	public String MIN;
	public String AVGE;
	public String NEW;
	public String ATTRIBUTES;
	public String VALUE;
	// 编辑器catalog
	public String ERROR_MONITOR_NUMBER;
	public String WARNING_MONITOR_NUMBER;
	public String REFRESH_FREQUENCY;
	public String LAST_REFRESH_TIME;
	public String DETAILS;// 详情
	public String HARDWARE_SUM;
	public String RUNNING;
	public String DOWNTIME;// 停机
	public String MONITOR_SUM;
	public String REFRESH;
	public String PING_MONITOR_SUM;
	public String MONITOR_STATUS_DESC;

	/**
	 * Private, because instances come only from get(), where RWT creates and fills them.
	 */
	private MonitorBrowserMessage() {
	}

	public static MonitorBrowserMessage get() {
		// Reads the bundle as ISO-8859-1 text and returns an object with its fields set for the
		// session locale.
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, MonitorBrowserMessage.class);
	}

}
