// Stands in for the Elasticsearch 7.9.3 server that holds the monitor log, alarm log, status
// statistics and syslog indices: a real single-node Elasticsearch started in this JVM on 127.0.0.1.
package com.obmero.stubs.elasticsearch;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.node.InternalSettingsPreparer;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * A single-node Elasticsearch with the Netty4 HTTP transport, bound to 127.0.0.1 on the given
 * HTTP port, keeping its data under the given folder. Run standalone with
 * {@code main [httpPort] [dataPath]} (defaults 9200 and target/es-data).
 */
public class EmbeddedElasticsearch extends Node {

	public EmbeddedElasticsearch(int httpPort, Path dataPath) {
		// Disk-based allocation is off here, unlike a default Elasticsearch, which stops putting
		// shards on a nearly full disk.
		super(InternalSettingsPreparer.prepareEnvironment(Settings.builder()
				.put("path.home", dataPath.resolve("home").toString())
				.put("path.data", dataPath.resolve("data").toString())
				.put("cluster.name", "itoss-embedded")
				.put("node.name", "itoss-embedded")
				.put("network.host", "127.0.0.1")
				.put("http.port", httpPort)
				.put("transport.port", "9300-9400")
				.put("discovery.type", "single-node")
				.put("cluster.routing.allocation.disk.threshold_enabled", false)
				.build(), Collections.emptyMap(), null, () -> "itoss-embedded"),
				List.of(Netty4Plugin.class), true);
	}

	/** Starts a node and waits until its cluster health is at least yellow. */
	public static EmbeddedElasticsearch startNode(int httpPort, Path dataPath) throws Exception {
		// The server's own assertions (on under test runners) fail on cgroup v2 machines
		// (OsProbe); a server runs without them.
		EmbeddedElasticsearch.class.getClassLoader().setPackageAssertionStatus("org.elasticsearch", false);
		Files.createDirectories(dataPath.resolve("home"));
		EmbeddedElasticsearch node = new EmbeddedElasticsearch(httpPort, dataPath);
		node.start();
		node.client().admin().cluster().prepareHealth().setWaitForYellowStatus().get();
		return node;
	}

	private static EmbeddedElasticsearch shared;

	/**
	 * For tests: one node per JVM on a free port with a fresh data folder, closed when the JVM
	 * ends; the program's setting "es.url" (ElasticSearchIndexerImpl) is pointed at it.
	 */
	public static synchronized EmbeddedElasticsearch startShared() throws Exception {
		if (shared == null) {
			int port;
			try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
				port = s.getLocalPort();
			}
			Path data = Files.createTempDirectory("es-test");
			shared = startNode(port, data);
			System.setProperty("es.url", "127.0.0.1:" + port);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					shared.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}));
		}
		return shared;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9200;
		Path data = Paths.get(args.length > 1 ? args[1] : "target/es-data");
		EmbeddedElasticsearch node = startNode(port, data);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				node.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		System.out.println("Elasticsearch 7.9.3 listening on http://127.0.0.1:" + port + " (data " + data.toAbsolutePath() + ")");
		Thread.currentThread().join();
	}
}
