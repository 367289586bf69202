// Stands in for the WMI of a Windows host (the equipment that WmiConnection reaches): a
// WS-Management (WinRM) endpoint on 127.0.0.1 that answers the WQL queries of an Enumerate request
// from WMI objects that a test or a try gives it. There is no Windows host here.
package com.obmero.stubs.wmi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * POST /wsman with Basic authentication (the user and password it was started with, else 401).
 * Enumerate with a WQL filter "Select * | p1,p2 from Class [Where p = 'v' [and q = n] ...]" is
 * answered with every matching object and EndOfSequence: "select *" as class elements, a select
 * list as w:XmlFragment elements, as WinRM does. Names and string comparisons are
 * case-insensitive; WQL string literals use backslash escapes. An unknown class or a query it
 * cannot read gives a SOAP fault. The queries received are kept for the test ({@link #queries()}).
 * <p>
 * Standalone: {@code main port user password objects.txt}, one object a line:
 * {@code Win32_LogicalDisk|DriveType=3|Name=C:}.
 */
public class WmiStub {

	private static final String WSMAN = "http://schemas.dmtf.org/wbem/wsman/1/wsman.xsd";
	private static final String CIMV2 = "http://schemas.microsoft.com/wbem/wsman/1/wmi/root/cimv2/";
	private static final Pattern QUERY = Pattern
			.compile("(?is)\\s*select\\s+(.+?)\\s+from\\s+(\\w+)(?:\\s+where\\s+(.*?))?\\s*");
	private static final Pattern CONDITION = Pattern.compile("(?is)\\s*(\\w+)\\s*=\\s*('((?:[^'\\\\]|\\\\.)*)'|[-\\w.]+)\\s*");

	private final String user;
	private final String password;
	private final Map<String, List<Map<String, String>>> objects = new LinkedHashMap<String, List<Map<String, String>>>();
	private final List<String> queries = new CopyOnWriteArrayList<String>();
	private HttpServer server;

	public WmiStub(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/** Adds a WMI object of the class, properties given as name, value, name, value, ... */
	public synchronized void add(String wmiClass, String... properties) {
		Map<String, String> object = new LinkedHashMap<String, String>();
		for (int i = 0; i < properties.length; i += 2)
			object.put(properties[i], properties[i + 1]);
		List<Map<String, String>> list = objects.get(wmiClass.toLowerCase(Locale.ROOT));
		if (list == null) {
			list = new ArrayList<Map<String, String>>();
			objects.put(wmiClass.toLowerCase(Locale.ROOT), list);
		}
		list.add(object);
	}

	/** Starts listening on 127.0.0.1 (port 0: any free port); returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/wsman", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null)
			server.stop(0);
	}

	/** The WQL queries received, in order. */
	public List<String> queries() {
		return queries;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			byte[] request = in.readAllBytes();
			String expected = "Basic " + Base64.getEncoder()
					.encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
			// Only Basic is accepted; a client offering Negotiate or Kerberos, which WinRM also
			// takes, gets 401.
			if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"WSMAN\"");
				exchange.sendResponseHeaders(401, -1);
				return;
			}
			String body;
			int code = 200;
			try {
				String wql = filter(request);
				queries.add(wql);
				// The whole result comes in this one answer, with an empty EnumerationContext and
				// EndOfSequence. A real WinRM endpoint may spread items over Pull requests, which
				// are not served here.
				body = "<n:EnumerateResponse><n:EnumerationContext/><w:Items>" + answer(wql)
						+ "</w:Items><w:EndOfSequence/></n:EnumerateResponse>";
			} catch (IllegalArgumentException e) {
				code = 500;
				body = "<s:Fault><s:Code><s:Value>s:Sender</s:Value></s:Code><s:Reason><s:Text xml:lang=\"en-US\">"
						+ escape(e.getMessage()) + "</s:Text></s:Reason></s:Fault>";
			}
			byte[] answer = ("<s:Envelope xmlns:s=\"http://www.w3.org/2003/05/soap-envelope\""
					+ " xmlns:n=\"http://schemas.xmlsoap.org/ws/2004/09/enumeration\" xmlns:w=\"" + WSMAN + "\""
					+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><s:Header/><s:Body>" + body
					+ "</s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/soap+xml;charset=UTF-8");
			exchange.sendResponseHeaders(code, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		}
	}

	/** The WQL of an Enumerate request. */
	private static String filter(byte[] request) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request));
			NodeList filters = doc.getElementsByTagNameNS(WSMAN, "Filter");
			if (filters.getLength() == 0)
				throw new IllegalArgumentException("only Enumerate with a WQL filter is served");
			return ((Element) filters.item(0)).getTextContent();
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalArgumentException("not a SOAP request: " + e.getMessage());
		}
	}

	private synchronized String answer(String wql) {
		Matcher m = QUERY.matcher(wql);
		if (!m.matches())
			throw new IllegalArgumentException("Invalid query: " + wql);
		String className = m.group(2);
		List<Map<String, String>> all = objects.get(className.toLowerCase(Locale.ROOT));
		if (all == null)
			throw new IllegalArgumentException("Invalid class " + className);
		Map<String, String> conditions = conditions(m.group(3));
		boolean star = m.group(1).trim().equals("*");
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> object : all) {
			if (!matches(object, conditions))
				continue;
			if (star) {
				sb.append("<p:").append(className).append(" xmlns:p=\"").append(CIMV2).append(className).append("\">");
				for (Map.Entry<String, String> p : object.entrySet())
					sb.append(property("p:" + p.getKey(), p.getValue()));
				sb.append("</p:").append(className).append('>');
			} else {
				sb.append("<w:XmlFragment>");
				for (String name : m.group(1).split(","))
					sb.append(property(name.trim(), get(object, name.trim())));
				sb.append("</w:XmlFragment>");
			}
		}
		return sb.toString();
	}

	private static Map<String, String> conditions(String where) {
		Map<String, String> conditions = new LinkedHashMap<String, String>();
		if (where == null)
			return conditions;
		// Only "=" conditions joined by AND are read; OR, LIKE, <> and the rest of WQL end in a
		// fault here.
		for (String part : where.split("(?i)\\s+and\\s+")) {
			Matcher c = CONDITION.matcher(part);
			if (!c.matches())
				throw new IllegalArgumentException("Invalid query condition: " + part);
			String value = c.group(3) != null ? c.group(3).replaceAll("\\\\(.)", "$1") : c.group(2);
			conditions.put(c.group(1), value);
		}
		return conditions;
	}

	private static boolean matches(Map<String, String> object, Map<String, String> conditions) {
		for (Map.Entry<String, String> c : conditions.entrySet()) {
			String value = get(object, c.getKey());
			if (value == null || !value.equalsIgnoreCase(c.getValue()))
				return false;
		}
		return true;
	}

	private static String get(Map<String, String> object, String name) {
		for (Map.Entry<String, String> p : object.entrySet()) {
			if (p.getKey().equalsIgnoreCase(name))
				return p.getValue();
		}
		return null;
	}

	private static String property(String name, String value) {
		if (value == null)
			return "<" + name + " xsi:nil=\"true\"/>";
		return "<" + name + ">" + escape(value) + "</" + name + ">";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		WmiStub stub = new WmiStub(args[1], args[2]);
		for (String line : Files.readAllLines(Paths.get(args[3]), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|");
			List<String> properties = new ArrayList<String>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				properties.add(parts[i].substring(0, eq));
				properties.add(parts[i].substring(eq + 1));
			}
			stub.add(parts[0], properties.toArray(new String[0]));
		}
		System.out.println("WMI stand-in (WS-Management) on 127.0.0.1:" + stub.start(Integer.parseInt(args[0])) + "/wsman");
	}
}
