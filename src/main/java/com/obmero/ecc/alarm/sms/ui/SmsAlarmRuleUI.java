package com.obmero.ecc.alarm.sms.ui;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.alarm.sms.impl.SmsActionImpl;
import com.obmero.ecc.alarm.ui.AlarmUIPanel;

/**
 * The editor panel of an SMS alarm rule (business object AlarmRule, PanelDef CUSTOM_AlarmRule).
 */
public class SmsAlarmRuleUI extends AlarmUIPanel {

	/**
	 * SmsActionImpl draws and writes the rule's fields; AlarmUIPanel ties it to the editor's dirty
	 * state and save.
	 */
	public SmsAlarmRuleUI(ISiteviewApi siteviewApi, BusinessObject bo) throws SiteviewException {
		super(siteviewApi, bo, new SmsActionImpl());
	}
}
