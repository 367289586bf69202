/*
 * Plugs the AP flow monitor into the auto-task framework: run takes the current business object
 * and API from the parameter map, copies the object's fields into a new APFlowMonitor, and runs
 * it.
 */
package com.obmero.monitor.bundle;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.monitor.APFlowMonitor;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import siteview.IAutoTaskExtension;

public class APFlowMonitorBundle implements IAutoTaskExtension{

	private static Logger _log = LoggerFactory.getLogger(APFlowMonitorBundle.class);
	
	@Override
	public String run(Map<String, Object> params) throws Exception {

		BusinessObject bo = (BusinessObject)params.get("_CUROBJ_");
		ISiteviewApi api = (ISiteviewApi)params.get("_CURAPI_");
		
		
		// The machine field is the equipment RecId, and base1 to base4 hold upside OID, downside
		// OID, AP name and AP OID, in the order the setters below take them.
		String machineId = bo.GetField("machine").get_Value().toString();
		String upsideOid = bo.GetField("base1").get_Value().toString();
		String downsideOid = bo.GetField("base2").get_Value().toString();
		String apName = bo.GetField("base3").get_Value().toString();
		String apOid = bo.GetField("base4").get_Value().toString();
		
		APFlowMonitor monitor = new APFlowMonitor();
		monitor.setEquipmentRecid(machineId);
		monitor.setUpsideOid(upsideOid);
		monitor.setDownsideOid(downsideOid);
		monitor.setApName(apName);
		monitor.setApOid(apOid);
		
		// All setters must run first, since the monitor reads its fields during the run; this
		// method returns null once run completes.
		monitor.run(false, bo, api, _log);
		
		
		return null;	
	}

	@Override  
	public boolean hasCustomUI() {
		// No custom configuration UI is offered, so creatConfigUI is left empty and getConfig
		// returns null.
		return false;
	}

	@Override
	public void creatConfigUI(Composite parent,Map<String, String> params) {

	}

	@Override
	public Map<String, String> getConfig() {
		return null;
	}

}
