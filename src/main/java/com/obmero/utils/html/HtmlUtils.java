package com.obmero.utils.html;

/**
 * Text put into markup (RWT markup-enabled cells).
 */
public class HtmlUtils {

	/** Escapes &amp;, &lt;, &gt;, &quot; and &#39;; null gives "". */
	public static String htmlEscape(String text) {
		if (text == null) {
			return "";
		}
		// Escaping only adds characters, e.g. "a<b" becomes "a&lt;b", so the input length is a
		// lower bound for the capacity.
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
