/*
 * Reads SNMP values from the monitored equipment. With a single oid set, it does one GET, falls
 * back to a walk of that OID when the agent answers noSuchInstance, and decodes hex-encoded text.
 * With no oid, it GETs every OID saved as an EccMonitorCount record for this monitor and reports
 * each value under its display name. Values and errors go into returnValuemap, and false is
 * returned on an exception, on a reply containing "error", or when there is no oid and no saved
 * counter.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;

import com.obmero.ecc.kernel.core.EccSchedulerManager;
import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.util.DataMap;
import com.obmero.monitor.nls.SnmpMIBMessage;
import com.obmero.monitor.tools.SnmpTools;
import com.obmero.monitor.tools.TextUtils;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.snmp.SnmpGet;
import com.obmero.utils.snmp.SnmpUtil;
import com.obmero.utils.snmp.SnmpWalk;
import com.obmero.utils.tools.ValidateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SnmpMIBMonitor extends Monitor {
	/**
	 * When null or empty, the saved counter records are queried instead.
	 */
	private String oid;

	@Override
	public boolean update() throws Exception {
		try {
			// oidNames maps each saved OID (savename) to its display name (showname); oids keeps
			// the order in which they are queried.
			Map<String, String> oidNames = new HashMap<String, String>();
			List<String> oids = new ArrayList<String>();

			// A failure reading the counters is swallowed and leaves both collections empty.
			try{
				Collection collection = DBQueryUtils.getBussCollection(
						"monitorid", monitorbo.get_RecId(), "EccMonitorCount",
						api);
				Iterator iterator = collection.iterator();
	
				while (iterator.hasNext()) {
					BusinessObject counterBo = (BusinessObject) iterator.next();
					String key = counterBo.GetField("savename")
							.get_NativeValue().toString();
					String value = counterBo.GetField("showname")
							.get_NativeValue().toString();
					oidNames.put(key, value);
					oids.add(key);
				}
			}catch(Exception e){
				
			}
			
			BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId",
					equipmentRecid, "Equipment", api);
			
			if (oid != null && !"".equals(oid)) {
				SnmpGet snmpGet = SnmpUtil.getSnmpGet(machineBo, oid);
				String value = snmpGet.snmpGet();
				if (value != null) {
					// Any reply containing "error" is reported under the status item and the
					// update fails.
					if(value.indexOf("error")!=-1){
						returnValuemap.setReturnItems(SnmpMIBMessage.getSTATUS(), value);
						return false;
					}else if (value.contains("noSuchInstance")) {
						value = "";
						SnmpWalk snmpWalk = null;
						// The walk comes from the equipment's connection data while the scheduler
						// runs, or else is built from the monitor record with the current API.
						if(EccSchedulerManager.isStartScheduler()){
							DataMap datamap = EquipmentConnectionManager.getEquipmentDataMap(getEquipmentRecid());
							snmpWalk = SnmpTools.getSnmpWalkFromDataMap(datamap,oid);
						}else{
							snmpWalk = SnmpUtil.getSnmpWalkFromMonitorBo(monitorbo,oid,EccSchedulerManager.getCurrentSiteviewApi());
						}
						Map<String, String> walked = snmpWalk.snmpWalkMap();
						for (Map.Entry<String, String> entry : walked.entrySet()) {
							// Walked values are joined in the map's iteration order, each followed
							// by a space, so "a" and "b" give "a b ".
							value += entry.getValue() +" ";
						}
						returnValuemap.setReturnItems(oid, value);
					}else {
						// Hex-looking colon text is decoded: "00" pairs are dropped and the rest
						// is joined and turned into bytes, so "41:00:42" becomes "4142" before it
						// is read back as a String in the platform charset.
						if(value.contains(":")&&ValidateUtils.isHexNetworkName(value)){
							String[] hexArr = value.split(":");
							StringBuilder sb = new StringBuilder();
							for(String hex:hexArr){
								if("00".equals(hex)){
									continue;
								}
								sb.append(hex);
							}
							value = new String(TextUtils.hexStringToBytes(sb.toString()));
						}
						if(value.contains(",")){
							// Commas become spaces.
							value = value.replaceAll(",", " ");
						}
					}
				} else {
					// A null reply is reported as this text and still counts as success.
					value = "value is null";
				}
				returnValuemap.setReturnItems(oid, value);
				return true;
			} else if (oids.size() > 0) {
				String[] oidsStr = new String[oids.size()];
				for (int i = 0; i < oids.size(); i++) {
					oidsStr[i] = oids.get(i);
				}
				SnmpGet snmpGet = SnmpUtil.getSnmpGet(machineBo, oidsStr);

				List<String> values = snmpGet.snmpGetLists();
				if (values != null && values.size() > 0) {
					if(values.get(0).indexOf("error")!=-1){
						returnValuemap.setReturnItems(SnmpMIBMessage.getSTATUS(), values.get(0));
						return false;
					}else{
						// Values are matched to OIDs by position, so the i-th value must answer
						// the i-th OID; each result is keyed by display name rather than OID.
						for (int i = 0; i < values.size(); i++) {
							String counterOid = oids.get(i);
							String oidName = oidNames.get(counterOid);
							
							String value = values.get(i);
							if(value!=null&&value.contains(":")){
								value = TextUtils.getHexNetworkName(value);
							}
							returnValuemap.setReturnItems(oidName, value);
						}
						return true;
					}
					
				} else {
					// A null or empty reply list counts as success with nothing reported.
					return true;
				}
			} else {
				returnValuemap.setReturnItems(SnmpMIBMessage.getSTATUS(), "oid is null");
			}
			return false;
		} catch (Exception e) {
			// Any exception becomes the status item with its message.
			returnValuemap.setReturnItems(SnmpMIBMessage.getSTATUS(), e.getMessage());
			return false;
		}
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
}
