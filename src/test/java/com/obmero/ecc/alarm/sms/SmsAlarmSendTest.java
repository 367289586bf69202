/*
 * Sends an SMS alarm through SmsAlarmImpl to an SmsGatewayStub created for each test, whose URL is
 * passed in through the gateway system property that teardown clears again. Setup stores a user
 * with a phone number and an SMS rule named cpu high addressed to that user, then fills the alarm
 * map from which the message text is built.
 */
package com.obmero.ecc.alarm.sms;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.alarm.inter.SiteviewEccAlarmMgr;
import com.obmero.ecc.alarm.sms.impl.SmsAlarmImpl;
import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.stubs.sms.SmsGatewayStub;

/** Sending an SMS alarm (SmsAlarmImpl) to the gateway stand-in on this machine. */
public class SmsAlarmSendTest {

	private SmsGatewayStub gateway;
	private final Map<String, Object> alarm = new HashMap<String, Object>();

	@Before
	public void setUp() throws Exception {
		ISiteviewApi api = KernelTestStore.open();
		gateway = new SmsGatewayStub(0, null);
		System.setProperty(SiteviewEccAlarmMgr.SMS_GATEWAY_URL_PROPERTY, gateway.getUrl());
		BusinessObject zhang = KernelTestStore.create(api, "Profile", "LoginID", "zhang", "DisplayName", "Zhang San",
				"Phone", "13800138000");
		KernelTestStore.create(api, "AlarmRule", "AlarmName", "cpu high", "AlarmType", "SMS", "Address", zhang.get_RecId(),
				"Other", "zh");
		alarm.put("AlarmName", "cpu high");
		alarm.put("AlarmTime", "2026-12-12 10:05:00");
		alarm.put("ServerAddress", "127.0.0.1");
		alarm.put("MonitorName", "cpu of web1");
		alarm.put("AlarmStatus", "error");
		alarm.put("MonitorValue", "CPU=98%");
	}

	@After
	public void tearDown() {
		gateway.stop();
		System.clearProperty(SiteviewEccAlarmMgr.SMS_GATEWAY_URL_PROPERTY);
	}

	@Test
	public void theReceiverOfTheRuleGetsTheTemplatesText() throws Exception {
		assertTrue(new SmsAlarmImpl().sendAlarm(alarm));

		assertEquals(1, gateway.received().size());
		assertEquals("13800138000", gateway.received().get(0).phone);
		// The expected text is AlarmTime, ServerAddress and MonitorName separated by spaces, then
		// a colon, then AlarmStatus and MonitorValue.
		assertEquals("2026-12-12 10:05:00 127.0.0.1 cpu of web1: error CPU=98%", gateway.received().get(0).text);
	}

	@Test
	public void aReceiverWithoutNumberGetsNothing() throws Exception {
		// The store opened in setup is fetched from ConnectionBroker so the user's phone can be
		// blanked.
		ISiteviewApi api = Siteview.Windows.Forms.ConnectionBroker.get_SiteviewApi();
		api.get_NativeSQLSupportService().ExecuteNativeSQL("UPDATE Profile SET Phone = '' WHERE LoginID = 'zhang'", null);

		assertFalse(new SmsAlarmImpl().sendAlarm(alarm));
		assertTrue(gateway.received().isEmpty());
	}

	@Test
	public void aGatewayThatCannotBeReachedIsAFailedSend() throws Exception {
		// With the stub stopped before the send, nothing answers at its URL, and sendAlarm must
		// return false; teardown then calls stop a second time.
		gateway.stop();

		assertFalse(new SmsAlarmImpl().sendAlarm(alarm));
	}
}
