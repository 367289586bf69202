package com.obmero.ecc.agentservice;

/** How the agent service talks to the agents: XML over XMPP, or protobuf (MessageProto) over MQTT. */
public enum AgentType {
	/**
	 * This decides the message form; MqttAgentService reports MQTT.
	 */
	XMPP, MQTT
}
