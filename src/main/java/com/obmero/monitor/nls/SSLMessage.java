/*
 * Supplies localized texts for SSL monitor views: get() has RAP load the SSLMessage properties
 * bundle and fill each public String field whose name matches a key, while static getters return
 * bare key names.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class SSLMessage {
	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/SSLMessage";
	private SSLMessage() {
	// Private constructor to prevent instantiation of this class from outside
	// the class.
	}

	public static SSLMessage get() {
		// Reads the bundle as ISO-8859-1 for the locale of the current UI session.
		return RWT.NLS.getISO8859_1Encoded(MESSAGE_BUNDLE, SSLMessage.class);
	}

/* Message key constants */
public static String getDOWNLOAD_TIME() {
    // Returns the key itself, matching the field below, for callers needing a key name rather than
    // translated text.
    return "DOWNLOAD_TIME";
}
public String DOWNLOAD_TIME;

public static String getCONTENT_MATCH() {
    return "CONTENT_MATCH";
}
public String CONTENT_MATCH;

public static String getSSL_SIZE() {
    return "SSL_SIZE";
}
public String SSL_SIZE;

public static String getSTATUS() {
    return "STATUS";
}
public String STATUS;

public static String getCOUNTS() {
    return "COUNTS";
}
public String COUNTS;

public String LINE_FORMAT;
public static String getSTATEINFO() {
    return "STATE_INFO";
}
public String URL_TOOLTIP;
public String CONTENTS_MATCH;
public String CONTENTS_MATCH_TOOLTIP;

public String AGENT;
public String AGENT_TOOLTIP;
public String AGENT_USER;
public String AGENT_USER_TOOLTIP;
public String AGENT_PWD;
public String AGENT_PWD_TOOLTIP;
public String TIMEOUT;
public String TIMEOUT_TOOLTIP;
public String TITLE;
public String TITLE_TOOLTIP;
}
