package com.obmero.ecc.agent.message;

/** What an AgentMessage holds (MessageUtils.transForm). */
public enum MessageType {
	/** The server's request: a MessageProto.AcquireType. */
	AcquireType,
	/** An agent's memory reply: a MessageProto.MemoryMessage. */
	MemoryMessage,
	/** A SamProto.Sam of the monitoring nodes (SNMP disk, disk error), which com.obmero.monitor.Operating sends unwrapped. */
	Sam
}
