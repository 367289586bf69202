/*
 * Runs the HTTPS monitor against an openssl test server that serves files from a temporary
 * directory, using a self-signed certificate made at class setup. Each test stores a monitor whose
 * SpecialProperties hold the URL and options as "key=value" pairs joined by "::::". It then runs
 * the monitor and checks the reloaded value. One test also checks that the run leaves no JVM-wide
 * proxy, authenticator or hostname verifier behind.
 */
package com.obmero.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;

/** HTTPS monitor against "openssl s_server -WWW" on 127.0.0.1:18443 with a self-signed certificate. */
public class SSLMonitorTest {

	private static final String PAGE = "<p>hello ecc, hello</p>\n";

	private static ISiteviewApi api;
	private static Process server;

	@BeforeClass
	public static void start() throws Exception {
		api = KernelTestStore.open();
		File dir = Files.createTempDirectory("ssl-monitor").toFile();
		Files.write(new File(dir, "page.html").toPath(), PAGE.getBytes("UTF-8"));
		Process cert = new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-subj",
				"/CN=localhost", "-days", "1", "-keyout", "k.pem", "-out", "c.pem").directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "req.log")).start();
		// Without a zero exit the key and certificate files may not exist for s_server, so setup
		// stops here.
		assertEquals(0, cert.waitFor());
		server = new ProcessBuilder("openssl", "s_server", "-quiet", "-accept", "127.0.0.1:18443", "-cert", "c.pem",
				"-key", "k.pem", "-WWW").directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, "server.log")).start();
		// Tries to connect up to 50 times, 100 ms apart, which is about 5 s. If the port never
		// opens, setup ends without an error and the tests fail on their own.
		for (int i = 0; i < 50; i++) {
			try (Socket s = new Socket("127.0.0.1", 18443)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stop() {
		if (server != null)
			server.destroy();
	}

	private BusinessObject run(String special) throws Exception {
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "SSL", "SpecialProperties", special);
		new SSLMonitor().run(false, monitor, api, null);
		return KernelTestStore.reload(api, monitor);
	}

	@Test
	public void pageGivesCodeSizeAndMatchCount() throws Exception {
		BusinessObject monitor = run("urlStr=127.0.0.1:18443/page.html::::matchContent=hello::::timeOut=5000");
		String value = KernelTestStore.text(monitor, "MonitorValue");
		assertTrue(value, value.matches("STATUS=200,DOWNLOAD_TIME=\\d+,SSL_SIZE=" + PAGE.length()
				+ ",CONTENT_MATCH=hello,COUNTS=2"));
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	/** A proxy that takes the connection and never answers: the timeout ends the run. */
	@Test(timeout = 30000)
	public void proxyAndTimeoutHoldForThisConnectionOnly() throws Exception {
		// Captured before the run so the test can check afterwards that the default verifier is
		// the same object.
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// With a backlog, connections complete without ever being accepted, so the proxy never
		// answers and the 1000 ms timeout ends the run.
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			BusinessObject monitor = run("urlStr=127.0.0.1:18443/page.html::::httpProxyServerAddress=127.0.0.1:"
					+ silent.getLocalPort() + "::::timeOut=1000");
			String value = KernelTestStore.text(monitor, "MonitorValue");
			assertTrue(value, value.startsWith("STATUS=Read timed out,"));
		}
		// Proxy and authentication must have applied to that connection only, not been left as
		// system-wide settings.
		assertNull(System.getProperty("https.proxyHost"));
		assertNull(Authenticator.getDefault());
		assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
	}

	@Test
	public void unreachableUrlGivesTheError() throws Exception {
		// Port 1 refuses the connection, so DOWNLOAD_TIME and SSL_SIZE come out as n/a.
		BusinessObject monitor = run("urlStr=https://127.0.0.1:1/page.html::::timeOut=2000");
		String value = KernelTestStore.text(monitor, "MonitorValue");
		assertTrue(value, value.matches("STATUS=Connection refused.*,DOWNLOAD_TIME=n/a,SSL_SIZE=n/a"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}
}
