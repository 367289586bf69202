package com.obmero.ecc.alarm.inter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;
import Siteview.Windows.Forms.ConnectionBroker;

/**
 * Sends the alarms of the channels. An SMS goes to the SMS gateway as an HTTP POST of the form
 * fields "phone" and "text" (UTF-8); the gateway takes it when it answers 200. The gateway's
 * address is the system property "sms.gateway.url", by default http://127.0.0.1:9510/sms.
 */
public class SiteviewEccAlarmMgr {
	public static final String SMS_GATEWAY_URL_PROPERTY = "sms.gateway.url";
	public static final String DEFAULT_SMS_GATEWAY_URL = "http://127.0.0.1:9510/sms";
	/** The name of the SMS template used when the alarm names none. */
	public static final String DEFAULT_SMS_TEMPLATE = "默认短信模板";

	private static final int TIMEOUT_MILLIS = 10000;

	/**
	 * Sends an SMS alarm. The alarm rule of that type whose AlarmName is the map's "AlarmName"
	 * gives the receiver (Address, the RecId of the user's Profile), whose Phone gets the text of
	 * the template whose RecId is the map's "SMSTemplates" (EccMailModle; the default SMS template
	 * when it is empty), each ${Key} in it replaced by the map's value of that key.
	 *
	 * @return true when the gateway took the message; false when the rule, the receiver's number
	 *         or the template is missing or the gateway did not take it
	 */
	public static boolean sendSmsAlarm(String type, Map<String, Object> alarm) throws SiteviewException {
		ISiteviewApi api = ConnectionBroker.get_SiteviewApi();
		// The LEFT JOIN still returns a row when Address matches no Profile, with a null Phone
		// that the phone check rejects. When several rules share the name, only the first row is
		// used.
		DataTable rule = api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
				"SELECT p.Phone FROM AlarmRule r LEFT JOIN Profile p ON p.RecId = r.Address"
						+ " WHERE r.AlarmName = ? AND r.AlarmType = ?",
				new Object[] { str(alarm.get("AlarmName")), type });
		if (rule.get_Rows().isEmpty()) {
			System.err.println("No " + type + " alarm rule named " + alarm.get("AlarmName"));
			return false;
		}
		String phone = str(rule.get_Rows().get(0).get_Item(0)).trim();
		if (phone.length() == 0) {
			System.err.println("The receiver of alarm " + alarm.get("AlarmName") + " has no phone number");
			return false;
		}
		String template = str(alarm.get("SMSTemplates"));
		// An empty SMSTemplates falls back to the template of this type named
		// DEFAULT_SMS_TEMPLATE. A template id that matches no row fails below.
		DataTable content = template.length() > 0
				? api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
						"SELECT ModleContent FROM EccMailModle WHERE RecId = ?", template)
				: api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(
						"SELECT ModleContent FROM EccMailModle WHERE ModleType = ? AND MailModle = ?",
						new Object[] { type, DEFAULT_SMS_TEMPLATE });
		if (content.get_Rows().isEmpty()) {
			System.err.println("No " + type + " template " + template);
			return false;
		}
		String text = str(content.get_Rows().get(0).get_Item(0));
		// Placeholders that have no key in the map stay as literal text, and a null value becomes
		// "". For example, "${AlarmName} down" with AlarmName "cpu" gives "cpu down".
		for (Map.Entry<String, Object> e : alarm.entrySet()) {
			text = text.replace("${" + e.getKey() + "}", str(e.getValue()));
		}
		return post(System.getProperty(SMS_GATEWAY_URL_PROPERTY, DEFAULT_SMS_GATEWAY_URL), phone, text);
	}

	private static boolean post(String gateway, String phone, String text) {
		try {
			// URL encoding leaves only ASCII characters, so US_ASCII bytes are exact. Chinese text
			// travels as %XX escapes of its UTF-8 bytes, which matches the declared charset.
			byte[] body = ("phone=" + URLEncoder.encode(phone, "UTF-8") + "&text=" + URLEncoder.encode(text, "UTF-8"))
					.getBytes(StandardCharsets.US_ASCII);
			HttpURLConnection c = (HttpURLConnection) new URL(gateway).openConnection();
			try {
				c.setConnectTimeout(TIMEOUT_MILLIS);
				c.setReadTimeout(TIMEOUT_MILLIS);
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
				int status = c.getResponseCode();
				// getErrorStream may return null when there is no body, hence the check before
				// closing.
				InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
				if (in != null)
					in.close();
				// Only 200 counts as taken; any other status, including other 2xx codes, is a
				// failure.
				if (status != HttpURLConnection.HTTP_OK) {
					System.err.println("The SMS gateway " + gateway + " answered " + status);
					return false;
				}
				return true;
			} finally {
				// Runs on every path, including both returns and an IOException from the calls
				// above.
				c.disconnect();
			}
		} catch (IOException e) {
			System.err.println("Cannot reach the SMS gateway " + gateway + ": " + e);
			return false;
		}
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}
}
