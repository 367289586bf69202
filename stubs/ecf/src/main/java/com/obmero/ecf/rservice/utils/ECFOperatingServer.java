/*
 * Stand-in for ECFOperatingServer of bundle com.obmero.ecf.rservice (absent): the remote node service,
 * which runs operations on a remote monitoring node (the node that owns a group tree, EccGroup.nodeid)
 * through ECF remote services instead of this server. No such node is connected here, so every
 * operation answers as a node that cannot be reached. Only the members that the SNMP Windows panel and the SNMP disk and disk error monitors call.
 */
package com.obmero.ecf.rservice.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import Siteview.Api.BusinessObject;

public class ECFOperatingServer {

	/** Operation code: test the connection to the equipment. */
	public static final int TEST_CONNECTION = 11;

	/**
	 * Runs the operation (e.g. {@link #TEST_CONNECTION}) for the equipment on the node; false when
	 * it fails or the node cannot be reached.
	 */
	public static boolean OperateEquipment(String nodeId, BusinessObject equipmentBo, int operation) {
		System.err.println("Remote node " + nodeId + " cannot be reached: operation " + operation + " not run.");
		return false;
	}

	/** The names (e.g. disks) the node finds for the monitor type on the equipment; none here. */
	public static List<String> getNeedMonitoringInfo(String nodeId, String equipmentRecId, String monitorType,
			int timeoutSeconds) {
		System.err.println("Remote node " + nodeId + " cannot be reached.");
		return new ArrayList<String>();
	}

	/** Id to name of what the node finds, or "error" to the reason. */
	public static Map<String, String> getNeedMonitoringNameInfos(String nodeId, String equipmentRecId,
			String monitorType, int timeoutSeconds) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("error", "Remote node " + nodeId + " cannot be reached.");
		return map;
	}
}
