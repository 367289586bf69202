package com.obmero.utils.entities;

/** A group of the monitoring tree (EccGroup), with the monitoring node that runs it. */
public class TreeGroupObject extends TreeObject {

	private final String nodeid;

	/**
	 * A null node id becomes "", so getNodeid never returns null.
	 */
	public TreeGroupObject(String id, String name, String nodeid) {
		super(id, name);
		this.nodeid = nodeid == null ? "" : nodeid;
	}

	/** The node that monitors the group ("se": this server). */
	public String getNodeid() {
		return nodeid;
	}
}
