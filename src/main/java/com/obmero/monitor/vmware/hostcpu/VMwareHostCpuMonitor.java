/*
 * Collects CPU figures for the ESX hosts reachable through a VMware connection and stores them as
 * named return items. update resolves the names in counterNames to counter ids through maps held
 * by the connection, queries the performance manager once per host, and writes core count,
 * utilization, used capacity and total capacity under keys from VMwareHostCpuMessage. A missing
 * input or any thrown exception ends with all four items set to "n/a" and a false result; only the
 * success path reaches super.update().
 */
package com.obmero.monitor.vmware.hostcpu;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.VMwareConnection;
import com.obmero.monitor.Monitor;
import com.obmero.monitor.tools.VMwareTools;
import com.obmero.monitor.vmware.hostcpu.nls.VMwareHostCpuMessage;
import com.vmware.vim25.PerfEntityMetricBase;
import com.vmware.vim25.PerfMetricId;
import com.vmware.vim25.PerfQuerySpec;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.PerformanceManager;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.HashMap;
import java.util.Map;

public class VMwareHostCpuMonitor extends Monitor {
	/**
	 * The index comments must match the order used when reading values back by name;
	 * wantedNames mirrors this array so lookups stay aligned.
	 */
	String[] counterNames = new String[] {
			// cpu
			"cpu.usage.average", // 0
			"cpu.usagemhz.average", // 1
			"cpu.totalCapacity.average" // 2
	};

	@Override
	public boolean update(EquipmentConnection equipmentconn) throws Exception {
		// The whole body sits in one try, so a failed cast, a counter name absent from
		// countersIdsMap (intValue on a null lookup) or a failed query all end in the same "n/a"
		// result.
		try {
			if (equipmentconn == null) {
				setReturnValueNaN();
				return false;
			}
			VMwareConnection connection = (VMwareConnection) equipmentconn;
			ServiceInstance si = connection.getServiceInstance();
			Folder rootFolder = si.getRootFolder();
			ManagedEntity[] hosts = new InventoryNavigator(rootFolder)
					.searchManagedEntities("HostSystem");
			if (hosts == null || hosts.length == 0)
			{
				setReturnValueNaN();
				return false;
			}
			PerformanceManager perfMgr = si.getPerformanceManager();
			int intervalId = 20;// 采用普通统计信息的数据统计方式，时间单位为20秒
			HashMap<String, Integer> countersIdsMap = connection
					.getCountersIdsMap();
			HashMap<Integer, String> countersIdsStrMap = connection
					.getCountersIdsStrMap();
			// Entry i of perfMetricIds and of wantedNames comes from counterNames[i], which keeps
			// the requested ids and the names used to read values back in the same order.
			PerfMetricId[] perfMetricIds = new PerfMetricId[counterNames.length];
			String[] wantedNames = new String[counterNames.length];
			for (int i = 0; i < counterNames.length; i++) {
				String fullCounterName = counterNames[i];

				wantedNames[i] = fullCounterName;
				int counterId = countersIdsMap.get(fullCounterName).intValue();

				PerfMetricId metric = new PerfMetricId();
				metric.setCounterId(counterId);
				metric.setInstance("");
				perfMetricIds[i] = metric;
			}
			// Each host writes the same four keys, so after the loop the map holds the figures of
			// the last host in search order.
			for (ManagedEntity esx : hosts) {
				HostSystem host = (HostSystem) esx;
				PerfQuerySpec qSpec = VMwareTools.createPerfQuerySpec(esx,
						perfMetricIds, 1, intervalId);
				PerfEntityMetricBase[] pembs = perfMgr
						.queryPerf(new PerfQuerySpec[] { qSpec });
				if (pembs == null || pembs.length <= 0)
				{
					setReturnValueNaN();
					return false;
				}
				
				Map<String, String> values=VMwareTools.getPerfValues(pembs, countersIdsStrMap, wantedNames);
				returnValuemap.setReturnItems(VMwareHostCpuMessage.getCPU_TOTAL_NUMBER(), host.getSummary().getHardware().numCpuCores+"");
				// The raw usage value is divided by 100, so 2534 becomes 25.34; if values lacks
				// this counter, parseDouble throws and control goes to the catch.
				returnValuemap.setReturnItems(VMwareHostCpuMessage.getCPU_UTILIZATION(), (Double.parseDouble(values.get("cpu.usage.average")) / 100)+"");
				returnValuemap.setReturnItems(VMwareHostCpuMessage.getCPU_USED_CAPACITY(), values.get("cpu.usagemhz.average"));
				returnValuemap.setReturnItems(VMwareHostCpuMessage.getCPU_TOTAL_CAPACITY(), values.get("cpu.totalCapacity.average"));
				
			}
		} catch (Exception e) {
			setReturnValueNaN();
			return false;
		}
		return super.update();
	}

/**
 * Sets "n/a" under every key that the success path writes, so a failed update leaves no figures
 * from an earlier run.
 */
private	void setReturnValueNaN()
	{
		returnValuemap.setReturnItems(VMwareHostCpuMessage.getCPU_TOTAL_NUMBER(),"n/a");
		returnValuemap.setReturnItems(VMwareHostCpuMessage.getCPU_UTILIZATION(),"n/a");
		returnValuemap.setReturnItems(VMwareHostCpuMessage.getCPU_USED_CAPACITY(),"n/a");
		returnValuemap.setReturnItems(VMwareHostCpuMessage.getCPU_TOTAL_CAPACITY(),"n/a");
	}
}
