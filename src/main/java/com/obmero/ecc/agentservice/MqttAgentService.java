package com.obmero.ecc.agentservice;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import Siteview.GuidUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obmero.ecc.agent.message.MessageType;
import com.obmero.ecc.agent.message.MessageUtils;
import com.obmero.ecc.kernel.scheduler.AgentMonitorProcessor;

/**
 * The agent service over an MQTT broker (setting itoss.agent.broker, by default the mosquitto of
 * this machine, tcp://127.0.0.1:1883). A message to an agent goes to the topic
 * "&lt;server&gt;/&lt;mac&gt;" (e.g. weadmin/server2agent/00:11:22:33:44:55) as a MessageUtils envelope; the
 * agents answer on weadmin/agent2server/&lt;mac&gt; with an envelope of the same id.
 */
public class MqttAgentService implements IAgentService, MqttCallback {

	public static final String DEFAULT_BROKER = "tcp://127.0.0.1:1883";
	/** The topics the agents answer on: REPLY_TOPIC + "/" + their MAC. */
	public static final String REPLY_TOPIC = "weadmin/agent2server";

	private static final Logger log = LoggerFactory.getLogger(MqttAgentService.class);

	private final String broker;
	private MqttClient client;

	public MqttAgentService() {
		this(System.getProperty("itoss.agent.broker", DEFAULT_BROKER));
	}

	public MqttAgentService(String broker) {
		this.broker = broker;
	}

	public AgentType getAgentType() {
		return AgentType.MQTT;
	}

	/**
	 * Publishes the payload to the agent. A payload that is no envelope (the SNMP disk monitor's SamProto requests) is
	 * wrapped in one with a new id.
	 *
	 * @throws IllegalStateException when the broker cannot be reached
	 */
	public String sendMessage(String server, String mac, byte[] payload) {
		// An envelope keeps its id, so the reply arrives under the id the caller already holds.
		String id = MessageUtils.getId(payload);
		if (id == null) {
			id = GuidUtils.CreateGuid();
			// Any payload that is not an envelope is typed Sam, whatever it holds.
			payload = MessageUtils.transForm(payload, MessageType.Sam, id);
		}
		try {
			MqttMessage message = new MqttMessage(payload);
			// QoS 1 delivers at least once, so an agent may receive the same message twice.
			message.setQos(1);
			client().publish(server + "/" + mac, message);
			return id;
		} catch (MqttException e) {
			throw new IllegalStateException("The agent broker " + broker + " cannot be reached: " + e.getMessage(), e);
		}
	}

	/** The connection to the broker, made on first use, listening to the agents' replies. */
	private synchronized MqttClient client() throws MqttException {
		// A client that lost its connection is reconnected under the same client id instead of
		// being replaced.
		if (client != null && client.isConnected())
			return client;
		if (client == null) {
			client = new MqttClient(broker, "itoss-" + GuidUtils.CreateGuid(), new MemoryPersistence());
			client.setCallback(this);
		}
		MqttConnectOptions options = new MqttConnectOptions();
		// A clean session drops the broker's subscriptions on every connect, so the subscribe
		// below must follow each connect, not only the first.
		options.setCleanSession(true);
		client.connect(options);
		// "#" matches every agent's MAC under the reply topic.
		client.subscribe(REPLY_TOPIC + "/#", 1);
		return client;
	}

	/** Closes the connection to the broker. */
	public synchronized void close() {
		if (client == null)
			return;
		try {
			if (client.isConnected())
				client.disconnect();
			client.close();
		} catch (MqttException e) {
			log.warn("agent broker connection not closed: " + e.getMessage());
		}
		// Cleared even when closing failed, so the next client() call builds a new client.
		client = null;
	}

	/**
	 * An agent's reply: to the monitor waiting for it, else (without its envelope) into
	 * ReceiveMessageContainer under its id.
	 */
	public void messageArrived(String topic, MqttMessage message) {
		byte[] reply = message.getPayload();
		String id = MessageUtils.getId(reply);
		// Anything without an id cannot be matched to a request.
		if (id == null) {
			log.warn("message on " + topic + " is no agent message; dropped");
			return;
		}
		// A waiting monitor takes the whole envelope; otherwise only the content is kept.
		if (AgentMonitorProcessor.getInstance().process(id, reply))
			return;
		try {
			ReceiveMessageContainer.getInstance().putMessage(id, MessageUtils.getMessage(reply));
		} catch (InvalidProtocolBufferException e) {
			log.warn("agent message " + id + " unreadable: " + e.getMessage());
		}
	}

	public void connectionLost(Throwable cause) {
		// Nothing reconnects here. The next sendMessage reconnects through client().
		log.warn("agent broker " + broker + " connection lost: " + cause.getMessage());
	}

	public void deliveryComplete(IMqttDeliveryToken token) {
	}
}
