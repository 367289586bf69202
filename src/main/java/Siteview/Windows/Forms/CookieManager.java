/*
 * Works through RWT's current request and response with a per-UI-session map in front. setCookie
 * writes to both, and getCookieValue checks the map first, then falls back to the request's
 * cookies.
 */
package Siteview.Windows.Forms;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.rap.rwt.RWT;
import org.eclipse.rap.rwt.service.UISession;

/**
 * Browser cookies of the current RAP client. A value set in this UI session is remembered in the
 * session too, because the browser sends the new cookie only with its next request.
 */
public class CookieManager
{
	private static final String SESSION_KEY = CookieManager.class.getName();
	/**
	 * One year in seconds, 31,536,000, sent to the browser as the cookie's lifetime.
	 */
	private static final int MAX_AGE = 365 * 24 * 60 * 60;

	public static String getCookieValue(String name)
	{
		Map<String, String> set = getSessionValues();
		// A session entry wins even when its value is null, so a cookie set to null reads as null
		// here and does not fall back to the request.
		if (set != null && set.containsKey(name))
			return set.get(name);
		HttpServletRequest request = RWT.getRequest();
		Cookie[] cookies = request == null ? null : request.getCookies();
		if (cookies != null)
		{
			for (Cookie cookie : cookies)
			{
				if (cookie.getName().equals(name))
					return cookie.getValue();
			}
		}
		return null;
	}

	public static void setCookie(String name, String value)
	{
		Map<String, String> set = getSessionValues();
		if (set != null)
			set.put(name, value);
		HttpServletResponse response = RWT.getResponse();
		if (response != null)
		{
			Cookie cookie = new Cookie(name, value);
			cookie.setMaxAge(MAX_AGE);
			// Path / makes the cookie visible to every path of the site.
			cookie.setPath("/");
			response.addCookie(cookie);
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> getSessionValues()
	{
		UISession session = RWT.getUISession();
		if (session == null)
			return null;
		Map<String, String> values = (Map<String, String>) session.getAttribute(SESSION_KEY);
		// Created on first use under the class name, so each UI session has its own map.
		if (values == null)
		{
			values = new HashMap<String, String>();
			session.setAttribute(SESSION_KEY, values);
		}
		return values;
	}
}
