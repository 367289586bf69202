/*
 * Reads a device's power status over SNMP into the monitor's result map. The equipment record's
 * model selects the power OID, and a GET, retried once as GET-NEXT, fetches it. Failures store the
 * reply under STATUS and return false, while success defers to the superclass update.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

import com.obmero.monitor.nls.PowerStatusMessage;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.mib.EquipmentType;
import com.obmero.utils.mib.NetWorkOid;
import com.obmero.utils.snmp.SnmpGet;
import com.obmero.utils.snmp.SnmpUtil;

/**
 * 电源检测监测器
 * 从snmp获取电源情况
 */
public class PowerStatusMonitor extends Monitor {

	public boolean update() throws Exception {
		
		
		BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId",getEquipmentRecid(),"Equipment",api);
		
		NetWorkOid oids=EquipmentType.getEquipmentType().getEquipmentOids(api, machineBo.GetField("EquipmentModel").get_Value().toString());
		
		String oid = "";
		if(oids != null)oid = oids.getPowerOID();
		// When the model has no OID mapping, or its power OID is empty, the method stops here
		// before any SNMP request is sent.
		if("".equals(oid)) {
			returnValuemap.put(PowerStatusMessage.getSTATUS(), "OID IS NULL");
			return false;
		}
		SnmpGet snmpGet=SnmpUtil.getSnmpGet(machineBo,oid);

		String reply = snmpGet.snmpGet();	
		
		if(reply.indexOf("error") != -1) {
			reply = snmpGet.snmpGetNext();	

		}
		
		// Success needs the reply to contain none of "error", "Exception" or "noSuchInstance".
		if(reply.indexOf("error") == -1 && !reply.contains("Exception")&& !reply.contains("noSuchInstance")){
			returnValuemap.put(PowerStatusMessage.getPOWER_STATUS(), reply);
			
		}else{
			returnValuemap.put(PowerStatusMessage.getSTATUS(), reply);
			returnValuemap.initItemsKey(new String[]{
					PowerStatusMessage.getPOWER_STATUS() });
			return false;
		}
		
		return super.update();
	}
	public void setApi(ISiteviewApi api){
		this.api = api;
	}
}
