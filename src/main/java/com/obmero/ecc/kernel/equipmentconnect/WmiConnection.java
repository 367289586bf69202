package com.obmero.ecc.kernel.equipmentconnect;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import Siteview.SiteviewException;

import com.obmero.ecc.kernel.util.DataMap;

/**
 * A Windows equipment reached through WMI, with the record's address, user name and password
 * (getConfigMap()) for the WMI queries of com.obmero.monitor.machine.wmi. The WQL queries go over
 * WS-Management (WinRM, http://host:5985/wsman, the record's Port if it names one) with Basic
 * authentication: the host needs WinRM with Basic and AllowUnencrypted enabled for that account.
 * connect() reads Win32_OperatingSystem, so an unreachable host and a refused login both fail it.
 */
public class WmiConnection extends EquipmentConnection {

	/**
	 * The default HTTP port of WinRM.
	 */
	private static final int WINRM_PORT = 5985;
	private static final String CIMV2 = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/cimv2/*";
	private static final String WQL = "http://schemas.microsoft.com/wbem/wsman/1/WQL";
	private static final String ENUMERATION = "http://schemas.xmlsoap.org/ws/2004/09/enumeration";

	/**
	 * This reflects only the last connect(). A later failing executeQuery does not reset it.
	 */
	private boolean connected;

	public WmiConnection(DataMap configMap) {
		super(configMap);
	}

	public boolean connect() {
		try {
			// HTTP keeps no lasting session, so a real query stands in as the check. An
			// unreachable host, a 401 and a SOAP fault all make connect() return false.
			executeQuery("Select Caption from Win32_OperatingSystem");
			connected = true;
		} catch (SiteviewException e) {
			connected = false;
		}
		return connected;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * There is nothing to release, because each request opens and disconnects its own HTTP
	 * connection.
	 */
	public void close() {
		connected = false;
	}

	/**
	 * Runs the WQL query; one map per WMI object, property name to its values (one value, several
	 * for an array property, none for a null one), in the order the host sent them.
	 *
	 * @throws SiteviewException when the host cannot be reached, refuses the login or the query
	 */
	public List<Map<String, List<String>>> executeQuery(String wql) throws SiteviewException {
		List<Map<String, List<String>>> rows = new ArrayList<Map<String, List<String>>>();
		// With OptimizeEnumeration the Enumerate answer already carries the first items, up to
		// 32000 per answer.
		Element body = post(ENUMERATION + "/Enumerate", "<n:Enumerate><w:OptimizeEnumeration/>"
				+ "<w:MaxElements>32000</w:MaxElements><w:Filter Dialect=\"" + WQL + "\">" + escape(wql)
				+ "</w:Filter></n:Enumerate>");
		// Each answer's items are added, then a Pull is sent with its context until EndOfSequence
		// appears or no context is left.
		while (true) {
			readItems(body, rows);
			String context = childText(body, "EnumerationContext");
			if (child(body, "EndOfSequence") != null || context == null)
				return rows;
			body = post(ENUMERATION + "/Pull", "<n:Pull><n:EnumerationContext>" + escape(context)
					+ "</n:EnumerationContext><n:MaxElements>32000</n:MaxElements></n:Pull>");
		}
	}

	/** Sends one WS-Management request; the first element of the answer's SOAP body. */
	private Element post(String action, String bodyXml) throws SiteviewException {
		String url = "http://" + getServerAddress() + ":" + getPort(WINRM_PORT) + "/wsman";
		String envelope = "<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
				+ " xmlns:a=\"http://schemas.xmlsoap.org/ws/2004/08/addressing\" xmlns:n=\"" + ENUMERATION + "\""
				+ " xmlns:w=\"http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd\"><s:Header>"
				+ "<a:To>" + escape(url) + "</a:To>"
				+ "<w:ResourceURI s:mustUnderstand=\"true\">" + CIMV2 + "</w:ResourceURI>"
				+ "<a:ReplyTo><a:Address s:mustUnderstand=\"true\">"
				+ "http://schemas.xmlsoap.org/ws/2004/08/addressing/role/anonymous</a:Address></a:ReplyTo>"
				+ "<a:Action s:mustUnderstand=\"true\">" + action + "</a:Action>"
				+ "<w:MaxEnvelopeSize s:mustUnderstand=\"true\">512000</w:MaxEnvelopeSize>"
				+ "<a:MessageID>uuid:" + UUID.randomUUID() + "</a:MessageID>"
				+ "<w:OperationTimeout>PT" + Math.max(1, getTimeout() / 1000) + "S</w:OperationTimeout>"
				+ "</s:Header><s:Body>" + bodyXml + "</s:Body></s:Envelope>";
		HttpURLConnection http = null;
		try {
			http = (HttpURLConnection) new URL(url).openConnection();
			http.setConnectTimeout((int) getTimeout());
			http.setReadTimeout((int) getTimeout());
			http.setDoOutput(true);
			http.setRequestMethod("POST");
			http.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8");
			String login = configMap.getString("username") + ":" + configMap.getString("passwd");
			http.setRequestProperty("Authorization",
					"Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
			try (OutputStream out = http.getOutputStream()) {
				out.write(envelope.getBytes(StandardCharsets.UTF_8));
			}
			int code = http.getResponseCode();
			// A 401 gets its own message so that a refused login can be told apart from other
			// failures.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED)
				throw new SiteviewException("WMI login refused by " + getServerAddress() + ".");
			// Error answers are read too, so the text of a SOAP fault sent with an error status
			// ends up in the message.
			InputStream in = code >= 400 ? http.getErrorStream() : http.getInputStream();
			byte[] answer = in == null ? new byte[0] : readAll(in);
			Element body = soapBody(answer);
			// The body's first element counts as a fault only when it is a Fault element.
			Element fault = body == null ? null : (localName(body).equals("Fault") ? body : null);
			if (code >= 400 || fault != null)
				throw new SiteviewException("WMI query failed on " + getServerAddress() + ": "
						+ (fault != null ? fault.getTextContent().trim() : "HTTP " + code));
			if (body == null)
				throw new SiteviewException("WMI answer without a body from " + getServerAddress() + ".");
			return body;
		} catch (IOException e) {
			throw new SiteviewException("WMI not reachable on " + getServerAddress() + ": " + e.getMessage());
		} finally {
			// Runs on every path, so no request leaves its HTTP connection open.
			if (http != null)
				http.disconnect();
		}
	}

	/** The objects under Items: each child element a property ("XmlFragment" or a class element). */
	private static void readItems(Element body, List<Map<String, List<String>>> rows) {
		// An answer without Items, such as an empty Pull answer, adds no rows.
		Element items = child(body, "Items");
		if (items == null)
			return;
		for (Element object : children(items)) {
			Map<String, List<String>> row = new LinkedHashMap<String, List<String>>();
			for (Element property : children(object)) {
				// A repeated property element is an array property, and its values are collected
				// in document order.
				List<String> values = row.get(localName(property));
				if (values == null) {
					values = new ArrayList<String>();
					row.put(localName(property), values);
				}
				// xsi:nil="true" adds no value but keeps the key, so a null property maps to an
				// empty list.
				if (!"true".equals(property.getAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "nil")))
					values.add(property.getTextContent());
			}
			rows.add(row);
		}
	}

	private static Element soapBody(byte[] xml) throws IOException {
		if (xml.length == 0)
			return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
			Element body = child(doc.getDocumentElement(), "Body");
			// Whitespace and text nodes are skipped, so this is the first element inside Body. An
			// empty Body gives null.
			return body == null || children(body).isEmpty() ? null : children(body).get(0);
		} catch (Exception e) {
			// A parse error becomes an IOException, which post() reports as "WMI not reachable".
			throw new IOException("not a SOAP answer: " + e.getMessage());
		}
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
				list.add((Element) nodes.item(i));
		}
		return list;
	}

	private static Element child(Element parent, String name) {
		for (Element e : children(parent)) {
			if (localName(e).equals(name))
				return e;
		}
		return null;
	}

	private static String childText(Element parent, String name) {
		Element e = child(parent, name);
		return e == null ? null : e.getTextContent().trim();
	}

	private static String localName(Element e) {
		// getLocalName() is null for nodes built without namespaces, so the tag name is used
		// instead.
		return e.getLocalName() != null ? e.getLocalName() : e.getTagName();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			// Stops at end of stream. The try closes the stream in every case.
			while ((n = input.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	private static String escape(String text) {
		// & is replaced first, so the & of "&lt;" and "&gt;" is not escaped again. Quotes are
		// kept, since the result goes only into element text.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
