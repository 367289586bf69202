package com.obmero.utils.entities;

/** A monitoring node other than the program's own, reached through the agent at its MAC. */
public class TreeRootObject extends TreeObject {

	private final String mac;

	public TreeRootObject(String nodeId, String mac) {
		super(nodeId);
		this.mac = mac;
	}

	/** The MAC of the node's agent; null or empty when it has none. */
	public String getMac() {
		return mac;
	}
}
