package com.obmero.ecc.agentservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The agents' replies waiting to be fetched, by the id of the request they answer. */
public class ReceiveMessageContainer {

	private static final ReceiveMessageContainer instance = new ReceiveMessageContainer();

	/**
	 * A concurrent map, so replies can be put and removed from different threads without locking.
	 * A second reply to the same id replaces the first.
	 */
	private final Map<String, byte[]> messages = new ConcurrentHashMap<String, byte[]>();

	public static ReceiveMessageContainer getInstance() {
		return instance;
	}

	/** Keeps a reply (the agent service calls this when one arrives). */
	public void putMessage(String id, byte[] message) {
		messages.put(id, message);
	}

	/** Takes the reply to the request out; null while there is none. */
	public byte[] removeMessage(String id) {
		// ConcurrentHashMap rejects null keys, so a null id is answered here. Each reply can be
		// taken only once.
		return id == null ? null : messages.remove(id);
	}
}
