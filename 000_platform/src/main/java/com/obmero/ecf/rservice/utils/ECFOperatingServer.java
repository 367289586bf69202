package com.obmero.ecf.rservice.utils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Operations on a distributed monitoring node through the remote services of bundle
 * com.obmero.ecf.rservice. The program runs without that bundle (the callers take it only when
 * Platform.getBundle("com.obmero.ecf.rservice") finds it); without it every call answers with an
 * error.
 */
public class ECFOperatingServer {

	static final String NOT_INSTALLED = "The remote service bundle com.obmero.ecf.rservice is not installed.";

	/**
	 * The names a monitor type can watch on an equipment of the node, as id (e.g. OID) to name;
	 * {"error": text} when it fails.
	 */
	public static Map<String, String> getNeedMonitoringNameInfos(String nodeId, String equipmentRecId,
			String monitorType, int timeout) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		result.put("error", NOT_INSTALLED);
		return result;
	}

	/**
	 * The names (e.g. hard disks) that a monitor type can watch on an equipment of the node; null
	 * when it fails.
	 */
	public static List<String> getNeedMonitoringInfo(String nodeId, String equipmentRecId, String monitorType,
			int timeout) {
		return null;
	}
}
