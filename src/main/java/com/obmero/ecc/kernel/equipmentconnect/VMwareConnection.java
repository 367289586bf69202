package com.obmero.ecc.kernel.equipmentconnect;

import java.net.URL;
import java.util.HashMap;

import com.obmero.ecc.kernel.util.DataMap;
import com.vmware.vim25.PerfCounterInfo;
import com.vmware.vim25.mo.ServiceInstance;

/**
 * vCenter or ESXi over the vSphere web service (yavijava), and its performance counters:
 * "group.name.rollup" (e.g. "cpu.usage.average") to counter id and back.
 */
public class VMwareConnection extends EquipmentConnection {

	private ServiceInstance serviceInstance;
	private final HashMap<String, Integer> countersIdsMap = new HashMap<String, Integer>();
	private final HashMap<Integer, String> countersIdsStrMap = new HashMap<Integer, String>();

	public VMwareConnection(DataMap configMap) {
		super(configMap);
	}

	public boolean connect() {
		close();
		try {
			URL url = new URL("https://" + getServerAddress() + ":" + getPort(443) + "/sdk");
			ServiceInstance si = new ServiceInstance(url, configMap.getString("username"),
					configMap.getString("passwd"), true);
			// Cleared and refilled on each connect, before serviceInstance is set.
			countersIdsMap.clear();
			countersIdsStrMap.clear();
			for (PerfCounterInfo info : si.getPerformanceManager().getPerfCounter()) {
				// For example, group "cpu", name "usage" and rollup average give
				// "cpu.usage.average". If two counters share a name, the later id wins in
				// countersIdsMap.
				String name = info.getGroupInfo().getKey() + "." + info.getNameInfo().getKey() + "."
						+ info.getRollupType();
				countersIdsMap.put(name, info.getKey());
				countersIdsStrMap.put(info.getKey(), name);
			}
			serviceInstance = si;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean isConnected() {
		try {
			// currentTime() is a round trip to the server. Any exception, such as an expired
			// session, counts as not connected.
			return serviceInstance != null && serviceInstance.currentTime() != null;
		} catch (Exception e) {
			return false;
		}
	}

	public ServiceInstance getServiceInstance() {
		return serviceInstance;
	}

	/**
	 * The live maps are returned, not copies, so callers see them refilled when connect() runs
	 * again.
	 */
	public HashMap<String, Integer> getCountersIdsMap() {
		return countersIdsMap;
	}

	public HashMap<Integer, String> getCountersIdsStrMap() {
		return countersIdsStrMap;
	}

	public void close() {
		if (serviceInstance != null) {
			try {
				serviceInstance.getServerConnection().logout();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Nulled even when logout fails, so isConnected() turns false.
			serviceInstance = null;
		}
	}
}
