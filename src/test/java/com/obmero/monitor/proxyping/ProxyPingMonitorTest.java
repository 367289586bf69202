/*
 * Runs ProxyPingMonitor through one SSH equipment record shared by the class. Each test makes its
 * own monitor, whose SpecialProperties holds key=value options separated by "::::". One test sends
 * the SSH link through Relay, a local TCP relay, and cuts it between two runs to show that the
 * second run opens a new connection. Other tests check ProxyPingPlatform.pingCommand for Unix
 * names and that a host starting with "-" is refused. @AfterClass closes all connections held by
 * EquipmentConnectionManager.
 */
package com.obmero.monitor.proxyping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.ecc.kernel.KernelTestStore;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;

/** Ping of 127.0.0.1 run over SSH on 127.0.0.1:22 (user ecctest, sshd with ganymed's algorithms). */
public class ProxyPingMonitorTest {

	private static ISiteviewApi api;
	private static BusinessObject equipment;

	@BeforeClass
	public static void store() throws Exception {
		api = KernelTestStore.open();
		equipment = KernelTestStore.create(api, "Equipment", "ServerAddress", KernelTestStore.HOST, "Port", "22",
				"connectiontype", "SSH", "os", "Linux", "username", KernelTestStore.TEST_USER, "passwd",
				KernelTestStore.TEST_PASSWORD);
	}

	@AfterClass
	public static void close() {
		EquipmentConnectionManager.closeAll();
	}

	/**
	 * Makes a new monitor on the shared equipment for each call, runs it once and returns the
	 * reloaded record.
	 */
	private BusinessObject run(String special) throws Exception {
		BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "ProxyPing", "EquipmentId",
				equipment.get_RecId(), "SpecialProperties", special);
		new ProxyPingMonitor().run(false, monitor, api, null);
		return KernelTestStore.reload(api, monitor);
	}

	@Test
	public void pingThroughSshGivesAnswersAndTime() throws Exception {
		BusinessObject monitor = run("IP=127.0.0.1::::kInitialPacketCount=2::::size=32::::timeout=5000");
		String value = KernelTestStore.text(monitor, "MonitorValue");
		// ROUND_TRIP_TIME must have exactly two digits after the point.
		assertTrue(value, value.matches("PERCENT_GOOD=100,ROUND_TRIP_TIME=\\d+\\.\\d\\d"));
		assertEquals("good", KernelTestStore.text(monitor, "MonitorStatus"));
	}

	@Test
	public void sshLinkLostBetweenRunsIsOpenedAgain() throws Exception {
		// The relay forwards to port 22, and the equipment points at the relay's own free port, so
		// every SSH connection passes through it and can be cut.
		try (Relay relay = new Relay(22)) {
			BusinessObject eq = KernelTestStore.create(api, "Equipment", "ServerAddress", KernelTestStore.HOST, "Port",
					String.valueOf(relay.server.getLocalPort()), "connectiontype", "SSH", "os", "Linux", "username",
					KernelTestStore.TEST_USER, "passwd", KernelTestStore.TEST_PASSWORD);
			BusinessObject monitor = KernelTestStore.create(api, "Monitor", "MonitorType", "ProxyPing", "EquipmentId",
					eq.get_RecId(), "SpecialProperties", "IP=127.0.0.1::::kInitialPacketCount=1");
			new ProxyPingMonitor().run(false, monitor, api, null);
			// Closing both sockets of each link leaves the connection kept from the first run
			// dead.
			relay.cut();
			Thread.sleep(500); // ganymed's reader sees the end of the stream
			// The second run gets a reloaded record and must still reach 100 percent;
			// MonitorStatusTimes "2" counts both runs, and accepted == 2 shows that a second TCP
			// link was made.
			new ProxyPingMonitor().run(false, KernelTestStore.reload(api, monitor), api, null);
			monitor = KernelTestStore.reload(api, monitor);
			assertTrue(KernelTestStore.text(monitor, "MonitorValue"),
					KernelTestStore.text(monitor, "MonitorValue").startsWith("PERCENT_GOOD=100,"));
			assertEquals("2", KernelTestStore.text(monitor, "MonitorStatusTimes"));
			assertEquals(2, relay.accepted);
		}
	}

	/** A TCP relay to a local port whose links can be cut, as a network failure does. */
	private static class Relay implements Closeable {
		/**
		 * Binds to the test host only, on a free port, with a backlog of 5.
		 */
		final ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName(KernelTestStore.HOST));
		/**
		 * CopyOnWriteArrayList, because the accept thread adds links while cut iterates on the
		 * test thread.
		 */
		final List<Socket> links = new CopyOnWriteArrayList<Socket>();
		/**
		 * volatile, so the test thread sees the count that only the accept thread increments.
		 */
		volatile int accepted;

		Relay(final int port) throws IOException {
			// One accept thread per relay. For each client it opens a socket to the target port
			// and starts two pumps, one per direction. The loop ends when accept throws, which
			// happens once close has shut the server socket.
			new Thread(() -> {
				try {
					while (true) {
						Socket in = server.accept();
						Socket out = new Socket(KernelTestStore.HOST, port);
						accepted++;
						links.add(in);
						links.add(out);
						pump(in, out);
						pump(out, in);
					}
				} catch (IOException closed) {
				}
			}).start();
		}

		/**
		 * Copies bytes one way until end of stream or until a socket is closed; the IOException
		 * from a cut just ends the thread.
		 */
		private static void pump(Socket from, Socket to) {
			new Thread(() -> {
				try {
					from.getInputStream().transferTo(to.getOutputStream());
				} catch (IOException cut) {
				}
			}).start();
		}

		/**
		 * The list is cleared after closing, so a later cut or close does not touch these sockets
		 * again; links made after a cut go into the emptied list.
		 */
		void cut() throws IOException {
			for (Socket s : links)
				s.close();
			links.clear();
		}

		/**
		 * The server closes first, so no new link is accepted while the existing ones are being
		 * cut.
		 */
		public void close() throws IOException {
			server.close();
			cut();
		}
	}

	@Test
	public void unixNamesDoNotGetTheWindowsPing() throws Exception {
		// With timeout 5000, count 3 and size 32, "Sun Solaris" gives "-sn host 32 3": size, then
		// count, with no timeout in the command; "Mac OS X" gets no command at all.
		assertEquals("/usr/sbin/ping -sn 127.0.0.1 32 3", ProxyPingPlatform.pingCommand("127.0.0.1", 5000, 3, 32, "Sun Solaris"));
		assertNull(ProxyPingPlatform.pingCommand("127.0.0.1", 5000, 3, 32, "Mac OS X"));
	}

	@Test
	public void optionLikeHostIsRefused() throws Exception {
		// "-f" would be read by ping as an option; the monitor puts n/a in both metrics, the
		// reason in STATUS, and sets the status to error.
		BusinessObject monitor = run("IP=-f::::kInitialPacketCount=2");
		assertEquals("PERCENT_GOOD=n/a,ROUND_TRIP_TIME=n/a,STATUS=invalid host name: -f",
				KernelTestStore.text(monitor, "MonitorValue"));
		assertEquals("error", KernelTestStore.text(monitor, "MonitorStatus"));
	}
}
