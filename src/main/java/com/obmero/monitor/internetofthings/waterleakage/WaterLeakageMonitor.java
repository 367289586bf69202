/*
 * Re-reads this monitor's record by RecId, turns its MonitorStatus into the boolean result and
 * splits its MonitorValue into returnValuemap entries.
 */
package com.obmero.monitor.internetofthings.waterleakage;

import Siteview.Api.BusinessObject;
import Siteview.SiteviewException;

import com.obmero.monitor.Monitor;
import com.obmero.utils.db.DBUtils;

import java.util.List;

public class WaterLeakageMonitor extends Monitor {

	public boolean update() {
		
		boolean flag = false;
		String monitorValue = "";
		String monitorStatus ="";
		 
		BusinessObject monitor = null;
		try
		{
			List<BusinessObject> monitorList = DBUtils.getBusinessBos("RecId", monitorbo.get_RecId(), "monitor", api);
			if(monitorList.size() > 0){
				monitor = monitorList.get(0);
				
				// get_Value: "" where no device has stored a value yet (a new monitor)
				monitorValue = monitor.GetField("MonitorValue").get_Value().toString();
				monitorStatus = monitor.GetField("MonitorStatus").get_Value().toString();
			}

			// Matching ignores case, so the "GOOD" stored by the status combo yields true; any
			// other status, including "" when no record was found, leaves false.
			if(monitorStatus.equalsIgnoreCase("good")){
				flag = true;
			}else if(monitorStatus.equalsIgnoreCase("error")){
				flag = false;
			}
		} catch (SiteviewException e)
		{
			e.printStackTrace();
		}
		
		
		
		try{
			if (!"".equals(monitorValue)){
				// The -1 limits keep empty pieces, so "ISNOTLEAK=1,SN=" maps ISNOTLEAK to "1" and
				// SN to "", and a piece without exactly one "=" maps to "".
				for (String entry: monitorValue.split(",",-1)) {
					String[] parts = entry.split("=",-1);
					returnValuemap.put(parts[0], parts.length == 2 ? parts[1] : "");
					
				}
			}
		}
		catch(Exception e){

			returnValuemap.setError(e.getMessage());
		}
		return flag;
	}

}
