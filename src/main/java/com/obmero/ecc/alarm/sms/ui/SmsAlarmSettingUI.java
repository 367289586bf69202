package com.obmero.ecc.alarm.sms.ui;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.alarm.sms.impl.SmsActionUIImpl;
import com.obmero.ecc.alarm.ui.AlarmUIPanel;

/**
 * The SMS part of a monitor's alarm page (business object Alarm, PanelDef CUSTOM_Alarm): SMS on
 * or off and its template.
 */
public class SmsAlarmSettingUI extends AlarmUIPanel {

	/**
	 * SmsActionUIImpl writes only the SMSAlarm and SMSTemplates fields of the Alarm record.
	 */
	public SmsAlarmSettingUI(ISiteviewApi siteviewApi, BusinessObject bo) throws SiteviewException {
		super(siteviewApi, bo, new SmsActionUIImpl());
	}
}
