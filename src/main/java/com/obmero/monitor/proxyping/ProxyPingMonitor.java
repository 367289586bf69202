/*
 * Pings a target from a remote device over its equipment connection and records the share of
 * replies and the average round-trip time in returnValuemap. update reads the device OS, passes it
 * with the configured address, timeout, packet count and size to ProxyPingPlatform.proxyPing, and
 * turns the returned summed time and reply count into the two reported values. The setters store
 * configuration that update reads later, and update overwrites OS on each call.
 */
package com.obmero.monitor.proxyping;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.monitor.Monitor;
import com.obmero.monitor.machine.Equipment;
import com.obmero.monitor.proxyping.nls.ProxyPingMessage;
import com.obmero.monitor.tools.TextUtils;

public class ProxyPingMonitor extends Monitor{
	
	private int kInitialPacketCount = 3;
	private String IP = "";
	private int timeout = 5000;
	private int size =  32;
	private String OS = "";

	public boolean update(EquipmentConnection equipmentconn) {
		boolean flag = false;
		Equipment eq=getEquipmentInfo(equipmentRecid, api);
		  OS=eq.getOs();
		try{
			// A count of zero would make the percentage below divide by zero and would also go
			// into the ping command, so it is raised to one.
			if (kInitialPacketCount==0) kInitialPacketCount =1;	
			returnValuemap.initItemsKey(new String[]{ProxyPingMessage.getPERCENT_GOOD()});
			returnValuemap.initItemsKey(new String[]{ProxyPingMessage.getROUND_TRIP_TIME()});
			
			float[] pingResult = ProxyPingPlatform.proxyPing(equipmentconn,IP,timeout,kInitialPacketCount,size,OS);
			int packetCount = kInitialPacketCount;
			// FortiGate always sends 5 packets
			if(OS.toUpperCase().equals("FORTGATE")) packetCount = 5;
			// pingResult[1] is the reply count and pingResult[0] the summed time in milliseconds, as
			// returned by proxyPing.
			float packetReceived = pingResult[1];
			// Example: 2 replies out of 3 packets gives about 66.7 before formatting; the put
			// below then rounds the parsed text to a whole number.
			String percentGood = TextUtils.floatToString((packetReceived / packetCount) * 100f,0);
			float roundTripTime= 0.0F;
			// With no replies the average would divide by zero, so the time stays 0; otherwise,
			// for example, 30 ms summed over 3 replies gives 10 ms.
			if (packetReceived != 0.0F) {
				roundTripTime = pingResult[0] / packetReceived;
				if (roundTripTime <= 10.0F)
					roundTripTime = Float.parseFloat(TextUtils.format(roundTripTime, 2));
			}
			// Only a non-negative reply count is reported; otherwise an error is set and update
			// returns false.
			if(packetReceived>=0){
				returnValuemap.put(ProxyPingMessage.getPERCENT_GOOD(), String  
                        .valueOf(Math.round(Double.parseDouble(percentGood))));
				returnValuemap.put(ProxyPingMessage.getROUND_TRIP_TIME(), TextUtils.format(roundTripTime, 2));

	            flag = true;
			}
			else{
				returnValuemap.setError("connection error");
			}
			
		}catch (Exception e){
			// Any failure, such as an SSH error or a rejected host name, becomes the error text
			// and update returns false.
			returnValuemap.setError(e.getMessage());
		}
		return flag;
	
	}


	public String getIP() {
		return IP;
	}


	public void setIP(String ip) {
		IP = ip;
	}


	public int getTimeout() {
		return timeout;
	}


	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}


	public int getSize() {
		return size;
	}


	public void setSize(int size) {
		this.size = size;
	}


	public int getkInitialPacketCount() {
		return kInitialPacketCount;
	}


	public void setkInitialPacketCount(int kInitialPacketCount) {
		this.kInitialPacketCount = kInitialPacketCount;
	}
	
}
