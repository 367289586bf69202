package com.obmero.monitor.agent;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;

/** The XML messages to the agents over XMPP: a new document with the root element "agent". */
public class XMLFormat {

	/**
	 * Each call returns a new document, so callers can add their content under the root without
	 * affecting other messages.
	 */
	public static Document getXMLFormat() {
		Document doc = DocumentHelper.createDocument();
		doc.addElement("agent");
		return doc;
	}
}
