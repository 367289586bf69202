package com.obmero.stubs.sms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the SMS gateway (an SMS modem or operator gateway, which cannot be had here) that
 * the SMS alarms are sent to: an HTTP server on 127.0.0.1 that takes a POST to /sms with
 * the form fields "phone" and "text" (UTF-8), keeps each message (see {@link #received()}, and
 * one line "phone TAB text" per message in the file given) and answers 200 "OK"; a request
 * without both fields gets 400.
 * <p>
 * By hand: {@code SmsGatewayStub <port> [file]}; the program sends to it when the system property
 * sms.gateway.url is http://127.0.0.1:&lt;port&gt;/sms (port 9510 by default).
 */
public class SmsGatewayStub {

	/** One message the gateway took. */
	public static class Sms {
		public final String phone;
		public final String text;

		Sms(String phone, String text) {
			this.phone = phone;
			this.text = text;
		}
	}

	private final HttpServer server;
	private final Path file;
	private final List<Sms> received = new ArrayList<Sms>();

	/** Starts the gateway on that port (0: any free port); file may be null. */
	public SmsGatewayStub(int port, Path file) throws IOException {
		this.file = file;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sms", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The gateway's URL, the value of sms.gateway.url that reaches it. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/sms";
	}

	public synchronized List<Sms> received() {
		return new ArrayList<Sms>(received);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		for (String pair : body.toString(StandardCharsets.US_ASCII).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String phone = form.get("phone");
		String text = form.get("text");
		int status;
		String answer;
		if (!"POST".equals(exchange.getRequestMethod()) || phone == null || phone.isEmpty() || text == null) {
			status = 400;
			answer = "phone and text required";
		} else {
			synchronized (this) {
				received.add(new Sms(phone, text));
				if (file != null) {
					try (Writer w = new OutputStreamWriter(Files.newOutputStream(file, StandardOpenOption.CREATE,
							StandardOpenOption.APPEND), StandardCharsets.UTF_8)) {
						w.write(phone + "\t" + text.replace('\n', ' ') + "\n");
					}
				}
			}
			System.out.println("SMS to " + phone + ": " + text);
			status = 200;
			answer = "OK";
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		SmsGatewayStub stub = new SmsGatewayStub(args.length > 0 ? Integer.parseInt(args[0]) : 9510,
				args.length > 1 ? Paths.get(args[1]) : null);
		System.out.println("SMS gateway stand-in at " + stub.getUrl());
	}
}
