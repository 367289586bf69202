/*
 * Entry point for the automated task: it reads the current API and business object from the params
 * map, resolves the equipment from the object's "machine" field, and runs an AgentMemoryMonitor on
 * it with this class's logger. It has no custom configuration UI, and run and getConfig both
 * return null.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.monitor.machine.Equipment;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import siteview.IAutoTaskExtension;

public class AgentMemoryMonitorBundle implements IAutoTaskExtension
{
	public String run(Map<String, Object> params) throws Exception
	{
		String equipmentRecid = "";
		ISiteviewApi api = (ISiteviewApi) params.get("_CURAPI_");
		BusinessObject bo = (BusinessObject) params.get("_CUROBJ_");

		// The field value is dereferenced with toString, so a null value ends run with an
		// exception.
		equipmentRecid = bo.GetField("machine").get_Value().toString();
		Equipment equipment = Monitor.getEquipmentInfo(equipmentRecid, api);
		AgentMemoryMonitor agentmemory=new AgentMemoryMonitor(equipment);
		agentmemory.run(false, bo, api, _log,new Object[]{equipment});
		return null;
	}

	public boolean hasCustomUI()
	{
		return false;
	}

	public void creatConfigUI(Composite parent, Map<String, String> params)
	{
	}

	public Map<String, String> getConfig()
	{
		return null;
	}

	private static Logger _log = LoggerFactory.getLogger(AgentMemoryMonitorBundle.class);

}
