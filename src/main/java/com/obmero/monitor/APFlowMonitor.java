/*
 * Reads an access point's upstream and downstream traffic by SNMP and stores the values in the
 * monitor's result map. update looks up the equipment record and then takes one of two paths by
 * its connection type. For the table-style type, each walk result is scanned for an index whose
 * MAC form equals apOid. Otherwise getOidData matches a key to apOid or apName, and setDefault
 * screens the value for failure text. Failures write a STATUS entry and pass both flow item keys
 * to initItemsKey, and the four fields must be set before update runs.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;

import com.obmero.monitor.nls.APFlowMessage;
import com.obmero.utils.db.DBQueryUtils;
import com.obmero.utils.snmp.SnmpUtil;
import com.obmero.utils.snmp.SnmpWalk;
import com.obmero.utils.text.TextUtils;

import java.util.Map;

public class APFlowMonitor extends Monitor{

	/**
	 * SNMP OIDs walked for upstream and downstream traffic; apName and apOid select which AP's
	 * entry is kept.
	 */
	private String upsideOid;
	private String downsideOid;
	private String apName;
	private String apOid;
	
	@Override
	public boolean update() throws Exception {
		
		// The equipment's RecId comes from the base monitor, and the record supplies both the
		// connection type and the SNMP settings for each walk.
		BusinessObject machineBo = DBQueryUtils.queryOnlyBo("RecId", super.getEquipmentRecid(), "Equipment", api);
		
		String connectionType = machineBo.GetField("connectiontype").get_Value().toString();
		if("AUTELAN".equalsIgnoreCase(connectionType)){
			
			//监视上行流量
			SnmpWalk upside_snmpWalk = SnmpUtil.getSnmpWalkFromMachineBo(machineBo, upsideOid);
			Map<String, String> map = upside_snmpWalk.getTableAsMapsSingleOid();
			// A walk failure arrives as an "error" entry; its message becomes the status and the
			// method stops with false before the downstream walk.
			if(map.get("error") != null){
				
				super.returnValuemap.put(APFlowMessage.getStatus(), map.get("error"));
				super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApUpsideFlow()});
				super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApDownsideFlow()});
				return false;
			}
			
			boolean found = false;
			
			for(Map.Entry<String, String> entry : map.entrySet()){
				
				String key = entry.getKey();
				if(!key.endsWith("1")){
					continue;
				}
				
				// The last dot-separated part is dropped and the rest is turned into a MAC string
				// for comparison, so for a key "a.b.c.1" the id is "a.b.c"; a key with no dot
				// makes lastIndexOf return -1 and substring throw.
				String id = key.substring(0, key.lastIndexOf("."));
				
				String mac = TextUtils.stringToMac(id);
				
				if(mac.equals(this.apOid)){
					
					super.returnValuemap.put(APFlowMessage.getApUpsideFlow(), entry.getValue());
					found = true;
					break;
				}

			}
			
			// A missing AP sets the status but does not return, so the downstream walk still runs.
			if(!found){
				super.returnValuemap.put(APFlowMessage.getStatus(), "AP DONT EXIST");
				super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApUpsideFlow()});
				super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApDownsideFlow()});
			}
			
			//监视下行流量
			SnmpWalk downside_snmpWalk = SnmpUtil.getSnmpWalkFromMachineBo(machineBo, downsideOid);
			map = downside_snmpWalk.getTableAsMapsSingleOid();
			if(map.get("error") != null){
				
				super.returnValuemap.put(APFlowMessage.getStatus(), map.get("error"));
				super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApUpsideFlow()});
				super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApDownsideFlow()});
				return false;
			}
			
			found = false;
			
			for(Map.Entry<String, String> entry : map.entrySet()){
				
				String key = entry.getKey();
				
				String id = key.substring(0, key.lastIndexOf("."));
				
				String mac = TextUtils.stringToMac(id);
				
				// The first matching index wins and the method returns true immediately.
				if(mac.equals(this.apOid)){
					
					super.returnValuemap.put(APFlowMessage.getApDownsideFlow(), entry.getValue());
					found = true;
					return true;
				}

			}
			
			if(!found){
				super.returnValuemap.put(APFlowMessage.getStatus(), "AP DONT EXIST");
				super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApUpsideFlow()});
				super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApDownsideFlow()});
			}
		}else{
					
			SnmpWalk upside_snmpWalk = SnmpUtil.getSnmpWalkFromMachineBo(machineBo, upsideOid);
			// getOidData returns null both on a walk error (status already set) and when no key
			// matches, and either case ends update with false.
			String upsideValue = getOidData(upside_snmpWalk);
			if(upsideValue == null){
				return false;
			}
		
			
			SnmpWalk downside_snmpWalk = SnmpUtil.getSnmpWalkFromMachineBo(machineBo, downsideOid);
			String downsideValue = getOidData(downside_snmpWalk);
			if(downsideValue == null){
				return false;
			}
			
			// Values carrying failure text are stored as status by setDefault instead of as flow
			// readings.
			if(setDefault(upsideValue))
				super.returnValuemap.put(APFlowMessage.getApUpsideFlow(), upsideValue+"");
			if(setDefault(downsideValue))
				super.returnValuemap.put(APFlowMessage.getApDownsideFlow(), downsideValue+"");
		}
		
		// Both paths that reach here finish through the base class update, whose result is
		// returned.
		return super.update();
	}
	
	public String getOidData(SnmpWalk snmpWalk){
	
		Map<String, String> snmp_values = snmpWalk.snmpWalkMap();
		
		// Keys are checked in the map's iteration order, so the first key that equals apOid,
		// contains "error", or names apName decides the result.
		for(String key : snmp_values.keySet()) {
	
			String value = snmp_values.get(key);
			
			if(key.equals(this.apOid)) {
	
				return value;
			}else if(key.indexOf("error") != -1) {
	
				super.returnValuemap.put(APFlowMessage.getStatus(), value+"");
				return null;
			}else if(key.contains("=")) {
				
				// For a key "a.b.AP01=x" the text before the last "=" is "a.b.AP01", and the part
				// after its last dot, "AP01", is compared with apName.
				String name = key.substring(0,key.lastIndexOf("="));
				if(name.contains(".")) {
					name = name.substring(name.lastIndexOf(".")+1,name.length());
				}
				
				if(name.equals(this.apName)) {
					return value;
				}
			}	
		}
		
		return null;
	}
	
	/**
	 * Returns false and resets both flow items when the text looks like an SNMP or Java failure;
	 * value must not be null.
	 */
	public boolean setDefault(String value){
		
		// Matching is case-sensitive, so "Error" or "ERROR" passes as a normal value.
		if (value.indexOf("error") != -1 || value.contains("Exception")  || value.contains("noSuchObject")) {
			
			super.returnValuemap.put(APFlowMessage.getStatus(), value+"");
			super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApUpsideFlow()});
			super.returnValuemap.initItemsKey(new String[]{APFlowMessage.getApDownsideFlow()});
			return false;
		}else{
			
			return true;
		}
	}
	

	public String getUpsideOid() {
		return upsideOid;
	}
	public void setUpsideOid(String upsideOid) {
		this.upsideOid = upsideOid;
	}
	public String getDownsideOid() {
		return downsideOid;
	}
	public void setDownsideOid(String downsideOid) {
		this.downsideOid = downsideOid;
	}

	public String getApName() {
		return apName;
	}

	public void setApName(String apName) {
		this.apName = apName;
	}

	public String getApOid() {
		return apOid;
	}

	public void setApOid(String apOid) {
		this.apOid = apOid;
	}

}
