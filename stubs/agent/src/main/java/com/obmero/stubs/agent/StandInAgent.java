package com.obmero.stubs.agent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import com.obmero.ecc.agent.message.MessageProto;
import com.obmero.ecc.agent.message.MessageType;
import com.obmero.ecc.agent.message.MessageUtils;
import com.obmero.ecc.agentservice.MqttAgentService;

/**
 * Stands in for the program's agent on a monitored host (agent memory monitor), which cannot be had: over the MQTT
 * broker it takes the requests to its MAC (weadmin/server2agent/&lt;mac&gt;) and answers a memory
 * request (AcquireType memory) on weadmin/agent2server/&lt;mac&gt; with a MemoryMessage read from
 * this machine's /proc/meminfo (or another file in its format), under the request's id. When the
 * file cannot be read it answers with isError and the reason.
 *
 * By hand: mvn -q exec:java -Dexec.mainClass=com.obmero.stubs.agent.StandInAgent -Dexec.args="&lt;mac&gt; [meminfo file]"
 * (broker: -Ditoss.agent.broker, by default tcp://127.0.0.1:1883).
 */
public class StandInAgent implements MqttCallback {

	public static final String REQUEST_TOPIC = "weadmin/server2agent";

	private final String broker;
	private final String mac;
	private final Path meminfo;
	private MqttClient client;

	public StandInAgent(String broker, String mac, Path meminfo) {
		this.broker = broker;
		this.mac = mac;
		this.meminfo = meminfo;
	}

	public void start() throws MqttException {
		client = new MqttClient(broker, "agent-" + mac.replace(":", ""), new MemoryPersistence());
		client.setCallback(this);
		MqttConnectOptions options = new MqttConnectOptions();
		options.setCleanSession(true);
		client.connect(options);
		client.subscribe(REQUEST_TOPIC + "/" + mac, 1);
	}

	public void stop() throws MqttException {
		if (client.isConnected())
			client.disconnect();
		client.close();
	}

	public void messageArrived(String topic, MqttMessage message) throws Exception {
		byte[] request = message.getPayload();
		if (MessageUtils.getType(request) != MessageType.AcquireType)
			return;
		MessageProto.AcquireType acquire = MessageProto.AcquireType.parseFrom(MessageUtils.getMessage(request));
		if (acquire.getType() != MessageProto.AcquireType.Metrictype.memory)
			return;
		byte[] reply = MessageUtils.transForm(memory().toByteArray(), MessageType.MemoryMessage,
				MessageUtils.getId(request));
		MqttMessage answer = new MqttMessage(reply);
		answer.setQos(1);
		client.publish(MqttAgentService.REPLY_TOPIC + "/" + mac, answer);
	}

	/** MemTotal, MemFree, Buffers, Cached, SwapTotal, SwapFree of the file, in bytes. */
	MessageProto.MemoryMessage memory() {
		Map<String, Long> kb = new HashMap<String, Long>();
		try {
			for (String line : Files.readAllLines(meminfo, StandardCharsets.US_ASCII)) {
				String[] parts = line.split(":\\s*|\\s+");
				if (parts.length >= 2)
					kb.put(parts[0], Long.parseLong(parts[1]));
			}
		} catch (IOException | NumberFormatException e) {
			return MessageProto.MemoryMessage.newBuilder().setIsError(true)
					.setErrorMessage("cannot read " + meminfo + ": " + e).build();
		}
		if (!kb.containsKey("MemTotal") || !kb.containsKey("MemFree"))
			return MessageProto.MemoryMessage.newBuilder().setIsError(true)
					.setErrorMessage("no MemTotal or MemFree in " + meminfo).build();
		long swapTotal = bytes(kb, "SwapTotal", 0);
		long swapFree = bytes(kb, "SwapFree", 0);
		return MessageProto.MemoryMessage.newBuilder().setTotal(bytes(kb, "MemTotal", 0))
				.setFree(bytes(kb, "MemFree", 0)).setBuffers(bytes(kb, "Buffers", -1))
				.setCached(bytes(kb, "Cached", -1)).setSwpTotal(swapTotal).setSwpFree(swapFree)
				.setSwpUsed(swapTotal - swapFree).build();
	}

	private static long bytes(Map<String, Long> kb, String key, long missing) {
		Long v = kb.get(key);
		return v == null ? missing : v * 1024;
	}

	public void connectionLost(Throwable cause) {
		System.err.println("stand-in agent " + mac + ": broker connection lost: " + cause);
	}

	public void deliveryComplete(IMqttDeliveryToken token) {
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: StandInAgent <mac> [meminfo file]");
			System.exit(2);
		}
		String broker = System.getProperty("itoss.agent.broker", MqttAgentService.DEFAULT_BROKER);
		StandInAgent agent = new StandInAgent(broker, args[0], Paths.get(args.length > 1 ? args[1] : "/proc/meminfo"));
		agent.start();
		System.out.println("stand-in agent " + args[0] + " on " + broker + "; Ctrl-C ends it");
		Thread.currentThread().join();
	}
}
