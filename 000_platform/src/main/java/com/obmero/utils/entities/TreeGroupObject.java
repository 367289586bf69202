package com.obmero.utils.entities;

/** A group of equipment (an EccGroup record) and the monitoring node that runs its monitors. */
public class TreeGroupObject extends TreeObject {

	private final String nodeid;

	public TreeGroupObject(String recId, String nodeid) {
		super(recId);
		this.nodeid = nodeid;
	}

	/** The monitoring node's id; "se" for this program's own (the cluster centre). */
	public String getNodeid() {
		return nodeid;
	}
}
