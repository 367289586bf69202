package com.obmero.ecc.agentservice;

/**
 * The service that talks to the agents on the monitoring nodes (registered as "AgentService",
 * see siteview.forms.common.SiteviewServiceMgr). Replies go to ReceiveMessageContainer.
 */
public interface IAgentService {

	/**
	 * Sends a message to the agent with that MAC over the server's topic (e.g. "weadmin/server2agent").
	 *
	 * @return the id of the message, under which its reply arrives
	 */
	String sendMessage(String server, String mac, byte[] payload);
}
