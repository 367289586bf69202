package com.obmero.utils.entities;

/** The root of one monitoring node's tree: the node, with the MAC address of its agent. */
public class TreeRootObject extends TreeObject {

	private final String mac;

	public TreeRootObject(String id, String name, String mac) {
		super(id, name);
		// Unlike the other tree nodes, the MAC address is not defaulted and may be null.
		this.mac = mac;
	}

	/** The MAC address of the node's agent; null or empty when it has none. */
	public String getMac() {
		return mac;
	}
}
