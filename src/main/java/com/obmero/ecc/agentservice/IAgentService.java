package com.obmero.ecc.agentservice;

/**
 * The service that talks to the agents on the monitoring nodes (registered as "AgentService",
 * see siteview.forms.common.SiteviewServiceMgr). Replies go to AgentMonitorProcessor when a monitor
 * waits for them (the agent memory monitor), else to ReceiveMessageContainer.
 */
public interface IAgentService {

	/** How this service talks to the agents, which decides the form of the messages. */
	AgentType getAgentType();

	/**
	 * Sends a message to the agent with that MAC over the server's topic (e.g. "weadmin/server2agent").
	 *
	 * @return the id of the message, under which its reply arrives
	 */
	String sendMessage(String server, String mac, byte[] payload);
}
