package com.obmero.monitor;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;

import com.obmero.ecc.agentservice.IAgentService;
import com.obmero.sam.message.SamProto;

import siteview.forms.common.SiteviewServiceMgr;

/**
 * Requests to the agent of a monitoring node: which names (disks, ...) a monitor type can watch
 * on an equipment of that node. The request is a SamProto.Sam whose one GetInfo names the
 * equipment (id) and the monitor type (name); the reply, fetched from ReceiveMessageContainer
 * under the returned id, is a Sam listing the names.
 */
public class Operating {

	/**
	 * Target passed to the agent service with each request, ahead of the node's mac.
	 */
	static final String SERVER = "weadmin/server2agent";

	/** Asks for the names of a monitor type on an equipment; returns the request's id. */
	public static String getNeedMonitoringNamesInfo(String mac, String monitorType, String machineId, int timeout)
			throws SiteviewException {
		// Looked up on every call; null means the service is not registered, and the request fails
		// before anything is sent.
		IAgentService service = (IAgentService) SiteviewServiceMgr.getInstance().getService("AgentService");
		if (service == null)
			throw new SiteviewException("The agent service is not running.");
		SamProto.Sam request = SamProto.Sam.newBuilder()
				.setOperationMonitor(SamProto.OperationMonitor.newBuilder()
						.addGetInfo(SamProto.GetInfo.newBuilder().setId(machineId).setName(monitorType)))
				.build();
		// Returns as soon as the request is sent; the reply arrives later under the returned id.
		return service.sendMessage(SERVER, mac, request.toByteArray());
	}

	/** As getNeedMonitoringNamesInfo, for the equipment and type of the monitor record. */
	public static String getNeedMonitoringInfo(String mac, BusinessObject monitorBo, int timeout)
			throws SiteviewException {
		String machineId = monitorBo.GetField("EquipmentId").get_Value().toString();
		String monitorType = monitorBo.GetField("MonitorType").get_Value().toString();
		return getNeedMonitoringNamesInfo(mac, monitorType, machineId, timeout);
	}
}
